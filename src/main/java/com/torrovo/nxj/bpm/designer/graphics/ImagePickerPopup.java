/*
 * Builds a small popup with two highlighting entries, one that runs CmdChangeImageIcon(0) to pick
 * an image and one that runs CmdChangeImageIcon(1) to remove it. The entries are stacked in a
 * BorderLayout, and pack sizes the popup from their text-based preferred sizes. Hiding the popup
 * also clears each entry's highlight.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdChangeImageIcon;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

/**
 * A PopupMenu with entries to select an image for the currently selected shape or to remove it.
 */
public class ImagePickerPopup extends JPopupMenu {

   public ImagePickerPopup() {
      super();
      initComponents();
      // Sizes the popup from its two labels, whose preferred sizes come from their text bounds.
      pack();
   }

   private void initComponents() {
      JComponent contentPane = (JComponent)this;
      // A 1-pixel outline in the swatch colour, padded by 8 pixels on top, 5 at the bottom and 3
      // on each side.
      contentPane.setBorder( BorderFactory.createCompoundBorder( 
            BorderFactory.createLineBorder( ColorPickerPopup.SWATCH_OUTLINE_COLOR, 1 ),
            BorderFactory.createEmptyBorder( 8, 3, 5, 3 )
            ) );
      contentPane.setLayout( new BorderLayout() );
      contentPane.setBackground( ColorPickerPopup.OUTER_FILL_COLOR );
      
      
      String title = "Select Image...";
      JLabel new_label = new HighlightingMenuLabel( title, new CmdChangeImageIcon( 0 ) );
      // NORTH and SOUTH stack the two entries with nothing in between.
      contentPane.add( new_label, BorderLayout.NORTH );
      
      title = "Remove Image";
      new_label = new HighlightingMenuLabel( title, new CmdChangeImageIcon( 1 ) );
      contentPane.add( new_label, BorderLayout.SOUTH );
   }

   
   public void setVisible( boolean shouldBeVisible ){
      super.setVisible( shouldBeVisible );
      // When the popup menu gets hidden, we need to clear all the currently
      // engaged buttons.
      if( !shouldBeVisible ){
         // Walks the direct children and resets only the HighlightingMenuLabel ones; the popup is
         // already hidden by the super call above.
         int size = getComponentCount( );
         for( int i=0 ; i < size ; i++ ){
            Component component = getComponent( i );
            if( component instanceof HighlightingMenuLabel ){
               ((HighlightingMenuLabel)component).setSelected( false );
            }
         }
      }
   }
}
