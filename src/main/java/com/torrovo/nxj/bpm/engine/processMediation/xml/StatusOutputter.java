package com.torrovo.nxj.bpm.engine.processMediation.xml;

import com.torrovo.nxj.bpm.engine.BPMNamespaces;
import com.torrovo.nxj.bpm.engine.processMediation.Status;

import org.jdom.Element;

/**
 * Writes a status: element status (namespace BPMNamespaces.STATUS) with children
 * id, label, description, acl, attributes, metadata, process (reference to the owner), scope.
 */
public class StatusOutputter extends ProcessMediationObjectOutputter
{
	public StatusOutputter()
	{
	}

	public StatusOutputter(boolean useIds)
	{
		super(useIds);
	}

	public Element outputElement(Status status)
	{
		Element element = new Element("status", BPMNamespaces.STATUS);
		outputIdentity(element, status);
		outputDescription(element, status);
		element.addContent(aclElement(status.getACL()));
		outputMaps(element, status);
		addContent(element, reference("process", status.getProcess()));
		addText(element, "scope", String.valueOf(status.getScope()));
		return element;
	}
}
