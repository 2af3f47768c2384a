/*
 * Gives the locale for localized text, which is the JVM's default locale.
 */
package com.fr.base;

import java.util.Locale;

public class FRContext {
    public static Locale getLocale() {
        return Locale.getDefault();
    }
}
