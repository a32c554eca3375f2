// Stand-in for Tigris GEF (org.tigris.gef.base.ModePopup), written from the project's callers only.
package org.tigris.gef.base;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.tigris.gef.presentation.Fig;

/**
 * A permanent mode that shows the context menu of the Fig under a
 * right-button release. The Fig's getPopUpActions may hold Actions,
 * JMenus, JMenuItems and the String "separator".
 */
public class ModePopup extends FigModifyingModeImpl {
	public ModePopup() {
	}

	public ModePopup(Editor par) {
		super(par);
	}

	public boolean canExit() {
		return false;
	}

	public String instructions() {
		return " ";
	}

	public void mouseReleased(MouseEvent me) {
		if (me.isConsumed() || !SwingUtilities.isRightMouseButton(me)) return;
		Fig f = editor.hit(me.getX(), me.getY());
		if (f == null) return;
		SelectionManager sm = editor.getSelectionManager();
		if (!sm.containsFig(f)) sm.select(f);
		Vector actions = f.getPopUpActions(me);
		if (actions == null || actions.isEmpty()) return;
		JPopupMenu popup = new JPopupMenu();
		for (int i = 0; i < actions.size(); i++) {
			Object a = actions.elementAt(i);
			if (a instanceof JMenuItem) popup.add((JMenuItem) a);
			else if (a instanceof Action) popup.add((Action) a);
			else if ("separator".equals(a)) popup.addSeparator();
		}
		Point p = toComponent(me.getX(), me.getY());
		if (editor.getJComponent() != null) popup.show(editor.getJComponent(), p.x, p.y);
		me.consume();
	}
}
