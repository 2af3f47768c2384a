/*
 * One shared logger that writes errors at SEVERE level, with an optional throwable, to the
 * java.util.logging logger named com.fr.
 */
package com.fr.general;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FRLogger {
    private static final FRLogger LOGGER = new FRLogger();
    private Logger logger = Logger.getLogger("com.fr");

    public static FRLogger getLogger() {
        return LOGGER;
    }

    public void error(String message) {
        logger.severe(message);
    }

    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
    }
}
