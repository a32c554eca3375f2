/*
 * Rebuilds a Process from the element tree that ProcessOutputter writes, finding children by local
 * name so their order and namespace do not matter. build reads identity and shared fields through
 * the base class, then scalar fields, reference sets, preconditions, change conditions, timers and
 * timer ids. Nested conditions and changes are decoded recursively by element name in condition
 * and change, and timers in timer. References, in id or label-path form, go through the base class
 * reference method, which uses the mapper that startBuild resets at the start of each build.
 */
package com.torrovo.nxj.bpm.engine.processMediation.xml;

import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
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
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.engine.processMediation.TimerSpec;

import java.text.ParseException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * Builds a process from the element written by ProcessOutputter.
 */
public class ProcessBuilder extends ProcessMediationObjectBuilder
{
	public ProcessBuilder()
	{
	}

	/**
	 * @throws ProcessMediationObjectConstructionException or one of its subclasses (process,
	 *         reference, condition, change, timer) when the element is malformed
	 */
	public Process build(Element element) throws ProcessMediationObjectConstructionException
	{
		if (element == null)
			throw new ProcessConstructionException("no process element");
		// Must run before buildIdentity and any reference lookup: unless setMapper gave a mapper,
		// it drops the one created for the previous build, so each build resolves label paths with
		// a fresh mapper.
		startBuild();
		Process process = new Process();
		// The parent reference is fetched first because buildIdentity needs it: with no id child,
		// the id is derived from the parent's label path followed by this process's label, and a
		// root process with no parent starts from an empty path.
		Element parent = child(element, "parent");
		buildIdentity(element, process, parent, Process.class);
		buildCommon(element, process);
		try {
			// A missing is_definition counts as true, and any text other than true (case ignored)
			// gives false. A missing state gives Process.STATE_UNSET, while non-numeric text
			// raises NumberFormatException, reported below with the label.
			process.setIsDefinition(childBoolean(element, "is_definition", true));
			process.setState(childInt(element, "state", Process.STATE_UNSET));
		}
		catch (NumberFormatException e) {
			throw new ProcessConstructionException("process " + process.getLabel() + ": bad state");
		}
		process.setStartDate(childText(element, "start_date"));
		process.setEndDate(childText(element, "end_date"));
		process.setAppPackage(childText(element, "app_package"));
		// A missing element gives null for single references here and an empty set for the
		// collections below.
		process.setProcessDefinition(reference(child(element, "process_definition"), Process.class));
		process.setParent(reference(parent, Process.class));
		process.setSubprocesses(references(child(element, "subprocesses"), Process.class));
		process.setOperands(references(child(element, "operands"), Operand.class));
		process.setStatuses(references(child(element, "statuses"), Status.class));
		process.setPolicies(references(child(element, "policies"), Policy.class));
		process.setCurrentStatuses(references(child(element, "current_statuses"), Status.class));

		// Only the first child element of a precondition is read as its condition; an empty
		// precondition yields a null condition, matching what the outputter writes for one.
		for (Iterator iterator = children(child(element, "preconditions"), "precondition").iterator(); iterator.hasNext();)
			process.addPrecondition(new ProcessPrecondition(condition(firstChild((Element) iterator.next()))));

		for (Iterator iterator = children(child(element, "change_conditions"), "change_condition").iterator(); iterator.hasNext();) {
			ProcessCondition condition = null;
			ProcessChange change = null;
			// Children are classified by name: state_change and status_addition are the change,
			// and anything else is decoded as a condition, so an unknown name fails in condition.
			// If several of a kind appear the last wins, and a missing one stays null.
			for (Iterator parts = ((Element) iterator.next()).getChildren().iterator(); parts.hasNext();) {
				Element part = (Element) parts.next();
				if (part.getName().equals("state_change") || part.getName().equals("status_addition"))
					change = change(part);
				else
					condition = condition(part);
			}
			process.addChangeCondition(new ProcessChangeCondition(condition, change));
		}

		for (Iterator iterator = children(child(element, "timers"), "timer").iterator(); iterator.hasNext();)
			process.addTimer(timer((Element) iterator.next()));

		// Timer ids are taken as raw, untrimmed element text.
		for (Iterator iterator = children(child(element, "timer_ids"), "timer_id").iterator(); iterator.hasNext();)
			process.getTimerIds().add(((Element) iterator.next()).getText());
		return process;
	}

