/*
 * Polyline edge for the designer canvas that adds bold painting, swim-lane membership checks,
 * widened hit testing and re-attachment of its ends to other nodes. GEF calls computeRoute when
 * the edge moves. When this edge is the only selection in select mode, computeRoute looks for a
 * DesignerBaseFig under each end point and passes them to resetConnections, which moves the
 * NetEdge between NetPorts; it then places the end points on the port figs. Mouse release files
 * the edge into the current editor's swim lanes, and the Delete key detaches it from its group and
 * its end nodes. Most decisions read shared state from DesignerGlobals: the current editor, its
 * selection and the current mode.
 */
package com.torrovo.nxj.bpm.designer.drawing.graphics;

import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerEditor;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.nodes.TimerToolNode;
import com.torrovo.nxj.bpm.designer.graphics.PSGr;
import com.torrovo.nxj.bpm.designer.listeners.ConditionAdapter;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Line2D;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.tigris.gef.base.Editor;
import org.tigris.gef.base.ModeCreateEdge;
import org.tigris.gef.base.ModeSelect;
import org.tigris.gef.graph.presentation.NetEdge;
import org.tigris.gef.graph.presentation.NetPort;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdgePoly;
import org.tigris.gef.presentation.FigGroup;

public class DesignerFigEdgePoly extends FigEdgePoly implements MouseListener, KeyListener {
    /**
     * When true, paint draws the polyline with a 3-pixel, round-capped and round-joined stroke;
     * set through drawMeWithBoldStrokes.
     */
    private boolean _bold = false;

    public void drawMeWithBoldStrokes(boolean bold) {
        _bold = bold;
    }

    /**
     * Values for the pointLocation argument of getNearestAvailableFig; computeRoute passes
     * FIRST_POINT and LAST_POINT to label which end is being looked up, and the lookup result does
     * not depend on them.
     */
    public static final int FIRST_POINT = 0;
    public static final int LAST_POINT = 1;
    public static final int SOME_POINT = 2;

    /**
     * Pixel size that hit substitutes for a zero width or height of the polyline's bounds.
     */
    protected final int MAGIC_THICKNESS = 10;


    /**
     * Shifts the stored origin and the underlying polyline, then reroutes so both ends land on the
     * port figs again, and reports the old and new bounds as a "bounds" property change.
     */
    public void translate(int dx, int dy) {
        Rectangle oldBounds = getBounds();
        _x += dx;
        _y += dy;
        getFig().translate(dx, dy);
        computeRoute();
        endTrans();
        firePropChange("bounds", oldBounds, getBounds());
    }

    /**
     * True only when the fig contains the bounds of both whole end nodes; the polyline's own
     * points are not checked.
     */
    public boolean isInsideFig(Fig fig) {
        Rectangle start = getSourceFigNode().getBounds();
        Rectangle end = getDestFigNode().getBounds();

        if (fig.contains(start) && fig.contains(end))
            return true;

        return false;
    }

    /**
     * Leaves the enclosing group first; a TimerToolLine then hands off to its own delete(true) and
     * skips the node detach done here.
     */
    public void delete() {
        if (getGroup() instanceof FigGroup)
            ((FigGroup) getGroup()).removeFig(this);

        // Catch deletion of a TimerToolLine...
        if (this instanceof TimerToolLine) {
            ((TimerToolLine)this).delete(true);
            return;
        }

        // The null checks let a half-connected edge be deleted.
        if (_sourceFigNode != null) _sourceFigNode.removeFigEdge(this);
        if (_destFigNode != null) _destFigNode.removeFigEdge(this);
    }

    public void mouseClicked(MouseEvent me) {
    }

    public void mouseEntered(MouseEvent me) {
    }

    public void mouseExited(MouseEvent me) {
    }

    public void mousePressed(MouseEvent me) {
    }

    /**
     * Acts only when this edge is in the current editor's selection; each swim lane of the
     * DesignerEditor is then checked in turn.
     */
    public void mouseReleased(MouseEvent me) {
        // Walk through each of the SwimLanes to see if this object is inside.
        if (DesignerGlobals.curEditor().getSelectionManager().containsFig(this)) {
            Enumeration enumeration = ((DesignerEditor) DesignerGlobals.curEditor()).getSwimLanes();

            while (enumeration.hasMoreElements())
                doSwimlaneUnderMeCheck(this, (SwimLaneFig) enumeration.nextElement());
        }
    }

