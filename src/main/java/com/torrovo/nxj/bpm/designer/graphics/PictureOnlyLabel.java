/*
 * An icon-only label that highlights on hover: entering sets isSelected and repaints, and exiting
 * clears it and repaints. Its preferred size is the icon's size, or 22x22 when there is no icon.
 * paint draws the image centred, and while hovered adds a background fill and a one-pixel outline.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class PictureOnlyLabel extends JLabel implements MouseListener{
	private static Color SELECTED_BG_COLOR = ColorPickerPopup.OUTER_FILL_COLOR;
	private static Color SELECTED_OUTLINE_COLOR = ColorPickerPopup.SWATCH_OUTLINE_COLOR;
	protected boolean isSelected = false;
	private Dimension myDimension;
	private ImageIcon myImage;
	
	public PictureOnlyLabel(ImageIcon img, String tooltipText) {
		myImage = img;
		setIcon(myImage);
		setPreferredSize(myDimension);

        myDimension = new Dimension(myImage == null ? new Dimension(22,22) : 
        	new Dimension(myImage.getIconWidth(), myImage.getIconHeight()));
        setPreferredSize(myDimension);
        setToolTipText(tooltipText);
        this.addMouseListener(this);
	}

	// ---- MouseListener methods ----
	public void mouseClicked(MouseEvent e) {
		// do nothing
	}
	
	public void mouseEntered(MouseEvent e) {
		isSelected = true;
		repaint();
	}
	public void mouseExited(MouseEvent e) {
		isSelected = false;
		repaint();
	}
	public void mousePressed(MouseEvent e){
		//do nothing
	}
	public void mouseReleased(MouseEvent e){
		//do nothing
	}
	
    /**
     * Overrides paint as a whole, so the label's text and border are not drawn. Centring a
     * 16-pixel icon in a 22-pixel label gives an offset of 3. The colour passed to drawImage shows
     * only through the image's transparent pixels. The outline is drawn at width-1 and height-1 so
     * it stays inside the bounds.
     */
    public void paint(Graphics g) {
		if(myImage != null) {
			Rectangle rect = new Rectangle(myImage.getIconWidth(), myImage.getIconHeight());
			int x = (int) ((this.getWidth() - rect.width) / 2F);
			int y = (int) ((this.getHeight() - rect.height) / 2F);
			
			g.drawImage(myImage.getImage(), x, y, rect.width, rect.height, 
					isSelected ? SELECTED_BG_COLOR : null,
					this); 
		}
		
		if(isSelected) {
			g.setColor(SELECTED_OUTLINE_COLOR);
			g.drawRect(0, 0, this.getWidth()-1, this.getHeight()-1);
		}
    }

}
