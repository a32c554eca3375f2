package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdChangeFigColor;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * <p>Appears on a LooksPanel color button; it has two parts.  The right hand
 * side opens up a color picker so that a new color can be chosen.  The left hand
 * side sets the color directly.</p>
 */
public class ColorPickerLabel extends JLabel implements MouseListener{

	private int dividerLocation;
	private Color currentColor;
	private boolean isSelected = false;
	private ImageIcon myImage;
	/**
	 * Sized for the fixed drawing in paint(): the color bar spans x 3 to 18 and the divider line
	 * sits at x 22, both within 34 by 22.
	 */
	private static final Dimension myDimension = new Dimension(34,22);

	/**
	 * Shared by all labels. While it is null, entering a label does not clear the other labels'
	 * highlight.
	 */
	public static GraphicLooksPanel graphicLooksPanel;

	private static ActionListener actionListener;
	
	private int figPart;  			// fig part to which the color is assigned

	public ColorPickerLabel(ImageIcon theImage, int divLoc, Color color, String tooltip, int part){
		super();
		myImage = theImage;

		setPreferredSize(myDimension);
		setToolTipText(tooltip);

		dividerLocation = divLoc;
		currentColor = color;

		addMouseListener(this);
		
		figPart = part;
	}

	public void mouseClicked(MouseEvent aEvent){
	}

	public void mouseEntered(MouseEvent aEvent){
		boolean popUpIsCurrentlyShowing = false;
		if (graphicLooksPanel != null){
			// Other labels are deselected before this one is marked selected, so only this label
			// stays highlighted.
			graphicLooksPanel.selectNone();
			// if the popup is showing for another label, close it here
			// so that it can be reopened for this label
			if ( DesignerFrameListener.theColorPopupWindow.isShowing() &&
				 DesignerFrameListener.theColorPopupWindow.getTriggerComponent() != this){
				// Hiding the popup makes it write its chosen color back to the other label and
				// drop it as trigger. It is then reopened at 26,11 for this label.
				DesignerFrameListener.theColorPopupWindow.setVisible(false);
				popUpIsCurrentlyShowing = true;
			}
		}
		
		isSelected = true;
		repaint();

		if (popUpIsCurrentlyShowing){ // this label should hold onto the popup and show it
			DesignerFrameListener.theColorPopupWindow.show(
						 this, 26, 11, currentColor);
		}
	}

	public void mouseExited(MouseEvent aEvent){
		// The highlight stays on while the popup is open, so the label it belongs to remains
		// marked.
		if (DesignerFrameListener.theColorPopupWindow.isVisible()){
			return;
		}
		isSelected = false;
		repaint();
	}

	public void mousePressed(MouseEvent aEvent){
		Point clickPoint = aEvent.getPoint();

		// Only clicks strictly right of dividerLocation open the picker. A click at or left of it
		// applies the current color at once as a command.
		if (clickPoint.x > dividerLocation){
			DesignerFrameListener.theColorPopupWindow.show(
						 this, clickPoint.x, clickPoint.y, currentColor);
		}else{
			new CmdChangeFigColor(figPart, currentColor).doIt();
		}
	}

	public void mouseReleased(MouseEvent aEvent){
	}

	@Override
	public void paint(Graphics g){
		Rectangle aRect = new Rectangle(myImage.getIconWidth(), myImage.getIconHeight());

		// Centers the icon. For example, a 34-wide label and a 30-wide icon give x_offset 2. The
		// result goes negative when the icon is larger than the label.
		int x_offset = (int)((getWidth() - aRect.width)/2.0f);
		int y_offset = (int)((getHeight() - aRect.height)/2.0f);

		g.drawImage(
		   myImage.getImage(),
		   x_offset, y_offset, aRect.width, aRect.height,
		   isSelected ? ColorPickerPopup.OUTER_FILL_COLOR : null,
		   this);

		g.setColor(currentColor);
		g.fillRect(3, 15, 16, 4);
		
		if (isSelected){
			g.setColor(ColorPickerPopup.SWATCH_OUTLINE_COLOR);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
			g.drawLine(22, 0, 22, getHeight() - 1);
		}
	}

	public void setCurrentColor(Color color){
		setCurrentColor(color, false);
	}
	
	/**
	 * Also sets the highlight state. The one-argument form always clears it.
	 */
	public void setCurrentColor(Color color, boolean isSelected){
		this.isSelected = isSelected;
		currentColor = color;
		repaint();
	}

	/**
	 * Does not repaint; the change shows on the next paint.
	 */
	public void setSelected(boolean isSelected){
		this.isSelected = isSelected;
	}

	public Color getCurrentColor(){
		return currentColor;
	}
	
	public int getPartToColor(){
		return figPart;
	}
}
