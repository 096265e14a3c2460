package com.ti.et.phoenix.app.web.actions;

import com.ti.et.phoenix.app.web.PlayerApplet;
import com.ti.et.phoenix.app.web.utils.PlayerUtilities;
import com.ti.et.phoenix.utils.MessageUtils;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Opens a TI-Nspire document that the user chooses.
 */
public class PlayerOpenDocumentAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = Logger.getLogger(PlayerOpenDocumentAction.class.getSimpleName());

    @Override
    public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter(MessageUtils.lookupMessage("player.open.filter"), "tns"));
        if (chooser.showOpenDialog(PlayerApplet.getParentFrame()) == JFileChooser.APPROVE_OPTION) {
            openLocalDocument(chooser.getSelectedFile());
        }
    }

    /** Opens a document of the user's own: it has no web address and no card. */
    public static void openLocalDocument(File file) {
        PlayerUtilities.setDocumentURL(null);
        PlayerApplet.setCardIdSet(false);
        openDocument(file);
    }

    /** Opens the document in the player, makes it the player's document and sets the toolbar for it. */
    public static void openDocument(File file) {
        LOG.log(Level.INFO, "Opening document {0}", file);
        PlayerApplet.getPlayer().getDocumentApp().openDocument(file);
        PlayerApplet.setDocument(file);
        PlayerApplet.updateToolbar();
        PlayerApplet.setOpenEnabled();
    }
}
