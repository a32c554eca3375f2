package com.torrovo.nxj.bpm.engine.processMediation;

import java.io.Serializable;

/**
 * A change of a process applied when a condition holds. Equality is identity.
 */
public class ProcessChangeCondition implements Serializable
{
	private ProcessCondition condition;
	private ProcessChange change;

	public ProcessChangeCondition(ProcessCondition condition, ProcessChange change)
	{
		this.condition = condition;
		this.change = change;
	}

	public ProcessCondition getCondition()
	{
		return condition;
	}

	public ProcessChange getChange()
	{
		return change;
	}

	/** @return true when condition and change have the same structure and references */
	public boolean sameAs(ProcessChangeCondition other)
	{
		if (other == null)
			return false;
		boolean sameCondition = (condition == null) ? other.condition == null : condition.sameAs(other.condition);
		boolean sameChange = (change == null) ? other.change == null : change.sameAs(other.change);
		return sameCondition && sameChange;
	}

	public ProcessChangeCondition copy()
	{
		return new ProcessChangeCondition(condition == null ? null : condition.copy(),
			change == null ? null : change.copy());
	}
}
