// Stand-in for Tigris GEF (org.tigris.gef.base.SelectionResize), written from the project's callers only.
package org.tigris.gef.base;

import java.awt.Graphics;
import java.awt.Rectangle;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.Handle;

/**
 * Selection of a node or shape: eight handles around the handle box
 * (0 NW, 1 N, 2 NE, 3 W, 4 E, 5 SW, 6 S, 7 SE) that resize it.
 */
public class SelectionResize extends Selection {
	public SelectionResize(Fig f) {
		super(f);
	}

	private int[][] handlePoints() {
		Rectangle r = _content.getHandleBox();
		int x1 = r.x, x2 = r.x + r.width / 2, x3 = r.x + r.width;
		int y1 = r.y, y2 = r.y + r.height / 2, y3 = r.y + r.height;
		return new int[][] { {x1, y1}, {x2, y1}, {x3, y1}, {x1, y2}, {x3, y2}, {x1, y3}, {x2, y3}, {x3, y3} };
	}

	public void hitHandle(Rectangle r, Handle h) {
		if (_content.isResizable()) {
			int[][] p = handlePoints();
			for (int i = 0; i < p.length; i++) {
				if (hitsHandle(r, p[i][0], p[i][1])) {
					h.index = i;
					h.instructions = "Resize object";
					return;
				}
			}
		}
		h.index = -1;
		h.instructions = "Move object(s)";
	}

	public void dragHandle(int mX, int mY, int anX, int anY, Handle h) {
		_content.setPoints(h, mX, mY);
	}

	public void paint(Graphics g) {
		int[][] p = handlePoints();
		g.setColor(Globals.getPrefs().getHandleColor());
		for (int i = 0; i < p.length; i++) paintHandle(g, p[i][0], p[i][1]);
	}
}
