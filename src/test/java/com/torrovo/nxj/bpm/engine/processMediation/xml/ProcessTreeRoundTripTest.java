/*
 * setUp builds a small process tree in a map keyed by BPMObjectId. save writes it with the four
 * outputters into an objects element, root first and then its descendants in ProcessNavigator
 * order, and load reads that text back with the four builders into a map keyed by label, which
 * checkTree compares with the original structure. In label-path mode the outputters share a
 * ClientIdToLabelPathMapper, so references are written as label paths, and the builders share one
 * ClientLabelPathToIdMapperAndCreator that hands out new ids; in id mode neither side gets a
 * mapper, and ids go through as they are. All five labels differ, so keying by label loses
 * nothing.
 */
package com.torrovo.nxj.bpm.engine.processMediation.xml;

import com.torrovo.nxj.bpm.engine.BPMEvent;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.client.ClientLabelPathToIdMapperAndCreator;
import com.torrovo.nxj.bpm.engine.client.ProcessNavigator;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessChangeCondition;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessConditionConjunction;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessConditionInversion;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessHasStatusCondition;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessPrecondition;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessStateEqualsCondition;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessStatusAddition;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.engine.processMediation.TimerSpec;
import com.torrovo.nxj.bpm.xml.XMLObject;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import junit.framework.TestCase;

import org.jdom.Element;

/**
 * Saves a small process tree as an objects document and loads it back, in label-path mode
 * (new ids, same tree) and in id mode (same ids).
 */
public class ProcessTreeRoundTripTest extends TestCase
{
	/**
	 * Every object, keyed by id; the mapper, the navigator and dereference all resolve references
	 * through it.
	 */
	private Map map = new HashMap();
	private Process root;
	private Process sub;
	private Status done;

	/**
	 * Labels the object and registers it under its own id.
	 */
	private void put(ProcessMediationObject pmo, String label)
	{
		pmo.setLabel(label);
		map.put(new BPMObjectId(pmo.getId()), pmo);
	}

	/** Root{Amount, Review(policy), Sub{Done(status)}}, Sub finishes when it holds Done. */
	protected void setUp()
	{
		root = new Process();
		put(root, "Root");
		// The drawing metadata contains a newline and indentation, and checkTree expects it back
		// character for character.
		root.putMetadata("Drawing", "<process_plan>\n  <nodes/>\n</process_plan>");
		root.getACL().add(new ACE(ACE.TYPE_USER, "ann", "Eligible Participant", "region", "north"));
		// Sub is given Root as its parent and is also listed in Root's subprocesses, and checkTree
		// checks both directions.
		sub = new Process(new BPMObjectId(root.getId()));
		put(sub, "Sub");
		root.addSubprocess(new BPMObjectId(sub.getId()));
		sub.putAttribute("Type", "activity");

		Operand amount = new Operand();
		put(amount, "Amount");
		amount.setProcess(new BPMObjectId(root.getId()));
		root.addOperand(new BPMObjectId(amount.getId()));
		done = new Status();
		put(done, "Done");
		done.setProcess(new BPMObjectId(sub.getId()));
		sub.addStatus(new BPMObjectId(done.getId()));
		Policy review = new Policy();
		put(review, "Review");
		review.setProcess(new BPMObjectId(root.getId()));
		root.addPolicy(new BPMObjectId(review.getId()));
		// The quotes and "<" in the source must be escaped in the XML and come back unchanged.
		review.setSourceCode("notify(\"a < b\");");
		review.setSourceCodeType(Policy.SOURCE_INTERPRETED);
		review.setScriptParameter("owner", "true");
		// The event attribute holds a relative LabelPath object, not a string; checkTree expects
		// it to print as "./Sub" after loading.
		review.getEventAttributes().put("ProcessLabelPath", lp("./Sub"));

		// The change condition adds Done to Sub when Sub both has Done and is started; the
		// conjunction takes a set, so its order carries no meaning.
		Set both = new HashSet();
		both.add(new ProcessHasStatusCondition(sub.getId(), done.getId()));
		both.add(new ProcessStateEqualsCondition(sub.getId(), Process.STATE_STARTED));
		sub.addChangeCondition(new ProcessChangeCondition(new ProcessConditionConjunction(both),
			new ProcessStatusAddition(new BPMObjectId(done.getId()))));
		// The precondition holds while Root is not in the finished state.
		sub.addPrecondition(new ProcessPrecondition(new ProcessConditionInversion(
			new ProcessStateEqualsCondition(root.getId(), Process.STATE_FINISHED))));
		TimerSpec timer = new TimerSpec();
		timer.setScheduleDate(new Date(1234567890123L));
		timer.setRepeatCount(2);
		Map attributes = new HashMap();
		attributes.put("StatusID", done.getId());
		// The timer's event is scoped to Sub and carries Done's id under StatusID; checkTree
		// checks the scope against the new Sub id.
		timer.setEvent(new BPMEvent("TimerExpiredRoot/Review", null, attributes, sub.getId()));
		root.addTimer(timer);
	}

