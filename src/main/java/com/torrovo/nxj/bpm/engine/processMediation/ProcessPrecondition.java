package com.torrovo.nxj.bpm.engine.processMediation;

import java.io.Serializable;

/**
 * A condition that must hold before a process starts. Equality is identity.
 */
public class ProcessPrecondition implements Serializable
{
	private ProcessCondition condition;

	public ProcessPrecondition(ProcessCondition condition)
	{
		this.condition = condition;
	}

	public ProcessCondition getCondition()
	{
		return condition;
	}

	public ProcessPrecondition copy()
	{
		return new ProcessPrecondition(condition == null ? null : condition.copy());
	}
}
