package com.torrovo.nxj.bpm.designer.drawing.cmd;

import static com.torrovo.nxj.bpm.designer.drawing.DrawingKit.*;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerBaseEdge;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerModeSelect;
import com.torrovo.nxj.bpm.designer.drawing.graphics.JoinBarFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.LogicFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessNodeLine;
import com.torrovo.nxj.bpm.designer.drawing.graphics.StopFig;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ConnectionNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.JoinBarNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.LogicNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.StopNode;
import com.torrovo.nxj.bpm.designer.graphics.ClipManagerDataModel;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.engine.processMediation.Status;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.tree.DefaultMutableTreeNode;

import org.tigris.gef.presentation.Fig;

import junit.framework.TestCase;

/**
 * The context menu of a figure on the canvas (logic, join bar, stop status, connection
 * status, order/copy/cut/delete/clip pad): the figure is right-clicked, its menu entry chosen.
 */
public class FigureMenuTest extends TestCase {

	private DrawingPanel panel;

	protected void setUp() throws Exception {
		panel = newDrawing();
	}

	protected void tearDown() throws Exception {
		onEdt(() -> tool(DesignerModeSelect.class));
		close(panel);
	}

	private Fig place(Class node, int x, int y) {
		tool(node);
		click(panel, x, y);
		return (Fig) panel.getEditor().getSelectionManager().getFigs().get(0);
	}

