package com.torrovo.nxj.bpm.designer.operand;

import javax.swing.JComponent;

/**
 * This is interface type for a component that is used to edit an operand value
 * The subsequent classes can edit various kinds of values.
 */
public interface ValueEditor 
{
    /**
     * @param label The label for the component for operand
     * @param operandValue The current value of the operand
     * @return A component to edit this value 
     */        
    public JComponent getComponent(String label, String operandValue);
    
    /**
     * @return The current value in the value editor 
     */        
    public String getValue();    
    
   /**
    * @return Indicates if the current value of the editor component is acceptable i.e valid. For example When using textareas to edit values, the text in the text area may not always be a valid value and the code can check if the value is valid.
    */
   public boolean isValueAcceptable();  
    
} // inteface ValueEditor
