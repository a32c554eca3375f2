package com.torrovo.nxj.bpm.engine.processMediation;

import com.torrovo.nxj.bpm.engine.BPMObjectId;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A process: a node of a process tree (definition or instance). It refers to its parent, its
 * subprocesses, operands, statuses and policies by id; it holds its preconditions, change
 * conditions and timers. All collection getters hand out the live sets (HashSets of BPMObjectId).
 */
public class Process extends ProcessMediationObject
{
	public static final int STATE_UNSET = 0;
	public static final int STATE_NOT_STARTED = 1;
	public static final int STATE_STARTED = 2;
	public static final int STATE_FINISHED = 3;
	public static final int STATE_ABORTED = 4;

	/** format of the start and end date strings */
	public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	protected boolean isDefinition = true;
	protected String startDate;
	protected String endDate;
	protected int state;
	protected Set currentStatuses = new HashSet();
	protected Set operands = new HashSet();
	protected Set statuses = new HashSet();
	protected Set policies = new HashSet();
	protected Set subprocesses = new HashSet();
	protected BPMObjectId parent;
	private Set preconditions = new HashSet();
	private Set changeConditions = new HashSet();
	private List timers = new ArrayList();
	private Set timerIds = new HashSet();
	private BPMObjectId processDefinition;
	private String appPackage;

	public Process()
	{
	}

	/** Creates a subprocess of the given process (null for a root process). */
	public Process(BPMObjectId parentId)
	{
		parent = parentId;
	}

	private static Set live(Set set)
	{
		if (set instanceof HashSet)
			return set;
		return (set == null) ? new HashSet() : new HashSet(set);
	}

	// structure

	public BPMObjectId getParent()
	{
		return parent;
	}

	public void setParent(BPMObjectId parent)
	{
		this.parent = parent;
	}

	public Set getOperands()
	{
		return operands;
	}

	public void setOperands(Set operands)
	{
		this.operands = live(operands);
	}

	public void addOperand(BPMObjectId id)
	{
		operands.add(id);
	}

	public void removeOperand(BPMObjectId id)
	{
		operands.remove(id);
	}

	public boolean hasOperand(BPMObjectId id)
	{
		return operands.contains(id);
	}

	public Set getStatuses()
	{
		return statuses;
	}

	public void setStatuses(Set statuses)
	{
		this.statuses = live(statuses);
	}

	public void addStatus(BPMObjectId id)
	{
		statuses.add(id);
	}

	public void removeStatus(BPMObjectId id)
	{
		statuses.remove(id);
	}

	public boolean hasStatus(BPMObjectId id)
	{
		return statuses.contains(id);
	}

	public Set getPolicies()
	{
		return policies;
	}

	public void setPolicies(Set policies)
	{
		this.policies = live(policies);
	}

	public void addPolicy(BPMObjectId id)
	{
		policies.add(id);
	}

	public void removePolicy(BPMObjectId id)
	{
		policies.remove(id);
	}

	public boolean hasPolicy(BPMObjectId id)
	{
		return policies.contains(id);
	}

	public Set getSubprocesses()
	{
		return subprocesses;
	}

	public void setSubprocesses(Set subprocesses)
	{
		this.subprocesses = live(subprocesses);
	}

	public void addSubprocess(BPMObjectId id)
	{
		subprocesses.add(id);
	}

	public void removeSubprocess(BPMObjectId id)
	{
		subprocesses.remove(id);
	}

	/** @return ids of the statuses the (instance) process currently holds */
	public Set getCurrentStatuses()
	{
		return currentStatuses;
	}

	public void setCurrentStatuses(Set currentStatuses)
	{
		this.currentStatuses = live(currentStatuses);
	}

	// conditions

	/** @return the ProcessPreconditions (live set) */
	public Set getPreconditions()
	{
		return preconditions;
	}

	public void setPreconditions(Set preconditions)
	{
		this.preconditions = live(preconditions);
	}

	public void addPrecondition(ProcessPrecondition precondition)
	{
		preconditions.add(precondition);
	}

	/** @return the ProcessChangeConditions (live set) */
	public Set getChangeConditions()
	{
		return changeConditions;
	}

	public void setChangeConditions(Set changeConditions)
	{
		this.changeConditions = live(changeConditions);
	}

	public void addChangeCondition(ProcessChangeCondition changeCondition)
	{
		changeConditions.add(changeCondition);
	}

	// timers

	/** @return the TimerSpecs (live list) */
	public List getTimers()
	{
		return timers;
	}

	public void setTimers(List timers)
	{
		this.timers = (timers == null) ? new ArrayList() : timers;
	}

	public void addTimer(TimerSpec timer)
	{
		timers.add(timer);
	}

	/** @return ids of the timers the engine scheduled for this process (Strings) */
	public Set getTimerIds()
	{
		return timerIds;
	}

	public void setTimerIds(Set timerIds)
	{
		this.timerIds = live(timerIds);
	}

	// definition / instance data

	public boolean isDefinition()
	{
		return isDefinition;
	}

	public void setIsDefinition(boolean isDefinition)
	{
		this.isDefinition = isDefinition;
	}

	/** @return STATE_UNSET, STATE_NOT_STARTED, STATE_STARTED, STATE_FINISHED or STATE_ABORTED */
	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public String getStartDate()
	{
		return startDate;
	}

	public void setStartDate(String startDate)
	{
		this.startDate = startDate;
	}

	public String getEndDate()
	{
		return endDate;
	}

	public void setEndDate(String endDate)
	{
		this.endDate = endDate;
	}

	/** @return the start date parsed with DATE_FORMAT, null when unset or unparsable */
	public Date getStartDateObj()
	{
		return parseDate(startDate);
	}

	/** @return the end date parsed with DATE_FORMAT, null when unset or unparsable */
	public Date getEndDateObj()
	{
		return parseDate(endDate);
	}

	private static Date parseDate(String date)
	{
		if (date == null || date.length() == 0)
			return null;
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(date);
		}
		catch (ParseException e) {
			return null;
		}
	}

	/** @return for an instance, the id of the definition process it was created from */
	public BPMObjectId getProcessDefinition()
	{
		return processDefinition;
	}

	public void setProcessDefinition(BPMObjectId processDefinition)
	{
		this.processDefinition = processDefinition;
	}

	/** @return the application package of the process tree, null for the workspace */
	public String getAppPackage()
	{
		return appPackage;
	}

	public void setAppPackage(String appPackage)
	{
		this.appPackage = appPackage;
	}

	/**
	 * @return a copy with new collections holding the same ids, copied conditions and cloned timers
	 */
	public ProcessMediationObject copy()
	{
		Process copy = (Process) super.copy();
		copy.currentStatuses = new HashSet(currentStatuses);
		copy.operands = new HashSet(operands);
		copy.statuses = new HashSet(statuses);
		copy.policies = new HashSet(policies);
		copy.subprocesses = new HashSet(subprocesses);
		copy.timerIds = new HashSet(timerIds);
		copy.preconditions = new HashSet();
		for (Iterator iterator = preconditions.iterator(); iterator.hasNext();)
			copy.preconditions.add(((ProcessPrecondition) iterator.next()).copy());
		copy.changeConditions = new HashSet();
		for (Iterator iterator = changeConditions.iterator(); iterator.hasNext();)
			copy.changeConditions.add(((ProcessChangeCondition) iterator.next()).copy());
		copy.timers = new ArrayList();
		try {
			for (Iterator iterator = timers.iterator(); iterator.hasNext();)
				copy.timers.add(((TimerSpec) iterator.next()).clone());
		}
		catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e.toString());
		}
		return copy;
	}
}
