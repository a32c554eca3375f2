package com.torrovo.nxj.bpm.designer.drawing.nodes;

import com.torrovo.nxj.bpm.designer.Designer;
import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.PolicyParameterBean;
import com.torrovo.nxj.bpm.designer.ProcessMediation;
import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.drawing.base.ConnectionEdge;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerBaseEdge;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.base.TimerToolEdge;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigProcessHolder;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigTimerTool;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessNodeLine;
import com.torrovo.nxj.bpm.designer.drawing.graphics.StopFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.TimerToolLine;
import com.torrovo.nxj.bpm.designer.drawing.ports.TimerToolPort;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.PolicyDialogAdapter;
import com.torrovo.nxj.bpm.designer.listeners.TimerToolDialogAdapter;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerTimerSpec;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;
import com.torrovo.nxj.bpm.engine.processMediation.Status;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.tigris.gef.base.Editor;
import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.presentation.NetNode;
import org.tigris.gef.graph.presentation.NetPort;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigNode;

/* ============================================================================================================ */
/* 				                     TimerToolNode Class                                                            */
/* ============================================================================================================ */
public class TimerToolNode extends DesignerNode
{
	/**
	 * Figure created in initialize; makePresentation hands back this same figure rather than
	 * building a new one for the layer.
	 */
	protected FigTimerTool timerToolFig = null;
	protected int _number;
	/**
	 * Shared by every TimerToolNode, so each node created in this JVM gets the next number (1, 2,
	 * 3...), and getId returns it as a decimal string.
	 */
	protected static int _NextNumber = 1;

	/**
	 * Bit flags combined with OR by checkState. Exactly one of INSIDE or OUTSIDE is set on each
	 * check. CONNECTED_TO_STOP and OVER_AN_EDGE may be added to it, e.g. 2 | 8 = 10 for a timer
	 * outside any activity lying on a transition.
	 */
	public static final int STATE_INSIDE_ACTIVITY    = 1;
	public static final int STATE_OUTSIDE_ACTIVITY   = 2;
	public static final int STATE_CONNECTED_TO_STOP  = 4;
	public static final int STATE_OVER_AN_EDGE       = 8;

	public static final String TYPE_TIMERTOOL = "_TimerToolPolicyAction";
	private static final String DEFAULT_TIMER_EXPRESSION = "+10s";
	private static TimerToolDialogAdapter adapter;
	private DrawingMediator drawingMediator;

	/* ************************************************************************************************** */
	/* 	                                Class Members                                                     */
	/* ************************************************************************************************** */
	private int currentState = 0;
	private HashSet timerExpiredPolicies;							// new Designer Policies created/associated with this TimerToolNode
	private DesignerTimerSpec myTimerSpec;
	public boolean isConnectedToStopFig = false;
	private boolean isActive = false;
	private ProcessFig intersectingFig;
	private HashSet intersectingTransitions;

	public FigNode makePresentation(Layer lay)
	{
		return this.timerToolFig;
	} // end makePresentation
	public void initialize(Hashtable props)
	{
		// The port count here must match the loop bound below and the ports given to the figure.
		this.netPorts = new NetPort[4];

		// The timer tool has 4 ports
		for(int i = 0; i < 4; i++)
			addPort(this.netPorts[i] = new TimerToolPort(this));

		this.timerToolFig = new FigTimerTool();
		this.timerToolFig.setConnectionPorts(this.netPorts);
		this.timerToolFig.setOwner(this);
		this.setFig(this.timerToolFig);
		this._number = _NextNumber++;

		// A new timer starts disabled and inactive; it is enabled only by setActive(true).
		this.timerToolFig.setEnable(false);
		this.isActive = false;
		this.myTimerSpec = new DesignerTimerSpec();
		this.myTimerSpec.setScheduleExpression(DEFAULT_TIMER_EXPRESSION);
	} // end initialize
	public int getNumber()
	{
		return this._number;
	} // end getNumber
	public String getId()
	{
		return ""+this._number;
	} // end getId

