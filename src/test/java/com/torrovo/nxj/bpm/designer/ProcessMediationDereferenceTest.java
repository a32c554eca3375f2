/*
 * Checks ProcessMediation.dereferenceLabelPath on a small hand-built tree of processes and
 * statuses that share one id-to-object map. Top holds Mid and Mid.2, Mid holds Low, Low holds the
 * status Done, and Mid.2 holds the status Ready. Each lookup is given a label path, the wanted
 * class, a starting id and the map.
 */
package com.torrovo.nxj.bpm.designer;

import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.Status;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Relative label paths to processes are resolved label by label: Top{Mid{Low{Done}}}.
 */
public class ProcessMediationDereferenceTest extends TestCase
{
	/**
	 * Every process and status the test makes, keyed by a new BPMObjectId of its id; this is the
	 * map handed to each lookup.
	 */
	private Map map = new HashMap();

	private Process process(String label, Process parent)
	{
		// A top-level process is made with a null parent id; a child is made with its parent's id.
		Process process = new Process(parent == null ? null : new BPMObjectId(parent.getId()));
		process.setLabel(label);
		// The parent also lists the child's id, so the link is held on both sides.
		if (parent != null)
			parent.addSubprocess(new BPMObjectId(process.getId()));
		// Registering the process is what lets the lookups find it by id.
		map.put(new BPMObjectId(process.getId()), process);
		return process;
	}

	public void testProcessPathsWalkEveryLabel() throws Exception
	{
		Process top = process("Top", null);
		Process mid = process("Mid", top);
		Process low = process("Low", mid);
		Status done = new Status();
		done.setLabel("Done");
		done.setProcess(new BPMObjectId(low.getId()));
		low.addStatus(new BPMObjectId(done.getId()));
		map.put(new BPMObjectId(done.getId()), done);
		Process mid2 = process("Mid.2", top);
		Status ready = new Status();
		ready.setLabel("Ready");
		ready.setProcess(new BPMObjectId(mid2.getId()));
		mid2.addStatus(new BPMObjectId(ready.getId()));
		map.put(new BPMObjectId(ready.getId()), ready);
		BPMObjectId topId = new BPMObjectId(top.getId());

		// From Top, the labels Mid and then Low are matched one after the other, which gives Low's
		// id.
		assertEquals(new BPMObjectId(low.getId()),
			ProcessMediation.dereferenceLabelPath(new LabelPath("./Mid/Low"), Process.class, topId, map));
		// a label of another kind or a missing label on the way gives no process
		assertNull(ProcessMediation.dereferenceLabelPath(new LabelPath("./Mid/Low/Done"), Process.class, topId, map));
		// The first label matches nothing under Top, so the walk stops before Low is reached.
		assertNull(ProcessMediation.dereferenceLabelPath(new LabelPath("./Nowhere/Low"), Process.class, topId, map));
		// Starting from the status Done, two ".." steps are expected to reach Top, two levels
		// above Done's process Low.
		assertEquals(topId, ProcessMediation.dereferenceLabelPath(new LabelPath("./../.."), Process.class,
			new BPMObjectId(done.getId()), map));
		// a dot inside a label is no part of the leading "./"
		assertEquals(new BPMObjectId(ready.getId()),
			ProcessMediation.dereferenceLabelPath(new LabelPath("./Mid.2/Ready"), Status.class, topId, map));
	}
}
