package com.torrovo.nxj.bpm.engine.client;

import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.IdentifierMappingException;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationException;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;
import com.torrovo.nxj.bpm.engine.processMediation.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Maps absolute label paths to the ids of the objects of a map of process mediation objects.
 * The objects are indexed when the mapper is created; objects whose label path cannot be
 * determined (unlabelled, or with a broken chain of processes) are not indexed.
 */
public class ClientLabelPathToIdMapper
{
	/** ids (List of BPMObjectId) by key "type:path" */
	private Map index = new HashMap();

	/**
	 * @param processMediationMap objects keyed by id string (or BPMObjectId)
	 * @throws ProcessMediationException when the map is null or holds something other than
	 *         process mediation objects
	 */
	public ClientLabelPathToIdMapper(Map processMediationMap) throws ProcessMediationException
	{
		if (processMediationMap == null)
			throw new ProcessMediationException("No objects to index");
		ClientIdToLabelPathMapper idMapper = new ClientIdToLabelPathMapper(processMediationMap);
		for (Iterator iterator = processMediationMap.values().iterator(); iterator.hasNext();) {
			Object object = iterator.next();
			if (!(object instanceof ProcessMediationObject))
				throw new ProcessMediationException("Not a process mediation object: " + object);
			BPMObjectId id = new BPMObjectId(((ProcessMediationObject) object).getId());
			try {
				LabelPath labelPath = idMapper.getLabelPath(id);
				String key = key(labelPath.getType(), labelPath.getPath());
				List ids = (List) index.get(key);
				if (ids == null) {
					ids = new ArrayList();
					index.put(key, ids);
				}
				if (!ids.contains(id))
					ids.add(id);
			}
			catch (IdentifierMappingException e) {
				// not reachable by a label path
			}
		}
	}

	static String key(int type, String path)
	{
		if (type == LabelPath.TYPE_ROOT_PROCESS)
			type = LabelPath.TYPE_PROCESS;
		return type + ":" + path;
	}

	/** @return the label path type of objects of the given class, TYPE_NONE when unknown */
	static int typeOf(Class type)
	{
		if (type == null)
			return LabelPath.TYPE_NONE;
		if (Process.class.isAssignableFrom(type))
			return LabelPath.TYPE_PROCESS;
		if (Operand.class.isAssignableFrom(type))
			return LabelPath.TYPE_OPERAND;
		if (Status.class.isAssignableFrom(type))
			return LabelPath.TYPE_STATUS;
		if (Policy.class.isAssignableFrom(type))
			return LabelPath.TYPE_POLICY;
		return LabelPath.TYPE_NONE;
	}

	/**
	 * @return the id of the object of the given class (Process, Operand, Status or Policy)
	 *         at the absolute path, null when there is none
	 */
	public BPMObjectId getId(LabelPath absolutePath, Class type)
	{
		if (absolutePath == null)
			return null;
		List ids = (List) index.get(key(typeOf(type), absolutePath.getPath()));
		return (ids == null) ? null : (BPMObjectId) ids.get(0);
	}

	/**
	 * @return the id of the object at the absolute path, of the path's type when it is typed,
	 *         else of any type; null when there is none
	 * @throws IdentifierMappingException when several objects have this path
	 */
	public BPMObjectId getIdForUniqueLabelPath(LabelPath path) throws IdentifierMappingException
	{
		if (path == null)
			return null;
		List found = new ArrayList();
		int[] types = { LabelPath.TYPE_PROCESS, LabelPath.TYPE_OPERAND, LabelPath.TYPE_STATUS, LabelPath.TYPE_POLICY };
		for (int i = 0; i < types.length; i++) {
			if (path.getType() != LabelPath.TYPE_NONE && !key(path.getType(), "").equals(key(types[i], "")))
				continue;
			List ids = (List) index.get(key(types[i], path.getPath()));
			if (ids != null)
				found.addAll(ids);
		}
		if (found.size() > 1)
			throw new IdentifierMappingException("Label path " + path + " is not unique (" + found.size() + " objects)");
		return found.isEmpty() ? null : (BPMObjectId) found.get(0);
	}
}
