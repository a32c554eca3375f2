/*
 * Wraps one kind of clipboard content (a process-tree selection, a drawing-figure selection or a
 * folder node from the clipboard viewer) and exposes it through AWT data transfer, with one
 * DataFlavor per kind. The constructor decides which single field is filled, and getTransferData,
 * getLabel and getAvailableTransferData each read that field. The flavors are static and shared.
 * Every constructor rebuilds them through createFlavors, so they are null until that first runs.
 * clone copies the held content, and getInnerTransferable turns a selection into the
 * ProcessTreeSelection a paste needs, or null.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerTransferable;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerFigSelection;
import com.torrovo.nxj.bpm.designer.listeners.ProcessTreeSelection;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class ClipPadSelection 
	implements DesignerTransferable, ClipboardOwner, Cloneable{

	/**
	 * All three flavors are shared by every instance, and each constructor replaces them with new
	 * DataFlavor objects.
	 */
	public static DataFlavor  		treeItemFlavor = null;
									// for data from the tree view
	public static DataFlavor  		drawingItemFlavor = null;
									// for data from the drawing window
	public static DataFlavor  		folderFlavor = null;
									// for data from a folder node in
									// the clipboard viewer
	
	private ProcessTreeSelection  	pTreeSelection = null;
	/**
	 * At most one of these three is set, chosen by the constructor. If the first constructor gets
	 * neither selection type, all stay null and every getter below returns null.
	 */
	private DesignerFigSelection  	figSelection = null;
	private DefaultMutableTreeNode	folderSelection = null;
	
	/**
	 * Set only through setOriginalSelectedData, and clone does not carry it over.
	 */
	private Object			      	dataSource = null;
	
	/**
	 * Holds 1 or 2. setPasteMode maps any other value to 2 (0 or 3 both become 2), and a clone
	 * starts again at 2.
	 */
	private int					  	pasteMode = 2;
	
	/**
	 * This array is built when the class loads, before any flavor exists, so it first holds three
	 * nulls until createFlavors swaps in a new array.
	 */
	private static DataFlavor[]		supportedFlavors = {treeItemFlavor, drawingItemFlavor, folderFlavor};

	public ClipPadSelection(DesignerTransferable pastable){
		if (pastable instanceof ProcessTreeSelection){
			pTreeSelection = (ProcessTreeSelection)pastable;
		} else if (pastable instanceof DesignerFigSelection){
			figSelection = (DesignerFigSelection)pastable;
		}
		
		ClipPadSelection.createFlavors();
	}

	public ClipPadSelection(DefaultMutableTreeNode treeNode){
		folderSelection = treeNode;
		
		ClipPadSelection.createFlavors();
	}

	public void setPasteMode(int mode){

		if (mode == 1)
			pasteMode = 1;
		else
			pasteMode = 2;

	}
	
	public int getPasteMode(){
		return pasteMode;
	}
	
	public void setOriginalSelectedData(ProcessTree procTree, Object target){
		dataSource = target;
	}
	
	public Object getOriginalSelectedData(){
		return dataSource;
	}

	// always returns null
	public ProcessTree getProcessTree(){
		return null;
	}

	// return the pastables data flavors that this object supports
	public DataFlavor[] getTransferDataFlavors(){
		// The shared static array itself is returned, so writing into it changes it for every
		// instance.
		return supportedFlavors; 
	}
  	
  	public boolean isDataFlavorSupported(DataFlavor flavor){
  		if (flavor.equals(treeItemFlavor) ||
  			flavor.equals(drawingItemFlavor) ||
  			flavor.equals(folderFlavor))
  		  return true;
  		else
  		  return false;
  	}	
  	
  	/**
  	 * Returns only the field matching the flavor, which is null when this instance holds another
  	 * kind. An unknown flavor also gives null.
  	 */
  	public Object getTransferData(DataFlavor flavor){
		if (flavor.equals(treeItemFlavor)){
			return pTreeSelection;
		}else if (flavor.equals(drawingItemFlavor)){
			return figSelection;
		}else if (flavor.equals(folderFlavor)){
			return folderSelection;
		}else 
			return null;
  	}
  	
  	public void lostOwnership(Clipboard clip, Transferable contents){
  	}
  	
  	/**
  	 * Flavors are built in the order folder, drawing, tree. If Class.forName fails, the stack
  	 * trace is printed, flavors built earlier keep their new values, later ones keep their old
  	 * ones, and supportedFlavors is not rebuilt.
  	 */
  	public static void createFlavors(){
		try {
			folderFlavor = new DataFlavor(
							Class.forName("javax.swing.tree.DefaultMutableTreeNode"),
							"clip viewer folder");
							
			drawingItemFlavor = new DataFlavor(
							Class.forName("com.torrovo.nxj.bpm.designer.drawing.base.DesignerFigSelection"),
							"drawing item");
			
			treeItemFlavor = new DataFlavor(
							Class.forName("com.torrovo.nxj.bpm.designer.listeners.ProcessTreeSelection"),
							"process tree item");
							
			supportedFlavors = new DataFlavor[3];
			supportedFlavors[0] = treeItemFlavor;
			supportedFlavors[1] = drawingItemFlavor;
			supportedFlavors[2] = folderFlavor;
		} catch (ClassNotFoundException e){
			e.printStackTrace();
		}
  	}

	// deep copy
	@Override
	public Object clone(){
		ClipPadSelection clipPadSelection = null;

		Object cloneData = null;

		// The folder is copied node by node into a scratch model, written out with
		// ClipManagerDataModel.toString, then read back with setContents into a second fresh
		// model. The copy is that root's first child, so getChildAt(0) throws if setContents adds
		// no child.
		if (folderSelection != null){
			DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
			DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);

			deepCopyTreeNode(treeModel, rootNode, folderSelection);		// clone node

			String xmlStr = ClipManagerDataModel.toString(treeModel, rootNode);

			rootNode = new DefaultMutableTreeNode();
			treeModel = new DefaultTreeModel(rootNode);
			ClipManagerDataModel.setContents(xmlStr, treeModel);
			clipPadSelection =
				new ClipPadSelection((DefaultMutableTreeNode)rootNode.getChildAt(0));
		} else {
			// A figure selection wins over a tree selection. With neither set, the new instance is
			// given null and holds nothing.
			if (figSelection != null)
				cloneData = figSelection.clone();
			else
			if (pTreeSelection != null)
				cloneData = pTreeSelection.clone();

			clipPadSelection = new ClipPadSelection((DesignerTransferable)cloneData);
		}

		return clipPadSelection;
	}

	public String getLabel(){
		if (pTreeSelection != null){
			return pTreeSelection.getLabel();
		}else if (figSelection != null){
			return  figSelection.getLabel();
		}else if (folderSelection != null){
			// The folder's user object must be a String, or this cast throws ClassCastException.
			return  (String)folderSelection.getUserObject();
		} else
			return null;
	}

	public Object getAvailableTransferData(){

		if (figSelection != null){
			return figSelection;
		}
		else if (pTreeSelection != null){
			return pTreeSelection;
		}
		else if (folderSelection != null){
			return folderSelection;
		}
		
		return null;
	}
	
	//
	// Auxiliary methods
	//
	
	private void deepCopyTreeNode(DefaultTreeModel treeModel,
				DefaultMutableTreeNode parentNode,
				DefaultMutableTreeNode childToClone){

		// DefaultMutableTreeNode.clone copies the node without parent or children and shares its
		// user object. The children are then rebuilt recursively and appended in order through the
		// model, so its listeners hear each insert.
		DefaultMutableTreeNode cloneNode =	(DefaultMutableTreeNode)childToClone.clone();
		treeModel.insertNodeInto(cloneNode, parentNode, parentNode.getChildCount());

		Enumeration enumeration = childToClone.children();
		while (enumeration.hasMoreElements()){
			deepCopyTreeNode(treeModel,
								cloneNode,	// parent node
								(DefaultMutableTreeNode)enumeration.nextElement());
		}
	}
	
	/**
	 *	If this object holds process tree data, or a folder containing
	 *	one or more nodes of process tree data, we find the proper object
	 *	to pass along to a paste operation; otherwise null is returned.
	 */
	public static DesignerTransferable getInnerTransferable(ClipPadSelection clipPadSelection){
		
	    // clipPadSelection must be non-null. Its constructor already ran createFlavors, so the
	    // lookups below never pass a null flavor.
	    Object realPastable = null;

		// A figure selection makes realPastable non-null and skips both branches below, so it
		// yields null. A tree selection is returned as is. A folder yields a new
		// ProcessTreeSelection of its children whose user objects are ProcessTreeSelection. For
		// example, children holding a selection, a String and another selection give a selection
		// of two.
		realPastable = clipPadSelection.getTransferData(ClipPadSelection.drawingItemFlavor);

		if (realPastable == null){
			realPastable = clipPadSelection.getTransferData(ClipPadSelection.treeItemFlavor);

			if ((realPastable != null) &&
				(realPastable instanceof DesignerTransferable)){
				return (DesignerTransferable)realPastable;
			}
		}

		if (realPastable == null){
	    	realPastable = clipPadSelection;
			Object cpSelection = ((ClipPadSelection)realPastable).getTransferData(ClipPadSelection.folderFlavor);
			if (cpSelection instanceof DefaultMutableTreeNode){
		    	DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)cpSelection;
	    		Enumeration enumeration = selectedNode.children();
	    		Object userObj = null;
	    		DefaultMutableTreeNode childNode = null;
	    		Vector vPastables = new Vector();
	    		// Only direct children are checked, so anything inside nested folders is skipped.
	    		while (enumeration.hasMoreElements()){
	    		   	childNode = (DefaultMutableTreeNode)enumeration.nextElement();
	    		    userObj = childNode.getUserObject();
	    		    if (userObj != null){
	    		    	if (userObj instanceof ProcessTreeSelection){
	    		        	vPastables.add(userObj);
	    		    	}
					}
	    		}

	    		if (vPastables.isEmpty()){
					return null;
	    		}
	    		return new ProcessTreeSelection(vPastables);
			}
		}
		
		return null;
	}
	
}
