/*
 * Keeps the sub-conditions of a conjunction or disjunction in one HashSet and gives both
 * subclasses deep copying and structural comparison. A subclass's copy() wraps the set from
 * copyConditions() in a new instance of its own class.
 */
package com.torrovo.nxj.bpm.engine.processMediation;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Common part of conjunctions and disjunctions: a set of conditions.
 */
public abstract class ProcessConditionSet extends ProcessCondition
{
	private HashSet conditions;

	protected ProcessConditionSet(Set conditions)
	{
		// A HashSet argument is kept as is, so later changes by the caller show here. Any other
		// set is copied, and null gives an empty set.
		if (conditions instanceof HashSet)
			this.conditions = (HashSet) conditions;
		else
			this.conditions = (conditions == null) ? new HashSet() : new HashSet(conditions);
	}

	/** @return the conditions (the live set, a HashSet) */
	public Set getConditions()
	{
		return conditions;
	}

	protected Set copyConditions()
	{
		Set copy = new HashSet();
		for (Iterator iterator = conditions.iterator(); iterator.hasNext();)
			copy.add(((ProcessCondition) iterator.next()).copy());
		return copy;
	}

	public boolean sameAs(ProcessCondition other)
	{
		// Comparing runtime classes keeps a conjunction from matching a disjunction that has the
		// same members.
		if (other == null || other.getClass() != getClass())
			return false;
		Set otherConditions = ((ProcessConditionSet) other).conditions;
		if (otherConditions.size() != conditions.size())
			return false;
		// Members are matched by sameAs, not equals, so each condition here needs a sameAs partner
		// somewhere in the other set.
		for (Iterator iterator = conditions.iterator(); iterator.hasNext();) {
			ProcessCondition condition = (ProcessCondition) iterator.next();
			boolean found = false;
			for (Iterator others = otherConditions.iterator(); others.hasNext() && !found;)
				found = condition.sameAs((ProcessCondition) others.next());
			if (!found)
				return false;
		}
		return true;
	}
}
