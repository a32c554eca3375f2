package com.torrovo.nxj.bpm.engine.processMediation.xml;

import com.torrovo.nxj.bpm.engine.BPMNamespaces;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;

import org.jdom.Element;

/**
 * Writes an operand: element operand (namespace BPMNamespaces.OPERAND) with children
 * id, label, description, acl, attributes, metadata, process (reference to the owner), scope,
 * index_value and large_value (each with attribute value).
 */
public class OperandOutputter extends ProcessMediationObjectOutputter
{
	public OperandOutputter()
	{
	}

	public OperandOutputter(boolean useIds)
	{
		super(useIds);
	}

	public Element outputElement(Operand operand)
	{
		Element element = new Element("operand", BPMNamespaces.OPERAND);
		outputIdentity(element, operand);
		outputDescription(element, operand);
		element.addContent(aclElement(operand.getACL()));
		outputMaps(element, operand);
		addContent(element, reference("process", operand.getProcess()));
		addText(element, "scope", String.valueOf(operand.getScope()));
		if (operand.getIndexValue() != null)
			element.addContent(new Element("index_value").setAttribute("value", operand.getIndexValue()));
		if (operand.getLargeValue() != null)
			element.addContent(new Element("large_value").setAttribute("value", operand.getLargeValue()));
		return element;
	}
}
