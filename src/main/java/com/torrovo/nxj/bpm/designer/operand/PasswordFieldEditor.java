/*
 * Edits a password operand as two masked fields side by side, the second asking for the value
 * again. getComponent fills both fields with the stored value and must run before getValue or
 * isValueAcceptable, which read them. isValueAcceptable accepts the input only when both fields
 * are blank or identical, and shows an error dialog otherwise. getValue returns the text of the
 * first field.
 */
package com.torrovo.nxj.bpm.designer.operand;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class PasswordFieldEditor extends JPanel  
								 implements ValueEditor {
	
	private JPasswordField password_first;
	private JPasswordField password_second;
	
	public PasswordFieldEditor() {
	}
	
	public JComponent getComponent(String p_title,String str_password) {
		
		setLayout(new GridLayout(1,2));
		
		password_first = new JPasswordField(str_password);
		JPanel pane_one = createPasswordSet(p_title,password_first);
		add(pane_one);
		
		password_second = new JPasswordField(str_password);
		
		// The retype label uses the title only up to its first colon, so "Password:" becomes
		// "Password" as the argument of the RetypePassword message.
		int colon = p_title.indexOf(':');
		if (colon > -1) {
			p_title = p_title.substring(0,colon);
		}
		
		String secondLabel = DesignerMsg.getMessage("RetypePassword",
													new Object [] {p_title});
		JPanel pane_two = createPasswordSet(secondLabel,password_second);
		add(pane_two);
		
		return this;	
	}
	
	/**
	 * Builds one row of label, field and an empty filler panel. Only the field takes extra width,
	 * and the filler's REMAINDER ends the row.
	 */
	private JPanel createPasswordSet(String p_title, JPasswordField passwordField) {
				
		JPanel panel_new = new JPanel();
		
		GridBagLayout gbl = new GridBagLayout();
		panel_new.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		
		JComponent component;
		
		component = new JLabel(p_title);		
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.insets = new Insets(0,0,0,2);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		panel_new.add(component);
		gbl.setConstraints(component, gbc);
		
		component = passwordField;
		gbc.insets = new Insets(0,2,0,2);
		gbc.weightx = 1;
		panel_new.add(component);
		gbl.setConstraints(component, gbc);
		
		component = new JPanel();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 0;
		panel_new.add(component);
		gbl.setConstraints(component, gbc);
		
		return panel_new;
	}
	
	public String getValue() {
		
		char [] pwChars = password_first.getPassword();
		// Only the first field is read here; isValueAcceptable is what ties it to the second
		// field.
		return String.valueOf(pwChars);
	}
	
	public boolean isValueAcceptable() {
		String pass1 = String.valueOf(password_first.getPassword());   
		String pass2 = String.valueOf(password_second.getPassword());
		
		if ((pass1 == null) && (pass2 == null))
			return true;
		
		// Two blank fields count as no password and pass without comparison.
		if ((pass1.trim().length() == 0) && (pass2.trim().length() == 0))
			return true;
		
		// Otherwise the untrimmed texts must match exactly, so "abc" and "abc " are rejected.
		if ((pass1.compareTo(pass2)) != 0) {
			
			String msg = DesignerMsg.getMessage("PasswordMismatch_txt");
			JOptionPane.showMessageDialog(DesignerGlobals.getDesignerFrame(), 
									      msg,
										  DesignerMsg.getMessage("InvalidInput_title"), 
										  JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}	
}
