package com.torrovo.nxj.bpm.designer;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdGenEdit;
import com.torrovo.nxj.bpm.designer.listeners.ClipManagerAdapter;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerTimerSpec;
import com.torrovo.nxj.bpm.engine.BPMEvent;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.LabelPathFormatException;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.util.ObjectDereferencingException;
import com.torrovo.nxj.bpm.xml.XMLObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import javax.swing.JOptionPane;
import org.jdom.Element;

public class XMLDrawingManager {
	protected DrawingMediator drawingMediator;
	protected Map processMediationMap;
	
	/**
	 * Set to true when operation= "Get Sub Process"
	 */
	protected boolean isGettingASubprocess = false;
	/**
	 * root process of a sub process when operation = "Get Sub Process"
	 */
	protected com.torrovo.nxj.bpm.engine.processMediation.Process currentRootProcess = null;


	private void loadPolicyMetaDataFromOperand(
		com.torrovo.nxj.bpm.engine.processMediation.Process process, boolean useIds) {
		Map map = processMediationMap;

		//this is a set of Ids
		Iterator iterator = process.getPolicies().iterator();
		String xml = null;

		DesignerPolicy policy = null;
		while (iterator.hasNext()) {
			BPMObjectId id = (BPMObjectId) iterator.next();

			if (id == null) {
				continue;
			}

			try {
				policy = (DesignerPolicy) id.dereference(map);
			} catch (ObjectDereferencingException e) {
				Designer.logger.error(DesignerMsg.getMessage(
						"DeferencingIdError_fmt", new Object[] { id }), e); //$NON-NLS-1$
				continue;
			}

			xml = (String) policy.getAttribute(
							DesignerPolicy.KEY_POLICY_METADATA);

			// check if the xml meta data is included in the policy attributes,
			// otherwise take it from the operand of the policy
			if (xml == null)
			{
				String policyLabel = policy.getLabel(); 

				//get the operand that is associated with this policy
				Operand policyOperand =
					ProcessMediation.getOperandUsingLabel(
							process,
							DesignerPolicy.OPERAND_PREFIX + policyLabel,
							map);

				if (policyOperand == null) {
					policy.setPolicyType(DesignerPolicy.TYPE_CUSTOM); 
					policy.setParameters(new HashMap());

					continue;
				}

				//get the policy xml data stored in the operand
				xml = policyOperand.getIndexValue();

				BPMObjectId operandId = new BPMObjectId(policyOperand.getId());

				process.removeOperand(operandId);
				drawingMediator.removeFromProcessMediationMap(operandId);
			}

			setPolicyMetaData(xml, policy, processMediationMap);

			getPolicyAttributes(policy, map);
		}

		Iterator i = process.getSubprocesses().iterator();

		while (i.hasNext()) {
			BPMObjectId id = (BPMObjectId) i.next();

			if (id == null) {
				continue;
			}

			com.torrovo.nxj.bpm.engine.processMediation.Process subprocess = null;

			try {
				subprocess =
					  (com.torrovo.nxj.bpm.engine.processMediation.Process) id.dereference(map);

			} catch (ObjectDereferencingException e) {
				Designer.logger.error(DesignerMsg.getMessage(
						"DeferencingIdError_fmt", new Object[] { id }), e); //$NON-NLS-1$

				continue;
			}

			if (subprocess == null) {
				continue;
			}

			loadPolicyMetaDataFromOperand(subprocess, useIds);
		}
	}

	/**
	 * Takes a value and sets the processMediationObjectId on
	 * the PolicyParameterBean. It also sets the value of the bean
	 * to the label path of the process mediation object found.
	 * @param bean
	 * @param value
	 * @param policy
	 * @param anotherProcessMediationMap
	 */
	public static void setProcessMediationObject(
		PolicyParameterBean bean,
		String value,
		DesignerPolicy policy,
		Map anotherProcessMediationMap)
		
