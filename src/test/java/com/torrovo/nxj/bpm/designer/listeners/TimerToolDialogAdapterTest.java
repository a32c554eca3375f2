/*
 * Places an activity and a timer in a fresh drawing panel with tool clicks and drags inside one
 * event-thread block. It then opens the timer's dialog with a double click and answers it from the
 * test thread, first with OK and then with Cancel, checking the policy, the line's tip and the
 * stored expression.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import static com.torrovo.nxj.bpm.designer.drawing.DrawingKit.*;

import com.torrovo.nxj.bpm.designer.drawing.base.DesignerModeSelect;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigTimerTool;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.TimerToolLine;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ConnectionNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.TimerToolNode;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.EditTimerToolDialog;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;

import java.awt.event.MouseEvent;

import junit.framework.TestCase;

/**
 * A timer dropped on an activity's edge snaps to it and puts a timer policy on the activity; its
 * line to another activity shows the timer expression, which the timer dialog changes.
 */
public class TimerToolDialogAdapterTest extends TestCase {

	public void testTimerOnActivityWithPolicyAndExpressionFromDialog() throws Exception {
		final DrawingPanel panel = newDrawing();
		try {
			// One-slot arrays carry figures out of the lambdas, whose captured locals must be
			// effectively final.
			final ProcessFig[] a = new ProcessFig[1];
			final FigTimerTool[] timer = new FigTimerTool[1];
			final TimerToolLine[] line = new TimerToolLine[1];
			onEdt(() -> {
				tool(ActivityNode.class);
				click(panel, 200, 200);
				a[0] = (ProcessFig) fig(panel, ProcessFig.class);
				// The activity's right edge; the timer is clicked 4 pixels beyond it, and the
				// assertion below expects its center pulled back onto that x.
				int edge = a[0].getX() + a[0].getWidth();
				tool(TimerToolNode.class);
				click(panel, edge + 4, 200);
				timer[0] = (FigTimerTool) fig(panel, FigTimerTool.class);
				assertEquals(edge, timer[0].center().x); // snapped onto the right edge
				assertEquals(1, ((TimerToolNode) timer[0].getOwner()).getTimerExpiredPolicies().size());
				DesignerPolicy policy = (DesignerPolicy) ((TimerToolNode) timer[0].getOwner()).getTimerExpiredPolicies().iterator().next();
				// The timer's single expiry policy is found among the activity's policies by its
				// id, which ties the timer to the activity.
				assertTrue(a[0].getProcess().getPolicies().contains(new com.torrovo.nxj.bpm.engine.BPMObjectId(policy.getId())));

				tool(ActivityNode.class);
				click(panel, 450, 350);
				tool(ConnectionNode.class);
				// Starting the drag on the timer's center makes the timer the connection's source,
				// so the new line is a TimerToolLine.
				drag(panel, timer[0].center().x, timer[0].center().y, 450, 350);
				tool(DesignerModeSelect.class);
				line[0] = (TimerToolLine) fig(panel, TimerToolLine.class);
				assertSame(timer[0], line[0].getSourceFigNode());
			});

			later(() -> click(panel, timer[0].center().x, timer[0].center().y, MouseEvent.BUTTON1, 2));
			final EditTimerToolDialog dialog = (EditTimerToolDialog) waitForWindow(EditTimerToolDialog.class);
			onEdt(() -> dialog.setScheduleExpression("+2h"));
			press(dialog, "ok");
			waitClosed(dialog);
			// trim drops padding around the tip so that only the expression is compared.
			assertEquals("+2h", line[0].getTipString(null).trim()); // the line shows the expression

			// an expression edited and then cancelled is not kept
			later(() -> click(panel, timer[0].center().x, timer[0].center().y, MouseEvent.BUTTON1, 2));
			final EditTimerToolDialog again = (EditTimerToolDialog) waitForWindow(EditTimerToolDialog.class);
			onEdt(() -> again.setScheduleExpression("+5h"));
			press(again, "cancel");
			waitClosed(again);
			// Checked on the node's timer spec: Cancel must leave the expression saved by OK.
			assertEquals("+2h", ((TimerToolNode) timer[0].getOwner()).getTimerSpec().getScheduleExpression());
		} finally {
			close(panel);
		}
	}
}
