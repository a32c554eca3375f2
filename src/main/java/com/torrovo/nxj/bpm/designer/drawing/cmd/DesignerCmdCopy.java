package com.torrovo.nxj.bpm.designer.drawing.cmd;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerFigSelection;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigProcessHolder;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;

import java.awt.Point;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;

import org.tigris.gef.base.Cmd;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.util.ResourceLoader;

/*
 * Designer Object Copy Command
 */
public class DesignerCmdCopy extends Cmd {

	private Fig fig;
    private Point figLocation;
    private static DesignerFrameListener sfListener = null;
    private Vector vFigs;
    private DrawingPanel currentDP;

    /**
     * Constructor
     * @param selFigs - the vector containing the selected Figs
     * @param dp - the current DrawingPanel
     */
    public DesignerCmdCopy(Vector selFigs, DrawingPanel dp) {
    	super(DesignerMsg.getMessage("menuItem_edit_copy_tx"));
    	// store a reference to the Vector containing the selected objects
    	vFigs = selFigs;
     	// Store a reference the current DrawingPanel
     	currentDP = dp;
     	
     	setIcon();
    }

   	/**
   	 * Set the icon (image) displayed on the menu item
   	 */
   	private void setIcon() {
   	  	Icon icon = ResourceLoader.lookupIconResource("copy16");
   	  	putValue(SMALL_ICON, icon);
   	  }

   	/**
   	 * The Undo operation.
   	 */
   	public void undoIt() {
   	}

   	/**
   	 * Copy the selected figs to the local clipboard.
   	 */
	public void doIt() {
        DesignerCmdGenEdit.CURRENT_OPERATION = DesignerCmdGenEdit.COPY;
    	
    	SelectionManager sm = currentDP.getEditor().getSelectionManager();
    	// If the selection is empty, no point in continuing
    	if (sm.getFigs().isEmpty()) {
    		return;
    	}
    	
    	if (sm.getFigs().size() > 1) {
    		// Copy each of the selected DesignerBaseFig objects
    		fig = null;
    		vFigs = new Vector();
    		vFigs.addAll(sm.getFigs());
    	}
    	else if (sm.getFigs().size() == 1) {
    		fig = (Fig)sm.getFigs().get(0);
    	}
    	
	  	// A reference to space into which a FigSelection object will be stored.
	    // Used on the local clipboard
	    DesignerFigSelection sFigSelection = null;
		if (fig == null &&
	    	vFigs != null &&
	    	vFigs.size() > 1) {
			Vector vFigCopies = new Vector();
			Iterator iter = vFigs.iterator();
			Object obj = null;
			// Copy each of the selected DesignerBaseFig objects
			while (iter.hasNext()) {
				obj = iter.next();
				if (obj instanceof FigProcessHolder) {
					// the copy of a process holder puts its tree selection on the clipboard
					((DesignerBaseFig)obj).copy();
					vFigCopies.add(DesignerFrameListener.getLocalClipboard().getContents(this));
				} else if (obj instanceof DesignerBaseFig) {
					vFigCopies.add(new DesignerFigSelection(((DesignerBaseFig)obj).copy()));
				}
			}
			// Store the "copies" in the DesignerFigSelection object
			sFigSelection = new DesignerFigSelection(vFigCopies);
			// Store the DesignerFigSelection object on the clipboard
			DesignerFrameListener.getLocalClipboard().setContents(sFigSelection, sFigSelection);
		}
		// If a single fig was selected
	    else if (fig != null) {
	    	sFigSelection = new DesignerFigSelection(((DesignerBaseFig)fig).copy());
	    	
	    	// Ignore ProcessFig
	    	if(fig != null && fig instanceof FigProcessHolder) {
				return;
	    	}
			if (sFigSelection != null) {
				// Store the fig on the LocalClipboardOwner clipboard (reference is changed in the DesignerFigSelection object)
				DesignerFrameListener.getLocalClipboard().setContents(sFigSelection, sFigSelection);
			}
   	    }
	    
	    // Release references
	    vFigs = null;
	    sFigSelection = null;
		DesignerCmdGenEdit.CURRENT_OPERATION = DesignerCmdGenEdit.NO_OPERATION;
	}

}
