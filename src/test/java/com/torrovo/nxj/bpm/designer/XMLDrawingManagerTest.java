/*
 * Builds workflow drawings on the Swing event thread with DrawingKit's tool, click and drag
 * helpers. It saves them with getXML(false) and reopens the XML through the shared
 * DesignerFrameListener, taking the new panel as the selected tab. It then compares figures of the
 * original and reopened panels off the event thread. Panels are closed in finally blocks, so a
 * failed assertion still leaves the frame without the test's tabs. The place and connect helpers
 * pick a toolbar tool before each mouse action, so the current tool is shared state between calls.
 */
package com.torrovo.nxj.bpm.designer;

import static com.torrovo.nxj.bpm.designer.drawing.DrawingKit.*;

import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerModeSelect;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdCreateNode;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigActivityTerminator;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigDecision;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigTimerTool;
import com.torrovo.nxj.bpm.designer.drawing.graphics.JoinBarFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.StartFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.StopFig;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityTerminatorNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ConnectionNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.FigDecisionNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.JoinBarNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.NoteFigNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.StopNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.TimerToolNode;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.processMediation.Status;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.presentation.FigNode;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import junit.framework.TestCase;

/**
 * On a drawn workflow: what is saved (XMLDrawingManager.getXML) and opened again comes back the same, with
 * the one start figure a new drawing has, the line into an activity terminator,
 * and the lines at a join bar (one going right and down from it) stay put over two save/reopen cycles;
 * a note's lines end on the same figures after a save/reopen; a saved workflow loaded as an activity's
 * subprocess keeps its stop's status and its timer's policy.
 */
public class XMLDrawingManagerTest extends TestCase {

	/**
	 * The second reopened panel is built from the first one's XML, so anything lost or moved on
	 * load would show after two cycles.
	 */
	public void testDrawnWorkflowSavedAndReopenedComesBackTheSame() throws Exception {
		final DrawingPanel drawn = newDrawing();
		final DrawingPanel[] reopened = new DrawingPanel[2];
		try {
			onEdt(() -> {
				place(drawn, ActivityNode.class, 150, 150);
				place(drawn, JoinBarNode.class, 300, 150);
				place(drawn, FigDecisionNode.class, 450, 150);
				place(drawn, StopNode.class, 600, 150);
				place(drawn, ActivityNode.class, 450, 300);
				connect(drawn, 150, 150, 300, 150);
				connect(drawn, 300, 150, 450, 150);
				connect(drawn, 450, 150, 600, 150);
				// Starts 20 px below the join bar's placement point, giving a line that leaves the
				// bar going right and down.
				connect(drawn, 300, 170, 450, 300);
				// The terminator is made through its create command and added to the editor rather
				// than clicked in place; its top-left at (585, 285) puts the connection end (605,
				// 305) 20 px inside it.
				Fig terminator = ((ActivityTerminatorNode) new DesignerCmdCreateNode(ActivityTerminatorNode.class, true, "Add Activity Terminator Tool").makeNode()).getFig();
				terminator.setLocation(585, 285);
				drawn.getEditor().add(terminator);
				connect(drawn, 450, 300, 605, 305);
				tool(DesignerModeSelect.class);
				for (int i = 0; i < reopened.length; i++) {
					// For i = 0 the original is saved; for i = 1 the first reopened panel is
					// saved, chaining the two cycles.
					String xml = (i == 0 ? drawn : reopened[i - 1]).getDrawingMediator().getXML(false);
					DesignerGlobals.getDesignerFrameListener().createNewDrawingPanel(xml, false);
					// createNewDrawingPanel shows the XML in a new tab; reading the selected tab
					// right after relies on that tab being selected.
					reopened[i] = DesignerGlobals.getDesignerFrameListener().getSelectedTabDrawingPanel();
				}
			});
			for (Class type : new Class[] { FigDecision.class, StopFig.class, JoinBarFig.class, FigActivityTerminator.class }) {
				// Only the first reopen is compared for bounds and line counts; the join bar lines
				// below check both.
				assertEquals(type.getName(), fig(drawn, type).getBounds(), fig(reopened[0], type).getBounds());
				assertEquals(type.getName(), ((FigNode) fig(drawn, type)).getFigEdges().size(), ((FigNode) fig(reopened[0], type)).getFigEdges().size());
			}
			// The join bar's meta object must survive the save, not just its geometry.
			assertEquals(((JoinBarFig) fig(drawn, JoinBarFig.class)).getMetaObject(), ((JoinBarFig) fig(reopened[0], JoinBarFig.class)).getMetaObject());
			for (DrawingPanel panel : reopened) assertEquals(joinBarLines(drawn), joinBarLines(panel));
			// Each panel must hold exactly one start figure, so loading must not add a second to
			// the one a new drawing has.
			for (DrawingPanel panel : new DrawingPanel[] { drawn, reopened[0], reopened[1] }) assertEquals(1, count(panel, StartFig.class));
		} finally {
			close(drawn);
			// Slots stay null if the event-thread block failed before filling them.
			for (DrawingPanel panel : reopened) if (panel != null) close(panel);
		}
	}

