package com.torrovo.nxj.bpm.designer.drawing.base;

import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.ProcessMediator;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigTimerTool;
import com.torrovo.nxj.bpm.designer.drawing.graphics.JoinBarFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessNodeLine;
import com.torrovo.nxj.bpm.designer.drawing.graphics.TimerToolLine;
import com.torrovo.nxj.bpm.designer.drawing.nodes.TimerToolNode;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;

import org.tigris.gef.base.Editor;
import org.tigris.gef.base.ModeCreateEdge;
import org.tigris.gef.graph.MutableGraphModel;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;

/**
 * This mode is pushed by the DesignerModeManager when a FigModifyingMode
 * is needed in order to create an edge to connect to nodes in the graph.
 * It supercedes ModeCreateEdge instances.
 */
public class DesignerModeCreateEdge extends ModeCreateEdge {

    /** the FigNode that was originally selected in the main drawing panel */
    protected Fig srcFigNode = null;
    /**
     * Indicates whether or not the user is dragging the mouse
     */
    protected boolean isDragging;

    /**
     * Create a new instance of the DesignerModeCreateEdge class
     * @param editor
     */
    public DesignerModeCreateEdge(Editor editor) {
        super(editor);
    }

    /** Handles mouse release events in an appropriate way given the
     *  figure that is selected at the time of release.  If the figure is
     *  null an edge will not be created.
     * @see ModeCreateEdge#mouseReleased(MouseEvent)
     */
    @Override
    public void mouseReleased(MouseEvent me) {
        // make sure that we don't select anything but the empty drawing
        // panel at the time of release
        DesignerGlobals.curEditor().getSelectionManager().selections().removeAllElements();
        // Selections are cleared before the superclass handles the release, so afterwards the only
        // selected fig is one the release itself selected.
        super.mouseReleased(me);

        FigEdge selFig = null;
        try {
            // Only the first selected fig is examined. A selection that is empty or not an edge
            // leaves selFig null.
            selFig = (FigEdge) DesignerGlobals.curEditor().getSelectionManager().getFigs().get(0);
        } // if user has not selected anything (or just the drawing panel)
        catch (java.lang.ArrayIndexOutOfBoundsException e) {
            selFig = null;
        } // if there is a problem with the type of GEF object selected
        catch (java.lang.ClassCastException e) {
            selFig = null;
        }

        // if the user has created an edge between two DesignerNodes...
        if (selFig != null
                && selFig.getDestFigNode() != null
                // The destination of the new edge is not one of the "join" bars
                && !(selFig.getDestFigNode() instanceof JoinBarFig)
                // The source node of the new edge is not one of the "join" bars
                && !(selFig.getSourceFigNode() instanceof JoinBarFig)) {

            final int UNDEF_PORT_INDEX = -1;
            /* The indexes of the port on the source node of the new edge
               and the port on the target node.*/
            int srcPortIndex = UNDEF_PORT_INDEX;
            int destPortIndex = UNDEF_PORT_INDEX;
            /* The source and end node (see GEF framework) */
            DesignerBaseFig startGO = (DesignerBaseFig) srcFigNode;
            DesignerBaseFig endGO =
                    (DesignerBaseFig) selFig.getDestFigNode();
            /* The shortest line that can be drawn between the ports
               of the source and destination node.*/
            Line2D.Double shortestLine = null;

            // Every port pair is tried, and the pair whose centres are closest is kept. For
            // example, pairs 30 and 50 units apart keep the 30 pair. Because the comparison is
            // strict, the first pair found wins on ties. If either node has no connection ports,
            // both indexes stay -1.
            for (int i = 0; i < startGO.getConnectionPorts().length; i++) {
                for (int j = 0; j < endGO.getConnectionPorts().length; j++) {
                    // get the line between the two ports
                    Line2D.Double lineTwo =
                            new Line2D.Double(
                            (startGO.getPortFig(startGO.getPort(i))).center(),
                            (endGO.getPortFig(endGO.getPort(j))).center());

                    // compare the length of the new line 
                    if (shortestLine == null
                            || shortestLine.getP1().distance(shortestLine.getP2())
                            > lineTwo.getP1().distance(lineTwo.getP2())) {
                        // set references to optimal line and ports
                        shortestLine = lineTwo;
                        srcPortIndex = i;
                        destPortIndex = j;
                    }
                }
            }

            // remove the new edge from the connected DesignerNode instances
            DesignerBaseEdge newEdge = (DesignerBaseEdge) selFig.getOwner();
            // The edge drawn by the gesture is discarded and replaced by one on the nearest ports.
            // The first two fig types have their own delete that takes a flag; the rest use the
            // plain delete.
            if (selFig instanceof TimerToolLine) {
                ((TimerToolLine) selFig).delete(false);
            } else if (selFig instanceof ProcessNodeLine) {
                ((ProcessNodeLine) selFig).delete(false);
            } else {
                selFig.delete();
            }

            MutableGraphModel mgm =
                    (MutableGraphModel) // the DrawingPanel contains the graphModel
                    DesignerFrameListener.getCurrentDrawingPanel().getGraphModel();
            // The old edge is disposed and detached from both nodes and the graph model before
            // connect, so the replacement does not sit beside it.
            newEdge.dispose();
            // remove the selFig edge from both nodes and the graph model
            startGO.removeFigEdge(selFig);
            endGO.removeFigEdge(selFig);
            mgm.removeEdge(newEdge);
            // A NullPointerException anywhere in the reconnect ends the handler here. The join-bar
            // cleanup, done() and the mode pop below are then skipped.
            try {

                // reconnect the nodes using the closest pair of ports
                selFig = ((DesignerBaseEdge) mgm.connect(
                        startGO.getPort(srcPortIndex),
                        endGO.getPort(destPortIndex))).getLine();

                // make the user feel like they have drawn the link like any other
                DesignerGlobals.curEditor().getSelectionManager().select(selFig);
                ProcessMediator processMediator = ((DesignerEditor) DesignerGlobals.curEditor()).getProcessMediator();
                DrawingMediator drawingMediator = processMediator.getDrawingMediator();
                com.torrovo.nxj.bpm.engine.processMediation.Process rootProcess =
                        drawingMediator.getProcessTree().getRootProcess();
                // Conditions are recomputed from the root process so they reflect the new link.
                drawingMediator.getConditionAdapter().updateAllConditions(
                        processMediator, rootProcess, drawingMediator, true);
                if (selFig instanceof TimerToolLine) {
                    TimerToolLine line = (TimerToolLine) selFig;
                    line.updateText();
                    /* Have to change this to force update the delay events. */
                    TimerToolNode timerToolNode =
                            (TimerToolNode) ((FigTimerTool) line.getSourceFigNode()).getOwner();
                    // Turning the node off and on again is how delay events are recomputed;
                    // DesignerModePlace uses the same pair of calls.
                    timerToolNode.setActive(false);
                    timerToolNode.setActive(true, true);
                }
            } catch (NullPointerException e) {
                return;
            }
        } else if (selFig == null) {
            // if the user hasn't drawn the line that has created a new edge
            getEditor().getModeManager().push(this);
            me.consume();
            return;
        }

        // if it was a new edge between two JoinBars or regular nodes
        if (srcFigNode instanceof JoinBarFig) {
            ((JoinBarFig) srcFigNode).removeUnusedPortFigs();
        }
        // This point is reached for rerouted edges and for edges touching a join bar; join-bar
        // edges keep the ports as drawn.
        start();
        done();
        me.consume();
        // unpress all of the buttons in the DesignerToolbar (new FIgNodes)
        DesignerGlobals.getDesignerFrame().getDesignerToolbar().unpressAllButtons();
        // The pop removes this mode because canExit always returns true.
        DesignerGlobals.curEditor().getModeManager().pop();
        // Cleared so paint stops drawing the preview edge.
        isDragging = false;
    }

