package com.torrovo.nxj.bpm.designer;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdGenEdit;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.listeners.ClipManagerAdapter;
import com.torrovo.nxj.bpm.designer.listeners.ConditionAdapter;
import com.torrovo.nxj.bpm.designer.processMediation.ClipboardProcess;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerOperand;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerTimerSpec;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.client.ProcessNavigator;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.engine.processMediation.TimerSpec;
import com.torrovo.nxj.bpm.engine.processMediation.xml.OperandOutputter;
import com.torrovo.nxj.bpm.engine.processMediation.xml.PolicyOutputter;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessOutputter;
import com.torrovo.nxj.bpm.engine.processMediation.xml.StatusOutputter;
import com.torrovo.nxj.bpm.i18n.Localizer;
import com.torrovo.nxj.bpm.util.ObjectDereferencingException;
import com.torrovo.nxj.bpm.xml.XMLObject;
import com.torrovo.util.VersionInfo;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.JOptionPane;
import org.jdom.Element;

public class XMLDrawingManager
{	
	protected DrawingMediator drawingMediator;
	protected ClientIdToLabelPathMapper idToLabelPathMapper;
	
	/**
	 * processMediationMap maps a BPM object ID to the Process Mediation object (includes named objects)
	 */
	protected Map processMediationMap;
	
	/**
	 * isGettingASubprocess is true if the XML being written will not be sent to the server as a whole process, currently used for Clipboard processes and Subprocesses
	 */
	protected boolean isGettingASubprocess = false;
	protected Process currentRootProcess = null;

	private boolean hasMultipleStatusHavingSameConditions = false;

	/**
	 * Converts the specified Process's timers, subprocess' timers to {@link DesignerTimerSpec}
	 * 
	 * @param process the process whose timers are to be replaced
	 */

	private void convertTimerSpecToDesignerTimerSpec(Process process)
	{
		Map map = processMediationMap;
		
		//replace the timers with designer specific versions
		List timers = new ArrayList();
		Iterator iterator = process.getTimers().iterator();
		while(iterator.hasNext())
		{
			TimerSpec timerSpec = (TimerSpec)iterator.next();
			timers.add(new DesignerTimerSpec(timerSpec));
		}
		process.setTimers(timers);
		
		//call this for all subprocesses
		Iterator i = process.getSubprocesses().iterator();
		while (i.hasNext())
		{
			BPMObjectId id = (BPMObjectId)i.next();
			Process subprocess = null;
			try
			{
				subprocess = (Process)id.dereference(Process.class, map);
				
			}
			catch (ObjectDereferencingException e)
			{
				Designer.logger.error(DesignerMsg.getMessage("DeferencingIdError_fmt",
						new Object[]{id}),
						e);
				continue;
			}
			
			if (subprocess == null)
			{
				Designer.logger.error(DesignerMsg.getMessage("CouldNotGetObjectWithId_fmt",
						new Object[]{"subprocess", id} ));
				continue;
			}
			//convert this subprocess' timers to designer timer spec
			convertTimerSpecToDesignerTimerSpec(subprocess);
		}
	}
	
	
	/**
	 * Builds a complete XML string representing all the processes and objects which exist at or under the specified point.
	 * <p>
	 * NOTE: This method does not refresh the timer tool policies.  Call getXML instead.
	 * 
	 * @param p The Process which is at or under the point at which the complete XML is built
	 * @return a complete XML string representing all the processes and objects which exist at or under the specified point
	 */
	private String constructCompleteXMLWithLabelPaths(Process p)
	{
		ProcessNavigator navigator = drawingMediator.getProcessNavigator();
		
		OperandOutputter operandOutputter = new OperandOutputter();
		StatusOutputter statusOutputter = new StatusOutputter();
		PolicyOutputter policyOutputter = new PolicyOutputter();
		ProcessOutputter processOutputter = new ProcessOutputter();
		
		idToLabelPathMapper = new ClientIdToLabelPathMapper(processMediationMap);
		
		processOutputter.setMapper(idToLabelPathMapper);
		statusOutputter.setMapper(idToLabelPathMapper);
		operandOutputter.setMapper(idToLabelPathMapper);
		policyOutputter.setMapper(idToLabelPathMapper);

		BPMObjectId id = null;
		Element objects = new Element("objects");
		String attribValue = VersionInfo.getVersion(2);

		objects.setAttribute("engine-designer-version", attribValue);
		
		// add the designer version to the process metadata
		p.putMetadata("engine-designer-version", attribValue);
		try
		{
			// Update the change conditions of the Stop Node Policies and
			// collect them in the StopNodeChangeConditionBean.
			ConditionAdapter conditionAdapter = new ConditionAdapter();
			StopNodeChangeConditionBean stopNodeChangeConditionBean = new StopNodeChangeConditionBean();
			conditionAdapter.updateChangeConditionForStopNodePolicy(drawingMediator,stopNodeChangeConditionBean);
			// Replace the Stop Node Policy change conditions with labeled conditions
			conditionAdapter.createLabeledStopNodeConditions(processMediationMap,stopNodeChangeConditionBean);
			objects.addContent(processOutputter.outputElement(p));
			Iterator i = navigator.getDescendantAssociations(new BPMObjectId(p.getId())).iterator();
		
			while (i.hasNext())
			{
				id = (BPMObjectId)i.next();
				if (id.getId().indexOf(":") == -1)
				{
					continue;
				}

				Object object = processMediationMap.get(id);
				if(object instanceof Process)
				{
					Process process = (Process)object;
					Element processEle = processOutputter.outputElement(process);
					objects.addContent(processEle);
				}

				if (object instanceof Status)
				{
					Element statusEle = statusOutputter.outputElement((Status)object);
					objects.addContent(statusEle);
				}
				else if (object instanceof Operand)
				{
					Element operandEle = operandOutputter.outputElement((Operand)object);
					objects.addContent(operandEle);
				}
				else if (object instanceof Policy)
				{
					DesignerPolicy policy = (DesignerPolicy)object;
					Element policyEle = policyOutputter.outputElement(policy);
					objects.addContent(policyEle);
				}
			}
		}
		catch (ObjectDereferencingException e)
		{
			Designer.logger.error(DesignerMsg.getMessage("DeferencingIdError_fmt",
					new Object[]{id}),
					e);
			e.printStackTrace();
		}

		
		return new XMLObject(objects).prettyString();
	}
	
