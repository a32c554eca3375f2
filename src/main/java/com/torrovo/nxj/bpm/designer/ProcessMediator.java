/*
 * Creates and removes process model objects as figs are placed in or deleted from a drawing panel,
 * and keeps the process tree, each parent's subprocess list and the drawing mediator's maps in
 * step. A new subprocess is labelled, inserted sorted under the current process node's
 * subprocesses node, and registered in the fig-process map and the process mediation map. The
 * removeSubprocess overloads undo those steps in a similar order. Logic, join bar and stop figs
 * get integer ids from counters that are seeded lazily by scanning the current editor's figs.
 * getDesignerHome resolves the install directory once and caches it in a static field.
 */
package com.torrovo.nxj.bpm.designer;

import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigDecision;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigProcessHolder;
import com.torrovo.nxj.bpm.designer.drawing.graphics.JoinBarFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.LogicFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.StopFig;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityNode;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.listeners.ConditionAdapter;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.processMediation.Decision;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerProcess;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.BPMProperties;
import com.torrovo.nxj.bpm.engine.client.ProcessNavigator;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.util.ObjectDereferencingException;
import com.torrovo.nxj.bpm.util.UniqueId;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;

/**
 * This class mediates between Process entities and various other entities during the design
 * 
 */
public class ProcessMediator {
	/**
	 * Assigned only through setDrawingMediator. The subprocess creation and removal methods
	 * dereference it, so it must be set before they are called.
	 */
	private DrawingMediator drawingMediator;
	private DrawingPanel drawingPanel;
	/**
	 * Tree node whose user object is the Process drawn in this panel. getProcess,
	 * updateConditions, updateAllConditions and removeDrawingOperand cast that user object to
	 * Process, so this node must be set first.
	 */
	private DefaultMutableTreeNode processNode;
	private ConditionAdapter conditionAdapter;
	/**
	 * Suffix for generated labels, incremented after each use. Process and decision labels share
	 * it, so a decision created after two processes gets suffix 2.
	 */
	private int processNbr=0;
	/**
	 * Last id handed out to a logic or join bar fig. It stays null until the first getLogicId
	 * call, which seeds it from the editor's figs.
	 */
	private Integer logicId;
	/**
	 * Last stop id handed out. It follows the same lazy seeding as logicId, through getStopId.
	 */
	private Integer stopId;

	/**
	 * Constants to indicate the types of processes the designer can work with.
	 */
	public static final String S_TYPE_ROOTPROCESS = "process";
	public static final String S_TYPE_SUBPROCESS = "subprocess";
	public static final String S_TYPE_ACTIVITY = "activity";
	public static final String S_TYPE_DECISION = "decision";

	/**
	 * Cache for getDesignerHome; it stays null until the first successful resolution.
	 */
	public static String designerHome = null;

	public ProcessMediator(){

	}
	
	/**
	 * The editor keeps the first mediator registered with it, so later mediators for the same
	 * editor do not replace it. Only this constructor creates conditionAdapter and sets
	 * drawingPanel, which the condition and save methods use.
	 */
	public ProcessMediator(DrawingPanel drawingPanel){
		this.drawingPanel = drawingPanel;
		
		/**
		 * Check if this ProcessMediator is associated with the DrawingEDitor's singleton
		 */
		if (drawingPanel.getEditor().getProcessMediator() == null){
			drawingPanel.getEditor().setProcessMediator(this);
		}
		
		conditionAdapter = new ConditionAdapter();
	}

	public DefaultMutableTreeNode getProcessNode() {
		return processNode;
	}

	public void setProcessNode(DefaultMutableTreeNode processNode) {
		this.processNode = processNode;
	}

	/** Sets the drawing mediator that owns this process, the instance of DrawingMediator is saved
	 * as a member
	 * 
	 * @param drawingMediator The drawing mediator that owns this process.
	 */
	public void setDrawingMediator(DrawingMediator drawingMediator) {
		this.drawingMediator = drawingMediator;
	}

