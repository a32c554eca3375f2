package com.torrovo.nxj.bpm.engine.processMediation.xml;

import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationException;

/**
 * Thrown when a process mediation object cannot be built from its XML element.
 */
public class ProcessMediationObjectConstructionException extends ProcessMediationException
{
	/**
	 * Base of every construction exception the builders throw; catching it covers all of them.
	 */
	public ProcessMediationObjectConstructionException()
	{
	}

	public ProcessMediationObjectConstructionException(String message)
	{
		super(message);
	}
}
