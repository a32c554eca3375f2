/*
 * Shows a popup of 40 preset color swatches in a 5 by 8 grid above a separator and a More Colors
 * label. A ColorPickerLabel opens it through show(anchor, x, y, color), which records that label
 * as trigger and marks the swatch holding the label's current Color object. When the popup hides,
 * through a click or release on it or any setVisible(false), selectedColor is written back to the
 * trigger label, or the label keeps its own color if none was picked. Both values are then
 * cleared.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.ResourceLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 * <p>Popup with a grid of color swatches and a "More Colors..." entry,
 * shown from a ColorPickerLabel.</p>
 */

public class ColorPickerPopup extends JPopupMenu implements MouseListener{

	private static final ColorTag[][] ColorRow = new ColorTag[5][];

	/**
	 * Shared by all instances and replaced in each initComponents, so show on any popup walks the
	 * swatches of the most recently built one.
	 */
	private static JPanel colorSwatchPanel = new JPanel();

	/**
	 * Null after each hide with a trigger. Null means the trigger label keeps its own color.
	 */
	private Color selectedColor;

	public final static Color SELECTED_OUTER_FILL_COLOR = new Color(216,214,206);
	/**
	 * ColorPickerLabel also draws its selected outline and its divider at x = 22 in this color.
	 */
	public final static Color SWATCH_OUTLINE_COLOR = new Color(140, 140, 99);
	/**
	 * Background of popup and grid. ColorPickerLabel paints it behind its icon while selected.
	 */
	public final static Color OUTER_FILL_COLOR = new Color(247,247,239);

	/**
	 * Set by show only for a ColorPickerLabel anchor, so any other anchor leaves the old value.
	 * ColorPickerLabel compares it with itself when the mouse enters.
	 */
	private ColorPickerLabel triggerComponent;

