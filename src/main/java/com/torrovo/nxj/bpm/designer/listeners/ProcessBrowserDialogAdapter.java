package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.Designer;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.exceptions.LoginException;
import com.torrovo.nxj.bpm.designer.graphics.ErrorDialog;
import com.torrovo.nxj.bpm.designer.graphics.ProcessBrowserDialog;
import com.torrovo.nxj.bpm.designer.server.ServerMediator;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.processMediation.Process;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Adapter for the ProcessBrowserDialog.  Handles list and checkout (get) Actions for ProcessBrowser
 *
 * @see com.torrovo.nxj.bpm.designer.graphics.ProcessBrowserDialog
 */
public class ProcessBrowserDialogAdapter implements ActionListener {

    private DesignerFrameListener designerFrameListener;
    private LoginDialogAdapter loginDialogAdapter;
    private ProcessBrowserDialog dialog;

    /**
     * Creates a new instance.
     * @param loginDialogAdapter The LoginDialogAdapter used when to login
     * @param designerFrameListener The DesignerFrameListener for this instance.
     */
    public ProcessBrowserDialogAdapter(DesignerFrameListener designerFrameListener, LoginDialogAdapter loginDialogAdapter) {
        this.designerFrameListener = designerFrameListener;
        this.loginDialogAdapter = loginDialogAdapter;
    }


    /**
     * Sets the ProcessBrowser Dialog
     * @param dialog ProcessBrowserDialog to be set
     */
    public void  setBrowserDialog(ProcessBrowserDialog dialog) {
        this.dialog = dialog;
    }


    /**
     * Implements the ActionListener interface for the ProcessBrowserDialogAdapter
     * @param event ActionEvent to listen to
     */
    public void actionPerformed(ActionEvent event) {
        String action = event.getActionCommand();
        if(action.equals("checkout")) {
            doCheckoutWithLogin();
        } else if(action.equals("delete")) {
            doDeleteWithLogin();
        }
    }


    /**
     * Displays the ProcessBrowserDialog
     */
    public void showDialog() {
        if(dialog == null) {
            dialog = new ProcessBrowserDialog(DesignerFrameListener.getFrame(),true,this);
        }

        boolean retry = false;

        try {
            getProcesses();
        }catch(LoginException e) {
            retry = true;
        }


        if(retry) {
            // There is one retry only: log out, go offline, show the login dialog, then fetch
            // again. A second LoginException shows the login error and the browser is not shown.
            designerFrameListener.serverMediator.logOut();
            DesignerFrameListener.getFrame().setWorkOnline(false);
            loginDialogAdapter.showDialog(false);
            try {
                getProcesses();
            }catch(LoginException e) {
                loginDialogAdapter.showErrorDialog(e);
                return;
            }
        }
        dialog.pack();
        dialog.show();
    }

	/**
     * Displays the ProcessBrowserDialog
     */
    public void showDialog(ServerMediator serverMediator, ProcessBrowserDialog browserDialog) {
        boolean retry = false;
        try {
            getProcesses(serverMediator, browserDialog);
			browserDialog.pack();
			browserDialog.show();
        }catch(LoginException e) {
			serverMediator.logOut();			
            System.out.println("Login exception occured.");
        }
    }

	/**
     * Gets the processes from the server and adds them to the dialog.
     */
    private void getProcesses()  throws LoginException {
        ServerMediator serverMediator = designerFrameListener.getServerMediator();
        try {
            dialog.addProcesses(serverMediator.getProcesses());
        }catch(LoginException e) {
            // The LoginException is rethrown so showDialog can retry after a login. Other failures
            // show an error, log out and go offline, then return normally, so the dialog is still
            // shown with whatever list it has.
            throw e;
        } catch(Exception e) {
            handleError(e,DesignerMsg.getMessage("ErrorGettingProcessList_txt"));
            designerFrameListener.getServerMediator().logOut();
            DesignerFrameListener.getFrame().setWorkOnline(false);
            return;
        }
    }

    /**
     * Gets the processes from the given server and adds them to the given dialog.
     */
    private void getProcesses(ServerMediator serverMediator, ProcessBrowserDialog dialog) throws LoginException {
        // This rebinds the adapter's dialog, so later checkout and delete actions use the
        // selection in browserDialog.
        this.dialog = dialog;
		try {
            dialog.addProcesses(serverMediator.getProcesses());
        }catch(LoginException e) {
            throw e;
        } catch(Exception e) {
            handleError(e,DesignerMsg.getMessage("ErrorGettingProcessList_txt"));
            serverMediator.logOut();
            return;
        }
    }
    

