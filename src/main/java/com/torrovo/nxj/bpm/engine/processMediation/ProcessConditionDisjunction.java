package com.torrovo.nxj.bpm.engine.processMediation;

import java.util.Set;

/**
 * Holds when at least one of its conditions holds.
 */
public class ProcessConditionDisjunction extends ProcessConditionSet
{
	public ProcessConditionDisjunction(Set conditions)
	{
		super(conditions);
	}

	public ProcessCondition copy()
	{
		return new ProcessConditionDisjunction(copyConditions());
	}
}
