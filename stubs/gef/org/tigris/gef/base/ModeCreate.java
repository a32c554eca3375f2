// Stand-in for Tigris GEF (org.tigris.gef.base.ModeCreate), written from the project's callers only.
package org.tigris.gef.base;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

import org.tigris.gef.presentation.Fig;

/**
 * Creates a Fig by dragging: the press makes the new item, dragging
 * stretches it from the press point, the release adds it to the editor,
 * selects it and leaves the mode.
 */
public abstract class ModeCreate extends FigModifyingModeImpl {
	/** The Fig being drawn; painted by this mode until the release. */
	protected Fig _newItem;
	protected int anchorX, anchorY;

	public ModeCreate() {
	}

	public ModeCreate(Editor par) {
		super(par);
	}

	/** Makes the Fig to be dragged out from the press point. */
	public abstract Fig createNewItem(MouseEvent me, int snapX, int snapY);

	public void mousePressed(MouseEvent me) {
		if (me.isConsumed()) return;
		anchorX = me.getX();
		anchorY = me.getY();
		_newItem = createNewItem(me, anchorX, anchorY);
		start();
		me.consume();
	}

	/** Creating one item uses up a non-sticky global mode. */
	public void start() {
		Globals.nextMode();
	}

	public void mouseDragged(MouseEvent me) {
		if (me.isConsumed()) return;
		if (_newItem != null) {
			creationDrag(me.getX(), me.getY());
			editor.damageAll();
		}
		me.consume();
	}

	/** Stretches the new item between the press point and (x, y). */
	protected void creationDrag(int x, int y) {
		_newItem.setBounds(Math.min(anchorX, x), Math.min(anchorY, y), Math.abs(x - anchorX), Math.abs(y - anchorY));
	}

	public void mouseReleased(MouseEvent me) {
		if (me.isConsumed()) return;
		if (_newItem != null) {
			creationDrag(me.getX(), me.getY());
			editor.add(_newItem);
			editor.getSelectionManager().select(_newItem);
			_newItem = null;
		}
		done();
		me.consume();
	}

	public void paint(Graphics g) {
		if (_newItem != null) _newItem.paint(g);
	}
}
