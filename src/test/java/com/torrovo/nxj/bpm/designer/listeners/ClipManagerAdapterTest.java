package com.torrovo.nxj.bpm.designer.listeners;

import static com.torrovo.nxj.bpm.designer.drawing.DrawingKit.*;

import com.torrovo.nxj.bpm.designer.DesignerFixture;
import com.torrovo.nxj.bpm.designer.DesignerTransferable;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerModeSelect;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdGenEdit;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigDecision;
import com.torrovo.nxj.bpm.designer.drawing.nodes.FigDecisionNode;
import com.torrovo.nxj.bpm.designer.graphics.ClipManager;
import com.torrovo.nxj.bpm.designer.graphics.ClipManagerDataModel;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.EditDecisionDialog;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.engine.processMediation.Status;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import junit.framework.TestCase;

/** The Clip Explorer as the Designer joins it (tree popup, ClipManagerAdapter commands, clip pad file). */
public class ClipManagerAdapterTest extends TestCase {

	private DesignerFrameListener listener;

	protected void setUp() throws Exception {
		listener = DesignerFixture.start();
	}

	/** Fires the Clip Explorer command and picks the file in the file chooser it opens. */
	private static void commandWithFile(final ClipManager clipManager, final String command, final File file) throws Exception {
		Thread chooser = new Thread(() -> {
			for (int i = 0; i < 100; i++) {
				for (Window w : Window.getWindows()) {
					final JFileChooser fc = w.isShowing() ? (JFileChooser) find(w, JFileChooser.class, null) : null;
					if (fc != null) {
						SwingUtilities.invokeLater(() -> { fc.setSelectedFile(file); fc.approveSelection(); });
						return;
					}
				}
				try { Thread.sleep(100); } catch (InterruptedException e) { return; }
			}
		});
		chooser.start();
		onEdt(() -> clipManager.getActionListener().actionPerformed(new ActionEvent(clipManager, ActionEvent.ACTION_PERFORMED, command)));
		chooser.join();
	}

