package com.torrovo.nxj.bpm.engine.processMediation.xml;

import com.torrovo.nxj.bpm.engine.BPMNamespaces;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;

import java.util.Iterator;
import java.util.Map;

import org.jdom.CDATA;
import org.jdom.Element;

/**
 * Writes a policy: element policy (namespace BPMNamespaces.POLICY) with children
 * id, label, description (CDATA), acl, event_source, event_name, event_attributes, language,
 * policy_definition (&lt;source_code type="1|2|3"&gt; with the code in CDATA, then
 * &lt;script_parameters&gt;&lt;parameter name=".." value=".."/&gt;...), security_policy,
 * associated_process (reference to the owner), attributes, metadata.
 * Only Policy state is written (designer subclasses keep their data in attributes).
 */
public class PolicyOutputter extends ProcessMediationObjectOutputter
{
	public PolicyOutputter()
	{
	}

	public PolicyOutputter(boolean useIds)
	{
		super(useIds);
	}

	public Element outputElement(Policy policy)
	{
		Element element = new Element("policy", BPMNamespaces.POLICY);
		outputIdentity(element, policy);
		outputDescription(element, policy);
		// Always written, as an empty acl element when the policy has no ACL.
		element.addContent(aclElement(policy.getACL()));
		addText(element, "event_source", policy.getEventSource());
		addText(element, "event_name", policy.getEventName());
		// Always written, as an empty element when there are no event attributes.
		element.addContent(eventAttributesElement(policy.getEventAttributes()));
		addText(element, "language", policy.getLanguage());

		Element definition = new Element("policy_definition");
		Element sourceCode = new Element("source_code");
		// The type is always written; a null source code leaves source_code empty.
		sourceCode.setAttribute("type", String.valueOf(policy.getSourceCodeType()));
		if (policy.getSourceCode() != null)
			sourceCode.addContent(new CDATA(policy.getSourceCode()));
		definition.addContent(sourceCode);
		Element parameters = new Element("script_parameters");
		// Parameters are written in the map's own iteration order, unlike mapElement, which sorts.
		// Keys and values must be Strings, or the casts throw.
		for (Iterator iterator = policy.getScriptParameters().entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Element parameter = new Element("parameter").setAttribute("name", (String) entry.getKey());
			// A null value leaves out the value attribute.
			if (entry.getValue() != null)
				parameter.setAttribute("value", (String) entry.getValue());
			parameters.addContent(parameter);
		}
		definition.addContent(parameters);
		element.addContent(definition);

		addText(element, "security_policy", policy.getSecurityPolicy());
		// Omitted when the policy has no associated process.
		addContent(element, reference("associated_process", policy.getProcess()));
		outputMaps(element, policy);
		return element;
	}
}
