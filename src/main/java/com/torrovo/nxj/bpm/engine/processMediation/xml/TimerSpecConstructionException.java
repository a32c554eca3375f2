package com.torrovo.nxj.bpm.engine.processMediation.xml;

/**
 * Thrown when a timer cannot be built from its XML element.
 */
public class TimerSpecConstructionException extends ProcessMediationObjectConstructionException
{
	public TimerSpecConstructionException()
	{
	}

	public TimerSpecConstructionException(String message)
	{
		super(message);
	}
}
