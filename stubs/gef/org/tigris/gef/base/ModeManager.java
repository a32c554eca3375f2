// Stand-in for Tigris GEF (org.tigris.gef.base.ModeManager), written from the project's callers only.
package org.tigris.gef.base;

import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.util.Vector;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigNode;

/**
 * The mode stack of an editor (bottom first). Every event first goes to
 * checkModeTransitions, then to the modes from top to bottom. Presses,
 * releases, clicks, enters and exits reach every mode (modes test
 * isConsumed themselves); moves, drags and keys stop once consumed.
 */
public class ModeManager implements Serializable, MouseListener, MouseMotionListener, KeyListener {
	private Vector _modes = new Vector();
	public Editor editor;

	public ModeManager(Editor ed) {
		editor = ed;
	}

	public void setEditor(Editor ed) {
		editor = ed;
	}

	/** The live mode stack, bottom to top. */
	public Vector getModes() {
		return _modes;
	}

	public FigModifyingMode top() {
		return _modes.isEmpty() ? null : (FigModifyingMode) _modes.lastElement();
	}

	/** Pushes the mode unless a mode of the same class is already on the stack. */
	public void push(FigModifyingMode newMode) {
		for (int i = 0; i < _modes.size(); i++) {
			if (_modes.elementAt(i).getClass() == newMode.getClass()) return;
		}
		_modes.addElement(newMode);
		fireModeChanged();
	}

	/** Removes the top mode if it can exit; returns it (or null when empty). */
	public FigModifyingMode pop() {
		FigModifyingMode res = top();
		if (res != null && res.canExit()) {
			_modes.removeElement(res);
			fireModeChanged();
		}
		return res;
	}

	/** Mode changes show in the editor (feedback of the old mode disappears). */
	protected void fireModeChanged() {
		if (editor != null) editor.damageAll();
	}

	/**
	 * Starts drawing an edge when a press lands on a port of a node while
	 * the top mode is a permanent one (cannot exit).
	 */
	public void checkModeTransitions(InputEvent ie) {
		if (ie.getID() != MouseEvent.MOUSE_PRESSED || ie.isConsumed()) return;
		FigModifyingMode top = top();
		if (top == null || top.canExit()) return;
		MouseEvent me = (MouseEvent) ie;
		Fig f = editor.hit(me.getX(), me.getY());
		if (f instanceof FigNode && ((FigNode) f).hitPort(me.getX(), me.getY()) != null) {
			ModeCreateEdge createArc = new ModeCreateEdge(editor);
			push(createArc);
			createArc.mousePressed(me);
		}
	}

	/** Paints the feedback of every mode, bottom first. */
	public void paint(Graphics g) {
		Vector modes = (Vector) _modes.clone();
		for (int i = 0; i < modes.size(); i++) ((FigModifyingMode) modes.elementAt(i)).paint(g);
	}

	private Object[] topDown() {
		Object[] res = new Object[_modes.size()];
		for (int i = 0; i < res.length; i++) res[i] = _modes.elementAt(res.length - 1 - i);
		return res;
	}

	public void mousePressed(MouseEvent me) {
		checkModeTransitions(me);
		Object[] modes = topDown();
		for (int i = 0; i < modes.length; i++) {
			if (modes[i] instanceof MouseListener) ((MouseListener) modes[i]).mousePressed(me);
		}
	}

	public void mouseReleased(MouseEvent me) {
		checkModeTransitions(me);
		Object[] modes = topDown();
		for (int i = 0; i < modes.length; i++) {
			if (modes[i] instanceof MouseListener) ((MouseListener) modes[i]).mouseReleased(me);
		}
	}

	public void mouseClicked(MouseEvent me) {
		checkModeTransitions(me);
		Object[] modes = topDown();
		for (int i = 0; i < modes.length; i++) {
			if (modes[i] instanceof MouseListener) ((MouseListener) modes[i]).mouseClicked(me);
		}
	}

	public void mouseEntered(MouseEvent me) {
		checkModeTransitions(me);
		Object[] modes = topDown();
		for (int i = 0; i < modes.length; i++) {
			if (modes[i] instanceof MouseListener) ((MouseListener) modes[i]).mouseEntered(me);
		}
	}

	public void mouseExited(MouseEvent me) {
		checkModeTransitions(me);
		Object[] modes = topDown();
		for (int i = 0; i < modes.length; i++) {
			if (modes[i] instanceof MouseListener) ((MouseListener) modes[i]).mouseExited(me);
		}
	}

	public void mouseDragged(MouseEvent me) {
		checkModeTransitions(me);
		Object[] modes = topDown();
		for (int i = 0; i < modes.length && !me.isConsumed(); i++) {
			if (modes[i] instanceof MouseMotionListener) ((MouseMotionListener) modes[i]).mouseDragged(me);
		}
	}

	public void mouseMoved(MouseEvent me) {
		checkModeTransitions(me);
		Object[] modes = topDown();
		for (int i = 0; i < modes.length && !me.isConsumed(); i++) {
			if (modes[i] instanceof MouseMotionListener) ((MouseMotionListener) modes[i]).mouseMoved(me);
		}
	}

	public void keyPressed(KeyEvent ke) {
		checkModeTransitions(ke);
		Object[] modes = topDown();
		for (int i = 0; i < modes.length && !ke.isConsumed(); i++) {
			if (modes[i] instanceof KeyListener) ((KeyListener) modes[i]).keyPressed(ke);
		}
	}

	public void keyReleased(KeyEvent ke) {
		checkModeTransitions(ke);
		Object[] modes = topDown();
		for (int i = 0; i < modes.length && !ke.isConsumed(); i++) {
			if (modes[i] instanceof KeyListener) ((KeyListener) modes[i]).keyReleased(ke);
		}
	}

	public void keyTyped(KeyEvent ke) {
		checkModeTransitions(ke);
		Object[] modes = topDown();
		for (int i = 0; i < modes.length && !ke.isConsumed(); i++) {
			if (modes[i] instanceof KeyListener) ((KeyListener) modes[i]).keyTyped(ke);
		}
	}
}
