package com.fr.stable;

import java.io.OutputStream;

/**
 * Stand-in for the licence: it holds no licence and always refuses, so DatasourceManager stays
 * unregistered, as any server without a licence does.
 */
public class StableUtils {
    public static void retryLicLock() {
    }

    public static byte[] getBytes() {
        return new byte[0];
    }

    public static void decode(byte[] bytes, OutputStream out) throws Exception {
        throw new Exception("no licence");
    }
}
