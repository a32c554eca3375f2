// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.presentation;

import java.awt.Color;
import java.awt.Point;

/**
 * An edge drawn as a polyline. The first route is a straight line between the port Figs; after
 * that the inner vertices stay where they are and computeRoute only moves the two end vertices
 * to the ports (their centres, or the nearest outline points when _useNearest is set).
 */
public class FigEdgePoly extends FigEdge {
	/** Whether layoutEdge has made the first route. */
	protected boolean _initiallyLaidOut = false;

	public FigEdgePoly() {
		super();
	}

	/** A black, unfilled polyline. */
	protected Fig makeEdgeFig() {
		FigPoly p = new FigPoly(Color.black);
		p.setFilled(false);
		return p;
	}

	private FigPoly poly() {
		return (FigPoly) _fig;
	}

	/**
	 * First route: two vertices at the port Fig centres, each pulled 10% towards the other when
	 * the ends go to the nearest outline points.
	 */
	protected void layoutEdge() {
		if (_sourcePortFig == null || _destPortFig == null)
			return;
		Point s = _sourcePortFig.center();
		Point d = _destPortFig.center();
		if (_useNearest) {
			int dx = (d.x - s.x) / 10, dy = (d.y - s.y) / 10;
			s = new Point(s.x + dx, s.y + dy);
			d = new Point(d.x - dx, d.y - dy);
		}
		FigPoly p = poly();
		p.removeAllPoints();
		p.addPoint(s);
		p.addPoint(d);
	}

	/** Lays out the first route once, then puts the end vertices on the ports and recomputes the bounds. */
	public void computeRoute() {
		if (_sourcePortFig == null || _destPortFig == null) {
			calcBounds();
			return;
		}
		if (!_initiallyLaidOut) {
			layoutEdge();
			_initiallyLaidOut = true;
		}
		FigPoly p = poly();
		Point srcPt = _sourcePortFig.center();
		Point dstPt = _destPortFig.center();
		if (_useNearest && p.getNumPoints() >= 2) {
			if (p.getNumPoints() == 2) {
				srcPt = _sourcePortFig.connectionPoint(dstPt);
				dstPt = _destPortFig.connectionPoint(srcPt);
			}
			else {
				srcPt = _sourcePortFig.connectionPoint(p.getPoints(1));
				dstPt = _destPortFig.connectionPoint(p.getPoints(p.getNumPoints() - 2));
			}
		}
		setEndPoints(srcPt, dstPt);
		calcBounds();
	}

	/** Makes sure there are two vertices and moves the first and last one to the given points. */
	public void setEndPoints(Point start, Point end) {
		FigPoly p = poly();
		while (p.getNumPoints() < 2)
			p.addPoint(start);
		p.setPoint(0, start.x, start.y);
		p.setPoint(p.getNumPoints() - 1, end.x, end.y);
	}

	/** Inserts a vertex after index i. */
	public void insertPoint(int i, int x, int y) {
		poly().insertPoint(i, x, y);
		calcBounds();
	}
}
