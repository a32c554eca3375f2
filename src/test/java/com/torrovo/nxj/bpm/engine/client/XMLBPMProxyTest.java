/*
 * Each test starts a fresh server through StandInFixture and points a new XMLBPMProxy at it; login
 * sends a Login request through handleRequest and returns the typed response. testViewerCalls
 * first uses a ServerMediator to create a definition and start one instance of it. It then sets
 * the proxy's auth token and checks a root-instance query, lookups by id, a process tree query and
 * the refusal of calls after logout.
 */
package com.torrovo.nxj.bpm.engine.client;

import com.torrovo.nxj.bpm.designer.server.ServerMediator;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.BPMResponse;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;
import com.torrovo.nxj.bpm.engine.requests.Login;
import com.torrovo.nxj.bpm.engine.requests.LoginResponse;
import com.torrovo.nxj.bpm.engine.requests.QueryProcessTree;
import com.torrovo.nxj.bpm.stub.server.BPMServerStub;
import com.torrovo.nxj.bpm.stub.server.StandInFixture;

import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The Viewer's calls through XMLBPMProxy against the BPM server stand-in.
 */
public class XMLBPMProxyTest
{
	private BPMServerStub server;
	/**
	 * A new proxy for each test; the URL is set in setUp, and only testViewerCalls sets a token.
	 */
	private XMLBPMProxy proxy = new XMLBPMProxy();

	@Before
	public void setUp() throws Exception
	{
		server = StandInFixture.startServer();
		proxy.setURL(new URL(server.getURL()));
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	private LoginResponse login(String password) throws Exception
	{
		Login login = new Login();
		login.setUsername("admin");
		login.setPassword(password);
		return (LoginResponse) proxy.handleRequest(login);
	}

	@Test
	public void testLoginFailure() throws Exception
	{
		// A refused login is marked failed, carries a message that starts with the result code,
		// and has no token.
		LoginResponse response = login("wrong");
		assertTrue(response.failed());
		assertTrue(response.getMessage().startsWith("410"));
		assertNull(response.getAuthToken());
	}

	@Test
	public void testViewerCalls() throws Exception
	{
		// a definition and a started instance of it
		ServerMediator mediator = new ServerMediator();
		mediator.authenticate(server.getURL(), "admin", "admin");
		mediator.createProcess(StandInFixture.definition("Order", "Approve", null), null, false);
		// It is the only process on the fresh server, so the first one returned is the definition.
		String definitionId = ((Process) mediator.getProcesses().iterator().next()).getId();
		String instanceId = StandInFixture.startInstance(mediator, definitionId, null);

		// The proxy uses its own login and token, separate from the mediator's session.
		proxy.setAuthToken(login("admin").getAuthToken());

		// Asks for root instances only, at unlimited depth (-1) and with statuses; the only match
		// must be the started instance, not the definition.
		QueryCriteria criteria = new QueryCriteria();
		criteria.setMustBeRoot(true);
		criteria.setMustBeInstance(true);
		criteria.setDepth(-1);
		criteria.setIncludeStatuses(true);
		Collection roots = proxy.query(criteria, null).getRootProcesses();
		assertEquals(1, roots.size());
		assertEquals(instanceId, ((Process) roots.iterator().next()).getId());

		Process instance = (Process) proxy.get(new BPMObjectId(instanceId));
		// A freshly started instance must be in the started state and have a start date.
		assertEquals(Process.STATE_STARTED, instance.getState());
		assertNotNull(instance.getStartDateObj());
		assertEquals(definitionId, instance.getProcessDefinition().getId());
		// getProcessDefinition returns an id, which is passed to get as it is.
		Process definition = (Process) proxy.get(instance.getProcessDefinition());
		assertEquals("6.0", definition.getMetadata("engine-designer-version"));
		// An unknown id gives null rather than an exception.
		assertNull(proxy.get(new BPMObjectId("no:such:id")));

		// The tree query starts at the instance, with unlimited depth and with operands, policies
		// and statuses included.
		QueryProcessTree query = new QueryProcessTree(proxy.getAuthToken());
		query.setId(new BPMObjectId(instanceId));
		query.setDepth(-1);
		query.setIncludeOperands(true);
		query.setIncludePolicies(true);
		query.setIncludeStatuses(true);
		BPMResponse response = proxy.handleRequest(query);
		Set labels = new HashSet();
		Set ids = new HashSet();
		for (Iterator iter = ((Collection) response.getReturnValues().get("resultSet")).iterator(); iter.hasNext();)
		{
			ProcessMediationObject pmo = (ProcessMediationObject) iter.next();
			labels.add(pmo.getLabel());
			ids.add(pmo.getId());
		}
		// Three distinct labels, two of them Approve and Done; the ids must contain the instance's
		// id and not the definition's.
		assertEquals(3, labels.size());
		assertTrue(labels.contains("Approve") && labels.contains("Done"));
		assertTrue(ids.contains(instanceId) && !ids.contains(definitionId));

		// After logout the same get must throw BPMProxyException, whose message starts with the
		// result code.
		proxy.logout();
		try
		{
			proxy.get(new BPMObjectId(instanceId));
			fail("answered after logout");
		}
		catch (BPMProxyException e)
		{
			assertTrue(e.getMessage().startsWith("410"));
		}
	}
}
