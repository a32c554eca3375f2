/*
 * Models a process decision node whose outgoing branches are statuses, each paired with a boolean
 * expression held as policy parameters. The constructors turn a plain Process into a Decision,
 * either reusing its status and policy ids or copying them under fresh ids through source and
 * destination maps. initialize locates the otherwise status and converts R5.50-style policies,
 * which hold one "Expression"/"Status Label" pair each, through rebuildStatusPolicyPairs. That
 * method replaces every status and policy with one indexed policy and relabels the node's outgoing
 * lines in the drawing. All lookups go through the shared processMediationMap keyed by
 * BPMObjectId, and the otherwiseStatus field must be set before a rebuild so it survives the
 * removal step.
 */
package com.torrovo.nxj.bpm.designer.processMediation;

import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.PolicyParameterBean;
import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerBaseEdge;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdChangeStatus;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigDecision;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessNodeLine;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.listeners.ConditionAdapter;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.decision.DecisionBooleanExpression;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.util.UniqueId;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Decision extends Process {

    /**
     * getDecisionPolicy finds the indexed policy that rebuildStatusPolicyPairs creates by matching
     * this label, so both must use the same value.
     */
    private static final String DECISION_NODE_POLICY_LABEL = "DecisionNodePolicy";
    /*
     * Parameter and status names of the R550 decision node format
     */
    public static final String R550_EXPRESSION_PARAMETER = "Expression";
    public static final String R550_STATUS_LABEL_PARAMETER = "Status Label";
    /**
     * locateOtherwiseStatus treats a status with this label, or with "(Otherwise)", as the
     * otherwise status.
     */
    public static final String R550_OTHERWISE_STATUS_LABEL = "otherwise";

    /**
     * reference to this decision's otherwise status
     */
private Status otherwiseStatus = null;
    
	/**
	 * Starts with a null parent and a fresh id; each copying constructor calls this first, and the
	 * one that keeps the source's id later overwrites it.
	 */
	public Decision() {
		super(null);
		setId(UniqueId.getId());
	}

/**
 * Adopts the source's status and policy ids rather than copying those objects, so the new Decision
 * points at the same Status and Policy entries already in the map.
 */
public Decision(Process process2copy) 
{
	this();
	setOperands(process2copy.getOperands());
	setStatuses(process2copy.getStatuses());
	setPolicies(process2copy.getPolicies());
	setACL(process2copy.getACL());
	setState(process2copy.getState());
	setDescription(process2copy.getDescription());
	setLabel(process2copy.getLabel());

	String key;
	Iterator keyIter;

	keyIter = process2copy.getMetadataKeys().iterator();
	while (keyIter.hasNext())
	{
		key = (String)keyIter.next();
		putMetadata(key, process2copy.getMetadata(key));
	}

	keyIter = process2copy.getAttributeKeys().iterator();
	while (keyIter.hasNext())
	{
		key = (String)keyIter.next();
		putAttribute(key, process2copy.getAttribute(key));
	}
	setPreconditions(process2copy.getPreconditions());
	setChangeConditions(process2copy.getChangeConditions());
	// The id is set last so the source's id replaces the fresh one from this(); that lets
	// createDecisionFromProcess put the Decision under the Process's own key.
	setId(process2copy.getId());
	setParent(process2copy.getParent());
}
public Decision(BPMObjectId parentProcessId) 
{
	super(parentProcessId);
	setId(UniqueId.getId());
}
/**
 * Deep-copy variant: this node, each status and each policy get new ids, the copies are registered
 * in destMap, and originals are looked up in sourceMap. For example, a source with two statuses
 * gives two Status copies with fresh ids, both pointing at myId.
 */
public Decision(Process process2copy, Map sourceMap, Map destMap) 
{
	this();
	setDescription(process2copy.getDescription());
	setLabel(new String(process2copy.getLabel()));

	String key;
	Iterator keyIter;

	keyIter = process2copy.getMetadataKeys().iterator();
	while (keyIter.hasNext())
	{
		key = (String)keyIter.next();
		putMetadata(key, process2copy.getMetadata(key));
	}

	keyIter = process2copy.getAttributeKeys().iterator();
	while (keyIter.hasNext())
	{
		key = (String)keyIter.next();
		putAttribute(key, process2copy.getAttribute(key));
	}

	// Written after the copied metadata so it overrides any "Type" value taken from the source.
	putMetadata("Type", "decision");
	setState(process2copy.getState());
	BPMObjectId myId = new BPMObjectId(UniqueId.getId());
	
	setId(myId.toString());
	destMap.put(myId, this);
	
	Iterator iter = process2copy.getStatuses().iterator();
	BPMObjectId keyId = null;
	BPMObjectId statusId = null;
	Status status = null;
	while (iter.hasNext()) {
		keyId = (BPMObjectId) iter.next();
		// Each status id of the source must resolve in sourceMap; a missing entry throws
		// NullPointerException here.
		status = (Status) ((Status) sourceMap.get(keyId)).copy();
		status.setId(new BPMObjectId(UniqueId.getId()).toString());
		status.setProcess(myId);
		statusId = new BPMObjectId(status.getId());
		addStatus(statusId);
		destMap.put(statusId, status);		
	}
	iter = process2copy.getPolicies().iterator();
	DesignerPolicy policyOrig = null;
	while (iter.hasNext()) {
		keyId = (BPMObjectId) iter.next();
		policyOrig = (DesignerPolicy) sourceMap.get(keyId);
		Policy policy = (DesignerPolicy) policyOrig.copy();
		policy.setId(new BPMObjectId(UniqueId.getId()).toString());
		policy.setProcess(myId);
		BPMObjectId policyId = new BPMObjectId(policy.getId());
		addPolicy(policyId);
		destMap.put(policyId, policy);
	}
}
/**
 * Gets a fresh id but, unlike the three-argument copy, references the source's existing status and
 * policy ids instead of copying them.
 */
public Decision(Process process2copy, Map processMediationMap) 
{
	this();
	setDescription(process2copy.getDescription());
	setLabel(new String(process2copy.getLabel()));

	String key;
	Iterator keyIter;

	keyIter = process2copy.getMetadataKeys().iterator();
	while (keyIter.hasNext())
	{
		key = (String)keyIter.next();
		putMetadata(key, process2copy.getMetadata(key));
	}

	keyIter = process2copy.getAttributeKeys().iterator();
	while (keyIter.hasNext())
	{
		key = (String)keyIter.next();
		putAttribute(key, process2copy.getAttribute(key));
	}

	putMetadata("Type", "decision");

	setState(process2copy.getState());
	setPreconditions(process2copy.getPreconditions());
	setChangeConditions(process2copy.getChangeConditions());

	BPMObjectId myId = new BPMObjectId(UniqueId.getId());
	setId(myId.toString());
	
	setStatuses(process2copy.getStatuses());
	setPolicies(process2copy.getPolicies());	
}

/**
 * The otherwise status is located first so that removeAllStatuses, called during the rebuild,
 * keeps it. The node is converted only when its R5.50 policies yield at least one expression;
 * otherwise its policies are left as they are.
 */
public void initialize(Map processMediationMap) {
	
	locateOtherwiseStatus(processMediationMap);
	
	Vector vBoolExpr = getR550BooleanExpressions(processMediationMap);
	if (vBoolExpr.size() > 0) {
		Iterator exprIter = vBoolExpr.iterator();
		DecisionBooleanExpression dbe = null;
		while (exprIter.hasNext())
			dbe = (DecisionBooleanExpression)exprIter.next();
		rebuildStatusPolicyPairs(processMediationMap, vBoolExpr);
	}	
}


/**
 * Replace any existing otherwise status with a new one and register it in the map.
 */
public void createOtherwiseStatus(Map processMediationMap) {
	// Removing the old one first means the field, the status list and the map never hold two
	// otherwise statuses from this method.
	removeOtherwiseStatus(processMediationMap);
	
	BPMObjectId processId = new BPMObjectId(this.getId());
	BPMObjectId statusId = new BPMObjectId(UniqueId.getId());
	otherwiseStatus = new Status();
	otherwiseStatus.setId(statusId.getId());
	otherwiseStatus.setLabel("(Otherwise)");
	otherwiseStatus.setDescription("This status defines a status wherein all the NOT of each co-conditions are ANDed");
	otherwiseStatus.setProcess(processId);
	addStatus(statusId);
	
	processMediationMap.put(statusId, otherwiseStatus);
}

/*
 * Gets an ordered list of DBE's based on their position in the decision nodes parameter list
 */
public Vector getBooleanExpressions(Map processMediationMap) {
	Vector vBoolExpr = new Vector();
	DesignerPolicy decisionNodePolicy = getDecisionPolicy(processMediationMap);
	if (decisionNodePolicy == null) {
		return vBoolExpr;
	}
	
	Map parameters = decisionNodePolicy.getParameters();
	PolicyParameterBean countBean = (PolicyParameterBean)parameters.get("ExpressionCount");
	String countString = countBean.getValue();
	int exprCount = 0;
	try {
		exprCount = Integer.parseInt(countString);
	}
	catch (NumberFormatException e) {
		System.err.println("ERROR: Could not get expression count from decision node");
		return vBoolExpr;
	}
	
	for (int i=0; i<exprCount; i++) {
		PolicyParameterBean exprBean = (PolicyParameterBean)parameters.get("Expression"+i);
		PolicyParameterBean statusBean = (PolicyParameterBean)parameters.get("Status"+i);
		DecisionBooleanExpression dbe = new DecisionBooleanExpression(statusBean.getValue(), exprBean.getValue());
		vBoolExpr.add(dbe);
	}
	
	return vBoolExpr;
}

/**
 * Get the decision node boolean expressions/status from a R5.50 decision node.<br>
 * 
 * <br><br>Boolean expressions are multiple policy parameter named 'Expression'.
 * This parameter does not specify expressions order. So the <b>order is not guaranteed</b>
 * 
 * @return Vector of DecisionBooleanExpression
 */

    public Vector getR550BooleanExpressions(Map processMediationMap) {
    	Vector vBoolExpr = new Vector();
    
    	Iterator policyIter = this.getPolicies().iterator();
    	while (policyIter.hasNext()) {
    		BPMObjectId id = (BPMObjectId)policyIter.next();
        	DesignerPolicy policy = (DesignerPolicy) id.dereference(processMediationMap);
        	if (policy == null)
        		continue;
        	
    	    DesignerPolicy.setPolicyMetaData(policy);
    	    Map parameters = policy.getParameters();
    	
    	    String expression = null;
    	    PolicyParameterBean exprBean = (PolicyParameterBean)parameters.get(R550_EXPRESSION_PARAMETER);
    	    if (exprBean != null)
    	    	expression = exprBean.getValue();
    	    
    	    String statusLabel = null;
    	    PolicyParameterBean statusBean = (PolicyParameterBean)parameters.get(R550_STATUS_LABEL_PARAMETER);
    	    if (statusBean != null)
    	    	statusLabel = statusBean.getValue();
    	    
    	    if (expression != null && statusLabel != null)
    	    	vBoolExpr.add(new DecisionBooleanExpression(statusLabel, expression));
    	}
    	
    	return vBoolExpr; 
}
	
/**
 * Replaces all statuses except the otherwise status, and every policy, with one status per
 * expression plus a single DecisionNodePolicy. It then updates the outgoing lines and makes sure
 * an otherwise status exists exactly when there is at least one expression.
 */
public void rebuildStatusPolicyPairs(Map processMediationMap, List vBoolExpr) {
		// remove all existing statuses (except the otherwise status) and all policies
	removeAllStatuses(processMediationMap);
	removeAllPolicies(processMediationMap);
	
	BPMObjectId myId = new BPMObjectId(this.getId());
	Status newStatus = null;
	DesignerPolicy newPolicy = null;
	BPMObjectId policyId = null;
	
	newPolicy = createDecisionNodePolicy(myId, DECISION_NODE_POLICY_LABEL);
	// Removal has already run, so returning here leaves the node with no policies and only the
	// otherwise status, if any.
	if (newPolicy == null)
		return;
			
    Map parameters = new HashMap();
    PolicyParameterBean countBean = new PolicyParameterBean();
    // The count is stored as a string; getBooleanExpressions parses it back to know how many
    // indexed pairs to read.
    countBean.setValue(Integer.toString(vBoolExpr.size()));
    countBean.setName("ExpressionCount");
    parameters.put("ExpressionCount", countBean);
    
    // iterate through each decision boolean expression, create the status and its expression/status policy parameters
    String boolExprName = null;
    DecisionBooleanExpression dbe = null;
    BPMObjectId statusId = null;
    for (int i=0; i<vBoolExpr.size(); i++) {
		dbe = (DecisionBooleanExpression)(vBoolExpr.get(i));
		boolExprName = dbe.getExpressionName();
		// An expression without a usable name is labelled by its own text. For example, name "  "
		// with expression "x > 5" gives a status labelled "x > 5".
		if (boolExprName == null || boolExprName.trim().length() == 0)
			boolExprName = dbe.getBoolExpression();
		newStatus = new Status();
		newStatus.setLabel(boolExprName);
		newStatus.putMetadata("boolExpr", dbe.getBoolExpression());
		newStatus.setId(UniqueId.getId());
		newStatus.setProcess(myId);
		statusId = new BPMObjectId(newStatus.getId());
		addStatus(statusId);
		processMediationMap.put(statusId, newStatus);
		
	    PolicyParameterBean exprBean = new PolicyParameterBean();
	    exprBean.setValue(dbe.getBoolExpression());
	    // Expression i and Status i share index i, so each pair stays together and keeps its
	    // position from vBoolExpr.
	    exprBean.setName("Expression"+i);
	    parameters.put("Expression"+i, exprBean);
	    
	    PolicyParameterBean statusBean = new PolicyParameterBean();
	    statusBean.setValue(boolExprName);
	    statusBean.setName("Status"+i);
	    parameters.put("Status"+i, statusBean);
    }

    newPolicy.setParameters(parameters);
    DesignerPolicy.buildMetaDataString(newPolicy, processMediationMap);

    policyId = new BPMObjectId(newPolicy.getId());
	addPolicy(policyId);
	processMediationMap.put(policyId, newPolicy);
    
    Map oldStatusMap = new HashMap();

    DesignerFrameListener sfl = DesignerGlobals.getDesignerFrameListener();
    ProcessTree tree = sfl.getTree();
    DrawingMediator dm = null;
    // Any failure to get the drawing mediator is treated as having no drawing, and line relabeling
    // is skipped.
    try {
        dm = tree.getDrawingMediator();
    } catch (Exception e) {
        dm = null;
    }
    
    // Read back from the policy just registered, so this equals whether vBoolExpr was non-empty.
    boolean hasExpressions = getBooleanExpressions(processMediationMap).size() > 0;
    
    if (dm != null) {
        DesignerBaseFig fig = (DesignerBaseFig)dm.getFigFromMap(this);
        if (fig != null && fig instanceof FigDecision) {
        int i;
        
        // Attached lines to the decision node Fig
        Vector vEdges = ConditionAdapter.getAttachedLinesToMe(fig);
        
        // this is the status that is assigned to lines whose label matches no status.
        String finishedStatus = ResourceLoader.getMessage("drawing.anyStatus", "(Any Status)");

        // Set the affected status value by iterating through each of the edges which are attached to the decision node.
        String curStatus = null;
        DesignerBaseEdge edge = null;
        for (i=0; i<vEdges.size(); i++) {
            edge = (DesignerBaseEdge)vEdges.get(i);
            // Only lines leaving this node are relabeled. A line's text must equal a status label
            // exactly; otherwise, or when there are no expressions, it is assigned the "(Any
            // Status)" value. The otherwise status is among the statuses here, so a line reading
            // "(Otherwise)" matches it.
            if (edge.getLine().getSourceFigNode() == fig) {
                curStatus = ((ProcessNodeLine)edge.getLine()).getText();
                Iterator iter = getStatuses().iterator();
                statusId = null;
                Status status = null;
                boolean found = false;
                while (iter.hasNext() && !found && hasExpressions) {
                    statusId = (BPMObjectId) iter.next();
                    status = (Status) statusId.dereference(Status.class, processMediationMap);
                    if ( status.getLabel().compareTo(curStatus) == 0) {
                        found = true;
                    }
                }
                Object metaObject = null;
                String metaObjectLabel = null;
                if (found) {
                    metaObject = status;
                	metaObjectLabel = status.getLabel();
                }	
                else {
                	metaObject = finishedStatus;
                	metaObjectLabel = finishedStatus;
                }	
                // The command is executed immediately, so each matching line is updated within
                // this method.
                new CmdChangeStatus((ProcessNodeLine) edge.getLine(), metaObject, metaObjectLabel).doIt();
            }
        }
        }
        
    }

    // These two checks keep an otherwise status present when expressions exist and absent when
    // none do.
    if (otherwiseStatus == null && hasExpressions)
    	createOtherwiseStatus(processMediationMap);
    if (otherwiseStatus != null && !hasExpressions)
    	removeOtherwiseStatus(processMediationMap);
}

/**
 * Builds a standalone R5.50-style policy holding a single status/expression pair. It copies the
 * template, fills the "Status Label" and "Expression" beans by name and returns null when no
 * template is available. Nothing is added to this node or to any map.
 */
public static DesignerPolicy createDecisionPolicy(BPMObjectId processId, String policyName, String statusLabel, String boolExpr) {
	
	DesignerPolicy template_decisionPolicy = ResourceLoader.getDecisionNodePolicy();
	if (template_decisionPolicy == null)
	    return null;
	DesignerPolicy newPolicy = (DesignerPolicy)template_decisionPolicy.copy();
	newPolicy.setLabel(policyName);
	newPolicy.setProcess(processId);
	BPMObjectId policyId = new BPMObjectId(UniqueId.getId());
	newPolicy.setId(policyId.getId());
	newPolicy.setEventName("ProcessStarted");
	newPolicy.setEventSource("ProcessCommandService");
	newPolicy.populateParameters(template_decisionPolicy.getParameters());
	Map myParameters = newPolicy.getParameters();
	PolicyParameterBean bean = null;
	Iterator iter = myParameters.keySet().iterator();
	Object key = null;
	while(iter.hasNext()) {
	    key = iter.next();
	    bean = (PolicyParameterBean)myParameters.get(key);
	    if (bean.getName().compareTo(Decision.R550_STATUS_LABEL_PARAMETER) == 0) 
	        bean.setValue(statusLabel);
	    else if (bean.getName().compareTo(Decision.R550_EXPRESSION_PARAMETER) == 0)
	        bean.setValue(boolExpr);
	}
	// A null map is passed because the new policy is not registered anywhere yet.
	DesignerPolicy.buildMetaDataString(newPolicy, null);
	return newPolicy;
}

/**
 * The first status with either otherwise label wins. If none matches, the field keeps its previous
 * value rather than being reset to null. Null ids and ids missing from the map are skipped.
 */
public void locateOtherwiseStatus(Map processMediationMap) {
	
		Status status = null;
		Iterator iter = getStatuses().iterator();
		while (iter.hasNext()) {
		    BPMObjectId pmoId = (BPMObjectId) iter.next();
		    if (pmoId == null)
				continue;
		    status = (Status) processMediationMap.get(pmoId);
		    if ( status != null && (status.getLabel().compareTo("(Otherwise)") == 0 ||
					status.getLabel().compareTo(Decision.R550_OTHERWISE_STATUS_LABEL) == 0) )
		    {
				otherwiseStatus = status;
				break;
		    }
	    }
	}

/**
 * The Decision replaces whatever entry processId had in the map, then picks up any existing
 * otherwise status.
 */
public static Decision createDecisionFromProcess(Process process, BPMObjectId processId, Map processMediationMap) {
	Decision decision = new Decision(process);
	processMediationMap.put(processId, decision);
	decision.locateOtherwiseStatus(processMediationMap);
	return decision;
	
}

/**
 * Renames all otherwise labels for all decision nodes in the current process map.
 * @param newName
 * @param processMediationMap
 */
public static void renameOtherwiseStatus(Map processMediationMap, String newName) {
	// Only Decisions whose otherwise status has been located or created are renamed. Every map
	// value must be a ProcessMediationObject, or the cast throws ClassCastException.
	Iterator iter = processMediationMap.values().iterator();
	ProcessMediationObject pmo = null;
	while (iter.hasNext()) {
		pmo = (ProcessMediationObject)iter.next();
		if (pmo instanceof Decision) {
			Decision decision = (Decision)pmo;
			Status statusToRename = decision.getOtherwiseStatus();
			if (statusToRename != null) {
				statusToRename.setLabel(newName);
			}
		}
	}
}

private Status getOtherwiseStatus() {
	return otherwiseStatus;
}

/**
 * Returns the first policy carrying DECISION_NODE_POLICY_LABEL. Every policy id is assumed to
 * resolve in the map, since a null entry would throw on getLabel.
 */
private DesignerPolicy getDecisionPolicy(Map map) {
	Iterator iter = getPolicies().iterator();
	while (iter.hasNext()) {
		DesignerPolicy policy = (DesignerPolicy)map.get(iter.next());
		if (policy.getLabel().equals(DECISION_NODE_POLICY_LABEL))
			return policy;
	}
	return null;	
}

/**
 * Unlike createDecisionPolicy, no parameters are populated from the template;
 * rebuildStatusPolicyPairs sets them afterwards.
 */
private DesignerPolicy createDecisionNodePolicy(BPMObjectId myId, String label) {
	DesignerPolicy templatePolicy = ResourceLoader.getDecisionNodePolicy();
	if (templatePolicy == null) {
	    return null;
	}
	DesignerPolicy newPolicy = (DesignerPolicy) templatePolicy.copy();
	
	newPolicy.setLabel(label);

	BPMObjectId policyId = new BPMObjectId(UniqueId.getId());
	newPolicy.setId(policyId.getId());

	newPolicy.setEventName("ProcessStarted");
	newPolicy.setEventSource("ProcessCommandService");

	newPolicy.setProcess(myId);
	return newPolicy;
}

/**
 * Ids are collected first and removePolicy runs after the loop, so the policy collection is not
 * changed while it is being iterated.
 */
private void removeAllPolicies(Map processMediationMap) {
	Iterator iter = getPolicies().iterator();
	BPMObjectId policyId = null;
	DesignerPolicy policy = null;
	Vector vPoliciesToRemove = new Vector();
	while (iter.hasNext()) {
		policy = (DesignerPolicy) processMediationMap.get(iter.next());
	    policyId = new BPMObjectId(policy.getId());
	    processMediationMap.remove(policyId);
	    vPoliciesToRemove.add(policyId);
	}
	for (int i=0; i<vPoliciesToRemove.size(); i++) {
		removePolicy((BPMObjectId)vPoliciesToRemove.get(i));
	}	
}

private void removeAllStatuses(Map processMediationMap) {
	Iterator iter = getStatuses().iterator();
	BPMObjectId statusId = null;
	Status status = null;
	Vector vStatusesToRemove = new Vector();
	while (iter.hasNext()) {
		status = (Status) processMediationMap.get(iter.next());
		// The otherwise status is skipped so it survives a rebuild. This relies on
		// locateOtherwiseStatus or createOtherwiseStatus having set the field beforehand.
		if (status.equals(otherwiseStatus))
			continue;
	    statusId = new BPMObjectId(status.getId());
	    processMediationMap.remove(statusId);		
	    vStatusesToRemove.add(statusId);
	}
	// Same two-phase removal as removeAllPolicies, keeping the status collection unchanged during
	// iteration.
	for (int i=0; i<vStatusesToRemove.size(); i++) {
		removeStatus((BPMObjectId)vStatusesToRemove.get(i));
	}
}

/**
 * Detaches the otherwise status from this node, its process reference and the map, then clears the
 * field so createOtherwiseStatus can start afresh.
 */
private void removeOtherwiseStatus(Map processMediationMap) {
	if (otherwiseStatus == null)
		return;
	BPMObjectId statusId = new BPMObjectId(otherwiseStatus.getId());
	this.removeStatus(statusId);
	otherwiseStatus.setProcess(null);
	processMediationMap.remove(statusId);
	otherwiseStatus = null;
}

}
