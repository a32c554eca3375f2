package com.torrovo.nxj.bpm.designer;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.RepaintableFig;
import com.torrovo.nxj.bpm.designer.drawing.nodes.TimerToolNode;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerOperand;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.IdentifierMappingException;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import org.jdom.Element;
import org.tigris.gef.presentation.Fig;

/**
 * This Class is used to obtain XML objects of various drawing elements of the process
 * 
 */
public class XMLDrawingManager {

    
	/** reference to the DrawingMediator associated with the designer */
	protected DrawingMediator drawingMediator;
	
	/** Map containing the process mediation objects */
	protected Map processMediationMap;

	/** flag indicating that we are processing the XML of a subprocess; label paths are then made relative to the root process */	
	protected boolean isGettingASubprocess = false;
	
	/** the root process in the currently opened tabbed frame */
    protected com.torrovo.nxj.bpm.engine.processMediation.Process currentRootProcess = null;
    
	
	

    /** Inner class which maps figure ids, qualified by the class of the figure,
     * to drawing figures. */    
    private class FigIdMapper {
    	private HashMap map = new HashMap();
    	
    	public void addToMap(String figId, Fig fig) {
    		map.put(figId+fig.getClass().getName(), fig);
    	}
    	
    	public Fig dereferrenceFig(String figId, Fig figType) {
    		Fig item;

    		Set keys = map.keySet();
    		Iterator iter = keys.iterator();

    		String key = figId+figType.getClass().getName();
    		item = (Fig)map.get(key);

    		if (item != null)
    			return (Fig)item;
    		else
    			return null;
    	}
    }


