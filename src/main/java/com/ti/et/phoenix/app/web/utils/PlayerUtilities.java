package com.ti.et.phoenix.app.web.utils;

import com.ti.et.phoenix.app.ProductConfig;
import com.ti.et.phoenix.app.web.PlayerApplication;
import com.ti.et.phoenix.app.web.PlayerApplet;
import com.ti.et.phoenix.utils.PlatformManagement;

import java.io.File;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

/**
 * How the player runs, and the document it shows.
 */
public final class PlayerUtilities {

    private static final Logger LOG = Logger.getLogger(PlayerUtilities.class.getSimpleName());

    private static boolean runningAsApplet = false;
    private static String documentURL = null;

    private PlayerUtilities() {
    }

    /**
     * @return true in a web page, false under Java Web Start
     */
    public static boolean isPlayerRunningAsApplet() {
        return runningAsApplet;
    }

    /** Takes the applet's web_applet parameter: "true" in a web page. */
    public static void setWebAppletParameter(String webApplet) {
        runningAsApplet = "true".equalsIgnoreCase(webApplet);
    }

    /**
     * @return the file name at the end of a document's URL or path
     */
    public static String getNspireFileName(String url) {
        return url.substring(Math.max(url.lastIndexOf('/'), url.lastIndexOf('\\')) + 1);
    }

    /** Keeps the web address of the document the player shows, null for none. */
    public static void setDocumentURL(String url) {
        documentURL = url;
    }

    public static String getDocumentURL() {
        return documentURL;
    }

    /** Sets the locale of Swing's dialogs. */
    public static void setPlayerLocale(Locale locale) {
        JComponent.setDefaultLocale(locale);
    }

    /**
     * Downloads the native library jar into the folder where the player keeps
     * its native libraries.
     */
    public static void downloadNativeLibrary(String url) {
        File libDir = new File(PlatformManagement.getPreferencesFolder() + File.separatorChar + "Texas Instruments"
                + File.separatorChar + ProductConfig.getAppPrefsFolder() + File.separatorChar + PlayerApplet.getVersion()
                + File.separatorChar + "lib");
        libDir.mkdirs();
        LOG.log(Level.INFO, "Downloading the native libraries {0}", url);
        PlayerApplication.getResourceLoader().fileCopy(url, new File(libDir, getNspireFileName(url)).getPath());
    }
}
