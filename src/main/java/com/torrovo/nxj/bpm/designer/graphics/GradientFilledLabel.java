package com.torrovo.nxj.bpm.designer.graphics;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

/**
 * A label (section header) whose background is a horizontal gradient
 * between two colours, like the <code>GradientFilledTitleBar</code>.
 */
public class GradientFilledLabel extends JLabel {

	private Color from;
	private Color to;

	/**
	 * @param text the text of the label
	 * @param from the colour at the left edge
	 * @param to the colour at the right edge
	 */
	public GradientFilledLabel(String text, Color from, Color to) {
		super(text);
		this.from = from;
		this.to = to;
		setOpaque(false);
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setPaint(new GradientPaint(0, 0, from, getWidth(), 0, to));
		g2d.fillRect(0, 0, getWidth(), getHeight());
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		super.paintComponent(g2d);
		g2d.dispose();
	}
}
