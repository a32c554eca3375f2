package com.torrovo.nxj.bpm.engine.client;

/**
 * Thrown by a {@link BPMProxy} when a request could not be sent to the BPM server
 * or the server did not carry it out.
 */
public class BPMProxyException extends Exception
{
	public BPMProxyException()
	{
		super();
	}

	public BPMProxyException(String message)
	{
		super(message);
	}

	public BPMProxyException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
