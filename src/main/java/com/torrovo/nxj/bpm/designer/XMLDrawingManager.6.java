package com.torrovo.nxj.bpm.designer;

import com.torrovo.nxj.bpm.designer.drawing.base.DesignerEditor;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdAddSwimLane;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdCreateNode;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigActivityTerminator;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigProcessHolder;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigTimerTool;
import com.torrovo.nxj.bpm.designer.drawing.graphics.JoinBarFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.LogicFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.NoteFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.StartFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.StopFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityTerminatorNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.JoinBarNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.LogicNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.NoteFigNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.StartNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.StopNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.TimerToolNode;
import com.torrovo.nxj.bpm.designer.drawing.util.SwimLaneManager;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.processMediation.Decision;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessMediationObjectConstructionException;
import com.torrovo.nxj.bpm.util.UniqueId;
import com.torrovo.nxj.bpm.xml.XMLObject;
import java.awt.Point;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.jdom.Element;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdgePoly;

public class XMLDrawingManager {

	protected DrawingMediator drawingMediator;
	
	protected Map processMediationMap;
	
	protected class ProcessFigConnectibles {
		
		Element connections;		
		DesignerBaseFig designerFig;
		
		public ProcessFigConnectibles(DesignerBaseFig fig, Element e) {
			designerFig = fig;
			connections = e;
		}
	}
	
private class FigIdMapper{
		
		private HashMap map = new HashMap();
		
		public void addToMap(String figId, Fig fig){
			map.put(figId + fig.getClass().getName(), fig);
		}
		
