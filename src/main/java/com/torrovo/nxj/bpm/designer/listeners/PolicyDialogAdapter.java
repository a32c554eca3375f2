package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.Designer;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.PolicyParameterBean;
import com.torrovo.nxj.bpm.designer.ProcessMediation;
import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.graphics.DesignerFrame;
import com.torrovo.nxj.bpm.designer.graphics.EditPolicyDialog;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerTimerSpec;
import com.torrovo.nxj.bpm.designer.util.OrderedMap;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.client.ProcessNavigator;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.i18n.Localizer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Listens to the events of the Edit Policy dialog (OK, refresh and combo box
 * changes) and copies the dialog values into the edited policy.
 * Default values that appear in the dialog for policies are set/loaded here as well.
 */
public class PolicyDialogAdapter implements ActionListener  {

    protected EditPolicyDialog dialog;
    protected DesignerPolicy policy;
    protected HashMap processLabelPathMap = new HashMap();
    /**
     * Maps a status label path to its id, with "---" mapped to null. It is rebuilt by addStatuses.
     */
    protected HashMap statusLabelPathMap = new HashMap();
    /**
     * Stays null until addOperandSources has run for a resolvable process.
     */
    protected HashMap operandLabelPathMap = null;
    /**
     * Static and shared by every instance; loadPredefinedPolicies replaces it.
     */
    protected static Map predefinedPolicies = new TreeMap();
    protected PolicyParameterOperandDialogAdapter operandDialogAdapter;
    protected DrawingMediator drawingMediator;
    protected ProcessTree processTree;

    private DesignerFrameListener designerFrameListener;


    //****************************************************************************
    // Create variables that map localized values to static values.
    //****************************************************************************
    private static Map map_sourceType = new HashMap();
    private static Map map_languages = new HashMap();
    private static Map map_events = new HashMap();

    // temporary variable used to process selected labelpath for Process, Operand, Status data types
    private Map labelPathMap = new TreeMap();

    // ****************************************************************************

    public static final String PROCESS_OBJECT_SERVICE = "ProcessObjectService";
    public static final String PROCESS_COMMAND_SERVICE = "ProcessCommandService";
    public static final String TIMER_SERVICE = "TimerService";
    public static final String DEFAULT_LANGUAGE = "java";
    public static final String TIMER_EVENT = "TimerExpired";
    public static final String ACL_UPDATED = "AclUpdated";
    public static final String OPERAND_UPDATED = "OperandUpdated";
    public static final String STATUS_ADDITION = "StatusAddition";
    public static final String STATUS_REMOVAL = "StatusRemoval";
    public static final String PROCESS_STARTED = "ProcessStarted";
    public static final String PROCESS_FINISHED = "ProcessFinished";

	/**
	 * Construct a PolicyDialogAdapter with the given parent frame listener.
	 *
	 * @param designerFrameListener the non-null frame within which the policy dialog
     * will appear
	 */
	public PolicyDialogAdapter(DesignerFrameListener designerFrameListener) {
        String title;

        // source code types: 1 = class name, 2 = URL, 3 = source code, 4 = NXJ class
        title = DesignerMsg.getMessage("dialog_editor_policy_sourceType_className_txt");
        // Keys are localized display texts, so two source types with the same translation collapse
        // into one entry. The maps are static, so each construction overwrites the same keys
        // again.
        map_sourceType.put(title, new Integer(Policy.SOURCE_CLASSNAME));
        title = DesignerMsg.getMessage("dialog_editor_policy_sourceType_url_txt");
        map_sourceType.put(title, new Integer(Policy.SOURCE_URL));
        title = DesignerMsg.getMessage("dialog_editor_policy_sourceType_sourceCode_txt");
        map_sourceType.put(title, new Integer(Policy.SOURCE_INTERPRETED));
        title = DesignerMsg.getMessage("dialog_editor_policy_sourceType_NXJClass_txt");
        // 4 has no Policy constant here. doPolicySourceTypeChanged tests for it to show the NXJ
        // class combo.
        map_sourceType.put(title, new Integer(4));
        title = ResourceLoader.getMessage("dialog.editor.policy.language.java", "java");
        map_languages.put(title, "java");
        title = ResourceLoader.getMessage("dialog.editor.policy.language.jacl", "jacl");
        map_languages.put(title, "jacl");
        title = ResourceLoader.getMessage("dialog.editor.policy.language.javascript", "javascript");
        map_languages.put(title, "javascript");
        title = ResourceLoader.getMessage("dialog.editor.policy.language.jpython", "jpython");
        map_languages.put(title, "jpython");
        title = ResourceLoader.getMessage("dialog.editor.policy.language.netrexx", "netrexx");
        map_languages.put(title, "netrexx");

        title = ResourceLoader.getMessage("dialog.editor.policy.event.aclUpdated",ACL_UPDATED);
        map_events.put(title, ACL_UPDATED);
        title = ResourceLoader.getMessage("dialog.editor.policy.event.operandUpdated",OPERAND_UPDATED);
        map_events.put(title, OPERAND_UPDATED);
        title = ResourceLoader.getMessage("dialog.editor.policy.event.processStarted",PROCESS_STARTED);
        map_events.put(title, PROCESS_STARTED);
        title = ResourceLoader.getMessage("dialog.editor.policy.event.processFinished",PROCESS_FINISHED);
        map_events.put(title, PROCESS_FINISHED);
        title = ResourceLoader.getMessage("dialog.editor.policy.event.statusAddition",STATUS_ADDITION);
        map_events.put(title, STATUS_ADDITION);
        title = ResourceLoader.getMessage("dialog.editor.policy.event.statusRemoval",STATUS_REMOVAL);
        map_events.put(title, STATUS_REMOVAL);
        title = ResourceLoader.getMessage("dialog.editor.policy.event.timerExpired",TIMER_EVENT);
        map_events.put(title, TIMER_EVENT);
        title = ResourceLoader.getMessage("dialog.editor.policy.event.allEvents", "AllEvents");
        map_events.put(title, "AllEvents");

		// The dialog must exist before loadPredefinedPolicies and initializeDialog, which both
		// call into it.
		dialog = new EditPolicyDialog(DesignerFrameListener.getFrame(), true, this);

        dialog.setTitle(DesignerMsg.getMessage("policyDialog_title"));

        // set dialog listeners
        operandDialogAdapter = new PolicyParameterOperandDialogAdapter(this, dialog, designerFrameListener);
        dialog.setOperandDialogAdapter(operandDialogAdapter);

        ProcessMediationPickerListener processMediationPickerListener = new ProcessMediationPickerListener(dialog, designerFrameListener);
        dialog.setProcessMediationPickerListener(processMediationPickerListener);

        TimerDialogAdapter timerDialogAdapter = new TimerDialogAdapter(dialog, designerFrameListener);
        dialog.setTimerDialogAdapter(timerDialogAdapter);

        loadPredefinedPolicies();
        initializeDialog();

        // Assigned last. Only doOK and constructLabelPath read it, and both run after
        // construction.
        this.designerFrameListener = designerFrameListener;
	}

