// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.base;

import java.awt.Point;

import org.tigris.gef.presentation.Fig;

/**
 * The point at a percentage of a Fig's path length, moved by an offset in pixels at a right
 * angle to the segment it lies on (to the right of the direction of travel on screen).
 */
public class PathConvPercent extends PathConv {
	protected int _percent;

	protected int _offset;

	public PathConvPercent(Fig theFig, int percent, int offset) {
		super(theFig);
		_percent = percent;
		_offset = offset;
	}

	public void setPercentOffset(int percent, int offset) {
		_percent = percent;
		_offset = offset;
	}

	public Point getPoint() {
		Point[] pts = _pathFigure.getPoints();
		if (pts == null || pts.length == 0)
			return _pathFigure.center();
		if (pts.length == 1)
			return new Point(pts[0]);
		double total = 0;
		for (int i = 0; i < pts.length - 1; i++)
			total += pts[i].distance(pts[i + 1]);
		double target = total * _percent / 100.0;
		for (int i = 0; i < pts.length - 1; i++) {
			double seg = pts[i].distance(pts[i + 1]);
			if (target <= seg || i == pts.length - 2) {
				double f = (seg == 0) ? 0 : Math.min(1.0, target / seg);
				double dx = pts[i + 1].x - pts[i].x, dy = pts[i + 1].y - pts[i].y;
				double x = pts[i].x + dx * f, y = pts[i].y + dy * f;
				if (seg > 0) {
					x += -dy / seg * _offset;
					y += dx / seg * _offset;
				}
				return new Point((int) Math.round(x), (int) Math.round(y));
			}
			target -= seg;
		}
		return new Point(pts[pts.length - 1]);
	}
}
