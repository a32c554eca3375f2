package com.torrovo.nxj.bpm.designer.operand;

import com.torrovo.nxj.bpm.designer.util.DesignerTextField;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A GUI component that allows editing of a text field as the value
 */
public class TextFieldEditor extends JPanel implements ValueEditor
{
    /** The text field component to be edited */
    private DesignerTextField textField;
    
    // Return the component to be used to edit the field value.
    public JComponent getComponent(String label, String value)
    {
        // Each call adds another label and field to this panel, so call it once per editor, before
        // getValue.
        GridBagLayout gbl = new GridBagLayout();
        this.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        
        JComponent component = null;
        
        // Add the labels
        component = new JLabel(label);
        Font font = new Font("Dialog", Font.PLAIN, 12);
        // The label sits in column 0 with no weight. The field in column 1 has weightx 1.0, so it
        // takes all extra width.
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(0, 0, 0, 2);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        this.add(component);
        gbl.setConstraints(component, gbc);

        // Add the fields
        component = textField = new DesignerTextField();
        gbc.gridwidth = GridBagConstraints.REMAINDER;; 
        gbc.gridx = 1; 
        gbc.weightx = 1.0; 
        gbc.insets = new Insets(0, 2, 0, 0);
        this.add(component);
        gbl.setConstraints(component, gbc);
        textField.setText(value);
        return this;       
    } // getComponent
            
    // Return the value edited by the UI
    public String getValue()
    {
        // Returns the text as typed. Unlike the SQL editor, blank text is not reduced to "".
        return textField.getText();
    } // getValue

    
    public boolean isValueAcceptable()
    {
        // Any text is accepted, including empty text.
        return true;
    }
}
