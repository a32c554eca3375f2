/*
 * Condition naming a process and a status by id strings. Copies and sameAs comparisons go by those
 * two strings, and a null id matches only null.
 */
package com.torrovo.nxj.bpm.engine.processMediation;

/**
 * Holds when the process currently holds the status.
 */
public class ProcessHasStatusCondition extends ProcessCondition
{
	private String processId;
	private String statusId;

	public ProcessHasStatusCondition(String processId, String statusId)
	{
		this.processId = processId;
		this.statusId = statusId;
	}

	public String getProcessId()
	{
		return processId;
	}

	public String getStatusId()
	{
		return statusId;
	}

	/**
	 * Strings are immutable, so sharing them gives a full deep copy.
	 */
	public ProcessCondition copy()
	{
		return new ProcessHasStatusCondition(processId, statusId);
	}

	public boolean sameAs(ProcessCondition other)
	{
		if (!(other instanceof ProcessHasStatusCondition))
			return false;
		ProcessHasStatusCondition condition = (ProcessHasStatusCondition) other;
		return equal(processId, condition.processId) && equal(statusId, condition.statusId);
	}
}