	/**
	 * Recomputes currentState and intersectingTransitions from scratch; rebuildPolicies reads
	 * both, so this must run first. The result is STATE_INSIDE_ACTIVITY or STATE_OUTSIDE_ACTIVITY,
	 * plus STATE_CONNECTED_TO_STOP when isConnectedToStopFig is set and STATE_OVER_AN_EDGE when
	 * the timer overlaps a transition.
	 */
	public int checkState(Editor editor)
	{
		Enumeration enumeration = editor.figs();
		// First we check if it is inside an Activity Fig
		boolean isOutsideActivity = true;
		Fig myTimerToolFig = this.timerToolFig;
 		// Only the connected-to-stop bit survives from the public flag; all other bits are rebuilt
 		// below.
 		this.currentState = this.isConnectedToStopFig? STATE_CONNECTED_TO_STOP : 0;
		Fig fig;

		while(enumeration.hasMoreElements())
		{
			fig = (Fig)enumeration.nextElement();
			if(fig != myTimerToolFig && fig instanceof FigProcessHolder)
			{
				if(fig instanceof ProcessFig)
				{
					if(!myTimerToolFig.getBounds().intersects(fig.getBounds()))
						continue;

					this.currentState |= STATE_INSIDE_ACTIVITY;
					// The first intersecting activity wins (see the break). The appearance set
					// here has only the containment bits; setActive later passes the full state to
					// setEnable.
					this.timerToolFig.changeAppearance(this.currentState);
					isOutsideActivity = false;
					break;
				} // end if
			} // end if
		} // end while

		if(isOutsideActivity == true)
		{
			this.currentState |= STATE_OUTSIDE_ACTIVITY;
			this.timerToolFig.changeAppearance(this.currentState);
		} // end if inside activity Fig

		if(this.intersectingTransitions == null)
			this.intersectingTransitions = new HashSet();

		this.intersectingTransitions.clear();

		// Second we check if it is over an edge
		enumeration = editor.figs();
		while(enumeration.hasMoreElements())
		{
			fig = (Fig)enumeration.nextElement();
			// The timer's own TimerToolLine edges are excluded so they never count as transitions
			// the timer sits on.
			if(fig != myTimerToolFig && fig instanceof ProcessNodeLine && fig instanceof TimerToolLine == false)
			{
				if(((ProcessNodeLine)fig).intersects(this.timerToolFig)) this.intersectingTransitions.add(fig);
			} // end if node fig is a process node (event, action...)
		} // end while

		// When nothing intersects, the set is dropped to null rather than left empty; every reader
		// has to accept null.
		if(this.intersectingTransitions.size() > 0)
			this.currentState |= STATE_OVER_AN_EDGE;
		else
			this.intersectingTransitions = null;

		return this.currentState;
	} // end checkState

	
	/**
	 * Decides the policy type from currentState. It makes or updates policies through two
	 * createTimerExpiredPolicy calls, first with the stop/status parameters found here, then with
	 * parameters added for the timer's own edges. Both calls hand back this.timerExpiredPolicies
	 * itself (made non-null just below), so the second call sees the policy the first one made and
	 * merges into it instead of making a second one.
	 */
	private void rebuildPolicies(DrawingPanel drawingPanel)
	{
		String message;

		int parameterCounter = 0;
		int activitiesToStartParamCounter = 0;

		if(this.timerExpiredPolicies == null)
			this.timerExpiredPolicies = new HashSet();

		Map processMediationMap = this.drawingMediator.getProcessMediationMap();
		Process assocProcess = this.drawingMediator.getProcessFromMap(drawingPanel);
		Process timerToolAssocProcess;
		Object transition;
		boolean isOverAnEdge = this.intersectingTransitions != null && this.intersectingTransitions.size() != 0;
		boolean isIntersectingTheEdge;
		Fig fig;
		String policyType = null;

		// This will map a parameter name to the actual parameter bean
		HashMap parameters = new HashMap();

		// Edges from this TimerTool to stop nodes or activities
		HashSet set_TimerToolEdges = getTimerToolEdges(this);
		boolean hasTimerToolEdges = set_TimerToolEdges != null && set_TimerToolEdges.size() > 0;

		// First we check if it is outside an Activity Fig
		if(TimerToolNode.STATE_OUTSIDE_ACTIVITY == (this.currentState & TimerToolNode.STATE_OUTSIDE_ACTIVITY))
		{
			if(isOverAnEdge == true)
			{
				HashSet set_processesToStop = new HashSet();
				Iterator iter = this.intersectingTransitions.iterator();

				while(iter.hasNext())
				{
					transition = iter.next();

					ProcessNodeLine line = (ProcessNodeLine)transition;
					fig = line.getSourceFigNode();

					if(fig instanceof FigProcessHolder == false)
						continue;

					timerToolAssocProcess = this.drawingMediator.getProcessFromMap(fig);
					set_processesToStop.add(timerToolAssocProcess);
					if(set_processesToStop.size() > 2) break;
				} // end while

				PolicyParameterBean bean = null;

				// No process is given, so each crossed transition yields a StopProcess for its
				// source activity's process and a Status for the transition.
				parameterCounter = createProcessStatusParameters(
					null, this.intersectingTransitions, parameters, processMediationMap, parameterCounter);

				policyType = TYPE_TIMERTOOL;
			}
			else if(!hasTimerToolEdges)
			{
				// disconnected timer, just build the empty policy
				policyType = DesignerPolicy.TYPE_CUSTOM;
			} // end if over an edge
		}
		else if(TimerToolNode.STATE_INSIDE_ACTIVITY == (this.currentState & TimerToolNode.STATE_INSIDE_ACTIVITY))
		{
			// Uses the first activity figure that intersects the timer, matching the choice made
			// in checkState.
			Enumeration enumeration = drawingPanel.getEditor().figs();
			boolean isContained = false;
			ProcessFig intersectFig = null;
			while(enumeration.hasMoreElements())
			{
				fig = (Fig)enumeration.nextElement();
				
				if(fig instanceof ProcessFig)
				{
					if(!((ProcessFig)fig).intersects(this.timerToolFig.getBounds()))
						continue;

					intersectFig = (ProcessFig)fig;
					if (intersectFig.getBounds().contains(this.timerToolFig.getBounds()))
						isContained=true;

					break;
				} // end if an activity fig proposal (processFig)
			} // end while
			
			if(intersectFig == null)
			{
				message = "TimerToolNode: Can't find the intersecting activity figure";
				System.out.println(message);
				return;
			} // end if no Process Fig was found 

			// Policies now attach to the holding activity's process instead of the panel's
			// process.
			assocProcess = this.drawingMediator.getProcessFromMap(intersectFig);
			// True when the timer straddles the activity's border rather than lying wholly inside
			// it; only then is the holding process itself the one to stop.
			isIntersectingTheEdge = !intersectFig.contains(this.timerToolFig.getBounds());
			policyType = isIntersectingTheEdge? TYPE_TIMERTOOL : DesignerPolicy.TYPE_CUSTOM;
			DesignerPolicy policy = null;

			// Three outcomes: wholly inside and on no transition gives a custom policy. Wholly
			// inside on a transition gives StopProcess entries from the transitions' sources.
			// Straddling the border gives StopProcess entries for the holding process, one per
			// crossed transition or a single one if none.
			if(isIntersectingTheEdge == false && isOverAnEdge == false)
			{
				if(isIntersectingTheEdge == false)
				{
					policyType = DesignerPolicy.TYPE_CUSTOM;
				} // end if
			}
			else if(isOverAnEdge == true && isIntersectingTheEdge == false)
			{
				parameterCounter = createProcessStatusParameters(null, this.intersectingTransitions, parameters, processMediationMap, parameterCounter);
			}
			else
			{
				parameterCounter = createProcessStatusParameters(assocProcess, this.intersectingTransitions, parameters, processMediationMap, parameterCounter);				
			}

        	// The timer figure becomes part of the activity figure; setActive(false) takes it out
        	// again through intersectingFig.
        	intersectFig.addFig(timerToolFig);
			this.intersectingFig = intersectFig;
		} // end if node intersects, it is inside or crosses an activity

		HashSet set_newPolicies = this.createTimerExpiredPolicy(policyType, parameters, assocProcess, this.drawingMediator);
		if(set_newPolicies == null)
			set_newPolicies = new HashSet();

		// Add parameters for the nodes connected by the edges of this TimerToolNode
		int paramSize = parameters.keySet().size();
		this.createTimerEdgeAssocParameters(parameters, processMediationMap, parameterCounter);
		HashSet newTimerPolicies = this.createTimerExpiredPolicy(
			TYPE_TIMERTOOL, parameters, assocProcess, this.drawingMediator);
		set_newPolicies.addAll(newTimerPolicies);

		if(paramSize < parameters.keySet().size())
		{
			policyType = TYPE_TIMERTOOL;
			parameters = new HashMap();
		}

		this.timerExpiredPolicies.addAll(set_newPolicies);
	} // end rebuildPolicies
	
