package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.PolicyParameterBean;
import com.torrovo.nxj.bpm.designer.ProcessMediation;
import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig;
import com.torrovo.nxj.bpm.designer.drawing.util.SwimLaneManager;
import com.torrovo.nxj.bpm.designer.graphics.DesignerFrame;
import com.torrovo.nxj.bpm.designer.graphics.EditSwimlaneDialog;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerOperand;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;

/**
 * Implementation of listener interface for the swimLane dialog button.
 */

public class SwimlaneDialogAdapter implements ActionListener {
    private EditSwimlaneDialog dialog;
    private SwimLaneFig swimlane;
    private DesignerPolicy currentPolicy;
    public static String[] VALID_TYPES;
    public static String[] VALID_ROLES;
    public static String[] FILTER_NAMES;
    private TreeMap operandLabelPathMap;
    private Map processMediationMap;
    private ProcessTree processTree;
    private HashSet availableValidTypes = new HashSet();
    private boolean swimlaneIsInClipboard = false;
    /**
     * Static: each new adapter resets it from the "doTypeCheckInSwimlane" setting.
     */
    public static boolean DO_TYPE_CHECKING = false;
    private boolean useFilterPolicy = false;
    
    static {
        // swimlane types
        if (DesignerFrame.calledFromIDE) {
            VALID_TYPES = new String[] { "Application Role", "User", "Title", "Group" };
        } else {
            VALID_TYPES = new String[] { "User", "Title", "Group" };
        }
        // swimlane roles
    	VALID_ROLES = new String[] { "Initiative Participant", "Eligible Participant",
    	        "Standby Participant" };
    	// filter names
    	FILTER_NAMES = new String[] { "Organization"};
    }

    public SwimlaneDialogAdapter(DesignerFrameListener sfListener) {
        Frame frame = DesignerFrameListener.getFrame();
        // get ace types
        Map map_aceTypes = ResourceLoader.getACLTypesMap();
        Iterator iter = map_aceTypes.keySet().iterator();
        // This overwrites the static array for every instance with the ACL map's keys, in the
        // map's iteration order. initDialog uses element 0 as a default.
        VALID_TYPES = new String[map_aceTypes.size()];
        
        int i = 0;
        while (iter.hasNext()) {
            String key = (String) iter.next();
            VALID_TYPES[i] = key;
            i++;

        }
        // get roles
        List aclRoles = ResourceLoader.getSwimLaneACLRoles();
        // Roles are written in place into the array created by the static block.
        for (int idx = 0; idx < aclRoles.size(); idx++) {
            VALID_ROLES[idx] = (String) aclRoles.get(idx);
        }
        // get filter names
        List filterNames = ResourceLoader.getFilterNames();
        //first, check that we have enough room to hold all filter names
        if(filterNames.size() > FILTER_NAMES.length){
        	FILTER_NAMES = new String[filterNames.size()];
        }
        for (int idx = 0; idx < filterNames.size(); idx++) {
            FILTER_NAMES[idx] = (String) filterNames.get(idx);
        }
        // create dialog component
        dialog = new EditSwimlaneDialog(frame, DesignerMsg.getMessage("edit_swimlane_txt"), true,
                this);

        // get config
        String value = Utils.getConfig("doTypeCheckInSwimlane");
        // A missing setting means false. Boolean parses only "true", ignoring case, as true.
        value = (value == null) ? "false" : value;
        DO_TYPE_CHECKING = new Boolean(value).booleanValue();
    }

