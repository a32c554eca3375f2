// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.graph;

/** A graph model that can be changed: nodes and edges added, removed and ports connected. */
public interface MutableGraphModel extends GraphModel {
	boolean containsNode(Object node);

	boolean containsEdge(Object edge);

	boolean canAddNode(Object node);

	/** Adds the node and tells the listeners (nodeAdded). */
	void addNode(Object node);

	/** Removes the node and tells the listeners (nodeRemoved). */
	void removeNode(Object node);

	/** Adds the edges that are already attached to the node's ports. */
	void addNodeRelatedEdges(Object node);

	boolean canAddEdge(Object edge);

	/** Adds the edge and tells the listeners (edgeAdded). */
	void addEdge(Object edge);

	/** Removes the edge and tells the listeners (edgeRemoved). */
	void removeEdge(Object edge);

	/** Whether the two ports accept each other. */
	boolean canConnect(Object srcPort, Object destPort);

	/** Connects two ports with a new edge and returns it, or null when they may not be connected. */
	Object connect(Object srcPort, Object destPort);
}
