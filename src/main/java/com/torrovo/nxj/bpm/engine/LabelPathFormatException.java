package com.torrovo.nxj.bpm.engine;

/**
 * Thrown when the text form of a label path cannot be parsed.
 */
public class LabelPathFormatException extends Exception
{
	public LabelPathFormatException()
	{
	}

	public LabelPathFormatException(String message)
	{
		super(message);
	}
}
