/*
 * Gives one ConfigManager shared by the whole process.
 */
package com.fr.general;

public class ManagerFactory {
    private static final ConfigManager CONFIG_MANAGER = new ConfigManager();

    public static ConfigManager getConfigProvider() {
        return CONFIG_MANAGER;
    }
}
