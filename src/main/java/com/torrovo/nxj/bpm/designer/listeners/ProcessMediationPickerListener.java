/*
 * Fills a picker dialog with the label paths of process-mediation items (processes, statuses,
 * operands or policies) reachable from a root process. When OK is pressed, it writes the chosen
 * path and its id back into a parameter bean. showDialog picks a collector by the bean's data
 * type, and each collector walks the process tree, putting path-to-id entries into a TreeMap that
 * the dialog lists in sorted order. The static currentProcessId is read by the status, operand and
 * policy collectors to filter out unscoped items of other processes. doActionOK reads the map
 * built by the latest showDialog, so OK is only meaningful after a showDialog call.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.Designer;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.graphics.PolicyParameterGraphicBean;
import com.torrovo.nxj.bpm.designer.graphics.ProcessMediationPickerDialog;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.IdentifierMappingException;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.client.ProcessNavigator;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.util.ObjectDereferencingException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JDialog;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This listener is used to open a dialog when picking up Process Mediation items.
 */
public class ProcessMediationPickerListener implements ActionListener {

    /**
     * Source of the designer tree, whose drawing mediator supplies the process navigator and the
     * id-to-object map used by every showDialog call.
     */
    private DesignerFrameListener designerFrameListener;

    /**
     * Built once in the constructor and reused by every showDialog call; this listener is handed
     * to it as the first constructor argument.
     */
    private ProcessMediationPickerDialog dialog;

    /**
     * Keys are label path strings and values are BPMObjectIds; as a TreeMap it orders keys by
     * natural String order, so dialog items come out sorted.
     */
    private Map labelPathMap = new TreeMap();

    /**
     * Bean being edited: set by showDialog and written by doActionOK.
     */
    private PolicyParameterGraphicBean parameterBean;

    //when editing policy, the utilization type for the policy will restrict the selection.
    private static BPMObjectId currentProcessId;


    /**
     * Creates the dialog over the given parent dialog and keeps the frame listener for later
     * lookups.
     */
    public ProcessMediationPickerListener(JDialog parentDialog, DesignerFrameListener designerFrameListener) {
        dialog = new ProcessMediationPickerDialog(this, parentDialog, true);
        this.designerFrameListener = designerFrameListener;
    }

    /**
     * Uses the tree's root node as the starting process and matches the data type
     * case-insensitively, so "status" goes to addStatuses; any type other than Process, Status or
     * Operand falls to addPolicies.
     */
    public void showDialog(PolicyParameterGraphicBean parameterBean) {
        this.parameterBean = parameterBean;
        String dataType = parameterBean.getDataType();

        //Prepare the data needed for the dialog window.
        ProcessNavigator navigator = designerFrameListener.getTree().getDrawingMediator().getProcessNavigator();
        // The root node's user object is cast to Process, so the tree root is expected to hold
        // one.
        DefaultMutableTreeNode rootNode = designerFrameListener.getTree().getRootNode();
        Process rootProcess = (Process) rootNode.getUserObject();
        Map map = designerFrameListener.getTree().getDrawingMediator().getProcessMediationMap();
        // The mapper is built over the same map the collectors dereference against, so ids resolve
        // to label paths from one source.
        ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper(map);

        // A fresh map per opening keeps entries from an earlier data type or root out of this
        // list.
        labelPathMap = new TreeMap();

        //Check policy type and add items to the list
        if (dataType.equalsIgnoreCase("Process"))
            addProcesses(rootProcess, mapper, navigator, labelPathMap);
        else if (dataType.equalsIgnoreCase("Status"))
            addStatuses(rootProcess, mapper, map, labelPathMap);
        else if (dataType.equalsIgnoreCase("Operand"))
            addOperands(rootProcess, mapper, map, labelPathMap);
        else{
            // Fallback branch: any unrecognised data type lists policies.
            addPolicies(rootProcess, mapper, map, labelPathMap);
        }

        //Display the dialog
        dialog.addItems(labelPathMap.keySet());
        // The stored value is a label path string, so it preselects the matching key if the dialog
        // still lists it.
        if (parameterBean.getValue() != null) {
            dialog.setSelectedItem(parameterBean.getValue());
        }
        dialog.pack();

        dialog.show();
    }
    
