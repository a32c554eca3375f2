package com.torrovo.nxj.bpm.engine.processMediation;

import java.io.Serializable;

/**
 * A change applied to a process when its change condition holds.
 */
public abstract class ProcessChange implements Serializable
{
	/** @return a copy of the change */
	public abstract ProcessChange copy();

	/** @return true when the other change does the same */
	public abstract boolean sameAs(ProcessChange other);
}
