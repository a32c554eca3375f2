/*
 * Pastes the designer's local clipboard into a drawing panel as a GEF command. doIt reads the
 * clipboard and picks a paste point. It hands any DesignerTransferable to a chain of overloaded
 * doPaste methods, which unwrap wrapper selections, split vectors into single items and dispatch
 * on the type of the carried data. Processes and decisions become new nodes wired into the process
 * model and tree; logic, join-bar, swim-lane and note figs are cloned onto the canvas or copied
 * over a target fig; statuses, ACEs, operands and policies are pasted into the target process's
 * tree children. The paste point, nudge offset and target fig are per-instance state shared by
 * these methods, and the frame listener is a static that doIt refreshes before any paste runs.
 */
package com.torrovo.nxj.bpm.designer.drawing.cmd;

import com.torrovo.nxj.bpm.designer.Designer;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DesignerTransferable;
import com.torrovo.nxj.bpm.designer.DrawingFactory;
import com.torrovo.nxj.bpm.designer.OperandResolver;
import com.torrovo.nxj.bpm.designer.PolicyParameterBean;
import com.torrovo.nxj.bpm.designer.ProcessMediation;
import com.torrovo.nxj.bpm.designer.XMLDrawingManager;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerFigSelection;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.base.NoteFigConnectionEdge;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.JoinBarFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.LogicFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.NoteEdge;
import com.torrovo.nxj.bpm.designer.drawing.graphics.NoteFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessNodeLine;
import com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.FigDecisionNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.JoinBarNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.LogicNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.NoteFigNode;
import com.torrovo.nxj.bpm.designer.drawing.util.SwimLaneManager;
import com.torrovo.nxj.bpm.designer.graphics.ClipPadSelection;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.ProcessTreeSelection;
import com.torrovo.nxj.bpm.designer.listeners.TreePopupListener;
import com.torrovo.nxj.bpm.designer.processMediation.ClipboardProcess;
import com.torrovo.nxj.bpm.designer.processMediation.Decision;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerOperand;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.util.UniqueId;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.tigris.gef.base.Cmd;
import org.tigris.gef.base.CmdReorder;
import org.tigris.gef.graph.MutableGraphModel;
import org.tigris.gef.graph.presentation.NetPort;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.util.ResourceLoader;

public class DesignerCmdPaste extends Cmd {

    /**
     * Fig the paste is aimed at, or null for the Vector constructors. When set, logic, join-bar,
     * swim-lane and note data are copied into or attached to it instead of making a free-standing
     * fig. Status, ACE, operand and policy data are pasted only when it is set.
     */
    private Fig fig;

    /**
     * Canvas point for newly created figs. doIt treats null or (0,0) as "no location" and uses the
     * centre of the visible area instead, then clears it to null when the paste ends.
     */
    private java.awt.Point figLocation;

    /**
     * Static, so it is shared by every instance; doIt reassigns it on each run before the doPaste
     * helpers read the tree and current drawing panel through it.
     */
    private static DesignerFrameListener sfListener = null;

    private Vector vFigs;

    private DrawingPanel currentDP;

    /**
     * Extra shift applied to pasted processes: x is reduced and y increased by this amount. Only
     * the Vector paste changes it, and it resets it to 0 when done.
     */
    private int NUDGE_OFFSET = 0;

    private static final int MEGA_NUDGE_OFFSET = 100;

    /**
     * @param selFigs
     * @param dp
     * @param location The place in the panel where this Fig should be inserted.
     */
    public DesignerCmdPaste(Vector selFigs, DrawingPanel dp,
            java.awt.Point location) {
        super(DesignerMsg.getMessage("menuItem_copy_txt"));
        vFigs = selFigs;
        currentDP = dp;
        setIcon();
        figLocation = location;
    }

    public DesignerCmdPaste(Vector selFigs, DrawingPanel dp) {
        // The default (0,0) location makes doIt centre the paste in the visible part of the
        // editor.
        this(selFigs, dp, new Point());
    }

    public DesignerCmdPaste(Fig selFig, DrawingPanel dp,
            java.awt.Point location) {
        super(DesignerMsg.getMessage("menuItem_copy_txt"));
        vFigs = null;
        fig = selFig;
        currentDP = dp;
        setIcon();
        figLocation = location;
    }

