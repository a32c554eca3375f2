package com.torrovo.nxj.bpm.engine.processMediation;

import java.util.Set;

/**
 * Holds when all of its conditions hold.
 */
public class ProcessConditionConjunction extends ProcessConditionSet
{
	public ProcessConditionConjunction(Set conditions)
	{
		super(conditions);
	}

	public ProcessCondition copy()
	{
		return new ProcessConditionConjunction(copyConditions());
	}
}
