package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.ProcessMediation;
import com.torrovo.nxj.bpm.designer.ProcessMediator;
import com.torrovo.nxj.bpm.designer.StopNodeChangeConditionBean;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerBaseEdge;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerFigEdgePoly;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigDecision;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigProcessHolder;
import com.torrovo.nxj.bpm.designer.drawing.graphics.JoinBarFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.LogicFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.StartFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.StopFig;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessChangeCondition;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessCondition;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessConditionConjunction;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessConditionDisjunction;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessConditionInversion;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessHasStatusCondition;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessPrecondition;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessStateChange;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessStateEqualsCondition;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessStatusAddition;
import com.torrovo.nxj.bpm.engine.processMediation.Status;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.tigris.gef.base.Editor;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;

/**
 * Turns the drawing of a process, its figs and the edges between them, into the engine's
 * preconditions and change conditions. It also negates conditions for NOT logic figs.
 */
public class ConditionAdapter {
  
  public String STATE_CONDITION = "state_condition:";
  public String STATUS_CONDITION = "status_condition:";

  /**
   * Returns every edge on every connection port, incoming and outgoing alike. An edge attached to
   * two ports of the fig, such as a self-loop, appears twice. A null fig gives an empty vector.
   */
  public static Vector getAttachedLinesToMe(DesignerBaseFig fig) {
    Vector attachedLines = new Vector();

    if (fig == null)
      return attachedLines;

    for (int portIndex = 0; portIndex < fig.getConnectionPorts().length; portIndex++)
    	for (Enumeration edges = fig.getPort(portIndex).getEdges().elements(); edges.hasMoreElements();) {
          DesignerBaseEdge edge = (DesignerBaseEdge) edges.nextElement();
          attachedLines.add(edge);
        }

    return attachedLines;
  }

  // Collects the edges of the fig whose source port is the given port.
  public static Vector getAttachedLinesToMe(DesignerBaseFig fig, int portIndex) {
    Vector attachedLines = new Vector();

    int i = 0;

    for (Iterator iter = fig.getFigEdges().iterator(); iter.hasNext();) { 
      // Every edge of the fig is cast to DesignerFigEdgePoly; another edge type fails the cast.
      DesignerFigEdgePoly edge = (DesignerFigEdgePoly) iter.next();
      Fig figPort = fig.getPortFig(portIndex);

      if (edge.getSourcePortFig() == figPort) {
        attachedLines.add(edge);
      }
    }

    return attachedLines;
  }

  /**
   * For a process fig, rebuilds its preconditions from the figs feeding into it. For any other
   * fig, it moves on to the figs its edges lead to until process figs are reached.
   */
  private void updatePrecondition(Process rootProcess, DesignerBaseFig fig) {
    
    if (fig instanceof FigProcessHolder) // If this fig is a process with some connected conditions...
    {
    	Set conditions = createRecursiveCondition(fig, rootProcess);

      if (conditions != null) {
        Process processToStart = (Process) ((FigProcessHolder) fig).getMetaObject();
        Set preconditions = new HashSet();
        
        for (Iterator iterator = conditions.iterator(); iterator.hasNext();) {
          ProcessCondition condition = (ProcessCondition) iterator.next();
          if (condition != null) {
            preconditions.add(new ProcessPrecondition(condition)); 
          }
        }
        
        // This replaces rather than merges the existing preconditions. An empty condition set
        // leaves the process with none.
        processToStart.setPreconditions(preconditions);
      }
    }
    else // ...else repeat this process recursively for every fig that is linked to this fig
    {
      Vector attachedLines = getAttachedLinesToMe(fig);

      DesignerBaseEdge conEdge = null;
      FigEdge fe = null;
      Fig endNode = null;
      
      for (Enumeration en = attachedLines.elements(); en.hasMoreElements();) {
        conEdge = (DesignerBaseEdge) en.nextElement();
        fe = conEdge.getLine();
        endNode = fe.getDestFigNode();
        
        // Self-loops are skipped so a fig does not revisit itself.
        if (endNode != fig)
          updatePrecondition(rootProcess, (DesignerBaseFig) endNode);
      }
    }
  }
  
  /**
   * Recomputes the preconditions of whatever the edge leads to.
   */
  public void updatePrecondition(Process rootProcess, FigEdge fe) {
    Fig endNode = fe.getDestFigNode();
    updatePrecondition(rootProcess, (DesignerBaseFig) endNode);
  }
  
  /**
   * Recomputes change conditions on both ends of the connection.
   */
  public void updateChangeCondition(Process rootProcess, DrawingMediator drawingMediator, ProcessMediator processMediator, FigEdge connection) {
    // Connections that leave a FigDecision change nothing.
    Fig start = connection.getSourceFigNode();
    
    // This is implemented so that we don't make it all the way down a chain of edges all
    // pointing into a LogicFig, if it is set to AND, and there is a missing connection
    // to that LogicFig somewhere

    if (start instanceof FigDecision)
      return;

    // Logic and join figs only pass conditions on once they have at least one incoming and one
    // outgoing edge.
    if ((start instanceof LogicFig) || (start instanceof JoinBarFig)) {
      Vector vAttachedLines = getAttachedLinesToMe((DesignerBaseFig) start);
      
      if (!isValidConnection(vAttachedLines, start)) {
        return;
      }
    }

    // Continue the standard tree traversal algorithm
    updateChangeCondition(rootProcess, drawingMediator, processMediator, start);
    Fig stop = connection.getDestFigNode();
    updateChangeCondition(rootProcess, drawingMediator, processMediator, stop);
  }
  
