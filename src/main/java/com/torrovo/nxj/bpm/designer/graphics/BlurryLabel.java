/*
 * Paints a Swing label with text and shape anti-aliasing switched on.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

/**
 * A label whose text is painted anti-aliased (softened edges).
 */
public class BlurryLabel extends JLabel {

	public BlurryLabel() {
		super();
	}

	protected void paintComponent(Graphics g) {
		// The hints are set on a copy of the context, so the caller's Graphics keeps its settings,
		// and the copy is disposed after painting.
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		super.paintComponent(g2d);
		g2d.dispose();
	}
}
