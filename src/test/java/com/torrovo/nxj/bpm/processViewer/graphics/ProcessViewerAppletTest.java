/*
 * These tests run ProcessViewerApplet inside AppletHost against a BPMServerStub that is started
 * once for the whole class. startInstance uploads a definition written the way the Designer writes
 * it (activities plus a drawing stored as metadata), starts an instance and sets the states of its
 * subprocesses through a stub request. Each test hosts a new applet with name/value parameters and
 * then polls the applet's static PROGRESS and noError fields until loading has finished. Figures
 * are read back through the applet's DrawingMediator, and Swing parts through a recursive
 * component search. The server, mediator and instance id are shared by all tests, while the static
 * applet flags are reset before each hosting.
 */
package com.torrovo.nxj.bpm.processViewer.graphics;

import com.torrovo.nxj.bpm.designer.drawing.graphics.FigActivityTerminator;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.server.ServerMediator;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.client.XMLBPMProxy;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessOutputter;
import com.torrovo.nxj.bpm.processViewer.BPMServerMediator;
import com.torrovo.nxj.bpm.processViewer.DrawingMediator;
import com.torrovo.nxj.bpm.stub.server.BPMServerStub;
import com.torrovo.nxj.bpm.stub.server.StandInFixture;
import com.torrovo.nxj.bpm.xml.XMLObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Element;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;

import stub.applethost.AppletHost;

import static org.junit.Assert.*;

/**
 * The Process Viewer applet in the applet host stand-in, showing an instance of a drawn
 * workflow (Draft -> Review -> Archive) held by the BPM server stand-in: Draft finished,
 * Review started, Archive not started.
 */
public class ProcessViewerAppletTest
{
	/**
	 * Set once in startInstance and shared by every test.
	 */
	private static BPMServerStub server;
	/**
	 * Holds the admin session; its token is passed as the authenToken parameter and is used by
	 * setState.
	 */
	private static ServerMediator mediator;
	private static String instanceId;
	/**
	 * The window hosting the latest applet; closeApplet disposes it after each test, and it is
	 * null if a test failed before hosting.
	 */
	private JFrame frame;

	@BeforeClass
	public static void startInstance() throws Exception
	{
		server = StandInFixture.startServer();
		mediator = new ServerMediator();
		// The later uploads and stub requests depend on this login succeeding.
		assertTrue(mediator.authenticate(server.getURL(), "admin", "admin"));
		mediator.createProcess(definition("Memo", new String[] {"Draft", "Review", "Archive"}, false), null, false);
		instanceId = StandInFixture.startInstance(mediator, definitionId("Memo"), null);

		// A separate client reads the running instance so each subprocess label can be mapped to
		// its instance id, which setState needs instead of the definition's id.
		XMLBPMProxy proxy = new XMLBPMProxy();
		proxy.setURL(new URL(server.getURL()));
		proxy.setAuthToken(mediator.getAuthenticationToken());
		Map ids = new HashMap();
		Process root = (Process) proxy.get(new BPMObjectId(instanceId));
		for (Iterator iter = root.getSubprocesses().iterator(); iter.hasNext();)
		{
			Process sub = (Process) proxy.get((BPMObjectId) iter.next());
			ids.put(sub.getLabel(), sub.getId());
		}
		// Archive is left in the state the instance started with.
		setState((String) ids.get("Draft"), Process.STATE_FINISHED);
		setState((String) ids.get("Review"), Process.STATE_STARTED);
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop();
	}

	@After
	public void closeApplet()
	{
		if (frame != null)
			frame.dispose();
	}

