/*
 * Keeps a static registry of swim-lane figures keyed by id and applies each lane's access rules to
 * the activity figures inside it. A lane works in one of two modes: when it uses a policy and has
 * ACEs, a designer policy is attached to the activity's process and the lane's ACEs are stripped
 * from that process's ACL; otherwise the lane's ACEs are merged into the ACL and the lane's policy
 * is removed. Each change is made both to the process objects and the process-mediation map and to
 * the matching nodes of the process tree. Activities touched are recorded back on the lane, so
 * updateAll, delete and removeSwimLaneACEs can revisit them later.
 */
package com.torrovo.nxj.bpm.designer.drawing.util;

import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.PolicyParameterBean;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerEditor;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.ACL;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.tigris.gef.presentation.Fig;

public class SwimLaneManager {

	/**
	 * Shared by every caller through static methods; entries leave it only through delete. Being a
	 * Hashtable, it rejects null keys and null values with a NullPointerException.
	 */
	private static Hashtable swimLanes = new Hashtable();

	/**
	 * Returns the live table itself, so changes the caller makes go straight into the registry.
	 */
	public static Hashtable getSwimLanes(){
		return swimLanes;
	}


	/**
	 * Replaces any lane already stored under the same id.
	 */
	public static void add(Object id, SwimLaneFig slf){
		swimLanes.put(id, slf);
	}

	/**
	 * Returns null when no lane is registered under the id.
	 */
	public static SwimLaneFig getSwimlane(Object id){
		return (SwimLaneFig)swimLanes.get(id);
	}

	/**
	 * The two branches undo each other's work, so an activity never keeps both a lane policy and
	 * the lane's ACEs. For example, a lane with usePolicy set but zero ACEs takes the ACL branch:
	 * it adds no entries and removes any policy linked to this lane.
	 */
	public static void update(ProcessTree processTree, ProcessFig activity, SwimLaneFig swimLane){
    	if (swimLane.getUsePolicy() &&
    			swimLane.getACEs().size() != 0)
    	{
    		updatePolicy(processTree, swimLane, activity);
    		removeSwimLaneACL(activity, swimLane);
    	}
    	else{
   			updateAcl(processTree, swimLane, activity);
   			removeDesignerPolicy(processTree, activity, swimLane);
   		}
	}

	/**
	 * The id must be registered. The process tree is read again from the current drawing panel for
	 * each activity.
	 */
	public static void updateAll(String id){
		SwimLaneFig sl = (SwimLaneFig)swimLanes.get(id);
		Enumeration act = sl.getActivities();
		while (act.hasMoreElements()){
			ProcessFig fig = (ProcessFig) act.nextElement();
			ProcessTree processTree = DesignerFrameListener.getCurrentDrawingPanel().getDrawingMediator().getProcessTree();
			update(processTree, fig, sl);
		}
	}

	/**
	 * Uses the process tree of the current drawing panel.
	 */
	public static void update(ProcessFig activity, SwimLaneFig swimLane){
		ProcessTree processTree = DesignerFrameListener.getCurrentDrawingPanel().getDrawingMediator().getProcessTree();
		update(processTree, activity, swimLane);
	}

	/**
	 * Rebuilds lane state from the editor: each process figure whose bounds intersect a lane's
	 * bounds is updated against that lane. A figure overlapping several lanes is updated once for
	 * each of them.
	 */
	public static void initialize(){
		Enumeration en = ((DesignerEditor) DesignerGlobals.curEditor()).getSwimLanes();
		while (en.hasMoreElements()){
			SwimLaneFig sl = (SwimLaneFig) en.nextElement();
			ProcessTree processTree = DesignerFrameListener.getCurrentDrawingPanel().getDrawingMediator().getProcessTree();
			Enumeration figs = DesignerGlobals.curEditor().figs();
			while (figs.hasMoreElements()){
				Fig fig = (Fig) figs.nextElement();
				if (fig instanceof ProcessFig)
				{
					if (fig.intersects(sl.getBounds())){
						update(processTree, (ProcessFig)fig, sl);
					}
				}
			}
		}
	}

	/**
	 * The id must be registered. For each activity the lane's policy is removed before its ACEs
	 * and the membership flag is cleared; the lane leaves the registry only at the end, so the
	 * lookup above still works.
	 */
	public static void delete(String id){

		SwimLaneFig sl = (SwimLaneFig)swimLanes.get(id);
		Enumeration enumeration = sl.getActivities();
		while (enumeration.hasMoreElements()){
			ProcessFig pf = (ProcessFig) enumeration.nextElement();
			com.torrovo.nxj.bpm.engine.processMediation.Process process = (com.torrovo.nxj.bpm.engine.processMediation.Process)pf.getMetaObject();
			//Remove the policy associated with the activity
			removeDesignerPolicy(DesignerGlobals.getProcessTree(), pf, sl);

			//Remove the ACE from the ACL
			removeSwimLaneACL(pf, sl);
			pf.setBelongsToSwimLane(false);
		}

		swimLanes.remove(id);
	}

