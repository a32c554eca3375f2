/*
 * Builds a Swing formatting panel for diagram figures that lets the user pick fill, outline and
 * text colors, font family, size and style, line width and an attached image, in either a vertical
 * side-panel layout or a horizontal toolbar layout. The combos, checkboxes, toggle buttons and
 * image buttons send their events, each tagged with an action command such as "changeFontSize", to
 * the one ActionListener given to the constructor. Controls are created lazily once and then
 * reused, so switching modes rebuilds only the containers and moves the same controls between
 * them, keeping their selections. Callers push a figure's current look in through the set methods
 * and read the user's choice back through the get methods, which turn combo entries into numbers
 * through the font-size and line-width maps.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;

import org.tigris.gef.util.ResourceLoader;

/**
 * Construction leaves the component in panel mode; currentMode records which layout is showing so
 * that getFontStyle knows whether to read the checkboxes or the toolbar toggle buttons.
 */
public class GraphicLooksPanel extends JPanel implements GraphicLooksComponent  {
	/**
	 * Target of the action events of the combos, checkboxes, toggles and image buttons; each
	 * control sets its own action command so one handler can tell them apart.
	 */
	private ActionListener actionHandler;
	// Color pickers
	private static ColorPickerLabel lbl_fillColor, lbl_textColor, lbl_lineColor;
	// combos
	private JComboBox combo_lineWidth;
	/**
	 * Holds the three color pickers in fill, outline, text order; it is filled during
	 * construction, and its being non-null is what stops later panel builds from creating new
	 * pickers.
	 */
	private JComponent[] colorButtons;
	private JComboBox combo_fontNames, combo_fontSizes;
	// checkboxes
	private JCheckBox check_bold, check_italic, check_underline;
	// font style buttons
	private JToggleButton toggle_bold, toggle_italic, toggle_underline;
	
	/**
	 * Image caption with a small icon, shown only in panel mode; the toolbar builds its own icon
	 * label instead.
	 */
	private JLabel lbl_picture;
	/**
	 * Button at the right end of the toolbar that leads back to panel mode, created on the first
	 * toolbar build and reused afterwards.
	 */
	private PictureOnlyLabel lbl_switchToToolbar;
	
	/**
	 * Translucent white start and end colors for the gradient headings of each panel-mode section.
	 */
	private Color color1 = new Color(255,255,255,100);
	private Color color2 = new Color(255,255,255,100);
	/**
	 * Small font shared by the labels, combos and style controls so both layouts keep a compact
	 * look.
	 */
	private Font myFont = new Font("Dialog", Font.PLAIN, 11);
	/**
	 * Gap placed under the line-width combo in panel mode; vBigSpace separates the end of a
	 * section from its separator.
	 */
	private Dimension vspace = new Dimension(0, 5);
	private Dimension vBigSpace = new Dimension(0, 15);
	public static final int PREFERRED_WIDTH = 160;
	private static final int MARGIN = 10;
	
	private FlatTextOnlyButton btn_selectImage, btn_removeImage;
	
	/**
	 * map_lineWidths maps each LineWeightLabel in the line-width combo to its Float width, and
	 * map_fontSizes maps each font-size display title to its Integer point size; the getters look
	 * selections up in them and the setters search them in reverse.
	 */
	private Map map_lineWidths, map_fontSizes;
	private JPanel pane_toolbar;
	private JPanel pane_sidePanel;
	private GradientFilledTitleBar pane_titleBar;
	
	private static final Dimension dimension_toolbar = new Dimension(500, 36);
	/**
	 * Set to GraphicLooksComponent.DISPLAY_MODE_PANEL or DISPLAY_MODE_TOOLBAR only after the
	 * matching layout has been built.
	 */
	public int currentMode = 0;	
	
	/**
	 * Parallel to LINE_LABELS: entry i of each array forms one line-width combo item, so both must
	 * keep the same length.
	 */
	private static float[] LINE_WIDTHS =  
		new float[] {0.5f, 1.0f, 1.5f, 2.25f,3.0f, 4.5f, 6.0f};
	
	private static String[] LINE_LABELS = 
		new String[] {"0.5 pt", "1.0 pt", "1.5 pt", "2.25 pt", "3.0 pt", "4.5 pt", "6.0 pt"};
	
	/**
	 * The handler must be stored before initComponents runs, because the controls built there
	 * register it as their listener.
	 */
	public GraphicLooksPanel(ActionListener handler) {
		this.actionHandler = handler;
		initComponents();
	}
	
	/**
	 * Builds the panel layout first and only then records panel mode, so switchMode called later
	 * with DISPLAY_MODE_PANEL returns early instead of rebuilding.
	 */
	private void initComponents() {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		// side panel
		pane_sidePanel = new JPanel(new BorderLayout());
		createPanelControl();
		add(pane_sidePanel);
		currentMode = GraphicLooksComponent.DISPLAY_MODE_PANEL;
		setAlignmentX(Component.LEFT_ALIGNMENT);
	}
	