    /** Listen for button press events */
    public void actionPerformed(ActionEvent e) {
        String actionCmd = e.getActionCommand();
        if (actionCmd.compareTo("ok") == 0) {
            doOK();
        } else if (actionCmd.compareTo("useOperand") == 0) {
            boolean isUsingOperand = dialog.getIsUsingOperand();
            dialog.setEnableOperandChooser(isUsingOperand);
            // reset selected item if type isn't correct only if we do type
            // checking
            if (DO_TYPE_CHECKING && isUsingOperand
                    && !availableValidTypes.contains(dialog.getTypeValue().trim())) {
                // With type checking on, the type falls back to one that some operand in the
                // process actually has. Which one depends on HashSet order.
                dialog.setTypeValue((String) availableValidTypes.iterator().next());
            }
            updateName();
            // The filter policy is recorded when an operand is used together with a filter, or
            // when a filter operand is used.
            shouldSwapInFilterPolicy((isUsingOperand && dialog.getIsUsingFilter()) || dialog.getIsUsingFilterOperand());
        } else if (actionCmd.compareTo("useFilter") == 0) {
            boolean isUsingFilter = dialog.getIsUsingFilter();
            dialog.setEnableFilterChooser(isUsingFilter);
            shouldSwapInFilterPolicy(isUsingFilter && dialog.getIsUsingOperand());
        } else if (actionCmd.compareTo("useFilterOperand") == 0) {
            boolean isUsingFilter = dialog.getIsUsingFilterOperand();
            dialog.setEnableFilterOperandChooser(isUsingFilter);
            updateFilterValue();
            shouldSwapInFilterPolicy((isUsingFilter || dialog.getIsUsingOperand()));
        } else if (actionCmd.compareTo("cancel") == 0) {
            dialog.dispose();
        } else if (actionCmd.compareTo("operandLabelPathChanged") == 0) {
            updateName();
            displayCurrentOperandValue();
        } else if (actionCmd.compareTo("filterOperandLabelPathChanged") == 0) {
            updateFilterValue();
            displayCurrentFilterOperandValue();
        } else if (actionCmd.compareTo("typeChanged") == 0 && dialog != null) {
            String typeString = dialog.getTypeValue();
            Map map_aclTypes = ResourceLoader.getACLTypesMap();
            // The selected type string must be a key in the ACL type map.
            int type = ((Integer) map_aclTypes.get(typeString)).intValue();
            // User types cannot be filtered, so both filter boxes are cleared and disabled.
            if (type == ACE.TYPE_USER) {
            	dialog.setIsUsingFilter(false);
            	dialog.setIsUsingFilterOperand(false);
                dialog.setEnableFilterChooser(false);
                dialog.setEnableFilterCheckBox(false);
                dialog.setEnableFilterOperandCheckBox(false);
            } else {
                dialog.setEnableFilterCheckBox(true);
                if(dialog.getIsUsingFilter()){
                	dialog.setEnableFilterChooser(true);
                }
            }
        }
    }
    
    /**
     * update the state tracking variable identifying the current swapped in policy
     * 
     * @param useFilterPolicy
     */
    private void shouldSwapInFilterPolicy(boolean useFilterPolicy){
    	// This only records the choice. The policy itself is swapped later, in
    	// rebuildSwimlanePolicy, when OK is pressed.
    	this.useFilterPolicy = useFilterPolicy;
    }
    
    /**
     * swaps out the currently defined policy with either the predefined filter
     * policy or the predefined swimlane tool policy. The currently defined
     * params will be replaced with the predefined versions.
     * 
     * @param usingFilterAndOperand
     *            whether or not to swap in the filter policy or the swimlane
     *            tool policy.
     */
    private void swapPolicy(boolean usingFilterAndOperand){
    	DesignerPolicy tempPolicy = null;
    	if(usingFilterAndOperand){
    		tempPolicy = (DesignerPolicy)ResourceLoader.getPredefinedPolicies().get("_SwimlaneToolPolicyWithFilter");
    	}else{
    		tempPolicy = (DesignerPolicy)ResourceLoader.getPredefinedPolicies().get("_SwimlaneToolPolicy");
    	}
    	// A new policy is built from the predefined one and configured here. It replaces the
    	// swimlane's policy, and the previous parameters are discarded.
    	DesignerPolicy policy = new DesignerPolicy(tempPolicy);
		policy.populateParameters(tempPolicy.getParameters());
		policy.setPolicyType(tempPolicy.getPolicyType());
		policy.setEventName("ProcessStarted");
		policy.setEventSource("ProcessCommandService");
		policy.setDescription("SwimLanePolicy for " + swimlane.getLabel());
		policy.setLanguage("java");
		policy.setSwimLaneFig(swimlane);
		swimlane.updatePolicy(policy);
		//update current policy
		currentPolicy = policy;
    }

