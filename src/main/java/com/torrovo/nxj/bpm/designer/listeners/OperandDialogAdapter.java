/*
 * Drives a modal dialog for creating or editing a process operand and writes the dialog's values
 * back into the operand and the process tree. A showDialog overload loads the operand, fills the
 * dialog and shows it; the dialog then sends OK, data-type-change and database-wizard commands
 * back through actionPerformed. On OK, doButtonOKAction validates the label and value and, when a
 * process tree is present, either inserts a new operand node under the chosen process or renames
 * an existing one. The fields set by showDialog (operand, mediator, tree, path map) are shared
 * state that the later OK handling and getAssociatedProcess depend on.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.Designer;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.ProcessMediation;
import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.graphics.EditOperandDialog;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerOperand;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerProcess;
import com.torrovo.nxj.bpm.designer.util.OrderedMap;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.processMediation.OperandLengthException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The designer class that controls the operand dialog.
 * 
 */
public class OperandDialogAdapter implements ActionListener {
	protected DesignerOperand operand;

	protected EditOperandDialog dialog;

	protected DrawingMediator drawingMediator;

	protected ProcessTree processTree;

	/**
	 * Reset to false by each showDialog and set to true only at the very end of a fully successful
	 * OK, so it stays false if the user cancels or any validation fails.
	 */
	protected boolean bOkResponse = false;

	private DesignerFrameListener	designerFrameListener;

	/**
	 * Map containing <label, DesignerOperand> key/values.
	 */
	protected static Map predefinedOperands = new TreeMap();

    /**
     * Maps each path string offered in the dialog's process list to its LabelPath, so the selected
     * string can be turned back into a process; rebuilt by the five-argument showDialog.
     */
    protected Map map_pathTolabelPath = null;

	public final static String KEY_RUNTIME_EDITOR = "runtime_editor";

	public final static String KEY_RUNTIME_DISPLAY = "runtime_display";


	/**
	 * Constructor.
	 */
	public OperandDialogAdapter(DesignerFrameListener designerFrameListener) {
		// The dialog must exist before loadPredefinedOperands runs, because that method adds the
		// operand types to it.
		dialog = new EditOperandDialog(DesignerFrameListener.getFrame(), true,
				this);
		dialog.setTitle(DesignerMsg.getMessage("operandDialog_title"));
		loadPredefinedOperands();
		this.designerFrameListener = designerFrameListener;
	}

