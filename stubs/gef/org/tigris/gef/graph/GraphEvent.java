// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.graph;

import java.util.EventObject;

/** Event sent by a graph model (the source) about one node or edge (the argument). */
public class GraphEvent extends EventObject {
	private Object _arg;

	public GraphEvent(Object src, Object arg) {
		super(src);
		_arg = arg;
	}

	/** The node or edge the event is about. */
	public Object getArg() {
		return _arg;
	}
}
