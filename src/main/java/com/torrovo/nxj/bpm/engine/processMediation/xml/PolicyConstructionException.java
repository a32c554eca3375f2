package com.torrovo.nxj.bpm.engine.processMediation.xml;

/**
 * Thrown when a policy cannot be built from its XML element.
 */
public class PolicyConstructionException extends ProcessMediationObjectConstructionException
{
	public PolicyConstructionException()
	{
	}

	public PolicyConstructionException(String message)
	{
		super(message);
	}
}