	/**
	 * First child element, whatever its name or namespace.
	 */
	private static Element firstChild(Element element)
	{
		List children = element.getChildren();
		return children.isEmpty() ? null : (Element) children.get(0);
	}

	/** @return the ids of all reference children of the element (empty set for null) */
	private Set references(Element element, Class type) throws BPMObjectIdConstructionException
	{
		// Every child is read as a reference regardless of its element name; the HashSet drops
		// duplicate ids and loses document order.
		Set ids = new HashSet();
		if (element != null) {
			for (Iterator iterator = element.getChildren().iterator(); iterator.hasNext();)
				ids.add(reference((Element) iterator.next(), type));
		}
		return ids;
	}

	/**
	 * Unwraps the id string for conditions, whose constructors take plain ids; a missing reference
	 * gives null.
	 */
	private String idOf(Element reference, Class type) throws BPMObjectIdConstructionException
	{
		BPMObjectId id = reference(reference, type);
		return (id == null) ? null : id.getId();
	}

	/** @return the condition of the element, null for null (a null condition is written as nothing) */
	private ProcessCondition condition(Element element) throws ProcessMediationObjectConstructionException
	{
		if (element == null)
			return null;
		String name = element.getName();
		if (name.equals("conjunction") || name.equals("disjunction")) {
			// Subconditions are gathered in a HashSet, so equal subconditions collapse into one
			// and order is lost; an empty conjunction or disjunction gives an empty set.
			Set conditions = new HashSet();
			for (Iterator iterator = element.getChildren().iterator(); iterator.hasNext();)
				conditions.add(condition((Element) iterator.next()));
			if (name.equals("conjunction"))
				return new ProcessConditionConjunction(conditions);
			return new ProcessConditionDisjunction(conditions);
		}
		if (name.equals("inversion"))
			return new ProcessConditionInversion(condition(firstChild(element)));
		if (name.equals("has_status"))
			return new ProcessHasStatusCondition(idOf(child(element, "process"), Process.class),
				idOf(child(element, "status"), Status.class));
		if (name.equals("state_equals")) {
			try {
				return new ProcessStateEqualsCondition(idOf(child(element, "process"), Process.class),
					childInt(element, "state", Process.STATE_UNSET));
			}
			catch (NumberFormatException e) {
				throw new ConditionConstructionException("bad state in state_equals condition");
			}
		}
		throw new ConditionConstructionException("unknown condition " + name);
	}

	private ProcessChange change(Element element) throws ProcessMediationObjectConstructionException
	{
		String name = element.getName();
		if (name.equals("state_change")) {
			try {
				return new ProcessStateChange(childInt(element, "new_state", Process.STATE_UNSET));
			}
			catch (NumberFormatException e) {
				throw new ChangeConstructionException("bad state in state_change");
			}
		}
		if (name.equals("status_addition"))
			return new ProcessStatusAddition(reference(child(element, "status"), Status.class));
		throw new ChangeConstructionException("unknown change " + name);
	}

	private TimerSpec timer(Element element) throws ProcessMediationObjectConstructionException
	{
		TimerSpec timer = new TimerSpec();
		timer.setDescription(childText(element, "description"));
		try {
			// Dates use the same DATE_FORMAT pattern that formatDate writes; a missing date stays
			// null and a missing repeat_count gives 0.
			timer.setScheduleDate(parseDate(childText(element, "schedule_date")));
			timer.setEndDate(parseDate(childText(element, "end_date")));
			timer.setRepeatCount(childInt(element, "repeat_count", 0));
		}
		catch (ParseException e) {
			throw new TimerSpecConstructionException("bad timer date: " + e.getMessage());
		}
		catch (NumberFormatException e) {
			throw new TimerSpecConstructionException("bad timer repeat count");
		}
		timer.setScheduleExpression(childText(element, "schedule_expression"));
		timer.setRepeatExpression(childText(element, "repeat_expression"));
		timer.setEndExpression(childText(element, "end_expression"));
		timer.setCalendar(childText(element, "calendar"));
		Element event = child(element, "event");
		if (event != null)
			timer.setEvent(event(event));
		return timer;
	}
}
