package com.torrovo.nxj.bpm.designer.graphics;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * A flat button showing only a text: no border or background until the
 * mouse is over it.
 */
public class FlatTextOnlyButton extends JButton {

	/**
	 * @param text the text of the button
	 * @param preferredSize the size of the button
	 * @param listener the listener of the button (may be null)
	 * @param actionCommand the action command sent to the listener
	 */
	public FlatTextOnlyButton(String text, Dimension preferredSize, ActionListener listener, String actionCommand) {
		super(text);
		setPreferredSize(preferredSize);
		setActionCommand(actionCommand);
		if (listener != null) {
			addActionListener(listener);
		}
		setContentAreaFilled(false);
		FlatButton.makeFlat(this, new Insets(0, 0, 0, 0));
	}
}
