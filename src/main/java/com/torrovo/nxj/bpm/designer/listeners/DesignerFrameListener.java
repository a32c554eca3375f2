/*
 * Acts as the main window's controller, handling tab changes, menu actions and key events, and
 * managing open drawings, shared settings and editor state. The constructor runs in a fixed order:
 * it loads the graphics settings and installs the look and feel, loads the recent-files history,
 * and creates the menu listener. It then builds the frame, creates the drawing and tree listeners
 * and the server mediator, and finally sets up the clip manager and panel visibility. The frame,
 * current drawing panel, clipboard, clip viewer, login adapter and drag state are static, so every
 * instance and static caller shares them. updateDrawing renames a process and rewrites references
 * to its old label path. saveConfigurations writes clip data, history and panel settings back to
 * their stores.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.Designer;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DesignerTransferable;
import com.torrovo.nxj.bpm.designer.DrawingFactory;
import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.FileHistoryManager;
import com.torrovo.nxj.bpm.designer.ProcessMediation;
import com.torrovo.nxj.bpm.designer.ProcessMediator;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.XMLDrawingManager;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.graphics.ClipManager;
import com.torrovo.nxj.bpm.designer.graphics.ClipViewer;
import com.torrovo.nxj.bpm.designer.graphics.ColorPickerPopup;
import com.torrovo.nxj.bpm.designer.graphics.DesignerFrame;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.ErrorDialog;
import com.torrovo.nxj.bpm.designer.graphics.GraphicLooksPanel;
import com.torrovo.nxj.bpm.designer.graphics.LineWeightPopup;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerProcess;
import com.torrovo.nxj.bpm.designer.server.ServerMediator;
import com.torrovo.nxj.bpm.engine.IdentifierMappingException;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.Status;

import java.awt.Color;
import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Registered as listener for actions, tab-selection changes and key events; one object serves all
 * three roles.
 */
public class DesignerFrameListener implements ActionListener, ChangeListener, KeyListener {
	/**
	 * Static and assigned in the constructor, so getFrame returns null until an instance exists,
	 * and each new instance replaces it.
	 */
	protected static DesignerFrame designerFrame;
	/**
	 * Changed by stateChanged when a tab is selected, and switched for a moment by delete, which
	 * restores it afterwards.
	 */
	protected static DrawingPanel currentDrawingPanel;
	protected DrawingListener drawingListener;
	protected TreeAdapter treeAdapter;
	protected ServerMediator serverMediator;
	protected DesignerMenuListener menuListener;

	/**
	 * Private to the designer, not the system clipboard; created in initClipManager and null
	 * before that.
	 */
	private static Clipboard designerClipboard;
	private static ClipViewer myClipManager;
	private static LoginDialogAdapter loginDialogAdapter;

	/**
	 * Starts as the key prefix used by loadLookAndFeel to build property keys; loadLookAndFeel
	 * then replaces it with the resolved class name, which setPLAF installs and saveLookAndFeel
	 * stores.
	 */
	private static String S_LOOK_AND_FEEL = "LOOK_AND_FEEL_";
	private static String S_LOOK_AND_FEEL_CHOICE;
	private static String[] S_LOOK_AND_FEEL_SET;
	private static String[] S_LOOK_AND_FEEL_COUNT;
	/**
	 * Drag state is static so the drag source and drop targets see the same values;
	 * setDragInProgress sets the flag and the payload together.
	 */
	private static boolean dragInProgress = false;
	private static Transferable currentDraggable = null;
	private static boolean isDropTargetAccepted = false;
	protected FileHistoryManager fileHistoryMngr;
	/**
	 * Path set once in the constructor and used both to load the history there and to save it in
	 * saveConfigurations.
	 */
	private String historyFile = null;

