package com.torrovo.nxj.bpm.engine.processMediation.xml;

/**
 * Thrown when an access control list cannot be built from its XML element.
 */
public class ACLConstructionException extends ProcessMediationObjectConstructionException
{
	public ACLConstructionException()
	{
	}

	public ACLConstructionException(String message)
	{
		super(message);
	}
}
