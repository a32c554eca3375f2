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
import com.torrovo.nxj.bpm.designer.operand.ListEditor;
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import junit.framework.TestCase;

/**
 * The property dialogs, opened as the tree popup, the figures and the graphic looks toolbar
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

	/**
	 * Clicks the button with the action command, later on the event thread (the click may open a modal
	 * dialog), and waits until the click has been handled or a modal dialog it opened runs.
	 */
	private static void press(Container c, final String command) throws Exception {
		for (final AbstractButton b : all(c, AbstractButton.class)) {
			if (command.equals(b.getActionCommand())) {
				SwingUtilities.invokeLater(() -> b.doClick());
				edt(() -> {});
				return;
			}
		}
		throw new AssertionError("no button " + command);
	}

	/** @return the message of the showing option pane, which is then closed with OK */
	private static String answerOptionPane() throws Exception {
		return answerOptionPane(JOptionPane.OK_OPTION);
	}

	/** @return the message of the showing option pane, which is then closed with the answer */
	private static String answerOptionPane(final int answer) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				final List<JOptionPane> panes = w.isShowing() ? all(w, JOptionPane.class) : new ArrayList<JOptionPane>();
				if (!panes.isEmpty()) {
					SwingUtilities.invokeLater(() -> panes.get(0).setValue(Integer.valueOf(answer)));
					closed(w);
					return String.valueOf(panes.get(0).getMessage());
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no message came up");
	}

	/** Chooses the file in the file chooser that comes up. */
	private static void choose(final File file) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				final List<JFileChooser> choosers = w.isShowing() ? all(w, JFileChooser.class) : new ArrayList<JFileChooser>();
				if (!choosers.isEmpty()) {
					SwingUtilities.invokeLater(() -> {
						choosers.get(0).setSelectedFile(file);
						choosers.get(0).approveSelection();
					});
					closed(w);
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no file chooser came up");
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

	/** Label, description and the participant notification set on an activity survive save and reopen. */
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

	/** A new field set holding an operand, the instructions and "no transfer" of the work item form survive save and reopen. */
	public void testWorkItemFormWithNewFieldSet() throws Exception {
		popup(activityNode(), "editProcess");
		final EditProcessDialog d = await(EditProcessDialog.class);
		press(d, "operandDisplay");
		final EditWorkListDialog w = await(EditWorkListDialog.class);
		press(w, "newFields");
		final EditFieldSetDialog f = await(EditFieldSetDialog.class);
		edt(() -> {
			all(f, JTextField.class).get(0).setText("Order data");
			all(f, JList.class).get(0).setSelectedIndex(0);
		});
		press(f, "addOp");
		press(f, "dialog.worklist.ok");
		closed(f);
		edt(() -> {
			w.setInstructions("Check the order");
			w.setAllowTransfer(false);
		});
		press(w, "dialog.worklist.ok");
		closed(w);
		press(d, "OK");
		closed(d);
		// cut on the root process removes nothing, so the form keeps the root's operands
		String before = activity().getAttribute("operandDisplaySpecs");
		popup(tree().getRootNode(), "tree.cut");
		edt(() -> {});
		assertEquals(before, activity().getAttribute("operandDisplaySpecs"));

		saveAndReopen();
		String form = activity().getAttribute("workItemsForm");
		assertTrue(form, form.contains("allowTransfer=\"false\"") && form.contains("Check the order"));
		String specs = activity().getAttribute("operandDisplaySpecs");
		assertTrue(specs, specs.contains("name=\"Order data\"") && specs.contains("<label_path>"));
	}

	/** A new field set named as an existing template of all forms is not put in the form while its overwrite is declined, on OK and OK again, so Cancel leaves the form without it. */
	public void testNewFieldSetOverTemplateDeclinedNotInForm() throws Exception {
		popup(activityNode(), "editProcess");
		final EditProcessDialog d = await(EditProcessDialog.class);
		// the completion form makes the template, the work item form then a new field set of its name
		for (String form : new String[] { "editCompletionForm", "operandDisplay" }) {
			press(d, form);
			final EditWorkListDialog w = await(EditWorkListDialog.class);
			press(w, "newFields");
			final EditFieldSetDialog f = await(EditFieldSetDialog.class);
			edt(() -> {
				all(f, JTextField.class).get(0).setText("Order data");
				all(f, JCheckBox.class).get(0).setSelected(true);
			});
			press(f, "dialog.worklist.ok");
			if (form.equals("operandDisplay")) {
				answerOptionPane(JOptionPane.NO_OPTION);
				press(f, "dialog.worklist.ok");
				answerOptionPane(JOptionPane.NO_OPTION);
				assertTrue(f.isShowing());
				press(f, "dialog.worklist.cancel");
			}
			closed(f);
			press(w, "dialog.worklist.ok");
			closed(w);
		}
		press(d, "OK");
		closed(d);
		assertTrue(activity().getAttribute("completionForm.operandDisplaySpecs").contains("name=\"Order data\""));
		String specs = String.valueOf(activity().getAttribute("operandDisplaySpecs"));
		assertFalse(specs, specs.contains("Order data"));
	}

	/** Old form specifications are dropped from every process when the start form is converted "in all processes". */
	public void testLegacyFormSpecsConvertedInAllProcesses() throws Exception {
		edt(() -> {
			tree().getRootProcess().putAttribute("Portal: Start Form", "<form/>");
			activity().putAttribute("Portal: Activity Template", "<template/>");
		});
		popup(tree().getRootNode(), "editProcess");
		final EditProcessDialog d = await(EditProcessDialog.class);
		press(d, "editStartForm");
		final FormConversionDialog c = await(FormConversionDialog.class);
		edt(() -> all(c, JRadioButton.class).get(3).doClick());
		press(c, "btn.ok");
		closed(c);
		final EditWorkListDialog w = await(EditWorkListDialog.class);
		press(w, "dialog.worklist.ok");
		closed(w);
		press(d, "OK");
		closed(d);

		saveAndReopen();
		assertNull(tree().getRootProcess().getAttribute("Portal: Start Form"));
		assertNull(activity().getAttribute("Portal: Activity Template"));
		assertNotNull(tree().getRootProcess().getAttribute("workItemsForm"));
	}

	/** Fill colour, line width, font size and an image set on the selected activity from the graphic looks toolbar survive save and reopen. */
	public void testGraphicLooksOnSelectedActivity() throws Exception {
		final Container looks = (Container) DesignerFrame.getGraphicLooksComponent();
		File image = new File(dir, "icon.png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", image);
		edt(() -> {
			for (ColorPickerLabel label : all(looks, ColorPickerLabel.class)) {
				if (label.getPartToColor() == 0) {
					// a press left of the arrow applies the colour the label shows
					label.setCurrentColor(Color.YELLOW);
					mouse(label, MouseEvent.MOUSE_PRESSED, 2, 5);
				}
			}
			for (JComboBox combo : all(looks, JComboBox.class)) {
				if ("changeLineWidth".equals(combo.getActionCommand())) combo.setSelectedIndex(4);
				if ("changeFontSize".equals(combo.getActionCommand())) combo.setSelectedItem(combo.getItemAt(combo.getItemCount() - 1));
			}
		});
		press(looks, "selectImage");
		choose(image);
		final ProcessFig drawn = (ProcessFig) selected().getDrawingMediator().getFigFromMap(activity());
		float width = drawn.getLineThickness();
		int size = drawn.getFontSize();

		saveAndReopen();
		ProcessFig fig = (ProcessFig) selected().getDrawingMediator().getFigFromMap(activity());
		assertEquals(Color.YELLOW, fig.getFillColor());
		assertEquals(3.0f, width, 0f);
		assertEquals(width, fig.getLineThickness(), 0f);
		assertEquals(size, fig.getFontSize());
		assertTrue(fig.isUsingImage());
		assertEquals(File.separator + image.getName(), fig.getIconFilePath(dir));
	}

	/** A Number operand is refused with text as its value, then kept with a number and its type after save and reopen. */
	public void testNumberOperandRefusesText() throws Exception {
		popup(tree().getOperandsNode(activityNode()), "newOperand");
		final EditOperandDialog d = await(EditOperandDialog.class);
		edt(() -> {
			d.setLabel("Amount");
			d.setDataType("Number");
		});
		final JTextField[] value = new JTextField[1];
		edt(() -> {
			for (JTextField field : all(d, JTextField.class)) {
				if (value[0] == null && SwingUtilities.getAncestorOfClass(NumberFieldEditor.class, field) != null) value[0] = field;
			}
			value[0].setText("abc");
		});
		press(d, "OK");
		assertTrue(answerOptionPane().contains("not valid"));
		assertTrue(d.isShowing());
		edt(() -> value[0].setText("42"));
		press(d, "OK");
		closed(d);

		saveAndReopen();
		Operand amount = (Operand) ((BPMObjectId) activity().getOperands().iterator().next()).dereference(map());
		assertEquals("Amount", amount.getLabel());
		assertEquals("42", amount.getIndexValue());
		assertEquals("Number", amount.getAttribute("dataType"));
	}

	/** A List operand given a single item keeps it when the dialog's OK writes its parameters. */
	public void testListOperandKeepsItsOneItem() throws Exception {
		popup(tree().getOperandsNode(activityNode()), "newOperand");
		final EditOperandDialog d = await(EditOperandDialog.class);
		edt(() -> {
			d.setLabel("Single");
			d.setDataType("List");
			JTextField item = all(all(d, ListEditor.class).get(0), JTextField.class).get(0);
			item.setText("Only");
			item.postActionEvent();
		});
		press(d, "OK");
		closed(d);
		Operand single = (Operand) ((BPMObjectId) activity().getOperands().iterator().next()).dereference(map());
		assertTrue(single.getAttribute("operandParameters"), single.getAttribute("operandParameters").contains("<item>Only</item>"));
	}

	/** The query button of the operand dialog opens the database query wizard; Next and Back page through it, Finish closes it. */
	public void testQueryButtonPagesThroughTheWizard() throws Exception {
		popup(tree().getOperandsNode(tree().getRootNode()), "newOperand");
		final EditOperandDialog d = await(EditOperandDialog.class);
		press(d, "dbwizard");
		final DBQueryWizardDialog w = await(DBQueryWizardDialog.class);
		press(w, "nextPage");
		assertTrue(w.getCurrentPage() instanceof DBTablePane);
		press(w, "nextPage");
		assertTrue(w.getCurrentPage() instanceof DBTableFieldsPane);
		press(w, "previousPage");
		assertTrue(w.getCurrentPage() instanceof DBTablePane);
		press(w, "nextPage");
		press(w, "finish");
		closed(w);
		assertTrue(d.isShowing());
		press(d, "Cancel");
		closed(d);
	}

	/** A status of the activity, visible to it only, keeps its label, description and scope after save and reopen. */
	public void testStatusOfActivity() throws Exception {
		popup(tree().getStatusesNode(activityNode()), "newStatus");
		final EditStatusDialog d = await(EditStatusDialog.class);
		edt(() -> {
			d.setLabel("Checked");
			d.setDescription("The order was checked");
			d.setScope(false);
		});
		press(d, "OK");
		closed(d);

		saveAndReopen();
		Status status = (Status) ((BPMObjectId) activity().getStatuses().iterator().next()).dereference(map());
		assertEquals("Checked", status.getLabel());
		assertEquals("The order was checked", status.getDescription());
		assertFalse(status.getScope());
	}

	/** A predefined policy gets its operand parameter from the picker and its value typed in; both are in its script after save and reopen. */
	public void testPredefinedPolicyWithParameters() throws Exception {
		popup(tree().getPoliciesNode(activityNode()), "newPolicy");
		final EditPolicyDialog d = await(EditPolicyDialog.class);
		edt(() -> d.setPolicyType("SetOperandValue"));
		press(d, "Operand");
		final ProcessMediationPickerDialog picker = await(ProcessMediationPickerDialog.class);
		edt(() -> {
			JList list = all(picker, JList.class).get(0);
			for (int i = 0; i < list.getModel().getSize(); i++) {
				if (String.valueOf(list.getModel().getElementAt(i)).endsWith("/Title")) list.setSelectedIndex(i);
			}
		});
		press(picker, "OK");
		closed(picker);
		edt(() -> {
			for (AbstractButton b : all(d, AbstractButton.class)) {
				if ("Value".equals(b.getActionCommand())) all(b.getParent(), JTextField.class).get(0).setText("100");
			}
		});
		press(d, "OK");
		closed(d);

		saveAndReopen();
		DesignerPolicy policy = (DesignerPolicy) ((BPMObjectId) activity().getPolicies().iterator().next()).dereference(map());
		assertEquals("SetOperandValue", policy.getPolicyType());
		assertTrue(policy.getSourceCode(), policy.getSourceCode().contains("Title") && policy.getSourceCode().contains("\"100\""));
	}

	/** A status policy given a process but no status is refused with a message and its dialog stays open. */
	public void testStatusPolicyWithoutStatusRefused() throws Exception {
		popup(tree().getPoliciesNode(activityNode()), "newPolicy");
		final EditPolicyDialog d = await(EditPolicyDialog.class);
		edt(() -> d.setPolicyType("AddStatusToProcess"));
		press(d, "Process");
		final ProcessMediationPickerDialog picker = await(ProcessMediationPickerDialog.class);
		edt(() -> all(picker, JList.class).get(0).setSelectedIndex(0));
		press(picker, "OK");
		closed(picker);
		press(d, "OK");
		assertTrue(answerOptionPane().length() > 0);
		assertTrue(d.isShowing());
		press(d, "Cancel");
		closed(d);
	}

	/** A group actor with a filter on the activity, and the actor of a swimlane given to an activity placed in it, survive save and reopen. */
	public void testActorsOnActivityAndSwimlane() throws Exception {
		popup(ProcessTree.getACLNode(activityNode()), "newACE");
		final EditACLDialog a = await(EditACLDialog.class);
		edt(() -> {
			a.setType("Group");
			a.setName("clerks");
			a.setRole("Eligible Participant");
		});
		press(a, "useFilter");
		edt(() -> a.setFilterValue("Sales"));
		press(a, "OK");
		closed(a);
		popup(ProcessTree.getACLNode(activityNode()), "newACE");
		await(EditACLDialog.class);
		edt(() -> {
			a.setType("Group");
			a.setName("drivers");
			a.setRole("Eligible Participant");
		});
		press(a, "OK");
		closed(a);
		// the one dialog, shown for the actor with the filter and then for the one without, keeps neither's filter for the other
		for (int i = 0; i < 2; i++) {
			popup((DefaultMutableTreeNode) ProcessTree.getACLNode(activityNode()).getChildAt(i), "editACE");
			await(EditACLDialog.class);
			press(a, "OK");
			closed(a);
		}

		final SwimLaneFig[] lane = new SwimLaneFig[1];
		edt(() -> {
			JComponent pane = selected().getEditor().getJComponent();
			DesignerGlobals.getDesignerFrame().getDesignerToolbar().getAdapter().getButtonForClass(SwimLaneSelect.class).doClick();
			mouse(pane, MouseEvent.MOUSE_PRESSED, 100, 300);
			mouse(pane, MouseEvent.MOUSE_DRAGGED, 300, 400);
			mouse(pane, MouseEvent.MOUSE_DRAGGED, 600, 500);
			mouse(pane, MouseEvent.MOUSE_RELEASED, 600, 500);
			for (Object o : selected().getEditor().getLayerManager().getActiveLayer().getContents()) {
				if (o instanceof SwimLaneFig) lane[0] = (SwimLaneFig) o;
			}
		});
		SwingUtilities.invokeLater(() -> lane[0].doEdit(true));
		final EditSwimlaneDialog s = await(EditSwimlaneDialog.class);
		edt(() -> {
			s.setTypeValue("Group");
			s.setNameValue("managers");
		});
		press(s, "ok");
		closed(s);
		edt(() -> placeActivity(350, 400));

		saveAndReopen();
		List<String> actors = new ArrayList<String>();
		DefaultMutableTreeNode subprocesses = ProcessTree.getSubprocessesNode(tree().getRootNode());
		for (int i = 0; i < subprocesses.getChildCount(); i++) {
			Process p = (Process) ((DefaultMutableTreeNode) subprocesses.getChildAt(i)).getUserObject();
			for (Iterator it = p.getACL().iterator(); it.hasNext();) {
				ACE ace = (ACE) it.next();
				actors.add(p.getLabel() + ":" + ace.getType() + ":" + ace.getName() + ":" + ace.getRole() + ":" + ace.getFilterValue());
			}
		}
		java.util.Collections.sort(actors);
		assertEquals(3, actors.size());
		assertEquals("Process0:" + ACE.TYPE_GROUP + ":clerks:Eligible Participant:Sales", actors.get(0));
		assertEquals("Process0:" + ACE.TYPE_GROUP + ":drivers:Eligible Participant:", actors.get(1));
		assertTrue(actors.get(2), actors.get(2).startsWith("Process1:" + ACE.TYPE_GROUP + ":managers:"));
	}
}
