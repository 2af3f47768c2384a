/*
 * Checks how RepositoryDeal turns objects into links under the servlet URL and renders i18n
 * templates, using proxy requests with a chosen User-Agent and locale. Old Internet Explorer gets
 * session image links instead of base64 data. Without a request, the default locale and the
 * configured mapping apply.
 */
package com.fr.web;

import com.fr.json.JSONObject;
import com.fr.web.core.SessionIDInfor;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.Base64;
import java.util.Collections;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import static org.junit.Assert.*;

public class RepositoryDealTest {
    private static final String URL = "/WebReport/ReportServer";

    private static HttpServletRequest request(String userAgent, Locale locale) {
        return (HttpServletRequest) Proxy.newProxyInstance(RepositoryDealTest.class.getClassLoader(), new Class[]{HttpServletRequest.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getHeader":
                            return "User-Agent".equals(args[0]) ? userAgent : null;
                        case "getLocale":
                            return locale;
                        case "getContextPath":
                            return "/WebReport";
                        case "getServletPath":
                            return "/ReportServer";
                        default:
                            return null;
                    }
                });
    }

    private static RepositoryDeal deal(String userAgent, Locale locale) {
        // SessionIDInfor unwraps the one-element array, so ${p} renders as v1.
        return new RepositoryDeal(request(userAgent, locale), new SessionIDInfor(Collections.singletonMap("p", new String[]{"v1"})));
    }

    @Test
    public void linksForEachKindOfObject() throws Exception {
        RepositoryDeal deal = deal("Mozilla/5.0", Locale.ENGLISH);
        String id = deal.getSessionID();
        // The reportlet path is URL-encoded: space becomes %20, parentheses stay as they are, and
        // non-ASCII characters take the bracketed form shown.
        assertEquals(URL + "?reportlet=%5B62a5%5D%5B8868%5D%2Fa%20b(1).cpt", deal.checkoutObject("报表/a b(1).cpt", "reportlet"));
        assertEquals(URL + "?op=resource&resource=img/x.png", deal.checkoutObject("img/x.png", "resource"));
        // With false, the link starts with the servlet path alone, without the context path.
        assertEquals("/ReportServer?reportlet=a.cpt", deal.checkoutObject("a.cpt", "reportlet", false));
        // Widget and chart links carry the session id; a chart passes its JSON location as is.
        assertEquals(URL + "?op=widget&widgetname=w1&sessionID=" + id, deal.checkoutObject("w1", "widget"));
        assertEquals(URL + "?op=widget&ftype=chart&location={\"row\":1}&sessionID=" + id, deal.checkoutObject(new JSONObject("{\"row\":1}"), "chart"));
        // A null image links to the blank s.gif resource, which must exist on the classpath.
        assertEquals(URL + "?op=resource&resource=/com/fr/web/images/s.gif", deal.checkoutObject(null, "image"));
        assertNotNull(ImageIO.read(getClass().getResource("/com/fr/web/images/s.gif")));
        // A null reportlet and an image of an unsupported type both give an empty string.
        assertEquals("", deal.checkoutObject(null, "reportlet"));
        assertEquals("", deal.checkoutObject(Integer.valueOf(1), "image"));

        // A browser that decodes base64 gets an image as a PNG data URI whose decoded width is 3.
        String inline = deal.checkoutObject(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "image");
        assertTrue(inline.startsWith("data:image/png;base64,"));
        byte[] png = Base64.getDecoder().decode(inline.substring("data:image/png;base64,".length()));
        assertEquals(3, ImageIO.read(new ByteArrayInputStream(png)).getWidth());
    }

    @Test
    public void oldInternetExplorerGetsImagesFromTheSession() {
        RepositoryDeal deal = deal("Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)", Locale.ENGLISH);
        assertFalse(deal.getBrowser().supportIMAGEBase64Decode());
        // MSIE 6 matches the 5-7 pattern, so images go into the session and each one gets its own
        // fr_attach link.
        String first = deal.checkoutObject(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "image");
        String second = deal.checkoutObject(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "image");
        assertTrue(first.startsWith(URL + "?op=fr_attach&cmd=ah_image&id="));
        assertNotEquals(first, second);
        // MSIE 10 falls outside the pattern, and a null request counts as supporting base64.
        assertTrue(deal("Mozilla/5.0 (compatible; MSIE 10.0)", Locale.ENGLISH).getBrowser().supportIMAGEBase64Decode());
        assertTrue(new RepositoryDeal(null, null).getBrowser().supportIMAGEBase64Decode());
    }

    @Test
    public void i18nRendersWithTheRequestsLocaleAndSession() {
        // i18n(...) takes a localized text, ${p} a session parameter, and an unknown ${missing}
        // renders empty.
        String text = "${i18n('Please_Rename')}: ${p}${missing}";
        assertEquals("Please Rename: v1", deal(null, Locale.ENGLISH).i18n(text));
        assertEquals("\u8bf7\u91cd\u547d\u540d: v1", deal(null, Locale.CHINA).i18n(text));
        // Non-template text comes back unchanged and null stays null; an unknown key, here in
        // double quotes, renders as the key itself.
        assertEquals("no $ {template}", deal(null, Locale.ENGLISH).i18n("no $ {template}"));
        assertNull(deal(null, Locale.ENGLISH).i18n(null));
        assertEquals("Unknown_Key", deal(null, Locale.ENGLISH).i18n("${i18n(\"Unknown_Key\")}"));
    }

    @Test
    public void withoutARequestTheContextLocaleAndMappingAreUsed() {
        Locale before = Locale.getDefault();
        // The default locale is swapped and restored in finally so other tests keep theirs.
        Locale.setDefault(Locale.CHINA);
        try {
            RepositoryDeal deal = new RepositoryDeal(null, new SessionIDInfor(Collections.emptyMap()));
            assertEquals("\u8bf7\u91cd\u547d\u540d", deal.i18n("${i18n('Please_Rename')}"));
            // Without a request, the servlet URL is / plus the configured mapping, and the
            // resolution is 96.
            assertEquals("/ReportServer", deal.getServletURL());
            assertEquals(96, deal.getResolution());
        } finally {
            Locale.setDefault(before);
        }
    }
}
