package com.torrovo.nxj.bpm.engine;

/**
 * Thrown when an object id cannot be mapped to a label path or back.
 */
public class IdentifierMappingException extends Exception
{
	public IdentifierMappingException()
	{
	}

	public IdentifierMappingException(String message)
	{
		super(message);
	}
}
