package com.torrovo.nxj.bpm.designer.drawing.ports;

import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerModeCreateEdge;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ProcessReferencingNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.StopNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.TimerToolNode;

import org.tigris.gef.base.FigModifyingMode;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.presentation.NetNode;
import org.tigris.gef.graph.presentation.NetPort;

/**
 * TimerToolPort is the port on TimerToolNodes.  It determines if we can 
 * connect to this timer or not.  It does so by overriding
 * <code>NetPort.canConnectTo()</code>
 */
public class TimerToolPort extends NetPort{


    /** Constructor
     * @param parent parent
     */
	public TimerToolPort(NetNode parent){
		super(parent);
		setHighlight(true);
	}

	/**
	 * Return the edge corresponding to this node port          
	 */
    @Override
    protected Class defaultEdgeClass(NetPort other) {
		try{
			return Class.forName("com.torrovo.nxj.bpm.designer.drawing.base.TimerToolEdge");
		}catch(ClassNotFoundException ignore){
			return null;
		}
	}

	/** 
	 * Returns true if we can connect to this other node, false otherwise.  True only for
	 * ProcessReferencingNodes, stop nodes
	 * @param gm graphmodel
	 * @param anotherPort  another port 
	 * @return true if we can connect only.
	 */
	@Override
	public boolean canConnectTo(GraphModel gm, Object anotherPort) {
		// Only a ConnectionPort on a ProcessReferencingNode or a StopNode is accepted. Logic, note
		// and other port types are always refused.
		if(
				(anotherPort instanceof ConnectionPort 
						&& (((ConnectionPort)anotherPort).getParentNode() instanceof ProcessReferencingNode
								|| (((ConnectionPort)anotherPort).getParentNode() instanceof StopNode)))){
			return true;
		}
		return false;
	}

	/** 
	 * updates the timer's state on connection.
	 * @param gm graphmodel
	 * @param anotherPort another port
	 */
	@Override
	public void postConnect(GraphModel gm, Object anotherPort){
		NetPort other = (NetPort)anotherPort;
		TimerToolNode timerNode = (TimerToolNode)getParentNode();
		// The node is notified first, then the stop flag is set, then checkState runs, so the
		// state is computed from the new flag.
		timerNode.postConnect(gm, other.getParentNode(), this, other);
		// The flag is overwritten on every connect, so the most recent connection decides it.
		if (other.getParent() instanceof StopNode){
			timerNode.isConnectedToStopFig = true;
		}else{
			timerNode.isConnectedToStopFig = false;
		}
		timerNode.checkState(DesignerGlobals.curEditor());
	}

	/**
	 * updates the timer's state on disconnection.
	 * @param gm graphmodel
	 * @param anotherPort another port
	 */
	@Override
	public void postDisconnect(GraphModel gm, Object anotherPort){
		NetPort other = (NetPort)anotherPort;
		TimerToolNode timerNode = (TimerToolNode)getParentNode();
		timerNode.postDisconnect(gm, other.getParentNode(), this, other);
		// Assumes a current editor is present. The top mode tells whether an edge drag is still in
		// progress.
		FigModifyingMode mode = DesignerGlobals.curEditor().getModeManager().top();
		//no state update while an edge is being created
		if (mode instanceof DesignerModeCreateEdge){
			return;
		}
		// The flag is cleared only when the removed link went to a stop node. Other disconnections
		// leave it set.
		if (other.getParent() instanceof StopNode){
			timerNode.isConnectedToStopFig = false;
		}
		timerNode.checkState(DesignerGlobals.curEditor());
	}

}
