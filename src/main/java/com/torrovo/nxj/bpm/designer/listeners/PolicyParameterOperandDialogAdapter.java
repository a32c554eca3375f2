/*
 * Runs a dialog that binds a policy parameter either to an existing operand of a process or to an
 * operand label typed by the user, and on confirmation creates or updates that operand in the
 * process mediation map and the designer tree. showDialog fills the process combo through
 * addProcesses, picks a default process from the tree selection, then shows the dialog. Combo
 * events reach actionPerformed, which refreshes the operand choices through addOperands or shows
 * the selected operand's value. processLabelPathMap and operandLabelPathMap turn the label paths
 * shown in the combos back into object ids; doOKAction reads both, so they must already hold the
 * entries for the current selections.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.Designer;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.ProcessMediation;
import com.torrovo.nxj.bpm.designer.graphics.PolicyParameterGraphicBean;
import com.torrovo.nxj.bpm.designer.graphics.PolicyParameterOperandDialog;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerOperand;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.client.ProcessNavigator;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.OperandLengthException;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.util.UniqueId;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Adapter class for Dialogs that manipulate parameter elements of Policies,
 * either constant values or Operands.  This Dialog is used via the 
 * PolicyDialogAdapter instance.
 *
 * @see com.torrovo.nxj.bpm.designer.listeners.PolicyDialogAdapter
 */
public class PolicyParameterOperandDialogAdapter implements ActionListener {

    private PolicyDialogAdapter policyDialogAdapter;
    private PolicyParameterGraphicBean parameterBean;
    /**
     * Maps each process label path offered in the process combo to its BPMObjectId; addProcesses
     * replaces the whole map on each call.
     */
    private Map processLabelPathMap = new HashMap();
    /**
     * Maps each operand label path offered in the operand combo to its id, covering the process's
     * own operands and its ancestors' scoped ones; addOperands replaces the map only when it
     * reaches a known process.
     */
    private Map operandLabelPathMap = new HashMap();
    private PolicyParameterOperandDialog dialog;
    private DesignerFrameListener designerFrameListener;
	/**
	 * When true, showDialog ignores the tree selection and defaults to the root process;
	 * showDialog resets it to false each time.
	 */
	private boolean ownerIsSwimLane = false;

    /**
     * Creates a new instance with the associated PolicyDialogAdapter instance.
     * @param policyDialogAdapter PolicyDialogAdapter for this instance
     * @param editProcessDialog The parent dialog of this Dialog
     * @param designerFrameListener The DesignerFrameListener for this instance
     * @see com.torrovo.nxj.bpm.designer.listeners.PolicyDialogAdapter
     */
    public PolicyParameterOperandDialogAdapter(PolicyDialogAdapter policyDialogAdapter, 
    										   JDialog editProcessDialog, 
											   DesignerFrameListener designerFrameListener) {
        this.policyDialogAdapter = policyDialogAdapter;
        // The dialog is built once per adapter and handed this instance, and actionPerformed
        // handles the JButton and JComboBox events it raises.
        this.dialog = new PolicyParameterOperandDialog(this,editProcessDialog,true);
        this.designerFrameListener = designerFrameListener;
    }

