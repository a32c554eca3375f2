package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JToolBar;

import org.tigris.gef.util.ResourceLoader;

/**
 * The bar on which color icons are distributed
 */
public class ColorToolBar extends JToolBar {
    private DesignerFrameListener designerFrameListener;
    
	/**
	 * These labels are static, so every toolbar instance shares them. Building a second toolbar
	 * repoints them, and the color setters then update only the newest labels.
	 */
	private static ColorPickerLabel lbl_fillColor;
	private static ColorPickerLabel lbl_textColor;
	private static ColorPickerLabel lbl_lineColor;	

    public ColorToolBar(DesignerFrameListener sfl) {
        this.designerFrameListener = sfl;
        // The listener must be stored before initComponents, because the image picker label is
        // built with it.
        initComponents();
    }

    /** Initialize the toolbar */
    private void initComponents() {  

        // Prevents the user from making a float (session-dependent window) of the toolbar
        setFloatable(false);   

		String text;															// Tooltip text of each label 
		ImageIcon img = ResourceLoader.lookupIconResource("color_fill");		// Icon what the user will see when the toolbar is displayed full-scale
		text = DesignerMsg.getMessage("colorToolbar_fill_color_txt");		// Tooltip to present to user on mouse hover
		// The add order fixes the left-to-right order: fill, outline, text, line weight, image.
		lbl_fillColor = new ColorPickerLabel(img, 22, ProcessFig.FILL_COLOR, text, 0);
		lbl_fillColor.setIcon(img);	
		add(lbl_fillColor);

		
		img = ResourceLoader.lookupIconResource("color_outline");
		text = com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage( "DesignerGUIResources", "colorToolbar_tooltip_outlineColor_txt", "Outline Color");
		lbl_lineColor = new ColorPickerLabel(img, 22, ProcessFig.OUTLINE_COLOR, text, 1);
		lbl_lineColor.setIcon(img);
		add(lbl_lineColor);

		
		img = ResourceLoader.lookupIconResource("color_text");
		text = com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage( "DesignerGUIResources", "colorToolbar_tooltip_textColor_txt", "Text Color");
		lbl_textColor = new ColorPickerLabel(img, 22, ProcessFig.TEXT_COLOR, text, 2);  
        lbl_textColor.setIcon(img);	
		add(lbl_textColor);
		
		
		img = ResourceLoader.lookupIconResource("outline_weight");
		text = com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage( "DesignerGUIResources", "colorToolbar_tooltip_outlineWidth_txt", "Outline Width");	// Tooltip to present to user on mouse hover
        // Declared as PictureOnlyLabel so the same variable can hold the image picker label below.
        PictureOnlyLabel newLabel = new LineWeightChooserLabel(img, text);      
		
        add(newLabel);
		
		
       img = ResourceLoader.lookupIconResource("select_image");
		text = com.torrovo.nxj.bpm.designer.ResourceLoader.getMessage( "DesignerGUIResources", "colorToolbar_tooltip_selectImage_txt", "Select Image");	// Tooltip to present to user on mouse hover
        newLabel = new ImagePickerLabel(img, text, designerFrameListener);
		add(newLabel);
    } 
	
	/** Deselects all color icons */
	public void selectNone() {
		// Only ColorPickerLabel children are cleared; the line weight and image labels are
		// skipped.
		int size = this.getComponentCount();
		Component component;
		
		for (int i=0;i<size; i++) {
			component = this.getComponentAtIndex(i);
			if (component instanceof ColorPickerLabel) {
				((ColorPickerLabel)component).setSelected(false);
			}
		}
		this.repaint();
	}
    
	/** Assigns a color to the line color icon
	 * @param c Color to be assigned
	 */
    public void setLineColor(Color c) {
		// The color setters throw NullPointerException if no ColorToolBar has been constructed
		// yet, since the static labels are assigned only in initComponents.
		lbl_lineColor.setCurrentColor(c,false);
    }
	
	/** Assigns a foreground color to text
	 * @param c Color to be assigned
	 */
    public void setTextColor(Color c) {
		lbl_textColor.setCurrentColor(c, false);
    }
	
	/** Assigns a color as a background fill color 
	 * @param c Color to be assigned
	 */
    public void setFillColor(Color c) {
		lbl_fillColor.setCurrentColor(c,false);
    }

    public void switchMode(int mode) {
    }

    public void setFontName(String fontName) {
    }

    public void setFontSize(int s) {
    }

    public void setFontStyle(int s) {
    }

    public void setLineWidth(float width) {
    }

    public float getLineWidth() {
  	 	return 0;
    }

    public String getFontName() {
		return null;
    }

    public int getFontSize() {
  	 	return 0;
    }

    public int getFontStyle() {
  	 	return 0;
    }

    public Color getFillColor() {
  	 	return null;
    }

    public Color getLineColor() {
  	 	return null;  
    }

    public Color getTextColor() {
		return null;
    }
}
