/*
 * Draws a "more colors" entry inside a ColorPickerPopup that highlights on hover and opens the
 * standard color chooser when the mouse is released. A chosen color becomes the popup's selected
 * color and is applied through a CmdChangeFigColor command for the figure part named by the
 * popup's trigger component. The popup then hides whether or not a color was chosen.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdChangeFigColor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.JColorChooser;
import javax.swing.JLabel;

public class MoreColorsLabel extends JLabel
                             implements java.awt.event.MouseListener{
    /**
     * Tracks hover, not a choice: it is set on enter, cleared on exit, and read by paint.
     */
    private boolean isSelected = false;

    private Font myFont = new Font("Dialog", Font.PLAIN, 11);

    private ColorPickerPopup myPopup;

    public MoreColorsLabel(String txt, Dimension d, ColorPickerPopup popup) {
        super(txt);
        myPopup = popup;
        this.setPreferredSize(d);
        addMouseListener(this);
    }

    public void mouseClicked(java.awt.event.MouseEvent e) { }
    public void mouseEntered(java.awt.event.MouseEvent e) {
        isSelected = true;
        repaint();
    }
    public void mouseExited (java.awt.event.MouseEvent e) {
        isSelected = false;
        repaint();
    }
    public void mousePressed(java.awt.event.MouseEvent e) { }
    public void mouseReleased(java.awt.event.MouseEvent e) {
        // Without a popup there is no starting color and nothing to hide, so a release does
        // nothing.
        if (myPopup == null) return;
        final String title = DesignerMsg.getMessage("moreColorDialog_title");
        // A modal call that blocks until the chooser closes and returns null on cancel.
        final Color selectedColor = JColorChooser.showDialog(myPopup, title, myPopup.getSelectedColor());
        if (selectedColor != null) {
            myPopup.setSelectedColor(selectedColor);
            // Part 0 is used when the popup has no trigger component.
            int figPart = 0;
            if (myPopup.getTriggerComponent() != null) {
                figPart = myPopup.getTriggerComponent().getPartToColor();
            }
            new CmdChangeFigColor(figPart, selectedColor).doIt();
        }
        myPopup.setVisible(false);
    }

    public void paint(java.awt.Graphics g) {

      // fill in rect, show outline if selected, and text
          g.setColor(isSelected ? ColorPickerPopup.SELECTED_OUTER_FILL_COLOR : ColorPickerPopup.OUTER_FILL_COLOR);
          g.fillRect(0, 0, this.getWidth(), this.getHeight());
          if (isSelected) {
              g.setColor(ColorPickerPopup.SWATCH_OUTLINE_COLOR);
              // Drawing one pixel short of the size keeps the right and bottom edges of the
              // outline inside the label.
              g.drawRect(0, 0, this.getWidth()-1, this.getHeight()-1);
          }

          // center text in swatch
          g.setColor(Color.BLACK);
          Graphics2D g2d = (Graphics2D)g;
          g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                               RenderingHints.VALUE_ANTIALIAS_ON);

          Rectangle2D bounds = myFont.getStringBounds(
        	  this.getText(),
                                  new FontRenderContext(new AffineTransform(), true, false));
          // Centers the text horizontally: a width of 100 and a text width of 40 give x = 30. The
          // baseline sits half a text height above the bottom, so a height of 20 and a text height
          // of 14 give y = 13.
          int x = (int) (this.getWidth()/2f - bounds.getWidth()/2f);
          int y = (int) (this.getHeight() - bounds.getHeight()/2f);
          g2d.setFont(myFont);
          g2d.drawString(this.getText(), x, y);
    }

} ///// End class
