/*
 * Opens the document of each later Web Start launch in this player, using the single instance
 * service that PlayerRegisteredInstance looked up. The constructor registers only when that
 * service exists, so PlayerRegisteredInstance must be built first. newActivation pairs up the
 * parameters and copies the document into the temp resource folder on the calling thread. It then
 * sets the card and document address and opens the copy on the event thread.
 */
package com.ti.et.phoenix.app.web;

import com.ti.et.phoenix.app.web.actions.PlayerOpenDocumentAction;
import com.ti.et.phoenix.app.web.utils.PlayerUtilities;
import com.ti.et.phoenix.resource.IResourceLoaderHelper;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;
import javax.swing.SwingUtilities;

/**
 * Watches for later launches of the player and opens their documents in
 * the running one.
 */
final class PlayerInstanceMonitor implements SingleInstanceListener {

    private static final Logger LOG = Logger.getLogger(PlayerInstanceMonitor.class.getSimpleName());

    PlayerInstanceMonitor() {
        SingleInstanceService service = PlayerRegisteredInstance.getService();
        if (service != null) {
            service.addSingleInstanceListener(this);
        } else {
            LOG.log(Level.WARNING, "No single instance service to watch for later launches.");
        }
    }

    /**
     * @param params the later launch's applet parameters, each name followed by its value
     */
    @Override
    public void newActivation(String[] params) {
        LOG.log(Level.INFO, "A later launch: {0}", Arrays.toString(params));
        Map<String, String> parameters = new HashMap<String, String>();
        // Reads names and values in pairs; an odd last element has no value and is skipped, and a
        // repeated name keeps its last value. E.g. {"nspirefile","a.tns","cardId"} gives only
        // nspirefile=a.tns.
        for (int i = 0; i + 1 < params.length; i += 2) {
            parameters.put(params[i], params[i + 1]);
        }
        final String nspireFile = parameters.get("nspirefile");
        if (nspireFile == null) {
            LOG.log(Level.INFO, "A later launch without a document.");
            return;
        }
        final String cardIdParameter = parameters.get("cardId");

        IResourceLoaderHelper resourceLoader = PlayerApplication.getResourceLoader();
        String fileName = PlayerUtilities.getNspireFileName(nspireFile);
        final File document = new File(Pattern.matches("^[A-Za-z]+:/+.*", nspireFile)
                ? resourceLoader.fileCopy(nspireFile, resourceLoader.getTempResourcePath() + fileName)
                : resourceLoader.fileCopyCodebaseToTemp(nspireFile, fileName));

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (!document.exists()) {
                    PlayerApplication.showDocumentError();
                    return;
                }
                PlayerApplet.setCardIdSet(cardIdParameter != null);
                try {
                    // A missing or unparsable cardId falls back to card 0, while setCardIdSet
                    // still records whether the parameter was given at all.
                    PlayerApplet.cardId = cardIdParameter == null ? 0 : Integer.parseInt(cardIdParameter);
                } catch (NumberFormatException nfe) {
                    PlayerApplet.cardId = 0;
                }
                PlayerUtilities.setDocumentURL(nspireFile);
                PlayerOpenDocumentAction.openDocument(document);
            }
        });
    }
}