    /**
     * Set the name attribute to the label of the selected DesignerOperand,
     * prefixed with "@", if an operand is used. Otherwise the name is left
     * unchanged.
     */
    private void updateName() {
        if (dialog.getIsUsingOperand()) {
            String operandName = dialog.getSelectedOperandLabelPath();
            // Keep only the last path segment, e.g. "Proc/Data/Manager" gives "@Manager". Without
            // a "/", lastIndexOf is -1 and the whole string is kept.
            int index = operandName.lastIndexOf("/");
            operandName = operandName.substring(index + 1);
            dialog.setNameValue("@" + operandName);
        }
    }
    
    /**
     * Set the filter's value attribute to the label of the selected
     * DesignerOperand, prefixed with "@", if a filter operand is used.
     * Otherwise the filter value is left unchanged.
     */
    private void updateFilterValue(){
    	if (dialog.getIsUsingFilterOperand()) {
            String filterOperandName = dialog.getSelectedFilterOperandLabelPath();
            // Same derivation as updateName: "Proc/Data/Region" gives "@Region".
            int index = filterOperandName.lastIndexOf("/");
            filterOperandName = filterOperandName.substring(index + 1);
            dialog.setFilterValue("@" + filterOperandName);
        }
    }

    /**
     * Set list of operands where each type matches the type of the current
     * swimlane being edited. If there are no matching types in the process,
     * display error
     */
    private void updateOperandList() {
        // In clipboard mode there is no process, so the list must not be rebuilt.
        if (this.swimlaneIsInClipboard) {
            // otherwise the selection box will try to populate, causing an exception
            return;
        }
        
        String type = dialog.getTypeValue().trim();
        TreeMap sortedMap = new TreeMap();
        Iterator iter = operandLabelPathMap.values().iterator();
        LabelPath labelPath = null;
        while (iter.hasNext()) {
            labelPath = (LabelPath) iter.next();
            DesignerOperand operand = (DesignerOperand) ProcessMediation.getOperandUsingLabelPath(
                    labelPath, processMediationMap);
            // check if we do type checking
            if (DO_TYPE_CHECKING) {

                // The type must match exactly and is case-sensitive. The operand's data type is
                // not trimmed here, unlike in showDialog.
                if (operand != null && operand.getDataType() != null
                        && operand.getDataType().compareTo(type) == 0) {
                    // Keyed by path, so the list is sorted and entries with the same path collapse
                    // into one.
                    sortedMap.put(labelPath.getPath(), labelPath);
                }
            } else // don't do type checking
            {
                sortedMap.put(labelPath.getPath(), labelPath);
            }
        }
        // check if empty, that is none of the PMObjs match the type
        if (sortedMap.isEmpty() && dialog.getIsUsingOperand()) {
            Object[] params = { DesignerMsg.getMessage("operand_txt"), type };
            String msg = DesignerMsg.getMessage("UnableToFindPMOType_fmt", params);
            JOptionPane.showMessageDialog(dialog, msg,
                    DesignerMsg.getMessage("BPMDesigner_title"), JOptionPane.ERROR_MESSAGE);
            dialog.selectLastType();
            return;
        }
        dialog.setOperands(sortedMap);
    }