	public void setActive(boolean activate)
	{
		this.setActive(activate, true, getMyDrawingPanel());
	} // end setActive
	
	public void setActive(boolean activate, boolean rebuildPolicies)
	{
		this.setActive(activate, rebuildPolicies, getMyDrawingPanel());
	} // end setActive
	
	/**
	 * Deactivating removes every policy of this timer from its process, the mediation map and the
	 * process tree, then resets state. Activating runs checkState before rebuildPolicies because
	 * the rebuild reads the state that checkState stores.
	 */
	public void setActive(boolean activate, boolean rebuildPolicies, DrawingPanel drawingPanel)
	{
		if(!activate)
		{
			// Remove all policies of this timer tool from their process and from the tree
			if(this.timerExpiredPolicies != null && this.timerExpiredPolicies.size() > 0)
			{
				DrawingMediator drawingMediator = drawingPanel.getDrawingMediator();
				Map processMediationMap = drawingMediator.getProcessMediationMap();
				// All policies of one rebuild are attached to the same assocProcess, so the
				// process of any one of them serves for all.
				Policy anyPolicy = (Policy)this.timerExpiredPolicies.iterator().next();
				BPMObjectId processId = anyPolicy.getProcess();
				Process associatedProcess = (Process)processMediationMap.get(processId); 
				ProcessTree processTree = drawingMediator.getProcessTree(); 
				DefaultMutableTreeNode processNode = processTree.getTreeNodeForProcess(associatedProcess);
				if(processNode != null)
				{
					DefaultMutableTreeNode policiesNode = processTree.getPoliciesNode(processNode);
					Iterator iter = this.timerExpiredPolicies.iterator();
					Policy policy;

					while(iter.hasNext())
					{
						policy = (Policy)iter.next();
						BPMObjectId policyId = new BPMObjectId(policy.getId());
						associatedProcess.removePolicy(policyId);
						policy.setProcess(null);
						processMediationMap.remove(policyId);

						DefaultTreeModel treeModel = (DefaultTreeModel)processTree.getModel();
						DefaultMutableTreeNode policyNode;

						if(policiesNode.getChildCount() != 0) 
						{
							// Tree nodes are matched by identity with the policy; only the first
							// match is removed.
							for(int i = policiesNode.getChildCount() - 1; i > -1; i--)
							{
								policyNode = (DefaultMutableTreeNode)policiesNode.getChildAt(i);
								if(policy == (Policy)policyNode.getUserObject())
								{
									treeModel.removeNodeFromParent(policyNode);
									break;
								} // end if
							} // end for
						} // end if:  we have some policies

						policy = null;
						// Each removed policy marks the current panel as needing a save.
						DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
					} // end while iter has next
				} // end if not null
			} // end if we have policies

			// Once deactivated, reset the state
			if(this.timerExpiredPolicies == null) return;

			this.timerExpiredPolicies.clear();
			this.currentState = 0;
			if(this.intersectingFig != null)
				this.intersectingFig.removeFig(this.timerToolFig);
			
			this.intersectingFig = null;
			this.isActive = false;
			this.timerToolFig.setEnable(this.isActive);
		} // end if not activate
		else
		{
			int currentState = this.checkState(drawingPanel.getEditor());
			if(rebuildPolicies)
				this.rebuildPolicies(drawingPanel);

			this.isActive = true;
			this.timerToolFig.setEnable(true, currentState);
		} // end else
	} // end setActive
	public boolean getIsActive()
	{
		return this.isActive;
	} // end getIsActive
	public HashSet getIntersectingTransitions()
	{
		return this.intersectingTransitions;
	} // end getIntersectingTransitions
	/** 
	 * Creates a custom policy when there are no parameters, otherwise creates or updates the
	 * TimerToolPolicyAction policy of this TimerToolNode.
	 */
	private HashSet createTimerExpiredPolicy(
		String actionName,
		HashMap parameters,
		Process assocProcess,
		DrawingMediator drawingMediator)
	{
		if(actionName == null) return null;
		HashSet set_newPolicies = this.timerExpiredPolicies;
		if(set_newPolicies == null) set_newPolicies = new HashSet();

		// Pick up the existing policies, if any
		DesignerPolicy customPolicy = null, timerToolPolicy = null;
		// Any policy whose type is not custom is taken as the timer-tool policy; with several, the
		// last one iterated is kept.
		Iterator iter = set_newPolicies.iterator();
		while(iter.hasNext())
		{
   			DesignerPolicy policy = (DesignerPolicy)iter.next();
			if(policy.getPolicyType().compareTo(DesignerPolicy.TYPE_CUSTOM) == 0)
				customPolicy = policy;
			else
				timerToolPolicy = policy;
		} // end while

		// An empty or null map yields at most one custom policy. A custom policy that already
		// exists is kept as is.
		if(parameters == null ||parameters.size() == 0)
		{
			if(customPolicy == null)
			{
				// Without parameters the policy is a custom one, not a TimerToolPolicyAction
				customPolicy = this.createTimerExpiredPolicy(true, parameters, assocProcess, drawingMediator);
				customPolicy.setPolicyType(DesignerPolicy.TYPE_CUSTOM);
				customPolicy.setTimerToolNode(this);
				set_newPolicies.add(customPolicy);
			}
		}
		else if(parameters != null && parameters.size() > 0)
		{
			// Merging overwrites entries with the same name and keeps all others.
			if(timerToolPolicy != null)
				// Upgrade parameters for TimerToolPolicyAction
				timerToolPolicy.getParameters().putAll(parameters);
			else
			{
				Map map = ResourceLoader.getPredefinedPolicies();
				// The source code comes from the predefined TYPE_TIMERTOOL policy, so that policy
				// must be among the ones ResourceLoader provides.
				DesignerPolicy designerPolicy = (DesignerPolicy)map.get(TYPE_TIMERTOOL);
				timerToolPolicy = this.createTimerExpiredPolicy(false, parameters, assocProcess, drawingMediator);
				timerToolPolicy.setPolicyType(TYPE_TIMERTOOL);
				timerToolPolicy.setSourceCode(designerPolicy.getSourceCode());
				timerToolPolicy.setTimerToolNode(this);
				set_newPolicies.add(timerToolPolicy);
			} // end if  already have a policy whoses type is TimerToolPolicyAction
		} // end if else if paramnet length > 0

		return set_newPolicies;
	} // end createTimerExpiredPolicy
	public HashSet getTimerExpiredPolicies()
	{
		return this.timerExpiredPolicies;
	} // end getTimerExpiredPolicies
	public HashSet initializePolicySet()
	{
		this.timerExpiredPolicies = new HashSet();
		return this.timerExpiredPolicies;
	} // end initializePolicySet
	
