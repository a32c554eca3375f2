// Stand-in for Tigris GEF (org.tigris.gef.base.ModeImpl), written from the project's callers only.
package org.tigris.gef.base;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.util.Hashtable;

/** Base of all modes: an argument table and empty input handlers. */
public class ModeImpl implements Mode, Serializable, KeyListener, MouseListener, MouseMotionListener {
	protected Hashtable _args;

	public ModeImpl() {
	}

	public boolean canExit() {
		return true;
	}

	public void init(Hashtable args) {
		_args = args;
		start();
	}

	public void start() {
	}

	public Object getArg(String key) {
		return _args == null ? null : _args.get(key);
	}

	public Hashtable getArgs() {
		return _args;
	}

	public void setArg(String key, Object value) {
		if (_args == null) _args = new Hashtable();
		_args.put(key, value);
	}

	public void setArgs(Hashtable args) {
		_args = args;
	}

	public void keyPressed(KeyEvent ke) { }
	public void keyReleased(KeyEvent ke) { }
	public void keyTyped(KeyEvent ke) { }
	public void mouseClicked(MouseEvent me) { }
	public void mousePressed(MouseEvent me) { }
	public void mouseReleased(MouseEvent me) { }
	public void mouseEntered(MouseEvent me) { }
	public void mouseExited(MouseEvent me) { }
	public void mouseDragged(MouseEvent me) { }
	public void mouseMoved(MouseEvent me) { }
}
