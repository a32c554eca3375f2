package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdChangeLineWidth;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

import javax.swing.JLabel;

/**
 * A JLabel that is shown in the LineWeightPopup to associate with a particular weight/drawing style, when clicked it 
 * fires a command to set the shape's line weight to that value.
 */
public class LineWeightLabel extends JLabel implements MouseListener {
   
   private boolean isSelected = false;
   private static Dimension myDimension = new Dimension( 125, 17 );
   
   // the font that the menu label uses to show it's text.
   private static Font myFont = new Font( "Dialog", Font.PLAIN, 11 );
   
   private float width = 1.0f;
   
   public LineWeightLabel( float weight, String label ){
      super();
      this.setText( label );
      this.width = weight;
      this.setPreferredSize( myDimension );
      this.addMouseListener( this );
   }
   
   public void mouseClicked( MouseEvent event ){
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
   }

   public void mouseReleased( MouseEvent event ){
      DesignerFrameListener.theLineWeightPopup.setVisible( false, true );
      new CmdChangeLineWidth( this.width ).doIt( );
   }
   
   public void paint( Graphics g ){
      g.setColor( isSelected ? ColorPickerPopup.SELECTED_OUTER_FILL_COLOR : ColorPickerPopup.OUTER_FILL_COLOR );
      g.fillRect( 0, 0, getWidth( ), getHeight( ) );
      if( isSelected ){
         // Draw the outline around the box.
         g.setColor( ColorPickerPopup.SWATCH_OUTLINE_COLOR );
         g.drawRect( 0, 0, getWidth( )- 1, getHeight( ) - 1 );
      }
      g.setColor( Color.BLACK );
      Graphics2D g2d = (Graphics2D) g;
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      
      myFont.getStringBounds( getText( ), new FontRenderContext( new AffineTransform( ), true, false ) );
      int x = 3;
      int y = getHeight( ) - 2;
      g2d.setFont( myFont );
      g2d.drawString( getText( ), x, y );
      
      x = 40;
      y = 6;
      g2d.setStroke(  new BasicStroke( this.width ) );
      g2d.drawLine( x, y, getWidth( ) - 10, 6 );
  }

  /**
   * @return the current weight of this line in pixels.
   */
   public float getWeight(  ){
      return width;
   }
   /**
    * Allows selection.
    * @param shouldBeSelected
    */
   public void setSelected( boolean shouldBeSelected ){
      setSelected( shouldBeSelected, true );
   }

   /**
    * Allows selection and the ability to indicate
    * if we should repaint the label.
    * @param shouldBeSelected
    * @param shouldRepaint
    */
   public void setSelected( boolean shouldBeSelected, boolean shouldRepaint ){
      this.isSelected = shouldBeSelected;
      if( shouldRepaint ){
         this.repaint( );
      }
   }
   
   public boolean isSelected(  ){
      return isSelected;
   }
}
