package com.torrovo.nxj.bpm.engine.client;

import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.processMediation.Process;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Walks process trees held in a map of process mediation objects (keyed by BPMObjectId or by
 * id string).
 */
public class ProcessNavigator
{
	private Map objectMap;

	public ProcessNavigator(Map processMediationMap)
	{
		objectMap = processMediationMap;
	}

	public void setObjectMap(Map processMediationMap)
	{
		objectMap = processMediationMap;
	}

	/**
	 * @return ids of everything below the process: its operands, statuses, policies and
	 *         subprocesses, recursively (depth first, each process before its own objects),
	 *         without the process itself; empty when the process is unknown
	 */
	public Set getDescendantAssociations(BPMObjectId processId)
	{
		Set result = new LinkedHashSet();
		collect(processId, result, true);
		result.remove(processId);
		return result;
	}

	/**
	 * @return a new set with the ids of all processes below the process (not the process itself)
	 */
	public Set getDescendantProcesses(BPMObjectId processId)
	{
		Set result = new HashSet();
		collect(processId, result, false);
		result.remove(processId);
		return result;
	}

	private void collect(BPMObjectId processId, Set result, boolean withObjects)
	{
		Object object = processId.dereference(objectMap);
		if (!(object instanceof Process))
			return;
		Process process = (Process) object;
		if (withObjects) {
			result.addAll(process.getOperands());
			result.addAll(process.getStatuses());
			result.addAll(process.getPolicies());
		}
		for (Iterator iterator = process.getSubprocesses().iterator(); iterator.hasNext();) {
			BPMObjectId subprocessId = (BPMObjectId) iterator.next();
			if (result.add(subprocessId))
				collect(subprocessId, result, withObjects);
		}
	}
}
