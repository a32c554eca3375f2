// Stand-in for Tigris GEF (org.tigris.gef.base.SelectionReshape), written from the project's callers only.
package org.tigris.gef.base;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyListener;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdgePoly;
import org.tigris.gef.presentation.Handle;

/** Selection of a polygon or edge: one handle per vertex, each can be dragged. */
public class SelectionReshape extends Selection implements KeyListener {
	/** Index of the vertex hit by the last press, -1 if none. */
	protected int _selectedHandle = -1;

	public SelectionReshape(Fig f) {
		super(f);
	}

	public void hitHandle(Rectangle r, Handle h) {
		int n = _content.getNumPoints();
		int[] xs = _content.getXs(), ys = _content.getYs();
		for (int i = 0; i < n; i++) {
			if (hitsHandle(r, xs[i], ys[i])) {
				_selectedHandle = i;
				h.index = i;
				h.instructions = "Move point";
				return;
			}
		}
		_selectedHandle = -1;
		h.index = -1;
		h.instructions = "Move object(s)";
	}

	public void dragHandle(int mX, int mY, int anX, int anY, Handle h) {
		if (_content instanceof FigEdgePoly && (h.index == 0 || h.index == _content.getNumPoints() - 1)) {
			updateEdgeEnds((FigEdgePoly) _content, h, mX, mY);
		}
		_content.setPoints(h, mX, mY);
	}

	/** Hook called before an end vertex of an edge is dragged; nothing to do here. */
	public void updateEdgeEnds(FigEdgePoly edge, Handle h, int x, int y) {
	}

	public void paint(Graphics g) {
		int n = _content.getNumPoints();
		int[] xs = _content.getXs(), ys = _content.getYs();
		g.setColor(Globals.getPrefs().getHandleColor());
		for (int i = 0; i < n; i++) paintHandle(g, xs[i], ys[i]);
	}
}
