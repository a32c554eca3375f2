/*
 * Checks the canvas's empty-area menu end to end. An activity is placed with the tool and copied
 * through DesignerCmdGenEdit, the select tool is restored, and a right click at (500, 400) opens
 * the menu, whose first item is titled after the drawing and whose paste item is pressed. The test
 * then expects a second ProcessFig, selected, labelled with the original's label plus " (1)", and
 * lying near the click.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import static com.torrovo.nxj.bpm.designer.drawing.DrawingKit.*;

import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerModeSelect;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdGenEdit;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityNode;

import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;

import junit.framework.TestCase;

/** A right click on an empty part of the canvas shows the drawing's menu; its Paste puts the copied figure there. */
public class EmptyAreaPopupMenuTest extends TestCase {

	public void testEmptyAreaMenuPastesCopiedActivityAtClick() throws Exception {
		final DrawingPanel panel = newDrawing();
		try {
			onEdt(() -> {
				tool(ActivityNode.class);
				click(panel, 200, 200);
				ProcessFig original = (ProcessFig) fig(panel, ProcessFig.class);
				new DesignerCmdGenEdit(original, DesignerCmdGenEdit.COPY).doIt();
				// Back to the select tool before the right click, so the click at (500, 400) is
				// not taken as another placement.
				tool(DesignerModeSelect.class);

				click(panel, 500, 400, MouseEvent.BUTTON3, 1);
				EmptyAreaPopupMenu menu = (EmptyAreaPopupMenu) find(DesignerGlobals.getDesignerFrame().getLayeredPane(), EmptyAreaPopupMenu.class, null);
				assertTrue(menu.isShowing());
				assertEquals("Edit " + panel.getTitle(true), menu.getComponent(0) instanceof JMenuItem ? ((JMenuItem) menu.getComponent(0)).getText() : null);
				((JMenuItem) find(menu, JMenuItem.class, "paste")).doClick();
				menu.setVisible(false);

				assertEquals(2, count(panel, ProcessFig.class));
				// The pasted copy is expected to be the first selected figure.
				ProcessFig copy = (ProcessFig) panel.getEditor().getSelectionManager().getFigs().get(0);
				assertEquals(original.getProcess().getLabel() + " (1)", copy.getProcess().getLabel());
				// The rectangle is a 100 by 100 box centred on the click (500, 400), so the copy
				// passes if any part of it lies within 50 pixels of the click on each axis.
				assertTrue(copy.getBounds().toString(), copy.getBounds().intersects(new java.awt.Rectangle(450, 350, 100, 100)));
			});
		} finally {
			close(panel);
		}
	}
}
