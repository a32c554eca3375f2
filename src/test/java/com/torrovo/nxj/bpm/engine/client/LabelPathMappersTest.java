/*
 * Checks both mapping directions over the fixture, with the map keyed by id strings.
 * ClientIdToLabelPathMapper must give a typed label path for a reachable object and throw
 * IdentifierMappingException when the parent chain is broken or the id is unknown.
 * ClientLabelPathToIdMapper must return null for a broken chain when a class is given, and must
 * throw when an untyped path matches more than one object.
 */
package com.torrovo.nxj.bpm.engine.client;

import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.IdentifierMappingException;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.Status;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Root{Total(operand), Total(status)} and an orphan process Lost{Data} whose parent is missing.
 */
public class LabelPathMappersTest extends TestCase
{
	/**
	 * JUnit 3 makes a new instance for each test, so these objects are rebuilt every time.
	 */
	private Map map = new HashMap();
	private Process root = new Process();
	private Operand total = new Operand();
	/**
	 * The parent id "missing:parent" is never put in the map, which breaks Lost's chain and,
	 * through Lost, Data's chain.
	 */
	private Process lost = new Process(new BPMObjectId("missing:parent"));
	private Operand data = new Operand();

	protected void setUp()
	{
		root.setLabel("Root");
		total.setLabel("Total");
		total.setProcess(new BPMObjectId(root.getId()));
		// The status has the same label under Root as the operand, which is the source of the
		// ambiguity tested below.
		Status totalStatus = new Status();
		totalStatus.setLabel("Total");
		totalStatus.setProcess(new BPMObjectId(root.getId()));
		lost.setLabel("Lost");
		data.setLabel("Data");
		data.setProcess(new BPMObjectId(lost.getId()));
		// keyed by id string, as ProcessMediation hands the map over
		map.put(root.getId(), root);
		map.put(total.getId(), total);
		map.put(totalStatus.getId(), totalStatus);
		map.put(lost.getId(), lost);
		map.put(data.getId(), data);
	}

	public void testIdToLabelPathFailsOnBrokenParentChain() throws Exception
	{
		ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper(map);
		assertEquals("operand:/Root/Total", mapper.getLabelPath(total.getId()).toString());
		// Three cases: Lost, whose parent is missing; Data, whose chain passes through Lost; and
		// an id that is not in the map at all.
		String[] broken = { lost.getId(), data.getId(), "unknown:id" };
		for (int i = 0; i < broken.length; i++) {
			try {
				mapper.getLabelPath(new BPMObjectId(broken[i]));
				fail(broken[i]);
			}
			catch (IdentifierMappingException expected) {
			}
		}
	}

	public void testLabelPathToIdSkipsBrokenChainAndDetectsAmbiguity() throws Exception
	{
		ClientLabelPathToIdMapper mapper = new ClientLabelPathToIdMapper(map);
		// Passing Operand.class narrows the lookup, so the status with the same path is not
		// considered.
		assertEquals(new BPMObjectId(total.getId()), mapper.getId(new LabelPath("Root/Total"), Operand.class));
		// With a class given, a broken chain gives null rather than an exception.
		assertNull(mapper.getId(new LabelPath("Lost/Data"), Operand.class));
		// The operand: type makes the path unique even though the status shares its labels.
		assertEquals(new BPMObjectId(total.getId()), mapper.getIdForUniqueLabelPath(new LabelPath("operand:/Root/Total")));
		try {
			// Without a type, "Root/Total" matches both the operand and the status, so the lookup
			// must throw.
			mapper.getIdForUniqueLabelPath(new LabelPath("Root/Total"));
			fail("operand and status share the path");
		}
		catch (IdentifierMappingException expected) {
		}
	}
}
