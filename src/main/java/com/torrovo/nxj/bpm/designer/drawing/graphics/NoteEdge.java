package com.torrovo.nxj.bpm.designer.drawing.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.base.NoteFigConnectionEdge;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdGenEdit;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdReorder;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JMenu;

import org.tigris.gef.base.Editor;
import org.tigris.gef.presentation.Fig;

/**
 * A dashed link edge whose owner must be a NoteFigConnectionEdge. Re-attachment through
 * getNearestAvailableFig is possible only at the destination end, and only to a NoteFig.
 */
public class NoteEdge extends DesignerFigEdgePoly
{
	/**
	 * Constructor.
	 */
	public NoteEdge()
	{
		// Unlike LogicEdge, no arrow head is set.
		setBetweenNearestPoints(true);
		setDashed(true);
		setWidth(5);
		setFilled(true);
		setFillColor(Color.cyan);
		setLineColor(Color.blue);
	}

	/**
	 * Version of delete to be called when deleting this Edge by itself.
	 */
	public void delete()
	{
		// Set up
		super.delete();
		DrawingPanel dp = DesignerFrameListener.getCurrentDrawingPanel();
		// The teardown matches LogicEdge.delete, except that conditions are not rebuilt.
		NoteFigConnectionEdge connection = (NoteFigConnectionEdge) getOwner();

		// Remove from the ports
		connection.getSourcePort().removeEdge(connection);
		connection.getDestPort().removeEdge(connection);

		// Remove this edge from the drawing canvas & selection manager
		dp.getEditor().remove(this);
		dp.getEditor().getSelectionManager().deselect(this);

		// Remove from DrawingMediator Map.
		DesignerFrameListener.getCurrentDrawingPanel().getDrawingMediator().removeFromMap(this);

		// Removeself from ProcessMediator.
		connection.setProcessMediationObject(null);
		// Fire up post delete operation to modify conditions in connected elements if needed
		doPostDelete();
	}
	
	/**
	 * Gets the <code>Points</code> of this <code>NoteEdge</code>. The return value is intentionally an array to prevent external use of editing logic.
	 */
	public Point[] getPoints()
	{
		// Cast the fig to FigPoly;
		DesignerFigPoly figPoly = (DesignerFigPoly) this.getFig();

		// Copy the points out of the vector held by the FigPoly
		Vector vNodes = figPoly.getPointsVector();
		// The elements are the Point objects from the poly's vector, not copies.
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
	 * This is a factory method used when creating a new NoteEdge.
	 * 
	 * @return A red, unfilled, non-rectilinear poly fig.
	 * @see org.tigris.gef.base.Mode
	 * @see org.tigris.gef.base.ModeCreatePolyEdge
	 */
	protected Fig makeEdgeFig()
	{
		// These colours apply to the poly fig, while the constructor's blue line and cyan fill are
		// set on the edge object itself.
		DesignerFigPoly res = new DesignerFigPoly(Color.red);
		res.setFillColor(Color.red);
		res.setLineColor(Color.red);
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
		return null;
	}

	/**
	 * Builds the pop-up actions for this edge: a re-ordering submenu and an editor action.
	 * 
	 * @param me MouseEvent that caused this.
	 * @return A vector of Actions detailing what to do.
	 */
	public Vector getPopUpActions(MouseEvent me)
	{
		// The tip string result is discarded.
		getTipString(me);
		Vector popUpActions = new Vector();
		// Adding a sublmenu for the re-ordering
		JMenu orderMenu = new JMenu(DesignerMsg.getMessage("menuItem_order_txt"));
		orderMenu.add(DesignerCmdReorder.BringForward);
		orderMenu.add(DesignerCmdReorder.SendBackward);
		orderMenu.add(DesignerCmdReorder.BringToFront);
		orderMenu.add(DesignerCmdReorder.SendToBack);
		popUpActions.addElement(orderMenu);
		// Adding separator
		popUpActions.add("separator");
		// Adding the DesignerCmdGenEdit button
		popUpActions.addElement(new DesignerCmdGenEdit(this,DesignerCmdGenEdit.DELETE));
		return popUpActions;
	}

	/**
	 * Gets the nearest fig that this edge point could be connected to, or null if no such fig exits.
	 * Only a NoteFig under the destination end (location 1) qualifies.
	 * @param point Cursor position, used to calculate what is underneath it.
	 * @param pointLocation 0 for the source end, 1 for the destination end
	 * @return A DesignerBaseFig in that position that is of a connectable type.
	 */
	public DesignerBaseFig getNearestAvailableFig(Point point, int pointLocation)
	{
		// Get our editor.
		Editor editor = DesignerGlobals.curEditor();
		Fig underMouse = null;
		// The 5x5 hit box starts at the cursor and extends right and down.
		Rectangle smallRect = new Rectangle(point.x,point.y,5,5);
		for (Enumeration enumeration = editor.figs(); enumeration.hasMoreElements();)
		{
			underMouse = (Fig) enumeration.nextElement();
			// Check underlying fig
			if (underMouse instanceof NoteFig && underMouse.hit(smallRect))
			{
				// Only the destination end (1) returns a fig, namely the first NoteFig hit in
				// enumeration order. Any other location always ends with null.
				if (pointLocation == 1)
					return (DesignerBaseFig) underMouse;
			}
		}
		return null;
	}
}