	/**
	 * Finds or creates the lane policy on the activity's process, refreshes the tree, and records
	 * the activity on the lane. Returns at once when the lane does not use a policy.
	 */
	public static void updatePolicy(ProcessTree processTree, SwimLaneFig swimLane, ProcessFig activity) {
		if (!swimLane.getUsePolicy()){
			return;
		}

		DrawingMediator drawingMediator = processTree.getDrawingMediator();

		Map processMediationMap = drawingMediator.getProcessMediationMap();
		com.torrovo.nxj.bpm.engine.processMediation.Process process  = (com.torrovo.nxj.bpm.engine.processMediation.Process)activity.getMetaObject();

//		Does the activity already have a swimLane policy?  If so get the ID of the policy..
		Iterator iter = process.getPolicies().iterator();

		BPMObjectId policyId = null;
		DesignerPolicy policyToModify = null;

		DesignerPolicy policy = null;

		// The first policy that has the swim-lane tool type, or whose description contains the
		// swim-lane text, is reused. Every policy id on the process must map to a DesignerPolicy
		// in the mediation map.
		while (iter.hasNext())
		{
		    policyId = (BPMObjectId)iter.next();
		    policy = (DesignerPolicy) processMediationMap.get(policyId);

		    if (policy.getPolicyType().equals("_SwimlaneToolPolicy") || (policy.getDescription() != null && policy.getDescription().indexOf("SwimLanePolicy for ") != -1)) {
		        policyToModify = policy;
		        break;
		    }
		}

		// Are we going to add this to the tree or just modify what was already there?  This will tell us...
		DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
		DefaultMutableTreeNode target = null;

		BPMObjectId processId = new BPMObjectId(process.getId());

		// We want to add this as a policy...
		if (policyToModify == null) {
		    // No lane policy exists yet, so one is built from the lane's policy template for this
		    // process.
		    policyToModify = swimLane.getPolicy().createDesignerPolicy(process);

		    policyId = new BPMObjectId(policyToModify.getId());

		    // The id goes into both the process's policy set and the mediation map;
		    // removeDesignerPolicy later looks the policy up through both.
		    process.addPolicy(policyId);
		    processMediationMap.put(policyId, policyToModify);

			//Associate the SwimLaneFig with the Policy
			policyToModify.setSwimLaneFig(swimLane);
		    policyToModify.setLabel(swimLane.getLabel());

		    policyToModify.populateParameters(swimLane.getPolicy().getParameters(), true);

		    // Point the process parameter at this process and fill in its label path
		    PolicyParameterBean bean = (PolicyParameterBean)policyToModify.getParameters().get("Process");

		    // Points the "Process" parameter at this activity's process.
		    bean.setProcessMediationObjectId(processId);

		    Map map = DesignerGlobals.getProcessTree().getDrawingMediator().getProcessMediationMap();
		    ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper(map);

		    try {
		        String strValue = mapper.getLabelPath(processId.toString()).toString();
		        // Drops everything up to and including the first slash, so a label path of
		        // "Root/Sub/Task" becomes "Sub/Task". With no slash, indexOf gives -1, the start
		        // becomes 0, and the whole path is kept.
		        bean.setValue(strValue.substring(strValue.indexOf("/") + 1, strValue.length()));
		    }
		    catch (Exception e) {
		        // Any failure while building the label path leaves the parameter value null
		        // instead of stopping the update.
		        bean.setValue(null);
		    }

			// Reads the lane's first ACE, so the lane must have at least one; update checks this
			// before calling here.
			checkForAceTypeBean(policyToModify, swimLane);

		    target = new DefaultMutableTreeNode(policyToModify);

		    DefaultMutableTreeNode policiesNode = processTree.getPoliciesNode(activity.getProcessNode(processTree));

			// The new node goes under the process's policies node in sorted position.
			ProcessTree.doSortedTreeInsert(treeModel, policiesNode, target);
		}
		else {
			checkForAceTypeBean(policyToModify, swimLane);
		    // The existing policy's node is found by matching its label with the lane's label.
		    target = getPolicyNodeAssociatedWith(processTree, activity, swimLane);
		}

		// Reloads the activity's subtree so the tree shows the new or changed policy.
		treeModel.reload(activity.getProcessNode(drawingMediator.getProcessTree()));

		// Membership is keyed by process id, so repeated updates do not add the activity twice.
		if (!swimLane.containsActivity(process.getId())){
			swimLane.addFig(activity);
			swimLane.addActivity(process.getId(), activity);
		}
	}


