/*
 * Change naming one status by its BPMObjectId. sameAs compares that id by equals, and null matches
 * only null.
 */
package com.torrovo.nxj.bpm.engine.processMediation;

import com.torrovo.nxj.bpm.engine.BPMObjectId;

/**
 * Adds a status to the statuses the process currently holds.
 */
public class ProcessStatusAddition extends ProcessChange
{
	private BPMObjectId statusId;

	public ProcessStatusAddition(BPMObjectId statusId)
	{
		this.statusId = statusId;
	}

	public BPMObjectId getStatusId()
	{
		return statusId;
	}

	public ProcessChange copy()
	{
		// The copy shares the same BPMObjectId object with this one rather than copying it.
		return new ProcessStatusAddition(statusId);
	}

	public boolean sameAs(ProcessChange other)
	{
		if (!(other instanceof ProcessStatusAddition))
			return false;
		BPMObjectId otherId = ((ProcessStatusAddition) other).statusId;
		return (statusId == null) ? otherId == null : statusId.equals(otherId);
	}
}
