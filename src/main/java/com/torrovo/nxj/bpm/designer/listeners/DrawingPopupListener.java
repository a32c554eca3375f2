/*
 * Builds the drawing panel's right-click menus and carries out their action commands.
 * actionPerformed matches the command string and hands off to private helpers: paste through
 * DesignerCmdPaste, editing the shown process, closing the drawing, and saving, which is forwarded
 * to the frame's menu listener. Deleting and viewing subprocesses work on a tree node, either
 * passed in or taken from the process tree's current selection, and reach the current drawing
 * panel through static DesignerFrameListener accessors. setPopUpLocation stores a click point that
 * the next doPaste consumes and clears. The menu builders either create an AWT PopupMenu for a
 * process, add Cut/Copy/Paste to a caller's Swing popup, or show the empty-area popup at a click
 * point.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DesignerTransferable;
import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerEditor;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdPaste;
import com.torrovo.nxj.bpm.designer.graphics.ClipPadSelection;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.EmptyAreaPopupMenu;
import com.torrovo.nxj.bpm.designer.graphics.MyMenuItem;
import com.torrovo.nxj.bpm.designer.graphics.ProcessSourceDialog;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;

import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.Fig;

/**
 * Provides listeners for the drawing panel popup menu actions.
 * The popup menu is shown when a right-button click event happens
 * in the drawing panel.
 *
 */
public class DrawingPopupListener implements ActionListener {
    /**
     * Left null by the no-argument constructor; most methods below dereference it.
     */
    private DesignerFrameListener designerFrameListener;
    
    
    /**
     * Joins parent process labels in subprocess tab titles; it is read from the
     * "tabs.title.separator" config key, and ":" is used when that key is absent.
     */
    private String strTabsTitleSeparator;
    private PopupMenu menu;
    /**
     * Set by setPopUpLocation and reset to null by doPaste, so each stored point applies to a
     * single paste.
     */
    private Point pasteLocation = null;
    
    /**
     * Leaves designerFrameListener, the separator and the menu unset.
     */
    public DrawingPopupListener() {
    	
    }
    
    public DrawingPopupListener(DesignerFrameListener designerFrameListener) {
        this.designerFrameListener = designerFrameListener; 
		strTabsTitleSeparator = Utils.config.getProperty("tabs.title.separator", ":");
    }