	/**
	 * Adds StopProcessN/StatusN pairs starting at beginCount and returns the next free number.
	 * optimizePolicyParameters relies on a StopProcess and its Status sharing N. Example:
	 * beginCount 0 and two transitions out of activities give StopProcess0, Status0, StopProcess1,
	 * Status1 and return 2.
	 */
	private int createProcessStatusParameters(
		Process processToStop,
		HashSet intersectingEdges,
		Map parameters,
		Map processMediationMap,
		int beginCount)
	{
		PolicyParameterBean bean = null, stickyBean = null;
		int stopProcessCount = beginCount;
		String templateName = "StopProcess";

		// When a process is given, every crossed transition gets a copy of this bean under its own
		// number instead of the transition's source process.
		if(processToStop != null)
		{
			stickyBean = new PolicyParameterBean();
			stickyBean.setName("StopProcess");
			stickyBean.setDataType("Process");
			BPMObjectId processId = new BPMObjectId(processToStop.getId());
			stickyBean.setProcessMediationObjectId(processId);
			try
			{
				stickyBean.setValue(ProcessMediation.getLabelPath(
					processId, processMediationMap).getPath());
			}
			catch(NullPointerException e)
			{
				String message = "TimerToolNode: Can't find labelpath for this process: " + processToStop.getLabel();
				System.out.println(message);
				stickyBean.setValue("Please set this parameter");
			} // end try
		} // end if user specified the process the holds the TimerToolFig

		if(intersectingEdges == null || intersectingEdges.size() == 0)
		{
			if(stickyBean != null)
			{
				parameters.put(stickyBean.getName() + stopProcessCount, stickyBean);
				stopProcessCount++;
			}
		} // end if edges are null
		else if(intersectingEdges != null)
		{
			Process processToHalt;
			Iterator iter = intersectingEdges.iterator();
			ProcessNodeLine line;
			ConnectionEdge edge;
			Fig fig;
			while(iter.hasNext())
			{
				line = (ProcessNodeLine)iter.next();
				edge = (ConnectionEdge)line.getOwner();

				if(stickyBean != null)
				{
					PolicyParameterBean newBean = new PolicyParameterBean();
					newBean.copyBeanValues(stickyBean);
					newBean.setName(templateName + stopProcessCount);
					parameters.put(newBean.getName(), newBean);
				} // end if a process was given from the user
				else
				{
					// Only an activity as the source node gives a process to stop
					fig = line.getSourceFigNode();
					// A transition whose source is not an activity still gets its Status entry and
					// uses up a number, but no StopProcess.
					if(fig instanceof FigProcessHolder)
					{
						processToHalt = this.drawingMediator.getProcessFromMap(fig);
						if(processToHalt == null)
						{
							// No process mapped to this figure
							continue;
						} // end if process is null
						
						BPMObjectId processId = new BPMObjectId(processToHalt.getId());
						bean = new PolicyParameterBean();
						bean.setName("StopProcess" + stopProcessCount);
						bean.setDataType("Process");
						bean.setProcessMediationObjectId(processId);
						try
						{
							bean.setValue(ProcessMediation.getLabelPath(
								processId, processMediationMap).getPath());
						}
						catch(NullPointerException e)
						{
							String message = "TimerToolNode: Can't find labelpath for this process: " + processToHalt.getLabel();
							System.out.println(message);
							bean.setValue("Please set this parameter");
						} // end try
						parameters.put(bean.getName(), bean);
					} // end if, this is an activity as an indicator that this is the process you should halt !!
				} // end else (create the parameter from the source node --process-- of the edge)

				Status status = (Status)edge.getProcessMediationObject();
				if(status != null)
				{
					BPMObjectId statusId = new BPMObjectId(status.getId());
					bean = new PolicyParameterBean();
					bean.setName("Status" + stopProcessCount);
					bean.setDataType("Status");
					bean.setProcessMediationObjectId(statusId);
					try
					{
						bean.setValue(ProcessMediation.getLabelPath(
							statusId, processMediationMap).getPath());
					}
					catch(NullPointerException e)
					{
						String message = "TimerToolNode: Can't find labelpath for this status: " + status.getLabel();
						System.out.println(message);
						bean.setValue("Please set this parameter");
					} // end try
					parameters.put(bean.getName(), bean);
				} // end if
				stopProcessCount++;
			} // end while
		} // end else edges is not null
		return stopProcessCount;
	} // end createProcessStatusParameters
	