    /**
     * Displays the Dialog for a Parameter.
	 * @param parameterBean The PolicyParameterGraphicBean for this Dialog
     * @param newPolicy Whether this Policy is a new instance.
     */
    public void showDialog(PolicyParameterGraphicBean parameterBean, boolean newPolicy) {
        this.parameterBean = parameterBean;
        // Filling the process combo and processLabelPathMap first lets the setProcess calls below
        // select an entry that exists.
        addProcesses();
        Map map = designerFrameListener.getTree().getDrawingMediator().getProcessMediationMap();
        
        dialog.setParameterName(parameterBean.getName());
        String operandLabelPath = parameterBean.getOperandLabelPath();
        // For an existing binding the process is everything before the last '/'; for example
        // "Order/Ship/qty" gives process "Order/Ship". A path with no '/' gives an empty process.
        if(operandLabelPath != null) {
            int index = operandLabelPath.lastIndexOf("/");
            String process = "";
            if(index >= 0) {
                process = operandLabelPath.substring(0,index);
            }
            // The operand keeps the full path, because addOperands puts full label paths into the
            // operand combo.
            String operand = operandLabelPath;
            dialog.setProcess(process);
            dialog.setOperand(operand);
        } else {

			DefaultMutableTreeNode processNode =null;
			// For a new policy the selected tree node is taken as the policies node. With no
			// selection getSelectionPath returns null, the NullPointerException is caught, and the
			// root's policies node is used instead.
			if(newPolicy) {
				DefaultMutableTreeNode policiesNode;
				try {
					policiesNode = (DefaultMutableTreeNode)designerFrameListener.getTree().getSelectionPath().getLastPathComponent();
				} catch (NullPointerException npe) {
					policiesNode = designerFrameListener.getTree().getPoliciesNode(designerFrameListener.getTree().getRootNode());
				}
				processNode = (DefaultMutableTreeNode)policiesNode.getParent();

				// A null parent means the chosen node sits at the tree root, so the root process
				// node becomes the default.
				if(processNode == null)  {


					DefaultMutableTreeNode policyNode = (DefaultMutableTreeNode)designerFrameListener.getTree().getSelectionPath().getLastPathComponent();
					processNode = designerFrameListener.getTree().getRootNode();
				}

			}
			else {
				// For an existing policy the selected node is the policy itself, and its
				// grandparent (policy, then policies node, then process) is the owning process.
				DefaultMutableTreeNode policyNode = (DefaultMutableTreeNode)designerFrameListener.getTree().getSelectionPath().getLastPathComponent();
				processNode = (DefaultMutableTreeNode)policyNode.getParent().getParent();	
			}

			if(ownerIsSwimLane) {
				processNode = designerFrameListener.getTree().getRootNode();
				ownerIsSwimLane = false;
			}

            // The process node's user object must be a Process. When no label path is found for
            // it, the process combo keeps whatever selection it had.
            Process process  = (Process)processNode.getUserObject();
            LabelPath labelPath = ProcessMediation.getLabelPath(new BPMObjectId(process.getId()),map);
            if(labelPath != null) {
                dialog.setProcess(labelPath.getPath());
            }
        }
        // Both branches show the value already stored in the bean.
        dialog.setValue(parameterBean.getValue());
        dialog.pack();
        dialog.show();
		ownerIsSwimLane = false;
    }


    /**
     * Adds processes to the dialog that figures out what process to operate on.
     * The processes that are returned include the current process and the descendants of the current process.
     * Sibling processes are not included.
     */
    public void addProcesses() {
        // The root process and all its descendants are offered, so every process of the drawing
        // can be chosen. The root id is added to the set returned by the navigator.
        ProcessNavigator navigator = designerFrameListener.getTree().getDrawingMediator().getProcessNavigator();
        DefaultMutableTreeNode rootNode = designerFrameListener.getTree().getRootNode();
        Process rootProcess = (Process)rootNode.getUserObject();
        Set set  = navigator.getDescendantProcesses(new BPMObjectId(rootProcess.getId()));
        set.add(new BPMObjectId(rootProcess.getId()));
        Map map = designerFrameListener.getTree().getDrawingMediator().getProcessMediationMap();
        // The TreeSet sorts the label paths and drops duplicates. processLabelPathMap uses the
        // same path keys, so a repeated path keeps the id stored last.
        TreeSet treeSet = new TreeSet();
        processLabelPathMap = new HashMap();
        Iterator iterator = set.iterator();
        while(iterator.hasNext()) {
            BPMObjectId p = (BPMObjectId)iterator.next();
            // Null ids and ids with no label path in the mediation map are skipped, and neither
            // combo nor map receives them.
            if(p == null) continue;
            LabelPath labelPath = ProcessMediation.getLabelPath(p,map);
            if(labelPath == null) continue;
            String lp = labelPath.getPath();
            processLabelPathMap.put(lp,p);
            treeSet.add(lp);
        }
        dialog.setProcesses(treeSet);
    }