    /**
     * Support both the main toolbar and the Drawing popup menu(s).
     */
	public void actionPerformed(ActionEvent e) {
		// Commands are compared exactly and case-sensitively; a string with no matching branch has
		// no effect.
		String action = e.getActionCommand();
		if (action.equals("changeStatus")) {
			MyMenuItem item = (MyMenuItem) e.getSource();
			Object object = item.getMetaObject();
			if (object == null) {

			}
			else if (object instanceof ProcessMediationObject) {
			}
			else if (object instanceof String) {
				if (object.equals(DesignerMsg.getMessage("drawing_anyStatus_txt"))) {
				}
			}
			
		}
		else if (action.equals("deleteProcess")) {
			// The no-argument deleteProcess works on the process tree's current selection.
			deleteProcess();
		}
		else if (action.equals("deleteConnection")) {
		}
		else if (action.equals("viewSubprocess")) {
			// The private no-argument variant, which also takes its node from the tree selection.
			viewSubprocess();
		}
		else if (action.equals("setLogic")) {
		}
		else if (action.equals("deleteLogic")) {
		}
		else if (action.equals("cut")) {
		}
		else if (action.equals("copy")) {
		}
		else if (action.equals("paste")) {
			// Uses and then clears any point stored by setPopUpLocation.
			doPaste();
		}
		else if (action.equals("editDrawingPanelProcess")) {
		    doEditDrawingPanelProcess();
		}
		else if (action.equals("closeDrawing")) {
			doCloseCurrentDrawingPanel();
		}
		else if (action.equals("saveWorkflow")) {
			doSaveWorkflow(false);
		}
		else if (action.equals("saveWorkflowAs")) {
			doSaveWorkflow(true);
		}
		

	}
	private void doSaveWorkflow(boolean saveToAnotherFile) {
		ActionListener actionList = 
			designerFrameListener.getDesignerMenuListener();
		// Saving is delegated by sending a synthetic ActionEvent with command "saveAs" or "save"
		// to the frame's menu listener.
		actionList.actionPerformed(new ActionEvent(this, 0, 
			saveToAnotherFile ? "saveAs" : "save"));
	}
	private void doCloseCurrentDrawingPanel() {
		designerFrameListener.closeDrawing();
	}
	private void doEditDrawingPanelProcess() {
		DrawingPanel currentDP = DesignerFrameListener.getCurrentDrawingPanel();
		DrawingMediator drawingMediator = currentDP.getDrawingMediator();
		// The process shown in the panel is looked up through the mediator's panel-to-process map.
		Process dpProcess = drawingMediator.getProcessFromMap(currentDP);
		
		ProcessTree processTree= DesignerGlobals.getProcessTree();
		DefaultMutableTreeNode parentProcessNode = processTree.getTreeNodeForProcess(dpProcess);	
		// The process's tree node is selected and highlighted before the dialog opens, so the tree
		// shows which process is being edited.
		drawingMediator.getProcessTree().setSelectionPath(new TreePath(parentProcessNode.getPath()));
		drawingMediator.getProcessTree().highlight();

        // Open the Process Dialog for the process shown in the drawing panel

        new ProcessDialogAdapter(currentDP.getDesignerFrameListener()).showDialog(dpProcess, drawingMediator,
                                                                         drawingMediator.getProcessTree());
	}
	private void doPaste() {
		// Perform the "paste" operation in this
		// case.
		DrawingPanel currentDP = DesignerFrameListener.getCurrentDrawingPanel();
		DesignerEditor editor = currentDP.getEditor();
		SelectionManager sm = editor.getSelectionManager();
		Vector selectedFigs = sm.getFigs();
        Fig selectedFig = null;
		// Zero or one selected fig uses the single-fig constructor, with null when nothing is
		// selected; for example, three selected figs take the Vector form below.
		if (selectedFigs.isEmpty() || selectedFigs.size() == 1) {
            if (selectedFigs.size() == 1) {
                selectedFig = (Fig) selectedFigs.elementAt(0);
            }
			new DesignerCmdPaste(selectedFig, currentDP, pasteLocation).doIt();
		}
		else {
			new DesignerCmdPaste(selectedFigs, currentDP, pasteLocation).doIt();
		}
		// Clear the temporary paste location data member.
		pasteLocation = null;
	}
	
	public void showProcessPopup() {
		// A fresh AWT menu replaces the previous one on each call; it is not displayed here, and
		// getPopupMenu hands it out.
		menu = new PopupMenu();
		MyMenuItem item = new MyMenuItem(DesignerMsg.getMessage("menuItem_editSubprocess_txt"));
		item.setActionCommand("editProcess");
		// "editProcess" goes to the tree adapter's popup listener, while delete and view come back
		// to this class.
		item.addActionListener(designerFrameListener.getTreeAdapter().getPopupActionListener());
		menu.add(item);
		item = new MyMenuItem(DesignerMsg.getMessage("menuItem_deleteSubprocess_txt"));
		item.setActionCommand("deleteProcess");
		item.addActionListener(this);
		menu.add(item);
		item = new MyMenuItem(DesignerMsg.getMessage("menuItem_viewSubprocess_txt"));
		item.setActionCommand("viewSubprocess");
		item.addActionListener(this);
		menu.add(item);
		menu.setEnabled(true);
	}
	