    // ****************************************************************************

    public void actionPerformed( ActionEvent e ) {
        // Every event must carry a non-null action command, since equals is called on it.
        String actionCommand = e.getActionCommand();


        if (actionCommand.equals("OK"))
            doOK();
        else if (actionCommand.compareTo("refresh") == 0)	 // refresh the list of policies
            dialog.refreshPolicyList();

        else {
            if (e.getSource() instanceof JComboBox) {
                if (actionCommand.equals("eventNameChanged")) {
                    doEventNameChanged();
                    // The default label combines event name and policy type, so it is recomputed
                    // after either one changes.
                    doSetDefaultName();
                } else if (actionCommand.equals("policyTypeChanged")) {
                    doPolicyTypeChanged();
                    doSetDefaultName();
                } else if (actionCommand.equals("policySourceTypeChanged")) {
                    doPolicySourceTypeChanged();
                }
            }
        }
    } // end actionPerformed

    /**
     * Validates the label and parameters, inserts or updates the tree node, then copies the dialog
     * fields to the policy. Every failed check shows an error and returns with the dialog still
     * open. By then, parameter beans from the dialog may already have had their object ids reset
     * in step 2.
     */
    private void doOK() {
        /*
         * 1. Validate that the label is valid and not used by another policy
         *
         * 2. Determine the policy type and validate its parameters
         *
         * 3. Add the policy to the tree or update its node
         *
         * 4. Copy the dialog fields to the policy
        */

        // 1. VALIDATE THAT LABEL IS NOT INVALID:
        String label = dialog.getLabel();

        /*  Report error message if label string is badly formatted */
        String error = ProcessMediation.isValidLabel(label);

        // isValidLabel returns null for a valid label, otherwise the error text.
        if (error != null) {
            JOptionPane.showMessageDialog(dialog, error, DesignerMsg.getMessage("Error_title"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        /* Report error message if label string belongs to some other object */
        if (processHasPolicyName(label)) {
            /* The label for this process already exists! */
            error = DesignerMsg.getMessage("PolicyExists_fmt", new Object[]{label});
            JOptionPane.showMessageDialog(dialog, error, DesignerMsg.getMessage("Error_title"), JOptionPane.ERROR_MESSAGE);
            return;
        }

		// 2. VALIDATE POLICY TYPE AND PARAMETERS:
		String policyType = null;

		// non-custom policy types will have a systemPolicyType defined
		// and should be outputted as such
		if (dialog.getSystemPolicyType() != null)
			policyType = dialog.getSystemPolicyType();
		else // custom
			policyType = dialog.getPolicyType();

        Map updatedParameterValues = new OrderedMap();

        // The template comes from ResourceLoader rather than from the static predefinedPolicies
        // copy, so it can be null. In that case the ASYNC handling at 430 is skipped.
        DesignerPolicy template = (DesignerPolicy)
                ResourceLoader.getPredefinedPolicies().get(policyType);
        Map parameterValues;
		// A Custom policy always saves an empty parameter map, whatever the dialog holds.
		if ( policyType.compareTo(DesignerPolicy.TYPE_CUSTOM) == 0 ) {

			parameterValues = new OrderedMap();
		} else {

            parameterValues = dialog.getParameterValues();

            // Resolve the label paths of Process, Operand and Status parameters to
            // object ids and write the updated parameter values back to the dialog.
            if (parameterValues != null) {
                Iterator param = parameterValues.keySet().iterator();
                while (param.hasNext()) {
                    Object key = param.next();

                    PolicyParameterBean bean = (PolicyParameterBean) parameterValues.get(key);
                    // A bean whose data type is null is never put into updatedParameterValues. It
                    // is therefore dropped from the dialog at 265 and from the policy at 492.
                    if (bean.getDataType() != null) {
                        if (bean.getDataType().equals("Process") || bean.getDataType().equals("Operand") || bean.getDataType().equals("Status")) {

                            /**
                             * reset processMediationObjectId = null, we will discover it below if we need to
                             */
                            bean.setProcessMediationObjectId(null);

                            // Get Label Path save to local variable
                            constructLabelPath(bean.getDataType());

                            // only a selected label path that is known gets an object id
                            if (bean.getValue() == null || bean.getValue().trim().equals("")) {
                            } else if (labelPathMap.containsKey(bean.getValue())) {
                                // lookup processMediationObjectId and store in bean.processMediationObjectId
                                BPMObjectId id = (BPMObjectId) labelPathMap.get(bean.getValue());
                                bean.setProcessMediationObjectId(id);
                            } else {
                                // when the object does not exist, no object id is set
                            }

                            updatedParameterValues.put(key, bean);
                        } else {

                            updatedParameterValues.put(key, bean);
                        }
                    }
                }

                // Writing back lets the dialog show the resolved ids and the beans that were
                // dropped.
                dialog.setParameterValues(updatedParameterValues);

                parameterValues = updatedParameterValues;

                // Validate that a status parameter depending on a Process parameter
                // refers to a status that is in scope of that process.
                if (policyType.equals(DesignerPolicy.TYPE_ADDSTATUS_THEN_END_PROCESS)) {
                    String strKey = null;
                    Object obj = null;
                    PolicyParameterBean parameterBean = null;
                    Iterator iParameters = parameterValues.keySet().iterator();
                    while (iParameters.hasNext()) {
                        strKey = (String) iParameters.next();
                        obj = parameterValues.get(strKey);
                        if (obj instanceof PolicyParameterBean) {
                            parameterBean = (PolicyParameterBean) obj;
                        }

                        PolicyParameterBean dependOnBean = null;
                        if (parameterBean.getDependOn() != null && !parameterBean.getDependOn().equals("")) {
                            String strProcess = null;
                            if (parameterValues.containsKey(parameterBean.getDependOn())) {
                                dependOnBean = (PolicyParameterBean) parameterValues.get(parameterBean.getDependOn());
                                if (dependOnBean.getDataType().equalsIgnoreCase("Process")) {
                                    strProcess = dependOnBean.getValue();
                                    // An empty Process value is accepted without checking the
                                    // dependent status.
                                    if (strProcess == null || strProcess.equals("")) {   // no Process value, it is okay.
                                    } else {
                                        DrawingMediator drawingMediator = DesignerFrameListener.getCurrentDrawingPanel().getDrawingMediator();
                                        BPMObjectId processId = dependOnBean.getProcessMediationObjectId();
                                        Process process = ProcessMediation.getProcess(processId, drawingMediator.getProcessMediationMap());

                                        // acquire map of the valid labelpaths for status in scope to this process.
                                        if (process != null) {
                                            BPMObjectId statusId = parameterBean.getProcessMediationObjectId();
                                            Status status = ProcessMediation.getStatus(statusId, drawingMediator.getProcessMediationMap());
                                            Map map = designerFrameListener.getTree().getDrawingMediator().getProcessMediationMap();
                                            ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper(map);
                                            Map processLabelPathMap = new TreeMap();
                                            /**
                                             * fill the map with the label paths of all statuses in scope for this process
                                             */
                                            ProcessMediationPickerListener.addStatusesAncestor(process, mapper, map, processLabelPathMap);
                                            // check - status in the map?
                                            if (status == null || !processLabelPathMap.containsValue(new BPMObjectId(status.getId()))) {
                                                String errorMessage = DesignerMsg.getMessage("error_policy_invalidParameter_txt");
                                                JOptionPane.showMessageDialog(dialog, errorMessage, DesignerFrame.APP_NAME, JOptionPane.ERROR_MESSAGE);
                                                Designer.logger.error(errorMessage);
                                                return;
                                            }
                                        } else {
                                            String errorMessage = DesignerMsg.getMessage("error_policy_invalidParameter_txt");
                                            JOptionPane.showMessageDialog(dialog, errorMessage, DesignerFrame.APP_NAME, JOptionPane.ERROR_MESSAGE);
                                            Designer.logger.error(errorMessage);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // For a predefined type whose template declares parameters, a null map from the dialog
            // is an error.
            if (template != null && (template.getParameters().isEmpty() == false)
                    && parameterValues == null) {
                String errorMessage = DesignerMsg.getMessage("error_policy_invalidParameter_txt");
                JOptionPane.showMessageDialog( dialog, errorMessage, DesignerFrame.APP_NAME,
                                               JOptionPane.ERROR_MESSAGE );
                Designer.logger.error(errorMessage);
                return;
            }
        }

        // 3. ADD POLICY TO THE TREE:
        // If along a policy create path, update the processMediationMap.
        if (drawingMediator != null) {
            Map processMediationMap = drawingMediator.getProcessMediationMap();

            if (dialog.getIsNew()) {
                DefaultMutableTreeNode policiesNode = null;
                Process parentProcess = null;
                if (policy.getProcess() != null) {
                    parentProcess = (Process) processMediationMap.get(policy.getProcess());
                    DefaultMutableTreeNode processNode = processTree.getTreeNodeForProcess(parentProcess);
                    // Assumes the Policies folder is the third child (index 2) of a process node.
                    policiesNode = (DefaultMutableTreeNode) processNode.getChildAt(2);
                } else {
                    // With no process on the policy, the selected node must be the Policies
                    // folder. Its parent node is then taken as the owning process.
                    policiesNode = processTree.getSelectedNode();
                    Object userObject = policiesNode.getUserObject();
                    if (!userObject.equals(ProcessTree.S_POLICIES)) {
                        String msg = Localizer.localizeWithParams("DesignerGUIMessages",
                                "UnableToLocateProcessObjectForPolicy.fmt",
                                ResourceLoader.getMessage("policy", "Policy"),
                                label);
                        JOptionPane.showMessageDialog(
                                dialog,
                                msg,
                                DesignerMsg.getMessage("Error_title"),
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    DefaultMutableTreeNode processNode = (DefaultMutableTreeNode) policiesNode.getParent();
                    parentProcess = (Process) processNode.getUserObject();
                }

                /* See if the process already contains the given policy label. */
                if (ProcessMediation.containsPolicy(parentProcess, policy, label, processMediationMap)) {
                    String msg = DesignerMsg.getMessage("LabelAlreadyExistsError_fmt",
                            new Object[]{DesignerMsg.getMessage("policy_txt"), label});
                    JOptionPane.showMessageDialog(
                            dialog,
                            msg,
                            DesignerMsg.getMessage("Error_title"),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The label is set before the node is created, so the inserted node carries the
                // new label.
                policy.setLabel(label);

                DefaultTreeModel treeModel = (DefaultTreeModel) processTree.getModel();
                ProcessTree.doSortedTreeInsert(treeModel, policiesNode, processTree.createNodeWithACL(policy));
                // The process and the policy are linked in both directions before the policy is
                // added to the process mediation map.
                parentProcess.addPolicy(new BPMObjectId(policy.getId()));
                policy.setProcess(new BPMObjectId(parentProcess.getId()));
                drawingMediator.addToProcessMediationMap(policy);
            } else {
                DefaultMutableTreeNode policyNode = processTree.getSelectedNode();
                // In edit mode the selected node is the policy. Its parent is the Policies folder
                // and its grandparent is the process.
                DefaultMutableTreeNode processNode = (DefaultMutableTreeNode) policyNode.getParent().getParent();
                Process process = (Process) processNode.getUserObject();

                // check if node already exists for given policyLabel...
                if (ProcessMediation.containsPolicy(process, policy, label, processMediationMap)) {
                    if ((Policy) policyNode.getUserObject() != policy) {
                        // reached only if some OTHER policy in this process is labeled same name
                        String msg = DesignerMsg.getMessage("LabelAlreadyExistsError_fmt",
                                new Object[]{DesignerMsg.getMessage("policy_txt"),
                                label});
                        JOptionPane.showMessageDialog(
                                dialog, msg,
                                DesignerMsg.getMessage("Error_title"),
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
                policy.setLabel(label);

                // show the changed label on the tree
                policyNode.setUserObject(policy);
                ((DefaultTreeModel) processTree.getModel()).nodeChanged(policyNode);
            }
            // Any change through the tree marks the current drawing as needing a save.
            DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
        }// end drawingMediator is not null
        else {
            // the policy is edited outside a process tree
            policy.setLabel(label);
        }


        /*
        * 4. COPY FIELDS TO POLICY OBJECT
        */
        policy.setDescription(dialog.getDescription());
        policy.setLanguage(dialog.getLanguage());
        // getRealEventName returns null for a display name missing from map_events. The compareTo
        // at 455 then requires the dialog's event name to be one of those keys.
        policy.setEventName(getRealEventName(dialog.getEventName()));
        policy.setSourceCode(dialog.getSource());
        policy.setSourceCodeType(getSourceType(dialog.getSourceType()));

        // ASYNC always follows the current template: it is copied when present and removed when
        // absent, whatever the policy held before.
        if (template != null) {
            // take the ASYNC setting from the template; a policy with no
            // setting for ASYNC does not run asynchronously
            String value = template.getAttribute(DesignerPolicy.KEY_ASYNC);
            if (value != null) {
                policy.putAttribute(DesignerPolicy.KEY_ASYNC, value);
            } else {
                policy.removeAttribute(DesignerPolicy.KEY_ASYNC);
            }
        }

        /*
        *  If along a policy create path, copy the status and operand sources.
        */
        if (drawingMediator != null) {
            // The "---" entry maps to null, so choosing none clears the source. A label path
            // missing from the map also yields null.
            String lp = dialog.getSelectedStatus();
            policy.setStatusSource(
                    lp == null ? null : (BPMObjectId) statusLabelPathMap.get(lp));

            lp = dialog.getSelectedOperandSource();
            policy.setOperandSource(
                    lp == null ? null : (BPMObjectId) operandLabelPathMap.get(lp));
        }

        String eventName = getRealEventName(dialog.getEventName());
        // Timer policies have no event source.
        if (eventName.compareTo( TIMER_EVENT ) == 0 ) {
            policy.setEventSource(null);

            if (dialog.getTimer() != null) {
                // The timer is copied so the policy and the dialog never share one spec instance.
                DesignerTimerSpec timer = (DesignerTimerSpec) dialog.getTimer().copy();

                // A blank schedule expression in the dialog keeps the expression already in the
                // copied timer.
                if ((dialog.getScheduleExpression() != null) &&
                    (dialog.getScheduleExpression().trim().length() > 0)) {
                    timer.setScheduleExpression(dialog.getScheduleExpression());
                }

                // save timer spec in the policy
                policy.setTimer( timer );
            }
            else {
                // With no timer in the dialog, a new spec is created carrying whatever schedule
                // expression the dialog holds, even an empty one.
                DesignerTimerSpec timer;
                timer = new DesignerTimerSpec();
                timer.setScheduleExpression(dialog.getScheduleExpression());

                policy.setTimer( timer );
            }
        } else {
            policy.setTimer(null);

            // ACL and operand events come from the process object service,
            // all others from the process command service
            if ((eventName.compareTo( ACL_UPDATED ) == 0 ||
                 eventName.compareTo( OPERAND_UPDATED ) == 0)
               ) {
                // ACL and operand events come from the object service; every other event,
                // including "AllEvents", comes from the command service.
                policy.setEventSource( PROCESS_OBJECT_SERVICE );
            } else {
                policy.setEventSource( PROCESS_COMMAND_SERVICE );
            }
        }


        policy.setPolicyType(policyType);
        policy.setParameters(parameterValues);

        // rebuild the policy metadata
        DesignerPolicy.buildMetaDataString(
                    policy, drawingMediator == null ? null : drawingMediator.getProcessMediationMap());

        // Cleared because step 2 prefers the system policy type over the selected type; a stale
        // value would leak into the next OK.
        dialog.setSystemPolicyType(null);     // reset, if we came from spec editor
        dialog.setVisible(false);
        dialog.dispose();
    }

    /**
     * Opens the dialog for a policy inside a process tree. A new policy needs the tree's selected
     * node to be the Policies folder, whose parent's user object is a Process. Loading the status
     * and operand lists dereferences drawingMediator, so it must be non-null whenever a process id
     * is found.
     */
    public void showDialog(DesignerPolicy policy, DrawingMediator drawingMediator,
                           ProcessTree processTree, boolean bool_isNewPolicy) {
        // set field to global so the dialog values can be manipulated in methods
        // called from actionPerformed.
        this.policy = policy;
        this.drawingMediator = drawingMediator;
        this.processTree = processTree;

        dialog.setLabel(policy.getLabel());

        DefaultMutableTreeNode policiesNode = null;
        BPMObjectId processSource = null;
        dialog.setIsNew(bool_isNewPolicy);
        // An existing policy is edited: load its fields into the dialog
        if(! bool_isNewPolicy) {
            BPMObjectId processSrcId = policy.getProcess();
            processSource = processSrcId;
            // first set source and operand
            dialog.setSelectedStatus(getLabelPath(policy.getStatusSource()));
            dialog.setSelectedOperandSource(getLabelPath(policy.getOperandSource()));

            // When setting the policy type, we want to avoid the actionlistener
        		// as it rearranges labelPath data to the dialog.
            dialog.getPolicyTypeComboBox().removeActionListener(this);

            String policyType = policy.getPolicyType();
            // For an unknown type, YES shows the dialog as Custom and NO returns without showing
            // it. The policy keeps its unknown type until setPredefinedData at 553 finds no
            // template for it and turns the policy into a Custom policy with an empty parameter
            // map.
            if (getPredefinedPolicies().containsKey(policyType) == false) {
                String msg = DesignerMsg.getMessage("NoPolicyType_fmt",
                        new Object[]{policyType, "Custom"});
                int nResult = JOptionPane.showConfirmDialog(DesignerFrameListener.getFrame(), msg,
                        DesignerMsg.getMessage("UnableToLoadPolicyType_title"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);

                Designer.logger.error(
                        DesignerMsg.getMessage("MissingTypeDefinition_fmt",
                                new Object[]{DesignerMsg.getMessage("policy_txt"),
                                policyType}));
                if (nResult == JOptionPane.NO_OPTION) {
                    dialog.getPolicyTypeComboBox().addActionListener(this);
                    return;
                }
                policyType = DesignerPolicy.TYPE_CUSTOM;
            }
            dialog.setPolicyType(policyType);
            // Called directly because the listener that would normally trigger it is detached.
            doPolicyTypeChanged();

            // re-associate the actionlistener during the event Name & Type setting
            dialog.getPolicyTypeComboBox().addActionListener(this);
            dialog.setDescription(policy.getDescription());
            dialog.setEventName(getDisplayEventName(policy.getEventName()));
            if (policy.getPolicyType().equals(DesignerPolicy.TYPE_CUSTOM) == false) {
                // This may replace the policy's parameters or convert the policy to Custom, so the
                // parameter panel below reads them only afterwards.
                setPredefinedData(policy);
            } else {
                dialog.setSource(policy.getSourceCode());
                dialog.setLanguage(getLanguageName(policy.getLanguage()));
            }

            dialog.showParameterPanel(policy.getParameters(), policy.getPolicyType());

            dialog.setSourceType(getSourceType(policy.getSourceCodeType()));

            // Rebuilds statusLabelPathMap and operandLabelPathMap for this process. doOK resolves
            // the selected label paths through these maps.
            addStatuses(processSource);
            addOperandSources(processSource);

            String eventName = policy.getEventName();
            if(eventName != null) {
            	// The event-specific selection overrides the one set at 521 or 522, but only when
            	// the id still resolves to a label path.
            	if (eventName.compareTo( TIMER_EVENT ) == 0) {
                    DesignerTimerSpec timer = policy.getTimer();
                    if (timer != null) {
                        dialog.setTimer((DesignerTimerSpec) timer.copy());
                        dialog.setScheduleExpression(timer.getScheduleExpression());
                    }
                } else if((eventName.compareTo( STATUS_ADDITION) == 0)
                		|| (eventName.compareTo( STATUS_REMOVAL) == 0)) {
                    BPMObjectId statusId = policy.getStatusSource();
                    // returns NULL if no statusLabelPath can be found for statusId.
                    // Can happen if statuses have been removed from the process.
                    LabelPath statusLP = ProcessMediation.getLabelPath(statusId, drawingMediator.getProcessMediationMap());
                    // so we check for a null labelPath before trying to set it.
                    if (statusLP != null) {
                        dialog.setSelectedStatus(statusLP.getPath());
                    }
                }  else if (eventName.compareTo( OPERAND_UPDATED ) == 0) {
                    BPMObjectId operandId = policy.getOperandSource();
                    LabelPath operandLP = ProcessMediation.getLabelPath(operandId, drawingMediator.getProcessMediationMap());
                    if (operandLP != null) {
                        dialog.setSelectedOperandSource(operandLP.getPath());
                    }
                }
            }

        	// Puts the policy's own label back, in case handling an event-name change during
        	// loading replaced it with a generated "->" name.
        	dialog.setLabel(policy.getLabel());
        }
        // A new policy: initialize the dialog with the defaults of a custom policy
        else{
            // Get policies node and the ProcessMediation ID of the process
        	// to which this policy belongs.
            policiesNode = processTree.getSelectedNode();
            DefaultMutableTreeNode processNode = (DefaultMutableTreeNode) policiesNode.getParent();

           if (policy.getProcess() != null) {
                processSource = policy.getProcess();
           }
           else {
                processSource = new BPMObjectId(((Process) processNode.getUserObject()).getId());
          }
            // by default, the new policy is type Custom
            dialog.setPolicyType(DesignerPolicy.TYPE_CUSTOM);
            //Initialize Custom Policy dialog data
            String strCustomDescription = DesignerMsg.getMessage("PolicyCustomDescription_txt");
            dialog.setDescription(strCustomDescription);

        	dialog.setEventName(getDisplayEventName(PROCESS_STARTED));
        	dialog.setSource(""); //nothing initially for custom
        	dialog.setSourceType(getSourceType(Policy.SOURCE_INTERPRETED));
        	dialog.setLabel("");
        	// Runs after the label is cleared, so a default "<event>-><type>" name is always
        	// generated here.
        	doSetDefaultName();

        	addStatuses(processSource);
        	addOperandSources(processSource);

			// hide these sections on model load.
			dialog.hideStatusSource();
			dialog.hideOperandSource();

			// highlight the "Label" field
			dialog.highlightLabelField();
        }

        // pack contents
        dialog.setIsNew(bool_isNewPolicy);
        dialog.pack();

        // A policy of a swim lane is read-only
        if (policy != null && policy.getSwimLaneFig() != null) {
            dialog.setEditable(false);
            dialog.hideStatusSource();
            dialog.hideOperandSource();
            dialog.hideTimerSource();
            dialog.hidePolicyType();
        } else {
            dialog.setEditable(true);
           dialog.showPolicyType();
        }

        // Show dialog
        dialog.setVisible(true);
    } // end showDialog



    // Shows the dialog for a policy that is not edited within a process tree
    public void showDialog(DesignerPolicy policy) {
        this.policy = policy;
        drawingMediator = null;
        processTree = null;

        dialog.setLabel(policy.getLabel());

			// first set source
        dialog.setSelectedStatus(getLabelPath(policy.getStatusSource()));

    	// When setting the policy type, we want to avoid the actionlistener
    	// as it rearranges labelPath data to the dialog.
        dialog.getPolicyTypeComboBox().removeActionListener(this);

        // populate type field
        dialog.setPolicyType(policy.getPolicyType());

        doPolicyTypeChanged();

        // re-associate the actionlistener during the event Name & Type setting
        dialog.getPolicyTypeComboBox().addActionListener(this);
        dialog.setDescription(policy.getDescription());
        dialog.setEventName(getDisplayEventName(policy.getEventName()));
        if (policy.getPolicyType().equals(DesignerPolicy.TYPE_CUSTOM) == false) {
            setPredefinedData(policy);
        } else {
            dialog.setSource(policy.getSourceCode());
            dialog.setLanguage(getLanguageName(policy.getLanguage()));
        }

        setNewLabelPath( policy );
        dialog.showParameterPanel(policy.getParameters(), policy.getPolicyType());

        dialog.setSourceType(getSourceType(policy.getSourceCodeType()));

        String eventName = policy.getEventName();

        if(policy.getEventName() != null) {
        	   if (eventName.compareTo( TIMER_EVENT ) == 0) {
        	    DesignerTimerSpec timer = policy.getTimer();
        	   	if (timer != null) {
        			dialog.setTimer((DesignerTimerSpec)timer.copy());
        			dialog.setScheduleExpression(timer.getScheduleExpression());
        		}
        	}
       }

        dialog.setIsNew(false);
        dialog.pack();

        // A policy of a swim lane is read-only
        if( policy != null && policy.getSwimLaneFig() != null )
        {
          dialog.setEditable(false);
        }
        else
        {
          // Editable only when a drawing mediator is available.
          if (isPmoAccessible()) {
            dialog.setEditable(true);
          }
        }

        // Show dialog
        dialog.setVisible(true);

    } // end showDialog

    protected String getSourceType(int t) {
        return getSourceCodeTypeText(t);
    }

    /**
     * A display text not found in map_sourceType falls back to SOURCE_INTERPRETED.
     */
    protected int getSourceType(String srcType) {
        Integer integer = (Integer)map_sourceType.get(srcType);
        if (integer != null) {
        	return integer.intValue();
		}
        return Policy.SOURCE_INTERPRETED;
    }

    /**
     * Only parameter counts are compared, so a saved policy with the same number of parameters
     * keeps its own values. A differing count replaces them with the template's map. A type with
     * no template turns the policy into Custom with no parameters.
     */
    private void setPredefinedData(DesignerPolicy policy) {
        // check predefinedPolicies for this policy type
        // and set the displayed parameters for policy equal to
        // that of the parameters for that type
        DesignerPolicy predefinedPolicy = (DesignerPolicy) predefinedPolicies.get(policy.getPolicyType());
        if(predefinedPolicy != null) {
        	dialog.setSource(predefinedPolicy.getSourceCode());
        	dialog.setLanguage(getLanguageName(predefinedPolicy.getLanguage()));
        	if( policy.getParameters().size() != predefinedPolicy.getParameters().size())
        		policy.setParameters(predefinedPolicy.getParameters());

        	    if (policy.getDescription() == null || policy.getDescription().length() <= 0) {
        	    	policy.setDescription(predefinedPolicy.getDescription());
        	    }
        } else {
          policy.setPolicyType(DesignerPolicy.TYPE_CUSTOM);
          policy.setParameters(new HashMap());
        }
    }

    /**
     * Sets the label paths of the policy parameters that refer to process mediation objects.
     *
     * @param policy the policy from which to obtain parameters.
     */
    private void setNewLabelPath(DesignerPolicy policy) {
        // Match Object IDs from saved model with those in the loaded model
        // and construct relative label paths associated with those ids.
        Map parameters = policy.getParameters();
        if ((parameters == null) || (parameters.isEmpty())) {
            return;
        }
        if ( this.drawingMediator != null) {
            Map processMediationMap = this.drawingMediator.getProcessMediationMap();

            Iterator  iterator = parameters.values().iterator();
            ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper( processMediationMap );
            while( iterator.hasNext() ) {
                PolicyParameterBean bean = (PolicyParameterBean)iterator.next();

                // parameters without an object id keep their value
                BPMObjectId id = bean.getProcessMediationObjectId();
                if (id == null) {
                    continue;
                }

                LabelPath labelPath = ProcessMediation.getLabelPath( id, mapper );
                if( labelPath == null ) {
                    // the referenced object no longer exists
                    bean.setProcessMediationObjectId( null ); // clear the broken link!!
                    continue;
                }

                bean.setValue( labelPath.getPath() );
            }
        }
    }


    /**
     * getLabelPath computes the label path for the given object id.
     *
     * @param id the id for which to obtain the labelpath.
     *
     * @return String the label path, or "---" if none is found
     */
    private String getLabelPath(BPMObjectId id) {
        // "---" is the same none entry that the status and operand lists use.
        if ( this.drawingMediator == null) {
            return "---";
        }
        Map processMediationMap = this.drawingMediator.getProcessMediationMap();

        Object obj = ProcessMediation.getLabelPath(id, processMediationMap);
        if (obj == null) {
            return "---";
        }
        else {
            return ((LabelPath)obj).getPath();
        }
    }

    /**
     * Collects the label paths of all of this process's statuses, plus the scoped statuses of
     * every ancestor, for the dialog list and statusLabelPathMap. A null id or unresolved process
     * returns early and leaves the previous map and list in place.
     */
    private void addStatuses( final BPMObjectId ridProcess )
    {
      if (ridProcess == null) {
          return;
      }

      Map processMediationMap = this.drawingMediator.getProcessMediationMap();
      Process process = ProcessMediation.getProcess(ridProcess, processMediationMap);
      if (process == null) {
          return;
      }

      Iterator iterator;
      iterator = process.getStatuses().iterator();

      TreeSet treeSet = new TreeSet();
      statusLabelPathMap = new HashMap();
      // add NULL / NONE path
      treeSet.add("---");
      statusLabelPathMap.put("---", null);

      while (iterator.hasNext()) {

          BPMObjectId id = (BPMObjectId) iterator.next();

          if (id == null) {
              continue;
          }

          LabelPath labelPath =
              ProcessMediation.getLabelPath(id, processMediationMap);

          // If not found...
          if (labelPath == null) {
              continue;
          }
          String lp = labelPath.getPath();
          treeSet.add(lp);
          // A label path seen twice keeps the id put last, while the TreeSet lists it once.
          statusLabelPathMap.put(lp, id);
      }

      // broaden tree selection to include Statuses from this's parent to root.
      // needed in scenarios where the Process's status to monitor is in parent's
      // statusMap as opposed to this Process's statusMap.
    	BPMObjectId parentId = process.getParent();
    	// The walk stops at the root, where the parent is null, or at the first parent that cannot
    	// be resolved.
    	while (parentId != null) {
             process = ProcessMediation.getProcess(parentId, processMediationMap);
             if (process == null) {
                 break;
             }
             iterator =  process.getStatuses().iterator();
             while (iterator.hasNext ()) {
            	 BPMObjectId id  = (BPMObjectId)iterator.next();
            	 Status status = ProcessMediation.getStatus(id, processMediationMap);
            	 // Ascending to the root's statusMap involves selecting
            	// from "scoped" statuses only.
            	 if (status == null || !status.getScope()) {
            		 continue;
            	 }
            	 LabelPath labelPath = ProcessMediation.getLabelPath(id, processMediationMap);
            	 if (labelPath == null) {
                     continue;
                 }
                 String lp = labelPath.getPath();
                 treeSet.add(lp);
                 statusLabelPathMap.put (lp, id);
            }
             parentId = process.getParent();
        }// end while

        dialog.setStatuses(treeSet);
    }

     /*
      * This method adds the operands of this process and the scoped operands of its ancestors
      *
      * @param ridProcess the id of the source process
     */
    private void addOperandSources( final BPMObjectId ridProcess )
    {
        if (ridProcess == null) {
            return;
        }

        Map processMediationMap = this.drawingMediator.getProcessMediationMap();
        Process process = ProcessMediation.getProcess(ridProcess, processMediationMap);
        if (process == null) {
            return;
        }

        Iterator iterator;
        iterator = process.getOperands().iterator();

        TreeSet treeSet = new TreeSet();
        operandLabelPathMap = new HashMap();
        // add NULL / NONE path
        treeSet.add("---");
        operandLabelPathMap.put("---", null);

        while (iterator.hasNext())
        {
          BPMObjectId id = (BPMObjectId) iterator.next();

			if (id == null) {
                continue;
            }

            LabelPath labelPath =
                ProcessMediation.getLabelPath(id, processMediationMap);

            // If not found...
            if (labelPath == null) {
                continue;
            }
            String lp = labelPath.getPath();
            treeSet.add(lp);
            operandLabelPathMap.put(lp, id);
        }


        // broaden tree selection to include Operands from this's parent to root.
        // needed in scenarios where the Process's operand to monitor is in parent's
        // operands as opposed to this Process's operands.
      	BPMObjectId parentId = process.getParent();
      	while (parentId != null) {
          process = ProcessMediation.getProcess(parentId, processMediationMap);
          if (process == null) {
              break;
          }
          iterator =  process.getOperands().iterator();
          while (iterator.hasNext ()) {
        	  BPMObjectId id  = (BPMObjectId)iterator.next();
          	  Operand operand = ProcessMediation.getOperand(id, processMediationMap);
          	 // Ascending to the root's operands involves selecting
          	  // from "scoped" Operands only.
          	  if (operand == null || !operand.getScope()) {
          		  continue;
          	  }
          	  LabelPath labelPath = ProcessMediation.getLabelPath(id, processMediationMap);
          	  if (labelPath == null) {
                   continue;
          	  }
          	  String lp = labelPath.getPath();
          	  treeSet.add(lp);
          	  operandLabelPathMap.put(lp, id);
          }
          parentId = process.getParent();
        }// end while

        dialog.setOperandSources(treeSet);
    }

	/**
	 * The user changed the event name which controls which source fields
	 * are shown for user selection.
 	 */
	private void doEventNameChanged() {

		if( dialog != null)
		{
			String eventName = getRealEventName(dialog.getEventName());

			// When the selected event is either status addition or status
			// removal, SHOW the status source.

			if( (eventName.compareTo( STATUS_ADDITION ) == 0) ||
					(eventName.compareTo( STATUS_REMOVAL ) == 0) ) {
			    dialog.showStatusSource();
				dialog.hideTimerSource();
				dialog.hideOperandSource();
				policy.setTimer(null);
			} else if( eventName.compareTo( TIMER_EVENT ) == 0 ) {
				// The selected event is timer expired.  Show the timer
				// source and hide the other fields.
				dialog.setSelectedStatus( "---" );
				dialog.hideOperandSource();
				dialog.hideStatusSource();
				dialog.showTimerSource();
				policy.setStatusSource(null);
				// start with a fresh timer spec
				dialog.setTimer(new DesignerTimerSpec());
		  		dialog.setScheduleExpression("");
			} else if( eventName.compareTo( OPERAND_UPDATED ) == 0 ) {
				// The selected event is Operand Updated change.  Hide
				// status source and timer source, show operand source.
				dialog.hideStatusSource();
				policy.setTimer(null);
				dialog.hideTimerSource();
				dialog.showOperandSource();
			} else {
				dialog.hideStatusSource();
				dialog.hideTimerSource();
				dialog.hideOperandSource();
				dialog.setSelectedStatus("---");
				policy.setStatusSource(null);
				policy.setTimer(null);
			}
		} // end !=null
	}

    /**
     * The user changed the policy type.
	 */
	private void doPolicyTypeChanged()
	{
		if (dialog != null) {
            Map parameterValues;
            String newPolicyType = dialog.getPolicyType();

            if (newPolicyType == null) {
                dialog.setPolicyType(DesignerPolicy.TYPE_CUSTOM);
                dialog.showCustomAttributes();
                return;
            }

            if (DesignerPolicy.TYPE_CUSTOM.equals(newPolicyType)) {
                dialog.showCustomAttributes();
            } else {
                dialog.hideCustomAttributes();
            }

            DesignerPolicy policy = (DesignerPolicy) predefinedPolicies.get(newPolicyType);
            if (policy != null && newPolicyType.compareTo(DesignerPolicy.TYPE_CUSTOM) != 0) {
            	parameterValues = policy.getParameters();
                // The panel receives the template's own parameter map.
                dialog.showParameterPanel(parameterValues, newPolicyType);

                dialog.setSourceType(getSourceType(policy.getSourceCodeType()));
                dialog.setLanguage(getLanguageName(policy.getLanguage()));
                dialog.setDescription(policy.getDescription());
            } else {
            	String strCustomDescription = DesignerMsg.getMessage("PolicyCustomDescription_txt");
            	dialog.setDescription(strCustomDescription);
            	dialog.hideParameterPanel();
            }
        }
	}

    private void doPolicySourceTypeChanged()
    {
        if (dialog == null) {return;}
        
        String policyType = dialog.getPolicyType();
        if ( !DesignerPolicy.TYPE_CUSTOM.equals(policyType) )  {return;}

        String sourceType = dialog.getSourceType();
        if ( sourceType == null ) {return;}

        int sourceTypeInt = getSourceType(sourceType);
        // 4 is the NXJ class entry registered in map_sourceType by the constructor.
        if ( sourceTypeInt == 4)  {    // NXJ class
            dialog.showNXJClassCombo(); 
        }
        else {dialog.hideNXJClassCombo();}
    }


    /**
     * The user either selected the event or changed the type policy.
	 * Update the label field with a default label.
	 */
	private void doSetDefaultName()
	{
		if (dialog == null) {return;}

		// Only an empty label or one containing "->" is replaced, so a typed label is kept unless
		// it contains "->".
		if (dialog.getLabel().trim().length() == 0 || dialog.getLabel().indexOf("->") > -1) {
        	int intPolicyNameCounter = 0;
            String strComposedName = "";
            boolean policyNameFound = true;
            //composed Name = EventName->PolicyType
            strComposedName = dialog.getEventName() + "->" + dialog.getPolicyType();
            // Find out if the process contains the policy name.
            while (policyNameFound) {
                policyNameFound = processHasPolicyName(strComposedName);

                if (!policyNameFound) {
                    break;
                }
                // The counter is appended directly: if "E->T" is taken, the next tries are
                // "E->T0", then "E->T1", and so on.
                strComposedName = dialog.getEventName() + "->" + dialog.getPolicyType() +	new Integer(intPolicyNameCounter).toString();
                intPolicyNameCounter++;
            } // end while policyNameFound

            dialog.setLabel(strComposedName);
        } // end if label trim
	}

	/**
	 * Returns false without a drawing mediator. A new policy is checked against its own process,
	 * or else the selected Policies folder's parent. An edited policy is checked against the
	 * process of the policy in the selected node.
	 */
	private boolean processHasPolicyName(String strName) {
		if( drawingMediator != null) {
			// If the dialog is in "new" mode, check the label against the
			// policies of the process the new policy belongs to.

			if( this.dialog.getIsNew() ) {
				DefaultMutableTreeNode policiesNode = this.processTree.getSelectedNode();
                DefaultMutableTreeNode processNode = (DefaultMutableTreeNode) policiesNode.getParent();

                Map processMediationMap = drawingMediator.getProcessMediationMap();
                Process process;
                if (this.policy.getProcess() != null) {
                    process = (Process)processMediationMap.get(this.policy.getProcess());
                }
                else {
                    process = (Process) processNode.getUserObject();
                }

                if (ProcessMediation.containsPolicy(process, this.policy, strName, processMediationMap) == true) {return true;}
			}
			else {
				// If the dialog is in "edit" mode, check the label against the
				// policies of the process of the selected policy.

				Map processMediationMap = drawingMediator.getProcessMediationMap();
				DefaultMutableTreeNode policyNode = processTree.getSelectedNode();
				Policy policy = (Policy) policyNode.getUserObject();
				BPMObjectId ridProcess = policy.getProcess();
				Process process = (Process) processMediationMap.get(ridProcess);

				if( ProcessMediation.containsPolicy(process, policy, strName, processMediationMap) == true) {return true;}
			}
		}
		return false;
	}


    public static Map getPredefinedPolicies () {return predefinedPolicies;}
    public void setPredefinedPolicies (Map newPolicies) {predefinedPolicies = newPolicies;}

    /**
     * Replaces the static map shared by all instances. It needs dialog to be created already.
     */
    public void loadPredefinedPolicies() {
        // Copying into a TreeMap hands the dialog the policy types sorted by key.
        predefinedPolicies = new TreeMap(ResourceLoader.getPredefinedPolicies());

        DesignerPolicy customPolicy = new DesignerPolicy();
        customPolicy.setPolicyType(DesignerPolicy.TYPE_CUSTOM);
        customPolicy.setLanguage(DEFAULT_LANGUAGE);
        // Added after the copy, so a Custom entry always exists and replaces any entry with the
        // same key from ResourceLoader.
        predefinedPolicies.put(customPolicy.getPolicyType(), customPolicy);
        
        dialog.addPolicyTypes(predefinedPolicies);
    }
    
    
   
    /**
     * Initialize the dialog with additional non-cached information.
     */
    protected void initializeDialog()
    {
      dialog.addScheduleExpressions(ResourceLoader.getScheduleExpressions());
    }

    public PolicyParameterOperandDialogAdapter getOperandDialogAdapter()
    {
      return operandDialogAdapter;
    }
    public EditPolicyDialog getEditPolicyDialog()
    {
      return dialog;
    }


    /**
     * Returns true if the drawing mediator is available in the current context;
     * false otherwise.
     */
    public boolean isPmoAccessible() {
        if (drawingMediator == null) {
            return false;
        }

        return true;
    }


    /**
    * Fills labelPathMap with the label paths and ids of all objects of the
    * given data type, starting at the root process of the tree.
    */
    private void constructLabelPath(String dataType) {

       ProcessNavigator navigator = this.designerFrameListener.getTree().getDrawingMediator().getProcessNavigator();
	   DefaultMutableTreeNode rootNode = this.designerFrameListener.getTree().getRootNode();
       Process rootProcess = (Process) rootNode.getUserObject();
	   Map map = this.designerFrameListener.getTree().getDrawingMediator().getProcessMediationMap();
       ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper( map );

       // clear the labelPathMap between calls.
       labelPathMap = new TreeMap();

       if( dataType.equalsIgnoreCase("Process") ) {
            ProcessMediationPickerListener.addProcesses( rootProcess, mapper, navigator, labelPathMap );
        }
        else if( dataType.equalsIgnoreCase("Status") ) {
            ProcessMediationPickerListener.addStatuses( rootProcess, mapper, map, labelPathMap );
        }
        else if( dataType.equalsIgnoreCase("Operand") ) {
            ProcessMediationPickerListener.addOperands( rootProcess, mapper, map, labelPathMap );
        }
        else {
          ProcessMediationPickerListener.addPolicies( rootProcess, mapper, map, labelPathMap );
        }
    }


    /**
    * get method to pass policy between adapters and objects
    */
    public DesignerPolicy getPolicyForEdit() {
        return policy;
    }


    /**
    * get method to pass tree between adapter and object
    */
    public ProcessTree getProcessTree () {
        return processTree;
    }

    /**
     * Reverse lookup in map_sourceType. It returns null when no display text maps to the type.
     */
    private String getSourceCodeTypeText (int type) {
        Iterator iter = map_sourceType.keySet().iterator();
        while (iter.hasNext())  {
            String key = (String) iter.next();
            Integer integer = (Integer) map_sourceType.get(key);
            if (integer != null && integer.intValue() == type) {return key;}
        }
        return null;
    }

    public Set getSourceTypeNames () {return map_sourceType.keySet();}

    public Set  getSupportedLanguageNames() {return map_languages.keySet();}
    public Map  getSupportedLanguages() {return map_languages;}
    /**
     * Falls back to the raw "java" when no display name maps to it.
     */
    public static String getDefaultLanguageName () {
        Iterator iter = map_languages.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            if (map_languages.get(key).equals(DEFAULT_LANGUAGE)) {
                return (String) key;
            }
        }
        return DEFAULT_LANGUAGE;
    }

    /**
     * Returns null for a language with no display name.
     */
    public String getLanguageName (String languageName) {
        Iterator iter = map_languages.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            if (map_languages.get(key).equals(languageName)) {return (String) key;}
        }
        return null;
    }


    public Set getDisplayEventNames() {return map_events.keySet();}
    /**
     * Returns null for an event with no display name.
     */
    public String getDisplayEventName (String realName) {
        Iterator iter = map_events.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            if (map_events.get(key).equals(realName)) {return (String) key;}
        }
        return null;
    }
    /**
     * Returns null for a display name that is not a map_events key.
     */
    public String getRealEventName (String displayName) {return (String)map_events.get(displayName);}
}
