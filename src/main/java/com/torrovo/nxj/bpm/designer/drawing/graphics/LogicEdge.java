package com.torrovo.nxj.bpm.designer.drawing.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.base.LogicConnectionEdge;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdGenEdit;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdReorder;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenu;

import org.tigris.gef.base.Editor;
import org.tigris.gef.presentation.Fig;

/**
 * A directed logic connection drawn as a poly edge. Its owner must be a LogicConnectionEdge,
 * because delete casts getOwner to that type.
 */
public class LogicEdge extends DesignerFigEdgePoly implements RepaintableLine
{
	// The line thickness.
	private float		lineThickness	= 1.0f;
	
	/**
	 * Constructor.
	 */
	public LogicEdge()
	{
		// Only the destination end gets an arrow head, so the drawn direction runs from source to
		// destination.
		setDestArrowHead(new DesignerArrowHead());
		setBetweenNearestPoints(true);
	}
	
	/**
	 * Version of delete to be called when deleting this Edge by itself.
	 */
	public void delete()
	{
		// Set up
		super.delete();
		// The owner and panel are read after super.delete, so the connection must still be
		// reachable through getOwner once the base delete has run.
		DrawingPanel dp = DesignerFrameListener.getCurrentDrawingPanel();
		LogicConnectionEdge connection = (LogicConnectionEdge) getOwner();
		// Remove from the ports
		connection.getSourcePort().removeEdge(connection);
		// Both ports drop the connection, so neither end node keeps a reference to the removed
		// edge.
		connection.getDestPort().removeEdge(connection);
		// Remove this edge from the drawing canvas & selection manager
		dp.getEditor().remove(this);
		dp.getEditor().getSelectionManager().deselect(this);
		// Remove from DrawingMediator Map.
		DesignerFrameListener.getCurrentDrawingPanel().getDrawingMediator().removeFromMap(this);
		// Removeself from ProcessMediator.
		connection.setProcessMediationObject(null);
		// Rehash every condition - first get the process
		com.torrovo.nxj.bpm.engine.processMediation.Process process = dp.getProcessMediator().getProcess();
		// Conditions are rebuilt only after the mediation object is cleared, so the removed
		// connection no longer counts towards them.
		dp.getDrawingMediator().getConditionAdapter().updateAllConditions(dp.getProcessMediator(), process, dp.getDrawingMediator());
		// Fire up post delete operation to modify conditions in connected elements if needed
		doPostDelete();
	}
	
	/**
	 * Gets the <code>Points</code> of this <code>LogicEdge</code>. The return value is intentionally an array to prevent external use of editing logic.
	 */
	public Point[] getPoints()
	{
		// Cast the fig to FigPoly;
		DesignerFigPoly figPoly = (DesignerFigPoly) this.getFig();
		// Copy the points out of the vector held by the FigPoly
		Vector vNodes = figPoly.getPointsVector();
		// The array is new, but its elements are the same Point objects held in the poly's vector,
		// not copies.
		Point[] points = new Point[vNodes.size()];
		for ( int i = 0; i < vNodes.size(); i++ )
		{
			points[i] = (Point) vNodes.get(i);
		}
		// Return the points
		return points;
	}
	
	/**
	 * Makes a new default fig for an edge. <p>
	 * 
	 * This is a factory method used when creating a new LogicEdge.
	 * 
	 * @return A black, unfilled, non-rectilinear poly fig.
	 * @see org.tigris.gef.base.Mode
	 * @see org.tigris.gef.base.ModeCreatePolyEdge
	 */
	protected Fig makeEdgeFig()
	{
		DesignerFigPoly res = new DesignerFigPoly(Color.black);
		res.setRectilinear(false);
		res.setFixedHandles(1);
		res.setFilled(false);
		return res;
	}
	
	/**
	 * Converts this object to a string.
	 * 
	 * @return Always null.
	 */
	public String toString()
	{
		// TODO: implement some string!
		return null;
	}
	
