// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.base;

import java.awt.Point;
import java.io.Serializable;

import org.tigris.gef.presentation.Fig;

/** Computes a point along the path (the vertices) of a Fig; used to place labels on edges. */
public abstract class PathConv implements Serializable {
	protected Fig _pathFigure;

	public PathConv(Fig theFig) {
		_pathFigure = theFig;
	}

	public Fig getPathFigure() {
		return _pathFigure;
	}

	/** The point on the path. */
	public abstract Point getPoint();

	/** Puts the point on the path into res. */
	public void stuffPoint(Point res) {
		// In this stub getPoint is the abstract method and stuffPoint copies from it; in GEF
		// stuffPoint is abstract and getPoint fills a new Point through it.
		res.setLocation(getPoint());
	}
}
