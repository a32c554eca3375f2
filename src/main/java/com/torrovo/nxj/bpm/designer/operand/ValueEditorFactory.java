package com.torrovo.nxj.bpm.designer.operand;

import com.torrovo.nxj.bpm.designer.DesignerMsg;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * Implements factory to create value editor components
 */

public class ValueEditorFactory
{
    private static Log log = LogFactory.getLog(ValueEditorFactory.class);
    
    /** Map between type name and classnames to create them */
    private Map types = new HashMap();
    
    /** No-arg constructor */
    public ValueEditorFactory()
    {
    } // constructor          
    
    /** 
     * Adds an association between type name and the classname for the ValueEditor
     * @param type The name the type
     * @param className Full name of the classname for the ValueEditor
     */
    public void addType(String type, String className)
    {
        // A later call for the same type replaces the earlier class name. The class is not checked
        // until an editor is created.
        types.put(type, className);               
    } // addType

    /**
     * Creates a ValueEditor for editing values of a given type
     * @param className classname of the editor to be created
     * @return A ValueEditor for a type
     */
    public ValueEditor createEditorByClass(String className)
    {
        // Every failure path logs an error and returns null instead of throwing, so callers must
        // check for null.
        if (className == null || className.equals(""))
        {
            log.error(DesignerMsg.getMessage("ValueEditorEmptyClass_txt"));
            return null;
        }
        
        Class objClass = null;
        Object obj = null;
        
        try
        {
            objClass = Class.forName(className); 
        }
        catch(ClassNotFoundException cnf)
        {
            log.error(DesignerMsg.getMessage("ClassNotFound_fmt", new Object[]{className}));
            return null;
        }
        
        try
        {
            // Requires an accessible no-arg constructor. An exception thrown inside that
            // constructor is not caught here and reaches the caller.
            obj = objClass.newInstance();
        }
        catch(IllegalAccessException iae)
        {
            log.error(DesignerMsg.getMessage("NoConsructor_fmt", new Object[]{className}));
            log.debug("Stack trace:", iae);
            return null;
        }        
        catch(InstantiationException ie)
        {
            log.error(DesignerMsg.getMessage("ConstructorFailed_fmt", new Object[]{className}));
            log.debug("Stack trace:", ie);
            return null;
        } 
        
        if (obj == null)
        {
            log.error(DesignerMsg.getMessage("ConstructorReturnedNull_fmt", new Object[]{className}));
            return null;
        }
               
        // Throws ClassCastException, which is not caught, if the class does not implement
        // ValueEditor.
        return (ValueEditor)obj;
    } // createEditorByClass        

    /**
     * Creates a ValueEditor for editing values of a given type
     * @param type The name of the type for which the appropriate value type is created
     * @return A ValueEditor for a type
     */
    public ValueEditor createEditorByType(String type)
    {
        // Get classname for the type
        String className = (String)types.get(type);
        
        // If the type is unknown, return null
        if (className == null)
        {
            // An unregistered type gives null, the same result as a failed creation.
            return null;
        }
        
        return createEditorByClass(className);               
    } // createEditorByType    
} // class ValueEditorFactory
