/*
 * Builds a Swing frame that shows a process drawing as a scrolled image, with a process tree that
 * can be shown or hidden on the left, a legend and tree-toggle bar at the bottom, and a zoom
 * selector at the top. The toggle button and the zoom combo send the commands "toggleTree" and
 * "zoom" to a ProcessViewerListener, which calls back into this frame through the ProcessBrowser
 * methods. Zoom labels are mapped to scale factors, and getCurrentZoomFactor reads the current
 * choice. renderImageMap paints a drawing panel's editor into an image, scales it and passes the
 * result to the image overload. The listener must exist before the top bar is built, because the
 * combo registers it.
 */
package com.torrovo.nxj.bpm.processViewer.graphics;

import com.torrovo.nxj.bpm.processViewer.DrawingMediator;
import com.torrovo.nxj.bpm.processViewer.ProcessTree;
import com.torrovo.nxj.bpm.processViewer.listeners.ProcessViewerListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;

import org.tigris.gef.base.Editor;
import org.tigris.gef.util.ResourceLoader;

/**
 * Acts as the ProcessBrowser that the listener drives, so the listener only reaches this frame
 * through that interface.
 */
public class ProcessViewerApplication extends JFrame implements ProcessBrowser {

	// declare GUI elements...
	private JSplitPane splitPane_main = new JSplitPane();

	private BorderLayout borderLayout2 = new BorderLayout();

	private JScrollPane scrollPane_tree = new JScrollPane();

	private JScrollPane scrollPane_drawing = new JScrollPane();

	private JLabel label_image = new JLabel();

	private JPanel pane_info = new JPanel();

	/**
	 * Static, so every instance of this frame shares one message label and its styling.
	 */
	private static JLabel lbl_message = new JLabel();

	private JLabel lbl_legends;

	private JLabel lbl_lastUpdated;

	private JLabel lbl_zoom;

	private JComboBox combo_zoom;

	private JButton btn_toggleProcessTree = null;

	private ProcessTree processTree = null;

	private ProcessViewerListener adapter = null;

	private DrawingMediator drawingMediator;

	/**
	 * Keys are the exact strings shown in the zoom combo. The map is created and filled in
	 * createInfoPane, so it is null until initComponents has run.
	 */
	private HashMap map_zoomFactors;

	public static ClassLoader classLoader = null;

	private static boolean FINISHED_PROCESSING = false;

	public static int PROGRESS = 0;

	private JPanel pane_realContents = null;

	/**
	 * If building the components throws anything, the stack trace is printed and the JVM exits
	 * with status 1, so a half-built frame is never shown.
	 */
	public ProcessViewerApplication()
	{
		try
		{
			initComponents();
		} catch (Exception e)
		{
			e.printStackTrace();
			System.exit(1);
		}

		// Closing the window ends the whole JVM with status 0, not just this frame.
		addWindowListener(new WindowAdapter() {

			// required so the window is closed when the close button is
			// pressed in the frame
			public void windowClosing(WindowEvent evt)
			{
				System.exit(0);
			}
		});

		// pack lays out the components, but the size it picks is then replaced by 80% of the
		// screen.
		this.pack();

		// Centre the frame
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		// For example, a 1920x1080 screen gives a 1536x864 frame placed at (192, 108), which
		// centres it.
		frameSize.width = (int) ((float) screenSize.width * 0.8);
		frameSize.height = (int) ((float) screenSize.height * 0.8);
		this.setSize(frameSize);
		this.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

		this.setVisible(true);
	}

