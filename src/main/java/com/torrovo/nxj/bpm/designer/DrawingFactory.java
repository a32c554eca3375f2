/*
 * Builds the designer's drawing panels and wires each one to a DrawingMediator, a ProcessTree node
 * and the frame listener: blank top-level drawings, drawings loaded from XML, and subprocess
 * drawings that reuse their parent panel's mediator. The XML subprocess path loads a second
 * process and grafts its subprocesses, operands, statuses, policies and ACL entries onto the
 * receiving tree node, then rebases policy parameter paths and metadata on the receiving process
 * before its figures are drawn. Helpers copy predefined operands and statuses into a new process,
 * resync swim-lane policies after a load, and build tables from object IDs to label paths. The
 * only state is static and shared by every caller: a drawing counter and the separator used in
 * subprocess tab titles.
 */
package com.torrovo.nxj.bpm.designer;

import com.torrovo.nxj.bpm.designer.drawing.base.DesignerBaseEdge;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.StartFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig;
import com.torrovo.nxj.bpm.designer.drawing.util.SwimLaneManager;
import com.torrovo.nxj.bpm.designer.graphics.DesignerFrame;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.listeners.ConditionAdapter;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.DrawingListener;
import com.torrovo.nxj.bpm.designer.listeners.ProcessMediationPickerListener;
import com.torrovo.nxj.bpm.designer.listeners.TreeAdapter;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerOperand;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.client.ProcessNavigator;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.ACL;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessMediationObjectConstructionException;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.tigris.gef.presentation.Fig;

public class DrawingFactory {

    /**
     * Counter shared by all blank drawings in this JVM; it is pre-incremented before use, so the
     * first blank drawing is titled "Untitled1", the next "Untitled2", and numbers are not reused
     * when a drawing is closed.
     */
    protected static int drawingNbr = 0;
    /**
     * Separator placed between ancestor labels in subprocess tab titles; it is assigned only when
     * a blank top-level drawing is created, from the "tabs.title.separator" property with ":" as
     * the default.
     */
    private static String strTabsTitleSeparator;

    /**
     * Creates an empty top-level drawing: a new mediator, a new root Process labelled from the
     * counter, its ProcessTree, and the predefined operands and statuses, and makes the panel the
     * listener's current one.
     */
    public static DrawingPanel createNewDrawingPanel(DesignerFrameListener designerFrameListener,
        DrawingListener drawingListener, TreeAdapter treeAdapter) {
        // Read here so that the separator is in place before any subprocess tab of this drawing is
        // titled.
        strTabsTitleSeparator = Utils.config.getProperty(
                                    "tabs.title.separator", ":");
        DrawingPanel drawingPanel = new DrawingPanel(designerFrameListener,
            true);

        designerFrameListener.setCurrentDrawingPanel(drawingPanel);
        DrawingMediator drawingMediator = new DrawingMediator(designerFrameListener);

        designerFrameListener.addToDrawingMediatorList(drawingMediator);
        drawingPanel.setDrawingMediator(drawingMediator);

        String label = "Untitled" + (++drawingNbr);
        // The new process is registered in the mediator's own process-mediation map, which later
        // lookups by BPMObjectId rely on.
        Process process = ProcessMediation.createProcess(label, null,
                              drawingMediator.getProcessMediationMap());

        drawingMediator.setTitle(label);
        ProcessTree processTree = new ProcessTree(treeAdapter,
                drawingMediator, process);

        // The root tree node is the key under which the mediator finds this panel again, the same
        // key form used for subprocess panels.
        drawingMediator.addToDrawingPanelMap(processTree.getRootNode(),
                                             drawingPanel);
        designerFrameListener.getFrame().setTree(processTree);
        // Both loaders read the root node's Process from the tree, so they must run after the
        // ProcessTree is built; each copy gets its own process link and map entry.
        loadPredefinedOperands(drawingMediator, processTree); // Copies them from ResourceLoader eventually
        loadPredefinedStatuses(drawingMediator, processTree); // Same here
        drawingPanel.getProcessMediator().setProcessNode(processTree.getRootNode());
        drawingPanel.getProcessMediator().setDrawingMediator(drawingMediator);
        drawingPanel.setName(label);
        // Predefined operands and statuses are added during construction, so the flag is cleared
        // last to keep a fresh drawing from counting as changed.
        drawingPanel.setShouldSave(false); // no save to start with

        return drawingPanel;
    }

