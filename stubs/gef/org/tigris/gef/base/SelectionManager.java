// Stand-in for Tigris GEF (org.tigris.gef.base.SelectionManager), written from the project's callers only.
package org.tigris.gef.base;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.util.Vector;

import org.tigris.gef.event.GraphSelectionEvent;
import org.tigris.gef.event.GraphSelectionListener;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.presentation.FigPoly;
import org.tigris.gef.presentation.Handle;

/**
 * The selection of an editor: one Selection object per selected Fig, in
 * selection order. Changes repaint the editor and are reported to the
 * GraphSelectionListeners; key events are passed on to the selections.
 */
public class SelectionManager implements Serializable, KeyListener, MouseListener, MouseMotionListener {
	protected Vector _selections = new Vector();
	protected Editor _editor;
	protected Vector _listeners = new Vector();

	public SelectionManager(Editor ed) {
		_editor = ed;
	}

	/** Builds the decoration of a newly selected Fig: vertex handles for edges and polygons, resize handles otherwise. */
	protected Selection makeSelectionFor(Fig f) {
		if (f instanceof FigEdge || f instanceof FigPoly) return new SelectionReshape(f);
		return new SelectionResize(f);
	}

	/** Makes the Fig the only selected one. */
	public void select(Fig f) {
		_selections.removeAllElements();
		// This stub picks the decoration by the Fig's type, whereas GEF asks the Fig itself
		// through its makeSelection method.
		_selections.addElement(makeSelectionFor(f));
		changed();
	}

	/** Makes the given Figs the selection. */
	public void select(Vector figs) {
		_selections.removeAllElements();
		for (int i = 0; i < figs.size(); i++) {
			Fig f = (Fig) figs.elementAt(i);
			if (findSelectionFor(f) == null) _selections.addElement(makeSelectionFor(f));
		}
		changed();
	}

	public void addToSelection(Fig f) {
		if (findSelectionFor(f) != null) return;
		_selections.addElement(makeSelectionFor(f));
		changed();
	}

	/** Selects the Fig if it is not selected, deselects it otherwise. */
	public void toggle(Fig f) {
		if (containsFig(f)) deselect(f);
		else addToSelection(f);
	}

	public void deselect(Fig f) {
		Selection s = findSelectionFor(f);
		if (s == null) return;
		_selections.removeElement(s);
		changed();
	}

	public void deselectAll() {
		if (_selections.isEmpty()) return;
		_selections.removeAllElements();
		changed();
	}

	public boolean containsFig(Fig f) {
		return findSelectionFor(f) != null;
	}

	public Selection findSelectionFor(Fig f) {
		for (int i = 0; i < _selections.size(); i++) {
			Selection s = (Selection) _selections.elementAt(i);
			if (s.contains(f)) return s;
		}
		return null;
	}

	/** The selection having a handle (index >= 0) at the point, or null. */
	public Selection findSelectionAt(int x, int y) {
		Handle h = new Handle(-1);
		Selection s = hitHandle(new Rectangle(x - 3, y - 3, 6, 6), h);
		return (h.index >= 0) ? s : null;
	}

	/**
	 * Fills the Handle for the first selection with a handle under r and
	 * returns that selection; otherwise index -1 ("move") and null.
	 */
	public Selection hitHandle(Rectangle r, Handle h) {
		for (int i = _selections.size() - 1; i >= 0; i--) {
			Selection s = (Selection) _selections.elementAt(i);
			if (!s.getBounds().intersects(r)) continue;
			s.hitHandle(r, h);
			if (h.index >= 0) return s;
		}
		h.index = -1;
		h.instructions = "Move object(s)";
		return null;
	}

	/** The selected Figs, in selection order. */
	public Vector getFigs() {
		Vector figs = new Vector(_selections.size());
		for (int i = 0; i < _selections.size(); i++) figs.addElement(((Selection) _selections.elementAt(i)).getContent());
		return figs;
	}

	/** The live Vector of Selection objects. */
	public Vector selections() {
		return _selections;
	}

	public int size() {
		return _selections.size();
	}

	/** Union of the bounds of the selected Figs, or null when nothing is selected. */
	public Rectangle getContentBounds() {
		Rectangle r = null;
		for (int i = 0; i < _selections.size(); i++) {
			Rectangle b = ((Selection) _selections.elementAt(i)).getContent().getBounds();
			r = (r == null) ? b : r.union(b);
		}
		return r;
	}

	/**
	 * Moves the selected movable Figs. Edges go first, so that moving their nodes
	 * afterwards puts their end points back on the ports.
	 */
	public void translate(int dx, int dy) {
		Vector sels = (Vector) _selections.clone();
		for (int i = 0; i < sels.size(); i++) {
			Selection s = (Selection) sels.elementAt(i);
			if (s.getContent() instanceof FigEdge && s.getContent().isMovable()) s.translate(dx, dy);
		}
		for (int i = 0; i < sels.size(); i++) {
			Selection s = (Selection) sels.elementAt(i);
			if (!(s.getContent() instanceof FigEdge) && s.getContent().isMovable()) s.translate(dx, dy);
		}
	}

	public void endTrans() {
		Vector sels = (Vector) _selections.clone();
		for (int i = 0; i < sels.size(); i++) ((Selection) sels.elementAt(i)).endTrans();
	}

	public void paint(Graphics g) {
		for (int i = 0; i < _selections.size(); i++) ((Selection) _selections.elementAt(i)).paint(g);
	}

	public void addGraphSelectionListener(GraphSelectionListener l) {
		if (!_listeners.contains(l)) _listeners.addElement(l);
	}

	public void removeGraphSelectionListener(GraphSelectionListener l) {
		_listeners.removeElement(l);
	}

	/** Repaints and tells the listeners which Figs are now selected. */
	protected void changed() {
		_editor.damageAll();
		GraphSelectionEvent e = new GraphSelectionEvent(this, getFigs());
		Vector ls = (Vector) _listeners.clone();
		for (int i = 0; i < ls.size(); i++) ((GraphSelectionListener) ls.elementAt(i)).selectionChanged(e);
	}

	public void keyPressed(KeyEvent ke) {
		Vector sels = (Vector) _selections.clone();
		for (int i = 0; i < sels.size() && !ke.isConsumed(); i++) ((Selection) sels.elementAt(i)).keyPressed(ke);
	}

	public void keyReleased(KeyEvent ke) {
		Vector sels = (Vector) _selections.clone();
		for (int i = 0; i < sels.size() && !ke.isConsumed(); i++) ((Selection) sels.elementAt(i)).keyReleased(ke);
	}

	public void keyTyped(KeyEvent ke) {
		Vector sels = (Vector) _selections.clone();
		for (int i = 0; i < sels.size() && !ke.isConsumed(); i++) ((Selection) sels.elementAt(i)).keyTyped(ke);
	}

	public void mouseClicked(MouseEvent me) { }
	public void mousePressed(MouseEvent me) { }
	public void mouseReleased(MouseEvent me) { }
	public void mouseEntered(MouseEvent me) { }
	public void mouseExited(MouseEvent me) { }
	public void mouseDragged(MouseEvent me) { }
	public void mouseMoved(MouseEvent me) { }
}
