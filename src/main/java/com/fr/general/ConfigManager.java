/*
 * Configuration that returns a fixed servlet mapping name.
 */
package com.fr.general;

public class ConfigManager {
    public String getServletMapping() {
        return "ReportServer";
    }
}
