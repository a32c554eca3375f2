package com.torrovo.nxj.bpm.designer.drawing.base;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Geometric helpers for the designer drawing.
 */
public class DesignerGeometry
{
	/**
	 * Returns the point on the border of the rectangle that is closest to
	 * the given point. A point inside the rectangle goes to the nearest side.
	 *
	 * @param r the rectangle
	 * @param p the point
	 * @return a new point on the border of r
	 */
	public static Point ptClosestTo(Rectangle r, Point p)
	{
		int left = r.x;
		int right = r.x + r.width;
		int top = r.y;
		int bottom = r.y + r.height;

		// outside (or on the border): clamp into the rectangle
		if (p.x <= left || p.x >= right || p.y <= top || p.y >= bottom)
		{
			return new Point(Math.max(left, Math.min(p.x, right)),
					Math.max(top, Math.min(p.y, bottom)));
		}

		// inside: move to the nearest side
		int dLeft = p.x - left;
		int dRight = right - p.x;
		int dTop = p.y - top;
		int dBottom = bottom - p.y;
		int min = Math.min(Math.min(dLeft, dRight), Math.min(dTop, dBottom));
		if (min == dLeft)
			return new Point(left, p.y);
		if (min == dRight)
			return new Point(right, p.y);
		if (min == dTop)
			return new Point(p.x, top);
		return new Point(p.x, bottom);
	}
}
