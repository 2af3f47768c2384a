/*
 * Gives page-building code the servlet URL, session ID, browser, resolution, report parameters,
 * localized text and a calculator for the current request.
 */
package com.fr.stable.web;

import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * What one web request knows.
 */
public interface Repository {
    BrowserProvider getBrowser();

    String checkoutObject(Object value, String type);

    String checkoutObject(Object value, String type, boolean withURL);

    String getServletURL();

    HttpServletRequest getHttpServletReques();

    String i18n(String value);

    CalculatorProvider getCalculator();

    int getResolution();

    Map getReportParameterMap();

    String getSessionID();
}
