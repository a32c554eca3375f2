/*
 * One command type covers delete, copy, cut, paste, edit and clip-pad actions, chosen by the
 * function code given at construction. toText and setIcon derive the menu label and icon from that
 * code. doIt dispatches on the code. Copy, cut and paste delegate to new DesignerCmdCopy,
 * DesignerCmdCut and DesignerCmdPaste commands built on the stored drawing panel. Edit opens a
 * dialog chosen by the selected Fig's type, while delete and clip-pad act on the stored Fig. The
 * public static CURRENT_OPERATION flag is shared with DesignerCmdCut, and each doIt that reaches
 * its end resets it to NO_OPERATION.
 */
package com.torrovo.nxj.bpm.designer.drawing.cmd;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerFigSelection;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigDecision;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigProcessHolder;
import com.torrovo.nxj.bpm.designer.drawing.graphics.NoteFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.TimerToolLine;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.listeners.DecisionDialogAdapter;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.NoteEditorDialogAdapter;
import com.torrovo.nxj.bpm.designer.listeners.ProcessDialogAdapter;
import com.torrovo.nxj.bpm.designer.listeners.SwimlaneDialogAdapter;
import com.torrovo.nxj.bpm.designer.listeners.TreePopupListener;
import com.torrovo.nxj.bpm.designer.processMediation.Decision;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.tigris.gef.base.Cmd;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.util.ResourceLoader;

/** A Cmd to perform simple edit, cut, and delete operations on a Fig.
 * Also displays the appropriate text and icons
 *
 */

public class DesignerCmdGenEdit extends Cmd {

	private Fig fig;
	/**
	 * Function codes; the same values are also stored in CURRENT_OPERATION.
	 */
	public final static int NO_OPERATION = -1;
	public final static int DELETE = 0;
	public final static int COPY = 1;
	public final static int CUT = 2;
	public final static int PASTE = 3;
	public final static int EDIT = 4;
	public final static int ADD_TO_CLIPPAD = 5;
	private int NUDGE_OFFSET = 0;
	private static final int MEGA_NUDGE_OFFSET = 100;
	/**
	 * Fixed at construction; it decides the label, the icon and the branch taken in doIt.
	 */
	private int function;
	
	private DrawingPanel currentDP; // used to help paste work
	
	private Point figLocation;	

	// the listener registered with DesignerGlobals
	private static DesignerFrameListener sfListener = DesignerGlobals.getDesignerFrameListener();

	private Vector vFigs;

	// the operation currently in progress, NO_OPERATION when idle
	public static int CURRENT_OPERATION = NO_OPERATION;
	
	/**
	 * cursor is the paste location; null or (0,0) makes PASTE fall back to the centre of the
	 * visible area. A null fig disables the command.
	 */
	public DesignerCmdGenEdit(Fig fig, int f, DrawingPanel dp, Point cursor) {
		super(toText(f));
		this.fig = fig;function =f;
		currentDP = dp;//needed for paste
		figLocation = cursor;
		setIcon();
		// Disable if object is null
		if (fig==null) super.setEnabled(false);
	}

	/**
	 * Unlike the Fig constructor, this one leaves fig null and does not disable the command.
	 */
	public DesignerCmdGenEdit(Vector selFigs, int f, DrawingPanel dp) {
		super(toText(f));
		vFigs = selFigs;function =f;
		currentDP = dp;
		setIcon();
	}

	/**
	 * Codes with no icon here leave null, and null is still stored as the SmallIcon value.
	 */
	protected void setIcon() {
		Icon icon = null;		
		if(function == CUT)
			icon = ResourceLoader.lookupIconResource("cut16");
		else if(function == COPY)
			icon = ResourceLoader.lookupIconResource("copy16");
		else if(function == PASTE)
			icon = ResourceLoader.lookupIconResource("paste16");
		else if(function == DELETE)
			icon = ResourceLoader.lookupIconResource("delete16");
		else if(function == EDIT)
			icon = ResourceLoader.lookupIconResource("edit16");
		else if(function == ADD_TO_CLIPPAD)
			icon = ResourceLoader.lookupIconResource("add2ClipPad");
		putValue("SmallIcon",icon);
	}

	/**
	 * Takes the drawing panel current at construction time and passes no cursor, so a PASTE built
	 * this way uses the centred location.
	 */
	public DesignerCmdGenEdit(Fig fig, int f) {
		this(fig, f, DesignerFrameListener.getCurrentDrawingPanel(), null);
	}
	
	/**
	 * setEnabled runs after the main constructor, so enable=true turns the command on even when
	 * fig is null.
	 */
	public DesignerCmdGenEdit(Fig fig, int f, boolean enable) {
		this(fig, f, DesignerFrameListener.getCurrentDrawingPanel(), null);
		super.setEnabled(enable);
	}
	
