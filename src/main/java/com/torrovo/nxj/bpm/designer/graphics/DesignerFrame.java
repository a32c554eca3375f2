package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.FileHistoryManager;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerFigSelection;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.DesignerMenuListener;
import com.torrovo.nxj.bpm.designer.listeners.DesignerToolbarAdapter;
import com.torrovo.nxj.bpm.designer.listeners.ProcessTreeSelection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;

import org.tigris.gef.base.Globals;
import org.tigris.gef.ui.IStatusBar;
import org.tigris.gef.util.ResourceLoader;

/**
 * The UI of the BPM Designer.
 * 
 */
public class DesignerFrame extends JFrame implements IStatusBar, MenuListener, KeyListener, ComponentListener {
	/**
	 * If the current DesignerFrame is displayed via an IDE
	 */
	public static boolean calledFromIDE = false;
	
	/**
	 * Name of the nxj project the designer is launched from.
	 */
	public static String nxjProjectName = null;

	/**
	 * The order matters. _statusbar must exist before initComponents builds the status bar around
	 * it. setWorkOnline needs the login items and online label created there. drawings exists only
	 * after initComponents, so the change listener is added after it. menuListener must be a
	 * DesignerMenuListener, or the cast throws ClassCastException.
	 */
	public DesignerFrame(DesignerFrameListener designerFrameListener, ActionListener menuListener) {
		this.designerFrameListener = designerFrameListener;
		this.menuListener = (DesignerMenuListener) menuListener;

		_statusbar = new JLabel(" ");
		initComponents();
		setWorkOnline(false);
		pack();

		buttonGroup = new ButtonGroup();

		drawings.addChangeListener(designerFrameListener);

		// Sizing comes after pack, so pack's preferred size does not replace the screen-based
		// size.
		initSizeLocation();
		addComponentListener(this);
	}

	protected void initSizeLocation() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = getSize();

		// Uses 85% of the screen, centred. For example, a 1920x1080 screen gives 1632x918 at (144,
		// 81).
		frameSize.width = (int) ((float) screenSize.width * 0.85);
		frameSize.height = (int) ((float) screenSize.height * 0.85);

		setSize(frameSize);
		PREFERRED_DIMENSION = frameSize;

		setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

