package com.torrovo.nxj.bpm.engine.processMediation.xml;

/**
 * Thrown when an access control entry cannot be built from its XML element.
 */
public class ACEConstructionException extends ProcessMediationObjectConstructionException
{
	/**
	 * Without a message; the other constructor carries the reason.
	 */
	public ACEConstructionException()
	{
	}

	public ACEConstructionException(String message)
	{
		super(message);
	}
}
