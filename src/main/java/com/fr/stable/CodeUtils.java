/*
 * String encoders for URL components and for non-ASCII characters.
 */
package com.fr.stable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CodeUtils {
    /**
     * As JavaScript's encodeURIComponent: all but A-Z a-z 0-9 - _ . ! ~ * ' ( ) is percent-escaped in UTF-8.
     */
    public static String encodeURIComponent(String text) {
        try {
            // URLEncoder does form encoding, writing a space as + and escaping ! ~ ' ( ), so these
            // are mapped back; for example, a b! becomes a+b%21, then a%20b!.
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("%21", "!").replace("%7E", "~")
                    .replace("%27", "'").replace("%28", "(").replace("%29", ")");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each character above 127 becomes [its hex code].
     */
    public static String cjkEncode(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Works one UTF-16 char at a time in lowercase, unpadded hex; for example, U+4E2D
            // becomes [4e2d].
            sb.append(c > 127 ? "[" + Integer.toHexString(c) + "]" : String.valueOf(c));
        }
        return sb.toString();
    }
}