	/** The drawing in its state colours, the taken transition marked (code base without port). */
	@Test
	public void testShowsProcessState() throws Exception
	{
		// the code base names no port: the host's default port is the stand-in's
		final int port = new URL(server.getURL()).getPort();
		// A handler whose default port is the server's port, so a code base that names no port
		// still points at the server; opening a connection through this URL fails.
		URL codeBase = new URL(null, "http://localhost/viewer/", new URLStreamHandler()
		{
			protected URLConnection openConnection(URL u) throws IOException
			{
				throw new IOException("not opened");
			}

			protected int getDefaultPort()
			{
				return port;
			}
		});
		ProcessViewerApplet applet = show(codeBase, new String[] {"processId", instanceId,
			"frontDeskURL", "/BPMServer/FrontDesk", "authenToken", mediator.getAuthenticationToken()});

		Map figs = processFigs(applet);
		// The expected fill colours follow the states set in startInstance: Draft finished, Review
		// started, Archive unchanged.
		assertEquals(new Color(204, 204, 204), ((Fig) figs.get("Draft")).getFillColor());
		assertEquals(new Color(153, 255, 153), ((Fig) figs.get("Review")).getFillColor());
		assertEquals(new Color(199, 209, 227), ((Fig) figs.get("Archive")).getFillColor());
		// The transition out of Draft was taken, so its edge is red; the one out of Review was
		// not.
		assertEquals(Color.red, outEdge((Fig) figs.get("Draft")).getLineColor());
		assertFalse(Color.red.equals(outEdge((Fig) figs.get("Review")).getLineColor()));
	}

	/** A frontDeskURL with protocol and host but no port names the FrontDesk path. */
	@Test
	public void testFrontDeskURLWithoutPort() throws Exception
	{
		ProcessViewerApplet applet = show(new URL(new URL(server.getURL()), "/viewer/"), new String[] {"processId", instanceId,
			"frontDeskURL", "http://localhost/BPMServer/FrontDesk", "authenToken", mediator.getAuthenticationToken()});

		assertEquals(3, processFigs(applet).size());
	}

	/** An instance the server does not know stops the loading without a drawing. */
	@Test
	public void testUnknownInstance() throws Exception
	{
		// host, not show, because show would fail on the error this test expects.
		ProcessViewerApplet applet = host(new URL(new URL(server.getURL()), "/viewer/"), new String[] {"processId",
			"no-such-instance", "frontDeskURL", "/BPMServer/FrontDesk", "authenToken", mediator.getAuthenticationToken()});

		assertFalse(ProcessViewerApplet.noError);
		assertNull(applet.getDrawingMediator());
	}

	/** An instance of a workflow without activities is shown, without activity figures. */
	@Test
	public void testInstanceWithoutActivities() throws Exception
	{
		// With no labels, the drawing has an empty nodes list and the definition has no
		// subprocesses.
		mediator.createProcess(definition("Blank", new String[0], false), null, false);
		ProcessViewerApplet applet = showInstanceOf("Blank");

		assertEquals(0, processFigs(applet).size());
	}

	/** A line into an activity terminator is shown with the terminator. */
	@Test
	public void testLineIntoActivityTerminator() throws Exception
	{
		// terminated=true gives Close a connection to the activity terminator with id 1.
		mediator.createProcess(definition("Ended", new String[] {"Close"}, true), null, false);
		ProcessViewerApplet applet = showInstanceOf("Ended");

		assertTrue(outEdge((Fig) processFigs(applet).get("Close")).getDestFigNode() instanceof FigActivityTerminator);
	}

	/** An instance of a definition saved without its drawing ("not included") reports the missing drawing. */
	@Test
	public void testDefinitionSavedWithoutDrawing() throws Exception
	{
		// Rewrites the uploaded XML; the pattern assumes the metadata is written as name="Drawing"
		// value="..." with no raw double quote inside the value.
		mediator.createProcess(definition("Undrawn", new String[] {"Write"}, false).replaceFirst("name=\"Drawing\" value=\"[^\"]*\"",
			"name=\"Drawing\" value=\"not included\""), null, false);
		host(new URL(new URL(server.getURL()), "/viewer/"), new String[] {"processId", StandInFixture.startInstance(mediator,
			definitionId("Undrawn"), null), "frontDeskURL", "/BPMServer/FrontDesk", "authenToken", mediator.getAuthenticationToken()});

		assertFalse(ProcessViewerApplet.noError);
	}

