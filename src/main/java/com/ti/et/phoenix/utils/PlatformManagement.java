package com.ti.et.phoenix.utils;

import java.io.File;

/**
 * What the player runs on.
 */
public final class PlatformManagement {

    private PlatformManagement() {
    }

    public static boolean isWindows() {
        return System.getProperty("os.name", "").startsWith("Windows");
    }

    public static boolean isMac() {
        return System.getProperty("os.name", "").startsWith("Mac");
    }

    /**
     * @return APPDATA on Windows, ~/Library/Preferences on a Mac, the home folder elsewhere
     */
    public static String getPreferencesFolder() {
        if (isWindows()) {
            return System.getenv("APPDATA");
        }
        String home = System.getProperty("user.home");
        return isMac() ? home + File.separatorChar + "Library" + File.separatorChar + "Preferences" : home;
    }

    /**
     * Windows' phoenix.dll is a 32-bit library; on other platforms the native
     * library is built for the platform.
     *
     * @return whether the native library can be loaded in this JVM
     */
    public static boolean isRunningOn32bit() {
        return !isWindows() || "32".equals(System.getProperty("sun.arch.data.model"));
    }
}
