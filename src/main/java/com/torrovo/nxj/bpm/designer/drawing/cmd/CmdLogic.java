package com.torrovo.nxj.bpm.designer.drawing.cmd;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerBaseEdge;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerEditor;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerFigEdgePoly;
import com.torrovo.nxj.bpm.designer.drawing.graphics.JoinBarFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.LogicEdge;
import com.torrovo.nxj.bpm.designer.drawing.graphics.LogicFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessNodeLine;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.listeners.ConditionAdapter;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.DontShowAgainDialogAdapter;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.tigris.gef.base.Cmd;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.FigEdge;

/**
 * This is the command for transforming figures into logical conectors and
 * deleting them.
 */
public class CmdLogic extends Cmd {
	private DesignerBaseFig fig;

	/**
	 * This number represents the AND function
	 */
	public static final int AND = 1;

	/**
	 * This number represents the OR function
	 */
	public static final int OR = 2;

	/**
	 * This number represents the NOT function
	 */
	public static final int NOT = 3;

	/**
	 * This number represents the delete function for logic conectors
	 */
	public static final int DELETE = 4;

	private int function;

	public CmdLogic(LogicFig fig, int f) {
		super(toText(f));
		this.fig = fig;
		this.function = f;
	}

	public CmdLogic(JoinBarFig fig, int f) {
		super(toText(f));
		this.fig = fig;
		this.function = f;
	}

	public CmdLogic() {
		super("Logic");
	}

	/**
	 * This text is both the command label and the value stored as the figure's private data.
	 * Unknown codes give "".
	 */
	protected static String toText(int f) {
		switch (f) {
		case AND:
			return ("AND");
		case OR:
			return ("OR");
		case NOT:
			return ("NOT");
		case DELETE:
			return (DesignerMsg.getMessage("delete_txt"));
		default:
			return ("");
		}
	}

	/**
	 * Do the logic command: AND, NOT, OR or DELETE
	 */
	public void doIt() {
		DesignerEditor ce = (DesignerEditor) DesignerGlobals.curEditor();
		ce.getLayerManager();
		SelectionManager sm = ce.getSelectionManager();

		//This is for avoiding more than one incoming edge in a NOT figure
		if (function == NOT) {
			//obtain all edges
			Vector vEdges = com.torrovo.nxj.bpm.designer.listeners.ConditionAdapter
					.getAttachedLinesToMe(fig);
			Iterator iter = vEdges.iterator();
			int count = 0;
			// Counting stops at two, because only "at least two incoming edges" matters.
			while (iter.hasNext() && count < 2) {
				com.torrovo.nxj.bpm.designer.drawing.base.DesignerBaseEdge edge = (com.torrovo.nxj.bpm.designer.drawing.base.DesignerBaseEdge) iter
						.next();
				//Check if the edge is an incoming edge
				if (edge.getLine().getDestFigNode() == fig)
					count++;//It is an incoming edge
			}
			//If there are at least two incoming edges
			int response = -1;
			//Show a warning
			if (count == 2) {
				// The warning appears only with two or more incoming edges. With fewer, response
				// stays -1 and no edge is deleted.
				String message = DesignerMsg
						.getMessage("logicFigure_not_rule2_txt");
				String text1 = DesignerMsg
						.getMessage("logicFigure_not_rule2_ok_txt");
				String text2 = DesignerMsg
						.getMessage("logicFigure_not_rule2_cancel_txt");
				DontShowAgainDialogAdapter adapter = new DontShowAgainDialogAdapter(
						"message.changeLogicToNOT", message, true, text1, text2);
				response = adapter.showDialog();
			}
			//If the user decided not to apply the changes, we do nothing
			if (response == JOptionPane.CANCEL_OPTION)
				return;
			// OK removes every incoming edge. Any response other than cancel or OK applies NOT and
			// keeps the edges.
			if (response == JOptionPane.OK_OPTION) {
				//We delete all incoming edges
				deleteAllIncomingEdges(fig);
			}
		}

		// The function is stored as its text, so DELETE stores the localized delete label.
		fig.setPrivateData(toText(function));

		//Update the conditions
		changeConditions((LogicFig) fig);

		// Marks the current drawing panel as modified.
		DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);

		sm.deselectAll();
	}

	public void undoIt() {
	};

	/**
	 * This function verifies and updates the conditions of the flow after the
	 * node has changed
	 */
	private void changeConditions(LogicFig logicFig) {
		ConditionAdapter condAdpter = DesignerGlobals.getProcessTree()
				.getDrawingMediator().getConditionAdapter();

		Vector vEdges = ConditionAdapter.getAttachedLinesToMe(logicFig);

		//we need to make sure that it has a correct configuration
		if (condAdpter.isValidConnection(vEdges, logicFig)) {
			Iterator iter = vEdges.iterator();
			while (iter.hasNext()) {
				DesignerBaseEdge conEdge = (DesignerBaseEdge) iter.next();
				FigEdge fe = conEdge.getLine();
				ProcessTree processTree = DesignerGlobals
						.getDesignerFrameListener().getTree();
				condAdpter.updateChangeCondition(
						processTree.getRootProcess(),
						processTree.getDrawingMediator(),
						DesignerFrameListener
								.getCurrentDrawingPanel().getProcessMediator(),
						fe);

			}

		}
	}

	/**
	 * this method deletes all the incoming edges to a node
	 */
	protected void deleteAllIncomingEdges(DesignerBaseFig logicFig) {
		Vector vEdges = ConditionAdapter.getAttachedLinesToMe(logicFig);
		Iterator iter = vEdges.iterator();
		while (iter.hasNext()) {
			DesignerBaseEdge edge = (DesignerBaseEdge) iter.next();
			DesignerFigEdgePoly polyEdge = (DesignerFigEdgePoly) edge.getLine();
			if ((polyEdge instanceof ProcessNodeLine || polyEdge instanceof LogicEdge)
					&& polyEdge.getDestFigNode() == logicFig) {
				polyEdge.delete();
			}
		}
	}
}