    /**
     * Adds newFig when the lane's bounds fully contain newFig's bounds, otherwise removes it, and
     * for a DesignerBaseFig also removes every edge attached to it. For an edge whose end nodes
     * are not both inside the lane, removeFig runs before addFig, so the edge still ends up added.
     * The lane's bounds are then recalculated and the change is fired from this object with the
     * lane's previous bounds as the old value.
     */
    public void doSwimlaneUnderMeCheck(Fig newFig, SwimLaneFig swimLane) {
        Rectangle oldBounds = swimLane.getBounds();

        if (swimLane.getBounds().contains(newFig.getBounds())) {
            // A fig the lane already holds is not added a second time.
            if (!swimLane.getFigs().contains(newFig)) {
                if (newFig instanceof DesignerFigEdgePoly) {
                    if (!((DesignerFigEdgePoly) newFig).isInsideFig(swimLane))
                        swimLane.removeFig(newFig);
                }

                swimLane.addFig(newFig);
            }
        }
        else {
            // Remove this object and all the edges from the SwimLane.
            swimLane.removeFig(newFig);

            if (newFig instanceof DesignerBaseFig) {
                Iterator iter = ((DesignerBaseFig) newFig).getFigEdges().iterator();

                while (iter.hasNext())
                    swimLane.removeFig((DesignerFigEdgePoly) iter.next());
            }
        }

        // Kludge: here is another GEF bounds recalculation on the SwimLanes.
        swimLane.calcBounds();
        firePropChange("bounds", oldBounds, swimLane.getBounds());
    }

    public void keyTyped(KeyEvent ke) {
    }

    public void keyPressed(KeyEvent ke) {
    }

    public void keyReleased(KeyEvent ke) {
        // Only the Delete key acts.
        if (ke.getKeyCode() == KeyEvent.VK_DELETE) {
            if (this instanceof TimerToolLine)
                ((TimerToolLine) this).delete(true);
            else
                delete();
        }
    }

    /**
     * Any JoinBarFig at either end prunes port figs that no edge uses any more.
     */
    public void doPostDelete() {
        if (getSourceFigNode() instanceof JoinBarFig)
            ((JoinBarFig) getSourceFigNode()).removeUnusedPortFigs();

        if (getDestFigNode() instanceof JoinBarFig)
            ((JoinBarFig) getDestFigNode()).removeUnusedPortFigs();
    }

