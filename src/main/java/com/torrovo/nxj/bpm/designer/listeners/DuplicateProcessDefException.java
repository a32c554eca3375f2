package com.torrovo.nxj.bpm.designer.listeners;

public class DuplicateProcessDefException extends Exception {
    /**
     * Message returned by the getMessage() method.
     */
    public String getMessage() {
        // Always returns this fixed text, however the exception was created.
        String message = "Process definition already exist.";
        return message;
    }
}