  /**
   * Rebuilds the change conditions that move a process to STATE_FINISHED. A process fig gets its
   * own outgoing status conditions, combined with its subprocess stop nodes when it has
   * subprocesses. A stop fig updates rootProcess. Logic and join figs pass the update on to the
   * process and stop figs they lead to.
   */
  public void updateChangeCondition(Process rootProcess, DrawingMediator drawingMediator, ProcessMediator processMediator, Fig fig) {
    if (fig instanceof FigProcessHolder && !(fig instanceof FigDecision)) // If this fig is a process with some condition...
    {
      // ...then compute the condition, and if it exists, set it
      Process processToEnd = (Process) ((FigProcessHolder) fig).getMetaObject();
      // Existing change conditions are dropped first. The process keeps none when no condition
      // results or when its subprocess drawing is not found.
      processToEnd.setChangeConditions(new HashSet());

      Object o = null;
      ProcessCondition condition1 = createChangeCondition(fig);

      ProcessCondition condition2 = null;
      
      // If we are processing a parent process ...            
      if (processToEnd.getSubprocesses().size() > 0) {
      	DefaultMutableTreeNode parentProcessNode = processMediator.getProcessNode();
        DefaultMutableTreeNode subprocessesNode = ProcessTree.getSubprocessesNode(parentProcessNode);
        DefaultMutableTreeNode treeNode = null;
      	// Finds the tree node of this process among the subprocesses of the current process node.
      	// Its drawing panel holds the subprocess stop nodes.
      	for (Enumeration en = subprocessesNode.children(); en.hasMoreElements();) {
      		treeNode = (DefaultMutableTreeNode) en.nextElement();
      		Object object = treeNode.getUserObject();
      		if (object.equals(processToEnd))
      			break;
      	}
      	
        DrawingPanel drawingPanel = drawingMediator.getFromDrawingPanelMap(treeNode);
        if (drawingPanel == null)
        	return;
        
        // ...for each of its subprocesses, look in the subprocess' node to find stop nodes...
        HashSet compiledStopNodeConditions = new HashSet();
        
        for(Enumeration en = drawingPanel.getEditor().figs(); en.hasMoreElements(); ) {
          Set set;
          Fig f = (Fig) en.nextElement();

        	if ((f != null) && (f instanceof StopFig)) { 
        		// ...and add the recursive change conditions for all stop nodes to this collection
        		set = createRecursiveCondition((DesignerBaseFig) f, processToEnd);
        		
        		if (set!=null) {
        			for (Iterator iSet = set.iterator(); iSet.hasNext();) {
        				compiledStopNodeConditions.add(iSet.next());
        			}
        		}
        	}
        }
            
        // The conditions in set are OR'd together - store into condition2
        if (compiledStopNodeConditions.size() > 1)
          condition2 = new ProcessConditionDisjunction(compiledStopNodeConditions);
        else if (compiledStopNodeConditions.size() == 1)
          condition2 = (ProcessCondition) compiledStopNodeConditions.iterator().next();

        // AND condition1 and the OR'ed collection of conditions2, and make a conjunction
        if (condition1 != null && condition2 != null) {
          // Both must hold: condition1 from this fig's status edges, and condition2, the OR of
          // every stop node in the subprocess drawing. Example: status edge S and stop nodes
          // reached via A or B give S AND (A OR B).
          Set set = new HashSet();
          set.add(condition1);
          set.add(condition2);
          o = new ProcessConditionConjunction(set);
        }
        else if (condition1 != null)
          o = condition1;
        else if (condition2 != null)
          o = condition2;
      }
      else
        o = condition1;
      
      if (o != null) {
        ProcessStateChange processStateChange = new ProcessStateChange(Process.STATE_FINISHED);

        // A top-level OR is split, so A OR B becomes two change conditions, either of which
        // finishes the process.
        if (o instanceof ProcessConditionDisjunction) {
          // each part of a disjunction becomes its own change condition
          ProcessConditionDisjunction pcd = (ProcessConditionDisjunction) o;

          for (Iterator iter = pcd.getConditions().iterator(); iter.hasNext();) {
            ProcessCondition pc = (ProcessCondition) iter.next();
            ProcessChangeCondition pcc = new ProcessChangeCondition(pc,
                processStateChange);
            processToEnd.addChangeCondition(pcc);
          }
        } else {
          ProcessChangeCondition pcc = new ProcessChangeCondition(
              (ProcessCondition) o, processStateChange);
          processToEnd.addChangeCondition(pcc);
        }
      }
    }
    else if (fig instanceof StopFig) { // else, if this is an actual stop node...
    	// Every stop fig in the panel is gathered, so calling this for any one of them gives the
    	// same result for rootProcess.
    	Process processToEnd = rootProcess;
      processToEnd.setChangeConditions(new HashSet());

      Object o = null;

      ProcessCondition condition1 = null;

      // drawingPanel gets the current drawing panel that this stop node is found in
      DrawingPanel drawingPanel = drawingMediator.getDrawingPanel(fig);
      
      // ...look in this panel to find all stop nodes...
      HashSet compiledStopNodeConditions = new HashSet();
      
      for(Enumeration en = drawingPanel.getEditor().figs(); en.hasMoreElements(); ) {
        Set set;
        Fig f = (Fig) en.nextElement();

        if ((f != null) && (f instanceof StopFig)) { 
        	// ...and add the recursive change conditions for all stop nodes to this collection
        	StopFig stopFig = (StopFig) f;
        	set = createRecursiveCondition((DesignerBaseFig) f, processToEnd);

        	if (set!=null) {
        		for (Iterator iSet = set.iterator(); iSet.hasNext();) {
        			compiledStopNodeConditions.add(iSet.next());
        		}
        	}
        }
      }

      // The conditions in set are OR'd together - store into condition1
      if (compiledStopNodeConditions.size() > 1)
        condition1 = new ProcessConditionDisjunction(compiledStopNodeConditions);
      else if (compiledStopNodeConditions.size() == 1)
        condition1 = (ProcessCondition) compiledStopNodeConditions.iterator().next();

      
      // Get the parent figProcessHolder of the current stop node (if any) via drawingMediator
      FigProcessHolder parentFigProcessHolder = (FigProcessHolder) drawingMediator.getFigFromMap(processToEnd);

      ProcessCondition condition2 = null;
      
      if (parentFigProcessHolder!=null)
      {
      // -> if it exists AND the current process has no subprocesses
        if (processToEnd.getSubprocesses().isEmpty())
        {
        	// use the parent figprocessholder's change condition as condition2
        	condition2 = createChangeCondition((DesignerBaseFig) parentFigProcessHolder);
        }
      }

      // AND condition1 and condition2, and make a conjunction
      if (condition1 != null && condition2 != null) {
        Set set = new HashSet();
        set.add(condition1);
        set.add(condition2);
        o = new ProcessConditionConjunction(set);
      }
      else if (condition1 != null)
        o = condition1;
      else if (condition2 != null)
        o = condition2;

      if (o != null) {
        ProcessStateChange processStateChange = new ProcessStateChange(Process.STATE_FINISHED);

        // As above, each part of a top-level OR becomes its own change condition to
        // STATE_FINISHED.
        if (o instanceof ProcessConditionDisjunction) {
          // each part of a disjunction becomes its own change condition
          ProcessConditionDisjunction pcd = (ProcessConditionDisjunction) o;

          for (Iterator iter = pcd.getConditions().iterator(); iter.hasNext();) {
            ProcessCondition pc = (ProcessCondition) iter.next();
            ProcessChangeCondition pcc = new ProcessChangeCondition(pc,
                processStateChange);
            processToEnd.addChangeCondition(pcc);
          }
        } else {
          ProcessChangeCondition pcc = new ProcessChangeCondition(
              (ProcessCondition) o, processStateChange);
          processToEnd.addChangeCondition(pcc);
        }
      }
    }
    // FigDecisions are ignored
    else if (fig instanceof LogicFig || fig instanceof JoinBarFig){  // else, if this is a logic fig...
      Vector vEdges = getAttachedLinesToMe((DesignerBaseFig) fig);
      DesignerBaseEdge conEdge = null;
      FigEdge fe = null;
      Fig endNode = null;

      for (Iterator iter = vEdges.iterator(); iter.hasNext();) {
        conEdge = (DesignerBaseEdge) iter.next();
        fe = conEdge.getLine();
        endNode = fe.getDestFigNode();
        
        // Only follow the edges of a fig that has both incoming and outgoing connections
        if (isValidConnection(vEdges, fig))
        {
          // If the endNode is not the same as the current node, and the node we're
          // ending at is a FigProcessHolder...
          if (endNode != fig && endNode instanceof FigProcessHolder) {
            updatePrecondition(rootProcess, (DesignerBaseFig) endNode);
          }
          // ...else, if the endNode is not the same as the current node, and the
          // node we're ending at is a StopFig...
          else if (endNode != fig && endNode instanceof StopFig) {
            updateChangeCondition(rootProcess, drawingMediator, processMediator, endNode);
          }
        }
      }
    }
  }
  
  
  
