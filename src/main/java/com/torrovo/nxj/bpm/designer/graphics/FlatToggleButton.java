package com.torrovo.nxj.bpm.designer.graphics;

import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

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
		setBorderPainted(false);
		setFocusPainted(false);
		setRolloverEnabled(true);
		setMargin(new Insets(1, 1, 1, 1));
		addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				if (isEnabled()) {
					setBorderPainted(true);
				}
			}

			public void mouseExited(MouseEvent e) {
				setBorderPainted(false);
			}
		});
	}
}