    /**
     * Adds operands to the dialog given a process id.
	 * @param processId The id of the Process whose Operands are added
     */
    private void addOperands(BPMObjectId processId) {
        
        // An unknown or null process returns before operandLabelPathMap is replaced or setOperands
        // is called, so the previous operand list stays in place.
        if(processId == null) return;

        Map processMediationMap = designerFrameListener.getTree().getDrawingMediator().getProcessMediationMap();
        Process process  = ProcessMediation.getProcess(processId,processMediationMap);
        if(process == null) return;

        // The process's own operands are listed whatever their scope. The label tested is the last
        // path segment; for example "Order/qty" is tested as "qty".
        Iterator iterator = process.getOperands().iterator();
        TreeSet treeSet = new TreeSet();
        operandLabelPathMap = new HashMap();
        while(iterator.hasNext()) {
            BPMObjectId id = (BPMObjectId)iterator.next();
            Operand operand = ProcessMediation.getOperand(id,processMediationMap);
            if(operand == null) continue;
            LabelPath labelPath = ProcessMediation.getLabelPath(id,processMediationMap);
            if(labelPath == null) continue;
            String lp = labelPath.getPath();
            int index = lp.lastIndexOf("/");
            String operandLabel = null;
            if(index < 0) {
                operandLabel = lp;
            } else {
                operandLabel = lp.substring(index+1);
            }
            // Labels equal to "Drawing", or starting with OPERAND_PREFIX or "BPM:Operand Meta
            // Data" after trimming, are never offered. doOKAction rejects the first two forms when
            // they are typed.
            if(operandLabel.trim().equals("Drawing")) continue;
            if(operandLabel.trim().indexOf(DesignerPolicy.OPERAND_PREFIX) == 0) continue;
            if(operandLabel.trim().indexOf("BPM:Operand Meta Data") == 0) continue;
            treeSet.add(lp);
            operandLabelPathMap.put(lp,id);
        }

        // now add any ancestors that have scoped operands
        BPMObjectId parentProcessId = process.getParent();
        // Walks up the parent chain until a process has no parent or cannot be found. Only
        // operands whose getScope() is true are inherited from each ancestor.
        while(parentProcessId != null) {
            process = ProcessMediation.getProcess(parentProcessId,processMediationMap);
            if(process == null) break;
            iterator = process.getOperands().iterator();
            while(iterator.hasNext()) {
                BPMObjectId id = (BPMObjectId)iterator.next();
                if(id == null) continue;
                Operand operand = ProcessMediation.getOperand(id,processMediationMap);
                if(operand == null) continue;
                // Only add the Operand if it is scoped.
                if(!operand.getScope()) continue;
                LabelPath labelPath = ProcessMediation.getLabelPath(id,processMediationMap);
                if(labelPath == null) continue;
                String lp = labelPath.getPath();
                int index = lp.lastIndexOf("/");
                String operandLabel = null;
                if(index < 0) {
                    operandLabel = lp;
                } else {
                    operandLabel = lp.substring(index+1);
                }
                if(operandLabel.trim().equals("Drawing")) continue;
                if(operandLabel.trim().indexOf(DesignerPolicy.OPERAND_PREFIX) == 0) continue;
                if(operandLabel.trim().indexOf("BPM:Operand Meta Data") == 0) continue;
                treeSet.add(lp);
                operandLabelPathMap.put(lp,id);
            }
            parentProcessId = process.getParent();
        }

        // One sorted set holding the own and inherited operands replaces the operand combo's
        // entries.
        dialog.setOperands(treeSet);
    }


