// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.presentation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Vector;

import org.tigris.gef.base.Layer;

/**
 * Root of all drawing elements. A Fig has bounds (_x, _y, _w, _h), line and fill colours, a
 * line width, a display flag, an owner (the model object it presents), an enclosing group and
 * the layer it lies in. Subclasses paint themselves; this class draws nothing.
 */
public class Fig implements Serializable {
	protected int _x;
	protected int _y;
	protected int _w;
	protected int _h;

	protected Color _lineColor = Color.black;
	protected Color _fillColor = Color.white;
	protected int _lineWidth = 1;
	protected boolean _filled = true;
	protected boolean _dashed = false;
	protected boolean _displayed = true;

	protected Object _owner;
	protected Fig _group;
	protected transient Layer _layer;
	protected String _context;
	protected String _privateData;

	private transient PropertyChangeSupport _changeSupport;

	public Fig() {
	}

	public Fig(int x, int y, int w, int h) {
		_x = x;
		_y = y;
		_w = w;
		_h = h;
	}

	public Fig(int x, int y, int w, int h, Color lineColor, Color fillColor) {
		this(x, y, w, h);
		if (lineColor != null)
			_lineColor = lineColor;
		else
			_lineWidth = 0;
		if (fillColor != null)
			_fillColor = fillColor;
		else
			_filled = false;
	}

	// ---------------------------------------------------------------- geometry

	public final Rectangle getBounds() {
		return new Rectangle(_x, _y, _w, _h);
	}

	public int getX() {
		return _x;
	}

	public int getY() {
		return _y;
	}

	public int getWidth() {
		return _w;
	}

	public int getHeight() {
		return _h;
	}

	public Point getLocation() {
		return new Point(_x, _y);
	}

	public Dimension getSize() {
		return new Dimension(_w, _h);
	}

	public Point center() {
		return new Point(_x + _w / 2, _y + _h / 2);
	}

	/** Sets the bounds and reports a "bounds" property change. */
	public void setBounds(int x, int y, int w, int h) {
		Rectangle old = getBounds();
		_x = x;
		_y = y;
		_w = w;
		_h = h;
		firePropChange("bounds", old, getBounds());
	}

	public void setBounds(Rectangle r) {
		setBounds(r.x, r.y, r.width, r.height);
	}

	public void setX(int x) {
		setBounds(x, _y, _w, _h);
	}

	public void setY(int y) {
		setBounds(_x, y, _w, _h);
	}

	public void setWidth(int w) {
		setBounds(_x, _y, w, _h);
	}

	public void setHeight(int h) {
		setBounds(_x, _y, _w, h);
	}

	public void setSize(int w, int h) {
		setBounds(_x, _y, w, h);
	}

	public void setSize(Dimension d) {
		setBounds(_x, _y, d.width, d.height);
	}

	/** Moves the top-left corner to (x,y) through translate, so subclass moves apply. */
	public void setLocation(int x, int y) {
		translate(x - _x, y - _y);
	}

	public void setLocation(Point p) {
		setLocation(p.x, p.y);
	}

	/** Moves the Fig by (dx,dy). */
	public void translate(int dx, int dy) {
		Rectangle old = getBounds();
		_x += dx;
		_y += dy;
		firePropChange("bounds", old, getBounds());
	}

	/** Rectangle on whose corners the selection handles are drawn. */
	public Rectangle getHandleBox() {
		return getBounds();
	}

	public void setHandleBox(int x, int y, int w, int h) {
		setBounds(x, y, w, h);
	}

	/** Area inside which other Figs count as enclosed by this one. */
	public Rectangle getTrapRect() {
		return getBounds();
	}

	public Dimension getMinimumSize() {
		return new Dimension(0, 0);
	}

	public boolean contains(int x, int y) {
		return x >= _x && y >= _y && x <= _x + _w && y <= _y + _h;
	}

	public boolean contains(Point p) {
		return contains(p.x, p.y);
	}

	/** Whether the rectangle lies entirely inside the bounds. */
	public boolean contains(Rectangle r) {
		return contains(r.x, r.y) && contains(r.x + r.width, r.y + r.height);
	}

	/** Whether the bounds overlap the rectangle (touching counts). */
	public boolean intersects(Rectangle r) {
		return !(r.x > _x + _w || r.x + r.width < _x || r.y > _y + _h || r.y + r.height < _y);
	}

