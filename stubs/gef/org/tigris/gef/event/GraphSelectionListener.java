// Stand-in for Tigris GEF (org.tigris.gef.event.GraphSelectionListener), written from the project's callers only.
package org.tigris.gef.event;

import java.util.EventListener;

/** Notified by a SelectionManager whenever the selection of an editor changes. */
public interface GraphSelectionListener extends EventListener {
	void selectionChanged(GraphSelectionEvent gse);
}
