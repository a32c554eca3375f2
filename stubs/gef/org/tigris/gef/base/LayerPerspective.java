// Stand-in for Tigris GEF (org.tigris.gef.base.LayerPerspective), written from the project's callers only.
package org.tigris.gef.base;

import org.tigris.gef.graph.GraphEvent;
import org.tigris.gef.graph.GraphListener;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.presentation.NetEdge;
import org.tigris.gef.graph.presentation.NetNode;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;

/**
 * The diagram layer of a graph model: it listens to the model and shows
 * nodes and edges that are added to it, unless a Fig owned by the node or
 * edge is already in the layer.
 */
public class LayerPerspective extends LayerDiagram implements GraphListener {
	protected GraphModel _gm;

	public LayerPerspective(String name, GraphModel gm) {
		super(name);
		_gm = gm;
		gm.addGraphEventListener(this);
	}

	public GraphModel getGraphModel() {
		return _gm;
	}

	public void nodeAdded(GraphEvent e) {
		Object node = e.getArg();
		if (presentationFor(node) != null || !(node instanceof NetNode)) return;
		Fig f = ((NetNode) node).presentationFor(this);
		if (f != null) add(f);
	}

	public void edgeAdded(GraphEvent e) {
		Object edge = e.getArg();
		if (presentationFor(edge) != null || !(edge instanceof NetEdge)) return;
		FigEdge fe = ((NetEdge) edge).presentationFor(this);
		if (fe == null) return;
		add(fe);
		fe.computeRoute();
		fe.endTrans();
	}

	public void nodeRemoved(GraphEvent e) {
		Fig f = presentationFor(e.getArg());
		if (f != null) remove(f);
	}

	public void edgeRemoved(GraphEvent e) {
		Fig f = presentationFor(e.getArg());
		if (f != null) remove(f);
	}

	public void graphChanged(GraphEvent e) {
		damageAll();
	}
}