	public void deleteProcess() {	
        // The answer is YES_NO; closing the dialog returns CLOSED_OPTION, which is treated like
        // No.
        String msg = DesignerMsg.getMessage("DeleteConfirm_fmt", new Object[] {DesignerMsg.getMessage("subprocess_txt")});
         int option = JOptionPane.showConfirmDialog(
         designerFrameListener.getCurrentDrawingPanel(),
         msg,
         DesignerMsg.getMessage("DeleteProcessConfirm_title"),
         JOptionPane.YES_NO_OPTION,
         JOptionPane.WARNING_MESSAGE);
      if (option == JOptionPane.YES_OPTION) {
        // The node to remove is the last component of the tree's current selection path.
        DefaultMutableTreeNode processNode = (DefaultMutableTreeNode) 
        DesignerGlobals.getDesignerFrameListener().getTree().getSelectionPath().getLastPathComponent();
        DesignerFrameListener.getCurrentDrawingPanel().getDrawingMediator().removeProcess(processNode);
      } 
     } 

     /**
      * Same confirmation as above, but it removes the node passed in by the caller.
      */
     public void deleteProcess(DefaultMutableTreeNode processNode) {    
        String msg = DesignerMsg.getMessage("DeleteConfirm_fmt", new Object[] {DesignerMsg.getMessage("subprocess_txt")});
         int option = JOptionPane.showConfirmDialog(
         designerFrameListener.getCurrentDrawingPanel(),
         msg,
         DesignerMsg.getMessage("DeleteProcessConfirm_title"),
         JOptionPane.YES_NO_OPTION,
         JOptionPane.WARNING_MESSAGE);
      if (option == JOptionPane.YES_OPTION) {
        DesignerFrameListener.getCurrentDrawingPanel().getDrawingMediator().removeProcess(processNode);
      } 
      
	} 
	
	
	public void viewSubprocess(DefaultMutableTreeNode processNode) {
		DrawingPanel drawingPanel = 
			DesignerFrameListener.getCurrentDrawingPanel().getSubprocessDrawingPanel(processNode);
		// With no panel for this node, it falls back to the no-argument variant, which works from
		// the tree selection rather than from processNode.
		if (drawingPanel == null) {
			viewSubprocess();
		}
		else {
			String strTabTitle = drawingPanel.getTitle();
			// A title that already contains the separator is left alone, so prefixes are added
			// once. For example, with ":" and title "Approve" under parent "Order" under "Main",
			// the loop gives "Order:Approve" and then "Main:Order:Approve".
			if (strTabTitle.indexOf(strTabsTitleSeparator) == -1) {
				Process process = drawingPanel.getProcessMediator().getProcess();
				if (process.getParent() != null) {
					Map processMediationMap = 
						drawingPanel.getDrawingMediator().getProcessMediationMap();
					// Prefix the title with the labels of all parent processes
					while (process.getParent() != null) {
						BPMObjectId id = process.getParent();
						// Each parent id is resolved through the drawing mediator's process
						// mediation map.
						process = (Process) id.dereference(processMediationMap);
						strTabTitle = process.getLabel() + strTabsTitleSeparator + strTabTitle;
					}
				}
			}
			// The panel name becomes the tab title passed to addDrawingPanel below.
			if (!drawingPanel.getName().equals(strTabTitle)) {
				drawingPanel.setName(strTabTitle);
			}

			DesignerFrameListener.getFrame().
				addDrawingPanel(drawingPanel.getName(), drawingPanel);
			// Selecting the tab after adding it brings the subprocess drawing to the front.
			DesignerFrameListener.getFrame().setSelectedTab(drawingPanel);
		}
		
	}
	
	private void viewSubprocess() {
		  DefaultMutableTreeNode processNode = (DefaultMutableTreeNode) 
        		designerFrameListener.getTree().getSelectionPath().getLastPathComponent();
        DrawingPanel subprocessDrawingPanel = 
        	DesignerFrameListener.getCurrentDrawingPanel().getSubprocessDrawingPanel(processNode);
        // With no panel yet, a ProcessSourceDialog is shown for the node; otherwise the existing
        // panel is added under the mediator's title, without parent prefixes, and selected.
        if (subprocessDrawingPanel == null) {
        	ProcessSourceDialog processSourceDialog = new ProcessSourceDialog(designerFrameListener, true, processNode);
        	processSourceDialog.show();
        }
        else {
        	DesignerFrameListener.getFrame().
        		addDrawingPanel(subprocessDrawingPanel.getDrawingMediator().getTitle(), subprocessDrawingPanel);
        	DesignerFrameListener.getFrame().setSelectedTab(subprocessDrawingPanel);
        }
		
	}
	
	

	
	public PopupMenu getPopupMenu() {
		return menu;
	}
	