  /**
   * For every process with subprocesses, turns each stop-node status recorded in the bean into a
   * change condition that adds that status. Ones the process already holds are skipped.
   */
  public void createLabeledStopNodeConditions(Map processMediationMap, StopNodeChangeConditionBean ccBean) {

  	for(Iterator iter = processMediationMap.values().iterator(); iter.hasNext(); ) {
  		Object obj = iter.next();
        if (obj instanceof Process) {
        	Process process = (Process) obj;

        	// Don't run this on leaf processes
        	if (!(process.getSubprocesses().isEmpty())) {

				HashMap hmStopConditions = null;

				// A NullPointerException from the bean is treated as no stop-node conditions for
				// this process.
				try {
					hmStopConditions = ccBean.getStopNodeChangeConditions(process);
        		} catch (NullPointerException e) {
					hmStopConditions = null;
        		}
	
        		if (hmStopConditions!=null && hmStopConditions.size()>0) {
        			for(Iterator iterate = hmStopConditions.keySet().iterator(); iterate.hasNext(); ) {
        				Status status = (Status) iterate.next();
        				ProcessCondition pc = (ProcessCondition) hmStopConditions.get(status);
        				
                        ProcessStatusAddition psa = new ProcessStatusAddition(new BPMObjectId(status.getId()));
                        
						ProcessChangeCondition pcc = new ProcessChangeCondition(pc,	psa);

						// Check to see if we already have this change condition
						boolean found = false;

						// sameAs keeps repeated calls from adding the same status change twice.
						for(Iterator iChangeConditions = process.getChangeConditions().iterator(); iChangeConditions.hasNext(); ) {
							ProcessChangeCondition processChangeCondition = (ProcessChangeCondition) iChangeConditions.next();

							// If we do, break out of the loop
							if (processChangeCondition.sameAs(pcc)) {
								found = true;
								break;
							}
						}
						
						// ... otherwise - add it into the process
						if (!found) {
							process.addChangeCondition(pcc);
						}
                     }
        		}
        	}
        }
   	}
  }

