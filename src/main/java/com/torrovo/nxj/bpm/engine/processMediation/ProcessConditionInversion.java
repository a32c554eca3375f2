package com.torrovo.nxj.bpm.engine.processMediation;

/**
 * Holds when its condition does not hold.
 */
public class ProcessConditionInversion extends ProcessCondition
{
	private ProcessCondition condition;

	public ProcessConditionInversion(ProcessCondition condition)
	{
		this.condition = condition;
	}

	/** @return the inverted condition */
	public ProcessCondition getCondition()
	{
		return condition;
	}

	/** @return the inverted condition (same as getCondition) */
	public ProcessCondition getProcessCondition()
	{
		return condition;
	}

	public ProcessCondition copy()
	{
		return new ProcessConditionInversion(condition == null ? null : condition.copy());
	}

	public boolean sameAs(ProcessCondition other)
	{
		if (!(other instanceof ProcessConditionInversion))
			return false;
		ProcessCondition otherCondition = ((ProcessConditionInversion) other).condition;
		return (condition == null) ? otherCondition == null : condition.sameAs(otherCondition);
	}
}
