/*
 * Builds a dialog for editing a decision: a name field, a wrapping description area, and a list of
 * DecisionBooleanExpression entries with add, edit, delete, OK and Cancel buttons. The dialog does
 * not act on its own buttons. Each button sends a fixed action command string to the
 * DecisionDialogAdapter passed to the constructor, and the public getters and setters let that
 * handler read and fill the fields. addToList and deleteSelected keep the list selection and the
 * Edit/Delete buttons in step with the list contents. The Escape key and a double-click on the
 * list raise the same command strings as the buttons, so one handler serves mouse and keyboard
 * alike.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.listeners.DecisionDialogAdapter;
import com.torrovo.nxj.bpm.designer.util.DesignerTextArea;
import com.torrovo.nxj.bpm.designer.util.DesignerTextField;
import com.torrovo.nxj.bpm.engine.decision.DecisionBooleanExpression;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

/**
 * Also listens for mouse events on the expression list itself, so that a double-click can be
 * turned into an edit command.
 */
public class EditDecisionDialog extends javax.swing.JDialog
						   implements EnterEscapeListeningDialog, MouseListener {

  private DesignerTextField text_processName;
   
  private JLabel lbl_processName;
  private JLabel label_logo;
  private JLabel label_itemCount;
  private JButton btn_ok;
  private JButton btn_cancel;
  private JButton btn_add;
  private JButton btn_edit;
  private JButton btn_delete;
  private JList   list_boolExpr;
	private JScrollPane scrollPane ;

  /**
   * Backing model of the expression list; getSelectedExpression and the renderer cast its elements
   * to DecisionBooleanExpression, so it must hold only that type.
   */
  private DefaultListModel listModel_boolExpr = null;
  /**
   * Receives every command string this dialog raises, whether from buttons, keys or mouse.
   */
  private DecisionDialogAdapter decisionDlgAdapter;
  private JScrollPane scroll_description;
  private JLabel lbl_description;
  private DesignerTextArea textArea_description;
  
	/** Creates a new instance of EditDecisionDialog */
	public EditDecisionDialog(Frame parent, boolean modal, DecisionDialogAdapter adapter) {
    super(parent, modal);
    this.decisionDlgAdapter = adapter;

		initComponents();
    pack();
    // This fixed size replaces the size computed by pack(), so the preferred sizes set in
    // initComponents only affect the proportions inside 510x320.
    setSize (new Dimension(510,320)); 
    setResizable(true);

    //  Center the dialog on the screen.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dialogSize = this.getSize();
    // Example: on a 1920x1080 screen a 510x320 dialog lands at ((1920-510)/2, (1080-320)/2) =
    // (705, 380).
    this.setLocation( (screenSize.width - dialogSize.width)/2, (screenSize.height - dialogSize.height)/2 );
	}
  
  private void initComponents() {
    
    setTitle (DesignerMsg.getMessage("edit_decision_title"));
    // Closing from the title bar hides and disposes the dialog without sending the cancel command
    // to the adapter.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        setVisible(false); // hide the Dialog
        dispose();
      }
    });
    GridBagLayout gbl =new GridBagLayout ();
    getContentPane().setLayout(gbl);
    // One constraints object is reused for every component, and each block sets only the fields
    // that differ from the block before it. Moving or removing a block therefore changes the
    // constraints of the blocks that follow.
    GridBagConstraints gbc = new GridBagConstraints ();
    
		//-----------------------------------------------------------------------
    lbl_processName = new JLabel ();
		lbl_processName.setText(DesignerMsg.getMessage("edit_decision_label_label_txt"));
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill   = GridBagConstraints.HORIZONTAL;
    gbc.gridheight = 1;
    gbc.gridwidth = 1;
    gbc.gridx = 0;
    gbc.gridy = 0;	
    gbc.insets = new Insets (10, 5, 2, 2);
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.weightx = 0;
    gbc.weighty = 0;
		getContentPane().add(lbl_processName);
    // Registering constraints after add still works, because GridBagLayout reads them when it lays
    // out the container.
    gbl.setConstraints(lbl_processName,gbc);

		text_processName = new DesignerTextField (" ");
		text_processName.setMinimumSize(new Dimension(30,20));
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridwidth = 1;
    gbc.gridx = 1;
    gbc.weightx = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    // The 200-pixel right inset keeps the name field much narrower than the row it stretches
    // across.
    gbc.insets = new Insets (10, 2, 2, 200);
		getContentPane().add(text_processName);
    gbl.setConstraints(text_processName,gbc);
    
	  //----------------------------------------------------------------------------
		lbl_description = new JLabel ();
		lbl_description.setText(DesignerMsg.getMessage("edit_decision_label_description_txt"));
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.gridwidth = 1;
    gbc.gridx = 0;
    gbc.gridy = 1;	
    gbc.insets = new Insets (2, 5, 2, 2);
    gbc.weightx = 0;
		getContentPane().add(lbl_description);
    gbl.setConstraints(lbl_description,gbc);

		textArea_description = new DesignerTextArea();
			  
		// text wrap
		textArea_description.setLineWrap(true);
		textArea_description.setWrapStyleWord(true);
    textArea_description.setMargin(new Insets (2,2,2,2));
		  textArea_description.setBorder(
      			BorderFactory.createEmptyBorder(4, 4, 4, 4)
      		);

		  scroll_description  = new JScrollPane(textArea_description, 
			  				  ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			  				  ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
	        				);
		  scroll_description.setPreferredSize(new Dimension(400, 60));
	  	  getContentPane().add(scroll_description);
      // The description spans columns 1 to 4 and rows 1 and 2. That is why the expression panel
      // below starts at row 3.
      gbc.gridwidth  = 4;
      gbc.gridx = 1;
      gbc.gridheight = 2;
      gbc.insets = new Insets (2, 2, 2, 5);
      gbc.fill   = GridBagConstraints.BOTH;
      gbc.weighty = 1;
      gbc.weightx = 2;
		  gbl.setConstraints(scroll_description,gbc);
	
    //-----------------------------------------------------------------------
    Dimension  buttonSize = new Dimension (60,24);
    Insets btn_insets;
        
    JPanel pane_boolExpressions = new JPanel( new BorderLayout(4,4)  );
    pane_boolExpressions.setBorder( BorderFactory.createCompoundBorder(
      				BorderFactory.createEtchedBorder(),
      				BorderFactory.createEmptyBorder(2, 2, 2, 2)
      			)
      		);
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill   = GridBagConstraints.BOTH;
    // REMAINDER makes the expression panel take every column left in its row, from column 0 to the
    // edge.
    gbc.gridwidth  = GridBagConstraints.REMAINDER;
    gbc.gridx = 0;
    gbc.gridy = 3;	
    gbc.gridheight = 1;	
    gbc.insets = new Insets (2, 5, 10, 5);
    gbc.weightx = 1;
    gbc.weighty = 2;
		getContentPane().add(pane_boolExpressions);
    gbl.setConstraints(pane_boolExpressions,gbc);
    
    JLabel lbl_instructions = new JLabel(DesignerMsg.getMessage("dialog_general_instructions_txt"));
    lbl_instructions.setOpaque(true);
    lbl_instructions.setBackground(new Color(25,125,179));
    lbl_instructions.setForeground(Color.white);
    lbl_instructions.setFont(new Font( "Dialog", Font.PLAIN, 11  ));
    lbl_instructions.setHorizontalAlignment(JLabel.LEFT);
    lbl_instructions.setPreferredSize(new Dimension(180, 20));
    
    pane_boolExpressions.add(lbl_instructions, BorderLayout.NORTH);
		listModel_boolExpr = new DefaultListModel();
		list_boolExpr = new JList(listModel_boolExpr);
		list_boolExpr.setCellRenderer(new MyListRenderer());
		list_boolExpr.addMouseListener(this);

		scrollPane = new JScrollPane(list_boolExpr);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);		
    pane_boolExpressions.add( scrollPane, BorderLayout.CENTER  );
		
    // One row with two cells splits the bottom strip evenly: Add/Edit/Delete on the left half and
    // OK/Cancel on the right half.
    JPanel pane_manyButtons = new JPanel(new GridLayout(1,2, 2, 0));
    pane_manyButtons.setBorder(BorderFactory.createMatteBorder(1,1,1,1,Color.lightGray));
    pane_boolExpressions.add(pane_manyButtons, BorderLayout.SOUTH);
    
    JPanel pane_otherButtons = new JPanel(new FlowLayout(FlowLayout.LEFT,4,4));
    pane_manyButtons.add(pane_otherButtons);
    
		btn_add = new JButton (DesignerMsg.getMessage("edit_decision_btn_add_txt"));
    btn_add.addActionListener(decisionDlgAdapter);
    btn_add.setActionCommand("decision.add");
    // btn_insets is assigned inline here and then reused for the Edit and Delete buttons.
    btn_add.setMargin (btn_insets = new Insets (2, 2, 2, 2));
		btn_add.setPreferredSize(buttonSize);
		pane_otherButtons.add(btn_add);
		
		btn_edit = new JButton(DesignerMsg.getMessage("edit_decision_btn_edit_txt"));
		btn_edit.setMargin(btn_insets);
		btn_edit.setPreferredSize(buttonSize);
		btn_edit.setActionCommand("decision.edit");
    btn_edit.addActionListener(decisionDlgAdapter);
		pane_otherButtons.add(btn_edit);
		
		btn_delete = new JButton(DesignerMsg.getMessage("edit_decision_btn_delete_txt"));
		btn_delete.setActionCommand("decision.delete");
    btn_delete.addActionListener(decisionDlgAdapter);
		btn_delete.setMargin(btn_insets);
		btn_delete.setPreferredSize(buttonSize);
		btn_delete.setEnabled(false);
		pane_otherButtons.add(btn_delete);
		
    JPanel pane_okCancel = new JPanel(new FlowLayout(FlowLayout.RIGHT,4,4));
    pane_manyButtons.add(pane_okCancel);
		
    btn_insets = new Insets (2, 2, 2, 2);
		btn_ok = new JButton ();
		btn_ok.setPreferredSize(buttonSize);
		btn_ok.setMargin(btn_insets);
		btn_ok.setText(DesignerMsg.getMessage("edit_decision_btn_ok_txt"));
		btn_ok.setActionCommand("dialog.decision.ok");
    btn_ok.addActionListener(decisionDlgAdapter);
		// As the default button, OK fires when Enter is pressed while a focused component does not
		// consume Enter itself.
		getRootPane().setDefaultButton(btn_ok);
		pane_okCancel.add(btn_ok);
    
		btn_cancel = new JButton ();
		btn_cancel.setPreferredSize(buttonSize);
	  btn_cancel.setText(DesignerMsg.getMessage("edit_decision_btn_cancel_txt"));
	  btn_cancel.setActionCommand("dialog.decision.cancel");
		btn_cancel.setMargin(btn_insets);
    btn_cancel.addActionListener(decisionDlgAdapter);
		pane_okCancel.add(btn_cancel);

  
		// Edit and Delete start disabled because the list is empty. setBoolExpressions and
		// addToList enable them once entries exist.
		setEnabledChosenOpsButtons(false);
                      
  }
  
  public void refreshItemCount () {
  }

  
  /**
   * A null text is returned as a single space, so callers always get a non-null string.
   */
  public String getDecisionName()      { return (text_processName.getText()==null) ? " " : text_processName.getText();           }
  public void   setDecisionName(String name){ text_processName.setText(name);                          }
  
	/**
	 * Copies the model into a new Vector in display order. Adding to or removing from the returned
	 * Vector does not change the list.
	 */
	public Vector getBoolExpressions() {
	  Vector vExpr = new Vector();
	  for (int i=0; i<listModel_boolExpr.getSize(); i++) {
	    vExpr.add( listModel_boolExpr.elementAt(i) );
	  }
	  return vExpr;
	}

	/**
	 * Returns null when nothing is selected; JList reports no selection as index -1.
	 */
	public DecisionBooleanExpression getSelectedExpression() {
	  int index = list_boolExpr.getSelectedIndex();
	  if (index == -1) {
	    return null;
	  }
	  return (DecisionBooleanExpression)listModel_boolExpr.get(index);
	}

	/**
	 * Replaces the whole list with the given values in their order. Edit and Delete are enabled
	 * only when at least one value was added, and the first entry is then selected so Edit has a
	 * target.
	 */
	public void setBoolExpressions(Vector values) {
	  DefaultListModel model = (DefaultListModel)list_boolExpr.getModel();
	  model.removeAllElements();
	  for (int i=0; i<values.size(); i++) {
	    model.addElement(values.get(i));
	  }
	  boolean enabled;
	  enabled = model.size() > 0;
	  
	  btn_edit.setEnabled(enabled);
  	btn_delete.setEnabled(enabled);
  	
  	if (model.size() > 0) {
	    list_boolExpr.setSelectedIndex(0);
    }
	}
  
  /**
   * Synthesises the same command the OK button sends, with the dialog rather than the button as
   * the event source.
   */
  public void doEnterKeyPressed() {
    ActionEvent event = new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"dialog.decision.ok");
    decisionDlgAdapter.actionPerformed(event);
  }
  
  /**
   * Synthesises the Cancel button's command, so Escape is handled exactly like Cancel.
   */
  public void doEscapeKeyPressed() {
    ActionEvent event = new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"dialog.decision.cancel");
    decisionDlgAdapter.actionPerformed(event);
  }
	
  /**
   * JDialog calls this while it is being constructed to build its root pane. Escape is bound for
   * the whole window, so it works whichever child has focus.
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
    // Registers an action under the name enterPressed that forwards to doEnterKeyPressed.
    rootPane.getActionMap().put("enterPressed", new AbstractAction("enterPressed")
      {
         public void actionPerformed(ActionEvent actionEvent)
         {
            doEnterKeyPressed();
         }
      });   
    
    return rootPane;
  }

  private void setEnabledChosenOpsButtons(boolean value) {
    btn_delete.setEnabled(value);
    btn_edit.setEnabled(value);
  }

  /**
   * Appends the expression, selects it so it is visible as the newest entry, and enables
   * Edit/Delete since the list now has at least one item.
   */
  public void addToList(DecisionBooleanExpression assignInfo) {
		listModel_boolExpr.addElement(assignInfo);
		list_boolExpr.setSelectedIndex(listModel_boolExpr.size()-1);
    setEnabledChosenOpsButtons(true);
  }

  /**
   * After removal, the entry just above the deleted one is selected. Example: deleting index 2 of
   * four entries selects index 1. Deleting index 0 selects the new index 0, which was formerly
   * index 1. If the list becomes empty, Edit/Delete are disabled instead.
   */
  public void deleteSelected() {
    int selectedIndex = list_boolExpr.getSelectedIndex();
		listModel_boolExpr.removeElementAt( selectedIndex );
  
    if (listModel_boolExpr.size() < 1) {
      setEnabledChosenOpsButtons(false);
    } else {
      int nextIndex = selectedIndex - 1;
      if (nextIndex < 0) nextIndex = 0;
      list_boolExpr.setSelectedIndex(nextIndex);
    }
    refreshItemCount();
  }
	
	/**
	 * Draws each expression as two lines: its name in bold blue and its boolean expression below
	 * in smaller grey, indented. A single panel instance is reused for every cell, so each call
	 * must reset the texts and the border.
	 */
	private class MyListRenderer extends JPanel implements javax.swing.ListCellRenderer {
	  private JLabel lbl_name=new JLabel();
	  private JLabel lbl_expr=new JLabel();
	  private Font   boldFont  = new Font( "Dialog", Font.BOLD, 11  );
	  private Font   plainFont = new Font( "Dialog", Font.PLAIN, 10  );
	  private Color  selectedColor = new Color(0,115,170);
	  
	  public MyListRenderer() {
	    super();
	    this.setLayout( new BorderLayout( 2,2 ) );
	    this.setBackground(Color.white);
	    
	    lbl_name.setOpaque(false);
	    lbl_name.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	    lbl_name.setForeground(Color.blue);
	    lbl_name.setFont(boldFont);
	    add (lbl_name, BorderLayout.NORTH);
	    
	    lbl_expr.setOpaque(false);
	    lbl_expr.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 2));
	    lbl_expr.setForeground(Color.gray);
	    lbl_expr.setFont(plainFont);
	    add (lbl_expr, BorderLayout.CENTER);
	    
	  }	  

    /**
     * The cell is always 2 pixels of matte border around the labels. When selected, the border is
     * drawn in the highlight colour.
     */
    public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ){

      DecisionBooleanExpression expr = (DecisionBooleanExpression)value;
      lbl_name.setText(expr.getExpressionName());
      lbl_expr.setText(expr.getBoolExpression());
      if (isSelected) {
         setBorder(BorderFactory.createMatteBorder(2,2,2,2,selectedColor));
      } else {
         // Unselected cells still get a 2-pixel border, painted in the panel's white background,
         // so cell size does not change when the selection moves.
         setBorder(BorderFactory.createMatteBorder(2,2,2,2,getBackground()));
      }
      return this;
    }

	  
	}
	
  public String getDescription() { return textArea_description.getText(); }
  
  /**
   * A null description clears the area. A non-null one is trimmed and shown only if something is
   * left, so an empty or blank string leaves the current text unchanged. The caret and scroll
   * position are reset so the start of the text is visible.
   */
  public void setDescription(String description) {

    if (description !=null) {
      description = description.trim();
      if (description.length() > 0) {
        textArea_description.setText(description);
        textArea_description.setCaretPosition(0);
        scroll_description.scrollRectToVisible(new Rectangle());
      }
    } else {
      textArea_description.setText("");
    }
  }

  /**
   * Repainting lets changes made in place to the listed expression objects appear without
   * rebuilding the model.
   */
  public void refreshList() {
    list_boolExpr.repaint();
  }

  // MouseListener:
  public void mouseClicked (MouseEvent e) {  }

  public void mousePressed (MouseEvent e) {  }

  /**
   * Only a release that completes a double-click on the list raises decision.edit, with the list
   * as the event source. Clicks on other components are ignored.
   */
  public void mouseReleased(MouseEvent e) {
    Object source = e.getComponent();
    if (e.getClickCount()==2 && source.equals(list_boolExpr)) {
      this.decisionDlgAdapter.actionPerformed( new ActionEvent(source,ActionEvent.ACTION_PERFORMED,"decision.edit") );
    }
  }

  public void mouseEntered (MouseEvent e) {  }

  public void mouseExited (MouseEvent e) {  }



  
}
