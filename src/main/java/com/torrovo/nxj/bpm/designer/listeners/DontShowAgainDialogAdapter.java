/*
 * Shows a DontShowAgainDialog whose answer and "don't show again" choice are stored in the shared
 * config under keys derived from keyId. showDialog first turns the stored keyId + ".value" into
 * OK_OPTION or CANCEL_OPTION, then either returns it at once when keyId + ".hide" is "true" or
 * makes the dialog visible. The dialog's buttons call back into actionPerformed, whose handlers
 * write the new answer, set the hide flag if the dialog's checkbox asks for it, save the config,
 * dispose the dialog and update response.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.graphics.DontShowAgainDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class DontShowAgainDialogAdapter implements ActionListener {
    private DontShowAgainDialog dialog = null;

    private String keyId = null;
    /**
     * Starts at -1 and becomes OK_OPTION or CANCEL_OPTION once showDialog or a button handler
     * runs.
     */
    private int response = -1;

    public DontShowAgainDialogAdapter(String keyId, String message ,
            boolean provide_cancel_button, String approveText,
            String cancelText) {
        // This adapter is passed as the dialog's listener, so the dialog's button events arrive in
        // actionPerformed.
        dialog = new DontShowAgainDialog(DesignerGlobals.getDesignerFrame(), DesignerMsg.getMessage("BPMDesigner_title"), true, message , this,
                provide_cancel_button);
        this.keyId = keyId;
        // Null texts keep the dialog's own button labels.
        if (approveText != null)
            setApproveButtonText(approveText);
        if (cancelText != null)
            setCancelButtonText(cancelText);
    }

    public DontShowAgainDialogAdapter(String keyId, String message,
            boolean provide_cancel_button) {
        this(keyId, message, provide_cancel_button, null, null);
    }

    public void actionPerformed(ActionEvent e) {
        String actionCmd = e.getActionCommand();
        // Exact, case-sensitive match; any other action command does nothing and leaves the dialog
        // open.
        if (actionCmd.compareTo("ok") == 0)
            doOk();
        else if (actionCmd.compareTo("cancel") == 0)
            doCancel();
    }

    private void doOk() {
        // The hide flag is only ever set to "true" here, never cleared, so once set later
        // showDialog calls return the stored answer without showing anything.
        if (dialog.stopShowingDialog()) {
            Utils.config.setProperty(keyId + ".hide", "true");
        }
        Utils.config.setProperty(keyId + ".value", "ok");
        // The config is saved before dispose, so the choice persists even if the dialog is never
        // shown again.
        Utils.saveConfig();
        dialog.dispose();
        response = JOptionPane.OK_OPTION;
    }

    private void doCancel() {
        if (dialog.stopShowingDialog()) {
            Utils.config.setProperty(keyId + ".hide", "true");
        }
        Utils.config.setProperty(keyId + ".value", "cancel");
        Utils.saveConfig();
        dialog.dispose();
        response = JOptionPane.CANCEL_OPTION;
    }

    public int showDialog() {
        // A missing value counts as "cancel"; the comparison is lower-cased, so a stored "Ok" or
        // "OK" gives OK_OPTION.
        String value = Utils.getConfig(keyId + ".value");
        value = value == null ? "cancel" : value;
        if (value.toLowerCase().compareTo("ok") == 0)
            response = JOptionPane.OK_OPTION;
        else
            response = JOptionPane.CANCEL_OPTION;
       
        value = Utils.getConfig(keyId + ".hide");
        
        // A hide value of "true" in any case skips the dialog and returns the remembered answer.
        if (value != null && value.toLowerCase().compareTo("true") == 0)
            return response;
        else
            dialog.setVisible(true);
        // If the dialog closes without either button being pressed, response still holds the
        // remembered answer computed above.
        return response;
    }

    private void setApproveButtonText(String approveText) {
        dialog.setApproveButtonText(approveText);

    }

    private void setCancelButtonText(String cancelText) {
        dialog.setCancelButtonText(cancelText);
    }
}