	/**
	 * EDIT and unknown codes get an empty label.
	 */
	protected static String toText(int f) {
		switch (f) {
			case DELETE: return DesignerMsg.getMessage("menuItem_delete_txt");
			case COPY: return DesignerMsg.getMessage("menuItem_copy_txt");
			case CUT: return DesignerMsg.getMessage("menuItem_cut_txt");
			case PASTE: return DesignerMsg.getMessage("menuItem_paste_txt");
			case ADD_TO_CLIPPAD: return DesignerMsg.getMessage("menuItem_copyToClipPad_txt");
			default: return "";
		}
	}

	
	/**
	 * Performs the operation selected by the function code.
	 */
	public void doIt() {
		
		ProcessTree processTree = DesignerGlobals.getProcessTree();
				
		DesignerFigSelection selFig = null;
		Cmd cmd;

		switch (function) {
			case DELETE:
				// needed becasue it's not a simple fig delete
				if (fig instanceof TimerToolLine) {
					((TimerToolLine)fig).delete(true);
				} else {
					// DELETE needs a non-null fig; a TimerToolLine is deleted through its own
					// delete(true) overload.
					fig.delete();
				}
				DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
				break;
			case COPY:
				// null is passed for the vector; DesignerCmdCut reads the editor selection itself.
				cmd = new DesignerCmdCopy(null, currentDP);
				cmd.doIt();
				break;
			case CUT:
				cmd = new DesignerCmdCut(null, currentDP);
				cmd.doIt();
				break;
			case PASTE:
				// Only the visible rectangle's width and height are used, not its x/y offset. For
				// example, an 800x600 visible area gives (400,300). The result is kept in
				// figLocation, so later runs of this command reuse it.
				if (figLocation == null || ((figLocation.x == 0) && (figLocation.y == 0))) {
					// no cursor position, so paste in the middle of the visible scroll area
					Rectangle visibleRect = currentDP.getVisibleRect();
					figLocation = new Point((visibleRect.width/2), (visibleRect.height/2));
				}
				
				cmd = new DesignerCmdPaste(fig, currentDP, figLocation);
				cmd.doIt();
				break;
			case EDIT:
				// EDIT ignores the Fig given to the constructor. It reads the current editor's
				// selection and opens a dialog only when exactly one Fig is selected, overwriting
				// the fig field with it.
				Vector vSelectedFigs =	DesignerGlobals.curEditor().getSelectionManager().getFigs();

				DrawingMediator drawingMediator = currentDP.getDrawingMediator();

				if (vSelectedFigs.size() == 1) {
					fig = (Fig)vSelectedFigs.get(0);

					if (fig instanceof ProcessFig) {

						com.torrovo.nxj.bpm.engine.processMediation.Process process = drawingMediator.getProcessFromMap(fig);
						// Without a mapped process no dialog opens, and the method returns before
						// the panel is marked for saving.
						if(process==null)
							return;

						// set up processTree so it selects the node representing the object to be updated
						DefaultMutableTreeNode treeNode = processTree.getTreeNodeForProcess(process);
						// Selecting the process's tree node first lets the tree and the dialog
						// refer to the same object.
						processTree.setSelectionPath(new TreePath(treeNode.getPath()));

						ProcessDialogAdapter adapter = new ProcessDialogAdapter(DesignerGlobals.getDesignerFrameListener());
						adapter.showDialog(process, drawingMediator, processTree);

					} else if (fig instanceof FigDecision) {

						// The mapped object is cast to Decision, so the map must hold a Decision
						// for a FigDecision.
						Decision process = (Decision) drawingMediator.getProcessFromMap(fig);
						if(process==null)
							return;

						// set up processTree so it selects the node representing the object to be updated
						DefaultMutableTreeNode treeNode = processTree.getTreeNodeForProcess(process);
						processTree.setSelectionPath(new TreePath(treeNode.getPath()));

						DecisionDialogAdapter adapter = new DecisionDialogAdapter(DesignerGlobals.getDesignerFrame(), processTree);

						adapter.showDialog(process, processTree);

					} else if (fig instanceof SwimLaneFig) {

						// Uses the listener captured in the static field when the class was
						// loaded, not a fresh lookup.
						SwimlaneDialogAdapter adapter = new SwimlaneDialogAdapter(sfListener);
						adapter.showDialog(drawingMediator.getProcessMediationMap(), (SwimLaneFig)fig, processTree);
					} else if (fig instanceof NoteFig) {
						
						NoteEditorDialogAdapter adapter = new NoteEditorDialogAdapter(sfListener, (NoteFig)fig);
						adapter.showDialog((NoteFig)fig);					
					}
				}
				break;
			case ADD_TO_CLIPPAD:

				// Set before the copy so the flag reads ADD_TO_CLIPPAD while the copy runs.
				CURRENT_OPERATION = DesignerCmdGenEdit.ADD_TO_CLIPPAD;

				if (fig != null && fig instanceof FigProcessHolder) {
					// process holders are copied through the tree popup listener
					TreePopupListener popupActionListener = (TreePopupListener)DesignerGlobals.getDesignerFrameListener().getTreeAdapter().getPopupActionListener();
					// Process holders are not copied here; the tree popup listener performs the
					// copy to the clip pad.
					popupActionListener.performCopyToClipPad();
					
					break;

				}
					DesignerBaseFig copy = ((DesignerBaseFig)fig).copy();
					// If copy() returns null, nothing reaches the clip viewer.
					if (copy == null) break;
	
					selFig = new DesignerFigSelection(copy);
	
					DesignerFrameListener.getClipViewer().paste(selFig);
				break;
		}

		// This runs for every function code that does not return early, including COPY and PASTE,
		// so each of them marks the current panel for saving.
		CURRENT_OPERATION = NO_OPERATION;
		DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
	}
	/**
	 * @see org.tigris.gef.base.Cmd#undoIt()
	 */
	public void undoIt() {
	}
}