	public DrawingMediator getDrawingMediator(){
		return this.drawingMediator;
	}
	public Process getProcess(){
		return (Process)processNode.getUserObject();
	}
	public DrawingPanel getDrawingPanel(){
		return this.drawingPanel;
	}
	
	/**Sets the properties of the LogicFig passed in
	 * @param logicGO
	 */
	public void setLogicProperties(LogicFig logicGO){
		// Only a fig without a meta object gets an id, so a fig that already has an id keeps it.
		// Each getLogicId call advances the counter.
		if (logicGO.getMetaObject() == null)
			logicGO.setMetaObject(this.getLogicId());
	}
	
	/**Sets the properties of the JoinBarFig passed in
	 * @param logicGO
	 */
	public void setLogicProperties(JoinBarFig logicGO){
		if (logicGO.getMetaObject() == null)
			logicGO.setMetaObject(this.getLogicId());
	}
	
	/**
	 * Creates a top-level process for a new activity node. The process is labelled from the
	 * message plus processNbr, marked as a definition with state 1, inserted sorted under the last
	 * child of the tree root, selected, and typed as a root process. This overload does not touch
	 * processNode or the drawing mediator's maps.
	 */
	public void setProcessProperties(ActivityNode activity){
		String label = DesignerMsg.getMessage("process_txt")+processNbr++;
		activity.getFig().setPrivateData(label);
		Process process = new Process(new BPMObjectId("Untitled1"));
		// Only the DesignerProcess wrapper is kept; it is what the fig and the tree node hold.
		process = new DesignerProcess(process);
		((ProcessFig)activity.getFig()).setProcess(process);
		process.setId(UniqueId.getId());
		process.setLabel(label);
		process.setIsDefinition(true);
		process.setState(1);

		ProcessTree processTree = com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals.getProcessTree();
		DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals.getProcessTree().getRootNode().getLastChild();
		DefaultMutableTreeNode newProcessNode = processTree.createProcessNode(process);
		processTree.doSortedTreeInsert(treeModel, treeNode, newProcessNode, this.drawingMediator);
		processTree.setSelectionPath(new TreePath(newProcessNode.getPath()));
		process.putAttribute("Type", S_TYPE_ROOTPROCESS);
	}

	/**
	 * Returns null and does nothing when the fig already has a meta object or no process node is
	 * set. Otherwise it returns the newly created and registered process.
	 */
	public Process setProcessProperties(DesignerBaseFig processFig){
		if (processFig.getMetaObject() == null && processNode != null){
			Process parentProcess = (Process)processNode.getUserObject();
			String label = null;
			if (processFig instanceof FigDecision)
				label = DesignerMsg.getMessage("decision_txt")+processNbr++;
			else
				label = DesignerMsg.getMessage("process_txt")+processNbr++;
			// Retries until the label is unique among the parent's subprocesses. Retries always
			// use the process_txt message, even for a decision. For example, if the label with
			// suffix 3 is taken, the next try is process_txt followed by 4.
			while (ProcessMediation.containsSubprocess(parentProcess, label, this.drawingMediator.getProcessMediationMap())){
				label = DesignerMsg.getMessage("process_txt")+processNbr++;
			}
			Process process = null;
			ProcessTree processTree = this.drawingMediator.getProcessTree();
			DefaultMutableTreeNode newProcessNode = null;
			/**
			 * if the fig passed in is a decision fig the new process we create is a decision object as well.
			 */
			if (processFig instanceof FigDecision){
				// Only the non-decision branch assigns a UniqueId and wraps the object in
				// DesignerProcess. A Decision keeps whatever id its constructor gives it.
				process = new Decision(new BPMObjectId(parentProcess.getId()));
			}else{
				process = new Process(new BPMObjectId(parentProcess.getId()));
				process = new DesignerProcess(process);
				process.setId(UniqueId.getId());
			}
			process.setLabel(label);
			process.setIsDefinition(true);
			process.setState(1);
			((FigProcessHolder)processFig).setPrivateData(process.toString());
			processFig.setMetaObject(process);
			newProcessNode = processTree.createProcessNode(process);
			DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
			// The new node goes under the subprocesses child of processNode, not under processNode
			// itself. The removal methods rely on this two-level layout when they climb
			// getParent().getParent() to reach the owning process node.
			DefaultMutableTreeNode treeNode = ProcessTree.getSubprocessesNode(processNode);
			ProcessTree.doSortedTreeInsert(treeModel, treeNode, newProcessNode, this.drawingMediator);
			processTree.setSelectionPath(new TreePath(newProcessNode.getPath()));
			//Add proxy as a subprocess of parent Process Object
			parentProcess.addSubprocess(new BPMObjectId(process.getId()));
			// Registering in both maps lets the fig be found from the process and lets the process
			// be dereferenced by id, for example through containsSubprocess above.
			drawingMediator.addToFigProcessMap(processFig, process);
			drawingMediator.addToProcessMediationMap(process);
			// Once a process other than the tree's root process gains a child, it is retyped as a
			// subprocess.
			if (!parentProcess.equals(processTree.getRootProcess()))
				parentProcess.putAttribute("Type", S_TYPE_SUBPROCESS);
			if (process instanceof Decision)
				process.putAttribute("Type", S_TYPE_DECISION);
			else
				process.putAttribute("Type", S_TYPE_ACTIVITY);
			return process;
		}else{
			return null;
		}
	}
	
