package com.torrovo.nxj.bpm.designer.drawing.base;

import com.torrovo.nxj.bpm.designer.DesignerMsg;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import org.tigris.gef.base.FigModifyingModeImpl;

/**
 * The hand tool: dragging the mouse moves the visible part of the drawing
 * instead of selecting or moving figures. While this mode is active
 * _isInPanningMode is true, which makes DesignerModeSelect ignore the mouse;
 * DesignerModeManager.pop() and DesignerToolbarAdapter reset it when another
 * tool is chosen.
 */
public class DesignerModeDragScroll extends FigModifyingModeImpl
{
	/** True while the hand tool is the active tool. */
	public static boolean _isInPanningMode = false;

	/** Last mouse position on the screen during a drag, null when not dragging. */
	private int lastX;
	private int lastY;
	private boolean dragging = false;

	public DesignerModeDragScroll()
	{
		super();
		_isInPanningMode = true;
	}

	public String instructions()
	{
		return DesignerMsg.getMessage("mode_handTool_instructions_txt");
	}

	public boolean canExit()
	{
		return true;
	}

	public void mousePressed(MouseEvent me)
	{
		if (me.isConsumed())
			return;
		_isInPanningMode = true;
		// screen coordinates do not move with the scrolled view
		lastX = me.getXOnScreen();
		lastY = me.getYOnScreen();
		dragging = true;
		setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		me.consume();
	}

	public void mouseDragged(MouseEvent me)
	{
		if (!dragging || me.isConsumed())
			return;
		JComponent component = editor == null ? null : editor.getJComponent();
		if (component != null)
		{
			int dx = lastX - me.getXOnScreen();
			int dy = lastY - me.getYOnScreen();
			Rectangle visible = component.getVisibleRect();
			visible.translate(dx, dy);
			component.scrollRectToVisible(visible);
		}
		lastX = me.getXOnScreen();
		lastY = me.getYOnScreen();
		me.consume();
	}

	public void mouseReleased(MouseEvent me)
	{
		if (!dragging)
			return;
		dragging = false;
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		me.consume();
	}

	public void mouseEntered(MouseEvent me)
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	public void mouseMoved(MouseEvent me)
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	public void mouseExited(MouseEvent me)
	{
		if (!dragging)
			setCursor(Cursor.getDefaultCursor());
	}

	private void setCursor(Cursor cursor)
	{
		if (editor == null)
			return;
		JComponent component = editor.getJComponent();
		if (component != null && component.getCursor() != cursor)
			component.setCursor(cursor);
	}
}