	{
		BPMObjectId id =null;
		BPMObjectId policyId= new BPMObjectId(policy.getId());
		String dataType = bean.getDataType();
		if(dataType==null){
			bean.setValue(value);
			return;
		}
		if (value == null)
		{
			bean.setValue(null);
			bean.setProcessMediationObjectId(null);

			return;
		}
		//do the required conversion according to the restriction applied( if any).
		Set pmoType = new HashSet();
		pmoType.add("Operand");
		pmoType.add("Status");
		pmoType.add("Policy");
		pmoType.add("Process");
		if(pmoType.contains(dataType)){
			if(anotherProcessMediationMap != null && anotherProcessMediationMap.size()>1){
			Class filterClass =null;
			if(bean.dataType.compareTo("Operand")==0) 
				filterClass=Operand.class;
			else
			if(bean.dataType.compareTo("Status")==0) 
				filterClass=Status.class;
			else
			if(bean.dataType.compareTo("Policy")==0) 
				filterClass=Policy.class;
			else
			if(bean.dataType.compareTo("Process")==0) 
				filterClass=com.torrovo.nxj.bpm.engine.processMediation.Process.class;
			
				
			try {
				try {
					if (DesignerCmdGenEdit.CURRENT_OPERATION == 3) {
						ProcessMediationObject targetPMO =
							ProcessMediation.getPmoUsingAbsolutePath(
								value,
								anotherProcessMediationMap,
								filterClass);

						if (targetPMO != null) {
							//the value is found by filtering based on process label
							id = new BPMObjectId(targetPMO.getId());
						}
					}
					else
						id =
						ProcessMediation.dereferenceLabelPath(
							new LabelPath(value),
							filterClass,
							policyId,
							anotherProcessMediationMap);
					
				} catch(LabelPathFormatException e1){
					String errorMsg = "XMLDrawingManager: LabelpathFormatException encountered while manipulating the policy, "
								+ProcessMediation.getLabelPath(new BPMObjectId(policy.getId()),anotherProcessMediationMap).getPath()
								+".\nPlease check its properties.";
					Designer.logger.error(errorMsg);
				}

				//not resolved in operation 3: retry below with the absolute path lookup
				if (id == null && DesignerCmdGenEdit.CURRENT_OPERATION == 3) {
					throw new Exception();
				}

				bean.setProcessMediationObjectId(id);
			}
			catch (Exception e) {
				
				ProcessMediationObject targetPMO =
					ProcessMediation.getPmoUsingAbsolutePath(
						value,
						anotherProcessMediationMap,
						filterClass);
				
				if (targetPMO != null) {
					//the value is found by filtering based on process label
					id = new BPMObjectId(targetPMO.getId());
				}		
				
				if(id == null && DesignerCmdGenEdit.CURRENT_OPERATION != 1
						&& DesignerCmdGenEdit.CURRENT_OPERATION != 5
						&& DesignerCmdGenEdit.CURRENT_OPERATION != 2
						&& ClipManagerAdapter.CURRENT_OPERATION != 3
						&& ClipManagerAdapter.CURRENT_OPERATION != 1
				){
					//Log an error
					LabelPath policyLabelPath =
						ProcessMediation.getLabelPath(
						new BPMObjectId(policy.getId()),
						anotherProcessMediationMap);
				
					String errorMsg = DesignerMsg.getMessage(
								"InvalidValueInPMOParameter_fmt",
								new Object[] {
									bean.getName(),
									"policy, " + policyLabelPath.getPath()});
					//warn the user about invalid parameter value
					JOptionPane.showMessageDialog(
							DesignerGlobals.getDesignerFrame(),
							errorMsg,
							DesignerMsg.getMessage("ErrorLoadingParamters_fmt",new Object[]{"policy"}),
							JOptionPane.ERROR_MESSAGE);
							Designer.logger.error(errorMsg,e);
					
				}
			}
			
			if(id==null){
				//set the value
				bean.setValue(value);
			}
			else {
				LabelPath labelPath =
					ProcessMediation.getLabelPath(
							id,
							anotherProcessMediationMap);
			
				if(labelPath==null)
					bean.setValue(value);
				else
					bean.setValue(labelPath.getPath());
			}
			}
		}
	}

	/**
	 * Reads the policy type and the parameters from the policy meta data.
	 * @param xml_policyMetadata
	 * @param policy
	 * @param processMediationMap
	 */
	public static void setPolicyMetaData(
		String xml_policyMetadata,
		DesignerPolicy policy,
		Map processMediationMap) {

		setPolicyMetaData(
			xml_policyMetadata,
			policy,
			processMediationMap,
			false);
	}

