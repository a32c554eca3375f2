/*
 * Drives the clip manager window's folder tree, its contents table and their popup menus, turning
 * mouse releases, the Delete key, menu commands and tree events into clip and folder operations.
 * Folders are kept twice: a view node in the JTree's model and a model node in a
 * ClipManagerDataModel, paired through the clip manager's folder mappings, so create, rename, cut,
 * delete and import change both sides and keep that map in step. Cut and copy wrap the chosen clip
 * or model folder in a ClipPadSelection placed on DesignerFrameListener's local clipboard, and
 * paste hands that content back to the clip manager. Mouse handlers record the last focused
 * component, which later decides whether a command acts on the tree or on the table. Export
 * deep-copies a model folder into a fresh tree written as XML, and import loads XML into the data
 * model and merges the loaded folders into the view tree.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.DesignerFileFilter;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DesignerTransferable;
import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerFigSelection;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.graphics.NoteFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig;
import com.torrovo.nxj.bpm.designer.graphics.ClipManager;
import com.torrovo.nxj.bpm.designer.graphics.ClipManagerDataModel;
import com.torrovo.nxj.bpm.designer.graphics.ClipPadSelection;
import com.torrovo.nxj.bpm.designer.graphics.DesignerFrame;
import com.torrovo.nxj.bpm.designer.processMediation.ClipboardProcess;
import com.torrovo.nxj.bpm.designer.processMediation.Decision;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerOperand;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;

import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * This class is responsible for adapting any operations to/from the mediation
 * clipboard.  The look and feel is very similar to the look and feel of the
 * Windows file explorer product.
 */