	/**
	 * Brings up a dialog to let the user modify parameters of the TimerToolNode
	 */
	public void doEdit()
	{
		// One dialog adapter is shared by all timer nodes and is made on the first edit.
		if (adapter == null)
			adapter = new TimerToolDialogAdapter(DesignerGlobals.getDesignerFrameListener());

		DrawingPanel drawingPanel = getMyDrawingPanel();
		// Policies are rebuilt before the dialog opens so it shows parameters for the timer's
		// current position and edges.
		this.updatePolicies(drawingPanel);
		adapter.showDialog(this, this.drawingMediator);
	} // end doEdit

	/**
	* Brings up a dialog that shows the Source Code of a provided policy.
	* @param designerPolicy the <code>designerPolicy</code> to bring up for edit.
	*/
	public void doEdit(DesignerPolicy designerPolicy)
	{
		DesignerFrameListener sfl = DesignerGlobals.getDesignerFrameListener();
		if (adapter == null)
			adapter = new TimerToolDialogAdapter(sfl);

		DrawingPanel drawingPanel = getMyDrawingPanel(); 

		// Let's check that the object was in fact found...
		if(drawingPanel == null)
		{
			String errorMsg = "[TimerToolNode::doEdit] Designer was not able to find the drawing panel in which this timer tool figure resides.";
			Designer.logger.error(errorMsg);
			return;
		} // end if
		this.updatePolicies(drawingPanel);
		adapter.showDialog(this, this.drawingMediator, designerPolicy);
	} // end doEdit
	public void setDrawingMediator(DrawingMediator drawingMediator)
	{
		this.drawingMediator = drawingMediator;
	} // end setDrawingMediator
	public DesignerTimerSpec getTimerSpec()
	{
		return myTimerSpec;
	} // getTimerSpec
	/**
	 * Collects only TimerToolEdge instances across all ports. The set removes duplicates and is
	 * never null; it is empty when nothing is linked.
	 */
	public static HashSet getTimerToolEdges (TimerToolNode timerNode)
	{
		HashSet set = new HashSet();
		FigTimerTool timerFig = (FigTimerTool)timerNode.getFig();
		NetPort[] netPorts = timerNode.getNetPorts();
		Vector vEdges = null;
		Iterator iter;
		DesignerBaseEdge edge;
		for (int i = 0; i < netPorts.length; i++)
		{
			vEdges = netPorts[i].getEdges();
			iter = vEdges.iterator();
			while (iter.hasNext())
			{
				edge = (DesignerBaseEdge) iter.next();
				if (edge instanceof TimerToolEdge)
					set.add(edge);
			} // end while
		} // end for 
		return set;
	} // end getTimerToolEdges

