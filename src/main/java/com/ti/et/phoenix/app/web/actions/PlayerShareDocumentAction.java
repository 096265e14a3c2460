/*
 * Copies the web address of the open document to the system clipboard and tells the user so, or
 * tells them that the document has none.
 */
package com.ti.et.phoenix.app.web.actions;

import com.ti.et.phoenix.app.web.PlayerApplet;
import com.ti.et.phoenix.app.web.utils.PlayerUtilities;
import com.ti.et.phoenix.utils.MessageUtils;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Puts the web address of the open document on the clipboard.
 */
public class PlayerShareDocumentAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    @Override
    public void actionPerformed(ActionEvent e) {
        String url = PlayerUtilities.getDocumentURL();
        String message;
        // The address is null for a document opened from the user's own files or dropped on the
        // player, because openLocalDocument clears it.
        if (url == null) {
            message = MessageUtils.lookupMessage("player.share.nourl");
        } else {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(url), null);
            message = MessageUtils.formatMessage("player.share.copied", url);
        }
        JOptionPane.showMessageDialog(PlayerApplet.getParentFrame(), message,
                MessageUtils.lookupMessage("player.share.title"), JOptionPane.INFORMATION_MESSAGE);
    }
}
