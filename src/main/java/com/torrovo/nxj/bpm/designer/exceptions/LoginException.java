package com.torrovo.nxj.bpm.designer.exceptions;

/**
 * Checked exception, so callers must catch or declare it.
 */
public class LoginException extends Exception {

    /** Creates a new instance of LoginException */
    public LoginException() {
        super();
    }

    /** Creates a new instance of LoginException */
    public LoginException(String msg) {
        super(msg);
    }

}
