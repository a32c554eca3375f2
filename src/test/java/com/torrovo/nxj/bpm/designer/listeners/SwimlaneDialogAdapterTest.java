/*
 * Draws a swimlane in a fresh drawing panel with the Swimlane tool, then double-clicks it to open
 * the swimlane dialog and checks that OK copies the typed name into both the lane's label and its
 * actor.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import static com.torrovo.nxj.bpm.designer.drawing.DrawingKit.*;

import com.torrovo.nxj.bpm.designer.drawing.base.DesignerModeSelect;
import com.torrovo.nxj.bpm.designer.drawing.base.SwimLaneSelect;
import com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.EditSwimlaneDialog;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;

import junit.framework.TestCase;

/** A swimlane dragged out with the Swimlane tool gets its actor from the swimlane dialog. */
public class SwimlaneDialogAdapterTest extends TestCase {

	public void testSwimlaneDrawnAndGivenAnActor() throws Exception {
		final DrawingPanel panel = newDrawing();
		try {
			final SwimLaneFig[] lane = new SwimLaneFig[1];
			onEdt(() -> {
				tool(SwimLaneSelect.class);
				drag(panel, 100, 120, 500, 300);
				lane[0] = (SwimLaneFig) fig(panel, SwimLaneFig.class);
				tool(DesignerModeSelect.class);
			});
			// Dragging from (100,120) to (500,300) gives a lane at the press point, 500-100 = 400
			// wide and 300-120 = 180 high.
			assertEquals(new Rectangle(100, 120, 400, 180), lane[0].getBounds());
			assertEquals(SwimLaneFig.DEFAULT_NAME, lane[0].getLabel());

			// Queued with later rather than onEdt, since the double click opens a modal dialog
			// that the test thread must still answer.
			later(() -> click(panel, 300, 130, MouseEvent.BUTTON1, 2));
			final EditSwimlaneDialog dialog = (EditSwimlaneDialog) waitForWindow(EditSwimlaneDialog.class);
			onEdt(() -> dialog.setNameValue("alice"));
			press(dialog, "ok");
			waitClosed(dialog);
			assertEquals("alice", lane[0].getLabel());
			assertEquals("alice", lane[0].getACE().getName());
		} finally {
			close(panel);
		}
	}
}