    /**
     * Same as the other overload but with an explicit root; for Status it climbs through the
     * root's ancestors via addStatusesAncestor instead of descending into subprocesses.
     */
    public void showDialog(PolicyParameterGraphicBean parameterBean,Process rootProcess) {
        this.parameterBean = parameterBean;
        String dataType = parameterBean.getDataType();

        //Prepare the data needed for the dialog window.
        ProcessNavigator navigator = designerFrameListener.getTree().getDrawingMediator().getProcessNavigator();        
        Map map = designerFrameListener.getTree().getDrawingMediator().getProcessMediationMap();
        ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper(map);

        // Rebuilt here as in the other overload, so doActionOK resolves ids against this call's
        // items.
        labelPathMap = new TreeMap();

        //Check policy type and add items to the list
        if (dataType.equalsIgnoreCase("Process"))
            addProcesses(rootProcess, mapper, navigator, labelPathMap);
        else if (dataType.equalsIgnoreCase("Status"))
            addStatusesAncestor(rootProcess, mapper, map, labelPathMap);
        else if (dataType.equalsIgnoreCase("Operand"))
            addOperands(rootProcess, mapper, map, labelPathMap);
        else{
            addPolicies(rootProcess, mapper, map, labelPathMap);
        }

        //Display the dialog
        dialog.addItems(labelPathMap.keySet());
        if (parameterBean.getValue() != null) {
            dialog.setSelectedItem(parameterBean.getValue());
        }
        dialog.pack();

        dialog.show();
    }

    /**
     * Stores the selected path as the bean's value and looks up its id; a null selection clears
     * both the value and the id before the dialog is hidden and disposed.
     */
    private void doActionOK() {
        String lp = dialog.getSelectedItem();
        parameterBean.setValue(lp);
        if (lp != null) {
            // Lookup goes through labelPathMap as built by the most recent showDialog call.
            BPMObjectId id = (BPMObjectId) labelPathMap.get(lp);
            parameterBean.setProcessMediationObjectId(id);
        } else {
            parameterBean.setProcessMediationObjectId(null);
        }
        dialog.setVisible(false);
        dialog.dispose();
    }

