package com.torrovo.nxj.bpm.engine.processMediation;

/**
 * Failure while handling process mediation objects.
 */
public class ProcessMediationException extends Exception
{
	public ProcessMediationException()
	{
	}

	public ProcessMediationException(String message)
	{
		super(message);
	}
}
