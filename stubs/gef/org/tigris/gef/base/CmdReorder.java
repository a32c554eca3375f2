// Stand-in for Tigris GEF (org.tigris.gef.base.CmdReorder), written from the project's callers only.
package org.tigris.gef.base;

import java.util.List;
import java.util.Vector;

import org.tigris.gef.presentation.Fig;

/** Changes the paint order of the selected Figs in the active layer. */
public class CmdReorder extends Cmd {
	public static final int SEND_TO_BACK = 1;
	public static final int BRING_TO_FRONT = 2;
	public static final int SEND_BACKWARD = 3;
	public static final int BRING_FORWARD = 4;

	protected int _function;

	public CmdReorder(int function) {
		super(wordFor(function));
		_function = function;
	}

	protected static String wordFor(int f) {
		switch (f) {
			case SEND_TO_BACK: return "Send To Back";
			case BRING_TO_FRONT: return "Bring To Front";
			case SEND_BACKWARD: return "Send Backward";
			case BRING_FORWARD: return "Bring Forward";
			default: return "";
		}
	}

	/**
	 * Reorders the selected Figs. They are handled in the order that keeps
	 * their order among themselves (front-most first when moving forward
	 * one step or to the back).
	 */
	public void doIt() {
		Editor ce = Globals.curEditor();
		Layer lay = ce.getLayerManager().getActiveLayer();
		List contents = lay.getContents();
		Vector sel = ce.getSelectionManager().getFigs();
		Vector ordered = new Vector();
		for (int i = 0; i < contents.size(); i++) {
			if (sel.contains(contents.get(i))) ordered.addElement(contents.get(i));
		}
		boolean frontFirst = (_function == SEND_TO_BACK || _function == BRING_FORWARD);
		for (int i = 0; i < ordered.size(); i++) {
			Fig f = (Fig) ordered.elementAt(frontFirst ? ordered.size() - 1 - i : i);
			lay.reorder(f, _function);
		}
		ce.damageAll();
	}
}