    /**
     * Lists the root process and every descendant the navigator reports; the root id is added to
     * the returned set so it appears too.
     */
    public static void addProcesses(Process rootProcess, ClientIdToLabelPathMapper mapper, ProcessNavigator navigator, Map labelPathMap) {
        Set set = navigator.getDescendantProcesses(new BPMObjectId(rootProcess.getId()));
        set.add(new BPMObjectId(rootProcess.getId()));
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            BPMObjectId p = (BPMObjectId) iterator.next();
            try {
                // A mapping failure logs the error and skips just this id; the loop goes on with
                // the others.
                String lp = mapper.getLabelPath(p).getPath();

                Map map = DesignerGlobals.getDesignerFrameListener().getTree().getDrawingMediator().getProcessMediationMap();

                    Process process = (Process) p.dereference(Process.class, map);
                        // Keyed by label path, so two ids sharing a path leave only the one
                        // iterated last.
                        labelPathMap.put(lp, p);

            } catch (IdentifierMappingException e) {
                String msg = DesignerMsg.getMessage("ErrorCreatingProcessList_txt");
                Designer.logger.error(msg, e);

            }
        }
    }

    /**
     * Recursive depth-first collector. A process whose Type attribute is "decision" contributes
     * none of its own statuses, and decision subprocesses are skipped together with their whole
     * subtree.
     */
    public static void addStatuses(Process process, ClientIdToLabelPathMapper mapper, Map map, Map labelPathMap) {
        // Null when currentProcessId is unset or absent from the map, in which case no scope
        // filtering applies.
        Process policyProcess = (Process)map.get(currentProcessId);
        // Decision Process doesn't have own Status
		if(!"decision".equals(process.getAttribute("Type"))){
			Iterator iterator = process.getStatuses().iterator();
			while (iterator.hasNext()) {
				BPMObjectId id = (BPMObjectId) iterator.next();
				if (id == null) continue;

				com.torrovo.nxj.bpm.engine.processMediation.Status status = (com.torrovo.nxj.bpm.engine.processMediation.Status) map.get(id);
				// Compares by identity: with policy process P set and child C holding status s, s
				// is listed only if its scope flag is true; statuses of P itself are always kept.
				if (policyProcess != null && process != policyProcess && !status.getScope()) continue;
				LabelPath labelPath = null;
				try {
					labelPath = mapper.getLabelPath(id);
				} catch (IdentifierMappingException e) {
					String msg = DesignerMsg.getMessage("NoLabelPathForId_fmt", new Object[]{id});
					Designer.logger.error(msg);
					continue;
				}
				// Ids the mapper resolves to no path are left out rather than stored under a null
				// key.
				if (labelPath == null) continue;
				labelPathMap.put(labelPath.getPath(), id);
			}
		}//end if process type

		// Descends into each subprocess so nested statuses are gathered into the same shared
		// labelPathMap.
		Iterator i = process.getSubprocesses().iterator();
		while (i.hasNext()) {
			BPMObjectId processId = (BPMObjectId) i.next();
			if (processId == null) continue;
			Process subprocess = null;
			try {
				subprocess = (Process) processId.dereference(Process.class,map);
                String type = subprocess.getAttribute("Type");
                // A subprocess with no Type attribute is reported to standard output and the
                // logger, then skipped along with its descendants.
                if (type == null){
                    String errorMsg ="Can't recognize the type for this process, "+ subprocess.getLabel();
                    System.out.println(errorMsg);
                    Designer.logger.error(errorMsg);
                    continue;
                }
				else if (type.compareTo("decision")==0){
					continue;
				}
				if(subprocess == null){
					continue;
				}
			} catch (ObjectDereferencingException e) {
				// A subprocess id that cannot be dereferenced is logged, and only that branch is
				// dropped.
				String msg = DesignerMsg.getMessage("DeferencingIdError_fmt", new Object[]{processId});
				Designer.logger.error(msg);
				continue;
			}
			// Recursion continues with the same mapper, map and result map, so results accumulate
			// across all levels.
			addStatuses(subprocess, mapper, map, labelPathMap);
		}
	}

    /**
     * Follows the same walk as addStatuses, but a process's own operands are listed regardless of
     * its type; decision subprocesses are still skipped with their subtrees.
     */
    public static void addOperands(Process process, ClientIdToLabelPathMapper mapper, Map map, Map labelPathMap) {
        Process policyProcess = (Process)map.get(currentProcessId);
        Iterator iterator = process.getOperands().iterator();
        while (iterator.hasNext()) {
            BPMObjectId id = (BPMObjectId) iterator.next();
            if (id == null) continue;

            com.torrovo.nxj.bpm.engine.processMediation.Operand operand = (com.torrovo.nxj.bpm.engine.processMediation.Operand) map.get(id);
            // Same scope rule as for statuses: operands outside the policy process need a true
            // scope flag.
            if (policyProcess != null && process != policyProcess && !operand.getScope()) continue;
            LabelPath labelPath = null;
            try {
                labelPath = mapper.getLabelPath(id);
            } catch (IdentifierMappingException e) {
                String msg = DesignerMsg.getMessage("NoLabelPathForId_fmt", new Object[]{id});
                Designer.logger.error(msg);
                continue;
            }
            if (labelPath == null) continue;
            labelPathMap.put(labelPath.getPath(), id);
        }
        
        Iterator i = process.getSubprocesses().iterator();
        while (i.hasNext()) {
            BPMObjectId processId = (BPMObjectId) i.next();
            if (processId == null) continue;
            Process subprocess = null;
            try {
				subprocess = (Process)processId.dereference(Process.class,map);
                String type = subprocess.getAttribute("Type");
                if (type == null){
                    String errorMsg ="Can't recognize the type for this process, "+ subprocess.getLabel();
                    System.out.println(errorMsg);
                    Designer.logger.error(errorMsg);
                    continue;
                }
                else if (type.compareTo("decision")==0){
                    continue;
                }
				if(subprocess == null){
					continue;
				}
            } catch (ObjectDereferencingException e) {
                String msg = DesignerMsg.getMessage("DeferencingIdError_fmt", new Object[]{processId});
                Designer.logger.error(msg);
                continue;
            }
            addOperands(subprocess, mapper, map, labelPathMap);
        }

    }

    /**
     * Same walk again for policies. Each policy entry is read through the Status type to get its
     * scope flag.
     */
    public static void addPolicies(Process process, ClientIdToLabelPathMapper mapper, Map map, Map labelPathMap) {
        Process policyProcess = (Process)map.get(currentProcessId);
        Iterator iterator = process.getPolicies().iterator();
        while (iterator.hasNext()) {
            BPMObjectId id = (BPMObjectId) iterator.next();
            if (id == null) continue;
            LabelPath labelPath = null;
            Status policy = (Status) map.get(id);
            // Policies of other processes are listed only when scoped, if a policy process is set.
            if (policyProcess != null && process != policyProcess && !policy.getScope()) continue;
            try {
                labelPath = mapper.getLabelPath(id);
            } catch (IdentifierMappingException e) {
                String msg = DesignerMsg.getMessage("NoLabelPathForId_fmt", new Object[]{id});
                Designer.logger.error(msg);
                continue;
            }
            if (labelPath == null) continue;
            labelPathMap.put(labelPath.getPath(), id);
        }
        // Subprocess handling matches addOperands: untyped, decision-type and undereferenceable
        // subprocesses are skipped with their descendants.
        Iterator i = process.getSubprocesses().iterator();
        while (i.hasNext()) {
            BPMObjectId processId = (BPMObjectId) i.next();
            if (processId == null) continue;
            Process subprocess = null;
            try {
				subprocess = (Process)processId.dereference(Process.class,map);
                String type = subprocess.getAttribute("Type");
                if (type == null){
                    String errorMsg ="Can't recognize the type for this process, "+ subprocess.getLabel();
                    System.out.println(errorMsg);
                    Designer.logger.error(errorMsg);
                    continue;
                }
                else if (type.compareTo("decision")==0){
                    continue;
                }
				if(subprocess == null){
					continue;
				}
            } catch (ObjectDereferencingException e) {
                String msg = DesignerMsg.getMessage("DeferencingIdError_fmt", new Object[]{processId});
                Designer.logger.error(msg);
                continue;
            }
            addPolicies(subprocess, mapper, map, labelPathMap);
        }

    }

    /**
     * Only the exact, case-sensitive command "OK" is handled; any other command does nothing here.
     */
    public void actionPerformed(ActionEvent e) {
        String actionCmd = e.getActionCommand();
        if (actionCmd.compareTo("OK") == 0) {
            doActionOK();
        }

    }

    //used for policy type selection restriction

    public static void setCurrentProcessId(BPMObjectId id){
        // Static, so the value is shared by every instance and stays until set again.
        currentProcessId = id;
    }
                                   
    
    /**
     * Climbs from the given process up through getParent until it is null, adding each level's
     * statuses. Ancestors' statuses are kept only if scoped when a policy process is set. A
     * decision ancestor adds none of its own but the climb goes on past it.
     */
    public static void addStatusesAncestor(Process process, ClientIdToLabelPathMapper mapper, Map map, Map labelPathMap) {
            Process policyProcess = (Process)map.get(currentProcessId);
            // Decision Process doesn't have own Status
                    if(!"decision".equals(process.getAttribute("Type"))){
                            Iterator iterator = process.getStatuses().iterator();
                            while (iterator.hasNext()) {
                                    BPMObjectId id = (BPMObjectId) iterator.next();
                                    if (id == null) continue;

                                    com.torrovo.nxj.bpm.engine.processMediation.Status status = (com.torrovo.nxj.bpm.engine.processMediation.Status) map.get(id);
                                    if (policyProcess != null && process != policyProcess && !status.getScope()) continue;
                                    LabelPath labelPath = null;
                                    try {
                                            labelPath = mapper.getLabelPath(id);
                                    } catch (IdentifierMappingException e) {
                                            String msg = DesignerMsg.getMessage("NoLabelPathForId_fmt", new Object[]{id});
                                            Designer.logger.error(msg);
                                            continue;
                                    }
                                    if (labelPath == null) continue;
                                    labelPathMap.put(labelPath.getPath(), id);
                            }
                    }//end if process type

                    //Get the parent process and add statuses from the parent
                    BPMObjectId processId = process.getParent();
                    // The top process has no parent, which ends the recursion.
                    if (processId != null) {
                            Process parentProcess = null;
                            try {
                                    // If a parent cannot be dereferenced, the failure is logged
                                    // and the climb stops there, keeping what was already
                                    // collected.
                                    parentProcess = (Process)processId.dereference(Process.class,map);
                                    addStatusesAncestor(parentProcess, mapper, map, labelPathMap);
                            } catch (ObjectDereferencingException e) {
                                    String msg = DesignerMsg.getMessage("DeferencingIdError_fmt", new Object[]{processId});
                                    Designer.logger.error(msg);
                            }
                    }

            }
}
