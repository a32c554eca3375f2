package com.torrovo.nxj.bpm.engine.processMediation.xml;

/**
 * Thrown when an operand cannot be built from its XML element.
 */
public class OperandConstructionException extends ProcessMediationObjectConstructionException
{
	public OperandConstructionException()
	{
	}

	public OperandConstructionException(String message)
	{
		super(message);
	}
}
