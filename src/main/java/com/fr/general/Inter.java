/*
 * Looks up localized text in the com.fr.general.locale.fr property bundles.
 */
package com.fr.general;

import com.fr.base.FRContext;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Inter {
    /**
     * Without fallback, a locale with no bundle of its own never falls back to the JVM default
     * locale's bundle; only that locale's candidates, down to the base bundle, are tried.
     */
    private static final ResourceBundle.Control NO_FALLBACK = ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

    public static String getLocText(String key) {
        return getLocText(key, FRContext.getLocale());
    }

    /**
     * The text in the locale's bundle; a missing key gives the key.
     */
    public static String getLocText(String key, Locale locale) {
        try {
            return ResourceBundle.getBundle("com.fr.general.locale.fr", locale, NO_FALLBACK).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
