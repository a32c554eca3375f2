package com.torrovo.nxj.bpm.engine.processMediation.xml;

/**
 * Thrown when a process change cannot be built from its XML element.
 */
public class ChangeConstructionException extends ProcessMediationObjectConstructionException
{
	public ChangeConstructionException()
	{
	}

	public ChangeConstructionException(String message)
	{
		super(message);
	}
}
