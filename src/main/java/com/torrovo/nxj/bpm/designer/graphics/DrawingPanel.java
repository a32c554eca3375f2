package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.ProcessMediator;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerBaseEdge;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerEditor;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigActivityTerminator;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessNodeLine;
import com.torrovo.nxj.bpm.designer.drawing.listeners.DesignerGraphSelectionListener;
import com.torrovo.nxj.bpm.designer.drawing.nodes.StartNode;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.processViewer.graphics.DrawingNavigator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.util.ResourceLoader;

/**
 * The component of one drawing tab of the designer. It holds the
 * <code>DesignerEditor</code> of one process drawing together with its
 * graph model, the <code>ProcessMediator</code> of the drawing, the file the
 * drawing was loaded from / saved to, the "needs saving" flag and the tree
 * of subprocess drawings: every subprocess that has its own drawing gets a
 * child <code>DrawingPanel</code> whose parent is this panel.
 * <p>
 * The editor paints on an inner pane which sits in a scroll pane; the lower
 * right corner of the scroll pane holds the button of the drawing panner.
 */
public class DrawingPanel extends JPanel {

	/** The key of graphics.properties telling whether the grid is shown ("true"/"false"). */
	public static final String KEY_DISPLAY_GRID = "drawingPanel.displayGrid";
	/** The key of graphics.properties holding the background colour ("r g b"). */
	public static final String KEY_BACKGROUNDCOLOR = "drawingPanel.backgroundColor";
	/** The key of graphics.properties holding the grid colour ("r g b"). */
	public static final String KEY_GRIDCOLOR = "drawingPanel.gridColor";

	// background colors
	public static boolean DISPLAY_GRID = false;
	public static Color BACKGROUNDCOLOR = Color.white;
	public static Color GRIDCOLOR = Color.lightGray;
	private static final Color FOCUSED_HANDLEBOX_COLOR = new Color(0, 82, 164);
	private static final Color UNFOCUSED_HANDLEBOX_COLOR = new Color(157, 167, 157);

	protected static Dimension _defaultSize = new Dimension(2400, 2400);

	/** The zoom toolbar of the frame; it is told which panel is shown. */
	private static ZoomToolbar zoomToolbar = null;

	private static DrawingNavigator navigator = null;

	protected DesignerEditor _editor;
	protected JScrollPane _scroll;
	private GraphModel graphModel;
	private DrawingPanelInternalPane _drawingPane;

	private DesignerFrameListener designerFrameListener;
	private ProcessMediator processMediator;
	private DrawingMediator drawingMediator;

	/**
	 * The file the drawing was loaded from or last saved to (null when the
	 * drawing has never been saved). Public because it is read directly when
	 * looking for a file that is already open.
	 */
	public String sourceFile = null;

	/** Only meaningful on a root panel, see {@link #setShouldSave(boolean)}. */
	private boolean shouldSave = false;

	private DrawingPanel parentDrawingPanel = null;
	/** process tree node -> DrawingPanel of the subprocess drawings, in creation order */
	private Map subprocessDrawingPanels = new LinkedHashMap();

	/** the zoom shown in the zoom toolbar while this panel is shown */
	private String currentZoomFactor = "100%";

	/** the next free id for an activity terminator of this drawing */
	private int nextActivityTerminatorId = 0;

	/**
	 * Creates the panel of a process drawing: its graph model, its editor,
	 * the drawing component and finally its process mediator.
	 *
	 * @param listener the frame listener of the designer
	 * @param isNew true for a fresh drawing, false for a drawing being loaded
	 *        (callers set the saving flag themselves afterwards)
	 */
	public DrawingPanel(DesignerFrameListener listener, boolean isNew) {
		this.designerFrameListener = listener;

		graphModel = new DesignerDefaultGraphModel();
		_editor = new DesignerEditor(graphModel, null);
		initComponents();
		processMediator = new ProcessMediator(this);
		// a loaded drawing gets its start figure from the loader; a new one gets it here
		if (isNew) {
			_editor.add(new StartNode().getStartFig());
		}

		// a new drawing is dirty only once something is drawn on it
		shouldSave = false;
	}

