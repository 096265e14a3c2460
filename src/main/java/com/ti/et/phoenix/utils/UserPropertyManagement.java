/*
 * Keeps the user's properties in memory, loaded on first use from user.properties in the product's
 * Texas Instruments folder under the platform's preferences folder. Reads and changes go only to
 * the in-memory set. Nothing reaches the file until saveUserProperties writes the whole set.
 */
package com.ti.et.phoenix.utils;

import com.ti.et.phoenix.app.ProductConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The user's properties, kept in a file in the player's preferences folder.
 */
public final class UserPropertyManagement {

    private static final Logger LOG = Logger.getLogger(UserPropertyManagement.class.getSimpleName());
    private static final String LOCALE = "locale";

    private static Properties properties = null;

    private UserPropertyManagement() {
    }

    private static File getPropertiesFile() {
        return new File(PlatformManagement.getPreferencesFolder() + File.separatorChar + "Texas Instruments"
                + File.separatorChar + ProductConfig.getAppPrefsFolder(), "user.properties");
    }

    private static synchronized Properties getProperties() {
        // Loaded on first use only. A missing or unreadable file leaves an empty set, and a failed
        // read is not tried again later.
        if (properties == null) {
            properties = new Properties();
            File file = getPropertiesFile();
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    properties.load(in);
                } catch (IOException e) {
                    LOG.log(Level.WARNING, "Cannot read the user properties " + file, e);
                }
            }
        }
        return properties;
    }

    public static String getUserProperty(String key) {
        return getProperties().getProperty(key);
    }

    public static void setUserProperty(String key, String value) {
        getProperties().setProperty(key, value);
    }

    /** Writes the user's properties to their file. */
    public static synchronized void saveUserProperties() {
        File file = getPropertiesFile();
        // Creates the folder on the first save; if that fails, the write below fails and is only
        // logged.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            getProperties().store(out, null);
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Cannot save the user properties " + file, e);
        }
    }

    /** Sets the locale the Nspire apps show. */
    public static void setLocale(String locale) {
        // Changes only the in-memory set; saveUserProperties must be called to keep it.
        setUserProperty(LOCALE, locale);
    }
}
