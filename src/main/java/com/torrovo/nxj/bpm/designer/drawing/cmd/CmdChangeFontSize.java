/*
 * Sets the font size of each selected RepaintableFig, skips all other figures, then repaints the
 * editor and flags the panel for saving. With no drawing panel or an empty selection, it instead
 * asks through a dialog adapter whether the size should become the default for new process
 * figures. On OK, it writes the size to the graphics config under "processFig.text.defaultSize",
 * saves the config, and updates ProcessFig's default size. Undo does nothing.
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

public class CmdChangeFontSize extends Cmd {

  /**
   * The constructor always overwrites this initial 11.
   */
  private int newFontSize = 11;

  /**
   * Dialog key for this command; it differs from the family and style keys, so each dialog is
   * tracked on its own.
   */
  private static final String KEY_SHOUD_SET_DEFAULT_FONTSIZE = "shouldAskChangeDefaultFontSize";

  public CmdChangeFontSize(int fontSize) {
    super("cmdChangeFontSize");
    newFontSize = fontSize;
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

        // Figures that are not RepaintableFig keep their size.
        if (fig instanceof RepaintableFig) {
          RepaintableFig repFig = (RepaintableFig)fig;

          repFig.setFontSize(newFontSize);
        }
      }
      // Repaints the whole editor so the new size shows at once.
      Graphics g = drawingPanel.getEditor().getJComponent().getGraphics();
      drawingPanel.getEditor().paint(g);
      DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
    }
  }

  public void undoIt() {
    ;
  }

  private void setDefault() {
    String msg = "Changing the font size when nothing is selected will use the\n" +
      "selected size as the default font size for process figures.\n\n" +
      "Would you like to set this size as the default font size for\n" +
      "succeeding process figures?";

    msg = DesignerMsg.getMessage("cmdChangeFontSize_message_default_fmt");

    String approveTxt = DesignerMsg.getMessage("cmdChangeFontSize_dialog_approve_txt");
    String cancelTxt = DesignerMsg.getMessage("cmdChangeFontSize_dialog_cancel_txt");
    DontShowAgainDialogAdapter adapter =
        new DontShowAgainDialogAdapter(KEY_SHOUD_SET_DEFAULT_FONTSIZE, msg,
                                       true, approveTxt, cancelTxt);

    int result = adapter.showDialog();

    if (result == JOptionPane.OK_OPTION) {
      // The size is stored as a decimal string, so 14 becomes "14".
      Utils.graphicsConfig.setProperty("processFig.text.defaultSize",
                                       String.valueOf(newFontSize));
      Utils.saveGraphicsConfig();

      // ProcessFig's default is updated only after the config has been saved, and only on OK.
      ProcessFig.setDefaultFontSize(newFontSize);
    }
  }

}
