/*
 * Drives a decision node's dialogs through the interface. The node is placed and selected on the
 * event thread; the double click that opens EditDecisionDialog is queued with later, so the test
 * thread is free to wait for that window. One expression is added through the expression helper; a
 * second gets a malformed expression, which must bring up a message box quoting the parse error
 * while its dialog stays open, and after a valid expression both dialogs are closed with OK. The
 * process's status labels are then gathered on the event thread and compared with the two labels
 * plus "(Otherwise)".
 */
package com.torrovo.nxj.bpm.designer.listeners;

import static com.torrovo.nxj.bpm.designer.drawing.DrawingKit.*;

import com.torrovo.nxj.bpm.designer.ProcessMediation;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigDecision;
import com.torrovo.nxj.bpm.designer.drawing.nodes.FigDecisionNode;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.EditBoolExpressionDialog;
import com.torrovo.nxj.bpm.designer.graphics.EditDecisionDialog;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.processMediation.Process;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JOptionPane;

import junit.framework.TestCase;

/** A decision node gets two expressions through its dialog; an invalid one is refused with the parser's message. */
public class DecisionDialogAdapterTest extends TestCase {

	public void testDecisionTakesTwoExpressionsAndRefusesInvalidOne() throws Exception {
		final DrawingPanel panel = newDrawing();
		try {
			final FigDecision[] fig = new FigDecision[1];
			onEdt(() -> {
				tool(FigDecisionNode.class);
				click(panel, 200, 200);
				fig[0] = (FigDecision) fig(panel, FigDecision.class);
				click(panel, 200, 200); // selects it (the placement tool is used up)
			});
			later(() -> click(panel, 200, 200, MouseEvent.BUTTON1, 2));
			Window decision = waitForWindow(EditDecisionDialog.class);

			expression(decision, "urgent", "Title = \"urgent\"");
			press(decision, "decision.add");
			final EditBoolExpressionDialog bool = (EditBoolExpressionDialog) waitForWindow(EditBoolExpressionDialog.class);
			onEdt(() -> {
				bool.setLabel("normal");
				bool.setBoolExpression("Title = and 3");
			});
			press(bool, "dialog.decisionItem.ok");
			Window refusal = waitForWindow(JOptionPane.class);
			String message = ((JOptionPane) find(refusal, JOptionPane.class, null)).getMessage().toString();
			// Column 9 is where "and" starts in "Title = and 3".
			assertTrue(message, message.startsWith("Encountered \" \"and\" \"and \"\" at line 1, column 9."));
			onEdt(() -> refusal.dispose());
			// A refused expression leaves its dialog open for correction.
			assertTrue(bool.isShowing());
			onEdt(() -> bool.setBoolExpression("not (Title = \"urgent\") and Title != \"\""));
			press(bool, "dialog.decisionItem.ok");
			waitClosed(bool);

			press(decision, "dialog.decision.ok");
			waitClosed(decision);
			// Sorted, so the comparison does not depend on the order the statuses are stored in;
			// "(" sorts before letters.
			final TreeSet labels = new TreeSet();
			onEdt(() -> {
				Map map = panel.getDrawingMediator().getProcessMediationMap();
				// The figure's meta object is the decision's Process; each status id is resolved
				// to its Status through the drawing's mediation map.
				Process process = (Process) fig[0].getMetaObject();
				for (Iterator i = process.getStatuses().iterator(); i.hasNext();) {
					labels.add(ProcessMediation.getStatus((BPMObjectId) i.next(), map).getLabel());
				}
			});
			assertEquals("[(Otherwise), normal, urgent]", labels.toString());
		} finally {
			close(panel);
		}
	}

	/** Adds an expression in the decision dialog: Add, label and expression, OK. */
	private static void expression(Window decision, final String label, final String expr) throws Exception {
		press(decision, "decision.add");
		final EditBoolExpressionDialog bool = (EditBoolExpressionDialog) waitForWindow(EditBoolExpressionDialog.class);
		onEdt(() -> {
			bool.setLabel(label);
			bool.setBoolExpression(expr);
		});
		press(bool, "dialog.decisionItem.ok");
		// Waiting for the close keeps a later Add from finding this dialog again instead of the
		// new one.
		waitClosed(bool);
	}
}