	// keys for properties for show-at-startup for ProcessTree and
	// GraphicLooksPanel:
	private static final String KEY_SHOW_PROCESSTREE = "processTreePanel.shouldInitiallyShow";
	/**
	 * Both keys live in Utils.graphicsConfig; initTools reads them at startup and
	 * saveConfigurations writes them back.
	 */
	private static final String KEY_SHOW_GRAPHICS_COMPONENT = "graphicLooksComponent.shouldInitiallyShow";

	// -- graphical Look&Feel params etc --
	public static ColorPickerPopup theColorPopupWindow = new ColorPickerPopup(Color.BLACK);

	public static LineWeightPopup theLineWeightPopup = new LineWeightPopup();

	/**
	 * Holds one entry per registered workflow mediator; a HashSet ignores a second add of the same
	 * mediator, and its iteration order is not fixed.
	 */
	private HashSet set_drawingMediator = new HashSet();

	// action choices labels for graphicsLooksComponent toolbar
	public static final String ACTION_SWITCH_GLC_TO_TOOLBAR = "switchToToolbar";
	/**
	 * These command strings are matched against ActionEvent commands in actionPerformed.
	 */
	public static final String ACTION_TOGGLE_GLC_VISIBILITY = "toggleGraphicLooksPanel";
	public static final String ACTION_TOGGLE_CM_VISIBILITY = "clipManager.show";
	public static final String ACTION_CLEAR_HISTORY = "history.clear";
	/**
	 * Stores the graphic looks component's mode as an integer string; see initTools for how
	 * missing or bad values are handled.
	 */
	private static final String KEY_GRAPHICS_COMPONENT_MODE = "graphicLooksComponent.mode";

	// constructor
	public DesignerFrameListener() {
		super();

		// Runs before any component is built, so the icons, figure colours, drawing UI settings
		// and look and feel are all in place when the frame is created.
		setPLAF();

		// Capacity defaults to 4 when the property is missing or not a number: "10" gives 10,
		// while "ten" gives 4.
		int capacity = 4;
		String strCapacity = Utils.config.getProperty("recentFilesHistory.capacity", "4");
		try {
			capacity = Integer.parseInt(strCapacity);
		} catch (NumberFormatException e) {
			capacity = 4;
		}
		fileHistoryMngr = new FileHistoryManager(capacity);
		// With no configured path, the history file is recentFiles.txt in the conf folder under
		// the designer home.
		this.historyFile = Utils.config.getProperty("recentFilesHistory", ProcessMediator.getDesignerHome() + java.io.File.separator + "conf" + java.io.File.separator + "recentFiles.txt");
		fileHistoryMngr.loadHistory(historyFile);

		// the menu listener has to exist before the designer frame builds its menu bar
		menuListener = new DesignerMenuListener(this);

		// This assignment fills the static frame; the listeners created below and initTools depend
		// on it.
		designerFrame = new DesignerFrame(this, menuListener);

		// Called only after the frame exists, since the menu listener's other listeners are set up
		// against the built frame.
		menuListener.initOtherListeners();

		// Fills the recent-files menu with the history loaded above.
		designerFrame.refreshFileHistoryMenu(fileHistoryMngr);

		drawingListener = new DrawingListener(this);
		treeAdapter = new TreeAdapter(this);
		serverMediator = new ServerMediator();

		// Must follow frame creation: initTools gives the frame to the clip manager and sets the
		// frame's panel visibility.
		initTools();

	}// end DesignerFrameListener constructor

	/**
	 * Creates the designer clipboard and the clip manager, whose saved clips are then loaded from
	 * file; getLocalClipboard and getClipViewer return null until this runs.
	 */
	public void initClipManager() {
		// Create clipboard
		designerClipboard = new Clipboard("designer_clipboard");

		// Create Clip Manager that ends up assigning the
		// myClipViewer
		myClipManager = new ClipManager(designerFrame, "", false);

		// Loads the saved clips.
		myClipManager.loadFromFile();
	}// end initClipManager

	public static DesignerFrame getFrame() {
		return designerFrame;
	} // end getFrame

	public ServerMediator getServerMediator() {
		return serverMediator;
	} // end getServerMediator

