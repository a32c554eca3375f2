package com.torrovo.nxj.bpm.engine.client;

import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.util.UniqueId;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives ids to the label paths met while building the objects of one label-path document:
 * the first time a (typed) path is asked for, a new unique id is created; afterwards the same id
 * is returned, so that objects built by different builders end up linked.
 */
public class ClientLabelPathToIdMapperAndCreator
{
	/** ids by key "type:path" */
	private Map ids = new HashMap();

	public ClientLabelPathToIdMapperAndCreator()
	{
	}

	/**
	 * @param absolutePath absolute label path of the object
	 * @param type class of the object (Process, Operand, Status or Policy); null to take the
	 *        type of the path
	 * @return the id of the object at this path, created on first use
	 */
	public BPMObjectId getId(LabelPath absolutePath, Class type)
	{
		int labelPathType = (type == null) ? absolutePath.getType() : ClientLabelPathToIdMapper.typeOf(type);
		String key = ClientLabelPathToIdMapper.key(labelPathType, absolutePath.getPath());
		BPMObjectId id = (BPMObjectId) ids.get(key);
		if (id == null) {
			id = new BPMObjectId(UniqueId.getId());
			ids.put(key, id);
		}
		return id;
	}
}
