package com.torrovo.nxj.bpm.designer.operand;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.util.DesignerTextField;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class NumberFieldEditor extends JPanel  
  							   implements ValueEditor {

	  private DesignerTextField textField;
	  private String title = null;
	
	  public NumberFieldEditor() {
	  }
	
	  public JComponent getComponent(String p_title, String str_value) {
		
		// Kept so the validation alert can name the field.
		title = p_title;	
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		
		JComponent component;
		
		component = new JLabel(p_title);
		
		Font theFont = new Font("Dialog", Font.PLAIN, 12);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(0,0,0,2);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		add(component);
		gbl.setConstraints(component, gbc);
		
		component = textField= new DesignerTextField();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridx = 1;		
		gbc.weightx = 1;		
		gbc.insets = new Insets(0,2,0,0);
		add(component);
		gbl.setConstraints(component, gbc);
		
		textField.setText(str_value);
		
		return this;	
	}
	
	public String getValue() {
		
		String value = textField.getText();
		
		// Blank text is reported as "0", so getValue never returns an empty string.
		if (value == null || value.trim().length() == 0) {
			value = "0" ;
		}
		
		return value;
	}
	
	public boolean isValueAcceptable() {
		
		// make sure the value is a number. If not, pop-up an alert
		
		try { 
			// Only the exception matters; the number itself is discarded. Blank text fails here
			// even though getValue would turn it into "0".
			Float.parseFloat(textField.getText());
			return true;
		}
		catch(NumberFormatException nfe) {
			
			// pop-up an alert
			
			String msg = DesignerMsg.getMessage("InputFieldMismatch_fmt",
												new Object [] {title});
			
			// The modal alert blocks until dismissed, and only then is false returned.
			JOptionPane.showMessageDialog(DesignerGlobals.getDesignerFrame(), 
										  msg,
										  DesignerMsg.getMessage("InvalidInput_title"), 
										  JOptionPane.ERROR_MESSAGE);
			return false;						  
		}
	}	
}
