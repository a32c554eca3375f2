package com.torrovo.nxj.bpm.designer.graphics;

import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

/**
 * A flat toggle button for tool palettes: the border shows only while the
 * mouse is over the button, the selected state shows as a pressed
 * background. Without an icon the tool tip text is shown as the button text.
 */
public class FlatToggleButton extends JToggleButton {

	public FlatToggleButton(ImageIcon icon, String toolTip) {
		super();
		if (icon != null) {
			setIcon(icon);
		} else {
			setText(toolTip);
		}
		setToolTipText(toolTip);
		FlatButton.makeFlat(this, new Insets(1, 1, 1, 1));
	}
}