	/**
	 * Adds each lane ACE that the activity does not already show, then records the activity on the
	 * lane.
	 */
	public static void updateAcl(ProcessTree processTree, SwimLaneFig swimLane, ProcessFig activity) {
		com.torrovo.nxj.bpm.engine.processMediation.Process process  = (com.torrovo.nxj.bpm.engine.processMediation.Process)activity.getMetaObject();
		for (int idx = 0; idx < swimLane.getACEs().size(); idx++) {
			ACE ace = (ACE)swimLane.getACEs().get(idx);
			boolean found = false;
			// Existing entries are read from the fourth child of the activity's process node. Each
			// child there must hold an ACE, and matching uses equalsIgnoreNull.
			Enumeration oldAceNodes = activity.getProcessNode(processTree).getChildAt(3).children();
			while (oldAceNodes.hasMoreElements() && !found) {
				if (((ACE)((DefaultMutableTreeNode)oldAceNodes.nextElement()).getUserObject()).equalsIgnoreNull(ace)) {
					found = true;
				}
			}
			if (!found) {
				// A missing ACE is added both to the tree and to the process's own ACL.
				processTree.updateActivityACL(process, ace);
				process.getACL().add(ace);
			}
		}
		if (!swimLane.containsActivity(process.getId())){
			swimLane.addFig(activity);
			swimLane.addActivity(process.getId(), activity);
		}
	}

	/**
	 * Matches by identity: true only if some policy node on the activity is linked to this exact
	 * lane figure.
	 */
	public static boolean containsPolicy(ProcessFig activity, SwimLaneFig slf){
		ProcessTree processTree = DesignerGlobals.getProcessTree();
		DefaultMutableTreeNode subprocessNode = activity.getProcessNode(processTree);
		DefaultMutableTreeNode policiesNode = (processTree).getPoliciesNode(subprocessNode);
		Enumeration en=policiesNode.children();
        DefaultMutableTreeNode policyNode=null;
        while (en.hasMoreElements()) {
        	policyNode=((DefaultMutableTreeNode)en.nextElement());
        	if (slf == ((DesignerPolicy)policyNode.getUserObject()).getSwimLaneFig()){
				return true;
        	}
        }
		return false;
	}

	/**
	 * Matches by label, not by linked figure, and returns null when no label matches.
	 */
	private static DefaultMutableTreeNode getPolicyNodeAssociatedWith(ProcessTree processTree, ProcessFig activity, SwimLaneFig slf) {
		DefaultMutableTreeNode subprocessNode = activity.getProcessNode(processTree);
		DefaultMutableTreeNode policiesNode = (processTree).getPoliciesNode(subprocessNode);
		Enumeration en=policiesNode.children();
        DefaultMutableTreeNode policyNode=null;
        DesignerPolicy policy = null;
        while (en.hasMoreElements()) {
        	policyNode=((DefaultMutableTreeNode)en.nextElement());
        	policy = ((DesignerPolicy)policyNode.getUserObject());
        	if (policy.getLabel().compareTo(slf.getLabel()) == 0){
				// Only a policy with no linked lane gets linked here; a policy already linked to
				// another lane is still returned, and its link is left as it is.
				if (policy.getSwimLaneFig() == null){
					policy.setSwimLaneFig(slf);
				}
				return policyNode;
        	}
        }
		return null;
	}

	/**
	 * Removes the policy that belongs to the given swim lane from the activity's process.
	 */
	public static void removeDesignerPolicy(ProcessTree processTree, ProcessFig activity, SwimLaneFig slf)
	{
	    DrawingMediator drawingMediator = processTree.getDrawingMediator();

	    Map processMediationMap = drawingMediator.getProcessMediationMap();

	    // The process comes from the mediator's map rather than from the figure's meta object.
	    com.torrovo.nxj.bpm.engine.processMediation.Process process = drawingMediator.getProcessFromMap(activity);

	    Set policies = process.getPolicies();

	    if (!policies.isEmpty())
	    {
	        Iterator iterator = policies.iterator();
	        DesignerPolicy policyToDelete = null;
	        BPMObjectId policyId2 = null;
	        DesignerPolicy policy = null;

	        while (iterator.hasNext())
	        {
	            policyId2 = (BPMObjectId)iterator.next();
	            policy = (DesignerPolicy) processMediationMap.get(policyId2);

	            // Only the first policy linked to this exact lane figure is removed.
	            if (slf == policy.getSwimLaneFig())
	            {
	                policyToDelete = policy;
	                break;
	            }
	        }
	        if (policyToDelete != null) {
	        BPMObjectId policyId = new BPMObjectId(policyToDelete.getId());

	        // The policy is detached from the mediation map, the process and its back-reference
	        // before its tree node is removed.
	        processTree.getDrawingMediator().removeFromProcessMediationMap(policyId);

	        process.removePolicy(policyId);

	        policyToDelete.setProcess(null);

	        DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
	        DefaultMutableTreeNode processNode = processTree.getTreeNodeForProcess(process);
	        // Policy nodes are read from the third child of the process node, and each node
	        // holding the deleted policy is removed.
	        DefaultMutableTreeNode policiesNode = (DefaultMutableTreeNode)processNode.getChildAt(2);

	        for (Enumeration en = policiesNode.children(); en.hasMoreElements();)
	        {
	            DefaultMutableTreeNode policyNode = (DefaultMutableTreeNode) en.nextElement();

	            if (policyNode.getUserObject() == policyToDelete)
	            {
	                treeModel.removeNodeFromParent(policyNode);
	            }
	        }
	        }
	    }
	}

