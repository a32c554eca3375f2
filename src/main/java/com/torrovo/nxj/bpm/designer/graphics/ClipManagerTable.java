/*
 * Shows the contents of the clip manager's selected folder as a three-column table of name, type
 * and description, and handles dragging rows out, dropping items onto folder rows and renaming
 * folders. Each row holds a String folder name or a clip object in model column 0, and the
 * renderer derives every cell of a row from that single value. Drag state is shared through static
 * members of DesignerFrameListener: dragGestureRecognized registers the draggable, the drop-target
 * dragOver records whether the hovered row accepts it, the source dragOver reads that flag to pick
 * the cursor, and drop reads both. A drop pastes through the clip manager and, when the
 * transferable has no process tree, also removes the dragged node from the data model and, for
 * folders, from the view tree and folder mappings. Folder renames pass from editCellAt, which
 * records the old name, through editingStopped to handleFolderRename, which relabels both the view
 * node and its mapped model node.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.Designer;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DesignerTransferable;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerFigSelection;
import com.torrovo.nxj.bpm.designer.drawing.graphics.JoinBarFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.LogicFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.NoteFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.ProcessTreeSelection;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;
import com.torrovo.nxj.bpm.engine.processMediation.Status;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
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
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.tigris.gef.util.ResourceLoader;

public class ClipManagerTable extends JTable
	implements DragSourceListener,DropTargetListener,DragGestureListener,
	MouseListener ,FocusListener {

	/**
	 * Owner that supplies the folder tree, the folder mappings from view nodes to model nodes, the
	 * data model, paste, the focus tracking and the row colours used by every handler below.
	 */
	private ClipManager clipManager = null;
	private DragSource dragSource = null;
	/**
	 * Refreshed on every source dragOver from the event, so it always refers to the drag currently
	 * running.
	 */
	private DragSourceContext dragSourceContext = null; // used to set the drop cursor.
	/**
	 * Row the current drag started from, or -1 when no drag from this table is running;
	 * testDropTarget uses it so a row cannot be dropped onto itself, and dragDropEnd resets it.
	 */
	private int dragSelectionRow = -1;
	/**
	 * Static, so each new table replaces the instance held here; each table still registers its
	 * own instance as its default renderer.
	 */
	private static MyTableCellRenderer cellRenderer = null;
	
	/**
	 * Within this class these are compared only in doSortedTableInsert; the first three name a
	 * sort criterion and the last two an order, and since both groups share one int range each
	 * must go to its matching parameter.
	 */
	public static final int SORT_BY_NAME 		= 0;
	public static final int SORT_BY_TYPE 		= 1;
	public static final int SORT_BY_DESCRIPTION = 2;
	public static final int SORT_ASCENDING 	 	= 3;
	public static final int SORT_DESCENDING	 	= 4;

	public ClipManagerTable(ClipManager clipManager) {
		this.clipManager = clipManager;
		Vector vColNames = new Vector();
		
		vColNames.add(DesignerMsg.getMessage("clipmanager_table_column1_txt"));
		vColNames.add(DesignerMsg.getMessage("clipmanager_table_column2_txt"));
		vColNames.add(DesignerMsg.getMessage("clipmanager_table_column3_txt"));
		
		// The model starts with two rows whose cells are all null; the renderer matches none of
		// its branches for null and leaves such rows blank until the model is refilled.
		DefaultTableModel tableModel = new DefaultTableModel(vColNames,2);
		setModel(tableModel);
		
		setShowGrid(false);
		// 24 pixels matches the preferred height HeaderCellRenderer gives the header.
		setRowHeight(24);
		// With no spacing, the background the renderer paints covers the whole row without gaps
		// between cells.
		setIntercellSpacing(new Dimension(0,0));
		getTableHeader().setDefaultRenderer(new HeaderCellRenderer());
		setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		cellRenderer = new MyTableCellRenderer();
		
		// DefaultTableModel reports Object as every column's class, so the renderer registered for
		// Object draws all three columns; loading java.lang.Object cannot fail, which leaves the
		// catch empty.
		try {
			Class clazz = Class.forName("java.lang.Object");
			setDefaultRenderer(clazz,cellRenderer);
		}
		catch (ClassNotFoundException cnfe){
		}

		// Initialize drag and drop of objects onto a folder.
		initDragNDrop();
		this.addMouseListener(this);
		this.addFocusListener(this);
		
		TableColumnModel tcm = getColumnModel();
		TableColumn tc = tcm.getColumn(0);
		// Only column 0 gets the folder-name editor; the other columns are never editable, as
		// isCellEditable shows.
		tc.setCellEditor(new MyFolderNameEditor(this));

		/**
		 * Disable column reordering: column 0 is expected to hold
		 * the folder name.
		 */
		this.getTableHeader().setReorderingAllowed(false);

    }
    
    /**
     * Editable only when the cell is in column 0 and holds a String, that is a folder name; object
     * rows, null cells and columns 1 and 2 are refused.
     */
    public boolean isCellEditable(int row,int col){
		Object obj = getValueAt(row,col);
		if ((col==0) && (obj instanceof String)){
			return true; 
		}
		else{
			return false;
		}
	}
    
	/**
	 * One label is reused for every cell, so each call starts by clearing the icon and text to
	 * keep the previous cell's content from showing through.
	 */
	private class MyTableCellRenderer extends JLabel implements TableCellRenderer {

		private Font boldFont = new Font("Dialog",Font.BOLD,11);
		private Font plainFont = new Font("Dialog",Font.PLAIN,11);
		public ImageIcon img_clipCloseFolder;
			
		public MyTableCellRenderer(){
			setHorizontalAlignment(LEADING);
			setOpaque(true);
			
			img_clipCloseFolder = ResourceLoader.lookupIconResource("folder_closed");
		}

		public Component getTableCellRendererComponent(
			JTable table, Object clipObject, boolean isSelected,
			boolean hasFocus, int row, int column) {
			setIcon(null);
			setText("");
			if (column == 1) setHorizontalAlignment(CENTER);
			else setHorizontalAlignment(LEADING);
			ProcessTreeRenderer ptr = null;
			// The passed value is replaced by model column 0 of the row, so all three cells
			// describe the same row object; this depends on the column reordering that the
			// constructor disables.
			clipObject = table.getModel().getValueAt(row,0);
	
			if (clipObject instanceof String){
	
				if (column == 0){
					setText((String)clipObject);
					setIcon(img_clipCloseFolder);
				}
				else if (column == 1){
					setText(DesignerMsg.getMessage("clipmanager_table_Folder_txt"));
				}
				else if (column == 2){
					// The count comes from resolving the folder name under the tree's selected
					// node, mapping that view node to its model node through the folder mappings,
					// and counting the model node's children; with three clips inside, the cell
					// reads "3" followed by the localized word, and with no selection or mapping
					// the NullPointerException leaves it at 0.
					int objectCount = 0;
					try{
						objectCount = ((DefaultMutableTreeNode)clipManager.getFolderMappings()
							.get(ClipManagerDataModel.getChild((DefaultMutableTreeNode)(clipManager.getTree()
							.getSelectionPath().getLastPathComponent()),(String)clipObject))).getChildCount();
						setText(objectCount + " " + DesignerMsg.getMessage("clipManager_table_objectCount_txt"));
					}catch(NullPointerException npe){
						// no folder node or mapping found; show the count as it stands
						setText(objectCount + " " + DesignerMsg.getMessage("clipManager_table_objectCount_txt"));
					}
				}
				
			}
			else if (clipObject instanceof ProcessTreeSelection){
				// A non-empty vector from vectorFlavor makes this a group of objects; otherwise
				// one object is found by probing the ACE, status, operand, policy and process
				// flavors in that order.
				ProcessTreeSelection clipValue = (ProcessTreeSelection)clipObject;
				ptr = ProcessTree.getTreeCellRenderer();
				try{
					Vector vContent = (Vector)clipValue.getTransferData(ProcessTreeSelection.vectorFlavor);
					if (vContent != null && vContent.size() > 0) {
						if (column == 0){
							Object firstElem = vContent.get(0);
							setIcon(ProcessTreeRenderer.getExpandedFolderImg());
							String text = "";
							// Each pass tests only the first element, so the label depends on the
							// first element's type alone; five ACEs set the same ACL text five
							// times.
							for (int i = 0; i < vContent.size(); i++) {
								if (firstElem instanceof ACE){
									ptr = (ProcessTree.getTreeCellRenderer());	 
									text = DesignerMsg.getMessage("acl_txt");
								}
								else if (firstElem instanceof Status){
									text = DesignerMsg.getMessage("statuses_txt");
								}
								else if (firstElem instanceof Operand){
									text = DesignerMsg.getMessage("operands_txt");
								}
								else if (firstElem instanceof Policy){
									text = DesignerMsg.getMessage("policies_txt");
								}
								else if (firstElem instanceof com.torrovo.nxj.bpm.engine.processMediation.Process){
									text = DesignerMsg.getMessage("subprocesses_txt");
								}
								setText(text);
							}
							setIcon(ProcessTreeRenderer.getExpandedFolderImg());
						}
						else if (column == 1){
							// A group gets the list of member names built by
							// appendGroupDescription in its type column; its description column
							// stays empty.
							setText(appendGroupDescription(vContent));
						}
					 }
					 else{
						setFont(plainFont);
						// A flavor counts as present when it returns non-null, and the first match
						// wins; the matching flavor is read a second time for the cast.
						if (clipValue.getTransferData(ProcessTreeSelection.aceFlavor) != null){
							ACE cbACE = (ACE)clipValue.getTransferData(ProcessTreeSelection.aceFlavor);
							if (column == 0){
								setText(cbACE.getName());
								setIcon(ptr.getACEImg());
							}
							else if (column == 1){
								setText((DesignerMsg.getMessage("ace_txt")));
							}
							else if (column == 2){
								setText(cbACE.getRole());
							}
						}
						else if (clipValue.getTransferData(ProcessTreeSelection.statusFlavor) != null){
							Status cbStatus = (Status)clipValue.getTransferData(ProcessTreeSelection.statusFlavor);
							if (column == 0){
								setText(cbStatus.getLabel());
								setIcon(ptr.getStatusImg());
							}
							else if (column == 1){
								setText((DesignerMsg.getMessage("status_txt")));
							}
							else if (column == 2){
								if (cbStatus.getDescription() != null && cbStatus.getDescription().trim().length() > 0){
									setText(cbStatus.getDescription());
								}					 
							}					 
						}
						else if (clipValue.getTransferData(ProcessTreeSelection.operandFlavor) != null){
							Operand cbOperand = (Operand)clipValue.getTransferData(ProcessTreeSelection.operandFlavor);
							if (column == 0){
								setText(cbOperand.getLabel());
								setIcon(ptr.getOperandImg());
							}
							else if (column == 1){
								setText((DesignerMsg.getMessage("operand_txt")));
							}
							else if (column == 2){
								if (cbOperand.getDescription() != null && cbOperand.getDescription().trim().length() > 0){
									setText(cbOperand.getDescription());
								}					 
							}					 
						}
						else if (clipValue.getTransferData(ProcessTreeSelection.policyFlavor) != null){
							Policy cbPolicy = (Policy)clipValue.getTransferData(ProcessTreeSelection.policyFlavor);
							if (column == 0){
								setText(cbPolicy.getLabel());
								setIcon(ptr.getPolicyImg());
							}
							else if (column == 1){
								setText((DesignerMsg.getMessage("policy_txt")));
							}
							else if (column == 2){
								if (cbPolicy.getDescription() != null && cbPolicy.getDescription().trim().length() > 0){
									setText(cbPolicy.getDescription());
								}					 
							}					 
						}
						else if (clipValue.getTransferData(ProcessTreeSelection.processFlavor) != null){
							com.torrovo.nxj.bpm.engine.processMediation.Process cbProcess = 
								(com.torrovo.nxj.bpm.engine.processMediation.Process)clipValue.getTransferData(ProcessTreeSelection.processFlavor);
							// The Type attribute chooses the icon and the type text, with
							// "process" and "subprocess" both shown as subprocess; any other value
							// leaves the icon and text cleared, and a missing attribute makes
							// compareTo throw, which the catch below logs.
							String type = cbProcess.getAttribute("Type");
							if (column == 0){
								setText(cbProcess.getLabel());
								if (type.compareTo("process") == 0 ||
									type.compareTo("subprocess") == 0){
									setIcon(ptr.getProcessImg());
								}
								else if (type.compareTo("decision") == 0){
									setIcon(ptr.getDecisionImg());
								}
								else if (type.compareTo("activity") == 0){
									setIcon(ptr.getActivityImg());
								}
							}
							else if (column == 1){
								if (type.compareTo("process") == 0 ||
									type.compareTo("subprocess") == 0){
									setText("subprocess");
								}
								else if (type.compareTo("decision") == 0){
									setText("decision");
								}
								else if (type.compareTo("activity") == 0){
									setText("activity");
								}
							}
							else if (column == 2){
								if (cbProcess.getDescription() != null && cbProcess.getDescription().trim().length() > 0){
									setText(cbProcess.getDescription());
								}					 
							}					 
						}
					}
				} catch(Exception ex){
					// Any failure while reading transfer data is logged with the clip manager's
					// title in the message, and the cell keeps whatever was set before the
					// failure.
					String msg = DesignerMsg.getMessage("ErrorRenderingObject_fmt", 
						new Object[]{DesignerMsg.getMessage("clip_manger_title")});
					Designer.logger.error(msg, ex);
				}
			}
			else if (clipObject instanceof DesignerFigSelection) {
				// Figure selections are probed flavor by flavor in the order activity, join bar,
				// logic, note and swimlane, and only the first non-null flavor is drawn.
				DesignerFigSelection clipValue = (DesignerFigSelection) clipObject;
					ptr = ProcessTree.getTreeCellRenderer();
					setFont(plainFont);
				try{
					if (clipValue.getTransferData(DesignerFigSelection.activityFlavor) != null){
					}
					else if (clipValue.getTransferData(DesignerFigSelection.joinBarFigFlavor)!= null){
						JoinBarFig cbJoinBar  = (JoinBarFig)clipValue.getTransferData(DesignerFigSelection.joinBarFigFlavor);
						if (column == 0){
							setText(DesignerMsg.getMessage("clipmanager_object_joinbar_txt"));
							setIcon(ResourceLoader.lookupIconResource("joinbar"));
						}
						else if (column == 1){
							setText(DesignerMsg.getMessage("clipmanager_object_type_txt"));
						}
						else if (column == 2){
							// orientation 0 is horizontal
							if (cbJoinBar.getOrientation() == 0){
								setText(DesignerMsg.getMessage("clipmanager_object_description_horizontal_txt"));
							}
							else{
								setText(DesignerMsg.getMessage("clipmanager_object_description_vertical_txt"));
							}
							
						}
						
					}
					else if (clipValue.getTransferData(DesignerFigSelection.logicFigFlavor) != null){
						LogicFig cbLogicFig  = (LogicFig)clipValue.getTransferData(DesignerFigSelection.logicFigFlavor);
						if (column == 0){
							setText(DesignerMsg.getMessage("clipmanager_object_logicFigure_txt"));
							setIcon(ResourceLoader.lookupIconResource("logic"));
						}
						else if (column == 1){
							setText(DesignerMsg.getMessage("clipmanager_object_type_txt"));
						}
						else if (column == 2){
							// The logic figure's private data comes first and the localized suffix
							// follows; the note branch below puts its localized prefix before the
							// data instead.
							setText( cbLogicFig.getPrivateData() + DesignerMsg.getMessage("clipmanager_object_description_logicNode_txt"));
							
						}
						
					}
					else if (clipValue.getTransferData(DesignerFigSelection.noteFigFlavor) != null){
						NoteFig cbNoteFig  = (NoteFig)clipValue.getTransferData(DesignerFigSelection.noteFigFlavor);
						if (column == 0){
							setText(DesignerMsg.getMessage("clipmanager_object_noteFigure_txt"));
							setIcon(ResourceLoader.lookupIconResource("note"));
						}
						else if (column == 1){
							setText(DesignerMsg.getMessage("clipmanager_object_type_txt"));
						}
						else if (column == 2){
							setText( DesignerMsg.getMessage("clipmanager_object_description_annotation_txt") + cbNoteFig.getPrivateData());
						}
					}
					else if (clipValue.getTransferData(DesignerFigSelection.swimlaneFlavor) != null){
						SwimLaneFig cbSwimlane  = (SwimLaneFig)clipValue.getTransferData(DesignerFigSelection.swimlaneFlavor);
						if (column == 0){
						   setText(cbSwimlane.getLabel());
						   setIcon(ResourceLoader.lookupIconResource("swimlane"));
						}
						else if (column == 1){
							setText(DesignerMsg.getMessage("clipmanager_object_type_txt"));
						}
					}
				}
				catch(Exception e){}				 
		   }

			// The background depends on two facts: whether this table was the clip manager's last
			// focused component, as set by mousePressed, and whether the row is the one
			// getSelectedRow returns, the lowest selected index, so at most one row gets a
			// selected colour.
			boolean isRowSelected = false;
			int selRow = table.getSelectedRow();
			if (clipManager.getLastFocusedComponent().equals(table)){
				if (row == selRow){
					setBackground(clipManager.focusedSelectedBGColor);
				}
				else{
					setBackground(clipManager.focusedNonSelectedBGColor);
				}			 
			}
			else{
				if (row == selRow){
					setBackground(clipManager.nonFocusedSelectedBGColor);
				}
				else{
					setBackground(clipManager.nonFocusedNonSelectedBGColor);
				}
			}
			
			return this;
		}
		
		/**
		 * Produces a parenthesised list with a leading space, for example " (a:r1, b:r2)" for two
		 * ACEs or " (Draft, Final)" for labelled objects; the first element picks the format, an
		 * empty vector gives "" and a first element of neither type gives " ()".
		 */
		private String appendGroupDescription(Vector vGroup){
			if (vGroup.size() == 0) return "";
			String description = " (";
			if (vGroup.elementAt(0) instanceof ACE){
				int size = vGroup.size();
				for (int i = 0; i < size; i++){
					ACE ace = (ACE)vGroup.elementAt(i);
					description = description + ace.getName() + ":" + ace.getRole();
					if (i<size -1) description = description + ", ";
				}
			}
			else if (vGroup.elementAt(0) instanceof ProcessMediationObject){
				int size = vGroup.size();
				for (int i = 0; i < size; i++){
					ProcessMediationObject pmo = (ProcessMediationObject)vGroup.elementAt(i);
					description = description + pmo.getLabel();
					if (i<size -1) description = description + ", ";
				}
			}
			
			return description + ")";
		}
	}



	/**
	 * Called once from the constructor; it makes the table both the gesture listener for drags
	 * that start on it and the listener of its own drop target.
	 */
	private void initDragNDrop(){

		dragSource = DragSource.getDefaultDragSource();
		DragGestureRecognizer dgr = dragSource.createDefaultDragGestureRecognizer(
				this, // component where drag originates
				DnDConstants.ACTION_COPY_OR_MOVE, // actions
				this); // drag gesture listener

		//Eliminate right mouse
		dgr.setSourceActions(dgr.getSourceActions() & ~InputEvent.BUTTON3_MASK);

		// The DropTarget attaches itself to the table, so no reference to it is kept.
		new DropTarget(this, this);

	}




	//-----------------------------//
	//---- DragSourceListener ------------//
	//-----------------------------//	
	public void dragEnter(DragSourceDragEvent dsde){
	}

	/**
	 * This table's drop-target dragOver and dragExit below write the flag, so while the pointer is
	 * over the table the cursor follows testDropTarget for the hovered row.
	 */
	public void dragOver(DragSourceDragEvent dsde){
		//Set drop cursor based upon boolean set in the DesignerFrameListener
		dragSourceContext=dsde.getDragSourceContext();
		if(DesignerFrameListener.getIsDropTargetAccepted()){
			dragSourceContext.setCursor(DragSource.DefaultCopyDrop);
		}else{
			dragSourceContext.setCursor(DragSource.DefaultCopyNoDrop);
		}
	}

	public void dropActionChanged(DragSourceDragEvent dsde){
	}

	public void dragExit(DragSourceEvent dse){
	}

	public void dragDropEnd(DragSourceDropEvent dsde) {
		// Cleared so that a later drag starting elsewhere is not refused on this table's former
		// source row.
		dragSelectionRow = -1;
	}



	//-----------------------------//
	//----- DropTargetListener --------//
	//-----------------------------//

	public void dragEnter(DropTargetDragEvent dtde){ 
	}

	/**
	 * The drag is accepted at the AWT level whenever the pointer is over a row, even when
	 * testDropTarget says no, because the real decision is made in drop from the shared flag;
	 * hovering the source row itself gives a no-drop cursor and a drop that does nothing.
	 */
	public void dragOver(DropTargetDragEvent dtde){

		Point p = dtde.getLocation();
		int destinationRow = rowAtPoint(p);
		if (destinationRow > -1)
		{
			DesignerFrameListener.setIsDropTargetAccepted(testDropTarget(destinationRow));
			// Selecting the hovered row gives visual feedback only; drop works out its row from
			// the drop location, not from the selection.
			setRowSelectionInterval(destinationRow, destinationRow);
			dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);    
		}
		else
		{
			DesignerFrameListener.setIsDropTargetAccepted(false);
			dtde.rejectDrag();
		}

	}

	public void dropActionChanged(DropTargetDragEvent dtde){ 
	}

	public void dragExit(DropTargetEvent dte){
		// Cleared so that a drop after the pointer leaves the table cannot use an acceptance left
		// over from the last hovered row.
		DesignerFrameListener.setIsDropTargetAccepted(false);
	}

	public void drop(DropTargetDropEvent dtde){

		// The draggable registered at drag start is read first and the drag-in-progress state is
		// cleared before any other step, so that state is reset whether or not the drop is taken.
		DesignerTransferable sTransferable = (DesignerTransferable)DesignerFrameListener.getCurrentDraggable();
		DesignerFrameListener.setDragInProgress(false,null);

		Point point = dtde.getLocation();
		int row = rowAtPoint(point);

		if (DesignerFrameListener.getIsDropTargetAccepted() && row>=0)
		{

			// A folder row receives the paste into that subfolder, resolved by name under the
			// tree's selected folder; any other row uses the one-argument paste, with no target
			// folder given.
			Object userObject = getModel().getValueAt(row,0);
			if (userObject instanceof String ) //check if we're dropping onto a folder
			{  
				DefaultMutableTreeNode view_parentFolder = (DefaultMutableTreeNode) 
					clipManager.getTree().getLastSelectedPathComponent();
				DefaultMutableTreeNode view_selectedFolder = 
					ClipManagerDataModel.getChild(view_parentFolder, userObject );
				clipManager.paste(sTransferable, view_selectedFolder);
			}
			else
			{
				clipManager.paste(sTransferable);
			}


			// A transferable with no process tree is handled as a move: its original model node is
			// detached from the data model and its user object released.
			if (sTransferable.getProcessTree() == null)
			{
				DefaultMutableTreeNode model_treeNode =  
					(DefaultMutableTreeNode) sTransferable.getOriginalSelectedData();
				if (model_treeNode.getUserObject() instanceof String ) //check if the dragged item is a folder
				{
					// The path is taken before the model node is detached below, since getPath of
					// a detached node no longer reaches the root and the matching view node could
					// not be found from it.
					TreeNode[] treeNodes = model_treeNode.getPath();

					DefaultTreeModel view_treeModel = (DefaultTreeModel)clipManager.getTree().getModel();
					ClipManagerTree clipManagerTree = (ClipManagerTree)clipManager.getTree();
					DefaultMutableTreeNode view_childNode =   
						clipManagerTree.getTreeNodeInPath(treeNodes, view_treeModel );
					((DefaultTreeModel) clipManagerTree.getModel()).removeNodeFromParent(view_childNode);
					// The view node leaves both the tree and the folder mappings, so no mapping is
					// left pointing at a removed folder.
					clipManager.getFolderMappings().remove(view_childNode);
				}

				clipManager.getDataModel().removeNodeFromParent(model_treeNode);
				//release the moved object
				model_treeNode.setUserObject(null);
			}

			// Refreshes the table for the tree's current folder so it shows the state after the
			// paste and any removal.
			clipManager.updateFolderContentsViewer(
			   (DefaultMutableTreeNode) clipManager.getTree().getLastSelectedPathComponent());
		}

	}


	//-----------------------------//
	//--- DragGestureListener --------//
	//-----------------------------//

	public void dragGestureRecognized(DragGestureEvent dge){
		// The drag carries the selected row rather than the row under the gesture point; with
		// several rows selected that is the lowest index.
		int dragRow = getSelectedRow();
		if (dragRow > -1)
		{
			Object userObj = getValueAt(dragRow,0);
			dragSelectionRow = dragRow;
			ClipPadSelection cpSelect = null;

			// The tree must have a selection here, because getSelectionPath is used without a
			// check.
			DefaultMutableTreeNode parentNode = 
				(DefaultMutableTreeNode) clipManager.getTree().getSelectionPath().getLastPathComponent();
			// get mapping for tree selection from tree to model.
			parentNode = (DefaultMutableTreeNode) clipManager.getFolderMappings().get(parentNode);

			if (userObj instanceof DesignerTransferable )
			{
				cpSelect = new ClipPadSelection((DesignerTransferable)userObj);
				//map table selection to the model node for a drop on another folder.
				DefaultMutableTreeNode childNode = ClipManagerDataModel.getChild(parentNode, userObj);
				cpSelect.setOriginalSelectedData(null, childNode);
			}
			else if (userObj instanceof String){
				DefaultMutableTreeNode folderNode = ClipManagerDataModel.getChild(parentNode, userObj);
				cpSelect = new ClipPadSelection(folderNode);
				cpSelect.setOriginalSelectedData(null, folderNode);
			}

			Cursor cursor = DragSource.DefaultCopyDrop;

			dragSource.startDrag(dge,cursor,cpSelect,this);
			// Registered after startDrag so that drop can read the transferable back from
			// DesignerFrameListener.
			DesignerFrameListener.setDragInProgress(true,cpSelect);
		}

	}

	/**
	 * Dragging from row 1, hovering row 3 that holds folder "Archive" gives true; hovering row 1
	 * itself, hovering an object row, or no row at all (-1) gives false.
	 */
	private boolean testDropTarget(int destinationRow){
		boolean destinationPathIsNull = destinationRow == -1 ;

		if (destinationPathIsNull || (destinationRow == dragSelectionRow )) return false;
			  
		
		Object value = getValueAt(destinationRow,0);
		if ( value instanceof String ) return true; //if it's a folder yes, table can accept

		return false;
	}


	//--------------------------//
	//---- HeaderCellRenderer -------//
	//--------------------------//

	private class HeaderCellRenderer extends JLabel implements TableCellRenderer{

		/**
		 * One label is shared by every header cell; its preferred height of 24 sets the header
		 * height to match the rows.
		 */
		public HeaderCellRenderer(){
			this.setHorizontalAlignment(CENTER);

			Dimension headerArea = new Dimension(100,24);
			this.setPreferredSize(headerArea);
			this.setBorder(BorderFactory.createLineBorder(Color.lightGray,1));
		}

		public Component getTableCellRendererComponent(
				JTable table,Object object,boolean isSelected,boolean hasFocus,int row,int col){
			// Header values are the localized column names given to the model, so the cast to
			// String holds.
			this.setText((String)object);
			return this;
		}

	}

	
	//--------------------------//
	//---- MouseListener -------//
	//--------------------------//
	public void mouseClicked(MouseEvent e)
	{
		// If MouseEvent had been consumed, do not listen for clicks
		if (e.isConsumed())
		  return;

		// A third click on column 0 asks editCellAt to edit; on an object row the request is
		// refused because isCellEditable is false, and outside any row editCellAt returns false.
		if (e.getClickCount()==3) 
		{ //a triple click starts editing the folder name
		
		   	Point clickedPoint = e.getPoint();
		   	int row = rowAtPoint(clickedPoint);
		   	int col = columnAtPoint(clickedPoint);
		   	if ( col==0 ) 
		   	{
			   	editCellAt(row, col);
		   	}
		}
	}
  
  public void mousePressed(MouseEvent e){
	// Marking this table as last focused switches the renderer to the focused colours, and repaint
	// redraws every row with them.
	clipManager.setLastFocusedComponent(this);
	repaint();
	e.consume();
  }
  
  public void mouseReleased(MouseEvent e){  }

  public void mouseEntered(MouseEvent e){  }

  public void mouseExited(MouseEvent e){  }
	
	/**
	 * Supplies the text field used as column 0's editor; getCellEditorValue hands its current text
	 * to editingStopped, which writes it into the model.
	 */
	private class MyFolderNameEditor extends JTextField implements TableCellEditor,FocusListener{
		
		ClipManagerTable myTable;
		public MyFolderNameEditor(ClipManagerTable table){
			this.myTable = table;
			this.addFocusListener(this);
		}
		
		public void focusGained(FocusEvent fe){
		}
		
		public void focusLost(FocusEvent fe){
			System.out.println("focus lost");
			myTable.getCellEditor().cancelCellEditing();
		}
		/**
		 * @see TableCellEditor#cancelCellEditing()
		 */
		public void cancelCellEditing(){
			
		}

		/**
		 * @see TableCellEditor#stopCellEditing()
		 * @return boolean
		 */
		public boolean stopCellEditing(){
			return false;
		}

		/**
		 * @see TableCellEditor#getCellEditorValue()
		 * @return Object
		 */
		public Object getCellEditorValue(){
			return this.getText();
		}

		public boolean isCellEditable(EventObject anEvent){
			return false;
		}
		/**
		 * @see CellEditor#shouldSelectCell(EventObject)
		 * @return boolean
		 */
		public boolean shouldSelectCell(EventObject anEvent){
			return false;
		}

		/**
		 * @see CellEditor#addCellEditorListener(CellEditorListener)
		 */
		public void addCellEditorListener(CellEditorListener l){
			
		}

		/**
		 * @see CellEditor#removeCellEditorListener(CellEditorListener)
		 */
		public void removeCellEditorListener(CellEditorListener l){
			
		}

		/**
		 * @see TableCellEditor#getTableCellEditorComponent(JTable, Object, boolean, int, int)
		 * @return Component
		 */
		public Component getTableCellEditorComponent(
			JTable table,
			Object value,
			boolean isSelected,
			int row,
			int column){
			return this;
		}	
		
	};	
	
	
	//------------------------------------//
	//- Table insertion & sorting methods -//
	//------------------------------------//
	
	/*
	 * Adds the object when the table is empty, then searches for the
	 * position of a folder or object in a table sorted by type.
	 */
	private void doSortedTableInsert(Object objToInsert, int sortedBy, int order){
		DefaultTableModel tableModel = (DefaultTableModel)getModel();
		// An empty model gets the object as its first row with blank type and description cells,
		// and the type search below then runs over that row.
		if (tableModel.getRowCount() == 0){
			Object[] objToAdd = new Object[]{objToInsert,"",""};
			tableModel.addRow(objToAdd);
		}
		if (sortedBy == SORT_BY_TYPE){
			if (objToInsert instanceof String){
				if (order == SORT_ASCENDING){
					int rowCount = tableModel.getRowCount();
					//search for index of first folder 
					int folderInsertionIndex = -1;
					for (int i = 0; i < rowCount; i++){
						Object obj = tableModel.getValueAt(i,0);
						if (obj instanceof String){
							folderInsertionIndex = i;
							for (int j = i; obj instanceof String && j < rowCount; j++){
								if (((String)obj).compareTo((String)objToInsert) > 0){
									folderInsertionIndex = j;
									return;
								}
							}
							return;
						}
					} 
				}
			}			
			else if (objToInsert instanceof DesignerTransferable){
				String className = 
					((DesignerTransferable)objToInsert).getAvailableTransferData().getClass().getName();
				
				// The type name is the simple class name, for example "pkg.Foo" becomes "Foo"; a
				// name with no dot skips the search below.
				int index = className.lastIndexOf('.');
				if (index > -1){
					className = className.substring(index+1);
					if (order == SORT_ASCENDING){
						int rowCount = tableModel.getRowCount();
						//search for index of first folder 
						int folderInsertionIndex = -1;
						for (int i = 0; i < rowCount; i++){
							Object obj = tableModel.getValueAt(i,0);
							if (obj instanceof String){
								folderInsertionIndex = i;
								for (int j = i; obj instanceof String && j < rowCount; j++){
									if (((String)obj).compareTo((String)objToInsert) > 0){
										folderInsertionIndex = j;
										return;
									}
								}
								return;
							}
						} 
					}
				}
			}
		}
	}
	
	
	/** 
	 * Original name and cell of a folder about to be renamed, saved before
	 * the cell is edited so the result can be checked against it.
	 */
	private class FolderForRename 
	{
		private String oldName; 	// old name
		/**
		 * Row and column start at -1, meaning no cell, until the constructor sets them.
		 */
		private int row = -1;
		private int col = -1;
		
		public FolderForRename(String oldName, int row, int col)
		{
			this.oldName = oldName; this.row=row; this.col=col;
		}
	}
	
	/**
	 * Set by editCellAt whenever a folder cell is asked to edit, and read by handleFolderRename
	 * after the edit ends; it holds the most recent such request.
	 */
	protected FolderForRename _curFolderForRename = null;
	 
	
	/**
	 * Callback when table cell edit is beginning
	 */
	public boolean editCellAt(int row, int col)
	{
		// A row of -1 or past the end, for example a triple click below the last row, makes
		// getValueAt throw; the catch turns that into a refused edit.
		try
		{
			Object value = getValueAt(row,col);
			
			if ( (col==0) && (value instanceof String) )
			{
				// The old name is stored before super.editCellAt so it is captured before the
				// editor can change the cell.
				_curFolderForRename = new FolderForRename((String)value, row, col);
			}
			
			return super.editCellAt(row,col);
		}
		catch( ArrayIndexOutOfBoundsException e )
		{
			return false;
		}
	}
	
	/*
	 * Stops a running cell edit when the table loses focus, so the
	 * edited folder name is applied.
	 */
	public void focusGained(FocusEvent fe){
	}
	
	public void focusLost(FocusEvent fe){
		// Asks the running editor to stop so the typed folder name is applied when focus moves
		// away.
		if ( this.isEditing() )
		{
			getCellEditor().stopCellEditing();
		}
	}
	
	
	/**
	 * Callback when table cell edit has completed
	 */
	public void editingStopped(ChangeEvent e){
		TableCellEditor editor = getCellEditor();
		if (editor != null) {
			Object value = editor.getCellEditorValue();
			// The new value is written into the model before handleFolderRename runs, because that
			// method reads the new name back from the table.
			setValueAt(value, editingRow, editingColumn);
			removeEditor();
			handleFolderRename();
		}
	}
	
	/**
	 * Update the internal collections and viewers with a new or revised name 
	 * of a folder object we have marked for editing, AFTER the table cell
	 * has been edited.
	 * 
	 */
	private void handleFolderRename()
	{
		// Null when no folder cell has been asked to edit, so there is nothing to rename.
		if ( _curFolderForRename==null ) return;
		
		String oldName = _curFolderForRename.oldName;
		
		Point point = getLocation();
		SwingUtilities.convertPoint(this, point, this);
		int editingRow = _curFolderForRename.row;
		
		// The recorded row is checked against the current row count because rows may have changed
		// since the edit began.
		if ( (editingRow > -1) && (editingRow < getRowCount()) )
		{
			Object obj = getValueAt(editingRow,0);
			
			if ( obj instanceof String) 
			{
				String newFolderName = (String)obj;
				// An unchanged name such as "Drafts" to "Drafts" needs no update.
				if ( newFolderName.compareTo(oldName)==0 ) return;
				
				//find the folder node in the view and its mapped node in the model
				DefaultMutableTreeNode view_parentNode; 
				// The view node is looked up by its old name under the tree's selected folder, so
				// that selection must still be the folder the table shows; no match ends the
				// rename.
				view_parentNode = (DefaultMutableTreeNode) clipManager.getTree().getLastSelectedPathComponent();
				DefaultMutableTreeNode view_childNode = 
					ClipManagerDataModel.getChild(view_parentNode,oldName);
				if ( view_childNode==null) return;
					
				// Both the view node and its mapped model node take the new name so the tree and
				// the data model stay in step; the tree is then repainted to show the new label.
				view_childNode.setUserObject(newFolderName);
				DefaultMutableTreeNode model_childNode = 
					(DefaultMutableTreeNode)clipManager.getFolderMappings().get(view_childNode);
				
				model_childNode.setUserObject(newFolderName);
				
				clipManager.getTree().repaint();

			} 
		}
	}

}
