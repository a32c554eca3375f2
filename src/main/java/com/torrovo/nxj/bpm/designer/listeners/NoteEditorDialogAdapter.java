/*
 * Edits a note figure's text through a dialog. showDialog loads the figure's private data into the
 * dialog, OK writes the edited note back and calls damage() on the figure, and Cancel closes the
 * dialog without any change.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.drawing.graphics.NoteFig;
import com.torrovo.nxj.bpm.designer.graphics.EditNoteDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Used for event action listening between the note dialog and graphic figure.
 * <br> Also acts as dialog adapter between call from a menu action.
 * 
 * 
 */
public class NoteEditorDialogAdapter implements ActionListener {

    protected EditNoteDialog dialog = null;

    protected NoteFig noteFig = null;

    public NoteEditorDialogAdapter(DesignerFrameListener sfListener, NoteFig noteFig) {

        Frame frame = DesignerFrameListener.getFrame();
        this.noteFig = noteFig;

        this.dialog = new EditNoteDialog(frame, DesignerMsg.getMessage("edit_note_title"), true, this);
    }

    public void actionPerformed(ActionEvent e) {
        String actionCmd = e.getActionCommand();

        if (actionCmd.compareTo("dialog.noteEditor.ok") == 0) {
            // doOK runs before dispose, so the note is read from the dialog before it closes.
            doOK();
            dialog.dispose();
        } else if (actionCmd.compareTo("dialog.noteEditor.cancel") == 0) {
            dialog.dispose();
        }
    }

    private void doOK() {
        this.noteFig.setPrivateData(this.dialog.getNote());
        this.noteFig.damage();
    }

    public void showDialog(NoteFig fig) {
        // Replaces the figure given to the constructor, so one adapter can edit different notes.
        this.noteFig = fig;
        this.dialog.setNote(this.noteFig.getPrivateData());
        this.dialog.show();
    }
    
}
