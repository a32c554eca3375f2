// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.graph.presentation;

import java.util.Vector;

import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.GraphPortHooks;

/**
 * A connection point of a node. Keeps the edges attached to it and decides, through
 * canConnectTo and defaultEdgeClass, whether and with what kind of edge it is connected.
 */
public class NetPort extends NetPrimitive implements GraphPortHooks {
	protected Object _parent;

	/** Edges attached to this port, in connection order. */
	protected Vector _edges = new Vector();

	public NetPort(Object parent) {
		_parent = parent;
	}

	public Object getParent() {
		return _parent;
	}

	/** The owning node, or null when the parent is not a NetNode. */
	public NetNode getParentNode() {
		return (_parent instanceof NetNode) ? (NetNode) _parent : null;
	}

	public String getId() {
		NetNode n = getParentNode();
		if (n == null)
			return "port" + Integer.toHexString(System.identityHashCode(this));
		return n.getId() + "." + n.getPorts().indexOf(this);
	}

	/** The live list of attached edges. */
	public Vector getEdges() {
		return _edges;
	}

	public void addEdge(NetEdge e) {
		if (!_edges.contains(e))
			_edges.addElement(e);
	}

	public void removeEdge(NetEdge e) {
		_edges.removeElement(e);
	}

	/** Whether this port may be connected to the other port; yes by default. */
	public boolean canConnectTo(GraphModel gm, Object anotherPort) {
		return true;
	}

	/** Class of edge made when this port is the source of a connection; none by default. */
	protected Class defaultEdgeClass(NetPort otherPort) {
		return null;
	}

	/** A new edge of the default class for a connection to the other port, or null. */
	public NetEdge makeEdgeFor(NetPort otherPort) {
		Class c = defaultEdgeClass(otherPort);
		if (c == null)
			return null;
		try {
			return (NetEdge) c.newInstance();
		}
		catch (Exception ex) {
			return null;
		}
	}

	/** Called after this port was connected; tells the parent node. */
	public void postConnect(GraphModel gm, Object anotherPort) {
		NetNode n = getParentNode();
		if (n != null)
			n.postConnect(gm, otherParent(anotherPort), this, anotherPort);
	}

	/** Called after this port was disconnected; tells the parent node. */
	public void postDisconnect(GraphModel gm, Object anotherPort) {
		NetNode n = getParentNode();
		if (n != null)
			n.postDisconnect(gm, otherParent(anotherPort), this, anotherPort);
	}

	private static Object otherParent(Object anotherPort) {
		return (anotherPort instanceof NetPort) ? ((NetPort) anotherPort).getParent() : null;
	}
}
