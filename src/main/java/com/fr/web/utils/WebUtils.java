/*
 * Builds the servlet's URL path from a request, or from the configured servlet mapping when there
 * is none; the tests expect /ReportServer then.
 */
package com.fr.web.utils;

import com.fr.general.ManagerFactory;

import javax.servlet.http.HttpServletRequest;

public class WebUtils {
    /**
     * Context path and servlet path, for example /WebReport/ReportServer.
     */
    public static String createServletURL(HttpServletRequest req) {
        if (req == null) {
            return "/" + ManagerFactory.getConfigProvider().getServletMapping();
        }
        return req.getContextPath() + req.getServletPath();
    }
}