	/** Started by its main, the viewer takes its parameters from the system properties. */
	@Test
	public void testStartedByMain() throws Exception
	{
		// Here frontDeskURL is the full server URL. The properties are cleared in the finally
		// block so later tests are not affected.
		String[] parameters = {"processId", instanceId, "frontDeskURL", server.getURL(), "authenToken", mediator.getAuthenticationToken()};
		for (int i = 0; i < parameters.length; i += 2)
			System.setProperty(parameters[i], parameters[i + 1]);
		// main does not go through host, so the static flags are reset here.
		ProcessViewerApplet.PROGRESS = 0;
		ProcessViewerApplet.noError = true;
		ProcessViewerApplet applet = null;
		try
		{
			ProcessViewerApplet.main(new String[0]);
			// The window opened by main is found by its title; storing it in frame lets
			// closeApplet dispose it. If none matches, frame stays null and the next line fails.
			for (Frame shown : Frame.getFrames())
				if (shown.isShowing() && "Applet Frame".equals(shown.getTitle()))
					frame = (JFrame) shown;
			applet = loaded((ProcessViewerApplet) frame.getContentPane().getComponent(0));
		}
		finally
		{
			for (int i = 0; i < parameters.length; i += 2)
				System.clearProperty(parameters[i]);
		}

		assertTrue("the applet reported an error", ProcessViewerApplet.noError);
		assertEquals(3, processFigs(applet).size());
	}

	/** Test mode logs in by itself and shows the given instance. */
	@Test
	public void testTestModeLogsIn() throws Exception
	{
		// There is no authenToken; with testingOnly the applet has to log in by itself.
		ProcessViewerApplet applet = show(new URL("http://localhost/"), new String[] {"testingOnly", "true",
			"frontDeskURL", server.getURL(), "processId", instanceId});

		assertEquals(instanceId, applet.getDrawingMediator().getParentProcess().getId());
		// its own session, not the one of the fixture
		String token = new BPMServerMediator().getBPMProxy().getAuthToken();
		assertNotNull(token);
		assertFalse(token.equals(mediator.getAuthenticationToken()));
		assertEquals(3, processFigs(applet).size());
	}

