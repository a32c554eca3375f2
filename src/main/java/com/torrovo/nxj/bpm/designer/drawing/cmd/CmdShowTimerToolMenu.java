package com.torrovo.nxj.bpm.designer.drawing.cmd;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerEditor;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigTimerTool;
import com.torrovo.nxj.bpm.designer.drawing.nodes.TimerToolNode;

import org.tigris.gef.base.Cmd;
import org.tigris.gef.base.SelectionManager;

/**
 * ContextMenu for FigTimerTool
 * 
 */
public class CmdShowTimerToolMenu extends Cmd {

	/** The fig representing the timer tool. */
	private FigTimerTool timerToolFig;

	/** The Constant EDIT EXPRESSION. */
	public static final int EDIT_EXPRESSION = 1;

	/** The Constant ACTIVATE. */
	public static final int ACTIVATE = 2;

	/** The Constant DEACTIVATE. */
	public static final int DEACTIVATE = 3;

	/** The function. */
	private int function;

	/**
	 * Instantiates a new Edit Timer Expression Context Menu.
	 * 
	 * @param fig
	 *            the fig
	 * @param f
	 *            the f
	 */
	public CmdShowTimerToolMenu(FigTimerTool fig, int f) {
		// The label is fixed at construction from f.
		super(toText(f));
		timerToolFig = fig;
		function = f;
	}

	/**
	 * To text.
	 * 
	 * @param f
	 *            the f
	 * @return the string
	 */
	protected static String toText(int f) {
		String text = "";

		// Unknown codes give an empty label and, in doIt, no action.
		switch (f) {
			case EDIT_EXPRESSION: {
				text = DesignerMsg.getMessage("menu_timerTool_editTimerExpression_txt");
			}
				break;
			case ACTIVATE: {
				text = DesignerMsg.getMessage("activate_timer");
			}
				break;
			case DEACTIVATE: {
				text = DesignerMsg.getMessage("deactivate_timer");
			}
				break;
			default:
				text = "";
		}
		return text;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.tigris.gef.base.Cmd#doIt()
	 */
	public void doIt() {
		DesignerEditor ce = (DesignerEditor) DesignerGlobals.curEditor();
		ce.getLayerManager();
		SelectionManager sm = ce.getSelectionManager();
		// The fig is selected first, so the editor selection matches the timer being changed.
		sm.select(timerToolFig);
		// The fig's owner must be a TimerToolNode; any other owner fails this cast before any
		// function runs.
		TimerToolNode parentNode = (TimerToolNode) timerToolFig.getOwner();
		switch (function) {
			case EDIT_EXPRESSION:
				parentNode.doEdit();
				break;
			case ACTIVATE:
				// The active state is kept on the owning node, not on the fig.
				parentNode.setActive(true);
				break;
			case DEACTIVATE:
				parentNode.setActive(false);
				break;
			default:
				break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.tigris.gef.base.Cmd#undoIt()
	 */
	public void undoIt() {
	}
}
