/*
 * Editable combo box that keeps its own selectedItem field instead of reporting the model's
 * selection. setSelectedIndex, setSelectedItem and setText each update that field, and
 * getSelectedItem returns it. The text helpers reach the editor's text field directly.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import javax.swing.ComboBoxEditor;
import javax.swing.JTextField;

public class EditableComboBox extends javax.swing.JComboBox
{
    /**
     * Last value recorded by the setters in this class, and null before any of them is called.
     */
    private Object selectedItem;
    
    public EditableComboBox()
    {
        setEditable(true);
    }
    
    public Object getSelectedItem()
    {
        return selectedItem;
    }

    public String getText()
    {
        ComboBoxEditor editor = getEditor();
        // Requires the editor component to be a JTextField, or the cast throws ClassCastException.
        JTextField field = (JTextField)editor.getEditorComponent();
        return field.getText();
    }
    
    public JTextField getTextField()
    {
        ComboBoxEditor editor = getEditor();
        JTextField field = (JTextField)editor.getEditorComponent();
        return field;
    }
    
    public void selectAll()
    {
        ComboBoxEditor editor = getEditor();
        JTextField field = (JTextField)editor.getEditorComponent();
        field.selectAll();
    }

    public void setSelectedIndex(int index)
    {
        // The field is recorded before the superclass call, so listeners fired by that call
        // already see the new value.
        selectedItem = getItemAt(index);
        super.setSelectedIndex(index);
    }
    
    public void setSelectedItem(Object item)
    {
        selectedItem = item;
        super.setSelectedItem(item);
        // A null item leaves the editor's text as it was; otherwise the text becomes
        // item.toString().
        if (item != null)
        {
            ComboBoxEditor editor = getEditor();
            JTextField field = (JTextField)editor.getEditorComponent();
            field.setText(item.toString());
        }
    }
    
    public void setText(String text)
    {
        ComboBoxEditor editor = getEditor();
        JTextField field = (JTextField)editor.getEditorComponent();
        field.setText(text);
        
        // Typed text counts as the selection from here on, even when it matches no list entry.
        selectedItem = text;
    }
    
}