	public ProcessTree getTree() {
		return designerFrame.getTree();
	} // end getTree

	public void setTree(ProcessTree tree) {
		designerFrame.setTree(tree);
	} // end setTree

	/**
	 * Static so that code without a reference to this listener can set the active panel.
	 */
	public static void setCurrentDrawingPanel(DrawingPanel currentDrawingPanel) {
		DesignerFrameListener.currentDrawingPanel = currentDrawingPanel;
	} // end setCurrentDrawingPanel

	public static DrawingPanel getCurrentDrawingPanel() {
		return currentDrawingPanel;
	} // end getCurrentDrawingPanel

	/**
	 * The cast assumes the selected tab is a DrawingPanel.
	 */
	public DrawingPanel getSelectedTabDrawingPanel() {
		return (DrawingPanel) designerFrame.getSelectedTab();

	} // end getSelectedTabDrawingPanel

	/**
	 * Adds a blank drawing tab named after its mediator's title and selects it; the name also
	 * serves as its source file until it is saved.
	 */
	public void createNewDrawingPanel() {
		DrawingPanel drawingPanel = DrawingFactory.createNewDrawingPanel(this, drawingListener, treeAdapter);
		designerFrame.addDrawingPanel(drawingPanel.getDrawingMediator().getTitle(), drawingPanel);
		drawingPanel.setSourceFile(drawingPanel.getDrawingMediator().getTitle()); // named like the tab until saved, as changeTabTitle does
		drawingPanel.setShouldSave(false); // it's not dirty yet; we don't need to ask
		// to save later.
		designerFrame.setSelectedTab(drawingPanel);
	} // end createNewDrawingPanel

	/**
	 * Builds a tab from process XML; if any step fails, the stack trace is shown in an error
	 * dialog, the panel is removed if it was created, and the error is logged.
	 */
	public void createNewDrawingPanel(String xml, boolean useIds) {
		DrawingPanel drawingPanel = null;
		try {
			drawingPanel = DrawingFactory.createNewDrawingPanel(this, drawingListener, treeAdapter, xml, useIds);
			designerFrame.addDrawingPanel(drawingPanel.getDrawingMediator().getTitle(), drawingPanel);
			// The new tab is marked dirty only when the XML loader reports that loading requires a
			// save.
			drawingPanel.setShouldSave(XMLDrawingManager.isLoadingRequiresSaving());
			designerFrame.setSelectedTab(drawingPanel);
			// Names the tab after the root process of the current tree.
			changeTabTitle(this.getTree().getRootProcess().getLabel());
		} catch (Exception e) {
			ErrorDialog errorDialog = new ErrorDialog(designerFrame, true);
			errorDialog.setMessage(DesignerMsg.getMessage("InternalErrorLoadingProcess_txt"));
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			errorDialog.setDetails(sw.toString());
			errorDialog.show();
			// drawingPanel is still null when the factory itself threw, so only a panel that was
			// created is removed.
			if (drawingPanel != null) {
				designerFrame.removeDrawingPanel(drawingPanel);
			}
			Designer.logger.error(DesignerMsg.getMessage("InternalErrorLoadingProcess_txt"), e);
		}
	} // end createNewDrawingPanel

	/**
	 * Sets the title on the selected tab, its mediator and the window. The source file is replaced
	 * only when blank: with no source file and title "Order", the window shows APP_NAME - Order,
	 * while a tab with source "order.xml" keeps showing order.xml.
	 */
	public void changeTabTitle(String newTitle) {

		designerFrame.changeTabTitle(newTitle);

		DrawingPanel drawingPanel = getSelectedTabDrawingPanel();
		drawingPanel.getDrawingMediator().setTitle(newTitle);

		String sourceFile = drawingPanel.getSourceFile();
		if (sourceFile == null || sourceFile.trim().length() == 0) {
			drawingPanel.setSourceFile(newTitle);
		}
		designerFrame.setTitle(DesignerFrame.APP_NAME + " - " + drawingPanel.getSourceFile());
	} // end changeTabTitle

