/*
 * Turns one servlet request and its session info into what report rendering needs: URLs for
 * resources, reportlets, widgets and images, the client browser's capabilities, locale-aware text
 * rendering, the resolution and the session's parameters. The constructor reads the request once,
 * fixing the servlet URL and browser, and then builds a calculator that carries the locale and
 * session info for `i18n`. `checkoutObject` picks a URL form from the value's runtime class and
 * the type string. Images go inline as base64 or are stored in the session and fetched by id.
 */
package com.fr.web;

import com.fr.base.Base64;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.general.ManagerFactory;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.BrowserProvider;
import com.fr.stable.web.Repository;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RepositoryDeal implements Repository {

    private HttpServletRequest req;
    protected SessionIDInfor sessionIDInfor;
    private String servletURL;
    private Browser browser;

    // 用于i18n通配符渲染的计算器，带有当前的locale和会话信息
    private Calculator i18nCalculator;
    /**
     * The two-argument constructor also passes 96, so both paths start at the same resolution.
     */
    private int resolution = 96;

    public RepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor) {
        this(req, sessionIDInfor, 96);
    }

    public RepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor, int resolution) {
        this.req = req;
        this.sessionIDInfor = sessionIDInfor;
        this.servletURL = WebUtils.createServletURL(req);
        this.browser = Browser.resolve(req);
        this.resolution = resolution;
        // Must run after `req` and `sessionIDInfor` are assigned, because the calculator reads
        // both.
        initCalculator();
    }

    private void initCalculator() {
        // The null guard means only the first call builds the calculator, so a repeat call keeps
        // the existing locale and session.
        if (i18nCalculator == null) {
            i18nCalculator = Calculator.createCalculator();
            // With no request, the locale falls back to the context locale.
            Locale locale = req == null ? FRContext.getLocale() : req.getLocale();
            i18nCalculator.set("__locale__", locale);
            i18nCalculator.setAttribute(SessionIDInfor.class, sessionIDInfor);
        }
    }

    public BrowserProvider getBrowser() {
        return this.browser;
    }

    public String checkoutObject(Object value, String type) {
        return this.checkoutObject(value, type, true);
    }

    public String checkoutObject(Object value, final String type, boolean withURL) {
        // When `withURL` is false, the result is a root-relative path built from the configured
        // servlet mapping, not the stored URL.
        String servletURL = withURL ? this.servletURL : "/" + ManagerFactory.getConfigProvider().getServletMapping();
        // A null value only yields the placeholder gif for type "image"; any other type falls
        // through to the empty string.
        if (value == null) {
            if ("image".equals(type)) {
                return servletURL + "?op=resource&resource=/com/fr/web/images/s.gif";
            }
        }
        if (value instanceof String) {
            String path = (String) value;
            if ("reportlet".equals(type)) {
                // Only reportlet paths are CJK-encoded and then URI-encoded; resource and widget
                // paths are appended as given.
                return servletURL + "?reportlet=" + CodeUtils.encodeURIComponent(CodeUtils.cjkEncode(path));
            } else if ("resource".equals(type)) {
                return servletURL + "?op=resource&resource=" + path;
            } else if ("widget".equals(type)) {
                return servletURL + "?op=widget&widgetname=" + path + "&sessionID=" + sessionIDInfor.getSessionID();
            }
        } else if (value instanceof Image && "image".equals(type)) {
            Image image = (Image) value;
            // If the browser can decode base64 images, it gets an inline PNG; otherwise the image
            // is stored in the session and its returned id goes into the attach URL.
            if (browser.supportIMAGEBase64Decode()) {
                return "data:image/png;base64," + Base64.encode(image, "png");
            }
            return servletURL + "?op=fr_attach&cmd=ah_image" + "&id=" + sessionIDInfor.addImage(image);
        } else if (value instanceof JSONObject) {
            // The JSON text becomes the location unencoded, and `ftype` is added only for a
            // non-null type.
            return servletURL
                    + "?op=widget"
                    + (type == null ? "" : "&ftype=" + type)
                    + "&location="
                    + value.toString()
                    + "&sessionID="
                    + sessionIDInfor.getSessionID();
        }
        // Any unmatched pair ends here, for example a String with type "image" or an Image with
        // type "resource".
        return "";
    }

    public String getServletURL() {
        return this.servletURL;
    }

    public HttpServletRequest getHttpServletReques() {
        return this.req;
    }

    /**
     * 对字符串进行i18n处理，允许不带有$.getText()这样的字符串，这样的字符串直接返回value.
     */
    public String i18n(String value) {
        if (value == null) {
            return null;
        }
        return TemplateUtils.renderTpl(i18nCalculator, value);
    }

    public CalculatorProvider getCalculator() {
        return i18nCalculator;
    }

    /**
     * 获取当前的解析度
     * <p/>
     * 像素每英寸(96)
     */
    public int getResolution() {
        return resolution;
    }

    public Map getReportParameterMap() {
        return this.sessionIDInfor.getParameterMap4Execute();
    }

    public String getSessionID() {
        return this.sessionIDInfor.getSessionID();
    }
}
