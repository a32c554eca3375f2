package com.torrovo.nxj.bpm.engine.processMediation.xml;

/**
 * Thrown when a process condition cannot be built from its XML element.
 */
public class ConditionConstructionException extends ProcessMediationObjectConstructionException
{
	public ConditionConstructionException()
	{
	}

	public ConditionConstructionException(String message)
	{
		super(message);
	}
}