    /**
     * Creates a top-level drawing from XML; useIds is handed to both the XML parse and the figure
     * load, so the two steps treat stored IDs the same way.
     */
    public static DrawingPanel createNewDrawingPanel(DesignerFrameListener designerFrameListener,
        DrawingListener drawingListener, TreeAdapter treeAdapter,
        String xml, boolean useIds) throws Exception {
        DrawingPanel drawingPanel = new DrawingPanel(designerFrameListener,
            false);

        designerFrameListener.setCurrentDrawingPanel(drawingPanel);
        DrawingMediator drawingMediator = new DrawingMediator(designerFrameListener);

        drawingPanel.setDrawingMediator(drawingMediator);

        // Parsing comes before the tree is built, because the ProcessTree is populated from the
        // Process returned here.
        Process process = drawingMediator.loadDrawingFromXML(xml, useIds);

        ProcessTree processTree = new ProcessTree(treeAdapter,
                drawingMediator, process);

        drawingMediator.addToDrawingPanelMap(processTree.getRootNode(),
                                             drawingPanel);
        drawingPanel.setName(process.getLabel());
        drawingPanel.getProcessMediator().setProcessNode(processTree.getRootNode());
        drawingPanel.getProcessMediator().setDrawingMediator(drawingMediator);
        // Figures are loaded only after the root node and mediator are attached to the panel's
        // process mediator, since the load works through that wiring.
        drawingMediator.loadDrawingFromProcess(useIds);

        // Recomputes swim-lane policies from the loaded figures so that they match each lane's
        // current setting.
        doSwimlaneFigCheck(drawingPanel);

        // Marks the root as a top-level process; transferMetadata later sets the same attribute to
        // "subprocess" for grafted processes.
        process.putAttribute("Type", "process");
        designerFrameListener.addToDrawingMediatorList(drawingMediator);
        designerFrameListener.getFrame().setTree(processTree);
        return drawingPanel;
    }

    /**
     * Creates a panel for a subprocess node that already exists in the tree and shares the parent
     * panel's mediator; isNew selects whether the tab title includes the ancestor chain.
     */
    public static DrawingPanel createNewSubprocessDrawingPanel(DesignerFrameListener designerFrameListener,
        DefaultMutableTreeNode subprocessNode,
        DrawingPanel parentDrawingPanel, boolean isNew) {
        DrawingMediator drawingMediator = parentDrawingPanel.getDrawingMediator();
        DrawingPanel drawingPanel = new DrawingPanel(designerFrameListener,
            isNew);

        // if the DrawingPanel is new and not load from file
        if (isNew) {
            Process process = (Process) subprocessNode.getUserObject();

            String strTabTitle = process.getLabel();

            if (process.getParent() != null) {
                Map processMediationMap = drawingMediator.getProcessMediationMap();

                while (process.getParent() != null) {
                    BPMObjectId id = process.getParent();

                    // Parent IDs are resolved through the shared map, so every ancestor must
                    // already be registered there.
                    process = (Process) id.dereference(processMediationMap);
                    strTabTitle = process.getLabel()
                                  + strTabsTitleSeparator + strTabTitle;
                }
            }

            drawingPanel.setName(strTabTitle);
            drawingMediator.setTitle(strTabTitle);
        } else {
            drawingMediator.setTitle(((Process) subprocessNode.getUserObject()).getLabel());
            drawingPanel.setName(((Process) subprocessNode.getUserObject()).getLabel());
        }

        drawingPanel.setDrawingMediator(drawingMediator);
        // The child panel is registered with its parent and back-linked to it, and the mediator
        // maps the subprocess node to the panel, so it can be found from either side.
        parentDrawingPanel.addSubprocessDrawingPanel(subprocessNode,
                drawingPanel);
        drawingPanel.setParentDrawingPanel(parentDrawingPanel);
        drawingPanel.getProcessMediator()
        .setDrawingMediator(drawingMediator);
        drawingPanel.getProcessMediator()
        .setProcessNode(subprocessNode);
        drawingMediator.addToDrawingPanelMap(subprocessNode, drawingPanel);
        // The new panel becomes current last, after all its links are set.
        designerFrameListener.setCurrentDrawingPanel(drawingPanel);

        return drawingPanel;
    }