    /*
     * Display the dialog let the user override the selected swimlanes ACL
     * attributes.
     * 
     * @param processMediationMap Map of all the operands (including freeform)
     * in the process.
     * 
     * @param slf Swimlane to edit.
     * 
     * @param tree Process tree of the process.
     */
    public void showDialog(Map processMediationMap, SwimLaneFig slf, ProcessTree tree) {
        swimlane = slf;
        currentPolicy = swimlane.getPolicy();
        processTree = tree;
        this.processMediationMap = processMediationMap;
        Iterator iter = processMediationMap.values().iterator();

        BPMObjectId operandId = null;
        LabelPath labelPath = null;
        this.operandLabelPathMap = new TreeMap();
        DesignerOperand operand = null;

        // save the processes' operands' label paths, use path as sorting keys
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (obj instanceof DesignerOperand) {
                operand = (DesignerOperand) obj;
                operandId = new BPMObjectId(((Operand) obj).getId());
                labelPath = ProcessMediation.getLabelPath(operandId, processMediationMap);
                // The data type is trimmed before validation. A null type passes only when type
                // checking is off.
                if (labelPath != null && isValidDataType(operand.getDataType() == null ? null : operand.getDataType().trim())) {
                    this.operandLabelPathMap.put(labelPath.getPath(), labelPath);
                }
            }
        }
        // Without eligible operands, the operand option is disabled.
        if (this.operandLabelPathMap.isEmpty()) {
            dialog.setEnableUseOperand(false);
        }
        dialog.setOperands(this.operandLabelPathMap);

        initDialog();

