package com.torrovo.nxj.bpm.designer.exceptions;

/**
 * Checked exception, so callers must catch or declare it.
 */
public class ObjectNotFoundException extends Exception {

    /** Creates a new instance of ObjectNotFoundException */
    public ObjectNotFoundException() {
        super();
    }
    
    /** Creates a new instance of ObjectNotFoundException */
    public ObjectNotFoundException(String msg) {
        super(msg);
    }
    
}