    /**
     * Loads a process from XML and grafts it into the existing subprocess node: the node's own
     * Process receives the loaded content, and the loaded Process object only supplies data.
     */
    public static DrawingPanel createNewSubprocessDrawingPanel(DesignerFrameListener designerFrameListener,
        DefaultMutableTreeNode subprocessNode,
        DrawingPanel parentDrawingPanel, String xml, boolean useIds) throws Exception {
        DrawingMediator drawingMediator = parentDrawingPanel.getDrawingMediator();
        // The XML is parsed into the shared mediator's map, so the loaded process's operands,
        // statuses and policies can be resolved by ID below.
        Process process = drawingMediator.loadDrawingFromXML(xml, useIds);

        if (process == null) {
            throw new Exception(DesignerMsg.getMessage("CouldNotCreateProcessFromXml_txt"));
        }

        DrawingPanel drawingPanel = new DrawingPanel(designerFrameListener,
            false);

        drawingPanel.setName(process.getLabel());

        drawingPanel.setDrawingMediator(drawingMediator);
        drawingPanel.getProcessMediator()
        .setDrawingMediator(drawingMediator);
        drawingPanel.getProcessMediator()
        .setProcessNode(subprocessNode);
        drawingMediator.addToDrawingPanelMap(subprocessNode, drawingPanel);
        parentDrawingPanel.addSubprocessDrawingPanel(subprocessNode,
                drawingPanel);
        drawingPanel.setParentDrawingPanel(parentDrawingPanel);
        // Transplant a copy of the loaded process into the tree,
        // without notifying the drawing mediator.
        Process eventualSubprocess = (Process) subprocessNode.getUserObject();
        ProcessTree processTree = designerFrameListener.getTree();

        // The mediator is detached only while the populated node is built and is reattached right
        // after, so later inserts into the real tree still reach it.
        processTree.getModel().removeTreeModelListener(drawingMediator);

        DefaultMutableTreeNode transplant =
            processTree.createPopulatedProcessNode(process);

        processTree.getModel().addTreeModelListener(drawingMediator);

        DefaultMutableTreeNode subprocessesNode =
            ProcessTree.getSubprocessesNode(subprocessNode);

        designerFrameListener.setCurrentDrawingPanel(drawingPanel);

        int k;
        Map processMediationMap =
            drawingPanel.getDrawingMediator()
            .getProcessMediationMap();
        DefaultTreeModel treeModel = (DefaultTreeModel) processTree.getModel();
        // Child 4 of the populated node holds the loaded process's subprocess nodes; indexes 0 to
        // 3 are the operand, status, policy and ACL groups used below.
        DefaultMutableTreeNode oldNode =
            (DefaultMutableTreeNode) transplant.getChildAt(4);
        DefaultMutableTreeNode newNode = null;
        // The count is fixed before the loop because each pass reads the first child, which relies
        // on the insert detaching that node from the populated node so that the next child moves
        // up.
        int k_max = oldNode.getChildCount();
        int subprocCount = treeModel.getChildCount(subprocessesNode);

        for (k = 0; k < k_max; k++) {
            newNode = (DefaultMutableTreeNode) oldNode.getFirstChild();
            ProcessTree.doSortedTreeInsert(treeModel, subprocessesNode, 
                                           newNode, drawingMediator);
            processTree.setSelectionPath(new TreePath(transplant.getPath()));
            subprocCount += 1;
            // Now: Repair the subprocess
            ((Process) newNode.getUserObject()).setParent(
                new BPMObjectId(
                    eventualSubprocess.getId()));
            eventualSubprocess.addSubprocess( new BPMObjectId(((Process) newNode.getUserObject()).getId()));
        }

        newNode = null;
        // Update its operands
        oldNode = (DefaultMutableTreeNode) subprocessNode.getChildAt(0);
        newNode = null;

        Operand oldOperand = null;
        Iterator it = process.getOperands().iterator();
        int i = 0;

        while (it.hasNext()) {
            BPMObjectId oid = (BPMObjectId) it.next();

            if (oid != null) {
                oldOperand = ProcessMediation.getOperand(oid,
                        processMediationMap);

                newNode = processTree.createNodeWithACL(oldOperand);
                ProcessTree.doSortedTreeInsert(treeModel, oldNode, newNode);
                // Each operand is re-pointed at the receiving process and registered again in the
                // mediator's map, so later lookups and label paths resolve through the receiving
                // process.
                eventualSubprocess.addOperand( new BPMObjectId(oldOperand.getId()));
                oldOperand.setProcess( new BPMObjectId(eventualSubprocess.getId()));
                drawingMediator.addToProcessMediationMap(oldOperand);
            }

            i++;
        }

        oldNode = null;
        newNode = null;
        
        // Update its statuses
        oldNode = (DefaultMutableTreeNode) subprocessNode.getChildAt(1);
        newNode = null;

        Status oldStatus = null;
        it = process.getStatuses().iterator();
        i = 0;

        while (it.hasNext()) {
            BPMObjectId oid = (BPMObjectId) it.next();

            if (oid != null) {
                oldStatus = ProcessMediation.getStatus(oid,
                        processMediationMap);
                newNode = processTree.createNodeWithACL(oldStatus);
                ProcessTree.doSortedTreeInsert(treeModel, oldNode, newNode);
                eventualSubprocess.addStatus(oid);
                oldStatus.setProcess( new BPMObjectId(eventualSubprocess.getId()));
                drawingMediator.addToProcessMediationMap(oldStatus);
            }

            i++;
        }

        oldNode = null;
        newNode = null;
        
        // Update its Policies
        oldNode = (DefaultMutableTreeNode) subprocessNode.getChildAt(2);
        newNode = null;

        Policy oldPolicy = null;
        it = process.getPolicies().iterator();
        i = 0;

        while (it.hasNext()) {
            BPMObjectId oid = (BPMObjectId) it.next();

            if (oid != null) {
                oldPolicy = ProcessMediation.getPolicy(oid,
                        processMediationMap);
                newNode = processTree.createNodeWithACL(oldPolicy);
                ProcessTree.doSortedTreeInsert(treeModel, oldNode, newNode);
                eventualSubprocess.addPolicy(oid);
                oldPolicy.setProcess( new BPMObjectId(eventualSubprocess.getId()));
                drawingMediator.addToProcessMediationMap(oldPolicy);
            }

            i++;
        }

        oldNode = null;
        newNode = null;
        
        
        // Update its Access Control List
        oldNode = (DefaultMutableTreeNode) subprocessNode.getChildAt(3);
        newNode = null;

        ACE oldACE = null;
        ACE newACE = null;
        it = process.getACL().iterator();
        i = 0;

        while (it.hasNext()) {
            oldACE = (ACE) it.next();

            if (oldACE != null) {
                newACE = new ACE(oldACE.getType(),
                                 oldACE.getName(),
                                 oldACE.getRole());
                newNode = new DefaultMutableTreeNode(newACE);
                ProcessTree.doSortedTreeInsert(treeModel, oldNode, newNode);
                // For each ACE, repair the 'Process Mediation Object' side.
                DefaultMutableTreeNode transplantParent =
                    (DefaultMutableTreeNode) oldNode.getParent();
                // The parent of the ACL group is the subprocess node here, so its Process receives
                // the entry; the other branches cover the same group under an operand, status or
                // policy, and an ACL is created first when there is none.
                Object pmobj = transplantParent.getUserObject();

                if (pmobj instanceof Process) {
                    if (((Process) pmobj).getACL() == null) {
                        ((Process) pmobj).setACL(new ACL());
                    }

                    ((Process) pmobj).getACL().add(newACE);
                } else if (pmobj instanceof Operand) {
                    if (((Operand) pmobj).getACL() == null) {
                        ((Operand) pmobj).setACL(new ACL());
                    }

                    ((Operand) pmobj).getACL().add(newACE);
                } else if (pmobj instanceof Status) {
                    if (((Status) pmobj).getACL() == null) {
                        ((Status) pmobj).setACL(new ACL());
                    }

                    ((Status) pmobj).getACL().add(newACE);
                } else if (pmobj instanceof Policy) {
                    if (((Policy) pmobj).getACL() == null) {
                        ((Policy) pmobj).setACL(new ACL());
                    }

                    ((Policy) pmobj).getACL().add(newACE);
                }
            }

            i++;
        }

        oldNode = null;
        newNode = null;
        
        // Rebase the paths in the policy parameter values on the
        // receiving process and fix the Process Mediation Object IDs.
        ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper( processMediationMap );
        BPMObjectId usedID = new BPMObjectId( eventualSubprocess.getId() );
        // This label path is the prefix put in front of each policy parameter path below.
        LabelPath lp = ProcessMediation.getLabelPath(usedID, mapper);
        String proc_path = lp.getPath();
        // The loaded process's ID is passed as the one to replace and the receiving process's ID
        // as its substitute, so parameters that pointed at the loaded root now point at the
        // receiving one.
        repairPolicyParameterValues(eventualSubprocess, proc_path, processMediationMap, mapper,
                                    new BPMObjectId( process.getId() ), new BPMObjectId( eventualSubprocess.getId() ) );
        
        XMLDrawingManager xMLDrawingManager = drawingMediator.getXMLDrawingManager();

        xMLDrawingManager.setProcessMediationMap( drawingMediator.getProcessMediationMap() );
        // Copy the metadata and attributes of the loaded process
        // into the receiving process.
        transferMetadata( eventualSubprocess, process );
        // The label paths of its drawing start at the loaded process: rebase them on the receiving process.
        xMLDrawingManager.setReceivingProcessPath( proc_path );
        // The receiving path is set only around this load and cleared right after, so a later load
        // on the shared XMLDrawingManager is not rebased by mistake.
        xMLDrawingManager.loadDrawingFromProcess(subprocessNode, drawingPanel, useIds);
        xMLDrawingManager.setReceivingProcessPath( null );
        doSwimlaneFigCheck(drawingPanel);

        ProcessFig processFig = (ProcessFig)drawingMediator.getFigFromMap( subprocessNode.getUserObject() );

        // Conditions are recomputed for the receiving process once its figures and rebased
        // policies are in place.
        drawingMediator.getConditionAdapter().updateAllConditions(
            drawingPanel.getProcessMediator(),
            (Process) subprocessNode.getUserObject(),
            drawingMediator);

        
        designerFrameListener.setCurrentDrawingPanel( drawingPanel );
        return drawingPanel;
    }

