package com.torrovo.nxj.bpm.designer.graphics;

import org.tigris.gef.graph.presentation.DefaultGraphModel;

/**
 * The graph model of a designer drawing (and of the process viewer's
 * drawings). Nodes and edges are the designer's <code>NetNode</code>s and
 * <code>DesignerBaseEdge</code>s; which edge joins two ports is decided by
 * the ports themselves (<code>canConnectTo</code> and
 * <code>defaultEdgeClass</code>), so the connection rules of the default
 * model apply unchanged: <code>connect(srcPort, destPort)</code> returns the
 * new edge, or null when the ports refuse the connection.
 */
public class DesignerDefaultGraphModel extends DefaultGraphModel {

	public DesignerDefaultGraphModel() {
		super();
	}
}