        dialog.show();
    }

    /**
     * Populate the states of the current dialog based on whether the selected
     * swimlane is using operands and if so, which operand label path is
     * associated to it. All of the user name, user type, role, and filter
     * information is populated into the corresponding containers.
     */
    private void initDialog() {
        ACE ace = null;
        // prepare ACE first
        if (swimlane.getACEs().size() == 0) {
            // add default admin ACE
            ace = new ACE(ACE.TYPE_USER, "admin", VALID_TYPES[0]);

        } else {
            // Several ACEs are merged into one name joined by ";", e.g. "u1;u2". Only the first
            // ACE's type, role and filter are shown. rebuildSwimlaneACE splits the name on ";"
            // again.
            StringBuffer names = new StringBuffer();
            for (int idx = 0; idx < swimlane.getACEs().size(); idx++) {
                ACE swimLaneACE = (ACE) swimlane.getACEs().get(idx);
                if (idx > 0) {
                    names.append(";");
                }
                names.append(swimLaneACE.getName());
            }
            ACE tempACE = (ACE) swimlane.getACEs().get(0);

            ace = new ACE(tempACE.getType(), names.toString(), tempACE.getRole(), tempACE
                    .getFilterName(), tempACE.getFilterValue());
        }

        // type
        int type = ace.getType();
        // convert to string to set into the dialog
        String value = "";
        // convert to string to compare
        Integer integer = new Integer(type);
        // get available types
        Map map_aclTypes = ResourceLoader.getACLTypesMap();
        // Reverse lookup from the numeric type to its display key. If no key matches, the type is
        // shown as an empty string.
        Iterator iter = map_aclTypes.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            if (((Integer) map_aclTypes.get(key)).intValue() == integer.intValue()) {
                value = key;
                break;
            }
        }
        dialog.setTypeValue(value);

        // name
        dialog.setNameValue(swimlane.getLabel());
        // role
        dialog.setRoleValue(ace.getRole());
        // filter name
        dialog.setFilterName(ace.getFilterName());
        
        //populate filter data
        String selectedFilterOperand = null;
        String filterValue = ace.getFilterValue();
        // A non-empty filter value means a filter is in use. A leading "@" marks it as a reference
        // to an operand rather than a literal.
        if(filterValue != null && !"".equals(filterValue)){
        	dialog.setIsUsingFilter(true);
        	dialog.setEnableFilterChooser(true);
        	dialog.setFilterValue(filterValue);
        	//populate filter operand data if applicable
        	boolean isUsingFilterOperand = filterValue.startsWith("@");
        	dialog.setIsUsingFilterOperand(isUsingFilterOperand);
        	dialog.setEnableFilterOperandChooser(isUsingFilterOperand);
        	
        	if(isUsingFilterOperand){
        		// Strip the "@" and compare with the last label of each path. Because the map is
        		// sorted by path, the first matching path wins.
        		filterValue = filterValue.substring(1);
        		iter = this.operandLabelPathMap.keySet().iterator();
        		LabelPath labelPath;
        		String[] labelArr;
        		while(iter.hasNext()){
        			labelPath = (LabelPath) this.operandLabelPathMap.get(iter.next());
        			labelArr = labelPath.getLabelArray();
        			//if we have a match, populate name as selectedOperandLabelPath 
        			//once the dialog is ready
        			if(labelArr[labelArr.length-1].equals(filterValue)){
        				selectedFilterOperand = labelPath.getPath();
        				break;
        			}
        		}
        	}
        }        
        // use op?
        boolean usesPolicy = swimlane.getUsePolicy();
        // The operand chooser is offered only when the swimlane uses a policy and its name is not
        // a literal value.
        dialog.checkEnableOperandChooser(usesPolicy && !isUsingIdentityValueLiteral());
        dialog.setEnableOperandChooser(usesPolicy && !isUsingIdentityValueLiteral());
        // In clipboard mode this block runs even when no operands were collected, because the
        // operand path is read from the stored parameter value.
        if (((usesPolicy && !this.operandLabelPathMap.isEmpty()) 
                || (this.swimlaneIsInClipboard && usesPolicy))
                && !isUsingIdentityValueLiteral()) {
            updateOperandList();
            currentPolicy = swimlane.getPolicy();

            PolicyParameterBean bean = null;
            // The operand reference is stored under "Name" without a filter and under "Operand
            // Value" with a filter. This mirrors the choice made in rebuildSwimlanePolicy.
            if(!dialog.getIsUsingFilter()){
            	bean = (PolicyParameterBean) currentPolicy.getParameters().get("Name");
            }else{
            	bean = (PolicyParameterBean) currentPolicy.getParameters().get("Operand Value");
            }
            
            String str_operandLabelPath = "";
            // Outside the clipboard, the parameter's object ID is resolved back to a label path in
            // the current process.
            if (!this.swimlaneIsInClipboard ) {
                BPMObjectId operandId = bean.getProcessMediationObjectId();
                ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper(
                        processMediationMap);
                LabelPath lp = ProcessMediation
                        .getLabelPath(operandId, mapper);
                str_operandLabelPath = lp.getPath();
            } else if (this.swimlaneIsInClipboard) {
                // just set the operandLabelPath directly as there is no
                // process left to be resolved to provide an object ID
                str_operandLabelPath = bean.getValue();
                // In clipboard mode the map is replaced by one entry whose value is an empty
                // string, not a LabelPath. The methods that cast map values to LabelPath return
                // early in clipboard mode, so they never see this entry.
                this.operandLabelPathMap = new TreeMap();
                this.operandLabelPathMap.put(str_operandLabelPath, "");
                
                dialog.setOperands(this.operandLabelPathMap);
                dialog.setEnableOperandChooser(false);
            }
            dialog.setSelectedOperandLabelPath(str_operandLabelPath);
            displayCurrentOperandValue();
            updateName();
        }
        
        //check if we need to set the filter operand name as well
        if(selectedFilterOperand != null){
        	dialog.setSelectedFilterOperandLabelPath(selectedFilterOperand);
        }
        
        //update enabled states
        if(usesPolicy && dialog.getIsUsingFilter()){
        	this.shouldSwapInFilterPolicy(true);
        }
    }

    /**
	 * Check if the swimlane policy has a literal value as its name. 
	 * 
	 * @return true if the name parameter has a literal value. False otherwise.
	 */
    private boolean isUsingIdentityValueLiteral() {
        //if the swimlane isn't using policy, assume we're using a literal value for identifying filtering value
        if(!swimlane.getUsePolicy()){
            // A swimlane without a policy always counts as using a literal value.
            return true;
        }
        //if we're using a filter operand and the name value isn't an operand, then we're 
        //using a literal value for identifying filter value
        if(dialog.getIsUsingFilterOperand()){
            String identityValue = dialog.getNameValue();
            // An empty name does not count as a literal. Only a non-empty name without a leading
            // "@" does.
            if (identityValue.length() > 0) {
                char char_aSign = '@';
                if (identityValue.charAt(0) != char_aSign) {
                    return true;
                }
            }
        }
        
        return false;
    }

    /*
     * Take the changes made in the dialog and set the attributes of the
     * selected swimlane. The ACEs of the swimlane are rebuilt first. Values
     * of the ACE will be updated according to the changes.
     */
    private void doOK() {
        // ACEs are rebuilt even when a policy will be used. In clipboard mode nothing else is
        // applied, because there is no process tree to update.
        rebuildSwimlaneACE();
        if (swimlaneIsInClipboard) {
            dialog.dispose();
            return;
        }
        // Capture this before setUsePolicy below changes it. The ACL branch uses it to remove a
        // designer policy only when one existed.
        boolean isOriginallyUsingACE = !swimlane.getUsePolicy();

        // if no operands are selected or there are none in PM, use ACLs
        if ((!dialog.getIsUsingOperand() && !dialog.getIsUsingFilterOperand()) || processMediationMap.isEmpty()) {
            swimlane.setUsePolicy(false);
            Enumeration activities = swimlane.getActivities();
            while (activities.hasMoreElements()) {
                ProcessFig fig = (ProcessFig) activities.nextElement();
                if (!isOriginallyUsingACE) {
                    SwimLaneManager.removeDesignerPolicy(processTree, fig, swimlane);
                }
                SwimLaneManager.updateAcl(processTree, swimlane, fig);
            }
        } else {
            swimlane.setUsePolicy(true);
            rebuildSwimlanePolicy();
            Enumeration activities = swimlane.getActivities();
            while (activities.hasMoreElements()) {
                ProcessFig fig = (ProcessFig) activities.nextElement();
                // Order matters: the old policy is removed from each activity before the new one
                // is added, then the swimlane ACL is dropped.
                SwimLaneManager.removeDesignerPolicy(processTree, fig, swimlane);
                SwimLaneManager.updatePolicy(processTree, swimlane, fig);
                SwimLaneManager.removeSwimLaneACL(fig, swimlane);
            }
        }

        // close dialog
        dialog.dispose();
    }

    /**
     * Take the user input as set in the dialog and convert them into ACE
     * attributes for the swimlane. The existing ACEs are removed and new ones
     * are created from the dialog values.
     */
    private void rebuildSwimlaneACE() {
        // get the user type
        String value = dialog.getTypeValue();
        Map map_aclTypes = ResourceLoader.getACLTypesMap();
        // The dialog's type must be a key of the ACL type map.
        int aclType = ((Integer) map_aclTypes.get(value)).intValue();
        String name = dialog.getNameValue(); 
        
        //get the filter name and filter value if filtering is enabled
        String filterName = null;
        String filterValue = null;
        if(dialog.getIsUsingFilter()){
        	filterName = dialog.getFilterName();
        	filterValue = dialog.getFilterValue();
        }else{
        	// Without a filter, ACEs get empty strings rather than null for the filter fields.
        	filterName = "";
        	filterValue = "";
        }
        
        // remove all ACL if any
        SwimLaneManager.removeSwimLaneACEs(swimlane);
        // clear all swimlane ACE
        swimlane.clearACEList();
        // Each ";"-separated token becomes its own ACE with the same type, role and filter.
        // "u1;u2" gives two ACEs. An empty name gives one ACE with an empty name, because
        // String.split returns [""] for "".
        String[] names = name.split(";");
        for (int idx = 0; idx < names.length; idx++) {
        	String nameToken = names[idx];
            // create a new ACE element
            ACE newACE = new ACE(aclType, nameToken, dialog.getRoleValue(), filterName,
            		filterValue);
            // add to swimlane
            swimlane.addACE(newACE);
        }
        // set name
        swimlane.setSwimlaneName(name);
        
        swimlane.damage();
    }
    
    /**
     * update any values for parameters in the internal swimlane policy. This
     * method should be called when a change is made to the state of this
     * dialog, and then in turn, if the OK button is pressed, the changes
     * should be persisted.
     * 
     */
    private void rebuildSwimlanePolicy() {
    	PolicyParameterBean bean;
        // Swap first. It replaces currentPolicy with a new policy built from a predefined one, and
        // every parameter write below goes to that new policy. Writes made before the swap would
        // be discarded.
        this.swapPolicy(this.useFilterPolicy);
        // set role
        bean = (PolicyParameterBean) currentPolicy.getParameters().get("Role");
        bean.setIsOperand(false);
        bean.setValue(dialog.getRoleValue());
        // set type
        bean = (PolicyParameterBean) currentPolicy.getParameters().get("Type");
        bean.setIsOperand(false);
        String value = dialog.getTypeValue();
        Map map_aclTypes = ResourceLoader.getACLTypesMap();
        int aclType = ((Integer) map_aclTypes.get(value)).intValue();
        // The type is stored as the numeric ACE type, as a string, not the display key.
        bean.setValue(String.valueOf(aclType));
        
        //check if we're using a filter, otherwise, roll through with the name parameter
        if(!dialog.getIsUsingFilter()){
        	//set name or name operand
        	bean = (PolicyParameterBean) currentPolicy.getParameters().get("Name");
        }else if(isUsingIdentityValueLiteral()){
        	//hard value is used for filter IdentifyValue parameter
        	bean = (PolicyParameterBean) currentPolicy.getParameters().get("Literal Value");
        }else{
        	//filter IdentifyValue parameter uses operand
        	bean = (PolicyParameterBean) currentPolicy.getParameters().get("Operand Value");
        }
        
        // get the selected operand (from the list) ...
        String opLabelPath = dialog.getSelectedOperandLabelPath().trim();
        // The operand is resolved on every path, including the literal one, because its label also
        // becomes the policy label below.
        LabelPath labelPath = (LabelPath) operandLabelPathMap.get(opLabelPath);
        // ... and get the operand itself
        Operand operand = ProcessMediation.getOperandUsingLabelPath(labelPath, processMediationMap);
        // get its object ID
        BPMObjectId operandId = new BPMObjectId(operand.getId());
        String value2 = "";
        //check if we're using a filter or an operand
        if((dialog.getIsUsingFilter() && !isUsingIdentityValueLiteral()) || dialog.getIsUsingOperand()){
        	bean.setDataType("Operand");
            bean.setProcessMediationObjectId(operandId);
            value2 = labelPath.toString();
        }else{
        	//name was set to a literal string value, just use the dialog's String
            value2 = dialog.getNameValue();
        }
        // ... and set it as the value
        bean.setValue(value2);
        //update process id
        bean = (PolicyParameterBean) currentPolicy.getParameters().get("Process");
        // The process ID comes from the policy itself.
        BPMObjectId processId = currentPolicy.getProcess();
        bean.setProcessMediationObjectId(processId);
        
        if(dialog.getIsUsingFilter()){
        	//set filter name
            bean = (PolicyParameterBean) currentPolicy.getParameters().get("FilterName");
            bean.setValue(dialog.getFilterName());
            
            // A filter value is either an operand reference, stored by object ID and label path,
            // or a literal.
            if(dialog.getIsUsingFilterOperand()){
            	//set Filter Operand Value as defined by the filter operand's label path
            	bean = (PolicyParameterBean) currentPolicy.getParameters().get("Filter Operand Value");
                // get the selected operand (from the list) ...
                String filterOperandLabelPath = dialog.getSelectedFilterOperandLabelPath().trim();
                LabelPath filterOperandLabelPath2 = (LabelPath) operandLabelPathMap.get(filterOperandLabelPath);
                // ... and get the operand itself
                Operand filterOperand = ProcessMediation.getOperandUsingLabelPath(filterOperandLabelPath2, processMediationMap);
                // get its object ID
                BPMObjectId filterOperandId = new BPMObjectId(filterOperand.getId());
                bean.setDataType("Operand");
                bean.setProcessMediationObjectId(filterOperandId);
                bean.setValue(filterOperandLabelPath2.toString());

            }else{
            	//set filter literal value
            	bean = (PolicyParameterBean) currentPolicy.getParameters().get("Filter Literal Value");
                bean.setValue(dialog.getFilterValue());
            }
        }
        //set all default values for values in the policy
        DesignerPolicy.buildMetaDataString(currentPolicy,processMediationMap);
        // set policy label
        currentPolicy.setLabel("@" + operand.getLabel());
        //set the swimlane name
        String swimLaneName = null;
        // The swimlane name is either the literal name or "@" plus the operand label, matching the
        // form updateName produces.
        if(isUsingIdentityValueLiteral()){
            swimLaneName = dialog.getNameValue();
        }else{
            swimLaneName = "@" + operand.getLabel();
        }
        swimlane.setSwimlaneName(swimLaneName);
        // set description
        currentPolicy.setDescription("SwimLanePolicy for " + swimlane.getLabel());
        
        swimlane.damage();
        
    }

    /**
     * Update the operand value of the operand label path as selected from the
     * dialog's operand selection box.
     */
    private void displayCurrentOperandValue() {
        if (this.swimlaneIsInClipboard) {
            // ignore call if the swimlane is on the clipboard
            return;
        }
        String value = dialog.getSelectedOperandLabelPath().trim();
        LabelPath labelPath = (LabelPath) operandLabelPathMap.get(value);

        // If nothing matches the selection, the currently shown value is left as is.
        if (labelPath == null) {
            return;
        }
        Operand operand = ProcessMediation.getOperandUsingLabelPath(
                labelPath, processMediationMap);
        value = operand.getIndexValue();

        // A null index value leaves the previous display unchanged.
        if (value != null) {
            dialog.setOperandValue(value);
        }
    }
    
    /**
     * Update the operand value of the filter operand label path as selected
     * from the dialog's filter operand selection box.
     */
    private void displayCurrentFilterOperandValue(){
    	if (this.swimlaneIsInClipboard) {
            // ignore call if the swimlane is on the clipboard
            return;
        }
        String value = dialog.getSelectedFilterOperandLabelPath().trim();
        LabelPath labelPath = (LabelPath) operandLabelPathMap.get(value);

        if (labelPath == null) {
            return;
        }
        Operand operand = ProcessMediation.getOperandUsingLabelPath(
                labelPath, processMediationMap);
        value = operand.getIndexValue();

        if (value != null) {
            dialog.setFilterOperandValue(value);
        }
    }

    /*
     * Check if indeed the data type of the operand is valid for mapping to
     * swimlane
     */
    private boolean isValidDataType(String type) {
        // With type checking off, every type is accepted, including null.
        if (!DO_TYPE_CHECKING) {
            return true;
        } else if (type == null) {
            return false;
        }
        for (int i = 0; i < VALID_TYPES.length; i++) {
            if (VALID_TYPES[i].compareTo(type) == 0) {
                // Side effect: each matching type is added to availableValidTypes, which the
                // "useOperand" handler picks from. The set is only ever added to, across every
                // showDialog call on this adapter.
                availableValidTypes.add(VALID_TYPES[i]);
                return true;
            }
        }
        return false;
    }

    /*
     * Check if the swimlane has an ACE
     */
    public boolean swimlaneHasACE() {
        return swimlane.getACEs().size() > 0;
    }

    /**
     * Must be set before showDialog, because initDialog, updateOperandList and the display methods
     * all consult it.
     */
    public void setClipboardEditingMode(boolean swimlaneIsInClipboard) {
        this.swimlaneIsInClipboard = swimlaneIsInClipboard;
    }
}
