/*
 * Prints the player's open document through its document engine. If printing fails with a
 * PrinterException, it logs the failure and shows an error dialog over the player's frame.
 */
package com.ti.et.phoenix.app.web.actions;

import com.ti.et.phoenix.app.web.PlayerApplet;
import com.ti.et.phoenix.utils.MessageUtils;

import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Prints the open document.
 */
public class PlayerPrintAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = Logger.getLogger(PlayerPrintAction.class.getSimpleName());

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Only PrinterException is caught; any other failure from print passes out of
            // actionPerformed.
            PlayerApplet.getPlayer().getDocumentApp().print();
        } catch (PrinterException pe) {
            LOG.log(Level.WARNING, "Cannot print the document", pe);
            JOptionPane.showMessageDialog(PlayerApplet.getParentFrame(),
                    MessageUtils.lookupMessage("player.print.error"),
                    MessageUtils.lookupMessage("player.print.error.title"), JOptionPane.ERROR_MESSAGE);
        }
    }
}
