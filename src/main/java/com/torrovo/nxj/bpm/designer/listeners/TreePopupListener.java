/*
 * Handles the process tree's popup-menu commands: creating, editing and deleting operands,
 * statuses, policies, ACEs and processes, plus cut, copy, paste and copy-to-clip-pad. A delete
 * keeps three stores in step: the owning Process's id lists, the drawing mediator's process
 * mediation map, and the DefaultTreeModel. Many deletes also clean up swim lanes, stop figures and
 * edges on the drawing panels. An edit re-sorts by removing the node and inserting it again. A
 * copy wraps a clone in a ProcessTreeSelection on the local clipboard. A paste reads it back by
 * data flavor and passes it to overloaded static doPaste methods, which recurse through group
 * nodes. The dialog adapters and the copy mode are static, so all instances and the static helpers
 * share them.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.Designer;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DesignerTransferable;
import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.OperandParameterBean;
import com.torrovo.nxj.bpm.designer.OperandParameterGroupBean;
import com.torrovo.nxj.bpm.designer.PolicyParameterBean;
import com.torrovo.nxj.bpm.designer.ProcessMediation;
import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.XMLDrawingManager;
import com.torrovo.nxj.bpm.designer.drawing.base.ConnectionEdge;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerBaseEdge;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdGenEdit;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessNodeLine;
import com.torrovo.nxj.bpm.designer.drawing.graphics.StopFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig;
import com.torrovo.nxj.bpm.designer.drawing.nodes.TimerToolNode;
import com.torrovo.nxj.bpm.designer.drawing.util.SwimLaneManager;
import com.torrovo.nxj.bpm.designer.graphics.ClipPadSelection;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.processMediation.ClipboardProcess;
import com.torrovo.nxj.bpm.designer.processMediation.Decision;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerOperand;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerProcess;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.client.ProcessNavigator;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.ACL;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.OperandLengthException;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.util.ObjectDereferencingException;
import com.torrovo.nxj.bpm.util.UniqueId;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.tigris.gef.presentation.Fig;

public class TreePopupListener implements ActionListener {
  /**
   * Set by each constructor call. The static editPolicy helper uses it to build its own
   * PolicyDialogAdapter, so a TreePopupListener must have been constructed before any static
   * doPaste of a policy runs.
   */
  private static DesignerFrameListener designerFrameListener;
  private static OperandDialogAdapter operandDialogAdapter;
  /**
   * Public because editStatus reads the adapter's status field after the dialog closes, to get the
   * label the user entered.
   */
  public static StatusDialogAdapter statusDialogAdapter;
  private static ProcessDialogAdapter processDialogAdapter;
  private static ACLDialogAdapter aclDialogAdapter;
  private static PolicyDialogAdapter policyDialogAdapter;
  private static DecisionDialogAdapter decisionDialogAdapter;
  /**
   * Map passed to addProcesses when one policy is pasted over another.
   */
  private static HashMap processLabelPathMap = new HashMap();
  /**
   * Rebuilt by addStatuses on every call. It maps a status label path to its BPMObjectId, and the
   * placeholder key "---" always maps to null. Both the initial empty map and every rebuilt map
   * give null for "---", so a policy pasted over another always gets a null status source.
   */
  private static HashMap statusLabelPathMap = new HashMap();
  // 1 = move (cut), 2 = copy
  private static int copyMode = 2;
  /**
   * Joins ancestor process labels into a tab title. With the default ":" separator, a process C
   * under B under root A gets the title "A:B:C".
   */
  private String strTabsTitleSeparator;

    /**
     * Each construction replaces every static adapter, so the newest instance's adapters serve all
     * instances and the static helpers. The decision adapter is built from the frame, not from the
     * listener.
     */
    public TreePopupListener( DesignerFrameListener designerFrameListener ) {
    TreePopupListener.designerFrameListener = designerFrameListener;
    operandDialogAdapter = new OperandDialogAdapter( designerFrameListener );
    statusDialogAdapter = new StatusDialogAdapter( designerFrameListener );
    processDialogAdapter = new ProcessDialogAdapter( designerFrameListener );
    aclDialogAdapter = new ACLDialogAdapter( designerFrameListener );
    policyDialogAdapter = new PolicyDialogAdapter( designerFrameListener );
    decisionDialogAdapter = new DecisionDialogAdapter( DesignerFrameListener.getFrame() );

    // If the configuration has no "tabs.title.separator" entry, the separator falls back to ":".
    strTabsTitleSeparator = Utils.config.getProperty("tabs.title.separator", ":"); //get title separator from cfg
    }

  /**
   * Resolves the mediator of whichever drawing panel is currently active. Some other methods use
   * getTree().getDrawingMediator() instead, and those two may differ when a sub-process tab is
   * selected.
   */
  protected DrawingMediator getDrawingMediator() {
    return DesignerFrameListener.getCurrentDrawingPanel().getDrawingMediator();
  }

  protected ProcessTree getTree() {
    return designerFrameListener.getTree();
  }

  /**
   * Dispatches on the exact action-command string. Commands that match nothing are ignored without
   * any message. The ACE commands come in pairs whose "_Operand" suffix only switches the boolean
   * passed to createACE or editACE.
   */
  public void actionPerformed( ActionEvent e ) {
    String action = e.getActionCommand();
    if( action.equals( "newOperand" ) ) {
      createOperand();
    }
    else if( action.equals( "editOperand" ) ) {
      editOperand();
    }
    else if( action.equals( "deleteOperand" ) ) {
      deleteOperand();
    }
    else if(  action.equals( "newStatus" ) ) {
      createStatus();
    }
    else if( action.equals( "editStatus" ) ) {
      editStatus();
    }
    else if( action.equals( "deleteStatus" ) ) {
      deleteStatus();
    }
    else if( action.equals( "editProcess" ) ) {
      editProcess();
    }
    else if( action.equals( "deleteProcess" ) ) {
      deleteProcess();
    }
    else if( action.equals( "newACE" ) ) {
      createACE( false );
    }
    else if( action.equals( "newACE_Operand" ) ) {
      // True marks the new ACE as belonging to an operand rather than to a process, status or
      // policy.
      createACE( true );
    }
    else if( action.equals( "newPolicy" ) ) {
      createPolicy();
    }
    else if( action.equals( "editPolicy" ) ) {
      editPolicy();
    }
    else if( action.equals( "deletePolicy" ) ) {
      deletePolicy();
    }
    else if( action.equals( "editACE" ) ) {
      editACE( false );
    }
    else if( action.equals( "editACE_Operand" ) ) {
      editACE( true );
    }
    else if( action.equals( "deleteACE" ) ) {
      deleteACE();
    }
    else if( action.equals( "tree.cut" ) ) {
      performCut();
    }
    else if( action.equals( "tree.copy" ) ) {
      performCopy();
    }
    else if( action.equals( "tree.paste" ) ) {
      performPaste();
    }
    else if( action.equals( "tree.copyToClipPad" ) ) {
      performCopyToClipPad();
    }
    else if (action.compareTo("showFigure") == 0) {   //handle tree popup menu item click for figure
      scrollToProcessFigure(); //find parent process tab and show figure
    }
  }

  //get selected process and scroll to it on its parent's process tab
  private void scrollToProcessFigure() {
    ProcessTree processTree = getTree();       //get selection
    Object object = processTree.getSelectedUserObject(); //get data of selection
    if( object instanceof Process ) {
      Process selectedProcess = (Process)object; //get the process

      DrawingMediator drawingMediator = processTree.getDrawingMediator();

      //get process referred by process selection
      Map processMediationMap = drawingMediator.getProcessMediationMap();
      BPMObjectId parentId = selectedProcess.getParent();
      // The parent id is looked up directly in the mediation map. A missing entry ends the method,
      // and so does a root, whose parent id is null.
      Process parentProcess = (Process)processMediationMap.get(parentId);
      if(parentProcess == null){
        return;
      }

      //get process tree item
      final DefaultMutableTreeNode parentProcessNode = processTree.getTreeNodeForProcess(parentProcess);

      //get parent's drawing panel for tabs
      DrawingPanel drawingPanel = (DrawingPanel)drawingMediator.getDrawingPanelMap().get(parentProcessNode);
      if (drawingPanel == null) {
        return;
      }

      //get figure
      Fig fig = drawingMediator.getFigFromMap(selectedProcess);
      // A panel that is already visible needs no tab handling. Otherwise the parent is either the
      // root, whose single tab is shown directly, or a nested process whose panel may or may not
      // already sit in a tab.
      if (!drawingPanel.isShowing()) {
        drawingMediator.getFromDrawingPanelMap(processTree.getRootNode());
        if(parentProcess.equals(processTree.getRootProcess()) ) {
          //only one tab so show figure on it
          drawingPanel.showAndSelectProcessFigure(fig);
        }
        else{
          // A null grandparent id ends the method without showing anything.
          final BPMObjectId id = parentProcess.getParent();
          if( id == null )
            return;

          //get grandparent process from the mediation map
          Process parentParentProcess = (com.torrovo.nxj.bpm.engine.processMediation.Process) processMediationMap.get(id);
          DefaultMutableTreeNode grandParentProcessNode = processTree.getTreeNodeForProcess(parentParentProcess);
          drawingMediator.getFromDrawingPanelMap(grandParentProcessNode);
          boolean found = false;
          JTabbedPane tabs = DesignerGlobals.getDesignerFrame().getDesignerTabPanes();
          // Every tab component is cast to DrawingPanel, so the tab pane must hold only drawing
          // panels. The loop matches by equals and selects the matching tab index.
          for(int i=0;i<tabs.getComponentCount();i++){ //check to see if parent has tab - if so then show it on it
            DrawingPanel panel = (DrawingPanel)tabs.getComponentAt(i);
            //show tab with this process
            if(drawingPanel.equals(panel)){
              tabs.setSelectedIndex(i);
              found = true;
            }
          }
          // When no tab exists, the title is built by walking up the parent chain and prepending
          // each ancestor's label with the separator. For example, panel process "Pay" under
          // "Order" under root "Main" gives the title "Main:Order:Pay".
          if(!found) {
            //create tab for parent
            Process process = drawingPanel.getProcessMediator().getProcess();
            String strTabTitle = process.getLabel();
            if(process.getParent() != null) {
              while(process.getParent() != null) {
                BPMObjectId id2 = process.getParent();
                process = (Process) id2.dereference(processMediationMap);
                strTabTitle = process.getLabel() + strTabsTitleSeparator + strTabTitle;
              }
            }
            drawingPanel.getDrawingMediator().setTitle(strTabTitle);
            drawingPanel.setName(strTabTitle);
            // The title is both stored on the mediator and set as the component name before the
            // tab is added. The tab is then selected so the figure lands on a visible canvas.
            DesignerFrameListener.getFrame().addDrawingPanel(drawingPanel.getDrawingMediator().getTitle(), drawingPanel);
            DesignerFrameListener.getFrame().setSelectedTab(drawingPanel);
          }
          drawingPanel.showAndSelectProcessFigure(fig);
        }
      }
      else { //already showing tab so show figure on it
        drawingPanel.showAndSelectProcessFigure(fig);
      }
    }
  }


  /**
   * The final argument true tells the dialog adapter that this is a new object. The edit methods
   * pass false. The operand gets a fresh unique id and a localized default label before the dialog
   * opens.
   */
  private void createOperand() {
    DesignerOperand operand = new DesignerOperand();
    operand.setId(UniqueId.getId());
    operand.setLabel( DesignerMsg.getMessage( "operand_txt" ) );
    operandDialogAdapter.showDialog( operand, getDrawingMediator(), getTree(), true );
  }


  /**
   * Any Operand found in the tree is cast to DesignerOperand, so the tree must hold only that
   * subclass. After the dialog, policy parameters that refer to the operand are revalidated. The
   * node is then removed and inserted again under the same parent so that sorting reflects a
   * possibly changed label.
   */
  public void editOperand() {
    ProcessTree processTree = getTree();
    Object object = processTree.getSelectedUserObject();
    if( object instanceof Operand ) {
      DesignerOperand operand = (DesignerOperand)object;
        operandDialogAdapter.showDialog( operand, getDrawingMediator(), getTree(), false );
      ProcessMediation.validatePolicyParameters(true, (Operand)object, getTree());

       DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
       DefaultMutableTreeNode selectedNode = processTree.getSelectedNode();
       DefaultMutableTreeNode parent = (DefaultMutableTreeNode)selectedNode.getParent();
       treeModel.removeNodeFromParent(selectedNode);
       ProcessTree.doSortedTreeInsert(treeModel, parent, selectedNode, processTree.getDrawingMediator());

      }
    }

  /**
   * Deletes the selected operand after a Yes/No confirmation. The label path is computed while the
   * operand is still in the mediation map. removeSwimlanePolicy runs first because it can return
   * -1 when the user declines a warning, and that aborts the delete before anything is removed.
   */
  private void deleteOperand() {
    String msg = DesignerMsg.getMessage( "DeleteConfirm_fmt", new Object[] {DesignerMsg.getMessage( "operand_txt" )});
    String title = DesignerMsg.getMessage( "DeleteConfirmTitle_fmt", new Object[] {DesignerMsg.getMessage( "operand_txt" )});
    int response = JOptionPane.showConfirmDialog( null,
                                                  msg,
                                                  title,
                                                  JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.WARNING_MESSAGE );
    if( response == JOptionPane.YES_OPTION ) {
      ProcessTree processTree = getTree();
      DefaultMutableTreeNode treeNode = processTree.getSelectedNode();
      DesignerOperand operand = (DesignerOperand)treeNode.getUserObject();
      BPMObjectId operandId = new BPMObjectId(operand.getId());
      LabelPath labelPath = ProcessMediation.getLabelPath(operandId, getDrawingMediator().getProcessMediationMap());
      int result = removeSwimlanePolicy(getTree().getRootProcess(), labelPath.getPath());
      if(result == -1){
        return;
      }
      // Swim lanes on the current drawing panel whose policy names this operand by label path are
      // reset to a default policy.
      removePolicy(DesignerFrameListener.getCurrentDrawingPanel().getEditor().getSwimLanes(), labelPath.getPath());
      new ClientIdToLabelPathMapper(getDrawingMediator().getProcessMediationMap());

      //support deletion of referenced parameters when referring FieldSet datatype deleted.
      DesignerProcess.removeOperandReferencesFromFieldSetTemplates(DesignerGlobals.getProcessTree().getRootProcess(), operandId, getDrawingMediator().getProcessMediationMap());
      //support deletion of referenced parameters when referring Input deleted.
      DesignerProcess.removeOperandReferenceFromInstanceName(DesignerGlobals.getProcessTree().getRootProcess(), getDrawingMediator().getProcessMediationMap(), operandId);

      DesignerProcess.removeOperandReferences(DesignerGlobals.getProcessTree().getRootProcess(), new BPMObjectId(operand.getId()), getDrawingMediator().getProcessMediationMap());
      // Operand nodes sit under an operands group node, which sits under the process node, so the
      // owning process is two levels up.
      DefaultMutableTreeNode processNode = (DefaultMutableTreeNode)treeNode.getParent().getParent();
      Process process = (Process)processNode.getUserObject();
      process.removeOperand(operandId);
      getDrawingMediator().removeFromProcessMediationMap( operandId );
      DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
      DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) treeNode.getParent();
      // Selection moves to the group node before the operand node is removed, so the tree never
      // keeps a selection that points at a detached node.
      this.getTree().setSelectionPath( new TreePath( parentNode.getPath() ) );
      treeModel.removeNodeFromParent( treeNode );
    }
  }

  /**
   * With giveWarning true, this falls through to the confirmed delete, which acts on the current
   * selection rather than on operandNode. With false, it does the swim-lane cleanup, model removal
   * and tree removal for operandNode. It does not call the DesignerProcess reference-removal
   * helpers that the confirmed path calls.
   */
  public void deleteOperand(boolean giveWarning, DefaultMutableTreeNode operandNode){
    if(giveWarning)
      deleteOperand();
    else{
      DesignerOperand operand = (DesignerOperand)operandNode.getUserObject();
      BPMObjectId operandId = new BPMObjectId(operand.getId());
      LabelPath labelPath = ProcessMediation.getLabelPath(operandId, getDrawingMediator().getProcessMediationMap());
      int result = removeSwimlanePolicy(getTree().getRootProcess(), labelPath.getPath());
      if(result == -1){
        return;
      }
      removePolicy(DesignerFrameListener.getCurrentDrawingPanel().getEditor().getSwimLanes(), labelPath.getPath());
      DefaultMutableTreeNode processNode = (DefaultMutableTreeNode)operandNode.getParent().getParent();
      Process process = (Process)processNode.getUserObject();
      process.removeOperand(operandId);
      getDrawingMediator().removeFromProcessMediationMap( operandId );
      DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) operandNode.getParent();
      this.getTree().setSelectionPath( new TreePath( parentNode.getPath() ) );
      DefaultTreeModel treeModel = (DefaultTreeModel)getTree().getModel();
      treeModel.removeNodeFromParent( operandNode );
    }
  }

  /**
   * Same pattern as createOperand: a fresh id and localized default label, then the dialog in
   * create mode.
   */
  private void createStatus() {
    Status status = new Status();
    status.setId( UniqueId.getId() );
    status.setLabel( DesignerMsg.getMessage( "status_txt" ) );
    statusDialogAdapter.showDialog( status, getDrawingMediator(), getTree(), true );
  }

