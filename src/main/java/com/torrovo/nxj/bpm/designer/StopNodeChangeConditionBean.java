package com.torrovo.nxj.bpm.designer;

import com.torrovo.nxj.bpm.engine.processMediation.Process;

import java.util.HashMap;

/**
 * StopNodeChangeConditionBean encapsulates data pertaining to the
 * change conditions of stop nodes, kept per process.
 *
 */
public class StopNodeChangeConditionBean {
	/**
	 * the change conditions of the stop nodes, keyed by process id.
	 */
	private HashMap processChangeConditions;
	
	public StopNodeChangeConditionBean(){
		processChangeConditions = new HashMap();
	}
	
	/**
	 * Stores the map containing the change conditions of the stop nodes of the process,
	 * keyed by the process id. An existing entry for the process is replaced.
	 * @param process
	 * @param c the map containing the change condition instances
	 */
	public void addStopNodeChangeConditions(Process process, HashMap c){
			// Keyed by process id, so two Process objects with the same id share one entry. The
			// map is stored as passed.
			processChangeConditions.put(process.getId(), c);	
	}
	
	/**
	 * Retrieves the map containing the stop node change conditions associated with the passed in process.
	 * If no entry is found for the process, an empty map is returned.
	 * @param process the process whose stop node change conditions are being sought
	 * 
	 */
	public HashMap getStopNodeChangeConditions(Process process){
		// The empty map returned on a miss is never stored, so putting entries into it registers
		// nothing.
		HashMap stopNodeChangeConditions = new HashMap();
		
		if (processChangeConditions.containsKey(process.getId()))
			stopNodeChangeConditions = (HashMap)processChangeConditions.get(process.getId());
		
		return stopNodeChangeConditions;
	}
}