	/** Whether the bounds lie entirely inside the rectangle. */
	public boolean within(Rectangle r) {
		return r.contains(getBounds());
	}

	/**
	 * Whether a small probe rectangle hits the Fig: a filled Fig is hit anywhere on its area, an
	 * unfilled one only where the probe reaches its outline.
	 */
	public boolean hit(Rectangle r) {
		if (!_displayed || !intersects(r))
			return false;
		if (_filled)
			return true;
		int lw = Math.max(_lineWidth, 1);
		Rectangle inner = new Rectangle(_x + lw, _y + lw, _w - 2 * lw, _h - 2 * lw);
		return !inner.contains(r);
	}

	/** The point on the outline nearest to the given point. */
	public Point getClosestPoint(Point p) {
		return closestOnBorder(getBounds(), p);
	}

	/** Where an edge coming from the given point attaches: the nearest outline point. */
	public Point connectionPoint(Point anotherPt) {
		return getClosestPoint(anotherPt);
	}

	/** The point on the border of r nearest to p. */
	static Point closestOnBorder(Rectangle r, Point p) {
		int x = Math.max(r.x, Math.min(p.x, r.x + r.width));
		int y = Math.max(r.y, Math.min(p.y, r.y + r.height));
		if (x > r.x && x < r.x + r.width && y > r.y && y < r.y + r.height) {
			// inside: go to the nearest side
			int dl = x - r.x, dr = r.x + r.width - x, dt = y - r.y, db = r.y + r.height - y;
			int m = Math.min(Math.min(dl, dr), Math.min(dt, db));
			if (m == dl)
				x = r.x;
			else if (m == dr)
				x = r.x + r.width;
			else if (m == dt)
				y = r.y;
			else
				y = r.y + r.height;
		}
		return new Point(x, y);
	}

	// ---------------------------------------------------------------- vertices and handles

	/** Number of vertices (0 for Figs that are not polygons). */
	public int getNumPoints() {
		return 0;
	}

	public Point[] getPoints() {
		return new Point[0];
	}

	public Point getPoints(int i) {
		return null;
	}

	public int[] getXs() {
		return new int[0];
	}

	public int[] getYs() {
		return new int[0];
	}

	/**
	 * Drags handle h to (x,y). For a plain Fig the handles are the corners and side middles of
	 * the bounds: 0 NW, 1 N, 2 NE, 3 W, 4 E, 5 SW, 6 S, 7 SE; the minimum size is kept.
	 */
	public void setPoints(Handle h, int x, int y) {
		if (h == null || h.index < 0 || h.index > 7)
			return;
		Dimension min = getMinimumSize();
		int left = _x, top = _y, right = _x + _w, bottom = _y + _h;
		switch (h.index) {
		case 0: left = x; top = y; break;
		case 1: top = y; break;
		case 2: right = x; top = y; break;
		case 3: left = x; break;
		case 4: right = x; break;
		case 5: left = x; bottom = y; break;
		case 6: bottom = y; break;
		default: right = x; bottom = y;
		}
		if (right - left < min.width) {
			if (left != _x)
				left = right - min.width;
			else
				right = left + min.width;
		}
		if (bottom - top < min.height) {
			if (top != _y)
				top = bottom - min.height;
			else
				bottom = top + min.height;
		}
		setBounds(left, top, right - left, bottom - top);
	}

	public boolean isMovable() {
		return true;
	}

	public boolean isResizable() {
		return true;
	}

	public boolean isReshapable() {
		return false;
	}

	public boolean isRotatable() {
		return false;
	}

	// ---------------------------------------------------------------- appearance

	public Color getLineColor() {
		return _lineColor;
	}

	public void setLineColor(Color c) {
		_lineColor = c;
	}

	public Color getFillColor() {
		return _fillColor;
	}

	public void setFillColor(Color c) {
		_fillColor = c;
	}

	public boolean getFilled() {
		return _filled;
	}

	public boolean isFilled() {
		return _filled;
	}

	public void setFilled(boolean f) {
		_filled = f;
	}

	public int getLineWidth() {
		return _lineWidth;
	}

	/** Line width in pixels; 0 draws no outline. */
	public void setLineWidth(int w) {
		_lineWidth = Math.max(0, w);
	}

