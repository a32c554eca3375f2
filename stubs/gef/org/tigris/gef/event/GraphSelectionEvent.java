// Stand-in for Tigris GEF (org.tigris.gef.event.GraphSelectionEvent), written from the project's callers only.
package org.tigris.gef.event;

import java.util.EventObject;
import java.util.Vector;

/** Tells GraphSelectionListeners which Figs are selected after a change. */
public class GraphSelectionEvent extends EventObject {
	protected Vector _selections;

	/** @param src the SelectionManager; @param selections the Figs now selected */
	public GraphSelectionEvent(Object src, Vector selections) {
		super(src);
		_selections = selections;
	}

	/** The Figs selected after the change. */
	public Vector getSelections() {
		return _selections;
	}
}