	/** Writes the clip library lib.xml into the directory, holding just the folders on the paths ("lib/Sub1"). */
	private static File library(File dir, String... paths) throws Exception {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<contents>\n");
		for (String path : paths) xml.append("<child_node><folder_path><folder>" + path.replace("/", "</folder><folder>") + "</folder></folder_path></child_node>\n");
		File file = new File(dir, "lib.xml");
		Files.write(file.toPath(), xml.append("</contents>\n").toString().getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static DefaultMutableTreeNode child(DefaultMutableTreeNode folder, String label) {
		for (Enumeration e = folder.children(); e.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			Object o = node.getUserObject();
			String name = (o instanceof DesignerTransferable) ? ((DesignerTransferable) o).getLabel() : String.valueOf(o);
			if (label.equals(name)) return node;
		}
		return null;
	}

	/** Shows the Default folder in the table and selects the clip with the label there, as the focused component. */
	private static void selectClip(ClipManager clipManager, String label) {
		clipManager.getTree().setSelectionPath(new TreePath(clipManager.getDefaultTreeNode().getPath()));
		clipManager.updateFolderContentsViewer(clipManager.getDefaultTreeNode());
		JTable table = clipManager.getTable();
		for (int row = 0; row < table.getRowCount(); row++) {
			Object clip = table.getModel().getValueAt(row, 0);
			if (clip instanceof DesignerTransferable && label.equals(((DesignerTransferable) clip).getLabel())) table.setRowSelectionInterval(row, row);
		}
		assertTrue(table.getSelectedRow() >= 0);
		clipManager.setLastFocusedComponent(table);
	}

	/** A new folder and a status sent from the tree to the clip pad, export and import into the folder (shown at once, merged when imported again), a folder pasted twice, a paste into another drawing, and the clip pad file read again. */
	public void testClipPadLibrary() throws Exception {
		newDrawing();
		final ClipManager clipManager = (ClipManager) DesignerFrameListener.getClipViewer();
		final ProcessTree tree = listener.getTree();
		final DefaultMutableTreeNode statusNode = (DefaultMutableTreeNode) tree.getStatusesNode(tree.getRootNode()).getChildAt(0);
		final String label = ((Status) statusNode.getUserObject()).getLabel();
		final TreePopupListener popup = (TreePopupListener) listener.getTreeAdapter().getPopupActionListener();
		final DefaultMutableTreeNode viewDefault = clipManager.getDefaultTreeNode();
		onEdt(() -> {
			clipManager.getTree().setSelectionPath(new TreePath(viewDefault.getPath()));
			tree.setSelectionPath(new TreePath(statusNode.getPath()));
			clipManager.getActionListener().actionPerformed(new ActionEvent(clipManager, ActionEvent.ACTION_PERFORMED, "newSubFolder"));
			popup.actionPerformed(new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, "tree.copyToClipPad"));
		});
		DefaultMutableTreeNode modelDefault = (DefaultMutableTreeNode) clipManager.getFolderMappings().get(viewDefault);
		assertNotNull(child(modelDefault, label));
		assertNotNull(child(modelDefault, "New Folder"));

		File dir = Files.createTempDirectory("cliplib").toFile();
		File library = new File(dir, "cliplib.xml");
		commandWithFile(clipManager, "export", library);
		assertTrue(new String(Files.readAllBytes(library.toPath()), StandardCharsets.UTF_8).contains("<label>" + label + "</label>"));
		commandWithFile(clipManager, "importToSelectedFolder", library);
		DefaultMutableTreeNode imported = child(modelDefault, "cliplib");
		assertNotNull(child(imported, label));
		JTree view = clipManager.getTree();
		boolean shown = false;
		for (int row = 0; row < view.getRowCount(); row++) shown |= view.getPathForRow(row).getLastPathComponent().toString().equals("cliplib");
		assertTrue(shown);
		// the same library imported again adds its clip to the folder (the library holds its folder before its clip)
		commandWithFile(clipManager, "importToSelectedFolder", library);
		int clips = 0;
		for (Enumeration e = imported.children(); e.hasMoreElements();) {
			if (((DefaultMutableTreeNode) e.nextElement()).getUserObject() instanceof DesignerTransferable) clips++;
		}
		assertEquals(2, clips);
		library.delete();
		dir.delete();

		// a folder holding subfolders pasted twice into the same folder: the second paste merges into the first
		onEdt(() -> {
			clipManager.getTree().setSelectionPath(new TreePath(viewDefault.getPath()));
			clipManager.setLastFocusedComponent(clipManager.getTree());
			clipManager.getActionListener().actionPerformed(new ActionEvent(clipManager, ActionEvent.ACTION_PERFORMED, "edit.clippad.copy"));
			clipManager.getTree().setSelectionPath(new TreePath(child(viewDefault, "New Folder").getPath()));
			ActionEvent paste = new ActionEvent(clipManager, ActionEvent.ACTION_PERFORMED, "edit.clippad.paste");
			clipManager.getActionListener().actionPerformed(paste);
			clipManager.getActionListener().actionPerformed(paste);
		});
		assertNotNull(child(child(child(child(modelDefault, "New Folder"), "Default"), "cliplib"), label));

		// copy the clip from the table and paste it into another drawing's statuses
		onEdt(() -> {
			selectClip(clipManager, label);
			clipManager.getActionListener().actionPerformed(new ActionEvent(clipManager.getTable(), ActionEvent.ACTION_PERFORMED, "edit.clippad.copy"));
		});
		newDrawing();
		final ProcessTree other = listener.getTree();
		final DefaultMutableTreeNode statuses = other.getStatusesNode(other.getRootNode());
		final int before = statuses.getChildCount();
		onEdt(() -> {
			other.setSelectionPath(new TreePath(statuses.getPath()));
			popup.actionPerformed(new ActionEvent(other, ActionEvent.ACTION_PERFORMED, "tree.paste"));
		});
		assertEquals(before + 1, statuses.getChildCount());

		// on exit the clip pad is written to its file; the next start reads it back
		onEdt(() -> listener.saveConfigurations());
		ClipManagerDataModel restarted = new ClipManagerDataModel(new DefaultMutableTreeNode("Root"));
		restarted.loadFromFile();
		assertNotNull(child(restarted.getDefaultTreeNode(), label));
		assertNotNull(child(restarted.getDefaultTreeNode(), "New Folder"));
		assertNotNull(child(child(restarted.getDefaultTreeNode(), "cliplib"), label));
	}

	/** A library imported into a folder holding its folder already: the library's new subfolder shows in the tree, and the folder is there once; imported into the subfolder selected in the table: the table lists the folder the tree shows. */
	public void testImportToSelectedFolder() throws Exception {
		final ClipManager clipManager = (ClipManager) DesignerFrameListener.getClipViewer();
		final DefaultMutableTreeNode viewDefault = clipManager.getDefaultTreeNode();
		final JTree view = clipManager.getTree();
		final DefaultMutableTreeNode[] folder = new DefaultMutableTreeNode[1];
		onEdt(() -> {
			view.setSelectionPath(new TreePath(viewDefault.getPath()));
			clipManager.getActionListener().actionPerformed(new ActionEvent(clipManager, ActionEvent.ACTION_PERFORMED, "newSubFolder"));
			folder[0] = (DefaultMutableTreeNode) viewDefault.getLastChild();
			view.setSelectionPath(new TreePath(folder[0].getPath()));
			clipManager.setLastFocusedComponent(view);
		});
		final DefaultMutableTreeNode modelFolder = (DefaultMutableTreeNode) clipManager.getFolderMappings().get(folder[0]);
		File dir = Files.createTempDirectory("cliplib").toFile();
		commandWithFile(clipManager, "importToSelectedFolder", library(dir, "lib/Sub1"));
		commandWithFile(clipManager, "importToSelectedFolder", library(dir, "lib/Sub1", "lib/Sub2"));
		assertEquals(1, modelFolder.getChildCount());
		assertNotNull(child(child(folder[0], "lib"), "Sub2"));
		final JTable table = clipManager.getTable();
		onEdt(() -> {
			table.setRowSelectionInterval(0, 0);
			clipManager.setLastFocusedComponent(table);
		});
		commandWithFile(clipManager, "importToSelectedFolder", library(dir, "other/x"));
		assertEquals(1, table.getRowCount());
		assertEquals("lib", table.getModel().getValueAt(0, 0));
		new File(dir, "lib.xml").delete();
		dir.delete();
		onEdt(() -> { // the folder goes again, from the clip pad and its view; Default is selected again
			clipManager.getDataModel().removeNodeFromParent(modelFolder);
			((DefaultTreeModel) view.getModel()).removeNodeFromParent(folder[0]);
			view.setSelectionPath(new TreePath(viewDefault.getPath()));
		});
	}

	/** New folders get names of their own: in a folder of its own three are made, the first two deleted, two more made. */
	public void testNewFoldersGetDistinctNames() throws Exception {
		final ClipManager clipManager = (ClipManager) DesignerFrameListener.getClipViewer();
		final ActionEvent newFolder = new ActionEvent(clipManager, ActionEvent.ACTION_PERFORMED, "newSubFolder");
		final DefaultMutableTreeNode viewDefault = clipManager.getDefaultTreeNode();
		final JTree view = clipManager.getTree();
		final Set names = new HashSet();
		onEdt(() -> {
			view.setSelectionPath(new TreePath(viewDefault.getPath()));
			clipManager.getActionListener().actionPerformed(newFolder);
			DefaultMutableTreeNode folder = (DefaultMutableTreeNode) viewDefault.getLastChild();
			view.setSelectionPath(new TreePath(folder.getPath()));
			for (int i = 0; i < 3; i++) clipManager.getActionListener().actionPerformed(newFolder);
			for (int i = 0; i < 2; i++) ((DefaultTreeModel) view.getModel()).removeNodeFromParent((DefaultMutableTreeNode) folder.getFirstChild());
			for (int i = 0; i < 2; i++) clipManager.getActionListener().actionPerformed(newFolder);
			for (Enumeration e = folder.children(); e.hasMoreElements();) names.add(((DefaultMutableTreeNode) e.nextElement()).getUserObject());
			// the folder goes again, from the clip pad and its view; Default is selected again
			clipManager.getDataModel().removeNodeFromParent((DefaultMutableTreeNode) clipManager.getFolderMappings().get(folder));
			((DefaultTreeModel) view.getModel()).removeNodeFromParent(folder);
			view.setSelectionPath(new TreePath(viewDefault.getPath()));
		});
		assertEquals(3, names.size());
	}

	/** A decision drawn and sent to the clip pad from its menu, then edited in the Clip Explorer, opens the decision dialog with its name. */
	public void testDecisionClipEditedOpensDecisionDialog() throws Exception {
		final DrawingPanel panel = newDrawing();
		final ClipManager clipManager = (ClipManager) DesignerFrameListener.getClipViewer();
		final String[] label = new String[1];
		onEdt(() -> {
			tool(FigDecisionNode.class);
			click(panel, 200, 200);
			tool(DesignerModeSelect.class);
			click(panel, 200, 200, MouseEvent.BUTTON3, 1);
			FigDecision decision = (FigDecision) fig(panel, FigDecision.class);
			label[0] = decision.getProcess().getLabel();
			new DesignerCmdGenEdit(decision, DesignerCmdGenEdit.ADD_TO_CLIPPAD).actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, "clipPad"));
			selectClip(clipManager, label[0]);
		});
		try {
			later(() -> clipManager.getActionListener().actionPerformed(new ActionEvent(clipManager.getTable(), ActionEvent.ACTION_PERFORMED, "edit.clippad.edit")));
			EditDecisionDialog dialog = (EditDecisionDialog) waitForWindow(EditDecisionDialog.class);
			assertEquals(label[0], dialog.getDecisionName());
			press(dialog, "dialog.decision.cancel");
			waitClosed(dialog);
		} finally { // the clip pad is shared: the clip goes, the folder tree has the focus again
			onEdt(() -> {
				ClipManagerDataModel pad = clipManager.getDataModel();
				pad.removeNodeFromParent((DefaultMutableTreeNode) pad.getDefaultTreeNode().getLastChild());
				clipManager.rebuildView(pad);
				clipManager.setLastFocusedComponent(clipManager.getTree());
			});
			close(panel);
		}
	}
}