    /**
     * Adds a copy of each default operand from ResourceLoader to the root process of a new
     * drawing; an empty default set leaves the tree unchanged.
     */
    protected static void loadPredefinedOperands(DrawingMediator drawingMediator,
            ProcessTree processTree) {
        Collection defaultOperands = ResourceLoader.getDefaultOperands();

        if (defaultOperands.isEmpty()) {
            return;
        }

        DefaultMutableTreeNode operandsNode =
            processTree.getOperandsNode(processTree.getRootNode());
        DefaultTreeModel treeModel =
            (DefaultTreeModel) processTree.getModel();

        Process processMediationObject =
            (Process) processTree.getRootNode().getUserObject();
        BPMObjectId processID =
            new BPMObjectId(processMediationObject.getId());
        DesignerOperand copyOfOperand = null;
        DesignerOperand defaultOperand = null;

        Iterator iter = defaultOperands.iterator();
        BPMObjectId temp = null;
        while (iter.hasNext()) {
            defaultOperand = (DesignerOperand) iter.next();
            // A copy is made so that the shared default object is not tied to this process or
            // placed in this drawing's map.
            copyOfOperand = new DesignerOperand(defaultOperand);
            temp = new BPMObjectId(copyOfOperand.getId());

            // The link is two-way: the process lists the operand's ID and the operand records the
            // process's ID; both must be set for lookups in either direction.
            processMediationObject.addOperand(temp);
            copyOfOperand.setProcess(processID);
            // The data type is set explicitly on the copy, so it matches the default even if the
            // copy constructor does not carry it over.
            copyOfOperand.setDataType(defaultOperand.getDataType());
            drawingMediator.addToProcessMediationMap(copyOfOperand);

            ProcessTree.doSortedTreeInsert(treeModel, operandsNode,
                                           processTree.createNodeWithACL(copyOfOperand));
        }
    }

   
    
