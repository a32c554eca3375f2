package com.torrovo.nxj.bpm.engine;

import com.torrovo.nxj.bpm.engine.processMediation.Process;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Result of an engine query: the root processes found.
 */
public class BPMObjects
{
	private Collection rootProcesses = new ArrayList();

	public BPMObjects()
	{
	}

	public void addRootProcess(Process process)
	{
		rootProcesses.add(process);
	}

	/** @return the root processes (live collection of Process) */
	public Collection getRootProcesses()
	{
		return rootProcesses;
	}
}