  /**
   * Returns the figs the fig's edges lead to, excluding the fig itself. As a set, a fig reached by
   * several edges appears once.
   */
  private Set getFigsConnectedToMe(DesignerBaseFig fig)
  {
    Set figs = new HashSet();

    Vector attachedLines = getAttachedLinesToMe(fig);

    FigEdge fe = null;
    Fig endNode = null;

    for (Enumeration en = attachedLines.elements(); en.hasMoreElements();) {
      fe = (FigEdge) en.nextElement();
      endNode = fe.getDestFigNode();

      if (endNode != fig)
    	  figs.add(endNode);
    }

    return figs;
  }
  
  /**
   * Builds one condition per incoming edge of fig. A start fig gives rootProcess started, and a
   * process fig gives that process finished. Logic and join figs recurse into their own inputs.
   * Returns null for any fig that is not a process, stop, logic or join fig.
   */
  private Set createRecursiveCondition(DesignerBaseFig fig, Process rootProcess) {
  	Set conditions = new HashSet();
    ProcessCondition condition;
  	Vector attachedLines = getAttachedLinesToMe(fig);
    DesignerBaseEdge conEdge = null;
    FigEdge fe = null;

    // ANDed and ORed conditions get added to conditions and returned at the end of the method.
    // An edge met a second time (a loop on this fig) is recognized by the unchanged size of lines.
    Set lines = new HashSet();
    int linesSize = lines.size();
    int linesSizeStore = lines.size();

    for( int i = 0; i < attachedLines.size(); i++ )
  	{
  		conEdge = (DesignerBaseEdge) attachedLines.get(i);
        
        boolean sameLine = false;
        linesSizeStore = lines.size();

    	fe = conEdge.getLine();

        lines.add(fe);

        linesSize = lines.size();
        
        // An edge met a second time leaves the size of lines unchanged. Only the self-loop branch
        // below checks sameLine, so a self-loop attached to two ports adds its condition once.
        if (linesSizeStore==linesSize)
        	sameLine=true;

        Fig startNode = fe.getSourceFigNode();
        Fig endNode = fe.getDestFigNode();

      if (startNode != fig) {
        if (startNode instanceof StartFig){
    		condition = new ProcessStateEqualsCondition(rootProcess.getId(), Process.STATE_STARTED);
            conditions.add(condition);
        }
        else if (startNode instanceof LogicFig) {
        	Set set = createRecursiveCondition((DesignerBaseFig) startNode, rootProcess);

            String logic = ((LogicFig) startNode).getPrivateData();

            // "OR" and "AND" combine the inputs, and any other value is treated as NOT. An OR or
            // AND with no inputs adds nothing.
            if( logic.equals("OR")){            	
            	if (set.size()>=1)
            		conditions.add(new ProcessConditionDisjunction(set));
			}
    		else if (logic.equals("AND")){
    			if (set.size()>=1)
    				conditions.add(new ProcessConditionConjunction(set));
    		}
    		else {
    			negateCondition(set, conditions);  // NOT
    		}
        }
        else if (startNode instanceof JoinBarFig) {
        	Set set = createRecursiveCondition((DesignerBaseFig) startNode, rootProcess);

          String logic = ((JoinBarFig) startNode).getPrivateData();
          
          // A join bar only combines on "AND"; any other value adds nothing from it.
          if(logic.equals("AND")){
          	if (set.size()>=1)
          		conditions.add(new ProcessConditionConjunction(set));
          }

        }
    	else if (startNode instanceof FigProcessHolder) {
    		// Example: an edge from process P carrying status S yields has status S AND P
    		// finished.
    		if( conEdge.getProcessMediationObject() != null && conEdge.getProcessMediationObject() instanceof Status){
	            Process process = (Process) ((DesignerBaseFig) fe.getSourceFigNode())
		  		.getMetaObject();
				ProcessHasStatusCondition condition2 =  new ProcessHasStatusCondition(process.getId(), conEdge.getProcessMediationObject().getId());
				ProcessCondition condition3 = new ProcessStateEqualsCondition(process.getId(), Process.STATE_FINISHED);
              Set conjConds = new HashSet();
              conjConds.add(condition2);
              conjConds.add(condition3);
              conditions.add(new ProcessConditionConjunction(conjConds));
    		}else{
                Process process = (Process) ((DesignerBaseFig) fe.getSourceFigNode())
		  		.getMetaObject();
				condition = new ProcessStateEqualsCondition(process.getId(), Process.STATE_FINISHED);
				conditions.add(condition);
    		}
    	}
      }

      // A self-loop on a process fig makes that process's own finish a condition. If the edge
      // carries a status, having that status is required too.
      if (startNode == fig && startNode == endNode && sameLine == false) {
        if( conEdge.getProcessMediationObject() != null && conEdge.getProcessMediationObject() instanceof Status){
          Process process = (Process) ((DesignerBaseFig) fe.getSourceFigNode())
          .getMetaObject();
          ProcessHasStatusCondition condition2 =  new ProcessHasStatusCondition(process.getId(), conEdge.getProcessMediationObject().getId());
          ProcessCondition condition3 = new ProcessStateEqualsCondition(process.getId(), Process.STATE_FINISHED);
          Set conjConds = new HashSet();
          conjConds.add(condition2);
          conjConds.add(condition3);
          conditions.add(new ProcessConditionConjunction(conjConds));
        }else{
          Process process = (Process) ((DesignerBaseFig) fe.getSourceFigNode())
          .getMetaObject();
          condition = new ProcessStateEqualsCondition(process.getId(), Process.STATE_FINISHED);
          conditions.add(condition);
        }
      }
      }
    if ((fig instanceof FigProcessHolder) || (fig instanceof StopFig) || (fig instanceof LogicFig) || fig instanceof JoinBarFig) {
      return conditions;
    }
    else return null;
  }
  
