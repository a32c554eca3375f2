package com.torrovo.nxj.bpm.designer.drawing.ports;

import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerBaseEdge;
import com.torrovo.nxj.bpm.designer.drawing.graphics.LogicFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityTerminatorNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.LogicNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.StartNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.StopNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.SwimLaneNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.TimerToolNode;
import com.torrovo.nxj.bpm.designer.listeners.ConditionAdapter;
import com.torrovo.nxj.bpm.designer.listeners.DontShowAgainDialogAdapter;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.presentation.NetNode;
import org.tigris.gef.graph.presentation.NetPort;

/** ConnectionPort is the port on the various node figures. It determines which types 
 * of nodes this node can connect to.  It does so by overriding
 * <code>NetPort.canConnectTo()</code>.
 */
public class ConnectionPort extends NetPort implements Serializable{
	/**
	 * Constructor
	 * @param parent parent node
	 */
	public ConnectionPort(NetNode parent){
		super(parent);
		setHighlight(true);
	}

	/**
	 *  Returns the class of edge to create: always ConnectionEdge.
	 */
	@Override
	protected Class defaultEdgeClass(NetPort cpLastClick) {
		try{
			// The edge class is loaded by name. If it cannot be found, null is returned instead of
			// an exception.
			return Class.forName("com.torrovo.nxj.bpm.designer.drawing.base.ConnectionEdge");
		}catch(ClassNotFoundException ignore){
			return null;
		}
	}
	
	
	/** determines whether we can draw a line to the 
	 * other node based on the node types.
	 */
	@Override
	public boolean canConnectTo(GraphModel gm, Object anotherPort) {
		//a node cannot connect to itself
		NetNode destinationNode = ((NetPort) anotherPort).getParentNode();
		// A port may not link to its own node. The check compares against getParent(), not
		// getParentNode().
		if (destinationNode.equals(this.getParent())){
			return false;
		}

		NetNode parentNode = this.getParentNode();
		// Refused targets are note ports and start, swimlane and timer nodes. Terminator nodes are
		// refused when this node is an activity whose figure is not a ProcessFig. A stop node may
		// not link to a logic, stop or activity node.
		if(
				(!(anotherPort instanceof NoteFigPort) 
						&& !(destinationNode instanceof StartNode) 
						&& !(destinationNode instanceof SwimLaneNode) 
						&& !(destinationNode instanceof TimerToolNode)
						&& !(
								(destinationNode instanceof ActivityTerminatorNode) 
								&& ((parentNode instanceof ActivityNode)
										&& !(((ActivityNode)parentNode).getFig() instanceof ProcessFig))
								)
								&& !((parentNode instanceof StopNode) && (destinationNode instanceof LogicNode))
								&& !((parentNode instanceof StopNode) && (destinationNode instanceof StopNode))
								&& !((parentNode instanceof StopNode) && (destinationNode instanceof ActivityNode))
				)){
			//a NOT node may only have one incoming connection
			if (anotherPort instanceof LogicPort 
					&& ((LogicPort) anotherPort).getParentNode() instanceof LogicNode
					&& ((LogicNode)((LogicPort) anotherPort).getParentNode())
					.getLogicFig() instanceof LogicFig){
				LogicFig logicFig = (LogicFig)(((LogicNode)((LogicPort) anotherPort).getParentNode())
						.getLogicFig());
				// Only logic figures whose private data is exactly "NOT" get the
				// single-incoming-arc check. Every other logic type accepts any number of incoming
				// arcs.
				if (logicFig.getPrivateData().equals("NOT")){
					Vector vEdges = ConditionAdapter.getAttachedLinesToMe(logicFig);
					Iterator iter = vEdges.iterator();
					while(iter.hasNext()){
						DesignerBaseEdge edge = (DesignerBaseEdge) iter.next();
						//one connection exists
						if (edge.getLine().getDestPortFig().getGroup() == logicFig){
							String message = ResourceLoader.getMessage("logicFigure.not.rule1","NOT nodes may only have one incoming arc.");
							DontShowAgainDialogAdapter adapter = new DontShowAgainDialogAdapter("message.allowMoreConnectionToNot",message,false);
							// The dialog is raised from inside the check, so every refused attempt
							// on a NOT node triggers it.
							adapter.showDialog();
							return false;
						}
					}
				}
			}
			return true;
		}
		return false;
	}

}
