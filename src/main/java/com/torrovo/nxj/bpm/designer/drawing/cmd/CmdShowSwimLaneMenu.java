/*
 * Builds one entry of a swimlane fig's context menu as a GEF command. The label comes from the
 * function code through toText. doIt selects the swimlane in the current editor. Only editACE
 * acts: it opens a swimlane dialog with the current drawing's process-mediation map, the swimlane
 * and the process tree. The delete and view codes only supply a label.
 */
package com.torrovo.nxj.bpm.designer.drawing.cmd;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerEditor;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.SwimlaneDialogAdapter;

import org.tigris.gef.base.Cmd;
import org.tigris.gef.base.SelectionManager;

/**
 * ContextMenu for SwimLaneFig
 * 
 */
public class CmdShowSwimLaneMenu extends Cmd {

	/**
	 * The swimlane that doIt selects and, for editACE, passes to the dialog.
	 */
	private SwimLaneFig swimlane;

	public static final int editACE = 1;

	public static final int delete = 2;

	public static final int view = 3;

	private int function;

	public CmdShowSwimLaneMenu(SwimLaneFig fig, int f) {
		super(toText(f));
		swimlane = fig;
		function = f;
	}

	/**
	 * Codes other than 1 to 3 give an empty label.
	 */
	protected static String toText(int f) {
		switch (f) {
		case editACE:
			return DesignerMsg.getMessage("edit_swimlane_txt");
		case delete:
			return DesignerMsg.getMessage("delete_txt");
		case view:
			return DesignerMsg.getMessage("view_subactivity_txt");
		}
		return "";
	}

	public void doIt() {
		// The cast requires the current editor to be a DesignerEditor.
		DesignerEditor ce = (DesignerEditor) DesignerGlobals.curEditor();
		ce.getLayerManager();
		SelectionManager sm = ce.getSelectionManager();
		sm.select(swimlane);

		switch (function) {

		case editACE:

			DesignerFrameListener sfl = DesignerGlobals.getDesignerFrameListener();
			SwimlaneDialogAdapter adapter = new SwimlaneDialogAdapter(sfl);

			// The mediator is taken from whichever drawing panel is current when the command runs.
			DrawingMediator drawingMediator = DesignerFrameListener.getCurrentDrawingPanel().getDrawingMediator();

			adapter.showDialog(drawingMediator.getProcessMediationMap(), swimlane, drawingMediator.getProcessTree());
			break;
		}
	}

	public void undoIt() {
	}

}
