/*
 * Lets a reshape selection on a figure do one of three things with a mouse hit: grab an existing
 * vertex, mark a spot on a poly edge's segment where a vertex will be added, or move the whole
 * selection. hitHandle sorts the hit into the Handle's index and instructions. dragHandle then
 * reads that index: when it equals the point count, it inserts a vertex on the segment under the
 * anchor and retargets the handle. The static IS_DRAGGING_ENDPOINTS flag is set when a drag starts
 * near either end of an edge; this class only ever sets it to true.
 */
package com.torrovo.nxj.bpm.designer.drawing.base;

import java.awt.Rectangle;

import org.tigris.gef.base.SelectionReshape;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdgePoly;
import org.tigris.gef.presentation.Handle;

public class DesignerSelectionReshape extends SelectionReshape {

  /**
   * Static, so it is shared by every instance and stays true until other code resets it.
   */
  public static boolean IS_DRAGGING_ENDPOINTS = false;

  public DesignerSelectionReshape(Fig f) {
    super(f);
  }

  /**
   * Vertices are tested before segments, so a hit box that covers both a vertex and a segment
   * picks the vertex. The result is written to both _selectedHandle and the handle.
   */
  public void hitHandle(Rectangle r, Handle h) {
    int npoints = _content.getNumPoints();
    int xs[] = _content.getXs();
    int ys[] = _content.getYs();
    int i;
    // The first vertex inside the box wins, in point order.
    for (i = 0; i < npoints; i++) {
      if (r.contains(xs[i], ys[i])) {
        _selectedHandle = i;
        h.index = i;
        h.instructions = "Move point" ;
        return;
      }
    }
    if (_content instanceof FigEdgePoly) {
      for (i = 0; i < npoints - 1; i++) {
        int isStraight=0;
        // A vertical or horizontal segment gets its far end shifted by one pixel for the
        // intersection test, and the bit flags let the shift be undone afterwards. For example,
        // (10,5)-(10,50) is tested as (10,5)-(11,50). The shift is reverted on both the hit and
        // the miss path.
        if (xs[i] == xs[i+1])  {
          xs[i+1]++;
          isStraight |= 1;
        }
        else if (ys[i] == ys[i+1])  {
          ys[i+1]++;
          isStraight |= 2;
        }
        if (r.intersectsLine(xs[i], ys[i], xs[i+1], ys[i+1])) {
          FigEdgePoly p = (FigEdgePoly)_content;
          // An index equal to the point count tells dragHandle to insert a vertex; for a 3-point
          // edge the index is 3.
          h.index = p.getNumPoints();
          h.instructions = "Add a point" ;
          if ((isStraight & 1) == 1)  {
            xs[i+1]--;
          }
          if ((isStraight & 2) == 2)  {
            ys[i+1]--;
          }
          isStraight = 0;
          return;
        }
        if ((isStraight & 1) == 1)  {
          xs[i+1]--;
        }
        if ((isStraight & 2) == 2)  {
          ys[i+1]--;
        }
        isStraight = 0;
      }
    }
    // Neither a vertex nor a segment was hit, so -1 means the whole selection moves.
    _selectedHandle = -1;
    h.index = -1;
    h.instructions = "Move object(s)";
  }

  public void dragHandle(int mX, int mY, int anX, int anY, Handle h) {
    if (_content instanceof FigEdgePoly) {
      FigEdgePoly p = (FigEdgePoly)_content;

      int npoints = _content.getNumPoints();
      int xs[] = _content.getXs();
      int ys[] = _content.getYs();
      int i;
      // An 8x8 box centred on the anchor; an anchor at (100,40) covers x 96..104 and y 36..44.
      Rectangle r = new Rectangle(anX - 4, anY - 4, 8, 8);

      if (r.contains(p.getPoints(0)) || r.contains(p.getPoints(p.getPoints().length - 1))) {
        IS_DRAGGING_ENDPOINTS = true;
      }

      // In insert mode, the first segment the box crosses gets a new vertex at the box corner
      // (anchor minus 4 on each axis). The handle index becomes i+1, so the setPoints call at the
      // end moves that new vertex.
      if (h.index == p.getNumPoints()) {
        for (i = 0; i < npoints-1; i++) {
          int isStraight=0;
          if (xs[i] == xs[i+1])  {
            xs[i+1]++;
            isStraight |= 1;
          }
          else if (ys[i] == ys[i+1])  {
            ys[i+1]++;
            isStraight |= 2;
          }
          if (r.intersectsLine(xs[i], ys[i], xs[i+1], ys[i+1])) {
            p.insertPoint(i, r.x, r.y);
            h.index = i + 1;
            break;
          }
          if ((isStraight & 1) == 1)  {
            xs[i+1]--;
          }
          if ((isStraight & 2) == 2)  {
            ys[i+1]--;
          }
          isStraight = 0;
        }
      }

      // An index outside 0..count-1 is only printed to standard output; execution carries on.
      if (h.index < 0 || h.index >= p.getNumPoints()) {
        System.out.println("mistake " + h.index);
      }
      // Moving the first or last vertex also goes through updateEdgeEnds with the new mouse
      // position.
      if (h.index == 0 || h.index == p.getNumPoints()-1) {
        updateEdgeEnds(p, h, mX, mY);
      }
    }

    // Runs for every figure type, not just poly edges, using whatever index the handle now holds.
    _content.setPoints(h, mX, mY);
  }

}