	/**
	 * Stop nodes give StatusN plus StopProcessN for the process of the stop node's drawing panel.
	 * Activity-like nodes give StartProcessN. Both counters start at beginCount and advance
	 * independently.
	 */
	private void createTimerEdgeAssocParameters(Map parameters, Map processMediationMap, int beginCount)
	{
		int activityCount = beginCount;
		int stopNodeCount = activityCount;

		/* BEGIN: Get Node/Widget edges associated with the TimerToolNode */
		PolicyParameterBean bean = null;
		BPMObjectId id = null;
		ProcessMediationObject pmo = null;
		HashSet set_edges = TimerToolNode.getTimerToolEdges(this);
		TimerToolEdge edge;
		NetNode parentNode;
		Iterator iter = set_edges.iterator();
		DrawingPanel drawingPanel;
		while (iter.hasNext())
		{
			edge = (TimerToolEdge) iter.next();
			parentNode = edge.getDestPort().getParentNode();
			if (parentNode instanceof StopNode)
			{
				bean = new PolicyParameterBean();
				bean.setName("Status" + stopNodeCount);
				bean.setDataType("Status");
				StopFig stopFig = (StopFig)((StopNode)parentNode).getFig();
				pmo = stopFig.getStatus();
				this.addBeanToMap(bean, parameters, processMediationMap, pmo, true);
				drawingPanel = this.drawingMediator.getDrawingPanel(stopFig);
				pmo = this.drawingMediator.getProcessFromMap(drawingPanel);
				if (pmo == null)
					continue;

				bean = new PolicyParameterBean();
				bean.setName("StopProcess" + stopNodeCount);
				bean.setDataType("Process");
				this.addBeanToMap(bean, parameters, processMediationMap, pmo, false);
				stopNodeCount++;				
			} // end if this edge is linked to a stop node
			else if (parentNode instanceof ProcessReferencingNode)
			{
				bean = new PolicyParameterBean();
				bean.setName("StartProcess" + activityCount);
				bean.setDataType("Process");
				pmo = ((ProcessReferencingNode)parentNode).getProcess();
				this.addBeanToMap(bean, parameters, processMediationMap, pmo, false);
				if (pmo instanceof Process == true)
					activityCount ++;
			} // end if this edge is linked to an activity/process referencing node
			bean = null;
		} // end while

		/* END: Get Node/Widget edges associated with the TimerToolNode */
	} // end createTimerEdgeAssocParameters
	
	/**
	 * A bean is put into the map only when its label path resolves; on a failed lookup it gets the
	 * prompt value but is left out.
	 */
	private void addBeanToMap(
		PolicyParameterBean bean, 
		Map parameters, 
		Map processMediationMap, 
		ProcessMediationObject pmo,
		boolean allowNullPMO)
	{
		if(bean == null || pmo == null)
			return;

		if (allowNullPMO && (pmo == null))
			return;

		BPMObjectId id;

		try
		{
			id = new BPMObjectId(pmo.getId());
			bean.setProcessMediationObjectId(id);
			bean.setValue(ProcessMediation.getLabelPath(id, processMediationMap).getPath());
		}
		catch (NullPointerException e)
		{
			System.out.println("TimerToolNode: Can't find labelpath for this PMO: " + pmo.getLabel());
			bean.setValue("Please set this parameter");
			return;
		} // end try

		parameters.put(bean.getName(), bean);
	} // end addBeanToMap
	