public class ClipManagerAdapter extends MouseAdapter implements KeyListener, ActionListener,
	TreeSelectionListener, TreeModelListener
{
	/**
	 * Operation codes for the shared CURRENT_OPERATION flag; in this class only COPY and PASTE are
	 * ever assigned to it, each reset to NO_OPERATION once its operation has run.
	 */
	public static final int NO_OPERATION = -1;
	public static final int DELETE = 0;
	public static final int COPY = 1;
	public static final int CUT = 2;
	public static final int PASTE = 3;
	public static final int EDIT = 4;
	/**
	 * Static and public, so one value is shared by every adapter and readable by other classes;
	 * anything reading it while clipManager.paste runs sees PASTE.
	 */
	public static int CURRENT_OPERATION = NO_OPERATION;

	//Popup menus
	private JPopupMenu treePopupMenu = new JPopupMenu();
	private JPopupMenu tablePopupMenu = new JPopupMenu();

	//General menu items
	private JMenuItem mnuItem_newFolder;
	private JMenuItem mnuItem_deleteFolder;

	/**
	 * The owning clip manager window supplies the tree, the table, the folder mappings and the
	 * last focused component that the handlers here read.
	 */
	private ClipManager clipManager;
	/**
	 * Model-side folder tree that create, delete and cut change in step with the view tree; it
	 * starts as a placeholder with a "Root" node until setDataModel replaces it.
	 */
	private ClipManagerDataModel dataModel;

	//Table menu items
	private JMenuItem mnuItem_sendToClipboard;
	/**
	 * Table popup items; the three doRightClicked overloads enable or disable them just before the
	 * menu shows, according to whether a row is under the pointer and what kind of row it is.
	 */
	private JMenuItem mnuItem_getFromClipboard;
	private JMenuItem mnuItem_cutItem;
	private JMenuItem mnuItem_deleteItem;
	private JMenuItem mnuItem_editItem;

	//Tree menu items
	private JMenuItem mnuItem_treeSendToClipboard;
	/**
	 * The only tree popup item whose state changes after construction: each tree right-click
	 * enables it only while the local clipboard holds content.
	 */
	private JMenuItem mnuItem_treeGetFromClipboard;
	private JMenuItem mnuItem_treeCutFolder;
	private JMenuItem mnuItem_treeDeleteFolder;
	private JMenuItem mnuItem_treeRenameFolder;
	private JMenuItem mnuItem_importFolder;
	private JMenuItem mnuItem_importToSelectedFolder;
	private JMenuItem mnuItem_exportFolder;

	/**
	 * One filter instance shared by the import and export file choosers.
	 */
	private DesignerFileFilter xmlOnlyFilter = new DesignerFileFilter();


	/**
	 * Constructor where the calling Swim Lane Designer Clipboard Window must be
	 * passed.
	 *
	 * @param dialog Clipboard Window
	 */
	public ClipManagerAdapter(ClipManager dialog)
	{
		// The table menu is built first, while mnuItem_newFolder is still null, so it creates its
		// own new-folder item; the tree menu then assigns a fresh item to the field, leaving each
		// popup with a separate new-folder entry.
		createTablePopupMenu();
		createTreePopupMenu();

		clipManager = dialog;

		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Root");
		dataModel = new ClipManagerDataModel(rootNode);
	}


	/**
	 * Used to set the entire data model at one time.
	 *
	 * @param dataModel ClipManagerDataModel
	 */
	public void setDataModel(ClipManagerDataModel dataModel)
	{
		// Only the reference is swapped; the clip manager's folder mappings are not touched here.
		this.dataModel = dataModel;
	}


	/**
	 * Used to get the entire data model at one time.
	 *
	 * @return ClipManagerDataModel
	 */
	public ClipManagerDataModel getDataModel()
	{
		return dataModel;
	}


	/**
	 * MouseClicked covers the operation of opening folders and editing
	 * ProcessTreeSelection items when double clicked.
	 *
	 * @param e MouseEvent
	 */
	public void mouseClicked(MouseEvent e)
	{
		// A click already consumed by another listener is ignored, and each click that reaches the
		// end is consumed, so listeners making this check never act on the same event twice.
		if(e.isConsumed())
		{
			return;
		}
		if((e.getSource() instanceof JTable) && e.getClickCount() == 2)
		{
			JTable table = (JTable)e.getSource();
			int selRow = table.rowAtPoint(e.getPoint());
			//A double click below the last row hits no row.
			Object userObj = selRow < 0 ? null : table.getModel().getValueAt(selRow, 0);
			// A String user object marks a subfolder row: the matching view child of the selected
			// tree folder is expanded and selected. This needs a tree selection and a child with
			// that name, since neither lookup is checked for null.
			if(userObj instanceof String)
			{
				DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)clipManager.getTree().getSelectionPath().getLastPathComponent();
				DefaultMutableTreeNode nextSelected = ClipManagerDataModel.getChild(parentNode, userObj);
				TreePath pathSelection = new TreePath(nextSelected.getPath());
				clipManager.getTree().expandPath(pathSelection);
				// Changing the tree selection lets valueChanged, where this adapter listens to the
				// tree, refresh the table with the opened folder's contents.
				clipManager.getTree().setSelectionPath(pathSelection);
				int nextRow = clipManager.getTree().getRowForPath(pathSelection);
				clipManager.getTree().setSelectionRow(nextRow);
			}
			else if(userObj instanceof ProcessTreeSelection || userObj instanceof DesignerFigSelection)
			{
				// Clip rows go to the single-argument performEdit, which opens the dialog matching
				// the wrapped data.
				performEdit((DesignerTransferable)userObj);
			}
		}
		e.consume();
	}


	/**
	 * A release, not a press, opens the popups; on both tree and table the row under the pointer
	 * is selected first so the menu actions, which read the current selection, act on that row.
	 */
	public void mouseReleased(MouseEvent e)
	{
		int x = e.getX();
		int y = e.getY();

		// The focused component recorded here decides later whether Delete, copy, cut, edit and
		// deleteFolder act on the tree or on the table.
		if(e.getSource().equals(clipManager.getTree()))
		{
			JTree tree = clipManager.getTree();
			clipManager.setLastFocusedComponent(tree);

			//Get the selected JTree row.
			int selectedRow = tree.getRowForLocation(x, y);
			// getRowForLocation gives -1 when the pointer is over no row, such as empty space
			// below the last folder.
			if(selectedRow == -1)
			{
				//No row selected, this is not a popup for this component.
				return;
			}

			//Set the selected row.
			tree.setSelectionRow(selectedRow);

			//Retrieve the selection path.
			TreePath selectionPath = tree.getSelectionPath();
			if(selectionPath == null)
			{
				return;
			}
			// A double click still selects the row but opens no popup.
			if(e.getClickCount() == 2)
			{
				//No actions on a double click.
				return;
			}
			// InputEvent.META_MASK has the same value as BUTTON3_MASK and BUTTON2_MASK the same as
			// ALT_MASK, so this test is met by a right-button release, a middle-button release, or
			// a release with Meta or Alt held.
			if((e.getModifiers() & InputEvent.BUTTON2_MASK) != 0 ||
				(e.getModifiers() & InputEvent.META_MASK) != 0)
			{
				doRightClicked((JTree)e.getSource(), selectionPath, e.getX(), e.getY());
				return;
			}
		}
		else if(e.getSource().equals(clipManager.getTable()))
		{
			JTable table = clipManager.getTable();
			clipManager.setLastFocusedComponent(table);
			// rowAtPoint returns -1 below the last row; such a release is ignored, and the scroll
			// pane branch is not reached because the source is the table.
			int selectedRow = table.rowAtPoint(e.getPoint());
			if(selectedRow < 0)
			{
				return;
			}
			// doRightClicked(JTable, ...) reads getSelectedRow rather than the click point, so
			// selecting the row under the pointer here is what points its menu at that row.
			table.setRowSelectionInterval(selectedRow, selectedRow);
			if((e.getModifiers() & InputEvent.BUTTON2_MASK) != 0 ||
				(e.getModifiers() & InputEvent.META_MASK) != 0)
			{
				doRightClicked(table, x, y);
				return;
			}
		}
		else if((e.getSource() instanceof JScrollPane))
		{
			// For a scroll pane source the overload clears the table selection and disables the
			// items that need a selected row.
			if((e.getModifiers() & InputEvent.BUTTON2_MASK) != 0 ||
				(e.getModifiers() & InputEvent.META_MASK) != 0)
			{
				JScrollPane scrollPane = (JScrollPane)e.getSource();
				doRightClicked(scrollPane, x, y);
				return;
			}
		}
	}


	public void keyTyped(KeyEvent e)
	{
		//do nothing
	}


	public void keyPressed(KeyEvent e)
	{
		//do nothing
	}


	/**
	 * KeyReleased will be used to initiate delete operations on the Tree or
	 * on the Table.
	 *
	 * @param e KeyEvent
	 */
	public void keyReleased(KeyEvent e)
	{
		// The Delete key reports the DEL character, 127, which is also the value of
		// KeyEvent.VK_DELETE, so comparing the key char with that constant matches this key.
		char keyChar = e.getKeyChar();

		if(keyChar == KeyEvent.VK_DELETE)
		{
			// Deletion follows the component recorded through setLastFocusedComponent, which
			// mouseReleased updates on each release in the tree or table, not the one holding
			// keyboard focus.
			if(clipManager.getLastFocusedComponent() == clipManager.getTree())
			{
				DefaultMutableTreeNode treeFolder = (DefaultMutableTreeNode)clipManager.getTree().getLastSelectedPathComponent();
				if(treeFolder == null)
				{
					return;
				}
				performDelete(treeFolder);
			}
			else if(clipManager.getLastFocusedComponent() == clipManager.getTable())
			{
				// With no row selected, performDelete(JTable) relies on the index exception it
				// catches, so pressing Delete then removes nothing.
				performDelete(clipManager.getTable());
			}
		}
	}


	public void actionPerformed(ActionEvent e)
	{
		String actionCmd = e.getActionCommand();

		JTable table = clipManager.getTable();

		// compareTo returning 0 is plain string equality; the popup menus built below supply most
		// of these command strings.
		if(actionCmd.compareTo("edit.clippad.copy") == 0)
		{
			// Copy and cut go to whichever of table or tree was recorded last.
			if(clipManager.getLastFocusedComponent().equals(table))
			{
				performCopy(table);
			}
			else if(clipManager.getLastFocusedComponent().equals(clipManager.getTree()))
			{
				performCopy(clipManager.getTree());
			}
		}
		else if(actionCmd.compareTo("edit.clippad.cut") == 0)
		{
			if(clipManager.getLastFocusedComponent().equals(table))
			{
				performCut(table);
			}
			else if(clipManager.getLastFocusedComponent().equals(clipManager.getTree()))
			{
				performCut(clipManager.getTree());
			}
		}
		else if(actionCmd.compareTo("edit.clippad.paste") == 0)
		{
			// Paste always goes to clipManager.paste and delete to the table's selected row,
			// whatever was clicked last.
			performPaste(table);
		}
		else if(actionCmd.compareTo("edit.clippad.delete") == 0)
		{
			performDelete(table);
		}
		else if(actionCmd.compareTo("edit.clippad.edit") == 0)
		{
			if(clipManager.getLastFocusedComponent().equals(clipManager.getTree()))
			{
				JTree tree = clipManager.getTree();
				// Renaming a folder starts the tree's in-place editor; when this adapter listens
				// to the tree model, treeNodesChanged then copies the new name onto the mapped
				// model node.
				tree.startEditingAtPath(tree.getSelectionPath());
			}
			else if(clipManager.getLastFocusedComponent().equals(clipManager.getTable()))
			{
				int selRow = table.getSelectedRow();
				Object selectedObj = table.getModel().getValueAt(selRow, 0);
				// Folder rows are renamed in the table cell itself, while clip rows open their
				// type's edit dialog.
				if(selectedObj instanceof String)
				{
					table.editCellAt(selRow, 0);
				}
				else if(selectedObj instanceof Transferable)
				{
					Transferable curSelected = (Transferable)selectedObj;
					performEdit(table, curSelected);
				}
			}
		}
		else if(actionCmd.compareTo("newSubFolder") == 0)
		{
			// A new subfolder is created under the tree's selected folder even when the command
			// comes from the table popup, and that folder must have a mapped model node.
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)clipManager.getTree().getSelectionPath().getLastPathComponent();
			createNewSubFolder(parentNode);
		}
		else if(actionCmd.compareTo("showTree") == 0)
		{
			clipManager.setTreeVisible(!clipManager.isTreeVisible());
		}
		else if(actionCmd.compareTo("closeDialog") == 0)
		{
			clipManager.setVisible(false);
		}
		else if(actionCmd.compareTo("deleteFolder") == 0)
		{
			DefaultMutableTreeNode folderNode = null;
			if(clipManager.getLastFocusedComponent() == clipManager.getTree())
			{
				folderNode = (DefaultMutableTreeNode)clipManager.getTree().getSelectionPath().getLastPathComponent();
			}
			else if(clipManager.getLastFocusedComponent() == clipManager.getTable())
			{
				DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)clipManager.getTree().getSelectionPath().getLastPathComponent();
				int selRow = clipManager.getTable().getSelectedRow();
				// With no table row selected folderNode stays null and nothing is deleted.
				if(selRow > -1)
				{
					Object object = clipManager.getTable().getModel().getValueAt(selRow, 0);
					String folderName = "";
					if(object instanceof String)
					{
						folderName = (String)object;
					}
					folderNode = ClipManagerDataModel.getChild(parentNode, folderName);
				}
			}
			if(folderNode != null)
			{
				performDelete(folderNode);
			}
		}
		else if(actionCmd.compareTo("oneFolderUp") == 0)
		{
			// Moving one folder up stops at the top level: for a selection Root/A/B the parent A
			// is selected, but for Root/A the parent is the root, so A stays selected.
			DefaultMutableTreeNode folderNode = (DefaultMutableTreeNode)clipManager.getTree().getSelectionPath().getLastPathComponent();
			DefaultMutableTreeNode parentNode = folderNode;
			if(!folderNode.getParent().equals(clipManager.getTree().getModel().getRoot()))
			{
				parentNode = (DefaultMutableTreeNode)folderNode.getParent();
			}
			TreePath treePath = new TreePath(parentNode.getPath());
			clipManager.getTree().setSelectionPath(treePath);
		}
		else if(actionCmd.compareTo("export") == 0)
		{
			// Export works on the model folder returned by getLastSelectedFolder(true), from
			// either the tree or a folder row in the table.
			DefaultMutableTreeNode folderForExport = getLastSelectedFolder(true);
			doExport(folderForExport);
		}
		else if(actionCmd.compareTo("import") == 0)
		{
			doImport();
		}
		else if(actionCmd.compareTo("importToSelectedFolder") == 0)
		{
			// Importing into a selected folder needs both halves of the pair: the model folder
			// receives the loaded nodes and the view folder receives the matching tree nodes.
			DefaultMutableTreeNode model_parentFolder = getLastSelectedFolder(true);
			DefaultMutableTreeNode view_parentFolder = getLastSelectedFolder(false);
			doImport(model_parentFolder, view_parentFolder);
		}
	}


	private void createTreePopupMenu()
	{
		// Rebuilds the popup from scratch; in each getMenuItemForLabel call the last argument
		// matches a command string that actionPerformed tests.
		treePopupMenu = new JPopupMenu();

		mnuItem_newFolder = ResourceLoader.getMenuItemForLabel("menuItem_clippad_tree_newFolder_txt", "Create a new subfolder", "exp_newfolder16", "newSubFolder");
		mnuItem_newFolder.addActionListener(this);
		treePopupMenu.add(mnuItem_newFolder);

		treePopupMenu.addSeparator();

		mnuItem_importFolder = ResourceLoader.getMenuItemForLabel("menuItem_clippad_import_txt", "Import clips...", "exp_import", "import");
		mnuItem_importFolder.addActionListener(this);

		mnuItem_importToSelectedFolder = ResourceLoader.getMenuItemForLabel("menuItem_clippad_importToFolder_txt", "Import clips to selected folder", "exp_import", "importToSelectedFolder");
		mnuItem_importToSelectedFolder.addActionListener(this);

		mnuItem_exportFolder = ResourceLoader.getMenuItemForLabel("menuItem_clippad_export_txt", "Export this folder disk", "exp_export", "export");
		mnuItem_exportFolder.addActionListener(this);

		treePopupMenu.add(mnuItem_importFolder);
		treePopupMenu.add(mnuItem_importToSelectedFolder);
		treePopupMenu.add(mnuItem_exportFolder);
		treePopupMenu.addSeparator();

		mnuItem_treeRenameFolder = ResourceLoader.getMenuItemForLabel("menuItem_clippad_edit_folder_txt", "Rename", "edit16", "edit.clippad.edit");
		mnuItem_treeRenameFolder.addActionListener(this);
		treePopupMenu.add(mnuItem_treeRenameFolder);

		mnuItem_treeCutFolder = ResourceLoader.getMenuItemForLabel("menuItem_clippad_cut_txt", "Cut", "cut16", "edit.clippad.cut");
		mnuItem_treeCutFolder.addActionListener(this);
		treePopupMenu.add(mnuItem_treeCutFolder);

		mnuItem_treeSendToClipboard = ResourceLoader.getMenuItemForLabel("menuItem_clippad_copy_txt", "Copy", "copy16", "edit.clippad.copy");
		mnuItem_treeSendToClipboard.addActionListener(this);
		treePopupMenu.add(mnuItem_treeSendToClipboard);

		mnuItem_treeGetFromClipboard = ResourceLoader.getMenuItemForLabel("menuItem_clippad_paste_txt", "Paste", "paste16", "edit.clippad.paste");
		mnuItem_treeGetFromClipboard.addActionListener(this);
		// Paste starts disabled; doRightClicked(JTree, ...) re-enables it whenever the local
		// clipboard has content as the menu opens.
		mnuItem_treeGetFromClipboard.setEnabled(false);
		treePopupMenu.add(mnuItem_treeGetFromClipboard);

		mnuItem_deleteFolder = ResourceLoader.getMenuItemForLabel("menuItem_clippad_tree_deleteFolder_txt", "Delete", "delete16", "deleteFolder");
		mnuItem_deleteFolder.addActionListener(this);
		treePopupMenu.add(mnuItem_deleteFolder);
	}


	private void createTablePopupMenu()
	{
		tablePopupMenu = new JPopupMenu(DesignerMsg.getMessage("menu_clippad_txt"));
		// The gif extension and the designer image path are registered with the GEF resource
		// loader before any menu item with an icon name is built.
		org.tigris.gef.util.ResourceLoader.addResourceExtension("gif");
		org.tigris.gef.util.ResourceLoader.addResourceLocation("/com/torrovo/nxj/bpm/designer/images");
		tablePopupMenu = new JPopupMenu(DesignerMsg.getMessage("menu_clippad_txt"));

		mnuItem_editItem = ResourceLoader.getMenuItemForLabel("menuItem_clippad_edit_txt", "Edit", "edit16", "edit.clippad.edit");
		mnuItem_editItem.addActionListener(this);
		tablePopupMenu.add(mnuItem_editItem);

		// On the constructor path this is always null, because the table menu is built before the
		// tree menu.
		if(mnuItem_newFolder == null)
		{
			mnuItem_newFolder = ResourceLoader.getMenuItemForLabel("clipmanager_menu_createSubFolder_txt", "Create a new folder", "exp_newfolder16", "newSubFolder");
			mnuItem_newFolder.addActionListener(this);
		}
		tablePopupMenu.add(mnuItem_newFolder);

		tablePopupMenu.addSeparator();

		mnuItem_cutItem = ResourceLoader.getMenuItemForLabel("menuItem_clippad_cut_txt", "Cut", "cut16", "edit.clippad.cut");
		mnuItem_cutItem.addActionListener(this);
		tablePopupMenu.add(mnuItem_cutItem);

		mnuItem_sendToClipboard = ResourceLoader.getMenuItemForLabel("menuItem_clippad_copy_txt", "Copy", "copy16", "edit.clippad.copy");
		mnuItem_sendToClipboard.addActionListener(this);
		tablePopupMenu.add(mnuItem_sendToClipboard);

		// Starts disabled; each right-click re-evaluates it against the local clipboard.
		mnuItem_getFromClipboard = ResourceLoader.getMenuItemForLabel("menuItem_clippad_paste_txt", "Add clipboard item", "paste16", "edit.clippad.paste");
		mnuItem_getFromClipboard.addActionListener(this);
		mnuItem_getFromClipboard.setEnabled(false);
		tablePopupMenu.add(mnuItem_getFromClipboard);

		mnuItem_deleteItem = ResourceLoader.getMenuItemForLabel("menuItem_clippad_delete_txt", "Delete selected item", "delete16", "edit.clippad.delete");
		mnuItem_deleteItem.addActionListener(this);
		tablePopupMenu.add(mnuItem_deleteItem);
	}


	private void doRightClicked(JTree source, TreePath selectionPath, int x, int y)
	{
		// Only folder nodes, whose user object is a String, get a popup; right-clicking any other
		// node shows nothing.
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();

		if(treeNode.getUserObject() instanceof String)
		{
			treePopupMenu.pack();
			mnuItem_treeGetFromClipboard.setEnabled(DesignerFrameListener.getLocalClipboard().getContents(this) != null);

			// The menu's preferred width goes to getX so a menu opened near the right edge is
			// shifted left.
			int newX = getX(x, treePopupMenu.getPreferredSize().width);

			treePopupMenu.show(source, newX, y);
		}
	}


	private void doRightClicked(JTable source, int x, int y)
	{
		// The row selected by mouseReleased just before decides the wording: folder rows get the
		// rename text and clip rows the edit text, each looked up through DesignerMsg.
		int selectX = source.getSelectedRow();
		Object selectedObj = source.getModel().getValueAt(selectX, 0);

		//Set the menu item properties according to the selected item.
		String title = null;
		int shortCutIndex = 0;
		String value = null;
		if(selectedObj instanceof String)
		{
			title = DesignerMsg.getMessage("menuItem_clippad_edit_folder_txt");
			value = DesignerMsg.getMessage("menuItem_clippad_edit_folder_sc_txt");
			shortCutIndex = title.indexOf(value);
		}
		else
		{
			title = DesignerMsg.getMessage("menuItem_clippad_edit_txt");
			value = DesignerMsg.getMessage("menuItem_clippad_edit_sc_txt");
			shortCutIndex = title.indexOf(value);
		}
		mnuItem_editItem.setText(title);
		mnuItem_editItem.setMnemonic(shortCutIndex);
		mnuItem_editItem.setEnabled(true);

		// With a row selected, cut, copy, delete and edit are all enabled; only paste depends on
		// the clipboard.
		mnuItem_sendToClipboard.setEnabled(true);
		mnuItem_getFromClipboard.setEnabled(DesignerFrameListener.getLocalClipboard().getContents(this) != null);
		mnuItem_deleteItem.setEnabled(true);
		mnuItem_cutItem.setEnabled(true);

		tablePopupMenu.pack();

		int newX = getX(x, tablePopupMenu.getPreferredSize().width);
		tablePopupMenu.show(source, newX, y);
	}


	private void doRightClicked(JScrollPane source, int x, int y)
	{
		//Deselect the selected row.
		int selectedRow = clipManager.getTable().getSelectedRow();
		// Any table selection is cleared so actions from this menu do not fall on a row chosen
		// earlier.
		if(selectedRow != -1)
		{
			clipManager.getTable().removeRowSelectionInterval(selectedRow, selectedRow);
		}
		mnuItem_getFromClipboard.setEnabled(DesignerFrameListener.getLocalClipboard().getContents(this) != null);
		// Without a selected row only paste, when the clipboard has content, and the new-folder
		// item stay enabled.
		mnuItem_deleteItem.setEnabled(false);
		mnuItem_editItem.setEnabled(false);
		mnuItem_cutItem.setEnabled(false);
		mnuItem_sendToClipboard.setEnabled(false);
		tablePopupMenu.pack();

		int newX = getX(x, tablePopupMenu.getPreferredSize().width);
		tablePopupMenu.show(source, newX, y);
	}


	protected int getX(int x, int maxWidth)
	{
		// Shifts the popup left when it would overflow the tree area's right edge, leaving a
		// 10-pixel margin. Example: area width 300, click at x 250, menu width 120: 120 > 300 −
		// 250, so the menu opens at 300 − 120 − 10 = 170; a click at x 100 opens at 100 unchanged.
		if(maxWidth > clipManager.getTreeAreaWidth() - x)
		{
			return clipManager.getTreeAreaWidth() - maxWidth - 10;
		}
		return x;
	}


	/**
	 * Create a new subfolder.
	 *
	 * @param parentNode DefaultMutableTreeNode
	 */
	private void createNewSubFolder(DefaultMutableTreeNode parentNode)
	{
		//Add new node into the JTree.
		DefaultTreeModel treeModel = (DefaultTreeModel)clipManager.getTree().getModel();
		// The default name is checked against the parent's existing folder names first, so a
		// second new folder gets a numbered name instead of a duplicate.
		String folderName = resolveNamingCollision(parentNode, "New Folder", "New Folder", 0);
		DefaultMutableTreeNode viewChildNode = new DefaultMutableTreeNode(folderName);
		// Inserting through DefaultTreeModel fires the insertion event the JTree needs to show the
		// new node; adding the child to the node directly would not.
		treeModel.insertNodeInto(viewChildNode, parentNode, parentNode.getChildCount());

		//Add folder into the model at the same time.
		DefaultMutableTreeNode modelParentNode = (DefaultMutableTreeNode)clipManager.getFolderMappings().get(parentNode);
		DefaultMutableTreeNode modelChildNode = new DefaultMutableTreeNode(folderName);
		dataModel.insertNodeInto(modelChildNode, modelParentNode, modelParentNode.getChildCount());
		// Registering the pair lets later copy, cut, delete and rename calls find the model folder
		// from the view node.
		clipManager.getFolderMappings().put(viewChildNode, modelChildNode);

		clipManager.getTree().scrollPathToVisible(new TreePath(viewChildNode.getPath()));

		// The parent is passed to updateFolderContentsViewer, the same refresh used after the
		// other changes to a folder's contents.
		clipManager.updateFolderContentsViewer(parentNode);
	}


	/*
	 This method recursively checks for unique child node names under the target
	 parent node.  If a name collision occurs, the collision is resolved by suggesting
	 a different name and retesting all child nodes for another collision.
	 This process continues until a unique name is found.  A unique
	 name is always acceptable since folder names are stored within the DefaultMutableTreeNode
	 userObject, i.e. no naming restrictions on underlying data model.
	 */
	private String resolveNamingCollision(DefaultMutableTreeNode parentNode, String defaultChildName, String suggestedName,
	    int startIndex)
	{
		int j;
		DefaultMutableTreeNode childNode;
		String childName;

		for(j = startIndex; j < parentNode.getChildCount(); j++)
		{
			childNode = (DefaultMutableTreeNode)parentNode.getChildAt(j);

			// Only String user objects are folders; clip nodes are skipped, so a clip may share a
			// name with a folder.
			if(childNode.getUserObject() instanceof String)
			{
				childName = ((String)childNode.getUserObject()).trim();

				// The appended number is the colliding child's position plus one, not a running
				// count, and each retry rescans from the first child. Example: children "New
				// Folder" then "New Folder (1)": the match at index 0 suggests "New Folder (1)",
				// which matches index 1 and gives "New Folder (2)". With children "Other", "New
				// Folder" the first suggestion is already "New Folder (2)". Existing names are
				// trimmed before comparing; the suggestion is not.
				if(suggestedName.compareTo(childName) == 0)
				{
					//Name collision, append a number to the default name.
					suggestedName = resolveNamingCollision(parentNode, defaultChildName, defaultChildName + " (" + (j + 1) + ")", 0);
					return suggestedName;
				}
			}
		}

		return suggestedName;
	}


	public String getUniqueFolderName(DefaultMutableTreeNode parentNode, String defaultChildName, String suggestedName,
	    int startIndex)
	{
		// Public access to the same search; a startIndex of 0 checks every child of the parent.
		return resolveNamingCollision(parentNode, defaultChildName, suggestedName, startIndex);
	}


	/**
	 * Remove a folder node from the JTree.  This operation will ask for confirmation before
	 * proceeding if showWarning is set.
	 *
	 * @param folderNode DefaultMutableTreeNode
	 * @param showWarning boolean - if true, show the confirmation dialog
	 * @return int : JOptionPane.YES_OPTION if the folder was removed, otherwise JOptionPane.CANCEL_OPTION or JOptionPane.CLOSED_OPTION
	 */
	private int delete(DefaultMutableTreeNode folderNode, boolean showWarning)
	{
		// The default folder is compared by identity and is never removed; the error dialog is
		// reported to the caller as a cancel.
		if(folderNode == clipManager.getDefaultTreeNode())
		{
			String text = DesignerMsg.getMessage("clipManager_warning_deletingDefaultTreeNode_txt");
			JOptionPane.showMessageDialog(clipManager, text, DesignerMsg.getMessage("BPMDesigner_title"), JOptionPane.ERROR_MESSAGE);
			return JOptionPane.CANCEL_OPTION;
		}

		if(showWarning)
		{
			int result = JOptionPane.showConfirmDialog(clipManager, DesignerMsg.getMessage("FolderDelete_txt"),
			    DesignerMsg.getMessage("BPMDesigner_title"), JOptionPane.OK_CANCEL_OPTION);
			// OK_OPTION and YES_OPTION are both 0, so an OK falls through and the method reports
			// YES_OPTION; only cancelling or closing the dialog stops here.
			if(result == JOptionPane.CANCEL_OPTION || result == JOptionPane.CLOSED_OPTION)
			{
				return result;
			}
		}

		// Only the view node is removed here; callers remove the matching model node themselves
		// after checking for YES_OPTION.
		DefaultTreeModel treeModel = (DefaultTreeModel)clipManager.getTree().getModel();
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)folderNode.getParent();

		treeModel.removeNodeFromParent(folderNode);

		// The parent is selected afterwards so the selection moves off the removed node.
		clipManager.getTree().setSelectionPath(new TreePath(parentNode.getPath()));
		return JOptionPane.YES_OPTION;  //operation accepted
	}


	/**
	 * Process any changes due to value changes in the JTree.This is triggered when
	 * nodes get selected on the JTree.
	 *
	 * @param e TreeSelectionEvent
	 */
	public void valueChanged(TreeSelectionEvent e)
	{
		// Selection changes made while a drag is in progress do not refresh the table.
		if(DesignerFrameListener.getDragInProgress())
		{
			return;
		}
		DefaultMutableTreeNode parentNode;
		TreePath selectionPath = clipManager.getTree().getSelectionPath();

		// When the selection has been emptied, for example because the selected node was removed,
		// the parent of the previously selected path is shown instead.
		if(selectionPath == null)
		{
			selectionPath = e.getOldLeadSelectionPath().getParentPath();
		}

		parentNode = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();

		clipManager.updateFolderContentsViewer(parentNode);
	}


	/**
	 * Paste the contents of the local clipboard into the clip manager.
	 *
	 * @param table JTable
	 */
	private void performPaste(JTable table)
	{
		CURRENT_OPERATION = PASTE;
		// The clipboard content is passed as it is, which is null while nothing has been placed on
		// it; the clip manager decides where it goes.
		clipManager.paste(DesignerFrameListener.getLocalClipboard().getContents(this));
		CURRENT_OPERATION = NO_OPERATION;
	}


	/**
	 * @param table JTable
	 */
	private void performDelete(JTable table)
	{
		try
		{
			// With no row selected getSelectedRow returns -1, and the model lookup is expected to
			// throw the ArrayIndexOutOfBoundsException caught below.
			Object deleteItem = table.getModel().getValueAt(table.getSelectedRow(), 0);

			DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode)clipManager.getTree().getSelectionPath().getLastPathComponent();

			//Get the model tree node.
			DefaultMutableTreeNode modelTreeNode = (DefaultMutableTreeNode)clipManager.getFolderMappings().get(parentTreeNode);

			// The row's object is looked up among the children of the selected folder's model
			// node; if no child matches, nothing is removed.
			DefaultMutableTreeNode child = ClipManagerDataModel.getChild(modelTreeNode, deleteItem);
			if(child != null)
			{
				if(deleteItem instanceof String)
				{
					//Items being deleted from the table are always selected from the view model and not the data model.
					int result = delete(ClipManagerDataModel.getChild(parentTreeNode, deleteItem), true);
					// A declined confirmation, or an attempt on the default folder, leaves both
					// trees untouched.
					if(result != JOptionPane.YES_OPTION)
					{
						return;
					}
				}
				// For a folder the view node was already removed by delete; for a clip this model
				// removal is the only change, and clips are removed without confirmation.
				dataModel.removeNodeFromParent(child);

				clipManager.updateFolderContentsViewer(parentTreeNode);
			}
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			//This is normal since deleting is done with the delete key.
			//Delete attempts are made when a table item is not selected.
		}
	}


	private void performDelete(DefaultMutableTreeNode treeFolder)
	{
		// The model node is read from the mappings while the view node is still attached.
		DefaultMutableTreeNode modelTreeNode = (DefaultMutableTreeNode)clipManager.getFolderMappings().get(treeFolder);
		DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode)treeFolder.getParent();
		// The next selection is worked out before deletion while the folder is still a child: the
		// previous sibling if there is one, else the parent. Example: with folders A, B, C,
		// deleting B selects A, and deleting A selects their parent.
		DefaultMutableTreeNode nextSelectedTreeNode = (DefaultMutableTreeNode)parentTreeNode.getChildBefore(treeFolder);
		if(nextSelectedTreeNode == null)
		{
			//There are no more folders to select from.  Select the parent node.
			nextSelectedTreeNode = (DefaultMutableTreeNode)treeFolder.getParent();
		}

		int result = delete(treeFolder, true);
		if(result != JOptionPane.YES_OPTION)
		{
			return;
		}

		// Runs only after the confirmed view removal, so a cancelled delete leaves the model
		// intact.
		dataModel.removeNodeFromParent(modelTreeNode);

		clipManager.updateFolderContentsViewer(nextSelectedTreeNode);
		// This overrides the parent selection made by delete, so the node chosen above ends up
		// selected.
		clipManager.getTree().setSelectionPath(new TreePath(nextSelectedTreeNode.getPath()));
	}


	/**
	 * Performs a Cut operation on a selected item.
	 *
	 * @param table JTable
	 */
	private void performCut(JTable table)
	{
		//Since the Table GUI is linked to the child node in the selected folder, we
		//must pass on the real table value not the referenced table value.
		Object copyItem = table.getModel().getValueAt(table.getSelectedRow(), 0);

		ClipPadSelection cpSelect = null;

		if(copyItem instanceof DesignerTransferable)
		{
			// Unlike the table copy, a cut clip goes onto the clipboard without cloning, and the
			// original is removed from its folder below.
			cpSelect = new ClipPadSelection((DesignerTransferable)copyItem);
		}
		else if(copyItem instanceof String)
		{
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)clipManager.getTree().getSelectionPath().getLastPathComponent();
			// The default folder cannot be cut; its view node under the selected tree folder is
			// compared with the clip manager's default node.
			if(clipManager.getDefaultTreeNode().equals(ClipManagerDataModel.getChild(parentNode, copyItem)))
			{
				JOptionPane.showMessageDialog(DesignerGlobals.getDesignerFrame(),
					DesignerMsg.getMessage("clipManager_warning_deletingDefaultTreeNode_txt"), DesignerMsg.getMessage("BPMDesigner_title"),
					JOptionPane.ERROR_MESSAGE);
				return;
			}
			DefaultMutableTreeNode modelParent = (DefaultMutableTreeNode)clipManager.getFolderMappings().get(parentNode);
			DefaultMutableTreeNode childNode = ClipManagerDataModel.getChild(modelParent, copyItem);
			// A folder is carried as its model node, with all its contents, and copyItem is
			// switched to that node so the removal below takes the folder branch.
			cpSelect = new ClipPadSelection(childNode);
			copyItem = childNode;
		}
		// The selection is registered as its own clipboard owner and flagged PASTE_MOVE, a mode
		// the copy paths never set.
		cpSelect.setOriginalSelectedData(null, copyItem);
		cpSelect.setPasteMode(DesignerTransferable.PASTE_MOVE);
		DesignerFrameListener.getLocalClipboard().setContents(cpSelect, cpSelect);
		mnuItem_sendToClipboard.setEnabled(true);

		//Delete the original instance after the copy operation is complete.
		DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode)clipManager.getTree().getSelectionPath().getLastPathComponent();

		DefaultMutableTreeNode model_child = null;

		// For a folder the model node is already known; for a clip it is found again among the
		// selected model folder's children.
		if(copyItem instanceof DefaultMutableTreeNode)
		{
			model_child = (DefaultMutableTreeNode)copyItem;
		}
		else
		{
			//Get the model tree node.
			DefaultMutableTreeNode modelTreeNode = (DefaultMutableTreeNode)clipManager.getFolderMappings().get(parentTreeNode);
			model_child = ClipManagerDataModel.getChild(modelTreeNode, copyItem);
		}

		if(model_child != null)
		{
			dataModel.removeNodeFromParent(model_child);

			// The table is refreshed before a folder's view node is detached; that view folder is
			// found by the cut folder's name under the selected tree folder.
			clipManager.updateFolderContentsViewer(parentTreeNode);

			if(copyItem instanceof DefaultMutableTreeNode)
			{
				//Do more work if we need to remove a folder from the JTree.
				DefaultMutableTreeNode view_folder = ClipManagerDataModel.getChild(parentTreeNode, ((DefaultMutableTreeNode)copyItem).getUserObject());
				((DefaultTreeModel)clipManager.getTree().getModel()).removeNodeFromParent(view_folder);
			}
		}
	}


	private void performCut(JTree tree)
	{
		DefaultMutableTreeNode view_childNode = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();

		// The default folder cannot be cut from the tree either.
		if(clipManager.getDefaultTreeNode().equals(view_childNode))
		{
			JOptionPane.showMessageDialog(DesignerGlobals.getDesignerFrame(),
				DesignerMsg.getMessage("clipManager_warning_deletingDefaultTreeNode_txt"), DesignerMsg.getMessage("BPMDesigner_title"),
				JOptionPane.ERROR_MESSAGE);
			return;
		}

		DefaultMutableTreeNode model_childNode = (DefaultMutableTreeNode)clipManager.getFolderMappings().get(view_childNode);
		// The clipboard gets a clone of the selection around the model folder, while the model and
		// view nodes themselves are detached below.
		ClipPadSelection cpSelect = (ClipPadSelection)(new ClipPadSelection(model_childNode)).clone();
		cpSelect.setOriginalSelectedData(null, model_childNode);
		cpSelect.setPasteMode(DesignerTransferable.PASTE_MOVE);
		DesignerFrameListener.getLocalClipboard().setContents(cpSelect, cpSelect);
		mnuItem_sendToClipboard.setEnabled(true);

		// Model node first, then the view node; the view parent is read before detaching, while
		// getParent still returns it.
		dataModel.removeNodeFromParent(model_childNode);

		DefaultMutableTreeNode view_parentFolder = (DefaultMutableTreeNode)view_childNode.getParent();
		((DefaultTreeModel)clipManager.getTree().getModel()).removeNodeFromParent(view_childNode);

		clipManager.getTree().setSelectionPath(new TreePath(view_parentFolder.getPath()));
		clipManager.updateFolderContentsViewer(view_parentFolder);
	}


	/**
	 * Performs a copy operation by copying the selected object to the Mediation
	 * clipboard.  This copy operation will create a new instance of the selected object.
	 *
	 * @param table JTable
	 */
	private void performCopy(JTable table)
	{
		CURRENT_OPERATION = COPY;

		//Since the Table GUI is linked to the child node in the selected folder, we
		//must pass on the real table value not the referenced table value.
		Object copyItem = table.getModel().getValueAt(table.getSelectedRow(), 0);

		//Clone item for the transferable operation.
		ClipPadSelection cpSelect = null;

		if(copyItem instanceof DesignerTransferable)
		{
			// A clip is cloned so later edits to the original in the table do not change what is
			// pasted; a folder, below, is wrapped without cloning.
			cpSelect = new ClipPadSelection((DesignerTransferable)((DesignerTransferable)copyItem).clone());
		}
		else if(copyItem instanceof String)
		{
			DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)clipManager.getTree().getSelectionPath().getLastPathComponent();
			DefaultMutableTreeNode modelParent = (DefaultMutableTreeNode)clipManager.getFolderMappings().get(parentNode);
			DefaultMutableTreeNode childNode = ClipManagerDataModel.getChild(modelParent, copyItem);
			cpSelect = new ClipPadSelection(childNode);
			copyItem = childNode;
		}
		// Unlike a cut, no clipboard owner and no paste mode are set here.
		DesignerFrameListener.getLocalClipboard().setContents(cpSelect, null);
		mnuItem_sendToClipboard.setEnabled(true);

		CURRENT_OPERATION = NO_OPERATION;
	}


	private void performCopy(JTree tree)
	{
		// Copying from the tree needs a selected folder with a mapped model node; this path
		// neither sets CURRENT_OPERATION nor touches the copy menu item.
		DefaultMutableTreeNode view_childNode = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
		DefaultMutableTreeNode model_childNode = (DefaultMutableTreeNode)clipManager.getFolderMappings().get(view_childNode);
		//Clone item for the transferable operation
		ClipPadSelection cpSelect = new ClipPadSelection(model_childNode);
		DesignerFrameListener.getLocalClipboard().setContents((DesignerTransferable)cpSelect.clone(), null);
	}


	/**
	 * Edit a ProcessTreeSelection item, such as a Process, Operand or Policy.
	 *
	 * @param table JTable
	 * @param objToEdit Transferable
	 */
	private void performEdit(JTable table, Transferable objToEdit)
	{
		if(objToEdit == null)
		{
			//No object to edit
			return;
		}

		DesignerFrameListener sfListener = DesignerGlobals.getDesignerFrameListener();

		if(objToEdit instanceof ProcessTreeSelection)
		{
			// Only ProcessTreeSelection and DesignerFigSelection are handled; any other
			// Transferable is left unedited.
			Object data = ((ProcessTreeSelection)objToEdit).getAvailableTransferData();
			if(data == null)
			{
				//No work to do here.
				return;
			}

			if(data instanceof ClipboardProcess)
			{
				// A process whose "Type" attribute is "decision" gets the decision dialog; any
				// other ClipboardProcess, including one with no Type, gets the general process
				// dialog.
				if(((com.torrovo.nxj.bpm.engine.processMediation.Process)data).getAttribute("Type") != null && ((com.torrovo.nxj.bpm.engine.processMediation.Process)data).getAttribute("Type").compareTo("decision") == 0)
				{
					ClipboardProcess cbProcess = (ClipboardProcess)data;
					DecisionDialogAdapter adapter = new DecisionDialogAdapter(DesignerFrameListener.getFrame());
					Decision decision = new Decision((com.torrovo.nxj.bpm.engine.processMediation.Process)data, cbProcess.getProcessMediationMap());

					//Generate a list of pairs from the pairs originally defined.
					decision.initialize(cbProcess.getProcessMediationMap());

					//Launch the dialog
					adapter.showDialog(decision, cbProcess.getProcessMediationMap());

					//Update the new Decision pairs
					decision.rebuildStatusPolicyPairs(cbProcess.getProcessMediationMap(), adapter.getBooleanExpression());

					//Assign the new properties to the ClipboardProcess
					cbProcess.setLabel(decision.getLabel());
					// The decision is rebuilt from the dialog's boolean expression before its
					// label, statuses and policies are copied back, so the clipboard process takes
					// the edited values.
					cbProcess.setStatuses(decision.getStatuses());
					cbProcess.setPolicies(decision.getPolicies());
				}
				else
				{
					ProcessDialogAdapter processDialogAdapter = new ProcessDialogAdapter(sfListener);
					processDialogAdapter.showDialog((ClipboardProcess)data);
				}
			}
			else if(data instanceof Operand)
			{
				OperandDialogAdapter operandDialogAdapter = new OperandDialogAdapter(sfListener);
				// An Operand or Policy found here is cast to its designer type without a further
				// check.
				operandDialogAdapter.showDialog((DesignerOperand)data);
			}
			else if(data instanceof Policy)
			{
				PolicyDialogAdapter policyDialogAdapter = new PolicyDialogAdapter(sfListener);
				policyDialogAdapter.showDialog((DesignerPolicy)data);
			}
			else if(data instanceof com.torrovo.nxj.bpm.engine.processMediation.Status)
			{
				StatusDialogAdapter statusDialogAdapter = new StatusDialogAdapter(sfListener);
				statusDialogAdapter.showDialog((com.torrovo.nxj.bpm.engine.processMediation.Status)data);
			}
			else if(data instanceof ACE)
			{
				ACLDialogAdapter aclDialogAdapter = new ACLDialogAdapter(sfListener);
				aclDialogAdapter.showDialog((ACE)data);
				// A non-null edited ACE replaces the data held by the selection; a null result
				// keeps the original.
				if(aclDialogAdapter.getEditedACE() != null)
				{
					//The original is being replaced.
					((ProcessTreeSelection)objToEdit).replaceData(aclDialogAdapter.getEditedACE());
				}
			}
		}
		else if(objToEdit instanceof DesignerFigSelection)
		{
			Object data = ((DesignerFigSelection)objToEdit).getAvailableTransferData();
			if(data == null)
			{
				//No work to do here.
				return;
			}

			if(data instanceof NoteFig)
			{
				NoteEditorDialogAdapter adapter = new NoteEditorDialogAdapter(sfListener, (NoteFig)data);
				adapter.showDialog((NoteFig)data);
			}
			else if(data instanceof SwimLaneFig)
			{
				SwimlaneDialogAdapter adapter = new SwimlaneDialogAdapter(sfListener);
				adapter.setClipboardEditingMode(true);
				adapter.showDialog(new HashMap<String, Object>(), (SwimLaneFig)data, null);
			}

			// The table is repainted so changes to an edited figure show at once; the process
			// branches above do not repaint.
			clipManager.getTable().repaint();
		}
	}


	/**
	 * Called whenever an item in the JTree changes by virtue of having its label
	 * modified.
	 *
	 * @param e TreeModelEvent
	 */
	public void treeNodesChanged(TreeModelEvent e)
	{
		// The changed node is taken to be the tree's current selection, where the edit command
		// starts editing; its new name is copied onto the mapped model node so both trees keep the
		// same folder name.
		DefaultMutableTreeNode renamedChild = (DefaultMutableTreeNode)clipManager.getTree().getSelectionPath().getLastPathComponent();
		DefaultMutableTreeNode modelTreeNode = (DefaultMutableTreeNode)clipManager.getFolderMappings().get(renamedChild);
		modelTreeNode.setUserObject(renamedChild.getUserObject());
	}


	/**
	 * Not Implemented.
	 *
	 * @param e TreeModelEvent
	 */
	public void treeNodesInserted(TreeModelEvent e)

	{

	}


	/**
	 * Not Implemented.
	 *
	 * @param e TreeModelEvent
	 */
	public void treeNodesRemoved(TreeModelEvent e)
	{
	}


	/**
	 * Not Implemented.
	 *
	 * @param e TreeModelEvent
	 */
	public void treeStructureChanged(TreeModelEvent e)
	{
	}


	/**
	 * Edit a ProcessTreeSelection item, such as a Process, Operand or Policy.
	 *
	 * @param objToEdit Transferable
	 */

	private void performEdit(Transferable objToEdit)
	{
		// Same type dispatch as performEdit(JTable, Transferable); this overload is the one a
		// table double click reaches.
		if(objToEdit == null)
		{
			//No object to edit
			return;
		}

		DesignerFrameListener sfListener = DesignerGlobals.getDesignerFrameListener();

		if(objToEdit instanceof ProcessTreeSelection)
		{
			Object data = ((ProcessTreeSelection)objToEdit).getAvailableTransferData();
			if(data == null)
			{
				//No work to do here.
				return;
			}

			// Process data is tested before the Operand, Policy, Status and ACE cases, and only a
			// non-null "Type" equal to "decision" leads to the decision dialog.
			if(data instanceof ClipboardProcess)
			{
				if(((com.torrovo.nxj.bpm.engine.processMediation.Process)data).getAttribute("Type") != null && ((com.torrovo.nxj.bpm.engine.processMediation.Process)data).getAttribute("Type").compareTo("decision") == 0)
				{
					ClipboardProcess cbProcess = (ClipboardProcess)data;
					DecisionDialogAdapter adapter = new DecisionDialogAdapter(DesignerFrameListener.getFrame());
					Decision decision = new Decision((com.torrovo.nxj.bpm.engine.processMediation.Process)data, cbProcess.getProcessMediationMap());

					//Generate a list of pairs from the pairs originally defined.
					decision.initialize(cbProcess.getProcessMediationMap());

					//Launch the dialog
					adapter.showDialog(decision, cbProcess.getProcessMediationMap());

					//Update the new Decision pairs
					decision.rebuildStatusPolicyPairs(cbProcess.getProcessMediationMap(), adapter.getBooleanExpression());

					//Assign the new properties to the ClipboardProcess
					cbProcess.setLabel(decision.getLabel());
					cbProcess.setStatuses(decision.getStatuses());
					cbProcess.setPolicies(decision.getPolicies());
				}
				else
				{
					ProcessDialogAdapter processDialogAdapter = new ProcessDialogAdapter(sfListener);
					processDialogAdapter.showDialog((ClipboardProcess)data);
				}
			}
			else if(data instanceof Operand)
			{
				OperandDialogAdapter operandDialogAdapter = new OperandDialogAdapter(sfListener);
				operandDialogAdapter.showDialog((DesignerOperand)data);
			}
			else if(data instanceof Policy)
			{
				PolicyDialogAdapter policyDialogAdapter = new PolicyDialogAdapter(sfListener);
				policyDialogAdapter.showDialog((DesignerPolicy)data);
			}
			else if(data instanceof com.torrovo.nxj.bpm.engine.processMediation.Status)
			{
				StatusDialogAdapter statusDialogAdapter = new StatusDialogAdapter(sfListener);
				statusDialogAdapter.showDialog((com.torrovo.nxj.bpm.engine.processMediation.Status)data);
			}
			else if(data instanceof ACE)
			{
				ACLDialogAdapter aclDialogAdapter = new ACLDialogAdapter(sfListener);
				aclDialogAdapter.showDialog((ACE)data);
				// Editing an ACE can hand back a new object, so it is written back into the
				// selection rather than changed in place.
				if(aclDialogAdapter.getEditedACE() != null)
				{
					//The original is being replaced.
					((ProcessTreeSelection)objToEdit).replaceData(aclDialogAdapter.getEditedACE());
				}
			}
		}
		else if(objToEdit instanceof DesignerFigSelection)
		{
			Object data = ((DesignerFigSelection)objToEdit).getAvailableTransferData();
			if(data == null)
			{
				//No work to do here.
				return;
			}

			if(data instanceof NoteFig)
			{
				NoteEditorDialogAdapter adapter = new NoteEditorDialogAdapter(sfListener, (NoteFig)data);
				adapter.showDialog((NoteFig)data);
			}
			else if(data instanceof SwimLaneFig)
			{
				SwimlaneDialogAdapter adapter = new SwimlaneDialogAdapter(sfListener);
				adapter.setClipboardEditingMode(true);
				adapter.showDialog(new HashMap<String, Object>(), (SwimLaneFig)data, null);
			}

			// Repainting shows the edited figure's new label in the table straight away.
			clipManager.getTable().repaint();
		}
	}


	/**
	 * Get the selected folder in the Tree or Table.
	 *
	 * @param getModel boolean : if true, returns the model folder.
	 * @return DefaultMutableTreeNode
	 */
	private DefaultMutableTreeNode getLastSelectedFolder(boolean getModel)
	{
		// Returns null when neither the tree nor the table was recorded last, when the table has
		// no selected row, or when the selected row is a clip.
		DefaultMutableTreeNode model_parentFolder = null;
		if(clipManager.getLastFocusedComponent() == clipManager.getTree())
		{
			// From the tree, the selected node itself is the folder; with getModel true it is
			// translated through the folder mappings.
			DefaultMutableTreeNode view_parentFolder = (DefaultMutableTreeNode)clipManager.getTree().getLastSelectedPathComponent();
			if(!getModel)
			{
				return view_parentFolder;
			}
			model_parentFolder = (DefaultMutableTreeNode)clipManager.getFolderMappings().get(view_parentFolder);
		}
		else if(clipManager.getLastFocusedComponent() == clipManager.getTable())
		{
			int selectRow = clipManager.getTable().getSelectedRow();
			if(selectRow > -1)
			{
				// From the table, a folder row names a child of the tree's selected folder.
				// Example: with folder A selected in the tree and row "B" selected, the view
				// result is A/B and the model result is the node mapped to A/B.
				Object object = clipManager.getTable().getValueAt(selectRow, 0);
				if(object instanceof String)
				{
					DefaultMutableTreeNode view_parentFolder = (DefaultMutableTreeNode)clipManager.getTree().getLastSelectedPathComponent();
					if(!getModel)
					{
						return ClipManagerDataModel.getChild(view_parentFolder, object);
					}
					DefaultMutableTreeNode view_childFolder = ClipManagerDataModel.getChild(view_parentFolder, object);
					if(view_childFolder == null)
					{
						return null;
					}
					model_parentFolder = (DefaultMutableTreeNode)clipManager.getFolderMappings().get(view_childFolder);
				}
			}
		}
		return model_parentFolder;
	}


	private void doExport(DefaultMutableTreeNode model_ExportFolder)
	{
		JFileChooser fileChooser = new JFileChooser(DesignerMenuListener.getLastAccessedFolder());
		fileChooser.setAcceptAllFileFilterUsed(true);
		fileChooser.setFileFilter(xmlOnlyFilter);
		fileChooser.setDialogTitle(DesignerMsg.getMessage("clipmanager_export_filechooser_title"));

		int returnVal = fileChooser.showDialog(DesignerGlobals.getDesignerFrame(), "OK");
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			File fileToSave = fileChooser.getSelectedFile();
			// When Utils.getFileExtension finds no extension or one other than xml, ".xml" is
			// appended, so "orders" becomes "orders.xml" and a name with a txt extension becomes
			// "orders.txt.xml"; "orders.xml" is kept.
			if(Utils.getFileExtension(fileToSave) != null)
			{
				if(!Utils.getFileExtension(fileToSave).equals("xml"))
				{
					fileToSave = new File(fileToSave.getAbsolutePath() + ".xml");
				}
			}
			else
			{
				fileToSave = new File(fileToSave.getAbsolutePath() + ".xml");
			}
			if(fileToSave.exists())
			{
				returnVal = JOptionPane.showConfirmDialog(DesignerGlobals.getDesignerFrame(),
					DesignerMsg.getMessage("general_io_warning_fileoverwrite_txt"),
					DesignerFrame.APP_NAME, JOptionPane.OK_CANCEL_OPTION);
				// Only OK proceeds; cancelling or closing the dialog aborts the export.
				if(returnVal == JOptionPane.CANCEL_OPTION)
				{
					return;
				}
				else if(returnVal != JOptionPane.OK_OPTION)
				{
					return;
				}
			}

			DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
			DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
			// The folder is exported under the file's name cut at its first dot, so "my.clips.xml"
			// gives "my". The name is set only for the copy and restored straight after;
			// setUserObject on the node fires no tree event, so the view does not show the
			// temporary name.
			String oldName = (String)model_ExportFolder.getUserObject();
			String newName = fileToSave.getName().substring(0, fileToSave.getName().indexOf('.'));
			model_ExportFolder.setUserObject(newName);
			// The copy hangs under a blank root in a fresh model, so writeToFile receives the
			// folder as the root's only child.
			deepCopyTreeNode(treeModel, rootNode, model_ExportFolder);
			model_ExportFolder.setUserObject(oldName);

			ClipManagerDataModel.writeToFile(fileToSave.getAbsolutePath(), treeModel, rootNode);

			// The chooser's directory is remembered so the next import or export opens there.
			DesignerMenuListener.setLastAccessedFolder(fileChooser.getCurrentDirectory().getAbsolutePath());
		}
	}


	private void doImport(DefaultMutableTreeNode model_insertionFolder, DefaultMutableTreeNode view_parentFolder)
	{
		String filename = ".";
		JFileChooser fileChooser = new JFileChooser(DesignerMenuListener.getLastAccessedFolder());
		fileChooser.setDialogTitle(DesignerMsg.getMessage("clipmanager_import_filechooser_title"));
		fileChooser.setAcceptAllFileFilterUsed(true);
		fileChooser.setFileFilter(xmlOnlyFilter);

		int returnVal = fileChooser.showDialog(DesignerGlobals.getDesignerFrame(), "OK");
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			filename = fileChooser.getSelectedFile().getAbsolutePath();
			DefaultMutableTreeNode model_newFolder =
				ClipManagerDataModel.loadFromFile(filename, clipManager.getDataModel(), model_insertionFolder);
			// The loader is given the model insertion folder; a null result means nothing was
			// loaded and the view is left unchanged.
			if(model_newFolder == null)
			{
				System.out.println("No imported folder");
				return;
			}

			// Merging into the view also registers mappings for new folders, so copy, cut and
			// delete can find their model nodes.
			insertFolderIntoTreeNode(clipManager.getDataModel(), view_parentFolder, model_newFolder, clipManager.getFolderMappings());
			clipManager.getTree().repaint();
			clipManager.updateFolderContentsViewer((DefaultMutableTreeNode)clipManager.getTree().getLastSelectedPathComponent());

			DesignerMenuListener.setLastAccessedFolder(fileChooser.getCurrentDirectory().getAbsolutePath());
		}
	}


	private void doImport()
	{
		String filename = ".";
		JFileChooser fileChooser = new JFileChooser(DesignerMenuListener.getLastAccessedFolder());
		fileChooser.setDialogTitle(DesignerMsg.getMessage("clipmanager_import_filechooser_title"));
		fileChooser.setAcceptAllFileFilterUsed(true);
		fileChooser.setFileFilter(xmlOnlyFilter);

		int returnVal = fileChooser.showDialog(DesignerGlobals.getDesignerFrame(), "OK");
		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			filename = fileChooser.getSelectedFile().getAbsolutePath();
			// A plain import goes under the model root, and its view counterpart under the tree
			// root.
			DefaultMutableTreeNode model_insertionFolder = (DefaultMutableTreeNode)getDataModel().getRoot();
			DefaultMutableTreeNode model_newFolder =
				ClipManagerDataModel.loadFromFile(filename, clipManager.getDataModel(), model_insertionFolder);
			if(model_newFolder == null)
			{
				System.out.println("[ClipManagerAdapter] Was not able to load clips.");
				return;
			}

			DefaultMutableTreeNode view_parentFolder = (DefaultMutableTreeNode)clipManager.getTree().getModel().getRoot();
			insertFolderIntoTreeNode(clipManager.getDataModel(), view_parentFolder, model_newFolder, clipManager.getFolderMappings());
			// updateUI makes the tree rebuild its UI delegate, which re-reads the model after the
			// merge.
			clipManager.getTree().updateUI();
			// The imported folder is found by name under the view root, which is the existing
			// folder when the import merged into one; it is then selected and shown.
			DefaultMutableTreeNode view_newFolder = ClipManagerDataModel.getChild(view_parentFolder, model_newFolder.getUserObject());

			clipManager.getTree().setSelectionPath(new TreePath(view_newFolder.getPath()));
			clipManager.updateFolderContentsViewer(view_newFolder);

			DesignerMenuListener.setLastAccessedFolder(fileChooser.getCurrentDirectory().getAbsolutePath());
		}
	}


	private void deepCopyTreeNode(DefaultTreeModel treeModel, DefaultMutableTreeNode parentNode, DefaultMutableTreeNode childToClone)
	{
		DefaultMutableTreeNode cloneNode;
		// DefaultMutableTreeNode.clone is shallow: the copy shares the user object but has no
		// parent or children, so the recursion below rebuilds the children under it while the
		// source tree stays unchanged.
		cloneNode = (DefaultMutableTreeNode)childToClone.clone();
		// Each clone is appended after the parent's existing children, so the exported order
		// matches the source.
		treeModel.insertNodeInto(cloneNode, parentNode, parentNode.getChildCount());
		java.util.Enumeration enumeration = childToClone.children();
		while(enumeration.hasMoreElements())
		{
			deepCopyTreeNode(treeModel, cloneNode, (DefaultMutableTreeNode)enumeration.nextElement());
		}
	}


	private void insertFolderIntoTreeNode(DefaultTreeModel treeModel, DefaultMutableTreeNode view_parentFolder,
	    DefaultMutableTreeNode model_childFolder, Map folderMappings)
	{
		// Merges a loaded model folder into the view under view_parentFolder. If no view folder
		// has its name, a view node is added and mapped to the loaded node as it stands; if one
		// exists, the loaded contents are moved into the existing model folder and the loaded
		// folder is removed at the end.
		Object userObj = model_childFolder.getUserObject();
		DefaultMutableTreeNode view_childFolder = ClipManagerDataModel.getChild(view_parentFolder, userObj);
		DefaultMutableTreeNode original_model_childFolder = model_childFolder;
		HashSet set_folderNodesToInspect = new HashSet();

		if(view_childFolder == null)
		{
			view_childFolder = new DefaultMutableTreeNode(userObj);

			//Find out the children loc in the parent
			String newFolderName = (String)userObj;
			int index = 0;
			Enumeration enumeration = view_parentFolder.children();
			while(enumeration.hasMoreElements())
			{
				String existingFolderName = (String)((DefaultMutableTreeNode)enumeration.nextElement()).getUserObject();
				// The new folder goes before the first existing folder whose name sorts after it.
				// Example: existing "Alpha", "Gamma" and new "Beta" give index 1. Every existing
				// view child is cast to String, as the view tree holds folders.
				if(existingFolderName.compareTo(newFolderName) > 0)
				{
					break;
				}
				index++;
			}
			//The folder goes into the view's tree: its model tells the tree.
			DefaultTreeModel viewModel = (DefaultTreeModel)clipManager.getTree().getModel();
			try
			{
				// If the computed index is rejected, the folder is placed first instead.
				viewModel.insertNodeInto(view_childFolder, view_parentFolder, index);
			}
			catch(ArrayIndexOutOfBoundsException e)
			{
				//The guess for the folder insertion position was wrong.  Place it
				//in the 1st location.
				viewModel.insertNodeInto(view_childFolder, view_parentFolder, 0);
			}

			// The mapping points at the loaded model node itself, which stays where the loader put
			// it.
			folderMappings.put(view_childFolder, model_childFolder);
		}
		else
		{
			//Insert the clips, and the folders that are not present already in the clip manager.
			int index;
			int childCount = model_childFolder.getChildCount();
			DefaultMutableTreeNode existing_model_childFolder = (DefaultMutableTreeNode)clipManager.getFolderMappings().get(
			    view_childFolder);
			DefaultMutableTreeNode childNode = null;
			int skipped = 0;
			for(int i = 0; i < childCount; i++)
			{
				// Inserting a child into another parent removes it from the loaded folder, so the
				// list shrinks and getChildAt(skipped) reaches the next unprocessed child.
				// Example: children clipA, X (already present), clipB: clipA is moved, X is
				// skipped (skipped becomes 1), then getChildAt(1) is clipB, leaving only X behind.
				childNode = (DefaultMutableTreeNode)model_childFolder.getChildAt(skipped);
				userObj = childNode.getUserObject();
				// Clips are moved even when one of the same label is already there; folders move
				// only when the existing model folder has none of that name.
				if(!(userObj instanceof String)
				    || ClipManagerDataModel.getChild(existing_model_childFolder, userObj) == null)
				{
					index = existing_model_childFolder.getChildCount();
					treeModel.insertNodeInto(childNode, existing_model_childFolder, index);
					if(userObj instanceof String)
					{
						// A moved folder still needs a view node, so it is queued for the
						// recursive pass.
						set_folderNodesToInspect.add(childNode);
					}
				}
				else
				{
					skipped++;
				}
			}
			// From here the merge target is the existing model folder; original_model_childFolder
			// keeps the loaded one for the steps below.
			model_childFolder = existing_model_childFolder;
		}

		// What remains in the loaded folder are the folders that duplicated existing ones; each is
		// queued so its own contents merge a level down. In the new-folder case nothing was moved
		// and every subfolder is queued.
		Enumeration enumeration = original_model_childFolder.children();
		while(enumeration.hasMoreElements())
		{
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)enumeration.nextElement();
			if(childNode.getUserObject() instanceof String)
			{
				//This is a folder.
				set_folderNodesToInspect.add(childNode);
			}
		}

		DefaultMutableTreeNode childNode;
		Iterator iter = set_folderNodesToInspect.iterator();
		while(iter.hasNext())
		{
			childNode = (DefaultMutableTreeNode)iter.next();
			// Each queued folder is merged under this level's view folder; the set holds each node
			// once, and its order only decides call order, since view positions come from the name
			// sort.
			insertFolderIntoTreeNode(treeModel, view_childFolder, childNode, folderMappings);
		}
		if(original_model_childFolder != model_childFolder)
		{
			// The loaded folder is removed only after a merge, when its remaining subfolders have
			// been handled by the recursion.
			treeModel.removeNodeFromParent(original_model_childFolder);
		}
	}


	private void doNoSameNameTreeInsertion(DefaultTreeModel treeModel, DefaultMutableTreeNode parentNode, DefaultMutableTreeNode newChildNode)
	{
		Object object = newChildNode.getUserObject();
		String name = null;

		if(object instanceof DesignerTransferable)
		{
			// Only DesignerTransferable user objects have a label to check.
			name = ((DesignerTransferable)object).getLabel();
		}

		//Only check for name collisions since other objects, such as String folder names, can have collisions.
		if(name != null)
		{
			if(!isNamingCollisionPresent(parentNode, name, object.getClass()))
			{
				//OK to insert
			}
		}
		int index = parentNode.getChildCount();
		// The node is appended after the parent's existing children.
		treeModel.insertNodeInto(newChildNode, parentNode, index);
	}


	private boolean isNamingCollisionPresent(DefaultMutableTreeNode treeNode, String name, Class type)
	{
		Enumeration children = treeNode.children();
		DefaultMutableTreeNode child = null;
		Object value = null;

		while(children.hasMoreElements())
		{
			child = (DefaultMutableTreeNode)children.nextElement();
			value = child.getUserObject();

			// A collision needs the exact class given, via getClass, and a label equal to name
			// ignoring case. Example: "Order" against a ProcessTreeSelection labelled "ORDER"
			// collides; a subclass instance never matches, and any type other than the three
			// listed gives false.
			if(type == ProcessTreeSelection.class && value.getClass() == type)
			{
				//these are generally transferables
				if(name.compareToIgnoreCase(((ProcessTreeSelection)value).getLabel()) == 0)
				{
					//Name collision of the same object type is present
					return true;
				}
			}
			else if(type == DesignerFigSelection.class && value.getClass() == type)
			{
				//these are generally transferables
				if(name.compareToIgnoreCase(((DesignerFigSelection)value).getLabel()) == 0)
				{
					//Name collision of the same object type is present
					return true;
				}
			}
			else if(type == ClipPadSelection.class && value.getClass() == type)
			{
				if(name.compareToIgnoreCase(((ClipPadSelection)value).getLabel()) == 0)
				{
					//Name collision of the same object type is present
					return true;
				}
			}
		}
		//A collision was not found.
		return false;
	}
}
