package com.ti.et.phoenix.app;

/**
 * What this product is, and where it keeps its settings.
 */
public final class ProductConfig {

    private static final String PLAYER_PREFS_FOLDER = "TI-Nspire Player";

    private static boolean webplayer = false;

    private ProductConfig() {
    }

    public static void setWebplayer(boolean isWebplayer) {
        webplayer = isWebplayer;
    }

    public static boolean isWebplayer() {
        return webplayer;
    }

    /**
     * @return the player's folder under "Texas Instruments" in the preferences folder
     */
    public static String getAppPrefsFolder() {
        return PLAYER_PREFS_FOLDER;
    }
}
