/*
 * Multi-line text area that shows a popup menu with Cut, Copy, Paste and Select All on a middle or
 * right click, and carries out those commands against the system clipboard. mouseClicked filters
 * out other clicks and calls createPopup, which builds a fresh menu through
 * getGeneralEditPopupItems. Each menu item sends its action command back to actionPerformed on
 * this same object. The allow flags decide which entries are built, and the current text and
 * clipboard state decide which entries are enabled.
 */
package com.torrovo.nxj.bpm.designer.util;

import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;

public class DesignerTextArea extends JTextArea
    implements ActionListener, MouseListener {
  // **********************************************
  // ****************** VARIABLES *****************
  // *** variables that are used in the class
  private JPopupMenu popup;
  private DesignerFrameListener designerFrameListener;
  /**
   * Fetched when the field initializes, before any parent is set, and used for every clipboard
   * read and write in this class.
   */
  private Toolkit toolkit = getToolkit();
  /**
   * Each allow flag only decides whether its entry is added to the popup; actionPerformed does not
   * check the flags.
   */
  private boolean allowCut = true;
  private boolean allowCopy = true;
  private boolean allowPaste = true;
  private boolean allowEdit = true;
  private boolean allowSelectAll = true;

  // **********************************************
  // ******** CONSTRUCTOR - DESINGER APP **********
  // *** constructor for this classs

  public DesignerTextArea() {
    // *** first grab the designerFrameListener
    designerFrameListener = DesignerGlobals.getDesignerFrameListener();

    addMouseListener(this);
    setCaretPosition(0);
  }

  public DesignerTextArea(String text) {
      // *** first grab the designerFrameListener
      designerFrameListener = DesignerGlobals.getDesignerFrameListener();

      this.setText(text);
      addMouseListener(this);
      // Moves the caret back to the start after setText, so the text is shown from its beginning.
      setCaretPosition(0);
  }

  public DesignerTextArea(boolean allowCut, boolean allowCopy,
                          boolean allowPaste, boolean allowEdit) {
    // *** first grab the designerFrameListener
    designerFrameListener = DesignerGlobals.getDesignerFrameListener();
    addMouseListener(this);
    this.allowCut = allowCut;
    this.allowCopy = allowCopy;
    this.allowPaste = allowPaste;
    setCaretPosition(0);
  }

  // **********************************************
  // ************** ACTION PERFORMED **************
  // *** method to catch action performed events

  /**
   * Process Action Performed Events.
   */
  public void actionPerformed(ActionEvent e) {
    // Cut puts the entire text on the clipboard, not just the selection, and then clears the area.
    // The StringSelection is also passed as the clipboard owner.
    if (e.getActionCommand().equals("text.cut")) {
      StringSelection ss = new StringSelection(getText());
      Clipboard clip = toolkit.getSystemClipboard();
      clip.setContents(ss, ss);
      setText(null);


    } else if (e.getActionCommand().equals("text.copy")) {
      StringSelection ss = new StringSelection(getText());
      Clipboard clip = toolkit.getSystemClipboard();
      clip.setContents(ss, ss);

    } else if (e.getActionCommand().equals("text.paste")) {
      Clipboard clip = toolkit.getSystemClipboard();
      Transferable contents = clip.getContents(this);
      // Only plain-string clipboard content is pasted. Any other content, or a read error caught
      // below, leaves the text unchanged.
      if ((contents != null) &&
          contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
        try {
          String data = (String) contents.
              getTransferData(DataFlavor.stringFlavor);
          if (data != null) {
            // With returnDelims true, each separator character comes back as its own token, so
            // joining the tokens rebuilds the pasted string unchanged. On a system whose separator
            // is \r\n, "a\r\nb" yields the tokens a, \r, \n and b.
            StringTokenizer st = new StringTokenizer(data, System.getProperty("line.separator"), true);
            StringBuffer sb = new StringBuffer();
            while (st.hasMoreElements()) {
              sb.append(st.nextToken());
            }

            // Pasted text is appended to the end of the whole text, not inserted at the caret or
            // over a selection.
            setText(getText() + sb.toString());
          }

        } catch (IOException ex) {
        } catch (UnsupportedFlavorException ex) {
        }
      }

      //----------- for select all ---

    } else if (e.getActionCommand().equals("select-all")) {

      selectAll();
    }
  }

  // **********************************************
  // *************** MOUSE LISTENER ***************
  // *** mouse listener events

  /**
   * Mouse Clicked Event Listener, makes sure it is a middle or right click.
   * @param e the event
   */
  public void mouseClicked(MouseEvent e) {
    // Only a click whose modifiers include BUTTON2_MASK or BUTTON3_MASK opens the menu. A plain
    // left click returns here.
    if ((e.getModifiers() & InputEvent.BUTTON2_MASK) == 0
        && (e.getModifiers() & InputEvent.BUTTON3_MASK) == 0) {
      return;
    }

    // *** Right-Click, show the popupmenu
    createPopup(e.getX(), e.getY());
  }

  /**
   * Mouse Pressed Event Listener
   * @param mouseEvent mouse pressed
   */
  public void mousePressed(MouseEvent mouseEvent) {
  }

  /**
   * Mouse Released Event Listener
   * @param mouseEvent mouse released
   */
  public void mouseReleased(MouseEvent mouseEvent) {
  }

  /**
   * Mouse Entered Event Listener
   * @param mouseEvent mouse entered
   */
  public void mouseEntered(MouseEvent mouseEvent) {
  }

  /**
   * Mouse Exited Event Listener
   * @param mouseEvent mouse exited
   */
  public void mouseExited(MouseEvent mouseEvent) {
  }

  // **********************************************
  // *************** OTHER METHODES ***************
  // *** general methods used in the class

  private void createPopup(int x, int y) {

      // A new menu is built on every click, so the enabled states match the text and clipboard at
      // that moment.
      popup = new JPopupMenu();

      getGeneralEditPopupItems(popup, x, y);

      popup.pack();
      // x and y are the click point in this component's coordinates, so the menu opens where the
      // click happened.
      popup.show(this, x, y);
  }


  private void getGeneralEditPopupItems(JPopupMenu popup, int x, int y) {
      boolean enabled = true;
      JMenuItem item = null;
      Icon icon = null;

      // The clipboard contents are read once here and decide the enabled state of both Paste and
      // Select All.
      Clipboard clip = toolkit.getSystemClipboard();
      Transferable contents = clip.getContents(this);

      if (allowCut) {
        item = ResourceLoader.getMenuItemForLabel("menuItem.cut","Cut","cut16", "cut");
        item.setActionCommand("text.cut");
        item.setIcon(org.tigris.gef.util.ResourceLoader.lookupIconResource("cut16"));
        item.addActionListener(this);
        // Cut is disabled when the text is empty or only whitespace; for example "   " trims to ""
        // and disables it.
        if (getText()!=null && !(getText().trim().equals(""))) {
          item.setEnabled(true);
        }
        else {
          item.setEnabled(false);
        }

        popup.add(item);
        
      }
      if (allowCopy) {
        item = ResourceLoader.getMenuItemForLabel("menuItem.copy","Copy","copy16", "copy");
        item.setActionCommand("text.copy");
        item.setIcon(org.tigris.gef.util.ResourceLoader.lookupIconResource("copy16"));
        item.addActionListener(this);
        if (getText()!=null && !(getText().trim().equals(""))) {
          item.setEnabled(true);
        }
        else {
          item.setEnabled(false);
        }

        popup.add(item);
      }

    if (allowPaste) {
        item = ResourceLoader.getMenuItemForLabel("menuItem.paste","Paste","paste16", "paste");
        item.setActionCommand("text.paste");
        item.setIcon(org.tigris.gef.util.ResourceLoader.lookupIconResource("paste16"));
        item.addActionListener(this);
        // Paste is enabled whenever the clipboard holds any content, even content that is not a
        // string. actionPerformed then ignores non-string data.
        if (contents == null) {
            item.setEnabled(false);
        }
        else {
          item.setEnabled(true);
        }
        popup.add(item);
    }
      
    popup.addSeparator();

    if (allowSelectAll) {
        item = ResourceLoader.getMenuItemForLabel("menuItem.selectall","Select All","","select-all");
        item.setActionCommand("select-all");
        item.addActionListener(this);
        if (contents == null) {
            item.setEnabled(false);
        }
        else {
          item.setEnabled(true);
        }
        popup.add(item);
    }
  }

  /**
   * Takes effect on the next popup, because the menu is rebuilt on each click.
   */
  public void setAllowCut(boolean allowCut) {
    this.allowCut = allowCut;
  }

  public void setAllowPaste(boolean allowPaste) {
    this.allowPaste = allowPaste;
  }
}
