/*
 * These tests drive the Designer's process tree with real Swing events and check the tree, the
 * process model and the drawing against each other. Nodes are placed by clicking a toolbar tool
 * and then dispatching a mouse press and release into the drawing editor. Tree nodes are selected
 * by setting a selection path, and copy and paste are sent as Ctrl key releases on the tree. Popup
 * commands that open a modal option pane go through answerCommand, whose helper thread reads the
 * pane's message and answers it. Each test calls newDrawing first, because every helper asks the
 * shared listener for the current tree and drawing panel.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import static com.torrovo.nxj.bpm.designer.drawing.DrawingKit.find;
import static com.torrovo.nxj.bpm.designer.drawing.DrawingKit.newDrawing;
import static com.torrovo.nxj.bpm.designer.drawing.DrawingKit.onEdt;

import com.torrovo.nxj.bpm.designer.DesignerFixture;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.FigDecisionNode;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerOperand;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.Status;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import junit.framework.TestCase;

/** The process tree as the Designer joins it: delete a subprocess, keys and clipboard between processes and drawings. */
public class TreePopupListenerTest extends TestCase {

	/**
	 * Handed out by DesignerFixture.start; the helpers read the current tree and selected drawing
	 * panel from it at call time, so after newDrawing they act on the new drawing.
	 */
	private DesignerFrameListener listener;

	protected void setUp() throws Exception {
		listener = DesignerFixture.start();
	}

