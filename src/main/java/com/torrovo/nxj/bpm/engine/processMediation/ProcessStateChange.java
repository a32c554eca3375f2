/*
 * Change carrying a target state as a plain int. Copy and sameAs work on that number alone, so two
 * changes to state 3 are the same.
 */
package com.torrovo.nxj.bpm.engine.processMediation;

/**
 * Puts the process into a new state (see Process.getState).
 */
public class ProcessStateChange extends ProcessChange
{
	private int newState;

	public ProcessStateChange(int newState)
	{
		this.newState = newState;
	}

	public int getNewState()
	{
		return newState;
	}

	public ProcessChange copy()
	{
		return new ProcessStateChange(newState);
	}

	public boolean sameAs(ProcessChange other)
	{
		return (other instanceof ProcessStateChange) && ((ProcessStateChange) other).newState == newState;
	}
}