	/**
	 * Builds a complete XML string representing all the processes and objects which exist at or under the specified point.
	 * The timer tool policies are refreshed first.
	 * 
	 * @param drawingPanel the <code>DrawingPanel</code> that contains the drawing. Used to store the <code>ProcessDrawing</code> which is added as metadata to the <code>Process</code>.
	 * @param useIds whether the XML references objects by id instead of by label path
	 * @return a complete XML string representing all the processes and objects which exist at or under the specified point
	 */
	public String getXML(DrawingPanel drawingPanel, boolean useIds)
	{
		String includeDrawing = Utils.config.getProperty("buildDrawingInfo","true");

		refreshAllTimerToolPolicies();

		if(includeDrawing.compareToIgnoreCase("true") == 0)
		{
			storeDrawingInMetaData(drawingPanel, useIds, null);
		}
		else
		{
			drawingPanel.getProcessMediator().getProcess().putMetadata("Drawing", "not included");
		}
		
		ProcessMediator processMediator = drawingPanel.getEditor().getProcessMediator();
		Process process = processMediator.getProcess();
		storePolicyMetaDataInOperand(process, useIds);


        String xml = null;
        if (useIds)
        {
            xml = constructCompleteXMLWithIds(process);
        }
        else
        {
            hasMultipleStatusHavingSameConditions = false;
            xml = constructCompleteXMLWithLabelPaths(process);
            if(hasMultipleStatusHavingSameConditions)
            {
                String headerMsg = Localizer.localize("DesignerGUIMessages", "Warning.txt");
                String errorMsg = Localizer.localize("DesignerGUIMessages",
                        "MultipleStopNodesSameConditions.txt");
                JOptionPane.showMessageDialog(DesignerGlobals.getDesignerFrame(),
                        errorMsg, headerMsg,
                        JOptionPane.WARNING_MESSAGE);
            }
        }
		
        // Remove the timers from the process and all its subprocesses.
        removeTimersFromProcesses(process);
        // reset timerevent if necessary
        resetTimerEventName(process);

		// remove extra Policies created for StopNode
		removeStopNodePolicyFromProcesses(process);
		return xml;
	}
	
