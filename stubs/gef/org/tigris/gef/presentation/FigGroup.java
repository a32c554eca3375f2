// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.presentation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * A Fig made of child Figs (in paint order). Its bounds are the union of the displayed children
 * plus _extraFrameSpace in height; moving and resizing it moves and scales the children, and
 * colour setters are passed on to them.
 */
public class FigGroup extends Fig {
	/** Children in paint order (back first). */
	protected List _figs = new ArrayList();

	/** Extra height added below the children by calcBounds. */
	protected int _extraFrameSpace = 0;

	public FigGroup() {
	}

	public FigGroup(List figs) {
		for (int i = 0; i < figs.size(); i++)
			addFig((Fig) figs.get(i));
	}

	public List getFigs() {
		return _figs;
	}

	/** Appends a child, makes this its group and recomputes the bounds. */
	public void addFig(Fig f) {
		_figs.add(f);
		f.setGroup(this);
		calcBounds();
	}

	/** Removes a child (absent ones are ignored) and recomputes the bounds. */
	public void removeFig(Fig f) {
		if (!_figs.remove(f))
			return;
		if (f.getGroup() == this)
			f.setGroup(null);
		calcBounds();
	}

	public void removeAll() {
		for (int i = 0; i < _figs.size(); i++) {
			Fig f = (Fig) _figs.get(i);
			if (f.getGroup() == this)
				f.setGroup(null);
		}
		_figs.clear();
		calcBounds();
	}

	/** Bounds of a child as used by calcBounds. */
	protected Rectangle getSubFigBounds(Fig f) {
		return f.getBounds();
	}

	/** Bounds = union of the displayed children, plus _extraFrameSpace in height. */
	public void calcBounds() {
		Rectangle box = null;
		for (int i = 0; i < _figs.size(); i++) {
			Fig f = (Fig) _figs.get(i);
			if (!f.isDisplayed())
				continue;
			if (box == null)
				box = getSubFigBounds(f);
			else
				box.add(getSubFigBounds(f));
		}
		if (box == null) {
			_w = 0;
			_h = 0;
			return;
		}
		_x = box.x;
		_y = box.y;
		_w = box.width;
		_h = box.height + _extraFrameSpace;
	}

	public void paint(Graphics g) {
		if (!_displayed)
			return;
		for (int i = 0; i < _figs.size(); i++) {
			Fig f = (Fig) _figs.get(i);
			if (f.isDisplayed())
				f.paint(g);
		}
	}

	/** A group is hit anywhere inside its bounds. */
	public boolean hit(Rectangle r) {
		return _displayed && intersects(r);
	}

	// ---------------------------------------------------------------- moving and resizing

	public void translate(int dx, int dy) {
		Rectangle old = getBounds();
		for (int i = 0; i < _figs.size(); i++)
			((Fig) _figs.get(i)).translate(dx, dy);
		// the bounds move with the children; not recomputed, so a group keeps bounds it set itself
		_x += dx;
		_y += dy;
		firePropChange("bounds", old, getBounds());
	}

	/** Scales the displayed children proportionally into the new bounds. */
	public void setBounds(int x, int y, int w, int h) {
		Rectangle old = getBounds();
		for (int i = 0; i < _figs.size(); i++) {
			Fig f = (Fig) _figs.get(i);
			if (!f.isDisplayed())
				continue;
			int nx = (_w == 0) ? x : x + (int) ((f.getX() - _x) * (double) w / _w);
			int ny = (_h == 0) ? y : y + (int) ((f.getY() - _y) * (double) h / _h);
			int nw = (_w == 0) ? 0 : (int) (f.getWidth() * (double) w / _w);
			int nh = (_h == 0) ? 0 : (int) (f.getHeight() * (double) h / _h);
			f.setBounds(nx, ny, nw, nh);
		}
		calcBounds();
		firePropChange("bounds", old, getBounds());
	}

	// ---------------------------------------------------------------- appearance, passed on

	/** Line colour of the last child (own colour when empty). */
	public Color getLineColor() {
		return _figs.isEmpty() ? super.getLineColor() : ((Fig) _figs.get(_figs.size() - 1)).getLineColor();
	}

	public void setLineColor(Color c) {
		super.setLineColor(c);
		for (int i = 0; i < _figs.size(); i++)
			((Fig) _figs.get(i)).setLineColor(c);
	}

	/** Fill colour of the last child (own colour when empty). */
	public Color getFillColor() {
		return _figs.isEmpty() ? super.getFillColor() : ((Fig) _figs.get(_figs.size() - 1)).getFillColor();
	}

	public void setFillColor(Color c) {
		super.setFillColor(c);
		for (int i = 0; i < _figs.size(); i++)
			((Fig) _figs.get(i)).setFillColor(c);
	}

	public void setLineWidth(int w) {
		super.setLineWidth(w);
		for (int i = 0; i < _figs.size(); i++)
			((Fig) _figs.get(i)).setLineWidth(w);
	}

	/** Text colour of the first text child (null when there is none). */
	public Color getTextColor() {
		FigText t = firstText();
		return (t == null) ? null : t.getTextColor();
	}

	public void setTextColor(Color c) {
		for (int i = 0; i < _figs.size(); i++) {
			Object f = _figs.get(i);
			if (f instanceof FigText)
				((FigText) f).setTextColor(c);
			else if (f instanceof FigGroup)
				((FigGroup) f).setTextColor(c);
		}
	}

	/** Font size of the first text child (0 when there is none). */
	public int getFontSize() {
		FigText t = firstText();
		return (t == null) ? 0 : t.getFontSize();
	}

	public void setFontSize(int size) {
		for (int i = 0; i < _figs.size(); i++) {
			Object f = _figs.get(i);
			if (f instanceof FigText)
				((FigText) f).setFontSize(size);
			else if (f instanceof FigGroup)
				((FigGroup) f).setFontSize(size);
		}
	}

	private FigText firstText() {
		for (int i = 0; i < _figs.size(); i++)
			if (_figs.get(i) instanceof FigText)
				return (FigText) _figs.get(i);
		return null;
	}
}