/**
 * Captures the label before the dialog and compares it with the adapter's status label afterwards.
 * Only a changed label triggers the rename on the drawing panels, policy revalidation and
 * re-sorting. An unchanged label leaves the tree as it was.
 */
public void editStatus() {
  ProcessTree processTree = getTree();
  Object object = processTree.getSelectedUserObject();
  if( object instanceof Status ) {
    Status status = (Status)object;
    String oldLabel = status.getLabel();
    statusDialogAdapter.showDialog( status, getDrawingMediator(), getTree(), false );
    String newLabel = statusDialogAdapter.status.getLabel();
    if(oldLabel.compareTo(newLabel) != 0) {
      DefaultMutableTreeNode treeNode = processTree.getSelectedNode();
      DefaultMutableTreeNode processNode = (DefaultMutableTreeNode)treeNode.getParent().getParent();
      DrawingMediator drawingMediator = getDrawingMediator();
      // Renaming starts at the root node's drawing panel and recurses through every sub-process
      // panel. A status rename can affect edge labels anywhere below the root.
      DrawingPanel dp = drawingMediator.getFromDrawingPanelMap( processTree.getRootNode() );
      BPMObjectId statusId = new BPMObjectId(status.getId());
      LabelPath lp = ProcessMediation.getLabelPath( statusId, drawingMediator.getProcessMediationMap());
      // A status with no label path passes a null path to the panels' replaceStatusName.
      changeStatus(dp, oldLabel, newLabel, lp == null ? null : lp.getPath());
      ProcessMediation.validatePolicyParameters(true, (Status)object, getTree());
      DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
      DefaultMutableTreeNode selectedNode = processTree.getSelectedNode();
      DefaultMutableTreeNode parent = (DefaultMutableTreeNode)selectedNode.getParent();
      treeModel.removeNodeFromParent(selectedNode);
      ProcessTree.doSortedTreeInsert(treeModel, parent, selectedNode, drawingMediator);
      }
    }
  }

  /**
   * Replaces the status name in the given drawing panel and in all of its subprocess panels.
   */
  private static void changeStatus(DrawingPanel drawingPanel, String oldLabel, String newLabel, String path) {
    drawingPanel.replaceStatusName(oldLabel, newLabel, path);

    //each drawing panel has edge labels that must be changed...
    Iterator iter = drawingPanel.getSubprocessDrawingPanels().iterator();
    while (iter.hasNext()) {
      DrawingPanel childpanel = (DrawingPanel) iter.next();
      changeStatus(childpanel, oldLabel, newLabel, path);
    }
  }

  /**
   * Recursively clears this status from connectors on the given panel and all its sub-process
   * panels. The panel must be non-null, which is why callers first search upward for one.
   */
  private void deleteStatus(DrawingPanel drawingPanel, Status status) {
    drawingPanel.resetConnectorStatus(status);
    Iterator iter = drawingPanel.getSubprocessDrawingPanels().iterator();
    while (iter.hasNext()) {
      DrawingPanel childpanel = (DrawingPanel) iter.next();
      deleteStatus(childpanel, status);
    }
  }


  /**
   * Confirmed delete of the selected status. It removes the status from its process, the mediation
   * map and the tree. It then clears edge references, starting at the nearest ancestor panel, and
   * clears matching stop figures on every panel under the root.
   */
  private void deleteStatus() {
    String msg = DesignerMsg.getMessage( "DeleteConfirm_fmt",new Object[] {DesignerMsg.getMessage( "status_txt" ) });
    String title = DesignerMsg.getMessage( "DeleteConfirmTitle_fmt", new Object[] {DesignerMsg.getMessage( "status_txt" )});
     int response = JOptionPane.showConfirmDialog( null,
                                                   msg,
                                                   title,
                                                   JOptionPane.YES_NO_OPTION,
                                                   JOptionPane.WARNING_MESSAGE );
    if( response == JOptionPane.YES_OPTION ) {
      ProcessTree processTree = getTree();
      DefaultMutableTreeNode treeNode = processTree.getSelectedNode();
      Status status = (Status)treeNode.getUserObject();
      DefaultMutableTreeNode processNode = (DefaultMutableTreeNode)treeNode.getParent().getParent();
      Process process = (Process)processNode.getUserObject();
      BPMObjectId statusId = new BPMObjectId(status.getId());
      process.removeStatus(statusId);
      getDrawingMediator().removeFromProcessMediationMap( statusId );
      DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
      DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) treeNode.getParent();
      this.getTree().setSelectionPath( new TreePath( parentNode.getPath() ) );

      treeModel.removeNodeFromParent( treeNode );

      //iterate up for drawing panel and set targets in edges to null

      DrawingPanel dp = getDrawingMediator().getFromDrawingPanelMap(processNode);
      // A process with no panel of its own has its nearest ancestor's panel searched instead. Each
      // step climbs two levels, from the process to its sub-processes group and then to the parent
      // process.
      while (dp == null && processNode != null) {
        processNode = (DefaultMutableTreeNode)processNode.getParent().getParent();
        dp = getDrawingMediator().getFromDrawingPanelMap(processNode);
      }
      deleteStatus(dp, status);

      //clear the deleted status from all stop figures

      this.getTree().getRootProcess();
      DrawingMediator drawingMediator = DesignerGlobals.getProcessTree().getDrawingMediator();
      Vector vDrawingPanels = new Vector();
      DefaultMutableTreeNode rootNode = this.getTree().getRootNode();
      DrawingPanel rootDrawingPanel = drawingMediator.getFromDrawingPanelMap( rootNode );
      if(rootDrawingPanel != null){
        // getAllDrawingPanels fills the vector with the root panel and its descendant panels. A
        // missing root panel skips the stop-figure cleanup entirely.
        DrawingMediator.getAllDrawingPanels(rootDrawingPanel, vDrawingPanels);
        if(vDrawingPanels.size() > 0){
          for(int i=0; i<vDrawingPanels.size(); i++){
            DrawingPanel drawingPanel = (DrawingPanel)vDrawingPanels.get(i);
            Enumeration figs = drawingPanel.getEditor().figs();
            while(figs.hasMoreElements()){
              Fig fig = (Fig)figs.nextElement();
              if(fig instanceof StopFig){
                StopFig stopFig = (StopFig)fig;
                // A stop figure is cleared only when both its label and its status id match. A
                // stop figure whose label merely equals the deleted status's label, but which
                // holds a different status, is left alone.
                if(stopFig.getLabel().equals(status.getLabel()) && stopFig.getStatus() != null
                    && stopFig.getStatus().getId().equals(status.getId())){
                    stopFig.setLabel("");
                    stopFig.removeStatus();
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * The no-warning path does the model, tree and edge cleanup for statusNode. It does not do the
   * stop-figure clearing that the confirmed delete() performs.
   */
  public void deleteStatus(boolean showWarning, DefaultMutableTreeNode statusNode){
    if(showWarning)
      deleteStatus();
    else{
      Status status = (Status)statusNode.getUserObject();
      DefaultMutableTreeNode processNode = (DefaultMutableTreeNode)statusNode.getParent().getParent();
      Process process = (Process)processNode.getUserObject();
      BPMObjectId statusId = new BPMObjectId(status.getId());
      process.removeStatus(statusId);
      getDrawingMediator().removeFromProcessMediationMap( statusId );
      DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) statusNode.getParent();
      this.getTree().setSelectionPath( new TreePath( parentNode.getPath() ) );
      DefaultTreeModel treeModel = (DefaultTreeModel)this.getTree().getModel();

      treeModel.removeNodeFromParent( statusNode );

      //iterate up for drawing panel and set targets in edges to null

      DrawingPanel dp = getDrawingMediator().getFromDrawingPanelMap(processNode);
      while (dp == null && processNode != null) {
        processNode = (DefaultMutableTreeNode)processNode.getParent().getParent();
        dp = getDrawingMediator().getFromDrawingPanelMap(processNode);
      }
      deleteStatus(dp, status);
    }
  }

  /**
   * Decisions use their own dialog. On a label change, policy parameters are revalidated across
   * the whole tree, except for decisions. The node is re-sorted only when the process has a
   * parent; the root has no sibling order to keep.
   */
  public void editProcess() {
    ProcessTree processTree = getTree();
    Object object = processTree.getSelectedUserObject();
    DefaultMutableTreeNode selectedNode = processTree.getSelectedNode();
    if( object instanceof Process ) {
      Process process = ( Process )object;
      String oldName = process.getLabel();
      if(process instanceof Decision){
        decisionDialogAdapter.showDialog((Decision)process, getTree());
        }
      else
        processDialogAdapter.showDialog( process, getDrawingMediator(), getTree() );

      if(oldName.compareTo(process.getLabel()) != 0) {
        if(!(process instanceof Decision) ) {
          ProcessMediation.validatePolicyParameters(true, getTree().getRootProcess(), getTree());
        }
        if( process.getParent() != null ) {
          DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
          DefaultMutableTreeNode parent = (DefaultMutableTreeNode)selectedNode.getParent();
          treeModel.removeNodeFromParent(selectedNode);
          ProcessTree.doSortedTreeInsert(treeModel, parent, selectedNode, processTree.getDrawingMediator());
        }
      }
    }
  }

  /**
   * Edits a process given directly rather than taken from the selection. After a rename,
   * validateLabelPaths re-sorts the selected node, so callers should have this process's node
   * selected.
   */
  public void editProcess(Process process) {
    String oldProcName = process.getLabel();
    if(process instanceof Decision){
      decisionDialogAdapter.showDialog((Decision)process, getTree());
    }
    else
      processDialogAdapter.showDialog( process, getDrawingMediator(), getTree() );
    if(oldProcName.compareTo(process.getLabel()) != 0) {
      validateLabelPaths(process);
    }
  }

  /**
   * Here the root is recognized by equality with the tree's root process rather than by a null
   * parent. A null selection skips re-sorting but still runs the validation.
   */
  public void validateLabelPaths( Process process) {
    if( !(process instanceof Decision) ) {
      ProcessMediation.validatePolicyParameters(true, getTree().getRootProcess(), getTree());
    }
    ProcessTree processTree = getTree();
    DefaultTreeModel treeModel = (DefaultTreeModel) processTree.getModel();
    DefaultMutableTreeNode selectedNode = processTree.getSelectedNode();
    if (selectedNode != null &&  !processTree.getRootProcess().equals(process) ) {
      DefaultMutableTreeNode parent = (DefaultMutableTreeNode) selectedNode.getParent();
      treeModel.removeNodeFromParent(selectedNode);
      ProcessTree.doSortedTreeInsert(treeModel, parent, selectedNode, processTree.getDrawingMediator());
    }
  }

  /**
   * Refuses to delete the root, which is the node without a parent. It confirms with a term that
   * depends on whether the node is a decision. For a non-decision process, references to each of
   * its operands are cleaned up before drawingMediator.removeProcess removes the process and its
   * tree node.
   */
  private void deleteProcess(){
    ProcessTree processTree = getTree();
    DefaultMutableTreeNode treeNode = processTree.getSelectedNode();
    if(treeNode != null && treeNode.getParent() == null){
      String msg = DesignerMsg.getMessage( "NoRootDeletion_fmt", new Object[] {DesignerMsg.getMessage( "process_txt" )});
      JOptionPane.showMessageDialog( null, msg, DesignerMsg.getMessage( "Error_title" ), JOptionPane.ERROR_MESSAGE );
      return;
    }
    String process_term = null;
    if(treeNode.getUserObject() instanceof Decision)
      process_term = DesignerMsg.getMessage( "decision_node_txt");
    else
      process_term = DesignerMsg.getMessage( "subprocess_node_txt");
    String msg = DesignerMsg.getMessage( "DeleteConfirm_fmt", new Object[] {process_term});
    String title = DesignerMsg.getMessage( "DeleteConfirmTitle_fmt", new Object[] {process_term});
    int response = JOptionPane.showConfirmDialog( DesignerGlobals.getDesignerFrame(),
                                                  msg,
                                                  title,
                                                  JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.WARNING_MESSAGE );
    // be sure that they are sure
    if( response == JOptionPane.YES_OPTION ) {

      DrawingMediator drawingMediator = getDrawingMediator();
      // Decision nodes have no group children, so operandsNode stays null for them. That is why
      // the operand loop and the later selection are both guarded.
      DefaultMutableTreeNode operandsNode = treeNode.getUserObject() instanceof Decision ? null : getTree().getOperandsNode(treeNode); // a decision node has no group nodes
      //check swim lanes and delete any policies that reference deleted operand
      if(!(treeNode.getUserObject() instanceof Decision)) { //don't bother if decision
        Enumeration operands = operandsNode.children();
        while (operands.hasMoreElements()){
          DefaultMutableTreeNode operandNode = (DefaultMutableTreeNode)operands.nextElement();
          DesignerOperand operand = (DesignerOperand)operandNode.getUserObject();
          BPMObjectId operandId = new BPMObjectId(operand.getId());
          LabelPath labelPath = ProcessMediation.getLabelPath(operandId, getDrawingMediator().getProcessMediationMap());

          // The -1 result is not consulted here. Swim-lane cleanup warnings for one operand
          // therefore do not stop the loop or the process deletion.
          removeSwimlanePolicy(getTree().getRootProcess(), labelPath.getPath());
          new ClientIdToLabelPathMapper(getDrawingMediator().getProcessMediationMap());

          //support deletion of referenced parameters when referring FieldSet datatype deleted.
          DesignerProcess.removeOperandReferencesFromFieldSetTemplates(DesignerGlobals.getProcessTree().getRootProcess(), operandId, getDrawingMediator().getProcessMediationMap());
          //support deletion of referenced parameters when referring Input deleted.
          DesignerProcess.removeOperandReferenceFromInstanceName(DesignerGlobals.getProcessTree().getRootProcess(), getDrawingMediator().getProcessMediationMap(), operandId);

          DesignerProcess.removeOperandReferences(DesignerGlobals.getProcessTree().getRootProcess(), new BPMObjectId(operand.getId()), getDrawingMediator().getProcessMediationMap());

        }

      }
      // Selection moves to the operands group before removal, keeping the selection on a node that
      // will be gone once removeProcess finishes.
      if(operandsNode != null) getTree().setSelectionPath( new TreePath( operandsNode.getPath() ) );
      drawingMediator.removeProcess( treeNode );
    }
  }

  /**
   * Without a warning, a root node is skipped silently instead of raising the error dialog.
   * Selection moves to the parent node before removeProcess runs.
   */
  public void deleteProcess(boolean showWarning, DefaultMutableTreeNode processNode){
    if(showWarning)
      deleteProcess();
    else{
      if(processNode != null && processNode.getParent() == null)
        return;
      DrawingMediator drawingMediator = getDrawingMediator();
    //check swim lanes and delete any policies that reference deleted operand
      if(!(processNode.getUserObject() instanceof Decision)) { //don't bother if decision

        DefaultMutableTreeNode operandsNode = getTree().getOperandsNode(processNode);
        Enumeration operands = operandsNode.children();
        while (operands.hasMoreElements()){
          DefaultMutableTreeNode operandNode = (DefaultMutableTreeNode)operands.nextElement();
          DesignerOperand operand = (DesignerOperand)operandNode.getUserObject();
          BPMObjectId operandId = new BPMObjectId(operand.getId());
          LabelPath labelPath = ProcessMediation.getLabelPath(operandId, getDrawingMediator().getProcessMediationMap());
          removeSwimlanePolicy(getTree().getRootProcess(), labelPath.getPath());
          new ClientIdToLabelPathMapper(getDrawingMediator().getProcessMediationMap());

      //support deletion of referenced parameters when referring FieldSet datatype deleted.
          DesignerProcess.removeOperandReferencesFromFieldSetTemplates(DesignerGlobals.getProcessTree().getRootProcess(), operandId, getDrawingMediator().getProcessMediationMap());
      //support deletion of referenced parameters when referring Input deleted.
          DesignerProcess.removeOperandReferenceFromInstanceName(DesignerGlobals.getProcessTree().getRootProcess(), getDrawingMediator().getProcessMediationMap(), operandId);

          DesignerProcess.removeOperandReferences(DesignerGlobals.getProcessTree().getRootProcess(), new BPMObjectId(operand.getId()), getDrawingMediator().getProcessMediationMap());
        }

      }

      DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) processNode.getParent();
      if(parentNode != null)
        this.getTree().setSelectionPath( new TreePath( parentNode.getPath() ) );
      drawingMediator.removeProcess( processNode );
    }
  }



  /**
   * After a confirmed removal, policy parameters across the whole tree are revalidated, since
   * label paths inside the removed sub-process no longer resolve.
   */
  private void deleteProcess(DefaultMutableTreeNode treeNode) {
    if( treeNode != null && treeNode.getParent() == null ) {
      String msg = DesignerMsg.getMessage( "NoRootDeletion_fmt", new Object[] {DesignerMsg.getMessage( "process_txt" ) });
      JOptionPane.showMessageDialog( null, msg, DesignerMsg.getMessage( "Error_title" ), JOptionPane.ERROR_MESSAGE );
      return;
    }
    String msg = DesignerMsg.getMessage( "DeleteConfirm_fmt", new Object[] {DesignerMsg.getMessage( "subprocess_txt" )});
    String title = DesignerMsg.getMessage( "DeleteConfirmTitle_fmt", new Object[] {DesignerMsg.getMessage( "subprocess_txt" )});
    int response = JOptionPane.showConfirmDialog( null,
                                                  msg,
                                                  title,
                                                  JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.WARNING_MESSAGE );
    // be sure that they are sure
    if( response == JOptionPane.YES_OPTION ) {
      DrawingMediator drawingMediator = getDrawingMediator();
      drawingMediator.removeProcess( treeNode );
      ProcessMediation.validatePolicyParameters(true, getTree().getRootProcess(), getTree());
    }
  }

  /**
   * Creates a policy with a fresh id and localized default label, then opens the policy dialog in
   * create mode.
   */
  private void createPolicy() {
    DesignerPolicy policy = new DesignerPolicy();
    policy.setId( UniqueId.getId() );
    policy.setLabel(DesignerMsg.getMessage( "policy_txt" ));
    policyDialogAdapter.showDialog( policy, getDrawingMediator(), getTree(), true );
  }

  public void editPolicy() {
    ProcessTree processTree = getTree();
    Object object = processTree.getSelectedUserObject();
    if( object instanceof Policy ) {
        editPolicy((Policy)object);
    }
  }

  /**
   * Static so that doPaste(Policy) can open the editor without an instance. It builds a new
   * PolicyDialogAdapter from the static frame listener. Afterwards it re-sorts the currently
   * selected node, so the caller must first select the policy's node.
   */
  private static void editPolicy(Policy policy, ProcessTree processTree) {
        DesignerPolicy designerPolicy = (DesignerPolicy)policy;
        PolicyDialogAdapter policyDialogAdapter = new PolicyDialogAdapter( designerFrameListener );
        policyDialogAdapter.showDialog( designerPolicy, processTree.getDrawingMediator(), processTree, false );
        DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
        DefaultMutableTreeNode selectedNode = processTree.getSelectedNode();
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode)selectedNode.getParent();
        treeModel.removeNodeFromParent(selectedNode);
        ProcessTree.doSortedTreeInsert(treeModel, parent, selectedNode, processTree.getDrawingMediator());
  }


  /**
   * Policies owned by a timer tool node are edited through that node, and their tree node is not
   * re-sorted. Other policies go through the shared dialog and are then removed and inserted again
   * to keep label order.
   */
  private void editPolicy(Policy policy) {
    ProcessTree processTree = getTree();
    DesignerPolicy designerPolicy = (DesignerPolicy)policy;
    if( designerPolicy.getTimerToolNode() == null ) {
      policyDialogAdapter.showDialog( designerPolicy, getDrawingMediator(), getTree(), false );
      DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
      DefaultMutableTreeNode selectedNode = processTree.getSelectedNode();
      DefaultMutableTreeNode parent = (DefaultMutableTreeNode)selectedNode.getParent();
      treeModel.removeNodeFromParent(selectedNode);
      ProcessTree.doSortedTreeInsert(treeModel, parent, selectedNode, processTree.getDrawingMediator());
    }
    else {
      TimerToolNode timerToolNode = designerPolicy.getTimerToolNode();
      timerToolNode.doEdit(designerPolicy);

    }

  }

  /**
   * Policies bound to a swim lane or a timer tool node cannot be deleted from the tree. The
   * refusal message appears before any confirmation. Otherwise the policy is removed from its
   * process, the mediation map and the tree, in that order.
   */
  private void deletePolicy() {
    ProcessTree processTree = getTree();
    DefaultMutableTreeNode treeNode = processTree.getSelectedNode();
    Policy policy = (Policy)treeNode.getUserObject();
    //check if policy is linked to a swim lane
    if(policy instanceof DesignerPolicy && ( ((DesignerPolicy)policy).getSwimLaneFig() != null ||
                                             ((DesignerPolicy)policy).getTimerToolNode() != null) ){
      showErrorDeletionMessage( (DesignerPolicy)policy);
      return;
    }
    String msg = DesignerMsg.getMessage( "DeleteConfirm_fmt", new Object[] {DesignerMsg.getMessage( "policy_txt" )});
    String title = DesignerMsg.getMessage( "DeleteConfirmTitle_fmt", new Object[] {DesignerMsg.getMessage( "policy_txt" )});
    int response = JOptionPane.showConfirmDialog( null,
                                                  msg,
                                                  title,
                                                  JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.WARNING_MESSAGE );

    if( response == JOptionPane.YES_OPTION ) {
      // Policy nodes sit under the policies group node, so the owning process is the grandparent.
      DefaultMutableTreeNode processNode = (DefaultMutableTreeNode)treeNode.getParent().getParent();
      Process process = (Process)processNode.getUserObject();
      BPMObjectId policyId = new BPMObjectId(policy.getId());

      process.removePolicy(policyId);
      getDrawingMediator().removeFromProcessMediationMap( policyId );
      DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
      DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) treeNode.getParent();
      this.getTree().setSelectionPath( new TreePath( parentNode.getPath() ) );
      treeModel.removeNodeFromParent( treeNode );

    }
  }

  /**
   * The swim-lane and timer check runs on policyNode before either branch. When giveWarning is
   * true, the confirmed delete then acts on the current selection, so policyNode should be the
   * selected node.
   */
  public void deletePolicy(boolean giveWarning, DefaultMutableTreeNode policyNode){
    Policy policy = (Policy)policyNode.getUserObject();
    if(policy instanceof DesignerPolicy && ( ((DesignerPolicy)policy).getSwimLaneFig() != null ||
                                             ((DesignerPolicy)policy).getTimerToolNode() != null) ){
      showErrorDeletionMessage( (DesignerPolicy)policy);
      return;
    }
    if(giveWarning)
      deletePolicy();
    else{
      DefaultMutableTreeNode processNode = (DefaultMutableTreeNode)policyNode.getParent().getParent();
      Process process = (Process)processNode.getUserObject();
      BPMObjectId policyId = new BPMObjectId(policy.getId());
      process.removePolicy(policyId);
      getDrawingMediator().removeFromProcessMediationMap( policyId );
      DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) policyNode.getParent();
      this.getTree().setSelectionPath( new TreePath( parentNode.getPath() ) );
      DefaultTreeModel treeModel = (DefaultTreeModel)this.getTree().getModel();
      treeModel.removeNodeFromParent( policyNode );
    }

  }


  /**
   * A new ACE starts as a user-type entry with empty name and role. The dialog fills it in and
   * records whether it belongs to an operand.
   */
  private void createACE( boolean isOperandACE ) {
    ACE ace = new ACE( ACE.TYPE_USER, "", "" );
    aclDialogAdapter.showDialog( ace, getTree(), true, isOperandACE );
  }

  /**
   * After the dialog, the ACE node is removed and inserted again so that sorted order reflects the
   * edited values.
   */
  public void editACE( boolean isOperandACE ) {
    ProcessTree processTree = getTree();
    Object object = processTree.getSelectedUserObject();
    if( object instanceof ACE ) {
      ACE ace = (ACE)object;
      aclDialogAdapter.showDialog( ace, getTree(), false, isOperandACE );
      DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
      DefaultMutableTreeNode selectedNode = processTree.getSelectedNode();
      DefaultMutableTreeNode parent = (DefaultMutableTreeNode)selectedNode.getParent();
      treeModel.removeNodeFromParent(selectedNode);
      ProcessTree.doSortedTreeInsert(treeModel, parent, selectedNode,processTree.getDrawingMediator());
    }
  }

  /**
   * ACE nodes sit under an ACL node, which sits under the owning object. The ACL entry is found by
   * sameAs, that is by content, rather than by identity, and only the first match is removed. The
   * tree node is removed afterwards, and the panel is flagged for saving.
   */
  public void deleteACE(boolean giveWarning, DefaultMutableTreeNode aceNode){

    if(giveWarning)
      deleteACE();
    else{
      ProcessTree processTree = getTree();
      ACE ace = (ACE)aceNode.getUserObject();
      DefaultMutableTreeNode parentObjectNode =
        (DefaultMutableTreeNode)(aceNode.getParent().getParent());
      ProcessMediationObject pmo = (ProcessMediationObject)parentObjectNode.getUserObject();
      ACL acl = pmo.getACL();
      ACE aceToDelete = null;
      if( acl != null ) {
        for( Iterator iterator = acl.iterator(); iterator.hasNext(); ) {
          ACE otherACE = (ACE)iterator.next();
          if( otherACE.sameAs( ace ) ) {
            aceToDelete = otherACE;
            break;
          }
        }
        // Removal is attempted only when the owner has an ACL. An owner without an ACL simply
        // loses the tree node.
        acl.remove( aceToDelete );
      }
      DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
      DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) aceNode.getParent();
      this.getTree().setSelectionPath( new TreePath( parentNode.getPath() ) );
      treeModel.removeNodeFromParent( aceNode );

      DesignerFrameListener.getCurrentDrawingPanel().setShouldSave( true );

    }
  }

  /**
   * Confirmed version of the ACE delete above, acting on the current selection.
   */
  private void deleteACE() {
    String msg = DesignerMsg.getMessage( "DeleteConfirm_fmt", new Object[] {DesignerMsg.getMessage( "demo_ace_txt" )});
    String title = DesignerMsg.getMessage( "DeleteConfirmTitle_fmt", new Object[] {DesignerMsg.getMessage( "demo_ace_txt" )});
    int response = JOptionPane.showConfirmDialog( null,
                                                  msg,
                                                  title,
                                                  JOptionPane.YES_NO_OPTION,
                                                  JOptionPane.WARNING_MESSAGE );
    if( response == JOptionPane.YES_OPTION ) {
      ProcessTree processTree = getTree();
      DefaultMutableTreeNode aceNode = processTree.getSelectedNode();
      ACE ace = (ACE)aceNode.getUserObject();
      DefaultMutableTreeNode parentObjectNode =
        (DefaultMutableTreeNode)(aceNode.getParent().getParent());
      ProcessMediationObject pmo = (ProcessMediationObject)parentObjectNode.getUserObject();
      ACL acl = pmo.getACL();
      ACE aceToDelete = null;
      if( acl != null ) {
        for( Iterator iterator = acl.iterator(); iterator.hasNext(); ) {
          ACE otherACE = (ACE)iterator.next();
          if( otherACE.sameAs( ace ) ) {
            aceToDelete = otherACE;
            break;
          }
        }
        acl.remove( aceToDelete );
      }
      DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
      DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) aceNode.getParent();
      this.getTree().setSelectionPath( new TreePath( parentNode.getPath() ) );
      treeModel.removeNodeFromParent( aceNode );

      DesignerFrameListener.getCurrentDrawingPanel().setShouldSave( true );
    }
  }

  public PolicyDialogAdapter getPolicyDialogAdapter(){
    return policyDialogAdapter;

  }

  /**
   * Scans the given swim lanes. Any lane that uses a policy whose "Name" parameter points to an
   * operand with exactly this label path is reset: its ACEs are cleared, the policy is detached
   * from each activity figure, and a default policy with "SwimLane" private data and usePolicy off
   * takes its place. Returns how many lanes were reset.
   */
  private int removePolicy(java.util.Enumeration swimlanes, String designerOperandLabelPath){
    int invalidCount = 0;
    // One mapper is built per call and reused for every lane's label-path lookup.
    ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper(getDrawingMediator().getProcessMediationMap());
    while(swimlanes.hasMoreElements()){
      SwimLaneFig slf = (SwimLaneFig)swimlanes.nextElement();
      if(slf.getUsePolicy()){ //then this is the policy with  access to the process...
        DesignerPolicy policy =  slf.getPolicy();
        PolicyParameterBean bean = (PolicyParameterBean)policy.getParameters().get("Name");

        if (bean != null) {
          BPMObjectId operandId = bean.getProcessMediationObjectId();
          LabelPath lp = ProcessMediation.getLabelPath(operandId, mapper);
          String operandLabelPath = lp.getPath();
          // Matching is by whole label-path string equality, so an operand in another process with
          // the same label but a different path is not affected.
          if(operandLabelPath.compareTo(designerOperandLabelPath) == 0){
            invalidCount++;
            Enumeration activities= slf.getActivities();
            slf.clearACEList();
            while (activities.hasMoreElements()){
              ProcessFig fig = (ProcessFig)activities.nextElement();
              SwimLaneManager.removeDesignerPolicy(this.getTree(), fig, slf );
            }
            DesignerPolicy swimLanePolicy = slf.getPolicy();
            swimLanePolicy = null;

            slf.createDefaultPolicy();
            slf.setUsePolicy(false);
            slf.setPrivateData("SwimLane");
            slf.damage();
          }
        }
      }
    }
    return invalidCount;
  }

    /**
     * Walks a process and, recursively, its non-decision sub-processes. For each "SetACLofProcess"
     * policy (matched ignoring case) whose "Name" parameter resolves to this operand label path, a
     * swim-lane-bound policy is detached from the process figure. A free-standing policy instead
     * triggers a warning. Returns the count of matching policies, or -1 as soon as any warning is
     * declined.
     */
    public static int removeSwimlanePolicy(Process process, String designerOperandLabelPath){
      int invalidCount = 0;
      ProcessTree processTree = DesignerGlobals.getDesignerFrameListener().getTree();
      DefaultMutableTreeNode processNode = processTree.getTreeNodeForProcess(process);
      DefaultMutableTreeNode policiesNode = processTree.getPoliciesNode(processNode);
      Enumeration policies = policiesNode.children(); //get all the policies for the current process
      Vector slfUsingOperand = new Vector();
      ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper(processTree.getDrawingMediator().getProcessMediationMap());
      while (policies.hasMoreElements()){     //foreach policy
        DefaultMutableTreeNode  policyNode = (DefaultMutableTreeNode)policies.nextElement();
        DesignerPolicy policy = (DesignerPolicy)policyNode.getUserObject();
        PolicyParameterBean bean = (PolicyParameterBean)policy.getParameters().get("Name");
        if (policy.getPolicyType().compareToIgnoreCase("SetACLofProcess") == 0){
          if (bean != null){
            BPMObjectId operandId = bean.getProcessMediationObjectId();

            LabelPath lp = ProcessMediation.getLabelPath(operandId, mapper);
            String operandLabelPath = lp.getPath();
            if(operandLabelPath.compareTo(designerOperandLabelPath) == 0){
              invalidCount++;
              // Swim-lane-bound policies are only detached and queued here. Their lanes get
              // default policies after the loop, so that every policy sharing a lane is handled
              // before the lane's policy is replaced.
              if(policy.getSwimLaneFig() != null){
                SwimLaneFig slf = policy.getSwimLaneFig();
                slf.clearACEList();

                ProcessFig fig = (ProcessFig)processTree.getDrawingMediator().getFigFromMap(process);
                if(fig != null){
                  SwimLaneManager.removeDesignerPolicy(processTree, fig, slf );
                  slfUsingOperand.add(slf);
                }
              }
              else{
                BPMObjectId policyId = new BPMObjectId(policy.getId());
                LabelPath labelPath = ProcessMediation.getLabelPath(policyId, processTree.getDrawingMediator().getProcessMediationMap());
                // The warning names the policy by its label path when one exists, otherwise by its
                // bare label.
                String policyName = labelPath == null ? policy.getLabel() : labelPath.getPath();
                String msg = DesignerMsg.getMessage( "PolicyRemovalWarning_fmt", new Object [] {policyName, designerOperandLabelPath});
                String title = DesignerMsg.getMessage("Warning_txt");
                int result = JOptionPane.showConfirmDialog( DesignerGlobals.getDesignerFrame(), msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                // JOptionPane.OK_OPTION and YES_OPTION are both 0, so a Yes answer clears the
                // policy's operand reference. No returns -1 at once. Changes already made earlier
                // in this call and in sibling sub-processes stay in place.
                if(result == JOptionPane.OK_OPTION){
                  bean.setOperand(null);
                }
                else
                  return -1;
              }
            }
          }
        }
      }
      //now erase the default policies, after all those that used it have been set
    for (int i = 0; i < slfUsingOperand.size(); i++){
      SwimLaneFig slf = (SwimLaneFig)slfUsingOperand.get(i);
      DesignerPolicy swimLanePolicy = slf.getPolicy();
      swimLanePolicy = null;

      slf.createDefaultPolicy();
      slf.setUsePolicy(false);
      slf.setPrivateData("SwimLane");
      slf.damage();

    }
      //process the sub processes of the input process
      DefaultMutableTreeNode subprocessesNode = ProcessTree.getSubprocessesNode(processNode);
      Enumeration subprocesses = subprocessesNode.children();
      while (subprocesses.hasMoreElements()) {
        Process subprocess = (Process)((DefaultMutableTreeNode)subprocesses.nextElement()).getUserObject();
        if (subprocess instanceof Decision) {
          continue;
        }
        // A -1 from any sub-process stops the whole walk. Otherwise the counts add up: one match
        // in the process and two in a sub-process return 3.
        int result =removeSwimlanePolicy(subprocess, designerOperandLabelPath);
        if(result == -1)
          return -1;
        invalidCount += result;
        }
      return invalidCount;
    }

  /**
   * Cut is a copy in move mode. The mode is set to 1 only for the duration of performCopy, then
   * returned to the default 2.
   */
  public void performCut( ) {
    setCopyMode( 1 );
    performCopy();
    setCopyMode( 2 ); //set back to default
  }

  /**
   * Builds a ProcessTreeSelection for the selected node and puts it on the local clipboard, with
   * the selection as both contents and owner. DesignerCmdGenEdit.CURRENT_OPERATION is COPY while
   * this runs and is reset to NO_OPERATION just before a normal return.
   */
  public ProcessTreeSelection performCopy( ) {

    DesignerCmdGenEdit.CURRENT_OPERATION = DesignerCmdGenEdit.COPY;
    DefaultMutableTreeNode tn_selectedNode = getTree().getSelectedNode();
    Object userObj = tn_selectedNode.getUserObject();
    ProcessTreeSelection ptSelect = null;
    // A String user object marks a group node. Its children are wrapped together in a vector
    // selection. This branch never applies cut mode, so a group is copied even during a cut.
    if (userObj instanceof String){//group node: copy all of its children
      String groupName = (String)userObj;

      Vector vContent = new Vector();
      ProcessMediationObject pmo = null;

      ptSelect = getPastableObject(tn_selectedNode);
    }
    else {
      if (userObj instanceof ACE) {
        ACE ace = (ACE)userObj;
        // An ACE is copied by building a new ACE from its type, name and role, so the clipboard
        // never holds the tree's own instance.
        ACE cloneACE = new ACE( ace.getType(), ace.getName(), ace.getRole());
        ptSelect = new ProcessTreeSelection(cloneACE);
      }
      else if(userObj instanceof ProcessMediationObject){
        ptSelect = getPastableObject((ProcessMediationObject)userObj, tn_selectedNode);
      }

      // A null selection means the object could not be copied: its operand type was declined, a
      // process had out-of-scope status edges, or the type was not recognized. The clipboard is
      // then left unchanged.
      if(ptSelect == null) { //something didn't copy
        return null;
      }

      //on cut, remember the original node and delete it
      if(getCopyMode() == 1) {
        // In move mode the selection records its source node and is handed to the frame listener's
        // delete before it goes onto the clipboard. A later paste then works from the clipboard
        // copy.
        ptSelect.setPasteMode(DesignerTransferable.PASTE_MOVE);
        ptSelect.setOriginalSelectedData(getTree(), tn_selectedNode);
        designerFrameListener.delete(ptSelect);
      }

    }
    DesignerFrameListener.getLocalClipboard().setContents( ptSelect, ptSelect );
    DesignerCmdGenEdit.CURRENT_OPERATION = DesignerCmdGenEdit.NO_OPERATION;
    return ptSelect;
  }

  /**
   * Reads the local clipboard. It first tries the vector flavor used for group copies. If that
   * yields nothing, it unwraps a clip-pad selection if needed and tests single-object flavors in
   * order: ACE, status, operand, policy, process. The first non-null flavor decides which doPaste
   * overload runs. Any exception from a transfer is logged rather than shown.
   */
  public void performPaste() {
    DefaultMutableTreeNode tn_selectedNode = getTree().getSelectedNode();
    Object userObj = tn_selectedNode.getUserObject();
    Transferable cbObject = DesignerFrameListener.getLocalClipboard().getContents( userObj );
    if( cbObject == null ) {
      return;
    }
    try {
      Vector vContent = (Vector)cbObject.getTransferData(ProcessTreeSelection.vectorFlavor);
      if( vContent != null && vContent.size() > 0 ) {//  vector type
        // When processes are pasted onto a process node, the target becomes child 4 of that node,
        // the slot that doPaste(Process) compares with the sub-processes label.
        if(tn_selectedNode.getUserObject() instanceof Process){
            Object obj = vContent.get(0);
            if (obj instanceof ProcessTreeSelection && ( (ProcessTreeSelection)obj).getTransferData(ProcessTreeSelection.processFlavor) != null) {
              tn_selectedNode = (DefaultMutableTreeNode)tn_selectedNode.getChildAt(4);
            }
          }
          for (int i = 0; i < vContent.size(); i++){
            DesignerTransferable dt = (DesignerTransferable)vContent.get(i);

            if (dt instanceof ProcessTreeSelection) {
              Object availableTransferData = ((ProcessTreeSelection)dt).getAvailableTransferData();

              if (availableTransferData instanceof ACE) {
                doPaste((ACE)availableTransferData, tn_selectedNode, getTree());
              }
              else if (availableTransferData instanceof Status) {
                // Statuses, operands and policies are copied again for each element, so every
                // paste inserts a fresh object and the clipboard content can be pasted repeatedly.
                doPaste((Status)((Status)availableTransferData).copy(), tn_selectedNode, getTree());
              }
              else if (availableTransferData instanceof Operand) {
                doPaste(new DesignerOperand((Operand)((Operand)availableTransferData).copy()), tn_selectedNode, getTree());
              }
              else if (availableTransferData instanceof Policy) {
                doPaste((Policy)((Policy)availableTransferData).copy(), tn_selectedNode, getTree());
              } else if (availableTransferData instanceof Process) {
                doPaste ((Process)availableTransferData,tn_selectedNode, getTree());
                return; //this doPaste will handle any additional process children so return after one doPaste Finishes.
              }
            }
          }
      } else {
        ACE cbACE = null;
          boolean performCut = false;
          DefaultMutableTreeNode cuttableNode = null;
          if( ( (DesignerTransferable)cbObject ).getPasteMode() == DesignerTransferable.PASTE_MOVE ) {
            Object obj = ( (DesignerTransferable)cbObject ).getOriginalSelectedData();
            if( obj != null && obj instanceof DefaultMutableTreeNode) {
              cuttableNode = (DefaultMutableTreeNode)obj;
            }
            performCut = true;
          }
          // A clip-pad entry wraps the tree item. It is cloned on extraction so that pasting does
          // not hand out the clip pad's own instance.
          if (cbObject instanceof ClipPadSelection){
          if (((ClipPadSelection)cbObject).getTransferData( ClipPadSelection.treeItemFlavor) != null){
            cbObject = (ProcessTreeSelection) ((ClipPadSelection)cbObject).getTransferData( ClipPadSelection.treeItemFlavor );
            cbObject = (ProcessTreeSelection)((ProcessTreeSelection)cbObject).clone(); //do the clone here to get the clipboard to behave
          }
        }
        if ( cbObject.getTransferData( ProcessTreeSelection.aceFlavor ) != null  ) {
          cbACE = ((ACE)cbObject.getTransferData( ProcessTreeSelection.aceFlavor));
          // The ACE is rebuilt from type, name and role before pasting, as in performCopy.
          ACE newACE = new ACE( cbACE.getType(), cbACE.getName(), cbACE.getRole() );
          doPaste( newACE, tn_selectedNode, getTree() );
        } else if (cbObject.getTransferData(ProcessTreeSelection.statusFlavor) != null ) {
            Status cbStatus = ((Status)cbObject.getTransferData(ProcessTreeSelection.statusFlavor));
            Status newStatus = (Status)cbStatus.copy();
            doPaste(newStatus, tn_selectedNode, getTree());
          }
          else if (cbObject.getTransferData(ProcessTreeSelection.operandFlavor) != null ) {
            Operand cbOperand = ((Operand)cbObject.getTransferData( ProcessTreeSelection.operandFlavor));
            Operand newOperand = new DesignerOperand((Operand)cbOperand.copy());
            doPaste(newOperand, tn_selectedNode, getTree());
          }
          else if(cbObject.getTransferData( ProcessTreeSelection.policyFlavor ) != null ) {
            Policy cbPolicy = ((Policy)cbObject.getTransferData( ProcessTreeSelection.policyFlavor));
            Policy newPolicy = (Policy)cbPolicy.copy();
            doPaste(newPolicy ,tn_selectedNode, getTree());
          }
          else if (cbObject.getTransferData(ProcessTreeSelection.processFlavor) != null ) {
            Process cbProcess = ((Process)cbObject.getTransferData( ProcessTreeSelection.processFlavor));
            doPaste(cbProcess ,tn_selectedNode, getTree());
          }
        cbObject = DesignerFrameListener.getLocalClipboard().getContents( this );
        // Every single-object paste flags the current panel for saving, whichever branch ran.
        DesignerFrameListener.getCurrentDrawingPanel().setShouldSave( true );

      }
    }
    catch( Exception e ) {
      String errorMessage = DesignerMsg.getMessage( "ClipBoardObjectTransferError_txt" );
      Designer.logger.error( errorMessage, e );
    }
  }

  /**
   * Routing depends on the target's user object. Any group node except the ACL node passes the
   * same ACE instance to each child. The ACL node passes it to its owner. An ACE node has its
   * entry replaced. An owning object gets a new child under its ACL node, and the ACE is added to
   * its ACL.
   */
  public static void doPaste( ACE newACE, DefaultMutableTreeNode destNode, ProcessTree processTree ) {
    Object userObj = destNode.getUserObject();
    if( userObj instanceof String && ( (String)userObj ).compareTo( DesignerMsg.getMessage( "acl_txt" ) ) != 0 ) { //group node: paste into each child
      String groupName = (String)userObj;
      for(int i=0; i < destNode.getChildCount(); i++  ){
        doPaste(newACE, (DefaultMutableTreeNode)destNode.getChildAt(i),  processTree );
      }
    }
    else if(userObj instanceof String && ( (String)userObj ).compareTo( DesignerMsg.getMessage( "acl_txt" ) ) == 0 ){ //ACL node: paste into its owner
      doPaste(newACE, (DefaultMutableTreeNode)destNode.getParent(), processTree);
    }
    else if( userObj instanceof ACE ) {  //replace the selected ACE node's object
      // This branch reads the ACE node from the tree selection, not from destNode, so the target
      // ACE must be the selected node.
      DefaultMutableTreeNode aceNode = processTree.getSelectedNode();
      DefaultMutableTreeNode aclNode = (DefaultMutableTreeNode)aceNode.getParent();
      DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)aclNode.getParent();
      Object object = parentNode.getUserObject();
      ACL acl = ( (ProcessMediationObject)object ).getACL();
      if( acl != null ) {
        ACE oldACE = (ACE)userObj;
        for( Iterator iterator = acl.iterator(); iterator.hasNext(); ) {
          ACE otherACE = (ACE)iterator.next();
          // The replacement is refused when an ACE with the same content already exists in the ACL
          // under a different entry. Replacing an ACE with identical content of itself is allowed.
          if( newACE.sameAs( otherACE ) && !oldACE.equals(otherACE)){
            return;
          }
        }
        acl.remove( oldACE );
        acl.add( newACE );
      }
      aceNode.setUserObject( newACE );
      DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
      treeModel.nodeChanged( aceNode );
    }

    else {


      ACL destACL = ( (ProcessMediationObject)userObj ).getACL();
      // An owner without an ACL iterates an empty vector, so the duplicate check passes and the
      // ACL is created further down.
      for( Iterator iter = destACL == null ? new Vector().iterator() : destACL.iterator(); iter.hasNext(); ) {
        if( ( (ACE)iter.next() ).sameAs( newACE ) ) {
          return;
        }
      }
      int index = 0;
      if( userObj instanceof Process ) {
        // The ACL group is child 3 of a process node and child 0 of an operand, status or policy
        // node.
        index =  3;
      }
      DefaultMutableTreeNode aclNode = (DefaultMutableTreeNode)destNode.getChildAt( index );
      DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
      ProcessTree.doSortedTreeInsert(treeModel, aclNode, new DefaultMutableTreeNode( newACE ));

      DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)aclNode.getParent();
      Object object = parentNode.getUserObject();
      // The ACE goes into the model object's ACL after the tree insert. A missing ACL is created
      // first, for each of the four owner types.
      if( object instanceof Process ) {
        if( ( (Process)object ).getACL() == null ) {
          ( (Process)object ).setACL( new ACL() );
        }
        ( (Process)object ).getACL().add( newACE );

      }
      else if( object instanceof Operand ) {
        if( ( (Operand)object ).getACL() == null ) {
          ( (Operand)object ).setACL( new ACL() );
        }
        ( (Operand)object ).getACL().add( newACE );
      }
      else if( object instanceof Status ) {
        if( ( (Status)object ).getACL() == null ) {
          ( (Status)object ).setACL( new ACL() );
        }
        ( (Status)object ).getACL().add( newACE );
      }
      else if( object instanceof Policy ) {
        if( ( (Policy)object ).getACL() == null ) {
          ( (Policy)object ).setACL( new ACL() );
        }
        ( (Policy)object ).getACL().add( newACE );
      }
    }
  }

  /**
   * Routing follows the target node. The statuses group passes to its process. The sub-processes
   * group passes a separate copy to each child. A process receives a new status. A status is
   * overwritten in place with the pasted values, keeping its id.
   */
  public static void doPaste( Status newStatus, DefaultMutableTreeNode destNode, ProcessTree processTree ) {
    Object userObj = destNode.getUserObject();
    DrawingMediator drawingMediator = processTree.getDrawingMediator();
    if( userObj instanceof String && ( (String)userObj ).compareTo( DesignerMsg.getMessage( "statuses_txt" ) ) == 0 ) {
      doPaste( newStatus, (DefaultMutableTreeNode)destNode.getParent(), processTree );
    }
    else  if(userObj instanceof String && ( (String)userObj ).compareTo( DesignerMsg.getMessage( "subprocesses_txt" ) ) == 0 ) {
      Enumeration enumeration = destNode.children();
      while(enumeration.hasMoreElements()){
        doPaste((Status)newStatus.copy(), (DefaultMutableTreeNode)enumeration.nextElement(), processTree);
      }
    }
    else if( userObj instanceof Process ) {
        // The label is made unique within the target process and a new id is assigned, so pasting
        // into the source process yields a second, distinct status.
        String newName = ProcessMediation.getUniqueNameForPMO( (Process)userObj,
                                                              newStatus,
                                                              drawingMediator.getProcessMediationMap() );
      newStatus.setLabel( newName );
      newStatus.setId( UniqueId.getId() );
      // The statuses group is child 1 of a process node. createNodeWithACL builds the status node
      // together with its ACL children.
      DefaultMutableTreeNode statusesNode = (DefaultMutableTreeNode)destNode.getChildAt( 1 );

      DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
      ProcessTree.doSortedTreeInsert(treeModel, statusesNode, processTree.createNodeWithACL( newStatus ));

      DefaultMutableTreeNode processNode = (DefaultMutableTreeNode)statusesNode.getParent();
      Process process = (Process)processNode.getUserObject();
      process.addStatus(new BPMObjectId(newStatus.getId()));
      newStatus.setProcess(new BPMObjectId(process.getId()));
      drawingMediator.addToProcessMediationMap( newStatus );
    }
    else if( userObj instanceof Status ) {
      Status oldStatus = (Status)userObj;
      String oldLabel = oldStatus.getLabel();
      Process process = (Process)( (DefaultMutableTreeNode)destNode.getParent().getParent() ).getUserObject();
      // The overwrite is refused when another status in the same process already has the pasted
      // label. The old status itself is passed in so it does not count as a clash.
      if( ProcessMediation.containsStatus( process, oldStatus, newStatus.getLabel(), drawingMediator.getProcessMediationMap() ) ) {
        String msg = DesignerMsg.getMessage( "LabelAlreadyExistsError_fmt",
                                             new Object[] {DesignerMsg.getMessage( "status_txt" ),
                                                           newStatus.getLabel()});
        JOptionPane.showMessageDialog( DesignerGlobals.getDesignerFrame(),
                                       msg,
                                       DesignerMsg.getMessage( "Error_title" ), JOptionPane.ERROR_MESSAGE );
        return;
      }
      oldStatus.setLabel( newStatus.getLabel() );
      oldStatus.setDescription( newStatus.getDescription() );
      // Metadata and attributes are merged key by key. Keys present only on the old status keep
      // their values.
      for( Iterator i = newStatus.getMetadataKeys().iterator() ; i.hasNext() ; ) {
        String key = (String)i.next();
        oldStatus.putMetadata( key, newStatus.getMetadata( key ) );
      }
      for( Iterator i = newStatus.getAttributeKeys().iterator() ; i.hasNext() ; ) {
        String key = (String)i.next();
        oldStatus.putAttribute( key, newStatus.getAttribute( key ) );
      }
      oldStatus.setACL( new ACL( newStatus.getACL() ) );
      //when name changes, have to update all edges that have label set to statuses
      String newLabel = newStatus.getLabel();
      // A changed label is pushed to edge labels, starting at the nearest panel found by climbing
      // two tree levels at a time.
      if(oldLabel.compareTo(newLabel) != 0) {
        //find the drawing panel of the enclosing process
        DefaultMutableTreeNode processNode = (DefaultMutableTreeNode)destNode.getParent().getParent();
        DrawingPanel dp = drawingMediator.getFromDrawingPanelMap(processNode );
        while(dp == null && processNode != null) {
          processNode = (DefaultMutableTreeNode)processNode.getParent().getParent();
          dp = processTree.getDrawingMediator().getFromDrawingPanelMap(processNode);
        }
        BPMObjectId statusId = new BPMObjectId(oldStatus.getId());
        LabelPath lp = ProcessMediation.getLabelPath(statusId, drawingMediator.getProcessMediationMap());
        changeStatus(dp, oldLabel, newLabel, lp == null ? null : lp.getPath());
      }

    }
  }


  /**
   * Same routing as doPaste(Status), with the operands group at child 0. The target process gets a
   * uniquely named operand with a new id, registered in the process and the mediation map.
   */
  public static void doPaste( Operand newOperand, DefaultMutableTreeNode destNode, ProcessTree processTree ) {
    Object userObj = destNode.getUserObject();
    if( userObj instanceof String && ( (String)userObj ).compareTo( DesignerMsg.getMessage( "operands_txt" ) ) == 0 ) {
      doPaste( newOperand, (DefaultMutableTreeNode)destNode.getParent(), processTree );
    }
    else  if(userObj instanceof String && ( (String)userObj ).compareTo( DesignerMsg.getMessage( "subprocesses_txt" ) ) == 0 ) {
      Enumeration enumeration = destNode.children();
      while(enumeration.hasMoreElements()){
        // Each sub-process gets its own DesignerOperand copy, so no two processes share one
        // operand object.
        doPaste(new DesignerOperand((Operand)newOperand.copy()), (DefaultMutableTreeNode)enumeration.nextElement(), processTree);
      }
    }
    else if( userObj instanceof Process ) {
      String newName = ProcessMediation.getUniqueNameForPMO( (Process)userObj,
                                                            newOperand,
                                                            processTree.getDrawingMediator().getProcessMediationMap() );
      newOperand.setLabel( newName );
      newOperand.setId( UniqueId.getId() );
      DefaultMutableTreeNode operandsNode = (DefaultMutableTreeNode)destNode.getChildAt(0 );
      DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
      DefaultMutableTreeNode newOperandNode = processTree.createNodeWithACL(newOperand);
      ProcessTree.doSortedTreeInsert(treeModel, operandsNode, newOperandNode);
      DefaultMutableTreeNode processNode = (DefaultMutableTreeNode)operandsNode.getParent();
      Process process = (Process)processNode.getUserObject();
      process.addOperand(new BPMObjectId(newOperand.getId()));
      newOperand.setProcess(new BPMObjectId(process.getId() ));
      processTree.getDrawingMediator().addToProcessMediationMap( newOperand );

    }
    else if( userObj instanceof Operand ) {
      DesignerOperand oldOperand = (DesignerOperand)userObj;
      String oldLabel = oldOperand.getLabel();
      String newLabel = newOperand.getLabel();
      DefaultMutableTreeNode processNode = (DefaultMutableTreeNode)destNode.getParent().getParent();
      Process process = (Process)processNode.getUserObject();
      // Overwriting is refused when the pasted label already names another operand in the same
      // process.
      if( ProcessMediation.containsOperand( process, oldOperand, newLabel, processTree.getDrawingMediator().getProcessMediationMap() ) ) {
        String msg = DesignerMsg.getMessage( "LabelAlreadyExistsError_fmt",
                                             new Object[] {DesignerMsg.getMessage( "operand_txt" ),
                                                           newLabel});
        JOptionPane.showMessageDialog( DesignerGlobals.getDesignerFrame(),
                                       msg,
                                       DesignerMsg.getMessage( "Error_title" ), JOptionPane.ERROR_MESSAGE );
        return;
      }
      oldOperand.setLabel( newLabel );
      oldOperand.setDescription( newOperand.getDescription() );
      // An OperandLengthException from the index value is caught and ignored, and copying
      // continues with scope and data type.
      try{
        oldOperand.setIndexValue( newOperand.getIndexValue() );
        }
      catch(OperandLengthException ole){
        }
      oldOperand.setScope( newOperand.getScope() );
      // The cast relies on performPaste always wrapping pasted operands in DesignerOperand.
      oldOperand.setDataType( ((DesignerOperand)newOperand).getDataType() );

      DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
      treeModel.nodeChanged( destNode );
      if(oldLabel.compareTo(newLabel) != 0) {
        DrawingPanel dp = processTree.getDrawingMediator().getFromDrawingPanelMap(processNode);
        while(dp == null && processNode != null) {
          processNode = (DefaultMutableTreeNode)processNode.getParent().getParent();
          dp = processTree.getDrawingMediator().getFromDrawingPanelMap(processNode);
        }
      }
    }
  }

  /**
   * Same routing as the other overloads, with the policies group at child 2. A new policy is
   * inserted and then immediately opened in the edit dialog. Pasting over an existing policy
   * copies its fields, parameters, timer and sources.
   */
  public static void doPaste( Policy newPolicy, DefaultMutableTreeNode destNode, ProcessTree processTree ) {
    Object userObj = destNode.getUserObject();
    if( userObj instanceof String && ( (String)userObj ).compareTo( DesignerMsg.getMessage( "policies_txt" ) ) == 0 ) {
      doPaste( newPolicy, (DefaultMutableTreeNode)destNode.getParent(), processTree );
    }
    else if( userObj instanceof String && ( (String)userObj ).compareTo( DesignerMsg.getMessage( "subprocesses_txt" ) ) == 0 ) {
      Enumeration enumeration = destNode.children();
      while( enumeration.hasMoreElements() ) {
        doPaste( (Policy)newPolicy.copy(), (DefaultMutableTreeNode)enumeration.nextElement(), processTree );
      }
    }
    else if( userObj instanceof Process ) {
      String newName = ProcessMediation.getUniqueNameForPMO( (Process)userObj,
                                                            newPolicy,
                                                            processTree.getDrawingMediator().getProcessMediationMap() );
      newPolicy.setLabel( newName );
      newPolicy.setId( UniqueId.getId() );
      DefaultMutableTreeNode policiesNode = (DefaultMutableTreeNode)destNode.getChildAt( 2 );
      DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
      ProcessTree.doSortedTreeInsert(treeModel, policiesNode, processTree.createNodeWithACL( newPolicy ));


      DefaultMutableTreeNode processNode = (DefaultMutableTreeNode)policiesNode.getParent();
      Process process = (Process)processNode.getUserObject();
      process.addPolicy(new BPMObjectId(newPolicy.getId()));
      newPolicy.setProcess(new BPMObjectId(process.getId()));
      processTree.getDrawingMediator().addToProcessMediationMap( newPolicy );

        DefaultMutableTreeNode old = processTree.getSelectedNode();

        // Locates the new policy among the group's children after the sorted insert. For example,
        // with children A, B, C and the new policy at B, the index ends at 1. That child is
        // selected because the static editPolicy edits and re-sorts the selected node.
        Enumeration children = policiesNode.children();
        int index = -1;
        while(children.hasMoreElements()){
          index++;
          if( ((DefaultMutableTreeNode)children.nextElement()).getUserObject().equals(newPolicy) )
          {break;}
        }

        processTree.setSelectionPath( new TreePath(policiesNode.getChildAt(index) ) );
        editPolicy(newPolicy, processTree);

        // The earlier selection is restored after the dialog, so pasting does not leave the cursor
        // on the new policy.
        processTree.setSelectionPath(new TreePath(old));

    }
    else if( userObj instanceof Policy ) {
      DesignerPolicy oldPolicy = (DesignerPolicy)userObj;
      String oldLabel = oldPolicy.getLabel();
      String newLabel = newPolicy.getLabel();
      DefaultMutableTreeNode processNode = (DefaultMutableTreeNode)destNode.getParent().getParent();
      Process process = (Process)processNode.getUserObject();
      if( ProcessMediation.containsPolicy( process, oldPolicy, newLabel, processTree.getDrawingMediator().getProcessMediationMap() ) ) {
        String msg = DesignerMsg.getMessage( "LabelAlreadyExistsError_fmt",
                                             new Object[] {DesignerMsg.getMessage( "policy_txt" ),
                                                           newLabel});
        JOptionPane.showMessageDialog( DesignerGlobals.getDesignerFrame(),
                                       msg,
                                       DesignerMsg.getMessage( "Error_title" ), JOptionPane.ERROR_MESSAGE );
        return;
      }
      oldPolicy.setLabel( newLabel );
      oldPolicy.setDescription( newPolicy.getDescription() );
      oldPolicy.setLanguage( newPolicy.getLanguage() );
      oldPolicy.setEventName( newPolicy.getEventName() );
      oldPolicy.setSourceCode( newPolicy.getSourceCode() );
      oldPolicy.setSourceCodeType( newPolicy.getSourceCodeType() );
      // The label-path maps are rebuilt before the status source is set. The "---" key in
      // statusLabelPathMap always maps to null, so the status source becomes null.
      addProcesses(processTree,processLabelPathMap);
      LabelPath labelPath = ProcessMediation.getLabelPath(new BPMObjectId(((Process)processNode.getUserObject()).getId()), processTree.getDrawingMediator().getProcessMediationMap());
      String currentProcessPath = labelPath.toString();
      addStatuses(new BPMObjectId(((Process)processNode.getUserObject()).getId()), processTree);
      oldPolicy.setStatusSource((BPMObjectId)statusLabelPathMap.get("---"));
      oldPolicy.setTimer( ((DesignerPolicy)newPolicy).getTimer() );
      oldPolicy.setOperandSource(  ((DesignerPolicy)newPolicy).getOperandSource() );
      oldPolicy.setEventSource(   newPolicy.getEventSource() );
      oldPolicy.setPolicyType(  ((DesignerPolicy)newPolicy).getPolicyType() );
      oldPolicy.setParameters( ((DesignerPolicy)newPolicy).getParameters() );
      DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
      treeModel.nodeChanged( destNode );
    }
  }

    /**
     * Pasting onto a sub-processes group runs a PASTE command on the current panel at the centre
     * of its visible area. For example, a visible rectangle at (100,50) sized 400 by 300 pastes at
     * (300,200). Pasting onto a process overwrites that process's label, description, metadata and
     * attributes.
     */
    public static void doPaste( Process newProcess, DefaultMutableTreeNode destNode, ProcessTree processTree) {
      Object userObj = destNode.getUserObject();
      //insert the selected process where to user wants add a sub
      if( userObj instanceof String && ( (String)userObj ).compareTo( DesignerMsg.getMessage( "subprocesses_txt" ) ) == 0 ){
        DrawingPanel dp = DesignerFrameListener.getCurrentDrawingPanel();
        Rectangle visibleRect = dp.getEditor().getJComponent().getVisibleRect();
        DesignerCmdGenEdit cmd = new DesignerCmdGenEdit(null, DesignerCmdGenEdit.PASTE, dp, new Point((int)visibleRect.getCenterX(), (int)visibleRect.getCenterY()));
        cmd.doIt();
        return;
      }
      else if( userObj instanceof Process ) {
          // Child 4 is fetched only to reach its parent, which is destNode itself.
          DefaultMutableTreeNode activitiesNode = (DefaultMutableTreeNode)destNode.getChildAt( 4 );
          DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
          DefaultMutableTreeNode processNode = (DefaultMutableTreeNode)activitiesNode.getParent();
          Process process = (Process)processNode.getUserObject();
          String oldLabel = process.getLabel();
          String oldDescription = process.getDescription();

          // The new label is applied before the uniqueness check. On a clash it is rolled back,
          // together with the description, and by then getLabel already returns the conflicting
          // name shown in the message.
          process.setLabel( newProcess.getLabel() );
          process.setDescription(newProcess.getDescription());

          DrawingMediator drawingMediator = processTree.getDrawingMediator();
          if (process.getParent() != null) {
            Map processMediationMap = drawingMediator.getProcessMediationMap();
            try{
              Process parentProcess = (com.torrovo.nxj.bpm.engine.processMediation.Process) process.getParent().dereference( processMediationMap );
              if( ProcessMediation.containsSubprocess( parentProcess, process, newProcess.getLabel(), processMediationMap ) ) {

                String msg = DesignerMsg.getMessage( "LabelAlreadyExistsError_fmt", new Object[]
                {
                    DesignerMsg.getMessage("subprocess_txt"),
                          process.getLabel()
                    }

                );
                JOptionPane.showMessageDialog( DesignerFrameListener.getFrame(),
                                               msg,
                                               DesignerMsg.getMessage( "Error_title" ), JOptionPane.ERROR_MESSAGE );
                process.setLabel( oldLabel );
                process.setDescription( oldDescription );
                return;
              }

              ProcessFig fig;
              fig = (ProcessFig)drawingMediator.getFigFromMap(destNode.getUserObject());

              // The process figure on the parent's diagram carries the label as private data, so
              // it is updated and repainted to show the new name.
              fig.setPrivateData(process.getLabel());
              fig.damage();

            }
            catch(ObjectDereferencingException e){
              e.printStackTrace();
            }
          }
          else{//change tab frame title
            // A root has no figure. Its tab title changes instead, and the drawing is marked as
            // new.
            designerFrameListener.changeTabTitle(process.getLabel());
            drawingMediator.setIsNew(true);
          }
          // Metadata and attributes are merged, so keys that exist only on the target process
          // survive.
          for( Iterator i = newProcess.getMetadataKeys().iterator() ; i.hasNext() ; ) {
            String key = (String)i.next();
            process.putMetadata( key, newProcess.getMetadata( key ) );
          }

          for( Iterator i = newProcess.getAttributeKeys().iterator() ; i.hasNext() ; ) {
            String key = (String)i.next();
            process.putAttribute( key, newProcess.getAttribute( key ) );
          }

          DefaultTreeModel treeModel2 = (DefaultTreeModel)processTree.getModel();
          treeModel2.nodeChanged( destNode );

        }

      }


  /**
   * Gathers the root process and every descendant id from the navigator. Each id with a label path
   * is added, keyed by that path, to a new map assigned to the parameter, with "---" mapped to
   * null. Ids without a label path are skipped.
   */
  private static void addProcesses(ProcessTree processTree, Map processLabelPathMap) {
    Map processMediationMap = processTree.getDrawingMediator().getProcessMediationMap();
    ProcessNavigator navigator = processTree.getDrawingMediator().getProcessNavigator();
    com.torrovo.nxj.bpm.engine.processMediation.Process rootProcess = processTree.getRootProcess();
    Set set = navigator.getDescendantProcesses( new BPMObjectId(rootProcess.getId()));
    set.add(new BPMObjectId(rootProcess.getId()));
    TreeSet treeSet = new TreeSet();
    treeSet.add("---");
    processLabelPathMap = new HashMap();
    processLabelPathMap.put("---", null);
    for (Iterator iterator = set.iterator(); iterator.hasNext(); ) {
      BPMObjectId p = (BPMObjectId) iterator.next();
      LabelPath labelPath = ProcessMediation.getLabelPath(p, processMediationMap);
      if (labelPath == null) {
        continue;
      }
      String lp = labelPath.getPath();
      processLabelPathMap.put(lp, p);
      treeSet.add(lp);
    }
  }

  /**
   * Rebuilds statusLabelPathMap with the placeholder "---" mapped to null, then all of the
   * process's own statuses. It then adds only scoped statuses from each ancestor, walking up until
   * the parent is null or missing. For example, P with status s1 under Q with scoped s2 and
   * unscoped s3 yields entries for "---", s1 and s2.
   */
  private static void addStatuses(BPMObjectId processId, ProcessTree processTree) {
    if( processId == null )
      return;
    Map processMediationMap = processTree.getDrawingMediator().getProcessMediationMap();
    Process process = ProcessMediation.getProcess( processId, processMediationMap );
    if (process == null) {
      return;
    }
    Iterator iterator = process.getStatuses().iterator();
    TreeSet treeSet = new TreeSet();
    statusLabelPathMap = new HashMap();
    treeSet.add("---");
    statusLabelPathMap.put("---", null);

    while (iterator.hasNext()) {
      BPMObjectId id = (BPMObjectId) iterator.next();
      if(id == null)
        continue;
      LabelPath labelPath = ProcessMediation.getLabelPath(id, processMediationMap);
      if (labelPath == null) {
        continue;
      }
      String lp = labelPath.getPath();
      treeSet.add(lp);
      statusLabelPathMap.put(lp, id);
    }
    //add the scoped statuses of all ancestor processes
    BPMObjectId parentProcessId = process.getParent();
    while(parentProcessId != null) {
      process = ProcessMediation.getProcess( parentProcessId, processMediationMap );
      if (process == null) {
        break;
        }

      iterator = process.getStatuses().iterator();


      while (iterator.hasNext()) {
        BPMObjectId id = (BPMObjectId) iterator.next();
        Status status = ProcessMediation.getStatus(id, processMediationMap);
        if(status == null || !status.getScope())
          continue;
        LabelPath labelPath = ProcessMediation.getLabelPath(id, processMediationMap);
        if (labelPath == null) {
          continue;
        }
        String lp = labelPath.getPath();
        treeSet.add(lp);
        statusLabelPathMap.put(lp, id);
      }
      parentProcessId = process.getParent();
    }
  }

  /**
   * Like performCopy but without cut handling or the local clipboard: the selection goes to the
   * clip viewer. An empty group node copies nothing. A failed or unrecognized copy hands null to
   * the viewer.
   */
  public void performCopyToClipPad() {
      DefaultMutableTreeNode tn_selectedNode = getTree().getSelectedNode();
      Object userObj = tn_selectedNode.getUserObject();
      ProcessTreeSelection ptSelect = null;
      if (userObj instanceof String){//group node
        if (tn_selectedNode.getChildCount() == 0) {
          return;
          //if it has no children...
        }
        ptSelect = getPastableObject(tn_selectedNode);
      }
      else {
        if (userObj instanceof ACE){
          ptSelect = getPastableObject((ACE)userObj, tn_selectedNode);
        }
        else if (userObj instanceof ProcessMediationObject) {
          ptSelect = getPastableObject((ProcessMediationObject)userObj, tn_selectedNode);
        }
      }
      DesignerFrameListener.getClipViewer().paste( ptSelect );
    }

   /**
    * Routes the selected node to the confirmed delete for its type. Selections whose user object
    * is none of these types, such as group nodes, are ignored.
    */
   public void performDelete() {
      ProcessTree processTree = getTree();
      DefaultMutableTreeNode selected = processTree.getSelectedNode();
      if(selected == null)
        return;
      Object userObj = selected.getUserObject();

       if ( userObj instanceof Process ) {
          deleteProcess();
        }
        else if( userObj instanceof Operand ) {
          deleteOperand();
        }
        else if( userObj instanceof Status ) {
          deleteStatus();
        }
        else if( userObj instanceof Policy ) {
          deletePolicy();
        }
        else if( userObj instanceof ACE  ) {
          deleteACE();
        }
    }

  /**
   * Routes the selected node to the editor for its type. For an ACE, the operand flag is computed
   * from the ACE's parent ACL node.
   */
  public void performEdit() {
      ProcessTree processTree = getTree();
      DefaultMutableTreeNode selected = processTree.getSelectedNode();
      if(selected == null)
        return;
      Object userObj = selected.getUserObject();
        if ( userObj instanceof Process ) {
          editProcess();
        }
        else if( userObj instanceof Operand ) {
          editOperand();
        }
        else if( userObj instanceof Status ) {
          editStatus();
        }
        else if( userObj instanceof Policy ) {
          editPolicy();
        }
        else if( userObj instanceof ACE  ) {
          // TreeAdapter.isOperandActor inspects the ACL node to choose between the operand and
          // non-operand ACE dialog.
          editACE(TreeAdapter.isOperandActor((DefaultMutableTreeNode)selected.getParent()));
        }
    }

  /**
   * Any mode other than 1 is stored as 2, so the flag only ever holds cut (1) or copy (2).
   */
  private void setCopyMode( int mode ){
    if(mode == 1) {
      copyMode = 1;
    }
    else {
      copyMode = 2;
    }
  }

  private int getCopyMode() {
    return copyMode;
  }

  /**
   * Creates and shows warning message dialog for undefined operand data type.
   *
   * @param operand the operand with an undefined data type
   * @return "Yes" or "No" as integer values for the user clicking on the corresponding option.
   */
  public static int showUndefinedOperandTypeMessage(DesignerOperand operand) {
    // The error is logged whatever the user answers. Only Yes replaces the operand's data type
    // with the default type before the result is returned.
    String operandType = operand.getDataType();
    String msg = DesignerMsg.getMessage( "NoOperandDataType_fmt", new Object [] {operandType, operand.getLabel(),
                                                                     DesignerOperand.DEFAULT_DATATYPE});
    String title = DesignerMsg.getMessage( "UnableToLoadOperandDataType_title" );
    int result = JOptionPane.showConfirmDialog(
    DesignerFrameListener.getFrame(),
    msg,
    title,
    JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
    msg = DesignerMsg.getMessage( "MissingTypeDefinition_fmt", new Object [] {DesignerMsg.getMessage( "operand_txt" ),
                                                                  operandType});
    Designer.logger.error(msg);
    if(result == JOptionPane.YES_OPTION) {
      operandType = DesignerOperand.DEFAULT_DATATYPE;
      operand.setDataType(operandType);
    }
    return result;
  }

  /**
   * Routes treeNode to the no-confirmation variant of the delete for its type. Each branch passes
   * false, so no dialog is raised for an ACE, operand, policy, status or process.
   */
  public void delete(DefaultMutableTreeNode treeNode, boolean showWarning){
    Object obj = treeNode.getUserObject();
    if( obj instanceof ACE)
      deleteACE(false, treeNode);
    else if(obj instanceof Operand)
      deleteOperand(false, treeNode);
    else if(obj instanceof Policy)
      deletePolicy(false, treeNode);
    else if(obj instanceof Status)
      deleteStatus(false, treeNode);
    else if(obj instanceof Process)
      deleteProcess(false, treeNode);
  }

  /**
   * Builds a vector selection from a group node's children. Children that fail to copy, such as a
   * declined operand type or a process with out-of-scope edges, are skipped. The result is always
   * a selection, even an empty one.
   */
  private ProcessTreeSelection getPastableObject(DefaultMutableTreeNode selectedNode){
    ProcessTreeSelection ptSelect = null;
    Vector vChildren = new Vector();

    Object userObject = null;
    for (Enumeration children = selectedNode.children(); children.hasMoreElements();){
      DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)children.nextElement();
      userObject = childNode.getUserObject();

      if (userObject instanceof ProcessMediationObject){
        ptSelect = getPastableObject((ProcessMediationObject)userObject, childNode);
        if(ptSelect == null){ //this was a failed copy
          continue;//we will proceed with the next of the sibblings
        }
        vChildren.add( ptSelect);
      }else if (userObject instanceof ACE){
        vChildren.add(getPastableObject((ACE)userObject, selectedNode));
      }
      // Resetting ptSelect keeps one child's result from leaking into the next iteration.
      ptSelect = null; //set to null for next iteration.  if it was set it was added.
    }
    return new ProcessTreeSelection(vChildren);
  }

  /**
   * The ACE is rebuilt from type, name and role, so the selection holds an independent object.
   */
  private ProcessTreeSelection getPastableObject(ACE ace, DefaultMutableTreeNode selectedNode) {
    ACE newACE = new ACE( ace.getType(), ace.getName(), ace.getRole() );
    return new ProcessTreeSelection(newACE);
  }

  /**
   * Produces an independent copy of the object wrapped in a selection, or null when the copy is
   * refused. Operands are checked against their data-type template. Policies rebuild their
   * metadata string. Processes become a ClipboardProcess carrying their own mediation map and
   * drawing. Any other object is copied plainly.
   */
  private ProcessTreeSelection getPastableObject(ProcessMediationObject pmo, DefaultMutableTreeNode selectedNode){
    ProcessTreeSelection ptSelect = null;
    ProcessMediationObject clonePMO = null;

    if(pmo instanceof DesignerOperand){
      clonePMO = new DesignerOperand((Operand)pmo.copy());

      //check to see if the new type is defined
      DesignerOperand op = (DesignerOperand)clonePMO;
      // The template is looked up by data type. An unknown type asks the user. No abandons the
      // copy, and Yes switches the copy to the default type and looks the template up again.
      DesignerOperand template = (DesignerOperand)ResourceLoader.getPredefinedDesignerOperands().get(op.getDataType());
      if(template == null){
        int result = showUndefinedOperandTypeMessage(op);
        if(result != JOptionPane.YES_OPTION)
          return null;
        template = (DesignerOperand)ResourceLoader.getPredefinedDesignerOperands().get(op.getDataType());
      }

      // The "operandParameters" attribute is parsed into key/value pairs. The copy's parameter
      // groups are populated from the template, and each bean takes the parsed value with its key.
      // For example, a parsed map with length "10" applied to a group with beans length and
      // precision gives length "10" and precision null.
      if(clonePMO.getAttribute("operandParameters") != null){
        Map parameters = DesignerOperand.buildParametersMap(clonePMO.getAttribute("operandParameters"));
        op.populateParameters(template.getParameters());
        Map parameterGroups = op.getParameters();      //the copy's own parameters, cloned from the template
        for (Iterator iter1 = parameterGroups.keySet().iterator(); iter1.hasNext(); ){
          String grpKey =(String)iter1.next();
          OperandParameterGroupBean groupBean = (OperandParameterGroupBean)parameterGroups.get(grpKey);
          Map operandParameters = groupBean.getParameters();
          for (Iterator iter2 = operandParameters.keySet().iterator(); iter2.hasNext(); ){
            String key =(String)iter2.next();
            OperandParameterBean bean = ((OperandParameterBean)operandParameters.get(key));
            bean.setValue((String)parameters.get(key));
          }
        }
        DesignerOperand.addOperandParametersData(op, parameterGroups);
      }
    }
    else if(pmo instanceof DesignerPolicy){
      clonePMO =  new DesignerPolicy((DesignerPolicy)pmo.copy());
      DesignerPolicy.buildMetaDataString( (DesignerPolicy)clonePMO,getDrawingMediator().getProcessMediationMap());
    }
    else if(pmo instanceof Process) { //Process, create a clipboard process with this information in it.
      Process subProcess = (Process)pmo;

      DesignerBaseFig fig = (DesignerBaseFig)getDrawingMediator().getFigFromMap(subProcess);
      DrawingPanel subDrawingPanel = null;


        //get the subprocess drawing, so that we can copy it to the subprocess copy
      if(subProcess.getSubprocesses().isEmpty() == false){
        // A drawing panel is looked up only when the process has sub-processes. A leaf process
        // stores a null panel in its metadata.
        subDrawingPanel = getDrawingMediator().getFromDrawingPanelMap(selectedNode);

      }
      // Holds the raw ids of the direct sub-processes. getInvalidEdgeStatusReferences checks edge
      // statuses against this set, and each status it returns blocks the copy.
      HashSet visibleProcesses = new HashSet();  //ids of the direct subprocesses

      for(Iterator iter = subProcess.getSubprocesses().iterator(); iter.hasNext(); ){
        BPMObjectId item = (BPMObjectId)iter.next();
        visibleProcesses.add(item.getId());
      }

      Vector vInvalidEdges = getDrawingMediator().getInvalidEdgeStatusReferences( subProcess, visibleProcesses);
      if(!vInvalidEdges.isEmpty() ){//send a message and bail

        Map processMediationMap = getTree().getDrawingMediator().getProcessMediationMap();

        //use the clientId to label path mapper since a process reference's id can differ from the label path process's id
        ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper(processMediationMap);

        StringBuffer buff = new StringBuffer();
        LabelPath lp;
        for(Iterator iter2 = vInvalidEdges.iterator();iter2.hasNext(); ){//for each invalid edge
          Status status = (Status)iter2.next();
          BPMObjectId statusId = new BPMObjectId(status.getId());
          lp = ProcessMediation.getLabelPath(statusId, mapper);
          // Status label paths are joined with a newline before every path but the first.
          buff.append( (  buff.length() > 0  ?  "\n" : "") + lp.getPath());
        }
        String msg = DesignerMsg.getMessage("ReferenceInvalidScope_fmt", new Object[]{
                                              DesignerMsg.getMessage( "status_txt" ), DesignerMsg.getMessage( "process_txt" ) }
        );
        JOptionPane.showMessageDialog(
            DesignerFrameListener.getFrame(), msg,
              DesignerMsg.getMessage("Warning_txt"),JOptionPane.WARNING_MESSAGE);
        Designer.logger.error(msg);
        return null;
      }
      clonePMO = new ClipboardProcess(subProcess,fig);
      ((ClipboardProcess)clonePMO).buildMyProcessMediationMap((Process)clonePMO, getDrawingMediator().getProcessMediationMap());
      //restore state, first, preconditions

      ((Process)clonePMO).setPreconditions(new HashSet());
      //next, change conditions

      Vector edges = ConditionAdapter.getAttachedLinesToMe(fig);
      //vector of statuses, it will be different scope after paste probably
      Vector vStatusToRemove = new Vector();

      // Only edges whose source is this figure are examined. Their Status model objects are
      // collected so that change conditions tied to those outgoing statuses are removed from the
      // copy.
      for(Iterator iter = edges.iterator(); iter.hasNext();) {
        DesignerBaseEdge edge = (DesignerBaseEdge)iter.next();
        if(edge instanceof ConnectionEdge ) {
         if(((ConnectionEdge)edge).getLine().getSourceFigNode() == fig )
          {
            ProcessNodeLine designerEdge = (ProcessNodeLine)((ConnectionEdge)edge).getLine();
            ProcessMediationObject pmo2 = getDrawingMediator().getPMO(designerEdge);
            if(pmo2 instanceof Status) {
              vStatusToRemove.add(pmo2);
            }
          }
        }
      }
      ConditionAdapter.removeChangeConditions( (Process)clonePMO,vStatusToRemove);

      // store the subprocess drawing in the clipboard process metadata
      XMLDrawingManager xmlDrawMngr = new XMLDrawingManager(getDrawingMediator());
      // The sub-process diagram is serialized into the clipboard process's metadata, so the
      // drawing travels with the copy.
      xmlDrawMngr.storeDrawingInMetadata(subDrawingPanel, (Process)clonePMO);

      ptSelect = new ProcessTreeSelection(clonePMO);
      // The selection is cloned, and the clone's process is kept as the final object, so the
      // returned selection wraps the cloned process rather than the one built above.
      ptSelect = (ProcessTreeSelection)ptSelect.clone();
      if(ptSelect.getAvailableTransferData() instanceof ProcessMediationObject)
          clonePMO = (ProcessMediationObject)ptSelect.getAvailableTransferData();
      }
    else {
          clonePMO = pmo.copy();
        }
    ptSelect = new ProcessTreeSelection(clonePMO);
    return ptSelect;
  }

  /**
   * When a policy has both a swim lane and a timer tool node, only the swim-lane message is shown.
   * A policy with neither shows nothing.
   */
  private void showErrorDeletionMessage(DesignerPolicy policy){
    if(policy.getSwimLaneFig() != null){
      String msg = DesignerMsg.getMessage("SwimLanePolicyRemove_fmt", new Object[] {DesignerMsg.getMessage( "policy_txt" )});
      String title = DesignerMsg.getMessage( "DeleteConfirmTitle_fmt", new Object[] {DesignerMsg.getMessage( "policy_txt" )});

      JOptionPane.showMessageDialog(DesignerFrameListener.getFrame(), msg, title,JOptionPane.INFORMATION_MESSAGE);
    }
    else if(policy.getTimerToolNode() != null){ //Timer tool policy
      String msg = DesignerMsg.getMessage("TimerToolPolicyRemove_fmt", new Object[] {DesignerMsg.getMessage( "policy_txt" )});
      String title = DesignerMsg.getMessage( "DeleteConfirmTitle_fmt", new Object[] {DesignerMsg.getMessage( "policy_txt" )});

      JOptionPane.showMessageDialog(DesignerFrameListener.getFrame(), msg, title,JOptionPane.INFORMATION_MESSAGE);

    }
  }
}
