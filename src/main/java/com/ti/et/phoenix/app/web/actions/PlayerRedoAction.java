/*
 * Asks the player's document engine to redo the last undone edit; what happens with nothing to
 * redo is left to that engine.
 */
package com.ti.et.phoenix.app.web.actions;

import com.ti.et.phoenix.app.web.PlayerApplet;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Redoes the last edit that was undone.
 */
public class PlayerRedoAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    @Override
    public void actionPerformed(ActionEvent e) {
        PlayerApplet.getPlayer().getDocumentApp().redo();
    }
}
