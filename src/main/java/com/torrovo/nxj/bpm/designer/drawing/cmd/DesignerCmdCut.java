/*
 * Implements the Cut command for a process designer drawing panel. doIt reads the editor's current
 * selection, wraps the figures in transferable selections set to paste as a move, puts them on the
 * shared local clipboard and then asks the frame listener to delete each one. A single selected
 * figure is handled alone, while several are each wrapped and grouped into one clipboard entry.
 * Process holder figures use the tree selection already on the local clipboard, pointed at their
 * process tree node. undoIt does nothing.
 */
package com.torrovo.nxj.bpm.designer.drawing.cmd;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DesignerTransferable;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerFigSelection;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigProcessHolder;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.ProcessTreeSelection;

import java.awt.Point;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import org.tigris.gef.base.Cmd;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.util.ResourceLoader;

public class DesignerCmdCut extends Cmd {

	private Point figLocation;	

	protected static DesignerFrameListener sfListener = null;

	private Vector vFigs;

	private DrawingPanel currentDP;
	
	public DesignerCmdCut(Vector selFigs, DrawingPanel dp) {
		super(DesignerMsg.getMessage("menuItem_cut_txt"));
		vFigs = selFigs;
		currentDP = dp;
		setIcon();
	}

	private void setIcon() {
		Icon icon = ResourceLoader.lookupIconResource("cut16");
		putValue("SmallIcon",icon);
	}

	/**
	 * @see org.tigris.gef.base.Cmd#undoIt()
	 */
	public void undoIt() {
	}

	/**
	 * @see org.tigris.gef.base.Cmd#doIt()
	 */
	public void doIt() {

		// Refreshed from the globals on each run, since this static field is shared by every
		// instance.
		sfListener = DesignerGlobals.getDesignerFrameListener();
			
		ProcessTree processTree =
				DesignerGlobals.getProcessTree();
				
		DesignerFigSelection selFig = null;
		Vector v = new Vector();		
		
		// Marks cut as the current operation until the reset at the end of doIt.
		DesignerCmdGenEdit.CURRENT_OPERATION = DesignerCmdGenEdit.CUT;
		
		
		SelectionManager sm = currentDP.getEditor().getSelectionManager();

		Fig fig=null;
		// Example: with three figures selected, vFigs becomes a copy of those three and fig stays
		// null, so the loop below runs; with one selected, fig is set and the loop condition fails
		// at once.
		if ( sm.getFigs().isEmpty() ) {
			return;
		} else if ( sm.getFigs().size() > 1 ) {
			vFigs = new Vector();
			vFigs.addAll(sm.getFigs());
		} else if ( sm.getFigs().size() == 1 ) { // otherwise check if single object selected
			fig = (Fig) sm.getFigs().get(0);
		}

		// several figures: each is cut as one alone would be, all of them into one group on the clipboard
		for (int i = 0; fig == null && i < vFigs.size(); i++) {
			Object each = vFigs.get(i);
			if (!(each instanceof DesignerBaseFig)) continue; // lines go with their figures, as in the copy
			DesignerTransferable eachSel = new DesignerFigSelection(((DesignerBaseFig)each).copy());
			if (each instanceof FigProcessHolder) {
				// the copy of a process holder put its tree selection on the clipboard
				eachSel = (ProcessTreeSelection)DesignerFrameListener.getLocalClipboard().getContents(this);
				each = ((FigProcessHolder)each).getProcessNode(processTree);
			}
			// For process holders the recorded source is the process tree node rather than the
			// figure.
			eachSel.setOriginalSelectedData(sfListener.getTree(), each);
			eachSel.setPasteMode(DesignerTransferable.PASTE_MOVE);
			v.add(eachSel);
		}
		// The group goes on the clipboard before any delete runs, and nothing is changed if every
		// selected figure was skipped.
		if (!v.isEmpty()) {
			DesignerFrameListener.getLocalClipboard().setContents(new DesignerFigSelection(v), null);
			for (int i = 0; i < v.size(); i++) {
				sfListener.delete((DesignerTransferable)v.get(i));
			}
		}
		
		if (fig != null) {
			selFig = new DesignerFigSelection(((DesignerBaseFig)fig).copy());
		}
								 
		if (fig != null && fig instanceof FigProcessHolder) {
			ProcessTreeSelection ptSelect = (ProcessTreeSelection)DesignerFrameListener.getLocalClipboard().getContents(this);
			// With no tree selection on the clipboard, the cut stops here without deleting
			// anything.
			if(ptSelect==null) return;
			DefaultMutableTreeNode treeNode = ((FigProcessHolder)fig).getProcessNode(processTree);
			ptSelect.setPasteMode(DesignerTransferable.PASTE_MOVE);
			ptSelect.setOriginalSelectedData(sfListener.getTree(), treeNode);
			sfListener.delete(ptSelect);
			return;
		}


		if (selFig != null) {
			selFig.setOriginalSelectedData(sfListener.getTree(), fig);
			selFig.setPasteMode(DesignerTransferable.PASTE_MOVE);
			// The selection is also passed as its own clipboard owner.
			DesignerFrameListener.getLocalClipboard().setContents(selFig, selFig);
			sfListener.delete(selFig);
		}
				
		DesignerCmdGenEdit.CURRENT_OPERATION = DesignerCmdGenEdit.NO_OPERATION;

	}
}
