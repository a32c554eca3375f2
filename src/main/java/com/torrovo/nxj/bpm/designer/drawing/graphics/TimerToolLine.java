/*
 * Draws the edge from a timer tool figure to the process or stop it fires, with an arrow head at
 * the destination and a text box halfway along the path showing the schedule expression.
 * updateText keeps the text in step by reading the expression from the TimerToolNode that owns the
 * source figure. That node's doEdit is reached from both the popup edit item and a double click on
 * the text. getNearestAvailableFig decides which figures may hold each end while the line is
 * drawn, and delete detaches the underlying TimerToolEdge from both ports, the editor and the
 * mediation map.
 */
package com.torrovo.nxj.bpm.designer.drawing.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.base.TimerToolEdge;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdGenEdit;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdReorder;
import com.torrovo.nxj.bpm.designer.drawing.nodes.TimerToolNode;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.tigris.gef.base.Editor;
import org.tigris.gef.base.PathConvPercent;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigText;

/**
 * The TimerToolLine represents a TimerTool's line that goes from 
 * the Timer Tool to the process or activity that the task should run.
 * It also visibly shows the TimerSpec expression in displayed on the screen.
 *
 */
public class TimerToolLine extends DesignerFigEdgePoly {
    private FigText text;
    /**
     * One space added on each side of the expression, to pad it inside the text box.
     */
    private final String MARGIN = " ";

    public TimerToolLine() {
        super();
        // An arrow head is set only at the destination end.
        setDestArrowHead(new DesignerArrowHead());
        setBetweenNearestPoints(true);

        // make a text block showing the timer expression
        text = new FigText(10, 30, 90, 20);
        text.setFillColor(new Color(0xf3f5fb));
        text.setLineColor(new Color(0x305687));
        text.setTextColor(new Color(0x0fa653));
        // PathConvPercent(this, 50, 10) anchors the text at 50 percent of the path with an offset
        // of 10, so it moves with the line when the endpoints move.
        addPathItem(text, new PathConvPercent(this, 50, 10));
    }

    public void delete() {
        delete(false);
    }

    /**
     * The owner must be a TimerToolEdge and the source fig's owner a TimerToolNode, because both
     * are cast unchecked. The edge leaves both ports before the fig leaves the editor and
     * mediation map, and its mediation object is cleared before doPostDelete.
     */
    public void delete(boolean rebuildPolicies) {
        TimerToolNode timerToolNode = (TimerToolNode) getSourceFigNode().getOwner();

        DrawingPanel dp = DesignerFrameListener.getCurrentDrawingPanel();
        TimerToolEdge connection = (TimerToolEdge) getOwner();
        connection.getSourcePort().removeEdge(connection);
        connection.getDestPort().removeEdge(connection);
        dp.getEditor().remove(this);
        dp.getEditor().getSelectionManager().deselect(this);
        DesignerFrameListener.getCurrentDrawingPanel().getDrawingMediator().removeFromMap(this);
        connection.setProcessMediationObject(null);
        this.doPostDelete();
    }

    protected Fig makeEdgeFig() {
        // Non-rectilinear, so segments may run at any angle rather than only horizontally or
        // vertically.
        DesignerFigPoly res = new DesignerFigPoly(Color.black);
        res.setRectilinear(false);
        res.setFixedHandles(1);
        res.setFilled(false);
        return res;
    }

    /**
     * After drawing the line, add a menu that you can right click in order to trigger the editing of the timer
     */
    public Vector getPopUpActions(MouseEvent me) {
        // Menu order is the edit item, a separator string, the ordering submenu, another separator
        // string and the delete command, all in one Vector.
        Vector popUpActions = new Vector();
        
        // The edit menu option
        JMenuItem menuItem = new JMenuItem(DesignerMsg.getMessage("menuItem_editTimerExpression"));
        menuItem.addActionListener(new EditMenuItemActionListener(this));
        popUpActions.add(menuItem);
        popUpActions.add("separator");        

        // Ordering sub-menu for the context sensitive menu
        JMenu orderMenu = new JMenu(DesignerMsg.getMessage("menuItem_order_txt"));
        orderMenu.add(DesignerCmdReorder.BringForward);
        orderMenu.add(DesignerCmdReorder.SendBackward);
        orderMenu.add(DesignerCmdReorder.BringToFront);
        orderMenu.add(DesignerCmdReorder.SendToBack);
        popUpActions.addElement(orderMenu);
        popUpActions.add("separator");
        popUpActions.addElement(new DesignerCmdGenEdit(this, DesignerCmdGenEdit.DELETE));
        return popUpActions;
    }
    
