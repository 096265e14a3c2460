/*
 * Builds a white Swing error panel with a red bottom border, showing an icon, a title and a
 * message stacked vertically in the center and an optional right-aligned row of buttons along the
 * bottom. Each shorter constructor fills in defaults and passes them down the chain to the last
 * one, which does all the layout; setIcon can swap the icon afterward.
 */
package com.ti.et.phoenix.app.web.view;

import com.ti.et.phoenix.app.web.utils.TINspireWebResources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PlayerErrorPanel extends JPanel{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Initialized before any constructor body runs, so the label already exists when the layout
	 * adds it, and setIcon updates the label that is shown.
	 */
	JLabel errorIconLabel = new JLabel(TINspireWebResources.getPlayerIcon("error.png"));
			
	public PlayerErrorPanel() {
		this("default message");
	}
	
	public PlayerErrorPanel(String message) {
		this("default title", message);
	}
	
	public PlayerErrorPanel(String title, String message) {
		// The cast makes the varargs array hold a single null element, which the button loop
		// skips, so no buttons appear.
		this(title, "<html>" + message + "</html>", (JButton)null );
	}
	
	public PlayerErrorPanel(String title, String message, JButton... options) {
		this(title, new JLabel(message), options);
	}
	
	public PlayerErrorPanel(String title, JComponent panelMessage) {
		this(title, panelMessage, (JButton)null );
	}
	
	public PlayerErrorPanel(String title, JComponent panelMessage, JButton... options) {

		setLayout(new BorderLayout());
		setBackground(Color.white);
		

		setBorder(BorderFactory.createMatteBorder(0, 0, 5, 0, new Color (204, 0, 0)));
		
		JPanel mainPanel = new JPanel();
		mainPanel.setBackground(Color.white);
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.setBorder(new EmptyBorder(15, 15, 10, 10));
		
		mainPanel.add(errorIconLabel);
		mainPanel.add(Box.createVerticalStrut(4));
		mainPanel.add(new JLabel("<html><font size='4'>" + title + "</font></html>"));
		System.out.println("[PlayerErrorPanel] title: " + title);
		
		mainPanel.add(Box.createVerticalStrut(4));
		
		if(panelMessage instanceof JLabel) {
			Font f = panelMessage.getFont();
			// XOR toggles bold, so a plain font (0 ^ 1) becomes bold and a bold font (1 ^ 1)
			// becomes plain; this applies only to JLabel messages.
			panelMessage.setFont(f.deriveFont(f.getStyle() ^ Font.BOLD));
			System.out.println("[PlayerErrorPanel] message: " + ((JLabel)panelMessage).getText());
		}
		
		mainPanel.add(panelMessage);
		add(mainPanel, BorderLayout.CENTER);
		
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setBackground(Color.white);
		buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
		buttonsPanel.setBorder(new EmptyBorder(0, 0, 10, 50));
		
		// The glue takes up the spare width, pushing the buttons to the right; each button that is
		// added gets a 10-pixel gap before it.
		buttonsPanel.add(Box.createHorizontalGlue());
		
		for(JButton button:options)
		{
			if(button != null)
			{
				buttonsPanel.add(Box.createHorizontalStrut(10));
				buttonsPanel.add(button);
			}
		}
		
		add(buttonsPanel, BorderLayout.SOUTH);
	}
	
	public void setIcon(ImageIcon errorIcon) {
		errorIconLabel.setIcon(errorIcon);
	}
	
	
}
