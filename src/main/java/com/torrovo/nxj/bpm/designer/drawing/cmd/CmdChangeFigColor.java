/*
 * Recolours one part (fill, outline or text) of each selected figure. With no drawing panel or an
 * empty selection, it instead offers to make the colour the default for new process figures. On a
 * selection, RepaintableFig gets the chosen part recoloured and RepaintableLine always gets its
 * line colour; other figures are skipped. The editor is then repainted and the panel is flagged
 * for saving. The default path shows a confirmation dialog with one key per part. On OK, it sets
 * the matching ProcessFig static colour and writes the colour to the graphics config, which is
 * then saved.
 */
package com.torrovo.nxj.bpm.designer.drawing.cmd;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.RepaintableFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.RepaintableLine;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.DontShowAgainDialogAdapter;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.tigris.gef.base.Cmd;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.Fig;

public class CmdChangeFigColor extends Cmd {

  /**
   * The part codes are 0 to 2; the constructor folds other values in with modulo 3.
   */
  public final static int FILL_COLOR = 0;

  public final static int OUTLINE_COLOR = 1;

  public final static int TEXT_COLOR = 2;

  /**
   * Dialog keys, one per part, so each part's dialog is tracked on its own.
   */
  private static final String KEY_FILL = "shouldAskFillColor";

  private static final String KEY_OUTLINE = "shouldAskOutlineColor";

  private static final String KEY_TEXT = "shouldAskTextColor";

  private int figPart = FILL_COLOR;

  private Color newColor;

  public CmdChangeFigColor(int part, Color color) {
    super("CmdChangeFigColor");
    // For example, 4 maps to 1 (outline) and 5 maps to 2 (text). A negative part such as -1 stays
    // -1 and matches no part: doIt then changes only lines, and setDefault shows no dialog.
    figPart = part % 3;
    newColor = color;
  }

  public void doIt() {
    DrawingPanel drawingPanel = DesignerFrameListener.getCurrentDrawingPanel();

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

        if (fig instanceof RepaintableFig) {
          RepaintableFig rf = (RepaintableFig)fig;

          switch (figPart) {
            case FILL_COLOR:
              rf.setFillColor(newColor);
              break;
            case OUTLINE_COLOR:
              rf.setLineColor(newColor);
              break;
            case TEXT_COLOR:
              rf.setTextColor(newColor);
              break;
          }
        } else if (fig instanceof RepaintableLine) {
          RepaintableLine rl = (RepaintableLine)fig;

          rl.setLineColor(newColor);
        }
      }

      // The whole editor is repainted at once through the component's current Graphics.
      Graphics g = drawingPanel.getEditor().getJComponent().getGraphics();
      drawingPanel.getEditor().paint(g);
      DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
    }
  }

  public void undoIt() {
    ;
  }

  private void setDefault() {
    String strPart = null;

    String key = null;

    if (figPart == FILL_COLOR) {
      strPart = "fill";
      key = KEY_FILL;
    } else if (figPart == OUTLINE_COLOR) {
      strPart = "outline";
      key = KEY_OUTLINE;
    } else if (figPart == TEXT_COLOR) {
      strPart = "text";
      key = KEY_TEXT;
    }

    // The message names the part. It is built even when the part is out of range, and is then left
    // unused.
    String msg = DesignerMsg.getMessage("cmdChangeFigColor_message_default_fmt",
        new Object[] {strPart});

    // The key is null only for an out-of-range part, which skips both the dialog and any change to
    // the defaults.
    if (key != null) {
      String approveTxt = DesignerMsg.getMessage("cmdChangeFigColor_dialog_approve_txt");
      String cancelTxt = DesignerMsg.getMessage("cmdChangeFigColor_dialog_cancel_txt");
      DontShowAgainDialogAdapter adapter =
          new DontShowAgainDialogAdapter(key, msg, true, approveTxt, cancelTxt);

      int result = adapter.showDialog();
      if (result == JOptionPane.OK_OPTION) {
        String keyForSaving = null;

        // The static field updated on ProcessFig matches the part, and so does the config key
        // chosen for saving.
        if (figPart == FILL_COLOR) {
          ProcessFig.FILL_COLOR = newColor;
          keyForSaving = "PF_FILLCOLOR";
        } else if (figPart == OUTLINE_COLOR) {
          ProcessFig.OUTLINE_COLOR = newColor;
          keyForSaving = "PF_OUTLINECOLOR";
        } else if (figPart == TEXT_COLOR) {
          ProcessFig.TEXT_COLOR = newColor;
          keyForSaving = "PF_TEXTCOLOR";
        }

        if (keyForSaving != null) {
          // The colour is turned into a string by Utils.makeStringFromColor and stored under the
          // PF_ key, then saveGraphicsConfig is called.
          Utils.graphicsConfig.setProperty(keyForSaving, Utils.makeStringFromColor(newColor));
          Utils.saveGraphicsConfig();
        }
      }
    }
  }

}