  /**
   * Returns the status conditions on the fig's outgoing edges: one as it is, several OR-ed, and
   * none as null. Stop figs, decision figs and non-process figs give null.
   */
  public ProcessCondition createChangeCondition(Fig fig){
  	if (fig instanceof StopFig)
  		return null; 

  	if (fig instanceof FigProcessHolder && !(fig instanceof FigDecision))
  	{
  		Set conditions = new HashSet();
  		Vector attachedLines = getAttachedLinesToMe((DesignerBaseFig) fig);
  		DesignerBaseEdge conEdge;
  		FigEdge fe = null;
  		Fig endNode;
  		// ORed status conditions get added to conditions and returned at the end of the method.
  		Set lines = new HashSet();
  		int linesSize = lines.size();
  		int linesSizeStore = lines.size();

    for( int i = 0; i < attachedLines.size(); i++ )
  		{
  			conEdge = (DesignerBaseEdge) attachedLines.elementAt(i);
  			Fig startNode = conEdge.getLine().getSourceFigNode();
  			endNode = conEdge.getLine().getDestFigNode();
  			
        boolean sameLine = false;
        linesSizeStore = lines.size();
        
  			fe = (FigEdge) conEdge.getLine();

        lines.add(fe);
        
        linesSize = lines.size();
        
        if (linesSizeStore==linesSize)
        	sameLine=true;

  			if( startNode == fig && conEdge.getProcessMediationObject() != null && conEdge.getProcessMediationObject() instanceof Status ){
		  		Process process = (Process) ((FigProcessHolder) conEdge.getLine().getSourceFigNode()).getMetaObject();
		  		ProcessHasStatusCondition condition2 = new ProcessHasStatusCondition(process.getId(), conEdge.getProcessMediationObject().getId());
		  		// An edge listed twice adds its status only once.
		  		if (!sameLine) 
		  			conditions.add(condition2);
		  	}
  		}
    
    
  		Process processToEnd = (Process) ((FigProcessHolder) fig).getMetaObject();

  		if (conditions.size()>1){
  			ProcessConditionDisjunction disjunction = new ProcessConditionDisjunction(conditions);
  			return disjunction;
  		}
  		else if (conditions.size()==1){
  			return (ProcessCondition) conditions.iterator().next();
  		}
  		else return null;
  	}
  	else return null;
  }
  
  public void updateAllConditions(ProcessMediator processMediator, Process rootProcess, DrawingMediator drawingMediator)  {
  	updateAllConditions(processMediator, rootProcess, drawingMediator, false);
  }

  /**
   * With includeAllDrawingPanels, every drawing panel under the root is updated with its own
   * process and mediator. Otherwise only the current editor is updated, using the given
   * rootProcess and processMediator.
   */
  public void updateAllConditions(ProcessMediator processMediator, Process rootProcess, DrawingMediator drawingMediator, boolean includeAllDrawingPanels) {
  	if (includeAllDrawingPanels) {
  		Vector vDrawingPanels = new Vector();
  		DrawingPanel dp;
  		DrawingMediator.getAllDrawingPanels(drawingMediator
  			.getFromDrawingPanelMap(drawingMediator.getProcessTree().getRootNode()),
  			vDrawingPanels);
  		
  		for (Iterator iter = vDrawingPanels.iterator(); iter.hasNext();) {
  			dp = (DrawingPanel) iter.next();
  			
  			updateAllConditions(drawingMediator.getProcessFromMap(dp),
  				drawingMediator, dp.getProcessMediator(), dp.getEditor());
  		}
  	}
  	else {
  	  updateAllConditions(rootProcess, drawingMediator, processMediator,
  		DesignerGlobals.curEditor());
  	}
  }
      
  private void updateAllConditions(Process rootProcess, DrawingMediator drawingMediator, ProcessMediator processMediator,
    Editor editor)  {
    Fig fig;
    for (Enumeration en = editor.figs(); en.hasMoreElements();) {
      fig = (Fig) en.nextElement();

      // For each process fig, preconditions are built before change conditions. Only process and
      // stop figs start an update.
      if (fig instanceof FigProcessHolder) {
        updatePrecondition(rootProcess, (DesignerBaseFig) fig);
      	updateChangeCondition(rootProcess, drawingMediator, processMediator, fig);
      }
      else if (fig instanceof StopFig) {
      	updateChangeCondition(rootProcess, drawingMediator, processMediator, fig);
      }
    }
  }  

