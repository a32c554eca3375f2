/*
 * GEF polygon fig with direct replacement of a point and an in-place translate.
 */
package com.torrovo.nxj.bpm.designer.drawing.graphics;

import java.awt.Color;
import java.awt.Point;

import org.tigris.gef.presentation.FigPoly;

public class DesignerFigPoly extends FigPoly {
    public DesignerFigPoly(Color lineColor, Color fillColor) {
        super( lineColor, fillColor);
    }

    public DesignerFigPoly() {
        super();
    }

    public DesignerFigPoly(int x, int y) {
        super( x, y);
    }

    public DesignerFigPoly(Color lineColor) {
        super( lineColor);
    }

    /**
     * Method for setting a given Point.
     */
    public void setPoint(int index, Point point) {
        // An index equal to the point count appends a point: setPoint(3, p) on 3 points grows the
        // arrays if needed and raises the count to 4.
        if (_npoints < index + 1) {
            growIfNeeded();
            _npoints++;
        }

        _xpoints[index] = point.x;
        _ypoints[index] = point.y;
    }

    public void translate( int dx, int dy ) {
        // Points move only when the x array has at least two slots; bounds are not recomputed
        // here.
        if (_xpoints.length >= 2) {
            for( int i = 0; i < _npoints; i++ )
                _xpoints[i] += dx;
            for( int i = 0; i < _npoints; i++ )
                _ypoints[i] += dy;
        }
    }
}