	/**
	 * Returns the first swim lane, in the editor's figure order, that the 1x1 rectangle at the
	 * point hits, or null when none is hit.
	 */
	public static SwimLaneFig getSwimLaneFig(DrawingPanel drawingPanel, Point location){
		SwimLaneFig swimlaneFig = null;
		Enumeration figs = drawingPanel.getEditor().figs();
		while (figs.hasMoreElements()){
			Fig fig = (Fig)figs.nextElement();
			if (fig instanceof SwimLaneFig){
				if (fig.hit(new Rectangle(location.x, location.y, 1,1))){
					return (SwimLaneFig)fig;
				}
			}
		}
		return swimlaneFig;
	}


	public static void removeSwimLaneACEs(SwimLaneFig swimlane) {
		Enumeration activities = swimlane.getActivities();
		while (activities.hasMoreElements()){
			ProcessFig fig = (ProcessFig) activities.nextElement();
			removeSwimLaneACL(fig, swimlane);
		}
	}

	/**
	 * Removes from the process ACL every entry equal, ignoring nulls, to one of the lane's ACEs,
	 * duplicates included, together with the matching nodes under the ACL tree node.
	 */
	public static void removeSwimLaneACL(ProcessFig activity, SwimLaneFig slf){
		ProcessTree processTree = DesignerGlobals.getProcessTree();
		DefaultMutableTreeNode subprocessNode = activity.getProcessNode(processTree);
		com.torrovo.nxj.bpm.engine.processMediation.Process process  = (com.torrovo.nxj.bpm.engine.processMediation.Process)subprocessNode.getUserObject();
        // An empty ACL has nothing to remove, so the tree is not touched.
        if (process.getACL().size() == 0){
        	return;
        }
        DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
		DefaultMutableTreeNode aclNode = ProcessTree.getACLNode(subprocessNode);
		for (int idx = 0; idx < slf.getACEs().size(); idx++) {
			ACE swimLaneACE = (ACE)slf.getACEs().get(idx);
			ACL processACL = process.getACL();
			// The ACL is read again for each lane ACE; once earlier passes empty it, the size
			// check skips the scan.
			if (processACL != null && processACL.size() > 0) {
				for (Iterator iterator = processACL.iterator(); iterator.hasNext(); ) {
					ACE processACE = (ACE)iterator.next();
					if (processACE.equalsIgnoreNull(swimLaneACE)) {
						// Removing through the iterator keeps the ACL scan going after a match.
						iterator.remove();
						for (Enumeration en = aclNode.children(); en.hasMoreElements();) {
			                DefaultMutableTreeNode aceNode = (DefaultMutableTreeNode) en.nextElement();
			                if (aceNode.getUserObject() instanceof ACE && ((ACE)aceNode.getUserObject()).equalsIgnoreNull(swimLaneACE)) {
			                	treeModel.removeNodeFromParent(aceNode);
			                }
			            }
					}
				}
			}
		}
	}

	/**
	 * Makes sure the policy carries a usable "Type" parameter.
	 */
	private static void checkForAceTypeBean(DesignerPolicy policyToModify, SwimLaneFig swimlane){
	    //Add a parameter to the policy if not present
	    PolicyParameterBean bean = (PolicyParameterBean)policyToModify.getParameters().get("Type");
	    // A missing, null or blank value is replaced outright, not edited.
	    if (bean == null || bean.getValue() == null || bean.getValue().trim().length() == 0){
			bean = new PolicyParameterBean();
			bean.setName("Type");
			bean.setIsOperand(false);
			bean.setDataType("aceType");
			// The type comes from the lane's first ACE, so an empty ACE list throws an
			// IndexOutOfBoundsException here.
			bean.setValue(String.valueOf(((ACE)swimlane.getACEs().get(0)).getType()));
			policyToModify.getParameters().put(bean.getName(), bean);
	    }
	}

}