	/**
	 * Wraps the exception LabelPath may throw, so setUp can call this without declaring any
	 * exception.
	 */
	private static LabelPath lp(String text)
	{
		try {
			return new LabelPath(text);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Writes root then its descendants, as the designer does, and returns the document text. */
	private String save(boolean useIds)
	{
		ProcessOutputter processOutputter = new ProcessOutputter(useIds);
		StatusOutputter statusOutputter = new StatusOutputter(useIds);
		OperandOutputter operandOutputter = new OperandOutputter(useIds);
		PolicyOutputter policyOutputter = new PolicyOutputter(useIds);
		// Only label-path mode gets a mapper; without one, the outputters write ids.
		if (!useIds) {
			ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper(map);
			processOutputter.setMapper(mapper);
			statusOutputter.setMapper(mapper);
			operandOutputter.setMapper(mapper);
			policyOutputter.setMapper(mapper);
		}
		Element objects = new Element("objects");
		// The root element comes first, followed by one element for every descendant association
		// the navigator returns.
		objects.addContent(processOutputter.outputElement(root));
		Iterator iterator = new ProcessNavigator(map).getDescendantAssociations(new BPMObjectId(root.getId())).iterator();
		while (iterator.hasNext()) {
			// Resolves each id through the map; anything that is not a process, status or operand
			// is written as a policy.
			Object object = ((BPMObjectId) iterator.next()).dereference(map);
			if (object instanceof Process)
				objects.addContent(processOutputter.outputElement((Process) object));
			else if (object instanceof Status)
				objects.addContent(statusOutputter.outputElement((Status) object));
			else if (object instanceof Operand)
				objects.addContent(operandOutputter.outputElement((Operand) object));
			else
				objects.addContent(policyOutputter.outputElement((Policy) object));
		}
		// Returns pretty-printed text, so load parses everything back from scratch.
		return new XMLObject(objects).prettyString();
	}

	/** Builds every object of the document into a map keyed by label; returns it. */
	private Map load(String xml, boolean withMapper) throws Exception
	{
		// One mapper is shared by all four builders, so the link checks in checkTree expect a
		// label path to give the same id whichever builder meets it.
		ClientLabelPathToIdMapperAndCreator mapper = new ClientLabelPathToIdMapperAndCreator();
		ProcessBuilder processBuilder = new ProcessBuilder();
		StatusBuilder statusBuilder = new StatusBuilder();
		OperandBuilder operandBuilder = new OperandBuilder();
		PolicyBuilder policyBuilder = new PolicyBuilder();
		if (withMapper) {
			processBuilder.setMapper(mapper);
			statusBuilder.setMapper(mapper);
			operandBuilder.setMapper(mapper);
			policyBuilder.setMapper(mapper);
		}
		Map byLabel = new HashMap();
		// Top-level elements are built in document order.
		for (Iterator iterator = new XMLObject(xml).toElement().getChildren().iterator(); iterator.hasNext();) {
			Element element = (Element) iterator.next();
			ProcessMediationObject pmo;
			if (element.getName().equals("process"))
				pmo = processBuilder.build(element);
			else if (element.getName().equals("status"))
				pmo = statusBuilder.build(element);
			else if (element.getName().equals("operand"))
				pmo = operandBuilder.build(element);
			else
				pmo = policyBuilder.build(element);
			byLabel.put(pmo.getLabel(), pmo);
		}
		// Five objects: Root, Sub, Amount, Done and Review; a repeated label would overwrite an
		// entry and fail this check.
		assertEquals(5, byLabel.size());
		return byLabel;
	}

	/**
	 * Wraps the loaded object's id in a BPMObjectId, so it can be compared with the links stored
	 * in other objects.
	 */
	private static BPMObjectId id(Map byLabel, String label)
	{
		return new BPMObjectId(((ProcessMediationObject) byLabel.get(label)).getId());
	}

	/** Checks links, conditions, timer, ACL, attributes, metadata of a loaded tree. */
	private void checkTree(Map byLabel)
	{
		Process newRoot = (Process) byLabel.get("Root");
		Process newSub = (Process) byLabel.get("Sub");
		Status newDone = (Status) byLabel.get("Done");
		Policy newReview = (Policy) byLabel.get("Review");
		// The loaded root has no parent, and each link is checked from both ends.
		assertNull(newRoot.getParent());
		assertEquals(id(byLabel, "Root"), newSub.getParent());
		assertTrue(newRoot.getSubprocesses().contains(id(byLabel, "Sub")));
		assertTrue(newRoot.hasOperand(id(byLabel, "Amount")));
		assertEquals(id(byLabel, "Root"), ((Operand) byLabel.get("Amount")).getProcess());
		assertTrue(newSub.hasStatus(id(byLabel, "Done")));
		assertEquals(id(byLabel, "Sub"), newDone.getProcess());
		assertEquals(id(byLabel, "Root"), newReview.getProcess());

		// Sub has one change condition; sameAs compares its structure, and the expected condition
		// is rebuilt from the loaded ids because label-path mode changes ids.
		ProcessChangeCondition change = (ProcessChangeCondition) newSub.getChangeConditions().iterator().next();
		Set both = new HashSet();
		both.add(new ProcessHasStatusCondition(newSub.getId(), newDone.getId()));
		both.add(new ProcessStateEqualsCondition(newSub.getId(), Process.STATE_STARTED));
		assertTrue(change.sameAs(new ProcessChangeCondition(new ProcessConditionConjunction(both),
			new ProcessStatusAddition(id(byLabel, "Done")))));
		ProcessPrecondition precondition = (ProcessPrecondition) newSub.getPreconditions().iterator().next();
		assertTrue(precondition.getCondition().sameAs(new ProcessConditionInversion(
			new ProcessStateEqualsCondition(newRoot.getId(), Process.STATE_FINISHED))));

		// The timer's date is compared in milliseconds, along with its repeat count and event.
		TimerSpec timer = (TimerSpec) newRoot.getTimers().get(0);
		assertEquals(1234567890123L, timer.getScheduleDate().getTime());
		assertEquals(2, timer.getRepeatCount());
		assertEquals(newSub.getId(), timer.getEvent().getScopeNodeId());
		assertEquals("TimerExpiredRoot/Review", timer.getEvent().getEventName());

		ACE ace = (ACE) newRoot.getACL().iterator().next();
		// Compared with equalsIgnoreNull.
		assertTrue(ace.equalsIgnoreNull(new ACE(ACE.TYPE_USER, "ann", "Eligible Participant", "region", "north")));
		assertEquals("<process_plan>\n  <nodes/>\n</process_plan>", newRoot.getMetadata("Drawing"));
		assertEquals("activity", newSub.getAttribute("Type"));
		assertEquals("notify(\"a < b\");", newReview.getSourceCode());
		assertEquals(Policy.SOURCE_INTERPRETED, newReview.getSourceCodeType());
		assertEquals("true", newReview.getScriptParameters().get("owner"));
		// The event attribute stays relative and is not resolved into an absolute path.
		assertEquals("./Sub", newReview.getEventAttributes().get("ProcessLabelPath").toString());
	}

	public void testLabelPathModeGivesNewIdsAndSameTree() throws Exception
	{
		String xml = save(false);
		// The root's original id must not appear anywhere in the saved text.
		assertTrue(xml, xml.indexOf(root.getId()) < 0);
		Map byLabel = load(xml, true);
		checkTree(byLabel);
		// The loaded root has a new id, and the loaded Done id contains a ':' after its first
		// character.
		assertFalse(root.getId().equals(id(byLabel, "Root").getId()));
		assertTrue(id(byLabel, "Done").getId().indexOf(':') > 0);
	}

	public void testIdModeKeepsIds() throws Exception
	{
		// Loaded without a mapper, so the ids written in the text are used as they are.
		Map byLabel = load(save(true), false);
		checkTree(byLabel);
		// In id mode the loaded ids equal the originals.
		assertEquals(root.getId(), id(byLabel, "Root").getId());
		assertEquals(done.getId(), id(byLabel, "Done").getId());
	}
}