	/**
	 * Builds the pop-up actions for this edge: a re-ordering submenu and an editor action.
	 * 
	 * @param me
	 *            MouseEvent that caused this.
	 * @return A vector of Actions detailing what to do.
	 */
	public Vector getPopUpActions(MouseEvent me)
	{
		// The tip string result is discarded; the list below does not depend on it.
		getTipString(me);
		Vector popUpActions = new Vector();
		// Adding a sublmenu for the re-ordering
		JMenu orderMenu = new JMenu(DesignerMsg.getMessage("menuItem_order_txt"));
		orderMenu.add(DesignerCmdReorder.BringForward);
		orderMenu.add(DesignerCmdReorder.SendBackward);
		orderMenu.add(DesignerCmdReorder.BringToFront);
		orderMenu.add(DesignerCmdReorder.SendToBack);
		// The plain string "separator" is a marker entry, not an action, so whatever consumes this
		// vector must handle strings as well as menus and actions.
		popUpActions.addElement(orderMenu);
		// Adding separator
		popUpActions.add("separator");
		// Adding the DesignerCmdGenEdit button
		popUpActions.addElement(new DesignerCmdGenEdit(this, DesignerCmdGenEdit.DELETE));
		return popUpActions;
	}
	
	/**
	 * True only when the bounds of both the source node and the destination node lie inside the
	 * given fig.
	 */
	public boolean isInsideFig(Fig fig)
	{
		Rectangle start = this.getSourceFigNode().getBounds();
		Rectangle end = this.getDestFigNode().getBounds();
		if (fig.contains(start) && fig.contains(end))
			return true;
		else
			return false;
	}
	
	/**
	 * Gets the nearest fig that this edge point could be connected to, or null if no such fig exits. We cannot use deep hit directly as we need to pay attention to the operations permitted (eg: a Start cannot be connected directly to a Stop)
	 * 
	 * @param point
	 *            Cursor position, used to calculate what is underneath it.
	 * @param pointLocation
	 *            0 for the source end, 1 for the destination end
	 * @return A DesignerBaseFig in that position that is of a connectable type.
	 */
	public DesignerBaseFig getNearestAvailableFig(Point point, int pointLocation)
	{
		// Get our editor.
		Editor editor = DesignerGlobals.curEditor();
		Fig underMouse = null;
		// The hit area is a 5x5 box that starts at the cursor and extends right and down, not
		// centred on it. For example, point (100,40) tests from (100,40) to (105,45).
		Rectangle smallRect = new Rectangle(point.x, point.y, 5, 5);
		// Figs are tested in the editor's enumeration order and the first acceptable hit wins, so
		// with overlapping figs the earlier one is returned.
		for ( Enumeration enumeration = editor.figs(); enumeration.hasMoreElements(); )
		{
			// The source end (0) may attach only to a StartFig or LogicFig, and never to a
			// StartFig while the destination is a StopFig. The destination end (1) may attach to
			// anything except a SwimLaneFig or NoteFig, and never to a StopFig while the source is
			// a StartFig. Any other pointLocation value matches nothing.
			underMouse = (Fig) enumeration.nextElement();
			// Check underlying fig
			if (underMouse != this && underMouse.hit(smallRect))
				// Ignore self and intersection
				if (pointLocation == 0 && (underMouse instanceof StartFig || underMouse instanceof LogicFig) && !(underMouse instanceof StartFig && this.getDestFigNode() instanceof StopFig))
					return (DesignerBaseFig) underMouse;
				else if (pointLocation == 1 && !(underMouse instanceof SwimLaneFig) && !(underMouse instanceof NoteFig) && !(underMouse instanceof StopFig && this.getSourceFigNode() instanceof StartFig))
					return (DesignerBaseFig) underMouse;
		}
		// Nothing under the box qualified.
		return null;
	}

	/**
	 * Method implemented from the interface, as BaseFig will need to do similar
	 * 
	 * @return the line color, as understood by {@link Utils#makeStringFromColor
	 *         Utils.makeStringFromColor}
	 */
	public String getLineColorString()
	{
		Color color = super.getLineColor();
		return Utils.makeStringFromColor(color);
	}
	
    /**
     * Method that takes a thickness value as input, and sets it to the object.
     * @param lineThickness the float that represents the thickness of the line.
     */
	public void setLineThickness(float lineThickness)
	{
		this.lineThickness = lineThickness;
	}
	
	/**
	 * Method that returns the line thickness of an edge
	 * @return the line thickness
	 */
	public float getLineThickness()
	{
		return this.lineThickness;
	}
	
	/**
	 * Paints the edge with the configured line thickness.
	 * @param g the graphics to draw on
	 */
	public void paint(Graphics g)
	{
		Graphics2D g2d = (Graphics2D) g;	// pobierz obiekt graficzny (kontekst)w wersji Java2D
		// The stroke stays set on the passed Graphics after this returns, so later painting with
		// the same context inherits this width unless it sets its own.
		BasicStroke bs = new BasicStroke(lineThickness);
		g2d.setStroke(bs);					// ustaw nowy jego atrybut
		super.paint(g2d);					// wybierz wersję bazową metody paint()
	}
}
