// Stand-in for Tigris GEF (org.tigris.gef.base.Cmd), written from the project's callers only.
package org.tigris.gef.base;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;

/**
 * A command: a Swing Action whose actionPerformed runs doIt(), with an
 * optional table of named arguments.
 */
public abstract class Cmd extends AbstractAction {
	/** Arguments of the command; null until the first setArg. */
	protected Hashtable _args;

	/** A command whose Action NAME is the given name. */
	protected Cmd(String name) {
		super(name);
	}

	public Object getArg(String key) {
		return _args == null ? null : _args.get(key);
	}

	/** The argument, or the default when it is absent. */
	public Object getArg(String key, Object defaultValue) {
		Object res = getArg(key);
		return res == null ? defaultValue : res;
	}

	public void setArg(String key, Object value) {
		if (_args == null) _args = new Hashtable();
		_args.put(key, value);
	}

	public String getName() {
		return (String) getValue(NAME);
	}

	public void actionPerformed(ActionEvent e) {
		doIt();
	}

	/** Performs the command. */
	public abstract void doIt();

	/** Undo hook; none of the stand-in's commands can be undone. */
	public void undoIt() {
	}
}
