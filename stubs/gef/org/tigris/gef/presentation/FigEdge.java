// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.presentation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import org.tigris.gef.base.PathConv;

/**
 * The Fig of a graph edge. It draws a line Fig (_fig, made by makeEdgeFig) between a source and a
 * destination port Fig, which belong to the source and destination node Figs; it registers itself
 * with those nodes so that they re-route it when they move. It can carry arrow heads and labels
 * ("path items") placed along the line by a PathConv.
 */
public abstract class FigEdge extends Fig {
	/** The line. */
	protected Fig _fig;

	protected Fig _sourcePortFig;
	protected Fig _destPortFig;
	protected FigNode _sourceFigNode;
	protected FigNode _destFigNode;

	/** End points on the nearest outline points of the port Figs instead of their centres. */
	protected boolean _useNearest = false;

	protected ArrowHead _arrowHeadStart;
	protected ArrowHead _arrowHeadEnd;

	/** Labels along the line: Fig and PathConv pairs. */
	protected Vector _pathItems = new Vector();

	public FigEdge() {
		_fig = makeEdgeFig();
		_filled = false;
	}

	/** Makes the line Fig. */
	protected abstract Fig makeEdgeFig();

	/** Lays the line out between the port Figs and recomputes the bounds. */
	public abstract void computeRoute();

	public Fig getFig() {
		return _fig;
	}

	// ---------------------------------------------------------------- ends

	public Fig getSourcePortFig() {
		return _sourcePortFig;
	}

	public void setSourcePortFig(Fig f) {
		_sourcePortFig = f;
	}

	public Fig getDestPortFig() {
		return _destPortFig;
	}

	public void setDestPortFig(Fig f) {
		_destPortFig = f;
	}

	public Fig getSourceFigNode() {
		return _sourceFigNode;
	}

	/** Moves the source end to another node Fig and registers this edge with it. */
	public void setSourceFigNode(FigNode fn) {
		FigNode old = _sourceFigNode;
		_sourceFigNode = fn;
		if (old != null && old != fn && old != _destFigNode)
			old.removeFigEdge(this);
		if (fn != null)
			fn.addFigEdge(this);
	}

	public Fig getDestFigNode() {
		return _destFigNode;
	}

	/** Moves the destination end to another node Fig and registers this edge with it. */
	public void setDestFigNode(FigNode fn) {
		FigNode old = _destFigNode;
		_destFigNode = fn;
		if (old != null && old != fn && old != _sourceFigNode)
			old.removeFigEdge(this);
		if (fn != null)
			fn.addFigEdge(this);
	}

	public void setBetweenNearestPoints(boolean un) {
		_useNearest = un;
	}

	public boolean getBetweenNearestPoints() {
		return _useNearest;
	}

	// ---------------------------------------------------------------- vertices

	public int getNumPoints() {
		return _fig.getNumPoints();
	}

	public Point[] getPoints() {
		return _fig.getPoints();
	}

	public Point getPoints(int i) {
		return _fig.getPoints(i);
	}

	public int[] getXs() {
		return _fig.getXs();
	}

	public int[] getYs() {
		return _fig.getYs();
	}

	public Point getFirstPoint() {
		return _fig.getPoints(0);
	}

	public Point getLastPoint() {
		return _fig.getPoints(_fig.getNumPoints() - 1);
	}

	/**
	 * Moves a vertex of the line. Moving an end vertex re-routes the edge (the ends belong to the
	 * ports); inner vertices just move.
	 */
	public void setPoints(Handle h, int x, int y) {
		_fig.setPoints(h, x, y);
		if (h != null && (h.index == 0 || h.index == _fig.getNumPoints() - 1))
			computeRoute();
		else
			calcBounds();
	}

	public boolean isResizable() {
		return false;
	}

	public boolean isReshapable() {
		return true;
	}

	// ---------------------------------------------------------------- arrow heads and labels

	public ArrowHead getSourceArrowHead() {
		return _arrowHeadStart;
	}

	public void setSourceArrowHead(ArrowHead ah) {
		_arrowHeadStart = ah;
	}

	public ArrowHead getDestArrowHead() {
		return _arrowHeadEnd;
	}

	public void setDestArrowHead(ArrowHead ah) {
		_arrowHeadEnd = ah;
	}