  /**
   * Returns false for an empty vector and for a fig with edges in one direction only.
   */
  public boolean isValidConnection(Vector vAttachedLines, Fig centerFig) {
    // True once the fig has at least one incoming and one outgoing edge
    FigEdge edge;
    boolean in = false;
    boolean out = false;
    for (Enumeration attachedLines = vAttachedLines.elements(); attachedLines
        .hasMoreElements();) {
    	edge = ((DesignerBaseEdge) attachedLines.nextElement()).getLine();

    	if (!in && edge.getDestFigNode().equals(centerFig))
    		in = true;
    	
    	if (!out && edge.getSourceFigNode().equals(centerFig))
    		out = true;
      
      if (in && out)
        return true;
    }

    return false;
  }
  
  public static void removeChangeConditions(Process process, Vector vStatuses) {
  	// Clears all change conditions of this process; vStatuses is not used
    process.setChangeConditions(new HashSet());
  }

  /**
   * Negates the first condition of conditionSetToAnalyze, storing the
   * result in the conditions set. So, for example, if that condition is a
   * single unary condition, U, this method will add the negation of U to
   * "conditions"
   * 
   * @param conditionSetToAnalyze
   * @param conditions
   */
  private void negateCondition(Set conditionSetToAnalyze, Set conditions) {

    // Only the first element of the set is read. An empty set adds nothing, and so does a
    // condition type not handled below.
    Iterator iterMain = conditionSetToAnalyze.iterator();
    if (iterMain.hasNext()) {
      ProcessCondition content = ((ProcessCondition) iterMain.next());

    if (content instanceof ProcessStateEqualsCondition || ((Object) content instanceof ProcessHasStatusCondition)) {
      // if the logic figure has only one item controlling it, then add an
      // inverted condition to the item
      conditions.add(new ProcessConditionInversion(content)); 
      return;
    }
   
    
    // get the conjunction conditions to get a list of the conditions
    if ((Object) content instanceof ProcessConditionConjunction) {
   
      ProcessConditionConjunction pcc = (ProcessConditionConjunction) (Object) content;

      HashSet innerConditions = (HashSet) pcc.getConditions();
  
      Iterator iter = innerConditions.iterator();
  
      // The first element decides the form. If it is a set, every element is taken to be a set and
      // negated on its own, and the results are OR-ed, following De Morgan.
      if (innerConditions.iterator().next() instanceof HashSet) {
        // if the negation is going over the subsets of a conjunction, then
        // distribute the negation
        HashSet negatedCondition = new HashSet();
        while (iter.hasNext()) {
          Set item = (Set) iter.next();
          negateCondition(item, negatedCondition );
        }
        conditions.add(new ProcessConditionDisjunction(negatedCondition));
      } else {
        // special case: a status condition ANDed with a process state condition
        Object p1 = (ProcessCondition) iter.next();
        // p2 is null when the conjunction holds a single condition, which sends it to the common
        // case.
        Object p2 = iter.hasNext() ? (ProcessCondition) iter.next() : null;

        // Only the status part is inverted. Example: NOT(has status S AND finished) becomes (NOT
        // has status S) AND finished, so the result still requires the process to have finished.
        if (p1 instanceof ProcessHasStatusCondition && p2 instanceof ProcessStateEqualsCondition || 
            p2 instanceof ProcessHasStatusCondition && p1 instanceof ProcessStateEqualsCondition) {
          
          if (p1 instanceof ProcessHasStatusCondition) {
            p1 = new ProcessConditionInversion((ProcessCondition) p1);
        } else { 
            p2 = new ProcessConditionInversion((ProcessCondition) p2);
        }
          
          HashSet newSet = new HashSet();
          newSet.add(p1);
          newSet.add(p2);
          
          conditions.add(new ProcessConditionConjunction(newSet));
        } else {
          // common case: if negation is going over the atoms of a conjunction
          // condition then use a disjunction of all negated atoms
          iter = innerConditions.iterator();
          HashSet negatedCondition = new HashSet();
          while (iter.hasNext()) {
            ProcessCondition cond = (ProcessCondition) iter.next();
            HashSet newSet = new HashSet();
            newSet.add(cond);
            negateCondition(newSet, negatedCondition);
          }
          conditions.add(new ProcessConditionDisjunction(negatedCondition));
        }
      }
    } else if (content instanceof ProcessConditionDisjunction) {
      
      ProcessConditionDisjunction pcc = (ProcessConditionDisjunction) content;
      
      HashSet innerConditions = (HashSet) pcc.getConditions();

      Iterator iter = innerConditions.iterator();

      if (innerConditions.iterator().next() instanceof HashSet) {
        // if the negation is going over the subsets of a disjunction, then
        // distribute the negation
        HashSet negatedCondition = new HashSet();
        while (iter.hasNext()) {
          Set item = (Set) iter.next();
          negateCondition(item, negatedCondition);
        }
        conditions.add(new ProcessConditionConjunction(negatedCondition));
      } else{

        Object p1 = (ProcessCondition) iter.next();
        Object p2 = iter.hasNext() ? (ProcessCondition) iter.next() : null;
        
        // Only the status part is inverted here as well. Example: NOT(has status S OR finished)
        // becomes (NOT has status S) OR finished.
        if (p1 instanceof ProcessHasStatusCondition && p2 instanceof ProcessStateEqualsCondition || 
            p2 instanceof ProcessHasStatusCondition && p1 instanceof ProcessStateEqualsCondition) {
          
          if (p1 instanceof ProcessHasStatusCondition) {
            p1 = new ProcessConditionInversion((ProcessCondition) p1);
          } else { 
            p2 = new ProcessConditionInversion((ProcessCondition) p2);
          }
          
          HashSet newSet = new HashSet();
          newSet.add(p1);
          newSet.add(p2);
          
          conditions.add(new ProcessConditionDisjunction(newSet));
        } else {
          // common case: if negation is going over the atoms of a disjunction
          // condition then use a conjunction of all negated atoms
          iter = innerConditions.iterator();
          HashSet negatedCondition = new HashSet();
          while (iter.hasNext()) {
            ProcessCondition cond = (ProcessCondition) iter.next();
            HashSet newSet = new HashSet();
            newSet.add(cond);
            negateCondition(newSet, negatedCondition);
          }
          conditions.add(new ProcessConditionConjunction(negatedCondition));
        }
      }
    } else if ((Object) content instanceof ProcessConditionInversion) {
        // if the component is already an inversion, then use its inner condition
        ProcessConditionInversion pcc = (ProcessConditionInversion) (Object) content;

        ProcessCondition cond = (ProcessCondition) (Object) pcc.getCondition();

        // Double negation: the inner condition is added with no wrapper.
        conditions.add(cond);
    }
    }
  }  