	/**
	 * Renames the selected tab's process to title. References to its old label path in field set
	 * templates, instance names and operands are rewritten first, and then the tab is marked
	 * dirty.
	 */
	public void updateDrawing(String title) {

		DefaultMutableTreeNode node = getSelectedTabDrawingPanel().getProcessMediator().getProcessNode();
		com.torrovo.nxj.bpm.engine.processMediation.Process process = (com.torrovo.nxj.bpm.engine.processMediation.Process) node.getUserObject();
		// Saving under the same label only clears the new flag; no references change.
		if (process.getLabel().compareTo(title) == 0) {
			// if the same file has been saved just turn off isNew and return...
			getSelectedTabDrawingPanel().getDrawingMediator().setIsNew(false);
			return;
		}

		// get the process mediation map now for conditions
		Map processMediationMap = DesignerGlobals.getProcessTree().getDrawingMediator().getProcessMediationMap();

		// For unsaved workflows, need to update field set templates, and unsaved
		// workflow conditions that reference the old process.
		ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper(processMediationMap);
		// Stays null if the process id can't be mapped; a message is printed and the rename steps
		// below still run with a null old path.
		String oldProcessLabelPath = null;
		try {
			oldProcessLabelPath = mapper.getLabelPath(process.getId()).getPath();
		} catch (IdentifierMappingException e) {
			String msg = DesignerMsg.getMessage("OperandsValidationError_fmt", new Object[] { title });
			System.out.println(msg);

		}

		// These steps run before setLabel, while the process still carries its old label, and use
		// the old path computed above.
		DesignerProcess.renameOperandLabelPathReferencesFromFieldSetTemplates(DesignerGlobals.getProcessTree().getRootProcess(), processMediationMap, oldProcessLabelPath, title);
		// Also from process instance names.
		DesignerProcess.renameOperandLabelPathReferenceFromInstanceName(DesignerGlobals.getProcessTree().getRootProcess(), processMediationMap, oldProcessLabelPath, title);

		// check for operands in this workflow that have unsaved changes.
		DesignerProcess.validateOperandReferences(process, processMediationMap, DesignerProcess.OPERATION_RENAME_PROCESS, oldProcessLabelPath, title);

		// The label changes only after all references have been rewritten and validated.
		process.setLabel(title);

		this.getSelectedTabDrawingPanel().setShouldSave(true);

		// FIRST- GET the tree reference
		ProcessTree processTree = this.getTree();

		TreePopupListener tpl;
		tpl = (TreePopupListener) this.getTreeAdapter().getPopupActionListener();

		processTree.getDrawingMediator().getDrawingPanelMap().values().iterator();

		// Checks policy parameters across the whole root process tree after the rename.
		ProcessMediation.validatePolicyParameters(true, this.getTree().getRootProcess(), processTree);

		// nodeChanged makes the tree model redraw the renamed node.
		node.setUserObject(process);
		((DefaultTreeModel) this.getTree().getModel()).nodeChanged(node);

		this.changeTabTitle(title);

		// the drawing has been saved, so it is no longer new
		getSelectedTabDrawingPanel().getDrawingMediator().setIsNew(false);

	} // end updateDrawing

	/**
	 * Closes the selected tab; a subprocess tab (its process has a parent) uses the two-argument
	 * removal with false, and a top-level one uses the default removal.
	 */
	public void closeDrawing() {

		DrawingPanel dpToClose = this.getSelectedTabDrawingPanel();
		DrawingMediator drawingMediator = dpToClose.getDrawingMediator();
		// We should only prompt to save IF it's a top-level process, i.e. no parent.
		if (drawingMediator.getProcessFromMap(dpToClose).getParent() != null) {
			designerFrame.removeDrawingPanel(dpToClose, false);
		} else {
			designerFrame.removeDrawingPanel(dpToClose);
		}

	} // end closeDrawing