	/**
	 * Stores the drawing of the given panel in the metadata of the given process.
	 * @param drawingPanel
	 * @param process
	 */
	public void storeDrawingInMetadata(DrawingPanel drawingPanel, Process process)
	{
		if(process.getParent() == null)
			isGettingASubprocess = false;
		else
			isGettingASubprocess = true;

		//remember the root process and use its process map
		currentRootProcess = process;
		Map origMap = processMediationMap;
		
		if(process instanceof ClipboardProcess)
		{
			processMediationMap = ((ClipboardProcess)process).getProcessMediationMap();
		}
		
		if(drawingPanel != null)
			storeDrawingInMetaData(drawingPanel, false, currentRootProcess);
		
	}

	
	public Element getXML(Process process)
	{
		return getXML(process, true);
	}
	
	public Element getXML(Process process, boolean validateReferences)
	{
		return getXML(process, validateReferences, true);
	}
	
	public Element getXML(Process process, boolean validateReferences, boolean rebuildPolicyMetadata)
	{
		if(process.getParent() == null)
		{
			isGettingASubprocess = false;
		}
		else
		{
			isGettingASubprocess = true;
		}
		//remember the root process and use its process map
		currentRootProcess = process;
		Map origMap = processMediationMap;
		
		if(process instanceof ClipboardProcess)
		{
			processMediationMap = ((ClipboardProcess)process).getProcessMediationMap();
		}
		
		if(validateReferences)
		{
			storeOperandMetaDataInOperand(process);
			storePolicyMetaDataInOperand(process);
		}
		ProcessNavigator navigator = new ProcessNavigator(processMediationMap);
		
		OperandOutputter operandOutputter = new OperandOutputter();
		StatusOutputter statusOutputter = new StatusOutputter();
		PolicyOutputter policyOutputter = new PolicyOutputter();
		ProcessOutputter processOutputter = new ProcessOutputter();
		
		idToLabelPathMapper = new ClientIdToLabelPathMapper(processMediationMap);
		
		processOutputter.setMapper(idToLabelPathMapper);
		statusOutputter.setMapper(idToLabelPathMapper);
		operandOutputter.setMapper(idToLabelPathMapper);
		policyOutputter.setMapper(idToLabelPathMapper);

		Element objects = new Element("objects");
		BPMObjectId id = null;
		try
		{
			objects.addContent(processOutputter.outputElement(process));
			Iterator i = navigator.getDescendantAssociations(new BPMObjectId(process.getId())).iterator();
			
			while (i.hasNext())
			{
				id = (BPMObjectId)i.next();
				Object object =  id.dereference(processMediationMap);
				
				if(object instanceof Process)
				{
					Element processEle = processOutputter.outputElement((Process)object);
					objects.addContent(processEle);
				}
	
				if (object instanceof Status)
				{
					Element statusEle = statusOutputter.outputElement((Status)object);
					objects.addContent(statusEle);
				}
				else if (object instanceof Operand)
				{
					Element operandEle = operandOutputter.outputElement((Operand)object);
					objects.addContent(operandEle);
				}
				else if (object instanceof Policy)
				{
					DesignerPolicy policy = (DesignerPolicy)object;
					
					//skip rebuilding the metadata during certain designer and clipboard operations
					if(rebuildPolicyMetadata
							&& DesignerCmdGenEdit.CURRENT_OPERATION != 1
							&& DesignerCmdGenEdit.CURRENT_OPERATION != 5
							&& DesignerCmdGenEdit.CURRENT_OPERATION != 2
							&& ClipManagerAdapter.CURRENT_OPERATION != 3
							&& ClipManagerAdapter.CURRENT_OPERATION != 1)
					{
						DesignerPolicy.buildMetaDataString(policy, processMediationMap);
					}
					
					Element policyEle = policyOutputter.outputElement(policy);
					objects.addContent(policyEle);
				}
			}
		}
		catch (ObjectDereferencingException e)
		{
			e.printStackTrace();
			Designer.logger.error(DesignerMsg.getMessage("DeferencingIdError_fmt",
					new Object[]{id}),
					e);
		}
		
		// Remove the timers from the process and all its subprocesses.
		removeTimersFromProcesses(process);
		// reset timerevent if necessary
		resetTimerEventName(process);
		
		isGettingASubprocess = false;
		currentRootProcess = null;
		processMediationMap = origMap;
		return objects;
	}
	