	private static final ColorTag[] ColorRow1 = {
		new ColorTag(  0,   0,   0, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.black.txt", "Black")),
		new ColorTag(156,  49,   0, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.brown.txt", "Brown")),
		new ColorTag( 49,  49,   0, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.oliveGreen.txt", "Olive Green")),
		new ColorTag(  0,  49,   0, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.darkGreen.txt", "Dark Green")),
		new ColorTag(  0,  49,  99, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.darkTeal.txt", "Dark Teal")),
		new ColorTag(  0,   0, 132, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.darkBlue.txt", "Dark Blue")),
		new ColorTag( 49,  49, 156, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.indigo.txt", "Indigo")),
		new ColorTag( 49,  49,  49, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.gray80%.txt", "Gray-80%"))
		};

	private static final ColorTag[] ColorRow2 = {
		new ColorTag(132,   0,   0, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.darkRed.txt", "Dark Red")),
		new ColorTag(255,  99,   0, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.orange.txt", "Orange")),
		new ColorTag(132, 132,   0, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.darkYellow.txt", "Dark Yellow")),
		new ColorTag(  0, 132,   0, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.green.txt", "Green")),
		new ColorTag(  0, 132, 132, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.teal.txt", "Teal")),
		new ColorTag(  0,   0, 255, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.blue.txt", "Blue")),
		new ColorTag( 99,  99, 156, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.blueGray.txt", "Blue Gray")),
		new ColorTag(132, 132, 132, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.gray50%.txt", "Gray-50%"))
		};

	private static final ColorTag[] ColorRow3 = {
		new ColorTag(255,   0,   0, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.red.txt", "Red")),
		new ColorTag(255, 156,   0, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.lightOrange.txt", "Light Orange")),
		new ColorTag(156, 206,   0, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.lime.txt", "Lime")),
		new ColorTag( 49, 156,  99, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.seaGreen.txt", "Sea Green")),
		new ColorTag( 49, 206, 206, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.aqua.txt", "Aqua")),
		new ColorTag( 49,  99, 255, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.lightBlue.txt", "Light Blue")),
		new ColorTag(132,   0, 132, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.violet.txt", "Violet")),
		new ColorTag(156, 156, 156, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.gray40.txt", "Gray-40%"))
	};

	private static final ColorTag[] ColorRow4 = {
		new ColorTag(255,   0, 255, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.pink.txt", "Pink")),
		new ColorTag(255, 206,   0, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.gold.txt", "Gold")),
		new ColorTag(255, 255,   0, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.yellow.txt", "Yellow")),
		new ColorTag(  0, 255,   0, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.brightGreen.txt", "Bright Green")),
		new ColorTag(  0, 255, 255, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.turquoise.txt", "Turquoise")),
		new ColorTag(  0, 206, 255, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.skyBlue.txt", "Sky Blue")),
		new ColorTag(156,  49,  99, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.plum.txt", "Plum")),
		new ColorTag(192, 189, 189, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.gray25%.txt", "Gray-25%"))
	};

	private static final ColorTag[] ColorRow5 = {
		new ColorTag(255, 156, 206, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.rose.txt", "Rose")),
		new ColorTag(255, 206, 156, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.tan.txt", "Tan")),
		new ColorTag(255, 255, 156, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.lightYellow.txt", "Light Yellow")),
		new ColorTag(206, 255, 206, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.lightGreen.txt", "Light Green")),
		new ColorTag(206, 255, 255, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.lightTurquoise.txt", "Light Turquoise")),
		new ColorTag(156, 206, 255, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.paleBlue.txt", "Pale Blue")),
		new ColorTag(206, 156, 255, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.lavender.txt", "Lavender")),
		new ColorTag(255, 255, 255, ResourceLoader.getMessage("DesignerGUIResources", "colorPicker.color.white.txt", "White"))
	};
	
	/**
	 * Static fields initialize in source order, so this table must stay below the five rows.
	 * Placed above them, it would hold nulls and initComponents would throw NullPointerException
	 * on COLOR_TABLE[i].length.
	 */
	private final static ColorTag[][] COLOR_TABLE = {
		ColorPickerPopup.ColorRow1,
		ColorPickerPopup.ColorRow2,
		ColorPickerPopup.ColorRow3,
		ColorPickerPopup.ColorRow4,
		ColorPickerPopup.ColorRow5
		};

	/**
	 * Creates a new ColorPickerPopup with a default selected color.
	 */
	public ColorPickerPopup(Color selectedColor){
		super();
		this.selectedColor = selectedColor;
		// initComponents must run before pack, which sizes the popup from the preferred sizes of
		// what was added.
		initComponents();
		addMouseListener(this);
		this.pack();
	}

	/**
	 * This method is called from within the constructor to initialize the ColorPickerPopup.
	 */
	private void initComponents(){

		JComponent contentPane = this; 
		// A 1-pixel outline, then empty space of 14 pixels on top, 5 at the bottom and 3 at each
		// side.
		contentPane.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createLineBorder(
							SWATCH_OUTLINE_COLOR, 1),
							BorderFactory.createEmptyBorder(14, 3, 5, 3)));

		contentPane.setLayout(new BorderLayout());
		contentPane.setBackground(OUTER_FILL_COLOR);

		colorSwatchPanel = new JPanel();
		// 5 by 8 matches COLOR_TABLE's 5 rows of 8 colors. At 164 by 96 each cell is about 20 by
		// 19 pixels.
		colorSwatchPanel.setLayout(new GridLayout(5, 8));
		colorSwatchPanel.setBackground(OUTER_FILL_COLOR);
		colorSwatchPanel.setPreferredSize(new Dimension(164, 96));
		contentPane.add(colorSwatchPanel, java.awt.BorderLayout.NORTH);

		ColorSwatch colorSwatch = null;

		// GridLayout fills left to right, then top to bottom, so entry [i][j] becomes component i
		// * 8 + j. For example, [2][3] Sea Green is component 19.
		for (int i = 0; i < ColorPickerPopup.COLOR_TABLE.length; i++){
			for (int j = 0; j < COLOR_TABLE[i].length; j++){
				colorSwatch = new ColorSwatch(COLOR_TABLE[i][j].myColor, COLOR_TABLE[i][j].myColorName, this);
				colorSwatchPanel.add(colorSwatch);
			}
		}

		add(new JSeparator(), java.awt.BorderLayout.CENTER);

		String title = ResourceLoader.getMessage("DesignerGUIResources", "colorPickerPopup_mnuItem_moreColors_txt", "More Colors...");
		JLabel lbl_moreColors = new MoreColorsLabel(title, new Dimension(164, 26), this);

		JMenuItem menuItem = new JMenuItem();
		menuItem.add(lbl_moreColors);

		// A Swing component has one parent, so this add moves the label out of menuItem into the
		// south area.
		contentPane.add(lbl_moreColors, java.awt.BorderLayout.SOUTH);
	}

	// @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	public void mouseClicked(MouseEvent evt){
		setVisible(false);
	}

	// @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	public void mouseEntered(MouseEvent evt){
	}

	// @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	public void mouseExited(MouseEvent evt){
	}

	// @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	public void mousePressed(MouseEvent evt){
	}

	// @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	public void mouseReleased(MouseEvent evt){
		// Click and release both hide the popup. The second call finds triggerComponent null and
		// writes nothing back.
		setVisible(false);
	}

	public void setSelectedColor(Color newColor){
		selectedColor = newColor;
	}

	public Color getSelectedColor(){
		return selectedColor;
	}
	
	public void show(JComponent anc, int x, int y, Color currentColor){

		if (anc instanceof ColorPickerLabel){
			triggerComponent = (ColorPickerLabel)anc;
		}
		
		int size = colorSwatchPanel.getComponentCount();
		ColorSwatch swatch = null;
		for (int i = 0; i < size; i++){
			if (colorSwatchPanel.getComponent(i) 
				instanceof ColorSwatch){
				
				swatch = (ColorSwatch)colorSwatchPanel.getComponent(i);
				if (currentColor == null){
					swatch.setSelected(false);
				} else if (swatch.getColor() == currentColor){
					swatch.setSelected(true);
				} else {
					swatch.setSelected(false);
				}
			}
		}
		
		// JPopupMenu.show places the popup at x, y relative to the anchor and makes it visible.
		show(anc, x, y);
	}

	@Override
	public void setVisible(boolean flag){
		super.setVisible(flag);
		// Only a hide with a recorded trigger writes back. For example, if the label is red and
		// nothing was picked, newColor is null, so the label stays red and is drawn unselected.
		if (! flag && triggerComponent != null){

			Color newColor = getSelectedColor();
			triggerComponent.setCurrentColor(
				newColor == null ? triggerComponent.getCurrentColor() : newColor, false);
			// Clearing both means a repeated hide writes nothing, and the constructor's color
			// lasts only until the first such hide.
			triggerComponent = null;

			selectedColor = null;
		}
	}
	
	/**
	 * ColorPickerLabel.mouseEntered uses this to spot a popup open for another label. It hides it,
	 * writing the pending color to that label, then reopens the popup on itself.
	 */
	public ColorPickerLabel getTriggerComponent(){
		return triggerComponent;
	}
}
