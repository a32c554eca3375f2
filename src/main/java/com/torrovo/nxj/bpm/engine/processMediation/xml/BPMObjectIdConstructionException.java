package com.torrovo.nxj.bpm.engine.processMediation.xml;

/**
 * Thrown when an object reference cannot be built from its XML element.
 */
public class BPMObjectIdConstructionException extends ProcessMediationObjectConstructionException
{
	public BPMObjectIdConstructionException()
	{
	}

	public BPMObjectIdConstructionException(String message)
	{
		super(message);
	}
}