	public static void setPolicyMetaData(
		String xml_policyMetadata,
		DesignerPolicy policy,
		Map processMediationMap,
		boolean useDefaultParamValues) //when true, use default attribute value for non-defined attributes.
	{
		XMLObject xmlObject = new XMLObject(xml_policyMetadata);
		Element rootEle = xmlObject.toElement();

		if (rootEle == null) {
			Designer.logger.error(
				DesignerMsg.getMessage(
					"ElementOfObjectNull_fmt",
					new Object[] { "root", "policy metadata" })); //$NON-NLS-1$ //$NON-NLS-2$
			policy.setPolicyType(DesignerPolicy.TYPE_CUSTOM);
			policy.setParameters(new HashMap());

			return;
		}

		String policyType = (String) rootEle.getChildTextTrim("policy_type"); //$NON-NLS-1$

		if (policyType == null) {
			Designer.logger.error(
				DesignerMsg.getMessage(
					"ElementOfObjectNull_fmt",
					new Object[] {
						"policy_type",
						"policy meta data" })); //$NON-NLS-1$ //$NON-NLS-2$
			policy.setPolicyType(DesignerPolicy.TYPE_CUSTOM);
			policy.setParameters(new HashMap());

			return;
		}

		policy.setPolicyType(policyType);

		Element parametersEle = rootEle.getChild("parameters"); //$NON-NLS-1$

		if (parametersEle == null) {
			policy.setParameters(new HashMap());

			return;
		}

		DesignerPolicy.setPolicyParameters(
			parametersEle,
			policy,
			processMediationMap,
			useDefaultParamValues);
	}

