/*
 * Builds the licence agreement panel and checks, through UserPropertyManagement, whether the user
 * accepted it before. showEULA creates new accept and reject buttons and publishes them in static
 * fields. Code that reacts to the user's choice must therefore add its listeners after the panel
 * is built. saveLicense writes the whole set of user properties to their file.
 */
package com.ti.et.phoenix.app.web;

import com.ti.et.phoenix.utils.MessageUtils;
import com.ti.et.phoenix.utils.UserPropertyManagement;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * The licence agreement that the user accepts before the player starts.
 */
public final class PlayerEULA {

    /**
     * Each showEULA call replaces these with a new pair, and they stay null until the first call;
     * listeners added to an earlier pair do not carry over to the new one.
     */
    public static JButton okButton;
    public static JButton rejectButton;

    private PlayerEULA() {
    }

    /**
     * @return whether this user accepted the agreement before
     */
    public static boolean isAlreadyAccepted() {
        // Only the exact value "acp" counts. A missing property gives null, which equals nothing,
        // so a first run reads as not accepted.
        return "acp".equals(UserPropertyManagement.getUserProperty("lcnf"));
    }

    /**
     * @return a panel with the agreement and new accept and reject buttons
     */
    public static JPanel showEULA() {
        JPanel eulaPanel = new JPanel(new BorderLayout());
        eulaPanel.setBackground(Color.white);
        eulaPanel.setBorder(new EmptyBorder(15, 15, 10, 15));

        JLabel title = new JLabel("<html><font size='4'>" + MessageUtils.lookupMessage("player.eula.title") + "</font></html>");
        title.setBorder(new EmptyBorder(0, 0, 10, 0));
        JTextArea text = new JTextArea(MessageUtils.lookupMessage("player.eula.text"));
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        // Keeps the caret at the start so the scroll pane shows the top of the agreement first.
        text.setCaretPosition(0);
        JScrollPane scroll = new JScrollPane(text);
        scroll.setBorder(BorderFactory.createLineBorder(Color.gray));

        okButton = new JButton(MessageUtils.lookupMessage("player.eula.accept.button"));
        rejectButton = new JButton(MessageUtils.lookupMessage("player.eula.reject.button"));
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBackground(Color.white);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(rejectButton);
        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(okButton);

        eulaPanel.add(title, BorderLayout.NORTH);
        eulaPanel.add(scroll, BorderLayout.CENTER);
        eulaPanel.add(buttonPanel, BorderLayout.SOUTH);
        return eulaPanel;
    }

    /** Keeps the user's acceptance in the saved user properties. */
    public static void saveLicense() {
        UserPropertyManagement.saveUserProperties();
    }
}
