// Stand-in for Tigris GEF (org.tigris.gef.base.Layer), written from the project's callers only.
package org.tigris.gef.base;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.tigris.gef.presentation.Fig;

/**
 * A named, hideable sheet of Figs kept in paint order (back first).
 * Each layer knows the editors showing it and asks them to repaint
 * when one of its Figs changes.
 */
public abstract class Layer implements Serializable {
	protected String _name;
	protected boolean _hidden = false;
	protected Vector _editors = new Vector();

	public Layer(String name) {
		_name = name;
	}

	public String getName() { return _name; }

	public boolean isHidden() { return _hidden; }

	public void setHidden(boolean b) {
		_hidden = b;
		damageAll();
	}

	/** Live list of the Figs in paint order. */
	public abstract List getContents();

	public abstract void add(Fig f);

	public abstract void remove(Fig f);

	/** A snapshot of the Figs, back to front. */
	public Enumeration elements() {
		return new Vector(getContents()).elements();
	}

	/** The top-most displayed Fig hit by the rectangle, or null. */
	public Fig hit(Rectangle r) {
		List figs = getContents();
		for (int i = figs.size() - 1; i >= 0; i--) {
			Fig f = (Fig) figs.get(i);
			if (f.isDisplayed() && f.hit(r)) return f;
		}
		return null;
	}

	/** The first Fig presenting the given owner, or null. */
	public Fig presentationFor(Object owner) {
		if (owner == null) return null;
		List figs = getContents();
		for (int i = 0; i < figs.size(); i++) {
			Fig f = (Fig) figs.get(i);
			if (f.getOwner() == owner) return f;
		}
		return null;
	}

	/** Paints the displayed Figs back to front. */
	public void paint(Graphics g) {
		List figs = getContents();
		for (int i = 0; i < figs.size(); i++) {
			Fig f = (Fig) figs.get(i);
			if (f.isDisplayed()) f.paint(g);
		}
	}

	/** Moves the Fig to the back of the paint order. */
	public void sendToBack(Fig f) {
		List figs = getContents();
		if (!figs.remove(f)) return;
		figs.add(0, f);
		damaged(f);
	}

	/** Moves the Fig to the front of the paint order. */
	public void bringToFront(Fig f) {
		List figs = getContents();
		if (!figs.remove(f)) return;
		figs.add(f);
		damaged(f);
	}

	/** Moves the Fig according to one of the CmdReorder functions. */
	public void reorder(Fig f, int function) {
		List figs = getContents();
		int i = figs.indexOf(f);
		if (i < 0) return;
		if (function == CmdReorder.SEND_TO_BACK) {
			sendToBack(f);
		} else if (function == CmdReorder.BRING_TO_FRONT) {
			bringToFront(f);
		} else if (function == CmdReorder.SEND_BACKWARD && i > 0) {
			figs.set(i, figs.get(i - 1));
			figs.set(i - 1, f);
			damaged(f);
		} else if (function == CmdReorder.BRING_FORWARD && i < figs.size() - 1) {
			figs.set(i, figs.get(i + 1));
			figs.set(i + 1, f);
			damaged(f);
		}
	}

	public void addEditor(Editor ed) {
		if (!_editors.contains(ed)) _editors.addElement(ed);
	}

	public void removeEditor(Editor ed) {
		_editors.removeElement(ed);
	}

	/** Asks every editor showing this layer to repaint the area of the Fig. */
	public void damaged(Fig f) {
		Rectangle r = f.getBounds();
		r.grow(Selection.HAND_SIZE, Selection.HAND_SIZE);
		for (int i = 0; i < _editors.size(); i++) ((Editor) _editors.elementAt(i)).damaged(r);
	}

	public void damageAll() {
		for (int i = 0; i < _editors.size(); i++) ((Editor) _editors.elementAt(i)).damageAll();
	}

	/** Tells the editors that the Fig left this layer. */
	protected void removed(Fig f) {
		for (int i = 0; i < _editors.size(); i++) ((Editor) _editors.elementAt(i)).removed(f);
	}
}
