// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.graph.presentation;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import org.tigris.gef.graph.GraphEvent;
import org.tigris.gef.graph.GraphListener;
import org.tigris.gef.graph.MutableGraphModel;

/**
 * Graph model of NetNodes and NetEdges. Tells its GraphListeners (the perspective layers)
 * about added and removed nodes and edges.
 */
public class DefaultGraphModel implements MutableGraphModel, Serializable {
	protected Vector _nodes = new Vector();

	protected Vector _edges = new Vector();

	private transient Vector _graphListeners;

	public DefaultGraphModel() {
	}

	public List getNodes() {
		return _nodes;
	}

	public List getEdges() {
		return _edges;
	}

	public boolean containsNode(Object node) {
		return _nodes.contains(node);
	}

	public boolean containsEdge(Object edge) {
		return _edges.contains(edge);
	}

	public boolean canAddNode(Object node) {
		return (node instanceof NetNode) && !_nodes.contains(node);
	}

	public void addNode(Object node) {
		if (node == null || _nodes.contains(node))
			return;
		_nodes.addElement(node);
		fire(0, node);
	}

	public void removeNode(Object node) {
		if (!_nodes.removeElement(node))
			return;
		fire(1, node);
	}

	public void addNodeRelatedEdges(Object node) {
		if (!(node instanceof NetNode))
			return;
		Vector ports = ((NetNode) node).getPorts();
		for (int i = 0; i < ports.size(); i++) {
			Vector edges = ((NetPort) ports.elementAt(i)).getEdges();
			for (int j = 0; j < edges.size(); j++) {
				Object e = edges.elementAt(j);
				if (canAddEdge(e))
					addEdge(e);
			}
		}
	}

	public boolean canAddEdge(Object edge) {
		return (edge instanceof NetEdge) && !_edges.contains(edge);
	}

	public void addEdge(Object edge) {
		if (edge == null || _edges.contains(edge))
			return;
		_edges.addElement(edge);
		fire(2, edge);
	}

	public void removeEdge(Object edge) {
		if (!_edges.removeElement(edge))
			return;
		fire(3, edge);
	}

	public boolean canConnect(Object srcPort, Object destPort) {
		if (!(srcPort instanceof NetPort) || !(destPort instanceof NetPort))
			return false;
		// the ports' rules are written from the source side (this = source, argument = destination)
		return ((NetPort) srcPort).canConnectTo(this, destPort);
	}

	/**
	 * If the source port accepts the destination, makes an edge of the source port's default edge class,
	 * connects it and adds it to the model (listeners then show it). Returns the edge or null.
	 */
	public Object connect(Object srcPort, Object destPort) {
		if (!canConnect(srcPort, destPort))
			return null;
		NetPort s = (NetPort) srcPort;
		NetPort d = (NetPort) destPort;
		NetEdge edge = s.makeEdgeFor(d);
		if (edge == null)
			return null;
		edge.connect(this, s, d);
		addEdge(edge);
		return edge;
	}

	public void addGraphEventListener(GraphListener listener) {
		if (_graphListeners == null)
			_graphListeners = new Vector();
		if (!_graphListeners.contains(listener))
			_graphListeners.addElement(listener);
	}

	public void removeGraphEventListener(GraphListener listener) {
		if (_graphListeners != null)
			_graphListeners.removeElement(listener);
	}

	/** kind: 0 node added, 1 node removed, 2 edge added, 3 edge removed. */
	private void fire(int kind, Object arg) {
		if (_graphListeners == null)
			return;
		GraphEvent e = new GraphEvent(this, arg);
		Object[] ls = _graphListeners.toArray();
		for (int i = 0; i < ls.length; i++) {
			GraphListener l = (GraphListener) ls[i];
			switch (kind) {
			case 0: l.nodeAdded(e); break;
			case 1: l.nodeRemoved(e); break;
			case 2: l.edgeAdded(e); break;
			default: l.edgeRemoved(e);
			}
		}
	}
}
