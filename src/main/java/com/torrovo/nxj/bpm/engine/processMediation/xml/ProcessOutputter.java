/*
 * Turns a Process into the element tree that ProcessBuilder reads back. outputElement writes the
 * shared fields through the base class, then scalar fields, reference containers, preconditions,
 * change conditions, timers and timer ids. Conditions are written recursively by conditionElement
 * according to their runtime class, changes by changeElement and timers by timerElement. Every
 * object reference goes through the base class reference method, so with label-path mode and a
 * mapper set, references become label paths where the mapper can find one, and ids otherwise.
 */
package com.torrovo.nxj.bpm.engine.processMediation.xml;

import com.torrovo.nxj.bpm.engine.BPMNamespaces;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessChange;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessChangeCondition;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessCondition;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessConditionConjunction;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessConditionDisjunction;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessConditionInversion;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessHasStatusCondition;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessPrecondition;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessStateChange;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessStateEqualsCondition;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessStatusAddition;
import com.torrovo.nxj.bpm.engine.processMediation.TimerSpec;

import java.util.Collection;
import java.util.Iterator;

import org.jdom.Element;

/**
 * Writes a process: element process (namespace BPMNamespaces.PROCESS) with children
 * <pre>
 * id, label, description, acl, attributes, metadata,
 * is_definition, state, start_date, end_date, app_package, process_definition (reference),
 * parent (reference), subprocesses/process_reference*, operands/operand_reference*,
 * statuses/status_reference*, policies/policy_reference*, current_statuses/status_reference*,
 * preconditions/precondition*, change_conditions/change_condition*, timers/timer*, timer_ids/timer_id*
 * </pre>
 * A precondition holds one condition; a change condition holds one condition and one change.
 * Conditions: conjunction and disjunction (holding conditions), inversion (holding one),
 * has_status (children process and status, references), state_equals (process reference and state).
 * Changes: state_change (new_state), status_addition (status reference).
 * A timer: description, schedule_date, schedule_expression, repeat_expression, repeat_count,
 * end_date, end_expression, calendar, event (event_name, event_source, scope_node reference,
 * event_attributes).
 */
public class ProcessOutputter extends ProcessMediationObjectOutputter
{
	/**
	 * Label-path references appear only after setMapper; without a mapper labelPath returns null
	 * and every reference falls back to an id.
	 */
	public ProcessOutputter()
	{
	}

	public ProcessOutputter(boolean useIds)
	{
		super(useIds);
	}

	public Element outputElement(Process process)
	{
		Element element = new Element("process", BPMNamespaces.PROCESS);
		outputIdentity(element, process);
		outputDescription(element, process);
		element.addContent(aclElement(process.getACL()));
		outputMaps(element, process);

		// is_definition and state are always written, since String.valueOf never returns null
		// here; the builder would otherwise default them to true and Process.STATE_UNSET.
		addText(element, "is_definition", String.valueOf(process.isDefinition()));
		addText(element, "state", String.valueOf(process.getState()));
		// These dates are strings written as is, unlike timer dates which are formatted; a null
		// value omits the element.
		addText(element, "start_date", process.getStartDate());
		addText(element, "end_date", process.getEndDate());
		addText(element, "app_package", process.getAppPackage());
		// A null reference is omitted: reference returns null for a null id and addContent skips
		// null.
		addContent(element, reference("process_definition", process.getProcessDefinition()));
		addContent(element, reference("parent", process.getParent()));
		// Containers are always written, even when empty, and a null id inside a collection
		// produces no reference element; the collections themselves must not be null.
		element.addContent(references("subprocesses", "process_reference", process.getSubprocesses()));
		element.addContent(references("operands", "operand_reference", process.getOperands()));
		element.addContent(references("statuses", "status_reference", process.getStatuses()));
		element.addContent(references("policies", "policy_reference", process.getPolicies()));
		element.addContent(references("current_statuses", "status_reference", process.getCurrentStatuses()));

		// A null condition leaves an empty precondition element, which the builder reads back as a
		// null condition.
		Element preconditions = new Element("preconditions");
		for (Iterator iterator = process.getPreconditions().iterator(); iterator.hasNext();) {
			ProcessPrecondition precondition = (ProcessPrecondition) iterator.next();
			Element preconditionElement = new Element("precondition");
			addContent(preconditionElement, conditionElement(precondition.getCondition()));
			preconditions.addContent(preconditionElement);
		}
		element.addContent(preconditions);

		Element changeConditions = new Element("change_conditions");
		for (Iterator iterator = process.getChangeConditions().iterator(); iterator.hasNext();) {
			ProcessChangeCondition changeCondition = (ProcessChangeCondition) iterator.next();
			Element changeConditionElement = new Element("change_condition");
			// The condition is written before the change, but the builder tells them apart by
			// element name, so either may be missing.
			addContent(changeConditionElement, conditionElement(changeCondition.getCondition()));
			addContent(changeConditionElement, changeElement(changeCondition.getChange()));
			changeConditions.addContent(changeConditionElement);
		}
		element.addContent(changeConditions);

		Element timers = new Element("timers");
		for (Iterator iterator = process.getTimers().iterator(); iterator.hasNext();)
			timers.addContent(timerElement((TimerSpec) iterator.next()));
		element.addContent(timers);

		Element timerIds = new Element("timer_ids");
		for (Iterator iterator = process.getTimerIds().iterator(); iterator.hasNext();)
			timerIds.addContent(text("timer_id", String.valueOf(iterator.next())));
		element.addContent(timerIds);
		return element;
	}