    /**
     * Does the 'ok' Action for this Dialog
     */
    private void doOKAction() {
        // A blank operand closes the dialog and leaves the bean unchanged.
        String operandLabelPath = dialog.getOperand();
        if(operandLabelPath == null || operandLabelPath.trim().length() <= 0) {
            dialog.setVisible(false);
            dialog.dispose();
            return;
        }
        String processLabelPath = dialog.getProcess();

        String value = dialog.getValue();

        Map processMediationMap = designerFrameListener.getTree().getDrawingMediator().getProcessMediationMap();


        // First see if it is an Operand that has already been created (path will include a '/')
        if(operandLabelPath.indexOf("/") >= 0) {
            BPMObjectId operandId = (BPMObjectId)operandLabelPathMap.get(operandLabelPath);
            // A path missing from operandLabelPathMap shows an error but leaves the dialog open so
            // the choice can be corrected.
            if(operandId == null) {
                String msg = DesignerMsg.getMessage("CouldNotGetElementForLabelPath_fmt",new Object[]{DesignerMsg.getMessage("operand_txt"),operandLabelPath});
                JOptionPane.showMessageDialog(dialog,msg,DesignerMsg.getMessage("Error_title"),JOptionPane.ERROR_MESSAGE);
                return;             
            }
            
            // The bean's operand id and path are set before the operand is fetched and its value
            // applied. A failure below therefore leaves these two set while the bean's value stays
            // as it was.
            parameterBean.setOperand(operandId); //Set Operand object id in ParameterBean
            parameterBean.setOperandLabelPath(operandLabelPath); //Set Label Path in ParameterBean
            
            Operand  operand = ProcessMediation.getOperand(operandId,processMediationMap);
            if(operand == null) {
                String msg = DesignerMsg.getMessage("ErrorGettingObject_fmt",new Object[]{DesignerMsg.getMessage("operand_txt"),operandLabelPath});
                JOptionPane.showMessageDialog(dialog,msg,DesignerMsg.getMessage("Error_title"),JOptionPane.ERROR_MESSAGE);
                dialog.setVisible(false);
                dialog.dispose();
                return;
            }
            
            try {
                // OperandLengthException reports a value the operand will not accept as too long;
                // the message is shown and the dialog closes.
                operand.setIndexValue(value);
            }catch(OperandLengthException e) {
                String msg = DesignerMsg.getMessage("OperandValueSize_txt");
                JOptionPane.showMessageDialog(dialog,msg,DesignerMsg.getMessage("Error_title"),JOptionPane.ERROR_MESSAGE);
                dialog.setVisible(false);
                dialog.dispose();
                return;
            }
            
            // After a successful setIndexValue the bean's value matches the operand's.
            parameterBean.setValue(value);
            
        } else { // Operand not created yet, if exists, then used this instance, if not, create new

            // Reserved labels are refused with the dialog left open, so the user can type another
            // label.
            if(operandLabelPath.trim().equals("Drawing")) {
                String msg = DesignerMsg.getMessage("LabelIsNotDrawing_fmt",new Object[]{DesignerMsg.getMessage("operand_txt")});
                JOptionPane.showMessageDialog(dialog,msg,DesignerMsg.getMessage("Error_title"),JOptionPane.ERROR_MESSAGE);
                return;
            }
            if(operandLabelPath.trim().indexOf(DesignerPolicy.OPERAND_PREFIX) == 0) {
                String msg = DesignerMsg.getMessage("LabelBeginRestriction_fmt",new Object[]{DesignerMsg.getMessage("operand_txt"),DesignerPolicy.OPERAND_PREFIX});
                JOptionPane.showMessageDialog(dialog,msg,DesignerMsg.getMessage("Error_title"),JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The selected process path is resolved through processLabelPathMap. A miss is logged
            // and the dialog closes.
            BPMObjectId processId = (BPMObjectId)processLabelPathMap.get(processLabelPath);
            if(processId == null) {
                String msg = DesignerMsg.getMessage("CouldNotGetElementForLabelPath_fmt",new Object[]{DesignerMsg.getMessage("process_txt"),processLabelPath});
                JOptionPane.showMessageDialog(dialog,msg,DesignerMsg.getMessage("Error_title"),JOptionPane.ERROR_MESSAGE);
                Designer.logger.error(msg);
                dialog.setVisible(false);
                dialog.dispose();
                return;
            }
            Process process = ProcessMediation.getProcess(processId,processMediationMap);
            if(process == null) {
                String msg = DesignerMsg.getMessage("ErrorCreatingObject_fmt",new Object[]{DesignerMsg.getMessage("process_txt"),processLabelPath});
                JOptionPane.showMessageDialog(dialog,msg,DesignerMsg.getMessage("Error_title"),JOptionPane.ERROR_MESSAGE);
                dialog.setVisible(false);
                dialog.dispose();
                return;
            }

            BPMObjectId operandId = null;
            // When the process has no operand with this label, a new DesignerOperand with a fresh
            // UniqueId is made. Its value is set first, so a length error returns before the
            // operand is attached to the process or put in the map.
            if(!ProcessMediation.containsOperand(process,operandLabelPath,processMediationMap)) {
                DesignerOperand operand = new DesignerOperand();
                operandId = new BPMObjectId(UniqueId.getId());
                operand.setId(operandId.getId());
                operand.setLabel(operandLabelPath);
                
                try {
                    operand.setIndexValue(value);
                }catch(OperandLengthException e) {
                    String msg = DesignerMsg.getMessage("OperandValueSize_txt");
                    JOptionPane.showMessageDialog(dialog,msg,DesignerMsg.getMessage("Error_title"),JOptionPane.ERROR_MESSAGE);
                    dialog.setVisible(false);
                    dialog.dispose();
                    return;
                }
                
                // The new operand is scoped, which lets addOperands list it for descendant
                // processes. It is linked both ways: the process lists its id, and the operand
                // points back to the process.
                operand.setScope(true);
                process.addOperand(operandId);
                operand.setProcess(processId);
                processMediationMap.put(operandId, operand);

                // now we will update the tree with the new Operand
                DefaultMutableTreeNode processNode = designerFrameListener.getTree().getTreeNodeForProcess(process);
                // At this point the operand is already in the process and the mediation map; a
                // missing tree node only skips the tree update.
                if(processNode == null) {
                    String msg = DesignerMsg.getMessage("ErrorCreatingObject_fmt",new Object[]{DesignerMsg.getMessage("operand_txt"),operandLabelPath});
                    JOptionPane.showMessageDialog(dialog,msg,DesignerMsg.getMessage("Error_title"),JOptionPane.ERROR_MESSAGE);
                    msg = DesignerMsg.getMessage("CouldNotGetElementForLabelPath_fmt",new Object[]{processLabelPath});
                    Designer.logger.error(msg);
                    dialog.setVisible(false);
                    dialog.dispose();
                    return;
                }
                // The new node is placed under the process's operands node through the tree's
                // DefaultTreeModel.
                DefaultMutableTreeNode operandsNode = designerFrameListener.getTree().getOperandsNode(processNode);
                DefaultMutableTreeNode operandNode = designerFrameListener.getTree().createNodeWithACL(operand);
                DefaultTreeModel treeModel = (DefaultTreeModel)designerFrameListener.getTree().getModel();
                ProcessTree.doSortedTreeInsert(treeModel,operandsNode,operandNode);
            } else {
                // An operand with the same label is reused and only its value is updated. If the
                // lookup returns null, operandId stays null and the bean is given a null operand.
                Operand operand = ProcessMediation.getOperandUsingLabel(process,operandLabelPath,processMediationMap);
                if(operand != null) {
                    operandId = new BPMObjectId(operand.getId());
                    try {
                        operand.setIndexValue(value);
                    }catch(OperandLengthException e) {
                        String msg = DesignerMsg.getMessage("OperandValueSize_txt");
                        JOptionPane.showMessageDialog(dialog,msg,DesignerMsg.getMessage("Error_title"),JOptionPane.ERROR_MESSAGE);
                        dialog.setVisible(false);
                        dialog.dispose();
                        return;
                    }
                }
            }

            // The stored path joins the process path and the label, so "Order" and "qty" give
            // "Order/qty". This is the form showDialog later splits at its last '/'.
            parameterBean.setOperandLabelPath(processLabelPath+"/"+operandLabelPath); 
            parameterBean.setOperand(operandId);
            parameterBean.setValue(value);
        }
        // The dialog closes here only after the bean has been updated.
        dialog.setVisible(false);
        dialog.dispose();
    }

    /**
     * Handles a new Process that has been selected.  The new selected Process is set in the Dialog for Operands
     */
    private void doProcessChanged() {
        if(dialog != null) {
            String lp = dialog.getProcess();
            // A process path not in the map yields null, and addOperands then leaves the operand
            // list unchanged.
            BPMObjectId id = (BPMObjectId)processLabelPathMap.get(lp);
            addOperands(id);
        }
    }


    /**
     * Handles a new Operand that has been selected.  The value of the newly selected Operand is displayed
     */
    private void doOperandChanged() {
        if(dialog != null) {
            String lp = dialog.getOperand();
            // A blank selection clears the value field.
            if(lp == null || lp.length() <= 0) {
                dialog.setValue("");
                return;
            }
            // A label without '/' is a typed constant or new operand name, so the bean's stored
            // value is shown again.
            if(lp.indexOf("/") < 0) { // it is a constant, set value to original value
                dialog.setValue(parameterBean.getValue());
                return;
            }
            // A full path shows the current index value of the matching operand, or an empty field
            // if the id or operand cannot be found.
            BPMObjectId id  = (BPMObjectId)operandLabelPathMap.get(lp);
            if(id == null) {
                dialog.setValue("");
                return;
            }
            Map processMediationMap = designerFrameListener.getTree().getDrawingMediator().getProcessMediationMap();
            Operand operand = ProcessMediation.getOperand(id,processMediationMap);
            if(operand == null) {
                dialog.setValue("");
                return;
            }
            dialog.setValue(operand.getIndexValue());
        }
    }

    /**
     * Implements the ActionListener interface and processes Actions for this Dialog.
	 * @param event The ActionEvent that needs to be listened to
     */
    public void actionPerformed(ActionEvent event) {
        String actionCommand = event.getActionCommand();
        // Every JButton event is treated as OK. Combo events are dispatched on their action
        // command, and other commands are ignored.
        if(event.getSource() instanceof JButton) {
            // This is the 'ok' button
            doOKAction();
        }else if(event.getSource() instanceof JComboBox) {
            if(actionCommand.equals("processChanged"))
                doProcessChanged();
            else if(actionCommand.equals("selectedOperandChanged"))
                doOperandChanged();
        }
    }
}
