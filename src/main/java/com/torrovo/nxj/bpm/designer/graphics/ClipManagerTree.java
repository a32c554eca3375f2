package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerTransferable;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerFigSelection;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.ProcessTreeSelection;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The Tree displayed as Clip Explorer View.
 * 
 **/
public class ClipManagerTree extends JTree
			implements DragSourceListener, DropTargetListener, DragGestureListener
{
    private ClipManager clipManager = null;
    private DragSource dragSource = null;
	private DragSourceContext dragSourceContext = null;
	private int dragSelectionIndex = -1;
    private TreePath beforeDragPath = null;
    /**
     * Static and reassigned by every constructor, so getTreeCellRenderer returns the renderer of
     * the most recently built tree, or null before any is built.
     */
    private static DefaultTreeCellRenderer treeCellRenderer = null;
      
    /**
    * Constructs a tree in which the root node is not shown.
    */
    public ClipManagerTree( DefaultTreeModel treeModel, ClipManager manager )
    {
        // With the root hidden and root handles shown, the root's children form the top rows and
        // can still be expanded.
        super(treeModel);
        clipManager = manager;
        // Tells the tree whether to display the root node.
        setRootVisible(false);
        
        // Determines whether the tree displays handles for the root node.
        setShowsRootHandles(true);
        
        // Tells the tree whether nodes values are editable
        setEditable(true);

        // Set each row's color
        treeCellRenderer = new ClipManagerTreeRenderer();
        setCellRenderer( treeCellRenderer );
        
        setCellEditor( new WideCellEditor(this, treeCellRenderer) );
        
        // create an empty border round the clip explorer elements
        setBorder( BorderFactory.createEmptyBorder(4, 4, 4, 4) );
        
        getSelectionModel().setSelectionMode( 0 );
        
        // INITIALIZE CLASSES THAT ENABLE DRAG AND DROP SUPPORT...
	    initDragNDrop();
    }
    
    /**
     * Initializes the drag source, its DragGestureRecognizer and the drop target.
     */
    private void initDragNDrop()
	{
    	dragSource = DragSource.getDefaultDragSource();
        DragGestureRecognizer dgr = 
        		dragSource.createDefaultDragGestureRecognizer( this, DnDConstants.ACTION_COPY_OR_MOVE, this );
		
        // Clears bit 4 of the supported source actions.
        dgr.setSourceActions( dgr.getSourceActions() & ~4 );
      
		// Establishes this entire tree as a DropTarget. 
		new DropTarget( this, this );
	}

    /**
	 * This method is invoked when the drag operation enters a drop site.
	 * 
	 * @param event the DragSourceDragEvent
	 */
	public void dragEnter( DragSourceDragEvent event ) 
	{
    }
	
    /**
	 * This method is invoked while the drag operation is over a drop site.
	 *
	 * @param event the DragSourceDragEvent
	 */
    public void dragOver( DragSourceDragEvent event )
    {
		// The cursor follows the flag set by the drop target's dragOver, not this event's drop
		// action.
		dragSourceContext = event.getDragSourceContext();

		event.getDropAction();
	
        // Updates the cursor type based on whether the drop target accepts the drop
        if (DesignerFrameListener.getIsDropTargetAccepted() == true )
        	dragSourceContext.setCursor( DragSource.DefaultCopyDrop );
		else
			dragSourceContext.setCursor( DragSource.DefaultCopyNoDrop );
    }
    
    /**
    * This method is invoked when the drop action changes.
    * @param event the DragSourceDragEvent
    */
    public void dropActionChanged( DragSourceDragEvent event )
    {
    	// Nothing.
    }
    
    /**
    * This method is invoked when the drag operation exits a drop site.
    * @param event the DragSourceEvent
    */
    public void dragExit( DragSourceEvent event )
    {
    }

    /**
     * This method is invoked after the drop operation.
     * @param event the DragSourceDropEvent
     */
    public void dragDropEnd( DragSourceDropEvent event )
    {
    }
    
	// ********** DropTargetListener Implementations **********
	
    /**
	 * This method is invoked when the drag operation enters the drop site;
	 * the current selection is remembered so it can be restored later.
	 * 
	 * @param dtde the DropTargetDragEvent
	 */
    public void dragEnter( DropTargetDragEvent dtde )
    {
    	// The saved selection is restored when the drag leaves the tree or hovers over empty
    	// space, because dragOver moves the selection to the row under the pointer.
    	beforeDragPath = this.getSelectionPath();
    }
    
    /**
	 * This method is invoked when the target active drag operation is within
	 * the drop site.
	 *
	 * @param dtde the DropTargetDragEvent
	 */
    public void dragOver( DropTargetDragEvent dtde )
    {    	
		// the current DnD drop location
        Point location = dtde.getLocation();
        
        // Temporarily selects the row under the drop location
		TreePath destinationPath = this.getPathForLocation( location.x, location.y );
		if (destinationPath != null)
			this.setSelectionPath( destinationPath );
		else
		{
			this.setSelectionPath( beforeDragPath );
			DesignerFrameListener.setIsDropTargetAccepted(false);
			dtde.rejectDrag();
		}

		/*
		 * determine whether the current draggable can be dropped on the destination path.
		 */
        Transferable transferable = DesignerFrameListener.getCurrentDraggable();
        // The accepted flag is shared through DesignerFrameListener, and the source-side dragOver
        // reads it to pick the cursor. A null path always yields false here.
        DesignerFrameListener.setIsDropTargetAccepted( testDropTarget( destinationPath, transferable ) );
        
		// if the target is accepted then accept the drag as copy or move
		if ( DesignerFrameListener.getIsDropTargetAccepted() == true )
			dtde.acceptDrag( DnDConstants.ACTION_COPY_OR_MOVE );	
		else
		{
			DesignerFrameListener.setIsDropTargetAccepted(false);
			dtde.rejectDrag();
		}
      
    }
    
    /**
    * This method is invoked when the drop action changes.
    * @param dtde the DropTargetDragEvent
    */
    public void dropActionChanged( DropTargetDragEvent dtde )
    {
    }

    /**
    * This method restores the selection from before the drag entered the tree.
    * @param dtde the DropTargetEvent
    */
    public void dragExit( DropTargetEvent dtde )
    {
        this.setSelectionPath( beforeDragPath );
        DesignerFrameListener.setIsDropTargetAccepted(false);
    }
    
    /**
     * This method is invoked when the drop operation is performed on
     * the clip explorer tree. It pastes the dragged data into the clip manager.
	 * @param event the DropTargetDropEvent
     */
    public void drop( DropTargetDropEvent event )
    {
    	// The dragged data comes from DesignerFrameListener, not the drop event, and must be a
    	// DesignerTransferable. The drag state is cleared before the paste.
    	Object draggable = DesignerFrameListener.getCurrentDraggable();
        DesignerTransferable sTransferable = (DesignerTransferable) draggable;
        DesignerFrameListener.setDragInProgress(false, null);
        Point point = event.getLocation();
		// The drop point is expected on a row, since dragOver rejects drags over empty space.
		TreePath dropTargetPath = this.getPathForLocation( point.x, point.y );
		
		// Gets the tree node on which the data is dropped
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) dropTargetPath.getLastPathComponent();
		
        // test the drop target
        testDropTarget( dropTargetPath, sTransferable );
        
        // populate the available transfer data
		if ( draggable instanceof ProcessTreeSelection )
			draggable = ((ProcessTreeSelection) draggable).getAvailableTransferData();
		else if ( draggable instanceof DesignerFigSelection )
			draggable = ((DesignerFigSelection) draggable).getAvailableTransferData();
				                    
        // perform the copy operation for the drop action
        clipManager.paste(sTransferable);
       
        // not a process tree: delete the original object from tree model and tree 
    	if ( sTransferable.getProcessTree() == null )
    	{
			// Non-process-tree drops act as a move: the paste above creates the copy first, then
			// the original node is detached here. Process-tree drops stay copies.
			DefaultMutableTreeNode model_treeNode = (DefaultMutableTreeNode)sTransferable.getOriginalSelectedData();

			// A folder also has a counterpart in this tree's own model, found by walking the same
			// path. It is removed there and from the folder mappings before the data-model node
			// goes.
			if ( model_treeNode.getUserObject() instanceof String )
			{
                TreeNode[] treeNodes = model_treeNode.getPath();
                DefaultTreeModel view_treeModel = (DefaultTreeModel) this.getModel();
                DefaultMutableTreeNode view_childNode = getTreeNodeInPath( treeNodes, view_treeModel );
                
				// Remove corresponding information from its display counter part
				//	and its folder mapping
                ((DefaultTreeModel) this.getModel()).removeNodeFromParent( view_childNode );
                clipManager.getFolderMappings().remove( view_childNode );
			}
			clipManager.getDataModel().removeNodeFromParent( model_treeNode );
            model_treeNode.setUserObject( null );
    	}
		
		// update the folder contents viewer for the drop target node
        clipManager.updateFolderContentsViewer( selectedNode );
    }
    
    //-----------<implement interface DragGestureListener >   
    /**
    * DragGestureListener called as soon as a drag gesture is recognized.
    * @param dge  the DragGestureEvent
    */
    public void dragGestureRecognized( DragGestureEvent dge )
    {
    }
    //-----------<end implement interface DragGestureListener >   

    private boolean testDropTarget( TreePath destinationPath, Transferable transferable )
    {
        // No drop without a destination
        if ( destinationPath == null )
			return false;
        
        if ( transferable instanceof ClipPadSelection  &&
        		((ClipPadSelection) transferable).getTransferData( ClipPadSelection.folderFlavor ) != null )
		{
		}
		
		return true;
    }
    
    /**
     * Finds in treeModel the node matching the last element of a path taken from another model.
     * Every level except the last is compared by identity, so both models must share the same user
     * object instances; child lookup uses equals. For example, [root, A, B] returns B's
     * counterpart, a one-element path returns the root, and an empty path returns null.
     */
    public DefaultMutableTreeNode getTreeNodeInPath( TreeNode[] treeNodes, DefaultTreeModel treeModel )
    {
        DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)treeModel.getRoot();
        
        int i = treeNodes.length;
		if ( i <= 0 )
			return null;
        
        for ( int k = 0; k < i - 1; k++ )
        {
            DefaultMutableTreeNode castedNode = (DefaultMutableTreeNode)treeNodes[k];
            if ( (currentNode != null) && (currentNode.getUserObject() == castedNode.getUserObject() ))
            {
                castedNode = (DefaultMutableTreeNode)treeNodes[k+1];
                currentNode = ClipManagerDataModel.getChild(currentNode, castedNode.getUserObject());
            }
            else
                return null;
        }
        
        return  currentNode;
    }
    
    private class MyTreeCellEditor extends JTextField implements TreeCellEditor
    {
        public MyTreeCellEditor()
        {
            this.setFont(new Font("Dialog", Font.BOLD, 12));
        }
        
        public Object getCellEditorValue()
        {
            return "";
        }
        
        public boolean isCellEditable(EventObject eventObject)
        {
            return true;
        }
        
        public boolean shouldSelectCell(EventObject eventObject)
        {
            return true;
        }
        
        public boolean stopCellEditing()
        {
            return true;
        }
        
        public void cancelCellEditing()
        {
        }
        
        public void addCellEditorListener(CellEditorListener cellEditorListener)
        {
        }
        
        public void removeCellEditorListener(CellEditorListener cellEditorListener)
        {
        }
        
        public Component getTreeCellEditorComponent(JTree jTree, Object value, boolean isSelected, boolean isExpanded, boolean leaf, int row)
        {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
            
            // The node must hold a String. Setting the caret to 0 and then selecting all makes
            // typing replace the whole name.
            this.setText((String) treeNode.getUserObject());
            this.setSelectionColor(DesignerFrame.PROCESS_TREE_TAB_COLOR);
            this.setCaretPosition(0);
            this.selectAll();
            
            return this;
        }
    }
    
    public static DefaultTreeCellRenderer getTreeCellRenderer()
    {
        return treeCellRenderer;
    }
}
