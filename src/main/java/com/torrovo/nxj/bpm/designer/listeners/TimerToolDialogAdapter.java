package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.drawing.nodes.TimerToolNode;
import com.torrovo.nxj.bpm.designer.graphics.EditTimerToolDialog;
import com.torrovo.nxj.bpm.designer.graphics.ScriptEditor;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerTimerSpec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;

/**
 * The control between the GUI and the model-like stuff for the
 * {@link TimerToolNode}.
 */
public class TimerToolDialogAdapter implements ActionListener {

	private TimerToolNode currentTimerNode;

	private DesignerTimerSpec originalSpec;

	private EditTimerToolDialog dialog;

	private DesignerFrameListener sfListener;

	/**
	 * Constructor
	 */
	public TimerToolDialogAdapter(DesignerFrameListener sfl) {
		sfListener = sfl;
		// The modal dialog is created once here and reused on every showDialog call.
		dialog = new EditTimerToolDialog(DesignerFrameListener.getFrame(), true,
				this);
		initializeDialog();
	}

	public void actionPerformed(ActionEvent actionEvent) {
		String actionCmd = actionEvent.getActionCommand();

		// compareTo(...) == 0 matches like equals. These commands are lower case, unlike the "OK"
		// that TimerDialogAdapter expects.
		if (actionCmd.compareTo("advanced") == 0) {
			// Show advanced dialog for timer spec editing.
			TimerDialogAdapter timerDialogAdapter = new TimerDialogAdapter(
					dialog, sfListener);
			// Set the timer accordingly.
			DesignerTimerSpec timerSpec = currentTimerNode.getTimerSpec();
			// Passing false shows the spec as an existing timer. The dialog is modal, so the
			// schedule expression below is read after it closes.
			timerDialogAdapter.showDialog(timerSpec, false);
			// Show the resulting schedule expression.
			dialog.setScheduleExpression(timerSpec.getScheduleExpression());
		} else if (actionCmd.compareTo("ok") == 0) {
			doOK();
		} else if (actionCmd.compareTo("cancel") == 0) {
			// Cancel copies back field by field. A field added to DesignerTimerSpec must also be
			// restored here, or cancel will keep its edited value.
			DesignerTimerSpec timerSpec = currentTimerNode.getTimerSpec();
			timerSpec.setDescription(originalSpec.getDescription());
			timerSpec.setScheduleDate(originalSpec.getScheduleDate());
			timerSpec.setScheduleExpression(originalSpec.getScheduleExpression());
			timerSpec.setRepeatExpression(originalSpec.getRepeatExpression());
			timerSpec.setRepeatCount(originalSpec.getRepeatCount());
			timerSpec.setEndDate(originalSpec.getEndDate());
			timerSpec.setEndExpression(originalSpec.getEndExpression());
			timerSpec.setCalendar(originalSpec.getCalendar());
			dialog.setVisible(false);

		} else if (actionCmd.compareTo("edit source code") == 0) {
			// Call up the script editor and do editing to the selected
			// policy.
			DesignerPolicy policy = dialog.getSelectedPolicy();
			ScriptEditor scriptEditor = new ScriptEditor(dialog, true);
			scriptEditor.showEditor(policy.getSourceCode(), true);
			// The editor text is written back to the policy once showEditor returns.
			policy.setSourceCode(scriptEditor.getText());

		} else if (actionCmd.compareTo("policyNameChanged") == 0) {
			// Selected policy changed, detail display must change in dialog
			dialog.rebuildPolicyInfoPanel();
			// Packing again resizes the dialog to fit the rebuilt policy panel.
			dialog.pack();

		} else if (actionCmd.compareTo("timerExprChanged") == 0) {
			// Timer expression was edited.
			// This case happens when the user selectes one from the combo
			// contrl and without that control losing focus, edits the expr
			// in the control.
			DesignerTimerSpec timerSpec = currentTimerNode.getTimerSpec();
			timerSpec.setScheduleExpression(dialog.getScheduleExpression());
		}

	}

	/**
	 * Show the dialog according to information in the given {@link TimerToolNode}.
	 * This method calls the overload to this one.
	 * 
	 * @param timerNode
	 *            the {@link TimerToolNode} whose {@link DesignerTimerSpec} is
	 *            to be edited.
	 * @param drawingMediator
	 *            the drawing medaition class for getting at other activities
	 *            that could be related to the timer...if needed.
	 */
	public void showDialog(TimerToolNode timerNode,
			DrawingMediator drawingMediator) {

		showDialog(timerNode, drawingMediator, null);
	}

	/**
	 * Show the dialog according to information in the given {@link TimerToolNode}.
	 * 
	 * @param timerNode
	 *            the {@link TimerToolNode} whose {@link DesignerTimerSpec} is to be
	 *            edited.
	 * @param drawingMediator
	 *            the drawing medaition class for getting at other activities
	 *            that could be related to the timer...if needed.
	 * @param designerPolicy
	 *            the associated policy to be selected first or focused
	 */
	public void showDialog(TimerToolNode timerNode,
			DrawingMediator drawingMediator, DesignerPolicy designerPolicy) {
		currentTimerNode = timerNode;

		// The expression is taken from the node's timer spec.
		String oldExpression = timerNode.getTimerSpec().getScheduleExpression();
		// The snapshot is taken before any editing. The advanced dialog and "timerExprChanged"
		// write straight into the node's live spec, and cancel restores from this copy.
		originalSpec = (DesignerTimerSpec) timerNode.getTimerSpec().copy();
		dialog.setScheduleExpression(oldExpression);
		dialog.addTimerExpressionControlListener(this);

		// Get the policies associated with the node
		HashSet timerExpiredPolicies = currentTimerNode
				.getTimerExpiredPolicies();
		dialog.setAssociatedPolicies(timerExpiredPolicies, drawingMediator
				.getProcessMediationMap());
		// A policy is preselected only when it belongs to this node's timer-expired set. A null
		// policy means nothing is preselected.
		if (designerPolicy != null && timerExpiredPolicies.contains(designerPolicy))
			dialog.setSelectedPolicy(designerPolicy);

		// Show it.
		dialog.setVisible(true);

	}

	/**
	 * Get the {@link TimerToolNode} associated with this class.
	 * 
	 * @return the {@link TimerToolNode}
	 */
	public TimerToolNode getTimerToolNode() {
		return currentTimerNode;
	}

	private void doOK() {

		// Use the expression as the timer description.
		String expression = dialog.getScheduleExpression();
		currentTimerNode.getTimerSpec().setDescription(expression);

		DesignerTimerSpec timerSpec = currentTimerNode.getTimerSpec();
		expression = timerSpec.getScheduleExpression();

		// Set the text which shows regardless of the comment.
		currentTimerNode.setText(expression);

		dialog.setVisible(false);

		// Indicate that current drawing is in a dirty state .
		DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
	}

	/**
	 * Set up the controls of the dialog.
	 */
	protected void initializeDialog() {
		dialog.setScheduleExpressions(ResourceLoader.getScheduleExpressions());
	}
}
