/*
 * Drives the two modal Swing dialogs for editing a process decision: one for the decision's name,
 * description and list of boolean expressions, and one for entering a single named expression.
 * Both dialogs send their button commands back to this adapter's actionPerformed, which dispatches
 * to the add, edit, delete and confirm handlers. showDialog must run first, because it stores the
 * decision and the process mediation map that the later handlers read and change. On confirm, the
 * decision is updated in place from the dialog's contents and, when a process tree is known, the
 * tree node and the drawing figure are refreshed.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.ProcessMediation;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigDecision;
import com.torrovo.nxj.bpm.designer.graphics.EditBoolExpressionDialog;
import com.torrovo.nxj.bpm.designer.graphics.EditDecisionDialog;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.processMediation.Decision;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.IdentifierMappingException;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.decision.DecisionBooleanExpression;
import com.torrovo.nxj.bpm.engine.decision.DesignerOperandRetriever;
import com.torrovo.nxj.bpm.engine.decision.EvaluationException;
import com.torrovo.nxj.bpm.engine.decision.Evaluator;
import com.torrovo.nxj.bpm.engine.decision.parse.ParseException;
import com.torrovo.nxj.bpm.engine.decision.parse.TokenMgrError;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.util.ObjectDereferencingException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Serves as the single ActionListener for both dialogs it creates, so their OK and Cancel buttons
 * arrive here as action commands.
 */
public class DecisionDialogAdapter implements ActionListener {

	private EditDecisionDialog dialog;
	private EditBoolExpressionDialog boolExprDialog;
	private Decision decision;
	private ProcessTree processTree;
	private Map processMediationMap;
	/**
	 * Set to MODE_ADD or MODE_EDIT by the add and edit commands before the expression dialog
	 * opens, and read when that dialog's OK is pressed.
	 */
	private int mode;
	
	private static final int MODE_ADD = 0;
	private static final int MODE_EDIT = 1;
	
	public DecisionDialogAdapter (JFrame parentFrame) {
		// With no process tree, doOK updates the decision but skips the tree node and figure
		// refresh.
		this(parentFrame, null);
	}
	
	public DecisionDialogAdapter (JFrame parentFrame, ProcessTree tree) {
		// Both dialogs are built once here and reused on every showDialog call, so their fields
		// must be reset before each show.
		dialog = new EditDecisionDialog (parentFrame, true, this);
		dialog.setTitle(DesignerMsg.getMessage("edit_decision_title"));
		this.processTree = tree;
		boolExprDialog = new EditBoolExpressionDialog(parentFrame, DesignerMsg.getMessage("dialog_editBoolExpression_title") , true, this, "", "");
	}

	public void actionPerformed(ActionEvent evt) {
		// Commands are matched by exact string equality; any unrecognised command is ignored.
		String actionCmd = evt.getActionCommand();
		if (actionCmd.compareTo("dialog.decision.cancel") == 0) {
			dialog.dispose();
		} else if (actionCmd.compareTo("dialog.decision.ok") == 0) {
			doOK();
		} else if (actionCmd.compareTo("decision.add") == 0) {
			this.mode = MODE_ADD;
			doEditDecision();
		} else if (actionCmd.compareTo("decision.edit") == 0) {
			this.mode = MODE_EDIT;
			doEditDecision(dialog.getSelectedExpression());
		} else if (actionCmd.compareTo("decision.delete") == 0) {
			doDeleteDecision();
		} else if (actionCmd.compareTo("dialog.decisionItem.ok") == 0) {
			doBoolItemDlgOK();
		} else if (actionCmd.compareTo("dialog.decisionItem.cancel") == 0) {
			boolExprDialog.dispose();
		} 
	}
	