	public DrawingListener getDrawingListener() {
		return drawingListener;
	} // end getDrawingListener

	public TreeAdapter getTreeAdapter() {
		return treeAdapter;
	} // end getTreeAdapter

	protected void initTools() {

		initClipManager();

		Properties config = Utils.graphicsConfig;

		// A missing key defaults to "true"; Boolean.valueOf gives false for any value other than
		// "true" in any case, so "yes" hides the panel.
		String value = config.getProperty(KEY_SHOW_PROCESSTREE, "true");
		designerFrame.setProcessTreeVisibleNextTime(Boolean.valueOf(value));
		value = config.getProperty(KEY_SHOW_GRAPHICS_COMPONENT, "true");
		designerFrame.setGraphicLooksComponentVisibleNextTime(Boolean.valueOf(value));

		// A missing mode gives 0 and an unparseable one gives 1: "2" yields 2, no key yields 0,
		// "x" yields 1.
		value = config.getProperty(KEY_GRAPHICS_COMPONENT_MODE);
		int mode = 1;
		try {
			mode = (value == null) ? 0 : Integer.parseInt(value);
		} catch (Exception e) {
			mode = 1;
		}

		// hide the component while switching its mode
		designerFrame.setGraphicLooksPanelVisible(false);
		DesignerFrame.getGraphicLooksComponent().switchMode(mode);
		// then set it to its proper visible state
		designerFrame.setGraphicLooksPanelVisible(true, true);

		// since no object is selected yet...
		((GraphicLooksPanel) DesignerFrame.getGraphicLooksComponent()).setImageControlsEnabled(false);

	}// end initTools

	/**
	 * Method for responding to a change in state of the JTabbedPane.
	 */
	public void stateChanged(ChangeEvent e) {
		// When the last tab closes, the selected component is null, so the current panel and the
		// tree are both cleared.
		JTabbedPane source = (JTabbedPane) e.getSource();
		DrawingPanel drawingPanel = (DrawingPanel) source.getSelectedComponent();

		setCurrentDrawingPanel(drawingPanel);
		if (drawingPanel != null) {
			designerFrame.setTree(drawingPanel.getDrawingMediator().getProcessTree());
		} else {
			designerFrame.setTree(null);
		}

	} // end stateChanged

    /**
     * Handles the clip manager toggle, history clearing and the graphic looks panel toggle; the
     * toolbar switch command does nothing.
     */
    public void actionPerformed(ActionEvent e) {

	String actionCmd = e.getActionCommand();

	// The clip manager is toggled as a dialog, and the View menu is refreshed to show its new
	// state.
	if (actionCmd.compareTo(ACTION_TOGGLE_CM_VISIBILITY) == 0) {
	    ((JDialog) myClipManager).setVisible(!((JDialog) myClipManager).isVisible());

	    getFrame().updateViewMenu();

	} else if (actionCmd.compareTo(ACTION_CLEAR_HISTORY) == 0) {
	    this.clearFileHistory();

	} else if (actionCmd.equals(ACTION_TOGGLE_GLC_VISIBILITY)) {

	    Component component = (Component) DesignerFrame.getGraphicLooksComponent();

	    // isShowing is false while any ancestor is hidden, so the toggle follows what is actually
	    // on screen; the choice is also kept for the next launch.
	    boolean shouldShow = !component.isShowing();
	    getFrame().setGraphicLooksComponentVisibleNextTime(shouldShow);
	    getFrame().setGraphicLooksPanelVisible(shouldShow);

	    // update the menu from here, since disabled menus won't do it
	    getFrame().updateViewMenu();

	} else if (actionCmd.equals(ACTION_SWITCH_GLC_TO_TOOLBAR)) {
	}

    }// end actionPerformed

	/**
	 * Events already consumed by another listener are ignored; the only response is a console line
	 * for the L key.
	 */
	public void keyPressed(KeyEvent e) {

		if (e.isConsumed())
			return;

		char c = e.getKeyChar();
		int code = e.getKeyCode();
		int modifiers = e.getModifiers();

		if (c == 'L')
			System.out.println("DESIGNERFRAME: press L");
	}

