package com.torrovo.nxj.bpm.engine.processMediation;

import com.torrovo.nxj.bpm.engine.BPMObjectId;

/**
 * A status a process can hold; owned by one process.
 */
public class Status extends ProcessMediationObject
{
	protected BPMObjectId process;
	/** visible to policies of other processes */
	protected boolean scope;

	public Status()
	{
	}

	public BPMObjectId getProcess()
	{
		return process;
	}

	public void setProcess(BPMObjectId process)
	{
		this.process = process;
	}

	public boolean getScope()
	{
		return scope;
	}

	public void setScope(boolean scope)
	{
		this.scope = scope;
	}
}
