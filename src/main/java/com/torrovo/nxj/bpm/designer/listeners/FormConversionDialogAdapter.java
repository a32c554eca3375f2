/*
 * Lets the user choose how widely to clear form specs, then deletes the attributes and metadata
 * stored under the adapter's start-form, activity-template and completion-form labels. The
 * constructor builds the dialog with this object as its listener. The OK handler reads the chosen
 * scope: only the current form's label, all three labels on the current process, or all three
 * labels on every non-Decision process in a mediation map. After the dialog closes,
 * getDesiredAction reports the choice to the caller.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.graphics.FormConversionDialog;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.processMediation.ClipboardProcess;
import com.torrovo.nxj.bpm.designer.processMediation.Decision;
import com.torrovo.nxj.bpm.engine.processMediation.Process;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;

/**
 * Adapter between FormConversionDialog GUI and the FormEditor and form specs.
 * 
 */
public class FormConversionDialogAdapter implements ActionListener {
	private ProcessTree processTree = null;
	private Process currentProcess = null;
	private FormConversionDialog dialog = null;
	
	/**
	 * Scope codes compared against FormConversionDialog.getSelectedValue().
	 */
	public static int CONVERT_NONE = 0;
	public static int CONVERT_THIS_ONLY = 2;
	public static int CONVERT_ALL_IN_CURRENT = 4;
	public static int CONVERT_ALL_IN_ALL = 8;
	
	public static int DESIRED_ACTION = CONVERT_NONE;
	
	private ProcessDialogAdapter adapter = null;
	/**
	 * Stays -1 until the constructor stores the caller's 0, 1 or 2.
	 */
	private int formType = -1;
	
	private boolean isOkOptionSelected = false;
	
	/**
	 * Constructor.
	 * @param process current process
	 * @param processTree tree hierarchy of process
	 * @param adapter ProcessDialogAdapter
	 * @param formType 0=startForm, 1=activityTemplate, 2=completionForm 
	 */
	public FormConversionDialogAdapter(Process process, ProcessTree processTree, ProcessDialogAdapter adapter, int formType) {
		this.processTree = processTree;
		this.currentProcess = process;
		String formName = null;
		// Any formType other than 0, 1 or 2 leaves formName null, and that null is passed to the
		// dialog unchanged.
		if (formType == 0) {
			formName = DesignerMsg.getMessage("forms_starForm_name_txt");
		} else if (formType == 1) {
			formName = DesignerMsg.getMessage("forms_activityTemplate_name_txt");
		} else if (formType == 2) {
			formName = DesignerMsg.getMessage("forms_completionForm_name_txt");
		}
		dialog = new FormConversionDialog(DesignerGlobals.getDesignerFrame(), "", true, this, formName);
		this.adapter = adapter;
		this.formType = formType;
	}
	
	/**
	 * GUI Action listener
	 * @param e ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// Commands match only when the string is exactly equal; any other command is ignored.
		if (command.compareTo("btn.ok")==0) {
			// Set before doOK so that getDesiredAction returns the dialog's selection rather than
			// CONVERT_NONE.
			isOkOptionSelected = true;
			doOK();
		}else if (command.compareTo("btn.cancel")==0) {
			isOkOptionSelected = false;
			dialog.dispose();
		}
	}
	
	/**
	 * OK button handler
	 */
	private void doOK() {
		dialog.dispose();
		// The selection is still read from the dialog after dispose.
		int value = dialog.getSelectedValue();
		if (value == CONVERT_NONE) {
			
		}else if ((value == CONVERT_THIS_ONLY)||
				  (value == CONVERT_ALL_IN_CURRENT)) {
			
			getProcessType();
			// CONVERT_ALL_IN_CURRENT clears all three labels whatever the formType;
			// CONVERT_THIS_ONLY clears just the label that matches formType.
			if (value == CONVERT_ALL_IN_CURRENT) {
				String[] keys = { adapter.startFormLabel, 
				adapter.activityTemplateLabel, 
				adapter.completionFormLabel};
				removeOldFormSpecsInProcess(currentProcess, keys);
			}else if (formType == 0) {
				String[] keys = { adapter.startFormLabel };
				removeOldFormSpecsInProcess(currentProcess, keys);
			}else {
				String[] keys = new String[1];
				// If formType is not 0, 1 or 2, keys[0] stays null and null is passed on as the
				// key.
				if (formType == 2) {
					keys[0]=adapter.completionFormLabel;
				}else if (formType == 1) {
					keys[0]=adapter.activityTemplateLabel;
				}
				removeOldFormSpecsInProcess(currentProcess, keys);
			}
		}else if (value == CONVERT_ALL_IN_ALL) {
			Map processMediationMap = null;
		
			// A clipboard process with no tree supplies its own mediation map; every other case
			// uses the tree's drawing mediator.
			if ((processTree == null)&&
					(currentProcess instanceof ClipboardProcess)) {
				processMediationMap = ((ClipboardProcess)currentProcess).getProcessMediationMap();
			}else {
				processMediationMap = processTree.getDrawingMediator().getProcessMediationMap();
			}
		
			String[] keys = { adapter.startFormLabel, 
			adapter.activityTemplateLabel, 
			adapter.completionFormLabel};
			// A clipboard process is cleared directly as well as through the map's entries.
			if (currentProcess instanceof ClipboardProcess) {
				removeOldFormSpecsInProcess(currentProcess, keys);
			}
			
			Iterator iter = processMediationMap.values().iterator();
			while(iter.hasNext()) {
				Object item = iter.next();
				// Map values that are not Process, or are Decision, are left untouched.
				if ((item instanceof Process)&&
				    (!(item instanceof Decision))) {
					removeOldFormSpecsInProcess((Process)item, keys);
				}
			}
		}
		
	}
	
	/**
	 * Removes attributes and metadata for form specs
	 * @param process Process
	 * @param keys String[]
	 */
	private void removeOldFormSpecsInProcess(Process process, String[] keys) {
		// Each key is removed from both stores, so the three standard labels give six removals.
		for (int i=0; i<keys.length; i++) {
			process.removeAttribute(keys[i]);
			process.removeMetadata(keys[i]);
		}
	}
	
	/**
	 * Returns current process type as attribute value
	 * @return String
	 */
	public String getProcessType() {
		String type = currentProcess.getAttribute("Type");
		// A root process (no parent) with no Type attribute is reported as "startForm"; a child
		// with no Type returns null.
		if ((type == null)&&
				(currentProcess.getParent() == null)) {
			type = "startForm";
		}
		return type;
	}
	
	/**
	 * Shows dialog
	 */
	public void showDialog() {
		dialog.setVisible(true);
	}
	
	/**
	 * Returns desired action option to perform
	 * <br> OK button press will yield the returned value from {@link FormConversionDialog#getSelectedValue()}
	 * <br> Cancel button press will return {@link FormConversionDialogAdapter#CONVERT_NONE}
	 * @return action option value
	 */
	public int getDesiredAction() {
		// Example: after Cancel this returns 0 (CONVERT_NONE) whatever the dialog still shows as
		// selected.
		if (isOkOptionSelected) {
			return dialog.getSelectedValue();
		}else {
			return CONVERT_NONE;
		}
	}
}
