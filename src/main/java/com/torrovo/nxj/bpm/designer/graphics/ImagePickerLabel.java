package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdChangeImageIcon;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;

/**
 * A JLabel for the little bar where the image that currently holds the selected shape's icon is shown when the
 * graphicLooks panel is in toolbar mode. Clicking the icon selects an image directly, clicking the area to the
 * right of it shows the image picker popup menu.
 */
public class ImagePickerLabel extends PictureOnlyLabel {
   // x-position separating the icon area from the area that opens the image picker menu.
   private static final int DIVIDER_LOCATION = 22;
   
   public ImagePickerLabel( ImageIcon img, String tooltipText, DesignerFrameListener designerFrameListener ){
      super(img, tooltipText);
   }

   /**
    * Clicks right of the divider open the image popup centred in that area. Clicks at x 22 or
    * less, on the icon, select an image straight away.
    */
   public void mouseReleased( MouseEvent evt ){
      evt.getPoint( );
      if( evt.getX( ) > DIVIDER_LOCATION ){
         // With a width of 40, the popup opens at x = 22 + 9 = 31 and at half the height.
         CmdChangeImageIcon.theImagePickerPopup.show( this, DIVIDER_LOCATION + ( this.getWidth( ) - DIVIDER_LOCATION ) / 2, this.getHeight()/2  );
      } else {
         new CmdChangeImageIcon( 0 ).doIt( );
      }
   }
   
   public void paint( Graphics g ){
      // allow the icon to be painted. 
      super.paint( g );
      
      // if selected, draw the vertical line indicating that this area is where you click to get a
      // popup menu with images to choose from.
      if( isSelected ){
         // draw the vertical line indicating this is where you click to open the menu.
         g.setColor( ColorPickerPopup.SWATCH_OUTLINE_COLOR );
         g.drawLine( DIVIDER_LOCATION, 0, DIVIDER_LOCATION, getHeight() );
      }
   }
}