    /**
     * Opens a panel for a subprocess node already in the tree, drawing its figures from the node's
     * own Process with stored IDs ignored; no XML is read.
     */
    public static DrawingPanel createNewSubprocessDrawingPanel(DesignerFrameListener designerFrameListener,
        DefaultMutableTreeNode subprocessNode, DrawingPanel parentDrawingPanel) {
        DrawingMediator drawingMediator = parentDrawingPanel.getDrawingMediator();
        Process process =
            (Process) subprocessNode.getUserObject();

        if (process == null) {
            String strError = DesignerMsg.getMessage("NoDrawingDataInProcess_txt");
            Designer.logger.error(strError);
        }

        DrawingPanel drawingPanel =
            new DrawingPanel(designerFrameListener, false);
        drawingPanel.setName(process.getLabel());

        drawingPanel.setDrawingMediator(drawingMediator);
        drawingPanel.getProcessMediator()
        .setDrawingMediator(drawingMediator);
        drawingPanel.getProcessMediator()
        .setProcessNode(subprocessNode);
        drawingMediator.addToDrawingPanelMap(subprocessNode, drawingPanel);
        parentDrawingPanel.addSubprocessDrawingPanel(subprocessNode,
                drawingPanel);
        drawingPanel.setParentDrawingPanel(parentDrawingPanel);

        DrawingPanel oldDP = drawingPanel;

        XMLDrawingManager xMLDrawingManager = drawingMediator.getXMLDrawingManager();

        // The XML manager is shared through the mediator, so it is pointed at this mediator's map
        // before each load.
        xMLDrawingManager.setProcessMediationMap( drawingMediator.getProcessMediationMap() );

        try {
            xMLDrawingManager.loadDrawingFromProcess(subprocessNode, drawingPanel, false);
        } catch (ProcessMediationObjectConstructionException e) {
        }

        doSwimlaneFigCheck(drawingPanel);
        // Sets the new panel as the listener's current panel once its figures are loaded.
        designerFrameListener.setCurrentDrawingPanel(oldDP);

        return drawingPanel;
    }

