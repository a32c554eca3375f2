package com.torrovo.nxj.bpm.engine.processMediation.xml;

/**
 * Thrown when a process cannot be built from its XML element.
 */
public class ProcessConstructionException extends ProcessMediationObjectConstructionException
{
	/**
	 * Without a message; the other constructor carries the reason.
	 */
	public ProcessConstructionException()
	{
	}

	public ProcessConstructionException(String message)
	{
		super(message);
	}
}
