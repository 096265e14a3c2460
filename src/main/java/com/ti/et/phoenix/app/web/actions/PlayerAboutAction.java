/*
 * Shows an information dialog over the player's frame, with the player logo and a message
 * formatted with the full version number.
 */
package com.ti.et.phoenix.app.web.actions;

import com.ti.et.phoenix.app.web.PlayerApplet;
import com.ti.et.phoenix.app.web.utils.TINspireWebResources;
import com.ti.et.phoenix.utils.MessageUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Shows what the player is, and its version.
 */
public class PlayerAboutAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    @Override
    public void actionPerformed(ActionEvent e) {
        // The message key takes the version as its one argument; the title key takes none.
        JOptionPane.showMessageDialog(PlayerApplet.getParentFrame(),
                MessageUtils.formatMessage("player.about.message", PlayerApplet.getFullVersionNumber()),
                MessageUtils.lookupMessage("player.about.title"), JOptionPane.INFORMATION_MESSAGE,
                TINspireWebResources.getPlayerIcon("playerlogo.png"));
    }
}