	/**
	 * Event sent when the user presses on the OK button, changes an operand
	 * datatype combo box selection or starts the database wizard.
	 * 
	 * @param e
	 *            java.awt.event.ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		// The three checks are independent ifs; only "OK" uses case-sensitive equals, the
		// type-change command matches in any letter case, and "dbwizard" must match exactly.
		if (actionCommand.equals("OK")) {
			doButtonOKAction();
		}
		if (actionCommand.compareToIgnoreCase("operandDataTypeChanged") == 0) {
			doOperandTypeChanged();
		}
		if (actionCommand.compareTo("dbwizard") == 0) {
			DBQueryWizardAdapter wizard = new DBQueryWizardAdapter(designerFrameListener);
			wizard.showDialog();
		}
	}

	/**
	 * Shows the dialog for a new or an existing operand.
	 */
	public void showDialog(DesignerOperand operand, DrawingMediator drawingMediator, ProcessTree processTree,
			boolean isNew, com.torrovo.nxj.bpm.engine.processMediation.Process assocProcess) {

		dialog.resetLastOperandValue();
		this.bOkResponse = false;
		this.operand = operand;
		this.drawingMediator = drawingMediator;
		this.processTree = processTree;

		dialog.setLabel(operand.getLabel());
		
		// For an existing operand, a stored data type that is not among the predefined operands is
		// offered for replacement by the default type; answering No returns without ever showing
		// the dialog.
		if(!isNew) {
			dialog.setDescription(operand.getDescription());
			dialog.setScope(operand.getScope());

			String operandType = operand.getDataType();
			if (!getPredefinedOperands().keySet().contains(operandType)) {
				String msg = DesignerMsg.getMessage("NoOperandDataType2_fmt",
						new Object[] { operandType, DesignerOperand.DEFAULT_DATATYPE });
				
				int result = JOptionPane.showConfirmDialog(
						DesignerFrameListener.getFrame(), msg, DesignerMsg.getMessage("UnableToLoadOperandDataType_title"),
						JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);

				Designer.logger.error(DesignerMsg.getMessage("MissingTypeDefinition_fmt",
						new Object[] { DesignerMsg.getMessage("operand_txt"), operandType }));

				if (result == JOptionPane.NO_OPTION) {
					return;
				} 
					
				operandType = DesignerOperand.DEFAULT_DATATYPE;
				operand.setDataType(operandType);
				// Replacing the type changes the drawing, so it is marked as needing a save even
				// if the user later cancels the dialog.
				DesignerFrameListener.currentDrawingPanel.setShouldSave(true);
				
			}
		} else {
			operand.setDataType(DesignerOperand.DEFAULT_DATATYPE);			
			dialog.setDescription("");
			dialog.setValue(operand);
			dialog.setScope(true);
			dialog.highlightLabelField();
		}

		// The predefined operand for the data type acts as a template for both the value panel and
		// the parameter panel.
		dialog.createOperandValuePanel(operand,
				(DesignerOperand) getPredefinedOperands().get(operand.getDataType()));

		dialog.clearParametersPanel();
		dialog.showParameterPanel(operand,
				(DesignerOperand) getPredefinedOperands().get(operand.getDataType()));
		
		// The listener is detached while the combo selection is set, so any action event fired by
		// that programmatic change does not reach actionPerformed and rebuild the panels that were
		// just created.
		dialog.getOperandTypeComboBox().removeActionListener(this);
		dialog.setDataType(operand.getDataType());
		dialog.getOperandTypeComboBox().addActionListener(this);

		BPMObjectId processId = null;
		// The process is taken from the caller if given, else from the operand, else from the tree
		// selection, which is assumed to be an operands node whose parent node holds the Process.
		if(assocProcess != null) {
			processId = new BPMObjectId(assocProcess.getId());
		} else {
			processId = operand.getProcess();
			if (processId == null) {
				DefaultMutableTreeNode operandsNode = processTree.getSelectedNode();
				DefaultMutableTreeNode processNode = (DefaultMutableTreeNode)operandsNode.getParent();
				processId = new BPMObjectId(((com.torrovo.nxj.bpm.engine.processMediation.Process)processNode.getUserObject()).getId());
			}			
		}
        map_pathTolabelPath = new OrderedMap();	
		// Depth -1 lists only this process; depth 1 also lists every ancestor, for example a
		// process C under B under root A yields the paths of C, B and A in that order.
		getAncestorProcesses(processId, map_pathTolabelPath, (assocProcess == null ? -1 : 1));		
		dialog.setAssociatedProcessesList(map_pathTolabelPath.keySet());
		
		dialog.setIsNew(isNew);		
		dialog.setVisible(true);
		
	}
	
	public void showDialog(DesignerOperand operand, DrawingMediator drawingMediator, ProcessTree processTree, boolean isNew) {
		this.showDialog(operand, drawingMediator, processTree, isNew, null);
	}

	/**
	 * Edits an operand that is not attached to a tree: mediator and tree are cleared, so OK only
	 * updates the operand's own fields, and no process list is offered.
	 */
	public void showDialog(DesignerOperand operand) {
		dialog.resetLastOperandValue();

		this.bOkResponse = false;
		this.operand = operand;
		this.drawingMediator = null;
		this.processTree = null;
		dialog.setLabel(operand.getLabel());
		dialog.setDescription(operand.getDescription());
		dialog.setScope(operand.getScope());
		dialog.createOperandValuePanel(operand,
				(DesignerOperand) getPredefinedOperands().get(operand.getDataType()));
		dialog.clearParametersPanel();
		dialog.setAssociatedProcessesList(null);
		dialog.showParameterPanel(operand,
				(DesignerOperand) getPredefinedOperands().get(operand.getDataType()));
		
		dialog.getOperandTypeComboBox().removeActionListener(this);
		dialog.setDataType(operand.getDataType());
		dialog.getOperandTypeComboBox().addActionListener(this);

		dialog.setIsNew(false);
		dialog.setVisible(true);
		
	}

