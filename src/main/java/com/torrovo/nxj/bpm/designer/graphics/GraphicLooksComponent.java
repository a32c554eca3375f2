package com.torrovo.nxj.bpm.designer.graphics;

import java.awt.Color;

/**
 * The interface for the component that edits the graphic looks of the selected shapes.
 * 
 */
public interface GraphicLooksComponent {
   public static final int MODE_TOOLBAR = 0;
   public static final int MODE_PANEL = 1;
   /**
    * The DISPLAY_MODE constants equal the MODE constants, so either pair can be passed to
    * switchMode or compared with getCurrentMode.
    */
   public static final int DISPLAY_MODE_TOOLBAR = MODE_TOOLBAR;
   public static final int DISPLAY_MODE_PANEL = MODE_PANEL;

   public abstract boolean isShowing();

   /**
    * Sets the color of the line bordering the shape that's currently selected.
    * 
    * @param newColor
    */
   public abstract void setLineColor( Color newColor );

   /**
    * Sets the fill color of the shape that is currently selected.
    * @param newColor
    */
   public abstract void setFillColor( Color newColor );
   
   /**
    * sets the color for the text field embedded within the selected shape, if it has one. 
    * @param newColor
    */
   public abstract void setTextColor( Color newColor );

   /**
    * gets the fill color of the shape or group of shapes that is currently selected.
    * If there is more than one shape selected and they don't all share the same color
    * then returns null. If nothing is selected then returns null.
    */
   public abstract Color getFillColor( );

   /**
    * gets the color of the line around the edge of the currently selected shape or shapes.
    * If there is more than one shape selected and they don't all share the same color
    * then returns null. If nothing is selected then returns null.
    */
   public abstract Color getLineColor( );

   public abstract Color getTextColor( );
   
   public abstract String getFontName( );

   public abstract int getFontSize( );

   public abstract int getFontStyle( );

   public abstract void setFontName( String newFontFamilyName );

   public abstract void setFontSize( int sizeInPoints );

   public abstract void setFontStyle( int fontStyle );

   public abstract float getLineWidth();
   public abstract void setLineWidth(float weightInPixels);

   /**
    * newMode is MODE_TOOLBAR or MODE_PANEL. The adapter checks getCurrentMode first, so it never
    * asks for the mode already active.
    */
   public abstract void switchMode( int newMode );
   public abstract int getCurrentMode( );
}