	/**
	 * Appends a separator and Cut (only when allowCut), Copy and Paste items whose commands come
	 * back to actionPerformed. Cut and Copy are enabled only when the editor has a current fig,
	 * and Paste only when the local clipboard holds a DesignerTransferable.
	 */
	public void getGeneralEditPopupItems(JPopupMenu popup, 
			int x, int y, boolean allowCut) {	
			ProcessTree procTree = designerFrameListener.getTree();		
			DefaultMutableTreeNode selectedNode = procTree.getSelectedNode();
			selectedNode.getUserObject();
			
			DesignerTransferable cbObject = null;
			// The process tree is passed as the requestor when reading the local clipboard.
			Transferable transferable = DesignerFrameListener.getLocalClipboard().getContents(procTree);
			if (transferable instanceof DesignerTransferable) {
				cbObject = (DesignerTransferable) transferable;
				if (cbObject instanceof ClipPadSelection) {
					// A ClipPadSelection is unwrapped to its inner transferable; if that is null,
					// Paste stays disabled.
					cbObject = ClipPadSelection.getInnerTransferable((ClipPadSelection) cbObject);
				}	
			}
					
			// Create new items to the popup.
			popup.addSeparator();
			JMenuItem item = null;
            DrawingPanel currentDP =  DesignerFrameListener.getCurrentDrawingPanel();
            DesignerEditor editor = currentDP.getEditor();
            Fig fig = editor.getCurrentFig();
            boolean aFigIsUnderMe = fig != null;
            if (allowCut) {
                item = ResourceLoader.getMenuItemForLabel("menuItem_cut_txt",
						    "Cut",
						    "cut16",
						    "cut");
                item.setActionCommand("cut");
                item.addActionListener(this);
                item.setEnabled(aFigIsUnderMe);
                popup.add(item);
            }
            item = ResourceLoader.getMenuItemForLabel("menuItem_copy_txt",
					    "Copy",
					    "copy16",
					    "copy");
            item.setActionCommand("copy");
            item.addActionListener(this);
            item.setEnabled(aFigIsUnderMe);
            popup.add(item);

			item = ResourceLoader.getMenuItemForLabel("menuItem_paste_txt",
						    "Paste",
						    "paste16",
						    "paste");
			item.setActionCommand("paste");
			item.addActionListener(this);
			item.setEnabled(cbObject != null);
			popup.add(item);
				
			// Re-packs the popup so its size fits the newly added items.
			popup.pack();
		
	}

	/**
	 * Shows the popup menu that appears when the drawing area is 
	 * right-clicked while empty.
	 */
	public void showEmptyAreaPopupMenu(Point clickPoint) {
		// The menu gets this listener and the click point.
		JPopupMenu emptyAreaPopupMenu = 
			new EmptyAreaPopupMenu(this, clickPoint);
		// Show the popup window
		JComponent drawingArea = 
			DesignerFrameListener.getCurrentDrawingPanel().
				getEditor().getJComponent();
		// The click point is used in the coordinates of the editor's component, which is the
		// popup's invoker.
		emptyAreaPopupMenu.show(
			drawingArea, 
			clickPoint.x, clickPoint.y);
	}
	
	/**
	 * Saves a mouse click point for painting onto the drawing area.
	 * It is used when pasting Figs that are put in clip pad.
	 */
	public void setPopUpLocation(Point popUpLocation) {
		// Kept until the next doPaste uses and clears it.
		this.pasteLocation = popUpLocation;
	}

	
}
