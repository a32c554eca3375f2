package com.torrovo.nxj.bpm.engine;

import com.torrovo.nxj.bpm.util.ObjectDereferencingException;

import java.io.Serializable;
import java.util.Map;

/**
 * Identifier of a process mediation object (process, status, operand, policy).
 * Two ids are equal when their id strings are equal; the string form is the id itself.
 */
public class BPMObjectId implements Serializable
{
	private String id;

	public BPMObjectId(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	/**
	 * Returns the object stored under this id, or null when there is none.
	 * The map may be keyed by BPMObjectId or by the id string.
	 */
	public Object dereference(Map map)
	{
		if (map == null)
			return null;
		Object object = map.get(this);
		if (object == null && id != null)
			object = map.get(id);
		return object;
	}

	/**
	 * Returns the object stored under this id, or null when there is none.
	 * @throws ObjectDereferencingException when the object is not of the given type
	 */
	public Object dereference(Class type, Map map)
	{
		Object object = dereference(map);
		if (object != null && type != null && !type.isInstance(object))
			throw new ObjectDereferencingException("Object " + id + " is a " + object.getClass().getName()
				+ ", not a " + type.getName());
		return object;
	}

	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		if (!(other instanceof BPMObjectId))
			return false;
		String otherId = ((BPMObjectId) other).id;
		return (id == null) ? otherId == null : id.equals(otherId);
	}

	public int hashCode()
	{
		return (id == null) ? 0 : id.hashCode();
	}

	public String toString()
	{
		return id;
	}
}
