/*
 * Handles the login dialog's buttons and authenticates against the server through the frame
 * listener's server mediator. On success it records the username and hostname, shows a success
 * message and puts the designer frame into online mode. A failed login or an exception shows a
 * warning and leaves the dialog open for another try. showDialog fills in the fields before
 * display, and showErrorDialog reports an access-denied LoginException.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.Designer;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.exceptions.LoginException;
import com.torrovo.nxj.bpm.designer.graphics.DesignerFrame;
import com.torrovo.nxj.bpm.designer.graphics.ErrorDialog;
import com.torrovo.nxj.bpm.designer.graphics.LoginDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;

/**
 * Action Listener which handles actions from the Login Dialog
 * 
 * 
 */
public class LoginDialogAdapter implements ActionListener {

    private LoginDialog loginDialog;

    private DesignerFrameListener designerFrameListener;

    /**
     * Set only after a successful authentication; showDialog uses it to prefill the username.
     */
    private String lastUserName = null;

    public LoginDialogAdapter(DesignerFrameListener dfl) {
        this.loginDialog = new LoginDialog(DesignerFrameListener.getFrame(), true, this);
        this.designerFrameListener = dfl;
    }

    public void actionPerformed(ActionEvent e) {

        String actionCmd = e.getActionCommand();

        // "moreSettings" and any unknown command do nothing.
        if (actionCmd.equals("doLogin")) {
            doLogin();
        } else if (actionCmd.equals("cancel")) {
            loginDialog.setVisible(false);
        } else if (actionCmd.equals("moreSettings")) {
        }
    }

    private void doLogin() {
        // The password is copied, then cleared from the field before authenticating, so any retry
        // starts with an empty password box.
        String password = new String(this.loginDialog.getPassword());
        this.loginDialog.setPassword("");

        DesignerFrame parentFrame = DesignerFrameListener.getFrame();
        boolean loggedIn = false;

        try {
            String frontDeskURL = this.loginDialog.getHostname()+"/BPMServer/FrontDesk";
            loggedIn = this.designerFrameListener.getServerMediator().authenticate(
                    frontDeskURL,
                    loginDialog.getUsername(), password);
            // A false result warns with the username and returns, leaving the dialog visible.
            if (loggedIn != true) {
                String msg = DesignerMsg.getMessage("LoginFailure_fmt", new Object[] { this.loginDialog
                        .getUsername() });
                JOptionPane
                        .showMessageDialog(parentFrame, msg, DesignerMsg.getMessage("BPMDesigner_title"), JOptionPane.WARNING_MESSAGE);
                return;
            } else {
                lastUserName = this.loginDialog.getUsername();
                this.loginDialog.setVisible(false);
                String message = DesignerMsg.getMessage("message_successfulLogin_fmt",
                        new Object[] { this.loginDialog.getUsername() });
                // Stores the hostname so the next empty dialog prefills it.
                Utils.config.setProperty("hostname", this.loginDialog.getHostname());
                DontShowAgainDialogAdapter adapter = new DontShowAgainDialogAdapter("message.successfulLogin",
                        message, false);
                adapter.showDialog();
                // The frame switches to online mode only on this success path.
                parentFrame.setWorkOnline(true);
                this.loginDialog.setVisible(false);
            }
        } catch (Exception e) {
            // Any exception from authentication or the success steps produces this generic
            // connection-failure warning.
            String msg = DesignerMsg.getMessage("ServerConnectFail_txt");
            JOptionPane
                    .showMessageDialog(parentFrame, msg, DesignerMsg.getMessage("BPMDesigner_title"), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Remember the new hostname.
        String hostName = this.loginDialog.getHostname();
        // Reached only after a successful login, because the failure and exception paths return
        // early; the config is written and saved only when the hostname differs.
        if (hostName != null && !hostName.equals(Utils.config.get("hostname"))) {
            Utils.config.put("hostname", hostName);
            Utils.saveConfig();
        }
    }

    public LoginDialog getDialog() {
        return this.loginDialog;
    }

    /**
     * Shows the login dialog and prepopulates with the last known entries
     */
    public void showDialog(boolean createEmptyDialog) {
        
        if (createEmptyDialog) {
            String value = Utils.config.getProperty("hostname", "http://localhost:8080");
            this.loginDialog.setHostname(value);
            this.loginDialog.setUsername("");
        }

        this.loginDialog.setPassword("");

        // The last successful username overrides the cleared one, even for an empty dialog.
        if (lastUserName != null) {
            this.loginDialog.setUsername(lastUserName);
        }

        loginDialog.setInitialFocus();

        // Show the dialog.
        this.loginDialog.setVisible(true);
    }

    public void showErrorDialog(LoginException e) {

        ErrorDialog loginErrorDialog = new ErrorDialog(DesignerFrameListener.getFrame(), true);
        String msg = DesignerMsg.getMessage("dialog_login_message_serverAccessDenied_txt");
        loginErrorDialog.setMessage(msg);
        // The exception's stack trace is captured as text for the error dialog's details.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        loginErrorDialog.setDetails(sw.toString());
        loginErrorDialog.show();
        Designer.logger.error(msg, e);

    }
}