	 /** @return the XML element describing the given figure, or null if the figure
      * is null, of an unknown type, or a process without a label path */
     public Element convertFigToElement(org.tigris.gef.presentation.Fig fig, boolean useIds) {
         if (fig == null) {
             return null;
         }
         
         if (fig instanceof com.torrovo.nxj.bpm.designer.drawing.graphics.StartFig) {
             com.torrovo.nxj.bpm.designer.drawing.graphics.StartFig startFig = (com.torrovo.nxj.bpm.designer.drawing.graphics.StartFig) fig;
             //Element detailed Information
             Element startNode = new Element("start_node");
             //Element for Size
             startNode.addContent(getSizeElement(startFig));
             //Element for Position
             Element position = new Element("position");
             startNode.addContent(position);
             java.awt.Point gfPoint = startFig.getLocation();
             position.addContent(getPointElement(gfPoint));
             startNode.addContent(getConnectionsElement(startFig, useIds));
             return startNode;
         } else if (fig instanceof com.torrovo.nxj.bpm.designer.drawing.graphics.FigProcessHolder) {
             com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig proFig = (com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig) fig;
             //Element detailed Information
             Element processNode = new Element("process_node");
             //Element for Size
             processNode.addContent(getSizeElement(proFig));
             //Element for Position
             Element position = new Element("position");
             processNode.addContent(position);
             java.awt.Point gfPoint = proFig.getLocation();
             position.addContent(getPointElement(gfPoint));
             //Find out the custom Display
             if (fig instanceof RepaintableFig) {
                 try {
                     Element elem_customDisplay = getCustomDisplayElement(fig);
                     
                     //image file of process figures
                     if( fig instanceof ProcessFig )
                     	elem_customDisplay.addContent( getImageFileElement((ProcessFig)fig, this.drawingMediator ) );    
                     
                     processNode.addContent(elem_customDisplay);
                 } catch (Exception e) {
                 	String errorMsg = "There was an error converting a process figure to xml, " + 
                 	( (com.torrovo.nxj.bpm.designer.drawing.graphics.FigProcessHolder)fig ).getPrivateData();
                 	Designer.logger.error( errorMsg, e );
                 }
             }

             com.torrovo.nxj.bpm.engine.processMediation.Process process = (com.torrovo.nxj.bpm.engine.processMediation.Process) proFig.getMetaObject();
             
             //identify the process by its id or by its label path
             if(useIds){
                 Element idEle = new Element("id");
                 idEle.addContent(process.getId());
                 processNode.addContent(idEle);
             }
             else{
             	LabelPath labelPath = ProcessMediation.getLabelPath(new BPMObjectId(process.getId()), this.processMediationMap);
                 if (labelPath == null) {
                     return null;
                 } else {    
                 	Element labelPathEle = getLabelPathElement(labelPath);
                 	//If we are grabbing a subprocess, the LabelPath needs to be local to the currently
                 	//opened Tree Tab.  Use the root process to calculate a relative LabelPath.
                     if ( isGettingASubprocess ) {
                   	  	LabelPath rootPath = ProcessMediation.getLabelPath(new BPMObjectId(this.currentRootProcess.getId()), this.processMediationMap);
                   	  	labelPathEle = getLabelPathElement(labelPath,rootPath);
                   	}
                   	processNode.addContent(labelPathEle);
                 }    
             }
             processNode.addContent(getConnectionsElement(proFig, useIds));
             return processNode;
         
         } else if (fig instanceof com.torrovo.nxj.bpm.designer.drawing.graphics.StopFig) {
             com.torrovo.nxj.bpm.designer.drawing.graphics.StopFig stopFig = (com.torrovo.nxj.bpm.designer.drawing.graphics.StopFig) fig;
             //Element detailed Information
             Element stopNode = new Element("stop_node");
             //Element for Size
             stopNode.addContent(getSizeElement(stopFig));
             //Element for Position
             Element position = new Element("position");
             stopNode.addContent(position);
             java.awt.Point gfPoint = stopFig.getLocation();
             position.addContent(getPointElement(gfPoint));

             Status status = null;
             
             //id
             if(stopFig.getMetaObject() != null){
                 Element idEle = new Element("id");
                 idEle.addContent(stopFig.getMetaObject().toString());
                 stopNode.addContent(idEle);
                 
                 status = (Status) stopFig.getStatus();
                 
                 Element labelEle = new Element("label");
                 if (status != null) {
                 	
                 	//map the statuses of the root process tree to label paths
                 	com.torrovo.nxj.bpm.engine.processMediation.Process process = DesignerGlobals.getDesignerFrameListener().getTree().getRootProcess();
                 	Map map = DesignerGlobals.getDesignerFrameListener().getTree().getDrawingMediator().getProcessMediationMap();
                 	ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper(map);
                 	HashMap labelPathMap = new HashMap();
                 	
                 	//populate labelpathmap with LabelPaths and correspondingly Status IDs
                    createStatusIDLabelpathMap(process,mapper,map,labelPathMap);
                 	
                 	
                 	//look up the status id of this figure to find its label path
                 	Iterator iLabelPathMap = labelPathMap.keySet().iterator();
                 	String strLabelPath="";
                 	while(iLabelPathMap.hasNext()){
                 		String strKey = iLabelPathMap.next().toString();
                 		String strId = labelPathMap.get(strKey).toString();
                 		if (strId.equals(stopFig.getStatus().getId())){
                 			strLabelPath = strKey;
                 			break;
                 		}
                 	}
                 	                 	
                 	labelEle.addContent(strLabelPath);
                 }
                 else {
                 	labelEle.addContent( "" );
                 }

                 stopNode.addContent(labelEle);
                 
             }
             return stopNode;
         } else if (fig instanceof com.torrovo.nxj.bpm.designer.drawing.graphics.LogicFig) {
             com.torrovo.nxj.bpm.designer.drawing.graphics.LogicFig logicFig = (com.torrovo.nxj.bpm.designer.drawing.graphics.LogicFig) fig;
             //Element detailed Information
             Element logicNode = new Element("logic_node");
             //Element for Size
             logicNode.addContent(getSizeElement(logicFig));
             //Attribute for the logic of the node
             logicNode.setAttribute("logic", logicFig.getPrivateData());
             //Element for Position
             Element position = new Element("position");
             logicNode.addContent(position);
             java.awt.Point gfPoint = logicFig.getLocation();
             position.addContent(getPointElement(gfPoint));
             //Element for the id of the logic node
             if(logicFig.getMetaObject() != null){
                 Element idEle = new Element("id");
                 idEle.addContent(logicFig.getMetaObject().toString());
                 logicNode.addContent(idEle);
             }
             if (fig instanceof RepaintableFig) {
                 try {
                     Element elem_customDisplay = getCustomDisplayElement(fig);
                     logicNode.addContent(elem_customDisplay);
                 } catch (NullPointerException exp) {
                 }
             }
             
             logicNode.addContent(getConnectionsElement(logicFig, useIds));
             return logicNode;
         } else if (fig instanceof com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig) {
             com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig swimFig = (com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig) fig;
             //Element detailed Information
             Element swimNode = new Element("swimlane_node");
             //Element for Size
             swimNode.addContent(getSizeElement(swimFig));
             //Element for Position
             Element position = new Element("position");
             swimNode.addContent(position);
             java.awt.Point gfPoint = swimFig.getLocation();
             position.addContent(getPointElement(gfPoint));

             for (int idx=0; idx<swimFig.getACEs().size(); idx++) {
                 com.torrovo.nxj.bpm.engine.processMediation.ACE swimLaneACE = (com.torrovo.nxj.bpm.engine.processMediation.ACE)swimFig.getACEs().get(idx);
                 Element ace = new Element("ace");
                 ace.setAttribute("name", swimLaneACE.getName());
                 ace.setAttribute("role", swimLaneACE.getRole());
                 ace.setAttribute("type", String.valueOf(swimLaneACE.getType()));
                 if (swimLaneACE.getFilterName() != null) {
                     ace.setAttribute("filterName", swimLaneACE.getFilterName());
                     ace.setAttribute("filterValue", swimLaneACE.getFilterValue());
                 }
                 swimNode.addContent(ace);
             }



             if (swimFig.getUsePolicy()) {
                 Element elem_operandUsed = new Element("operand");
                 DesignerPolicy slfPolicy = swimFig.getPolicy();
                 try {
                     PolicyParameterBean bean;
                     bean = (PolicyParameterBean) slfPolicy.getParameters().get("Name");
                     if (bean == null) {
                         bean = (PolicyParameterBean) slfPolicy.getParameters().get("Operand Value");
                     }
                     BPMObjectId operandId = (BPMObjectId)bean.getProcessMediationObjectId();
                     LabelPath opLP = ProcessMediation.getLabelPath(operandId, processMediationMap);
                     //if label path is null, save literal value
                     if (opLP != null) {
                        if( this.processMediationMap == null ) {
                           Element elem_labelPath = getLabelPathElement( bean.getValue() );
                           elem_operandUsed.addContent(elem_labelPath);     
                        } else {
                           Element elem_labelPath = getLabelPathElement(opLP);
                           elem_operandUsed.addContent(elem_labelPath);                        
                        }
                     	swimNode.addContent(elem_operandUsed);
                     } else {
                        //check for literal                        
                        bean = (PolicyParameterBean) slfPolicy.getParameters().get("Literal Value");
                        Element literalValueElem = new Element("literal");
                        literalValueElem.addContent(bean.getValue());
                        elem_operandUsed.addContent(literalValueElem);
                        swimNode.addContent(elem_operandUsed);
                     }
                 } catch (java.lang.NullPointerException npe) {
                 }

                 //filter operand
                 try {
                     PolicyParameterBean bean;
                     bean = (PolicyParameterBean) slfPolicy.getParameters().get("Filter Operand Value");
                     BPMObjectId operandId = (BPMObjectId)bean.getProcessMediationObjectId();
                     LabelPath opLP = ProcessMediation.getLabelPath(operandId, processMediationMap);
                     
                     Element elem_filterOperand = new Element("filter_operand");
                     if (opLP != null) {
                        if( this.processMediationMap == null ) {
                           Element elem_labelPath = getLabelPathElement( bean.getValue() );
                           elem_filterOperand.addContent(elem_labelPath);     
                        } else {
                           Element elem_labelPath = getLabelPathElement(opLP);
                           elem_filterOperand.addContent(elem_labelPath);                        
                        }
                     	swimNode.addContent(elem_filterOperand);
                        
                     //check for filter literal value
                     } else {
                       bean = (PolicyParameterBean) slfPolicy.getParameters().get("Filter Literal Value");
                       if( bean != null ) {
                          Element literalValueElem = new Element("literal");
                          literalValueElem.addContent(bean.getValue());
                          elem_filterOperand.addContent(literalValueElem);
                           swimNode.addContent(elem_filterOperand);                           
                       }
                     }
                    
                     
                    
                 } catch (java.lang.NullPointerException exc) {
                 }
                     
             }


             return swimNode;
         } else if (fig instanceof com.torrovo.nxj.bpm.designer.drawing.graphics.NoteFig) {
             com.torrovo.nxj.bpm.designer.drawing.graphics.NoteFig noteFig = (com.torrovo.nxj.bpm.designer.drawing.graphics.NoteFig) fig;
             //Element detailed Information
             Element noteFigNode = new Element("note_node");
             //Element for Size
             noteFigNode.addContent(getSizeElement(noteFig));
             //Element for Position
             Element position = new Element("position");
             noteFigNode.addContent(position);
             java.awt.Point gfPoint = noteFig.getLocation();
             position.addContent(getPointElement(gfPoint));
             //Element for the note text
             Element noteValue = new Element("value");
             noteFigNode.addContent(noteValue);
             noteValue.addContent(noteFig.getPrivateData());
             if (fig instanceof RepaintableFig) {
                 Element elem_customDisplay = getCustomDisplayElement(fig);
                 noteFigNode.addContent(elem_customDisplay);
             }
             noteFigNode.addContent(getConnectionsElement(noteFig, useIds));
             return noteFigNode;
         } else if (fig instanceof com.torrovo.nxj.bpm.designer.drawing.graphics.FigActivityTerminator) {
             com.torrovo.nxj.bpm.designer.drawing.graphics.FigActivityTerminator terminatorFig = (com.torrovo.nxj.bpm.designer.drawing.graphics.FigActivityTerminator) fig;
             Element elem_terminator = new Element("activityTerminator_node");
             elem_terminator.addContent(getSizeElement(terminatorFig));
             //Element for Position
             Element position = new Element("position");
             elem_terminator.addContent(position);
             java.awt.Point gfPoint = terminatorFig.getLocation();
             position.addContent(getPointElement(gfPoint));

             Element idEle = new Element("id");
             idEle.addContent(terminatorFig.getMetaObject().toString());
             elem_terminator.addContent(idEle);

             elem_terminator.addContent(getConnectionsElement(terminatorFig, useIds));
             return elem_terminator;
         } else if (fig instanceof com.torrovo.nxj.bpm.designer.drawing.graphics.JoinBarFig) {
             com.torrovo.nxj.bpm.designer.drawing.graphics.JoinBarFig joinBarFig = (com.torrovo.nxj.bpm.designer.drawing.graphics.JoinBarFig) fig;
             //Element detailed Information
             Element joinBarFigNode = new Element("joinbar_node");
             //Element for Size
             joinBarFigNode.addContent(getSizeElement(joinBarFig));
             //Element for Join Type
             joinBarFigNode.setAttribute("logic", joinBarFig.getPrivateData());
             //Element for Position
             Element position = new Element("position");
             java.awt.Point gfPoint = joinBarFig.getLocation();
             position.addContent(getPointElement(gfPoint));
             //add orientation to position
             position.setAttribute( "orientation", String.valueOf( joinBarFig.getOrientation() ) );
             
             joinBarFigNode.addContent(position);
             //id
             if(joinBarFig.getMetaObject() != null){
                 Element idEle = new Element("id");
                 idEle.addContent(joinBarFig.getMetaObject().toString());
                 joinBarFigNode.addContent(idEle);
             }
             //Connections
             joinBarFig.trimConnectionPorts();
             joinBarFigNode.addContent(getConnectionsElement(joinBarFig, useIds));
             return joinBarFigNode;
         }
         else if (fig instanceof com.torrovo.nxj.bpm.designer.drawing.graphics.FigTimerTool) {
             com.torrovo.nxj.bpm.designer.drawing.graphics.FigTimerTool timerToolFig = (com.torrovo.nxj.bpm.designer.drawing.graphics.FigTimerTool) fig;
             
             Element elem_timerTool = new Element("timer_tool_node");
             
             //Element for Size
             elem_timerTool.addContent(getSizeElement(timerToolFig));
             
             //Element for Position
             Element position = new Element("position");
             
             java.awt.Point gfPoint = timerToolFig.getLocation();
             
             //add point element
             position.addContent(getPointElement(gfPoint));
             //add position to timer tool.
             elem_timerTool.addContent(position);
             //Connections
             elem_timerTool.addContent( getConnectionsElement(timerToolFig, useIds) );
             // node owning the timer spec of this figure
             TimerToolNode timerToolNode = (TimerToolNode)timerToolFig.getOwner();
             
             Element elem_timerExpression = new Element("expression");
             elem_timerExpression.setText( timerToolNode.getTimerSpec().getScheduleExpression() );
             elem_timerTool.addContent(elem_timerExpression);         
             
             //Policies
             Element elem_policyGrp = new Element( "policy_group" );
             BPMObjectId policyId = null;
             ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper( this.processMediationMap );
             HashSet set = timerToolNode.getTimerExpiredPolicies();
             Iterator iter;
             DesignerPolicy policy;
             if( set != null && set.size() != 0 ) {
                 for( iter = set.iterator() ; iter.hasNext(); ) {
                   policy = (DesignerPolicy)iter.next();              
                   policyId = new BPMObjectId( policy.getId() );
                   LabelPath lp = ProcessMediation.getLabelPath(policyId, mapper);
                   if( lp != null ) {
                     Element elem_policy = new Element( "policy" );
                     elem_policy.setText( lp.getPath() );
                     elem_policyGrp.addContent( elem_policy );                             
                   }               
                 }             
                 //set policy_group
                 elem_timerTool.addContent(elem_policyGrp);
             }
             
             return elem_timerTool;
         } 
         else {
             return null;
         }
     }

