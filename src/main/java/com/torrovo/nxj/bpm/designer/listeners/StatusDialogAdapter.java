/*
 * Edits a process status through one reusable EditStatusDialog, either renaming an existing status
 * or creating a new one in the process tree. A showDialog variant stores the status and its
 * context in fields and fills the dialog, and the OK command then validates the label and applies
 * it. When a DrawingMediator was supplied, the label must be unique within the owning process and
 * the tree is updated. A rename also relabels matching StopFig figures across the drawing panels
 * under the root process. Without a mediator only the status object changes, and every accepted
 * edit marks the current drawing panel as needing to be saved.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.ProcessMediation;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.graphics.StopFig;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.EditStatusDialog;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.Status;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class StatusDialogAdapter implements ActionListener {
    /**
     * Set by the showDialog variants and read by doButtonOKAction, so a showDialog call must come
     * before OK is handled.
     */
    protected Status status;
    protected EditStatusDialog dialog;
    protected DrawingMediator drawingMediator;
    protected ProcessTree processTree;
    /**
     * Read only when creating a new status with a mediator: when non-null it names the process
     * that receives the status, instead of the selected tree node.
     */
    protected Process parentProcess = null; 
    
    private DesignerFrameListener designerFrameListener;

    /**
     * The dialog is built once here and reused by every showDialog call.
     */
    public StatusDialogAdapter(DesignerFrameListener designerFrameListener) {
        dialog = new EditStatusDialog(DesignerFrameListener.getFrame(),
                                          true,this);
        dialog.setTitle(DesignerMsg.getMessage("statusDialog_title"));
        this.designerFrameListener = designerFrameListener;
    }

    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        if (actionCommand.equals("OK")) { doButtonOKAction();}
    }

    /**
     * An existing status shows its stored description and scope. A new one starts with an empty
     * description, scope true and the label field highlighted.
     */
    public void showDialog(Status status, 
                           DrawingMediator drawingMediator,
                           ProcessTree processTree,
                           boolean isNew, Process parentProcess) {
        
    	this.status = status;
        this.drawingMediator = drawingMediator;
        this.processTree = processTree;
        this.parentProcess = parentProcess;

        dialog.setLabel(status.getLabel());
        if (isNew == false) {
            dialog.setDescription(status.getDescription());
            dialog.setScope(status.getScope());
        }
        else {
            dialog.setDescription("");
            dialog.setScope(true);
            dialog.highlightLabelField();
        }
        dialog.setIsNew(isNew);

        dialog.setVisible(true);
    }

    /**
     * Same as the five-argument form with no parent process, so a new status is placed using the
     * selected tree node.
     */
    public void showDialog(Status status, 
                           DrawingMediator drawingMediator,
                           ProcessTree processTree,
                           boolean isNew){
        showDialog(status,drawingMediator,processTree,isNew,null);
    }
    
    /**
     * Without a mediator or tree, OK only updates the status fields and skips the uniqueness check
     * and tree changes; parentProcess keeps whatever an earlier call stored.
     */
    public void showDialog(Status status) {
        this.status = status;
        this.drawingMediator = null;
        this.processTree = null;

        dialog.setLabel(status.getLabel());
        dialog.setDescription(status.getDescription());
        dialog.setScope(status.getScope());
        dialog.setIsNew(false);

        dialog.setVisible(true);
    }

    /**
     * On a validation failure an error box is shown and the method returns with the dialog still
     * open and the status unchanged.
     */
    private void doButtonOKAction() {
        String label = dialog.getLabel();

        //Make sure the name is valid
        String error = ProcessMediation.isValidLabel(label);
        if (error != null) {
            JOptionPane.showMessageDialog(dialog,error,
			                      DesignerMsg.getMessage("Error_title"),
                                  JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        if (this.drawingMediator != null) {
            Map processMediationMap = this.drawingMediator.getProcessMediationMap();
            
            if (dialog.getIsNew() == false) {
                // For an existing status the selected node is the status itself. Its grandparent
                // is the process node, since the tree runs process, then a statuses group, then
                // statuses.
                DefaultMutableTreeNode statusNode = 
                    processTree.getSelectedNode();
                DefaultMutableTreeNode processNode = (DefaultMutableTreeNode)statusNode.getParent().getParent();
                Process process = (Process)processNode.getUserObject();

                // The status being edited is passed together with the new label, so a clash is
                // judged against the other statuses of the owning process.
                if (ProcessMediation.containsStatus(process,
                                                    status,
                                                    label,
                                                    processMediationMap)) {
                    String msg = DesignerMsg.getMessage
                        ("LabelAlreadyExistsError_fmt",
                         new Object[] {
                           DesignerMsg.getMessage("status_txt"),
                           label
                         });
                    JOptionPane.showMessageDialog(dialog,msg,
						                          DesignerMsg.getMessage("Error_title"),
                                                  JOptionPane.ERROR_MESSAGE);
                    return;
                }
                //Verify StatusFigs of parent useage if this status is renamed.
                String oldStatusLabel = status.getLabel();
                status.setLabel(label);
                statusNode.setUserObject(status);
                DefaultTreeModel treeModel = 
                    (DefaultTreeModel)processTree.getModel();
                // Notifies the tree model that the node changed, so the tree shows the new label.
                treeModel.nodeChanged(statusNode);
                {
                    //Check and change all parent process figures
                	Vector vDrawingPanels = new Vector();
                	DrawingPanel currentDrawingPanel = DesignerFrameListener.getCurrentDrawingPanel();
                	DrawingMediator dm = currentDrawingPanel.getDrawingMediator();
                	DrawingPanel rootDrawingPanel = null;
                	Component[] comAllParentDrawingPanel = DesignerGlobals.getDesignerFrameListener().getAllParentDrawingPanels();
                	String rootProcessId = processTree.getRootProcess().getId();
                	// Looks for the open parent drawing panel whose process is the root process;
                	// if none matches, no figures are relabelled.
                	for(int i=0;i<comAllParentDrawingPanel.length;i++)
                	{
                		DrawingPanel dp = (DrawingPanel)comAllParentDrawingPanel[i];
                		Process p = dp.getProcessMediator().getProcess(); 
                		if(p.getId().equals(rootProcessId))
                		{
                			rootDrawingPanel = dp;
                			break;
                		}
                	}
                	if(rootDrawingPanel != null)
                	{
	        			// Collects the root panel and the panels under it, then relabels each
	        			// StopFig that shows the old label and refers to this status's id. Stop
	        			// figures of other statuses that share the label keep it.
	        			DrawingMediator.getAllDrawingPanels(rootDrawingPanel,vDrawingPanels);
	        			if(vDrawingPanels.size()>0) 
	        			{
	        				for(int i=0;i<vDrawingPanels.size();i++)
	        				{
	        					DrawingPanel currentDrawingPanel1 = (DrawingPanel)vDrawingPanels.get(i);
	        					Enumeration eFigs = currentDrawingPanel1.getEditor().figs();
	        					while(eFigs.hasMoreElements())
	        					{
	        						Object figNode = eFigs.nextElement();
	        						if(figNode instanceof StopFig)
	        						{
	        							StopFig stopFig = (StopFig)figNode;
	        							if(stopFig.getLabel().equals(oldStatusLabel))
	        							{
	        								if(stopFig.getStatus() != null && stopFig.getStatus().getId().equals(status.getId()))
	        								{
	        									stopFig.setLabel(label);
	        								}	
	        							}
	        						}	
	        					}	
	        				}	
	        			}
            		}
                }
            }
            else {
                DefaultMutableTreeNode statusesNode = null;
                DefaultMutableTreeNode processNode = null;
                
                if (parentProcess != null) {
                    processNode = processTree.getTreeNodeForProcess(parentProcess);
                    // Child index 1 of a process node is its statuses group, the same level the
                    // existing-status branch reaches by going up two parents.
                    statusesNode = (DefaultMutableTreeNode)processNode.getChildAt(1);
                }
                else {
                    // Without a parent process the selected node must be the statuses group
                    // itself, with the process node as its parent.
                    statusesNode = processTree.getSelectedNode();
                    processNode = (DefaultMutableTreeNode)statusesNode.getParent();
                }
                
                Process process = (Process)processNode.getUserObject();

                if (ProcessMediation.containsStatus(process,
                                                    status,
                                                    label,
                                                    processMediationMap)) {
                    String msg = DesignerMsg.getMessage
                        ("LabelAlreadyExistsError_fmt",
                         new Object[] {
                           DesignerMsg.getMessage("status_txt"),
                           label
                         });

                    JOptionPane.showMessageDialog(dialog,msg,
						                          DesignerMsg.getMessage("Error_title"),
                                                  JOptionPane.ERROR_MESSAGE);
                    return;
                }
                
                status.setLabel(label);
                DefaultTreeModel treeModel = 
                    (DefaultTreeModel)processTree.getModel();
                // The new node goes in at its sorted position. The process and status are then
                // linked both ways by id, and the status is added to the mediation map so later
                // lookups find it.
                ProcessTree.doSortedTreeInsert(treeModel, statusesNode, 
                                  processTree.createNodeWithACL(status));
                //Add new status to process
                process.addStatus(new BPMObjectId(status.getId()));
                status.setProcess(new BPMObjectId(process.getId()));
                this.drawingMediator.addToProcessMediationMap(status);
            }
        }
        else {
            status.setLabel(label);
        }
        // Description and scope are copied in every branch that reaches here, including the one
        // without a mediator.
        status.setDescription(dialog.getDescription());
        status.setScope(dialog.getScope());
        dialog.setVisible(false);
        dialog.dispose();
        
        // Marks the current drawing panel as having unsaved changes.
        DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
    }
}
