package com.torrovo.nxj.bpm.designer.drawing.ports;

import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.presentation.NetNode;
import org.tigris.gef.graph.presentation.NetPort;

/**
 * NoteFigPort is the port on NoteFigs.  It determines if we can connect to this
 * note or not.  It does so by overriding
 * <code>NetPort.canConnectTo()</code>.
 */
public class NoteFigPort extends NetPort{

    /** Constructor
     * @param parent parent node
     */
    public NoteFigPort(NetNode parent){
		super(parent);
		setHighlight(true);
	}

    /**
     *  Returns the class of edge to create: always NoteFigConnectionEdge.
     */
	@Override
	protected Class defaultEdgeClass(NetPort other) {
		try{
			return Class.forName("com.torrovo.nxj.bpm.designer.drawing.base.NoteFigConnectionEdge");
		}catch(ClassNotFoundException ignore){
			return null;
		}
	}

	/** determines whether we can draw a line to the 
	 * other node: any node except itself and other notes.
	 * @param gm graphmodel
	 * @param anotherPort another port
	 * @return true if we can connect
	 */
	@Override
	public boolean canConnectTo(GraphModel gm, Object anotherPort) {
		NetNode destinationNode = ((NetPort) anotherPort).getParentNode();
		// A note may not be linked to its own node.
		if (destinationNode.equals(this.getParent())){
			return false;
		}
		// A note may link to any other port, including start, swimlane and timer ports. Only
		// another note port is refused.
		if(!(anotherPort instanceof NoteFigPort)){
			return true;
		}else{
			return false;
		}
	}
}
