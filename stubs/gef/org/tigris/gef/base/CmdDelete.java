// Stand-in for Tigris GEF (org.tigris.gef.base.CmdDelete), written from the project's callers only.
package org.tigris.gef.base;

import java.util.Vector;

import org.tigris.gef.presentation.Fig;

/** Deletes the selected Figs of the current editor. */
public class CmdDelete extends Cmd {
	public CmdDelete() {
		super("Delete");
	}

	public void doIt() {
		Editor ce = Globals.curEditor();
		if (ce == null) return;
		SelectionManager sm = ce.getSelectionManager();
		Vector figs = sm.getFigs();
		sm.deselectAll();
		for (int i = 0; i < figs.size(); i++) ((Fig) figs.elementAt(i)).delete();
		ce.damageAll();
	}
}