	/**
	 * Removes the selected subprocess from it parent process's subprocess list 
	 * and the processMediationMap, along with all associated operands, events,
	 * conditions, users and groups.
	 * @param processGO The fig process being removed from graph
	 * @param treeNode The DefaultMutableTreeNode of the process in the processTree being removed
	 */
	public void removeSubprocess(FigProcessHolder processGO, DefaultMutableTreeNode treeNode){
		// Detaches the process from its parent's subprocess list, then deletes the fig. If that
		// deletion already removed the tree node, the method returns early, before the mediation
		// map, tree and condition cleanup and before the parent's looks check.
		ProcessNavigator navigator = this.drawingMediator.getProcessNavigator();
		ProcessTree processTree = this.drawingMediator.getProcessTree();
		Process process = (Process)treeNode.getUserObject();
		// The node returned for the fig is treated as the parent process's node; its user object
		// supplies parentProcess.
		DefaultMutableTreeNode processNode = processGO.getProcessNode(processTree);
		Process parentProcess = (Process)processNode.getUserObject();
		BPMObjectId processId = new BPMObjectId(process.getId());
		parentProcess.removeSubprocess(processId);
		processGO.deleteRightAway();
		if(treeNode.getParent() == null) return; // deleteRightAway() has removed the node and its mediation entries
		// An ObjectDereferencingException anywhere in this block silently skips the remaining tree
		// removal and condition update. The empty-parent check after the block still runs.
		try{
			// Ids of descendant associations are dropped from the mediation map before the
			// process's own id, so nested entries do not outlive the process.
			Iterator assocItr = navigator.getDescendantAssociations(new BPMObjectId(process.getId())).iterator();
			while(assocItr.hasNext()){
				BPMObjectId id = (BPMObjectId)assocItr.next();
				drawingMediator.removeFromProcessMediationMap(id);
			}
			drawingMediator.removeFromProcessMediationMap(processId);
				
			DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
			// Selection moves to the owning process node, two levels up, before the subprocess
			// node is removed. This keeps the selection on a node that stays in the tree.
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)treeNode.getParent().getParent();
			processTree.setSelectionPath(new TreePath(parentNode.getPath()));
			treeModel.removeNodeFromParent(treeNode);
			conditionAdapter.updateAllConditions(this, (Process)processNode.getUserObject(), this.drawingMediator);
		}catch(ObjectDereferencingException odex){
		}
		// When the parent has no subprocesses left, its fig's looks are set to false. The fig may
		// be absent from the map, hence the null check.
		if(parentProcess.getSubprocesses().size() == 0){
			ProcessFig parentProcessGO = (ProcessFig)drawingMediator.getFigFromMap(parentProcess);
			if (parentProcessGO != null)
				parentProcessGO.setLooks(false);			
		}
	}

	/**
	 * Removes the selected subprocess from it parent process's subprocess list, 
	 * the processMediationMap, the fig process map, along with all associated operands, events,
	 * conditions, users and groups.
	 * @param processGO The fig process being removed from graph
	 */
	public void removeSubprocess(FigProcessHolder processGO){
		// Finds the tree node from the fig, then removes the process from its parent, the
		// mediation map, the tree, the parent's drawing panel and finally the fig map. Unlike the
		// other overloads, it does not recompute conditions.
		ProcessNavigator navigator = this.drawingMediator.getProcessNavigator();
			
		ProcessTree processTree = this.drawingMediator.getProcessTree();
		DefaultMutableTreeNode treeNode = processGO.getProcessNode(processTree);
		Process process = (Process)treeNode.getUserObject();
		DefaultMutableTreeNode processNode = (DefaultMutableTreeNode)treeNode.getParent().getParent();
		Process parentProcess = (Process)processNode.getUserObject();
		BPMObjectId processId = new BPMObjectId(process.getId());
		parentProcess.removeSubprocess(processId);
		Iterator assocItr = navigator.getDescendantAssociations(new BPMObjectId(process.getId())).iterator();
		while(assocItr.hasNext()){
			BPMObjectId id = (BPMObjectId)assocItr.next();
			drawingMediator.removeFromProcessMediationMap(id);
		}
		drawingMediator.removeFromProcessMediationMap(processId);
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)treeNode.getParent().getParent();
		processTree.setSelectionPath(new TreePath(parentNode.getPath()));
		DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
		treeModel.removeNodeFromParent(treeNode);
		// The parent's drawing panel is looked up by the parent process node, and the subprocess's
		// panel is removed from it using the already detached tree node.
		DrawingPanel parentDP = this.drawingMediator.getFromDrawingPanelMap(processNode);
		parentDP.removeSubprocessDrawingPanel(treeNode);
		if(parentProcess.getSubprocesses().size() == 0){
			ProcessFig parentProcessGO = (ProcessFig)drawingMediator.getFigFromMap(parentProcess);
			if (parentProcessGO != null)
				parentProcessGO.setLooks(false);			
		}
		drawingMediator.removeFromMap((DesignerBaseFig)processGO);
	}
	
	/**
	 * Removes the selected subprocess from it parent process's subprocess list 
	 * and the processMediationMap, along with all associated operands, events,
	 * conditions, users and groups.
	 * @param process The instance of Process being removed.
	 */
	public void removeSubprocess(Process process){
		// Works on whichever tree node is currently selected, not on a node looked up from the
		// argument. The selection must therefore be this process's node, and the selection path
		// must not be null.
		ProcessNavigator navigator = this.drawingMediator.getProcessNavigator();
			
		ProcessTree processTree = this.drawingMediator.getProcessTree();
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)processTree.getSelectionPath().getLastPathComponent();
		DefaultMutableTreeNode processNode = (DefaultMutableTreeNode)treeNode.getParent().getParent();
		Process parentProcess = (Process)processNode.getUserObject();
		BPMObjectId processId = new BPMObjectId(process.getId());
		parentProcess.removeSubprocess(processId);
		Iterator assocItr = navigator.getDescendantAssociations(new BPMObjectId(process.getId())).iterator();
		while(assocItr.hasNext()){
			BPMObjectId id = (BPMObjectId)assocItr.next();
			drawingMediator.removeFromProcessMediationMap(id);
		}
		drawingMediator.removeFromProcessMediationMap(processId);
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)treeNode.getParent().getParent();
		processTree.setSelectionPath(new TreePath(parentNode.getPath()));
		DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
		treeModel.removeNodeFromParent(treeNode);

		conditionAdapter.updateAllConditions(this, (Process)processNode.getUserObject(), this.drawingMediator);
		
		if(parentProcess.getSubprocesses().size() == 0){
			ProcessFig parentProcessGO = (ProcessFig)drawingMediator.getFigFromMap(parentProcess);
			if (parentProcessGO != null)
				parentProcessGO.setLooks(false);			
		}
	}
	
	/**
	 * Recomputes the precondition and change condition for one connection against the current
	 * process. The panel is marked as needing a save even when the process node holds no user
	 * object.
	 */
	public void updateConditions(FigEdge connection){
		if(processNode.getUserObject() != null){
			conditionAdapter.updatePrecondition((Process)processNode.getUserObject(),connection);		
			conditionAdapter.updateChangeCondition((Process)processNode.getUserObject(), this.drawingMediator, this, connection);
		}
		drawingPanel.setShouldSave(true);
	}
	
	public void updateAllConditions(){	
		conditionAdapter.updateAllConditions(this, (Process)processNode.getUserObject(), this.drawingMediator);
		drawingPanel.setShouldSave(true);
	}
	
	/**
	 * Raises the counter so that the next getLogicId returns a value above an id read from a saved
	 * fig. logicId must already be seeded. For example, with logicId 4 and currentLogicId 7,
	 * logicId becomes 7 and the next id is 8; with currentLogicId 2, it stays 4.
	 */
	public void setPreNextLogicId(Integer currentLogicId){
		if (currentLogicId != null){
			Integer id = currentLogicId;
			if (id.intValue() >= logicId.intValue()){
					logicId = id;
			}
		}
	}
	
	/**
	 * On the first call, logicId starts at 0 and is raised to one above the largest id found on
	 * logic and join bar figs, and that seed is returned without a further increment. For example,
	 * figs with ids 0 and 3 make the first result 4 and the next result 5. With no such figs, the
	 * first result is 0.
	 */
	public Integer getLogicId(){
		if (logicId != null){
			int value = logicId.intValue();
			logicId = new Integer(++value);
		}else{
			logicId = new Integer(0);
			Integer id = null;
			Enumeration en = DesignerGlobals.curEditor().figs();
			while(en.hasMoreElements()){
				Fig fig = (Fig)en.nextElement();
				if (fig != null){
					if (fig instanceof LogicFig){
						id = (Integer)((LogicFig)fig).getMetaObject();
					}else if (fig instanceof JoinBarFig)
						id = (Integer)((JoinBarFig)fig).getMetaObject();
					if (id != null){
						if (id.intValue() >= logicId.intValue()){
							logicId = new Integer(id.intValue() + 1);
						}
					}
				}
			}
		}
		return logicId;
	}
	
	/**
	 * Removes the first operand whose label is Drawing from both the process and the mediation
	 * map. It returns at once, so at most one operand is removed and the iterator is never
	 * advanced after a removal.
	 */
	public void removeDrawingOperand(){
		Process process = (Process)processNode.getUserObject();
		Iterator itr = process.getOperands().iterator();
		while(itr.hasNext()){
			BPMObjectId id = (BPMObjectId)itr.next();
			Operand operand = (Operand)id.dereference(this.drawingMediator.getProcessMediationMap());
			if (operand.getLabel().equals("Drawing")){
				process.removeOperand(id);
				drawingMediator.removeFromProcessMediationMap(id);
				return;
			}
		}
	}
	
	/**
	 * Same raising rule as setPreNextLogicId, and stopId must already be seeded by getStopId.
	 */
	public void setPreNextStopId(Integer currentStopId){
		if (currentStopId != null && currentStopId.intValue() >= stopId.intValue()){
			stopId = currentStopId;
		}
	}
	
	/**
	 * Stop fig meta objects may be strings, as setStopProperties stores them, or Integers. A value
	 * that cannot be parsed counts as 0. For example, metas " 2" and "5" seed stopId to 6.
	 */
	public Integer getStopId(){
		if (stopId != null){
			int value = stopId.intValue();
			stopId = new Integer(++value);
		}else{
			stopId = new Integer(0);
			Integer id = null;
			Enumeration en = DesignerGlobals.curEditor().figs();
			while(en.hasMoreElements()){
				Fig fig = (Fig)en.nextElement();
				if (fig != null){
					if (fig instanceof StopFig){
						try{
							Object meta = ((StopFig)fig).getMetaObject();
							id = (meta instanceof String) ? Integer.valueOf(((String)meta).trim()) : (Integer)meta;
						}catch(Exception ex){
							id = new Integer(0);
						}
					}
					if (id != null){
						if (id.intValue() >= stopId.intValue()){
							stopId = new Integer(id.intValue() + 1);
						}
					}				
				}
			}
		}
		return stopId;
	}
	
	/**Sets the properties of the StopFig passed in
	 * @param stopGO
	 * @param uponLoading true if the properties where set upon loading a process
	 */
	public void setStopProperties(StopFig stopGO, boolean uponLoading){
		com.torrovo.nxj.bpm.engine.processMediation.Status status = new com.torrovo.nxj.bpm.engine.processMediation.Status();
		// Only a stop fig without a meta object is changed. When not loading, the new id is stored
		// on the fig as a string, which getStopId parses back when seeding, and the label is
		// cleared.
		if (stopGO.getMetaObject() == null){
			if (uponLoading){
				Integer id = this.getStopId();
				status.setId(id.toString());
			}else{ 
				Integer id = this.getStopId();
				stopGO.setMetaObject(id.toString());
				String label = "";
				stopGO.setLabel(label);
				DesignerGlobals.getProcessTree().getDrawingMediator();
				DrawingMediator dm = DesignerGlobals.getProcessTree().getDrawingMediator();
				dm.getProcessMediationMap();
				ProcessTree pt = DesignerGlobals.getProcessTree();
				DefaultMutableTreeNode stopNode = null;
				DefaultMutableTreeNode processNode = null;
				ProcessMediator pm = DesignerFrameListener.getCurrentDrawingPanel().getProcessMediator();
				Process proc = pm.getProcess();
			}
		}
	}
	
	/**
	 * Gets the path to the Unify <code>bpm.designer</code> subdirectory.
	 * @return The path to the Unify <code>bpm.designer</code> subdirectory
	 */
	public static String getDesignerHome() {
		// See if we have it already
		if (designerHome == null) {
			// If not then see if it's a system property
			String unifyHome = System.getProperty("unify.home");
			// The home directory is tried in order: system property, then the portal properties
			// file, then a JNDI environment entry. The first non-null value wins. For home H on a
			// system whose separator is a slash, the cached result is H/BPM/designer.
			if (unifyHome == null) {
				// Maybe the portal has the info
				Properties props = BPMProperties.getProperties("Portal.properties");
				// A null default keeps the null check below meaningful when the key is missing.
				unifyHome = props.getProperty("unify.home", null);
			}
			if (unifyHome == null) {
				// Not in the portal. Maybe we're inside a Tomcat
				try {
					InitialContext context = new InitialContext();

					unifyHome = (String)context.lookup("java:comp/env/UNIFY_HOME");
				}
				catch (NamingException namingEx) {
					System.err.println("Unable to get the Environment entry for UNIFY_HOME.");
					// The NamingException is attached as the cause, so callers see why the lookup
					// failed. Nothing is cached in that case, so a later call tries all three
					// sources again.
					IllegalStateException illegalState = new IllegalStateException("Unable to get the Environment entry for UNIFY_HOME.\n");
					illegalState.initCause(namingEx);
					throw illegalState;
				}
			}
	
			// Append the designer path
			designerHome = unifyHome + File.separatorChar + "BPM" + File.separatorChar + "designer";
		}

		// Return what we have
		return designerHome;
	}

}
