/*
 * Paints a horizontal gradient title strip with a caption and, while the pointer is inside it, a
 * close box and an optional switch-to-toolbar box at its right end. paint lays out both boxes into
 * rectClose and rectSwitch on every repaint. The mouse handlers then hit-test those same
 * rectangles to pick tooltips and to send "hide" or the switch-to-toolbar command to the listener
 * given at construction. Entering and leaving the strip toggles showX and repaints, which draws or
 * removes the boxes.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

public class GradientFilledTitleBar extends JPanel implements MouseListener, MouseMotionListener {
   private String title = DesignerMsg.getMessage("GradientFilledTitleBar_title_txt");

   private Color color1;

   private Color color2;
   
   /**
    * Semi-transparent white (alpha 150 of 255) painted behind each button box.
    */
   private Color lighterColor = new Color( 255, 255, 255, 150 );
   
   /**
    * Replaces color2 as the gradient's right-hand colour while the bar is disabled.
    */
   private Color color3 = Color.GRAY;

   private Font myFont = new Font("Dialog", Font.PLAIN, 12);

   private boolean isEnabled = true;

   private static final int MARGIN = 10;

   private Rectangle2D titleBounds;

   /**
    * The 24-pixel preferred height also sizes the buttons, which are drawn at half the height, 12
    * pixels.
    */
   private Dimension myDimension = new Dimension(100, 24);

   private boolean showX = false;
   
   protected ActionListener actionListener;
   
   /**
    * Hit areas written by paint and read by mouseClicked and mouseMoved.
    */
   private Rectangle rectClose;
   private Rectangle rectSwitch;
   
   /**
    * Static, so all title bars share these; each constructor reloads the two messages, and
    * currentToolTip holds whatever tooltip any instance set last.
    */
   private static String str_toolTip_toToolbar = null;
   private static String str_toolTip_close = null;
   private static String currentToolTip = null;
   
   private boolean showToToolbarButton = false;
   

   /**
    * Creates a titlebar with a gradient from c1 to c2 showing the title text. Clicks on the
    * close and switch buttons are reported to the given listener.
    */
   public GradientFilledTitleBar(
      String title, 
      Color c1, 
      Color c2, 
      ActionListener listener
   ) {
      this.color1 = c1;
      this.color2 = c2;
      this.title = title;
      initComponents();
      
      addMouseListener(this);
      addMouseMotionListener(this);
      actionListener = listener;
      // getBounds returns a new Rectangle each call, so the two hit areas are separate non-null
      // objects before the first paint sets their real positions.
      rectClose = this.getBounds();
      rectSwitch = this.getBounds();
      str_toolTip_close = DesignerMsg.getMessage( "gradientFilledTitleBar_toolTip_close_txt" );
      str_toolTip_toToolbar = DesignerMsg.getMessage( "gradientFilledTitleBar_toolTip_toToolbar_txt" );
   }

   private void initComponents() {
      // Measured once with an identity transform, antialiased and without fractional metrics; only
      // its height is used, to place the caption baseline.
      titleBounds = myFont.getStringBounds(title, new FontRenderContext(new AffineTransform(), true, false));
      setPreferredSize(myDimension);
   }

   public void paint(Graphics g) {
      Graphics2D g2d = (Graphics2D) g;

      GradientPaint paint = new GradientPaint(0, 0, color1, getWidth(), 0, isEnabled ? color2 : color3);
      g2d.setPaint(paint);
      g2d.fillRect(0, 0, getWidth(), getHeight());

      g2d.setColor(Color.BLACK);
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      getBounds();

      int x = MARGIN;
      // Baseline sits half the text height above the bottom edge; with height 24 and a text height
      // of 14, y = 24 - 7 = 17.
      int y = (int) (getHeight() - (titleBounds.getHeight() / 2.0));
      g2d.setFont(myFont);
      g2d.drawString(title, x, y);

      if (showX) {
         // With the 100x24 preferred size: sideSize = 12, x = 100 - 12 - 10 = 78, y = 6, so the
         // close box is (78, 6, 12, 12).
         int sideSize = (int) (getHeight()/2.0f);
         
         x = getWidth() - sideSize - 10;
         y = (int) (getHeight()/4.0f);
         rectClose.setBounds( x, y, sideSize, sideSize );
         
         // x with a nice box around it. 
         g2d.setColor( lighterColor );
         // Grows one pixel up and left and two right and down, so the backdrop covers the outline
         // drawRect draws one pixel past width and height.
         g2d.fillRect( rectClose.x-1, rectClose.y-1, rectClose.width+3, rectClose.height+3);
         g2d.setColor( Color.BLACK );
         g2d.drawRect( rectClose.x, rectClose.y, rectClose.width, rectClose.height );
         Stroke oldStroke = g2d.getStroke();
         // A 2-pixel stroke for the X, whose diagonals are inset one pixel from the box corners.
         BasicStroke boldStroke = new BasicStroke( 2 );
         g2d.setStroke( boldStroke );
         g2d.drawLine( rectClose.x+1, rectClose.y+1, rectClose.x+rectClose.width-1, rectClose.y+rectClose.height-1 );
         g2d.drawLine( rectClose.x+rectClose.width-1, rectClose.y+1, rectClose.x+1, rectClose.y+rectClose.height-1 );

         // Draw the button for switching to toolbar.
         if( showToToolbarButton ){
            // Placed 10 pixels left of the close box; continuing the example, x = 78 - 12 - 10 =
            // 56.
            x = x - sideSize - 10;
            rectSwitch.setBounds( x, y, sideSize, sideSize );
            g2d.setColor( lighterColor );
            g2d.fillRect( rectSwitch.x-1, rectSwitch.y-1, rectSwitch.width+3, rectSwitch.height+3);
            g2d.setColor( Color.BLACK );
            g2d.setStroke(oldStroke);
            // An outline plus two 2-pixel-high bars at offsets 1 and 4 from the top of the box.
            g2d.drawRect( rectSwitch.x+1, rectSwitch.y+1, rectSwitch.width-1, rectSwitch.height-1 );
            g2d.drawRect( rectSwitch.x+1, rectSwitch.y+1, rectSwitch.width-1, 2 );
            g2d.drawRect( rectSwitch.x+1, rectSwitch.y+4, rectSwitch.width-1, 2 );
         }
      }      
   }
   
   /**
    * Only changes which end colour the gradient uses, seen on the next paint.
    */
   public void setEnabled(boolean enabled) {
      isEnabled = enabled;
   }

   /*
    * ********************** LISTENERS *******************************
    */
   public void mouseClicked(MouseEvent event) {
      if( actionListener != null ){
         // Each box is tested on its own; paint keeps them 10 pixels apart, so one click matches
         // at most one box.
         if( rectClose != null && rectClose.contains( event.getPoint() ) ){
            actionListener.actionPerformed( new ActionEvent( this, -1, "hide" ) );
         }
         if( rectSwitch != null && rectSwitch.contains( event.getPoint() ) ){
            actionListener.actionPerformed( new ActionEvent( this, -1, GraphicLooksComponentAdapter.KEY_SWITCH_TO_TOOLBAR ) );
         }
      }
   }
   
   
   
   public void mouseEntered( MouseEvent evt) {
      showX = true;
      repaint(  );
   }

   public void mouseExited(MouseEvent event) {
      showX = false;
      repaint(  );
   }

   public void mousePressed(MouseEvent event) {/* do nothing */}

   public void mouseReleased(MouseEvent event) {/* do nothing */}

   public void mouseDragged(MouseEvent e) {/*do nothing */}

   /*
    * ************************* END LISTENERS ********************************
    */

   /*
    * ************************  MouseMotionListener ***************************
    */

   public void mouseMoved(MouseEvent evt) {
      Point point = evt.getPoint();
      // Changes the tooltip if it doesn't already reflect what the mouse is over.
      if( rectClose != null && rectClose.contains( point ) ){
         // The close box is tested first, so it wins wherever the two rectangles overlap.
         if(      !str_toolTip_close.equals( currentToolTip ) ){
            currentToolTip = str_toolTip_close;
         }
      } else if( rectSwitch != null && rectSwitch.contains( point ) ){
         if(      !str_toolTip_toToolbar.equals( currentToolTip ) ){
            currentToolTip = str_toolTip_toToolbar;
         }
      } else {
         currentToolTip = null;
      }
      // A null text turns the Swing tooltip off when the pointer is over neither box.
      setToolTipText( currentToolTip );
   }

   /**
    * Shows or hides the button that switches the GraphicsLooksPanel over to toolbar mode. 
    * @param shouldShow
    */
   public void setSwitchToToolbarButtonVisible( boolean shouldShow ){
      showToToolbarButton = shouldShow;
      // Showing keeps an existing rectangle or makes an empty one that contains no point until
      // paint sizes it; hiding sets null, so the click and tooltip checks skip the switch box.
      rectSwitch = (shouldShow)?((rectSwitch != null)?rectSwitch:new Rectangle()):null;
   }
   
}