	public String getXML(DrawingPanel drawingPanel, Process process, boolean useIds)
	{
		isGettingASubprocess = true;
		
		//remember the root process and use its process map
		currentRootProcess = process;
		Map origMap = processMediationMap;
		
		if(process instanceof ClipboardProcess)
		{
			processMediationMap = ((ClipboardProcess)process).getProcessMediationMap();
		}
		
		if(drawingPanel != null)
			storeDrawingInMetaData(drawingPanel, useIds, currentRootProcess);

		storePolicyMetaDataInOperand(process, useIds);
		
        String xml = null;
        if (useIds)
        {
            xml = constructCompleteXMLWithIds(process);
        }
        else
        {
            xml = constructCompleteXMLWithLabelPaths(process);
        }
		
        // Remove the timers from the process and all its subprocesses.
        removeTimersFromProcesses(process);
        
        resetTimerEventName(process);
		
		isGettingASubprocess = false;
		currentRootProcess = null;
		processMediationMap = origMap;
		
		return xml;
	}

	/*
	 * stores the meta data of the operands of the process and its subprocesses
	 */
	private void storeOperandMetaDataInOperand(Process process)
	{
		//get the map in use by the process
		Map map = processMediationMap;
		
		Set operands = process.getOperands();
		
		if (operands != null && !operands.isEmpty())
		{
			getOperandMetaData(operands, map);
		}
		
		Iterator iterator = process.getSubprocesses().iterator();
		while(iterator.hasNext())
		{
			BPMObjectId id  = (BPMObjectId)iterator.next();
			if(id == null)
			{
				continue;
			}
			
			Process subprocess = null;
			try
			{
				subprocess = (Process)id.dereference(Process.class, map);
			}
			catch (ObjectDereferencingException e)
			{
				Designer.logger.error(DesignerMsg.getMessage("DeferencingIdError_fmt",
						new Object[]{id}),
						e);
				continue;
			}
			if(subprocess == null)
			{
				continue;
			}
			else
			{
				storeOperandMetaDataInOperand(subprocess);
			}
		}
	}

	/*
	 * stores the data type of each operand as an attribute of the operand
	 * @param operands
	 * @param map
	 */
	private void getOperandMetaData(Set operands,Map map)
	{
		
		map = processMediationMap;
		
		if(operands.isEmpty())
		{
			return;
		}
		
		Iterator iterator = operands.iterator();
		while(iterator.hasNext())
		{
			BPMObjectId id = (BPMObjectId)iterator.next();
			if(id == null)
			{
				continue;
			}
			
			DesignerOperand designerOperand = null;
			try
			{
				designerOperand = (DesignerOperand)id.dereference(Operand.class, map);

			}
			catch (ObjectDereferencingException e)
			{
				Designer.logger.error(Localizer.localizeWithParams("Designer", "DeferencingOperandIdError.fmt",
						null, id),
						e);

				continue;
			}
			if (designerOperand == null)
			{
				continue;
			}
			
			designerOperand.putAttribute("dataType", designerOperand.getDataType());
		}
		
	}

	/*
	 * reset timer event to default, irrespective of the type of timer.
	 */
	private void resetTimerEventName(Process process)
	{
		Iterator iterator = process.getPolicies().iterator();
		
		while(iterator.hasNext())
		{
			BPMObjectId id = (BPMObjectId)iterator.next();
			if(id == null)
			{
				continue;
			}
			
			Policy policy = (Policy)processMediationMap.get(id);
			
			if(policy != null)
			{
				if (policy.getEventName() != null &&
						policy.getEventName().indexOf("TimerExpired") == 0)
					policy.setEventName("TimerExpired");	
			}
		}
		
		Iterator i = process.getSubprocesses().iterator();
		while(i.hasNext())
		{
			BPMObjectId id = (BPMObjectId)i.next();
			if(id == null)
			{
				continue;
			}
			
			Process subprocess = (Process)processMediationMap.get(id);
			if(subprocess == null)
			{
				continue;
			}
			else
			{
				resetTimerEventName(subprocess);
			}
		}
	}