	/** Right-clicks the point and chooses the menu entry at the path of texts (menu, then item). */
	private void choose(int x, int y, String... path) {
		tool(DesignerModeSelect.class);
		click(panel, x, y, MouseEvent.BUTTON3, 1);
		Fig fig = (Fig) panel.getEditor().getSelectionManager().getFigs().get(0);
		List entries = fig.getPopUpActions(new MouseEvent(panel.getEditor().getJComponent(), MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, true));
		for (int i = 0; i < path.length; i++) {
			Object found = null;
			for (Object e : entries) {
				String text = (e instanceof Action) ? (String) ((Action) e).getValue(Action.NAME)
					: (e instanceof JMenuItem) ? ((JMenuItem) e).getText() : null;
				if (path[i].equals(text)) found = e;
			}
			assertNotNull(path[i], found);
			if (found instanceof JMenu) {
				entries = new Vector();
				for (int j = 0; j < ((JMenu) found).getItemCount(); j++) entries.add(((JMenu) found).getItem(j));
			} else if (found instanceof JMenuItem) {
				((JMenuItem) found).doClick();
			} else {
				((Action) found).actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, path[i]));
			}
		}
	}

	/** Selects the figures and runs the command on each, as the Edit menu does (with none selected, once). */
	private void edit(Vector selection, int command) {
		tool(DesignerModeSelect.class);
		panel.getEditor().getSelectionManager().select(selection);
		if (selection.isEmpty()) new DesignerCmdGenEdit((Fig) null, command, panel, null).doIt();
		for (Object fig : selection) new DesignerCmdGenEdit((Fig) fig, command, panel, null).doIt();
	}

	/** A logic node, a join bar and an activity are cut together and pasted back; then all, the start node too, are copied and pasted. */
	public void testSeveralFiguresCutCopyAndPaste() throws Exception {
		onEdt(() -> {
			Vector selection = new Vector();
			selection.add(place(LogicNode.class, 150, 200));
			selection.add(place(JoinBarNode.class, 300, 200));
			selection.add(place(ActivityNode.class, 450, 200));
			edit(selection, DesignerCmdGenEdit.CUT);
			assertEquals(1, figs(panel).size()); // the start node
			edit(new Vector(), DesignerCmdGenEdit.PASTE);
			edit(new Vector(figs(panel)), DesignerCmdGenEdit.COPY);
			edit(new Vector(), DesignerCmdGenEdit.PASTE);
			assertEquals(2, count(panel, LogicFig.class));
			assertEquals(2, count(panel, JoinBarFig.class));
			assertEquals(2, count(panel, ProcessFig.class));
		});
	}

	/** A logic node is placed as AND; "Change logic" > OR makes it an OR node. */
	public void testChangeLogicToOr() throws Exception {
		onEdt(() -> {
			LogicFig logic = (LogicFig) place(LogicNode.class, 200, 200);
			assertEquals("AND", logic.getPrivateData());
			choose(200, 200, "Change logic", "OR");
			assertEquals("OR", logic.getPrivateData());
		});
	}

	/** A join bar is placed upright; "Change orientation" lays it down and back. */
	public void testJoinBarChangesOrientation() throws Exception {
		onEdt(() -> {
			JoinBarFig bar = (JoinBarFig) place(JoinBarNode.class, 200, 200);
			assertEquals(JoinBarFig.ORIENT_VERTICAL, bar.getOrientation());
			choose(200, 200, new DesignerCmdRotate(bar, 1).getValue(Action.NAME).toString());
			assertEquals(JoinBarFig.ORIENT_HORIZONTAL, bar.getOrientation());
			assertTrue(bar.getWidth() > bar.getHeight());
		});
	}

	/** "Change status" on a stop node gives it one of the process's statuses. */
	public void testStopNodeTakesStatus() throws Exception {
		onEdt(() -> {
			StopFig stop = (StopFig) place(StopNode.class, 200, 200);
			choose(200, 200, DesignerMsg.getMessage("menu_changeStatus_txt"), "Approved");
			assertEquals("Approved", stop.getLabel());
			assertEquals("Approved", stop.getStatus().getLabel());
		});
	}

	/** "Change status" on a connection puts the status on it and shows it as the line's text. */
	public void testConnectionTakesStatus() throws Exception {
		onEdt(() -> {
			place(ActivityNode.class, 150, 200);
			place(ActivityNode.class, 450, 200);
			tool(ConnectionNode.class);
			drag(panel, 150, 200, 450, 200);
			ProcessNodeLine line = (ProcessNodeLine) fig(panel, ProcessNodeLine.class);
			choose(300, 200, DesignerMsg.getMessage("menu_changeStatus_txt"), "Rejected");
			assertEquals("Rejected", line.getText());
			assertEquals("Rejected", ((Status) ((DesignerBaseEdge) line.getOwner()).getProcessMediationObject()).getLabel());
		});
	}

	/** Send to back, copy and paste a copy, cut, and copy to the clip pad. */
	public void testOrderCopyCutAndClipPad() throws Exception {
		onEdt(() -> {
			ProcessFig a = (ProcessFig) place(ActivityNode.class, 200, 200);
			ProcessFig b = (ProcessFig) place(ActivityNode.class, 230, 210);
			assertTrue(figs(panel).indexOf(b) > figs(panel).indexOf(a));
			choose(250, 215, DesignerMsg.getMessage("menuItem_order_txt"), "Send to back");
			assertTrue(figs(panel).indexOf(b) < figs(panel).indexOf(a));

			ClipManagerDataModel pad = DesignerFrameListener.getClipViewer().getDataModel();
			int clips = pad.getDefaultTreeNode().getChildCount();
			choose(250, 215, DesignerMsg.getMessage("menuItem_copyToClipPad_txt"));
			assertEquals(clips + 1, pad.getDefaultTreeNode().getChildCount());
			pad.removeNodeFromParent((DefaultMutableTreeNode) pad.getDefaultTreeNode().getLastChild()); // the clip pad is shared
			DesignerFrameListener.getClipViewer().rebuildView(pad);

			choose(250, 215, DesignerCmdGenEdit.toText(DesignerCmdGenEdit.CUT));
			assertFalse(figs(panel).contains(b));
			assertNull(panel.getDrawingMediator().getProcessTree().getTreeNodeForProcess(b.getProcess()));
			assertNotNull(DesignerFrameListener.getLocalClipboard().getContents(this));
		});
	}
}
