/*
 * Applies a font style bitmask to each selected RepaintableFig by setting its bold, italic and
 * underline flags, then repaints the editor and flags the panel for saving. With no drawing panel
 * or an empty selection, it instead asks through a dialog adapter whether the style should become
 * the default for new process figures. On OK, it stores the mask in the graphics config under
 * "processFig.text.defaultStyle", saves the config, and updates ProcessFig's default style. Undo
 * does nothing.
 */
package com.torrovo.nxj.bpm.designer.drawing.cmd;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.RepaintableFig;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.DontShowAgainDialogAdapter;

import java.awt.Font;
import java.awt.Graphics;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.tigris.gef.base.Cmd;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.Fig;

public class CmdChangeFontStyle extends Cmd {

  /**
   * A bitmask; bits 1 and 2 match Font.BOLD and Font.ITALIC, and the code also reads bit 4.
   */
  private int newFontStyle = Font.PLAIN;

  /**
   * Key for the style dialog. Its value differs from the size command's key, so the two dialogs
   * are tracked apart.
   */
  private static final String KEY_SHOUD_SET_DEFAULT_FONTSIZE = "shouldAskChangeDefaultFontStyle";

  public CmdChangeFontStyle(int fontStyle) {
    super("cmdChangeFontStyle");
    newFontStyle = fontStyle;
  }

  public void undoIt() {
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
        // All three flags are set explicitly, so bits that are absent clear earlier styling. For
        // example, a mask of 3 gives bold and italic with no underline, and a mask of 0 clears all
        // three.
        if (fig instanceof RepaintableFig) {
          RepaintableFig repFig = (RepaintableFig)fig;
          // style bits: 1 = bold, 2 = italic, 4 = underline
          repFig.setTextBoldened((1 == (1 & newFontStyle)));
          repFig.setTextItalicized((2 == (2 & newFontStyle)));
          repFig.setTextUnderlined((4 == (4 & newFontStyle)));
        }
      }

      // Repaints the whole editor so the new style shows at once.
      Graphics g = drawingPanel.getEditor().getJComponent().getGraphics();
      drawingPanel.getEditor().paint(g);
      DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
    }
  }

  private void setDefault() {
    String msg = "Changing the font style when nothing is selected will use new font style \n" +
      "as the default font style for process figures.\n\n" +
      "Would you like to set this font style as the default font style for\n" +
      "succeeding process figures?";
    msg = DesignerMsg.getMessage("cmdChangeFontStyle_message_default_fmt");
    String approveTxt = DesignerMsg.getMessage("cmdChangeFontStyle_dialog_approve_txt");
    String cancelTxt = DesignerMsg.getMessage("cmdChangeFontStyle_dialog_cancel_txt");

    DontShowAgainDialogAdapter adapter =
        new DontShowAgainDialogAdapter(KEY_SHOUD_SET_DEFAULT_FONTSIZE, msg,
                                       true, approveTxt, cancelTxt);

    int result = adapter.showDialog();
    if (result == JOptionPane.OK_OPTION) {
      // The whole mask is stored as a decimal string, so bold with underline (5) is stored as "5".
      Utils.graphicsConfig.setProperty("processFig.text.defaultStyle",
                                       String.valueOf(newFontStyle));
      Utils.saveGraphicsConfig();
      ProcessFig.setDefaultFontStyle(newFontStyle);
    }
  }

}