		// The frame opens maximized; the centred 85% size is what it uses when restored.
		setExtendedState(MAXIMIZED_BOTH);
	}

	/**
	 * Adds a DrawingPanel to the tabbed panes.
	 * 
	 * @param title
	 *            the title of the tabbed panes.
	 * @param panel
	 *            the drawing panel that will be displayed in the tab - needs to
	 *            be cast as JPanel so we are not constrained to passing
	 *            derivatives of a specific drawing panel.
	 * 
	 * @see DrawingPanel
	 */
	public void addDrawingPanel(String title, JPanel panel) {
		// The first tab restores the side panels as they were when the last tab closed. It also
		// re-enables the View check boxes that removeDrawingPanel disabled.
		if (drawings.getTabCount() == 0) {
			setGraphicLooksPanelVisible(showGraphicLooksComponentNextTime);
			setProcessTreePanelVisible(showProcessTreeNextTime);
			updateViewMenu();
			check_viewProcessTreePanel.setEnabled(true);
			check_viewGraphicLooksComponent.setEnabled(true);
		}

		drawings.addTab(title, panel);
		drawings.setSelectedComponent(panel);

		// The print button stands for the whole group. setToolbarsEnabled switches it together
		// with the other file buttons, so a disabled print button means the toolbars are off.
		if (!btn_print.isEnabled()) {
			setToolbarsEnabled(true);
		}

		menu_edit.setEnabled(true);
		getDesignerToolbar().unpressAllButtons();
		
		// When the tree is remembered as visible, panel must be a DrawingPanel or the cast below
		// throws ClassCastException.
		if (isProcessTreeVisibleNextTime()) {
			((DrawingPanel)panel).getDrawingMediator().getProcessTree().requestFocus();
		}
	}

	public void changeTabTitle(String newTitle) {
		// With no tab selected, getSelectedIndex returns -1 and setTitleAt throws
		// IndexOutOfBoundsException.
		drawings.setTitleAt(drawings.getSelectedIndex(), newTitle);
	}

	public void setSelectedTab(Component tabToSelect) {
		drawings.setSelectedComponent(tabToSelect);
	}
	
	public Component getSelectedTab() {
		return drawings.getSelectedComponent();
	}
	
	/**
	 * Removes the DrawingPanel, prompting user if needed about saving changes
	 * 
	 * @param drawingPanel
	 *            the DrawingPanel to remove from the tabbed panes.
	 * @param removeAssociatedDrawingPanel
	 *            <b>true</b> to remove associated drawing panel if
	 *            existing. <b>false</b> otherwise.
	 * 
	 * @see DrawingPanel#getParent()
	 */
	public void removeDrawingPanel(DrawingPanel drawingPanel, boolean removeAssociatedDrawingPanel) {
		// Panels that are not tabs of this frame, including null, are ignored.
		if (drawingPanel == null || drawingPanel.getParent() != drawings) {
			return;
		}

		// Without the flag, the tab is dropped with no save prompt and without closeWorkflow or
		// close.
		if (!removeAssociatedDrawingPanel) {
			drawings.remove(drawingPanel);
			return;
		}
		
		// menuSaveFile takes no panel argument, so the tab is selected first. This also shows the
		// user which drawing the prompt is about.
		drawings.setSelectedComponent(drawingPanel);
		
		if (drawingPanel.isSavingRequired()) {
			int result = JOptionPane.showConfirmDialog(this, DesignerMsg.getMessage("SaveChangesToFile_fmt",
					new Object[] { drawingPanel.getSourceFile() }),
					DesignerMsg.getMessage("BPMDesigner_title"), JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			// Choosing No skips saving and goes straight to closing.
			if (result == JOptionPane.YES_OPTION) {
				result = menuListener.menuSaveFile();
				// These save results stop the close and leave the tab open; any other result goes
				// on to close it.
				if (result == 1 || 
						result == 2 || 
						result == -1 || 
						result == -1) {
					return;
				}
			} else 
				if (result == JOptionPane.CANCEL_OPTION || 
						result == JOptionPane.CLOSED_OPTION || 
					result == JOptionPane.DEFAULT_OPTION) {
				return;
			}
		}

		drawings.remove(drawingPanel);
		designerFrameListener.closeWorkflow(drawingPanel.getDrawingMediator());
		drawingPanel.close();

		// Removing the last tab returns the frame to its empty state: file toolbars off, default
		// title, Edit menu disabled and both side panels taken out.
		if (drawings.getTabCount() == 0) {
			setToolbarsEnabled(false);
			btn_close.setEnabled(false);
			setTitle(DesignerFrame.APP_NAME);
			menu_edit.setEnabled(false);
			// remember the side panels' visibility for the next opened tab and remove them
  			setProcessTreeVisibleNextTime(processTreePanel.isShowing());
			back_splitPane.remove(processTreePanel);
			// isShowing is read before each panel is removed; after removal it would always be
			// false.
			setGraphicLooksComponentVisibleNextTime(graphicLooksComponent.isShowing());
			front_splitPane.remove((Component) graphicLooksComponent);
			check_viewProcessTreePanel.setEnabled(false);
			check_viewGraphicLooksComponent.setEnabled(false);
		}
	}

	public void removeDrawingPanel(DrawingPanel drawingPanel) {
		removeDrawingPanel(drawingPanel, true);
	}

	/**
	 * Sets the ProcessTree in the ProcessTreePanel.
	 * 
	 * @param tree
	 *            the ProcessTree to set in the ProcessTreePanel.
	 * 
	 * @see ProcessTree
	 */
	public void setTree(ProcessTree tree) {
		processTreePanel.setTree(tree);
	}

	/**
	 * Gets the ProcessTree in the ProcessTreePanel.
	 * 
	 * @return the ProcessTree currently in the ProcessTreePanel.
	 * 
	 * @see ProcessTree
	 */
	public ProcessTree getTree() {
		return processTreePanel.getTree();
	}
	
	/**
	 * Gets the width of the tree area for other components to use
	 * 
	 * @return the width of the ProcessTreePanel.
	 */
	public int getTreeAreaWidth() {
		return processTreePanel.getWidth();
	}

	/**
	 * Creates the menu bar, toolbar, tabbed panes and other main components of
	 * the app.
	 */
	private void initComponents() {
		// The image map is built first because it registers the image folder and extension that
		// the menu and toolbar lookups rely on.
		Map map_images = createImageMap();

		JMenuBar menuBar = createMenuBar(map_images);
		JPanel toolbarPane = createToolbar(map_images);

		// processTreePanel and graphicLooksComponent are static, so building another frame
		// replaces them for every frame.
		processTreePanel = new ProcessTreePanel(designerFrameListener);

		back_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		back_splitPane.setLeftComponent(processTreePanel);
		// A weight of 0.0 keeps the tree width fixed on resize, and the drawing side gets all
		// extra width.
		back_splitPane.setResizeWeight(0.0);

		drawings = new JTabbedPane();
		drawings.setTabPlacement(JTabbedPane.TOP);

		front_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		front_splitPane.setLeftComponent(drawings);

		// Created here but placed only when a tab opens, through setGraphicLooksPanelVisible or
		// redoToolbarLayout.
		graphicLooksComponent = new GraphicLooksComponentAdapter(
				designerFrameListener).getComponent();

		front_splitPane.setDividerLocation(0.8);
		// A weight of 1.0 gives all resize space to the tabs, leaving the graphic looks panel's
		// width unchanged.
		front_splitPane.setResizeWeight(1.0);

		back_splitPane.setRightComponent(front_splitPane);
		// 200 pixels is the starting tree width; setProcessTreePanelVisible applies it again each
		// time the tree is shown.
		back_splitPane.setDividerLocation(DEFAULT_SPLITPANE_DIVIDER_LOCATION);

		JPanel contentpane = new JPanel(new BorderLayout());
		contentpane.add(toolbarPane, BorderLayout.NORTH);
		contentpane.add(back_splitPane, BorderLayout.CENTER);

		setContentPane(contentpane);
		setJMenuBar(menuBar);
		statusBar = createStatusBar();
		contentpane.add(statusBar, BorderLayout.SOUTH);

		// load icon-image
		Image image;
		// A missing icon shows up as a NullPointerException from the lookup chain, and a 24x24
		// image is used instead.
		try {
			ResourceLoader.addResourceExtension("png");
			image = ResourceLoader.lookupIconResource("bpmdesigner").getImage();
		} catch (NullPointerException e) {
			BufferedImage bi = new BufferedImage(24, 24,
					BufferedImage.TYPE_INT_RGB);
			bi.getGraphics().setColor(Color.green);
			bi.getGraphics().fillRect(0, 0, bi.getWidth(), bi.getHeight());

			image = bi;
		}

		setIconImage(image);
		bindKeys();
				
		// Set up the window listener to handle the closing of this form
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				exitForm(evt);
			}
		});

		// Closing the window does nothing by itself. exitForm runs exitDesigner, which may cancel,
		// and the process ends only through System.exit.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	/**
	 * Exits the app, asking the user to save each modified root drawing first.
	 * Also accessible from DesignerMenuListener.
	 */
	public void exitDesigner() {		
		int rootCount = 0;
		// obtain all DrawingPanels that do not have parent DrawingPanels
		Set set_rootDrawingPanels = new HashSet();

		// Every tab must be a DrawingPanel, or the cast throws ClassCastException. Only panels
		// without a parent drawing panel are prompted for.
		for (int i = 0; i < drawings.getTabCount(); i++) {
			DrawingPanel dp = (DrawingPanel)drawings.getComponentAt(i);
			if (dp.getParentDrawingPanel() == null) {
				set_rootDrawingPanels.add(dp);
			}
		}

		// we are going through the set because there could be tabs with these drawing panels that have been removed previously
		// the set will only contain those tabs that are still there (we can't rely on tabs for this list - order doesn't matter).
		Iterator iter = set_rootDrawingPanels.iterator();

		// HashSet order is arbitrary, so the prompts do not follow tab order.
		while (iter.hasNext()) {
			DrawingPanel drawingPanel = (DrawingPanel)iter.next();			
			drawings.setSelectedComponent(drawingPanel);
			
			drawings.setSelectedComponent(drawingPanel);

			if (drawingPanel.isSavingRequired()) {
				String msg = DesignerMsg.getMessage("SaveChangesToFile_fmt", new Object[] { drawingPanel.getSourceFile() });
				String title = DesignerMsg.getMessage("BPMDesigner_title");
				
				// When Cancel/Close is clicked on the dialog, the app is not exited
				int result = JOptionPane.showConfirmDialog(this, msg, title, JOptionPane.YES_NO_CANCEL_OPTION, 
						JOptionPane.QUESTION_MESSAGE);
				
				// Cancel, a closed dialog, or a save returning 1, 2 or -1 stops the whole exit.
				// Files already saved for earlier panels stay saved. No leaves that drawing
				// unsaved and moves on.
				if (result == JOptionPane.YES_OPTION) {
					result = menuListener.menuSaveFile();
					if (result == 1 || result == 2 || result == -1) {
						return;
					}
				}
				else if (result == JOptionPane.CANCEL_OPTION)
					return;
				else if (result == JOptionPane.CLOSED_OPTION)
					return;
			}
		}		

		// Reached only when every root panel was saved or dismissed. Configurations are saved just
		// before the JVM ends.
		designerFrameListener.saveConfigurations();
		System.exit(0);
	}

	/**
	 * Just calls exitDesigner.
	 * 
	 * @param evt
	 *            the WindowEvent.
	 */
	private void exitForm(WindowEvent evt) {
		exitDesigner();
	}

	/**
	 * Displays the BPM Designer in the windows environment.
	 * 
	 * This method also registers the BPM Designer with the GEF Globals class
	 * for access by other components of the application.
	 */
	public void setVisible(boolean b) {
		super.setVisible(b);
		// Only showing the frame registers it as the GEF status bar; hiding leaves it registered.
		if (b) {
			Globals.setStatusBar(this);
		}
	}

	/**
	 * Updates the status bar that is displayed at the EAST end of the app.
	 * 
	 * @see org.tigris.gef.ui.IStatusBar {@link IStatusBar}
	 */
	public void showStatus(String msg) {
		// Does nothing until the constructor has created the label.
		if (_statusbar != null) {
			_statusbar.setText(msg);
		}
	}

	/**
	 * Just returns the ZoomToolbar for use by other components.
	 * 
	 * @return the ZoomToolbar contained in the BPM Designer.
	 * 
	 * @see com.torrovo.nxj.bpm.designer.graphics.ZoomToolbar {@link ZoomToolbar}
	 */
	public ZoomToolbar getZoomToolbar() {
		return tb_zoom;
	}

	/**
	 * Used to enable/disable all of the buttons that pertain to the Drawing
	 * tabbed panes.
	 * 
	 * This is called from the add/remove methods for DrawingPanel tabs.
	 * 
	 * @param bool
	 *            a boolean to set the buttons to enabled or disabled
	 */
	private void setToolbarsEnabled(boolean bool) {
		// standard
		btn_save.setEnabled(bool);
		// New, open, download, browse and login are not switched here, so they stay usable with no
		// tab open.
		btn_close.setEnabled(bool);
		btn_print.setEnabled(bool);
		btn_upload.setEnabled(bool);

		// standardMenu
		mnuItem_saveFile.setEnabled(bool);
		mnuItem_saveAs.setEnabled(bool);
		mnuItem_export.setEnabled(bool);
		mnuItem_closeFile.setEnabled(bool);
		mnuItem_closeAll.setEnabled(bool);
		mnuItem_print.setEnabled(bool);

		// serverMenu
		mnuItem_upload.setEnabled(bool);
		mnuItem_uploadAs.setEnabled(bool);

		// designer toolbar
		tb_designer.setToolbarEnabled(bool);
	}

	/**
	 * Used to toggle the menu items that switch between the "Working Online" and "Working Offline" modes.
	 * @param bool boolean to set the menu accordingly.
	 */
	public void setWorkOnline(boolean bool) {
		// Exactly one of login and logout is enabled at any time.
		mnuItem_login.setEnabled(!bool);
		mnuItem_logout.setEnabled(bool);

		String title = bool
				? DesignerMsg.getMessage("onlineStatus_online_txt")
				: DesignerMsg.getMessage("onlineStatus_offline_txt");
		lbl_onlineStatus.setText(title);
		lbl_onlineStatus.setIcon(bool ? icon_workOnline : icon_workOffline);
	}

	/**
	 * Enables or disables the save buttons (toolbar and menu).
	 * 
	 * @param bool
	 *            <b>true</b> to enable save buttons; <b>false</b> to disable
	 *            save buttons.
	 */
	public void setSavingEnabled(boolean bool) {
		// standard
		btn_save.setEnabled(bool);

		// Save As is left alone; only plain save follows the flag.
		mnuItem_saveFile.setEnabled(bool);
	}

	/**
	 * Just returns the DesignerToolbar for use by other components.
	 * 
	 * @return the DesignerToolbar contained in the BPM Designer.
	 * 
	 * @see com.torrovo.nxj.bpm.designer.graphics.DesignerToolBar
	 *      {@link DesignerToolBar}
	 */
	public DesignerToolBar getDesignerToolbar() {
		return tb_designer;
	}

	/**
	 * Public so it can be reused anywhere in the Designer UI.
	 */
	public static Color PROCESS_TREE_TAB_COLOR = new Color(164, 183, 217);
	private static final int DEFAULT_SPLITPANE_DIVIDER_LOCATION = 200;

	private static Dimension PREFERRED_DIMENSION = new Dimension();

	private JPanel pane_standard;

	/**
	 * Creates the menu items to be displayed in the MenuBar.
	 * 
	 * @return the created MenuBar of the BPM Designer.
	 */
	public JMenuBar createMenuBar(Map map_images) {
		JMenuBar menuBar = new JMenuBar();

		// file menu
		JMenu newMenu = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuForLabel(
				"menu_file_txt", "File");

		// server menu
		JMenu mnu_server = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuForLabel(
				"menu_server_txt", "Server");

		// help menu
		mnu_help = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuForLabel(
				"menu_help_txt", "Help");

		// Items left out of the File menu when calledFromIDE is set are still created and wired,
		// because other methods switch them on and off. calledFromIDE must be set before the frame
		// is built, since it is read only during construction.
		mnuItem_newFile = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel(
				"menuitem_file_new_txt", "New..", "new24", KEY_NEW);
		mnuItem_newFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
				ActionEvent.CTRL_MASK, false));
		// Swing accelerators act only for items in the menu bar, so Ctrl+N, Ctrl+O and F12 are
		// inactive when launched from an IDE.
		if (!DesignerFrame.calledFromIDE) {
			newMenu.add(mnuItem_newFile);
		}
		mnuItem_newFile.addActionListener(menuListener);

		mnuItem_openFile = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel(
				"menuitem_file_open_txt", "Open", "open24", KEY_OPEN);
		mnuItem_openFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
				ActionEvent.CTRL_MASK, false));
		if (!DesignerFrame.calledFromIDE) {
			newMenu.add(mnuItem_openFile);
		}
		mnuItem_openFile.addActionListener(menuListener);

		mnuItem_saveFile = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel(
				"menuitem_file_save_txt", "Save", "save24", KEY_SAVE);
		mnuItem_saveFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
				ActionEvent.CTRL_MASK, false));
		mnuItem_saveFile.addActionListener(menuListener);
		newMenu.add(mnuItem_saveFile);

		mnuItem_saveAs = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel(
				"menuitem_file_saveAs_txt", "Save As..", "saveAs24", KEY_SAVE_AS);
		mnuItem_saveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F12,
				0));
		mnuItem_saveAs.addActionListener(menuListener);
		if (!DesignerFrame.calledFromIDE) {
			newMenu.add(mnuItem_saveAs);
		}

		mnuItem_export = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel(
				"menuitem_file_export_txt", "Export..", "", "export");
		mnuItem_export.addActionListener(menuListener);
		newMenu.add(mnuItem_export);

		mnuItem_closeFile = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel(
				"menuitem_file_close_txt", "Close", "close24",
				KEY_CLOSE);
		mnuItem_closeFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4,
				ActionEvent.CTRL_MASK, false));
		mnuItem_closeFile.addActionListener(menuListener);
		newMenu.add(mnuItem_closeFile);
		
		mnuItem_closeAll = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel (
			"menuitem_file_closeAll_txt", "Close All Files", "close24",
			"closeAll");
		mnuItem_closeAll.addActionListener(menuListener);
		if (!DesignerFrame.calledFromIDE) {
			newMenu.add(mnuItem_closeAll);
		}

		newMenu.addSeparator();

		JMenuItem mnuItem_pageSetup = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel(
				"menuitem_file_pageSetup_txt", "Page Setup..", "", "pagesetup");
		mnuItem_pageSetup.addActionListener(menuListener);
		newMenu.add(mnuItem_pageSetup);

		mnuItem_print = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel(
				"menuitem_file_print_txt", "Print", "print24", KEY_PRINT);
		mnuItem_print.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
				ActionEvent.CTRL_MASK, false));
		mnuItem_print.addActionListener(menuListener);
		newMenu.add(mnuItem_print);

		newMenu.addSeparator();

		mnu_recentFiles = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuForLabel(
				"menu_file_recentFiles_txt", "Recent files");
		newMenu.add(mnu_recentFiles);

		// Not put in any menu here; refreshFileHistoryMenu adds it under the recent files. It
		// reports to designerFrameListener, not menuListener.
		mnuItem_clearHistory = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel(
				"menuItem_file_recentFiles_clear_txt", "Clear file history",
				"", "history.clear");
		mnuItem_clearHistory.addActionListener(designerFrameListener);

		newMenu.addSeparator();

		mnuItem_exit = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel(
				"menuitem_file_exit_txt", "Exit", "", "exit");
		mnuItem_exit.addActionListener(menuListener);
		if (!DesignerFrame.calledFromIDE) {
			newMenu.add(mnuItem_exit);
		}

		menuBar.add(newMenu);

		// edit menu
		menu_edit = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuForLabel("menu_edit_txt",
				"Edit");
		// This frame listens to the Edit menu so that menuSelected can refresh the items each time
		// the menu opens.
		menu_edit.addMenuListener(this);

		// Edit commands start empty. setAppropriateMenuActions sets them to a tree, clip pad or
		// drawing command when the menu opens.
		mnuItem_editEdit = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel(
				"menuItem_edit_edit_txt", "Edit Properties", "edit16",
				"");
		mnuItem_editEdit.addActionListener(menuListener);
		menu_edit.add(mnuItem_editEdit);
		menu_edit.addSeparator();

		mnuItem_editCut = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel(
				"menuItem_edit_cut_txt", "Cut", "cut16", "");
		menu_edit.add(mnuItem_editCut);
		mnuItem_editCut.addActionListener(menuListener);

		mnuItem_editCopy = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel(
				"menuItem_edit_copy_txt", "Copy", "copy16", "");
		mnuItem_editCopy.addActionListener(menuListener);
		menu_edit.add(mnuItem_editCopy);

		mnuItem_editPaste = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel(
				"menuItem_edit_paste_txt", "Paste", "paste16", "");
		mnuItem_editPaste.addActionListener(menuListener);
		menu_edit.add(mnuItem_editPaste);

		mnuItem_editDelete = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel(
				"menuItem_edit_delete_txt", "Delete", "delete16",
				"");
		mnuItem_editDelete.addActionListener(menuListener);
		menu_edit.add(mnuItem_editDelete);

		menu_edit.addSeparator();
		mnuItem_editSendToClipPad = com.torrovo.nxj.bpm.designer.ResourceLoader
				.getMenuItemForLabel(
						"menuItem_edit_copyToClipPad_txt",
						"Add to Clip Pad",
						"add2ClipPad",
						"");
		menu_edit.add(mnuItem_editSendToClipPad);
		mnuItem_editSendToClipPad.addActionListener(menuListener);

		menuBar.add(menu_edit);

		// view menu
		newMenu = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuForLabel("menu_view_txt",
				"View");
		menuBar.add(newMenu);
		
		// view process tree menu item
		String title = com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
				"menuItem_view_viewProcessTree_txt", "Process Tree");		
		// The process tree and graphic looks items start checked and clip explorer starts
		// unchecked; updateViewMenu later matches them to what is showing.
		check_viewProcessTreePanel = new JCheckBoxMenuItem(title,
				ResourceLoader.lookupIconResource("showTree"), true);
		check_viewProcessTreePanel.addActionListener(menuListener);
		check_viewProcessTreePanel.setFont(menuBar.getFont());
		check_viewProcessTreePanel
				.setActionCommand("toggleProcessTree");
		title = com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
				"menuItem_view_viewProcessTree_mnemonic_txt", "P");
		// The mnemonic is the first character of the localized text, so that text must not be
		// empty.
		check_viewProcessTreePanel.setMnemonic(title.charAt(0));
		newMenu.add(check_viewProcessTreePanel);
		
		// view Graphic Looks mnu item
		title = com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
				"menuItem_view_viewGraphicLooks_txt", "Graphic Looks Panel");
		check_viewGraphicLooksComponent = new JCheckBoxMenuItem(title,
				ResourceLoader.lookupIconResource(KEY_GRAPHIClOOKS), true);
		check_viewGraphicLooksComponent.setFont(menuBar.getFont());
		check_viewGraphicLooksComponent.addActionListener(menuListener);
		// The F10 and F11 bindings in createRootPane send these same command strings, so both must
		// stay in step.
		check_viewGraphicLooksComponent.setActionCommand("toggleGraphicLooksPanel");
		title = com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
				"menuItem_view_viewGraphicLooks_mnemonic_txt", "G");
		check_viewGraphicLooksComponent.setMnemonic(title.charAt(0));
		newMenu.add(check_viewGraphicLooksComponent);		
		
		// view clip explorer mnu item
		title = com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
				"menuItem_view_viewClipExplorer_txt", "Clip Explorer");
		check_viewClipExplorer = new JCheckBoxMenuItem(title,
				ResourceLoader.lookupIconResource(KEY_CLIPEXPLORER), false);
		check_viewClipExplorer.setFont(menuBar.getFont());
		check_viewClipExplorer.addActionListener(menuListener);
		check_viewClipExplorer.setActionCommand("toggleClipExplorer");
		title = com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
				"menuItem_view_viewClipExplorer_mnemonic_txt", "C");
		check_viewClipExplorer.setMnemonic(title.charAt(0));
		newMenu.add(check_viewClipExplorer);
				
		// server menu
		mnuItem_login = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel(
				"menuitem_server_login_txt", "Login", "", "login");
		// F9 logs in and Alt+F9 logs out; F7 and Alt+F7 pair upload and upload-as the same way.
		mnuItem_login.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
		mnuItem_login.addActionListener(menuListener);
		mnu_server.add(mnuItem_login);

		mnuItem_logout = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel(
				"menuitem_server_logout_txt", "Logout", "", "logout");
		mnuItem_logout.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9,
				ActionEvent.ALT_MASK));
		mnuItem_logout.addActionListener(menuListener);
		mnu_server.add(mnuItem_logout);

		mnu_server.addSeparator();

		mnuItem_upload = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel(
				"menuitem_server_upload_txt", "Upload", "checkin24",
				"upload");
		mnuItem_upload.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
		mnuItem_upload.addActionListener(menuListener);
		mnu_server.add(mnuItem_upload);

		mnuItem_uploadAs = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel(
				"menuitem_server_uploadAs_txt", "Upload As..", "checkinAs24",
				"uploadAs");
		mnuItem_uploadAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F7,
				ActionEvent.ALT_MASK));
		mnuItem_uploadAs.addActionListener(menuListener);
		mnu_server.add(mnuItem_uploadAs);

		mnuItem_download = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel(
				"menuitem_server_download_txt", "Download", "checkout24",
				"download");
		mnuItem_download.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
		mnuItem_download.addActionListener(menuListener);
		mnu_server.add(mnuItem_download);

		mnuItem_browse = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel(
				"menuitem_server_browse_txt", "Browse..", "browse24",
				"browse");
		mnuItem_browse.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
		mnuItem_browse.addActionListener(menuListener);
		mnu_server.add(mnuItem_browse);

		menuBar.add(mnu_server);

		// help menu
		mnuItem_helpContents = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel(
				"menuitem_help_reference_txt", "Help Topics", "help24",
				"contents");
		mnuItem_helpContents.setAccelerator(KeyStroke
				.getKeyStroke(KeyEvent.VK_F1, 0));
		mnuItem_helpContents.addActionListener(menuListener);
		mnu_help.add(mnuItem_helpContents);

		mnuItem_viewTutorial = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel(
				"menuitem_help_tutorial_txt", "Tutorial", "", KEY_TUTORIAL);
		mnuItem_viewTutorial.addActionListener(menuListener);
		mnu_help.add(mnuItem_viewTutorial);

		mnuItem_openAboutDialog = com.torrovo.nxj.bpm.designer.ResourceLoader.getMenuItemForLabel(
				"menuitem_help_about_txt", "About BPM Designer", "", "about");
		mnuItem_openAboutDialog.addActionListener(menuListener);
		mnu_help.add(mnuItem_openAboutDialog);

		menuBar.add(mnu_help);

		return menuBar;
	}

	/**
	 * Must run after _statusbar exists and before setWorkOnline, which uses the icons and label
	 * set up here. The panel is 24 pixels tall, the button height.
	 */
	private JPanel createStatusBar() {
		JPanel newPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		newPanel.setPreferredSize(new Dimension(200, 24));
		newPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		newPanel.add(_statusbar);

		icon_workOnline = ResourceLoader.lookupIconResource("online");
		icon_workOffline = ResourceLoader.lookupIconResource("offline");
		String title = DesignerMsg.getMessage("onlineStatus_offline_txt");

		lbl_onlineStatus = new JLabel();
		lbl_onlineStatus.setText(title);
		lbl_onlineStatus.setFont(new Font("Dialog", Font.PLAIN, 10));
		lbl_onlineStatus.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEtchedBorder(), BorderFactory
						.createEmptyBorder(1, 4, 1, 4)));
		lbl_onlineStatus.setIcon(icon_workOffline);

		newPanel.add(lbl_onlineStatus);

		return newPanel;
	}

	/**
	 * Combines the standard, server, designer, zoom and other toolbars into the
	 * front toolbar.
	 * 
	 * This is only done here in creating the front toolbar. The actual menu
	 * operations are done differently for each item in different places in this
	 * class.
	 */
	private JPanel createToolbar(Map map_images) {
		// front most toolbar to be displayed
		pane_toolbar = new JPanel();
		pane_toolbar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		GridBagLayout gbl = new GridBagLayout();
		pane_toolbar.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();

		pane_standard = new JPanel();
		pane_standard.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		// RELATIVE on both axes places each added component after the previous one in the same
		// row.
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;

		// The standard panel holds all the button groups; the graphic looks toolbar is not added
		// here.
		pane_toolbar.add(pane_standard);
		gbl.setConstraints(pane_standard, gbc);

		// create new panel to be the box for the buttons in each group
		JPanel newPanel = new JPanel();
		BoxLayout layout_toolbar = new BoxLayout(newPanel, BoxLayout.X_AXIS);
		newPanel.setLayout(layout_toolbar);
		newPanel.setBorder(BorderFactory.createEtchedBorder());
		pane_standard.add(newPanel);

		// standard and server buttons
		btn_new =   new FlatButton();
		btn_open =  new FlatButton();
		btn_save =  new FlatButton();
		btn_close = new FlatButton();
		btn_print = new FlatButton();
		
		btn_upload =   new FlatButton();
		btn_download = new FlatButton();
		btn_browse =   new FlatButton();

		ActionListener actionHandler = menuListener;
		btn_new.initComponents((ImageIcon) map_images.get(KEY_NEW), 
				DesignerMsg.getMessage("toolbar_file_new_tip"), KEY_NEW, actionHandler);
		btn_open.initComponents((ImageIcon) map_images.get(KEY_OPEN), 
				DesignerMsg.getMessage("toolbar_file_open_tip"), KEY_OPEN, actionHandler);
		btn_save.initComponents((ImageIcon) map_images.get(KEY_SAVE),
				DesignerMsg.getMessage("toolbar_file_save_tip"), KEY_SAVE, actionHandler);
		btn_close.initComponents((ImageIcon) map_images.get(KEY_CLOSE), 
				DesignerMsg.getMessage("toolbar_file_close_tip"), KEY_CLOSE, actionHandler);
		btn_print.initComponents((ImageIcon) map_images.get(KEY_PRINT),
				DesignerMsg.getMessage("toolbar_file_print_tip"), KEY_PRINT, actionHandler);
		
		String tooltip = DesignerMsg.getMessage("menuitem_server_upload_tip");
		btn_upload.initComponents((ImageIcon) map_images.get(KEY_CHECKIN), 
				tooltip, "upload", actionHandler);
		
		tooltip = DesignerMsg.getMessage("menuitem_server_download_tip");
		btn_download.initComponents((ImageIcon) map_images.get(KEY_CHECKOUT), 
				tooltip, "download", actionHandler);
		
		tooltip = DesignerMsg.getMessage("menuitem_server_browse_tip");
		btn_browse.initComponents((ImageIcon) map_images.get(KEY_BROWSER), 
				tooltip, "browse", actionHandler);

		if (!DesignerFrame.calledFromIDE) {
			newPanel.add(btn_new);
			newPanel.add(btn_open);
		}

		newPanel.add(btn_save);
		newPanel.add(btn_close);
		newPanel.add(btn_print);

		// Five 24-pixel buttons plus 10: 5*24+10 = 130 wide, 24+8 = 32 tall. The width stays the
		// same when calledFromIDE hides new and open.
		newPanel.setPreferredSize(new Dimension(5 * BUTTON_SIDE_SIZE + 10,
				BUTTON_SIDE_SIZE + 8));

		// server toolbar
		// create new panel to be the box for the buttons in each group
		newPanel = new JPanel();
		layout_toolbar = new BoxLayout(newPanel, BoxLayout.X_AXIS);
		newPanel.setLayout(layout_toolbar);
		newPanel.setBorder(BorderFactory.createEtchedBorder());
		pane_standard.add(newPanel);

		newPanel.add(btn_browse);
		newPanel.add(btn_upload);
		newPanel.add(btn_download);

		// Three buttons: 3*24+6 = 78 wide by 32 tall.
		newPanel.setPreferredSize(new Dimension(3 * BUTTON_SIDE_SIZE + 6,
				BUTTON_SIDE_SIZE + 8));

		// designer toolbar
		newPanel = tb_designer = new DesignerToolBar(new DesignerToolbarAdapter());
		newPanel.setBorder(BorderFactory.createEtchedBorder());
	

		// Each designer button takes 24+2 pixels; for example, 10 buttons give 10*26+10 = 270.
		newPanel.setPreferredSize(new Dimension((BUTTON_SIDE_SIZE + 2)
				* tb_designer.getButtonCount() + 10, BUTTON_SIDE_SIZE + 8));

		pane_standard.add(tb_designer);

		// zoom toolbar
		tb_zoom = new ZoomToolbar(designerFrameListener);

		// Handed to DrawingPanel statically, so all drawing panels share this zoom toolbar.
		DrawingPanel.setZoomToolbar(tb_zoom);

		
		newPanel = new JPanel();
		layout_toolbar = new BoxLayout(newPanel, BoxLayout.X_AXIS);
		newPanel.setLayout(layout_toolbar);
		newPanel.setBorder(BorderFactory.createEtchedBorder());

		newPanel.add(tb_zoom);
		newPanel.setPreferredSize(new Dimension(tb_zoom.getPreferredSize().width + 2,
				BUTTON_SIDE_SIZE + 8));

		pane_standard.add(newPanel);

		// others toolbar
		newPanel = new JPanel();
		layout_toolbar = new BoxLayout(newPanel, BoxLayout.X_AXIS);
		newPanel.setLayout(layout_toolbar);
		newPanel.setBorder(BorderFactory.createEtchedBorder());

		FlatButton btn = new FlatButton();
		String tooltipText = DesignerMsg.getMessage("menu_file_clipManager_tip");
		// The clip manager and graphic looks buttons report to designerFrameListener. The help
		// button reports to menuListener with the Help menu item's "contents" command.
		btn.initComponents((ImageIcon) map_images.get("clipExplorer"), tooltipText, "clipManager.show",
				designerFrameListener);
		newPanel.add(btn);
		
		btn = new FlatButton();
		tooltipText = com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
			"designer_toolbar_toggleGraphicLooksComponent_txt", "Show/Hide Graphic Looks Panel");
		btn.initComponents((ImageIcon) map_images.get("graphicLooks"), tooltipText, "toggleGraphicLooksPanel",
				designerFrameListener);
		newPanel.add(btn);
		
		btn = new FlatButton();
		tooltipText = DesignerMsg.getMessage("menuitem_help_reference_tip");
		btn.initComponents((ImageIcon) map_images.get(KEY_HELP), tooltipText, "contents",
				menuListener);
		newPanel.add(btn);
		
		pane_standard.add(newPanel);
		newPanel.setPreferredSize(new Dimension(BUTTON_SIDE_SIZE * 3 + 6, BUTTON_SIDE_SIZE + 8));
		
		// bottom most component - to snake around the GraphicsLooksComponent
		comp_filler = new JPanel();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;

		pane_toolbar.add(comp_filler);
		gbl.setConstraints(comp_filler, gbc);

		return pane_toolbar;
	}

	private static final int BUTTON_SIDE_SIZE = 24;

	/**
	 * Auto-formatting checks best approach in placing the
	 * GraphicLooksComponent and rearranges toolbars if needed. So call this
	 * only at init or when the GraphicLooksComponent is being displayed (and if
	 * already being displayed, has lost and therefore needs to regain focus).
	 */
	private void addGraphicLooksToolbar() {
		// MAXIMIZED_BOTH includes the MAXIMIZED_HORIZ bit, so this is also true for fully
		// maximized frames.
		boolean parentMaximized = (getExtendedState() & MAXIMIZED_HORIZ) == MAXIMIZED_HORIZ;
		int totalRequiredToolbarWidth = pane_standard.getPreferredSize().width
				+ ((Component) graphicLooksComponent)
						.getPreferredSize().width;
		int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		// When the frame is maximized the screen width stands in for the frame width. For example,
		// a standard group of 900 plus graphic looks of 700 needs 1600; on a 1440-wide screen that
		// is too much, and two layers are chosen.
		boolean tooSmallForSingleLayer = totalRequiredToolbarWidth > ( parentMaximized ? screenWidth : getSize().width);
		redoToolbarLayout(!tooSmallForSingleLayer);
	}

	private Map createImageMap() {
		Map map_images = new HashMap();
		// The extension and folder must be registered before the lookups; this also covers the
		// lookups made later in createMenuBar.
		ResourceLoader.addResourceExtension("gif");
		ResourceLoader
				.addResourceLocation("/com/torrovo/nxj/bpm/designer/images");

		ImageIcon imageIcon;
		imageIcon = ResourceLoader.lookupIconResource("new24");
		map_images.put("new", imageIcon);

		imageIcon = ResourceLoader.lookupIconResource("open24");
		map_images.put("open", imageIcon);

		imageIcon = ResourceLoader.lookupIconResource("save24");
		map_images.put("save", imageIcon);

		imageIcon = ResourceLoader.lookupIconResource("saveAs24");
		map_images.put("saveAs", imageIcon);

		imageIcon = ResourceLoader.lookupIconResource("close24");
		map_images.put("close", imageIcon);

		imageIcon = ResourceLoader.lookupIconResource("print24");
		map_images.put("print", imageIcon);

		imageIcon = ResourceLoader.lookupIconResource("processTree");
		map_images.put("processTree", imageIcon);

		imageIcon = ResourceLoader.lookupIconResource("browser");
		map_images.put("browser", imageIcon);

		imageIcon = ResourceLoader.lookupIconResource("checkout24");
		map_images.put("checkout", imageIcon);

		imageIcon = ResourceLoader.lookupIconResource("checkin24");
		map_images.put("checkin", imageIcon);

		imageIcon = ResourceLoader.lookupIconResource("checkinAs24");
		map_images.put("checkinAs", imageIcon);
		
		imageIcon = ResourceLoader.lookupIconResource("help24");
		map_images.put("help", imageIcon);
		
		imageIcon = ResourceLoader.lookupIconResource("clipExplorer");
		map_images.put("clipExplorer", imageIcon);

		imageIcon = ResourceLoader.lookupIconResource("graphicLooks");
		map_images.put("graphicLooks", imageIcon);
		
		return map_images;
	}

	/**
	 * These strings are both the image map keys and the action commands of the matching menu items
	 * and buttons, so a menu item and its toolbar button send the same command.
	 */
	private static final String KEY_NEW = "new";

	private static final String KEY_OPEN = "open";

	private static final String KEY_SAVE = "save";

	private static final String KEY_SAVE_AS = "saveAs";

	private static final String KEY_CLOSE = "close";

	private static final String KEY_PRINT = "print";

	private static final String KEY_PROCESS_TREE = "processTree";

	private static final String KEY_BROWSER = "browser";

	private static final String KEY_CHECKOUT = "checkout";

	private static final String KEY_CHECKIN = "checkin";

	private static final String KEY_CHECKIN_AS = "checkinAs";
	
	private static final String KEY_HELP = "help";
	
	private static final String KEY_CLIPEXPLORER = "clipExplorer";

	private static final String KEY_GRAPHIClOOKS = "graphicLooks";
	
	private static final String KEY_TUTORIAL = "tutorial";

	private JMenuItem mnuItem_newFile;

	private JMenuItem mnuItem_export;

	private JMenuItem mnuItem_openFile;

	private JMenuItem mnuItem_saveFile;

	private JMenuItem mnuItem_saveAs;

	private JMenuItem mnuItem_closeFile;
	
	private JMenuItem mnuItem_closeAll = null;

	private JMenuItem mnuItem_clipManager;

	private JMenuItem mnuItem_print;

	private JMenu mnu_recentFiles;

	private JMenuItem mnuItem_clearHistory;

	private JMenuItem mnuItem_exit;

	private JLabel lbl_onlineStatus = null;

	private Icon icon_workOnline = null;

	private Icon icon_workOffline = null;

	private JMenuItem mnuItem_login;

	private JMenuItem mnuItem_logout;

	private JMenuItem mnuItem_upload;
	
	private JMenuItem mnuItem_uploadAs;

	private JMenuItem mnuItem_download;

	private JMenuItem mnuItem_browse;

	private JMenu mnu_help;

	private JMenuItem mnuItem_helpContents;

	private JMenuItem mnuItem_viewTutorial;

	private JMenuItem mnuItem_openAboutDialog;

	private DesignerToolBar tb_designer;

	private FlatButton btn_new;

	private FlatButton btn_open;

	private FlatButton btn_save;

	private FlatButton btn_close;

	private FlatButton btn_print;

	private FlatButton btn_upload;

	private FlatButton btn_download;

	private FlatButton btn_browse;

	private JTabbedPane drawings;

	private ZoomToolbar tb_zoom;

	private JPanel statusBar;

	private JComponent comp_filler;	

	// menu commands

	private JMenu menu_edit;

	private JMenuItem mnuItem_editEdit;

	private JMenuItem mnuItem_editCopy;

	private JMenuItem mnuItem_editCut;

	private JMenuItem mnuItem_editPaste;

	private JMenuItem mnuItem_editDelete;

	private JMenuItem mnuItem_editSendToClipPad;

	private JCheckBoxMenuItem check_viewProcessTreePanel;

	private JCheckBoxMenuItem check_viewGraphicLooksComponent;

	private JCheckBoxMenuItem check_viewClipExplorer;

	private JSplitPane front_splitPane;

	private JSplitPane back_splitPane;

	protected DesignerMenuListener menuListener;

	protected DesignerFrameListener designerFrameListener;

	/**
	 * Static, so it is shared by all frames and reachable through the static getters.
	 */
	private static GraphicLooksComponent graphicLooksComponent = null;

	private static ProcessTreePanel processTreePanel;

	protected ButtonGroup buttonGroup;

	protected JLabel _statusbar;

	/**
	 * Read from the messages once, when the class loads.
	 */
	public static final String APP_NAME = com.torrovo.nxj.bpm.designer.DesignerMsg
			.getMessage("product_title");

	// the last focused tree component

	private Component selComponent;
	
	/**
	 * Boolean to store the view's Graphic Looks Componet's state when all JTabbedPane's 
	 * have been closed or else saved on first Tab Create. On first tab create show/hide 
	 * status i.e. boolean value of this variable it is set in the Graphic Looks Implementation 
	 */
	private boolean showGraphicLooksComponentNextTime;

	/**
	 * Boolean to store the view's Process Tree's state when all JTabbedPane's 
	 * have been closed, applied again on the next tab create.
	 */
	private boolean showProcessTreeNextTime;

	private JPanel pane_toolbar;

	private static final String NUM_TEXT_GAP = "  ";

	/**
	 * Returns every tab component, like getTabs, with no filtering by parent drawing panel.
	 */
	public Component[] getAllParentDrawingPanels() {
		return drawings.getComponents();
	}

	public Component[] getTabs() {
		return drawings.getComponents();
	}

	public JTabbedPane getDesignerTabPanes() {
		return drawings;
	}

	/**
	 * Used to enable/disable the upload buttons (toolbar and menu).
	 */
	public void setUploadingEnabled(boolean bool) {
		// standard
		btn_upload.setEnabled(bool);
		mnuItem_upload.setEnabled(bool);
		mnuItem_uploadAs.setEnabled(bool);
	}
	
	// sets the state of the Edit menu items for the process tree
    public void setStateMenuTree() {
        DefaultMutableTreeNode node = designerFrameListener.getTree().getSelectedNode();
        boolean enableRemoveItem = true;
        // Folders carry a String user object and get no Edit. The root node can be copied but not
        // cut or deleted.
        if ( node != null ) {
            Object or = node.getUserObject();
            // the root node cannot be removed
            enableRemoveItem = ! ( node.equals( designerFrameListener.getTree().getRootNode() ) ) ;
            
			mnuItem_editCut.setEnabled(enableRemoveItem);
			mnuItem_editDelete.setEnabled(enableRemoveItem);
			mnuItem_editCopy.setEnabled(true);
			mnuItem_editSendToClipPad.setEnabled(true);
			
            if ( ! ( or instanceof String ) ) { // Edit a policy,an operand or a process
				mnuItem_editEdit.setEnabled(true);
            } else { // no Edit for a Folder
				mnuItem_editEdit.setEnabled(false);				
            }
            
            // If the clipboard object is null, do not enable the paste menu item
            Transferable cbObject = DesignerFrameListener.getLocalClipboard().getContents(this);
            // instanceof already rejects null. Paste needs a tree selection in one of the six tree
            // flavors.
            if (cbObject != null && cbObject instanceof ProcessTreeSelection) {
            	if (cbObject.isDataFlavorSupported(ProcessTreeSelection.aceFlavor) || 
            			cbObject.isDataFlavorSupported(ProcessTreeSelection.operandFlavor) || 
            			cbObject.isDataFlavorSupported(ProcessTreeSelection.policyFlavor) || 
            			cbObject.isDataFlavorSupported(ProcessTreeSelection.processFlavor) || 
            			cbObject.isDataFlavorSupported(ProcessTreeSelection.statusFlavor) ||
            			cbObject.isDataFlavorSupported(ProcessTreeSelection.vectorFlavor)) {
					mnuItem_editPaste.setEnabled(true);
				} else {
					mnuItem_editPaste.setEnabled(false);
				}
            } else {
				mnuItem_editPaste.setEnabled(false);
            }
        } else {
			// With no node selected, every Edit item is off.
			mnuItem_editEdit.setEnabled(false);
			mnuItem_editCut.setEnabled(false);
			mnuItem_editCopy.setEnabled(false);
			mnuItem_editPaste.setEnabled(false);
			mnuItem_editDelete.setEnabled(false);
			mnuItem_editSendToClipPad.setEnabled(false);
        }
    }
    
	/**
	 * Sets the state of menu items for clip library viewer.
	 * @see DesignerFrameListener#getClipViewer
	 */
	private void setStateMenuForClipLibrary() {
		// Assumes getClipViewer returns a viewer. An early return leaves cut, copy, paste and
		// delete as they were. Edit Properties is never changed here.
		ClipViewer clipPad = DesignerFrameListener.getClipViewer();
		mnuItem_editSendToClipPad.setEnabled(false); // should always be disabled
	
		// if there is no viewable component currently shown for the current selected ClipLibrary node,
		// then simply return. This happens if user selects a clipfolder node, instead of a selecting a clip
		// configuration node.
		if (!clipPad.getViewingPanel().isEnabled())
			return;

		// If the clipboard object is null, do not enable the paste menu item
		Transferable cbObject = DesignerFrameListener.getLocalClipboard().getContents(this);
		
		// Cut, copy and delete follow whether the viewer shows at least one item.
		if (clipPad.getViewableItemsCount() == 0)
		{
			mnuItem_editCut.setEnabled(false);
			mnuItem_editCopy.setEnabled(false);
			
			// Any non-null clipboard content enables paste here, whatever its flavor.
			if (cbObject != null) {
				mnuItem_editPaste.setEnabled(true);
			} else {
				mnuItem_editPaste.setEnabled(false);
			}

			mnuItem_editDelete.setEnabled(false);
		}
		else
		{
			mnuItem_editCut.setEnabled(true);
			mnuItem_editCopy.setEnabled(true);
			
			if (cbObject != null) {
				mnuItem_editPaste.setEnabled(true);
			} else {
				mnuItem_editPaste.setEnabled(false);
			}

			mnuItem_editDelete.setEnabled(true);
		}
	}
    // sets the state of the Edit menu items for the drawing
    public void setStateMenuDrawing() {
        // Needs a current drawing panel. setAppropriateMenuActions calls this only after checking
        // that one exists.
        Vector figs = DesignerFrameListener.getCurrentDrawingPanel().getEditor().getSelectionManager().getFigs();
        DesignerBaseFig f = null;
        
        // Only a selection of exactly one DesignerBaseFig updates these five items. With none or
        // several figures selected they keep their previous state.
        if ( figs.size() == 1 && ( figs.elementAt( 0 ) instanceof DesignerBaseFig ) ) {
            f = ( DesignerBaseFig )figs.elementAt( 0 ) ;            
            mnuItem_editDelete.setEnabled(f.isDeletable());
            mnuItem_editCut.setEnabled(f.isCutable());
            mnuItem_editCopy.setEnabled(f.isCopieable());
            mnuItem_editSendToClipPad.setEnabled(f.isClippable());
            mnuItem_editEdit.setEnabled(f.isEditable());
        }
		
		// If the clipboard object is null, do not enable the paste menu item
		Transferable cbObject = DesignerFrameListener.getLocalClipboard().getContents(this);
		
		if (cbObject != null)
		{
			// NOTE: ProcessTreeSelection here refers to the ClipViewSelection, which is actually the same class.
			if (cbObject instanceof DesignerFigSelection)
			{
				if (cbObject.isDataFlavorSupported(DesignerFigSelection.activityFlavor) || 
					cbObject.isDataFlavorSupported(DesignerFigSelection.joinBarFigFlavor) || 
					cbObject.isDataFlavorSupported(DesignerFigSelection.logicFigFlavor) || 
					cbObject.isDataFlavorSupported(DesignerFigSelection.noteFigFlavor) || 
					cbObject.isDataFlavorSupported(DesignerFigSelection.swimlaneFlavor) || 
					cbObject.isDataFlavorSupported(DesignerFigSelection.vectorFlavor))
				{
					mnuItem_editPaste.setEnabled(true);
				}
				else 
				{
					mnuItem_editPaste.setEnabled(false);
				}				
			}
			else if ((cbObject instanceof ProcessTreeSelection) && cbObject.isDataFlavorSupported(ProcessTreeSelection.processFlavor))
			{
				mnuItem_editPaste.setEnabled(true);
			}
			else
			{
				mnuItem_editPaste.setEnabled(false);
			}
		}
		else
		{
			mnuItem_editPaste.setEnabled(false);
		}
		
    }

    
    private static final int TOOLBAR_HEIGHT = 32;

    // updates the Edit menu when it is selected
    public void menuSelected(MenuEvent e) {
        // Runs only for the Edit menu, refreshing its commands and states each time it opens.
        if(e.getSource().equals(menu_edit)) {
            setAppropriateMenuActions();
        }
    }
    
    public void menuDeselected(MenuEvent e) {}
    public void menuCanceled(MenuEvent e) {    }
    
	/**
	 * Sets the appropriate menu actions when Edit menu is selected, depending
	 * on whether the process tree, the clip pad or the drawing has the focus.
	 * @see ProcessTree
	 * @see DesignerFrameListener
	 */
    private void setAppropriateMenuActions() {
    	ProcessTree tree = designerFrameListener.getTree();
    	DrawingPanel dp = DesignerFrameListener.getCurrentDrawingPanel();

		// Tree focus wins over the clip viewer, and both win over the drawing. The command prefix
		// (edit.tree, edit.clippad or edit.drawing) tells menuListener which target the shared
		// items act on.
		if (tree != null && tree.hasFocus()) {
			// For ProcessTree operations
			mnuItem_editEdit.setActionCommand("edit.tree.edit");
			mnuItem_editCut.setActionCommand("edit.tree.cut");
			mnuItem_editCopy.setActionCommand("edit.tree.copy");
			mnuItem_editPaste.setActionCommand("edit.tree.paste");
			mnuItem_editDelete.setActionCommand("edit.tree.delete");
			mnuItem_editSendToClipPad.setActionCommand("edit.tree.clipPad");
			setStateMenuTree();
		} else if (DesignerFrameListener.getClipViewer().getComponentDisplayingData().hasFocus()) {			
			// This branch leaves the send-to-clip-pad command as it was;
			// setStateMenuForClipLibrary disables that item.
			mnuItem_editCut.setActionCommand("edit.clippad.cut");
			mnuItem_editCopy.setActionCommand("edit.clippad.copy");
			mnuItem_editPaste.setActionCommand("edit.clippad.paste");
			mnuItem_editDelete.setActionCommand("edit.clippad.delete");
			mnuItem_editEdit.setActionCommand("edit.clippad.edit");
					
			setStateMenuForClipLibrary();
		} else if (dp != null && dp.getEditor().getJComponent().hasFocus()) {
			// For DrawingPanel operations				
			mnuItem_editEdit.setActionCommand("edit.drawing.edit");
			mnuItem_editCut.setActionCommand("edit.drawing.cut");
			mnuItem_editCopy.setActionCommand("edit.drawing.copy");
			mnuItem_editPaste.setActionCommand("edit.drawing.paste");
			mnuItem_editDelete.setActionCommand("edit.drawing.delete");
			mnuItem_editSendToClipPad.setActionCommand("edit.drawing.clipPad");
			
			setStateMenuDrawing();
		} else {
			// When none of them has focus, every Edit item is disabled and the commands keep their
			// last values.
			mnuItem_editEdit.setEnabled(false);
			mnuItem_editCut.setEnabled(false);
			mnuItem_editCopy.setEnabled(false);
			mnuItem_editPaste.setEnabled(false);
			mnuItem_editDelete.setEnabled(false);
			mnuItem_editSendToClipPad.setEnabled(false);		
		}
    }

    // save the focused component if it is a tree
    public void setFocusedComponent(Component comp) {
        // Other components are ignored, so selComponent keeps the last tree that had focus.
        if(comp instanceof JTree) {
            this.selComponent = comp;
        }
    }

	public void refreshFileHistoryMenu(FileHistoryManager fhMan) {
		// An empty history only disables the submenu. Its old items stay, but cannot be reached
		// while it is disabled.
		if (fhMan.isEmpty()) {
			mnu_recentFiles.setEnabled(false);
		} else {
			// create list of menu items now based on latest RecentFileList
			mnu_recentFiles.removeAll();

			String[] arr_recentFiles = fhMan.getRecentFilesList();
			String title;
			JMenuItem mnu_filepath = null;

			for (int i = 0; i < arr_recentFiles.length; i++) {
				// For example, index 3 gives "3  a.bpm", mnemonic '3' and command
				// STR_FILE_OPEN_HISTORY + "3". From index 10 on, the mnemonic is '1'.
				title = i + NUM_TEXT_GAP + arr_recentFiles[i];

				mnu_filepath = new JMenuItem(title);
				mnu_filepath.setMnemonic(title.charAt(0));
				mnu_filepath.addActionListener(menuListener);
				mnu_filepath.setActionCommand(DesignerMenuListener.STR_FILE_OPEN_HISTORY + i);

				mnu_recentFiles.add(mnu_filepath);
			}

			// The clear item is added again after each rebuild, because removeAll took it out.
			mnu_recentFiles.addSeparator();
			mnu_recentFiles.add(mnuItem_clearHistory);

			mnu_recentFiles.setEnabled(true);
		}
	}

	/**
	 * Not implemented.
	 * @see KeyListener#keyTyped(KeyEvent e)
	 */
  public void keyTyped(KeyEvent e) { }

	/**
	 * Prints a debug message.
	 * @see KeyListener#keyPressed(KeyEvent e)
	 */
  public void keyPressed(KeyEvent e) {
    System.out.println("hello");
  }

	/**
	 * Not implemented.
	 * @see KeyListener#keyReleased(KeyEvent e)
	 */
  public void keyReleased(KeyEvent e) { }

	/**
	 * Binding Keys.
	 * 
	 * @see JRootPane#registerKeyboardAction(ActionListener, KeyStroke, int)
	 */
	private void bindKeys() {
		JComponent rootPane = getRootPane();

		AbstractAction dAction = new AbstractAction("D") {
			public void actionPerformed(ActionEvent e) {
				System.out.println("you pressed a deee!!");
			}
		};

		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_D,
				ActionEvent.SHIFT_MASK);
		// WHEN_FOCUSED on the root pane means Shift+D fires only while the root pane itself has
		// focus.
		rootPane.registerKeyboardAction(dAction, keyStroke,
				JComponent.WHEN_FOCUSED);

		InputMap inputMap = rootPane.getInputMap();
		inputMap.put(keyStroke, "D");

		ActionMap actionMap = rootPane.getActionMap();
		actionMap.put("D", dAction);
	}
	
	public static GraphicLooksComponent getGraphicLooksComponent(){
		return graphicLooksComponent;
	}
	
	/**
	 * Each show/hide method sets both the live state and the remembered flag that addDrawingPanel
	 * and the toolbar layout read.
	 */
	public void showGraphicLooksComponent() {
		setGraphicLooksPanelVisible(true);
		setGraphicLooksComponentVisibleNextTime(true);
	}
	
	public void hideGraphicLooksComponent(){
		setGraphicLooksPanelVisible(false);
		setGraphicLooksComponentVisibleNextTime(false);		
	}

	public void showProcessTree() {
		setProcessTreePanelVisible(true);
		setProcessTreeVisibleNextTime(true);
	}

	public void hideProcessTree() {
		setProcessTreePanelVisible(false);
		setProcessTreeVisibleNextTime(false);
	}
	
	public void setProcessTreePanelVisible(boolean b) {
		if (b) {
			// Re-adding the tree resets its width to 200 pixels.
			back_splitPane.setLeftComponent(processTreePanel);
			back_splitPane.setDividerLocation(DEFAULT_SPLITPANE_DIVIDER_LOCATION);
		} else {
			back_splitPane.remove(processTreePanel);
		}
	}

	public void setGraphicLooksPanelVisible(boolean b) {
		setGraphicLooksPanelVisible(b, false);
	}
	
	public void setGraphicLooksPanelVisible(boolean b, boolean addExtraInvalidation) {
		if (b) {
			// In panel mode the component sits to the right of the drawings. In toolbar mode it
			// goes into the toolbar row, and whether it is placed there depends on
			// showGraphicLooksComponentNextTime, not on b.
			if (graphicLooksComponent.getCurrentMode() == GraphicLooksComponent.MODE_PANEL) { // panel mode
				front_splitPane.setRightComponent((Component) graphicLooksComponent);
			} else {				
				// this logic is to make sure that we redraw the toolbars properly.
				addGraphicLooksToolbar();
			}
			
			if (addExtraInvalidation) {
				// The extra relayout applies only once the component has a parent.
				if (((Component) graphicLooksComponent).getParent() != null)
				{
					((Component) graphicLooksComponent).invalidate();					
					((Component) graphicLooksComponent).getParent().validate();
					((Component) graphicLooksComponent).getParent().repaint();
				}
			}
		} else {
			if (graphicLooksComponent.getCurrentMode() == GraphicLooksComponent.MODE_PANEL) { // panel mode
				front_splitPane.remove((Component) graphicLooksComponent);
			} else {
				// pane_toolbar's parent is the content pane, so validate lays out the frame body
				// again.
				pane_toolbar.remove((Component) graphicLooksComponent);
				pane_toolbar.invalidate();
				pane_toolbar.getParent().validate();
				pane_toolbar.repaint();
			}
		}
	}

	public static JComponent getGraphicLooksPanel() {
		return (JComponent) graphicLooksComponent;
	}

	public static JPanel getProcessTreePanel() {
		return processTreePanel;
	}
	
	public void updateViewMenu() {
		// isShowing is false while the frame is hidden, so the boxes come out unchecked before the
		// frame is first shown.
		check_viewProcessTreePanel.setSelected(processTreePanel.isShowing());		
		check_viewGraphicLooksComponent.setSelected(graphicLooksComponent.isShowing());
		String title = com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage("menuItem_view_viewGraphicLooks_mode_panel_txt",
			"Format Panel (F10)");
		// The label names the current mode; F10 toggles the panel.
		if (graphicLooksComponent.getCurrentMode() == GraphicLooksComponent.MODE_TOOLBAR) { // toolbar mode
			title = com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage("menuItem_view_viewGraphicLooks_mode_toolbar_txt",
			"Format Toolbar (F10)");
		}
		check_viewGraphicLooksComponent.setText(title);
		check_viewClipExplorer.setSelected(((Component)DesignerFrameListener.getClipViewer()).isShowing());
	}
	
	/**
	 * The JFrame constructor calls this before any field of this class is set. The actions below
	 * therefore read menuListener and the check box items only when a key is pressed, after
	 * construction has finished. WHEN_IN_FOCUSED_WINDOW makes F6, F10 and F11 work wherever the
	 * focus is inside this frame.
	 */
	protected JRootPane createRootPane() {
		JRootPane retval = new JRootPane();
		final String upload = "upload";
		retval.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0),
				upload);

		retval.getActionMap().put(upload, new AbstractAction(upload) {
			public void actionPerformed(ActionEvent e) {
				System.out.println("uploading...");
			}
		});
		final String togglegraphiclooks = "toggleGraphicLooksPanel";
		retval.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0),
				togglegraphiclooks);

		retval.getActionMap().put(togglegraphiclooks, new AbstractAction(togglegraphiclooks) {
			public void actionPerformed(ActionEvent e) {
				// Sends the View menu item's own source and command to menuListener, so F10 and
				// the menu item arrive as the same event.
				menuListener.actionPerformed(new ActionEvent(check_viewGraphicLooksComponent, 0, togglegraphiclooks));
			}
		});
		final String toggleclipcomp = "toggleClipExplorer";
		retval.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0),
				toggleclipcomp);

		retval.getActionMap().put(toggleclipcomp, new AbstractAction(toggleclipcomp) {
			public void actionPerformed(ActionEvent e) {
				// F11 goes the same way as the clip explorer menu item, with the same source and
				// command.
				menuListener.actionPerformed(new ActionEvent(check_viewClipExplorer, 0, toggleclipcomp));
			}
		});
		
		return retval;
	}

	/**
	 * Set if the process tree should be visible next time or not
	 */
	public void setProcessTreeVisibleNextTime (boolean value)
	{
		showProcessTreeNextTime = value;
	}
	
	/**
	 * Set if the ViewGraphicsLookComponent should be visible next time or not
	 */
	public void setGraphicLooksComponentVisibleNextTime (boolean value)
	{
		showGraphicLooksComponentNextTime = value;
	}

	public boolean isProcessTreeVisibleNextTime ()
	{
		return showProcessTreeNextTime;
	}
	
	public boolean isGraphicLooksComponentVisibleNextTime ()
	{
		return showGraphicLooksComponentNextTime;
	}

	/**
	 * Displays the mouse's current x and y coordinates in the status bar.
	 * 
	 * @param x
	 *            the x coordinate on the current drawing tab
	 * @param y
	 *            the y coordinate on the current drawing tab
	 */
	public void displayCoordinates(int x, int y) {
		DrawingPanel dp = (DrawingPanel) drawings.getSelectedComponent();
		// Nothing is shown when no tab is selected; the selected tab must be a DrawingPanel.
		if (dp == null) {
			return;
		}

		_statusbar.setText("x: " + x + "\ty: " + y);
	}
	
	public void componentHidden(ComponentEvent arg0) {
		
	}
	public void componentShown(ComponentEvent arg0) {
	}
	public void componentMoved(ComponentEvent arg0) {
		
	}
	/**
	 * Minimum toolbar width for placing the base toolbar next to the
	 * graphic looks toolbar on a single layer.
	 */
	private static final int MIN_GL_TOOLBAR_DUALLAYER_WIDTH = 1555;
	public void componentResized(ComponentEvent arg0) {
		// if the width of the toolbar is too small, switch our graphicslooks component toolbar to the second level.
		boolean windowIsFullscreened = (getExtendedState() & MAXIMIZED_HORIZ) == MAXIMIZED_HORIZ;
		// When maximized horizontally the screen width is used; otherwise the current toolbar
		// width is used. The threshold is a fixed 1555, whereas addGraphicLooksToolbar compares
		// actual preferred widths. For example, a toolbar 1400 wide is below 1555 and gets two
		// layers.
		int pseudopaneToolbarWidth = (windowIsFullscreened ? Toolkit.getDefaultToolkit().getScreenSize().width : pane_toolbar.getSize().width);  
		boolean tooSmallForSingleLayer = pseudopaneToolbarWidth < MIN_GL_TOOLBAR_DUALLAYER_WIDTH;
		
		// A single-layer row is about 24 + 8 = 32 pixels tall, so a height over 42 is taken to
		// mean two layers.
		boolean isDoubleLayer = pane_toolbar.getHeight() > 42;
		boolean isGraphicLooksToolbarMode = graphicLooksComponent.getCurrentMode() == GraphicLooksComponent.MODE_TOOLBAR; 
		
		// The switch to two layers happens only from a single layer. Going back to one layer runs
		// on every resize while the width is enough, and rebuilds the row each time.
		if (tooSmallForSingleLayer && !isDoubleLayer && showGraphicLooksComponentNextTime && isGraphicLooksToolbarMode) {
			// switch from single to double layer
			redoToolbarLayout(false);
		}
		else if (!tooSmallForSingleLayer && isGraphicLooksToolbarMode) {
			redoToolbarLayout(true);
		}
	}

	/**
	 * Redoes the layout of the toolbars of the DesignerFrame.
	 * Can use just to set to single-layer layout or dual-layer layout.
	 * @param setToSingle <b>true</b> for a single-layer layout, <b>false</b> for a dual-layer layout
	 */
	private void redoToolbarLayout(boolean setToSingle) {
		// Everything is removed first, so both layouts rebuild the row from scratch.
		pane_toolbar.removeAll();
		if (setToSingle) {
			GridBagLayout gbl = new GridBagLayout();
			pane_toolbar.setLayout(gbl);  // set the layout
			GridBagConstraints gbc = new GridBagConstraints(); // set the constraints
			// Cells are centred here, unlike WEST at first build; the filler's weight still takes
			// the spare width.
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.fill = GridBagConstraints.NONE;
			gbc.gridheight = 1;
			gbc.gridwidth = 1;
			gbc.gridx = GridBagConstraints.RELATIVE;
			gbc.gridy = GridBagConstraints.RELATIVE;
			gbc.insets = new Insets(0, 0, 0, 0);
			gbc.ipadx = 0;
			gbc.ipady = 0;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
		
			pane_toolbar.add(pane_standard);
			gbl.setConstraints(pane_standard, gbc);
			
			// The graphic looks component is placed only when remembered as visible.
			if (showGraphicLooksComponentNextTime)
			{
				pane_toolbar.add((Component)graphicLooksComponent);
				gbl.setConstraints((Component)graphicLooksComponent, gbc);
			}
			
			gbc.weightx = 1.0;
			pane_toolbar.add(comp_filler);
			gbl.setConstraints(comp_filler, gbc);	
		} else {
			// this is for the two-layer setups								
			pane_toolbar.setLayout(new BorderLayout());  // set the layout
		
			// In the two-layer layout the standard groups go on top and the graphic looks
			// component underneath.
			pane_toolbar.add(pane_standard, BorderLayout.NORTH);
			
			if (showGraphicLooksComponentNextTime)
			{
				pane_toolbar.add((Component)graphicLooksComponent);
				pane_toolbar.add((Component) graphicLooksComponent, BorderLayout.SOUTH);
			}
			// no need to add filler
		}
		// pane_toolbar must already be in the content pane, or getParent() returns null.
		pane_toolbar.invalidate();
		pane_toolbar.getParent().validate();
		pane_toolbar.repaint();
	}
}