    public void computeRoute() {
        Iterator iter = DesignerGlobals.curEditor().getSelectionManager().getFigs().iterator();
        Fig fig;
        DesignerBaseFig destFig;
        DesignerBaseFig sourceFig;

        // This conditional makes sure that if a swim lane is being moved, edges are effectively
        // locked and cannot be dragged.
        boolean LOCK_EDGES_RELATIVELY = false;

        // Any swim lane in the selection sets the lock, and resetConnections then leaves both
        // ports unchanged.
        while (iter.hasNext())
            if ((fig = (Fig) iter.next()) instanceof SwimLaneFig) {
                LOCK_EDGES_RELATIVELY = true;
                break;
            }

        // Re-targeting of the ends runs only in select mode, with points on the polyline and this
        // edge as the sole selected fig.
        if (((DesignerGlobals.mode() instanceof ModeSelect) && (getFig().getNumPoints() > 0) && (DesignerGlobals.curEditor().getSelectionManager().getFigs().size() == 1) && (DesignerGlobals.curEditor().getSelectionManager().getFigs().get(0) == this))) {
            // Find the outgoing and incoming points.
            Point last = getLastPoint(),
                    first = getFirstPoint();

            destFig = getNearestAvailableFig(last, LAST_POINT);
            sourceFig = getNearestAvailableFig(first, FIRST_POINT);
            boolean skipModifyOnEndNode = false;

            // No fig under the end, or the node it already has, keeps the current node and flags
            // that end as unchanged; the flags decide below whether conditions or the timer are
            // refreshed.
            if (destFig == null || destFig == getDestFigNode()) {
                destFig = (DesignerBaseFig) getDestFigNode();
                skipModifyOnEndNode = true;
            }

            boolean skipModifyOnStartNode = false;

            if (sourceFig == null || sourceFig == getSourceFigNode()) {
                sourceFig = (DesignerBaseFig) getSourceFigNode();
                skipModifyOnStartNode = true;
            }
            resetConnections(sourceFig, destFig, LOCK_EDGES_RELATIVELY);

            // A LogicEdge or ProcessNodeLine with either end moved to another node makes the
            // condition adapter recompute all conditions from the root process; a TimerToolLine
            // reacts only to a changed end, by deactivating and reactivating its source node.
            if (((this instanceof LogicEdge) || (this instanceof ProcessNodeLine)) && (!skipModifyOnStartNode || !skipModifyOnEndNode)) {
                DrawingMediator drawingMediator = DesignerGlobals.getProcessTree().getDrawingMediator();
                ConditionAdapter adapter = drawingMediator.getConditionAdapter();
                adapter.updateAllConditions(DesignerFrameListener.getCurrentDrawingPanel().getProcessMediator(),
                        drawingMediator.getProcessTree().getRootProcess(), drawingMediator, true);
            }
            else if ((this instanceof TimerToolLine) && !skipModifyOnEndNode)
            {
                TimerToolNode node = (TimerToolNode) ((FigTimerTool) getSourceFigNode()).getOwner();
                node.setActive(false);
                node.setActive(true, true);
            }
        }
        else if (!(DesignerGlobals.mode() instanceof ModeCreateEdge)) {
            destFig = (DesignerBaseFig) getDestFigNode();
            sourceFig = (DesignerBaseFig) getSourceFigNode();

            // Figure out if one of the figs is selected.
            Vector selectedFigs = DesignerGlobals.curEditor().getSelectionManager().getFigs();

            if (selectedFigs.contains(destFig) || selectedFigs.contains(sourceFig)) {
                resetConnections(sourceFig, destFig, LOCK_EDGES_RELATIVELY);
            }
        }

        // GEF's layoutEdge gives the initial route on the first call only; the flag stops it from
        // rerunning.
        if (!_initiallyLaidOut) {
            layoutEdge();
            _initiallyLaidOut = true;
        }

        // The cast assumes the edge is drawn by a DesignerFigPoly; the port centers are the end
        // points unless _useNearest is set.
        DesignerFigPoly p = (DesignerFigPoly) _fig;
        Point srcPt = _sourcePortFig.center();
        Point dstPt = _destPortFig.center();

        // Each end becomes the point on its port fig facing the neighbouring polyline point. On a
        // two-point edge those neighbours are the two ends themselves, so the pair is recomputed
        // against each other: the source faces the new destination point, then the destination
        // faces that source point.
        if (_useNearest) {
            if (p.getNumPoints() == 2) {
                srcPt = _sourcePortFig.connectionPoint(p.getPoints(1));
                dstPt = _destPortFig.connectionPoint(p.getPoints(p.getNumPoints() - 2));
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

    /**
     * Returns the first DesignerBaseFig other than this edge, in the editor's enumeration order,
     * whose hit test meets a 5 by 5 rectangle with its top-left corner at the point, or null. For
     * point (100, 40) the probe covers x 100 to 105 and y 40 to 45.
     */
    public DesignerBaseFig getNearestAvailableFig(Point point, int pointLocation) {
        Editor editor = DesignerGlobals.curEditor();
        Fig underMouse = null;
        Enumeration enumeration;

        // This code below makes it so that we can trap for "container as port" non-sensitive regions.
        Rectangle smallRect = new Rectangle(point.x, point.y, 5, 5);
        enumeration = editor.figs();

        while (enumeration.hasMoreElements()) {
            underMouse = (Fig) enumeration.nextElement();
            if (underMouse != this && underMouse instanceof DesignerBaseFig && underMouse.hit(smallRect)) return (DesignerBaseFig) underMouse;
        }
        return null;
    }

    public void paint(Graphics g) {
        // Only non-PSGr contexts are cast to Graphics2D and can get the bold stroke; a PSGr
        // context paints with its current stroke.
        if (!(g instanceof PSGr)) {
            Graphics2D g2d = (Graphics2D) g;
            Stroke oldStroke = g2d.getStroke();
            if (_bold) {
                Stroke bold_stroke = new BasicStroke(3.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
                g2d.setStroke(bold_stroke);
            }
            super.paint(g2d);
            // Restoring the stroke keeps the bold width from carrying into figs painted
            // afterwards.
            g2d.setStroke(oldStroke);
        }
        else {
            super.paint(g);
        }
    }

    /**
     * Method for determining which fig can be used for the beginning and
     * ending connections of this FigEdgePoly.
     */
    protected void resetConnections(DesignerBaseFig sourceFig, DesignerBaseFig destFig, boolean LOCK_EDGES_RELATIVELY) {
        // With no points there is nothing to probe, so both ends stay as they are.
        if (getPoints().length == 0) {
            return;
        }

        // The destination is probed at the second-to-last point, so a 4-point route probes point
        // 2; with one point the index is -1 and the last point is used.
        int pointIndex = getPoints().length - 2;
        NetPort newFoundPort = null,
                oldPort = null;
        NetEdge netEdge;


        if (pointIndex < 0) {
            newFoundPort = (NetPort) destFig.deepHitPort(getLastPoint());
        } else {
            newFoundPort = (NetPort) destFig.deepHitPort(getPoints(pointIndex));
        }

        // 1. Reset destination end.
        oldPort = ((DesignerBaseFig) getDestFigNode()).getPort(getDestPortFig());
        netEdge = (NetEdge) getOwner();

        // Re-attachment needs a known current port, a port under the probe point and no selected
        // swim lane; the NetEdge then moves from the old port to the new one, and the port fig,
        // node and model port follow. The same port found again is removed and re-added.
        if (oldPort != null && newFoundPort != null && !LOCK_EDGES_RELATIVELY) {
            // Figure out which fig is being connected.
            setDestPortFig(destFig.getPortFig(newFoundPort));

            // If it is the same edge, just remove, and add to the new.
            oldPort.removeEdge(netEdge);
            newFoundPort.addEdge(netEdge);
            // Reset the source or destination fig
            setDestFigNode(destFig);

            netEdge.setDestPort(newFoundPort);
        }

        // 2. Reset source end.
        newFoundPort = (NetPort) sourceFig.deepHitPort(getPoints(1));
        // The source was probed at point 1, the one after the start, mirroring the destination's
        // use of the point before the last.
        oldPort = ((DesignerBaseFig) getSourceFigNode()).getPort(getSourcePortFig());

        if (oldPort != null && newFoundPort != null && !LOCK_EDGES_RELATIVELY) {
            // Figure out which fig is being connected.
            setSourcePortFig(sourceFig.getPortFig(newFoundPort));

            // If it is the same edge, just remove, and add to the new.
            oldPort.removeEdge(netEdge);
            newFoundPort.addEdge(netEdge);

            // Reset the source or destination fig
            setSourceFigNode(sourceFig);
            netEdge.setSourcePort(newFoundPort);
        }


    }

    // Use this method to check if a FigNode intersects the given FigEdgePoly.

    public boolean intersects(Fig fig) {
        // True when any segment between consecutive points meets the fig's bounds; fewer than two
        // points never intersect.
        Rectangle figBounds = fig.getBounds();
        Point[] points = getPoints();

        for (int i = 0; i < points.length - 1; i++) {
            Line2D line = new Line2D.Float(points[i], points[i + 1]);
            if (line.intersects(figBounds)) return true;
        }

        return false;
    }

    /**
     * Builds an array in the polyline's point order; getFig must be a DesignerFigPoly.
     */
    public Point[] getPoints() {
        int i;
        DesignerFigPoly figPoly = (DesignerFigPoly)getFig();
        Vector vNodes = figPoly.getPointsVector();
        Point[] points = new Point[vNodes.size()];

        for (i = 0; i < vNodes.size(); i++)
            points[i] = (Point) vNodes.get(i);

        return points;
    }

    // Check for lines that are zero width or height.
    public boolean hit(Rectangle r) {
        Rectangle origBounds = _fig.getBounds();
        Rectangle magicBounds = new Rectangle(getBounds());

        // Expand zero-width or zero-height bounds using MAGIC_THICKNESS.
        if (origBounds.width == 0 || origBounds.height == 0)
        {
            // A flat side takes MAGIC_THICKNESS, so bounds 0 wide and 40 high become 10 by 40.
            int w = (origBounds.width == 0) ? MAGIC_THICKNESS : origBounds.width;
            int h = (origBounds.height == 0) ? MAGIC_THICKNESS : origBounds.height;
            magicBounds = new Rectangle(origBounds.x, origBounds.y, w, h);
        }

        Point[] points = getPoints();

        // Each segment is tested exactly against r.
        for (int i = 0; i < points.length - 1; i++) {
            Line2D.Double line = new Line2D.Double(points[i], points[i + 1]);
            if (line.intersects(r)) return true;
        }

        int numPathItemFigs = getPathItemFigs().size();
        Iterator iter = getPathItemFigs().iterator();

        // Path-item figs hit by r also count as hits on the edge.
        while (iter.hasNext()) {
            Fig f = (Fig) iter.next();
            if (f.hit(r)) return true;
        }

        return false;
    }
}
