/*
 * Condition pairing a process id string with an int state. sameAs needs the other condition to be
 * of this class, with an equal id (null matches only null) and the same state number.
 */
package com.torrovo.nxj.bpm.engine.processMediation;

/**
 * Holds when the process is in the given state (see Process.getState).
 */
public class ProcessStateEqualsCondition extends ProcessCondition
{
	private String processId;
	private int state;

	public ProcessStateEqualsCondition(String processId, int state)
	{
		this.processId = processId;
		this.state = state;
	}

	public String getProcessId()
	{
		return processId;
	}

	public int getState()
	{
		return state;
	}

	public ProcessCondition copy()
	{
		return new ProcessStateEqualsCondition(processId, state);
	}

	public boolean sameAs(ProcessCondition other)
	{
		if (!(other instanceof ProcessStateEqualsCondition))
			return false;
		ProcessStateEqualsCondition condition = (ProcessStateEqualsCondition) other;
		return equal(processId, condition.processId) && state == condition.state;
	}
}
