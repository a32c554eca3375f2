/*
 * Creates a Status with a new unique id and a default localized label, then opens the status
 * dialog for the process held by the panel's ProcessMediator. Unlike the edge version, it does not
 * apply the status to the stop figure itself.
 */
package com.torrovo.nxj.bpm.designer.drawing.cmd;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.drawing.graphics.StopFig;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.StatusDialogAdapter;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.util.UniqueId;

import org.tigris.gef.base.Cmd;

/**
 * The action of changing the status defined in the process mediation.
 */

public class CmdNewStopStatus extends Cmd {

	/**
	 * Taken from the localized new-item menu text when the class loads.
	 */
	public static String STR_NEWSTATUS = DesignerMsg.getMnemonicMessage(
			"menuitem_file_new_txt").getText();

	private StopFig stopFig;

	private DrawingPanel drawingPanel;

	private StatusDialogAdapter statusDialogAdapter = null;

	public CmdNewStopStatus(StopFig sf, String title,
			DrawingPanel drawingPanel, StatusDialogAdapter adapter) {
		super(title);
		stopFig = sf;
		this.drawingPanel = drawingPanel;
		statusDialogAdapter = adapter;
	}

	public void doIt() {
		//On this case we will open the Status Dialog
		Status status = new Status();
		status.setId(UniqueId.getId());

		DrawingMediator drawingMediator = drawingPanel.getDrawingMediator();

		status.setLabel(DesignerMsg.getMessage("status_txt"));

		// The parent process comes from the panel's mediator, not from a figure.
		com.torrovo.nxj.bpm.engine.processMediation.Process parentProcess = drawingPanel
				.getProcessMediator().getProcess();

		statusDialogAdapter.showDialog(status, drawingMediator, drawingMediator
				.getProcessTree(), true, parentProcess);

		// The panel is marked for saving whatever the dialog did, and it is the current panel
		// rather than the stored one.
		DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);

	}

	public void undoIt() {
	};
}
