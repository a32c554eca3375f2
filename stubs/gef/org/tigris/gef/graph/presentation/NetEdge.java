// Stand-in for Tigris GEF (org.tigris.gef): written from the project's callers only, not GEF code.
package org.tigris.gef.graph.presentation;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.presentation.FigNode;

/**
 * An edge between two ports. Edges are made reflectively (port.defaultEdgeClass), so
 * subclasses need a public no-arg constructor.
 */
public abstract class NetEdge extends NetPrimitive {
	protected NetPort _sourcePort;

	protected NetPort _destPort;

	public NetEdge() {
	}

	public NetPort getSourcePort() {
		return _sourcePort;
	}

	public void setSourcePort(NetPort p) {
		_sourcePort = p;
	}

	public NetPort getDestPort() {
		return _destPort;
	}

	public void setDestPort(NetPort p) {
		_destPort = p;
	}

	/**
	 * Connects the two ports with this edge: sets both ends, appends the edge to both ports'
	 * edge lists and calls postConnect on both ports.
	 */
	public boolean connect(GraphModel gm, Object srcPort, Object destPort) {
		NetPort s = (NetPort) srcPort;
		NetPort d = (NetPort) destPort;
		_sourcePort = s;
		_destPort = d;
		s.addEdge(this);
		d.addEdge(this);
		s.postConnect(gm, d);
		d.postConnect(gm, s);
		return true;
	}

	/**
	 * Detaches the edge from both ports and calls postDisconnect on them (graph model unknown,
	 * so null).
	 */
	public void dispose() {
		if (_sourcePort != null && _destPort != null) {
			_sourcePort.removeEdge(this);
			_destPort.removeEdge(this);
			_sourcePort.postDisconnect(null, _destPort);
			_destPort.postDisconnect(null, _sourcePort);
		}
		firePropertyChange("disposed", Boolean.FALSE, Boolean.TRUE);
	}

	/** The FigEdge that draws this edge. */
	public abstract FigEdge makePresentation(Layer lay);

	/**
	 * The edge Fig of this edge in the layer: the layer's Fig owned by this edge if any; else the
	 * Fig from makePresentation, joined to the Figs of the two ports and their nodes and owned by
	 * this edge. The new Fig is not added to the layer and not routed.
	 */
	public FigEdge presentationFor(Layer lay) {
		if (lay != null) {
			Fig f = lay.presentationFor(this);
			if (f instanceof FigEdge)
				return (FigEdge) f;
		}
		FigEdge fe = makePresentation(lay);
		if (fe == null)
			return null;
		FigNode sn = nodeFigFor(_sourcePort, lay);
		FigNode dn = nodeFigFor(_destPort, lay);
		if (sn != null) {
			fe.setSourcePortFig(portFigFor(sn, _sourcePort));
			fe.setSourceFigNode(sn);
		}
		if (dn != null) {
			fe.setDestPortFig(portFigFor(dn, _destPort));
			fe.setDestFigNode(dn);
		}
		fe.setOwner(this);
		return fe;
	}

	private static FigNode nodeFigFor(NetPort port, Layer lay) {
		if (port == null || port.getParentNode() == null)
			return null;
		return port.getParentNode().presentationFor(lay);
	}

	private static Fig portFigFor(FigNode fn, NetPort port) {
		Fig pf = fn.getPortFig(port);
		return (pf != null) ? pf : fn;
	}
}