	/** Attaches a label placed along the line by the PathConv (replacing an earlier placement). */
	public void addPathItem(Fig label, PathConv conv) {
		removePathItem(label);
		_pathItems.addElement(new Object[] { label, conv });
		label.setGroup(this);
		positionPathItems();
		calcBounds();
	}

	/** Detaches that label. */
	public void removePathItem(Fig label) {
		for (int i = 0; i < _pathItems.size(); i++) {
			if (((Object[]) _pathItems.elementAt(i))[0] == label) {
				_pathItems.removeElementAt(i);
				calcBounds();
				return;
			}
		}
	}

	/** The attached labels. */
	public Vector getPathItemFigs() {
		Vector res = new Vector();
		for (int i = 0; i < _pathItems.size(); i++)
			res.addElement(((Object[]) _pathItems.elementAt(i))[0]);
		return res;
	}

	/** Centres every label on its point along the line. */
	protected void positionPathItems() {
		for (int i = 0; i < _pathItems.size(); i++) {
			Object[] item = (Object[]) _pathItems.elementAt(i);
			Fig label = (Fig) item[0];
			Point p = ((PathConv) item[1]).getPoint();
			int nx = p.x - label.getWidth() / 2, ny = p.y - label.getHeight() / 2;
			if (nx != label.getX() || ny != label.getY())
				label.setLocation(nx, ny);
		}
	}

	/** Bounds = the line's bounds plus the labels. */
	public void calcBounds() {
		if (_fig instanceof FigPoly)
			((FigPoly) _fig).calcBounds();
		positionPathItems();
		Rectangle r = _fig.getBounds();
		for (int i = 0; i < _pathItems.size(); i++)
			r.add(((Fig) ((Object[]) _pathItems.elementAt(i))[0]).getBounds());
		_x = r.x;
		_y = r.y;
		_w = r.width;
		_h = r.height;
	}

	// ---------------------------------------------------------------- appearance

	public Color getLineColor() {
		return _fig.getLineColor();
	}

	public void setLineColor(Color c) {
		super.setLineColor(c);
		_fig.setLineColor(c);
		if (_arrowHeadStart != null)
			_arrowHeadStart.setLineColor(c);
		if (_arrowHeadEnd != null)
			_arrowHeadEnd.setLineColor(c);
	}

	public int getLineWidth() {
		return _fig.getLineWidth();
	}

	public void setLineWidth(int w) {
		super.setLineWidth(w);
		_fig.setLineWidth(w);
	}

	public void setDashed(boolean d) {
		super.setDashed(d);
		_fig.setDashed(d);
	}

	// ---------------------------------------------------------------- moving, hit, paint

	public void translate(int dx, int dy) {
		Rectangle old = getBounds();
		_fig.translate(dx, dy);
		calcBounds();
		firePropChange("bounds", old, getBounds());
	}

	/** Hit on the line or on a label. */
	public boolean hit(Rectangle r) {
		if (!_displayed)
			return false;
		if (_fig.hit(r))
			return true;
		for (int i = 0; i < _pathItems.size(); i++)
			if (((Fig) ((Object[]) _pathItems.elementAt(i))[0]).hit(r))
				return true;
		return false;
	}

	/** Paints the line, the arrow heads and the labels. */
	public void paint(Graphics g) {
		if (!_displayed)
			return;
		_fig.paint(g);
		int n = _fig.getNumPoints();
		if (n >= 2) {
			if (_arrowHeadStart != null)
				_arrowHeadStart.paint(g, _fig.getPoints(1), _fig.getPoints(0));
			if (_arrowHeadEnd != null)
				_arrowHeadEnd.paint(g, _fig.getPoints(n - 2), _fig.getPoints(n - 1));
		}
		positionPathItems();
		for (int i = 0; i < _pathItems.size(); i++) {
			Fig label = (Fig) ((Object[]) _pathItems.elementAt(i))[0];
			if (label.isDisplayed())
				label.paint(g);
		}
	}

	/** Unregisters from both node Figs, then leaves the layer. */
	public void delete() {
		if (_sourceFigNode != null)
			_sourceFigNode.removeFigEdge(this);
		if (_destFigNode != null)
			_destFigNode.removeFigEdge(this);
		super.delete();
	}
}