	/**
	 * Consumed events are ignored, and any key other than Delete returns at once.
	 */
	public void keyReleased(KeyEvent e) {

		if (e.isConsumed())
			return;

		int code = e.getKeyCode();
		if (code != KeyEvent.VK_DELETE)
			return;
		char c = e.getKeyChar();
		int modifiers = e.getModifiers();

		if (code == KeyEvent.VK_T && (modifiers & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK) {
			
			getTree().requestFocus();
			System.out.println("DESIGNERFRAME: tree focused");
		} else if (code == KeyEvent.VK_L && (modifiers & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK) {
		} else if (code == KeyEvent.VK_D && (modifiers & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK) {
			DesignerGlobals.curEditor().getJComponent().requestFocus();
			System.out.println("DESIGNERFRAME: drawingPanel focused");
		}

		// Consuming the Delete release stops later listeners from acting on it.
		e.consume();
	} // end keyReleased

	public void keyTyped(KeyEvent e) {

	}

	/**
	 * An IOException while loading the graphics settings is ignored, and loading continues with
	 * what is already in Utils.graphicsConfig. The look and feel is set only when it differs from
	 * the current one; if setting it fails, Metal is tried, and a failure there is ignored.
	 */
	private void setPLAF() {

		// load the look and feel
		try {
			Utils.loadGraphicsConfig();
		} catch (IOException e) {
		}

		ProcessTree.loadTreeIcons(Utils.graphicsConfig);
		DesignerBaseFig.loadFigColors(Utils.graphicsConfig);
		DrawingPanel.loadUI(Utils.graphicsConfig);
		loadLookAndFeel(Utils.graphicsConfig);

		String currentLAF = UIManager.getLookAndFeel().getClass().getName();

		if (!currentLAF.equals(S_LOOK_AND_FEEL)) {
			try {
				UIManager.setLookAndFeel(S_LOOK_AND_FEEL);
			} catch (Exception e) {
				try {
					S_LOOK_AND_FEEL = "javax.swing.plaf.metal.MetalLookAndFeel";
					UIManager.setLookAndFeel(S_LOOK_AND_FEEL);
				} catch (Exception lfe) {
				}
			}
		}// end if != default

	}// end setPLAF

	/**
	 * Loads the chosen look and feel class name from the given configuration.
	 */
	public static void loadLookAndFeel(Properties config) {

	    // Returned when the settings give no usable choice.
	    String chosenLF = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel"; // -- default

		// Example: with LOOK_AND_FEEL_COUNT=3 and CHOICE=5, key LOOK_AND_FEEL_5 is missing, so the
		// loop counts down from 3 and stops at LOOK_AND_FEEL_2 if present. If no key is found, it
		// ends at LOOK_AND_FEEL_-1 and the default applies. S_LOOK_AND_FEEL must still hold the
		// key prefix here.
		String choiceCount = config.getProperty("LOOK_AND_FEEL_COUNT", null);
		String choiceIndex = config.getProperty("LOOK_AND_FEEL_CHOICE", "0");

		int choiceNum;
		try {
			if (choiceCount == null)
				choiceNum = -1;
			else {
				choiceNum = Integer.parseInt(choiceCount);
				chosenLF = S_LOOK_AND_FEEL + String.valueOf(choiceIndex);
				// find a valid LF
				while (!config.containsKey(chosenLF) && choiceNum >= 0) {
					choiceNum--;
					chosenLF = S_LOOK_AND_FEEL + String.valueOf(choiceNum);
				}
			}
		} catch (NumberFormatException nfe) {
			// If COUNT is not a number, the bare prefix itself is used as the key.
			choiceNum = -1;
			chosenLF = S_LOOK_AND_FEEL;
		}

		// The chosen key is looked up; a missing key falls back to the Windows look and feel class
		// name.
		S_LOOK_AND_FEEL = config.getProperty(chosenLF, "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		
	}// end loadLookAndFeel

	/**
	 * Only slot 0 is written; the count and choice keys are left unchanged.
	 */
	public static void saveLookAndFeel(Properties config) {
		config.setProperty("LOOK_AND_FEEL_0", S_LOOK_AND_FEEL);
	}// end saveLookAndFeel

	public static Clipboard getLocalClipboard() {
		return designerClipboard;
	} // - end getLocalClipboard

	public static ClipViewer getClipViewer() {
		return myClipManager;
	} // end getClipViewer

	/**
	 * Deletes a tree node or figure without asking. It switches the current panel and tree to
	 * those of the transferable, dispatches on the node's user object type, updates conditions on
	 * the tree that was active before, and then restores the prior panel and tree.
	 */
	public void delete(DesignerTransferable transferable) {
		// it's either a fig (delete fig from GUI) or a node (select and
		// delete)
		ProcessTree tree = transferable.getProcessTree();
		Object obj = transferable.getOriginalSelectedData();
		if (tree != null) {// for Transferable formatted tree or fig
			if (obj == null)
				return;// if there is nothing selected

			ProcessTree oldTree = this.getTree();
			DrawingPanel dpOrig = this.getCurrentDrawingPanel();

			// The panel for the tree's root node becomes current, so the delete calls act on the
			// right drawing.
			DrawingPanel dp = tree.getDrawingMediator().getFromDrawingPanelMap(tree.getRootNode());
			this.setCurrentDrawingPanel(dp);

			if (obj instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) obj;
				this.setTree(tree);

				TreePopupListener tpListener = (TreePopupListener) this.getTreeAdapter().getPopupActionListener();
				if (treeNode.getUserObject() instanceof Operand)
					tpListener.deleteOperand(false, treeNode);
				else if (treeNode.getUserObject() instanceof Status)
					tpListener.deleteStatus(false, treeNode);
				else if (treeNode.getUserObject() instanceof Policy)
					tpListener.deletePolicy(false, treeNode);
				else if (treeNode.getUserObject() instanceof ACE)
					tpListener.deleteACE(false, treeNode);
				else if (treeNode.getUserObject() instanceof com.torrovo.nxj.bpm.engine.processMediation.Process) {
					tpListener.deleteProcess(false, treeNode);
				}
			} else if (obj instanceof DesignerBaseFig) {
				DesignerBaseFig fig = (DesignerBaseFig) obj;
				fig.delete(false);// boolean confirm==false
			}
			// Conditions are refreshed against the tree and panel that were active before the
			// switch.
			DrawingMediator drawingMediator = oldTree.getDrawingMediator();
			drawingMediator.getConditionAdapter().updateAllConditions(dpOrig.getProcessMediator(), oldTree.getRootProcess(), drawingMediator);
			this.setTree(oldTree);
			this.setCurrentDrawingPanel(dpOrig);

		} else if (tree == null && obj != null && obj instanceof DesignerTransferable) {
			// tree node copy and paste is not handled here
		}
	}

	// -- drag&drop support --
	public static void setDragInProgress(boolean isDragging, Transferable draggable) {
		// Sets the flag and payload together, so getCurrentDraggable matches getDragInProgress.
		dragInProgress = isDragging;
		currentDraggable = draggable;

	}// end setDragInProgress

	public static boolean getDragInProgress() {
		return dragInProgress;
	}

	public static Transferable getCurrentDraggable() {
		return currentDraggable;
	}// end getCurrentDraggable

	public static void setIsDropTargetAccepted(boolean accept) {
		isDropTargetAccepted = accept;
	}// end setIsDropTargetAccepted

	public static boolean getIsDropTargetAccepted() {
		return isDropTargetAccepted;
	}

	/**
	 * Empties the history and then rebuilds the menu so it shows the empty list.
	 */
	private void clearFileHistory() {
		// call clearHistory and then refreshFileHistoryMenu
		fileHistoryMngr.clearHistory();
		designerFrame.refreshFileHistoryMenu(fileHistoryMngr);
	}// end clearFileHistory

	/**
	 * All properties are set before saveGraphicsConfig, so the visibility flags and mode are saved
	 * with the file. The clip data and viewer settings are saved first, then the history.
	 */
	public void saveConfigurations() {

		this.getClipViewer().getDataModel().writeToFile();
		this.getClipViewer().saveViewerConfig();

		fileHistoryMngr.saveHistory(this.historyFile);

		Properties config = Utils.graphicsConfig;

		// now, the presence or absence of components that can be switched is
		// remembered only between launches, not within a launch.
		config.setProperty(KEY_SHOW_PROCESSTREE, String.valueOf(designerFrame.isProcessTreeVisibleNextTime()));
		config.setProperty(KEY_SHOW_GRAPHICS_COMPONENT, String.valueOf(designerFrame.isGraphicLooksComponentVisibleNextTime()));
		// graphics component's mode: must remember it between launches:
		config.setProperty(KEY_GRAPHICS_COMPONENT_MODE, String.valueOf(DesignerFrame.getGraphicLooksComponent().getCurrentMode()));

		Utils.saveGraphicsConfig();

	}// end saveConfigurations

	public FileHistoryManager getFileHistoryManager() {
		return fileHistoryMngr;
	}// end getFileHistoryManager

	/**
	 * Add reference to a new uniquely named drawingMediator
	 * 
	 * @param drawingMediator
	 */
	public void addToDrawingMediatorList(DrawingMediator drawingMediator) {
		// Adding the same mediator again has no effect because the set ignores duplicates.
		set_drawingMediator.add(drawingMediator);
	}// end addToDrawingMediatorList

	/**
	 * Return all parent workflow tabs, or null if no workflow is registered.
	 */
	public Component[] getAllParentDrawingPanels() {

		// Returns null, not an empty array, when no workflow is registered.
		int size = set_drawingMediator.size();
		if (size == 0)
			return null;

		// The array is sized to the set, but mediators with no panel for their root node leave
		// trailing nulls: with 3 mediators and one missing panel, the result is [panel, panel,
		// null].
		Component[] components = new Component[size];
		int i = 0;
		for (Iterator iter = set_drawingMediator.iterator(); iter.hasNext();) {
			DrawingMediator drawingMediator = (DrawingMediator) iter.next();
			// get all existing drawing panels
			DefaultMutableTreeNode rootNode = drawingMediator.getProcessTree().getRootNode();
			DrawingPanel dp = (DrawingPanel) drawingMediator.getDrawingPanelMap().get(rootNode);
			if (dp != null)
				components[i++] = dp;
		}

		return components;

	}// end getAllParentDrawingPanels

	/**
	 * Remove any and all references to this workflow and its resources
	 * 
	 * @param drawingMediator
	 */
	public void closeWorkflow(DrawingMediator drawingMediator) {
		// Hides the workflow's tree, clears the process mediation map returned by the mediator,
		// and removes the mediator from the registered set.
		ProcessTree myProcessTree = drawingMediator.getProcessTree();
		myProcessTree.setVisible(false);

		Map processMediationMap = drawingMediator.getProcessMediationMap();
		processMediationMap.clear();
		processMediationMap = null;
		set_drawingMediator.remove(drawingMediator);
		drawingMediator = null;

	}// end closeWorkflow

	/**
	 * Although these are instance methods, they write and read a static field, so every instance
	 * sees the same adapter.
	 */
	public void setLoginDialogAdapter(LoginDialogAdapter adapter) {
		DesignerFrameListener.loginDialogAdapter = adapter;
	}// end setLoginDialogAdapter

	public LoginDialogAdapter getLoginDialogAdapter() {
		return DesignerFrameListener.loginDialogAdapter;
	}

	public DesignerMenuListener getDesignerMenuListener() {
		return this.menuListener;
	}

}// end DesignerFrameListener class
