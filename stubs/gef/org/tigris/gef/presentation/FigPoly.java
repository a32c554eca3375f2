// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.presentation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.Vector;

/**
 * A polyline, or a polygon when filled. The vertices live in _xpoints/_ypoints (the arrays may
 * be longer than _npoints); the bounds follow the vertices.
 */
public class FigPoly extends Fig {
	protected int _npoints = 0;
	protected int[] _xpoints = new int[4];
	protected int[] _ypoints = new int[4];

	/** Vertices at each end that are tied to something else (edge ends); kept as a flag. */
	protected int _fixedHandles = 0;
	protected boolean _rectilinear = false;

	public FigPoly() {
		_filled = false;
	}

	public FigPoly(Color lineColor) {
		this();
		_lineColor = lineColor;
	}

	public FigPoly(Color lineColor, Color fillColor) {
		_lineColor = lineColor;
		_fillColor = fillColor;
		_filled = fillColor != null;
	}

	public FigPoly(int x, int y) {
		this();
		addPoint(x, y);
	}

	// ---------------------------------------------------------------- vertices

	/** Makes room for one more vertex. */
	protected void growIfNeeded() {
		if (_npoints >= _xpoints.length) {
			int n = Math.max(4, _xpoints.length * 2);
			int[] xs = new int[n];
			int[] ys = new int[n];
			System.arraycopy(_xpoints, 0, xs, 0, _npoints);
			System.arraycopy(_ypoints, 0, ys, 0, _npoints);
			_xpoints = xs;
			_ypoints = ys;
		}
	}

	public void addPoint(int x, int y) {
		growIfNeeded();
		_xpoints[_npoints] = x;
		_ypoints[_npoints] = y;
		_npoints++;
		calcBounds();
	}

	public void addPoint(Point p) {
		addPoint(p.x, p.y);
	}

	/** Inserts a vertex after index i (it becomes vertex i+1). */
	public void insertPoint(int i, int x, int y) {
		growIfNeeded();
		int at = Math.max(0, Math.min(i + 1, _npoints));
		System.arraycopy(_xpoints, at, _xpoints, at + 1, _npoints - at);
		System.arraycopy(_ypoints, at, _ypoints, at + 1, _npoints - at);
		_xpoints[at] = x;
		_ypoints[at] = y;
		_npoints++;
		calcBounds();
	}

	public void removePoint(int i) {
		if (i < 0 || i >= _npoints)
			return;
		System.arraycopy(_xpoints, i + 1, _xpoints, i, _npoints - i - 1);
		System.arraycopy(_ypoints, i + 1, _ypoints, i, _npoints - i - 1);
		_npoints--;
		calcBounds();
	}

	public void removeAllPoints() {
		_npoints = 0;
		calcBounds();
	}

	/** Moves vertex i to (x,y). */
	public void setPoint(int i, int x, int y) {
		if (i < 0 || i >= _npoints)
			return;
		_xpoints[i] = x;
		_ypoints[i] = y;
		calcBounds();
	}

	public int getNumPoints() {
		return _npoints;
	}

	public Point getPoints(int i) {
		if (i < 0 || i >= _npoints)
			return null;
		return new Point(_xpoints[i], _ypoints[i]);
	}

	public Point[] getPoints() {
		Point[] res = new Point[_npoints];
		for (int i = 0; i < _npoints; i++)
			res[i] = new Point(_xpoints[i], _ypoints[i]);
		return res;
	}

	/** Copies of the vertices as a Vector of Points. */
	public Vector getPointsVector() {
		Vector res = new Vector(_npoints);
		for (int i = 0; i < _npoints; i++)
			res.addElement(new Point(_xpoints[i], _ypoints[i]));
		return res;
	}

	public Point getFirstPoint() {
		return getPoints(0);
	}

	public Point getLastPoint() {
		return getPoints(_npoints - 1);
	}

	/** The live x array (may be longer than getNumPoints()). */
	public int[] getXs() {
		return _xpoints;
	}

	/** The live y array (may be longer than getNumPoints()). */
	public int[] getYs() {
		return _ypoints;
	}

