/*
 * Rebuilds a Policy from its XML element. The shared builder helpers set the identity and common
 * fields. Then come the triggering event, the language, the policy definition (source code and
 * script parameters), the security policy and the owning process reference. startBuild is called
 * first. The associated_process element is fetched early because buildIdentity and reference both
 * take it.
 */
package com.torrovo.nxj.bpm.engine.processMediation.xml;

import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.Process;

import java.util.Iterator;

import org.jdom.Element;

/**
 * Builds a policy from the element written by PolicyOutputter.
 */
public class PolicyBuilder extends ProcessMediationObjectBuilder
{
	public PolicyBuilder()
	{
	}

	public Policy build(Element element) throws ProcessMediationObjectConstructionException
	{
		if (element == null)
			throw new PolicyConstructionException("no policy element");
		startBuild();
		Policy policy = new Policy();
		Element process = child(element, "associated_process");
		buildIdentity(element, policy, process, Policy.class);
		buildCommon(element, policy);
		policy.setEventSource(childText(element, "event_source"));
		policy.setEventName(childText(element, "event_name"));
		policy.setEventAttributes(eventAttributes(child(element, "event_attributes")));
		policy.setLanguage(childText(element, "language"));
		Element definition = child(element, "policy_definition");
		Element sourceCode = child(definition, "source_code");
		// Source code is optional. When it is present, its type attribute is trimmed and parsed as
		// an integer, and a missing type leaves the policy's source code type unset.
		if (sourceCode != null) {
			try {
				String type = sourceCode.getAttributeValue("type");
				if (type != null)
					policy.setSourceCodeType(Integer.parseInt(type.trim()));
			}
			catch (NumberFormatException e) {
				// A non-numeric type such as "x" becomes a PolicyConstructionException naming the
				// policy label.
				throw new PolicyConstructionException("policy " + policy.getLabel() + ": bad source code type");
			}
			// An empty source_code element leaves the source code unset instead of setting empty
			// text.
			if (sourceCode.getContentSize() > 0)
				policy.setSourceCode(sourceCode.getText());
		}
		// Makes one setScriptParameter call per parameter element, in document order.
		for (Iterator iterator = children(child(definition, "script_parameters"), "parameter").iterator(); iterator.hasNext();) {
			Element parameter = (Element) iterator.next();
			policy.setScriptParameter(parameter.getAttributeValue("name"), parameter.getAttributeValue("value"));
		}
		policy.setSecurityPolicy(childText(element, "security_policy"));
		policy.setProcess(reference(process, Process.class));
		return policy;
	}
}
