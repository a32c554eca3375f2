/*
 * Builds a white panel of database connection inputs: a driver label, a login label, a password
 * label with its password field, a database label, two plain text fields, a database-name field,
 * an intro label and an empty spacer, all placed on a GridBagLayout. Label texts come from
 * DesignerMsg. The constructor runs jbInit and only prints any exception, so a failure can leave
 * the panel partly built. Its preferred size is the shared DBQueryWizardDialog.contentPaneSize, so
 * it matches the wizard's content area.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.util.DesignerTextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

/** 
 * 
 * Panel for query content in DBQueryWizard
 */
public class DBConnectionPane extends JPanel{
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JLabel lbl_jdbcDriver = new JLabel();
  private DesignerTextField jTextField1 = new DesignerTextField();
  private JLabel jLabel1 = new JLabel();
  private DesignerTextField jTextField2 = new DesignerTextField();
  private JLabel lbl_password = new JLabel();
  private JPasswordField pword_password = new JPasswordField();
  private JLabel lbl_database = new JLabel();
  private DesignerTextField text_dbname = new DesignerTextField();
  private JLabel lbl_intro = new JLabel();
  private JLabel lbl_extra = new JLabel(); // Used to force minimum spacing
  

  /**
   * Any exception from jbInit is printed rather than thrown, so construction always completes even
   * if some components were never added.
   */
  public DBConnectionPane() {
    try {
      jbInit();  	  
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /** Builds the database connection panel */
  void jbInit() throws Exception {
    // Font style 0 equals Font.PLAIN; all the field labels use plain 11-point Dialog.
    lbl_jdbcDriver.setFont(new Font("Dialog", 0, 11));
    lbl_jdbcDriver.setText(DesignerMsg.getMessage("edit_operand_label_jdbcDriver_txt"));
    // The layout must be installed before the add calls below, because only GridBagLayout reads
    // the GridBagConstraints passed to add.
    this.setLayout(gridBagLayout1);
    this.setBackground(Color.white);
    jTextField1.setPreferredSize(new Dimension(280, 20));
    jLabel1.setFont(new Font("Dialog", 0, 11));
    jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel1.setHorizontalTextPosition(SwingConstants.RIGHT);
    jLabel1.setText(DesignerMsg.getMessage("edit_operand_label_loginID_txt"));
    lbl_password.setFont(new Font("Dialog", 0, 11));
    lbl_password.setHorizontalAlignment(SwingConstants.RIGHT);
    lbl_password.setHorizontalTextPosition(SwingConstants.RIGHT);
    lbl_password.setText(DesignerMsg.getMessage("edit_operand_label_password_txt"));
    pword_password.setText("jPasswordField1");
    lbl_database.setFont(new Font("Dialog", 0, 11));
    lbl_database.setHorizontalTextPosition(SwingConstants.RIGHT);
    lbl_database.setText(DesignerMsg.getMessage("edit_operand_label_database_txt"));
    lbl_intro.setText(DesignerMsg.getMessage("edit_operand_label_intro_txt"));
    lbl_extra.setPreferredSize(new Dimension(0,50));
    
    
    // Constraint arguments are gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor,
    // fill, insets, ipadx and ipady. This label sits at column 0, row 4, one cell wide. Inputs
    // occupy rows 2, 4, 6 and 8, the intro spans rows 0–1 and the spacer rows 9–10.
    this.add(lbl_jdbcDriver, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
              ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
    this.add(jTextField1, new GridBagConstraints(1, 2, 4, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
    this.add(jLabel1, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
    this.add(jTextField2, new GridBagConstraints(1, 4, 4, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
    this.add(lbl_password, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
    this.add(pword_password, new GridBagConstraints(2, 8, 3, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
    this.add(lbl_database, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
    this.add(text_dbname, new GridBagConstraints(2, 6, 3, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
    // The intro is the only component with non-zero weights (1.0, 1.0), so it takes all extra
    // width and height when the panel is larger than its contents need.
    this.add(lbl_intro, new GridBagConstraints(0, 0, 6, 2, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 5, 0, 5), 0, 0));
    // The spacer's preferred height of 50 keeps at least that much room below the password row.
    this.add(lbl_extra, new GridBagConstraints(0, 9, 6, 2, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));
    this.setPreferredSize(DBQueryWizardDialog.contentPaneSize);     
  } // end jbInit()

}
