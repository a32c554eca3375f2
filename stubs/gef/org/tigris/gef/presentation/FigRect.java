// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.presentation;

import java.awt.Color;
import java.awt.Graphics;

/** A rectangle, filled and/or outlined. */
public class FigRect extends Fig {

	public FigRect(int x, int y, int w, int h) {
		super(x, y, w, h);
	}

	public FigRect(int x, int y, int w, int h, Color lineColor, Color fillColor) {
		super(x, y, w, h, lineColor, fillColor);
	}

	public void paint(Graphics g) {
		if (!_displayed)
			return;
		paintRectangle(g);
	}
}