    public DesignerCmdPaste(Fig selFig, DrawingPanel dp) {
        this(selFig, dp, new Point());
    }

    private void setIcon() {
        Icon icon = ResourceLoader.lookupIconResource("copy16");
        putValue("SmallIcon", icon);
    }

    /**
     * Undo does nothing, so a paste leaves its figs, tree nodes and model links in place.
     */
    public void undoIt() {
    }

    /*
     * (non-Javadoc) @see org.tigris.gef.base.Cmd#doIt()
     */
    public void doIt() {

        // Refreshed on every run, because the Status and ACE paths reach the tree and the current
        // drawing panel through this static field.
        sfListener = DesignerGlobals.getDesignerFrameListener();
        ProcessTree processTree = DesignerGlobals.getProcessTree();
        Transferable cbObject = null;
       
        // Reads the designer's own local clipboard, not the system clipboard.
        cbObject = DesignerFrameListener.getLocalClipboard().getContents(this);
        
        Object availableTransferData = null;
	// Example: a visible rect at x=100, y=40, width 600, height 400 gives a paste point of
	// (100+300, 40+200) = (400, 240).
	if (figLocation == null || (figLocation.x == 0 && figLocation.y == 0) ) {
	  JComponent jComp = currentDP.getEditor().getJComponent();
	  Rectangle r = jComp.getVisibleRect();
	  figLocation = new Point(r.x + r.width/2, r.y + r.height/2);
	}
        
	DesignerFigSelection selFig = null;
	try {
	    // Clipboard contents of any other type are skipped silently.
	    if (cbObject instanceof DesignerTransferable) {
		availableTransferData = ((DesignerTransferable)cbObject).getAvailableTransferData();
		doPaste((DesignerTransferable)cbObject, processTree);
	    }
	    cbObject = DesignerFrameListener.getLocalClipboard().getContents(this);
	} catch (Exception e) {
            String errorMsg = DesignerMsg.getMessage("ClipBoardPasteError_txt");
            Designer.logger.error(errorMsg, e);
	} 
	// Cleared so that the next run centres again unless a location is supplied.
	figLocation = null;
    }

    /**
     * Creates a new activity or decision node from a clipboard process. It places the node at the
     * nudged paste point, builds the model process, inserts a tree node under the current panel's
     * process, links parent and child, and gives the copy a unique label. Processes then get Type
     * attributes, and their policies have their metadata rebuilt.
     */
    private void doPaste(ClipboardProcess cbProcess) {
	ActivityNode activityNode = null;
	boolean isOfDecisionType = false;
	// Only an exact "decision" Type makes a decision node; a missing or different Type gives an
	// activity.
	if (cbProcess.getAttribute("Type") != null &&
	    cbProcess.getAttribute("Type").compareTo("decision") == 0) {
	    activityNode = (FigDecisionNode)(new DesignerCmdCreateNode(FigDecisionNode.class, true, "Decision")).makeNode(false);
	    isOfDecisionType = true;
	}
	else {
	    activityNode = (ActivityNode)(new DesignerCmdCreateNode(ActivityNode.class, true, "Activity")).makeNode(false);
	}
	DesignerBaseFig processFig = (DesignerBaseFig)activityNode.getFig();
	// The size and location come from the clipboard copy, but the location is then overwritten
	// with the paste point.
	processFig.setSize(new Dimension(cbProcess.getFigDimensions()));
	processFig.setLocation(new Point(cbProcess.getLocation()));
	activityNode.setProcessFig(processFig);
	processFig.setOwner(activityNode);

	    // Example: with a paste point of (400, 240) and NUDGE_OFFSET 20, the fig lands at (380,
	    // 260).
	    processFig.setLocation(figLocation.x - NUDGE_OFFSET, 
				 figLocation.y + NUDGE_OFFSET);
	//Associate process fig info with new process
	processFig.setPrivateData(cbProcess.getLabel());
	com.torrovo.nxj.bpm.engine.processMediation.Process theRealProcess = null;
	ClipboardProcess templateProcess = null;
	if (isOfDecisionType) {
	    Map processMediationMap = currentDP.getDrawingMediator().getProcessMediationMap();
	    // A decision is built from the clipboard process, its mediation map and the panel's map.
	    // No fresh id is assigned on this branch.
	    theRealProcess = new Decision(cbProcess, cbProcess.getProcessMediationMap(), processMediationMap); 
	}
	else {
	    //Process. Create and add as child to current process (newprocess)
	    templateProcess = new ClipboardProcess(cbProcess, processFig);
	    // A fresh unique id keeps the pasted copy distinct from the process it was copied from.
	    BPMObjectId newProcessId = new BPMObjectId(UniqueId.getId());
	    templateProcess.setId(newProcessId.getId());
	    // The map starts empty, is filled from the clipboard's map by buildMyProcessMediationMap,
	    // and then gets the new process under its new id.
	    templateProcess.setProcessMediationMap(new HashMap());
	    theRealProcess = templateProcess.getProcessInstance(); 
	    templateProcess.buildMyProcessMediationMap(templateProcess, cbProcess.getProcessMediationMap());
	    templateProcess.getProcessMediationMap().put(newProcessId, theRealProcess);	
	}
	processFig.setMetaObject(theRealProcess);
	// Registers the fig-to-process pairing with the drawing mediator of the current panel.
	currentDP.getDrawingMediator().addToFigProcessMap(processFig, theRealProcess);
	
	ProcessTree processTree = DesignerGlobals.getDesignerFrameListener().getTree();
	DefaultMutableTreeNode processNode = processTree.createProcessNode(theRealProcess);
	com.torrovo.nxj.bpm.engine.processMediation.Process parent = currentDP.
	    getDrawingMediator().
	    getProcessFromMap(currentDP);
	// The new process node goes under child 4 of the tree node for the process that owns the
	// current panel.
	DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)(processTree.getTreeNodeForProcess(parent).getChildAt(4));

