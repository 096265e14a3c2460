package com.ti.et.phoenix.app.web;

import com.ti.et.phoenix.app.Application;
import com.ti.et.phoenix.app.web.actions.PlayerOpenDocumentAction;
import com.ti.et.phoenix.resource.IResourceLoaderHelper;
import com.ti.et.phoenix.utils.MessageUtils;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Makes the document engine of the player and opens its first document.
 */
public final class PlayerApplication {

    private static final Logger LOG = Logger.getLogger(PlayerApplication.class.getSimpleName());

    private static IResourceLoaderHelper resourceLoader = null;
    private static String[] args = null;

    private PlayerApplication() {
    }

    public static void setResourceLoader(IResourceLoaderHelper loader) {
        resourceLoader = loader;
    }

    public static IResourceLoaderHelper getResourceLoader() {
        return resourceLoader;
    }

    /**
     * @param arguments the document to open first, "invalid" for one that could not be had
     * @return the document engine
     */
    public static Application createPlayer(String[] arguments) {
        args = arguments;
        return new Application();
    }

    /** Opens the first document on the event thread, or says it could not be had. */
    public static void invokeLater() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (PlayerApplet.isDocPresent()) {
                    LOG.log(Level.INFO, "Opening {0}", args[0]);
                    PlayerOpenDocumentAction.openDocument(new File(args[0]));
                } else if ("invalid".equals(args[0])) {
                    showDocumentError();
                }
            }
        });
    }

    /** Says that the document the player was given could not be had. */
    static void showDocumentError() {
        JOptionPane.showMessageDialog(null,
                MessageUtils.lookupMessage("player.open.error.originalFile"),
                MessageUtils.lookupMessage("player.open.error.originalFile.title"),
                JOptionPane.ERROR_MESSAGE);
    }
}
