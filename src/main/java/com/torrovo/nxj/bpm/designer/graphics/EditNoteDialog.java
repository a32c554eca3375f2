/*
 * Shows a small dialog with a word-wrapping text area for a note and OK/Cancel buttons. Both
 * buttons send fixed command strings to the NoteEditorDialogAdapter passed in, and getNote and
 * setNote give that handler access to the text. The Enter key raises the same OK command. Escape
 * does not notify the adapter; it disposes the dialog directly.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.listeners.NoteEditorDialogAdapter;
import com.torrovo.nxj.bpm.designer.util.DesignerTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

public class EditNoteDialog extends JDialog implements EnterEscapeListeningDialog {
	private JPanel panel1 = new JPanel();
	private DesignerTextArea textArea_note;
	private BorderLayout borderLayout1 = new BorderLayout();
	private NoteEditorDialogAdapter adapter  = null;
	private JButton     btn_ok;

	public EditNoteDialog(Frame frame, String title, boolean modal, NoteEditorDialogAdapter adapter) {	
		super(frame, title, modal);
		this.adapter = adapter;
		// Any exception thrown while building or placing the components is printed and swallowed,
		// so construction still returns a dialog.
		try {
			initComponents();
			pack();
			// The packed size is replaced with a fixed 200x200. Example: on a 1280x800 screen the
			// dialog is placed at ((1280-200)/2, (800-200)/2) = (540, 300).
			java.awt.Dimension dialogSize = new java.awt.Dimension(200,200); 
			setSize(dialogSize);
			setResizable(true);	
			java.awt.Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			setLocation(
				(screenSize.width - dialogSize.width)/2, (screenSize.height - dialogSize.height) / 2);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initComponents() throws Exception {
		// The content pane is cast to JPanel so an empty border can pad the whole dialog 10 pixels
		// top and bottom and 5 at the sides.
		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new java.awt.BorderLayout(4, 4));
		contentPane.setBorder(
		  BorderFactory.createEmptyBorder(10, 5, 10, 5)
		);
		
		textArea_note = new DesignerTextArea("");
		
		textArea_note.setLineWrap(true);
	  textArea_note.setWrapStyleWord(true);
	        		
	  JScrollPane scroll_text  = new JScrollPane(textArea_note, 
	  				  ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
	  				  ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
	        				);
	    scroll_text.setPreferredSize(new Dimension(200, 120));
	    
  	// "Center" and "South" are the string values of BorderLayout.CENTER and BorderLayout.SOUTH.
  	contentPane.add(scroll_text,"Center");

    JPanel pane_okCancel = new JPanel();
    pane_okCancel.setBorder(BorderFactory.createCompoundBorder(
      				BorderFactory.createMatteBorder(1,1,1,1,Color.lightGray),
      				BorderFactory.createEmptyBorder(2, 2, 2, 2)
      			)
      		);
    pane_okCancel.setLayout(new FlowLayout(FlowLayout.CENTER,10,2));
    
    btn_ok = new JButton (DesignerMsg.getMessage("dialog_noteEditor_btn_ok_txt"));
		// Making OK the default button lets Enter trigger it from components that do not consume
		// Enter.
		getRootPane().setDefaultButton(btn_ok);

    Dimension  buttonSize = new Dimension (60,24);
    
    Insets btn_insets = new Insets (2, 2, 2, 2);
		btn_ok.setPreferredSize(buttonSize);
		btn_ok.setMargin(btn_insets);
	  btn_ok.setActionCommand("dialog.noteEditor.ok");
		btn_ok.addActionListener(adapter);
		pane_okCancel.add(btn_ok);
    
	  JButton btn_cancel = new JButton (DesignerMsg.getMessage("dialog_noteEditor_btn_cancel_txt"));
		btn_cancel.setPreferredSize(buttonSize);
		btn_cancel.setMargin(btn_insets);
		btn_cancel.setActionCommand("dialog.noteEditor.cancel");
		btn_cancel.addActionListener(adapter);
		pane_okCancel.add(btn_cancel);
    
	  contentPane.add(pane_okCancel,"South");
  	
	}
	
	public String getNote() {
	  return textArea_note.getText();
	}
	
	public void setNote(String value) {
	  textArea_note.setText(value);
	}
  
  public void doEnterKeyPressed() {
    ActionEvent event = new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"dialog.noteEditor.ok");
    adapter.actionPerformed(event);
  }
  
  /**
   * Closes the dialog without sending dialog.noteEditor.cancel, so any cleanup tied to that
   * command is skipped on Escape.
   */
  public void doEscapeKeyPressed() {
    dispose();
  }
  
  /**
   * JDialog calls this during its own construction. Both keys are bound for the whole window, so
   * they work whichever child has focus.
   */
  protected JRootPane createRootPane() {
    JRootPane rootPane = new JRootPane();
    
    rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escPressed");
    rootPane.getActionMap().put("escPressed", new AbstractAction("escPressed")
      {
         public void actionPerformed(ActionEvent actionEvent)
         {
         	doEscapeKeyPressed();
         }
      });
    rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enterPressed");
    rootPane.getActionMap().put("enterPressed", new AbstractAction("enterPressed")
      {
         public void actionPerformed(ActionEvent actionEvent)
         {
            doEnterKeyPressed();
         }
      });   

    rootPane.setDefaultButton(btn_ok);
    return rootPane;
  }
  
  
	
}
