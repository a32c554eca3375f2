package com.torrovo.nxj.bpm.engine.processMediation;

import com.torrovo.nxj.bpm.engine.BPMObjectId;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A piece of code run by the engine when an event (name and source) occurs in the scope of
 * its process.
 */
public class Policy extends ProcessMediationObject
{
	public static final int SOURCE_CLASSNAME = 1;
	public static final int SOURCE_URL = 2;
	public static final int SOURCE_INTERPRETED = 3;

	protected BPMObjectId process;
	protected String eventName;
	protected String eventSource;
	protected String language;
	protected String securityPolicy;
	protected String sourceCode;
	protected int sourceCodeType;
	private Map eventAttributes = new HashMap();
	private Map scriptParameters = new LinkedHashMap();

	public Policy()
	{
	}

	public BPMObjectId getProcess()
	{
		return process;
	}

	public void setProcess(BPMObjectId process)
	{
		this.process = process;
	}

	public String getEventName()
	{
		return eventName;
	}

	public void setEventName(String eventName)
	{
		this.eventName = eventName;
	}

	public String getEventSource()
	{
		return eventSource;
	}

	public void setEventSource(String eventSource)
	{
		this.eventSource = eventSource;
	}

	/** @return the event attributes (never null; values are Strings or LabelPaths) */
	public Map getEventAttributes()
	{
		return eventAttributes;
	}

	public void setEventAttributes(Map eventAttributes)
	{
		this.eventAttributes = (eventAttributes == null) ? new HashMap() : eventAttributes;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public String getSecurityPolicy()
	{
		return securityPolicy;
	}

	public void setSecurityPolicy(String securityPolicy)
	{
		this.securityPolicy = securityPolicy;
	}

	public String getSourceCode()
	{
		return sourceCode;
	}

	public void setSourceCode(String sourceCode)
	{
		this.sourceCode = sourceCode;
	}

	/** @return SOURCE_CLASSNAME, SOURCE_URL or SOURCE_INTERPRETED */
	public int getSourceCodeType()
	{
		return sourceCodeType;
	}

	public void setSourceCodeType(int sourceCodeType)
	{
		this.sourceCodeType = sourceCodeType;
	}

	/** Sets a parameter handed to a class or URL policy when it runs. */
	public void setScriptParameter(String name, String value)
	{
		scriptParameters.put(name, value);
	}

	/** @return the script parameters by name, in insertion order (live map) */
	public Map getScriptParameters()
	{
		return scriptParameters;
	}

	public ProcessMediationObject copy()
	{
		Policy copy = (Policy) super.copy();
		copy.eventAttributes = new HashMap(eventAttributes);
		copy.scriptParameters = new LinkedHashMap(scriptParameters);
		return copy;
	}
}