	/**
	 * Builds the color section: a gradient heading over a centered row holding the three color
	 * pickers.
	 */
	private JPanel createColorPropertiesPanel() {
		JPanel newPanel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		newPanel.setLayout(gbl);
		newPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		String title = DesignerMsg.getMessage("colorPropertyPanel_title_txt");
		JComponent component = new GradientFilledLabel(title, 
			color1,
			color2
		);
		component.setBorder(BorderFactory.createEtchedBorder());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.CENTER;
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.gridheight = 1;
	    // With REMAINDER as gridwidth, each component added to newPanel takes a whole row of its
	    // own.
	    gbc.gridwidth = GridBagConstraints.REMAINDER;
	    gbc.gridx = GridBagConstraints.RELATIVE;
	    gbc.gridy = GridBagConstraints.RELATIVE;
	    gbc.insets = new Insets(0, 0, 0, 0);
	    gbc.ipadx = 0;
	    gbc.ipady = 0;
	    gbc.weightx = 1.0d;
		gbc.weighty = 0.0d;
		newPanel.add(component);
		gbl.setConstraints(component, gbc);
		
	    JPanel subPanel = new JPanel();
	    subPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 10));		
		subPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		gbc.weightx = 0.0d;
		newPanel.add(subPanel);
		gbl.setConstraints(component, gbc);		
	
		// Gives ColorPickerLabel a class-wide reference to this panel, set again on each color
		// section build.
		ColorPickerLabel.graphicLooksPanel = this;
		// The pickers are created only on the first build; later builds, such as after returning
		// from toolbar mode, reuse the same pickers and their chosen colors.
		if (colorButtons == null) {
			colorButtons = new JComponent[3];
			ImageIcon img = ResourceLoader.lookupIconResource("color_fill");
			String text = DesignerMsg.getMessage("colorToolbar_fill_color_txt");
			lbl_fillColor = new ColorPickerLabel(img, 22, ProcessFig.FILL_COLOR, text, 0);
			colorButtons[0] = lbl_fillColor;
			lbl_fillColor.setIcon(img);
			
			img = ResourceLoader.lookupIconResource("color_outline");
			text = 
				com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
					"DesignerGUIResources",
					"colorToolbar_tooltip_outlineColor_txt",
					"Outline Color");
			lbl_lineColor = new ColorPickerLabel(img, 22, ProcessFig.OUTLINE_COLOR, text, 1);
			colorButtons[1] = lbl_lineColor;
			lbl_lineColor.setIcon(img);
			
			img = ResourceLoader.lookupIconResource("color_text");
			text = 
				com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
					"DesignerGUIResources","colorToolbar_tooltip_textColor_txt","Text Color");
			lbl_textColor = new ColorPickerLabel(img, 22, ProcessFig.TEXT_COLOR, text, 2);
			colorButtons[2] = lbl_textColor;
			lbl_textColor.setIcon(img);
		}
		// Adding a Swing component to a new container takes it out of its old one, which is how
		// the pickers move from the toolbar back into this row.
		subPanel.add(lbl_fillColor);
		subPanel.add(lbl_lineColor);
		subPanel.add(lbl_textColor);
			
		return newPanel;
	}
	/**
	 * Builds the text section from top to bottom: font-family combo, font-size combo, then a
	 * three-row grid of bold, italic and underline checkboxes, closed by a separator.
	 */
	private JPanel createTextPropertiesPanel() {
		JPanel newPanel = new JPanel();
		newPanel.setLayout(new BoxLayout(newPanel, BoxLayout.Y_AXIS));
		String title = 
			com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
				"graphicLooksComponent_textPanel_title_txt","Text");
		
		JComponent component = new GradientFilledLabel(title, 
			color1,
			color2
		);
		newPanel.add(component);
		Dimension vspace = new Dimension(0, 5);
	    JPanel subPanel = new JPanel();
	    newPanel.add(subPanel);
	    subPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.Y_AXIS));
		
		title = 
			com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
				"graphicLooksComponent_textPanel_font_txt","Font");
		JLabel lbl = new JLabel(title);
		lbl.setFont(myFont);
		Dimension lblDimension = new Dimension(140, 20);
		lbl.setMaximumSize(lblDimension);
		lbl.setAlignmentX(Component.RIGHT_ALIGNMENT);
		subPanel.add(lbl);
		if (combo_fontNames == null) {
			title = 
				com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
					"graphicLooksComponent_textPanel_gettingFontList_txt",
					"Getting Font List...");
			String[] values = new String[] {title};
			// Starts with a single placeholder entry; ListAllFonts then replaces the whole model
			// with the real font names.
			combo_fontNames = new JComboBox(values); 
			
			combo_fontNames.setFont(myFont);
			combo_fontNames.addActionListener(actionHandler);
			combo_fontNames.setActionCommand("changeFontFamily");
			// Calling run() directly runs ListAllFonts on the calling thread, so the font list is
			// already in place when the combo is added below.
			Thread thread = new Thread(new ListAllFonts(combo_fontNames), "listFonts");
			thread.run();
		}
		subPanel.add(combo_fontNames);
		subPanel.add(Box.createRigidArea(vspace));
		
		title = 
			com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
				"graphicLooksComponent_textPanel_fontSize_txt","Font Size");
		lbl = new JLabel(title);
		lbl.setFont(myFont);
		lbl.setMaximumSize(lblDimension);
		lbl.setAlignmentX(Component.RIGHT_ALIGNMENT);
		subPanel.add(lbl);
		// Same Dimension object as lblDimension, so the size combo and the checkboxes share the
		// label's 140 by 20 maximum size.
		Dimension halfSize = lblDimension;
		if (combo_fontSizes == null) {
			combo_fontSizes = new JComboBox(createFontSizes());
			combo_fontSizes.setMaximumSize(halfSize);
			combo_fontSizes.setAlignmentX(Component.RIGHT_ALIGNMENT);
			combo_fontSizes.setFont(myFont);
			combo_fontSizes.addActionListener(actionHandler);
			combo_fontSizes.setActionCommand("changeFontSize");
			// Reads the font-name combo's preferred height, so the font-name combo must be created
			// before this line; the size combo is kept 60 pixels wide.
			combo_fontSizes.setPreferredSize(new Dimension(60, combo_fontNames.getPreferredSize().height));
		}
		subPanel.add(combo_fontSizes);
		subPanel.add(Box.createRigidArea(vspace));
		
		// add font styles
		JPanel stylePanel  = new JPanel();
		// Three rows and one column stack the style checkboxes with equal heights.
		stylePanel.setLayout(new GridLayout(3, 1));
		subPanel.add(stylePanel);
		
		if (check_bold == null) {
			title = 
				com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
					"graphicLooksComponent_textPanel_bold_txt","Bold");
			check_bold = new JCheckBox(title);
			check_bold.setMaximumSize(halfSize);
			check_bold.setAlignmentX(Component.RIGHT_ALIGNMENT);
			check_bold.setFont(new Font("Dialog", Font.BOLD, myFont.getSize()));
			check_bold.setActionCommand("changeFontStyle");
			check_bold.addActionListener(actionHandler);
		}
		stylePanel.add(check_bold);
		
		if (check_italic == null) {
			title = 
				com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
					"graphicLooksComponent_textPanel_italic_txt","Italic");
		    check_italic = new JCheckBox(title);
		    check_italic.setMaximumSize(halfSize);
		    check_italic.setAlignmentX(Component.RIGHT_ALIGNMENT);
		    check_italic.setFont(new Font("Dialog", Font.ITALIC, myFont.getSize()));
			check_italic.setActionCommand("changeFontStyle");
			check_italic.addActionListener(actionHandler);
		}
		stylePanel.add(check_italic);
		
		if (check_underline == null) {
			title = 
				com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
					"graphicLooksComponent_textPanel_underLine_txt","Underlined");
		    check_underline = new JCheckBox(title);
		    check_underline.setMaximumSize(halfSize);
		    check_underline.setAlignmentX(Component.CENTER_ALIGNMENT);
		    check_underline.setFont(new Font("Dialog", Font.PLAIN, myFont.getSize()));
			check_underline.setActionCommand("changeFontStyle");
			check_underline.addActionListener(actionHandler);
		}
		stylePanel.add(check_underline);
		subPanel.add(Box.createRigidArea(vBigSpace));
		subPanel.add(new JSeparator());
		return newPanel;
	}
	/**
	 * Builds the line section: a heading, a "Line Width" label and the line-width combo, ending
	 * with spacing and a separator.
	 */
	private JPanel createOutlinePropertiesPanel() {
		JPanel newPanel = new JPanel();
		newPanel.setLayout(new BoxLayout(newPanel, BoxLayout.Y_AXIS));

		String title = 
			com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
				"graphicLooksComponent_outlinePanel_title_txt","Line");
		JComponent component = new GradientFilledLabel(title, 
			color1,
			color2
		);
		newPanel.add(component);
		Dimension vspace = new Dimension(0, 5);
	    JPanel subPanel = new JPanel();
	    newPanel.add(subPanel);
	    subPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.Y_AXIS));
		// line width
		title = 
			com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
				"graphicLooksComponent_outlinePanel_lineWidth_txt","Line Width");
		JLabel lbl = new JLabel(title);
		lbl.setFont(myFont);
		lbl.setMaximumSize(new Dimension(140, 20));
		lbl.setAlignmentX(Component.RIGHT_ALIGNMENT);
		subPanel.add(lbl);
		// The combo, its model and map_lineWidths are built together only once, so each
		// LineWeightLabel in the model is always a key in the map.
		if (combo_lineWidth == null) {
			combo_lineWidth = new JComboBox();
			combo_lineWidth.setFont(myFont);
			// load all of the items here
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			combo_lineWidth.setModel(model);
			map_lineWidths = new HashMap();
			JLabel lbl_lineWeight = null;
			// Adds one item per LINE_WIDTHS entry, e.g. index 3 gives a label for 2.25f captioned
			// "2.25 pt" that maps to Float 2.25.
			for (int i = 0; i < LINE_WIDTHS.length; i ++) {
				lbl_lineWeight = new LineWeightLabel(LINE_WIDTHS[i], LINE_LABELS[i]);
				model.addElement(lbl_lineWeight);
				map_lineWidths.put(lbl_lineWeight, new Float(LINE_WIDTHS[i]));
			}
			// LineWidthListRenderer draws the LineWeightLabel items in place of the combo's
			// default rendering.
			combo_lineWidth.setRenderer(new LineWidthListRenderer());
			combo_lineWidth.addActionListener(actionHandler);
			combo_lineWidth.setActionCommand("changeLineWidth");
		}
		subPanel.add(combo_lineWidth);
		subPanel.add(Box.createRigidArea(vspace));
		subPanel.add(Box.createRigidArea(vBigSpace));
		subPanel.add(new JSeparator());
		return newPanel;
	}
	
	/**
	 * Builds the image section: an icon caption followed by the Select and Remove buttons, which
	 * fire "selectImage" and "removeImage" at the handler.
	 */
	private JPanel createMiscelleneousPropertiesPanel() {
		JPanel newPanel = new JPanel();
		newPanel.setLayout(new BoxLayout(newPanel, BoxLayout.Y_AXIS));
		String title = 
			com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
				"graphicLooksComponent_miscellaneousPanel_title_txt","Miscellaneous");
		
		JComponent component = new GradientFilledLabel(title, 
			color1,
			color2
		);
		newPanel.add(component);
		Dimension vspace = new Dimension(0, 5);
	    JPanel subPanel = new JPanel();
	    newPanel.add(subPanel);
	    subPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		subPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
		
		// Act as a label
		if (lbl_picture == null) {
			title = 
				com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
					"graphicLooksComponent_miscellaneousPanel_image_txt","Image");
			lbl_picture = new JLabel(title);
			lbl_picture.setFont(myFont);
			lbl_picture.setPreferredSize(new Dimension(24, 24));
			ImageIcon img = ResourceLoader.lookupIconResource("select_image_small");
			lbl_picture.setIcon(img);
			lbl_picture.setAlignmentX(Component.RIGHT_ALIGNMENT);
		}
		subPanel.add(lbl_picture);
		subPanel.add(Box.createHorizontalStrut(10));
		JPanel pane_buttons = new JPanel();
		pane_buttons.setAlignmentX(Component.LEFT_ALIGNMENT);
		subPanel.add(pane_buttons);
		Dimension btnDimension = new Dimension(60, 24);
		// Both buttons are created once and reused by the toolbar, so enabling or disabling them
		// affects both layouts.
		if (btn_selectImage == null) {
			title = 
				com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
					"DesignerGUIResources", 
					"graphicLooksComponent_image_selectImage_txt",
					"Select...");
			btn_selectImage = new FlatTextOnlyButton(
				title, btnDimension, actionHandler, "selectImage");
			btn_selectImage.setFont(myFont);
			title = 
				com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
					"DesignerGUIResources",
					"graphicLooksComponent_image_selectImage_tooltip_txt",
					"Select an image to use");
			btn_selectImage.setToolTipText(title);
		}
		pane_buttons.add(btn_selectImage);
		if (btn_removeImage == null) {
			title = 
				com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
					"DesignerGUIResources",
					"graphicLooksComponent_image_removeImage_txt",
					"Remove");
			btn_removeImage = new FlatTextOnlyButton(
				title, btnDimension, actionHandler, "removeImage");
			btn_removeImage.setFont(myFont);
			title = 
				com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
					"DesignerGUIResources",
					"graphicLooksComponent_image_removeImage_tooltip_txt",
					"Disassociate currently used image");
			btn_removeImage.setToolTipText(title);
		}
		pane_buttons.add(btn_removeImage);
		newPanel.add(Box.createRigidArea(vBigSpace));
		return newPanel;
	}

	/**
	 * Stand-alone demo: registers the gif image folder with the GEF ResourceLoader, gets a
	 * component from a GraphicLooksComponentAdapter built with a null handler, and shows it in
	 * toolbar mode in an 800 by 70 frame.
	 */
	public static void main(String[] args) {
		ResourceLoader.addResourceExtension("gif");
		ResourceLoader.addResourceLocation("/com/torrovo/nxj/bpm/designer/images");
		JFrame frame = new JFrame();
	    frame.setDefaultCloseOperation(
	      JFrame.EXIT_ON_CLOSE);
	    GraphicLooksComponentAdapter adapter = 
	      new GraphicLooksComponentAdapter(null);
	    JComponent panel = 
	      (JComponent) adapter.getComponent();
	    frame.setContentPane(panel);
	    // Switching after setContentPane means the frame shows the rebuilt toolbar layout rather
	    // than the initial side panel.
	    adapter.getComponent().switchMode(DISPLAY_MODE_TOOLBAR);
	    frame.pack();
	    frame.setSize(new Dimension(800, 70));
	    frame.setLocation(800, 200);
	    frame.setVisible(true);
	}

	/**
	 * Clears the selected state of each color picker; colorButtons is filled during construction,
	 * so this works in either mode.
	 */
	public void selectNone() {
		for (int i = 0, size = colorButtons.length; i < size; i ++) {
			Component component = colorButtons[i];
			if (component instanceof ColorPickerLabel) {
				((ColorPickerLabel) component).setSelected(false);
			}
		}
		// Repaints the whole panel so the pickers drop their selection look at once.
		repaint();
	}

	/**
	 * Shows a figure's outline color on its picker, passing false through to
	 * ColorPickerLabel.setCurrentColor.
	 */
	public void setLineColor(Color lineColor) {
		lbl_lineColor.setCurrentColor(lineColor, false);
	}

	public void setTextColor(Color textColor) {
		lbl_textColor.setCurrentColor(textColor, false);
	}

	public void setFillColor(Color fillColor) {
		lbl_fillColor.setCurrentColor(fillColor, false);
	}

	/**
	 * Fills a combo box with the configured font names, or with the
	 * system font families if none are configured.
	 */
	private class ListAllFonts implements Runnable {
		private String[] fontNames;
		private JComboBox uiControl;
		public ListAllFonts(JComboBox uiControl) {
			this.uiControl = uiControl;
		}
		/**
		 * Reads a comma-separated list from the graphicsConfig property
		 * "graphicLooksPanel.text.fonts"; a missing or blank value falls back to every font family
		 * the local graphics environment reports.
		 */
		public void run() {
			String values = 
				Utils.graphicsConfig.getProperty(
					"graphicLooksPanel.text.fonts");
			if (values == null || values.trim().length() == 0) {
				loadSystemFonts();
			} else {
				// StringTokenizer skips empty fields, so "Arial,,Serif " yields two names, "Arial"
				// and "Serif" after trimming.
				StringTokenizer strTok = new StringTokenizer(values, ",");
				// initialize results
				fontNames = new String[strTok.countTokens()];
				int i = 0;
				while (strTok.hasMoreTokens()) {
					fontNames[i ++] = strTok.nextToken().trim();
				}
			}
			// The new model's first entry becomes the selected font, since DefaultComboBoxModel
			// selects the first element added.
			if (fontNames != null && fontNames.length > 0 && uiControl != null) {
				DefaultComboBoxModel model = new DefaultComboBoxModel();
				for (int i = 0; i < fontNames.length; i++) {
					model.addElement(fontNames[i]);
				}
				uiControl.setModel(model);
			}
		}
		private void loadSystemFonts() {
			GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
			fontNames = env.getAvailableFontFamilyNames();
		}
	}
	
	/**
	 * These controls exist from construction onward, so the enable setters can be called in either
	 * display mode.
	 */
	public void setImageControlsEnabled(boolean enable) {
		// picture UI
		btn_selectImage.setEnabled(enable);
		btn_removeImage.setEnabled(enable);
	}
	// outline
	public void setOutlineControlsEnabled(boolean enable) {
		combo_lineWidth.setEnabled(enable);
	}
	public void setTextControlsEnabled(boolean enable) {
		// text UI controls
		combo_fontNames.setEnabled(enable);
		combo_fontSizes.setEnabled(enable);
		check_bold.setEnabled(enable);
		check_italic.setEnabled(enable);
		check_underline.setEnabled(enable);
	}

	/**
	 * Selects the combo item whose weight equals the given width exactly; e.g. 2.25f matches the
	 * "2.25 pt" item, while 2.0f matches none and leaves the selection as it was.
	 */
	public void setLineWidth(float width) {
		if (map_lineWidths == null || map_lineWidths.size() == 0) return;
		Iterator iter = map_lineWidths.keySet().iterator();
		LineWeightLabel label = null;
		boolean found = false;
		while (iter.hasNext() && !found) {
			label = (LineWeightLabel) iter.next();
			if (label.getWeight() == width) {
				// The listener is detached during the selection so that setting the figure's own
				// value does not fire "changeLineWidth" back at the handler.
				combo_lineWidth.removeActionListener(actionHandler);
				combo_lineWidth.setSelectedItem(label);
				combo_lineWidth.addActionListener(actionHandler);
			}
		}
	}

	/**
	 * Builds the font-size combo model from two comma-separated config lists read in parallel,
	 * "graphicLooksPanel.text.size.keys" for display titles and
	 * "graphicLooksPanel.text.size.values" for point sizes, and fills map_fontSizes from title to
	 * size.
	 */
	private DefaultComboBoxModel createFontSizes() {
		String title = null;
		Integer intObj = null;
		String sizeNames = Utils.graphicsConfig.getProperty("graphicLooksPanel.text.size.keys");		
		String sizeValues = null;
		if (sizeNames == null || sizeNames.trim().length() == 0) {
			// With no key list configured, both lists default to the sizes 8 through 16, so each
			// title equals its own size.
			sizeNames = "8, 9, 10, 11, 12, 13, 14, 15, 16";
			sizeValues = "8, 9, 10, 11, 12, 13, 14, 15, 16";
		} else {
			sizeValues = 
				Utils.graphicsConfig.getProperty(
						"graphicLooksPanel.text.size.values");	
			if (sizeValues == null || sizeValues.trim().length() == 0) {
				sizeValues = "8, 9, 10, 11, 12, 13, 14, 15, 16";
			}
		}
		// parse them
		StringTokenizer strTok_key = new StringTokenizer(sizeNames, ",");
		StringTokenizer strTok_value = new StringTokenizer(sizeValues, ",");
		// set up the map too
		map_fontSizes = new HashMap();
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		// Tokens are paired by position and the keys drive the loop; extra value tokens are
		// ignored.
		while (strTok_key.hasMoreTokens()) {
			title = strTok_key.nextToken().trim();
			try {
				intObj = new Integer(Integer.parseInt(strTok_value.nextToken().trim()));
				
			} catch (Exception e) {
				// A value that is missing or is not an integer gives size 10; e.g. keys "Small,
				// Large" with values "9" map Small to 9 and Large to 10.
				intObj = new Integer(10);
			}
			// A repeated title appears twice in the combo but keeps only the last size in the map.
			map_fontSizes.put(title, intObj);
			model.addElement(title);
		}
		return model;
	}

	/**
	 * Returns the selected entry as shown, which is still the placeholder text if no font list was
	 * loaded.
	 */
	public String getFontName() {
		return (String) combo_fontNames.getSelectedItem();
	}

	public int getFontSize() {
		// Looks the selected title up in map_fontSizes, e.g. title "12" under the default lists
		// yields 12.
		Integer fontSize = (Integer) map_fontSizes.get(combo_fontSizes.getSelectedItem());
		return fontSize.intValue();
	}

	/**
	 * Style bits: 1 bold, 2 italic, 4 underline.
	 */
	public int getFontStyle() {
		// Bold and italic use Font's bit values 1 and 2, and underline uses 4; e.g. bold and
		// underlined gives 1 | 4 = 5.
		int fontStyle = Font.PLAIN;
		if (currentMode == GraphicLooksComponent.DISPLAY_MODE_PANEL) {
			fontStyle |= check_bold.isSelected() ? Font.BOLD : 0; 
			fontStyle |= check_italic.isSelected() ? Font.ITALIC : 0;
			fontStyle |= check_underline.isSelected() ? 4 : 0;
		} else if (currentMode == GraphicLooksComponent.DISPLAY_MODE_TOOLBAR) {
			fontStyle |= toggle_bold.isSelected() ? Font.BOLD : 0; 
			fontStyle |= toggle_italic.isSelected() ? Font.ITALIC : 0;
			fontStyle |= toggle_underline.isSelected() ? 4 : 0;
		}
		return fontStyle;
	}

	public float getLineWidth() {
		// Maps the selected LineWeightLabel back to its Float from LINE_WIDTHS.
		Float lineWidth = (Float) map_lineWidths.get(combo_lineWidth.getSelectedItem());
		return lineWidth.floatValue();
	}

	public Color getFillColor() {
		return lbl_fillColor.getCurrentColor();
	}

	public Color getLineColor() {
		return lbl_lineColor.getCurrentColor();
	}

	public Color getTextColor() {
		return lbl_textColor.getCurrentColor();
	}

	public void setFontName(String fontName) {
		// Setting the model's selection fires the combo's action event, so the handler is detached
		// to stop the update echoing back as "changeFontFamily"; DefaultComboBoxModel accepts a
		// name that is not in its list as the selection as well.
		combo_fontNames.removeActionListener(actionHandler);
		combo_fontNames.getModel().setSelectedItem(fontName);
		combo_fontNames.addActionListener(actionHandler);
	}

	/**
	 * Searches map_fontSizes for a title whose size equals fontSize and selects the first one
	 * found; if two titles share a size, which one is chosen depends on HashMap order, and a size
	 * with no title leaves the selection unchanged.
	 */
	public void setFontSize(int fontSize) {
		Iterator iter = map_fontSizes.keySet().iterator();
		Object title;
		Integer size;
		while (iter.hasNext()) {
			title = iter.next();
			size = (Integer)map_fontSizes.get(title);
			if (size.intValue() == fontSize) {
				combo_fontSizes.removeActionListener(actionHandler);
				combo_fontSizes.getModel().setSelectedItem(title);
				combo_fontSizes.addActionListener(actionHandler);
				break;
			}
		}
	}

	/**
	 * Sets the checkboxes and, once they exist, the toolbar toggles from the same style bits, so
	 * both layouts agree; the handler is detached from all of them while their states change, the
	 * same way the combo setters do.
	 */
	public void setFontStyle(int fontStyle) {
		check_bold.removeActionListener(actionHandler);
		check_italic.removeActionListener(actionHandler);
		check_underline.removeActionListener(actionHandler);
		// The toggles stay null until the first switch to toolbar mode, hence the null checks
		// around them here.
		if (toggle_bold != null) {
			toggle_bold.removeActionListener(actionHandler);
			toggle_italic.removeActionListener(actionHandler);
			toggle_underline.removeActionListener(actionHandler);
		}
		check_bold.setSelected(Font.BOLD == (Font.BOLD & fontStyle));
		check_italic.setSelected(Font.ITALIC == (Font.ITALIC & fontStyle));
		check_underline.setSelected(4 == (4 & fontStyle));
		if (toggle_bold != null) {
			toggle_bold.setSelected(Font.BOLD == (Font.BOLD & fontStyle));
			toggle_italic.setSelected(Font.ITALIC == (Font.ITALIC & fontStyle));
			toggle_underline.setSelected(4 == (4 & fontStyle));
		}
		check_bold.addActionListener(actionHandler);
		check_italic.addActionListener(actionHandler);
		check_underline.addActionListener(actionHandler);
		if (toggle_bold != null) {
			toggle_bold.addActionListener(actionHandler);
			toggle_italic.addActionListener(actionHandler);
			toggle_underline.addActionListener(actionHandler);
		}
	}
	
	/**
	 * Does nothing when the mode is already current; a mode value other than panel or toolbar
	 * changes nothing but still invalidates.
	 */
	public void switchMode(int mode) {
		if (currentMode == mode) return;
		if (mode == GraphicLooksComponent.DISPLAY_MODE_PANEL) {
			switchToPanelMode();
		} else if (mode == GraphicLooksComponent.DISPLAY_MODE_TOOLBAR) {
			switchToToolbarMode();
		}
		// Marks the layout as out of date so the parent lays out the rebuilt contents on its next
		// validation.
		invalidate();
	}
	
	private void switchToToolbarMode() {
		if (pane_toolbar != null) {
			// Clears the previous toolbar contents so the rebuild below does not add a second set
			// of groups.
			pane_toolbar.removeAll();
		}
		createToolbarControl();
		
		currentMode = GraphicLooksComponent.DISPLAY_MODE_TOOLBAR;
	}
	
	/**
	 * Lays out the toolbar as one row of groups: color pickers, then font family, size and style
	 * toggles, then line width, then image controls, and lastly the button back to panel mode.
	 */
	private void createToolbarControl() {
		// Takes the side panel off this component; its controls are then moved into the toolbar
		// groups as they are added.
		removeAll();
		
		if (pane_toolbar == null) {
			pane_toolbar = new JPanel();
			pane_toolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			pane_toolbar.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createEtchedBorder(), 
					BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		}
		add(pane_toolbar);
		// add controls...
		// first panel: color
		FlowLayout panelLayout; 
		panelLayout = new FlowLayout(FlowLayout.CENTER, 5, 0);
		JPanel newPanel = new JPanel(panelLayout);
		
		pane_toolbar.add(newPanel);
		newPanel.add(lbl_fillColor);
		newPanel.add(lbl_lineColor);
		newPanel.add(lbl_textColor);
		// add a separator for visual effect
		newPanel.add(new JSeparator(JSeparator.VERTICAL));
		
		// second panel: font styles
		panelLayout = 
			new FlowLayout(FlowLayout.CENTER, 5, 0);
		newPanel = new JPanel(panelLayout);
		pane_toolbar.add(newPanel);
		// Must run before the toggles are added below, because it creates them on the first
		// toolbar build.
		initToolbarControls();
		newPanel.add(combo_fontNames);
		newPanel.add(combo_fontSizes);
		newPanel.add(toggle_bold);
		newPanel.add(toggle_italic);
		newPanel.add(toggle_underline);
		newPanel.add(new JSeparator(JSeparator.VERTICAL));
		
		// The same FlowLayout object is shared by the remaining groups, which all use the same
		// centered five-pixel spacing.
		newPanel = new JPanel(panelLayout);
		pane_toolbar.add(newPanel);
		newPanel.add(combo_lineWidth);
		newPanel.add(new JSeparator(JSeparator.VERTICAL));
		
		newPanel = new JPanel(panelLayout);
		pane_toolbar.add(newPanel);
		// picture UI
		JLabel newLabel =  
			new JLabel();
		ImageIcon img = ResourceLoader.lookupIconResource("select_image_small");
		newLabel.setIcon(img);
		newPanel.add(newLabel);
		newPanel.add(btn_selectImage);
		newPanel.add(btn_removeImage);
		// add switch to panel mode button
		if (lbl_switchToToolbar == null) {
			img = ResourceLoader.lookupIconResource("switchToPanelMode");
			String title =  
				com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
					"graphicLooksComponent_toolbar_switchToPanel_toolTip_txt",
					"Switch to panel mode"); 
			lbl_switchToToolbar = new SwitchToPanelModeButton(img, title, actionHandler);
		}
		pane_toolbar.add(lbl_switchToToolbar);
	}

	/**
	 * Rebuilds the side panel from scratch; the section builders reuse the existing controls, so
	 * colors, fonts and line width selected in toolbar mode carry over.
	 */
	private void switchToPanelMode() {
		removeAll();
		pane_sidePanel.removeAll();
		createPanelControl();
		add(pane_sidePanel);
		
		currentMode = GraphicLooksComponent.DISPLAY_MODE_PANEL;
	}
	/**************************************************************************
	* <P>Getter method for currentMode.</P>  
	* @return the currentMode
	*************************************************************************/
	public int getCurrentMode() {
		return currentMode;
	}

	/**
	 * Fills pane_sidePanel with the title bar on top and a grid of the color, text, line and image
	 * sections below, followed by a filler.
	 */
	private void createPanelControl() {
		if (pane_titleBar == null) {
			String title = 
				com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
					"graphicLooksComponent_mode_panel_title_txt",
					"Format");
			// The title bar gets the action handler and has its switch-to-toolbar button turned
			// on, which is how the user leaves panel mode.
			pane_titleBar = 
				new GradientFilledTitleBar(title, Color.WHITE, Color.ORANGE, actionHandler);
			pane_titleBar.setSwitchToToolbarButtonVisible(true);
		}
		pane_sidePanel.add(pane_titleBar, BorderLayout.NORTH);
		
		JPanel pane_contents = new JPanel();
		pane_contents.setBorder(BorderFactory.createEtchedBorder());
		// contents 
		pane_sidePanel.add(pane_contents, BorderLayout.CENTER);
		GridBagLayout gbl = new GridBagLayout();
		pane_contents.setLayout(gbl);
		
		// for color property panel
		JComponent component = createColorPropertiesPanel();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.CENTER;
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.gridheight = 1;
	    gbc.gridwidth = GridBagConstraints.REMAINDER;
	    gbc.gridx = GridBagConstraints.RELATIVE;
	    gbc.gridy = GridBagConstraints.RELATIVE;
	    gbc.insets = new Insets(0, 0, 0, 0);
	    gbc.ipadx = 0;
	    gbc.ipady = 0;
	    gbc.weightx = 1.0d;
		gbc.weighty = 0.0d;
		pane_contents.add(component);
		gbl.setConstraints(component, gbc);
		
		// for text property panel
		component = createTextPropertiesPanel();
		// Set once and kept for the text, line and image sections; only the color section has
		// extra horizontal weight.
		gbc.weightx = 0.0d;
		pane_contents.add(component);
		gbl.setConstraints(component, gbc);
		
		// for outline property panel
		component = createOutlinePropertiesPanel();
		pane_contents.add(component);
		gbl.setConstraints(component, gbc);
		
		// for miscellaneous property panel
		component = createMiscelleneousPropertiesPanel();
		pane_contents.add(component);
		gbl.setConstraints(component, gbc);
		
		// add filler
		component = new JPanel();
		// Only this empty filler has vertical weight, so it takes all extra height and keeps the
		// sections packed at the top.
		gbc.weighty = 1.0d;
		pane_contents.add(component);
		gbl.setConstraints(component, gbc);
	}
	
	/**
	 * Creates the bold, italic and underline toggle buttons once; each fires "changeFontStyle"
	 * like the checkboxes, and getFontStyle reads them while in toolbar mode.
	 */
	private void initToolbarControls() {
		ImageIcon imgIcon = null;
		Insets zeroMargin = new Insets(0, 0, 0, 0);
		String title = null; 
		if (toggle_bold == null) {
			imgIcon = ResourceLoader.lookupIconResource("text_bold");
			title = 
				com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
					"graphicLooksComponent_textPanel_bold_txt","Bold"); 
			toggle_bold = new FlatToggleButton(imgIcon, title);
			toggle_bold.setAlignmentX(Component.RIGHT_ALIGNMENT);
			toggle_bold.setFont(new Font("Dialog", Font.BOLD, myFont.getSize()));
			toggle_bold.setActionCommand("changeFontStyle");
			toggle_bold.addActionListener(actionHandler);
			// Hiding the border and zeroing the margin keep the icon buttons flat and tight inside
			// the toolbar row.
			toggle_bold.setBorderPainted(false);
			toggle_bold.setMargin(zeroMargin);
		}
		if (toggle_italic == null) {
			imgIcon = ResourceLoader.lookupIconResource("text_italic");
			title = 
				com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
					"graphicLooksComponent_textPanel_italic_txt","Italic"); 
			toggle_italic = new FlatToggleButton(imgIcon, title);
			toggle_italic.setAlignmentX(Component.RIGHT_ALIGNMENT);
			toggle_italic.setFont(new Font("Dialog", Font.ITALIC, myFont.getSize()));
			toggle_italic.setActionCommand("changeFontStyle");
			toggle_italic.addActionListener(actionHandler);
			toggle_italic.setMargin(zeroMargin);
			toggle_italic.setBorderPainted(false);
		}
		if (toggle_underline == null) {
			imgIcon = ResourceLoader.lookupIconResource("text_underline");
			title = 
				com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage(
					"graphicLooksComponent_textPanel_underline_txt","Underline"); 
			toggle_underline = new FlatToggleButton(imgIcon, title);
			toggle_underline.setAlignmentX(Component.CENTER_ALIGNMENT);
			toggle_underline.setFont(new Font("Dialog", Font.PLAIN, myFont.getSize()));
			toggle_underline.setActionCommand("changeFontStyle");
			toggle_underline.addActionListener(actionHandler);
			toggle_underline.setMargin(zeroMargin);
			toggle_underline.setBorderPainted(false);
		}
	}
	
}