     /** @return the id of the operand with the given label, searched in the process
      * and then in its parents, or null if none is found */
     private  BPMObjectId getOperand(String operandLabel, BPMObjectId processId, Map processMediationMap) {
         boolean found = false;
         DesignerOperand operand = null;
         BPMObjectId operandId = null;
         com.torrovo.nxj.bpm.engine.processMediation.Process process;
         while ((!found) && (processId != null)) {
           process = (com.torrovo.nxj.bpm.engine.processMediation.Process)processId.dereference(com.torrovo.nxj.bpm.engine.processMediation.Process.class, processMediationMap);
           Set setOperands = process.getOperands();
           setOperands.iterator();
           for(Iterator iter = setOperands.iterator(); iter.hasNext() && !found; ) {
                 operandId = (BPMObjectId)iter.next();
                 operand = (DesignerOperand)operandId.dereference(Operand.class, processMediationMap);
                 if (operand.getLabel().compareTo(operandLabel) == 0 ) {
                     found = true;
                     break;
                 }
             }
           if (found) {
             break;
           }
           operandId = null;
           processId = process.getParent();
         }
         return operandId;
     }

     
     private void updateAllConditions( ProcessMediator processMediator, DrawingMediator drawingMediator,
     		com.torrovo.nxj.bpm.engine.processMediation.Process rootProcess ) {
     	drawingMediator.getConditionAdapter().updateAllConditions( processMediator, rootProcess, drawingMediator, true );
     }

     
     /*
      * Method: createStatusIDLabelpathMap
      * Description: populates labelPathMap with status ids and the respected label path as the key,
      * including the statuses of all subprocesses
      */
     public static void createStatusIDLabelpathMap(com.torrovo.nxj.bpm.engine.processMediation.Process process,ClientIdToLabelPathMapper mapper, Map map, Map labelPathMap){
     	for(Iterator iterator = process.getStatuses().iterator(); iterator.hasNext();){
    		
    		BPMObjectId id = (BPMObjectId)iterator.next();
    		if(id == null){
    			continue;
    		}
    		LabelPath labelPath = null;
    		try{
    			labelPath = mapper.getLabelPath(id);
    		} catch(IdentifierMappingException e) {
    			String msg = DesignerMsg.getMessage("NoLabelPathForId_fmt",new Object[]{id});
    			Designer.logger.error(msg);
    		}
    		if(labelPath == null){
    			continue;
    		}
    		labelPathMap.put(labelPath.getPath(), id);
    	}
    	

    	for (Iterator i = process.getSubprocesses().iterator() ; i.hasNext() ;

    	) {
    		BPMObjectId processId = (BPMObjectId)i.next();
    		if(processId == null){
    			continue;
    		}
    		com.torrovo.nxj.bpm.engine.processMediation.Process subprocess = null;
    		try{
    			subprocess = (com.torrovo.nxj.bpm.engine.processMediation.Process) processId.dereference(com.torrovo.nxj.bpm.engine.processMediation.Process.class, map);
    		}catch( com.torrovo.nxj.bpm.util.ObjectDereferencingException odex ) {
    			Designer.logger.error( DesignerMsg.getMessage( "DeferencingIdError_fmt", new Object[]{ processId } ) , odex );
    		}
    		if(subprocess == null){
    			continue;
    		}
    		createStatusIDLabelpathMap(subprocess, mapper, map, labelPathMap);
    	}
    }

}
