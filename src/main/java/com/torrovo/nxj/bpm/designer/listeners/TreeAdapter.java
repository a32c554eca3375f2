package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DesignerTransferable;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import org.tigris.gef.util.ResourceLoader;

/**
 * This class is a central point for actions associated with mouse clicks on the
 * {@link ProcessTree}.
 */
public class TreeAdapter extends MouseAdapter implements ActionListener,
		TreeWillExpandListener {

	/**
	 * A reference to the frame listener.
	 */
	private DesignerFrameListener designerFrameListener;

	/**
	 * The last selection path of the tree.
	 */
	private TreePath selectionPath;

	/**
	 * This listener receives every popup menu item action and does the actual editing.
	 */
	private TreePopupListener popupListener;

	private JPopupMenu popup;

	/**
	 * Constructor
	 * 
	 * @param designerFrameListener
	 *            to get at some artifacts.
	 */
	public TreeAdapter(DesignerFrameListener designerFrameListener) {
		this.designerFrameListener = designerFrameListener;
		popupListener = new TreePopupListener(designerFrameListener);
	}

	public JPopupMenu getPopup() {
		return popup;
	}

	/**
	 * Get the action listener associated with the tree adapter in managing the
	 * popup menu.
	 * 
	 * @return the {@link ActionListener}
	 */
	public ActionListener getPopupActionListener() {
		return popupListener;
	}

	public void treeWillExpand(TreeExpansionEvent e)
			throws ExpandVetoException {
		JTree tree = (JTree) e.getSource();
		// The selection is recorded before the expansion change happens.
		this.selectionPath = tree.getSelectionPath();
		TreePath treePath = e.getPath();
		// A path count of 1 is the root. Vetoing both expand and collapse there keeps the root's
		// children in their current state whatever the user does.
		if (treePath.getPathCount() == 1)
			throw new ExpandVetoException(e);
	}

	public void treeWillCollapse(TreeExpansionEvent e)
			throws ExpandVetoException {
		JTree tree = (JTree) e.getSource();
		this.selectionPath = tree.getSelectionPath();
		TreePath treePath = e.getPath();
		if (treePath.getPathCount() == 1)
			throw new ExpandVetoException(e);
	}

	public void mouseReleased(MouseEvent e) {

		JTree tree = (JTree) e.getSource();
		// The value -1 means the click missed every row. Such clicks change neither the selection
		// nor the popup.
		int selectedRow = tree.getRowForLocation(e.getX(), e.getY());
		if (selectedRow != -1) {
			// The row under the pointer is selected first, so double-click and popup act on the
			// clicked node rather than the previous selection.
			tree.setSelectionRow(selectedRow);
			selectionPath = tree.getSelectionPath();
			if (selectionPath == null)
				return;

			// See if this is a double click
			if (e.getClickCount() == 2) {
				doDoubleClicked((JTree) e.getSource(), selectionPath);
				return;
			}

			// See if this is a right-click
			if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == 0
					&& (e.getModifiers() & InputEvent.BUTTON2_MASK) == 0) {
				return;
			}

			// If so, determine what's been selected.
			doRightClicked((JTree) e.getSource(), selectionPath, e.getX(), e
					.getY());
		}
	}

	/**
	 * Menu item actions go to popupListener, not to this adapter.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
	}

	/**
	 * Do the double-clicked stuff, i.e. present the properties of whatever was
	 * double-clicked.
	 */
	private void doDoubleClicked(JTree source, TreePath selctionPath) {
		// Get primary leaf node that was selected.
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) selectionPath
				.getLastPathComponent();

		// Nothing to do for nodes whose user object is a plain String.
		if (treeNode.getUserObject() instanceof String)
			return;

		// Get parent of selected node
		treeNode = (DefaultMutableTreeNode) treeNode.getParent();

		// Act accordingly.
		if (treeNode == null) {
			// Edit Process (from root)
			popupListener.editProcess();
			return;
		}
		String nodeString = treeNode.toString();
		if (nodeString.equals(ProcessTree.S_OPERANDS)) {
			source.collapsePath(selectionPath);
			// Edit Operand
			popupListener.editOperand();
		} else if (nodeString.equals(ProcessTree.S_STATUSES)) {
			source.collapsePath(selectionPath);
			// Edit Status
			popupListener.editStatus();
		} else if (nodeString.equals(ProcessTree.S_POLICIES)) {
			source.collapsePath(selectionPath);
			// Edit Policy
			popupListener.editPolicy();
		} else if (nodeString.equals(ProcessTree.S_ACL)) {
			source.collapsePath(selectionPath);
			// Edit ACE
			popupListener.editACE(isOperandActor(treeNode));
		} else if (nodeString.equals(ProcessTree.S_SUBPROCS)) {
			source.collapsePath(selectionPath);
			// Edit Activity
			popupListener.editProcess();
		}
	}

	/**
	 * Do the right-clicked stuff, i.e. present the popup menu for the item
	 * right-clicked on.
	 * 
	 * @param source
	 *            the tree
	 * @param selectionPath
	 *            the path of the node selected
	 * @param x
	 *            x-pos in tree coords
	 * @param y
	 *            y-pos in tree coords
	 */
	private void doRightClicked(JTree source, TreePath selectionPath, int x,
			int y) {
		// Get primary leaf node that was selected
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) selectionPath
				.getLastPathComponent();

		// Element node or folder node selected?
		if (!(treeNode.getUserObject() instanceof String)) {
			// Get parent
			treeNode = (DefaultMutableTreeNode) treeNode.getParent();

			// Create the popup according to selected node/folder.
			if (treeNode == null) {
				// Edit Process (from root)
				createEditProcessPopup(source, x, y);
			} else if (treeNode.toString().equals(ProcessTree.S_OPERANDS)) {
				// Edit Operand
				createEditOperandPopup(source, x, y);
			} else if (treeNode.toString().equals(ProcessTree.S_STATUSES)) {
				// Edit Status
				createEditStatusPopup(source, x, y);
			} else if (treeNode.toString().equals(ProcessTree.S_POLICIES)) {
				// Edit Policy
				createEditPolicyPopup(source, x, y);
			} else if (treeNode.toString().equals(ProcessTree.S_ACL)) {
				// Edit ACE
				createEditACLPopup(source, x, y, TreeAdapter
						.isOperandActor(treeNode));
			} else if (treeNode.toString().equals(ProcessTree.S_SUBPROCS)) {
				// Edit Activity
				createEditProcessPopup(source, x, y);
			}
		} else {
			// A folder is dispatched on its own label. Folders with other labels get no popup.
			if (treeNode.toString().equals(ProcessTree.S_OPERANDS)) {
				createOperandsPopup(source, x, y);
			} else if (treeNode.toString().equals(ProcessTree.S_STATUSES)) {
				createStatusesPopup(source, x, y);
			} else if (treeNode.toString().equals(ProcessTree.S_POLICIES)) {
				createPoliciesPopup(source, x, y);
			} else if (treeNode.toString().equals(ProcessTree.S_ACL)) {
				createACLPopup(source, x, y, TreeAdapter
						.isOperandActor(treeNode));
			} else if (treeNode.toString().equals(ProcessTree.S_SUBPROCS)) {
				createActivitiesPopup(source, x, y);
			}
		}
	}

	/**
	 * See if this ACE node is an operand actor.
	 * 
	 * @param node
	 *            the {@link DefaultMutableTreeNode}
	 * @return true if the node belongs to an operand, else false
	 */
	public static boolean isOperandActor(DefaultMutableTreeNode node) {
		// First get parent to see folder.
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node
				.getParent();
		// For a tree such as Operands > some operand > ACL, the ACL folder's parent is the operand
		// and its grandparent is the Operands folder, which makes it true. A node with fewer than
		// two ancestors gives false.
		if (parentNode != null) {
			// Get the parent of the folder.
			DefaultMutableTreeNode parentFolder = (DefaultMutableTreeNode) parentNode
					.getParent();
			if (parentFolder != null
					&& parentFolder.toString().equals(ProcessTree.S_OPERANDS)) {
				return true;
			}
		}
		return false;
	}

	private void createOperandsPopup(JTree source, int x, int y) {
		// A new popup is built on every right click, and getPopup returns the most recent one.
		popup = new JPopupMenu();

		// Setup the items.
		// Add item
		JMenuItem item = new JMenuItem(DesignerMsg
				.getMessage("menuItem_newOperand_txt"));
		item.setActionCommand("newOperand");
		item.addActionListener(popupListener);
		popup.add(item);

		// Do the standard stuff
		getGeneralEditPopupItems(popup, x, y, false, null);

		// Show the popup.
		popup.pack();
		int newX = getX(x, popup.getPreferredSize().width);

		popup.show(source, newX, y);
	}

	private void createEditOperandPopup(JTree source, int x, int y) {
		popup = new JPopupMenu();

		// Setup the items.
		// Edit and delete item
		JMenuItem item = new JMenuItem(DesignerMsg
				.getMessage("menuItem_editOperand_txt"));
		item.setActionCommand("editOperand");
		item.addActionListener(popupListener);
		item.setIcon(ResourceLoader.lookupIconResource("edit16"));
		popup.add(item);

		// Do the standard stuff
		getGeneralEditPopupItems(popup, x, y, true, "deleteOperand");

		// Show the popup.
		popup.pack();
		int newX = getX(x, popup.getPreferredSize().width);

		popup.show(source, newX, y);
	}

	private void createStatusesPopup(JTree source, int x, int y) {
		popup = new JPopupMenu();

		// Setup the items.
		// Add
		JMenuItem item = new JMenuItem(DesignerMsg
				.getMessage("menuItem_newStatus_txt"));
		item.setActionCommand("newStatus");
		item.addActionListener(popupListener);
		popup.add(item);

		// Do the standard stuff
		getGeneralEditPopupItems(popup, x, y, false, null);

		// Show the popup.
		popup.pack();
		int newX = getX(x, popup.getPreferredSize().width);

		popup.show(source, newX, y);
	}

	private void createEditStatusPopup(JTree source, int x, int y) {
		popup = new JPopupMenu();

		// Setup the items.
		// Edit and delete
		JMenuItem item = new JMenuItem(DesignerMsg
				.getMessage("menuItem_editStatus_txt"));
		item.setActionCommand("editStatus");
		item.addActionListener(popupListener);
		item.setIcon(ResourceLoader.lookupIconResource("edit16"));
		popup.add(item);

		// Do the standard stuff
		getGeneralEditPopupItems(popup, x, y, true, "deleteStatus");

		// Show the popup.
		popup.pack();
		int newX = getX(x, popup.getPreferredSize().width);

		popup.show(source, newX, y);
	}

	private void createEditPolicyPopup(JTree source, int x, int y) {
		popup = new JPopupMenu();

		// Setup the items.
		// Edit and delete (and cut)
		JMenuItem item = new JMenuItem(DesignerMsg
				.getMessage("menuItem_editPolicy_txt"));
		item.setActionCommand("editPolicy");
		item.addActionListener(popupListener);
		item.setIcon(ResourceLoader.lookupIconResource("edit16"));
		popup.add(item);

		// Do the standard stuff
		getGeneralEditPopupItems(popup, x, y, true, "deletePolicy");

		// Show the popup.
		popup.pack();
		int newX = getX(x, popup.getPreferredSize().width);

		popup.show(source, newX, y);
	}

	private void createPoliciesPopup(JTree source, int x, int y) {
		popup = new JPopupMenu();

		// Setup the items.
		// Add
		JMenuItem item = new JMenuItem(DesignerMsg
				.getMessage("menuItem_newPolicy_txt"));
		item.setActionCommand("newPolicy");
		item.addActionListener(popupListener);
		popup.add(item);

		// Do the standard stuff
		getGeneralEditPopupItems(popup, x, y, false, null);

		// Show the popup.
		popup.pack();
		int newX = getX(x, popup.getPreferredSize().width);

		popup.show(source, newX, y);
	}

	// Edit Process from edit activity node
	private void createEditProcessPopup(JTree source, int x, int y) {
		popup = new JPopupMenu();

		// Setup the items.
		// Edit and delete
		String title = DesignerMsg.getMessage("menuItem_editSubprocess_txt");
		JMenuItem item = new JMenuItem(title);
		item.setActionCommand("editProcess");
		item.addActionListener(popupListener);
		item.setIcon(ResourceLoader.lookupIconResource("edit16"));
		popup.add(item);

		// Add scroll to process figure if the node is not root.
		ProcessTree processTree = popupListener.getTree();
		DefaultMutableTreeNode processNode = processTree.getSelectedNode();
		// The root process gets no "go to figure" item. Only nested process nodes have one.
		if (!processNode.equals(processTree.getRootNode())) {
			title = DesignerMsg.getMessage("menuItem_gotoProcessFigure_txt");
			item = new JMenuItem(title);
			item.setIcon(ResourceLoader
					.lookupIconResource("scrollToProcessFig"));
			item.setActionCommand("showFigure");
			item.addActionListener(popupListener);
			popup.add(item);
		}

		// Do the standard stuff
		getGeneralEditPopupItems(popup, x, y, true, "deleteProcess");

		// Show the popup.
		popup.pack();
		int newX = getX(x, popup.getPreferredSize().width);

		popup.show(source, newX, y);
	}

	private void createACLPopup(JTree source, int x, int y, boolean isOperandActor) {
		popup = new JPopupMenu();

		// Setup the items.
		// Add
		JMenuItem item = new JMenuItem(DesignerMsg
				.getMessage("menuItem_newACE_txt"));

		// The command suffix tells popupListener whether the new entry goes to an operand's ACL or
		// the process ACL.
		String actionCmd = isOperandActor ? "newACE_Operand" : "newACE";
		item.setActionCommand(actionCmd);
		item.addActionListener(popupListener);
		popup.add(item);

		// Do the standard stuff
		getGeneralEditPopupItems(popup, x, y, false, null);

		// Show the popup.
		popup.pack();
		int newX = getX(x, popup.getPreferredSize().width);

		popup.show(source, newX, y);
	}

	private void createActivitiesPopup(JTree source, int x, int y) {
		popup = new JPopupMenu();

		// Do the standard stuff
		getGeneralEditPopupItems(popup, x, y, false, null);

		// Show the popup.
		popup.pack();
		int newX = getX(x, popup.getPreferredSize().width);

		popup.show(source, newX, y);
	}

	private void createEditACLPopup(JTree source, int x, int y, boolean isOperandActor) {
		popup = new JPopupMenu();

		// Setup the items.
		// Edit selected and delete
		JMenuItem item = new JMenuItem(DesignerMsg
				.getMessage("menuItem_editACE_txt"));
		String actionCmd = isOperandActor ? "editACE_Operand" : "editACE";
		item.setActionCommand(actionCmd);
		item.setIcon(ResourceLoader.lookupIconResource("edit16"));
		item.addActionListener(popupListener);
		popup.add(item);

		// Do the standard stuff
		getGeneralEditPopupItems(popup, x, y, true, "deleteACE");

		// Show the popup.
		popup.pack();
		int newX = getX(x, popup.getPreferredSize().width);

		popup.show(source, newX, y);
	}

	/**
	 * If the menu is wider than the tree area to the right of x, it is shifted so its right edge
	 * sits 10 pixels inside the area. For example, with an area width of 300, x = 250 and a width
	 * of 120: since 120 > 50, the result is 300 - 120 - 10 = 170. The result is negative when the
	 * menu is wider than the area minus 10.
	 */
	protected int getX(int x, int maxWidth) {
		int result = x;

		if (maxWidth > (DesignerFrameListener.getFrame().getTreeAreaWidth())
				- x)
			result = DesignerFrameListener.getFrame().getTreeAreaWidth()
					- maxWidth - 10;

		return result;
	}

	/**
	 * Get the items whose functionality is usually independent of what applies
	 * to a particulral tree leaf or node.
	 * 
	 * @param popup
	 *            the popup to be filled with menu items
	 * @param x
	 *            x-location of the menu
	 * @param y
	 *            y-location of the menu
	 * @param allowCut
	 *            true if the cut etc. options are to be applied, else false
	 * @param deleteCmd
	 *            if specified (non-null) then a delete button is added to the
	 *            given menu. The actionCommand associated with this item is
	 *            should be given as this argument.
	 */
	private void getGeneralEditPopupItems(JPopupMenu popup, int x, int y,
			boolean allowCut, String deleteCmd) {
		ProcessTree procTree = designerFrameListener.getTree();

		DefaultMutableTreeNode selectedNode = procTree.getSelectedNode();
		Object userObj = selectedNode.getUserObject();

		DesignerTransferable cbObject = (DesignerTransferable) DesignerFrameListener
				.getLocalClipboard().getContents(procTree);

		// Enable paste item accordingly...
		boolean enabled = false;
		// Paste is enabled whenever the local clipboard holds anything for this tree, whatever
		// node type it came from.
		if (cbObject != null) {
			enabled = true;
		}

		popup.addSeparator();
		JMenuItem item = null;
		Icon icon = null;

		// See if we get Cut
		if (allowCut) {
			// Cut is offered only by the element-level popups, which pass allowCut as true.
			item = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel("menuItem_cut_txt",
					"Cut", "cut16", "tree.cut");
			item.addActionListener(popupListener);
			popup.add(item);
		}

		// Copy
		item = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel("menuItem_copy_txt", "Copy",
				"copy16", "tree.copy");
		item.addActionListener(popupListener);
		// Copy is disabled only for a folder node with no children.
		item.setEnabled(!(userObj instanceof String)
				|| selectedNode.getChildCount() != 0);
		popup.add(item);

		// Paste
		item = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel("menuItem_paste_txt",
				"Paste", "paste16", "tree.paste");
		item.addActionListener(popupListener);
		item.setEnabled(enabled);
		popup.add(item);

		// Delete if specified
		if (deleteCmd != null) {
			item = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel("menuItem_delete_txt",
					"Delete", "delete16", deleteCmd);
			item.addActionListener(popupListener);
			popup.add(item);
		}

		// Copy to clip pad item.
		item = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel(
				"menuItem_copyToClipPad_txt", "Copy To Clip Explorer",
				"add2ClipPad", "tree.copyToClipPad");
		item.addActionListener(popupListener);
		item.setEnabled(true);
		popup.add(item);

		popup.pack();
		getX(x, popup.getPreferredSize().width);

	}
}
