/*
 * Each test starts a fresh server through StandInFixture and sends System.out to a buffer, because
 * the query tools print the engine's XML response there instead of returning it. Results are
 * checked in one of two ways: through a separate ServerMediator login, in rootLabels, or by
 * cutting the text from "<engine_response" to the last "Log out." out of the captured output and
 * parsing it with XMLObject. tearDown puts the real stdout back and stops the server.
 */
package com.torrovo.nxj.bpm.designer.util;

import com.torrovo.nxj.bpm.designer.exceptions.LoginException;
import com.torrovo.nxj.bpm.designer.server.ServerMediator;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.stub.server.BPMServerStub;
import com.torrovo.nxj.bpm.stub.server.StandInFixture;
import com.torrovo.nxj.bpm.xml.XMLObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The command line tools ProcessDefinitionLoader, ProcessQuerier and WorklistQuerier run
 * against the BPM server stand-in.
 */
public class ServerToolsTest
{
	/**
	 * Gives each test an empty directory for the loader to read; JUnit removes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private BPMServerStub server;
	/**
	 * Captured when the instance is built, before setUp swaps the stream, so tearDown can restore
	 * the real stdout.
	 */
	private PrintStream stdout = System.out;
	/**
	 * Collects everything the tools print during one test.
	 */
	private ByteArrayOutputStream output = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception
	{
		server = StandInFixture.startServer();
		// Autoflush is on, so printed lines reach the buffer without an explicit flush.
		System.setOut(new PrintStream(output, true));
	}

	@After
	public void tearDown()
	{
		// This runs even when a test fails, so later tests print to the real console again.
		System.setOut(stdout);
		server.stop();
	}

	/**
	 * Each call opens a new session with the server and fails the test if authentication is
	 * refused.
	 */
	private ServerMediator login() throws Exception
	{
		ServerMediator mediator = new ServerMediator();
		assertTrue(mediator.authenticate(server.getURL(), "admin", "admin"));
		return mediator;
	}

	/**
	 * Labels of the processes getProcesses returns; because the result is a set, equal labels
	 * collapse into one entry.
	 */
	private Set rootLabels() throws Exception
	{
		Set labels = new HashSet();
		for (Iterator iter = login().getProcesses().iterator(); iter.hasNext();)
			labels.add(((Process) iter.next()).getLabel());
		return labels;
	}

	private void write(String fileName, String text) throws Exception
	{
		// Uses the platform's default encoding, which is enough for the ASCII definitions written
		// here.
		FileWriter writer = new FileWriter(new File(folder.getRoot(), fileName));
		writer.write(text);
		writer.close();
	}

	@Test
	public void testLoadDefinitions() throws Exception
	{
		// Two definitions in the directory; after loadDefinitions the server must list exactly
		// their two labels.
		write("order.xml", StandInFixture.definition("Order", "Approve", null));
		write("invoice.xml", StandInFixture.definition("Invoice", "Pay", null));

		ProcessDefinitionLoader loader = new ProcessDefinitionLoader();
		loader.setUrl(server.getURL());
		loader.setUserid("admin");
		loader.setPassword("admin");
		loader.setDirectory(folder.getRoot().getPath());
		loader.loadDefinitions();

		Set expected = new HashSet();
		expected.add("Order");
		expected.add("Invoice");
		// Set equality fails on a missing label as well as on an extra one.
		assertEquals(expected, rootLabels());
	}

	@Test
	public void testWrongPasswordRefused() throws Exception
	{
		write("order.xml", StandInFixture.definition("Order", "Approve", null));

		ProcessDefinitionLoader loader = new ProcessDefinitionLoader();
		loader.setUrl(server.getURL());
		loader.setUserid("admin");
		loader.setPassword("wrong");
		loader.setDirectory(folder.getRoot().getPath());
		try
		{
			// With a wrong password the loader must throw LoginException, and nothing must reach
			// the server.
			loader.loadDefinitions();
			fail("loaded with a wrong password");
		}
		catch (LoginException e)
		{
			// The message starts with the server's result code.
			assertTrue(e.getMessage().startsWith("410"));
		}
		assertTrue(rootLabels().isEmpty());
	}

	@Test
	public void testQueryProcess() throws Exception
	{
		// The process is created directly through a mediator, so the querier is the only tool
		// under test here.
		login().createProcess(StandInFixture.definition("Order", "Approve", null), null, false);

		ProcessQuerier querier = new ProcessQuerier();
		querier.setUrl(server.getURL());
		querier.setUserid("admin");
		querier.setPassword("admin");
		// The process is named by its label, Order.
		querier.setProcessId("Order");
		querier.queryProcess();

		String text = output.toString();
		// Keeps only the response between its first tag and the tool's final "Log out." line; if
		// either marker is missing, substring throws and the test errors.
		String answer = text.substring(text.indexOf("<engine_response"), text.lastIndexOf("Log out."));
		org.jdom.Element response = new XMLObject(answer).toElement();
		assertEquals("200", response.getChild("result_code").getChildTextTrim("code_number"));
		// The response must hold three objects, two of which are labelled Approve and Done.
		assertEquals(3, response.getChild("return_values").getChild("objects").getChildren().size());
		assertTrue(answer.indexOf("Approve") > 0 && answer.indexOf("Done") > 0);
	}

	@Test
	public void testQueryWorklist() throws Exception
	{
		ServerMediator mediator = login();
		// The ACE gives admin the Eligible Participant role, which is the role the single work
		// item must report.
		mediator.createProcess(StandInFixture.definition("Order", "Approve", new ACE(ACE.TYPE_USER, "admin", "Eligible Participant")), null, false);
		// Only one process exists on this server, so the first one returned is the definition just
		// created.
		String definitionId = ((Process) mediator.getProcesses().iterator().next()).getId();
		StandInFixture.startInstance(mediator, definitionId, "Order 1");

		WorklistQuerier querier = new WorklistQuerier();
		querier.setUrl(server.getURL());
		querier.setUserid("admin");
		querier.setPassword("admin");
		querier.queryWorklist();

		String text = output.toString();
		org.jdom.Element worklist = new XMLObject(text.substring(text.indexOf("<engine_response"), text.lastIndexOf("Log out.")))
			.toElement().getChild("return_values").getChild("worklist");
		// Exactly one work item, which belongs to the instance labelled Order 1.
		assertEquals(1, worklist.getChildren("work_item").size());
		org.jdom.Element item = worklist.getChild("work_item");
		assertEquals("Order 1", item.getChildText("label"));
		assertEquals("Order", item.getChildText("definition_label"));
		assertEquals("Eligible Participant", item.getChildText("role"));
	}
}
