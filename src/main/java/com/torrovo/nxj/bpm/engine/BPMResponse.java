package com.torrovo.nxj.bpm.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * Answer of the engine to a request: failure flag, message and named return values.
 */
public class BPMResponse
{
	private boolean failed;
	private String message;
	private Map returnValues = new HashMap();

	public BPMResponse()
	{
	}

	public BPMResponse(boolean failed, String message)
	{
		this.failed = failed;
		this.message = message;
	}

	public boolean failed()
	{
		return failed;
	}

	public void setFailed(boolean failed)
	{
		this.failed = failed;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	/** @return the return values by name (live map) */
	public Map getReturnValues()
	{
		return returnValues;
	}
}
