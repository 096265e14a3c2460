/*
 * Lets the user pick a .tns file, starting from the player's current document, and saves the
 * edited document there through the document engine. If writing fails, it shows an error dialog.
 */
package com.ti.et.phoenix.app.web.actions;

import com.ti.et.phoenix.app.web.PlayerApplet;
import com.ti.et.phoenix.utils.MessageUtils;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Saves the document, as edited, to a file that the user chooses.
 */
public class PlayerSaveAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = Logger.getLogger(PlayerSaveAction.class.getSimpleName());

    @Override
    public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter(MessageUtils.lookupMessage("player.open.filter"), "tns"));
        // Preselects the current document, so saving writes to it unless the user picks another
        // name; with no document the argument is null.
        chooser.setSelectedFile(PlayerApplet.getDocument());
        if (chooser.showSaveDialog(PlayerApplet.getParentFrame()) == JFileChooser.APPROVE_OPTION) {
            try {
                // The chosen file is used as picked; no .tns extension is appended here.
                PlayerApplet.getPlayer().getDocumentApp().saveDocument(chooser.getSelectedFile());
            } catch (IOException ioe) {
                LOG.log(Level.WARNING, "Cannot save the document", ioe);
                JOptionPane.showMessageDialog(PlayerApplet.getParentFrame(),
                        MessageUtils.lookupMessage("player.save.error"),
                        MessageUtils.lookupMessage("player.save.error.title"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
