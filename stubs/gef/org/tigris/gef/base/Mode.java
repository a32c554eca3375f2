// Stand-in for Tigris GEF (org.tigris.gef.base.Mode), written from the project's callers only.
package org.tigris.gef.base;

import java.util.Hashtable;

/** A way of interpreting user input in an editor (select, place, connect ...). */
public interface Mode {
	/** Whether the mode may be popped off the mode stack. */
	boolean canExit();

	/** Stores the mode arguments and starts the mode. */
	void init(Hashtable args);

	/** Called when the mode becomes active. */
	void start();

	Object getArg(String key);

	Hashtable getArgs();

	void setArg(String key, Object value);

	void setArgs(Hashtable args);
}
