/*
 * Dialogs implementing this run their Enter and Escape key actions.
 */
package com.torrovo.nxj.bpm.designer.graphics;

public interface EnterEscapeListeningDialog {

    public void doEnterKeyPressed();
    public void doEscapeKeyPressed();
}
