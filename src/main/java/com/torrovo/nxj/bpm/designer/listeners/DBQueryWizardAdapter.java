package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.graphics.DBConnectionPane;
import com.torrovo.nxj.bpm.designer.graphics.DBQueryWizardDialog;
import com.torrovo.nxj.bpm.designer.graphics.DBTableFieldsPane;
import com.torrovo.nxj.bpm.designer.graphics.DBTablePane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class DBQueryWizardAdapter implements ActionListener {

    /**
     * Dialog used in this class
     */
    private DBQueryWizardDialog myDialog = null;

    /**
     * Saved listener for the designer frame
     */
    private DesignerFrameListener sfListener = null;

    /**
     * Parent frame
     */
    private JFrame parentFrame = null;

    //A set of panels, the dialog will get them from this class to build
    //the wizard steps.
    private DBConnectionPane pane_connection = null;
    private DBTablePane pane_table = null;
    private DBTableFieldsPane pane_tableFields = null;


    public DBQueryWizardAdapter(DesignerFrameListener listener)
    {

        sfListener = listener;
        parentFrame = DesignerFrameListener.getFrame();
    }

    /**
     * Constructor
     * @param pF JFrame parent frame
     */
    public DBQueryWizardAdapter(JFrame pF)
    {
        // This constructor leaves sfListener null.
        this.parentFrame = pF;
    }

    public void actionPerformed(ActionEvent e)
    {
        String newActionCmd = e.getActionCommand();

        // The page commands read myDialog, so they only work while a dialog from showDialog is
        // open; unknown commands are ignored.
        if(newActionCmd.compareTo("nextPage") == 0)
            gotoNextPage(myDialog.getCurrentPage());
        else if(newActionCmd.compareTo("previousPage") == 0)
            gotoPreviousPage(myDialog.getCurrentPage());
        else if(newActionCmd.compareTo("finish") == 0)
            doFinish();
        else if(newActionCmd.compareTo("cancel") == 0)
            doCancel();
    }

    /**
     * Builds and shows the dialog
     */
    public void showDialog()
    {
        // A new dialog and new panes are built on every call, so no previous wizard state carries
        // over.
        myDialog = new DBQueryWizardDialog(parentFrame, "", true, this);
        pane_connection = new DBConnectionPane();
        pane_table = new DBTablePane();
        pane_tableFields = new DBTableFieldsPane();
        myDialog.setCurrentPage(pane_connection, true, false);
        myDialog.setVisible(true);
    }

    /**
     * Moves the wizard one page forward
     * @param currentPage the page currently shown
     */
    private void gotoNextPage(JPanel currentPage)
    {
        // Pages are compared by identity; next on the last page leaves the wizard where it is.
        if(currentPage == pane_connection)
        {
            myDialog.setCurrentPage(pane_table, false, false);
        }
        else if(currentPage == pane_table)
        {
            myDialog.setCurrentPage(pane_tableFields, false, true);
        }
    }

    /**
     * Moves the wizard one page back
     * @param currentPage the page currently shown
     */
    private void gotoPreviousPage(JPanel currentPage)
    {
        // Previous on the first page leaves the wizard where it is.
        if(currentPage == pane_table)
        {
            myDialog.setCurrentPage(pane_connection, true, false);
        }
        else if(currentPage == pane_tableFields)
        {
            myDialog.setCurrentPage(pane_table, false, false);
        }
    }

    /**
     * Finishes the wizard by closing it
     */
    private void doFinish()
    { 
        // Finish only closes the wizard, exactly as cancel does; nothing entered is kept.
        doCancel();
    }

    /**
     * Cleans up
     */
    private void doCancel()
    { //trash all the panes we have
        // The panes are replaced so nothing entered stays referenced. showDialog builds new ones
        // anyway.
        pane_connection = new DBConnectionPane();
        pane_table = new DBTablePane();
        pane_tableFields = new DBTableFieldsPane();
        myDialog.dispose();
        myDialog = null;
    }
}
