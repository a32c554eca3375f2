/*
 * Builds a white panel for a database query wizard step: an intro message, an empty info label, a
 * scrolling list of table names and a blank spacer, stacked top to bottom with GridBagLayout. One
 * GridBagConstraints object is changed between components, so each component's settings carry over
 * anything not reset. The list is filled with three localized entries, and the panel's preferred
 * size comes from DBQueryWizardDialog.contentPaneSize.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DBTablePane extends JPanel {

	private JLabel lbl_intro = null;
	private JLabel lbl_dbInfo = null;
	private JList list_dbTables = null;
	private JLabel lbl_extra = null;
	
	public DBTablePane() {
		initPanel();
	}
	
	private void initPanel() {
		this.setBackground(Color.white);
		this.setOpaque(true);
		
		GridBagLayout gbl = new GridBagLayout();
		this.setLayout(gbl);

		GridBagConstraints gbc = new GridBagConstraints();
		
		lbl_intro = new JLabel(DesignerMsg.getMessage("dbQueryWizardAdapter_tablePane_intro_txt"));
		
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridheight = 2;
		// REMAINDER is never reset, so every component takes a full row to itself.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(10, 5, 2, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		
		this.add(lbl_intro);
		// setConstraints stores a copy of gbc, so the same object can be changed for the next
		// component without affecting this one.
		gbl.setConstraints(lbl_intro, gbc);
		
		lbl_dbInfo = new JLabel();
		lbl_dbInfo.setPreferredSize(new Dimension(33, 50));
		
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// Row 2 follows the intro label's two rows (0 and 1). This label keeps gridheight 2 and so
		// covers rows 2 and 3, which is why the list goes to row 4.
		gbc.gridy = 2;
		gbc.insets = new Insets(2, 5, 2, 5);
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		
		this.add(lbl_dbInfo);
		gbl.setConstraints(lbl_dbInfo, gbc);
		
		// placeholder table names
		Vector vDummyData = new Vector();
		vDummyData.add(DesignerMsg.getMessage("dbQueryWizardAdapter_tablePane_list_customer_txt"));
		vDummyData.add(DesignerMsg.getMessage("dbQueryWizardAdapter_tablePane_list_inventory_txt"));
		vDummyData.add(DesignerMsg.getMessage("dbQueryWizardAdapter_tablePane_list_invoice_txt"));
		list_dbTables = new JList(vDummyData);
		// Selecting index 0 means the list starts with its first entry chosen.
		list_dbTables.setSelectedIndex(0);
		
		JScrollPane scrollPane = new JScrollPane(list_dbTables, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridheight = 1;
		gbc.gridy = 4;
		gbc.insets = new Insets(0, 5, 0, 5);
		// Against the intro label's weighty of 1.0, the list gets two thirds of any spare height:
		// 90 spare pixels gives 60 to the list and 30 to the intro. The two weight-0 labels get
		// none.
		gbc.weighty = 2.0;
		
		this.add(scrollPane);
		gbl.setConstraints(scrollPane, gbc);
		
		lbl_extra = new JLabel("");
		// The empty label keeps fill BOTH and acts as a 30-pixel-high spacer under the list.
		lbl_extra.setPreferredSize(new Dimension(10, 30));
		
		gbc.gridy = 5;
		gbc.weighty = 0.0;
		
		this.add(lbl_extra);
		gbl.setConstraints(lbl_extra, gbc);
		
		setPreferredSize(DBQueryWizardDialog.contentPaneSize);
	}

}
