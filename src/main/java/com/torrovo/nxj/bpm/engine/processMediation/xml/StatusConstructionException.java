package com.torrovo.nxj.bpm.engine.processMediation.xml;

/**
 * Thrown when a status cannot be built from its XML element.
 */
public class StatusConstructionException extends ProcessMediationObjectConstructionException
{
	public StatusConstructionException()
	{
	}

	public StatusConstructionException(String message)
	{
		super(message);
	}
}
