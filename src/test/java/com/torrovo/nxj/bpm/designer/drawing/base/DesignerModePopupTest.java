package com.torrovo.nxj.bpm.designer.drawing.base;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import junit.framework.TestCase;

public class DesignerModePopupTest extends TestCase
{
	/** Menus and actions become items; only separators between items are kept. */
	public void testBuildPopupFromFigActions()
	{
		Vector actions = new Vector();
		actions.add("separator");
		actions.add(new JMenu("Change logic"));
		actions.add("separator");
		actions.add("separator");
		actions.add(new AbstractAction("Delete") {
			public void actionPerformed(ActionEvent e) {
			}
		});
		actions.add(new Object());
		actions.add("separator");

		JPopupMenu popup = DesignerModePopup.buildPopup(actions);

		assertEquals(3, popup.getComponentCount());
		assertTrue(popup.getComponent(0) instanceof JMenu);
		assertTrue(popup.getComponent(1) instanceof JPopupMenu.Separator);
		assertEquals("Delete", ((JMenuItem) popup.getComponent(2)).getText());
	}
}
