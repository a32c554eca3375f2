package com.torrovo.nxj.bpm.designer.drawing.nodes;

import com.torrovo.nxj.bpm.designer.DesignerMsg;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import org.tigris.gef.base.FigModifyingModeImpl;

/**
 * The mode of the "connection" tool. Despite its name this is not a node:
 * while it is on the mode stack, DesignerModeManager turns a mouse press
 * into a new DesignerModeCreateEdge, and the figures keep showing their
 * ports. This mode therefore never consumes an event; it only shows its
 * instructions and a crosshair cursor over the drawing.
 */
public class ConnectionNode extends FigModifyingModeImpl
{
	public ConnectionNode()
	{
		super();
	}

	public String instructions()
	{
		return DesignerMsg.getMessage("mode_connection_instructions_txt");
	}

	public boolean canExit()
	{
		return true;
	}

	public void mouseEntered(MouseEvent me)
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}

	public void mouseMoved(MouseEvent me)
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}

	public void mouseExited(MouseEvent me)
	{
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