	if (!isOfDecisionType) {
	    Map map = templateProcess.getProcessMediationMap();
	    
	    // For a process, the subtree comes from its own mediation map. A decision is instead added
	    // to the tree mediator's map.
	    processTree.populateTree(processNode, map);
	}
	else {
	    processTree.getDrawingMediator().addToProcessMediationMap(theRealProcess);
	}
	
	processTree.doSortedTreeInsert((DefaultTreeModel)processTree.getModel(),
					  parentNode, 
					  processNode, 
					  currentDP.getDrawingMediator());

	// The process fig's look depends on whether the pasted process has subprocesses.
	if (processFig instanceof ProcessFig) {
	    ((ProcessFig)processFig).setLooks(!theRealProcess.getSubprocesses().isEmpty());
	}

	currentDP.getEditor().add(processFig);
	// A nested drawing panel is created only when the pasted process carries subprocesses.
	if (!theRealProcess.getSubprocesses().isEmpty()) {
	    DrawingFactory.
		createNewSubprocessDrawingPanel(
						sfListener,
						processNode, currentDP);
	}
	// Links both ways: the child records its parent id and the parent lists the child's id.
	theRealProcess.setParent(new BPMObjectId(parent.getId()));
	parent.addSubprocess(new BPMObjectId(theRealProcess.getId()));
	currentDP.getEditor().getSelectionManager().select(processFig);
	Map processMediationMap = processTree.getDrawingMediator().getProcessMediationMap();
	String oldName = theRealProcess.getLabel();
	// Asks ProcessMediation for a label for this process under this parent, checked against the
	// tree mediator's map.
	String newName = 
		ProcessMediation.
		getUniqueNameForPMO(parent, theRealProcess, 
				    processMediationMap);
	theRealProcess.setLabel(newName);
	processTree.validate();
	// This is a reference comparison, so any distinct String returned runs the relabel steps.
	if (oldName != newName) {
	    // The new node is selected for the duration of validateLabelPaths, then the earlier
	    // selection is restored.
	    javax.swing.tree.DefaultMutableTreeNode oldSelectedNode = processTree.getSelectedNode();
	    processTree.setSelectionPath(new TreePath(processNode.getPath()));
	    ((TreePopupListener)processTree.getTreeAdapter().getPopupActionListener()).
		validateLabelPaths(theRealProcess);
	    processFig.setPrivateData(newName);
	    ((DefaultTreeModel)processTree.getModel()).reload(processNode);
	    processTree.setSelectionPath(new TreePath(oldSelectedNode.getPath()));
	}
	String key = "Type";