	/** Picks the toolbar tool for the node class and clicks the drawing at x, y. */
	private void place(final Class nodeClass, final int x, final int y) throws Exception {
		onEdt(() -> {
			// Clicking the toolbar button arms the creation tool for nodeClass; the click on the
			// editor that follows places one node, which the tree then shows as a subprocess.
			DesignerGlobals.getDesignerFrame().getDesignerToolbar().getAdapter().getButtonForClass(nodeClass).doClick();
			JComponent pane = listener.getSelectedTabDrawingPanel().getEditor().getJComponent();
			// Press then release at the same point, with click count 1, make one left click on the
			// editor's component.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
				pane.dispatchEvent(new MouseEvent(pane, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
					x, y, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	private void select(DefaultMutableTreeNode node) {
		// The path runs from the tree root down to node, so any node can be selected directly
		// without expanding its parents first.
		listener.getTree().setSelectionPath(new TreePath(node.getPath()));
	}

	/** Ctrl plus the key, released on the current process tree (the tree acts on key release). */
	private void ctrlKey(final int keyCode) throws Exception {
		onEdt(() -> {
			ProcessTree tree = listener.getTree();
			// Only KEY_RELEASED is sent, and the tree is looked up inside the block, so after
			// newDrawing the keys reach the new drawing's tree.
			tree.dispatchEvent(new KeyEvent(tree, KeyEvent.KEY_RELEASED, System.currentTimeMillis(),
				InputEvent.CTRL_DOWN_MASK, keyCode, KeyEvent.CHAR_UNDEFINED));
		});
	}

	/**
	 * Runs the tree popup command on the EDT and answers the option pane it shows with the value;
	 * returns the pane's message. An exception thrown by the command fails the test.
	 */
	private String answerCommand(final String command, final int answer) throws Exception {
		// A one-element array lets the helper thread hand the message back, since the lambda may
		// only capture effectively final locals.
		final String[] message = new String[1];
		// Polls at most 100 times, 100 ms apart, for about ten seconds, and stops after the first
		// pane it finds; if no pane shows up, message[0] stays null and the method returns null.
		Thread closer = new Thread(() -> {
			for (int i = 0; i < 100 && message[0] == null; i++) {
				for (Window w : Window.getWindows()) {
					// Only showing windows are searched, so a dialog left over from an earlier
					// command is not answered again.
					final JOptionPane pane = w.isShowing() ? (JOptionPane) find(w, JOptionPane.class, null) : null;
					if (pane != null && message[0] == null) {
						message[0] = String.valueOf(pane.getMessage());
						// Setting the pane's value on the EDT closes its dialog with that option,
						// which lets the blocked command go on.
						SwingUtilities.invokeLater(() -> pane.setValue(Integer.valueOf(answer)));
					}
				}
				try { Thread.sleep(100); } catch (InterruptedException e) { return; }
			}
		});
		// Started before the command because the command waits in the modal dialog on the EDT and
		// would not return until something answers it.
		closer.start();
		final TreePopupListener popup = (TreePopupListener) listener.getTreeAdapter().getPopupActionListener();
		onEdt(() -> popup.actionPerformed(new ActionEvent(listener.getTree(), ActionEvent.ACTION_PERFORMED, command)));
		// Joining ensures the closer has finished writing message[0] before it is read here.
		closer.join();
		return message[0];
	}

	private int processFigs(DrawingPanel panel) {
		int n = 0;
		// Counts only ProcessFig figures on the active layer, so connections and other figures do
		// not affect the count.
		for (Object fig : panel.getEditor().getLayerManager().getActiveLayer().getContents()) {
			if (fig instanceof ProcessFig) n++;
		}
		return n;
	}

	/** Asserts that each subprocess has the count of statuses and lists each of them under the status's own id. */
	private void assertOwnStatuses(ProcessTree tree, DefaultMutableTreeNode subprocesses, int count) {
		// For every subprocess, the Statuses folder must hold exactly count children, and each
		// child's id must be among the ids that the subprocess's own Process lists.
		for (int i = 0; i < subprocesses.getChildCount(); i++) {
			DefaultMutableTreeNode sub = (DefaultMutableTreeNode) subprocesses.getChildAt(i);
			DefaultMutableTreeNode statuses = tree.getStatusesNode(sub);
			assertEquals(count, statuses.getChildCount());
			for (int j = 0; j < count; j++) {
				Status status = (Status) ((DefaultMutableTreeNode) statuses.getChildAt(j)).getUserObject();
				// The status label serves as the failure message, so a failing check names the
				// status.
				assertTrue(status.getLabel(), ((Process) sub.getUserObject()).getStatuses().contains(new BPMObjectId(status.getId())));
			}
		}
	}

	/** The root is refused with its message; a decision and an activity are deleted from the tree after confirmation. */
	public void testDeleteSubprocessesFromTreeAndRootRefused() throws Exception {
		newDrawing();
		// An activity and a decision are placed 200 pixels apart, giving two subprocesses under
		// the root.
		place(ActivityNode.class, 150, 150);
		place(FigDecisionNode.class, 350, 150);
		final ProcessTree tree = listener.getTree();
		final DrawingPanel panel = listener.getSelectedTabDrawingPanel();
		final DefaultMutableTreeNode subprocesses = ProcessTree.getSubprocessesNode(tree.getRootNode());
		assertEquals(2, subprocesses.getChildCount());

		onEdt(() -> select(tree.getRootNode()));
		// The refusal is a plain message pane, so any answer closes it; the root stays the model's
		// root.
		String refused = answerCommand("deleteProcess", JOptionPane.OK_OPTION);
		assertEquals(DesignerMsg.getMessage("NoRootDeletion_fmt", new Object[] {DesignerMsg.getMessage("process_txt")}), refused);
		assertSame(tree.getRootNode(), tree.getModel().getRoot());

		// Always deletes the first child; left is the count expected afterwards, 1 and then 0.
		// YES_OPTION answers the confirmation, and assertNotNull only checks that a pane was
		// shown.
		for (int left = 1; left >= 0; left--) {
			final DefaultMutableTreeNode node = (DefaultMutableTreeNode) subprocesses.getChildAt(0);
			onEdt(() -> select(node));
			assertNotNull(answerCommand("deleteProcess", JOptionPane.YES_OPTION));
			assertEquals(left, subprocesses.getChildCount());
			assertNull(node.getParent());
			assertEquals(left, tree.getRootProcess().getSubprocesses().size());
		}
		// Deleting the subprocesses from the tree also removed both of their figures from the
		// drawing.
		assertEquals(0, processFigs(panel));
	}

	/** Ctrl+C/Ctrl+V in a new drawing's tree copy an operand into a subprocess, then the subprocess into another drawing. */
	public void testKeysCopyOperandIntoSubprocessAndSubprocessIntoAnotherDrawing() throws Exception {
		newDrawing();
		place(ActivityNode.class, 150, 150);
		final ProcessTree tree = listener.getTree();
		final DefaultMutableTreeNode root = tree.getRootNode();
		final DefaultMutableTreeNode operand = (DefaultMutableTreeNode) tree.getOperandsNode(root).getChildAt(1); // Title, Short Text
		final DefaultMutableTreeNode sub = (DefaultMutableTreeNode) ProcessTree.getSubprocessesNode(root).getChildAt(0);
		final String operandLabel = ((com.torrovo.nxj.bpm.engine.processMediation.Operand) operand.getUserObject()).getLabel();
		((DesignerOperand) operand.getUserObject()).putAttribute("operandParameters",
			"<parameters><param name=\"maxLength\"><value>12</value></param></parameters>");

		onEdt(() -> select(operand));
		ctrlKey(KeyEvent.VK_C);
		onEdt(() -> select(tree.getOperandsNode(sub)));
		// The new subprocess has no operands yet, so the pasted operand is the first child of its
		// Operands folder.
		ctrlKey(KeyEvent.VK_V);
		DefaultMutableTreeNode pasted = (DefaultMutableTreeNode) tree.getOperandsNode(sub).getChildAt(0);
		assertEquals(operandLabel, ((com.torrovo.nxj.bpm.engine.processMediation.Operand) pasted.getUserObject()).getLabel());

		final String subLabel = ((Process) sub.getUserObject()).getLabel();
		onEdt(() -> select(sub));
		ctrlKey(KeyEvent.VK_C);
		// The copy is made in one drawing and pasted in another, so the clipboard must outlast the
		// change of drawing.
		newDrawing();
		final ProcessTree otherTree = listener.getTree();
		assertNotSame(tree, otherTree);
		onEdt(() -> select(ProcessTree.getSubprocessesNode(otherTree.getRootNode())));
		ctrlKey(KeyEvent.VK_V);
		DefaultMutableTreeNode copy = (DefaultMutableTreeNode) ProcessTree.getSubprocessesNode(otherTree.getRootNode()).getChildAt(0);
		assertEquals(subLabel, ((Process) copy.getUserObject()).getLabel());
		// The copied subprocess brings along the operand that was pasted into it earlier.
		DesignerOperand copiedOperand = (DesignerOperand) ((DefaultMutableTreeNode) otherTree.getOperandsNode(copy).getChildAt(0)).getUserObject();
		assertEquals(operandLabel, copiedOperand.getLabel());
		// the copies keep the operand's own parameter value, and the type's template keeps its default
		assertEquals("12", DesignerOperand.buildParametersMap(copiedOperand.getAttribute("operandParameters")).get("maxLength"));
		// The template's parameters are converted to XML and parsed by the same buildParametersMap
		// as the copy's attribute, so both values are read the same way.
		assertEquals("80", DesignerOperand.buildParametersMap(DesignerOperand.convertParametersToXML(
			((DesignerOperand) ResourceLoader.getPredefinedDesignerOperands().get("Short Text")).getParameters())).get("maxLength"));
		// The paste into the new drawing also added one figure for the copied subprocess.
		assertEquals(1, processFigs(listener.getSelectedTabDrawingPanel()));
	}

	/** Pasting onto a sibling with the copied label is refused with the label message, and the target keeps its own label. */
	public void testPasteOfSiblingsLabelRefused() throws Exception {
		newDrawing();
		place(ActivityNode.class, 150, 150);
		place(ActivityNode.class, 350, 150);
		final ProcessTree tree = listener.getTree();
		final DefaultMutableTreeNode subprocesses = ProcessTree.getSubprocessesNode(tree.getRootNode());
		final Process a = (Process) ((DefaultMutableTreeNode) subprocesses.getChildAt(0)).getUserObject();
		final Process b = (Process) ((DefaultMutableTreeNode) subprocesses.getChildAt(1)).getUserObject();
		final String bLabel = b.getLabel();
		// The different descriptions show whether a refused paste still overwrote fields of the
		// target.
		a.setDescription("copied");
		b.setDescription("own");

		onEdt(() -> select((DefaultMutableTreeNode) subprocesses.getChildAt(0)));
		ctrlKey(KeyEvent.VK_C);
		onEdt(() -> select((DefaultMutableTreeNode) subprocesses.getChildAt(1)));
		// The paste runs as the popup command "tree.paste", not as Ctrl+V, so that answerCommand
		// can answer the refusal pane.
		assertEquals(DesignerMsg.getMessage("LabelAlreadyExistsError_fmt", new Object[] {DesignerMsg.getMessage("subprocess_txt"), a.getLabel()}),
			answerCommand("tree.paste", JOptionPane.OK_OPTION));
		assertEquals(bLabel, b.getLabel());
		assertEquals("own", b.getDescription());

		final DefaultMutableTreeNode statuses = tree.getStatusesNode(tree.getRootNode());
		// The test relies on a new drawing's root having at least two statuses, at indexes 0 and
		// 1.
		final Status x = (Status) ((DefaultMutableTreeNode) statuses.getChildAt(0)).getUserObject();
		final Status y = (Status) ((DefaultMutableTreeNode) statuses.getChildAt(1)).getUserObject();
		final String yLabel = y.getLabel();
		onEdt(() -> select((DefaultMutableTreeNode) statuses.getChildAt(0)));
		ctrlKey(KeyEvent.VK_C);
		onEdt(() -> select((DefaultMutableTreeNode) statuses.getChildAt(1)));
		assertEquals(DesignerMsg.getMessage("LabelAlreadyExistsError_fmt", new Object[] {DesignerMsg.getMessage("status_txt"), x.getLabel()}),
			answerCommand("tree.paste", JOptionPane.OK_OPTION));
		assertEquals(yLabel, y.getLabel());
	}

	/** A status pasted onto the Subprocesses folder, and the Statuses folder pasted into each subprocess, give each subprocess statuses of its own. */
	public void testPastedStatusesAreEachSubprocessesOwn() throws Exception {
		newDrawing();
		place(ActivityNode.class, 150, 150);
		place(ActivityNode.class, 350, 150);
		final ProcessTree tree = listener.getTree();
		final DefaultMutableTreeNode statuses = tree.getStatusesNode(tree.getRootNode());
		final DefaultMutableTreeNode subprocesses = ProcessTree.getSubprocessesNode(tree.getRootNode());

		onEdt(() -> select((DefaultMutableTreeNode) statuses.getChildAt(0)));
		ctrlKey(KeyEvent.VK_C);
		onEdt(() -> select(subprocesses));
		// Pasting one status onto the Subprocesses folder gives each of the two subprocesses one
		// status.
		ctrlKey(KeyEvent.VK_V);
		assertOwnStatuses(tree, subprocesses, 1);

		// Copies the whole Statuses folder; each subprocess goes from 1 to 3 statuses, so the two
		// root statuses are added to each.
		onEdt(() -> select(statuses));
		ctrlKey(KeyEvent.VK_C);
		for (int i = 0; i < 2; i++) {
			final DefaultMutableTreeNode sub = (DefaultMutableTreeNode) subprocesses.getChildAt(i);
			onEdt(() -> select(sub));
			ctrlKey(KeyEvent.VK_V);
		}
		assertOwnStatuses(tree, subprocesses, 3);
	}
}
