package com.torrovo.nxj.bpm.designer.drawing.base;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdAddSwimLane;
import com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig;
import com.torrovo.nxj.bpm.designer.graphics.DesignerFrame;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import org.tigris.gef.base.Editor;
import org.tigris.gef.base.FigModifyingModeImpl;
import org.tigris.gef.presentation.Fig;

/**
 * The mode of the swim lane tool: the user drags out a rectangle and a
 * swim lane of that size is created there (CmdAddSwimLane gives it its id,
 * registers it with the SwimLaneManager and sends it behind the other
 * figures). The new swim lane is selected and the editor returns to the
 * next global mode.
 */
public class SwimLaneSelect extends FigModifyingModeImpl
{
	private static final Color RUBBERBAND_COLOR = Color.black;

	private Point anchor = null;
	private Rectangle rubberBand = new Rectangle();

	public SwimLaneSelect()
	{
		super();
	}

	public String instructions()
	{
		return DesignerMsg.getMessage("mode_swimlane_instructions_txt");
	}

	public boolean canExit()
	{
		return true;
	}

	public void mousePressed(MouseEvent me)
	{
		if (me.isConsumed())
			return;
		anchor = new Point(me.getX(), me.getY());
		rubberBand.setBounds(anchor.x, anchor.y, 0, 0);
		me.consume();
	}

	public void mouseDragged(MouseEvent me)
	{
		if (anchor == null || me.isConsumed())
			return;
		rubberBand.setBounds(Math.min(anchor.x, me.getX()), Math.min(anchor.y, me.getY()),
				Math.abs(me.getX() - anchor.x), Math.abs(me.getY() - anchor.y));
		Editor ed = getEditor();
		if (ed != null)
			ed.damageAll();
		me.consume();
	}

	public void mouseReleased(MouseEvent me)
	{
		if (anchor == null || me.isConsumed())
			return;
		mouseDragged(me);
		Rectangle bounds = new Rectangle(rubberBand);
		anchor = null;
		rubberBand.setBounds(0, 0, 0, 0);

		// SwimLaneFig enlarges a too small rectangle to its minimum size
		new CmdAddSwimLane(bounds.x, bounds.y, bounds.width, bounds.height, SwimLaneFig.DEFAULT_NAME).doIt();

		Editor ed = DesignerGlobals.curEditor();
		if (ed instanceof DesignerEditor)
		{
			Fig swimLane = ((DesignerEditor) ed).getLastAddedFig();
			if (swimLane instanceof SwimLaneFig)
				ed.getSelectionManager().select(swimLane);
		}
		DesignerFrame frame = DesignerGlobals.getDesignerFrame();
		if (frame != null && frame.getDesignerToolbar() != null)
			frame.getDesignerToolbar().unpressAllButtons();

		// a non-sticky tool hands over to the default mode
		DesignerGlobals.nextMode();
		done();
		me.consume();
	}

	/** Draws the rectangle being dragged out. */
	public void paint(Graphics g)
	{
		if (anchor == null)
			return;
		g.setColor(RUBBERBAND_COLOR);
		g.drawRect(rubberBand.x, rubberBand.y, rubberBand.width, rubberBand.height);
	}
}
