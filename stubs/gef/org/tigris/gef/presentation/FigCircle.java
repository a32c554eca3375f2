// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.presentation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;

/** An ellipse filling its bounds, filled and/or outlined. */
public class FigCircle extends Fig {

	public FigCircle(int x, int y, int w, int h) {
		super(x, y, w, h);
	}

	public FigCircle(int x, int y, int w, int h, Color lineColor, Color fillColor) {
		super(x, y, w, h, lineColor, fillColor);
	}

	public void paint(Graphics g) {
		if (!_displayed)
			return;
		if (_filled && _fillColor != null) {
			g.setColor(_fillColor);
			g.fillOval(_x, _y, _w, _h);
		}
		if (_lineWidth > 0 && _lineColor != null) {
			Object old = beginLine(g);
			g.setColor(_lineColor);
			g.drawOval(_x, _y, _w - 1, _h - 1);
			endLine(g, old);
		}
	}

	public boolean hit(Rectangle r) {
		if (!_displayed)
			return false;
		Ellipse2D e = new Ellipse2D.Double(_x, _y, _w, _h);
		if (_filled)
			return e.intersects(r);
		return e.intersects(r) && !e.contains(r);
	}

	/** The point on the ellipse towards the given point. */
	public Point connectionPoint(Point p) {
		double cx = _x + _w / 2.0, cy = _y + _h / 2.0;
		double dx = p.x - cx, dy = p.y - cy;
		if ((dx == 0 && dy == 0) || _w == 0 || _h == 0)
			return new Point((int) cx, (int) cy);
		double a = _w / 2.0, b = _h / 2.0;
		double t = 1.0 / Math.sqrt((dx * dx) / (a * a) + (dy * dy) / (b * b));
		return new Point((int) Math.round(cx + dx * t), (int) Math.round(cy + dy * t));
	}
}
