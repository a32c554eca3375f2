package com.torrovo.nxj.bpm.engine.processMediation;

import java.io.Serializable;

/**
 * A condition on processes, evaluated by the engine before a process starts (precondition)
 * or to change a process (change condition). Equality is identity.
 */
public abstract class ProcessCondition implements Serializable
{
	/** @return a deep copy of the condition */
	public abstract ProcessCondition copy();

	/** @return true when the other condition has the same structure and references */
	public abstract boolean sameAs(ProcessCondition other);

	protected static boolean equal(Object a, Object b)
	{
		return (a == null) ? b == null : a.equals(b);
	}
}
