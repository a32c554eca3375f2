// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.graph;

import java.util.List;

/** Read side of a graph of nodes, ports and edges. */
public interface GraphModel {
	/** The nodes of the graph. */
	List getNodes();

	/** The edges of the graph. */
	List getEdges();

	void addGraphEventListener(GraphListener listener);

	void removeGraphEventListener(GraphListener listener);
}
