// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.graph;

import java.util.EventListener;

/**
 * Listener to changes of a GraphModel. A LayerPerspective registers itself on its graph model
 * and adds or removes the presentations of the nodes and edges reported here.
 */
public interface GraphListener extends EventListener {
	/** A node was added; getArg() is the node. */
	void nodeAdded(GraphEvent e);

	/** A node was removed; getArg() is the node. */
	void nodeRemoved(GraphEvent e);

	/** An edge was added; getArg() is the edge. */
	void edgeAdded(GraphEvent e);

	/** An edge was removed; getArg() is the edge. */
	void edgeRemoved(GraphEvent e);

	/** Something else about the graph changed; getArg() may be null. */
	void graphChanged(GraphEvent e);
}
