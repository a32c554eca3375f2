// Stand-in for Tigris GEF (org.tigris.gef.base.LayerGrid), written from the project's callers only.
package org.tigris.gef.base;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

import org.tigris.gef.presentation.Fig;

/** The layer named "Grid": a background colour and grid lines, no Figs. */
public class LayerGrid extends Layer {
	protected int _spacing = 16;
	protected Color _color = new Color(220, 220, 220);
	protected Color _bgColor = Color.white;
	protected boolean _paintLines = true;
	protected boolean _paintBackground = true;

	public LayerGrid() {
		super("Grid");
	}

	public List getContents() {
		return Collections.EMPTY_LIST;
	}

	/** A grid holds no Figs. */
	public void add(Fig f) {
	}

	public void remove(Fig f) {
	}

	public void setPaintLines(boolean b) {
		_paintLines = b;
		damageAll();
	}

	public void setPaintBackground(boolean b) {
		_paintBackground = b;
		damageAll();
	}

	/** Paints over the clip area, or over the editors' components when there is no clip. */
	public void paint(Graphics g) {
		Rectangle r = g.getClipBounds();
		if (r == null) r = editorsArea();
		if (r == null) return;
		if (_paintBackground) {
			g.setColor(_bgColor);
			g.fillRect(r.x, r.y, r.width, r.height);
		}
		if (_paintLines) {
			g.setColor(_color);
			int x0 = r.x - r.x % _spacing, y0 = r.y - r.y % _spacing;
			for (int x = x0; x <= r.x + r.width; x += _spacing) g.drawLine(x, r.y, x, r.y + r.height);
			for (int y = y0; y <= r.y + r.height; y += _spacing) g.drawLine(r.x, y, r.x + r.width, y);
		}
	}

	/** The model area covered by the components of the editors showing this layer. */
	private Rectangle editorsArea() {
		Rectangle r = null;
		for (int i = 0; i < _editors.size(); i++) {
			Editor ed = (Editor) _editors.elementAt(i);
			JComponent c = ed.getJComponent();
			if (c == null) continue;
			Dimension d = c.getSize();
			Rectangle a = new Rectangle(0, 0, (int) (d.width / ed.getScale()), (int) (d.height / ed.getScale()));
			r = (r == null) ? a : r.union(a);
		}
		return r;
	}
}
