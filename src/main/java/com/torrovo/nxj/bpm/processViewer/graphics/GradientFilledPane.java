/*
 * Paints a bar with a diagonal gradient behind child components that a FlowLayout right-aligns
 * with 4-pixel horizontal gaps.
 */
package com.torrovo.nxj.bpm.processViewer.graphics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

public class GradientFilledPane extends JPanel {

	private static Color PAINT_1 = new Color(70, 138, 164);
	private static Color PAINT_2 = Color.white;

	public GradientFilledPane() {
		try {
			initComponents();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initComponents() throws Exception {
		setPreferredSize(new Dimension(300, 30));
		setBackground(Color.red);
		setOpaque(true);
		setLayout(new FlowLayout(FlowLayout.RIGHT, 4, 2));
	}

	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		Dimension myBounds = this.getSize();
		// Runs from PAINT_2 at the top centre to PAINT_1 at the bottom-right corner, so for 300x30
		// it goes from (150,0) to (299,29); areas before the start point keep PAINT_2 because the
		// paint is acyclic.
		GradientPaint gradientPaint =
			new GradientPaint(
					myBounds.width / 2,
					0,
					PAINT_2,
					myBounds.width -1,
					myBounds.height - 1,
					PAINT_1);
		g2d.setPaint(gradientPaint);
		g2d.fillRect(
				0,
				0,
				(int) myBounds.getWidth(),
				(int) myBounds.getHeight());
		// Children are painted after the fill so they stay on top of it.
		paintChildren(g);
	}
}
