package com.torrovo.nxj.bpm.designer.drawing.cmd;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.RepaintableLine;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.DontShowAgainDialogAdapter;

import java.awt.Graphics;
import java.util.Iterator;

import javax.swing.JOptionPane;

import org.tigris.gef.base.Cmd;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.Fig;

/**
 * This command changes the outline of a figure
 */
public class CmdChangeLineWidth extends Cmd {

	/**
	 * The new outline
	 */
	private float newWidth = 0.5f;

	/**
	 * For knowing if the application is asking about the outline or not
	 */
	private static final String KEY_OUTLINE = "shouldAskOutlineWidth";
	
	/**
	 * Constructs a new <code>CmdChangeLineWidth</code> to update the line
	 * thickness
	 * 
	 * @param newWidth
	 */
	public CmdChangeLineWidth(float newWidth) {
		super("CmdChangeLineWidth");
		this.newWidth = newWidth;
	}


	/**
	 * With a selection, only RepaintableLine figures get the new thickness. With no selection or
	 * no drawing panel, the width becomes the default after confirmation.
	 */
	public void doIt() {
		DrawingPanel drawingPanel = DesignerFrameListener
				.getCurrentDrawingPanel();
		if (drawingPanel != null) {
			Editor editor = drawingPanel.getEditor();
			SelectionManager sm = editor.getSelectionManager();
			if (sm.size() != 0) {
				//We modify the selection, otherwise we will modify the default.
				// This will avoid unnecessary dialogs
				Iterator iter = sm.getFigs().iterator();
				while (iter.hasNext()) {
					Fig fig = (Fig) iter.next();
					 if ( fig instanceof RepaintableLine ){
						RepaintableLine rl = (RepaintableLine)fig;
						rl.setLineThickness(newWidth);

					}
				}
				//Update the current graphics object
				Graphics g = editor.getJComponent().getGraphics();
				// Paints through the component's current Graphics so the new thickness shows at
				// once.
				drawingPanel.getEditor().paint(g);
			} else {
				//The user wants to change the default
				setDefault();
			}
			
			// This also runs after setDefault, so the drawing is marked modified even when that
			// dialog is cancelled.
			DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
		} else {
			setDefault();
		}
	}


	public void undoIt() {
	};

	/**
	 * Handler for default line thickness
	 */
	private void setDefault() {
		//We show the dialog
		String msg = DesignerMsg
				.getMessage("cmdChangeOutlineWidth_message_default_fmt");
		String approveTxt = DesignerMsg
				.getMessage("cmdChangeLineWidth_dialog_approve_txt");
		String cancelTxt = DesignerMsg
				.getMessage("cmdChangeLineWidth_dialog_cancel_txt");
		DontShowAgainDialogAdapter adapter = new DontShowAgainDialogAdapter(
				KEY_OUTLINE, msg, true, approveTxt, cancelTxt);
				
		// KEY_OUTLINE names the "don't show again" setting for this dialog.
		int result = adapter.showDialog();
		// Only OK changes ProcessFig.OUTLINE_WIDTH and stores it under PF_OUTLINE_WIDTH. For
		// example, 2.0f is saved as "2.0".
		if (result == JOptionPane.OK_OPTION) {
			//OK Selected
			ProcessFig.OUTLINE_WIDTH = this.newWidth;
			//We save this property
			Utils.graphicsConfig.setProperty("PF_OUTLINE_WIDTH", String
					.valueOf(newWidth));
			Utils.saveGraphicsConfig();
		}
	}
}
