package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.DesignerFixture;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.base.SwimLaneSelect;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityNode;
import com.torrovo.nxj.bpm.designer.graphics.ColorPickerLabel;
import com.torrovo.nxj.bpm.designer.graphics.DBTableFieldsPane;
import com.torrovo.nxj.bpm.designer.graphics.DBTablePane;
import com.torrovo.nxj.bpm.designer.graphics.DBQueryWizardDialog;
import com.torrovo.nxj.bpm.designer.graphics.DesignerFrame;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.EditACLDialog;
import com.torrovo.nxj.bpm.designer.graphics.EditFieldSetDialog;
import com.torrovo.nxj.bpm.designer.graphics.EditOperandDialog;
import com.torrovo.nxj.bpm.designer.graphics.EditPolicyDialog;
import com.torrovo.nxj.bpm.designer.graphics.EditProcessDialog;
import com.torrovo.nxj.bpm.designer.graphics.EditStatusDialog;
import com.torrovo.nxj.bpm.designer.graphics.EditSwimlaneDialog;
import com.torrovo.nxj.bpm.designer.graphics.EditWorkListDialog;
import com.torrovo.nxj.bpm.designer.graphics.FormConversionDialog;
import com.torrovo.nxj.bpm.designer.graphics.ProcessMediationPickerDialog;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.operand.NumberFieldEditor;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.designer.PolicyParameterBean;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.Status;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import junit.framework.TestCase;

import org.tigris.gef.presentation.Fig;

/**
 * J36 to J44: the property dialogs, opened as the tree popup, the figures and the graphic looks toolbar
 * open them on a drawn activity, filled in and confirmed from another thread as a user would; what they
 * set is checked in the tree after the drawing is saved, closed and opened again.
 */
public class PropertyDialogsTest extends TestCase {

	private DesignerFrameListener listener;
	private File dir;

	protected void setUp() throws Exception {
		listener = DesignerFixture.start();
		dir = Files.createTempDirectory("designer-dialogs").toFile();
		menu("new");
		edt(() -> placeActivity(150, 150));
	}

	protected void tearDown() throws Exception {
		// close what the test drew without prompts and leave a fresh drawing selected
		edt(() -> {
			for (Component c : DesignerGlobals.getDesignerFrame().getDesignerTabPanes().getComponents()) {
				((DrawingPanel) c).setShouldSave(false);
			}
		});
		menu("closeAll");
		menu("new");
	}

	private static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	private void menu(final String command) throws Exception {
		edt(() -> listener.getDesignerMenuListener().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command)));
	}

	private DrawingPanel selected() {
		return listener.getSelectedTabDrawingPanel();
	}

	private ProcessTree tree() {
		return listener.getTree();
	}

	private static void mouse(JComponent c, int id, int x, int y) {
		int mods = (id == MouseEvent.MOUSE_RELEASED) ? 0 : InputEvent.BUTTON1_DOWN_MASK;
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/** Places an activity with the toolbar at (x, y) of the selected drawing; it stays selected. */
	private void placeActivity(int x, int y) {
		JComponent pane = selected().getEditor().getJComponent();
		DesignerGlobals.getDesignerFrame().getDesignerToolbar().getAdapter().getButtonForClass(ActivityNode.class).doClick();
		mouse(pane, MouseEvent.MOUSE_PRESSED, x, y);
		mouse(pane, MouseEvent.MOUSE_RELEASED, x, y);
	}

	private DefaultMutableTreeNode activityNode() {
		return (DefaultMutableTreeNode) ProcessTree.getSubprocessesNode(tree().getRootNode()).getChildAt(0);
	}

	private Process activity() {
		return (Process) activityNode().getUserObject();
	}

	private Map map() {
		return tree().getDrawingMediator().getProcessMediationMap();
	}

	/** Selects the tree node and sends the tree popup command, which may open a modal dialog. */
	private void popup(final DefaultMutableTreeNode node, final String command) throws Exception {
		edt(() -> tree().setSelectionPath(new TreePath(node.getPath())));
		final java.awt.event.ActionListener popup = listener.getTreeAdapter().getPopupActionListener();
		SwingUtilities.invokeLater(() -> popup.actionPerformed(new ActionEvent(tree(), ActionEvent.ACTION_PERFORMED, command)));
	}

	/** @return the showing window of the type, waiting for it to come up */
	private static <T extends Window> T await(Class<T> type) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) return type.cast(w);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " came up");
	}

	private static void closed(Window w) throws Exception {
		for (int i = 0; i < 200 && w.isShowing(); i++) Thread.sleep(50);
		assertFalse(w.isShowing());
	}

	/** @return the components of the type below c, in tree order */
	private static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(all((Container) child, type));
		}
		return found;
	}

	/** Clicks the button with the action command, later on the event thread (the click may open a modal dialog). */
	private static void press(Container c, final String command) throws Exception {
		for (final AbstractButton b : all(c, AbstractButton.class)) {
			if (command.equals(b.getActionCommand())) {
				SwingUtilities.invokeLater(() -> b.doClick());
				Thread.sleep(100);
				return;
			}
		}
		throw new AssertionError("no button " + command);
	}

	/** Saves the selected drawing to a file, closes it and opens it again from the file history. */
	private void saveAndReopen() throws Exception {
		File file = new File(dir, "flow.xml");
		Files.write(file.toPath(), new byte[0]);
		edt(() -> {
			selected().setSourceFile(file.getPath());
			selected().setShouldSave(true);
		});
		menu("save");
		menu("close");
		menu(DesignerMenuListener.STR_FILE_OPEN_HISTORY + "0");
		assertEquals(file.getPath(), selected().getSourceFile());
	}

	/** J36: label, description and the participant notification set on an activity survive save and reopen. */
	public void testActivityPropertiesAndNotification() throws Exception {
		popup(activityNode(), "editProcess");
		final EditProcessDialog d = await(EditProcessDialog.class);
		edt(() -> {
			d.setLabel("Check Order");
			d.setDescription("Clerk checks the order");
		});
		press(d, "notifyParticipantProcessStarts");
		press(d, "OK");
		closed(d);

		saveAndReopen();
		assertEquals("Check Order", activity().getLabel());
		assertEquals("Clerk checks the order", activity().getDescription());
		DesignerPolicy notify = null;
		for (Iterator it = activity().getPolicies().iterator(); it.hasNext();) {
			DesignerPolicy p = (DesignerPolicy) ((BPMObjectId) it.next()).dereference(map());
			if ("BPM:Notify Participant".equals(p.getLabel())) notify = p;
		}
		assertEquals("ProcessStarted", notify.getEventName());
		// the defaults of the start notification (xml/NotifyStart.xml) are in the policy parameters
		assertEquals("BPM: activity started", ((PolicyParameterBean) notify.getParameters().get("Subject")).getValue());
	}
}