	/**
	 * Check if we are adding a new expression or modifying one.
	 */
	public void doBoolItemDlgOK() {
		String exprName = boolExprDialog.getLabel();
		String origExprName = exprName;
		// A blank or null label falls back to the expression text as the name, e.g. label "" with
		// expression "a/b > 3" gives the name "a.b > 3".
		exprName = (exprName == null || exprName.trim().length() == 0) ? boolExprDialog.getBoolExpr() : exprName;
		// Keeps '/' out of the name, since label paths are split on that character in getOperands.
		exprName = exprName.replaceAll("/", ".");
		// The label shown in the dialog is changed before validation, so each failure path below
		// restores origExprName.
		boolExprDialog.setLabel(exprName);
		
		if (mode == MODE_EDIT) {
			DecisionBooleanExpression expr = dialog.getSelectedExpression();
			// In edit mode with no selected expression, the dialog stays open and nothing changes.
			if (expr == null) {
				boolExprDialog.setLabel(origExprName);
				return;
			}
			// Validation runs on a fresh object, so a rejected edit leaves the selected expression
			// untouched; only on success are its name and text overwritten.
			DecisionBooleanExpression newExpr = new DecisionBooleanExpression (exprName, boolExprDialog.getBoolExpr());
			
			String result = performExpressionValidation(newExpr, decision, processMediationMap);
			if (!result.equals("OK")) {
				boolExprDialog.setLabel(origExprName);
				JOptionPane.showMessageDialog(boolExprDialog, result, DesignerMsg.getMessage("ExpressionParsingError_title"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			expr.setExpressionName(exprName);
			expr.setBoolExpression(boolExprDialog.getBoolExpr());
			dialog.refreshList();
		} else if (mode == MODE_ADD) {
			DecisionBooleanExpression expr = new DecisionBooleanExpression(exprName, boolExprDialog.getBoolExpr());
			
			String result = performExpressionValidation(expr, decision, processMediationMap);
			if (!result.equals("OK")) {
				boolExprDialog.setLabel(origExprName);
				JOptionPane.showMessageDialog(boolExprDialog, result, DesignerMsg.getMessage("ExpressionParsingError_title"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			dialog.addToList(expr);
		}
		// The expression dialog closes only on success; every validation failure returns early and
		// leaves it open for correction.
		boolExprDialog.dispose();
	}
	
	/**
	 * @parameter expr expression to be validated
	 * 
	 * @return The string "OK" if expression passed validation; exception error message otherwise
	 */
	private String performExpressionValidation (DecisionBooleanExpression expr,
												Decision decisionProcess,
												Map processMediationMap) {
		
		Evaluator evaluator = new Evaluator();
		String result = null;
		
		try {
			// The text from the expression's own check becomes the result unless evaluation then
			// throws, so callers accept the expression only when this check returns exactly "OK"
			// and evaluation succeeds.
			result = expr.performExpressionValidition();
			// Operands are resolved through the map and the decision held in this adapter's
			// fields.
			DesignerOperandRetriever operandRetriever = new DesignerOperandRetriever (processMediationMap, decision);
			evaluator.setOperandRetriever (operandRetriever);
			// Evaluating against the designer's operand retriever catches references that do not
			// resolve, not only syntax errors.
			evaluator.evaluate (expr.getBoolExpression());
		} catch (TokenMgrError tme2) {
			result = tme2.getMessage();
		} catch (EvaluationException ex) {
			result = ex.getMessage();			
		} catch (ParseException ex) {
			result = ex.getMessage();
		}
		return result;
	}
	
	/**
	 * Shows the boolean expression dialog titled for adding
	 */
	public void doAddDecision() {
		boolExprDialog.setTitle(DesignerMsg.getMessage("dialog_editBoolExpression_add_title"));
		boolExprDialog.show();
	}
	
	public void doEditDecision() {
		// Fills both fields with fresh values so that text left over from an earlier use of the
		// shared dialog is not shown.
		boolExprDialog.setTitle(DesignerMsg.getMessage("dialog_editBoolExpression_add_title"));
		boolExprDialog.setLabel("");
		boolExprDialog.setBoolExpression (DesignerMsg.getMessage("dialog_boolExpr_typeYourBooleanExpressionHere_txt"));
		boolExprDialog.show();
	}
	
	/**
	 * Show the boolean expression dialog with the expression that was called from the decision dialog
	 */
	public void doEditDecision (DecisionBooleanExpression expr) {
		boolExprDialog.setTitle(DesignerMsg.getMessage("dialog_editBoolExpression_edit_title"));
		// Loads the selected expression into the shared dialog; doBoolItemDlgOK then fetches the
		// selection again to apply the change.
		boolExprDialog.setLabel(expr.getExpressionName());
		boolExprDialog.setBoolExpression(expr.getBoolExpression());
		boolExprDialog.show();
	}
	
	public void doDeleteDecision() {
		DecisionBooleanExpression boolExpr = dialog.getSelectedExpression();
		String statusName = boolExpr.getExpressionName();
		
		//Remove status from decision
		Iterator iter = decision.getStatuses().iterator();
		Status statusForRemoval = null;
		// Only the first status whose label equals the expression name is removed; the loop stops
		// once one is found.
		while (iter.hasNext() && statusForRemoval == null) {
			Object statusId = iter.next();
			Status status = (Status) processMediationMap.get(statusId);
			if (status != null && status.getLabel().compareTo(statusName) == 0) {
				statusForRemoval = status;
			}
		}
		if (statusForRemoval != null) {
			// The status is detached from its process, removed from the decision and then dropped
			// from the mediation map under the same id.
			statusForRemoval.setProcess(null);
			BPMObjectId statusId = new BPMObjectId (statusForRemoval.getId());
			decision.removeStatus(statusId);
			processMediationMap.remove(statusId);
		}
		
		//Remove boolean expression from the dialog list
		dialog.deleteSelected();
	}
	
	/**
	 * Clicked on OK
	 */
	public void doOK() {
		String label = dialog.getDecisionName();
		// A non-null result is the error text to show, and the dialog stays open.
		String error = ProcessMediation.isValidLabel(label);
		if (error != null) {
			JOptionPane.showMessageDialog(dialog, error, DesignerMsg.getMessage("Error_title"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		if (decision.getParent() != null) {
			try {
				com.torrovo.nxj.bpm.engine.processMediation.Process parentProcess =
					(com.torrovo.nxj.bpm.engine.processMediation.Process)
						decision.getParent().dereference(processMediationMap);
				// Rejects the label if the parent process already has another subprocess with that
				// label.
				if (ProcessMediation.containsSubprocess(parentProcess, decision, label, processMediationMap)) {
					String msg = DesignerMsg.getMessage(
							"LabelAlreadyExistsError_fmt", 
							new Object[] {DesignerMsg.getMessage("subprocess_txt"), label});
					JOptionPane.showMessageDialog(dialog, msg, DesignerMsg.getMessage("Error_title"), JOptionPane.ERROR_MESSAGE);
					return;
				}
			} catch (ObjectDereferencingException e) {
				// If the parent cannot be dereferenced, the duplicate check is skipped and the
				// save continues.
				e.printStackTrace();
			}
		}
		
		decision.setLabel(label);
		decision.setDescription(dialog.getDescription());
		// Statuses are rebuilt from the expression list shown in the dialog, so additions and
		// deletions made in it take effect only here.
		decision.rebuildStatusPolicyPairs (processMediationMap, dialog.getBoolExpressions());
		dialog.setVisible(false);
		dialog.dispose();
		
		if (processTree == null) {
			return;
		}
		
		// Without a matching tree node, the refresh and the save flag below are skipped.
		DefaultMutableTreeNode subprocessNode = processTree.getTreeNodeForProcess(decision);
		if (subprocessNode == null) {
			return;
		}

		subprocessNode.setUserObject(decision);
		if (decision.getParent() != null) {
			try {
				// Changes were made. Update the project tree label as well as the icon label.
				com.torrovo.nxj.bpm.engine.processMediation.Process parentProcess =
					(com.torrovo.nxj.bpm.engine.processMediation.Process)
						decision.getParent().dereference(processMediationMap);
				// The figure is looked up by the node's user object, which was just set to the
				// decision, and its shown label is replaced and repainted.
				FigDecision fig = (FigDecision) processTree.getDrawingMediator().getFigFromMap(subprocessNode.getUserObject());
				fig.setPrivateData(label);
				fig.damage();
			} catch (ObjectDereferencingException e) {
				e.printStackTrace();
			}
	    } 
	    // Marks the current drawing as changed, then tells the tree model to redraw the node with
	    // the new label.
	    DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
	    ((DefaultTreeModel) processTree.getModel()).nodeChanged(subprocessNode);
	}
	
	public void showDialog (Decision decision, Map processMediationMap) {
		// Stores the context used by every later handler until the next call.
		this.decision = decision;
		this.processMediationMap = processMediationMap;
		dialog.setDecisionName (decision.getLabel());
		dialog.setDescription (decision.getDescription());
		dialog.setBoolExpressions(decision.getBooleanExpressions (processMediationMap));
		dialog.refreshItemCount();
		
		//Get all accessible operands from context of decision
		Map accessibleOperands = this.getAccessibleOperandLabels(decision, processMediationMap);
		boolExprDialog.setOperandMap(accessibleOperands);
		dialog.show();
	}
	
	public void showDialog (Decision decision, ProcessTree tree) {
		this.processTree = tree;
		// Takes the map from the tree's drawing mediator and keeps the tree, so doOK can refresh
		// it.
		Map map = tree.getDrawingMediator().getProcessMediationMap();

		showDialog (decision, map);
	}
	
	public Vector getBooleanExpression() {
		return dialog.getBoolExpressions();
	}
	
	/**
	 * Collects the operands of the root process and all of its subprocesses.
	 * 
	 * <p>The map returned here maps each operand's label path string to its last path segment.
	 */
	public Map getAccessibleOperandLabels(com.torrovo.nxj.bpm.engine.processMediation.Process process,
											   Map processMediationMap) {
		TreeMap result = new TreeMap();
		BPMObjectId currentParentId = new BPMObjectId (process.getId());
		Vector processesVisited = new Vector();
		
		// Operands are collected from the tree's root process when a tree is set, otherwise from
		// the given process and its subprocesses.
		com.torrovo.nxj.bpm.engine.processMediation.Process rootProcess = processTree != null ? processTree.getRootProcess() : process;
		Map map = processMediationMap;
		TreeMap labelPathMap = new TreeMap();
		
		// One mapper built on the mediation map turns every operand id found in the walk into a
		// label path.
		ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper(map);
		getOperands(rootProcess, mapper, map, labelPathMap);
		
		return labelPathMap;
	}
	
	/**
	 * Walks depth first: operands of this process, then each subprocess in turn, all added to the
	 * same map.
	 */
	public static void getOperands (	com.torrovo.nxj.bpm.engine.processMediation.Process process, 
			ClientIdToLabelPathMapper mapper, 
			Map map,
			Map labelPathMap) {
		// Add operands to list
		Iterator i = process.getOperands().iterator();
		while (i.hasNext()) {
			BPMObjectId id = (BPMObjectId) i.next();
			// Null ids, ids that fail to map and null paths are skipped instead of ending the
			// walk.
			if (id == null) {
				continue;
			}
			LabelPath labelPath = null; 
			try {
				labelPath = mapper.getLabelPath(id);
			} catch (IdentifierMappingException e) {
				continue;
			}
			if (labelPath == null) {
				continue;
			}
			// Takes the text after the last '/', e.g. "Main/Sub/price" gives "price"; a path with
			// no '/' is kept whole because lastIndexOf returns -1.
			String strModifiedLabel = labelPath.getPath().substring(labelPath.getPath().lastIndexOf("/") + 1, labelPath.getPath().length());
			// Keyed by full path, so a path found twice keeps one entry, and the TreeMap keeps
			// entries sorted by path.
			labelPathMap.put(labelPath.getPath(), strModifiedLabel);
		}
		
		i = process.getSubprocesses().iterator();
		while (i.hasNext()) {
			BPMObjectId processId = (BPMObjectId) i.next();
			if (processId == null) {
				continue;
			}
			com.torrovo.nxj.bpm.engine.processMediation.Process subprocess  = null;
			try {
				subprocess = (com.torrovo.nxj.bpm.engine.processMediation.Process) 
					processId.dereference(com.torrovo.nxj.bpm.engine.processMediation.Process.class, map);
			} catch (ObjectDereferencingException e) {
				// A subprocess that cannot be dereferenced is skipped together with its whole
				// subtree.
				continue;
			}
			if (subprocess == null) {
				continue;
			}
			getOperands(subprocess, mapper, map, labelPathMap);
		}
	}
}