		public Fig dereferrenceFig(String figId, Fig figType){
			
			map.keySet().iterator();
			String key = figId + figType.getClass().getName();
			Fig item = (Fig) map.get(key);
			
			if( item != null){
				return item;
			}else{
				return null;
			}
		
		}
	}

protected void loadDrawing(com.torrovo.nxj.bpm.engine.processMediation.Process p, DrawingPanel drawingPanel, boolean useIds) throws ProcessMediationObjectConstructionException {
	Map map = this.processMediationMap;
	StartNode strtNode = new StartNode();
	StartFig startGO = strtNode.getStartFig();
	drawingPanel.getEditor().add(startGO);
	
	String drawingData = null;
	drawingData = p.getMetadata("Drawing");
	
	if(drawingData==null){
		Operand drawingOperand = ProcessMediation.getOperandUsingLabel(p, "Drawing", map);
		drawingData = drawingOperand.getIndexValue();
		BPMObjectId operandId = new BPMObjectId(drawingOperand.getId());
		p.removeOperand(operandId);
		drawingMediator.removeFromProcessMediationMap(operandId);
	}
	
	if(drawingData!=null && drawingData.trim().length()>0)
	{
		Element processPlan = new XMLObject(drawingData).toElement();
		
		if (processPlan == null) {
			Designer.logger.error(DesignerMsg.getMessage("RootErrorInDrawing_txt"));
			return;
		}

		Element nodes = processPlan.getChild("nodes");
		if (nodes == null) {
			Designer.logger.error(DesignerMsg.getMessage("NodesErrorInDrawing_txt"));
			return;
		}

		Vector vPendingConnections = new Vector();
		FigIdMapper figIdMapper = new FigIdMapper();
		/** 
		 * Loading Logic
		 */
		
		Iterator nodesIterator = nodes.getChildren("logic_node").iterator();
		Integer logicId = null;
		Map logicMap = new HashMap();
		while (nodesIterator.hasNext()) {
			Element logicNode = (Element) nodesIterator.next();
			LogicNode logicNodeDesigner = ( LogicNode )new DesignerCmdCreateNode(LogicNode.class,true,"Logic").makeNode();
			LogicFig logicGO = ( LogicFig )logicNodeDesigner.getLogicFig();
			
			String id = logicNode.getChildTextTrim("id");
			if( id == null )
				logicId = drawingPanel.getProcessMediator().getLogicId();
			try{
				logicId = new Integer(id);
				// make sure that the implicit counter in process mediator is set to updated value.
				drawingPanel.getProcessMediator().setPreNextLogicId(logicId);
			}
			catch (NumberFormatException e) {
				Designer.logger.error(DesignerMsg.getMessage("InvlaidLogicId_txt"), e);
				logicId = drawingPanel.getProcessMediator().getLogicId();
			}
			logicGO.setMetaObject(logicId);
			logicGO.initFig(logicNode);
			logicMap.put(logicId,logicGO);
			
			Element customDisplayEle = logicNode.getChild("custom_display");
			setCustomDisplayFromElement(customDisplayEle, logicGO);
			
			drawingPanel.getEditor().add(logicNodeDesigner.getLogicFig());
		}
		
		nodesIterator = nodes.getChildren("joinbar_node").iterator();
		logicId = null;
		

		while (nodesIterator.hasNext()) {
			Element logicNode = (Element) nodesIterator.next();
			JoinBarNode logicNodeDesigner = ( JoinBarNode )new DesignerCmdCreateNode(JoinBarNode.class,true,"Logic").makeNode();
			JoinBarFig logicGO = ( JoinBarFig )logicNodeDesigner.getLogicFig();
			
			String id = logicNode.getChildTextTrim("id");
			if( id == null )
				logicId = drawingPanel.getProcessMediator().getLogicId();
			try{
				logicId = new Integer(id);
				// make sure that the implicit counter in process mediator is set to updated value.
				drawingPanel.getProcessMediator().setPreNextLogicId(logicId);
			}
			catch (NumberFormatException e) {
				Designer.logger.error(DesignerMsg.getMessage("InvlaidLogicId_txt"), e);
				logicId = drawingPanel.getProcessMediator().getLogicId();
			}
			logicGO.setMetaObject(logicId);
			logicGO.initFig(logicNode);
			

			logicMap.put(logicId,logicGO);
			
			
			
			drawingPanel.getEditor().add(logicNodeDesigner.getLogicFig());
		}
		
		/** 
		 * Loading START node
		 */
		Element startNode = nodes.getChild("start_node");
		if (startNode != null) {
			Element position = startNode.getChild("position");
			Element pointEle = position.getChild("point");
			Point point = getPointFromElement(pointEle);		
			Element sizeEle = startNode.getChild("size");
			if(sizeEle != null) {
				setSizeFromElement(startGO, sizeEle);
			}
			startGO.setX(point);
			startGO.setY(point);

			Element connections = startNode.getChild("connections");
			vPendingConnections.add(new ProcessFigConnectibles(startGO,connections));
		}
		
		/** 
		 * Loading STOP node
		 */
		nodesIterator = nodes.getChildren("stop_node").iterator();
		Integer stopId = null;
		Map stopMap = new HashMap();
		while (nodesIterator.hasNext()) {
			Element stopElem = (Element) nodesIterator.next();
			String label="";
			StopNode stopNodeDesigner = (StopNode)new DesignerCmdCreateNode(StopNode.class, true, "Stop").makeStopNode(true);
			StopFig stopGO = stopNodeDesigner.getStopFig();

			String id = stopElem.getChildTextTrim("id");
			label= stopElem.getChildTextTrim("label");
			try {
				stopId = new Integer(id);
				drawingPanel.getProcessMediator().setPreNextStopId(stopId);
			} catch (NumberFormatException e) {
				Designer.logger.error(DesignerMsg.getMessage("InvlaidStopId_txt"), e);
				stopId = new Integer(0);
				drawingPanel.getProcessMediator().setPreNextStopId(stopId);
			}
			stopGO.setMetaObject(stopId);
			if(label != null){
				drawingMediator= drawingPanel.getDrawingMediator();
				com.torrovo.nxj.bpm.engine.processMediation.Process process=drawingMediator.getProcessTree().getRootProcess();
				Map processMediationMap=drawingMediator.getProcessMediationMap();
				ClientIdToLabelPathMapper mapper=new ClientIdToLabelPathMapper(processMediationMap);
				HashMap labelPathMap=new HashMap();
				createStatusIDLabelpathMap(process,mapper,processMediationMap, labelPathMap);			
				
				Iterator iLabelPathMap = labelPathMap.keySet().iterator();
				BPMObjectId statusId= null;
				String strKey,strId;
				while(iLabelPathMap.hasNext()){
					strKey=((Object) iLabelPathMap.next()).toString();
					strId=((Object)labelPathMap.get(strKey)).toString();
					if(strKey.equals(label)){
						statusId=new BPMObjectId(strId);
						break;
					}
				}
				if(statusId!=null){
					Status status=(Status)statusId.dereference(Status.class, map);
					stopGO.setStatus(status);
					stopGO.setLabel(status.getLabel());
				}	
			}else{
					label="";
			}
			
			stopGO.initFig(stopElem);
			stopMap.put(stopId, stopGO);

			drawingPanel.getEditor().add(stopNodeDesigner.getStopFig());
		}
		
		/*
		 * activity terminator nodes
		 */
		nodesIterator = nodes.getChildren("activityTerminator_node").iterator();
		
		while(nodesIterator.hasNext()){
			Element elem_activityTerminator = (Element) nodesIterator.next();
			ActivityTerminatorNode node_terminator = (ActivityTerminatorNode)new DesignerCmdCreateNode(ActivityTerminatorNode.class, true,"Add Activity Terminator Tool").makeNode();
			FigActivityTerminator figTerminator = (FigActivityTerminator)node_terminator.getFig();
			Element elem_id = elem_activityTerminator.getChild("id");
			String id = "0";
			if(elem_id != null){
				id = elem_id.getText();
			}
			figTerminator.setMetaObject(id);
			figIdMapper.addToMap(id, figTerminator);
			figTerminator.initFig(elem_activityTerminator);
			
			drawingPanel.getEditor().add(figTerminator);
			
			
			Element connections = elem_activityTerminator.getChild("connections");
			this.makeConnections(figTerminator,stopMap,startGO,connections,p,drawingPanel,logicMap,figIdMapper, useIds);
		}
		drawingPanel.rebuildActivityTerminatorId(nodes.getChildren("activityTerminator_node").size());
		
		
		
		/*
		 *  Loading swimlanes
		 * */
		
		nodesIterator = nodes.getChildren("swimlane_node").iterator();

		while (nodesIterator.hasNext()) {
			Element elem_swimlane = (Element) nodesIterator.next();
			SwimLaneFig slf = new SwimLaneFig(elem_swimlane, false);
			slf.setSwimLaneId(UniqueId.getId());
			slf.initFig(elem_swimlane,p,drawingPanel);
			new CmdAddSwimLane(slf).doIt();
		}
	
		/**
		 *  Loading Logic connections
		 */
		HashSet logicFigConnectibles = new HashSet();		
		nodesIterator = nodes.getChildren("logic_node").iterator();
		while (nodesIterator.hasNext()) {
			Element logicNode = (Element) nodesIterator.next();
					
			String id = logicNode.getChildTextTrim("id");
			if( id == null )
				continue;
			
			try{
				logicId = new Integer(id);
			}catch (NumberFormatException e) {
				Designer.logger.error(DesignerMsg.getMessage("InvlaidLogicId_txt"), e);
				logicId = drawingPanel.getProcessMediator().getLogicId();
			}
			
			LogicFig logicGO = (LogicFig)logicMap.get(logicId);
			logicMap.put(logicId,logicGO);
			
			Element connections = logicNode.getChild("connections");
			logicFigConnectibles.add(new ProcessFigConnectibles(logicGO,connections));
		}
		
		nodesIterator = nodes.getChildren("joinbar_node").iterator();
		
		while (nodesIterator.hasNext()) {
			Element logicNode = (Element) nodesIterator.next();
					
			String id = logicNode.getChildTextTrim("id");
			if( id == null )
				continue;
			
			try{
				logicId = new Integer(id);
			}catch (NumberFormatException e) {
				Designer.logger.error("Invalid logic id provided. Id should be integer", e);
				logicId = drawingPanel.getProcessMediator().getLogicId();
			}
			
			JoinBarFig logicGO = (JoinBarFig)logicMap.get(logicId);
			logicMap.put(logicId,logicGO);
			
			Element connections = logicNode.getChild("connections");
			logicFigConnectibles.add(new ProcessFigConnectibles(logicGO,connections));
		}
		
		/**
		 * Loading PROCESS nodes
		 */
		nodesIterator = nodes.getChildren("process_node").iterator();
		while (nodesIterator.hasNext()) {
 			Element processNode  = (Element) nodesIterator.next();
			com.torrovo.nxj.bpm.engine.processMediation.Process subprocess = null;
			
			if( useIds ) {
			
				String id = processNode.getChildTextTrim("id");
				if( id == null )
					continue;
				subprocess = (com.torrovo.nxj.bpm.engine.processMediation.Process) new BPMObjectId(id).dereference(map);
			}
			
			else {
				LabelPath labelPath = getLabelPathFromElement( processNode.getChild("label_path") );
				if( labelPath != null ) {
					labelPath.setType( 3 );
					subprocess = ProcessMediation.getProcessUsingLabelPath(labelPath, map);
				}
			}
			
			DesignerBaseFig processGO = (DesignerBaseFig)this.drawingMediator.getFigFromMap(subprocess);
			
			if( processGO == null )
				continue;
			
			 if( subprocess.getSubprocesses().size() > 0 && !(subprocess instanceof Decision)){
	        	  ((ProcessFig)processGO).setLooks(true);
	         }
			
			Element position = processNode.getChild("position");
			Element pointEle = position.getChild("point");
			Point point = getPointFromElement(pointEle);
			processGO.setPrivateData("_");
			processGO.setLocation(point.x,point.y);
			
			Element sizeEle = processNode.getChild("size");
			if(sizeEle != null) {
				setSizeFromElement(processGO, sizeEle);
				String label = ((FigProcessHolder)processGO).getProcess(drawingPanel).getLabel();
				
				if(processGO instanceof ProcessFig){
					((ProcessFig)processGO).setPrivateData(label,false);
				}else{
					processGO.setPrivateData(label);
				}
			}
			

			Element customDisplayEle = processNode.getChild("custom_display");
			setCustomDisplayFromElement(customDisplayEle, processGO);
			
			if(customDisplayEle != null){
				Element elem_image = customDisplayEle.getChild("image");
				if(processGO instanceof ProcessFig && elem_image != null){
					String path = elem_image.getText();
					if(path != null && path.trim().length() > 0){
						setImageFile((ProcessFig)processGO, drawingMediator, path);
					}
				}
			}
			
			Element connections = processNode.getChild("connections");
			vPendingConnections.add(new ProcessFigConnectibles(processGO,connections));
			
			if(subprocess instanceof Decision)
				continue;
			/*
			 * Decisions take no part in swim lanes.
			 * */
			
			Enumeration swimlanes = ((DesignerEditor)DesignerGlobals.curEditor()).getSwimLanes();
			ProcessTree processTree = drawingPanel.getDrawingMediator().getProcessTree();
			
			//Update swim lanes for the processFig.
			while(swimlanes.hasMoreElements()) {
				SwimLaneFig swimlane = (SwimLaneFig) swimlanes.nextElement();
				if(swimlane.getBounds().intersects(processGO.getBounds())){
					SwimLaneManager.update(processTree, (ProcessFig)processGO, swimlane);
				}
			}	
		}
		
		/**
		 *  Loading connections of the start and process nodes
		 */
		for(int i=0;i<vPendingConnections.size();i++) {
			ProcessFigConnectibles pfc = (ProcessFigConnectibles)vPendingConnections.get(i);
			this.makeConnections(pfc.designerFig,stopMap,null,pfc.connections,p,drawingPanel,logicMap,figIdMapper, useIds);
		}
		
		for(int i=0;i<vPendingConnections.size();i++)
		{
			// Making sure that the newly added edges are having proper route set.
			ProcessFigConnectibles pfc = (ProcessFigConnectibles)vPendingConnections.get(i);
			Iterator iter = pfc.designerFig.getFigEdges().iterator();
			while(iter.hasNext())
			{
				FigEdgePoly edge = (FigEdgePoly) iter.next();
				edge.computeRoute();
			}			
		}
		Iterator iter = logicFigConnectibles.iterator();
		while(iter.hasNext())
		{
			ProcessFigConnectibles pfc = (ProcessFigConnectibles)iter.next();
			boolean tooBigBugPresent = false;
			if( pfc.designerFig instanceof JoinBarFig) {
				int portCount = Integer.parseInt( pfc.connections.getAttributeValue("portCount"));
				int allConnections = pfc.connections.getChildren("connections").size() + vPendingConnections.size();
				tooBigBugPresent = allConnections < portCount;
				portCount = (allConnections < portCount)? allConnections : portCount;
				((JoinBarFig)pfc.designerFig).createConnectionPorts(portCount );
			}
			this.makeConnections(pfc.designerFig,stopMap, null, pfc.connections, p, drawingPanel,logicMap,figIdMapper, useIds);
			if( tooBigBugPresent && pfc.designerFig instanceof JoinBarFig ) {								
				((JoinBarFig)pfc.designerFig).trimConnectionPorts();
			}
		}
		iter = logicFigConnectibles.iterator();
		
		while(iter.hasNext())
		{
			ProcessFigConnectibles pfc = (ProcessFigConnectibles)iter.next();
			Iterator iter2 = pfc.designerFig.getFigEdges().iterator();
			while(iter2.hasNext())
			{
				FigEdgePoly edge = (FigEdgePoly) iter2.next();
				edge.computeRoute();
			}
		}
		
		//go thro all connections, set imp start and end on check if connections needs to be dashed or not
		updateAllConditions( drawingPanel.getProcessMediator(), drawingPanel.getDrawingMediator(), p);
		
		
		/*
		 * note nodes
		 * */
		nodesIterator = nodes.getChildren("note_node").iterator();
		while(nodesIterator.hasNext()){
			Element elem_noteFig = (Element)nodesIterator.next();
			NoteFigNode nfn = (NoteFigNode)new DesignerCmdCreateNode(NoteFigNode.class, true, "Add Note Tool").makeNode();
			NoteFig noteGO = (NoteFig)nfn.getFig();
			noteGO.initFig(elem_noteFig);
			
			//Custom display
			Element customDisplayEle = elem_noteFig.getChild("custom_display");
			setCustomDisplayFromElement(customDisplayEle, noteGO);
			
			Element connections = elem_noteFig.getChild("connections");
			drawingPanel.getEditor().add(noteGO);
			makeConnections(noteGO,stopMap,startGO,connections,p,drawingPanel,logicMap,figIdMapper, useIds);
		}
		
		/*
		 * timer tool nodes
		 * */
		nodesIterator = nodes.getChildren("timer_tool_node").iterator();
		while(nodesIterator.hasNext()){
			Element elem_timerToolFig = (Element)nodesIterator.next();
			TimerToolNode timerToolNode = (TimerToolNode)new DesignerCmdCreateNode(TimerToolNode.class, true, "Timer Tool Node").makeNode();
			FigTimerTool fig = (FigTimerTool)timerToolNode.getFig();
			fig.initFig(elem_timerToolFig);
			
			Element connections = elem_timerToolFig.getChild("connections");
			drawingPanel.getEditor().add(fig);
			
			fig.snapToFigBounds(true);
			makeConnections(fig,stopMap,startGO,connections,p,drawingPanel,logicMap,figIdMapper, useIds);
			//setting expression
			String expression = elem_timerToolFig.getChildTextTrim("expression");
			timerToolNode.getTimerSpec().setScheduleExpression(expression);
			timerToolNode.setText(expression);
			
			Element elem_policyGrp = elem_timerToolFig.getChild("policy_group");
			if(elem_policyGrp != null){
				List list = elem_policyGrp.getChildren("policy");
				if(list != null && list.size() > 0){
					HashSet set_policies = timerToolNode.getTimerExpiredPolicies();
					if(set_policies == null) set_policies = timerToolNode.initializePolicySet();
					
					iter = list.iterator();
					while(iter.hasNext()){
						Element elem_policy = (Element)iter.next();
						String path = elem_policy.getText();
						LabelPath lp = null;
							lp = new LabelPath();
							lp.setType(6);
							lp.setPath(path);
						DesignerPolicy policy = (DesignerPolicy)ProcessMediation.getPolicyUsingLabelPath(lp, this.processMediationMap);
						if(policy !=null) {
							policy.setTimerToolNode(timerToolNode);
							set_policies.add(policy);
						}
					}
				}
			}
			if(timerToolNode.getTimerExpiredPolicies() != null && timerToolNode.getTimerExpiredPolicies().size() != 0)
				timerToolNode.setActive(true, false);
			else{
				timerToolNode.initializePolicySet();
				timerToolNode.setActive(false, false);
			}
		}
} 
else
{
	Designer.logger.error(DesignerMsg.getMessage("DrawingDetailsMissing_txt"));
	return;
}
}

}