	/**
	 * Document order follows the iteration order of the collection.
	 */
	private Element references(String name, String referenceName, Collection ids)
	{
		Element element = new Element(name);
		for (Iterator iterator = ids.iterator(); iterator.hasNext();)
			addContent(element, reference(referenceName, (BPMObjectId) iterator.next()));
		return element;
	}

	/**
	 * Conditions hold plain string ids, so they are wrapped in a BPMObjectId to reuse reference; a
	 * null id yields no element.
	 */
	private Element idReference(String name, String id)
	{
		return reference(name, (id == null) ? null : new BPMObjectId(id));
	}

	/** @return the element of the condition, null for a null condition */
	private Element conditionElement(ProcessCondition condition)
	{
		// Any condition class other than the four handled raises IllegalArgumentException, which
		// aborts the whole outputElement call.
		Element element;
		if (condition == null)
			return null;
		// Conjunction and disjunction share one branch, with the element name and the
		// getConditions call chosen by instanceof; subconditions recurse and null ones are
		// dropped.
		if (condition instanceof ProcessConditionConjunction || condition instanceof ProcessConditionDisjunction) {
			element = new Element(condition instanceof ProcessConditionConjunction ? "conjunction" : "disjunction");
			Collection conditions = (condition instanceof ProcessConditionConjunction)
				? ((ProcessConditionConjunction) condition).getConditions()
				: ((ProcessConditionDisjunction) condition).getConditions();
			for (Iterator iterator = conditions.iterator(); iterator.hasNext();)
				addContent(element, conditionElement((ProcessCondition) iterator.next()));
		}
		else if (condition instanceof ProcessConditionInversion) {
			// An inversion of a null condition becomes an empty inversion element, which the
			// builder reads back as inverting null.
			element = new Element("inversion");
			addContent(element, conditionElement(((ProcessConditionInversion) condition).getCondition()));
		}
		else if (condition instanceof ProcessHasStatusCondition) {
			ProcessHasStatusCondition hasStatus = (ProcessHasStatusCondition) condition;
			element = new Element("has_status");
			// A null process or status id omits that child, and the builder then passes null for
			// it.
			addContent(element, idReference("process", hasStatus.getProcessId()));
			addContent(element, idReference("status", hasStatus.getStatusId()));
		}
		else if (condition instanceof ProcessStateEqualsCondition) {
			ProcessStateEqualsCondition stateEquals = (ProcessStateEqualsCondition) condition;
			element = new Element("state_equals");
			addContent(element, idReference("process", stateEquals.getProcessId()));
			// The state is written as a decimal integer, so state 3 gives state text 3, which
			// childInt parses back.
			addText(element, "state", String.valueOf(stateEquals.getState()));
		}
		else
			throw new IllegalArgumentException("Unknown process condition " + condition);
		return element;
	}

	/** @return the element of the change, null for a null change */
	private Element changeElement(ProcessChange change)
	{
		if (change == null)
			return null;
		if (change instanceof ProcessStateChange) {
			Element element = new Element("state_change");
			// new_state is always written, so the builder never falls back to Process.STATE_UNSET
			// for it.
			addText(element, "new_state", String.valueOf(((ProcessStateChange) change).getNewState()));
			return element;
		}
		if (change instanceof ProcessStatusAddition) {
			Element element = new Element("status_addition");
			// A status addition keeps a BPMObjectId and uses reference directly; a null status id
			// leaves the element empty.
			addContent(element, reference("status", ((ProcessStatusAddition) change).getStatusId()));
			return element;
		}
		// Any change class other than the two handled raises IllegalArgumentException.
		throw new IllegalArgumentException("Unknown process change " + change);
	}

	private Element timerElement(TimerSpec timer)
	{
		Element element = new Element("timer");
		addText(element, "description", timer.getDescription());
		// Dates are formatted with DATE_FORMAT, the pattern parseDate reads back, and omitted when
		// null.
		if (timer.getScheduleDate() != null)
			addText(element, "schedule_date", formatDate(timer.getScheduleDate()));
		addText(element, "schedule_expression", timer.getScheduleExpression());
		addText(element, "repeat_expression", timer.getRepeatExpression());
		// repeat_count is always written, even when 0, which is also the builder's default for a
		// missing value.
		addText(element, "repeat_count", String.valueOf(timer.getRepeatCount()));
		if (timer.getEndDate() != null)
			addText(element, "end_date", formatDate(timer.getEndDate()));
		addText(element, "end_expression", timer.getEndExpression());
		addText(element, "calendar", timer.getCalendar());
		// The event element appears only when the timer has one; eventElement adds its scope node
		// reference and event attributes.
		if (timer.getEvent() != null)
			element.addContent(eventElement(timer.getEvent()));
		return element;
	}
}
