/*
 * The test builds one new drawing and gives its activity a subprocess drawing through the modal
 * ProcessSourceDialog. It then moves between the two drawings through the tree popup's showFigure
 * command and a double-click on the activity. The steps depend on order, because each one checks
 * which tab is selected after the one before. The parent's XML is then opened as a new drawing to
 * check that the subprocess drawing comes back. The same XML is written to a temporary file and
 * loaded as a second activity's subprocess, with DesignerMenuListenerFilesTest.answer handling the
 * file chooser. The finally block closes the drawing and the reopened copy whether or not the
 * checks pass.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import static com.torrovo.nxj.bpm.designer.drawing.DrawingKit.*;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerModeSelect;
import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdShowProcessMenu;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityNode;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.ProcessSourceDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.tree.TreePath;

import junit.framework.TestCase;

/**
 * An activity's subprocess drawing is created from its menu, drawn in, left for the parent drawing through
 * the tree's Go to figure and reached again by double-clicking the activity; saved and reopened, the subprocess drawing comes back;
 * the saved file loaded as another activity's subprocess shows its figure where it was drawn.
 */
public class DrawingPopupListenerTest extends TestCase {

	public void testSubprocessDrawingCreatedDrawnInAndReachedAgain() throws Exception {
		final DrawingPanel panel = newDrawing();
		final DrawingPanel[] sub = new DrawingPanel[1];
		final DrawingPanel[] reopened = new DrawingPanel[1];
		final String[] xml = new String[1];
		try {
			final ProcessFig[] activity = new ProcessFig[1];
			onEdt(() -> {
				tool(ActivityNode.class);
				click(panel, 200, 200);
				activity[0] = (ProcessFig) fig(panel, ProcessFig.class);
			});
			// The command opens the modal source dialog, so it is queued with later, and this
			// thread waits for the window.
			later(() -> new CmdShowProcessMenu(activity[0], activity[0].getProcess(), CmdShowProcessMenu.VIEW).doIt());
			Window source = waitForWindow(ProcessSourceDialog.class);
			press(source, "ok"); // "Create a new subprocess" is chosen
			waitClosed(source);
			// Creating the subprocess makes its drawing the selected tab, and its parent must be
			// the first drawing.
			onEdt(() -> sub[0] = DesignerGlobals.getDesignerFrameListener().getSelectedTabDrawingPanel());
			assertSame(panel, sub[0].getParentDrawingPanel());
			waitCurrent(sub[0]);
			onEdt(() -> {
				tool(ActivityNode.class);
				click(sub[0], 300, 300);
				// the tree's Go to figure on the activity brings the parent drawing's tab to the front
				DesignerFrameListener frameListener = DesignerGlobals.getDesignerFrameListener();
				// The activity's tree node is selected so that the popup command acts on that
				// process.
				frameListener.getTree().setSelectionPath(new TreePath(frameListener.getTree().getTreeNodeForProcess(activity[0].getProcess()).getPath()));
				frameListener.getTreeAdapter().getPopupActionListener().actionPerformed(new ActionEvent(frameListener.getTree(), ActionEvent.ACTION_PERFORMED, "showFigure"));
				assertSame(panel, frameListener.getSelectedTabDrawingPanel());
			});
			waitCurrent(panel);
			onEdt(() -> {
				tool(DesignerModeSelect.class);
				// A double-click with the select tool at (200, 200), where the activity was
				// placed, brings its subprocess drawing back to the front.
				click(panel, 200, 200, MouseEvent.BUTTON1, 2);
				assertSame(sub[0], DesignerGlobals.getDesignerFrameListener().getSelectedTabDrawingPanel());

				xml[0] = panel.getDrawingMediator().getXML(false);
				DesignerGlobals.getDesignerFrameListener().createNewDrawingPanel(xml[0], false);
				reopened[0] = DesignerGlobals.getDesignerFrameListener().getSelectedTabDrawingPanel();
			});
			// The reopened drawing has exactly one subprocess drawing, holding one activity with
			// the same bounds as the one drawn.
			assertEquals(1, reopened[0].getSubprocessDrawingPanels().size());
			DrawingPanel reopenedSub = (DrawingPanel) reopened[0].getSubprocessDrawingPanels().iterator().next();
			assertEquals(1, count(reopenedSub, ProcessFig.class));
			assertEquals(fig(sub[0], ProcessFig.class).getBounds(), fig(reopenedSub, ProcessFig.class).getBounds());

			File file = File.createTempFile("subprocess-drawing", ".xml");
			Files.write(file.toPath(), xml[0].getBytes(StandardCharsets.UTF_8));
			onEdt(() -> DesignerGlobals.getDesignerFrame().setSelectedTab(panel));
			waitCurrent(panel);
			onEdt(() -> {
				tool(ActivityNode.class);
				// The new activity at (400, 350) is left selected, so it is the first selected
				// figure.
				click(panel, 400, 350);
				activity[0] = (ProcessFig) panel.getEditor().getSelectionManager().getFigs().get(0);
			});
			later(() -> new CmdShowProcessMenu(activity[0], activity[0].getProcess(), CmdShowProcessMenu.VIEW).doIt());
			source = waitForWindow(ProcessSourceDialog.class);
			press(source, DesignerMsg.getMessage("dialog_processSource_radio_loadFromFile_txt"));
			// The answering thread is started before OK opens the file chooser, and it is joined
			// for at most five seconds.
			Thread chooser = DesignerMenuListenerFilesTest.answer(file);
			press(source, "ok");
			chooser.join(5000);
			file.delete();
			onEdt(() -> sub[0] = DesignerGlobals.getDesignerFrameListener().getSelectedTabDrawingPanel());
			assertSame(panel, sub[0].getParentDrawingPanel());
			// The loaded file is the parent drawing itself, so the figure it shows has the same
			// bounds as the parent's activity.
			assertEquals(fig(panel, ProcessFig.class).getBounds(), fig(sub[0], ProcessFig.class).getBounds());
		} finally {
			close(panel);
			if (reopened[0] != null) close(reopened[0]);
		}
	}
}
