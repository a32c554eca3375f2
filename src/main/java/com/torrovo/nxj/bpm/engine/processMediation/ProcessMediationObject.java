package com.torrovo.nxj.bpm.engine.processMediation;

import com.torrovo.nxj.bpm.util.UniqueId;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Common part of processes, statuses, operands and policies: id, label, description, access
 * control list, and two independent string maps, attributes and metadata.
 * Equality is identity (copies share the id of their original).
 */
public abstract class ProcessMediationObject implements Serializable, Cloneable
{
	protected String id;
	protected String label;
	protected String description;
	protected ACL acl = new ACL();
	private Map attributes = new HashMap();
	private Map metadata = new HashMap();

	/** Creates an object with a new unique id. */
	protected ProcessMediationObject()
	{
		id = UniqueId.getId();
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public ACL getACL()
	{
		return acl;
	}

	public void setACL(ACL acl)
	{
		this.acl = acl;
	}

	public String getAttribute(String key)
	{
		return (String) attributes.get(key);
	}

	public void putAttribute(String key, String value)
	{
		attributes.put(key, value);
	}

	public void removeAttribute(String key)
	{
		attributes.remove(key);
	}

	/** @return the attribute keys (live view) */
	public Set getAttributeKeys()
	{
		return attributes.keySet();
	}

	public String getMetadata(String key)
	{
		return (String) metadata.get(key);
	}

	public void putMetadata(String key, String value)
	{
		metadata.put(key, value);
	}

	public void removeMetadata(String key)
	{
		metadata.remove(key);
	}

	/** @return the metadata keys (live view) */
	public Set getMetadataKeys()
	{
		return metadata.keySet();
	}

	/**
	 * @return a copy of the same runtime class with the same id, label, description, ACL entries,
	 *         attributes and metadata; subclasses copy their own collections
	 */
	public ProcessMediationObject copy()
	{
		ProcessMediationObject copy;
		try {
			copy = (ProcessMediationObject) super.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e.toString());
		}
		copy.acl = new ACL(acl);
		copy.attributes = new HashMap(attributes);
		copy.metadata = new HashMap(metadata);
		return copy;
	}

	/** @return the label */
	public String toString()
	{
		return label;
	}
}
