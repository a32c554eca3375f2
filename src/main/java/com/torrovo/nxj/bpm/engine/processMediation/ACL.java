package com.torrovo.nxj.bpm.engine.processMediation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Access control list: an ordered collection of ACEs.
 */
public class ACL implements Serializable
{
	private List entries = new ArrayList();

	public ACL()
	{
	}

	/** Creates a list holding the same entries as the given one (null gives an empty list). */
	public ACL(ACL copy)
	{
		if (copy != null)
			entries.addAll(copy.entries);
	}

	public void add(ACE ace)
	{
		entries.add(ace);
	}

	/** Removes the given entry, or else the first entry with the same values. */
	public void remove(ACE ace)
	{
		if (entries.remove(ace))
			return;
		for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
			if (((ACE) iterator.next()).sameAs(ace)) {
				iterator.remove();
				return;
			}
		}
	}

	/** @return true when an entry with the same values (ACE.sameAs) is in the list */
	public boolean hasACE(ACE ace)
	{
		for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
			if (((ACE) iterator.next()).sameAs(ace))
				return true;
		}
		return false;
	}

	/** @return an iterator over the entries; its remove() removes from the list */
	public Iterator iterator()
	{
		return entries.iterator();
	}

	public int size()
	{
		return entries.size();
	}
}