    /**
     * Keeps its line and, when fired, goes from the line's source FigTimerTool to its
     * TimerToolNode owner and opens the timer editor through doEdit.
     */
    private class EditMenuItemActionListener implements ActionListener {
        private TimerToolLine line;

        public EditMenuItemActionListener(TimerToolLine timerLine) {
            super();
            line = timerLine;
        }

        public void actionPerformed(ActionEvent actionEvent) {
            FigTimerTool fig = (FigTimerTool) line.getSourceFigNode();
            TimerToolNode node = (TimerToolNode) fig.getOwner();
            node.doEdit();
        }
    }
    
    public void updateText() {
        // Assumes the source fig is a FigTimerTool owned by a TimerToolNode with a timer spec,
        // from which the schedule expression is read.
        TimerToolNode timerNode = (TimerToolNode) ((FigTimerTool) getSourceFigNode()).getOwner();
        String expression = timerNode.getTimerSpec().getScheduleExpression();
        updateText(expression);
    }

    public void updateText(String expression) {
        // Old text is read before the overwrite; the route is recomputed when there was no text or
        // when the old text compares unequal to the new expression.
        String oldExpression = text.getText();
        text.setText(MARGIN + expression + MARGIN);
        if (oldExpression == null || oldExpression.compareTo(expression) != 0) {
            computeRoute();
        }
    }

    public String getTipString(MouseEvent me) {
        return text.getText();
    }

    private void textIsDoubleClicked() {

    }

    public void mouseClicked(MouseEvent event) {
        // An event already consumed by another handler is ignored.
        if (event.isConsumed()) {
            return;
        }

        Point clickPoint = event.getPoint();
        // Only a double click that lands inside the text box opens the editor; the event is
        // consumed so it is not handled again.
        if (event.getClickCount() == 2 && text.getBounds().contains(clickPoint)) {
            event.consume();
            TimerToolNode timerNode = (TimerToolNode) getSourceFigNode().getOwner();
            timerNode.doEdit();
        }
    }

    public DesignerBaseFig getNearestAvailableFig(Point point, int pointLocation) {
        Editor editor = DesignerGlobals.curEditor();
        Fig underMouse = null;
        // Hit area is a 5 by 5 square whose top-left corner is the given point.
        Rectangle smallRect = new Rectangle(point.x, point.y, 5, 5);
        Enumeration enumeration = editor.figs();
        while (enumeration.hasMoreElements()) {
            underMouse = (Fig) enumeration.nextElement();
            // Skips this line itself, non-DesignerBaseFig figures and swim lanes; the first
            // remaining fig in editor order that hits the square and passes the end check is
            // returned.
            if (underMouse != this) {
                // just pick it up if it's again a DesignerBaseFig any accepts
                // the node.
                if (underMouse instanceof DesignerBaseFig) {
                    if (underMouse.hit(smallRect) && !(underMouse instanceof SwimLaneFig)) {
                        // Check the accept tests
                        if (pointLocation == 0 && !(underMouse instanceof FigTimerTool)) {
                            continue;
                        } else if (pointLocation == 1 && !(underMouse instanceof FigProcessHolder)
                                && !(underMouse instanceof StopFig)) {
                            // only process holders and stop figures are accepted as line ends
                            continue;
                        }
                        return (DesignerBaseFig) underMouse;
                    }
                }
            }
        }
        // Null when nothing under the point qualifies.
        return null;
    }
}
