package com.torrovo.nxj.bpm.engine;

import java.io.Serializable;
import java.util.Map;

/**
 * An engine event: its name, its source service, its attributes and the id of the node
 * whose scope it is raised in. Timers carry the event they raise when they expire.
 */
public class BPMEvent implements Serializable
{
	private String eventName;
	private String eventSource;
	private Map eventAttributes;
	private String scopeNodeId;

	public BPMEvent(String eventName, String eventSource, Map eventAttributes, String scopeNodeId)
	{
		this.eventName = eventName;
		this.eventSource = eventSource;
		this.eventAttributes = eventAttributes;
		this.scopeNodeId = scopeNodeId;
	}

	public String getEventName()
	{
		return eventName;
	}

	public String getEventSource()
	{
		return eventSource;
	}

	public Map getEventAttributes()
	{
		return eventAttributes;
	}

	public String getScopeNodeId()
	{
		return scopeNodeId;
	}
}
