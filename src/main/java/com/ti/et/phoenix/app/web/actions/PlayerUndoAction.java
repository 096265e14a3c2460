/*
 * Asks the player's document engine to undo the last edit of the open document; it keeps no undo
 * state of its own.
 */
package com.ti.et.phoenix.app.web.actions;

import com.ti.et.phoenix.app.web.PlayerApplet;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Undoes the last edit of the document.
 */
public class PlayerUndoAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    @Override
    public void actionPerformed(ActionEvent e) {
        PlayerApplet.getPlayer().getDocumentApp().undo();
    }
}
