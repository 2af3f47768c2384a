/*
 * Holds the current environment for the whole process and notifies the registered listeners
 * whenever it is set.
 */
package com.fr.general;

import com.fr.stable.EnvChangedListener;
import com.fr.stable.EnvProvider;

import java.util.ArrayList;
import java.util.List;

public class GeneralContext {
    private static EnvProvider envProvider;
    private static List listeners = new ArrayList();

    public static EnvProvider getEnvProvider() {
        return envProvider;
    }

    /**
     * Sets the environment and tells every listener.
     */
    public static void setEnvProvider(EnvProvider provider) {
        // The field is set before the listeners run, so a listener that calls getEnvProvider sees
        // the new environment.
        envProvider = provider;
        for (int i = 0; i < listeners.size(); i++) {
            ((EnvChangedListener) listeners.get(i)).envChanged();
        }
    }

    public static void addEnvChangedListener(EnvChangedListener listener) {
        listeners.add(listener);
    }
}
