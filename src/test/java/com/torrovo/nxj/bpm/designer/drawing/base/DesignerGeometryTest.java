package com.torrovo.nxj.bpm.designer.drawing.base;

import java.awt.Point;
import java.awt.Rectangle;

import junit.framework.TestCase;

public class DesignerGeometryTest extends TestCase
{
	/** Points outside are clamped onto the border, points inside go to the nearest side. */
	public void testPointClosestToRectangleBorder()
	{
		Rectangle r = new Rectangle(10, 10, 100, 50);
		assertEquals(new Point(10, 10), DesignerGeometry.ptClosestTo(r, new Point(0, 0)));
		assertEquals(new Point(110, 30), DesignerGeometry.ptClosestTo(r, new Point(200, 30)));
		assertEquals(new Point(50, 10), DesignerGeometry.ptClosestTo(r, new Point(50, 15)));
		assertEquals(new Point(105, 60), DesignerGeometry.ptClosestTo(r, new Point(105, 58)));
	}
}