  /**
   * Negates a condition like negateCondition, but inside a conjunction or disjunction it inverts
   * the first status condition it finds instead of negating every part.
   */
  private void negateCondition3(Set conditionSetToAnalyze, Set conditions) {

    ProcessCondition content = ((ProcessCondition) conditionSetToAnalyze
        .iterator().next());

    ProcessCondition phsc = null;

    if ((Object) content instanceof ProcessHasStatusCondition) {
      // if the logic figure has only one item controlling it, then add an
      // inverted condition to the item
      conditions.add(new ProcessConditionInversion(content)); 

    } else if ((Object) content instanceof ProcessConditionConjunction) {
      // if the given condition is a conjunction

      Set andedConditions = ((ProcessConditionConjunction) (Object) content)
          .getConditions();

      if (andedConditions.size() == 1
          && andedConditions.iterator().next() instanceof ProcessStateEqualsCondition) {
        // if we only have one andedCondition that is a stateEqualsCondition,
        // then invert it

        conditions
            .add(new ProcessConditionInversion(
                (ProcessStateEqualsCondition) (andedConditions.iterator()
                    .next())));
      } else {
        // fetch out the first ProcessHasStatusCondition of the conjunction and
        // invert it without distributing the conjunction
        Iterator iter = andedConditions.iterator();
        while (iter.hasNext()) {

          Object item = iter.next();

          if (item instanceof ProcessHasStatusCondition) {
            phsc = (ProcessCondition) item;
            iter.remove();
            break;
          }
        }
        if (phsc != null) { // if we have a phsc

          ProcessConditionInversion inversion = new ProcessConditionInversion(
              phsc); // negate it

          ((ProcessConditionConjunction) (Object) content).getConditions().add(
              inversion); // throw it back into the conjuncted list

          conditions.add(new ProcessConditionConjunction(andedConditions));

          return;
        }

        // otherwise negate the inner conditions of each conjunct
        iter = andedConditions.iterator();
        while (iter.hasNext()) {
          ProcessCondition item = (ProcessCondition) iter.next();
          Set innerConditions = getInnerConditions(item);
          
          negateCondition(innerConditions, conditions);
        }
      }
    } else if (content instanceof ProcessConditionDisjunction) {

      Set oredConditions = ((ProcessConditionDisjunction) content)
          .getConditions();

      if (oredConditions.size() == 1
          && oredConditions.iterator().next() instanceof ProcessStateEqualsCondition) {
        // if we only have one oredCondition that is a stateEqualsCondition,
        // then invert it

        conditions
            .add(new ProcessConditionInversion(
                ((ProcessStateEqualsCondition) (oredConditions.iterator()
                    .next()))));
      }

      else {
        Iterator iter = oredConditions.iterator();
        while (iter.hasNext()) {

          Object item = iter.next();

          if (item instanceof ProcessHasStatusCondition) {
            phsc = (ProcessCondition) item;
            iter.remove();
            break;
          }
        }
        if (phsc != null) { // if we have a phsc

          oredConditions.add(new ProcessConditionInversion(
              phsc)); // negate it and throw it back into the ored set
          conditions.add(new ProcessConditionDisjunction(
              ((ProcessConditionDisjunction) content).getConditions()));
          return;
        }

        // otherwise negate the inner conditions of each disjunct
        iter = oredConditions.iterator();
        while (iter.hasNext()) {
          ProcessCondition item = (ProcessCondition) iter.next();
          Set innerConditions = getInnerConditions(item);
          negateCondition(innerConditions, conditions);
        }
      }
    } else if ((Object) content instanceof ProcessConditionInversion) // double inversion
      conditions.add(new ProcessConditionInversion(content));
  }

