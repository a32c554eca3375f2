package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.drawing.graphics.FigProcessHolder;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.ImageIcon;

import org.tigris.gef.base.Editor;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.Fig;

/**
 * A JLabel that can bring up the Line-Weight-chooser popup menu.
 * 
 */
public class LineWeightChooserLabel extends PictureOnlyLabel {

   public LineWeightChooserLabel( ImageIcon img, String tooltipText ){
      super(img, tooltipText);
   }
   
   /** If the LineWeightPopup is already showing we hide it, otherwise we show it.
    */
   public void mouseReleased( MouseEvent evt ){
      
      if( DesignerFrameListener.theLineWeightPopup.isShowing() ){
         DesignerFrameListener.theLineWeightPopup.setVisible( false );
         return; // close it, and that's all.
      }

      Point point = evt.getPoint( );
      // -1 means no width is preselected. It is reset on every opening so a width from an earlier
      // selection does not carry over.
      DesignerFrameListener.theLineWeightPopup.setCurrentWidth( -1.0f );
      
      // preselect in the popup the line width of the last selected process shape in the current
      // drawing, if there is one.
      DrawingPanel drawingPanel = DesignerFrameListener.getCurrentDrawingPanel();
      if( drawingPanel != null ){
         Editor editor = drawingPanel.getEditor( );
         SelectionManager sm = editor.getSelectionManager();
         if( sm.size() != 0 ){
            Iterator iter = sm.getFigs().iterator();
            while( iter.hasNext() ){
               Fig fig = (Fig)iter.next();
               // Only process shapes count. With several selected, the last one in iteration order
               // sets the width.
               if( fig instanceof FigProcessHolder ){
                  DesignerFrameListener.theLineWeightPopup.setCurrentWidth( fig.getLineWidth() );
               }
            }
         }
      }
      
      // The popup opens at the point where the mouse was released.
      DesignerFrameListener.theLineWeightPopup.show( this, point.x, point.y );
   }
}