    /**
     * Adds a copy of each predefined status to the root process of a new drawing, with the same
     * two-way process link, map registration and sorted tree insert as the operand loader.
     */
    protected static void loadPredefinedStatuses(DrawingMediator drawingMediator,
            ProcessTree processTree) {
        Collection defaultStatuses =
            ResourceLoader.getPredefinedStatuses();

        if (defaultStatuses.isEmpty()) {
            return;
        }

        DefaultMutableTreeNode statusesNode =
            processTree.getStatusesNode(processTree.getRootNode());
        DefaultTreeModel treeModel =
            (DefaultTreeModel) processTree.getModel();

        Process processMediationObject =
            (Process) processTree.getRootNode().getUserObject();
        BPMObjectId processID =
            new BPMObjectId(processMediationObject.getId());
        Status copyOfStatus = null;
        Status defaultStatus = null;

        Iterator iter = defaultStatuses.iterator();
        BPMObjectId temp = null;
        while (iter.hasNext()) {
            defaultStatus = (Status) iter.next();
            // copy() keeps the shared predefined status out of this drawing, so changing the
            // drawing's status leaves the default untouched.
            copyOfStatus = (Status) defaultStatus.copy();
            temp = new BPMObjectId(copyOfStatus.getId());
            processMediationObject.addStatus(temp);
            copyOfStatus.setProcess(processID);
            drawingMediator.addToProcessMediationMap(copyOfStatus);

            ProcessTree.doSortedTreeInsert(treeModel, statusesNode,
                                           processTree.createNodeWithACL(copyOfStatus));
        }
    }

    /**
     * For every activity figure in every swim lane, the lane's designer policy is removed first
     * and added again only when the lane uses a policy, so no stale lane policy survives a load or
     * a lane change.
     */
    public static void doSwimlaneFigCheck( DrawingPanel dp ) {

        Enumeration swimLanes = dp.getEditor().getSwimLanes();
        ProcessTree processTree = dp.getDrawingMediator().getProcessTree();

        while ( swimLanes.hasMoreElements() ) {
            SwimLaneFig swimlane = (SwimLaneFig)swimLanes.nextElement();
            Enumeration activities = swimlane.getActivities();
            
            while (activities.hasMoreElements()) {
                ProcessFig fig = (ProcessFig)activities.nextElement();
                SwimLaneManager.removeDesignerPolicy( processTree, fig, swimlane );

                if ( swimlane.getUsePolicy() ) {
                    SwimLaneManager.updatePolicy( processTree, swimlane, fig );
                }
            }
        }
    }
    
