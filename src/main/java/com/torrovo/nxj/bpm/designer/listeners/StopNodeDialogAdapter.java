/*
 * Renames the status behind a stop figure in the current drawing panel. showDialog records the
 * figure and its label and opens a new dialog. On OK the status id is found by the parent
 * process's label path plus the old label, and the tree node is found by the old label. When the
 * label changed and is unique in the process, a new Status with the same id replaces the old one
 * in the tree, the figure and the mediation map.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.ProcessMediation;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.graphics.StopFig;
import com.torrovo.nxj.bpm.designer.graphics.EditStopNodeDialog;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.Status;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class StopNodeDialogAdapter implements ActionListener 
{ 
	protected EditStopNodeDialog dialog;
	protected DesignerFrameListener designerFrameListener;
	protected StopFig slf;
	protected String oldLabel;
	/**
	 * Maps status label paths to BPMObjectId values; each constructLabelPathMap call replaces it
	 * with a fresh map.
	 */
	protected Map labelPathMap = new TreeMap();
    
	public StopNodeDialogAdapter(DesignerFrameListener designerFrameListener) 
	{
		this.designerFrameListener = designerFrameListener;    	   
	}

	/**
	 * A new dialog is built on each call. The old label is captured here so OK can still find the
	 * status by it.
	 */
	public void showDialog(Map processMediationMap, StopFig slf, ProcessTree tree) 
	{
		if(dialog != null) dialog = null;    	  
		dialog = new EditStopNodeDialog(DesignerFrameListener.getFrame(),true,this);	
		String title = null;
		title = DesignerMsg.getMessage("edit_stop_title");
		dialog.setLabel(slf.getLabel());
		oldLabel = slf.getLabel();
		this.slf = slf;
        
		dialog.setVisible(true);
	}

	public void actionPerformed(ActionEvent e) 
	{
		String actionCommand = e.getActionCommand();
		if (actionCommand.equals("OK")) { doButtonOKAction();}
	}
	private void doButtonOKAction() 
	{
		String newLabel = dialog.getLabel();

		//Make sure the name is valid
		String error = ProcessMediation.isValidLabel(newLabel);
		if (error != null) {
			JOptionPane.showMessageDialog(dialog,error,
					DesignerMsg.getMessage("Error_title"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		DesignerGlobals.getProcessTree().getDrawingMediator();
		Map processMediationMap = DesignerGlobals.getProcessTree().getDrawingMediator().getProcessMediationMap();
		ProcessTree processTree = DesignerGlobals.getProcessTree();

		DefaultMutableTreeNode statusNode = null;
		DefaultMutableTreeNode processNode = null;
			
		Process parentProcess = (DesignerFrameListener.getCurrentDrawingPanel()).getProcessMediator().getProcess();
		BPMObjectId parentProcessId = new BPMObjectId(parentProcess.getId());
		LabelPath parentProcessLabelPath = ProcessMediation.getLabelPath(parentProcessId, processMediationMap);

		String strParentLabelPath = parentProcessLabelPath.toString();
		// Drops everything up to and including the first slash, so a/b becomes b; with no slash
		// indexOf gives -1 and the whole string is kept.
		strParentLabelPath = strParentLabelPath.substring(strParentLabelPath.indexOf("/") + 1);
            
		//fetch status based on status label path
		BPMObjectId statusId = null;
		constructLabelPathMap(parentProcess);
		String statusLabelPath = strParentLabelPath + "/" + oldLabel;

		// statusId stays null when the path is absent and is dereferenced below, so a status with
		// the old label must exist under this process.
		if(labelPathMap.containsKey(statusLabelPath)) statusId = (BPMObjectId)labelPathMap.get(statusLabelPath);

		processNode = processTree.getTreeNodeForProcess(parentProcess);
		// Child index 1 of the process node is its statuses group, whose children are searched for
		// the status carrying the old label.
		DefaultMutableTreeNode statusesNode = (DefaultMutableTreeNode)processNode.getChildAt(1);
		Enumeration eStatusSet = statusesNode.children();
		DefaultMutableTreeNode statusElementNode = null;

		while(eStatusSet.hasMoreElements())
		{
			statusElementNode = (DefaultMutableTreeNode)eStatusSet.nextElement();
			Status statusElement = (Status)statusElementNode.getUserObject();
			if(statusElement.getLabel().equals(oldLabel))
			{
				statusNode = statusElementNode;
				break;
			}
		}
		
		// The replacement reuses the looked-up id, so the figure, tree node and mediation map keep
		// referring to the same status.
		Status status = new Status();
		status.setId(statusId.toString());
		status.setLabel(newLabel);
		status.setProcess(parentProcessId);
		
		Process process = parentProcess;

		// An unchanged label skips the duplicate check and every update, but the dialog still
		// closes and the panel is still marked for saving.
		if (!oldLabel.equals(newLabel)) 
		{
			if (ProcessMediation.containsStatus(process,status,newLabel,processMediationMap)) 
			{
				String msg = DesignerMsg.getMessage("LabelAlreadyExistsError_fmt",new Object[] {DesignerMsg.getMessage("status_txt"),newLabel});
				JOptionPane.showMessageDialog(dialog,msg,DesignerMsg.getMessage("Error_title"),JOptionPane.ERROR_MESSAGE);
				return;
			}
			statusNode.setUserObject(status);
			DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
			treeModel.nodeChanged(statusNode);
			slf.setLabel(newLabel);
			slf.setStatus(status);
			// The old entry is removed by id before the replacement is added under that same id.
			processTree.getDrawingMediator().removeFromProcessMediationMap(new BPMObjectId(status.getId()));
			processTree.getDrawingMediator().addToProcessMediationMap(status);
		}
		dialog.setVisible(false);
		dialog.dispose();
        
		DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
		
		// Rebuilt after the rename so labelPathMap holds the new label path.
		constructLabelPathMap(parentProcess);
	}
    
	/**
	 * Returns null for a label with at least one non-whitespace character; null, empty or blank
	 * labels get the empty-label message.
	 */
	public static String isValidLabel(String label) 
	{
		if (label != null && label.trim().length() > 0) {return null;}
		return DesignerMsg.getMessage("LabelCannotBeEmpty_txt");
	}        

	/**
	 * Rebuilds labelPathMap from the given process's statuses, using the mediation map of the
	 * designer tree's drawing mediator.
	 */
	private void constructLabelPathMap(Process rootProcess)
	{
                
		(designerFrameListener.getTree()).getDrawingMediator().getProcessNavigator();
		Map map = (designerFrameListener.getTree()).getDrawingMediator().getProcessMediationMap();
		ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper(map);
		labelPathMap = new TreeMap();

		ProcessMediationPickerListener.addStatuses(rootProcess, mapper, map, labelPathMap);
	}
}
