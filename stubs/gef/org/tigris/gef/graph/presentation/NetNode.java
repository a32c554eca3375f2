// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.graph.presentation;

import java.util.Hashtable;
import java.util.Vector;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.GraphNodeHooks;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigNode;

/**
 * A node of the graph. It owns its ports and makes its own presentation (a FigNode);
 * the Fig of a node is owned by the node, the Figs of its ports by the ports.
 */
public abstract class NetNode extends NetPrimitive implements GraphNodeHooks {
	/** The node's ports, in the order they were added. */
	protected Vector _ports = new Vector();

	public NetNode() {
	}

	/** Called once after construction with the creating command's arguments. */
	public abstract void initialize(Hashtable args);

	/** The FigNode that draws this node in the given layer. */
	public abstract FigNode makePresentation(Layer lay);

	/**
	 * The Fig of this node in the layer: the layer's Fig owned by this node if there is one,
	 * else a new presentation from makePresentation.
	 */
	public FigNode presentationFor(Layer lay) {
		if (lay != null) {
			Fig f = lay.presentationFor(this);
			if (f instanceof FigNode)
				return (FigNode) f;
		}
		return makePresentation(lay);
	}

	public void addPort(NetPort p) {
		_ports.addElement(p);
	}

	public Vector getPorts() {
		return _ports;
	}

	/** Hook called after one of this node's ports was connected; nothing by default. */
	public void postConnect(GraphModel gm, Object otherNode, Object myPort, Object otherPort) {
	}

	/** Hook called after one of this node's ports was disconnected; nothing by default. */
	public void postDisconnect(GraphModel gm, Object otherNode, Object myPort, Object otherPort) {
	}
}
