/*
 * Drives the process-editing dialog. It fills the dialog from a process's label, description, JSP
 * attributes and notification policies, reacts to its buttons and text fields, and writes changes
 * back when OK is pressed. There are two entry points, and each sets the shared fields. The
 * showDialog overload that takes a mediator and tree is for a process on the canvas. The
 * ClipboardProcess overload nulls the mediator, so handlers read the mediation map held by the
 * clipboard copy instead. The notify checkboxes add or remove named policies at once. OK validates
 * the label, rewrites operand label-path references on a rename, stores the attributes and
 * rebuilds every tab title.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.Designer;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.FieldSet;
import com.torrovo.nxj.bpm.designer.ProcessMediation;
import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.EditProcessDialog;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.processMediation.ClipboardProcess;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerProcess;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.IdentifierMappingException;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.util.ObjectDereferencingException;
import com.torrovo.nxj.bpm.util.UniqueId;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * One instance serves as the dialog's action, document and item listener, and as the field-set
 * handler handed to SelectFieldSetDialogAdapter. The field-set callbacks near the end of the class
 * do nothing or return fixed values.
 */
public class ProcessDialogAdapter implements ActionListener,
                                             DocumentListener,
                                             ItemListener,
                                             FieldSetHandlingAdapter {

  /**
   * Replaced by a new instance on every showDialog call, so all handlers act on the dialog built
   * most recently.
   */
  protected EditProcessDialog        dialog;
  /**
   * Set by either showDialog overload and read by every handler, so no handler may run before a
   * showDialog call.
   */
  protected Process                  process;
  /**
   * Attribute keys taken from configuration in the constructor. Each falls back to a fixed
   * "Portal: ..." literal when the configured value is null or empty.
   */
  protected String                   activityTemplateLabel, activityJSPLabel;
  protected String                   startFormLabel;
  protected String                   completionFormLabel;
  protected String                   useJSPLabel;
  /**
   * Null while a ClipboardProcess is being edited. Handlers test for this, or for the
   * ClipboardProcess type, to choose which mediation map to use.
   */
  protected DrawingMediator          drawingMediator;
  /**
   * Set only by the drawing overload of showDialog; the clipboard overload leaves any earlier
   * value in place.
   */
  protected ProcessTree              processTree;
  protected DesignerFrameListener    designerFrameListener;
  /**
   * Modes for doShowOperandSpecificationDialog. They pick the sub-dialog title and whether it
   * edits the completion form.
   */
  public static final int INT_EDIT_STARTFORM      = 0;
  public static final int INT_EDIT_WORKITEM       = 1;
  public static final int INT_EDIT_COMPLETIONFORM = 2;
  private static String SPACE = " ";
  /**
   * Script parameter set on both notify policies: "false" on the participant policy and "true" on
   * the owner policy.
   */
  private static final String ATTRIB_NOTIFY_OWNER = "notifyOwner";


  public ProcessDialogAdapter(DesignerFrameListener designerFrameListener) {
    this.designerFrameListener = designerFrameListener;
    // The five lookups share one rule: a missing or zero-length value is replaced by the literal
    // default on the following line.
    startFormLabel = Utils.getConfig("startFormLabel");
    if(startFormLabel == null || startFormLabel.length() <= 0)
      startFormLabel = "Portal: Start Form";
    activityTemplateLabel = Utils.getConfig("activityTemplateLabel");
    if(activityTemplateLabel == null || activityTemplateLabel.length() <= 0)
      activityTemplateLabel = "Portal: Activity Template";
    completionFormLabel = Utils.getConfig("completionFormLabel");
    if(completionFormLabel == null || completionFormLabel.length() <= 0)
      completionFormLabel = "Portal: Completion Form";
    activityJSPLabel = Utils.getConfig("activityJSPLabel");
    if(activityJSPLabel == null || activityJSPLabel.length() <= 0)
      activityJSPLabel = "Portal: Activity JSP";
    useJSPLabel = Utils.getConfig("useJSPLabel");
    if(useJSPLabel == null || useJSPLabel.length() <= 0)
      useJSPLabel = "Portal: Use Activity JSP";
    // The return value is not used.
    Utils.getConfig("forms.convertionAction");
  }


  /**
   * Dispatches on the component's action command string; any command not listed here is ignored.
   * The three form buttons open the operand dialog only when showFormConvertionDialog returns
   * true. Only the completion-form button passes true, so the conversion check looks at the
   * completion-form attribute rather than the activity template.
   */
  public void actionPerformed(ActionEvent e) {
    String actionCommand = e.getActionCommand();
    if(actionCommand.equals("OK")) {
      doButtonOKAction();
    } else if(actionCommand.equals("notifyParticipantProcessStarts")) {
      doNotifyParticipantAction();
    } else if(actionCommand.equals("notifyOwnerProcessEnds")) {
      doNotifyOwnerAction();
    } else if(actionCommand.equals("operandDisplay")) {
      if(showFormConvertionDialog(false))
        doShowOperandSpecificationDialog(INT_EDIT_WORKITEM);  // Operand Display button.
    } else if(actionCommand.equals("editStartForm")) {
      if(showFormConvertionDialog(false))
        doShowOperandSpecificationDialog(INT_EDIT_STARTFORM);  // Edit start Form button.
    } else if(actionCommand.equals("editCompletionForm")) {
      if(showFormConvertionDialog(true))
        doShowOperandSpecificationDialog(INT_EDIT_COMPLETIONFORM);  // Edit Completion Form button.
    } else if(actionCommand.equals("activityJSP")) {
      dialog.doCheckActivityJSP();
    } else if(actionCommand.equals("deleteFieldsetTemplates")) {
      doSelectFieldSet();
    }
  }

  /**
   * Stores the process, mediator and tree, then builds a fresh dialog owned by the designer frame.
   * The fields must be set before the dialog is created and filled, because loadMetaDataValues and
   * every listener callback read them.
   */
  public void showDialog(Process process,
                         DrawingMediator drawingMediator,
                         ProcessTree processTree) {
    if(dialog != null)
      dialog = null;
    this.process = process;
    this.drawingMediator = drawingMediator;
    this.processTree = processTree;
    dialog = new EditProcessDialog(DesignerFrameListener.getFrame(), true, this);

    String title = null;
    // Example: a leaf that has a parent gets the activity title. A top-level process, even one
    // with no children, gets the process title, as does any process with subprocesses.
    if(process.getParent() != null && process.getSubprocesses().isEmpty()) {
      title = DesignerMsg.getMessage("processDialog_title_activity_txt");
    }
    else {
      title = DesignerMsg.getMessage("processDialog_title_process_txt");
    }
    dialog.setTitle(title);
    dialog.setLabel(process.getLabel());
    dialog.setDescription(process.getDescription());
    // A process that contains subprocesses cannot use a completion form, so that control is
    // disabled before the dialog is shown.
    if(!process.getSubprocesses().isEmpty())
      dialog.setEnableCompletionForm(false);


    // The policy checks in loadMetaDataValues resolve ids through this map, so it must come from
    // the same mediator that owns the process.
    Map processMediationMap = drawingMediator.getProcessMediationMap();

    loadMetaDataValues(processMediationMap);

    dialog.setVisible(true);
  }


  /**
   * Fills the JSP controls first. A missing use-JSP attribute counts as enabled. A present one
   * counts only if it is exactly "true", so "TRUE" or "yes" turn the option off. Root processes
   * return before the notify checkboxes are set, leaving them at the dialog's initial state.
   */
  private void loadMetaDataValues(Map processMediationMap) {
    String jspPath = process.getAttribute(activityJSPLabel);
    String useJSP = process.getAttribute(useJSPLabel);
    dialog.setActivityJSP(jspPath != null ? jspPath : "",
                          useJSP != null ? useJSP.equals("true") : true);
    if(getIsRootProcess())
      return;
    // Each checkbox mirrors whether a policy with that exact label is attached to the process in
    // the given map.
    if(ProcessMediation.containsPolicy(process,
                                       "BPM:Notify Participant",
                                       processMediationMap))
      dialog.setNotifyParticipant(true);
    else
      dialog.setNotifyParticipant(false);
    if(ProcessMediation.containsPolicy(process,
                                       "BPM:Notify Owner",
                                       processMediationMap))
      dialog.setNotifyOwner(true);
    else
      dialog.setNotifyOwner(false);
  }


  /**
   * Clipboard variant. The title comes from the "Type" attribute: "process" or "subprocess" get
   * the process title, and any other value gets the activity title. The mediation map comes from
   * the clipboard copy itself.
   */
  public void showDialog(ClipboardProcess process) {
    if(dialog != null)
      dialog = null;
    this.process = process;
    dialog = new EditProcessDialog(DesignerFrameListener.getFrame(), true, this);

    String title = null;
    if( process.getAttribute( "Type" ).compareTo( "process" ) == 0 ||
        process.getAttribute( "Type" ).compareTo( "subprocess" ) == 0 ) {
      title = DesignerMsg.getMessage("processDialog_title_process_txt");
    }
    else {
      title = DesignerMsg.getMessage("processDialog_title_activity_txt");
    }
    dialog.setTitle(title);
    // Nulling the mediator marks clipboard mode for every later handler. Those handlers then use
    // the clipboard's own map and skip tree and canvas updates.
    drawingMediator = null;
    dialog.setLabel(process.getLabel());
    dialog.setDescription(process.getDescription());

    Map processMediationMap = process.getProcessMediationMap();
    loadMetaDataValues(processMediationMap);

    dialog.setVisible(true);
  }


  /**
   * The steps run in this order: pick the map, validate the label, reject a duplicate sibling
   * label, relabel the canvas figure, rewrite references if the label changed, store the values,
   * update the tree node, close the dialog, and rebuild the tab titles. The two early returns
   * leave the dialog open with nothing changed.
   */
  private void doButtonOKAction() {
    Map processMediationMap = null;

    // this is only true when copying a process to the clipboard and giving it a new label
    // it gets added to somewhere else later on so we would get a null DrawingMediatorMap
    // from the drawingMediator ... we get it from the process itself instead
    if(process instanceof ClipboardProcess && drawingMediator == null) {
      processMediationMap = ((ClipboardProcess)process).getProcessMediationMap();
    }
    else {
      processMediationMap = drawingMediator.getProcessMediationMap();
    }

    String label = dialog.getLabel();
    // A non-null result is the error text to show. The user can correct the label and press OK
    // again.
    String error = ProcessMediation.isValidLabel(label);
    if(error != null) {
      JOptionPane.showMessageDialog(dialog,
                                    error,
                                    DesignerMsg.getMessage("Error_title"),
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }

    if(process.getParent() == null && process instanceof ClipboardProcess) {
    }
    // verify that subprocess label is not a duplicate of an
    // existing subprocess in this process
    if(processTree != null && process.getParent() != null) {
      try {
        // The parent is dereferenced through the map so the new label can be compared with its
        // siblings. If dereferencing fails, the trace is printed and both the duplicate check and
        // the figure update are skipped, but saving continues.
        Process parentProcess = (Process)process.getParent().dereference(processMediationMap);
        if(ProcessMediation.containsSubprocess(parentProcess, process, label, processMediationMap)) {
            String msg = DesignerMsg.getMessage("LabelAlreadyExistsError_fmt",
                                                new Object[]{DesignerMsg.getMessage("subprocess_txt"),label});
            JOptionPane.showMessageDialog(dialog,
                                          msg,
                                          DesignerMsg.getMessage("Error_title"),
                                          JOptionPane.ERROR_MESSAGE);
            return;
          }
        // The canvas figure for the selected tree node receives the new label as its private data,
        // and damage() is called on it. This happens before the duplicate-free label is stored on
        // the process.
        DefaultMutableTreeNode subprocessNode = processTree.getSelectedNode();
        ProcessFig fig = subprocessNode == null ? null : (ProcessFig)drawingMediator.getFigFromMap(subprocessNode.getUserObject());
        if(fig != null) {
          fig.setPrivateData(label);
          fig.damage();
        }
      }
      catch(ObjectDereferencingException e) {
        e.printStackTrace();
      }
    }
    // Runs only when the label actually changes. The old label path is looked up by id before
    // setLabel, while the process still carries its old label. If the lookup fails, a message is
    // printed and null is passed as the old path to all three calls. Field-set template references
    // are renamed first, then instance-name references, and only then are references validated,
    // each call starting from the tree's root process.
    if(process.getLabel().compareTo(label) != 0) {
      ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper(processMediationMap);
      String oldProcessLabelPath = null;
      try {
        oldProcessLabelPath = mapper.getLabelPath(process.getId()).getPath();
      }
      catch(IdentifierMappingException e) {
        String msg = DesignerMsg.getMessage("OperandsValidationError_fmt", new Object[]{label});
        System.out.println(msg);
      }
      DesignerProcess.renameOperandLabelPathReferencesFromFieldSetTemplates(DesignerGlobals.getProcessTree().getRootProcess(),
                                                                            processMediationMap,
                                                                            oldProcessLabelPath,
                                                                            label);
      DesignerProcess.renameOperandLabelPathReferenceFromInstanceName(DesignerGlobals.getProcessTree().getRootProcess(),
                                                                      processMediationMap,
                                                                      oldProcessLabelPath,
                                                                      label);
      DesignerProcess.validateOperandReferences(DesignerGlobals.getProcessTree().getRootProcess(),
                                                processMediationMap,
                                                DesignerProcess.OPERATION_RENAME_PROCESS,
                                                oldProcessLabelPath,
                                                label);
    }
    // The label is committed only after the references that used the old path have been rewritten.
    process.setLabel(label);
    process.setDescription(dialog.getDescription());
    // Examples: with JSP disabled and an empty path, use-JSP is stored as "false" and the JSP
    // attribute is removed. Disabled with "a.jsp", the path is kept alongside "false". Enabled,
    // "true" is stored and the path is kept even if it is empty.
    String jspPath = dialog.getActivityJSP();
    process.putAttribute(activityJSPLabel, jspPath);
    if(dialog.isActivityJSPEnabled()) {
      process.putAttribute(useJSPLabel, "true");
    }
    else {
      process.putAttribute(useJSPLabel, "false");
      if(jspPath.length() == 0)
        process.removeAttribute(activityJSPLabel);
    }

    if(processTree != null) {
      // The selected node's user object is replaced so the tree shows the edited process. A
      // missing or non-Process selection is only logged. Editing a root renames its tab and marks
      // the mediator as new. The current panel is flagged for saving whenever a tree exists, even
      // when the selection was bad.
      DefaultMutableTreeNode subprocessNode = processTree.getSelectedNode();
      if(subprocessNode == null ||
         !(subprocessNode.getUserObject() instanceof Process)) {
        String msg = DesignerMsg.getMessage("NoSubProcessSelected_txt");
        Designer.logger.error(msg);
      }
      else {
        subprocessNode.setUserObject(process);
        if(process.getParent() == null) {
          designerFrameListener.changeTabTitle(label);
          drawingMediator.setIsNew(true);
        }
        ((DefaultTreeModel)processTree.getModel()).nodeChanged(subprocessNode);
      }
      DrawingPanel currentDrawingPanel = DesignerFrameListener.getCurrentDrawingPanel();
      currentDrawingPanel.setShouldSave(true);
    }
    // The dialog is hidden and disposed before the tab titles are rebuilt, so that rebuild runs
    // with the dialog already closed.
    dialog.setVisible(false);
    dialog.dispose();

    //Need to update tab title if label is after changed.
    String strTabsTitleSeparator = Utils.config.getProperty("tabs.title.separator", ":");
    Component[] drawingPanels = DesignerGlobals.getDesignerFrame().getTabs();
    Process rootProcess = DesignerGlobals.getProcessTree().getRootProcess();
    // Root-level panels are renamed only when they show the tree root and that root is the edited
    // process. For a subprocess panel, the title is built by walking up parent ids and prefixing
    // each ancestor's label, using the new label wherever the id matches the edited process.
    // Example with ":": panel "Ship" under "Order" under root "Main", with "Order" renamed to
    // "Sales". Start with "Ship", then "Sales:Ship", then "Main:Sales:Ship".
    for(int i = 0; i < drawingPanels.length; i++) {
      DrawingPanel drawingPanel = (DrawingPanel)drawingPanels[i];
      Process dpProcess = drawingPanel.getProcessMediator().getProcess();
      if(dpProcess.getParent() == null) {
        if(rootProcess.getId().equals(dpProcess.getId())) {
          if(process.getId().equals(dpProcess.getId())) {
            drawingPanel.setName(label);
            drawingPanel.getDrawingMediator().setTitle(label);
          }
        }
      } else {
        String strTabTitle = "";
        if(process.getId().equals(dpProcess.getId())) {
          strTabTitle = label;
        } else {
          strTabTitle = dpProcess.getLabel();
        }
        while(dpProcess.getParent() != null) {
          BPMObjectId id = dpProcess.getParent();
          dpProcess = (Process)id.dereference(processMediationMap);
          if(process.getId().equals(dpProcess.getId())) {
            strTabTitle = label + strTabsTitleSeparator + strTabTitle;
          } else {
            strTabTitle = dpProcess.getLabel() + strTabsTitleSeparator + strTabTitle;
          }
        }
        // The title is applied only if the walk ends at the current tree's root, so panels
        // belonging to another root keep their names.
        if(rootProcess.getId().equals(dpProcess.getId())) {
          drawingPanel.setName(strTabTitle);
          drawingPanel.getDrawingMediator().setTitle(strTabTitle);
        }
      }
    }

    // Every tab's title is copied from its panel's name. The cast requires each tab component to
    // be a DrawingPanel.
    JTabbedPane tabs = DesignerGlobals.getDesignerFrame().getDesignerTabPanes();
    for(int i = 0; i < tabs.getComponentCount(); i++)
      tabs.setTitleAt(i, ((DrawingPanel)tabs.getComponentAt(i)).getName());
    }


  /**
   * A checked box adds a "BPM:Notify Participant" policy if none exists; otherwise an error is
   * shown. An unchecked box asks for confirmation. Yes removes the policy, and No re-checks the
   * box. The change takes effect at once, independent of OK or cancel.
   */
  private void doNotifyParticipantAction() {
    Map processMediationMap = null;
    if(process instanceof ClipboardProcess && drawingMediator == null)
      processMediationMap = ((ClipboardProcess)process).getProcessMediationMap();
    else
      processMediationMap = drawingMediator.getProcessMediationMap();
    if(dialog.getNotifyParticipant()) {
      if(!ProcessMediation.containsPolicy(process, "BPM:Notify Participant", processMediationMap)) {
        // The new policy is a copy of the loaded template with copied parameters, a fresh unique
        // id and a fixed label. It fires on "ProcessStarted" from "ProcessCommandService", and its
        // ProcessLabelPath attribute is resolved through the same map the policy will be stored
        // in.
        DesignerPolicy temp = ResourceLoader.getNotifyParticipantPolicy(true);
        DesignerPolicy policy = new DesignerPolicy(temp);
        policy.populateParameters(temp.getParameters(), true);
        policy.setId(UniqueId.getId());
        policy.setLabel("BPM:Notify Participant");
        BPMObjectId processId = new BPMObjectId(process.getId());
        policy.setEventSource("ProcessCommandService");
        Map attributes = new HashMap();
        LabelPath processLP = ProcessMediation.getLabelPath(processId, processMediationMap);
        attributes.put("ProcessLabelPath", processLP);
        policy.setScriptParameter(ATTRIB_NOTIFY_OWNER, String.valueOf(false));
        policy.setEventAttributes(attributes);
        policy.setEventName("ProcessStarted");
        policy.setProcess(processId);
        // The id goes on the process first. The policy object then goes into the clipboard map
        // only, or into the mediator's map plus a sorted insert under the selected node's policies
        // node.
        process.addPolicy(new BPMObjectId(policy.getId()));
        // The clipboard process is kept apart from the drawing process
        // since the drawingMediator is null for a process on the clipboard.
        if(process instanceof ClipboardProcess && drawingMediator == null)
          ((ClipboardProcess)process).getProcessMediationMap().put(new BPMObjectId(policy.getId()), policy);
        else {
          drawingMediator.addToProcessMediationMap(policy);
          DefaultMutableTreeNode subprocessNode = processTree.getSelectedNode();
          DefaultMutableTreeNode policiesNode = processTree.getPoliciesNode(subprocessNode);
          DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
          ProcessTree.doSortedTreeInsert(treeModel, policiesNode, processTree.createNodeWithACL(policy));
        }
      }
      else {
        String msg = DesignerMsg.getMessage("NotifyParticipantExists_fmt", new Object[]{DesignerMsg.getMessage("policy_txt")});
          JOptionPane.showMessageDialog(dialog,
                                        msg,
                                        DesignerMsg.getMessage("Error_title"),
                                        JOptionPane.ERROR_MESSAGE);
      }
    }
    else {
      String msg = DesignerMsg.getMessage("DeleteConfirm_fmt", new Object[]{DesignerMsg.getMessage("policy_txt")});
      int option = JOptionPane.showConfirmDialog(dialog,
                                                 msg,
                                                 DesignerMsg.getMessage("Warning_txt"),
                                                 JOptionPane.YES_NO_OPTION,
                                                 JOptionPane.WARNING_MESSAGE);
      if(option == JOptionPane.YES_OPTION) {
        // The policy is found by label and its id removed from the process, then from the map. In
        // canvas mode, each child of the policies node whose user object equals the policy is
        // removed from the tree model.
        if(ProcessMediation.containsPolicy(process,"BPM:Notify Participant",processMediationMap)) {
          Policy policy = ProcessMediation.getPolicyUsingLabel(process, "BPM:Notify Participant",processMediationMap);
          if(policy != null) {
            BPMObjectId id = new BPMObjectId(policy.getId());
            process.removePolicy(id);
            if(process instanceof ClipboardProcess && drawingMediator == null)
              ((ClipboardProcess)process).getProcessMediationMap().remove(id);
            else {
              drawingMediator.removeFromProcessMediationMap(id);
              DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
              DefaultMutableTreeNode subprocessNode = processTree.getSelectedNode();
              DefaultMutableTreeNode policiesNode = processTree.getPoliciesNode(subprocessNode);
              Enumeration en = policiesNode.children();
              while(en.hasMoreElements()) {
                DefaultMutableTreeNode policyNode = (DefaultMutableTreeNode)en.nextElement();
                if(policy.equals(policyNode.getUserObject()))
                  treeModel.removeNodeFromParent(policyNode);
              }
            }
          }
        }
      }
      else {
        // Answering No restores the check, so the box still matches the policy that remains
        // attached.
        dialog.setNotifyParticipant(true);
      }
    }
  }


  /**
   * Mirrors the participant handler with the "BPM:Notify Owner" label, the template loaded with
   * false, script parameter "true" and the "ProcessFinished" event. Here the map and storage
   * choice depend only on whether the process is a ClipboardProcess, not on the mediator being
   * null.
   */
  private void doNotifyOwnerAction() {
    Map processMediationMap = null;
    if(process instanceof ClipboardProcess)
      processMediationMap = ((ClipboardProcess)process).getProcessMediationMap();
    else
      processMediationMap = drawingMediator.getProcessMediationMap();

    if(dialog.getNotifyOwner()) {
      if(!ProcessMediation.containsPolicy(process, "BPM:Notify Owner", processMediationMap)) {
        DesignerPolicy temp = ResourceLoader.getNotifyParticipantPolicy(false);
        DesignerPolicy policy = new DesignerPolicy(temp);
        policy.populateParameters(temp.getParameters(), true);
        policy.setId(UniqueId.getId());
        policy.setLabel("BPM:Notify Owner");
        BPMObjectId processId = new BPMObjectId(process.getId());
        policy.setEventSource("ProcessCommandService");
        Map attributes = new HashMap();
        LabelPath processLP = ProcessMediation.getLabelPath(processId, processMediationMap);
        attributes.put("ProcessLabelPath", processLP);
        policy.setScriptParameter(ATTRIB_NOTIFY_OWNER, String.valueOf(true));
        policy.setEventAttributes(attributes);
        policy.setEventName("ProcessFinished");
        policy.setProcess(new BPMObjectId(process.getId()));
        process.addPolicy(new BPMObjectId(policy.getId()));
        // The clipboard process is kept apart from the drawing process
        // since the drawingMediator is null for a process on the clipboard.
        if(process instanceof ClipboardProcess)
          ((ClipboardProcess)process).getProcessMediationMap().put(new BPMObjectId(policy.getId()), policy);
        else {
          drawingMediator.addToProcessMediationMap(policy);
          DefaultMutableTreeNode subprocessNode = processTree.getSelectedNode();
          DefaultMutableTreeNode policiesNode = processTree.getPoliciesNode(subprocessNode);
          DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
          ProcessTree.doSortedTreeInsert(treeModel, policiesNode, processTree.createNodeWithACL(policy));
        }
      }
      else {
        String msg = DesignerMsg.getMessage("NotifyOwnerExists_fmt", new Object[]{DesignerMsg.getMessage("policy_txt")});
        JOptionPane.showMessageDialog(dialog,
                                      msg,
                                      DesignerMsg.getMessage("Error_title"),
                                      JOptionPane.ERROR_MESSAGE);
      }
    }
    else {
      String msg = DesignerMsg.getMessage("DeleteConfirm_fmt", new Object[]{DesignerMsg.getMessage("policy_txt")});
      int option = JOptionPane.showConfirmDialog(dialog,
                                                 msg,
                                                 DesignerMsg.getMessage("Warning_txt"),
                                                 JOptionPane.YES_NO_OPTION,
                                                 JOptionPane.WARNING_MESSAGE);
      if(option == JOptionPane.YES_OPTION) {
        if(ProcessMediation.containsPolicy(process, "BPM:Notify Owner",processMediationMap)) {
          Policy policy = ProcessMediation.getPolicyUsingLabel(process, "BPM:Notify Owner",processMediationMap);
          if(policy != null) {
            BPMObjectId id = new BPMObjectId(policy.getId());
            process.removePolicy(id);
            if(process instanceof ClipboardProcess)
              ((ClipboardProcess)process).getProcessMediationMap().remove(id);
            else {
              drawingMediator.removeFromProcessMediationMap(id);
              DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
              DefaultMutableTreeNode subprocessNode = processTree.getSelectedNode();
              DefaultMutableTreeNode policiesNode = processTree.getPoliciesNode(subprocessNode);
              Enumeration en = policiesNode.children();
              while(en.hasMoreElements()) {
                DefaultMutableTreeNode policyNode = (DefaultMutableTreeNode)en.nextElement();
                if(policy.equals(policyNode.getUserObject()))
                  treeModel.removeNodeFromParent(policyNode);
              }
            }
          }
        }
      }
      else {
        dialog.setNotifyOwner(true);
      }
    }
  }


  /**
   * Keeps the most recently opened work-list adapter; each form button press replaces it.
   */
  private EditWorkListDialogAdapter opDisplayAdapter = null;


  /**
   * The mode chooses the title: work item by default, start form, or completion form, where only
   * the last sets the completion flag. Accessible operands are loaded into the adapter before its
   * dialog is shown.
   */
  private void doShowOperandSpecificationDialog(int mode) {
    Map processMediationMap = null;
    if(process instanceof ClipboardProcess)
      processMediationMap = ((ClipboardProcess)process).getProcessMediationMap();
    else
      processMediationMap = drawingMediator.getProcessMediationMap();

    boolean isCompletionForm = false;
    String title = DesignerMsg.getMessage("dialog_workItem_title");
    if(mode == INT_EDIT_STARTFORM) {
      title = DesignerMsg.getMessage("dialog_editStartForm_title");
    }
    else if(mode == INT_EDIT_COMPLETIONFORM) {
      title = DesignerMsg.getMessage("dialog_editCompletionForm_title");
      isCompletionForm = true;
    }
    opDisplayAdapter =
      new EditWorkListDialogAdapter(designerFrameListener, processMediationMap, process, this, isCompletionForm);
    opDisplayAdapter.loadAccessibleOperands(process, isCompletionForm);
    opDisplayAdapter.showDialog(title, isCompletionForm);
  }


  /**
   * True exactly when the "Type" attribute equals "process". If the check throws
   * NullPointerException, the answer falls back to whether the process equals the tree's root
   * process, and is false when there is no tree.
   */
  public boolean getIsRootProcess() {
    try {
      if( process.getAttribute( "Type" ).compareTo( "process" ) != 0 )
        return false;
      else
        return true;
    }
    catch(NullPointerException e) {
      if(processTree != null && processTree.getRootProcess().equals(process))
        return true;
      else
        return false;
    }
  }


  /**
   * Despite the name, this returns true when the process has at least one subprocess. It uses the
   * same NullPointerException fallback to the tree's root as getIsRootProcess.
   */
  public boolean getIsSubProcess() {
    try {
      if(process.getSubprocesses().isEmpty())
        return false;
      else
        return true;
    }
    catch(NullPointerException e) {
      if(processTree != null && processTree.getRootProcess().equals(process))
        return true;
      else
        return false;
    }
  }


  /**
   * Both setters forward straight to the current dialog, so they need a showDialog call to have
   * happened first.
   */
  protected void setWorkItemFormUsage(boolean enable) {
    dialog.setEnableWorkItemFormControls(enable);
  }


  public void setCompletionFormUsage(boolean enable) {
    dialog.setEnableCompletionForm(enable);
  }


  // Returns the desired action from the FormConvertionDialog.
  // Returns true if the form may be displayed.
  // Returns false if the form may not be displayed.
  public boolean showFormConvertionDialog(boolean isCompletionForm) {
    // A root process is checked for a start-form attribute (converter mode 0). A leaf is checked
    // for an activity template (mode 1) when not editing a completion form, or for a completion
    // form (mode 2) when it is. A non-root process with subprocesses never prompts. The result is
    // false only when a prompt was shown and the user chose CONVERT_NONE. Example: a leaf with a
    // completion-form attribute, called with true, shows mode 2; choosing none returns false, so
    // no operand dialog opens.
    boolean useNewFormat = true;
    FormConversionDialogAdapter formConverter = null;
    if(getIsRootProcess()) {
      // Check if we have a Start Form to convert.
      if(process.getAttribute(startFormLabel) != null) {
        formConverter = new FormConversionDialogAdapter(process, processTree, this, 0);
        formConverter.showDialog();
      }
    }
    else if(process.getSubprocesses().isEmpty()) {
      // Check if we have an Activity Template to convert.
      if(!isCompletionForm && process.getAttribute(activityTemplateLabel) != null) {
        formConverter = new FormConversionDialogAdapter(process, processTree, this, 1);
        formConverter.showDialog();
      }
      // Check if we have an Completion Form to convert.
      if(isCompletionForm && process.getAttribute(completionFormLabel) != null) {
        formConverter = new FormConversionDialogAdapter(process, processTree, this, 2);
        formConverter.showDialog();
      }
    }
    if(formConverter != null) {
      if(formConverter.getDesiredAction() == FormConversionDialogAdapter.CONVERT_NONE)
        useNewFormat = false;
    }
    return useNewFormat;
  }


  /**
   * Opens field-set selection on the current map, passing this adapter in two handler slots, so
   * the dialog's callbacks land on the methods below.
   */
  private void doSelectFieldSet() {

    Map processMediationMap = null;
    if(process instanceof ClipboardProcess)
      processMediationMap = ((ClipboardProcess)process).getProcessMediationMap();
    else
      processMediationMap = drawingMediator.getProcessMediationMap();

    Map ufPropertiesMap = new HashMap();

    SelectFieldSetDialogAdapter selectFieldSetDialogAdapter =
      new SelectFieldSetDialogAdapter(designerFrameListener,
                                      processMediationMap,
                                      process,
                                      this,
                                      this,
                                      null);
    selectFieldSetDialogAdapter.showDialog();
  }


  // Just a stub.
  public void addToChosenOperands(Vector vFieldSet) {
  }


  // Just a stub.
  public boolean getIsCompletionForm() {
    // A fixed answer, whatever process is being edited.
    return false;
  }


  // Just a stub.
  public Map getOperandAlreadyUsed() {
    // A new empty map on every call, so no operand is ever reported as already used.
    return new HashMap();
  }


  // Just a stub.
  public void renameFieldSet(String oldFieldSetlabel, FieldSet fs) {
  }


  // Just a stub.
  public void overwriteFieldSet(String oldFieldSetlabel, FieldSet fs) {
  }


  /**
   * Only text insertions and removals, handled below, re-evaluate the OK button; attribute changes
   * are ignored.
   */
  public void changedUpdate(DocumentEvent event) {
  }


  public void insertUpdate(DocumentEvent event) {
    dialog.setOkButtonState();
  }


  public void removeUpdate(DocumentEvent event) {
    dialog.setOkButtonState();
  }


  /**
   * A checkbox or other item state change re-evaluates the OK button, just as typing does.
   */
  public void itemStateChanged(ItemEvent event) {
    dialog.setOkButtonState();
  }
}
