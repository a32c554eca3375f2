/*
 * Creates a Status with a new unique id and a default localized label, then opens the status
 * dialog for the process of the edge's source figure. If the dialog leaves the status attached to
 * that same process, the status is applied to the edge through CmdChangeStatus.
 */
package com.torrovo.nxj.bpm.designer.drawing.cmd;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigProcessHolder;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessNodeLine;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.listeners.StatusDialogAdapter;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.util.UniqueId;

import org.tigris.gef.base.Cmd;
import org.tigris.gef.presentation.Fig;

/** The action of changing the status defined in the process mediation.
 */

public class CmdNewStatus extends Cmd {
	
	public static String STR_NEWSTATUS = "New..";

	private ProcessNodeLine edgeLine;
	private DrawingPanel drawingPanel;
	private StatusDialogAdapter statusDialogAdapter = null;
	
	public CmdNewStatus(ProcessNodeLine el, String title, DrawingPanel drawingPanel, StatusDialogAdapter adapter) {
		super(title);
		edgeLine = el;
		this.drawingPanel = drawingPanel;
		statusDialogAdapter = adapter;
	}
	
	public void doIt() {
		//On this case we will open the Status Dialog
		Status status = new Status();
		status.setId(UniqueId.getId());
		
		DrawingMediator drawingMediator = drawingPanel.getDrawingMediator();

		status.setLabel(DesignerMsg.getMessage("status_txt"));

		// The source node must be a FigProcessHolder for the cast below.
		Fig fig = edgeLine.getSourceFigNode();
		com.torrovo.nxj.bpm.engine.processMediation.Process parentProcess = 
			((FigProcessHolder)fig).getProcess(drawingPanel);

		statusDialogAdapter.showDialog(status, 
					drawingMediator, 
					drawingMediator.getProcessTree(),
					true,
					parentProcess);

		//If the user selected an status, then associate it with the current edge line
		if(status.getProcess() != null && status.getProcess().getId().compareTo(parentProcess.getId()) == 0) {
			// This runs only when the status has a process whose id compares equal to the
			// parent's; a status with no process or another process is ignored. The three-argument
			// constructor binds the panel that is current now, not this.drawingPanel.
			Cmd cmdChangeStatus = new CmdChangeStatus(edgeLine, status, status.getLabel());
			cmdChangeStatus.doIt();
		}
	}

	public void undoIt() {
	};
}
