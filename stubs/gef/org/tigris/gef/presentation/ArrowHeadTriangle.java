// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.presentation;

import java.awt.Graphics;
import java.awt.Point;

/** A filled triangle with its tip at the end of the edge. */
public class ArrowHeadTriangle extends ArrowHead {

	public void paint(Graphics g, Point start, Point end) {
		double dx = end.x - start.x, dy = end.y - start.y;
		double len = Math.sqrt(dx * dx + dy * dy);
		if (len == 0)
			return;
		Point base = pointAlongLine(end, start, arrow_height);
		int px = (int) Math.round(-dy / len * arrow_width);
		int py = (int) Math.round(dx / len * arrow_width);
		int[] xs = { end.x, base.x + px, base.x - px };
		int[] ys = { end.y, base.y + py, base.y - py };
		if (arrowFillColor != null) {
			g.setColor(arrowFillColor);
			g.fillPolygon(xs, ys, 3);
		}
		if (arrowLineColor != null) {
			g.setColor(arrowLineColor);
			g.drawPolygon(xs, ys, 3);
		}
	}
}