	/**
	 * Removes the timers from the process and its subprocesses
	 *
	 * @param process the process from which the timers will be removed
	 */
	private void removeTimersFromProcesses(Process process)
	{
		process.setTimers(new ArrayList());
		Iterator i = process.getSubprocesses().iterator();
		while(i.hasNext())
		{
			BPMObjectId id = (BPMObjectId)i.next();
			if(id == null)
			{
				continue;
			}
			
			Process subprocess = (Process)processMediationMap.get(id);
			if(subprocess == null)
			{
				continue;
			}
			else
			{
				removeTimersFromProcesses(subprocess);
			}
		}
	}
	
	/*
	 * remove created meta data operand while building XML
	 */
	private void removePolicyMetaDataOperands(Process process)
	{
		Map map = processMediationMap;
		
		Iterator iterator = process.getOperands().iterator();
		while(iterator.hasNext())
		{
			//remove the operands created by the designer only which have the meta data for the other operands 
			BPMObjectId operandId = (BPMObjectId)iterator.next();
			if(operandId == null)
			{
				continue;
			}
			
			Operand operand = null;
			try
			{
				operand = (Operand)operandId.dereference(map);
			}
			catch (ObjectDereferencingException e)
			{
				
				Designer.logger.error(Localizer.localizeWithParams("Designer", "DeferencingOperandIdError.fmt",
						operandId, process.getLabel()),
						e);
			}
			//check for the meta data operand
			if(operand == null || operand.getLabel().indexOf(DesignerPolicy.OPERAND_PREFIX) != 0)
			{
				continue;
			}
			iterator.remove();
			drawingMediator.removeFromProcessMediationMap(operandId);
		}
		
		//make similar call for all subprocesses of this process
		Iterator i = process.getSubprocesses().iterator();
		while(i.hasNext())
		{
			BPMObjectId id = (BPMObjectId)i.next();
			if(id == null)
			{
				continue;
			}
			
			Process subprocess = null;
			try
			{
				subprocess = (Process)id.dereference(Process.class, map);
			}
			catch (ObjectDereferencingException e)
			{
				Designer.logger.error(Localizer.localizeWithParams("Designer", "DeferencingProcessIdError.fmt",
						process.getLabel(), id),
						e);
			}
			if(subprocess == null)
			{
				continue;
			}
			else
			{
				removePolicyMetaDataOperands(subprocess);
			}
		}
	}
	
	/*
	 * remove the operand meta data operands from the process and its subprocesses
	 */
	private void removeOperandMetaDataOperands(Process process)
	{
		Map map = processMediationMap;
		
		Iterator iterator = process.getOperands().iterator();
		while(iterator.hasNext())
		{
			BPMObjectId operandId = (BPMObjectId)iterator.next();
			if(operandId == null)
			{
				continue;
			}
			
			Operand operand = null;
			try
			{
				operand = (Operand)operandId.dereference(map);
			}
			catch (ObjectDereferencingException e)
			{
				Designer.logger.error(DesignerMsg.getMessage("DeferencingIdError_fmt",
						new Object[]{operandId}),
						e);
				continue;
			}
			if(operand.getLabel().equals("BPM:Operand Meta Data"))
			{
				iterator.remove();
				drawingMediator.removeFromProcessMediationMap(operandId);
			}
		}
		
		//make similar call for all subprocesses of this process
		Iterator i = process.getSubprocesses().iterator();
		while(i.hasNext())
		{
			BPMObjectId id = (BPMObjectId)i.next();
			if(id == null)
			{
				continue;
			}
			
			Process subprocess = null;
			try
			{
				subprocess = (Process)id.dereference(Process.class, map);
			}
			catch (ObjectDereferencingException e)
			{
				Designer.logger.error(DesignerMsg.getMessage("DeferencingIdError_fmt",
						new Object[]{id}),
						e);
				continue;
			}
			if(subprocess == null)
			{
				continue;
			}
			else
			{
				removeOperandMetaDataOperands(subprocess);
			}
		}
	}
	
}
