package com.torrovo.nxj.bpm.engine.processMediation;

/**
 * Thrown when an operand value is too long for the indexed value column.
 */
public class OperandLengthException extends Exception
{
	public OperandLengthException()
	{
	}

	public OperandLengthException(String message)
	{
		super(message);
	}
}