	// Only non-decision pastes set Type attributes. A non-root parent becomes "subprocess", and
	// the copy becomes "activity" or "subprocess" depending on whether it has subprocesses.
	if (!isOfDecisionType) {
	    if (!parent.equals(processTree.getRootProcess())) {
		parent.putAttribute(key, "subprocess");
	    }
	    if (theRealProcess.getSubprocesses().isEmpty()) {
		theRealProcess.putAttribute(key, "activity");
	    }
	    else {
		theRealProcess.putAttribute(key, "subprocess");
	    }

	    Object keyValue;
	    // Rebuilds the policy metadata for each policy in the copy's map against the tree
	    // mediator's map.
	    Iterator iter = templateProcess.getProcessMediationMap().keySet().iterator();
	    while (iter.hasNext()) {
		keyValue = iter.next();
		ProcessMediationObject pmo = (ProcessMediationObject)templateProcess.getProcessMediationMap().get(keyValue);
		if (pmo instanceof DesignerPolicy) {
		    DesignerPolicy policy = (DesignerPolicy)pmo;
		    String metadataString = policy.getAttribute(DesignerPolicy.KEY_POLICY_METADATA);
		    // CURRENT_OPERATION is set to PASTE only around this call and then restored, so other
		    // edits still see their own value.
		    int oldOp = DesignerCmdGenEdit.CURRENT_OPERATION;
		    DesignerCmdGenEdit.CURRENT_OPERATION = DesignerCmdGenEdit.PASTE;
		    XMLDrawingManager.setPolicyMetaData(metadataString, policy, processMediationMap, true);
		    DesignerCmdGenEdit.CURRENT_OPERATION = oldOp;   
		}
	    }
	}
    }

    /**
     * Pastes tree-selection data by type. Vectors and processes reuse the other helpers. Statuses,
     * ACEs, operands and policies go onto the target fig or into one child of the target process's
     * tree node: operands under child 0, statuses under 1, policies under 2 and ACEs under 3.
     */
    private void doPaste(ProcessTreeSelection ptSelect, ProcessTree processTree) {

	Object availableTransferData = ptSelect.getAvailableTransferData();

	if (availableTransferData instanceof Vector) {
	    doPaste((Vector)availableTransferData, processTree);
	}
	else if (availableTransferData instanceof com.torrovo.nxj.bpm.engine.processMediation.Process) {
	    // The data must be a ClipboardProcess, or the cast throws and doIt logs the error.
	    doPaste((ClipboardProcess)availableTransferData);
	} else if (availableTransferData instanceof Status) {

	    Status cbStatus = (Status) availableTransferData;

	    // Statuses need a target: an edge from a process fig, or a process fig itself.
	    if (fig != null) {
		if (fig instanceof ProcessNodeLine) {
		    ProcessNodeLine edgeLine = (ProcessNodeLine) fig;
		    Fig sourcFig = edgeLine.getSourceFigNode();
		    DefaultMutableTreeNode treeNode;
		    BPMObjectId parentId;
		    Map map = sfListener.getCurrentDrawingPanel()
			    .getDrawingMediator().getProcessMediationMap();
		    if (sourcFig instanceof ProcessFig) {
			// Starts from the parent of the process behind the edge's source fig.
			com.torrovo.nxj.bpm.engine.processMediation.Process process = ProcessMediation
				.getProcess(((com.torrovo.nxj.bpm.engine.processMediation.Process) ((ProcessFig) sourcFig)
					.getMetaObject()).getParent(), map);
			TreePopupListener treeListener = (TreePopupListener) currentDP
				.getDesignerFrameListener().getTreeAdapter()
				.getPopupActionListener();
			treeNode = currentDP.getProcessMediator()
				.getProcessNode();
			// First pastes the status into the tree node of the current panel's process, then
			// looks for a matching status to assign to the edge.
			treeListener.doPaste(cbStatus, treeNode, processTree);
			boolean statusFound = false;
			parentId = new BPMObjectId(process.getId());

			com.torrovo.nxj.bpm.engine.processMediation.Process parent = null;
			Status status = null;

			// Walks up the ancestors until a match is found or a parent id is missing. Example: if
			// the start process has no matching status but its parent does, the second pass
			// applies that status to the edge.
			while (parentId != null && !statusFound) {
			    parent = ProcessMediation.getProcess(parentId, map);
			    if (parent == null) {
				break;
			    }
			    Iterator statuses = parent.getStatuses()
				    .iterator();
			    while (statuses.hasNext()) {
				BPMObjectId statusId = (BPMObjectId) statuses
					.next();
				// A null status id stops the scan of this process only; the walk then moves on to
				// its parent.
				if (statusId == null) {
				    break;
				}
				status = ProcessMediation.getStatus(statusId,
					map);
				// Only statuses that exist, have scope set and have a label path are candidates.
				if ((status == null) || (!status.getScope()))
				    continue;

				String statusLabelPath = null;
				LabelPath lp = ProcessMediation.getLabelPath(
					statusId, map);
				if (lp == null)
				    continue;
				statusLabelPath = lp.getPath();

				// The match is an exact label comparison with the pasted status.
				if (cbStatus.getLabel().compareTo(
					status.getLabel()) == 0) {
				    new CmdChangeStatus(edgeLine, status,
					    statusLabelPath).doIt();
				    statusFound = true;
				    break;
				}
			    }
			    // With statusFound true, this continue ends the outer loop through its condition.
			    if (statusFound) {
				continue;
			    }
			    parentId = parent.getParent();
			}

		    }
		} else if (fig instanceof ProcessFig) {

		    DefaultMutableTreeNode destNode = ((ProcessFig) fig)
			    .getProcessNode(processTree);
		    // Statuses are pasted under child 1 of the process fig's tree node.
		    destNode = (DefaultMutableTreeNode) destNode
			    .getChildAt(1);
		    TreePopupListener.doPaste(cbStatus, destNode,
			    sfListener.getTree());
		}
	    }
	}
	else if (availableTransferData instanceof ACE) {
	    ACE ace = (ACE)availableTransferData;
	    if (fig != null) {
		if (fig instanceof SwimLaneFig) { 
		    SwimLaneFig swimlane = (SwimLaneFig)fig;
		    // Adds a new ACE built from the clipboard ACE's fields.
		    swimlane.addACE(new ACE(ace.getType(), ace.getName(), ace.getRole(), ace.getFilterName(), ace.getFilterValue()));
		    //Make sure the SwimlaneFig reflects this, so if it is saved, it remembers
		    if (swimlane.getUsePolicy()) {
			// With a policy, the policy's Role parameter takes the ACE role, and a second ACE is
			// added under the policy's label. Without a policy, the lane's private data is set to
			// the ACE name.
			DesignerPolicy policy = swimlane.getPolicy();
			PolicyParameterBean bean =
			    (PolicyParameterBean)policy.getParameters().get("Role");
			bean.setValue(ace.getRole());
			swimlane.addACE(new ACE(ace.getType(), policy.getLabel(), ace.getRole(), ace.getFilterName(), ace.getFilterValue()));
		    }
		    else {
			swimlane.setPrivateData(ace.getName());
		    }
		    // Each activity in the lane is resynced so that it reflects the changed ACEs.
		    Enumeration enumeration = swimlane.getActivities();
		    while (enumeration.hasMoreElements()) {
			SwimLaneManager.update(((ProcessFig)enumeration.nextElement()), swimlane);
		    }
		} 
		else if (fig instanceof ProcessFig) {
		    DefaultMutableTreeNode destNode = ((ProcessFig)fig).getProcessNode(processTree);
		    // ACEs are pasted under child 3 of the process fig's tree node.
		    destNode = (DefaultMutableTreeNode)destNode.getChildAt(3);	
		    TreePopupListener.doPaste(ace, destNode, sfListener.getTree());
		}
	    }
	}
	else if (availableTransferData instanceof DesignerOperand && fig != null && fig instanceof ProcessFig) {
	    DefaultMutableTreeNode destNode = ((ProcessFig)fig).getProcessNode(processTree);
	    destNode = (DefaultMutableTreeNode)destNode.getChildAt(0);	
	    TreePopupListener.doPaste((DesignerOperand)availableTransferData, destNode, sfListener.getTree());
	}
	else if (availableTransferData instanceof DesignerPolicy && fig != null && fig instanceof ProcessFig) {
	    DefaultMutableTreeNode destNode = ((ProcessFig)fig).getProcessNode(processTree);
	    destNode = (DefaultMutableTreeNode)destNode.getChildAt(2);	
	    TreePopupListener.doPaste((DesignerPolicy)availableTransferData, destNode, sfListener.getTree());
	}
	// The panel is marked as needing a save after every dispatch, even when nothing matched.
	DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
    }
    /**
     * Pastes canvas figs. Each branch clones the clipboard fig; with no target the clone is placed
     * at the paste point and selected, and with a target its state is copied onto the target fig.
     */
    private void doPaste(DesignerFigSelection pastableFigure, 
			 ProcessTree processTree) {

	Object availableTransferData = pastableFigure.getAvailableTransferData();
	if (availableTransferData instanceof Vector) {
	    doPaste((Vector)availableTransferData, processTree);
	    return;
	}
	if (availableTransferData instanceof LogicFig) {
	    LogicFig cbLogicFig = (LogicFig)availableTransferData;

	    LogicNode ln = (LogicNode) (new DesignerCmdCreateNode(
		    LogicNode.class, true, "Logic")).makeNode();
	    LogicFig newLogicFig = (LogicFig) ln.getLogicFig();
	    // The clone is bound to a logic id from the panel's process mediator before copying from
	    // the clipboard fig.
	    newLogicFig.setMetaObject(currentDP.getProcessMediator()
		    .getLogicId());
	    newLogicFig.copy(cbLogicFig);

	    // With a target, the clone is never added to the editor; its state is copied onto the
	    // target, which must be a LogicFig for the cast to work.
	    if (fig == null) {
		newLogicFig.setLocation(figLocation);
		currentDP.getEditor().add(ln.getLogicFig());
		currentDP.getEditor().getSelectionManager().select(newLogicFig);
	    } else {
		// Pasting over an existing
		((LogicFig) fig).copy(newLogicFig);
		fig.damage();
	    }

	    // Logic properties are applied to the clone, not to the target, even when pasting over an
	    // existing fig.
	    DesignerFrameListener.getCurrentDrawingPanel().getProcessMediator()
		    .setLogicProperties(newLogicFig);
        } else if(availableTransferData instanceof JoinBarFig) {
            JoinBarFig cbJoinBarFig = (JoinBarFig) availableTransferData;

	    JoinBarNode jbNode = (JoinBarNode) (new DesignerCmdCreateNode(
		    JoinBarNode.class, true, "Logic")).makeNode();
	    JoinBarFig newJoinBarFig = (JoinBarFig) jbNode.getLogicFig();
	    newJoinBarFig.setMetaObject(currentDP.getProcessMediator()
		    .getLogicId());

		// The join-bar path mirrors the logic path, except that the location is set before the
		// clipboard state is copied.
		if (fig == null) {
		    newJoinBarFig.setLocation(figLocation);
		    newJoinBarFig.copy(cbJoinBarFig);
		    currentDP.getEditor().add(jbNode.getLogicFig());
		    currentDP.getEditor().getSelectionManager().select(
			    newJoinBarFig);
		} else {
		    // Pasting over an existing
		    newJoinBarFig.copy(cbJoinBarFig);
		    ((JoinBarFig) fig).copy(newJoinBarFig);
		    fig.damage();
		}

		DesignerFrameListener.getCurrentDrawingPanel()
			.getProcessMediator().setLogicProperties(newJoinBarFig);
	    
	} else if(availableTransferData instanceof SwimLaneFig) {
	    SwimLaneFig cbSwimlaneFig = (SwimLaneFig)availableTransferData;
	    if (fig == null) {
		// The new lane takes the paste point as its origin and the clipboard lane's width and
		// height.
		SwimLaneFig newSwimlaneFig = 
		    new SwimLaneFig(figLocation.x, figLocation.y,
				    cbSwimlaneFig.getWidth(),
				    cbSwimlaneFig.getHeight(), false);
		newSwimlaneFig.copy(cbSwimlaneFig);
		// Registered under its lane id so that SwimLaneManager can find it.
		SwimLaneManager.add(
			newSwimlaneFig.getSwimLaneId(), newSwimlaneFig);

		currentDP.getEditor().add(newSwimlaneFig);
		// The new lane is selected before the send-to-back runs, which keeps it behind the other
		// figs.
		currentDP.getEditor().getSelectionManager().select(newSwimlaneFig);
		OperandResolver.resolveOperand(currentDP.getDrawingMediator(), newSwimlaneFig);
		DesignerCmdReorder dcReorder = new DesignerCmdReorder(CmdReorder.SEND_TO_BACK);
		dcReorder.doIt();
		newSwimlaneFig.damage();
	    } else {
		// Pasting over an existing
		((SwimLaneFig)fig).copy(cbSwimlaneFig);
		fig.damage();
	    }
	} else if (availableTransferData instanceof NoteFig) {
	    NoteFig cbNoteFig = (NoteFig)availableTransferData;

	    NoteFigNode ln = (NoteFigNode) (new DesignerCmdCreateNode(
		    NoteFigNode.class, true, "NoteFig")).makeNode();
	    NoteFig newNoteFig = (NoteFig) ln.getFig();
	    newNoteFig.copy(cbNoteFig);

	    // There are three cases: no target places a new note; a note target takes the clipboard
	    // note's state; any other target gets a new note joined to it by an edge.
	    if (fig == null) {
		newNoteFig.setLocation(figLocation);
		currentDP.getEditor().add(ln.getFig());
		currentDP.getEditor().getSelectionManager().select(newNoteFig);
	    } else if (fig instanceof NoteFig) {
		// Pasting over an existing note
		((NoteFig) fig).copy(cbNoteFig);
		fig.damage();
	    } else {
		// Here we must create an edge connecting the cloned note to
		// the existing process or swim lane
		NoteFigConnectionEdge edge = new NoteFigConnectionEdge();

		// The new note sits 100 pixels right of the target's right edge, at the same height.
		// Example: a target at (200, 50) with width 120 puts the note at (420, 50).
		int offsetx = fig.getLocation().x + fig.getWidth() + 100;
		int offsety = fig.getLocation().y;

		newNoteFig.setLocation(new Point(offsetx, offsety));
		currentDP.getEditor().add(ln.getFig());

		MutableGraphModel mgm = (MutableGraphModel) currentDP
			.getGraphModel();

		// The edge runs from note port 3 to port 1 on a swim lane, or to port 2 on any other fig.
		int portIndex = ((fig instanceof SwimLaneFig) ? 1 : 2);

		NetPort startPort = newNoteFig.getPort(3);
		NetPort endPort = ((DesignerBaseFig) fig).getPort(portIndex);

		NoteEdge newEdge = null;
		// The graph model makes the connection, and its line is used as the note edge.
		newEdge = (NoteEdge)((NoteFigConnectionEdge)mgm.connect(startPort, endPort)).getLine();

		if (null != newEdge) {
		    currentDP.getEditor().getLayerManager();
		    currentDP.getEditor().damageAll();

		    newNoteFig.damage();
		    fig.damage();

		    // Wires the edge's ends to the same port figs that were used for the connection.
		    newEdge.setSourcePortFig((Fig) newNoteFig.getPortFigs().get(3));
		    newEdge.setSourceFigNode(newNoteFig);
		    newEdge.setDestPortFig((Fig) (((DesignerBaseFig) fig)
			    .getPortFigs().get(portIndex)));
		    newEdge.setDestFigNode((DesignerBaseFig) fig);
		}

		// Adds the line of the NoteFigConnectionEdge made above to the editor, then selects the
		// note.
		currentDP.getEditor().add(edge.getLine());
		currentDP.getEditor().getSelectionManager().select(newNoteFig);
	    }
	}
    }

    /**
     * Entry point for a clipboard transferable. It pastes a clone rather than the original so that
     * repeated pastes start from unchanged data. It unwraps ClipPadSelection contents and then
     * sends tree selections and fig selections to their helpers.
     */
    private void doPaste(DesignerTransferable designerTransferable, ProcessTree processTree) {
    	Object availableTransferData = designerTransferable.getAvailableTransferData();
    	if (availableTransferData instanceof Vector) {
    	    doPaste((Vector)availableTransferData, processTree);
    	    return;
    	}
    	//Clone the object for display b/c we are about to alter it. Otherwise, the drawing panel might not
    	//  get right nodes when we paste this object again and again.
    	int oldOp = DesignerCmdGenEdit.CURRENT_OPERATION;
    	// Set to PASTE only while cloning, then restored.
    	DesignerCmdGenEdit.CURRENT_OPERATION = DesignerCmdGenEdit.PASTE;
        DesignerTransferable cbObject = (DesignerTransferable)designerTransferable.clone();
    	DesignerCmdGenEdit.CURRENT_OPERATION = oldOp;
    	
        JComponent c = currentDP.getEditor().getJComponent();
        java.awt.Rectangle r = c.getVisibleRect();
    	
        // A fallback to the visible centre when the point is null. When called from doIt, the
        // point is already set.
        if (figLocation == null) {
            figLocation = new Point((int)r.getCenterX(), (int)r.getCenterY());
        }
    
        // A clip-pad selection is replaced by the selection it wraps, so that the type dispatch
        // below sees the inner object.
        if (cbObject instanceof ClipPadSelection) {
        ClipPadSelection.createFlavors();
        if (availableTransferData instanceof ProcessTreeSelection) {
            cbObject = (ProcessTreeSelection)availableTransferData;
        } else if (availableTransferData instanceof DesignerFigSelection) {
            cbObject = (DesignerFigSelection)availableTransferData;	
        }else if (availableTransferData instanceof DefaultMutableTreeNode) {
      	  // A tree node is pasted child by child. Each child's user object must be a
      	  // DesignerTransferable, and this path returns without the dispatch below.
      	  DefaultMutableTreeNode parentNode = 
      	      (DefaultMutableTreeNode) (availableTransferData);

      	  Enumeration enumeration = parentNode.children();
      	  Vector<DesignerTransferable> vEtrans = new Vector<DesignerTransferable> ();
      	  DefaultMutableTreeNode childNode = null;
      	  DesignerTransferable userObject;

      	  while (enumeration.hasMoreElements()) {
      		  childNode = (DefaultMutableTreeNode) enumeration.nextElement();
      		  userObject = (DesignerTransferable) childNode.getUserObject();
      		  doPaste(userObject, processTree);
      	  }
    	  	return;
        }	
      }
      
      // Other transferable types reach no branch and paste nothing.
      if (cbObject instanceof ProcessTreeSelection) {
        ProcessTreeSelection.createFlavors();
        availableTransferData = ((ProcessTreeSelection)cbObject).getAvailableTransferData();
        doPaste((ProcessTreeSelection)cbObject, processTree);
        }
        else if (cbObject instanceof DesignerFigSelection) {
            availableTransferData = ((DesignerFigSelection)cbObject).getAvailableTransferData();
            doPaste((DesignerFigSelection)cbObject, processTree);
        }
    }

    /**
     * Pastes each item in turn. After each process it moves later processes 10 pixels left and 10
     * down. Example: three processes at (300, 200) land at (300, 200), (290, 210) and (280, 220).
     */
    private void doPaste(Vector vPastables, ProcessTree processTree) {
	Iterator iter = vPastables.iterator();
	DesignerTransferable childTransferable = null;
	int offset = 10; //nudge the figure over by this number of pixels.
	while (iter.hasNext()) {
	    childTransferable = (DesignerTransferable)iter.next();
	    doPaste(childTransferable, processTree);
	    //Now check to see if the data was a process. If so, update
	    //our offset so that the figs are not all lying on top of each other.
	    if (childTransferable.getAvailableTransferData() instanceof com.torrovo.nxj.bpm.engine.processMediation.Process) {
		// Only process data increases the nudge; other figs keep the current offset.
		NUDGE_OFFSET += offset;
	    }
	}
	//Reset the offset to 0 to ensure pastes in future do not inherit offset from previous state.
	NUDGE_OFFSET = 0;
    }
}
