/*
 * Builds a white wizard page with an intro label, a scrolling list of eight table-field names
 * taken from DesignerMsg, an actions label, and Select and Update check boxes. Every component is
 * placed with one shared GridBagConstraints object that is changed step by step. Each component
 * therefore inherits every setting the previous steps left unchanged, so reordering or removing a
 * block changes the layout of those after it. The preferred size is
 * DBQueryWizardDialog.contentPaneSize.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**       (Secondary pane in the DBQueryWizard)
 */
public class DBTableFieldsPane extends JPanel {
	
	/** Introductory text to the nature of the sql content/process */
  private JLabel lbl_intro = null;
	
	/** Description of the elements of the database */
  @SuppressWarnings("unused")
private JPanel pane_dbInfo = null;
	
	/** A list to display the tables, columns, etc. within the database to be queried */
private JList list_dbTableFields = null;
	
	
  @SuppressWarnings("unused")
private JPanel pane_action = null;
  private JCheckBox check_select = null;
  private JCheckBox check_update = null;
  
  
  
	/** Constructor */
  public DBTableFieldsPane() {    
    this.initPanel();
  }

  /** Initialization method */
  private void initPanel() {
    setBackground(Color.white);
    setOpaque(true);
    
    // The layout is kept in gbl so setConstraints can be called on it after each add.
    GridBagLayout gbl = new GridBagLayout();
    setLayout(gbl);
    GridBagConstraints gbc = new GridBagConstraints();
    
    lbl_intro = new JLabel(DesignerMsg.getMessage("dbQueryWizardAdapter_tableFieldsPage_intro_txt"));
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridheight = 2;
    gbc.gridwidth = 6;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.insets = new Insets(10,5,2,5);
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.weightx = 1.0D;
    gbc.weighty = 1.0D;
    add(lbl_intro);
    // Adding without constraints and then calling setConstraints replaces the default constraints.
    // GridBagLayout stores a copy, so later edits to gbc do not move this label.
    gbl.setConstraints(lbl_intro, gbc);
    
    
//  dummy, this lists the table's fields
    Vector   vDummyData = new Vector();
    // The list holds eight entries, indexes 0 to 7, in this order.
    vDummyData.add( DesignerMsg.getMessage("dbQueryWizardAdapter_tableFieldsPage_list_customerId_txt") );
    vDummyData.add( DesignerMsg.getMessage("dbQueryWizardAdapter_tableFieldsPage_list_firstName_txt") );
    vDummyData.add( DesignerMsg.getMessage("dbQueryWizardAdapter_tableFieldsPage_list_lastName_txt") );
    vDummyData.add( DesignerMsg.getMessage("dbQueryWizardAdapter_tableFieldsPage_list_address1_txt") );
    vDummyData.add( DesignerMsg.getMessage("dbQueryWizardAdapter_tableFieldsPage_list_address2_txt") );
    vDummyData.add( DesignerMsg.getMessage("dbQueryWizardAdapter_tableFieldsPage_list_zip_txt") );
    vDummyData.add( DesignerMsg.getMessage("dbQueryWizardAdapter_tableFieldsPage_list_country_txt") );
    vDummyData.add( DesignerMsg.getMessage("dbQueryWizardAdapter_tableFieldsPage_list_phone_txt") );
    
    list_dbTableFields = new JList(vDummyData);
    // Index 2 is the third entry, the lastName message.
    list_dbTableFields.setSelectedIndex(2);  // select "last name" by default
    
    // The vertical scrollbar is always shown, and the horizontal one only when an entry is wider
    // than the view.
    JScrollPane scrollPane = new JScrollPane( list_dbTableFields, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
    // This keeps gridx 0, fill BOTH and both weights at 1.0 from the intro, so the list covers
    // columns 0–2, rows 2–4, and stretches.
    gbc.gridheight = 3;
    gbc.gridwidth = 3;
    gbc.gridy = 2;
    gbc.insets = new Insets(2,5,2,5);
    add(scrollPane);
    gbl.setConstraints( scrollPane, gbc);
    
    JLabel lbl_actions;
    
    // This inherits gridwidth 3, row 2 and weightx 1.0, and moves to column 3. Setting weighty to
    // 0 gives this row no extra height.
    lbl_actions = new JLabel(DesignerMsg.getMessage("dbQueryWizard_tableFieldsPage_label_actions_txt"));
    gbc.gridheight = 1;
    gbc.gridx = 3;
    gbc.weighty = 0.0D;    
    add(lbl_actions);
    gbl.setConstraints( lbl_actions, gbc);
    
    
    JLabel lbl_extra = new JLabel("");
    lbl_extra.setPreferredSize( new Dimension(10,20) );    
    // REMAINDER stretches the spacer from column 0 to the end of row 5. The 10-pixel bottom inset
    // and the 10x20 preferred size keep a gap under the check boxes.
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.gridx = 0;
    gbc.gridy = 5;
    gbc.insets = new Insets(2,5,10,5);
    gbc.weightx = 0.0D;
    gbc.weighty = 0.0D;
    add(lbl_extra);
    gbl.setConstraints(lbl_extra, gbc);
    
//  checkboxes for Select & Update options
    check_select = new JCheckBox( DesignerMsg.getMessage("dbQueryWizardAdapter_tableFieldsPage_select_txt") );
    // The check box is made white and opaque so its background matches the panel.
    check_select.setBackground(Color.white);
    check_select.setOpaque(true);
    // Select goes at column 3, row 3, spanning 3 columns. It fills only horizontally, and the
    // weighty of 0 carried over from the spacer keeps it from growing vertically.
    gbc.fill = GridBagConstraints.HORIZONTAL;   
    gbc.gridwidth = 3;
    gbc.gridx = 3;
    gbc.gridy = 3;
    gbc.insets = new Insets(2,5,2,5);
    gbc.weightx = 1.0D;
    add(check_select);
    gbl.setConstraints(check_select, gbc);
    
    
    check_update = new JCheckBox( DesignerMsg.getMessage("dbQueryWizardAdapter_tableFieldsPage_update_txt") );
    check_update.setVerticalAlignment(SwingConstants.TOP);
    check_update.setBackground(Color.white);
    check_update.setOpaque(true);
    // Update, at row 4, gets weighty 1.0 and fills both ways, so it takes the extra height beside
    // the list. Its top vertical alignment keeps the box at the top of that taller cell.
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridy = 4;
    gbc.weighty = 1.0D;
    add(check_update);
    gbl.setConstraints(check_update, gbc);
    
    this.setPreferredSize( DBQueryWizardDialog.contentPaneSize );
  }

} // End class DBTableFieldsPane
