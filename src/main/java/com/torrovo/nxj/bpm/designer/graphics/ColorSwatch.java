package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdChangeFigColor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

/** 
 * Visual representation of a color in {@link ColorPickerPopup}
 */
public class ColorSwatch extends JComponent implements MouseListener {
    
    /** overall width/height of swatch box */
    private static final int MAX_WIDTH = 18;
	
	/** width/height of paintable area inside swatch box */
    private static final int SWATCH_WIDTH = 12;	
	
	/** Color this swatch represents */
    private Color myColor;
	
	/** referene to the parent window */
	private ColorPickerPopup colorPickerWindow = null;
	
	/** Human readable name of this color */
	private String colorName = "";
	
	/** Flag used for "highlighting" the swatch when it "has focus" */
	public boolean isSelected = false;

    /**
     * Constructor.
     * 
     * @param c See {@link #myColor}
	 * @param colorName See {@link #colorName}
	 * @param parentComponent Reference to the popup where I'm being used
     */
    public ColorSwatch(Color c, String colorName, ColorPickerPopup parentComponent) {
        // A null color is replaced by black below, and myColor has no setter, so getColor never
        // returns null.
        this.myColor = c;
		this.colorPickerWindow = parentComponent;

        //If no color was passed in, black is used
        if ( myColor == null) {
            this.myColor = Color.BLACK;
        }
    	setPreferredSize(new Dimension(MAX_WIDTH, MAX_WIDTH));
		
		this.colorName = colorName;
		setToolTipText(colorName);
		
		addMouseListener(this);
    }

    /**
     * The whole 18 px box is filled first, then the 12 px swatch is inset by 3, leaving a 3 px
     * frame on every side (3 + 12 + 3 = 18).
     */
    public void paint(Graphics g) {
		g.setColor((isSelected) ? ColorPickerPopup.SELECTED_OUTER_FILL_COLOR: ColorPickerPopup.OUTER_FILL_COLOR);
        g.fillRect(0, 0, MAX_WIDTH, MAX_WIDTH);

        // draw the coloured square
        g.setColor(myColor);
        g.fillRect(3, 3, SWATCH_WIDTH, SWATCH_WIDTH);
        
        // draw the outline around the square
        g.setColor(ColorPickerPopup.SWATCH_OUTLINE_COLOR ); 
        // drawRect covers width + 1 pixels, so this outline spans x and y 3 to 15.
        g.drawRect(3, 3, SWATCH_WIDTH, SWATCH_WIDTH);
		
		if (isSelected) {
			// Reuses the outline color set just above for the selection frame.
			g.drawRect(0, 0, MAX_WIDTH, MAX_WIDTH );
		}		
    }

    /** Return the color this swatch represents 
     * 
     * @return See {@link #myColor}
     */
    public Color getColor() {
        return myColor;
    }
	
	/** Highlights the color swatch 
	 * @param selected Whether or not to assign focus
	 * */
	public void setSelected( boolean selected ) {
		this.isSelected = selected;
		repaint();
	}
	
	/**
	 * @return Human readable name of this color
	 */
	public String getColorName() {
		return colorName;
	}

	/** Handle mouse click on the swatch */
	public void mouseClicked(MouseEvent e) {}  // Do nothing 

	/** Show the highlight outline for this swatch */
	public void mouseEntered(MouseEvent e) {
		// Sets the field directly instead of calling setSelected, with the same effect.
		isSelected = true;
		this.repaint();
	}

	/** Remove the highlight outline for this swatch */
	public void mouseExited(MouseEvent e) {
		isSelected = false;
		this.repaint();
	}

	/** Handle mouse press on the swatch */
	public void mousePressed(MouseEvent e) {}  // Do nothing

	/** Handle mouse release on the swatch */
	public void mouseReleased(MouseEvent e) { // Handle color selected event
		// Without a parent popup a release does nothing: no color command, and nothing is hidden.
		if ( colorPickerWindow != null ) {
			int figPart = 0;	// Default figure part when no trigger component is known
			if (colorPickerWindow.getTriggerComponent() != null) {
				figPart = colorPickerWindow.getTriggerComponent().getPartToColor();
			}
			
			// Apply the color change to the selected figure
			new CmdChangeFigColor(figPart,myColor).doIt();
			
			// The color command runs first; the popup then records the color and hides.
			colorPickerWindow.setSelectedColor(myColor);
			colorPickerWindow.setVisible(false);
		}
	}

} // End class