    /**
     * Handles the 'checkout' Action Event from the ProcessBrowserDialog which attempts to retrieve a process from the server.
     * Calls doCheckout() and will try twice before returning an error.
     */
    private void doCheckoutWithLogin() {
        // There are at most two attempts, with a login prompt between them. A second
        // LoginException shows the login error.
        boolean retry = false;

        try {
            doCheckout();
        }catch(LoginException e) {
            retry = true;
        }

        if(retry) {
            loginDialogAdapter.showDialog(false);
            try {
                doCheckout();
            }catch(LoginException e) {
                loginDialogAdapter.showErrorDialog(e);
            }
        }
    }


    /**
     * Calls the server to get a process.
     * Creates a new DrawingPanel for the process.
     */
    private void doCheckout() throws LoginException {
        // This is always false, so processes are fetched by root process label path (app package
        // plus label), not by id.
        boolean useIds = false; // Otherwise work with labels

        if(dialog == null) {
            dialog = new ProcessBrowserDialog(DesignerFrameListener.getFrame(),true,this);
        }
        Process process = dialog.getSelectedProcess();
        if(process == null) return;

        ServerMediator serverMediator = designerFrameListener.getServerMediator();

        try {
            String xml = null;
            if(useIds) {
                xml = serverMediator.getProcess(process.getId());
            } else {
                xml = serverMediator.getProcess(new LabelPath(LabelPath.TYPE_ROOT_PROCESS,process.getAppPackage(),process.getLabel()));
            }
            // The browser closes only after the drawing panel is created. On a failure other than
            // login, the error is shown and the browser stays open.
            designerFrameListener.createNewDrawingPanel(xml,false);
            dialog.setVisible(false);
            dialog.dispose();
            return;

        }catch(LoginException e) {
            throw e;
        } catch(Exception e) {
            handleError(e,DesignerMsg.getMessage("CheckoutInternalError_fmt",new Object[]{process.getLabel()}));
            return;
        }
    }

    /**
     * Handles the 'delete' Action Event from the ProcessBrowserDialog which attempts to delete a process from the server.
     * Calls doDelete() and will try twice before returning an error.
     */
    private void doDeleteWithLogin() {
        boolean retry = false;
        try {
            doDelete();
        }catch(LoginException e) {
            retry = true;
        }

        if(retry) {
            try {
                loginDialogAdapter.showDialog(false);
                doDelete();
            }catch(LoginException e) {
                loginDialogAdapter.showErrorDialog(e);
            }
        }
    }

    /**
     * Calls the server to delete a process.
     */
    private void doDelete() throws LoginException {
        Process process = dialog.getSelectedProcess();
        if(process == null) return;
        ServerMediator serverMediator = designerFrameListener.getServerMediator();
        boolean retry = false;
        try {
            // A LoginException here propagates, and doDeleteWithLogin repeats the whole delete
            // after logging in.
            serverMediator.deleteObject(process.getId(),"process");
        }catch(LoginException e) {
            throw e;
        } catch(Exception e) {
            handleError(e,DesignerMsg.getMessage("DeleteProcessError_fmt",new Object[]{process.getLabel()}));
            return;
        }

        // The list is refreshed after a successful delete. A LoginException during the refresh
        // gets its own single login retry, so the delete is not repeated.
        try {
            dialog.addProcesses(serverMediator.getProcesses());
        }catch(LoginException e) {
            retry = true;
        } catch(Exception e) {
            handleError(e,DesignerMsg.getMessage("ErrorGettingProcessList_txt"));
            return;
        }
        if(retry) {
            loginDialogAdapter.showDialog(false);
            try {
                dialog.addProcesses(serverMediator.getProcesses());
            }catch(LoginException e) {
                loginDialogAdapter.showErrorDialog(e);
                return;
            }catch(Exception e) {
                handleError(e,DesignerMsg.getMessage("ErrorGettingProcessList_txt"));
                return;
            }
        }
    }
    

    /**
     * Handles an Exception that occured.  Displays an error message and logs it.
     */
    private void handleError(Throwable t, String message) {
        ErrorDialog d = new ErrorDialog(DesignerFrameListener.getFrame(), true);
        d.setMessage(message);

        // The dialog shows the exception message as details, while only the summary message is
        // logged.
        d.setDetails(t.getMessage());
        d.show();
        Designer.logger.error(message);
    }
}