    /**
      * Travel through all the processes and policies
      * in the process tree, and repair each policy
      * so the paths which appear in the parameter
      * values are consistent with the path of the
      * version of the process to which the policy
      * belongs.
      */
    public static void repairPolicyParameterValues( 
                              Process process, 
                              String baseProcessLabel,
                              Map processMediationMap,
                              ClientIdToLabelPathMapper mapper,
                              BPMObjectId otherProcessId,
                              BPMObjectId usedProcessId ) {
        // Rebases parameters of this process's own policies, then recurses into each subprocess
        // with the same base label and ID pair, so the whole subtree is covered.
        Iterator iter1 = process.getPolicies().iterator();
        while ( iter1.hasNext() ) {
            BPMObjectId policyId = (BPMObjectId)iter1.next();
            DesignerPolicy policy =
                (DesignerPolicy)processMediationMap.get( policyId );

            // Validate the action type.
            String type = policy.getPolicyType();
            // A missing or blank policy type is only logged; the parameters are still processed.
            if ( type == null || type.trim().length() == 0 ) {
                String errorMsg = DesignerMsg.getMessage( "PolicyHasNoDataTypeAndCanHaveInvalidParameters_fmt",
                              new Object[]{policy.getLabel()} );
                Designer.logger.error( errorMsg );
            }
            // Types without a predefined template are logged unless the type is "Custom"; in both
            // cases the policy is still processed.
            DesignerPolicy template = (DesignerPolicy)ResourceLoader.getPredefinedPolicies().get( type );
            if ( template == null && type != null && type.compareTo("Custom") != 0 ) {
                String errorMsg = DesignerMsg.getMessage( "PolicyHasInvlaidActionType_fmt",
                              new Object[]{policy.getLabel()} );
                Designer.logger.error( errorMsg );
            }

            Map oldParams = policy.getParameters();

            Iterator iter2 = oldParams.keySet().iterator();

            PolicyParameterBean ppb = null;
            String modifiedPath = null;
            String backup = null;
            int index = -1;
            String realProcessLabel = null;

            while ( iter2.hasNext() ) {
                String key = (String)iter2.next();

                ppb = (PolicyParameterBean)oldParams.get( key );
                String dataType = ppb.getDataType();
                // Only parameters whose data type names a process-mediation object
                // (case-insensitive) hold label paths; the rest are left as they are.
                if ( dataType.equalsIgnoreCase("Process") ||
                     dataType.equalsIgnoreCase("Operand") || 
                     dataType.equalsIgnoreCase("Status") || 
                     dataType.equalsIgnoreCase("Policy") ) {

                    modifiedPath = ppb.getValue();
                    backup = modifiedPath;
                    if ( modifiedPath == null )  continue;
                    
                    // The segment before the first "/" is the old process name and is replaced by
                    // the base label; for base "P", "Loaded/Op1" becomes "P/Op1", and a value with
                    // no "/" becomes just "P".
                    index = modifiedPath.indexOf( "/" );
                    String processName = null;
                    realProcessLabel = baseProcessLabel;
                    
                    if ( index == -1 ) {
                        processName = modifiedPath;
                        modifiedPath = realProcessLabel;
                    }
                    else {
                        processName = modifiedPath.substring( 0, index );
                        modifiedPath = replaceFirst( processName, realProcessLabel, modifiedPath );
                    }

                    // Put the base process label in front of the parameter value's path
                    ppb.setValue( modifiedPath );

                    // Ensure the ID linking is correct.
                    BPMObjectId id = ppb.getProcessMediationObjectId();
                    if (id != null) {
                        // A parameter that pointed at the loaded root is switched to the receiving
                        // process's ID before its path is looked up.
                        if ( id.equals( otherProcessId ) ) {
                            id = usedProcessId;
                        }
                        LabelPath lp = ProcessMediation.getLabelPath( id, mapper );
                        // When the referenced object has no label path, the error names the
                        // policy's own path and the rebased text value is kept without changing
                        // the stored ID.
                        if (lp == null) {
                            lp = ProcessMediation.getLabelPath( new BPMObjectId(policy.getId()), mapper );
                            
                            String errorMsg = "[DrawingFactory::repairPolicyParameterValues]" +
                                              DesignerFrame.APP_NAME + " was not able to repair the parameter"
                                              + " for the policy, " + lp.getPath();
                            Designer.logger.error( errorMsg );
                            continue;
                        }
                        // When the ID resolves, both the ID and the value come from the mapper,
                        // replacing the text rebased above.
                        ppb.setProcessMediationObjectId( id );
                        ppb.setValue( lp.getPath() );
                    }
                }
            }
        }

        iter1 = process.getSubprocesses().iterator();

        while ( iter1.hasNext() ) {
            BPMObjectId processId = (BPMObjectId)iter1.next();
            Process proc = (Process)processMediationMap.get( processId );
            repairPolicyParameterValues( proc, baseProcessLabel, processMediationMap, mapper, otherProcessId, usedProcessId );
        }
    }
    
