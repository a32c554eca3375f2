package com.torrovo.nxj.bpm.designer.drawing.base;

import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.tigris.gef.base.Editor;
import org.tigris.gef.base.FigModifyingModeImpl;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.Fig;

/**
 * The permanent mode that shows the context menu of the figure under the
 * mouse. The figures return their menu from getPopUpActions(MouseEvent) as a
 * Vector holding JMenus and JMenuItems (added as they are), commands and
 * other Actions (added as menu items) and the String "separator".
 * Popups over an empty area are shown by DesignerEditor.mouseClicked.
 */
public class DesignerModePopup extends FigModifyingModeImpl
{
	/** The element of an actions vector that stands for a separator. */
	public static final String SEPARATOR = "separator";

	public DesignerModePopup(Editor par)
	{
		super(par);
	}

	public String instructions()
	{
		return "";
	}

	/** This mode stays on the mode stack for the life of the editor. */
	public boolean canExit()
	{
		return false;
	}

	/* The popup trigger is a press on some platforms and a release on
	 * others. Consumed events are not skipped: the selection and modify
	 * modes may have handled the same press or release already. */
	public void mousePressed(MouseEvent me)
	{
		if (me.isPopupTrigger())
			showPopup(me);
	}

	public void mouseReleased(MouseEvent me)
	{
		if (me.isPopupTrigger())
			showPopup(me);
	}

	/**
	 * Shows the popup menu of the figure under the mouse, after making it
	 * the selection if it is not selected already. Does nothing when there is
	 * no figure there or the figure has no actions.
	 */
	private void showPopup(MouseEvent me)
	{
		Editor ed = (editor != null) ? editor : DesignerGlobals.curEditor();
		if (ed == null)
			return;
		Fig fig = ed.hit(me.getX(), me.getY());
		if (fig == null)
			return;

		SelectionManager sm = ed.getSelectionManager();
		if (!sm.containsFig(fig))
			sm.select(fig);

		Vector actions = fig.getPopUpActions(me);
		if (actions == null || actions.isEmpty())
			return;
		JPopupMenu popup = buildPopup(actions);
		if (popup.getComponentCount() == 0)
			return;

		// the event is in drawing coordinates; the menu needs component ones
		double scale = ed.getScale();
		JComponent component = ed.getJComponent();
		popup.show(component, (int) (me.getX() * scale), (int) (me.getY() * scale));
		me.consume();
	}

	/**
	 * Builds the menu from a vector of popup actions; separators at the
	 * start, at the end or next to another separator are left out.
	 *
	 * @param actions the elements as returned by Fig.getPopUpActions
	 * @return the popup menu
	 */
	static JPopupMenu buildPopup(Vector actions)
	{
		JPopupMenu popup = new JPopupMenu();
		boolean pendingSeparator = false;
		Iterator iter = actions.iterator();
		while (iter.hasNext())
		{
			Object item = iter.next();
			if (SEPARATOR.equals(item))
			{
				pendingSeparator = popup.getComponentCount() > 0;
				continue;
			}
			if (!(item instanceof JMenuItem) && !(item instanceof Action))
				continue;
			if (pendingSeparator)
			{
				popup.addSeparator();
				pendingSeparator = false;
			}
			if (item instanceof JMenuItem)
				popup.add((JMenuItem) item);
			else
				popup.add((Action) item);
		}
		return popup;
	}
}
