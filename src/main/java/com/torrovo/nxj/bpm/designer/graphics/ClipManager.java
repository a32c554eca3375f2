package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DesignerTransferable;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.listeners.ClipManagerAdapter;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.tigris.gef.util.ResourceLoader;

/**
 * Dialog window to manage stored clips.
 */

public class ClipManager extends JDialog implements ClipViewer{
	/**
	 * ContentPane of this dialog
	 */
  private JPanel panel_contents = new JPanel();
  
	/**
	 * Layout manager
	 */
  private BorderLayout borderLayout1 = new BorderLayout();
  
	/**
	 * MenuBar
	 */
  private JMenuBar menuBar = new JMenuBar();
  
	/**
	 * Buttonbar for quick access to important functions
	 */
  private JToolBar toolbar = new JToolBar();
  
	/**
	 * Slider with tree visible (left side) and viewing folder contents as a table (right side)
	 */
  private JSplitPane jSplitPane1 = new JSplitPane();
  
	/**
	 * Toggle button to hide/show folder tree
	 */
  private JToggleButton toggle_showTree = new JToggleButton();

	/**
	 * Button to activate search gui  in table
	 */
  private FlatButton btn_search;
  
	/**
	 * Button to export the selected folder as clip library
	 */
  private FlatButton btn_exportFolder;
  
	/**
	 * Button to import folder of clips.
	 */
  private FlatButton btn_importFolder;
  
	/**
	 * Button to create folder
	 */
  private FlatButton btn_newFolder;
  
	/**
	 * Button to go one folder level up
	 */
  private FlatButton btn_oneUp;
  
	/**
	 * Dialog menu
	 */
  private JMenu jMenu1 = new JMenu();
  
	/**
	 * Menu item to create folder
	 */
  private JMenuItem mnuItem_newFolder = new JMenuItem();
  
	/**
	 * Menu item to import folder contents
	 */
  private JMenuItem mnuItem_importClips = new JMenuItem();
  
	/**
	 * Menu item to import clip into selected folder
	 */
  private JMenuItem mnuItem_importToSelectedFolder = new JMenuItem();
  
	/**
	 * Menu item to export folder contents
	 */
  private JMenuItem mnuItem_exportClips = new JMenuItem();
  
	/**
	 * Menu item to activate search gui on table
	 */
  private JMenuItem mnuItem_search = new JMenuItem();
  
	/**
	 * Menu item to display hide folder tree
	 */
  private JMenuItem mnuItem_showTree = new JMenuItem();
  
	/**
	 * Menu item to close dialog
	 */
  private JMenuItem mnuItem_close = new JMenuItem();
  
	/**
	 * Tree which displays folder structure
	 */
  private JTree tree_folders;
  
	/**
	 * Table to display elements of currently selected folder
	 */
  private JTable table_contents;
  
	/**
	 * Put folder tree into this to allow scrolling and hiding.
	 */
  private JScrollPane jScrollPaneTree;
  
	/**
	 * Put table into this to allow scrolling.
	 */
  private JScrollPane scrollPaneTable;
  
	/**
	 * Panel enclosing scrollable folder tree and label
	 */
  private JPanel pane_folderTree;
  
	/**
	 * EventAdapter for all events fired by this dialog
	 */
  private ClipManagerAdapter adapter = null;
  
	/**
	 * Menu item to delete currently selected folder
	 */
  private JMenuItem mnuItem_deleteFolder = new JMenuItem();
  
	/**
	 * storing this node here, to avoid looking for it randomly around
	 */
	private DefaultMutableTreeNode defaultFolderNode;

	/**
	 * This HashMap contains references of every DefaultMutableTreeNode in ClipManagerTree (key)
	 * to its correspondent node in ClipManagerDataModel (value)<br>
	 * </br>
	 * INVISIBLE ROOT NODE IS LISTED AS ONE OF THE KEYS - for both models
	 */
  private HashMap mTreeFolders = new HashMap();

	/**
	 * Selected item's background colour when either table or tree have focus.
	 **/
	protected static Color focusedSelectedBGColor = new Color(138, 197, 255);
	/**
	 * Non-selected data displaying components' background when either has focus.
	 */
	protected static Color focusedNonSelectedBGColor = Color.white;
	/**
	 * Selected item's background colour when neither table nor tree have focus.
	 */
	protected static Color nonFocusedSelectedBGColor = Color.lightGray;
	/**
	 * Non-selected data displaying components' background when neither has focus.
	 */
	protected static Color nonFocusedNonSelectedBGColor = Color.white;

	/**
	 * Default folder name (e.g. "Default" in Drawing folder)
	 */
	public static String DEFAULT_FOLDER_TITLE = "Default";
	
