// Stand-in for Tigris GEF (org.tigris.gef.base.ModeSelect), written from the project's callers only.
package org.tigris.gef.base;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.tigris.gef.presentation.Fig;

/**
 * The permanent bottom mode: a press on a Fig (or on a handle of a
 * selected one) selects it and hands over to ModeModify; a press on empty
 * space starts a rubber band that selects the Figs inside it on release.
 */
public class ModeSelect extends FigModifyingModeImpl {
	/** The rubber band, or null when none is being dragged. */
	protected Rectangle _band;
	protected int _anchorX, _anchorY;
	/** Shift was down at the press: the band toggles instead of replacing. */
	protected boolean _toggle;

	public ModeSelect() {
	}

	public ModeSelect(Editor par) {
		super(par);
	}

	public boolean canExit() {
		return false;
	}

	public String instructions() {
		return "Click to select, drag to select an area";
	}

	public void mousePressed(MouseEvent me) {
		if (me.isConsumed()) return;
		int x = me.getX(), y = me.getY();
		SelectionManager sm = editor.getSelectionManager();
		Selection onHandle = sm.findSelectionAt(x, y);
		Fig f = (onHandle != null) ? onHandle.getContent() : editor.hit(x, y);
		if (SwingUtilities.isRightMouseButton(me)) {
			// the popup mode acts on the release; the Fig under the mouse becomes the selection
			if (f != null && !sm.containsFig(f)) sm.select(f);
			return;
		}
		if (f != null) {
			if (me.isShiftDown() && sm.containsFig(f)) {
				sm.deselect(f);
			} else {
				if (me.isShiftDown()) sm.addToSelection(f);
				else if (!sm.containsFig(f)) sm.select(f);
				gotoModifyMode(me);
			}
			me.consume();
			return;
		}
		_anchorX = x;
		_anchorY = y;
		_band = new Rectangle(x, y, 0, 0);
		_toggle = me.isShiftDown();
		me.consume();
	}

	/** Pushes a ModeModify and hands it the press. */
	protected void gotoModifyMode(MouseEvent me) {
		FigModifyingModeImpl nextMode = new ModeModify(editor);
		editor.mode(nextMode);
		nextMode.mousePressed(me);
	}

	public void mouseDragged(MouseEvent me) {
		if (me.isConsumed() || _band == null) return;
		_band = bandTo(me.getX(), me.getY());
		editor.damageAll();
		me.consume();
	}

	/**
	 * Selects the Figs lying inside the band, or, if there are none, those
	 * it touches; a click without dragging empties the selection.
	 */
	public void mouseReleased(MouseEvent me) {
		if (me.isConsumed() || _band == null) return;
		Rectangle band = bandTo(me.getX(), me.getY());
		_band = null;
		SelectionManager sm = editor.getSelectionManager();
		Vector inside = new Vector(), touched = new Vector();
		if (band.width > 1 || band.height > 1) {
			for (Enumeration e = editor.figs(); e.hasMoreElements();) {
				Fig f = (Fig) e.nextElement();
				if (!f.isDisplayed()) continue;
				if (f.within(band)) inside.addElement(f);
				else if (f.hit(band)) touched.addElement(f);
			}
		}
		Vector found = inside.isEmpty() ? touched : inside;
		if (_toggle) {
			for (int i = 0; i < found.size(); i++) sm.toggle((Fig) found.elementAt(i));
		} else {
			sm.select(found);
		}
		editor.damageAll();
		me.consume();
	}

	private Rectangle bandTo(int x, int y) {
		return new Rectangle(Math.min(_anchorX, x), Math.min(_anchorY, y), Math.abs(x - _anchorX), Math.abs(y - _anchorY));
	}

	/** Draws the rubber band. */
	public void paint(Graphics g) {
		if (_band == null) return;
		g.setColor(Globals.getPrefs().getRubberbandColor());
		g.drawRect(_band.x, _band.y, _band.width, _band.height);
	}
}
