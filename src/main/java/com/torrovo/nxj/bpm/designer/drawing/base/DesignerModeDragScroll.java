package com.torrovo.nxj.bpm.designer.drawing.base;

import com.torrovo.nxj.bpm.designer.DesignerMsg;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import org.tigris.gef.base.ModeDragScroll;

/**
 * The hand tool: dragging the mouse moves the visible part of the drawing
 * instead of selecting or moving figures. While this mode is active
 * _isInPanningMode is true, which makes DesignerModeSelect ignore the mouse;
 * DesignerModeManager.pop() and DesignerToolbarAdapter reset it when another
 * tool is chosen. The drawing shows a hand cursor meanwhile.
 */
public class DesignerModeDragScroll extends ModeDragScroll
{
	/** True while the hand tool is the active tool. */
	public static boolean _isInPanningMode = false;

	/** Created by DesignerCmdSetMode when the hand tool is chosen. */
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
		super.mousePressed(me);
		if (_grab != null)
			setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	}

	public void mouseReleased(MouseEvent me)
	{
		super.mouseReleased(me);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	public void mouseEntered(MouseEvent me)
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	public void mouseMoved(MouseEvent me)
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	/* The mouse leaves the drawing (e.g. to choose another tool). */
	public void mouseExited(MouseEvent me)
	{
		if (_grab == null)
			setCursor(Cursor.getDefaultCursor());
	}

	private void setCursor(Cursor cursor)
	{
		JComponent component = (editor == null) ? null : editor.getJComponent();
		if (component != null && component.getCursor() != cursor)
			component.setCursor(cursor);
	}
}
