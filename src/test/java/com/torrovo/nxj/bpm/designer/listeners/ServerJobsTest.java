package com.torrovo.nxj.bpm.designer.listeners;

import static com.torrovo.nxj.bpm.designer.drawing.DrawingKit.find;

import com.torrovo.nxj.bpm.designer.DesignerFixture;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.graphics.StartFig;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ConnectionNode;
import com.torrovo.nxj.bpm.designer.graphics.CheckoutDialog;
import com.torrovo.nxj.bpm.designer.graphics.DesignerFrame;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.LoginDialog;
import com.torrovo.nxj.bpm.designer.server.ServerMediator;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.stub.server.BPMServerStub;
import com.torrovo.nxj.bpm.stub.server.StandInFixture;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import junit.framework.TestCase;

import org.tigris.gef.presentation.Fig;

/**
 * The Designer's Server menu (log in/out, upload, upload as, download, browse) chosen as a
 * user would, against the BPM server stand-in; the test thread answers the modal dialogs it opens.
 */
public class ServerJobsTest extends TestCase {

	private static BPMServerStub server;
	private DesignerFrameListener listener;
	private ServerMediator mediator;
	private List tabsBefore;
	private Component selectedBefore;
	/**
	 * Dialogs already handed out by next(), so a dialog that stays open under a newer one is not
	 * returned twice; idle() clears it.
	 */
	private Set seen = new HashSet();

	protected void setUp() throws Exception {
		listener = DesignerFixture.start();
		if (server == null) {
			server = StandInFixture.startServer();
		}
		mediator = listener.getServerMediator();
		tabsBefore = Arrays.asList(DesignerGlobals.getDesignerFrame().getTabs());
		selectedBefore = DesignerGlobals.getDesignerFrame().getSelectedTab();
	}

