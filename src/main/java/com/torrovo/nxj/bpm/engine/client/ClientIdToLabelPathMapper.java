package com.torrovo.nxj.bpm.engine.client;

import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.IdentifierMappingException;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;
import com.torrovo.nxj.bpm.engine.processMediation.Status;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Maps object ids to absolute, typed label paths, using a map of process mediation objects
 * (keyed by BPMObjectId or by id string). A process's path is the labels of its ancestors and
 * its own; an operand's, status's or policy's path is the path of its process and its label.
 */
public class ClientIdToLabelPathMapper
{
	private Map objectMap;

	public ClientIdToLabelPathMapper(Map processMediationMap)
	{
		objectMap = processMediationMap;
	}

	public LabelPath getLabelPath(String id) throws IdentifierMappingException
	{
		return getLabelPath(new BPMObjectId(id));
	}

	/**
	 * @throws IdentifierMappingException when the id is unknown, the object has no label,
	 *         or the chain of owning/parent processes is broken
	 */
	public LabelPath getLabelPath(BPMObjectId id) throws IdentifierMappingException
	{
		Object object = (id == null) ? null : id.dereference(objectMap);
		if (object == null)
			throw new IdentifierMappingException("Unknown object id " + id);
		int type;
		BPMObjectId processId;
		if (object instanceof Process) {
			type = LabelPath.TYPE_PROCESS;
			processId = id;
		}
		else if (object instanceof Operand) {
			type = LabelPath.TYPE_OPERAND;
			processId = ((Operand) object).getProcess();
		}
		else if (object instanceof Status) {
			type = LabelPath.TYPE_STATUS;
			processId = ((Status) object).getProcess();
		}
		else if (object instanceof Policy) {
			type = LabelPath.TYPE_POLICY;
			processId = ((Policy) object).getProcess();
		}
		else
			throw new IdentifierMappingException("Object " + id + " is not a process mediation object");

		LabelPath labelPath = new LabelPath(type, null, "");
		if (!(object instanceof Process))
			labelPath.append(label(id, ((ProcessMediationObject) object).getLabel()));

		Set visited = new HashSet();
		while (processId != null) {
			if (!visited.add(processId))
				throw new IdentifierMappingException("Process " + processId + " is its own ancestor");
			Object processObject = processId.dereference(objectMap);
			if (!(processObject instanceof Process))
				throw new IdentifierMappingException("Broken process chain of " + id + ": no process " + processId);
			Process process = (Process) processObject;
			labelPath.prepend(label(processId, process.getLabel()));
			processId = process.getParent();
		}
		if (!(object instanceof Process) && labelPath.getLabelArray().length < 2)
			throw new IdentifierMappingException("Object " + id + " has no owning process");
		return labelPath;
	}

	private static String label(BPMObjectId id, String label) throws IdentifierMappingException
	{
		if (label == null || label.length() == 0)
			throw new IdentifierMappingException("Object " + id + " has no label");
		return label;
	}
}
