/*
 * Exercises the canvas tools of a new drawing by pressing toolbar buttons and feeding mouse events
 * to the current editor through DrawingKit. Each test gets its own drawing from setUp, which
 * tearDown closes again, and runs all its steps on the event thread. Placing an activity is
 * checked against the layer and the process tree. Select, move, corner resize, rubber band and
 * hand-tool panning are checked by selection size, location, size and viewport position. The
 * connection tool is checked by a line's two ends and by a start figure that refuses incoming
 * lines but accepts outgoing ones.
 */
package com.torrovo.nxj.bpm.designer.drawing.base;

import static com.torrovo.nxj.bpm.designer.drawing.DrawingKit.*;

import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessNodeLine;
import com.torrovo.nxj.bpm.designer.drawing.graphics.StartFig;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ConnectionNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.StartNode;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JViewport;
import javax.swing.tree.DefaultMutableTreeNode;

import junit.framework.TestCase;

/** Drawing on the canvas with the toolbar and the mouse: select/move/resize/rubber band/pan, place, connect. */
public class CanvasModesTest extends TestCase {

	/**
	 * A new, empty drawing for each test; it already holds one start figure, which the rubber-band
	 * count relies on.
	 */
	private DrawingPanel panel;

	protected void setUp() throws Exception {
		panel = newDrawing();
	}

	protected void tearDown() throws Exception {
		close(panel);
	}

	/**
	 * Relies on the placed figure being the first entry in the selection right after the click.
	 */
	private ProcessFig placeActivity(int x, int y) {
		tool(ActivityNode.class);
		click(panel, x, y);
		return (ProcessFig) panel.getEditor().getSelectionManager().getFigs().get(0);
	}

	/** The Activity tool and a click place an activity figure with its process in the tree under Subprocesses. */
	public void testActivityToolPlacesActivityWithProcess() throws Exception {
		onEdt(() -> {
			ProcessFig fig = placeActivity(200, 150);
			assertTrue(figs(panel).contains(fig));
			assertTrue(fig.getBounds().contains(200, 150));
			// The fig's process is looked up in the drawing's own process tree.
			DefaultMutableTreeNode node = panel.getDrawingMediator().getProcessTree().getTreeNodeForProcess(fig.getProcess());
			assertEquals(fig.getProcess().getLabel(), node.toString());
			// The tree node's parent is a group node, and its grandparent holds the root process.
			assertEquals(panel.getDrawingMediator().getProcessTree().getRootProcess(), ((DefaultMutableTreeNode) node.getParent().getParent()).getUserObject());
			assertTrue(panel.isSavingRequired());
		});
	}

	/** Select, move, resize by the corner handle, rubber-band select and pan with the hand tool. */
	public void testSelectMoveResizeRubberBandAndPan() throws Exception {
		onEdt(() -> {
			ProcessFig a = placeActivity(150, 150);
			ProcessFig b = placeActivity(400, 150);
			tool(DesignerModeSelect.class);
			click(panel, 400, 150);
			assertEquals(1, panel.getEditor().getSelectionManager().getFigs().size());
			assertSame(b, panel.getEditor().getSelectionManager().getFigs().get(0));

			Rectangle before = a.getBounds();
			// Pressing inside a and dragging by (50, 40) moves it by exactly that offset.
			drag(panel, 150, 150, 200, 190);
			assertEquals(new Point(before.x + 50, before.y + 40), a.getLocation());

			Rectangle r = a.getBounds();
			// Dragging the bottom-right corner handle by (30, 20) grows the width and height by
			// exactly that.
			drag(panel, r.x + r.width, r.y + r.height, r.x + r.width + 30, r.y + r.height + 20);
			assertEquals(r.width + 30, a.getWidth());
			assertEquals(r.height + 20, a.getHeight());

			drag(panel, 20, 20, 600, 400); // the start figure and both activities
			assertEquals(3, panel.getEditor().getSelectionManager().getFigs().size());

			// The canvas's parent is a JViewport; the view is moved to (100, 100) first so that a
			// change can be seen.
			JViewport view = (JViewport) panel.getEditor().getJComponent().getParent();
			view.setViewPosition(new Point(100, 100));
			tool(DesignerModeDragScroll.class);
			// The drag goes 40 left and 30 up.
			drag(panel, 400, 300, 360, 270);
			Point moved = view.getViewPosition();
			assertTrue(moved.toString(), moved.x > 100 && moved.y > 100); // dragging up-left shows what lies right-below
			tool(DesignerModeSelect.class);
		});
	}

	/** Dragging from one figure's port to another's connects them; a connection into the start node is refused. */
	public void testConnectionToolConnectsAndRefusesIntoStart() throws Exception {
		onEdt(() -> {
			// A second start figure is added by hand at (40, 40), away from where the activities
			// go.
			final StartFig start = new StartNode().getStartFig();
			panel.getEditor().add(start);
			start.setLocation(40, 40);
			ProcessFig a = placeActivity(150, 250);
			ProcessFig b = placeActivity(400, 250);

			tool(ConnectionNode.class);
			drag(panel, 150, 250, 400, 250);
			assertEquals(1, count(panel, ProcessNodeLine.class));
			ProcessNodeLine line = (ProcessNodeLine) fig(panel, ProcessNodeLine.class);
			assertSame(a, line.getSourceFigNode());
			assertSame(b, line.getDestFigNode());

			tool(DesignerModeSelect.class); // moving a figure re-routes its connection
			Point end = line.getLastPoint();
			drag(panel, 400, 250, 400, 350);
			// The line's end must follow b down by more than 80 of its 100-pixel move.
			assertTrue(line.getLastPoint().y > end.y + 80);

			tool(ConnectionNode.class);
			// From b, now at (400, 350), into the start figure's centre: the line is refused and
			// start keeps no lines.
			drag(panel, 400, 350, start.center().x, start.center().y);
			assertEquals(0, start.getFigEdges().size());

			tool(ConnectionNode.class);
			// Going out of the start figure into a is accepted, which gives it its first line.
			drag(panel, start.center().x, start.center().y, 150, 250);
			assertEquals(1, start.getFigEdges().size());
			tool(DesignerModeSelect.class);
		});
	}
}
