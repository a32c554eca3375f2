package com.torrovo.nxj.bpm.designer.graphics;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A flat toolbar button: no border and no background until the mouse is
 * over it. Buttons with an icon are square (24 pixels for the 24 pixel
 * toolbar icons); a button without an icon shows the text its user sets.
 */
public class FlatButton extends JButton {

	private static final int BUTTON_SIDE_SIZE = 24;

	public FlatButton() {
		super();
		setContentAreaFilled(false);
		makeFlat(this, new Insets(1, 1, 1, 1));
	}

	/**
	 * Makes a button flat: its border shows only while the mouse is over it.
	 */
	static void makeFlat(final AbstractButton button, Insets margin) {
		button.setBorderPainted(false);
		button.setFocusPainted(false);
		button.setRolloverEnabled(true);
		button.setMargin(margin);
		button.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				if (button.isEnabled()) {
					button.setBorderPainted(true);
				}
			}

			public void mouseExited(MouseEvent e) {
				button.setBorderPainted(false);
			}
		});
	}

	/**
	 * @param icon the icon, null for a text button
	 * @param toolTip the tool tip text
	 * @param actionCommand the action command sent to the listener
	 * @param listener the listener of the button (may be null)
	 */
	public void initComponents(ImageIcon icon, String toolTip, String actionCommand, ActionListener listener) {
		setIcon(icon);
		setToolTipText(toolTip);
		setActionCommand(actionCommand);
		if (listener != null) {
			addActionListener(listener);
		}
		if (icon != null) {
			int side = Math.max(BUTTON_SIDE_SIZE, Math.max(icon.getIconWidth(), icon.getIconHeight()) + 2);
			Dimension size = new Dimension(side, side);
			setPreferredSize(size);
			setMinimumSize(size);
			setMaximumSize(size);
		}
	}
}