	/**
	 * Sets the event attributes of the policy from the sources of its event.
	 *  
	 * @param policy
	 * @param map
	 */
	private void setPolicyAttributes(DesignerPolicy policy, Map map) {
		LabelPath labelPath = null;

		if (policy.getEventName() != null) {
			if (policy.getEventName().equals("TimerExpired"))
			{
				Map attributes = new HashMap();

				// timer event

				LabelPath policyLabelPath = null;
				LabelPath processLabelPath = null;

				//policy label path
				labelPath =
					ProcessMediation.getRelativeLabelPath(
							new BPMObjectId(policy.getId()),
							new BPMObjectId(policy.getId()),
							map);

				if (labelPath == null) {
					return;
				}

				policyLabelPath = labelPath;

				//process source
				BPMObjectId processId = policy.getProcessSource();

				if (processId != null) {
					com.torrovo.nxj.bpm.engine.processMediation.Process process =
						null;

					try {
						process =
							  (com.torrovo.nxj.bpm.engine.processMediation.Process) processId.dereference(
									com.torrovo.nxj.bpm.engine.processMediation.Process.class,
									map);
					} catch (ObjectDereferencingException e) {
						Designer.logger.error(
							DesignerMsg.getMessage(
								"DeferencingIdError_fmt",
								new Object[] { processId }),
							e);

						return;
					}

					if (process == null) {
						return;
					}

					DesignerTimerSpec timer = policy.getTimer();

					if (timer == null) {
						return;
					}

					//process label path
					labelPath =
						ProcessMediation.getLabelPath(
								new BPMObjectId(process.getId()),
								map);

					if (labelPath == null) {
						return;
					}

					processLabelPath = labelPath;

					//change timer description
					labelPath =
						ProcessMediation.getLabelPath(
								new BPMObjectId(policy.getId()),
								map);

					if (labelPath == null) {
						return;
					}

					timer.setDescription(
						"TimerForPolicy:" + labelPath.getPath()); //$NON-NLS-1$
					BPMEvent event =
						new BPMEvent(
							"TimerExpired"
								+ processLabelPath.getPath()
								+ "/"
								+ policy.getLabel(),
							null,
							attributes,
							null);
					timer.setEvent(event);

					process.addTimer(timer);
				}
					if(processLabelPath != null){
					policy.setEventName(
							"TimerExpired"
							+ processLabelPath.getPath()
							+ "/"
							+ policy.getLabel()
							);
					}
					policy.setEventAttributes(attributes);
				} 
			else {
			Map attributes = new HashMap();
			String eventName = policy.getEventName();

			if (eventName.compareTo("OperandUpdated") == 0) //$NON-NLS-1$
			{
				//operand source
				BPMObjectId operandId = policy.getOperandSource();

				if (operandId != null) {
					labelPath =
						ProcessMediation.getRelativeLabelPath(
								operandId,
								new BPMObjectId(policy.getId()),
								map);

					if (labelPath != null) {
						LabelPath operandLabelPath = labelPath;

						//Delete Parent Process Path
						String operandLabel = labelPath.getPath();
						int index = operandLabel.lastIndexOf("/");

						if (index > -1) {
							operandLabel = operandLabel.substring(index + 1);
						}

						attributes.put("OperandLabel", operandLabel);
					}
				}
			} else if (
				(eventName.compareTo("StatusAddition") == 0)
					|| (eventName.compareTo("StatusRemoval") == 0)
					|| (eventName.compareTo("ProcessStarted") == 0)
					|| (eventName.compareTo("ProcessFinished") == 0)) //$NON-NLS-1$ //$NON-NLS-2$
			{
				// process source
				BPMObjectId processId = policy.getProcessSource();

				if (processId != null) {
					labelPath =
						ProcessMediation.getRelativeLabelPath(
								processId,
								new BPMObjectId(policy.getId()),
								map);

					if (labelPath != null) {
						LabelPath processLabelPath = labelPath;
						attributes.put("ProcessLabelPath", processLabelPath);
					}
				}

				//status source
				BPMObjectId statusId = policy.getStatusSource();

				if (statusId != null) {
					labelPath =
						ProcessMediation.getRelativeLabelPath(
								statusId,
								new BPMObjectId(policy.getId()),
								map);

					if (labelPath != null) {
						LabelPath statusLabelPath = labelPath;
						attributes.put("StatusLabelPath", statusLabelPath);
					}
				}
			} else if (
				(eventName.compareTo("ProcessStarted") == 0)
					|| (eventName.compareTo("ProcessFinished") == 0)) //$NON-NLS-1$ //$NON-NLS-2$
			{
				// process source
				BPMObjectId processId = policy.getProcessSource();

				if (processId != null) {
					labelPath =
						ProcessMediation.getRelativeLabelPath(
								processId,
								new BPMObjectId(policy.getId()),
								map);

					if (labelPath != null) {
						LabelPath processLabelPath = labelPath;
						attributes.put("ProcessLabelPath", processLabelPath);
					}
				}
			}

			policy.setEventAttributes(attributes);
		}
	}
}
	private void getPolicyAttributes(DesignerPolicy policy, Map map) {
		ClientIdToLabelPathMapper clienttolabelpathmapper =
			new ClientIdToLabelPathMapper(map);

		Map eventAttributes = policy.getEventAttributes();

		Iterator i = eventAttributes.entrySet().iterator();
		while (i.hasNext()) {
			Object o = i.next();
			Map.Entry entry = (Map.Entry) o;

			String key =
				 (String) entry.getKey();

			Object value = entry.getValue();

			if (value == null) {
				continue;
			}

			if (key == null) {
				continue;
			}

			if (key.equals("StatusID")) {
				String id = value.toString();

				if (id != null) {
					policy.setStatusSource(
							new BPMObjectId(id));
				}
			}
			if (key.equals("OperandID")) {
				String id = value.toString();

				if (id != null) {
					policy.setOperandSource(
							new BPMObjectId(id));
				}
			}

			if (key.equals("ProcessLabelPath")) {
				LabelPath lp = null;

				if (!(value instanceof LabelPath)) {
					try {
						lp = new LabelPath(value.toString());
					} catch (LabelPathFormatException e) {
						Designer.logger.error(
							DesignerMsg.getMessage("InvalidLabelPathFormat_txt"),
							e);

						lp = null;
					}
				} else {
					lp = (LabelPath) value;
				}

				if (lp != null) {
					BPMObjectId id =
						ProcessMediation.dereferenceLabelPath(
								lp,
								com.torrovo.nxj.bpm.engine.processMediation.Process.class,
								new BPMObjectId(policy.getId()),
											map);

					policy.setProcessSource(id);
				}
			} else if (key.equals("StatusLabelPath")) {
				LabelPath lp = null;

				if (!(value instanceof LabelPath)) {
					try {
						lp = new LabelPath(value.toString());
					} catch (LabelPathFormatException e) {
						Designer.logger.error(DesignerMsg.getMessage("InvalidLabelPathFormat_txt"), e); //$NON-NLS-1$
					}
				} else {
					lp = (LabelPath) value;
				}

				if (lp != null) {
					BPMObjectId id =
						ProcessMediation.dereferenceLabelPath(
								lp,
								Status.class,
								new BPMObjectId(policy.getId()),
									map);

					policy.setStatusSource(id);
				}
			} else if (key.equals("OperandLabel")) {
				LabelPath lp = null;

				if (!(value instanceof LabelPath)) {
					BPMObjectId processId = policy.getProcess();
					BPMObjectId id =getOperand(value.toString(), processId, map);
					if (id == null) {
						continue;
					}

					policy.setOperandSource(id);
				}
			}
		}

		String eventName = policy.getEventName();

		if ((eventName != null) && (eventName.indexOf("TimerExpired") == 0)) {
			//just remove the process label path
			policy.setEventName("TimerExpired");

			int index = eventName.lastIndexOf("/");

			if (index < 0) {
				Designer.logger.error(
					DesignerMsg.getMessage(
						"NoLabelPathInEventName_fmt",
						new Object[] { "/" })); //$NON-NLS-1$ //$NON-NLS-2$
				policy.setTimer(new DesignerTimerSpec());

				return;
			}

			String processLabelPath =
				eventName.substring("TimerExpired".length(), index);	//label path

			com.torrovo.nxj.bpm.engine.processMediation.Process process =
				ProcessMediation.getProcessUsingLabelPath(
										new LabelPath(	3, 
														null, 
														processLabelPath),
										map);

			if (process == null) {
				Designer.logger.error(
					DesignerMsg.getMessage(
						"CouldNotGetAttributeInTimer_fmt",
						new Object[] { "process" })); //$NON-NLS-1$ //$NON-NLS-2$
				policy.setTimer(new DesignerTimerSpec());

				return;
			}

			policy.setProcessSource(
					new BPMObjectId(process.getId()));

			LabelPath policyLabelPath = null;
				
			policyLabelPath =
				ProcessMediation.getLabelPath(
						new BPMObjectId(policy.getId()),
						map);

			if (policyLabelPath == null) {
				Designer.logger.error(
					DesignerMsg.getMessage(
						"CouldNotGetAttributeInTimer_fmt",
						new Object[] { "PolicyLabelPath" })); //$NON-NLS-1$ //$NON-NLS-2$
				policy.setTimer(new DesignerTimerSpec());

				return;
			}

			DesignerTimerSpec timer =
				getTimer(process, policyLabelPath.getPath());

			if (timer == null) {
				Designer.logger.error(
					DesignerMsg.getMessage("NoTimerInProcess_txt")); //$NON-NLS-1$
				policy.setTimer(new DesignerTimerSpec());

				return;
			}
				policy.setTimer(
					(DesignerTimerSpec) timer.copy());
				
			
		}
	}