	/** Replaces the vertices with those of the polygon. */
	public void setPolygon(Polygon p) {
		_npoints = p.npoints;
		_xpoints = new int[Math.max(4, _npoints)];
		_ypoints = new int[Math.max(4, _npoints)];
		System.arraycopy(p.xpoints, 0, _xpoints, 0, _npoints);
		System.arraycopy(p.ypoints, 0, _ypoints, 0, _npoints);
		calcBounds();
	}

	public Polygon getPolygon() {
		return new Polygon(_xpoints, _ypoints, _npoints);
	}

	public void setFixedHandles(int n) {
		_fixedHandles = n;
	}

	public int getFixedHandles() {
		return _fixedHandles;
	}

	public void setRectilinear(boolean r) {
		_rectilinear = r;
	}

	public boolean getRectilinear() {
		return _rectilinear;
	}

	/** Bounds = bounding box of the vertices. */
	public void calcBounds() {
		if (_npoints == 0) {
			_w = 0;
			_h = 0;
			return;
		}
		int minX = _xpoints[0], maxX = minX, minY = _ypoints[0], maxY = minY;
		for (int i = 1; i < _npoints; i++) {
			minX = Math.min(minX, _xpoints[i]);
			maxX = Math.max(maxX, _xpoints[i]);
			minY = Math.min(minY, _ypoints[i]);
			maxY = Math.max(maxY, _ypoints[i]);
		}
		_x = minX;
		_y = minY;
		_w = maxX - minX;
		_h = maxY - minY;
	}

	// ---------------------------------------------------------------- moving and handles

	public void translate(int dx, int dy) {
		Rectangle old = getBounds();
		for (int i = 0; i < _npoints; i++) {
			_xpoints[i] += dx;
			_ypoints[i] += dy;
		}
		calcBounds();
		firePropChange("bounds", old, getBounds());
	}

	/** Scales the vertices into the new bounds. */
	public void setBounds(int x, int y, int w, int h) {
		Rectangle old = getBounds();
		if (_npoints == 0) {
			super.setBounds(x, y, w, h);
			return;
		}
		for (int i = 0; i < _npoints; i++) {
			_xpoints[i] = (_w == 0) ? x : x + (int) Math.round((_xpoints[i] - _x) * (double) w / _w);
			_ypoints[i] = (_h == 0) ? y : y + (int) Math.round((_ypoints[i] - _y) * (double) h / _h);
		}
		calcBounds();
		firePropChange("bounds", old, getBounds());
	}

	/** Moves vertex h.index to (x,y). */
	public void setPoints(Handle h, int x, int y) {
		if (h == null)
			return;
		setPoint(h.index, x, y);
	}

	public boolean isResizable() {
		return false;
	}

	public boolean isReshapable() {
		return true;
	}

	// ---------------------------------------------------------------- hit and paint

	/** A filled polygon is hit on its area, a polyline where a segment crosses the probe. */
	public boolean hit(Rectangle r) {
		if (!_displayed)
			return false;
		if (_filled && _npoints > 2 && getPolygon().intersects(r))
			return true;
		for (int i = 0; i < _npoints - 1; i++)
			if (new Line2D.Double(_xpoints[i], _ypoints[i], _xpoints[i + 1], _ypoints[i + 1]).intersects(r))
				return true;
		if (_npoints == 1)
			return r.contains(_xpoints[0], _ypoints[0]);
		return false;
	}

	public boolean contains(int x, int y) {
		if (_filled && _npoints > 2)
			return getPolygon().contains(x, y);
		return super.contains(x, y);
	}

	public void paint(Graphics g) {
		if (!_displayed || _npoints == 0)
			return;
		if (_filled && _fillColor != null && _npoints > 2) {
			g.setColor(_fillColor);
			g.fillPolygon(_xpoints, _ypoints, _npoints);
		}
		if (_lineWidth > 0 && _lineColor != null) {
			Object old = beginLine(g);
			g.setColor(_lineColor);
			if (_filled)
				g.drawPolygon(_xpoints, _ypoints, _npoints);
			else
				g.drawPolyline(_xpoints, _ypoints, _npoints);
			endLine(g, old);
		}
	}
}
