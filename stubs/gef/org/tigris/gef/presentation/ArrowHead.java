// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.presentation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.io.Serializable;

/**
 * Decoration drawn at an end of an edge. Subclasses paint it for the last segment of the edge
 * (from start towards end, the tip at end).
 */
public abstract class ArrowHead implements Serializable {
	protected Color arrowLineColor = Color.black;
	protected Color arrowFillColor = Color.black;

	/** Half the width of the head at its base, in pixels. */
	protected int arrow_width = 5;

	/** Length of the head along the line, in pixels. */
	protected int arrow_height = 10;

	public ArrowHead() {
	}

	public Color getLineColor() {
		return arrowLineColor;
	}

	public void setLineColor(Color c) {
		arrowLineColor = c;
	}

	public Color getFillColor() {
		return arrowFillColor;
	}

	public void setFillColor(Color c) {
		arrowFillColor = c;
	}

	/** Paints the head at end, for a segment coming from start. */
	public abstract void paint(Graphics g, Point start, Point end);

	/** The point dist pixels from one towards two. */
	public static Point pointAlongLine(Point one, Point two, int dist) {
		double dx = two.x - one.x, dy = two.y - one.y;
		double len = Math.sqrt(dx * dx + dy * dy);
		if (len == 0)
			return new Point(one);
		return new Point((int) Math.round(one.x + dx * dist / len), (int) Math.round(one.y + dy * dist / len));
	}
}