	public boolean getDashed() {
		return _dashed;
	}

	public void setDashed(boolean d) {
		_dashed = d;
	}

	public boolean isDisplayed() {
		return _displayed;
	}

	public void setDisplayed(boolean d) {
		_displayed = d;
	}

	// ---------------------------------------------------------------- painting

	/** Draws the Fig. Must work on any Graphics (printing uses a plain Graphics). */
	public void paint(Graphics g) {
	}

	/** Fills and outlines the bounds as a rectangle, in the fill and line colours. */
	protected void paintRectangle(Graphics g) {
		if (_filled && _fillColor != null) {
			g.setColor(_fillColor);
			g.fillRect(_x, _y, _w, _h);
		}
		if (_lineWidth > 0 && _lineColor != null) {
			Object old = beginLine(g);
			g.setColor(_lineColor);
			g.drawRect(_x, _y, _w - 1, _h - 1);
			endLine(g, old);
		}
	}

	/**
	 * Sets a stroke for this Fig's line width / dash style on a Graphics2D when it differs from a
	 * plain 1-pixel line and returns the stroke to restore (else null). A 1-pixel solid line keeps
	 * the caller's stroke, so callers may choose it (bold edges, thin ports).
	 */
	protected Object beginLine(Graphics g) {
		if (!(g instanceof Graphics2D) || (_lineWidth <= 1 && !_dashed))
			return null;
		Graphics2D g2 = (Graphics2D) g;
		Stroke old = g2.getStroke();
		float w = Math.max(1, _lineWidth);
		if (_dashed)
			g2.setStroke(new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
					new float[] { 5f, 5f }, 0f));
		else
			g2.setStroke(new BasicStroke(w));
		return old;
	}

	protected void endLine(Graphics g, Object old) {
		if (old != null)
			((Graphics2D) g).setStroke((Stroke) old);
	}

	// ---------------------------------------------------------------- layer, repaint, delete

	/** The layer of this Fig (for a Fig inside a group, the group's layer). */
	public Layer getLayer() {
		if (_layer == null && _group != null)
			return _group.getLayer();
		return _layer;
	}

	public void setLayer(Layer lay) {
		_layer = lay;
	}

	/** Asks the layer to repaint this Fig's area in every editor showing it. */
	public void damage() {
		Layer lay = getLayer();
		if (lay != null)
			lay.damaged(this);
	}

	/** Start of a change: repaint the old area. */
	public void startTrans() {
		damage();
	}

	/** End of a change: repaint the new area. */
	public void endTrans() {
		damage();
	}

	/** Removes the Fig from its layer (the owner is kept). */
	public void delete() {
		if (_layer != null)
			_layer.remove(this);
	}

	// ---------------------------------------------------------------- model link and misc

	public Object getOwner() {
		return _owner;
	}

	public void setOwner(Object own) {
		Object old = _owner;
		_owner = own;
		firePropChange("owner", old, own);
	}

	public Fig getGroup() {
		return _group;
	}

	public void setGroup(Fig g) {
		_group = g;
	}

	public String getContext() {
		return _context;
	}

	public void setContext(String c) {
		_context = c;
	}

	public String getPrivateData() {
		return _privateData;
	}

	public void setPrivateData(String data) {
		_privateData = data;
	}

	/** An identifier unique to this Fig. */
	public String getId() {
		return "Fig" + Integer.toHexString(System.identityHashCode(this));
	}

	/** Tooltip text for the mouse position, or null for none. */
	public String getTipString(MouseEvent me) {
		return null;
	}

	/**
	 * Content of the right-click menu: a Vector of Actions, JMenus, JMenuItems and the String
	 * "separator". Empty by default.
	 */
	public Vector getPopUpActions(MouseEvent me) {
		return new Vector();
	}

	// ---------------------------------------------------------------- property changes

	public void addPropertyChangeListener(PropertyChangeListener l) {
		if (_changeSupport == null)
			_changeSupport = new PropertyChangeSupport(this);
		_changeSupport.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		if (_changeSupport != null)
			_changeSupport.removePropertyChangeListener(l);
	}

	/** Tells the property change listeners (if any) that a property changed. */
	public void firePropChange(String property, Object oldValue, Object newValue) {
		if (_changeSupport != null)
			_changeSupport.firePropertyChange(property, oldValue, newValue);
	}
}