	public void testNoteLinesSavedAndReopenedEndOnTheSameFigures() throws Exception {
		final DrawingPanel drawn = newDrawing();
		final DrawingPanel[] reopened = new DrawingPanel[1];
		try {
			onEdt(() -> {
				place(drawn, StopNode.class, 200, 150);
				place(drawn, StopNode.class, 400, 150);
				place(drawn, NoteFigNode.class, 400, 350);
				// The end point (410, 160) lies on the stop placed at (400, 150), so the note's
				// line joins that stop only.
				connect(drawn, 400, 350, 410, 160);
				Fig terminator = ((ActivityTerminatorNode) new DesignerCmdCreateNode(ActivityTerminatorNode.class, true, "Add Activity Terminator Tool").makeNode()).getFig();
				terminator.setLocation(585, 135);
				drawn.getEditor().add(terminator);
				// The terminator's top-left at (585, 135) puts this end point 20 px inside it.
				connect(drawn, 400, 350, 605, 155);
				tool(DesignerModeSelect.class);
				DesignerGlobals.getDesignerFrameListener().createNewDrawingPanel(drawn.getDrawingMediator().getXML(false), false);
				reopened[0] = DesignerGlobals.getDesignerFrameListener().getSelectedTabDrawingPanel();
			});
			// The stop keyed 0 has no line and the one keyed 1 has the note's line; this also
			// checks that the note's lines count as stop lines.
			assertEquals("{0=0, 1=1}", stopLines(drawn));
			assertEquals(stopLines(drawn), stopLines(reopened[0]));
			for (DrawingPanel panel : new DrawingPanel[] { drawn, reopened[0] }) assertEquals(1, ((FigNode) fig(panel, FigActivityTerminator.class)).getFigEdges().size());
		} finally {
			close(drawn);
			if (reopened[0] != null) close(reopened[0]);
		}
	}

	public void testWorkflowLoadedAsSubprocessKeepsStopStatusAndTimerPolicy() throws Exception {
		final DrawingPanel saved = newDrawing();
		final String[] xml = new String[1];
		final DrawingPanel[] receiving = new DrawingPanel[2];
		try {
			onEdt(() -> {
				place(saved, StopNode.class, 200, 150);
				place(saved, ActivityNode.class, 200, 350);
				place(saved, TimerToolNode.class, 450, 350);
				// Joins the timer to the activity at (200, 350); the end point is 5 px inside its
				// placement point.
				connect(saved, 450, 350, 205, 355);
				tool(DesignerModeSelect.class);
				((StopFig) fig(saved, StopFig.class)).setStatus(status(saved, "Approved"));
				// The XML leaves the lambda through a one-slot array, since the lambda can only
				// capture effectively final locals.
				xml[0] = saved.getDrawingMediator().getXML(false);
			});
			receiving[0] = newDrawing();
			onEdt(() -> {
				place(receiving[0], ActivityNode.class, 200, 200);
				tool(DesignerModeSelect.class);
				DesignerFrameListener frameListener = DesignerGlobals.getDesignerFrameListener();
				// as the activity's "load from file" does
				receiving[1] = DrawingFactory.createNewSubprocessDrawingPanel(frameListener, frameListener.getTree().getTreeNodeForProcess(
					((ProcessFig) fig(receiving[0], ProcessFig.class)).getProcess()), receiving[0], xml[0], false);
			});
			// String.valueOf turns a missing status into "null", so the assertion fails with a
			// message rather than throwing.
			assertEquals("Approved", String.valueOf(((StopFig) fig(receiving[1], StopFig.class)).getStatus()));
			// The timer's owner node must still carry exactly one expired-timer policy after
			// loading as a subprocess.
			assertEquals(1, ((TimerToolNode) fig(receiving[1], FigTimerTool.class).getOwner()).getTimerExpiredPolicies().size());
		} finally {
			close(saved);
			// Null when newDrawing threw before assigning it.
			if (receiving[0] != null) close(receiving[0]);
		}
	}

	private static void place(DrawingPanel panel, Class node, int x, int y) {
		tool(node);
		click(panel, x, y);
	}

	/** The points of the lines at the join bar, sorted. */
	private static String joinBarLines(DrawingPanel panel) {
		TreeSet lines = new TreeSet();
		// A TreeSet of the point lists' strings makes the result independent of the order
		// getFigEdges returns.
		for (Object edge : ((FigNode) fig(panel, JoinBarFig.class)).getFigEdges()) lines.add(Arrays.toString(((FigEdge) edge).getPoints()));
		return lines.toString();
	}

	/** The number of lines at each stop, by stop id. */
	private static String stopLines(DrawingPanel panel) {
		TreeMap lines = new TreeMap();
		// The TreeMap sorts by stop meta object, so two panels with the same stops give the same
		// string whatever the figure order.
		for (Object f : figs(panel)) if (f instanceof StopFig) lines.put(((StopFig) f).getMetaObject(), ((FigNode) f).getFigEdges().size());
		return lines.toString();
	}

	/** The status with the label of the drawing's root process. */
	private static Status status(DrawingPanel panel, String label) throws Exception {
		// Each status id of the root process is resolved through the drawing's mediation map; the
		// first with the given label wins, and null is returned when none matches.
		Map map = panel.getDrawingMediator().getProcessMediationMap();
		for (Object id : panel.getDrawingMediator().getProcessTree().getRootProcess().getStatuses()) {
			Status status = (Status) ((BPMObjectId) id).dereference(Status.class, map);
			if (status.getLabel().equals(label)) return status;
		}
		return null;
	}

	private static void connect(DrawingPanel panel, int x1, int y1, int x2, int y2) {
		// Selecting the connection tool first makes the drag draw a line between the figures under
		// its two ends.
		tool(ConnectionNode.class);
		drag(panel, x1, y1, x2, y2);
	}
}
