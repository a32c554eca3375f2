/*
 * Shows a boolean operand as a single check box labelled with the title, and converts between its
 * state and the strings "true" and "false". getComponent must run before getValue, because it
 * creates the box that getValue reads.
 */
package com.torrovo.nxj.bpm.designer.operand;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class CheckBoxEditor extends JPanel  
								implements ValueEditor {

	private JCheckBox checkBox;
	
	public CheckBoxEditor() {		
	}
	
	public JComponent getComponent(String title, String theValue) {	
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		
		JComponent component;
		
		component = checkBox = new JCheckBox(title);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridheight = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(2,2,2,2);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.weightx = 1;
		gbc.weighty = 0;
		add(component);
		gbl.setConstraints(component, gbc);		
		// Boolean.valueOf gives true only for "true" in any letter case, so null or any other text
		// leaves the box clear.
		checkBox.setSelected(Boolean.valueOf(theValue).booleanValue());
		
		return this;
	}	
	
	public String getValue() {
		return new String(checkBox.isSelected() ? "true" : "false");
	} 
	
	public boolean isValueAcceptable() {
		return true;
	}

}
