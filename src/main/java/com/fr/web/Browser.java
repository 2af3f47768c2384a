package com.fr.web;

import com.fr.stable.web.BrowserProvider;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * The requesting browser, told by its User-Agent header.
 */
public class Browser implements BrowserProvider {
    private static final Pattern OLD_IE = Pattern.compile("MSIE [5-7]\\b");
    private boolean base64ImageDecode;

    private Browser(boolean base64ImageDecode) {
        this.base64ImageDecode = base64ImageDecode;
    }

    public static Browser resolve(HttpServletRequest req) {
        String userAgent = req == null ? null : req.getHeader("User-Agent");
        return new Browser(userAgent == null || !OLD_IE.matcher(userAgent).find());
    }

    /**
     * Internet Explorer 7 and older can't decode base64 images.
     */
    public boolean supportIMAGEBase64Decode() {
        return base64ImageDecode;
    }
}