  /**
   * Returns the direct parts of a conjunction or disjunction, or an inversion's wrapped condition
   * as a one-element set. Any other condition gives null.
   */
  private Set getInnerConditions(ProcessCondition condition){
    if ((Object) condition instanceof ProcessConditionConjunction) {
      Set innerConditions = ((ProcessConditionConjunction) (Object) condition).getConditions();
      return innerConditions;
    } else if (condition instanceof ProcessConditionDisjunction) {
      Set innerConditions = ((ProcessConditionDisjunction) condition).getConditions();
      return innerConditions;
    } else if ((Object) condition instanceof ProcessConditionInversion) {
      Set innerConditions = new HashSet();
      innerConditions.add(((ProcessConditionInversion) (Object) condition).getProcessCondition());
      return innerConditions;
    } else {
      return null;
    }
  }
  
  /**
   * For every drawing panel, collects the conditions leading to each labeled
   * stop node, keyed by the stop node's status, and stores them in the bean
   * 
   * @param drawingMediator
   * @param ccBean
   */
  public void updateChangeConditionForStopNodePolicy(DrawingMediator drawingMediator, StopNodeChangeConditionBean ccBean) {
    ProcessCondition condition = null;
    Vector vDrawingPanels = new Vector();
    Vector vEdges = new Vector();
    DrawingPanel rootDrawingPanel, drawingPanel;

  	// First, get a list of all drawing panels
  	
	ProcessTree processTree = drawingMediator.getProcessTree();
  	rootDrawingPanel = (DrawingPanel) drawingMediator.getDrawingPanelMap().get(processTree.getRootNode());
  	
  	// (verify the root drawing panel for this tree is not null
  	if (rootDrawingPanel != null) {
  	  DrawingMediator.getAllDrawingPanels(rootDrawingPanel, vDrawingPanels);
  		
  		// (verify that we have at least the root drawing panel in our vector
  		if (vDrawingPanels.size() > 0) {
  			
  			for (int i = 0; i < vDrawingPanels.size(); i++) {
  				drawingPanel = (DrawingPanel) vDrawingPanels.get(i);
  				HashMap hmStopNodes = new HashMap();
  				Process relativeProcess = drawingPanel.getProcessMediator().getProcess();

  			      for (Enumeration en = drawingPanel.getEditor().figs(); en.hasMoreElements();) {
  			        Fig f = (Fig) en.nextElement();
                    
  				    condition = null;

  					if (f instanceof StopFig) {
  	  				    new HashSet();
  						
  						StopFig stopFig = (StopFig) f;
                        
                        // Only stop figs with a non-blank label take part.
                        if (stopFig.getLabel() != null && !stopFig.getLabel().trim().equals("")) {

                        	Set setRecursiveConds = createRecursiveCondition(stopFig, relativeProcess);
  	  						
  	                    	if (setRecursiveConds.size()>0) {
  	                    		for (Iterator iSet = setRecursiveConds.iterator(); iSet.hasNext();) {
  	                    			ProcessCondition pc = (ProcessCondition) iSet.next();
  	                    			
  	  	  							// The inputs of one stop fig are OR-ed: edges from A and B
  	  	  							// give A OR B.
  	  	  							if (condition == null) {
  	  	  								condition = pc;
  	  	  							}
  	  	  							else {
  	  	  								Set set = new HashSet();
  	  	  								set.add(condition);
  	  	  								set.add(pc);
  	  	  								condition = new ProcessConditionDisjunction(set);
  	  	  							}
  	  	  						}
  	  						}

  	  					if (condition != null) {
                            Set setStopNodeKeys = hmStopNodes.keySet();
                           
  	  	                    Status status = stopFig.getStatus();
  	  	                    
  	                    	Map processMediationMap = DesignerGlobals.getDesignerFrameListener()
		  	            		.getTree().getDrawingMediator().getProcessMediationMap();
  	                    	
  	                    	ProcessMediation.getRelativeLabelPath(new BPMObjectId(status.getId()), 
  	                        	new BPMObjectId(relativeProcess.getId()), processMediationMap);
                            
                            Status strConditionLabel = status;
                            
                            // If we already have an entry for this status, then fetch out the existing condition, and AND it with the new condition.
                            if (setStopNodeKeys.contains(strConditionLabel)) {
                                // Stop figs sharing a status are AND-ed. Two stop figs with the
                                // same status, reached by A and by B, store A AND B under it.
                                ProcessCondition setConditions = (ProcessCondition) hmStopNodes.get(strConditionLabel);
                            	hmStopNodes.remove(strConditionLabel);
                            	Set set = new HashSet();
                            	set.add(setConditions);
                            	set.add(condition);
                            	hmStopNodes.put(strConditionLabel, new ProcessConditionConjunction(set));
                            }
                            else 
                            	hmStopNodes.put(strConditionLabel, condition);
                        }
  					}
  				}
  				}
  				
  				// A panel with no labeled stop figs leaves the bean untouched.
  				if (hmStopNodes.size()>0) {
  					ccBean.addStopNodeChangeConditions(drawingPanel.getProcessMediator().getProcess(), hmStopNodes);
                  }
  			}
  		}
  	}
  }
  	
  /**
   * Drops everything up to the first colon plus the character after it, so "status_condition: X"
   * gives "X". Without a colon, indexOf gives -1 and only the first character is dropped.
   */
  private String transformLabelPath(String strLabelPath) {
  		String strTransformedLabelPath = strLabelPath.substring(
  			strLabelPath.indexOf(":") + 2, strLabelPath.length());
  		return strTransformedLabelPath;
	}
}