	/** The zoom box rescales the shown image; the button shows and hides the process tree. */
	@Test
	public void testZoomAndProcessTree() throws Exception
	{
		final ProcessViewerApplet applet = show(new URL(new URL(server.getURL()), "/viewer/"), new String[] {
			"processId", instanceId, "frontDeskURL", "/BPMServer/FrontDesk", "authenToken", mediator.getAuthenticationToken()});
		// The first combo box is the zoom box. The toggle is the JButton with action command
		// "toggleTree", and the last match wins.
		final JComboBox zoom = (JComboBox) find(applet, JComboBox.class).get(0);
		JButton button = null;
		for (Iterator iter = find(applet, JButton.class).iterator(); iter.hasNext();)
		{
			JButton next = (JButton) iter.next();
			if ("toggleTree".equals(next.getActionCommand()))
				button = next;
		}
		final JButton toggle = button;
		JSplitPane split = (JSplitPane) find(applet, JSplitPane.class).get(0);
		JLabel image = imageLabel(applet);
		// The width is taken at the starting zoom; at 50% it must be half of it within one pixel,
		// for example 801 becoming 400.
		int width = image.getIcon().getIconWidth();
		assertTrue(zoom.isEnabled());

		// invokeAndWait makes sure the zoom change has been handled on the EDT before the icon is
		// read again.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				zoom.setSelectedItem("50%");
			}
		});
		assertEquals(width / 2, image.getIcon().getIconWidth(), 1);

		String showTitle = toggle.getText();
		// While the tree is hidden the split pane has no left component; the first click puts in a
		// scroll pane whose tree is rooted at the instance, and the second click takes it out
		// again.
		assertNull(split.getLeftComponent());
		clickOnEDT(toggle);
		JTree tree = (JTree) ((JScrollPane) split.getLeftComponent()).getViewport().getView();
		assertEquals(instanceId, ((Process) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getUserObject()).getId());
		assertFalse(showTitle.equals(toggle.getText()));
		clickOnEDT(toggle);
		assertNull(split.getLeftComponent());
		assertEquals(showTitle, toggle.getText());
	}

	private static void clickOnEDT(final JButton button) throws Exception
	{
		// Clicks on the EDT and returns only after the click's listeners have run.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				button.doClick();
			}
		});
	}

	/**
	 * Hosts a new applet with the given parameters (name, value, ...) and waits until it has loaded.
	 */
	private ProcessViewerApplet show(URL codeBase, String[] parameters) throws Exception
	{
		ProcessViewerApplet applet = host(codeBase, parameters);
		// Fails unless loading ended without an error and with PROGRESS at exactly 100.
		assertTrue("the applet reported an error", ProcessViewerApplet.noError);
		assertEquals(100, ProcessViewerApplet.PROGRESS);
		return applet;
	}

	/**
	 * Hosts a new applet with the given parameters (name, value, ...) and waits until it has
	 * loaded or reported an error.
	 */
	private ProcessViewerApplet host(URL codeBase, String[] parameters) throws Exception
	{
		// The flags are static and survive between tests, so an error left from an earlier test
		// would otherwise end the wait in loaded at once.
		ProcessViewerApplet.PROGRESS = 0;
		ProcessViewerApplet.noError = true;
		Map map = new HashMap();
		for (int i = 0; i < parameters.length; i += 2)
			map.put(parameters[i], parameters[i + 1]);
		ProcessViewerApplet applet = new ProcessViewerApplet();
		// AppletHost supplies the code base and the parameter map to the applet and shows it in a
		// 1000 by 750 frame.
		frame = new AppletHost(codeBase, map).show(applet, 1000, 750);
		return loaded(applet);
	}

	/** Waits until the applet has loaded or reported an error. */
	private static ProcessViewerApplet loaded(ProcessViewerApplet applet) throws Exception
	{
		// Waits at most 30 seconds. The loop stops on an error, or once PROGRESS reaches 100 and a
		// JSplitPane exists. A timeout does not fail the test by itself; the callers' assertions
		// do.
		long end = System.currentTimeMillis() + 30000;
		while (ProcessViewerApplet.noError && (ProcessViewerApplet.PROGRESS < 100 || find(applet, JSplitPane.class).isEmpty())
			&& System.currentTimeMillis() < end)
			Thread.sleep(100);
		// An empty task run with invokeAndWait returns only after the events queued before it have
		// been handled, so the components they update are in place.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
			}
		});
		return applet;
	}

	/** @return the figs of the shown drawing's activities by label */
	private static Map processFigs(ProcessViewerApplet applet)
	{
		// Keeps only the mediation objects that have a figure and casts them to Process; figures
		// are keyed by label, so a repeated label keeps the last one.
		DrawingMediator drawingMediator = applet.getDrawingMediator();
		Map figs = new HashMap();
		for (Iterator iter = drawingMediator.getProcessMediationMap().values().iterator(); iter.hasNext();)
		{
			Object pmo = iter.next();
			Fig fig = drawingMediator.getFigFromMap(pmo);
			if (fig != null)
				figs.put(((Process) pmo).getLabel(), fig);
		}
		return figs;
	}

	private static FigEdge outEdge(Fig fig)
	{
		// Returns the first edge that starts at fig, or null when none does, for example out of
		// the last activity of a workflow without a terminator.
		for (Iterator iter = ((ProcessFig) fig).getFigEdges().iterator(); iter.hasNext();)
		{
			FigEdge edge = (FigEdge) iter.next();
			if (edge.getSourceFigNode() == fig)
				return edge;
		}
		return null;
	}

	private static JLabel imageLabel(Container container)
	{
		for (Iterator iter = find(container, JLabel.class).iterator(); iter.hasNext();)
		{
			JLabel label = (JLabel) iter.next();
			// The zoomable image is the label with an icon that sits directly in a scroll pane's
			// viewport.
			if (label.getIcon() != null && label.getParent() instanceof javax.swing.JViewport)
				return label;
		}
		return null;
	}

	/** Every component of the type inside the container, at any depth. */
	static List find(Container container, Class type)
	{
		// Depth-first, in component order; a match is still searched for nested components.
		List found = new ArrayList();
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++)
		{
			if (type.isInstance(children[i]))
				found.add(children[i]);
			if (children[i] instanceof Container)
				found.addAll(find((Container) children[i], type));
		}
		return found;
	}

	/** Starts an instance of the definition with the label and shows it in the viewer. */
	private ProcessViewerApplet showInstanceOf(String label) throws Exception
	{
		return show(new URL(new URL(server.getURL()), "/viewer/"), new String[] {"processId", StandInFixture.startInstance(mediator,
			definitionId(label), null), "frontDeskURL", "/BPMServer/FrontDesk", "authenToken", mediator.getAuthenticationToken()});
	}

	/** @return the id of the root definition with the label on the server */
	private static String definitionId(String label) throws Exception
	{
		// Scans all definitions on the server; if several share the label the last one wins, and
		// null comes back when none matches.
		String definitionId = null;
		for (Iterator iter = mediator.getProcesses().iterator(); iter.hasNext();)
		{
			Process process = (Process) iter.next();
			if (process.getLabel().equals(label))
				definitionId = process.getId();
		}
		return definitionId;
	}

	/**
	 * @return the definition as the Designer uploads it: root rootLabel with the activities of
	 *         the labels, drawn one after the other, the last one with a line into an activity
	 *         terminator if terminated
	 */
	private static String definition(String rootLabel, String[] labels, boolean terminated)
	{
		// Node i is 92 wide at x=100+200i, so its right side is at 192+200i. The line runs at
		// y=120, the middle of the 40-high node, to 300+200i, which is the left side of node i+1;
		// for i=0 it goes from 192 to 300.
		StringBuffer drawing = new StringBuffer("<process_plan><nodes>");
		for (int i = 0; i < labels.length; i++)
		{
			drawing.append("<process_node><size height=\"40\" width=\"92\" /><position><point x=\"" + (100 + 200 * i)
				+ "\" y=\"100\" /></position><label_path><label>" + rootLabel + "</label><label>" + labels[i]
				+ "</label></label_path><connections portCount=\"4\">");
			if (i + 1 < labels.length)
				drawing.append("<connection srcPort=\"2\" destPort=\"3\" to=\"process\"><label_path><label>" + rootLabel + "</label><label>"
					+ labels[i + 1] + "</label></label_path><points><point x=\"" + (192 + 200 * i)
					+ "\" y=\"120\" /><point x=\"" + (300 + 200 * i) + "\" y=\"120\" /></points></connection>");
			else if (terminated)
				drawing.append("<connection srcPort=\"2\" destPort=\"3\" to=\"terminator\" id=\"1\"><points><point x=\"" + (192 + 200 * i)
					+ "\" y=\"120\" /><point x=\"" + (300 + 200 * i) + "\" y=\"120\" /></points></connection>");
			drawing.append("</connections></process_node>");
		}
		// The terminator is placed where one more node would go, at 100+200n, and its id 1 matches
		// the id on the last connection.
		if (terminated)
			drawing.append("<activityTerminator_node><size height=\"40\" width=\"40\" /><position><point x=\"" + (100 + 200 * labels.length)
				+ "\" y=\"100\" /></position><id>1</id><connections portCount=\"4\" /></activityTerminator_node>");
		drawing.append("</nodes></process_plan>");

		// Each subprocess is built with the root's id and listed in the root, and the map keyed by
		// id lets ClientIdToLabelPathMapper write label paths instead of ids.
		Process root = new Process();
		root.setLabel(rootLabel);
		root.putMetadata("Drawing", drawing.toString());
		Map map = new HashMap();
		map.put(new BPMObjectId(root.getId()), root);
		List processes = new ArrayList();
		processes.add(root);
		for (int i = 0; i < labels.length; i++)
		{
			Process sub = new Process(new BPMObjectId(root.getId()));
			sub.setLabel(labels[i]);
			root.addSubprocess(new BPMObjectId(sub.getId()));
			map.put(new BPMObjectId(sub.getId()), sub);
			processes.add(sub);
		}
		ProcessOutputter outputter = new ProcessOutputter();
		outputter.setMapper(new ClientIdToLabelPathMapper(map));
		// The root and its subprocesses become sibling elements under "objects", root first; this
		// string is what createProcess uploads.
		Element objects = new Element("objects");
		for (Iterator iter = processes.iterator(); iter.hasNext();)
			objects.addContent(outputter.outputElement((Process) iter.next()));
		return new XMLObject(objects).toString();
	}

	private static void setState(String processId, int state) throws Exception
	{
		// A stub-only request type that sets the instance's state directly, authenticated with the
		// fixture's token.
		mediator.sendRequest("<engine_request><request_type>stub_process_instance_set_state</request_type>"
			+ "<authentication_token>" + mediator.getAuthenticationToken() + "</authentication_token>"
			+ "<parameters><process_id>" + processId + "</process_id><state>" + state + "</state></parameters></engine_request>");
	}
}
