// Stand-in for Tigris GEF (org.tigris.gef.base.SelectionRotate), written from the project's callers only.
package org.tigris.gef.base;

import java.awt.Point;
import java.awt.Rectangle;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.Handle;

/**
 * Selection that turns a polygon around its centre by dragging one of the
 * corner handles; a Fig without vertices can only be moved.
 */
public class SelectionRotate extends Selection {
	/** The vertices when the current drag started. */
	private int[] _startXs, _startYs;
	private Point _centre;
	private int _dragAnX = Integer.MIN_VALUE, _dragAnY = Integer.MIN_VALUE;

	public SelectionRotate(Fig f) {
		super(f);
	}

	public void hitHandle(Rectangle r, Handle h) {
		if (_content.getNumPoints() > 0) {
			Rectangle b = _content.getHandleBox();
			int[][] p = { {b.x, b.y}, {b.x + b.width, b.y}, {b.x, b.y + b.height}, {b.x + b.width, b.y + b.height} };
			for (int i = 0; i < p.length; i++) {
				if (hitsHandle(r, p[i][0], p[i][1])) {
					h.index = i;
					h.instructions = "Rotate object";
					return;
				}
			}
		}
		h.index = -1;
		h.instructions = "Move object(s)";
	}

	/** Turns the vertices by the angle swept around the centre from the anchor to the mouse. */
	public void dragHandle(int mX, int mY, int anX, int anY, Handle h) {
		int n = _content.getNumPoints();
		if (anX != _dragAnX || anY != _dragAnY || _startXs == null) {
			_startXs = new int[n];
			_startYs = new int[n];
			System.arraycopy(_content.getXs(), 0, _startXs, 0, n);
			System.arraycopy(_content.getYs(), 0, _startYs, 0, n);
			_centre = _content.center();
			_dragAnX = anX;
			_dragAnY = anY;
		}
		double a = Math.atan2(mY - _centre.y, mX - _centre.x) - Math.atan2(anY - _centre.y, anX - _centre.x);
		double cos = Math.cos(a), sin = Math.sin(a);
		for (int i = 0; i < n && i < _startXs.length; i++) {
			double dx = _startXs[i] - _centre.x, dy = _startYs[i] - _centre.y;
			_content.setPoints(new Handle(i), (int) Math.round(_centre.x + dx * cos - dy * sin),
				(int) Math.round(_centre.y + dx * sin + dy * cos));
		}
	}
}
