package com.torrovo.nxj.bpm.util;

/**
 * Thrown when an object reference (an id or a label path) does not lead to an object.
 * Unchecked: callers dereference in many places that do not expect a failure.
 */
public class ObjectDereferencingException extends RuntimeException
{
	public ObjectDereferencingException()
	{
		super();
	}

	public ObjectDereferencingException(String message)
	{
		super(message);
	}
}
