// Stand-in for Tigris GEF (org.tigris.gef.base.ModeModify), written from the project's callers only.
package org.tigris.gef.base;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.presentation.FigNode;
import org.tigris.gef.presentation.Handle;

/**
 * Drags the selection: either moves all selected Figs by the mouse delta,
 * or drags the handle hit by the press. Leaves on release.
 */
public class ModeModify extends FigModifyingModeImpl {
	/** The handle under the press; index -1 moves the selection. */
	protected Handle _curHandle = new Handle(-1);
	/** The selection owning the handle, if a handle was hit. */
	protected Selection _curSel;
	protected int _anchorX, _anchorY, _lastX, _lastY;

	public ModeModify(Editor par) {
		super(par);
	}

	public String instructions() {
		return "Drag to move or resize";
	}

	public void mousePressed(MouseEvent me) {
		if (me.isConsumed()) return;
		SelectionManager sm = editor.getSelectionManager();
		if (sm.size() == 0) {
			done();
			me.consume();
			return;
		}
		_anchorX = _lastX = me.getX();
		_anchorY = _lastY = me.getY();
		_curHandle = new Handle(-1);
		_curSel = sm.hitHandle(new Rectangle(_anchorX - 3, _anchorY - 3, 6, 6), _curHandle);
		if (_curHandle.instructions != null) Globals.showStatus(_curHandle.instructions);
		me.consume();
	}

	public void mouseDragged(MouseEvent me) {
		if (me.isConsumed()) return;
		int x = me.getX(), y = me.getY();
		if (_curHandle.index == -1 || _curSel == null) {
			editor.getSelectionManager().translate(x - _lastX, y - _lastY);
		} else {
			_curSel.dragHandle(x, y, _anchorX, _anchorY, _curHandle);
		}
		_lastX = x;
		_lastY = y;
		editor.damageAll();
		me.consume();
	}

	/**
	 * Leaves the mode; moved nodes get their enclosing Fig recomputed,
	 * moved edges are re-routed.
	 */
	public void mouseReleased(MouseEvent me) {
		done();
		Vector figs = editor.getSelectionManager().getFigs();
		for (int i = 0; i < figs.size(); i++) {
			Fig f = (Fig) figs.elementAt(i);
			if (f instanceof FigNode) ((FigNode) f).setEnclosingFig(encloserOf(editor, f));
			else if (f instanceof FigEdge) ((FigEdge) f).computeRoute();
			f.endTrans();
		}
		editor.damageAll();
		me.consume();
	}

	/** The last other node of the active layer whose trap rectangle holds the Fig's bounds. */
	static Fig encloserOf(Editor ed, Fig f) {
		Rectangle bbox = f.getBounds();
		Fig encloser = null;
		Vector figs = new Vector(ed.getLayerManager().getActiveLayer().getContents());
		for (int i = 0; i < figs.size(); i++) {
			Fig other = (Fig) figs.elementAt(i);
			if (other == f || !(other instanceof FigNode)) continue;
			Rectangle trap = other.getTrapRect();
			if (trap != null && trap.contains(bbox)) encloser = other;
		}
		return encloser;
	}
}
