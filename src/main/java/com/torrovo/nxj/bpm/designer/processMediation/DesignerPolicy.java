/*
 * Extends the engine Policy with designer data: a policy type, a map of named parameter beans, a
 * timer, and links to a swim lane figure and a timer tool node. Parameters are loaded from
 * metadata XML in three ways: from the policy's own KEY_POLICY_METADATA attribute, from a supplied
 * XML string, or from a parameters element. validatePolicyParameters then resolves them against a
 * process mediation map into label paths. buildMetaDataString must run before
 * setPolicyMetaData(DesignerPolicy) can read the attribute it writes. The copying constructor and
 * copy() hand the same parameter map to the new policy, while createDesignerPolicy builds a new
 * map.
 */
package com.torrovo.nxj.bpm.designer.processMediation;

import com.torrovo.nxj.bpm.designer.PolicyParameterBean;
import com.torrovo.nxj.bpm.designer.ProcessMediation;
import com.torrovo.nxj.bpm.designer.XMLDrawingManager;
import com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig;
import com.torrovo.nxj.bpm.designer.drawing.nodes.TimerToolNode;
import com.torrovo.nxj.bpm.designer.util.OrderedMap;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;
import com.torrovo.nxj.bpm.util.UniqueId;
import com.torrovo.nxj.bpm.xml.XMLObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class DesignerPolicy extends Policy
{
	public static String SEND_NOTIFICATION					=	"sendNotificationPolicy";
	/**
	 * Fallback type applied by the metadata readers when the XML has no root element; the
	 * parameters are then reset to an empty map.
	 */
	public static String TYPE_CUSTOM						=	"Custom";
	public static String OPERAND_PREFIX						=	"PolicyOperand:";
	/**
	 * Attribute key under which buildMetaDataString stores the metadata XML and from which
	 * setPolicyMetaData(DesignerPolicy) reads it back.
	 */
	public static String KEY_POLICY_METADATA				=	"policyMetaData";
	
	public static String TYPE_STOP_PROCESS					=	"stopProcess";
	public static String TYPE_ADDSTATUS_THEN_END_PROCESS	=	"AddStatusToProcess";
	public static String TYPE_STOP_NODE						=	"StopNode";
	public static String KEY_ASYNC							=	"async";

	private BPMObjectId processSource;
	private BPMObjectId statusSource;
	private BPMObjectId operandSource;
	
	private String	policyType;
	/**
	 * Keyed by parameter name, with a PolicyParameterBean as each value; OrderedMap is the
	 * default, but the HashMap-based loaders replace it with a map that does not keep XML order.
	 */
	private Map		parameters  =	new OrderedMap();
	private DesignerTimerSpec  timer;
	private SwimLaneFig	mySwimLane = null;
	private TimerToolNode myTimerToolNode = null;
	
	/** Character that marks swim-lane policies*/
	public static final char SWIMLANE_PREPENDER = '@';

	/** The name of the policy type that applies to "swim-lane" policies*/
	public static final String TYPE_SWIMLANE_POLICY = "_SwimlaneToolPolicy";
	public static final String TYPE_SWIMLANE_POLICY_WITH_FILTER = "_SwimlaneToolPolicyWithFilter";
	
	public DesignerPolicy()
	{
	}
	/**
	 * Copies the base Policy fields, metadata and attributes one entry at a time; the policy type,
	 * parameters, timer and sources stay unset, so getPolicyType may later fall back to the copied
	 * "policy_type" attribute.
	 */
	public DesignerPolicy(Policy anotherPolicy)
	{
		this.id = anotherPolicy.getId();
		this.label = anotherPolicy.getLabel();
		this.description = anotherPolicy.getDescription();
		this.acl = anotherPolicy.getACL();
		this.eventName = anotherPolicy.getEventName();
		this.eventSource = anotherPolicy.getEventSource();
		this.setEventAttributes(anotherPolicy.getEventAttributes());
		this.language = anotherPolicy.getLanguage();
		this.securityPolicy = anotherPolicy.getSecurityPolicy();
		this.sourceCode = anotherPolicy.getSourceCode();
		this.sourceCodeType = anotherPolicy.getSourceCodeType();
		this.process = anotherPolicy.getProcess();
		Iterator metadataIterator=anotherPolicy.getMetadataKeys().iterator();
		while(metadataIterator.hasNext())
		{
			String key=(String)metadataIterator.next();
			this.putMetadata(key,anotherPolicy.getMetadata(key));
		}
		Iterator attributeIterator=anotherPolicy.getAttributeKeys().iterator();
		while(attributeIterator.hasNext())
		{
			String key=(String)attributeIterator.next();
			this.putAttribute(key,anotherPolicy.getAttribute(key));
		}
	}
	/**
	 * Constructor that receives another DesignerPolicy and clones it.
	 * Note that the policy type and parameter values are copied.
	 * @param other
	 */
	public DesignerPolicy(DesignerPolicy other)
	{
		this.id = other.getId();
		this.label = other.getLabel();
		this.description = other.getDescription();
		this.acl = other.getACL();
		this.eventName = other.getEventName();
		this.eventSource = other.getEventSource();
		this.setEventAttributes(other.getEventAttributes());
		this.language = other.getLanguage();
		this.securityPolicy = other.getSecurityPolicy();
		this.sourceCode = other.getSourceCode();
		this.sourceCodeType = other.getSourceCodeType();
		this.process = other.getProcess();
		Iterator metadataIterator=other.getMetadataKeys().iterator();
		while(metadataIterator.hasNext())
		{
			String key=(String)metadataIterator.next();
			this.putMetadata(key,other.getMetadata(key));
		}
		Iterator attributeIterator=other.getAttributeKeys().iterator();
		while(attributeIterator.hasNext())
		{
			String key=(String)attributeIterator.next();
			this.putAttribute(key,other.getAttribute(key));
		}
		this.parameters	=	other.getParameters();
		this.policyType	=	other.getPolicyType();
	}
	public BPMObjectId getProcessSource()
	{
		// Ignores processSource and returns the process defined in the super class
		return this.getProcess();	
	}
	public BPMObjectId getStatusSource()
	{
		return statusSource;
	}
	public BPMObjectId getOperandSource()
	{
		return operandSource;
	}
	public void setStatusSource(BPMObjectId statusSource)
	{
		this.statusSource	=	statusSource;
	}
	public void setOperandSource(BPMObjectId operandSource)
	{
		this.operandSource	=	operandSource;
	}
	/**
	 * Lazily fills the type from the "policy_type" attribute when the field is null or empty, and
	 * caches it; for example, an empty field with attribute "stopProcess" yields and keeps
	 * "stopProcess".
	 */
	public String getPolicyType()
	{
		if((policyType==null||"".equals(policyType))&&this.getAttribute("policy_type")!=null)
			policyType=this.getAttribute("policy_type");
		
		return policyType;
	}
	public void setPolicyType(String policyType)
	{
		this.policyType	=	policyType;
	}
	
	public void setParameters(Map parameters)
	{
		this.parameters	=	parameters;
	}
	
	public Map	getParameters()
	{
		return parameters;
	}

	public void setTimer(DesignerTimerSpec timer)
	{
		this.timer = timer;
	}
	
	public DesignerTimerSpec getTimer()
	{
		return this.timer;
	}
	
	/**
	 * A field that is null on either side counts as matching, so only fields set on both policies
	 * can make them differ; parameters are checked first.
	 */
	public boolean isEquivalentTo(DesignerPolicy anotherPolicy)
	{
		if(anotherPolicy==null)
			return false;
		
		if(!hasEquivalentParameters(anotherPolicy))
			return false;
		
		// Only the other policy's description is trimmed before the comparison.
		if(	(this.getDescription()	!= null)	&&
			(anotherPolicy.getDescription()	!= null)	&&
			(this.getDescription().compareTo(anotherPolicy.getDescription().trim()) != 0))
			return false;
		
		if(	(this.getLabel()		!= null)	&&
			(anotherPolicy.getLabel()	!= null)	&&
			(this.getLabel().compareTo(anotherPolicy.getLabel()) != 0))
			return false;
		
		if(	(this.getLanguage()		!= null)	&&
			(anotherPolicy.getLanguage()	!= null)	&&
			(this.getLanguage().compareTo(anotherPolicy.getLanguage()) != 0))
			return false;
		
		if(	(this.getPolicyType()	!= null)	&&
			(anotherPolicy.getPolicyType()	!= null)	&&
			(this.getPolicyType().compareTo(anotherPolicy.getPolicyType()) != 0))
			return false;
		
	 	// Source code types must be identical under !=, even when null.
	 	if(	this.getSourceCodeType()!= anotherPolicy.getSourceCodeType())
	 		return false;
		
		return true;
	}

	/**
	 * This method sets the value of each parameter bean to the label path of its
	 * ProcessMediationObjectId, or clears the id when no label path is found.
	 * @param processMediationMap Provides access to the ProcessMediationObject members.
	 * @return Always 0.
	 */
	public int	validatePolicyParameters(Map processMediationMap)
	{
		int invalidCount = 0;
		Map	parameters = getParameters();
		if(parameters == null || parameters.isEmpty())
			return 0;

		PolicyParameterBean bean=null;
		ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper(processMediationMap);
		for( Iterator iterator = parameters.values().iterator(); iterator.hasNext();)
		{
			bean = (PolicyParameterBean) iterator.next();
			BPMObjectId id = bean.getProcessMediationObjectId();
			if (id == null)
				continue;
			LabelPath labelPath = ProcessMediation.getLabelPath(id,	mapper);
			if(labelPath==null)
			{
				bean.setProcessMediationObjectId(null);
			}
			else
			{
				bean.setValue(labelPath.getPath());
			}
		}
		
		//---- check if the designerPolicy has a parameter labeled Name and is swim lane, if yes then label the SwimlanePolicy accordingly
		bean = (PolicyParameterBean)this.getParameters().get("Name");
		if(bean!=null && this.getSwimLaneFig()!=null)
		{
			//---- we have a swimlane policy
			LabelPath lp = ProcessMediation.getLabelPath(bean.getProcessMediationObjectId(),mapper);
			if(lp!=null)
			{
				String path = lp.getPath();
				this.setLabel("SwimLanePolicy for "+path.substring(path.lastIndexOf("/")+1));
			}
		}
			
		return	invalidCount;
	}

	/**
	 * This method checks that both policies have the same number of parameters
	 * and that the values of the parameters they share do not differ.
	 * @param	anotherPolicy The operand whose data is tested for equivalency.
	 * @return  Returns true only if the operand objects are equivalent.
	 */
	public boolean	hasEquivalentParameters(DesignerPolicy anotherPolicy)
	{
		Iterator	iter;
		String		key;
		PolicyParameterBean	xbean,bean;
		Object		value;
		
		// With equal sizes, a parameter present only on one side still passes when its name is
		// skipped below.
		if(anotherPolicy.getParameters().size()!=this.getParameters().size())
			return false;
		
		iter = getParameters().values().iterator();
		while(iter.hasNext())
		{
			bean = (PolicyParameterBean)iter.next();
			key = bean.getName();
			value = bean.getValue();
			if(anotherPolicy.getParameters().containsKey(key))
			{
				xbean = (PolicyParameterBean)anotherPolicy.getParameters().get(key);
				if(xbean == null)
					return false;

				xbean.getProcessMediationObjectId();
				String xxValue = xbean.getValue();
				if(	(xxValue != null)	&&
					(value	!= null)	&&
					(xxValue.compareTo(value.toString()) != 0))
					return false;
			}
		}
		return true;
	}
	//	The swim lane corresponding to this policy.
	public SwimLaneFig	getSwimLaneFig()
	{
		return mySwimLane;
	}
	public void	setSwimLaneFig(SwimLaneFig swimlane)
	{
		mySwimLane	=	swimlane;
	}
	
	/**
	 * Builds a new policy for the given process, with a new unique id and a new OrderedMap that
	 * holds the same bean objects as this policy. A "Process" bean pointing at the process id is
	 * then added, replacing any existing "Process" entry. The timer, sources, metadata, attributes
	 * and swim lane are not carried over.
	 */
	public DesignerPolicy createDesignerPolicy(com.torrovo.nxj.bpm.engine.processMediation.Process process)
	{
		DesignerPolicy	policy = new	DesignerPolicy();
		
		policy.setId(UniqueId.getId());
		policy.setParameters(new OrderedMap());
		policy.getParameters().putAll(this.getParameters());
		policy.setDescription(this.getDescription());
		policy.setEventAttributes(this.getEventAttributes());
		policy.setEventName(this.getEventName());
		policy.setEventSource(this.getEventSource());
		policy.setLabel(this.getLabel());
		policy.setLanguage(this.getLanguage());
		policy.setPolicyType(this.getPolicyType());
		policy.setSourceCode(this.getSourceCode());
		policy.setSourceCodeType(this.getSourceCodeType());
		BPMObjectId processId = new BPMObjectId(process.getId());
		policy.setProcess(processId);
		
		PolicyParameterBean bean = new PolicyParameterBean();
		bean.setProcessMediationObjectId(processId);
		bean.setDataType("Process");
		bean.setOperand(null);
		bean.setOperandLabelPath(null);
		bean.setIsOperand(false);
		bean.setName("Process");
		policy.getParameters().put(bean.getName(), bean);
		
		return policy;
	}

	/**
	 * This method returns a clone of this policy.  The policy's
	 * ID is copied, whereas its process is not set in the clone.
	 */
	@Override
	public ProcessMediationObject copy()
	{
		DesignerPolicy	newPolicy	=	new	DesignerPolicy();
		String	text	=	null;

		text =	(this.getLabel()		==	null)?	""	:	new String(this.getLabel());
		newPolicy.setLabel(text);

		text =	(this.getDescription()		==	null)?	""	:	new String(this.getDescription());
		newPolicy.setDescription(text);

		text =	(this.getLanguage()		==	null)?	""	:	new String(this.getLanguage());
		newPolicy.setLanguage(text);

		text =	(this.getEventName()		==	null)?	""	:	new String(this.getEventName());
		newPolicy.setEventName(text);

		text =	(this.getSourceCode()		==	null)?	""	:	new String(this.getSourceCode());
		newPolicy.setSourceCode(text);

		text =	(this.getEventName()		==	null)?	""	:	new String(this.getEventName());
		newPolicy.setEventName(text);

		newPolicy.setSourceCodeType(this.getSourceCodeType());
		newPolicy.setId(this.getId());
		newPolicy.setStatusSource(this.getStatusSource());
		newPolicy.setOperandSource(this.getOperandSource());
		newPolicy.setTimer(this.getTimer());
		
		text =	(this.getEventSource()		==	null)?	""	:	new String(this.getEventSource());
		newPolicy.setEventSource(text);
		// Turns a null policy type into "", so getPolicyType on the copy does not fall back to the
		// "policy_type" attribute that is copied below.
		text =	(this.getPolicyType()		==	null)?	""	:	new String(this.getPolicyType());
		newPolicy.setPolicyType(text);

		newPolicy.setParameters(this.getParameters());
		
		Iterator metadataIterator=this.getMetadataKeys().iterator();
		while(metadataIterator.hasNext())
		{
			String key=(String)metadataIterator.next();
			newPolicy.putMetadata(key,this.getMetadata(key));
		}
		Iterator attributeIterator=this.getAttributeKeys().iterator();
		while(attributeIterator.hasNext())
		{
			String key=(String)attributeIterator.next();
			newPolicy.putAttribute(key,this.getAttribute(key));
		}
		return	newPolicy;
	}
	
	/**
	 * Serializes the policy into metadata XML through XMLDrawingManager and stores it as the
	 * KEY_POLICY_METADATA attribute, where setPolicyMetaData(DesignerPolicy) expects it.
	 */
	public static void buildMetaDataString(DesignerPolicy policy, Map processMediationMap)
	{
		String metadataString = XMLDrawingManager.getPolicyMetaData(policy, processMediationMap,false, null ,  true);
		policy.putAttribute(KEY_POLICY_METADATA, metadataString);
	}

	/**
	 * Reads the XML stored under KEY_POLICY_METADATA and rebuilds the type and parameters from it.
	 * Each bean gets only a name, data type and value; parameters with a missing or empty name are
	 * skipped, and a repeated name replaces the earlier bean.
	 */
	public static void setPolicyMetaData(DesignerPolicy policy)
	{
		String xml = policy.getAttribute(KEY_POLICY_METADATA);

		XMLObject xmlObject = new XMLObject(xml);
		Element rootEle = xmlObject.toElement();
		if (rootEle == null)
		{
			policy.setPolicyType(TYPE_CUSTOM);
			policy.setParameters(new HashMap());
			return;
		}
		
		// ---- get the policy type
		String policyType = rootEle.getChildTextTrim("policy_type");
		if (rootEle == null)
		{
			policy.setPolicyType(TYPE_CUSTOM);
			policy.setParameters(new HashMap());
			return;
		}
		
		//--- store the policy type
		policy.setPolicyType(policyType);
		
		//--  now that we have the policy type and xml, populate the parameters
		Element parametersEle = rootEle.getChild("parameters");
		if (parametersEle == null)
		{
			policy.setParameters(new HashMap());
			return;
		}

		
		// A HashMap, so parameter order from the XML is lost here, unlike loadParameterDetails.
		Map parameters = new HashMap();
		List parameterList = new ArrayList();
		Iterator iterator = parametersEle.getChildren("parameter").iterator();
		
		//--- handle parameters
		while (iterator.hasNext())
		{
			Element paramEle = (Element) iterator.next();
			if (paramEle == null)
				continue;
			
			// get bean info
			PolicyParameterBean	bean = new PolicyParameterBean();
			
			// get name
			String name = paramEle.getChildTextTrim("name");
			if ((name != null) && name.length() > 0)
			{
				bean.setName(name);
				
				String dataType = paramEle.getChildTextTrim("data_type");
				bean.setDataType(dataType);
				
				String value = paramEle.getChildTextTrim("value");
				bean.setValue(value);
				
				if (value == null)
				{
					bean.setProcessMediationObjectId(null);
				}

				parameters.put(name, bean);
				parameterList.add(name);
			}
		}
		policy.setParameters(parameters);
	}

	/**
	 * Same as loadParameterDetails with each "value" element used as is, ignoring "default".
	 */
	public static void	setPolicyMetaData(	String xml,	DesignerPolicy policy)
	{
		loadParameterDetails(xml, policy, false);
	}

	/**
	 * Replaces the policy type and parameters with those parsed from the XML string, keeping
	 * document order in an OrderedMap. Beans get no process mediation object id from the XML; the
	 * operand is cleared, the operand label path is set to "" and the operand flag comes from the
	 * parameter's "operand" attribute.
	 */
	public static void loadParameterDetails(	String xml, DesignerPolicy policy, boolean useDefaultValue)
	{
		XMLObject xmlObject = new XMLObject(xml);
		Element rootEle = xmlObject.toElement();
		if (rootEle == null)
		{
			policy.setPolicyType(TYPE_CUSTOM);
			policy.setParameters(new HashMap());
			return;
		}
		
		// ---- get the policy type
		String policyType = rootEle.getChildTextTrim("policy_type");
		if (rootEle == null)
		{
			policy.setPolicyType(TYPE_CUSTOM);
			policy.setParameters(new HashMap());
			return;
		}
		
		//--- store the policy type
		policy.setPolicyType(policyType);
		
		//--  now that we have the policy type and xml, populate the parameters
		Element parametersEle = rootEle.getChild("parameters");
		if (parametersEle == null)
		{
			policy.setParameters(new OrderedMap());
			return;
		}
		Map parameters = new OrderedMap();
		List parameterList = new ArrayList();
		Iterator iterator = parametersEle.getChildren("parameter").iterator();
		//--- handle parameters
		while (iterator.hasNext())
		{
			Element paramEle = (Element) iterator.next();
			if (paramEle == null)
				continue;
			
			// get bean info
			PolicyParameterBean	bean = new PolicyParameterBean();
			
			// get name
			String name = paramEle.getChildTextTrim("name");
			if ((name != null) && name.length() > 0)
			{
				bean.setName(name);
				
				String dataType = paramEle.getChildTextTrim("data_type");
				bean.setDataType(dataType);
				
				String value = paramEle.getChildTextTrim("value");
				// With useDefaultValue, "default" wins unless it is missing or empty; for example,
				// default "" with value "5" yields "5", and default "3" with value "5" yields "3".
				if(useDefaultValue)
				{
					value = paramEle.getChildTextTrim("default");
					if(value == null || ( (value != null) && (value.length() == 0) ) )
						value	=	paramEle.getChildTextTrim("value");
				}
				bean.setValue(value);

				if(dataType == null)
					bean.setValue(value);
				
				if(value == null)
				{
					bean.setValue(null);
					bean.setProcessMediationObjectId(null);
				}
				
				String isOperand = paramEle.getAttributeValue("operand");
				// Case-insensitive, so "TRUE" sets the flag, and an absent attribute leaves it
				// false.
				if(isOperand != null)
					bean.setIsOperand(isOperand.equalsIgnoreCase("true") ? true : false);
				else
					bean.setIsOperand(false);
				
				bean.setOperand(null);
				bean.setOperandLabelPath("");

				// A repeated parameter name overwrites the earlier bean but keeps its first
				// position only if OrderedMap does so.
				parameters.put(name,	bean);
				parameterList.add(name);
			}
		}
		policy.setParameters(parameters);
	}

	/**
	 * Copies the name, data type and ProcessMediationObjectId of each source parameter into new parameters.
	 * @param sourceParameters
	 */
	public void populateParameters(Map sourceParameters)
	{
		populateParameters(sourceParameters,	false);
	}
	
	/**
	 * Replaces the current map with new beans, in the source map's iteration order and keyed by
	 * each source bean's name rather than its source key. Values are copied only when
	 * copyParamValues is true; otherwise the new beans keep their default value.
	 */
	public void	populateParameters(Map sourceParameters,	boolean	copyParamValues)
	{
		this.parameters	=	new OrderedMap();
		Iterator keyIterator = sourceParameters.keySet().iterator();
		while(keyIterator.hasNext()) 
		{
			String key = (String)keyIterator.next();
			PolicyParameterBean bean = new PolicyParameterBean();
			PolicyParameterBean sourceBean = (PolicyParameterBean) sourceParameters.get(key);
			bean.setName(sourceBean.getName());
			bean.setDataType(sourceBean.getDataType());
			bean.setProcessMediationObjectId(sourceBean.getProcessMediationObjectId());
			if(copyParamValues)
			{
				bean.setValue(sourceBean.getValue());
			}
			this.getParameters().put(bean.getName(), bean);
		}
	}
	
	/**
	 * Stores a field that getProcessSource does not read.
	 */
	public void	setProcessSource(BPMObjectId parentProcessId)
	{
		this.processSource	=	parentProcessId;
	}
	/**
	 * Same as the four-argument form with each "value" element used as is, ignoring "default".
	 */
	public static void setPolicyParameters(Element elem_parameters, DesignerPolicy policy, Map anotherProcessMediationMap)
	{
		setPolicyParameters(elem_parameters, policy, anotherProcessMediationMap, false);
	}

	/**
	 * Builds the parameters from a parameters element into a HashMap, so the order is not kept.
	 * Each named parameter gets its data type, value and depends_on text. The bean and its chosen
	 * value are then passed with the map to XMLDrawingManager.setProcessMediationObject. A null
	 * element leaves the policy with an empty map and keeps its type.
	 */
	public static void setPolicyParameters(Element elem_parameters, DesignerPolicy policy, Map anotherProcessMediationMap, boolean useDefaultValue)
	{
		if (elem_parameters == null)
		{
			policy.setParameters(new HashMap());
			return;
		}
		Map parameters = new HashMap();
		List parameterList = new ArrayList();
		Iterator iterator = elem_parameters.getChildren("parameter").iterator();
		//--- handle parameters
		while (iterator.hasNext())
		{
			Element paramEle = (Element) iterator.next();
			if (paramEle == null)
				continue;
			
			// get bean info
			PolicyParameterBean	bean = new PolicyParameterBean();
			
			// get name
			String name = paramEle.getChildTextTrim("name");
			if ((name != null) && name.length() > 0)
			{
				bean.setName(name);
				
				String dataType = paramEle.getChildTextTrim("data_type");
				bean.setDataType(dataType);
				
				String value = paramEle.getChildTextTrim("value");
				bean.setValue(value);

				String dependOn = paramEle.getChildTextTrim("depends_on");
				bean.setDependOn(dependOn);

				// Same preference as in loadParameterDetails: a non-empty "default" replaces
				// "value".
				if(useDefaultValue)
				{
					value = paramEle.getChildTextTrim("default");
					if(value == null || ( (value != null) && (value.length() == 0) ) )
						value	=	paramEle.getChildTextTrim("value");
					bean.setValue(value);
				}
				
				XMLDrawingManager.setProcessMediationObject(bean, value, policy, anotherProcessMediationMap);

				parameters.put(name,	bean);
				parameterList.add(name);
			}
		}
		policy.setParameters(parameters);
	}
	/**
	 * @param timerToolNode The myTimerToolNode to set.
	 */
	public void setTimerToolNode(TimerToolNode timerToolNode)
	{
		myTimerToolNode = timerToolNode;
	}
	/**
	 * @return Returns the myTimerToolNode.
	 */
	public TimerToolNode getTimerToolNode()
	{
		return myTimerToolNode;
	}
}