	private DesignerTimerSpec getTimer(
		com.torrovo.nxj.bpm.engine.processMediation.Process process,
		String policyLabelPath) {
		Iterator iterator = process.getTimers().iterator();

		while (iterator.hasNext()) {
			DesignerTimerSpec timer =
				  (DesignerTimerSpec) iterator.next();
			String description = timer.getDescription();

			if (description == null) {
				continue;
			}

			if (description.indexOf(policyLabelPath) > 0) {
				return timer;
			}
		}

		return null;
	}

	private void storePolicyMetaDataInOperand(
		com.torrovo.nxj.bpm.engine.processMediation.Process process, boolean useIds) {
		Map map = processMediationMap;

		Iterator iterator = process.getPolicies().iterator();
		while (iterator.hasNext()) {
			BPMObjectId id = (BPMObjectId) iterator.next();

			if (id == null) {
				continue;
			}

			DesignerPolicy policy =
				  (DesignerPolicy) id.dereference(map);

			String policyLabel = policy.getLabel(); //$NON-NLS-1$

			// policy meta data will be updated in "setPredefinedData" method if 
			// it's a predefined policy
			if (!policy.getPolicyType().equals(DesignerPolicy.TYPE_CUSTOM)) 
			{
				setPredefinedData(policy);
			}

			// update the attribute
			policy.putAttribute(
				DesignerPolicy.KEY_POLICY_METADATA,
				XMLDrawingManager.getPolicyMetaData(
					policy,
					map,
					isGettingASubprocess,
					currentRootProcess));

			setPolicyAttributes(policy, map);
		}

		Iterator i = process.getSubprocesses().iterator();

		while (i.hasNext()) {
			BPMObjectId id = (BPMObjectId) i.next();

			if (id == null) {
				continue;
			}

			com.torrovo.nxj.bpm.engine.processMediation.Process subprocess = null;

			try {
				subprocess =
					  (com.torrovo.nxj.bpm.engine.processMediation.Process) id.dereference(map);
			} catch (ObjectDereferencingException e) {
				Designer.logger.error(
					DesignerMsg.getMessage(
						"DeferencingIdError_fmt",
						new Object[] { id }));
			}

			if (subprocess == null) {
				continue;
			}

			storePolicyMetaDataInOperand(subprocess, useIds);
		}
	}

}
