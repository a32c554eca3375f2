package com.torrovo.nxj.bpm.designer.drawing.cmd;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;

import org.tigris.gef.base.Cmd;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;

/**
 * ContextMenu with the standard items for a fig.
 */
public class CmdStandardFigMenuItems extends Cmd {

	/** The holding fig. */
	private Fig fig;

	/** The Constant DELETE. */
	public static final int DELETE = 1;

	/** The function. */
	private int function;

	/**
	 * Instantiates a new cmd standard fig menu items.
	 * 
	 * @param fig the fig
	 * @param f the f
	 */
	public CmdStandardFigMenuItems(Fig fig, int f) {

		// Uses the fig-aware overload so that edges get the connector wording.
		super(toText(f, fig));
		this.fig = fig;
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
		// This overload ignores the fig type and always gives the generic delete label for DELETE.
		String label = "";

		switch (f) {
			case DELETE:
				label = DesignerMsg.getMessage("menuItem_delete_txt");
				break;
			default:
				label = "";
				break;
		}
		return label;
	}


	/**
	 * To text.
	 * 
	 * @param f
	 *            the f
	 * @param fig - the fig
	 * @return the string
	 */
	protected static String toText(int f, Fig fig) {
		String label = "";

		switch (f) {
		case DELETE:
			label = DesignerMsg.getMessage("menuItem_delete_txt");
			// Only FigEdge gets the connector label; every other fig, and a null fig, keeps the
			// generic one.
			if (fig instanceof FigEdge) {
				label = DesignerMsg.getMessage("menuItem_delete_connector_txt");
			}
			break;
		default:
			label = "";
			break;
		}
		return label;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.tigris.gef.base.Cmd#doIt()
	 */
	public void doIt() {
		switch (function) {
			case DELETE:
				fig.delete();
				// Marks the panel as modified after the delete; this needs a current drawing
				// panel.
				DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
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