	private void initComponents() {
		_drawingPane = new DrawingPanelInternalPane(_editor);
		_editor.setJComponent(_drawingPane);
		setDrawingSize(getDefaultSize());

		_scroll = new JScrollPane(_drawingPane);
		_scroll.setBorder(null);
		// increase the scroll increment
		_scroll.getHorizontalScrollBar().setUnitIncrement(25);
		_scroll.getVerticalScrollBar().setUnitIncrement(25);

		JButton btn_navigator = new JButton();
		btn_navigator.setPreferredSize(new Dimension(10, 10));
		btn_navigator.setIcon(ResourceLoader.lookupIconResource("panner"));
		btn_navigator.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showDrawingNavigator();
			}
		});
		_scroll.setCorner(JScrollPane.LOWER_RIGHT_CORNER, btn_navigator);

		setLayout(new BorderLayout());
		add(_scroll, BorderLayout.CENTER);

		_editor.getSelectionManager().addGraphSelectionListener(new DesignerGraphSelectionListener());

		// the shown tab is the one the zoom toolbar and the global editor work on
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				panelShown();
			}
		});
	}

	/**
	 * Called when this panel becomes the visible tab: points the zoom toolbar
	 * and the global current editor at this drawing.
	 */
	private void panelShown() {
		DesignerGlobals.curEditor(_editor);
		if (zoomToolbar != null) {
			zoomToolbar.setCurrentDrawingPane(this);
			zoomToolbar.setZoomFactor(currentZoomFactor);
		}
	}

	/**
	 * Reads the look of the drawing panels (grid on or off, background and
	 * grid colours) from the graphics configuration. Missing or malformed
	 * values keep the defaults.
	 */
	public static void loadUI(Properties graphicsConfig) {
		if (graphicsConfig == null) {
			return;
		}
		String value = graphicsConfig.getProperty(KEY_DISPLAY_GRID);
		if (value != null) {
			DISPLAY_GRID = Boolean.valueOf(value.trim()).booleanValue();
		}
		BACKGROUNDCOLOR = readColor(graphicsConfig, KEY_BACKGROUNDCOLOR, BACKGROUNDCOLOR);
		GRIDCOLOR = readColor(graphicsConfig, KEY_GRIDCOLOR, GRIDCOLOR);
	}

	private static Color readColor(Properties config, String key, Color defaultColor) {
		String value = config.getProperty(key);
		if (value == null || value.trim().length() == 0) {
			return defaultColor;
		}
		try {
			return Utils.makeColorFromString(value);
		} catch (RuntimeException e) {
			// not three numbers
			return defaultColor;
		}
	}

	/**
	 * Sets the zoom toolbar of the frame (once, when the frame is built).
	 */
	public static void setZoomToolbar(ZoomToolbar toolbar) {
		zoomToolbar = toolbar;
	}

	/**
	 * Remembers the zoom (the text of the zoom combo) this panel is shown
	 * with, so that it is shown again when the panel becomes visible.
	 */
	public void setCurrentZoomFactor(String comboText) {
		if (comboText != null) {
			currentZoomFactor = comboText;
		}
	}

	public Dimension getDefaultSize() {
		return _defaultSize;
	}

	public void setDrawingSize(int width, int height) {
		setDrawingSize(new Dimension(width, height));
	}

	/**
	 * Sets the size of the drawing area (the scrolled component).
	 */
	public void setDrawingSize(Dimension dim) {
		_drawingPane.setPreferredSize(dim);
		_drawingPane.revalidate();
		_drawingPane.repaint();
	}

	// places the navigator at the lower right corner of the scroll pane
	private void showDrawingNavigator() {
		if (navigator == null) {
			navigator = new DrawingNavigator(_editor);
		}
		int w = navigator.getSize().width;
		int h = navigator.getSize().height;
		Point scrollPaneLocation = _scroll.getLocationOnScreen();
		navigator.setLocation(scrollPaneLocation.x + _scroll.getSize().width - w,
			scrollPaneLocation.y + _scroll.getSize().height - h);
		navigator.createSmallImage(_editor);
		navigator.setVisible(true);
	}

	public DesignerEditor getEditor() {
		return _editor;
	}

	public GraphModel getGraphModel() {
		return graphModel;
	}

	public ProcessMediator getProcessMediator() {
		return processMediator;
	}

	public DrawingMediator getDrawingMediator() {
		return drawingMediator;
	}

	public void setDrawingMediator(DrawingMediator drawingMediator) {
		this.drawingMediator = drawingMediator;
	}

	public DesignerFrameListener getDesignerFrameListener() {
		return designerFrameListener;
	}

	// ---------------------------------------------------------------- saving

	/**
	 * Sets whether the drawing has unsaved changes. A workflow is saved as a
	 * whole from its root drawing, so the flag is kept by the root panel:
	 * a change in a subprocess drawing marks the root.
	 */
	public void setShouldSave(boolean flag) {
		getRootDrawingPanel().shouldSave = flag;
	}

	/**
	 * @return true when the workflow this drawing belongs to has unsaved changes.
	 */
	public boolean isSavingRequired() {
		return getRootDrawingPanel().shouldSave;
	}

	public String getSourceFile() {
		return sourceFile;
	}

	public void setSourceFile(String sourceFile) {
		this.sourceFile = sourceFile;
	}

	// ---------------------------------------------------------------- titles

	/**
	 * @return the tab title of this drawing.
	 */
	public String getTitle() {
		return getName();
	}

	/**
	 * @param shortTitle true for the name of the drawing's process only,
	 *        false for the full tab title (which is prefixed with the names of
	 *        the parent processes for a subprocess drawing)
	 */
	public String getTitle(boolean shortTitle) {
		String title = getName();
		if (!shortTitle) {
			return title;
		}
		if (processMediator != null && processMediator.getProcessNode() != null) {
			Object userObject = processMediator.getProcessNode().getUserObject();
			if (userObject instanceof Process && ((Process) userObject).getLabel() != null) {
				return ((Process) userObject).getLabel();
			}
		}
		if (title != null) {
			String separator = Utils.config.getProperty("tabs.title.separator", ":");
			int index = title.lastIndexOf(separator);
			if (index >= 0) {
				title = title.substring(index + separator.length());
			}
		}
		return title;
	}

	// ---------------------------------------------------------- sub drawings

	public void setParentDrawingPanel(DrawingPanel parent) {
		this.parentDrawingPanel = parent;
	}

	/**
	 * @return the drawing of the parent process, null for a root drawing.
	 */
	public DrawingPanel getParentDrawingPanel() {
		return parentDrawingPanel;
	}

	/**
	 * @return the drawing of the root process of the workflow (this panel
	 *         for a root drawing).
	 */
	public DrawingPanel getRootDrawingPanel() {
		DrawingPanel root = this;
		while (root.parentDrawingPanel != null) {
			root = root.parentDrawingPanel;
		}
		return root;
	}

	public void addSubprocessDrawingPanel(DefaultMutableTreeNode processNode, DrawingPanel drawingPanel) {
		subprocessDrawingPanels.put(processNode, drawingPanel);
	}

	/**
	 * Finds the drawing of the subprocess of the given tree node among the
	 * subprocess drawings of this panel and of their own subprocess drawings.
	 *
	 * @return the drawing, or null when the subprocess has none
	 */
	public DrawingPanel getSubprocessDrawingPanel(DefaultMutableTreeNode processNode) {
		DrawingPanel found = (DrawingPanel) subprocessDrawingPanels.get(processNode);
		Iterator iter = subprocessDrawingPanels.values().iterator();
		while (found == null && iter.hasNext()) {
			found = ((DrawingPanel) iter.next()).getSubprocessDrawingPanel(processNode);
		}
		return found;
	}

	/**
	 * Forgets the drawing of a deleted subprocess; its tab (and the tabs of
	 * its own subprocess drawings) are closed.
	 */
	public void removeSubprocessDrawingPanel(DefaultMutableTreeNode processNode) {
		DrawingPanel removed = (DrawingPanel) subprocessDrawingPanels.remove(processNode);
		if (removed != null) {
			removed.removeFromTabs();
			removed.close();
		}
	}

	/**
	 * @return the drawings of the direct subprocesses (elements are DrawingPanels).
	 */
	public Collection getSubprocessDrawingPanels() {
		return new ArrayList(subprocessDrawingPanels.values());
	}

	private void removeFromTabs() {
		Container parent = getParent();
		if (parent != null) {
			parent.remove(this);
		}
	}

	/**
	 * Releases the drawing after its tab was removed and its workflow closed:
	 * the subprocess drawings still shown in tabs are removed as well, and
	 * the editor is detached from the drawing component.
	 */
	public void close() {
		Iterator iter = getSubprocessDrawingPanels().iterator();
		while (iter.hasNext()) {
			DrawingPanel child = (DrawingPanel) iter.next();
			child.removeFromTabs();
			child.close();
		}
		subprocessDrawingPanels.clear();

		_editor.getSelectionManager().deselectAll();
		_drawingPane.removeMouseListener(_editor);
		_drawingPane.removeMouseMotionListener(_editor);
		_drawingPane.removeKeyListener(_editor);
		if (navigator != null && navigator.isVisible()) {
			navigator.setVisible(false);
		}
		if (DesignerFrameListener.getCurrentDrawingPanel() == this) {
			DesignerFrameListener.setCurrentDrawingPanel(null);
		}
	}

	// --------------------------------------------------------------- figures

	/**
	 * Brings this drawing's tab to the front, scrolls the given figure into view and selects it.
	 */
	public void showAndSelectProcessFigure(Fig fig) {
		if (fig == null) {
			return;
		}
		if (getParent() instanceof JTabbedPane) {
			((JTabbedPane) getParent()).setSelectedComponent(this);
		}
		DesignerGlobals.curEditor(_editor);
		_editor.getSelectionManager().select(fig);
		double scale = _editor.getScale();
		Rectangle bounds = fig.getBounds();
		final Rectangle visible = new Rectangle((int) (bounds.x * scale), (int) (bounds.y * scale),
			(int) Math.ceil(bounds.width * scale), (int) Math.ceil(bounds.height * scale));
		visible.grow(20, 20);
		// the tab may just have been added: scroll once it is laid out
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				_drawingPane.scrollRectToVisible(visible);
				_editor.damageAll();
			}
		});
	}

	/**
	 * Relabels the connectors showing a renamed status.
	 *
	 * @param oldLabel the label the connectors show
	 * @param newLabel the new label of the status
	 * @param labelPath the label path of the renamed status (tool tip)
	 */
	public void replaceStatusName(String oldLabel, String newLabel, String labelPath) {
		Enumeration figs = _editor.figs();
		while (figs.hasMoreElements()) {
			Object fig = figs.nextElement();
			if (!(fig instanceof ProcessNodeLine)) {
				continue;
			}
			ProcessNodeLine line = (ProcessNodeLine) fig;
			ProcessMediationObject status = getStatusOf(line);
			if (status != null && oldLabel.equals(line.getText()) && newLabel.equals(status.getLabel())) {
				line.setText(newLabel);
				line.setTipString(labelPath);
				line.damage();
			}
		}
		_editor.damageAll();
	}

	/**
	 * Sets the connectors that use a deleted status back to "(Any Status)".
	 */
	public void resetConnectorStatus(Status status) {
		Enumeration figs = _editor.figs();
		while (figs.hasMoreElements()) {
			Object fig = figs.nextElement();
			if (!(fig instanceof ProcessNodeLine)) {
				continue;
			}
			ProcessNodeLine line = (ProcessNodeLine) fig;
			ProcessMediationObject lineStatus = getStatusOf(line);
			if (lineStatus == null || lineStatus.getId() == null || !lineStatus.getId().equals(status.getId())) {
				continue;
			}
			((DesignerBaseEdge) line.getOwner()).setProcessMediationObject(null);
			line.setText(DesignerMsg.getMessage("drawing_anyStatus"));
			line.setTipString(null);
			if (drawingMediator != null) {
				drawingMediator.addToFigProcessMap(line, null);
			}
			line.damage();
		}
		_editor.damageAll();
	}

	private static ProcessMediationObject getStatusOf(ProcessNodeLine line) {
		Object owner = line.getOwner();
		if (!(owner instanceof DesignerBaseEdge)) {
			return null;
		}
		return ((DesignerBaseEdge) owner).getProcessMediationObject();
	}

	/**
	 * @return the id for a new activity terminator of this drawing.
	 */
	public int getNextActivityTerminatorId() {
		return nextActivityTerminatorId++;
	}

	/**
	 * Recomputes the next free activity terminator id after a drawing was
	 * loaded: above every numeric id of the terminators on the drawing and
	 * not below the number of terminators loaded.
	 */
	public void rebuildActivityTerminatorId(int count) {
		int next = count;
		Enumeration figs = _editor.figs();
		while (figs.hasMoreElements()) {
			Object fig = figs.nextElement();
			if (fig instanceof FigActivityTerminator) {
				Object id = ((FigActivityTerminator) fig).getMetaObject();
				try {
					next = Math.max(next, Integer.parseInt(String.valueOf(id).trim()) + 1);
				} catch (NumberFormatException e) {
					// ids that are not numbers cannot collide with new ones
				}
			}
		}
		nextActivityTerminatorId = next;
	}

	// ------------------------------------------------------- drawing component

	/**
	 * The component the editor paints on and which feeds it the mouse and
	 * key events.
	 */
	private class DrawingPanelInternalPane extends JPanel implements FocusListener {
		private DesignerEditor editor;

		public DrawingPanelInternalPane(DesignerEditor e) {
			editor = e;

			setLayout(null);
			setDoubleBuffered(true);
			setFocusable(true);
			setBorder(BorderFactory.createEtchedBorder());

			editor.setGridHidden(!DISPLAY_GRID);
			setBackground(BACKGROUNDCOLOR);

			// before the editor, which turns the event into model coordinates in place
			addMouseMotionListener(new MouseMotionAdapter() {
				public void mouseMoved(MouseEvent me) {
					showCoordinates(me);
				}
			});
			addMouseListener(editor);
			addMouseMotionListener(editor);
			addKeyListener(editor);
			addFocusListener(this);
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			editor.paint(g);
		}

		private void showCoordinates(MouseEvent me) {
			DesignerFrame frame = DesignerGlobals.getDesignerFrame();
			if (frame != null) {
				double scale = editor.getScale();
				frame.displayCoordinates((int) (me.getX() / scale), (int) (me.getY() / scale));
			}
		}

		public void focusGained(FocusEvent event) {
			DesignerGlobals.getPrefs().setHandleColor(FOCUSED_HANDLEBOX_COLOR);
			editor.damageAll();
		}

		public void focusLost(FocusEvent event) {
			DesignerGlobals.getPrefs().setHandleColor(UNFOCUSED_HANDLEBOX_COLOR);
			editor.damageAll();
		}
	}
}
