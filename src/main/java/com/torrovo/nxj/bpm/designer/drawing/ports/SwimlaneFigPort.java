package com.torrovo.nxj.bpm.designer.drawing.ports;

import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.presentation.NetNode;
import org.tigris.gef.graph.presentation.NetPort;

/** SwimlaneFigPort is the port on the swimlane figure.
 */
public class SwimlaneFigPort extends NetPort{
    
	/**
	 * Constructor
	 * @param parent parent node
	 */
	public SwimlaneFigPort(NetNode parent){
		super(parent);
		setHighlight(true);
	}
    /**
     *  Returns the class of edge to create: always NoteFigConnectionEdge.
     */
	@Override
	protected Class defaultEdgeClass(NetPort other) {
		try{
			// Names an edge class even though canConnectTo below always refuses.
			return Class.forName("com.torrovo.nxj.bpm.designer.drawing.base.NoteFigConnectionEdge");
		}catch(ClassNotFoundException ignore){
			return null;
		}
	}

	/**
	 * @return false.  This port doesn't allow connections
	 * @param gm graphmodel
	 * @param anotherPort another port
	 */
	@Override
	public boolean canConnectTo(GraphModel gm, Object anotherPort) {
		// Refused for every port, so nothing is ever connected from the swimlane figure.
		return false;
	}
}
