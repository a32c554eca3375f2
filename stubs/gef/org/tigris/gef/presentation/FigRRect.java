// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.presentation;

import java.awt.Color;
import java.awt.Graphics;

/** A rectangle with rounded corners. */
public class FigRRect extends FigRect {
	protected int _radius = 16;

	public FigRRect(int x, int y, int w, int h) {
		super(x, y, w, h);
	}

	public FigRRect(int x, int y, int w, int h, Color lineColor, Color fillColor) {
		super(x, y, w, h, lineColor, fillColor);
	}

	public int getCornerRadius() {
		return _radius;
	}

	/** Corner radius in pixels. */
	public void setCornerRadius(int r) {
		_radius = r;
	}

	public void paint(Graphics g) {
		if (!_displayed)
			return;
		int d = _radius * 2;
		if (_filled && _fillColor != null) {
			g.setColor(_fillColor);
			g.fillRoundRect(_x, _y, _w, _h, d, d);
		}
		if (_lineWidth > 0 && _lineColor != null) {
			Object old = beginLine(g);
			g.setColor(_lineColor);
			g.drawRoundRect(_x, _y, _w - 1, _h - 1, d, d);
			endLine(g, old);
		}
	}
}
