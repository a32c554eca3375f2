package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * The window shown centred on the screen while the designer starts. It
 * shows the splash image (or the product name when there is no image). A
 * <code>SplashThread</code> closes it once the main frame is up, in case the
 * start-up does not close it itself.
 */
public class SplashWindow extends JWindow {

	private SplashThread closer;

	/**
	 * Creates and shows the splash window.
	 *
	 * @param image the splash image, may be null
	 */
	public SplashWindow(ImageIcon image) {
		super();
		JLabel label;
		if (image != null) {
			label = new JLabel(image);
		} else {
			label = new JLabel(DesignerMsg.getMessage("BPMDesigner_title"), SwingConstants.CENTER);
			label.setFont(new Font("Dialog", Font.BOLD, 18));
			label.setOpaque(true);
			label.setBackground(Color.white);
			label.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(40, 60, 40, 60)));
		}
		getContentPane().add(label, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(null);
		setVisible(true);

		closer = new SplashThread("SplashThread", this);
		closer.setDaemon(true);
		closer.start();
	}

	public void dispose() {
		if (closer != null) {
			closer.stopNow();
		}
		super.dispose();
	}
}
