package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.DesignerFixture;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ConnectionNode;
import com.torrovo.nxj.bpm.designer.graphics.DesignerFrame;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import junit.framework.TestCase;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.presentation.FigNode;

/**
 * The File, View and Edit menu commands as DesignerFrame's menus send them to
 * DesignerMenuListener, on drawings placed with the toolbar. Modal choosers and prompts are answered from
 * another thread, as a user would.
 */
public class DesignerMenuListenerFilesTest extends TestCase {

	private DesignerFrameListener listener;
	private File dir;

	protected void setUp() throws Exception {
		listener = DesignerFixture.start();
		dir = Files.createTempDirectory("designer-files").toFile();
	}

	protected void tearDown() throws Exception {
		// leave a fresh empty drawing selected for the other tests of this JVM
		menu("new");
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
	}

	private void menu(final String command) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				listener.getDesignerMenuListener().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
			}
		});
	}

	private JTabbedPane tabs() {
		return DesignerGlobals.getDesignerFrame().getDesignerTabPanes();
	}

	private DrawingPanel selected() {
		return listener.getSelectedTabDrawingPanel();
	}

	private static List contents(DrawingPanel panel) {
		return panel.getEditor().getLayerManager().getActiveLayer().getContents();
	}

	private static int count(DrawingPanel panel, Class type) {
		int n = 0;
		for (Object o : contents(panel)) {
			if (type.isInstance(o)) n++;
		}
		return n;
	}

	private static void mouse(JComponent c, int id, int x, int y) {
		int mods = (id == MouseEvent.MOUSE_RELEASED) ? 0 : InputEvent.BUTTON1_DOWN_MASK;
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/** Places an activity with the toolbar at (x, y) of the selected drawing and returns it. */
	private Fig placeActivity(int x, int y) {
		JComponent pane = selected().getEditor().getJComponent();
		DesignerGlobals.getDesignerFrame().getDesignerToolbar().getAdapter().getButtonForClass(ActivityNode.class).doClick();
		mouse(pane, MouseEvent.MOUSE_PRESSED, x, y);
		mouse(pane, MouseEvent.MOUSE_RELEASED, x, y);
		return (Fig) selected().getEditor().getSelectionManager().getFigs().get(0);
	}

	/** Draws two activities joined by a connection on a new drawing, with the toolbar and the mouse. */
	private void drawWorkflow() throws Exception {
		menu("new");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Rectangle a = placeActivity(150, 150).getBounds();
				Rectangle b = placeActivity(450, 150).getBounds();
				JComponent pane = selected().getEditor().getJComponent();
				DesignerGlobals.getDesignerFrame().getDesignerToolbar().getAdapter().getButtonForClass(ConnectionNode.class).doClick();
				mouse(pane, MouseEvent.MOUSE_PRESSED, (int) a.getCenterX(), (int) a.getCenterY());
				mouse(pane, MouseEvent.MOUSE_DRAGGED, (int) b.getCenterX() - 40, (int) b.getCenterY());
				mouse(pane, MouseEvent.MOUSE_DRAGGED, (int) b.getCenterX(), (int) b.getCenterY());
				mouse(pane, MouseEvent.MOUSE_RELEASED, (int) b.getCenterX(), (int) b.getCenterY());
			}
		});
		assertEquals(1, count(selected(), FigEdge.class));
	}

	/**
	 * Answers the next modal dialogs in turn from another thread: a File (or File[]) is chosen in the
	 * showing file chooser, a String presses the button with that text.
	 */
	static Thread answer(final Object... steps) {
		Thread t = new Thread() {
			public void run() {
				try {
					for (final Object step : steps) {
						JDialog d = null;
						while ((d = showingDialog()) == null || find(d, step) == null) Thread.sleep(50);
						final Component c = find(d, step);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								if (c instanceof JFileChooser) {
									JFileChooser fc = (JFileChooser) c;
									if (step instanceof File[]) fc.setSelectedFiles((File[]) step);
									else fc.setSelectedFile((File) step);
									fc.approveSelection();
								} else {
									((AbstractButton) c).doClick();
								}
							}
						});
						while (d.isShowing()) Thread.sleep(50);
					}
				} catch (InterruptedException e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static JDialog showingDialog() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) return (JDialog) w;
		}
		return null;
	}

	private static Component find(Container c, Object step) {
		for (Component child : c.getComponents()) {
			if (step instanceof String ? child instanceof AbstractButton && step.equals(((AbstractButton) child).getText())
				: child instanceof JFileChooser) return child;
			if (child instanceof Container) {
				Component found = find((Container) child, step);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** File > New twice gives two new "Untitled<n>" tabs, each with its own process tree. */
	public void testNewTwiceOpensTwoUntitledTabsWithTheirTrees() throws Exception {
		int before = tabs().getTabCount();
		menu("new");
		DrawingPanel first = selected();
		menu("new");
		DrawingPanel second = selected();
		assertEquals(before + 2, tabs().getTabCount());
		assertNotSame(first, second);
		String title = tabs().getTitleAt(tabs().getSelectedIndex());
		assertTrue(title, title.matches("Untitled\\d+"));
		assertFalse(title.equals(tabs().getTitleAt(tabs().indexOfComponent(first))));
		assertEquals(title, listener.getTree().getRootProcess().getLabel());
		assertNotSame(first.getDrawingMediator().getProcessTree(), listener.getTree());
		assertFalse(second.isSavingRequired());
	}

	/** Two files opened at once give two tabs; a 5.x file is converted after the prompt; a non-workflow file only gets the message. */
	public void testOpenTwoFilesConvertingThe5xOneAndRefusingANonWorkflowFile() throws Exception {
		menu("new");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				placeActivity(200, 200);
			}
		});
		String xml = selected().getDrawingMediator().getXML(false);
		File current = new File(dir, "current.xml");
		File old = new File(dir, "old.xml");
		File other = new File(dir, "other.xml");
		Files.write(current.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		Files.write(old.toPath(), xml.replaceFirst("engine-designer-version=\"[^\"]*\"", "engine-designer-version=\"5.50\"")
			.getBytes(StandardCharsets.UTF_8));
		Files.write(other.toPath(), "<hello/>".getBytes(StandardCharsets.UTF_8));
		int before = tabs().getTabCount();

		Thread t = answer(new File[] { current, old }, "Yes");
		menu("open");
		t.join(5000);
		assertEquals(before + 2, tabs().getTabCount());
		assertFalse(read(old).contains("5.50"));
		assertEquals(1, count(selected(), ProcessFig.class));

		t = answer(new File[] { other }, "OK"); // a multi-selection chooser approves its selected files
		menu("open");
		t.join(5000);
		assertEquals(before + 2, tabs().getTabCount());
	}

	/** Save writes the drawing metadata and the whole tree to the source file; closing and reopening it gives the same drawing back. */
	public void testSaveCloseAndReopenGivesTheSameDrawing() throws Exception {
		drawWorkflow();
		File file = new File(dir, "flow.xml");
		Files.write(file.toPath(), new byte[0]);
		selected().setSourceFile(file.getPath());
		selected().setShouldSave(true);
		int nodes = count(selected(), FigNode.class);

		menu("save");
		assertFalse(selected().isSavingRequired());
		String xml = read(file);
		assertTrue(xml.contains("<entry name=\"Drawing\" value=\"&lt;process_plan&gt;"));
		assertTrue(xml.contains("<label>Process0</label>") && xml.contains("<label>Process1</label>"));
		assertEquals(listener.getFileHistoryManager().getFilePath(0), file.getAbsolutePath());

		menu("close");
		menu(DesignerMenuListener.STR_FILE_OPEN_HISTORY + "0");
		DrawingPanel reopened = selected();
		assertEquals(file.getPath(), reopened.getSourceFile());
		assertEquals(1, count(reopened, FigEdge.class));
		// the new drawing's start figure comes back once
		assertEquals(nodes, count(reopened, FigNode.class));
		assertEquals(2, listener.getTree().getRootProcess().getSubprocesses().size());
	}

	/** Save As onto an existing file asks first; "No" lets the user choose again, and ".xml" is added to the new name. */
	public void testSaveAsAsksBeforeOverwriting() throws Exception {
		drawWorkflow();
		File existing = new File(dir, "existing.xml");
		Files.write(existing.toPath(), "keep".getBytes(StandardCharsets.UTF_8));

		Thread t = answer(existing, "No", new File(dir, "other"));
		menu("saveAs");
		t.join(5000);
		assertEquals("keep", read(existing));
		File written = new File(dir, "other.xml");
		assertTrue(read(written).contains("<entry name=\"Drawing\""));
		assertEquals(written.getPath(), selected().getSourceFile());
	}

	/** File > Export writes the workflow XML next to the chosen directory, as "<directory>.xml". */
	public void testExportMenuItemWritesTheWorkflowXml() throws Exception {
		drawWorkflow();
		JMenu file = DesignerGlobals.getDesignerFrame().getJMenuBar().getMenu(0);
		JMenuItem export = null;
		for (Component c : file.getMenuComponents()) {
			if (c instanceof JMenuItem && "export".equals(((JMenuItem) c).getActionCommand())) export = (JMenuItem) c;
		}
		assertTrue(export.isEnabled());
		final JMenuItem item = export;
		File target = new File(dir, "out");
		target.mkdir();

		Thread t = answer(target);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				item.doClick();
			}
		});
		t.join(5000);
		assertTrue(read(new File(dir, "out.xml")).contains("<entry name=\"Drawing\""));
	}

	/** Close All asks to save a changed drawing and closes every tab; with no drawing left it does nothing. */
	public void testCloseAllPromptsAndCopesWithNoDrawing() throws Exception {
		drawWorkflow();
		assertTrue(selected().isSavingRequired());
		for (Component c : tabs().getComponents()) {
			if (c != selected()) ((DrawingPanel) c).setShouldSave(false); // only this drawing asks
		}

		Thread t = answer("No");
		menu("closeAll");
		t.join(5000);
		assertEquals(0, tabs().getTabCount());
		assertNull(listener.getAllParentDrawingPanels());
		menu("closeAll");
		assertEquals(0, tabs().getTabCount());
	}

	/** The View menu commands hide and show the process tree, the graphic looks panel and the clip explorer. */
	public void testViewMenuTogglesSidePanels() throws Exception {
		menu("new");
		Component tree = DesignerFrame.getProcessTreePanel();
		Component looks = (Component) DesignerFrame.getGraphicLooksComponent();
		Component clips = (Component) DesignerFrameListener.getClipViewer();
		assertTrue(tree.isShowing() && looks.isShowing() && !clips.isShowing());
		for (String command : new String[] { "toggleProcessTree", "toggleGraphicLooksPanel", "toggleClipExplorer" }) {
			menu(command);
		}
		assertFalse(tree.isShowing() || looks.isShowing());
		assertTrue(clips.isShowing());
		for (String command : new String[] { "toggleProcessTree", "toggleGraphicLooksPanel", "toggleClipExplorer" }) {
			menu(command);
		}
		assertTrue(tree.isShowing() && looks.isShowing() && !clips.isShowing());
	}

	/**
	 * Gives the keyboard focus to c, as a click would, and selects and deselects the Edit menu, as opening it
	 * does, while c holds the focus: focus handed back late after a dialog may move it elsewhere meanwhile.
	 */
	private static void openEditMenu(final JMenu edit, final JComponent c) throws Exception {
		final boolean[] opened = new boolean[1];
		for (int i = 0; i < 100 && !opened[0]; i++) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					if (c.isFocusOwner()) {
						edit.setSelected(true);
						edit.setSelected(false);
						opened[0] = true;
					} else {
						c.requestFocus(); // also gets the frame focused again, as a click would
					}
				}
			});
			if (!opened[0]) Thread.sleep(50);
		}
	}

	/** With the tree focused the Edit menu sends the tree commands; with the canvas focused it acts on the selected figure. */
	public void testEditMenuFollowsTheFocus() throws Exception {
		menu("new");
		final JMenu edit = DesignerGlobals.getDesignerFrame().getJMenuBar().getMenu(1);
		final JMenuItem delete = edit.getItem(5);
		final Fig[] fig = new Fig[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				fig[0] = placeActivity(300, 200);
				listener.getTree().setSelectionRow(0);
			}
		});
		openEditMenu(edit, listener.getTree());
		assertEquals("edit.tree.delete", delete.getActionCommand());
		assertFalse(delete.isEnabled()); // the root process cannot be deleted

		openEditMenu(edit, selected().getEditor().getJComponent());
		assertEquals("edit.drawing.delete", delete.getActionCommand());
		assertTrue(delete.isEnabled());
		Thread t = answer("Yes");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				delete.doClick();
			}
		});
		t.join(5000);
		assertFalse(contents(selected()).contains(fig[0]));
	}
}
