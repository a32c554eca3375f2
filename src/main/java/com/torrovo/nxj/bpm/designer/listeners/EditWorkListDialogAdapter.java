/*
 * Backs the work-item or completion form editor of one process, turning dialog button commands
 * into reads and writes of that process's attributes and operand display specs. The constructor
 * builds the dialog and fills it from the stored form, and showDialog later opens it.
 * loadAccessibleOperands walks the process and its ancestors and records each operand's label path
 * in clientIdToLabelPathMap, a map it shares with the field-set sub-adapters it opens. Those
 * sub-adapters call back through FieldSetHandlingAdapter. On OK the form is saved as XML, then the
 * chosen specs are checked for repeated operands before they and the instance-title attribute are
 * written back.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.ActivityForm;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.FieldSet;
import com.torrovo.nxj.bpm.designer.OperandDisplaySpecs;
import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.graphics.EditWorkListDialog;
import com.torrovo.nxj.bpm.designer.graphics.OperandDisplaySpecsDialog;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerOperand;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerProcess;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.IdentifierMappingException;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.xml.XMLObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JOptionPane;

public class EditWorkListDialogAdapter implements ActionListener, Comparator, FieldSetHandlingAdapter {

    private EditWorkListDialog dialog = null;
    /**
     * Maps an operand id to its full label path. It is filled by loadAccessibleOperands and by
     * sub-adapters through addClientIdToLabelPathMap, and read to name operands.
     */
    private Map clientIdToLabelPathMap = new HashMap();
    /**
     * Resolves ids to process and operand objects. It is used to dereference operands, find parent
     * processes and build the label mapper.
     */
    private Map processMediationMap = null;
    /**
     * Set only by editOperandSpecs; the specs OK and cancel commands act on it.
     */
    private OperandDisplaySpecsDialog specsDlg = null;
    private DesignerFrameListener sfListener = null;
    private Process currentProcess = null;
    private ClientIdToLabelPathMapper mapper;
    /**
     * Chooses between the DesignerProcess calls that take the mediation map and those that use the
     * process alone, both on load and on OK.
     */
    private boolean isInReadOnlyMode = false;
    /**
     * Supplies the root-process flag that decides whether the instance-name panel and title
     * attribute are handled.
     */
    private ProcessDialogAdapter adapter = null;

    public EditWorkListDialogAdapter(DesignerFrameListener sfListener,
            Map processMediationMap,
            Process currentProcess,
            ProcessDialogAdapter adapter,
            boolean isCompletionForm) {

        this.sfListener = sfListener;
        this.processMediationMap = processMediationMap;
        this.currentProcess = currentProcess;
        // The mapper shares the same mediation map, so label paths resolve against the same
        // objects.
        this.mapper = new ClientIdToLabelPathMapper(processMediationMap);
        // This assignment is not lost: field initializers such as isCompletionForm = false run
        // before the constructor body.
        this.isCompletionForm = isCompletionForm;
        dialog = new EditWorkListDialog(DesignerFrameListener.getFrame(), DesignerMsg.getMessage("dialog_workItem_title"), true, this);

        // A completion form shows no delegation or notes panels.
        if (isCompletionForm) {
            dialog.setPanelDelegation(false);
            dialog.setPanelNotes(false);
        }

        // setFormValues picks its attribute through getIsCompletionForm, so it must run after the
        // flag is assigned.
        setFormValues(dialog);

        // The adapter is stored last; setFormValues does not need it, but showDialog and the OK
        // handler do.
        this.adapter = adapter;
    }

    /**
     * Commands are matched exactly against fixed strings; any command not listed is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        String actionCmd = e.getActionCommand();

        if (actionCmd.compareTo("dialog.worklist.ok") == 0) {
            doOkForWorkListDialog();
        } else if (actionCmd.compareTo("dialog.worklist.cancel") == 0) {
            dialog.dispose();
        } else if (actionCmd.compareTo("addField") == 0) {
            addNewField();
        } else if (actionCmd.compareTo("newFields") == 0) {
            createNewField();
        } else if (actionCmd.compareTo("remove") == 0) {
            dialog.removeAllSelectedUsedOps();
        } else if (actionCmd.compareTo("removeAllOp") == 0) {
            dialog.removeAllSelectedUsedOps(true);
        } else if (actionCmd.compareTo("moveUp") == 0) {
            dialog.moveSelection(true);
        } else if (actionCmd.compareTo("moveDown") == 0) {
            dialog.moveSelection(false);
        } else if (actionCmd.compareTo("edit") == 0) {
            Object obj = dialog.getDisplaySpecsForEdit();
            // Only FieldSet selections open an editor here; a selected OperandDisplaySpecs does
            // nothing.
            if (obj != null && obj instanceof FieldSet) {
                editFieldSet((FieldSet) dialog.getDisplaySpecsForEdit());
            }
        } else if (actionCmd.compareTo("dialog.specs.edit.cancel") == 0) {
            specsDlg.dispose();
        } else if (actionCmd.compareTo("dialog.specs.edit.ok") == 0) {
            doOkForOpDisplaySpecsDialog();

        } else if (actionCmd.compareTo("instanceNameChanged") == 0) {
            doInstanceNameChanged();
        }
    }

    private boolean isCompletionForm = false;
    private boolean isStartForm = false;
    /**
     * Read from configuration once, when the class loads, and used as the attribute key for the
     * instance title.
     */
    public static final String KEY_INSTANCE_TITLE = Utils.getConfig("instanceTitle");

    public boolean getIsCompletionForm() {
        return isCompletionForm;
    }

    /**
     * Stores the completion flag before fetching instructions, because getInstructions reads the
     * attribute that matches the flag. The other form settings are not reloaded here.
     */
    public void showDialog(String title, boolean isCompletionForm) {
        dialog.setTitle(title);
        this.isCompletionForm = isCompletionForm;
        dialog.setInstructions(this.getInstructions());

        // main form of a root process: offer the instance name selection, hide delegation and notes
        if ((adapter.getIsRootProcess()) && !isCompletionForm) {

            // The choices are the specs currently listed in the dialog, because
            // getAccessibleOperandsForName ignores its arguments.
            HashSet setPossibleOperands = getAccessibleOperandsForName(currentProcess, isCompletionForm);

            dialog.setVisibleInstanceNamePanel(true, setPossibleOperands);
            dialog.setPanelDelegation(false);
            dialog.setPanelNotes(false);

            String key = KEY_INSTANCE_TITLE;
            key = key == null ? KEY_INSTANCE_TITLE : key;
            String instanceTitle = currentProcess.getAttribute(key);

            // A missing or blank title is shown as the "-- none --" sentinel, which the OK and
            // instance-name handlers treat as no selection.
            if (instanceTitle == null || instanceTitle.trim().length() == 0) {
                dialog.setInstanceNameOperand("-- none --");
            } else {
                dialog.setInstanceNameOperand(instanceTitle);
            }

        }

        dialog.show();

    }

    /**
     * Used specs come from the stored form data. Then every operand of the process and of each
     * ancestor is turned into a spec whose order counts up across all levels. For example, two
     * operands in the child and one in the parent get orders 0, 1 and 2. Only the used specs are
     * handed to the dialog.
     */
    public void loadAccessibleOperands(Process process, boolean isCompletionForm) {

        HashSet set_accessibleSpecs = new HashSet();

        BPMObjectId processId = new BPMObjectId(process.getId());

        Map set_specsAlreadyUsed = null;
        if (this.isInReadOnlyMode) {
            set_specsAlreadyUsed = DesignerProcess.getOperandSpecs(process, isCompletionForm);
        } else {

            set_specsAlreadyUsed = DesignerProcess.getOperandSpecs(process, processMediationMap, isCompletionForm);

        }
        Iterator iter;
        BPMObjectId operandId = null;
        OperandDisplaySpecs specs = null;

        int order = 0;
        for (Process processToSearch = process; processToSearch != null;) {

            iter = processToSearch.getOperands().iterator();
            DesignerOperand designerOperand = null;
            String dataType = null;
            while (iter.hasNext()) {
                operandId = (BPMObjectId) iter.next();
                designerOperand = (DesignerOperand) operandId.dereference(DesignerOperand.class, processMediationMap);
                dataType = designerOperand.getDataType();
                // The operand is replaced by the predefined operand for its data type, so the
                // runtime_editor check below reads the type's definition.
                DesignerOperand designerOperand2 = (DesignerOperand) ResourceLoader.getPredefinedDesignerOperands().get(dataType);
                if (designerOperand2 == null) {
                    String msg = DesignerMsg.getMessage("NoOperandDataType_fmt", new Object[]{dataType, designerOperand.getLabel(), DesignerOperand.DEFAULT_DATATYPE});
                    int result = JOptionPane.showConfirmDialog(DesignerGlobals.getDesignerFrame(),
                            msg,
                            DesignerMsg.getMessage("UnknownOperandDataType_title"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.ERROR_MESSAGE);
                    // Yes falls back to the default data type; No skips the operand before order
                    // is incremented, so skipped operands leave no gap in the order numbers.
                    if (result == JOptionPane.YES_OPTION) {
                        dataType = DesignerOperand.DEFAULT_DATATYPE;
                        designerOperand = (DesignerOperand) ResourceLoader.getPredefinedDesignerOperands().get(dataType);
                    } else {
                        continue; // loop to next operand in this process
                    }
                } else {
                    designerOperand = designerOperand2;
                }

                // operands without a runtime editor get display type 1 and are read-only
                String metadataValue = designerOperand.getAttribute("runtime_editor");
                int displayType = (metadataValue == null || metadataValue.trim().length() == 0)
                        ? OperandDisplaySpecs.type_READONLY : OperandDisplaySpecs.type_EDITABLE;
                // The display type is read-only when runtime_editor is missing or blank, and
                // editable otherwise.
                specs = new OperandDisplaySpecs(operandId, displayType, "", order++);
                if (displayType == OperandDisplaySpecs.type_READONLY) {
                    specs.isReadOnly = true;
                }
                String fullPath;
                // When the id cannot be mapped, the spec gets no label path and the map gets no
                // entry for it.
                try {
                    fullPath = mapper.getLabelPath(operandId).getPath();
                    specs.setDummyOperandLabelPath(fullPath);
                    clientIdToLabelPathMap.put(operandId, fullPath);

                } catch (IdentifierMappingException e) {
                }


                // A spec whose operand id or dummy label path already appears among the used specs
                // is left out.
                if (!isSpecsContained(specs, set_specsAlreadyUsed)) {
                    set_accessibleSpecs.add(specs);
                }
            }

            // get parent process and search it
            BPMObjectId parentId = processToSearch.getParent();
            // The walk stops at a process with no parent or whose parent id is not in the
            // mediation map.
            processToSearch = (Process) ((parentId == null)
                    ? null
                    : processMediationMap.get(parentId));

        }

        dialog.addToChosenOperands(set_specsAlreadyUsed);


    }

    /**
     * Both parameters are unused; the result is the dialog's current list of operand specs.
     */
    public HashSet getAccessibleOperandsForName(Process process, boolean isCompletionForm) {

        HashSet set_accessibleSpecs = new HashSet();
        set_accessibleSpecs = dialog.getListOfOperandSpecs();

        return set_accessibleSpecs;
    }

    /**
     * The dialog label is the last segment of the path. For example, "Order/Customer/Name" becomes
     * "Name", and a path with no "/" is used whole.
     */
    private void editOperandSpecs(OperandDisplaySpecs specs) {
        // 1. determine label
        // 2. get dialog
        // 3. show dialog
        String labelPath = null;
        if (specs.getOperandId() != null) {
            labelPath = (String) clientIdToLabelPathMap.get(specs.getOperandId());
        } else {
            labelPath = specs.getDummyOperandLabelPath(true);
        }
        int index = labelPath.lastIndexOf("/");

        if (index > -1) {
            labelPath = labelPath.substring(index + 1, labelPath.length());
        }
        DesignerFrameListener sfListener = this.sfListener;
        specsDlg = new OperandDisplaySpecsDialog(DesignerFrameListener.getFrame(), DesignerMsg.getMessage("dialog_opDisplaySpecs_title"), true, this, specs, labelPath);

        specsDlg.show();
    }

    /**
     * The sub-adapter gets this adapter as its callback target and the shared label-path map, so
     * it can read and add paths.
     */
    private void editFieldSet(FieldSet specs) {
        DesignerFrameListener sfListener = this.sfListener;
        EditFieldSetDialogAdapter editFieldSetDialogAdapter = new EditFieldSetDialogAdapter(sfListener, processMediationMap, currentProcess, adapter, this, specs, clientIdToLabelPathMap);
        editFieldSetDialogAdapter.showDialog();



    }

    /**
     * Specs without an operand id return their dummy path. Specs with one return either the mapped
     * full path or the operand's bare label from the mediation map.
     */
    public String getOperandName(OperandDisplaySpecs specs, boolean fullPath) {
        String path = specs.getDummyOperandLabelPath(false);
        if (specs.getOperandId() != null) {
            if (fullPath) {
                path = (String) clientIdToLabelPathMap.get(specs.getOperandId());
            } else {
                path = ((Operand) processMediationMap.get(specs.getOperandId())).getLabel();
            }
        }
        return path;
    }

    /**
     * An operand spec matches a used operand spec with the same operand id string or the same
     * dummy path. A field set matches a used field set with an equal label, and any other object
     * never matches. The candidate spec must carry an operand id whenever a used spec has one.
     */
    private boolean isSpecsContained(Object specs, Map set_specsAlreadyUsed) {

        if (specs instanceof OperandDisplaySpecs) {

            OperandDisplaySpecs odsSpecs = (OperandDisplaySpecs) specs;

            Iterator iter = set_specsAlreadyUsed.values().iterator();
            Object specs2 = null;
            OperandDisplaySpecs odsSpecs2 = null;
            String dummyPath = null;
            while (iter.hasNext()) {
                specs2 = iter.next();
                if (specs2 instanceof OperandDisplaySpecs) {
                    odsSpecs2 = (OperandDisplaySpecs) specs2;
                    dummyPath = odsSpecs2.getDummyOperandLabelPath(true);

                    if (odsSpecs2.getOperandId() != null) {
                        if (odsSpecs2.getOperandId().getId().compareTo(odsSpecs.getOperandId().getId()) == 0) {
                            return true;
                        }
                    }
                    if (dummyPath != null) {
                        if (dummyPath.compareTo(odsSpecs.getDummyOperandLabelPath(true)) == 0) {
                            return true;
                        }
                    }
                }
            }
        } else if (specs instanceof FieldSet) {

            FieldSet fsSpecs = (FieldSet) specs;

            Iterator iter = set_specsAlreadyUsed.values().iterator();
            Object specs2 = null;
            FieldSet fsSpecs2 = null;
            String dummyPath = null;
            while (iter.hasNext()) {
                specs2 = iter.next();
                if (specs2 instanceof FieldSet) {
                    fsSpecs2 = (FieldSet) specs2;

                    if (fsSpecs.getFieldSetLabel().equals(fsSpecs2.getFieldSetLabel())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns null when the process has no stored form of the current kind, and "" when a form
     * exists but has no instructions.
     */
    public String getInstructions() {

        if (!isCompletionForm) {

            if (currentProcess.getAttribute("workItemsForm") != null) {

                ActivityForm form = new ActivityForm(currentProcess.getAttribute("workItemsForm"));
                String instructions = form.getInstructions();
                if (instructions == null) {
                    instructions = "";
                }
                return instructions;
            } else {
                return null;
            }

        } else {

            if (currentProcess.getAttribute("completionForm") != null) {

                ActivityForm form = new ActivityForm(currentProcess.getAttribute("completionForm"));
                String instructions = form.getInstructions();
                if (instructions == null) {
                    instructions = "";
                }
                return instructions;
            } else {
                return null;
            }

        }
    }

    /**
     * With no stored form of the current kind, the dialog gets empty instructions and every
     * permission checkbox enabled.
     */
    public void setFormValues(final EditWorkListDialog ewld) {
        ActivityForm form = null;

        if (!getIsCompletionForm()) {

            if (currentProcess.getAttribute("workItemsForm") != null) {
                form = new ActivityForm(currentProcess.getAttribute("workItemsForm"));
            }

        } else {

            if (currentProcess.getAttribute("completionForm") != null) {
                form = new ActivityForm(currentProcess.getAttribute("completionForm"));
            }

        }

        if (form != null) {
            ewld.setInstructions(form.getInstructions());
            ewld.setAllowDelegation(form.getAllowDelegation());
            ewld.setAllowTransfer(form.getAllowTransfer());
            ewld.setShowPublicNotes(form.getShowPublicNotes());
            ewld.setAllowUserAddNotes(form.getAllowUserAddNotes());
        } else {
            ewld.setInstructions("");
            ewld.setAllowDelegation(true);
            ewld.setAllowTransfer(true);
            ewld.setShowPublicNotes(true);
            ewld.setAllowUserAddNotes(true);
        }

    }

    /**
     * The form attribute is replaced before the duplicate check. It therefore stays updated even
     * when the check fails and the dialog remains open.
     */
    private void doOkForWorkListDialog() {
        ActivityForm form = null;
        String instructions = dialog.getInstructions();
        form = new ActivityForm(
                isCompletionForm,
                instructions.trim(),
                dialog.getAllowDelegation(),
                dialog.getAllowTransfer(),
                dialog.getShowPublicNotes(),
                dialog.getAllowUserAddNotes());
        // The form is stored as a pretty-printed XML string under the attribute for its kind.
        String strForm = new XMLObject(form.toElement()).prettyString();

        if (!isCompletionForm) {
            currentProcess.removeAttribute("workItemsForm");
            currentProcess.putAttribute("workItemsForm", strForm);
        } else {
            currentProcess.removeAttribute("completionForm");
            currentProcess.putAttribute("completionForm", strForm);
        }



        //List to Verify the duplicate operand, If duplicate found not Process
        HashSet opDisplaySpecs = dialog.getListOfOperandSpecs();
        // Any operand used twice, whether directly or inside field sets, blocks saving the display
        // specs and the title.
        boolean validateOperandsUsedOnce = validateOperandsUsedOnce(opDisplaySpecs);
        if (validateOperandsUsedOnce) {
            if (isInReadOnlyMode) {

                DesignerProcess.buildOpDisplaySpecsData(currentProcess, opDisplaySpecs, isCompletionForm);

            } else {
                DesignerProcess.buildOpDisplaySpecsData(currentProcess, processMediationMap, opDisplaySpecs, isCompletionForm);
            }


            if (adapter.getIsRootProcess()) {

                String key = KEY_INSTANCE_TITLE;
                key = key == null ? KEY_INSTANCE_TITLE : key;
                String operandName = dialog.getInstanceNameOperand();
                if (operandName != null) {
                    // The dialog shows paths with " : " separators; for example, "Order : Total"
                    // is stored as "Order/Total".
                    operandName = operandName.replaceAll(" : ", "/");
                }
                // With no operand specs left, the title attribute is removed. A null selection
                // leaves it unchanged, and "-- none --" removes it.
                if (dialog.getListOfOperandSpecs().size() > 0) {
                    if (operandName != null) {
                        if (operandName.compareTo("-- none --") != 0) {
                            currentProcess.putAttribute(key, operandName);
                        } else {
                            currentProcess.removeAttribute(key);
                        }
                    }
                } else {
                    currentProcess.removeAttribute(key);
                }

            }



            // The dialog closes only on success; on a duplicate the error is shown and the dialog
            // stays open.
            dialog.dispose();
        } else {
            String strError = DesignerMsg.getMessage("OperandDuplicate_txt");
            JOptionPane.showMessageDialog(dialog, strError, DesignerMsg.getMessage("Error_title"), JOptionPane.ERROR_MESSAGE);

        }





    }

    private void doOkForOpDisplaySpecsDialog() {
        specsDlg.getSpecs();

        // get specs and close the dialog
        specsDlg.dispose();
        // repaint the dialog so display type changes show up
        dialog.repaint();

    }

    /**
     * Orders specs ascending by their order number; for example, orders 2 and 5 give -1. Both
     * arguments must be OperandDisplaySpecs, or the casts throw ClassCastException.
     */
    public int compare(Object obj1, Object obj2) {
        OperandDisplaySpecs specs1 = (OperandDisplaySpecs) obj1;
        OperandDisplaySpecs specs2 = (OperandDisplaySpecs) obj2;
        if (specs1.getOrder() < specs2.getOrder()) {
            return -1;
        } else if (specs1.getOrder() > specs2.getOrder()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * This must be called before loadAccessibleOperands and OK for the chosen mode to affect them.
     */
    public void setReadOnlyMode(boolean readOnly) {
        isInReadOnlyMode = readOnly;
        dialog.gotoReadOnlyMode(readOnly);
    }

    /**
     * Picking an operand as the instance name makes its listed spec required. A null or "-- none
     * --" choice, or an operand not in the list, changes nothing.
     */
    public void doInstanceNameChanged() {
        OperandDisplaySpecs specs;
        String operandName = dialog.getInstanceNameOperand();

        if (operandName == null) {
            return;
        }
        if (operandName.compareTo("-- none --") == 0) {
            return;
        }

        specs = dialog.isContainedInOperandSpecs(operandName);
        if (specs != null) {
            specs.setDisplayType(OperandDisplaySpecs.type_REQUIRED);
        }

    }

    public Map getProcessMediationMap() {
        return processMediationMap;
    }

    private void addNewField() {
        SelectFieldSetDialogAdapter selectFieldSetDialogAdapter = new SelectFieldSetDialogAdapter(sfListener, processMediationMap, currentProcess, adapter, this, clientIdToLabelPathMap);
        selectFieldSetDialogAdapter.showDialog();
    }

    private void createNewField() {
        // A null FieldSet makes the sub-adapter create a new field set rather than edit one.
        EditFieldSetDialogAdapter editFieldSetDialogAdapter = new EditFieldSetDialogAdapter(sfListener, processMediationMap, currentProcess, adapter, this, null, clientIdToLabelPathMap);
        editFieldSetDialogAdapter.showDialog();
    }

    public void addToChosenOperands(Vector vSpecs) {
        dialog.addToChosenOperands(vSpecs);
    }

    /**
     * Sub-adapters call this to record label paths for operands they add, so later lookups in this
     * adapter find them.
     */
    public void addClientIdToLabelPathMap(Object obj1, Object obj2) {
        clientIdToLabelPathMap.put(obj1,obj2);
    }

    /**
     * The used specs and field sets are keyed by order in a TreeMap, so iteration follows order.
     * If two entries share an order, the later one in the dialog's vector replaces the earlier.
     */
    public Map getOperandAlreadyUsed() {
        Vector vOperandAlreadyUsed = dialog.getOperandAlreadyUsed();

        TreeMap mapOperandAlreadyUsed = new TreeMap();
        Iterator iOperandAlreadyUsed = vOperandAlreadyUsed.iterator();
        while (iOperandAlreadyUsed.hasNext()) {
            Object obj = iOperandAlreadyUsed.next();
            if (obj instanceof OperandDisplaySpecs) {
                OperandDisplaySpecs ods = (OperandDisplaySpecs) obj;
                mapOperandAlreadyUsed.put(new Integer(ods.getOrder()), ods);
            } else if (obj instanceof FieldSet) {
                FieldSet fs = (FieldSet) obj;
                mapOperandAlreadyUsed.put(new Integer(fs.getOrder()), fs);
            }
        }

        return mapOperandAlreadyUsed;
    }

    /**
     * Operand ids from top-level specs and from inside field sets go into one set; the first
     * repeat returns false. For example, operand X listed alone and again inside a field set
     * fails. Two null ids also count as a repeat, and a field set with a null spec array adds
     * nothing.
     */
    private boolean validateOperandsUsedOnce(HashSet hsOperands) {
        HashSet hs = new HashSet();
        Iterator itr = hsOperands.iterator();
        while (itr.hasNext()) {
            Object obj = itr.next();
            if (obj instanceof OperandDisplaySpecs) {
                OperandDisplaySpecs operand = (OperandDisplaySpecs) obj;
                if (!hs.contains(operand.getOperandId())) {
                    hs.add(operand.getOperandId());
                } else {
                    return false;
                }

            } else if (obj instanceof FieldSet) {
                FieldSet fs = (FieldSet) obj;
                OperandDisplaySpecs[] ods = fs.getOperandDisplaySpecs();
                if (ods != null) {

                    for (int i = 0; i < ods.length; i++) {
                        OperandDisplaySpecs odsInstance = ods[i];
                        if (hs.contains(odsInstance.getOperandId())) {
                            return false;
                        } else {
                            hs.add(odsInstance.getOperandId());
                        }
                    }
                }
            }
        }
        return true;
    }

    public boolean getIsRootProcess() {
        return adapter.getIsRootProcess();
    }

    public void renameFieldSet(String oldFieldSetlabel, FieldSet fs) {
        dialog.renameFieldSet(oldFieldSetlabel, fs);
    }

    public void overwriteFieldSet(String oldFieldSetlabel, FieldSet fs) {
        dialog.overwriteFieldSet(oldFieldSetlabel, fs);
    }
}
