/*
 * Sets the font family of each selected RepaintableFig, skips all other figures, then repaints the
 * editor and flags the panel for saving. With no drawing panel or an empty selection, it instead
 * asks through a dialog adapter whether the family should become the default for new process
 * figures. On OK, it writes the family to the graphics config under "processFig.text.defaultFont",
 * saves the config, and updates ProcessFig's default family. Undo does nothing.
 */
package com.torrovo.nxj.bpm.designer.drawing.cmd;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.RepaintableFig;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.DontShowAgainDialogAdapter;

import java.awt.Graphics;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.tigris.gef.base.Cmd;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.Fig;

public class CmdChangeFontFamily extends Cmd {
  private String newFontFamily;

  /**
   * Dialog key for this command; it differs from the size and style keys, so each dialog is
   * tracked on its own.
   */
  private static final String KEY_SHOUD_SET_DEFAULT_FONT = "shouldAskChangeDefaultFont";

  public CmdChangeFontFamily(String fontFamily) {
    super("CmdChangeFontFamily");
    newFontFamily = fontFamily;
  }

  public void doIt() {
    DrawingPanel drawingPanel = DesignerFrameListener.getCurrentDrawingPanel();
    // Without a current panel there is no selection to read, so the default-setting path is taken.
    if (drawingPanel == null) {
      setDefault();
      return;
    }
    SelectionManager sm = drawingPanel.getEditor().getSelectionManager();
    Vector v_selectedFigs = sm.getFigs();
    if (v_selectedFigs.isEmpty()) {
      setDefault();
    } else {
      Iterator iter = v_selectedFigs.iterator();
      while (iter.hasNext()) {
        Fig fig = (Fig)iter.next();

        // Figures that are not RepaintableFig, lines included, keep their font.
        if (fig instanceof RepaintableFig) {
          RepaintableFig repFig = (RepaintableFig)fig;

          repFig.setFontName(newFontFamily);
        }
      }

      // Repaints the whole editor so the new font shows at once.
      Graphics g = drawingPanel.getEditor().getJComponent().getGraphics();
      drawingPanel.getEditor().paint(g);
      DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
    }
  }

  public void undoIt() {
    ;
  }

  private void setDefault() {
    String msg = "Changing the font when nothing is selected will use the\n" +
      "selected font as the default font for process figures.\n\n" +
      "Would you like to set this font as the default font for\n" +
      "succeeding process figures?";

    msg = DesignerMsg.getMessage("cmdChangeFontFamily_message_default_fmt");

    String approveTxt = DesignerMsg.getMessage("cmdChangeFontFamily_dialog_approve_txt");
    String cancelTxt = DesignerMsg.getMessage("cmdChangeFontFamily_dialog_cancel_txt");
    DontShowAgainDialogAdapter adapter =
        new DontShowAgainDialogAdapter(KEY_SHOUD_SET_DEFAULT_FONT, msg,
                                       true, approveTxt, cancelTxt);

    int result = adapter.showDialog();

    // The config is written and saved before ProcessFig's default changes; a cancelled dialog
    // changes neither.
    if (result == JOptionPane.OK_OPTION) {
      Utils.graphicsConfig.setProperty("processFig.text.defaultFont",
                                       newFontFamily);
      Utils.saveGraphicsConfig();

      ProcessFig.setDefaultFontFamily(newFontFamily);
    }
  }

}
