/*
 * Rebuilds a Status from its XML element with the shared builder helpers. It calls startBuild,
 * sets the identity and common fields, then the owning process reference and the scope flag.
 */
package com.torrovo.nxj.bpm.engine.processMediation.xml;

import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.Status;

import org.jdom.Element;

/**
 * Builds a status from the element written by StatusOutputter.
 */
public class StatusBuilder extends ProcessMediationObjectBuilder
{
	public StatusBuilder()
	{
	}

	public Status build(Element element) throws ProcessMediationObjectConstructionException
	{
		if (element == null)
			throw new StatusConstructionException("no status element");
		startBuild();
		Status status = new Status();
		// The process element is fetched once because both buildIdentity and reference take it.
		Element process = child(element, "process");
		buildIdentity(element, status, process, Status.class);
		buildCommon(element, status);
		status.setProcess(reference(process, Process.class));
		status.setScope(childBoolean(element, "scope", false));
		return status;
	}
}