	/**
	 * Track which component had focus last; affects button behavior
	 */
	private JComponent lastFocusedComponent = null;
  /**
   * Constructor
   * @param frame Frame parent frame
   * @param title String dialog title
   * @param modal boolean modal Flag whether dialog should be modal or not.
   */
  public ClipManager(Frame frame, String title, boolean modal)
  {
    super(frame, title, modal);
    try
    {
      initComponents();
      // pack() runs before the stored bounds are applied, so a saved size and location override
      // the packed size. Exceptions during setup are only printed, and the dialog is still
      // constructed.
      pack();
      loadViewerConfig(frame);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Empty Constructor
   */
  public ClipManager()
  {
    this(null, "", false);
  }
  
  /**
   * Initializes all components.
   * @throws Exception should the need arise
   */
  private void initComponents() throws Exception
  {
	  adapter = new ClipManagerAdapter(this);
    panel_contents.setLayout(borderLayout1);
    // The gif extension is registered before any lookupIconResource call below.
    ResourceLoader.addResourceExtension("gif");
		String text = null;
		toolbar.setFloatable(false);
		Dimension btn_size = new Dimension(30, 30);
		// -- create + add Import/Export buttons
		// --- search button
		btn_search = new FlatButton();
		btn_search.initComponents(null, DesignerMsg.getMessage("clipmanager_btn_search_tip"), "search", adapter);
		btn_search.setText(DesignerMsg.getMessage("clipmanager_btn_search_txt"));
		btn_search.setEnabled(false);
		// --- show/hide tree button
		text = DesignerMsg.getMessage("clipmanager_dialog_showHideFolderTree_txt");
		toggle_showTree.setToolTipText(text);
		ImageIcon image = ResourceLoader.lookupIconResource("showTree");
		toggle_showTree.setIcon(image);
		toggle_showTree.setPreferredSize(btn_size);
		toggle_showTree.setActionCommand("showTree");
		toggle_showTree.addActionListener(adapter);
		toggle_showTree.setSelected(false);
		toggle_showTree.setIcon(image);
		toggle_showTree.setBorderPainted(false);

		mnuItem_showTree = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel("clipmanager_dialog_showHideFolderTree_txt", "Show/Hide folder tree", "showTree", "showTree");
		mnuItem_showTree.addActionListener(adapter);
		// --- export button and menu item
		btn_exportFolder = new FlatButton();
		image = ResourceLoader.lookupIconResource("exp_export");
		text = DesignerMsg.getMessage("menuItem_clippad_export_tip");
		btn_exportFolder.initComponents(image, text, "export", adapter);
		mnuItem_exportClips = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel("menuItem_clippad_export_txt", "Save this folder as clip library", "exp_export", "export");
		mnuItem_exportClips.setActionCommand("export");
		mnuItem_exportClips.addActionListener(adapter);
		mnuItem_exportClips.setIcon(image);
		mnuItem_exportClips.setEnabled(false);
		// --- import button and menu item
		btn_importFolder = new FlatButton();
		image = ResourceLoader.lookupIconResource("exp_import");
		text = DesignerMsg.getMessage("menuItem_clippad_import_tip");
		btn_importFolder.initComponents(image, text, "import", adapter);
		mnuItem_importClips = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel("menuItem_clippad_import_tip", "Import clip library", "exp_import", "import");
		mnuItem_importClips.setEnabled(false);
		mnuItem_importClips.addActionListener(adapter);
		// --- menu item to import into the selected folder
		mnuItem_importToSelectedFolder.setEnabled(false);
		text = DesignerMsg.getMessage("menuItem_clippad_importToFolder_txt");
		mnuItem_importToSelectedFolder.setText(text);
		mnuItem_importToSelectedFolder.setIcon(image);
		mnuItem_importToSelectedFolder.setActionCommand("importToSelectedFolder");
		mnuItem_importToSelectedFolder.addActionListener(adapter);

		// --- button to create a new sub-folder
		btn_newFolder = new FlatButton();
		image = ResourceLoader.lookupIconResource("exp_newfolder");
		text = DesignerMsg.getMessage("clipmanager_menu_createSubFolder_txt");
		btn_newFolder.initComponents(image, text, "newSubFolder", adapter);
		mnuItem_newFolder.setText(text);
		mnuItem_newFolder.setIcon(image);
		mnuItem_newFolder.setActionCommand("newSubFolder");
		mnuItem_newFolder.addActionListener(adapter);

		// -- create "one level up" button
		btn_oneUp = new FlatButton();
		image = ResourceLoader.lookupIconResource("exp_oneup");
		btn_oneUp.initComponents(image, DesignerMsg.getMessage("clipmanager_btn_oneLevelUp_tip"), "oneFolderUp", adapter);
		setJMenuBar(menuBar);
		setTitle(DesignerMsg.getMessage("clipmanager_title"));
		jMenu1.setText(DesignerMsg.getMessage("clipmanager_menu_title"));
		mnuItem_search.setText(DesignerMsg.getMessage("clipmanager_menu_search_txt"));
		mnuItem_search.setEnabled(false);
		text = DesignerMsg.getMessage("clipmanager_folder_delete_txt");
		mnuItem_deleteFolder.setText(text);
		mnuItem_deleteFolder.setActionCommand("deleteFolder");
		mnuItem_deleteFolder.addActionListener(adapter);
		image = ResourceLoader.lookupIconResource("delete16");
		mnuItem_deleteFolder.setIcon(image);
		text = DesignerMsg.getMessage("clipmanager_close_txt");
		mnuItem_close.setText(text);
		mnuItem_close.setActionCommand("closeDialog");
		mnuItem_close.addActionListener(adapter);

		// create and attach folder tree to left side of splitpane
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root");
		DefaultTreeModel treeModel = new DefaultTreeModel(rootNode, false);
		tree_folders = new ClipManagerTree(treeModel, this);
		// This must come after the buttons and menu items are created, because it enables them.
		// Enabling them here also overrides the setEnabled(false) calls made above.
		setLastFocusedComponent(tree_folders);
		// -- map the invisible view root to the data model root
		mTreeFolders.put(rootNode, (DefaultMutableTreeNode) adapter.getDataModel().getRoot());
		// but display the "Default" folder - defaultFolderNode var is used to reference this one
		
		defaultFolderNode = new DefaultMutableTreeNode(DEFAULT_FOLDER_TITLE);
		treeModel.insertNodeInto(defaultFolderNode, rootNode, rootNode.getChildCount());
		// The visible Default folder maps to the data model's own default node.
		mTreeFolders.put(defaultFolderNode, adapter.getDataModel().getDefaultTreeNode());
		// select item in JTree, which is associated with Default-node
		tree_folders.setSelectionPath(new TreePath(defaultFolderNode));
		// wrap folder tree into scrollpane so it can be hidden/shown
		jScrollPaneTree = new JScrollPane(tree_folders);
		jScrollPaneTree.setPreferredSize(new Dimension(150, 40));
		pane_folderTree = createTreePanel(jScrollPaneTree, DesignerMsg.getMessage("clipmanager_scrollpane_title"));
		jSplitPane1.setLeftComponent(pane_folderTree);

		// Add ContentsTable to right side of splitpane - indicated by ScrollPaneTable
		table_contents = new ClipManagerTable(this);
		// Selection works on whole rows. Other code reads the selected row's first column to test
		// for a folder.
		table_contents.setCellSelectionEnabled(false);//selection works on whole rows
		scrollPaneTable = new DropTargetScrollPane(table_contents, this);
		scrollPaneTable.getViewport().setBackground(Color.white);
		// The scroll pane is opaque so its background covers the area below the rows.
		scrollPaneTable.setOpaque(true);//important to cover table completely with generic background colour
		jSplitPane1.setRightComponent(scrollPaneTable);

		// create ToolBar with the folder, import/export, one-up and tree buttons
		FlowLayout tbHolderLayout = new FlowLayout(FlowLayout.LEFT, 4, 0);
		JPanel tb_paneA = new JPanel(tbHolderLayout);
		tb_paneA.add(btn_newFolder, null);
		tb_paneA.add(btn_importFolder, null);
		tb_paneA.add(btn_exportFolder, null);
		tb_paneA.add(btn_oneUp, null);
		tb_paneA.add(toggle_showTree, null);
		tb_paneA.setBorder(BorderFactory.createEtchedBorder());

		toolbar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		toolbar.setFloatable(false);
		toolbar.add(tb_paneA);

		this.getContentPane().add(panel_contents);
		panel_contents.add(toolbar, BorderLayout.NORTH);
    panel_contents.add(jSplitPane1, BorderLayout.CENTER);
    menuBar.add(jMenu1);

    jMenu1.add(mnuItem_newFolder);
    jMenu1.add(mnuItem_importClips);
    jMenu1.add(mnuItem_importToSelectedFolder);
    jMenu1.add(mnuItem_exportClips);
    jMenu1.add(mnuItem_deleteFolder);
    jMenu1.addSeparator();
    jMenu1.add(mnuItem_showTree);
    jMenu1.addSeparator();
    jMenu1.add(mnuItem_close);

		// add Listeners
		tree_folders.addMouseListener(adapter);
		tree_folders.addTreeSelectionListener(adapter);
		tree_folders.getModel().addTreeModelListener(adapter);
		//create a focus listener to handle component's selected/non-selected status
		MyFocusListener treeAndTableFocusEar = new MyFocusListener();
		tree_folders.addFocusListener(treeAndTableFocusEar);

		table_contents.addMouseListener(adapter);
		table_contents.addFocusListener(treeAndTableFocusEar);

		scrollPaneTable.addMouseListener(adapter);

		table_contents.addKeyListener(adapter);
		tree_folders.addKeyListener(adapter);
  }

  /**
   * Get left splitpane's currently occupied width
   * @return width of the folder tree area
   */
	public int getTreeAreaWidth(){
		return this.jScrollPaneTree.getWidth();
	}

  /**
   * Get the tree view. As there can be only one tree viewer, instead of holding
   * a reference to underlying data structure holding the tree, it's easier to just
   * pull out the viewer's model, and work directly with it.
   * @return JTree the folder tree view in ClipManager
   */
  public JTree getTree(){
	  return tree_folders;
  }

  /**
   * Whether the folder tree is currently visible
   * @return boolean
   */
	public boolean isTreeVisible(){
		return this.jScrollPaneTree.isVisible();
	}

	/**
	 * Shows or hides the folder tree
	 * @param shouldBeVisible if true show; else hide
	 */
	public void setTreeVisible(boolean shouldBeVisible){
		if (!shouldBeVisible){
			//hide folder tree
			this.jScrollPaneTree.setVisible(false);
			// The left component is removed entirely, which lets the table take the full width.
			this.jSplitPane1.setLeftComponent(null);
			mnuItem_showTree.setText(DesignerMsg.getMessage("clipmanager_menu_ShowTree_txt"));
		} else{
			//show folder tree
			this.jScrollPaneTree.setVisible(true);
			//add panel back to spilt pane
			this.jSplitPane1.setLeftComponent(pane_folderTree);
			tree_folders.setVisible(true);
			// The divider is reset to 200 every time the tree is shown.
			jSplitPane1.setDividerLocation(200);
			mnuItem_showTree.setText(DesignerMsg.getMessage("clipmanager_menu_HideTree_txt"));
			// Showing the tree scrolls to the Default folder.
			tree_folders.scrollPathToVisible(new TreePath(defaultFolderNode.getPath()));
		}
	}

	public DefaultMutableTreeNode getDefaultTreeNode(){
		return defaultFolderNode;
		}
	/**
	 * Get the table viewer. As there can be only one table viewer, instead of holding
	 * a reference to underlying data structure holding the table of clips,
	 * it's easier to just pull out the viewer's model, and work directly with it.
	 * @return JTable the ClipManager's table of clips in folder
	 */
	public JTable getTable() {
		return table_contents;
	}

	/**
	 * implements ClipViewer interface method
	 */
	public ClipManagerDataModel getDataModel(){
		return this.adapter.getDataModel();
	}

	/**
	 * implements ClipViewer interface method
	 */
	public JComponent getComponentDisplayingData(){
		return table_contents;
	}

	/**
	 * Returns the number of clips which the user might see at the same time. For
	 * example, a ClipViewer might show a Table, each row holding a clip. In that
	 * case, the return value would be the number of rows.
	 */
	public int getViewableItemsCount(){
		return this.table_contents.getRowCount();
	}

	/**implements ClipViewer interface method<br/>
	 * Return a panel which is the main container for this ClipViewer.
	 */
	public JPanel getViewingPanel(){
		return panel_contents;
	}

	/**
	 * Paste method for DnD feature of ClipMgr.
	 * Pastes a drawing item, a tree item or a folder (with its children) into the
	 * currently selected folder, or into the default folder if none is selected.
	 * @param pastable
	 */
	public void paste(Object pastable) {
		DefaultMutableTreeNode view_parentFolder = (DefaultMutableTreeNode) tree_folders.getSelectionPath().getLastPathComponent();//selection should never be null
		if(view_parentFolder == null) view_parentFolder = getDefaultTreeNode();
		// The selected view node must have an entry in mTreeFolders, because its model counterpart
		// is the folder that receives the paste.
		DefaultMutableTreeNode model_parentFolder = (DefaultMutableTreeNode) mTreeFolders.get(view_parentFolder);
		// This null check comes after the selection lookup, so a selection is still needed even
		// when nothing is pasted.
		if(pastable == null) return;
		if( pastable instanceof ClipPadSelection){
			//paste DrawingItem
			Object realPastable = ((ClipPadSelection) pastable).getTransferData(ClipPadSelection.drawingItemFlavor);

			if(realPastable == null){
				//no drawing item: try a tree item
				realPastable = ((ClipPadSelection) pastable).getTransferData(ClipPadSelection.treeItemFlavor);
				if(realPastable != null){
					pastable = ((DesignerTransferable) realPastable).clone();
				}
			}else{
				pastable = ((DesignerTransferable) realPastable).clone();
			}
			// Neither a drawing item nor a tree item was found, so the selection is cloned and its
			// folder data becomes the node to paste.
			if(realPastable == null){
				//we had no tree item or drawing item, must be a folder
				realPastable = ((ClipPadSelection) pastable).clone();
				pastable = ((ClipPadSelection) realPastable).getTransferData(ClipPadSelection.folderFlavor);
			}
		}else if( pastable instanceof DesignerTransferable && 
				((DesignerTransferable) pastable).getAvailableTransferData() instanceof Vector){
			//append all received items to a folder created on the fly
			Vector vPastables = (Vector) ((DesignerTransferable) pastable).getAvailableTransferData();
			// A Vector payload becomes a new folder, and each element becomes one child node of
			// it.
			String folderName = adapter.getUniqueFolderName(model_parentFolder, 
										DesignerMsg.getMessage("clipmanager_tree_NewFolder_txt"), 
										DesignerMsg.getMessage("clipmanager_tree_NewFolder_txt"), 0);
			DefaultMutableTreeNode newFolder = new DefaultMutableTreeNode(folderName);
			DefaultMutableTreeNode child = null;
			for (int i = 0; i < vPastables.size(); i++) {
				child = new DefaultMutableTreeNode(vPastables.get(i));
				newFolder.add(child);
			}
			pastable = newFolder;
		}
		DefaultMutableTreeNode model_newTreeNode = null;
		// pastable is either DrawingItem or a TreeNode
		if( pastable instanceof DefaultMutableTreeNode ){
			model_newTreeNode = (DefaultMutableTreeNode) pastable;
			//must assure that existing node under parent with same name is not overwritten
			if(ClipManagerDataModel.getChild(model_parentFolder,model_newTreeNode.getUserObject()) == null){
					//node doesn't exist in model folder -> insert.
					adapter.getDataModel().insertNodeInto(model_newTreeNode, model_parentFolder, model_parentFolder.getChildCount());
			}
			// simply inserting the node is not enough: the folder must also be inserted into the view
			insertFolderIntoTreeNode((DefaultTreeModel)tree_folders.getModel(), view_parentFolder, model_newTreeNode, mTreeFolders);
		}else{
			// insert DrawingItem into selected node
			model_newTreeNode = new DefaultMutableTreeNode(pastable);
			adapter.getDataModel().insertNodeInto(model_newTreeNode, model_parentFolder, view_parentFolder.getChildCount());
		}
		//update table contents with latest changes to underlying TreeNode defining folder
		updateFolderContentsViewer(view_parentFolder);
	}

	/** 
	 * Same as above, but includes parent folder (overloaded method)
	 */
	public void paste(Object pastable, DefaultMutableTreeNode view_parentFolder) {
		// Unlike paste(Object), this overload has no case for a DesignerTransferable holding a
		// Vector. Such an object is wrapped as a single clip in the else branch.
		if(pastable == null) return;
		if( pastable instanceof ClipPadSelection){
			//paste DrawingItem
			Object realPastable = ((ClipPadSelection) pastable).getTransferData(ClipPadSelection.drawingItemFlavor);
			if(realPastable == null){
				//no drawing item: try a tree item
				realPastable = ((ClipPadSelection) pastable).getTransferData(ClipPadSelection.treeItemFlavor);
				if(realPastable != null){
						pastable = ((DesignerTransferable) realPastable).clone();
				}
			}else{
					pastable = ((DesignerTransferable) realPastable).clone();
			}

			if(realPastable == null){
				//we had no tree item or drawing item, must be a folder
				realPastable = ((ClipPadSelection) pastable).clone();
				pastable = ((ClipPadSelection) realPastable).getTransferData(ClipPadSelection.folderFlavor);
			}
		}
		// With no parent given, the paste goes into the Default folder.
		if(view_parentFolder == null) view_parentFolder = getDefaultTreeNode();
		DefaultMutableTreeNode model_parentFolder = (DefaultMutableTreeNode) mTreeFolders.get(view_parentFolder);
		DefaultMutableTreeNode model_newTreeNode = null;

		if( pastable instanceof DefaultMutableTreeNode ){
			model_newTreeNode = (DefaultMutableTreeNode) pastable;
			//must assure that existing node under parent with same name is not overwritten
			if(ClipManagerDataModel.getChild(model_parentFolder,model_newTreeNode.getUserObject())==null){
					//node doesn't exist in model folder. insert it.
				adapter.getDataModel().insertNodeInto(model_newTreeNode, model_parentFolder, model_parentFolder.getChildCount());
			}
			insertFolderIntoTreeNode((DefaultTreeModel)tree_folders.getModel(), view_parentFolder, model_newTreeNode, mTreeFolders);
		}else{
			// insert DrawingItem into selected node
			model_newTreeNode = new DefaultMutableTreeNode(pastable);
			adapter.getDataModel().insertNodeInto(model_newTreeNode, model_parentFolder, view_parentFolder.getChildCount());
		}
	}

	public ActionListener getActionListener(){
		return adapter;
	}

	/**
   * Get the mapping from folder nodes in the view tree to their nodes in the data model
   * @return HashMap
   */
  public HashMap getFolderMappings(){
	  return mTreeFolders;
  }

/**
   * Fill the contents table with the latest contents of the data model folder related to the given tree node
   * @param parentNode the folder node in the view tree
   *
   */
  public void updateFolderContentsViewer(DefaultMutableTreeNode parentNode){
	  DefaultMutableTreeNode model_ParentNode = (DefaultMutableTreeNode) this.getFolderMappings().get(parentNode);//assumes a mapping exists

	  Vector vColumnNames = new Vector();
	  for (int i = 0; i < table_contents.getColumnCount(); i++) {
		  vColumnNames.add(table_contents.getColumnName(i));
		}
	  // Column names are copied from the current table before the model is replaced, so the
	  // headers survive the setModel call below.
	  DefaultTableModel tableModel = new DefaultTableModel(0,vColumnNames.size());
	  tableModel.setColumnIdentifiers(vColumnNames);

	  Enumeration enumeration = model_ParentNode.children();
		DefaultMutableTreeNode childNode = null;
		 int row = 0;
		 while (enumeration.hasMoreElements()) {
			childNode = (DefaultMutableTreeNode) enumeration.nextElement();
			Object data = childNode.getUserObject();
			Object[] rowData = {data, "", ""};
			if(data instanceof String && tableModel.getRowCount() > 0)
				tableModel.insertRow(0, rowData);
			else
				tableModel.addRow(rowData);

			row++;
	  }
	  //take all the data and update the viewer model used to display it
	  table_contents.setModel(tableModel);
	  if(tableModel.getRowCount() > 0){
		  // Select the first row. Import/export is enabled only when the table had focus and that
		  // first row is a folder.
		  table_contents.setRowSelectionInterval(0, 0);
		if(lastFocusedComponent == table_contents &&
			table_contents.getValueAt(0,0) instanceof String)
			setEnableImportExportComponents(true);
		else
		 setEnableImportExportComponents(false);
	  }else{
		  setEnableImportExportComponents(false);
	  }
  }

  /**
   * Creates a copy of all folders of clips from given model into related dialog's folder tree<br>
   * This method is called upon
   * <li>loading folder contents from file</li>
   * @param treeModel ClipManagerDataModel the model which holds all folders and string values of clips in ClipManager
   */
	public void rebuildView(ClipManagerDataModel treeModel) {
	  // build tree with only nodes, i.e. the folders
	  DefaultMutableTreeNode modelRoot = (DefaultMutableTreeNode)treeModel.getRoot();
	  DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(modelRoot.getUserObject());
	  mTreeFolders.put(rootNode, modelRoot);
	  // The new view tree is fully built before it is installed as the tree's model below.
	  trackFolders(modelRoot, rootNode, this.mTreeFolders);
	  //update reference to "Default" folder in tree
	  defaultFolderNode = ClipManagerDataModel.getChild(rootNode, DEFAULT_FOLDER_TITLE);

	  // Create new TreeModel which reflects the updated mapping; the TreeSelectionListener
	  // is removed meanwhile so that replacing the model doesn't fire selection events

	  tree_folders.removeTreeSelectionListener(adapter);
	  // The selection listener is detached while the model is replaced, so the swap does not fire
	  // selection events into the adapter.
	  tree_folders.setModel(new DefaultTreeModel(rootNode));
	  tree_folders.addTreeSelectionListener(adapter);
	  // select default folder
	  tree_folders.setSelectionPath(new TreePath(getDefaultTreeNode().getPath()));
	}

	/**
	 * Traverses the model from a given node, copies every child whose user object
	 * is a String (a folder) into the view tree under parentNode2, and stores the
	 * view-to-model references in the given HashMap
	 */
	public void trackFolders(DefaultMutableTreeNode parentNode1, DefaultMutableTreeNode parentNode2, HashMap mapping) {
		Enumeration enumeration = parentNode1.children();
		DefaultMutableTreeNode child = null;
		// iterate over nodes
		while(enumeration.hasMoreElements()){
			child = (DefaultMutableTreeNode) enumeration.nextElement();
			// Only nodes with String user objects are folders and copied into the view. Clips stay
			// in the data model only.
			if(child.getUserObject() instanceof String){// treat strings as folders
				//recursively build the rest of the hierarchy underneath them
				DefaultMutableTreeNode newFolder = new DefaultMutableTreeNode(child.getUserObject());
				// Folders are appended, so a rebuilt view keeps the model's order instead of the
				// alphabetical order used when pasting.
				int index = parentNode2.getChildCount();
				((DefaultTreeModel)(tree_folders.getModel())).insertNodeInto(newFolder, parentNode2, index);
				mapping.put(newFolder,child);
				trackFolders(child, newFolder, mapping);
			}
		}
	  }

	/**
	 * Load a previously saved set of clips into viewer
	 */
	public void loadFromFile() {
		// The flag stays set while the model is reloaded and the view rebuilt, and it is reset to
		// -1 at the end.
		ClipManagerAdapter.CURRENT_OPERATION = 3;
		adapter.getDataModel().loadFromFile();
		rebuildView(adapter.getDataModel());
		// Select the first row without notifying the selection listener.
		tree_folders.removeTreeSelectionListener(adapter);
		tree_folders.setSelectionRow(0);
		tree_folders.addTreeSelectionListener(adapter);
		// setModel in rebuildView replaced the model that initComponents registered with, so the
		// adapter must be added to the new model here.
		tree_folders.getModel().addTreeModelListener(adapter);
		ClipManagerAdapter.CURRENT_OPERATION = -1;
	}

	public void setLastFocusedComponent(JComponent c) {
		lastFocusedComponent = c;
		// Import/export is enabled whenever the tree had focus, or when the table had focus with a
		// folder row selected.
		if ((lastFocusedComponent == tree_folders) ||
				(lastFocusedComponent == table_contents &&
				 table_contents.getSelectedRow() > -1  &&
				 table_contents.getValueAt(table_contents.getSelectedRow(), 0) instanceof String))
			setEnableImportExportComponents(true);
		else
			setEnableImportExportComponents(false);
	}

	/**
	 * Enables or disables the import/export features in menu + buttons
	 * @param enable boolean
	 */
	public void setEnableImportExportComponents(boolean enable) {
		mnuItem_importClips.setEnabled(enable);
		mnuItem_exportClips.setEnabled(enable);
		mnuItem_importToSelectedFolder.setEnabled(enable);
		btn_exportFolder.setEnabled(enable);
		btn_importFolder.setEnabled(enable);
	}

	/**
	 * Determine whether tree_folders or table_contents has focus
	 * @return JComponent
	 */
	public JComponent getLastFocusedComponent() {
		return lastFocusedComponent;
	}

	private class MyFocusListener implements FocusListener{
		public void focusGained(FocusEvent e) {
			// This sets the field directly, not through setLastFocusedComponent, so gaining focus
			// does not change the import/export enabled state.
			ClipManager.this.lastFocusedComponent = (JComponent)e.getSource();
		}

		public void focusLost(FocusEvent e) {
			// Repaint on focus loss so the focus-dependent colours are redrawn.
			e.getComponent().repaint();
		}
	}

	/**
	 * Method that inserts a folders into tree used for view
	 * @param treeModel DefaultTreeModel the model which holds all nodes of clips/folders
	 * @param view_parentFolder DefaultMutableTreeNode the direct parent of new folder
	 * @param model_childFolder DefaultMutableTreeNode the new folder node, which however 1st needs to come into viewer
	 */
	private void insertFolderIntoTreeNode(DefaultTreeModel treeModel, DefaultMutableTreeNode view_parentFolder, DefaultMutableTreeNode model_childFolder, Map folderMappings) {
		DefaultMutableTreeNode view_childFolder = null;
		Object userObj = model_childFolder.getUserObject();
		// - look for an existing view folder with the same user object
		view_childFolder = ClipManagerDataModel.getChild(view_parentFolder, userObj);
		if (view_childFolder == null) {
			//add user object, instead of model_childFolder, so as to create a NON-SHARED object
			view_childFolder = new DefaultMutableTreeNode(userObj);
			int index = 0;
			//find correct child index (alphabetical order)
			String newFolderName = (String) userObj;
			Enumeration enumeration = view_parentFolder.children();
			while(enumeration.hasMoreElements()){
				String existingFolderName = (String)((DefaultMutableTreeNode)enumeration.nextElement()).getUserObject();
				if(existingFolderName.compareTo(newFolderName) > 0){
					break;
				}
				index ++;
			}
			// If the computed index is rejected, the folder is inserted at position 0 and the
			// mapping below is still recorded.
			try{
			  treeModel.insertNodeInto(view_childFolder, view_parentFolder, index);
			}catch(ArrayIndexOutOfBoundsException e){
			  //fall back to the first position
			  treeModel.insertNodeInto(view_childFolder, view_parentFolder, 0);
			}
			// Every view folder must be mapped to its model node. paste() and
			// updateFolderContentsViewer() look up the selected view node in this map.
			folderMappings.put(view_childFolder, model_childFolder);
		} else{
			// A folder node already exists in view: merge the two. copy node children
			int childCount = model_childFolder.getChildCount();
			DefaultMutableTreeNode existing_model_childFolder = (DefaultMutableTreeNode)getFolderMappings().get(view_childFolder);
			DefaultMutableTreeNode childNode = null;
			// The loop runs only when the pasted folder is a different node from the one already
			// mapped. If both are the same node, moving its children into itself would reorder
			// them, so nothing is copied.
			for (int i = 0; existing_model_childFolder != model_childFolder && i < childCount; i++) {
				// Always take child 0: inserting a node under another parent detaches it from
				// model_childFolder, so the next child to move shifts to index 0. childCount is
				// read before the loop because getChildCount() shrinks with every move.
				childNode = (DefaultMutableTreeNode) model_childFolder.getChildAt(0);
				int index = existing_model_childFolder.getChildCount();
					adapter.getDataModel().insertNodeInto(childNode, existing_model_childFolder, index);
			}
			// Recursion must walk the surviving model folder. The pasted node is left empty after
			// its children have been moved.
			model_childFolder = existing_model_childFolder;//use existing one so that the recursion works well
		}
		// Only folders are inserted into the view, recursively.
		Enumeration enumeration = model_childFolder.children();
		DefaultMutableTreeNode childNode = null;
		while(enumeration.hasMoreElements()){
			childNode = (DefaultMutableTreeNode) enumeration.nextElement();
			if(childNode.getUserObject() instanceof String){//only folders are inserted into the view
				insertFolderIntoTreeNode(treeModel, view_childFolder, childNode, folderMappings);
			}
		}
	}

	/**
	 * Scrollpane for contents viewer
	 *
	 */
	private class DropTargetScrollPane extends JScrollPane implements DropTargetListener, MouseListener{
		ClipManager clipManager;
		public DropTargetScrollPane(JComponent view, ClipManager clipManager){
			super(view);
			this.clipManager = clipManager;
			new DropTarget(this,this);
			addMouseListener(this);
		}
		public void dragEnter(DropTargetDragEvent dtde) {}
		public void dragOver(DropTargetDragEvent dtde) {
			// The dragged object is read from DesignerFrameListener, not from the drop event. Only
			// DesignerTransferables that carry a process tree are accepted.
			Object draggedObj = DesignerFrameListener.getCurrentDraggable();
			if(draggedObj != null
				&& draggedObj instanceof DesignerTransferable
				&& ((DesignerTransferable)draggedObj).getProcessTree() != null){
				DesignerFrameListener.setIsDropTargetAccepted(true);
			}else{
				DesignerFrameListener.setIsDropTargetAccepted(false);
			}
		}
		private boolean testDropTarget() {
			return false;
		}
		public void dropActionChanged(DropTargetDragEvent dtde) {}
		public void dragExit(DropTargetEvent dte) {}

		public void drop(DropTargetDropEvent dtde) {
			  DesignerTransferable sTransferable = (DesignerTransferable) DesignerFrameListener.getCurrentDraggable();
			  // Drag state is cleared before the acceptance check, so a rejected drop also ends
			  // the drag.
			  DesignerFrameListener.setDragInProgress(false, null);
			  if(!DesignerFrameListener.getIsDropTargetAccepted()) return;
			  ClipManagerAdapter.CURRENT_OPERATION = 3;
			  // A clone is pasted, so the original node is still available to be removed below.
			  clipManager.paste(sTransferable.clone());
			  ClipManagerAdapter.CURRENT_OPERATION = -1;
			  //without a process tree the dropped item came from the clip tree: remove the original node
			  if(sTransferable.getProcessTree() == null){
				  DefaultMutableTreeNode model_treeNode = (DefaultMutableTreeNode)sTransferable.getOriginalSelectedData();
				  if(model_treeNode.getUserObject() instanceof String){
					  //find & remove the correspondent folder node in the viewer
					  TreeNode[] treeNodes = model_treeNode.getPath();
					  ClipManagerTree clipManagerTree = (ClipManagerTree) clipManager.getTree();
					  DefaultTreeModel view_treeModel = (DefaultTreeModel)clipManagerTree.getModel();

					  // The view node is found from the model node's path, because the two trees
					  // hold separate node objects.
					  DefaultMutableTreeNode view_childNode = clipManagerTree.getTreeNodeInPath(treeNodes, view_treeModel);
					  ( (DefaultTreeModel) clipManagerTree.getModel()).removeNodeFromParent(view_childNode);
					  //ALSO remove the child from the HashMap of mappings between the 2 models
					  clipManager.getFolderMappings().remove(view_childNode);
				  }
					// The model node is removed for both folders and clips, and its user object is
					// cleared afterwards.
					clipManager.getDataModel().removeNodeFromParent(model_treeNode);//don't use view_childNode here since it's from another model
					model_treeNode.setUserObject(null);
			  }
			  // Refresh the table for the folder that is currently selected in the tree.
			  clipManager.updateFolderContentsViewer( (DefaultMutableTreeNode) clipManager.getTree().getLastSelectedPathComponent());
		}
		public void mouseClicked(MouseEvent e) {
			// A click on the empty area below the rows gives the table focus and updates the
			// import/export state.
			table_contents.grabFocus();
			table_contents.repaint();
			clipManager.setLastFocusedComponent(table_contents);
		}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		public void mousePressed(MouseEvent e) {
			// Pressing the mouse on the scroll pane commits any cell edit in progress.
			if( clipManager.getTable().isEditing() ){
				//finish a running cell edit
				clipManager.getTable().getCellEditor().stopCellEditing();
			}
		}
		public void mouseReleased(MouseEvent e) {}
	}

	/**
   * Called by event listener to retrieve object which holds clip viewer's scrollpane
   * @return JScrollPane that holds folder contents table
   */
  public JScrollPane getScrollPaneForTable() {
	return scrollPaneTable;
  }

  public void saveViewerConfig() {
  	  int x = getX();
  	  int y = getY();
  	  int w = getWidth();
  	  int h = getHeight();

  	  Utils.config.setProperty("clipManager.location.x",String.valueOf(x));
	  Utils.config.setProperty("clipManager.location.y",String.valueOf(y));
	  Utils.config.setProperty("clipManager.dimension.w",String.valueOf(w));
	  Utils.config.setProperty("clipManager.dimension.h",String.valueOf(h));
	  Utils.config.setProperty("clipManager.tree.isVisible",String.valueOf(jScrollPaneTree.isVisible()));

	  Utils.saveConfig();
  }


  public void loadViewerConfig(Frame designerFrame) {
	  try {
  	  Utils.loadConfig();
  	  String xStr = Utils.config.getProperty("clipManager.location.x", null);
  	  String yStr = Utils.config.getProperty("clipManager.location.y", null);
  	  String wStr = Utils.config.getProperty("clipManager.dimension.w", null);
  	  String hStr = Utils.config.getProperty("clipManager.dimension.h", null);
	  String isTreeVisible = Utils.config.getProperty("clipManager.tree.isVisible", null);

	  // On first run the keys are missing, so parseInt(null) throws and the defaults in the catch
	  // block apply.
	  setLocation(Integer.parseInt(xStr), Integer.parseInt(yStr));
  	  setSize(new Dimension(Integer.parseInt(wStr), Integer.parseInt(hStr)));
	  // A missing or unreadable value gives false, and this branch hides the tree.
	  boolean shouldBeVisible = Boolean.valueOf(isTreeVisible).booleanValue();
	  setTreeVisible(shouldBeVisible);
	  toggle_showTree.setSelected(shouldBeVisible);
  	} catch (Exception e) {
		// use default values so that the (0,0) & screen size dimension don't overlap
		setTreeVisible(true);//make tree visible
		setSize(new Dimension(480, 280));
		//place ClipMgr dialog near the right edge of the designer frame
		Point location = designerFrame.getLocation();
		int w = designerFrame.getWidth();
		// The dialog is placed 20 pixels inside the frame's right edge and 20 pixels below its
		// top. Example: a frame at x=100 and width 1000 puts the 480-wide dialog at x=600.
		location.setLocation(location.x + w - getSize().getWidth() - 20, location.y + 20);
		setLocation(location);
  	}
  	// Bounds are saved on both paths, so the defaults are persisted after the first run.
  	saveViewerConfig();
  }

	/**
	 * Encloses a JTree in a panel which has a box label at the top.
	 */
	private JPanel createTreePanel(JScrollPane scroll_tree, String label) {
		JPanel pane_tree = new JPanel(new BorderLayout(0, 2));
		pane_tree.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createEtchedBorder(), BorderFactory.createEmptyBorder(2, 2,
				2, 2)));

		JLabel lbl_treeName = new JLabel(" " + label);
		lbl_treeName.setFont(new Font("Dialog", Font.PLAIN, 12));
		lbl_treeName.setForeground(Color.white);
		lbl_treeName.setOpaque(true);
		lbl_treeName.setBackground(DesignerFrame.PROCESS_TREE_TAB_COLOR);
		pane_tree.add(lbl_treeName, BorderLayout.NORTH);
		pane_tree.add(scroll_tree, BorderLayout.CENTER);

		return pane_tree;
	}

	/**
	 * Overrides default behavior in order to allow for user-pressed actions
	 * that will be taken on a whole root-pane.
	 * @see javax.swing.JDialog#createRootPane()
	 */
	@Override
	protected JRootPane createRootPane() {
		JRootPane rootPane = new JRootPane();
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0);
		InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Because the binding uses WHEN_IN_FOCUSED_WINDOW, F11 works no matter which child
		// component has focus.
		inputMap.put(keyStroke, "f11Pressed");
		rootPane.getActionMap().put("f11Pressed", new AbstractAction("f11Pressed"){
			public void actionPerformed(ActionEvent actionEvent){
				doF11KeyPressed();
			}
		});
		return rootPane;
	}
	
	private void doF11KeyPressed(){
		// F11 only hides the dialog. The dialog is not disposed, so its state is kept for the next
		// time it is shown.
		this.setVisible(false);
	}
}
