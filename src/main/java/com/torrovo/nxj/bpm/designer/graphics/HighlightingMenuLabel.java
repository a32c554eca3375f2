package com.torrovo.nxj.bpm.designer.graphics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;

import org.tigris.gef.base.Cmd;

/**
 * A JLabel that behaves like a menu entry. When the mouse is over it, it highlights itself, otherwise it doesn't.
 * When the mouse gets released on it, it fires the underlying Cmd that it was initialized with.
 */
public class HighlightingMenuLabel extends JLabel implements MouseListener {

   
   private String myText = "";
   
   private Color selectionFill = ColorPickerPopup.SELECTED_OUTER_FILL_COLOR;
   private Color outlineColor = ColorPickerPopup.SWATCH_OUTLINE_COLOR;
   private Color fillColor = ColorPickerPopup.OUTER_FILL_COLOR;
   private boolean isSelected = false;
   
   private Cmd myCmd;
   
   // the font that the menu label uses to show it's text.
   private Font myFont = new Font( "Dialog", Font.PLAIN, 11 );
   
   
   private static final int MARGIN = 4;
   
   /**
    * cmd must not be null; mouseReleased runs it without a check.
    */
   public HighlightingMenuLabel( String title, Cmd cmd ){
      super( );
      setText( title );
      myCmd = cmd;      
      Rectangle rect = myFont.getStringBounds( getText( ), new FontRenderContext( new AffineTransform( ), true, false ) ).getBounds( );
      // grow adds to each side, so the preferred size is the text bounds plus 16 in width and 8 in
      // height. A 60x13 text gives 76x21.
      rect.grow( MARGIN * 2, MARGIN );
      this.setPreferredSize( new Dimension( rect.width, rect.height ) );
      
      this.addMouseListener( this );
   }
   
   /**
    * This replaces JLabel painting, so only background, outline and text appear. Icon and border
    * settings have no effect.
    */
   public void paint( Graphics g ){
      // Draw the fill underneath this selection.
      if( isSelected ){
         g.setColor( selectionFill );
         g.fillRect( 0, 0, getWidth( ), getHeight( ) );
         // Draw the outline around the box.
         g.setColor( outlineColor );
         g.drawRect( 0, 0, getWidth( )-1, getHeight( )-1 );
      } else {
         g.setColor( fillColor );
         g.fillRect( 0, 0, getWidth( ), getHeight( ) );
      }
      g.setColor( Color.BLACK );
      Graphics2D g2d = (Graphics2D) g;
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      
      Rectangle2D stringBounds = myFont.getStringBounds( getText( ), new FontRenderContext( new AffineTransform( ), true, false ) );
      int x = 10;
      // The baseline sits half the text height above the bottom edge. The text starts at x = 10,
      // not at MARGIN.
      int y = (int) (getHeight( ) - (stringBounds.getHeight( )/2.0 ) );
      g2d.setFont(  myFont );
      g2d.drawString( getText( ), x, y );
   }

   public void mouseClicked( MouseEvent event ){
      // do nothing. 
   }

   public void mouseEntered( MouseEvent event ){
      isSelected = true;
      this.repaint( );
   }

   public void mouseExited( MouseEvent event ){
      isSelected = false;
      this.repaint( );
   }

   public void mousePressed( MouseEvent event ){
      // do nothing.
   }

   /**
    * Fires on release rather than click, so a slight drag between press and release still runs the
    * command.
    */
   public void mouseReleased( MouseEvent event ){
      myCmd.doIt(  );
   }
   
   public void setSelected( boolean selected ){
      this.isSelected = selected;
      this.repaint( );
   }
}