	protected void tearDown() throws Exception {
		// Tries at most 20 times, sleeping 100 ms each, so a modal dialog hidden on the event
		// thread has time to return before the next is looked at.
		for (int i = 0; i < 20 && top() != null; i++) {    // closes what a failed test left open
			final JDialog left = top();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					left.setVisible(false);
				}
			});
			Thread.sleep(100);
		}
		// Fails the test if any dialog is still showing after the loop.
		idle();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				DesignerFrame frame = DesignerGlobals.getDesignerFrame();
				Component[] tabs = frame.getTabs();
				for (int i = 0; i < tabs.length; i++) {
					// Only tabs opened during the test are removed; those there at setUp stay, and
					// the earlier selection is restored.
					if (!tabsBefore.contains(tabs[i])) {
						((DrawingPanel) tabs[i]).setShouldSave(false);
						frame.removeDrawingPanel((DrawingPanel) tabs[i]);
					}
				}
				frame.setSelectedTab(selectedBefore);
			}
		});
	}

	/** Logs in (out) with the server mediator, and sets the frame online (offline) as the login dialog (logout) does. */
	private void online(final boolean online) throws Exception {
		if (online) {
			assertTrue(mediator.authenticate(server.getURL(), "admin", "admin"));
		} else {
			mediator.logOut();
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				DesignerGlobals.getDesignerFrame().setWorkOnline(online);
			}
		});
	}

	/** Chooses a menu item on the event thread, as a user would, without waiting for what it opens. */
	private void menu(final String actionCommand) {
		// invokeLater rather than invokeAndWait: an item that opens a modal dialog blocks its
		// runnable until the dialog closes, and waiting for it would stall the test thread that
		// must answer the dialog.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JMenuBar bar = DesignerGlobals.getDesignerFrame().getJMenuBar();
				for (int i = 0; i < bar.getMenuCount(); i++) {
					for (int j = 0; j < bar.getMenu(i).getItemCount(); j++) {
						JMenuItem item = bar.getMenu(i).getItem(j);
						if (item != null && actionCommand.equals(item.getActionCommand())) {
							item.doClick(0);
							return;
						}
					}
				}
			}
		});
	}

	/** @return the dialog on top, once it is one not returned before (since the last idle()) */
	private JDialog next() throws Exception {
		// Polls for up to 200 × 50 ms = 10 s.
		for (int i = 0; i < 200; i++) {
			JDialog top = top();
			if (top != null && !seen.contains(top)) {
				seen.add(top);
				return top;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog showed");
	}

	private static JDialog top() {
		Window[] windows = Window.getWindows();
		// The last showing dialog in the window list is taken as the one on top.
		for (int i = windows.length - 1; i >= 0; i--) {
			if (windows[i] instanceof JDialog && windows[i].isShowing()) {
				return (JDialog) windows[i];
			}
		}
		return null;
	}

	/** Waits until no dialog shows and the event queue has run dry. */
	private void idle() throws Exception {
		// Gives open dialogs up to 200 × 50 ms = 10 s to close.
		for (int i = 0; i < 200 && top() != null; i++) {
			Thread.sleep(50);
		}
		assertNull("a dialog is left open: " + (top() == null ? "" : top().getTitle()), top());
		seen.clear();
		// The empty task runs only after everything queued before it, so later reads see the
		// effects of buttons pressed earlier.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/** Presses the button with the given action command (or text) of a dialog, on the event thread. */
	private static void press(JDialog dialog, String command) {
		final AbstractButton button = (AbstractButton) find(dialog, AbstractButton.class, command);
		assertNotNull(command, button);
		// Clicked later, not waited for, because the button may open a modal dialog of its own.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick(0);
			}
		});
	}

	/** Answers a message or confirmation (option pane) dialog. @return its message */
	private static String answer(JDialog dialog, final int option) {
		final JOptionPane pane = (JOptionPane) find(dialog, JOptionPane.class, null);
		assertNotNull("not a message dialog", pane);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Setting the pane's value closes the dialog the pane sits in; the message is read
				// here and does not depend on that.
				pane.setValue(Integer.valueOf(option));
			}
		});
		return String.valueOf(pane.getMessage());
	}

	/** Fills in and sends the login dialog. */
	private void logIn(final JDialog dialog, final String password) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				LoginDialog login = (LoginDialog) dialog;
				// The host is the server URL cut before "/BPMServer/FrontDesk"; without that path,
				// indexOf gives -1 and substring throws.
				login.setHostname(server.getURL().substring(0, server.getURL().indexOf("/BPMServer/FrontDesk")));
				login.setUsername("admin");
				((JPasswordField) find(login, JPasswordField.class, null)).setText(password);    // typed: setPassword only clears
			}
		});
		press(dialog, "doLogin");
	}

	/** Types a process name into the upload/download dialog and presses OK. */
	private void choose(final JDialog dialog, final String label) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((CheckoutDialog) dialog).setLabel(label);
			}
		});
		press(dialog, "OK");
	}

	/** Selects a process in the process browser's list. */
	private static void select(JDialog browser, final String label) throws Exception {
		final JList list = (JList) find(browser, JList.class, null);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// An absent label gives index -1, which clears the selection, so the assertion
				// below fails naming the label.
				list.setSelectedIndex(indexOf(list, label));
			}
		});
		assertTrue(label + " is listed", list.getSelectedIndex() >= 0);
	}

	private static boolean contains(JList list, String label) {
		return indexOf(list, label) >= 0;
	}

	private static int indexOf(JList list, String label) {
		for (int i = 0; i < list.getModel().getSize(); i++) {
			// Every list element must be a Process, or the cast throws.
			if (label.equals(((Process) list.getModel().getElementAt(i)).getLabel())) return i;
		}
		return -1;
	}

	private static void mouse(JComponent pane, int id, int x, int y) {
		// A left-button event with click count 1, dispatched straight to the editor's component on
		// the calling thread.
		pane.dispatchEvent(new MouseEvent(pane, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y,
			1, false, MouseEvent.BUTTON1));
	}

	/** Draws a workflow in a new tab with the toolbar: two activities and a connection between them. */
	private DrawingPanel draw() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				listener.createNewDrawingPanel();
				JComponent pane = listener.getSelectedTabDrawingPanel().getEditor().getJComponent();
				DesignerToolbarAdapter toolbar = DesignerGlobals.getDesignerFrame().getDesignerToolbar().getAdapter();
				// The tool is chosen again before each placement; activities go at (150,150) and
				// (450,150).
				toolbar.getButtonForClass(ActivityNode.class).doClick();
				mouse(pane, MouseEvent.MOUSE_PRESSED, 150, 150);
				mouse(pane, MouseEvent.MOUSE_RELEASED, 150, 150);
				toolbar.getButtonForClass(ActivityNode.class).doClick();
				mouse(pane, MouseEvent.MOUSE_PRESSED, 450, 150);
				mouse(pane, MouseEvent.MOUSE_RELEASED, 450, 150);
				toolbar.getButtonForClass(ConnectionNode.class).doClick();
				mouse(pane, MouseEvent.MOUSE_PRESSED, 150, 150);
				// The connection is dragged in 50 px steps, x = 200 to 450, six drag events,
				// ending on the second activity.
				for (int x = 200; x <= 450; x += 50) {
					mouse(pane, MouseEvent.MOUSE_DRAGGED, x, 150);
				}
				mouse(pane, MouseEvent.MOUSE_RELEASED, 450, 150);
			}
		});
		DrawingPanel panel = listener.getSelectedTabDrawingPanel();
		// 4 = the start figure, two activities and one connection.
		assertEquals("the start figure, two activities and their connection", 4, panel.getEditor().getLayerManager().getActiveLayer()
			.getContents().size());
		return panel;
	}

	/** Names the root process of the selected drawing, as uploading it as this name does, and uploads it. */
	private void store(String label, String appPackage) throws Exception {
		// Renamed before getXML so the uploaded XML carries the label.
		listener.updateDrawing(label);
		mediator.createProcess(listener.getSelectedTabDrawingPanel().getDrawingMediator().getXML(false), appPackage, false);
	}

	/** @return class and bounds of each process and connection figure of a drawing, sorted */
	private static List figures(DrawingPanel panel) {
		List figures = new ArrayList();
		for (Iterator iter = panel.getEditor().getLayerManager().getActiveLayer().getContents().iterator(); iter.hasNext();) {
			Fig fig = (Fig) iter.next();
			// The start figure is left out, and the list is sorted so layer order does not matter;
			// bounds are kept so positions are compared too.
			if (!(fig instanceof StartFig)) figures.add(fig.getClass().getName() + fig.getBounds());
		}
		Collections.sort(figures);
		return figures;
	}

	/** @return the labels of the processes below the root in the process tree shown */
	private List subprocesses() {
		List labels = new ArrayList();
		DefaultMutableTreeNode root = listener.getTree().getRootNode();
		for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			if (node != root && node.getUserObject() instanceof Process) labels.add(((Process) node.getUserObject()).getLabel());
		}
		Collections.sort(labels);
		return labels;
	}

	/** @return how many root definitions with that label the server holds */
	private int onServer(String label) throws Exception {
		int count = 0;
		// Counts definitions in every application package, so a workspace process and a package
		// one with the same label count 2.
		for (Iterator iter = mediator.getProcesses().iterator(); iter.hasNext();) {
			if (label.equals(((Process) iter.next()).getLabel())) count++;
		}
		return count;
	}

	/** A wrong password is refused with the dialog's message; the right one logs in. */
	public void testLoginRefusesWrongPasswordThenLogsIn() throws Exception {
		online(false);
		menu("login");
		JDialog login = next();
		logIn(login, "wrong");
		// The login dialog stays open behind the refusal; seen skips it, so this is the refusal.
		JDialog refused = next();
		assertEquals(DesignerMsg.getMessage("LoginFailure_fmt", new Object[] { "admin" }),
			answer(refused, JOptionPane.OK_OPTION));
		assertFalse(mediator.isLoggedIn());
		// The second try reuses the same login dialog.
		logIn(login, "admin");
		press(next(), "ok");
		idle();
		assertTrue(mediator.isLoggedIn());
		assertEquals("admin", mediator.getUsername());
		// Must not throw, showing the new session is usable.
		mediator.getProcesses();
	}

	/** Logging out drops the token, also on the server. */
	public void testLogoutEndsTheSession() throws Exception {
		online(true);
		String token = mediator.getAuthenticationToken();
		menu("logout");
		press(next(), "ok");
		idle();
		assertFalse(mediator.isLoggedIn());
		String answer = mediator.sendRequest("<engine_request><request_type>process_object_query</request_type>"
			+ "<authentication_token>" + token + "</authentication_token><parameters><query><processes><definitions/>"
			+ "</processes></query></parameters></engine_request>");
		// The server answers the dropped token with code 410.
		assertTrue(answer, answer.indexOf("<code_number>410</code_number>") >= 0);
	}

	/** Uploading a named drawing stores it; uploading again asks before replacing it. */
	public void testUploadStoresThenAsksBeforeReplacing() throws Exception {
		online(true);
		draw();
		listener.updateDrawing("Invoices");
		menu("upload");
		assertEquals(DesignerMsg.getMessage("UploadSuccess_fmt", new Object[] { "Invoices" }),
			answer(next(), JOptionPane.OK_OPTION));
		idle();
		assertEquals(1, onServer("Invoices"));

		menu("upload");
		JDialog replace = next();
		assertEquals(DesignerMsg.getMessage("ProcessReplace_fmt", new Object[] { "Invoices" }),
			answer(replace, JOptionPane.YES_OPTION));
		// After the replace question, a success message follows.
		answer(next(), JOptionPane.OK_OPTION);
		idle();
		// Still one copy: replaced, not added.
		assertEquals(1, onServer("Invoices"));
	}

	/** A drawing of an application package replaces its stored process without asking, not its workspace namesake. */
	public void testUploadInAppPackageReplacesWithoutAsking() throws Exception {
		online(true);
		mediator.createProcess(StandInFixture.definition("Payroll", "Check", null), null, false);
		draw();
		listener.updateDrawing("Payroll");
		listener.getTree().getRootProcess().setAppPackage("hr");    // as downloaded from the package
		for (int i = 0; i < 2; i++) {
			menu("upload");
			// Each of the two uploads goes straight to the success message, with no replace
			// question, under "hr/Payroll".
			assertEquals(DesignerMsg.getMessage("UploadSuccess_fmt", new Object[] { "hr/Payroll" }),
				answer(next(), JOptionPane.OK_OPTION));
			idle();
		}
		assertEquals(2, onServer("Payroll"));
		// The workspace copy keeps its Check content; only the hr copy holds the uploaded drawing.
		assertTrue(mediator.getProcess(new LabelPath(null, "Payroll", LabelPath.TYPE_ROOT_PROCESS)).indexOf("<label>Check</label>") >= 0);
		assertTrue(mediator.getProcess(new LabelPath("hr", "Payroll", LabelPath.TYPE_ROOT_PROCESS)).indexOf("<label>Process1</label>") >= 0);
	}

	/** Upload under a new name, then under the name of another process on the server, which asks first. */
	public void testUploadAsAsksWhenTheNameExists() throws Exception {
		online(true);
		mediator.createProcess(StandInFixture.definition("Returns", "Check", null), null, false);
		draw();
		menu("uploadAs");
		JDialog uploadAs = next();
		choose(uploadAs, "Shipping");
		answer(next(), JOptionPane.OK_OPTION);
		idle();
		assertEquals(1, onServer("Shipping"));

		menu("uploadAs");
		uploadAs = next();
		choose(uploadAs, "Returns");
		JDialog exists = next();
		assertEquals(DesignerMsg.getMessage("ProcessExists_fmt", new Object[] { "Returns" }),
			answer(exists, JOptionPane.YES_OPTION));
		answer(next(), JOptionPane.OK_OPTION);
		idle();
		assertEquals(1, onServer("Returns"));
		String xml = mediator.getProcess(new LabelPath(null, "Returns", LabelPath.TYPE_ROOT_PROCESS));
		assertTrue(xml.indexOf("<label>Process1</label>") >= 0);
		// The Check content is gone, so the existing process was replaced.
		assertTrue(xml.indexOf("<label>Check</label>") < 0);
	}

	/** A downloaded workflow opens in a new tab with the figures and tree it was uploaded with. */
	public void testDownloadOpensTheUploadedDrawingInANewTab() throws Exception {
		online(true);
		DrawingPanel drawn = draw();
		store("Billing", null);
		// Taken before the download so the new tab is compared with the drawing as uploaded.
		List figures = figures(drawn);
		List subprocesses = subprocesses();

		menu("download");
		choose(next(), "Billing");
		idle();
		DrawingPanel downloaded = listener.getSelectedTabDrawingPanel();
		// Download opens a new tab rather than reusing the drawn one.
		assertNotSame(drawn, downloaded);
		assertEquals("Billing", listener.getTree().getRootProcess().getLabel());
		assertEquals(subprocesses, subprocesses());
		assertEquals(figures, figures(downloaded));
	}

	/** The browser lists the server's processes, checks one out (of an application package), deletes another and lists again. */
	public void testBrowseChecksOutAndDeletes() throws Exception {
		online(true);
		draw();
		store("Alpha", "hr");
		store("Beta", null);

		menu("browse");
		JDialog browser = next();
		select(browser, "Alpha");
		press(browser, "checkout");
		// idle() fails unless checkout also closes the browser.
		idle();
		assertEquals("Alpha", listener.getTree().getRootProcess().getLabel());

		menu("browse");
		browser = next();
		select(browser, "Beta");
		press(browser, "delete");
		JList list = (JList) find(browser, JList.class, null);
		// The list refreshes after delete without the test waiting on it; polled for up to 100 ×
		// 50 ms = 5 s.
		for (int i = 0; i < 100 && contains(list, "Beta"); i++) {
			Thread.sleep(50);
		}
		assertFalse("list refreshed", contains(list, "Beta"));
		assertTrue(contains(list, "Alpha"));
		// The browser stays open after delete, and idle() would fail if it were not closed.
		press(browser, "close");
		idle();
		assertEquals(0, onServer("Beta"));
	}
}
