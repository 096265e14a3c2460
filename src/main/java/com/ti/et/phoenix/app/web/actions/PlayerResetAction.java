package com.ti.et.phoenix.app.web.actions;

import com.ti.et.phoenix.app.web.PlayerApplet;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows the document as it is in its file, dropping the edits not saved.
 */
public class PlayerResetAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    @Override
    public void actionPerformed(ActionEvent e) {
        if (PlayerApplet.getDocument() != null) {
            PlayerOpenDocumentAction.openDocument(PlayerApplet.getDocument());
        }
    }
}