	/**
	 * Creates a timer event policy for the given process, registers it with the drawing mediator
	 * and inserts a tree node for it.
	 */
	private DesignerPolicy createTimerExpiredPolicy(boolean isCustom, Map parameters, Process assocProcess, DrawingMediator drawingMediator)
	{
		DesignerPolicy timerToolPolicy = new DesignerPolicy();
		timerToolPolicy.setTimer(this.myTimerSpec);
		timerToolPolicy.setEventName("TimerExpired");
		timerToolPolicy.setLanguage(PolicyDialogAdapter.getDefaultLanguageName());
		
		// Only a custom request with no parameters gets interpreted placeholder code; anything
		// else is a class-name policy that carries the parameters.
		if(isCustom && (parameters == null || parameters.size() == 0))
		{
			timerToolPolicy.setPolicyType(DesignerPolicy.TYPE_CUSTOM);
			timerToolPolicy.setSourceCode("/* @TODO put policy code here */");
			timerToolPolicy.setSourceCodeType(Policy.SOURCE_INTERPRETED);
		} // end
		else
		{
			timerToolPolicy.setSourceCodeType(Policy.SOURCE_CLASSNAME);
			timerToolPolicy.setParameters(parameters);
		} // end if
		                                                   
		BPMObjectId policyId = new BPMObjectId(timerToolPolicy.getId());
		assocProcess.addPolicy(policyId);
		timerToolPolicy.setProcess(new BPMObjectId(assocProcess.getId()));

		// Register the new policy with the provided drawingMediator
		drawingMediator.addToProcessMediationMap(timerToolPolicy);
		ProcessTree processTree = drawingMediator.getProcessTree();
		DefaultMutableTreeNode processNode = processTree.getTreeNodeForProcess(assocProcess);
		DefaultMutableTreeNode policiesNode = processTree.getPoliciesNode(processNode);

		// Start from the default label and make it unique within the process
		timerToolPolicy.setLabel(ResourceLoader.getMessage("timerToolPolicy", "TimerToolPolicy"));
		String uniqueName = ProcessMediation.getUniqueNameForPMO(assocProcess, timerToolPolicy, drawingMediator.getProcessMediationMap());
		timerToolPolicy.setLabel(uniqueName);

		// Now, add the tree node for it
		DefaultMutableTreeNode policyNode = new DefaultMutableTreeNode(timerToolPolicy);

		ProcessTree.doSortedTreeInsert(
			(DefaultTreeModel)processTree.getModel(), policiesNode, policyNode, processTree.getDrawingMediator());

		return timerToolPolicy;
	}
	/**
	 * Shows the expression on every timer edge line; it does not change myTimerSpec.
	 */
	public void setText(String expression)
	{
		HashSet set_edges = TimerToolNode.getTimerToolEdges(this); 
  		Iterator iter = set_edges.iterator();
		TimerToolEdge edge;
		TimerToolLine line;
  		while(iter.hasNext())
  		{
  			edge = (TimerToolEdge)iter.next();
  			line = (TimerToolLine)edge.getLine();
  			line.updateText(expression);
  		} // end while
	} // end setText
	
	/**
	 * Deactivate then reactivate-with-rebuild: old policies are removed from process and tree
	 * before fresh ones are made. Metadata strings are built last so they carry the parameter
	 * names set by optimizePolicyParameters. An exception there is printed and the metadata is
	 * still built.
	 */
	public void updatePolicies(DrawingPanel drawingPanel)
	{
		this.setActive(false);
		this.setActive(true, true, drawingPanel);

		try
		{
			this.optimizePolicyParameters();
		} // end try
		catch(Exception e)
		{
			e.printStackTrace();
		} // end
		
		// Now rebuild the metadata string of each policy
		Iterator iter = this.timerExpiredPolicies.iterator();
		DesignerPolicy policy;
		Map processMediationMap = this.drawingMediator.getProcessMediationMap();
		while(iter.hasNext())
		{
			policy = (DesignerPolicy)iter.next();
			DesignerPolicy.buildMetaDataString(policy, processMediationMap);
		} // end while

	} // end updatePolicies