    /**
    * Create a table mapping Process Mediation Object
    * IDs to user-readable, generic path names for use
    * in the various Designer modules.
    */
    public static Map createLabelPathMappings( Process rootProcess,
                                               Map processMediationMap, 
                                               ProcessNavigator navigator, 
                                               ClientIdToLabelPathMapper mapper ) {
        // A new HashMap is filled by the picker listener helpers with processes, statuses,
        // operands and policies, in that order, keyed for lookup by object ID.
        Map labelPathMap = new HashMap();
        ProcessMediationPickerListener.addProcesses( rootProcess, mapper,
                                                     navigator,
                                                     labelPathMap );
        ProcessMediationPickerListener.addStatuses( rootProcess, mapper,
                                                    processMediationMap,
                                                    labelPathMap );
        ProcessMediationPickerListener.addOperands( rootProcess, mapper,
                                                    processMediationMap,
                                                    labelPathMap );
        ProcessMediationPickerListener.addPolicies( rootProcess, mapper,
                                                    processMediationMap,
                                                    labelPathMap );

        return labelPathMap;
    }
    /**
     * For every panel the mediator knows, finds the first StartFig among the editor's figures and
     * recomputes the conditions of each line attached to it; panels with no StartFig are skipped.
     */
    private static void updateAllStartFigToFirstProcessConnection(
        DrawingMediator drawingMediator) {
        Iterator iter = 
            drawingMediator.getDrawingPanelMap().values().iterator();

        while (iter.hasNext()) {
            DrawingPanel drawingPanel = (DrawingPanel) iter.next();

            drawingMediator.getProcessFromMap(drawingPanel);
            Enumeration enumeration = drawingPanel.getEditor().figs();

            StartFig startFig = null;

            while (enumeration.hasMoreElements()) {
                Fig fig = (Fig) enumeration.nextElement();
                if (fig instanceof StartFig) {
                    startFig = (StartFig) fig;
                    break;
                }
            }

            if (startFig != null) {
                Vector vEdges = ConditionAdapter.getAttachedLinesToMe(startFig);
                for (int i = 0; i < vEdges.size(); i++) {
                    drawingPanel.getProcessMediator().
                    updateConditions(((DesignerBaseEdge) vEdges
                                      .get(i)).getLine());
                }
            }
        }
    }
    /**
     * Copies all metadata and attributes from the loaded process, overwriting keys that already
     * exist on the receiver, then forces "Type" to "subprocess" last so that a copied "process"
     * value cannot stay.
     */
    private static void transferMetadata( Process receiver, Process transferer ) {
        Iterator iter = transferer.getMetadataKeys().iterator();
        String key = null;
        while ( iter.hasNext() ) {
            key = (String)iter.next();
            receiver.putMetadata( key, transferer.getMetadata( key ) );
        }
        iter = transferer.getAttributeKeys().iterator();
        while ( iter.hasNext() ) {
            key = (String)iter.next();
            receiver.putAttribute( key, transferer.getAttribute( key ) );
        }
        receiver.putAttribute( "Type", "subprocess" );
    }
    /**
     * Replaces strToFind with strToCopy when it starts the source, returning the source unchanged
     * if its first character does not occur; for ("Sub", "Main", "Sub/Op") the match at 0 gives
     * head "Main" plus tail "/Op", so "Main/Op".
     */
    public static String replaceFirst( String strToFind,
                                       String strToCopy,
                                       String sourceStr ) {
        String source = new String( sourceStr );
        int i =  0;
        String sub = null;
        // Only the first character is searched for; the full match is checked afterwards by
        // comparing the substring of the same length.
        i = sourceStr.indexOf( strToFind.charAt( 0 ) );
        if ( i < 0 ) {
            return sourceStr;
        }
        String head = source.substring( 0, i == 0 ? 0 : i - 1 );

        // The caller passes the segment before the first "/" of the source, so a match normally
        // starts at index 0 and takes this branch.
        if ( i == 0 && strToFind.length() <= source.length() - i ) {
            sub = source.substring( i, strToFind.length() );
            head += strToCopy;
            String tail = sourceStr.substring( i + strToFind.length() );
            return ( sub.compareTo( strToFind ) == 0 ?
                     head + tail : sourceStr );
        } else if ( i > 0 && strToFind.length() <= sourceStr.length() - i ) {
            head += replaceFirst( strToFind, strToCopy, sourceStr.substring( i + 1 ) );
            return head;
        }
        return sourceStr;
    }
}
