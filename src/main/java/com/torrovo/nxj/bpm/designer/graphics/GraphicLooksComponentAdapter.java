package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdChangeFontFamily;
import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdChangeFontSize;
import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdChangeFontStyle;
import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdChangeImageIcon;
import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdChangeLineWidth;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A little class that acts as an observer for the graphic looks panel, and does the work of getting user information from
 * the graphic looks panel and ferrying it over to commands that can apply that information to selected objects. When a
 * command is created to do something like change fill color or change image or change line weight, the command
 * originator will pass that work through the GraphicLooksAdapter, which will turn around and call the appropriate Cmd
 * to modify the user's selection.
 */
public class GraphicLooksComponentAdapter implements ActionListener {

   private DesignerFrameListener sfl;

   // the panel that shows graphic look information to the user. holds the shape's current state
   // as data in it's widgets.
   private GraphicLooksComponent myPanel;
   
   public static final String KEY_SWITCH_TO_PANEL = "switchToPanelMode";
   public static final String KEY_SWITCH_TO_TOOLBAR = "switchToToolbarMode";
   

   /**
    * The panel is created with this adapter as its listener, so its widget events come back to
    * actionPerformed.
    */
   public GraphicLooksComponentAdapter( DesignerFrameListener sfl ) {
      this.sfl = sfl;
      myPanel = new GraphicLooksPanel( this );
   }

   /**
    * Dispatches on the action command, which must not be null; unknown commands are ignored.
    * "hide" and "show" also refresh the View menu so its entries match the frame.
    */
   public void actionPerformed( ActionEvent actionEvt ) {
      String cmd = actionEvt.getActionCommand( );

      if( cmd.equals( "hide" ) ) {
         DesignerFrameListener.getFrame( ).hideGraphicLooksComponent( );
         DesignerFrameListener.getFrame( ).updateViewMenu();
      } else if( cmd.equals( "show" ) ) {
         DesignerFrameListener.getFrame( ).showGraphicLooksComponent( );
         DesignerFrameListener.getFrame( ).updateViewMenu();
      } else if( cmd.equals( "selectImage" ) ) {
         // Argument 0 selects an image and 1 removes it, matching the Select Image and Remove
         // Image entries of ImagePickerPopup.
         new CmdChangeImageIcon( 0 ).doIt( );
      } else if( cmd.equals( "removeImage" ) ) {
         new CmdChangeImageIcon( 1 ).doIt( );
      } else if( cmd.equals( "changeLineWidth" ) ) {
         float newLineWidth = myPanel.getLineWidth( );
         new CmdChangeLineWidth( newLineWidth ).doIt( );
      } else if( cmd.equals( "changeFontFamily" ) ) {
         String newFontName = myPanel.getFontName( );
         // A null font name from the panel falls back to "Dialog".
         new CmdChangeFontFamily( newFontName == null ? "Dialog" : newFontName ).doIt( );
      } else if( cmd.equals( "changeFontSize" ) ) {
         int newFontSize = myPanel.getFontSize( );
         new CmdChangeFontSize( newFontSize ).doIt( );
      } else if( cmd.equals( "changeFontStyle" ) ) {
         int newFontStyle = myPanel.getFontStyle( );
         new CmdChangeFontStyle( newFontStyle ).doIt( );
      } else if( cmd.equals( KEY_SWITCH_TO_PANEL ) ) {
         // Actually change mode.
         if( myPanel.getCurrentMode() == GraphicLooksComponent.MODE_PANEL ){
            return;
         }
         // The component is hidden while its mode changes and shown again afterwards, then the
         // View menu is refreshed. The early return above skips all of this when the mode is
         // already current.
         DesignerFrameListener.getFrame().setGraphicLooksPanelVisible( false );
         this.myPanel.switchMode(  GraphicLooksComponent.MODE_PANEL );
         DesignerFrameListener.getFrame().setGraphicLooksPanelVisible( true, true );
         DesignerFrameListener.getFrame().updateViewMenu();
      } else if( cmd.equals( KEY_SWITCH_TO_TOOLBAR ) ) {
         // Actually change mode.
         if( myPanel.getCurrentMode( ) == GraphicLooksComponent.MODE_TOOLBAR ){
            return;
         }
         DesignerFrameListener.getFrame().setGraphicLooksPanelVisible(false);
         this.myPanel.switchMode(  GraphicLooksComponent.MODE_TOOLBAR );
         DesignerFrameListener.getFrame().setGraphicLooksPanelVisible( true, true );
         DesignerFrameListener.getFrame().updateViewMenu();
      }

   }

   public GraphicLooksComponent getComponent( ) {
      return myPanel;
   }

   
}