	/**
	 * Collapses duplicate entries per process id, then renames them. Example: StartProcess0=P2,
	 * StopProcess0=P1/Status0=S1, StopProcess1=P1/Status1=S2 become StartProcess0=P2,
	 * StopProcess0=P1, Status0.0 and Status0.1 for S1 and S2. Numbering follows HashSet order, so
	 * it can differ between runs.
	 */
	private void optimizePolicyParameters()
	{
		// Regroups the parameters of each policy: one parameter per process to start or stop,
		// with the statuses numbered per stop process
		if(this.timerExpiredPolicies == null || this.timerExpiredPolicies.size() == 0)
			return;

		Map parameters;
		Iterator iter = this.timerExpiredPolicies.iterator();
		DesignerPolicy policy;
		while(iter.hasNext())
		{
			policy = (DesignerPolicy)iter.next();
			parameters = policy.getParameters();
			if(parameters.size() == 0)
				continue;

			int stopNameLength = "StopProcess".length();
			HashSet set_processesToStop = new HashSet();
			HashSet set_processesToStart = new HashSet();
			// process id -> label path
			Map map_parameterValues = new HashMap();
			// Statuses are grouped under their stop process and deduplicated by object id.
			Map map_stopProcessStatus = new HashMap();// process id -> set of status beans

			Iterator iter2 = parameters.values().iterator();
			PolicyParameterBean bean;
			while(iter2.hasNext())
			{
				bean = (PolicyParameterBean)iter2.next();
				String beanName = bean.getName();
				Object key = bean.getProcessMediationObjectId();

				if(beanName.startsWith("StartProcess"))
				{
					set_processesToStart.add(key);
					map_parameterValues.put(key, bean.getValue());
				}
				else if(beanName.startsWith("StopProcess"))
				{
					set_processesToStop.add(key);
					map_parameterValues.put(key, bean.getValue());

					// The status parameter with the same number belongs to this process
					String strCount = beanName.substring(stopNameLength);
					// Parsing requires a plain integer after "StopProcess"; other names throw
					// NumberFormatException, which updatePolicies catches.
					int count = Integer.parseInt(strCount);
					PolicyParameterBean statusBean = (PolicyParameterBean)parameters.get("Status" + count);
					HashSet set_statusValues, set_subsetStatusValues;
					if(statusBean != null)
					{
						if(map_stopProcessStatus.containsKey(key))
						{
							set_statusValues = (HashSet)map_stopProcessStatus.get(key);
							Iterator iter3 = set_statusValues.iterator();
							PolicyParameterBean anotherBean;
							boolean found = false;
							while(iter3.hasNext() && found == false)
							{
								anotherBean = (PolicyParameterBean)iter3.next();
								if(anotherBean.getProcessMediationObjectId().equals(statusBean.getProcessMediationObjectId()))
									found = true;
							} // end while

							if(!found)
								set_statusValues.add(statusBean);
						} // end if the map contains a set with status values
						else
						{
							set_subsetStatusValues = new HashSet();
							set_subsetStatusValues.add(statusBean);
							map_stopProcessStatus.put(key, set_subsetStatusValues);
						} // end else add a new one
					} // end if statusBean != null
				} // end 
			} // end iter2 while

			// Now begins the algorithm to create the parameters
			parameters.clear();

			// 1) Processes to start
			Iterator iter_newBeans = set_processesToStart.iterator();
			BPMObjectId processId;
			int counter = 0;
			while(iter_newBeans.hasNext())
			{
				processId = (BPMObjectId)iter_newBeans.next();
				bean = new PolicyParameterBean();
				bean.setName("StartProcess" + counter++);
				bean.setProcessMediationObjectId(processId);
				bean.setDataType("Process");
				bean.setValue((String)map_parameterValues.get(processId));
				parameters.put(bean.getName(), bean);
			} // end while

			// 2) Then I need to stop processes and the status if exists
			iter_newBeans = set_processesToStop.iterator();
			counter = 0;
			while(iter_newBeans.hasNext())
			{
				processId = (BPMObjectId)iter_newBeans.next();
				bean = new PolicyParameterBean();
				bean.setName("StopProcess" + counter);
				bean.setProcessMediationObjectId(processId);
				bean.setDataType("Process");
				bean.setValue((String)map_parameterValues.get(processId));
				parameters.put(bean.getName(), bean);

				// Now I need to establish the status related to this process
				HashSet set_statusBeans = (HashSet)map_stopProcessStatus.get(processId);
				if(set_statusBeans != null)
				{
					Iterator iter_statuses = set_statusBeans.iterator();
					int counter2 = 0;//only changes from each process
					PolicyParameterBean statusBean;
					String newName;
					while(iter_statuses.hasNext())
					{
						statusBean = (PolicyParameterBean)iter_statuses.next();
						newName = "Status" + counter + "." + counter2++;
						// The existing status bean is renamed in place, not copied.
						statusBean.setName(newName);
						parameters.put(newName, statusBean);
					} // end while
				} // end if set is not null

				counter ++;
			} // end while 2
		} // end while 1
	} // end optimizePolicyParameters
	/**
	 * Linear scan of every panel's figures. Returns null when this timer's figure is on no panel.
	 */
	private DrawingPanel getMyDrawingPanel()
	{
		Map drawingPanelMap = drawingMediator.getDrawingPanelMap();
		Iterator iter = drawingPanelMap.values().iterator();
		DrawingPanel drawingPanel;
		Enumeration enumeration;
		Fig fig;
		while (iter.hasNext())
		{
			drawingPanel = (DrawingPanel)iter.next();
			enumeration = drawingPanel.getEditor().figs();
			while (enumeration.hasMoreElements())
			{
				fig = (Fig)enumeration.nextElement();
				if (fig.equals(this.getFig()))
					return drawingPanel;
			}
		} // end while
		return null;
	} // end getMyDrawingPanel

} // end TimerToolNode
