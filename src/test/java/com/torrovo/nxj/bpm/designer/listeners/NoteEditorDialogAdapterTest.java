/*
 * The test uses one new drawing: it places a note and an activity, edits the note's text through
 * the modal EditNoteDialog, and connects the note to the activity. It checks the text again after
 * the drawing's XML is opened as a new drawing, then edits the copy with a line that wraps. The
 * double-clicks are queued with later because they open the modal dialog, and the test thread
 * waits for it. The finally block closes the drawing and the copy if one was made.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import static com.torrovo.nxj.bpm.designer.drawing.DrawingKit.*;

import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerModeSelect;
import com.torrovo.nxj.bpm.designer.drawing.graphics.NoteEdge;
import com.torrovo.nxj.bpm.designer.drawing.graphics.NoteFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ConnectionNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.NoteFigNode;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.EditNoteDialog;

import java.awt.event.MouseEvent;

import junit.framework.TestCase;

/** A note placed with the Note tool takes its text from the note dialog, is connected to an activity and keeps its text on reopening. */
public class NoteEditorDialogAdapterTest extends TestCase {

	public void testNoteTextAndConnectionToActivity() throws Exception {
		final DrawingPanel panel = newDrawing();
		final DrawingPanel[] reopened = new DrawingPanel[1];
		try {
			final NoteFig[] note = new NoteFig[1];
			final ProcessFig[] activity = new ProcessFig[1];
			onEdt(() -> {
				tool(NoteFigNode.class);
				click(panel, 300, 150);
				note[0] = (NoteFig) fig(panel, NoteFig.class);
				tool(ActivityNode.class);
				click(panel, 300, 400);
				activity[0] = (ProcessFig) fig(panel, ProcessFig.class);
				tool(DesignerModeSelect.class);
			});
			// A double-click with the select tool on the note at (300, 150) opens its editor.
			later(() -> click(panel, 300, 150, MouseEvent.BUTTON1, 2));
			final EditNoteDialog dialog = (EditNoteDialog) waitForWindow(EditNoteDialog.class);
			onEdt(() -> dialog.setNote("Check\nthe title first"));
			press(dialog, "dialog.noteEditor.ok");
			waitClosed(dialog);
			// The note stores its text as private data, with the line break kept as "\n".
			assertEquals("Check\nthe title first", note[0].getPrivateData());

			onEdt(() -> {
				tool(ConnectionNode.class);
				// Dragging from the note at (300, 150) to the activity at (300, 400) with the
				// connection tool makes a NoteEdge from note to activity.
				drag(panel, 300, 150, 300, 400);
				tool(DesignerModeSelect.class);
			});
			NoteEdge edge = (NoteEdge) fig(panel, NoteEdge.class);
			assertSame(note[0], edge.getSourceFigNode());
			assertSame(activity[0], edge.getDestFigNode());

			// saved and opened again, the note keeps its line break
			onEdt(() -> {
				// The drawing is opened again from its XML in a new selected tab, with no file
				// involved.
				DesignerGlobals.getDesignerFrameListener().createNewDrawingPanel(panel.getDrawingMediator().getXML(false), false);
				reopened[0] = DesignerGlobals.getDesignerFrameListener().getSelectedTabDrawingPanel();
			});
			assertEquals("Check\nthe title first", ((NoteFig) fig(reopened[0], NoteFig.class)).getPrivateData());

			// a line wrapped to the note's width, then a line break: no blank line in between
			later(() -> click(reopened[0], 300, 150, MouseEvent.BUTTON1, 2));
			final EditNoteDialog again = (EditNoteDialog) waitForWindow(EditNoteDialog.class);
			// The first line is longer than the note is wide, so it wraps before the explicit line
			// break; the text read back must not have two newlines in a row there.
			onEdt(() -> again.setNote("Check the title first and then the date of the order form and the\ncustomer name"));
			press(again, "dialog.noteEditor.ok");
			waitClosed(again);
			String text = ((NoteFig) fig(reopened[0], NoteFig.class)).getPrivateData();
			assertFalse(text, text.contains("\n\n"));
		} finally {
			close(panel);
			if (reopened[0] != null) close(reopened[0]);
		}
	}
}