	private void doButtonOKAction() {
		String label = dialog.getLabel();
		
		// Each failed check shows an error and returns with the dialog still open, so the user can
		// correct the input and press OK again.
		String error = ProcessMediation.isValidLabel(label);
		if (error != null) {
			JOptionPane
					.showMessageDialog(dialog, error, DesignerMsg.getMessage("Error_title"),
							JOptionPane.ERROR_MESSAGE);
			return;			
		}		
		// "Drawing" is rejected as an operand label.
		if (label.equals("Drawing")) {		
			String msg = DesignerMsg.getMessage("LabelIsNotDrawing_fmt", new Object[]{DesignerMsg.getMessage("operand_txt")});
			JOptionPane.showMessageDialog(dialog, msg, DesignerMsg.getMessage("Error_title"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// indexOf == 0 means the label starts with the operand prefix; the prefix may still appear
		// later in the label.
		if (label.indexOf(DesignerPolicy.OPERAND_PREFIX) == 0) {		
			String msg = DesignerMsg.getMessage("LabelBeginRestriction_fmt", new Object[]{DesignerMsg.getMessage("operand_txt"), DesignerPolicy.OPERAND_PREFIX});
			JOptionPane.showMessageDialog(dialog, msg, DesignerMsg.getMessage("Error_title"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		if (!dialog.isValueAcceptable()){
			return;
		}
		
		try {
			// OperandLengthException means the value is too long for the operand, and the user is
			// told so instead of the dialog closing.
			operand.setIndexValue(dialog.getValue());
		} catch (OperandLengthException e) {
			String msg = DesignerMsg.getMessage("OperandValueSize_txt");
			JOptionPane.showMessageDialog(dialog, msg, DesignerMsg.getMessage("Error_title"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// A null tree means the single-argument showDialog was used, so no duplicate check or tree
		// update happens.
		if (processTree != null) {
			Map processMediationMap = drawingMediator.getProcessMediationMap();
			if (dialog.getIsNew()) {
				String processPath = dialog.getAssociatedProcess();
				// Resolves the process chosen in the dialog through the path map built when the
				// dialog was shown.
				LabelPath lp_process = (LabelPath)map_pathTolabelPath.get(processPath);
				
				// adding a new operand to a process
				com.torrovo.nxj.bpm.engine.processMediation.Process process = ProcessMediation.getProcessUsingLabelPath(lp_process,
						drawingMediator.getProcessMediationMap());
								
				if (ProcessMediation.containsOperand(process, operand, label,
						processMediationMap)) {	
					String msg = DesignerMsg.getMessage("LabelAlreadyExistsError_fmt", new Object[]{DesignerMsg.getMessage("operand_txt"), label});
					JOptionPane.showMessageDialog(dialog, msg, DesignerMsg.getMessage("Error_title"),
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				BPMObjectId parentId = operand.getProcess();
				// References are renamed across the whole tree only when the operand already
				// belongs to a process and the new label differs; these calls run before setLabel,
				// while the operand still has its old label.
				if (parentId != null && operand.getLabel().compareTo(dialog.getLabel()) != 0) {
					com.torrovo.nxj.bpm.engine.processMediation.Process parent = (com.torrovo.nxj.bpm.engine.processMediation.Process)processMediationMap.get(parentId);
					new ClientIdToLabelPathMapper(processMediationMap);
					DesignerProcess.renameOperandNameReferencesFromFieldSetTemplates
					(DesignerGlobals.getProcessTree().getRootProcess(), processMediationMap, new BPMObjectId(operand.getId()), label);
					DesignerProcess.renameOperandNameReferencesFromInstanceName
					(DesignerGlobals.getProcessTree().getRootProcess(), processMediationMap, new BPMObjectId(operand.getId()), label);
					DesignerProcess.validateOperandReferences(DesignerGlobals.getProcessTree().getRootProcess(), new BPMObjectId(operand.getId()), 
							processMediationMap, 2, parent.getLabel(), label);
				}				
				operand.setLabel(label);
				DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();

				DefaultMutableTreeNode processNode = drawingMediator.getProcessTree().getTreeNodeForProcess(
						process);
				// The operands node is expected to be the first child of a process node.
				DefaultMutableTreeNode operandsNode = (DefaultMutableTreeNode) processNode.getChildAt(0);
				ProcessTree.doSortedTreeInsert(treeModel, operandsNode, processTree.createNodeWithACL(operand));
				
				// The link is recorded both ways, the process listing the operand id and the
				// operand storing the process id, before the operand is added to the mediation
				// map.
				process.addOperand(new BPMObjectId(operand.getId()));
				operand.setProcess(new BPMObjectId(process.getId()));
				drawingMediator.addToProcessMediationMap(operand);
			} else {
				
				DefaultMutableTreeNode operandNode = processTree.getSelectedNode();            
				// The selected node is the operand itself; its parent is the operands node and the
				// grandparent holds the Process.
				DefaultMutableTreeNode processNode = (DefaultMutableTreeNode)operandNode.getParent().getParent();
                com.torrovo.nxj.bpm.engine.processMediation.Process process = (com.torrovo.nxj.bpm.engine.processMediation.Process)processNode.getUserObject();
				 
                if (ProcessMediation.containsOperand(process, operand, label, processMediationMap)) {
					String msg = DesignerMsg.getMessage("LabelAlreadyExistsError_fmt", new Object[]{DesignerMsg.getMessage("operand_txt"), label});
					JOptionPane.showMessageDialog(dialog, msg, DesignerMsg.getMessage("Error_title"),
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				BPMObjectId parentId = operand.getProcess();
				if (parentId != null && operand.getLabel().compareTo(dialog.getLabel()) != 0) {
					com.torrovo.nxj.bpm.engine.processMediation.Process parent = (com.torrovo.nxj.bpm.engine.processMediation.Process)processMediationMap.get(parentId);
					new ClientIdToLabelPathMapper(processMediationMap);
					DesignerProcess.renameOperandNameReferencesFromFieldSetTemplates
					(DesignerGlobals.getProcessTree().getRootProcess(), processMediationMap, new BPMObjectId(operand.getId()), label);
					DesignerProcess.renameOperandNameReferencesFromInstanceName
					(DesignerGlobals.getProcessTree().getRootProcess(), processMediationMap, new BPMObjectId(operand.getId()), label);
					DesignerProcess.validateOperandReferences(DesignerGlobals.getProcessTree().getRootProcess(), new BPMObjectId(operand.getId()), 
							processMediationMap, DesignerProcess.OPERATION_RENAME_OPERAND, parent.getLabel(), label);
				}				

				operand.setLabel(label);
                operandNode.setUserObject(operand);
                DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
    			// nodeChanged makes the tree redisplay the node with the new label.
    			treeModel.nodeChanged(operandNode);
			}
		} else {
			operand.setLabel(label);
		}

		operand.setDescription(dialog.getDescription());
		operand.setDataType(dialog.getDataType());
		operand.setScope(dialog.getScope());
		// Without custom attributes, the data type is stored as an attribute and the parameters
		// attribute is removed; its key comes from the "operandParameters" setting, or that
		// literal name when the setting is null.
		if (dialog.hasCustomAttributes()) {
			DesignerOperand.addOperandParametersData(operand, dialog.getParameters());
		} else {
			operand.putAttribute("dataType", operand.getDataType());
			String key = Utils.getConfig("operandParameters");
			key = (key == null ? "operandParameters" : key);
			operand.removeAttribute(key);
		}
		
		// Get the template operand and assign the runtime_editor and runtime_display
		DesignerOperand template = (DesignerOperand) ResourceLoader.getPredefinedDesignerOperands().get(operand.getDataType());
		// Attributes missing on the template are stored as a single space rather than null; an
		// unknown data type leaves both attributes unchanged.
		if (template != null) {
			String value = template.getAttribute(KEY_RUNTIME_EDITOR);
			operand.putAttribute(KEY_RUNTIME_EDITOR, value == null ? " " : value);
			value = template.getAttribute(KEY_RUNTIME_DISPLAY);
			operand.putAttribute(KEY_RUNTIME_DISPLAY, value == null ? " " : value);			
		}
		
		// These steps run only after every check passed; the drawing is marked unsaved and
		// bOkResponse becomes true.
		dialog.setVisible(false);
		dialog.dispose();
		DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
		this.bOkResponse = true;
	}
	
	private void doOperandTypeChanged() {
		// Type changes can arrive before any showDialog has set an operand, in which case nothing
		// is rebuilt.
		if (dialog == null || operand == null) {
			return;
		}
		String operandType = dialog.getOperandType();
		// The template for the newly selected type rebuilds the value and parameter panels for the
		// same operand.
		DesignerOperand templateOperand = (DesignerOperand) predefinedOperands.get(operandType);
		dialog.createOperandValuePanel(operand, templateOperand);

		if (operand != null){
			dialog.showParameterPanel(operand, templateOperand);
		}
	}

	/**
	 * Returns the predefined operands.
	 * 
	 * @return java.util.Map
	 */
	public static Map getPredefinedOperands() {
		return predefinedOperands;
	}

	/**
	 * Sets the predefined operands.
	 */
	public void setPredefinedOperands(Map newOperands) {
		predefinedOperands = newOperands;
	}

	/**
	 * Loads the predefined operands.
	 * 
	 */
	public void loadPredefinedOperands() {
		// The combo's type list is refilled from the same map that is stored.
		predefinedOperands = ResourceLoader.getPredefinedDesignerOperands();
		dialog.addOperandTypes(predefinedOperands);
	}

	/**
	 * Returns the operand.
	 * 
	 * @return DesignerOperand
	 */
	public DesignerOperand getOperand() {
		return operand;
	}

	/**
	 * Turns the dialog's current process selection into that process's id, using the path map and
	 * the mediator from the last showDialog.
	 */
	public BPMObjectId getAssociatedProcess() {
		String processName = dialog.getAssociatedProcess();
		LabelPath processLabelPath = (LabelPath)map_pathTolabelPath.get(processName);
		com.torrovo.nxj.bpm.engine.processMediation.Process assocProcess = 
			ProcessMediation.getProcessUsingLabelPath(processLabelPath, drawingMediator.getProcessMediationMap());
		return new BPMObjectId(assocProcess.getId());
	}
	
	/**
	 * Fills mapToFill with the label path of the process and, unless depth is -1,
	 * those of its ancestors up to the root process, in that order.
	 * 
	 */
	private void getAncestorProcesses(BPMObjectId processId, Map mapToFill, int depth) {
		LabelPath labelPath = 
			ProcessMediation.getLabelPath(processId, drawingMediator.getProcessMediationMap());
		// The process itself is always added first, before any depth check.
		mapToFill.put(labelPath.getPath(), labelPath);
		if(depth == -1) {
			return;
		}
		com.torrovo.nxj.bpm.engine.processMediation.Process process = ProcessMediation
				.getProcess(processId, drawingMediator.getProcessMediationMap());
		BPMObjectId parentId = process.getParent();
		if(parentId == null) {
			return;
		}
		// Depth is passed on unchanged, so the recursion stops only at a process with no parent.
		getAncestorProcesses(parentId, mapToFill, depth);
	}
}