    /** Handle mouse press events in an appropriate manner given the current FigNode.
     * @see org.tigris.gef.base.ModeCreateEdge#mousePressed(MouseEvent)
     */
    @Override
    public void mousePressed(MouseEvent me) {

        super.mousePressed(me);

        /* store the x and y coordinates of the mouse event as 
           calculated before the custom framework's transformations */
        int x = me.getX(), y = me.getY();

        /* Get FigNode under the mouse cursor, or the DrawingPanel
         itself if the node is NULL */
        Editor ce = DesignerGlobals.curEditor();
        // A press must land on a DesignerBaseFig to start an edge. The second hit test covers a
        // 32x32 area centred on the click, 16 on each side. Anything else re-pushes this mode and
        // consumes the event.
        srcFigNode = ce.hit(x, y);
        if (srcFigNode == null) {
            /* Fudge factor for points; the perceived area of a click
             is a 32x32 square */
            srcFigNode = ce.hit(x - 16, y - 16, 32, 32);
        }
        if (srcFigNode != null && srcFigNode instanceof DesignerBaseFig) {
            isDragging = false;
            return;
        } else {
            getEditor().getModeManager().push(this);
            me.consume();
            return;
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        super.mouseDragged(e);
        // Set only by a drag, so a press and release without movement never paints the preview.
        isDragging = true;
    }

    @Override
    public boolean canExit() {
        // Always true, so DesignerModeManager.pop removes this mode.
        return true;
    }

    @Override
    public void paint(Graphics g) {
        // This assumes the Graphics is a Graphics2D. The original stroke is restored so later
        // painting is not left at width 1.
        Graphics2D g2d = (Graphics2D) g;
        Stroke oldStroke = g2d.getStroke();
        Stroke basicStroke = new BasicStroke(1f);

        if (null != _newItem && isDragging) {
            // set to default stroke
            g2d.setStroke(basicStroke);
            // draw
            _newItem.paint(g2d);
            // set back to old stroke
            g2d.setStroke(oldStroke);
        }
    }
}
