package com.torrovo.nxj.bpm.designer.exceptions;

/**
 * Checked exception, so callers must catch or declare it.
 */
public class ProcessCreateException extends Exception {

    /** Creates a new instance of ProcessCreateException */
    public ProcessCreateException() {
        super();
    }
    
    /** Creates a new instance of ProcessCreateException */
    public ProcessCreateException(String msg) {
        super(msg);
    }
    
}