	private void initComponents() throws Exception
	{

		// Both setSize calls here are overridden later by the constructor's screen-based size.
		this.setSize(new Dimension(400, 400));

		pane_realContents = new JPanel();
		pane_realContents.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.black));
		pane_realContents.setLayout(new BorderLayout());

		this.getContentPane().setBackground(SystemColor.textInactiveText);
		this.setSize(new Dimension(400, 300));

		label_image.setBackground(Color.white);
		label_image.setOpaque(true);
		label_image.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		label_image.setHorizontalAlignment(SwingConstants.CENTER);

		Font boldFont = new Font("Dialog", Font.BOLD, 10);
		label_image.setForeground(new Color(102, 102, 204));
		label_image.setFont(boldFont);

		pane_info.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.gray));
		pane_info.setLayout(new BorderLayout());
		JPanel pane_legends = new LegendPane();
		pane_info.add(pane_legends, BorderLayout.CENTER);

		JPanel pane_otherControls = new JPanel();

		pane_otherControls.setOpaque(true);
		pane_otherControls.setBackground(Color.white);
		pane_otherControls.setLayout(new FlowLayout(FlowLayout.RIGHT, 4, 2));

		// The adapter must be created before createInfoPane runs, because the zoom combo registers
		// it as a listener. Created later, the combo would get no listener and zoom changes would
		// be lost.
		adapter = new ProcessViewerListener();
		adapter.setBrowserUI(this);

		// add the button to toggle the process tree
		this.btn_toggleProcessTree = new JButton("View Process Tree");
		pane_otherControls.add(btn_toggleProcessTree);
		btn_toggleProcessTree.setVisible(true);
		btn_toggleProcessTree.addActionListener(adapter);
		btn_toggleProcessTree.setActionCommand("toggleTree");

		pane_info.add(pane_otherControls, BorderLayout.WEST);

		lbl_message.setHorizontalAlignment(SwingConstants.CENTER);
		lbl_message.setFont(boldFont);
		lbl_message.setForeground(new Color(102, 102, 204));

		// Registers the gif extension and an empty location for GEF resource lookups, such as the
		// zoom icon lookup in createInfoPane.
		org.tigris.gef.util.ResourceLoader.addResourceExtension("gif");
		org.tigris.gef.util.ResourceLoader.addResourceLocation("");

		pane_realContents.add(splitPane_main, BorderLayout.CENTER);
		// The tree pane is added and then detached at once, so the split pane starts with only the
		// drawing. toggleProcessTree attaches it again later.
		splitPane_main.add(scrollPane_tree, "left");
		splitPane_main.setLeftComponent(null);
		scrollPane_tree.setVisible(false);
		splitPane_main.add(scrollPane_drawing, "right");
		splitPane_main.setDividerSize(5);
		splitPane_main.setOneTouchExpandable(true);

		scrollPane_tree.setVisible(false);

		pane_realContents.add(pane_info, BorderLayout.SOUTH);

		// The image label becomes the view of the drawing scroll pane, so whatever image it holds
		// scrolls when it is larger than the viewport.
		scrollPane_drawing.getViewport().add(label_image, null);

		splitPane_main.setDividerLocation(200);

		pane_realContents.add(createInfoPane(), BorderLayout.NORTH);

		// Replaces the whole content pane with a new panel that holds only the bordered contents
		// panel.
		this.getContentPane().removeAll();

		JPanel contentPane = new JPanel(new BorderLayout());
		this.setContentPane(contentPane);
		this.getContentPane().add(pane_realContents, BorderLayout.CENTER);
		contentPane.setVisible(false);
		contentPane.setVisible(true);
	}

	public static void main(String[] args)
	{
		new ProcessViewerApplication();
	}

	public void addProcesses(Collection processes)
	{

	}

	public void renderImageMap(DrawingPanel drawingPanel)
	{
		renderImageMap(drawingPanel, 1.0d);
	}

	/**
	 * A zero factor is treated as 100%. The image is first painted at full size plus margins, then
	 * scaled. For example, a width of 400 at 0.5 becomes int(200.0) = 200 pixels, and fractions
	 * are cut off by the int cast.
	 */
	public void renderImageMap(DrawingPanel drawingPanel, double zoomFactor)
	{
		// default to the zoom factor of 1 = 100%
		if (zoomFactor == 0)
			zoomFactor = 1.0d;

		Rectangle dimension = getImageDimension(drawingPanel.getEditor());

		int x = 0;
		int y = 0;
		int w = dimension.width + IMAGE_MARGINX;
		int h = dimension.height + IMAGE_MARGINY;

		// paint the drawing onto an image
		BufferedImage bufferedImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics imageGraphics = bufferedImage.getGraphics();
		imageGraphics.setColor(Color.white);

		// fill the background of the image
		imageGraphics.fillRect(x, y, w, h);

		// Clips to the image bounds before the editor prints into it, so drawing stays inside the
		// buffer.
		imageGraphics.setClip(0, 0, w, h);
		drawingPanel.getEditor().print(imageGraphics);


		// scale the image by the zoom factor
		Image scaledImage = bufferedImage.getScaledInstance((int) (w * zoomFactor), (int) (h * zoomFactor), BufferedImage.SCALE_FAST);

		renderImageMap(scaledImage);
	}

	public Rectangle getImageDimension(Editor editor)
	{
		return null;
	}

	public void renderImageMap(Image image)
	{
	}

	public void renderImageMap(com.torrovo.nxj.bpm.engine.processMediation.Process p)
	{
		// TODO draw this image of this process in the drawing area of the applet
	}

	public void renderProcessTree(ProcessTree tree)
	{
		// TODO render the process tree in the panel.

	}

	public void showMessage(String message)
	{

	}

	/**
	 * Without a tree pane, the button is disabled and nothing else happens. Otherwise the left
	 * side is removed if present, or the tree is attached again at 200 pixels wide with the
	 * divider at 200.
	 */
	public void toggleProcessTree()
	{
		if (scrollPane_tree == null)
		{
			btn_toggleProcessTree.setEnabled(false);
			return;
		}
		if (splitPane_main.getLeftComponent() != null)
		{
			splitPane_main.setLeftComponent(null);
		} else
		{
			splitPane_main.add(scrollPane_tree, "left");
			scrollPane_tree.setPreferredSize(new Dimension(200, 200));
			splitPane_main.setDividerLocation(200);
		}
	}

	/**
	 * Builds a new JTree from the tree's root node each time and selects the first row. The tree
	 * only appears on screen once the tree pane is attached to the split pane through
	 * toggleProcessTree.
	 */
	public void setProcessTree(ProcessTree tree)
	{
		processTree = tree;
		JTree tree_processTree = new JTree(processTree.getRootNode(), false);
		tree_processTree.setCellRenderer(new AppletProcessTreeRenderer());
		tree_processTree.setSelectionRow(0);
		scrollPane_tree.getViewport().setView(tree_processTree);
		scrollPane_tree.setVisible(true);

	}

	public com.torrovo.nxj.bpm.engine.processMediation.Process getSelectedProcess()
	{
		return null;
	}

	/**
	 * All three components share one GridBagConstraints object, so each setting carries over to
	 * later components unless it is changed. RELATIVE grid positions place them left to right in
	 * one row. The first label's weightx of 1.0 takes the spare width, which pushes the zoom label
	 * and combo to the right.
	 */
	private JPanel createInfoPane()
	{
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		JPanel infoPane = new GradientFilledPane();

		infoPane.setLayout(gbl);

		JComponent component;

		component = lbl_lastUpdated = new JLabel("last updated:");
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.insets = new Insets(0, 10, 0, 0);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;

		infoPane.add(component);
		gbl.setConstraints(component, gbc);

		// show the "zoom" icon, if it exists
		component = lbl_zoom = new JLabel();

		ResourceLoader.addResourceLocation("");
		ResourceLoader.addResourceLocation("gif");

		// The icon is used only if it is found and is at least 16 pixels wide. Otherwise the label
		// falls back to the text "Zoom: ".
		ImageIcon imgIcon = ResourceLoader.lookupIconResource("zoom24");

		if (imgIcon != null && imgIcon.getIconWidth() >= 16)
		{
			lbl_zoom.setIcon(imgIcon);
		} else
		{
			lbl_zoom.setText("Zoom: ");
		}

		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.weightx = 0;

		infoPane.add(component);
		gbl.setConstraints(component, gbc);

		// These labels must match the map keys below exactly, because getCurrentZoomFactor looks
		// up the selected label in the map.
		String[] zoomFactors = { "25%", "50%", "75%", "100%", "150%", "200%" };
		map_zoomFactors = new HashMap();
		map_zoomFactors.put("25%", new Float(0.25f));
		map_zoomFactors.put("50%", new Float(0.50f));
		map_zoomFactors.put("75%", new Float(0.75f));
		map_zoomFactors.put("100%", new Float(1.0f));
		map_zoomFactors.put("150%", new Float(1.5f));
		map_zoomFactors.put("200%", new Float(2.0f));

		component = combo_zoom = new JComboBox(zoomFactors);
		// Starts at 100%, which matches the 1.0 factor used when a drawing is first rendered.
		combo_zoom.setSelectedItem("100%");

		combo_zoom.setFont(new Font("Dialog", Font.PLAIN, 10));
		combo_zoom.setBackground(new Color(191, 219, 229));
		combo_zoom.addActionListener(adapter);
		combo_zoom.setActionCommand("zoom");
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(0, 0, 0, 10);

		infoPane.add(component);
		gbl.setConstraints(component, gbc);

		return infoPane;
	}

	/**
	 * Converts the selected combo label to its factor, for example "150%" to 1.5f. With no
	 * selection it returns 1.0f.
	 */
	public float getCurrentZoomFactor()
	{
		String strZoom = (String) combo_zoom.getSelectedItem();

		if (strZoom == null)
			return 1.0f;

		float zoomValue = ((Float) map_zoomFactors.get(strZoom)).floatValue();

		return zoomValue;
	}

	public DrawingMediator getDrawingMediator()
	{
		return drawingMediator;
	}

	public void setDrawingMediator(DrawingMediator drawingMediator)
	{
		this.drawingMediator = drawingMediator;
	}
}
