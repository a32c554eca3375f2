package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.Designer;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.exceptions.LoginException;
import com.torrovo.nxj.bpm.designer.exceptions.ProcessCreateException;
import com.torrovo.nxj.bpm.designer.graphics.CheckoutDialog;
import com.torrovo.nxj.bpm.designer.graphics.DesignerFrame;
import com.torrovo.nxj.bpm.designer.graphics.ErrorDialog;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.server.ServerMediator;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.ACL;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import javax.swing.JOptionPane;

public class CheckoutDialogAdapter implements ActionListener {

	private CheckoutDialog dialog;
	private boolean forCheckout; //Whether the dialog is for a checkout, or for a check-in
	private String processXML; //XML to be returned by the checkout process

	private DesignerFrameListener designerFrameListener;
	private LoginDialogAdapter loginDialogAdapter;

	/**Constructor
	 */
	public CheckoutDialogAdapter(DesignerFrameListener designerFrameListener) {
		this.designerFrameListener = designerFrameListener;
		loginDialogAdapter = designerFrameListener.getLoginDialogAdapter();
	}

	public void actionPerformed(ActionEvent e) {
		//Do we want to reference processes by name/appPackage or by id?
		boolean useIds = false;

		// Only "OK" is handled; other commands such as cancel do nothing here.
		String action = e.getActionCommand();
		if (action.equals("OK")) {
			if (forCheckout)
				doCheckout(useIds);
			else
				doCheckin();
		}
	}

	/**Displays the dialog, and gets the process list from the server.
	 * This is used for both the checkout and checkin functions
	 */
	private void showDialog() throws LoginException {
		ServerMediator sm = designerFrameListener.getServerMediator();
		try {
			if(dialog == null)
            {
                dialog = new CheckoutDialog(DesignerFrameListener.getFrame(), true, this);
            }
            dialog.addProcesses(sm.getProcesses());
			dialog.pack();
			String title = forCheckout ? DesignerMsg.getMessage("dialog_checkout_title") : DesignerMsg.getMessage("dialog_checkin_title");
			dialog.setTitle(title);
			dialog.showDialog(true);
		}
		catch (LoginException e) {
			// Rethrown so the generic catch below does not swallow it; callers react to it by
			// logging out and showing the login dialog.
			throw e;
		}
		catch (Exception e) {
			handleError(e, DesignerMsg.getMessage("ErrorGettingProcessList_txt"));
			dialog.dispose();
			dialog = null;
			return;
		}
		// actionPerformed reads this field, so it stays set until showDialog returns; clearing it
		// makes the next use build a fresh CheckoutDialog.
		dialog = null;
	}

	/**Called for use is "save as" on the file menu
	 * @param label The initial value for the label field
	 */
	public void checkinAs(String label) {
		// The label is set before showDialog so "save as" opens pre-filled.
		if(dialog == null) dialog = new CheckoutDialog(DesignerFrameListener.getFrame(), true, this);

		dialog.setLabel(label);
		forCheckout = false;

		boolean showLoginDialog = false;
		try {
			showDialog();
		}
		catch (LoginException e) {
			showLoginDialog = true;
		}
		// Retries only once; a second LoginException is shown and logged, not retried.
		if (showLoginDialog) {
			//Get rid of whatever the user has entered
			designerFrameListener.serverMediator.logOut();
			DesignerFrameListener.getFrame().setWorkOnline(false);

			//Show the login dialog again, and try again to show this dialog
			loginDialogAdapter.showDialog(false);

			try {
				showDialog();
			}
			catch (LoginException ex) {
				loginDialogAdapter.showErrorDialog(ex);
				Designer.logger.error(ex);
			}
		}
		dialog = null;
	}

	/**
	 * Performs the actual checkout.  Returns the current selection from the list
	 * that was used for the checkout that was obtained from the server. If the
	 * user didn't select anything or another problem occurred,
	 * the xml will be null.
	 * @return The XML used for the checkout requested or null if there was no checkout
	 */
	public String checkout() {

		forCheckout = true; //This dialog is for a checkout
		// Reset so a cancelled or failed dialog returns null rather than the previous checkout's
		// XML.
		processXML = null;  //initialize the return value as null

		//Initialize the modal dialog if it doesn't already exist
		if(dialog == null) dialog = new CheckoutDialog(DesignerFrameListener.getFrame(), true, this);

		//clear the label fields
		dialog.setLabel("");
		dialog.setAppPackage("");

		boolean showLoginDialog = false;
		try {
			showDialog();
		}
		catch (LoginException e) {
			showLoginDialog = true;
		}
		// Retries only once; a second LoginException is shown and logged, not retried.
		if (showLoginDialog) {
			//Get rid of whatever the user has entered
			designerFrameListener.serverMediator.logOut();
			DesignerFrameListener.getFrame().setWorkOnline(false);

			//Show the login dialog again, and try again to show this dialog
			loginDialogAdapter.showDialog(false);

			try {
				showDialog();
			}
			catch (LoginException ex) {
				loginDialogAdapter.showErrorDialog(ex);
				Designer.logger.error(ex);
			}
		}
		dialog = null;
		return processXML;
	}

	/**Checks in the process
	 */
	private void doCheckin() {


		ServerMediator sm = designerFrameListener.getServerMediator();

		//Initialize access control parameters for the owner, and give full access to both the author and p-engr roles
		String username = sm.getUsername();
		String peRole = Utils.getConfig("processEngineerRole");
		String paRole = Utils.getConfig("processAuthorRole") == null ? "Process Author" : Utils.getConfig("processAuthorRole");
		if (peRole == null) peRole = "Process Engineer";

		boolean useIds = false;
		String label = dialog.getLabel(); //get the input from the dialog
		String appPkg = dialog.getAppPackage();

        // Used only in messages, e.g. package "sales" and label "Order" give "sales/Order";
        // without a package it is just "Order".
        String id = appPkg != null ?
                appPkg + '/' + label : label;

		// A null, empty or whitespace-only label shows an error and leaves the dialog open.
		if (label != null && label.trim().length() > 0) {
			//add acl to the process
			String xml = null;

            try {

				// get the root process from the tree and set the labels of it
				designerFrameListener.updateDrawing(label);
                ProcessTree pt = this.designerFrameListener.getSelectedTabDrawingPanel().getDrawingMediator().getProcessTree();
                com.torrovo.nxj.bpm.engine.processMediation.Process rootProcess = pt.getRootProcess();

                Iterator iter = dialog.getProcesses().iterator();
				while(iter.hasNext()){
					com.torrovo.nxj.bpm.engine.processMediation.Process p = (com.torrovo.nxj.bpm.engine.processMediation.Process) iter.next();
					// Throwing here skips the ACL and created/modified steps below, so the
					// overwrite branch uploads the drawing without them. The list is the one
					// fetched in showDialog. Packages match when both are null (same reference) or
					// the strings are equal.
					if (p.getLabel().compareTo(label) == 0 && ((p.getAppPackage() == appPkg) ||
                            (appPkg != null && appPkg.equals(p.getAppPackage()))))
                                throw new DuplicateProcessDefException();
				}

				// Grants the current user the process engineer role, which defaults to "Process
				// Engineer" when not configured.
				ACE ace = new ACE(ACE.TYPE_USER, username, peRole);
				ACL acl = rootProcess.getACL();
				if (acl != null) {
					//Add the access controls if they don't exist
					if (!acl.hasACE(ace)) {
						acl.add(ace);
                        pt.updateACL(rootProcess, ace);
                    }
				}
				else {
					//Add the access controls
					acl = new ACL();
					acl.add(ace);
					rootProcess.setACL(acl);
                    pt.updateACL(rootProcess, ace);
                }

				//Add created/modifier Attributes
				String created = rootProcess.getAttribute("createdBy");
				Date now = new Date();
				// The default yields text like yyyy-MM-ddTHH:mm:ssZ; the Z is a quoted literal,
				// not derived from the time zone.
				String dateFmt = Utils.config.getProperty("dateFormat", "yyyy-MM-dd'T'HH:mm:ss'Z'");
				String tzone = Utils.config.getProperty("timeZone", "GMT");
				SimpleDateFormat dateFmtr = new SimpleDateFormat(dateFmt);
				dateFmtr.setTimeZone(TimeZone.getTimeZone(tzone));
				// Creation data is written only on the first check-in; the modified pair is
				// rewritten every time. Both use the same instant, so they match on the first
				// check-in.
				if(created == null){
					rootProcess.putAttribute("createdBy", username);
					rootProcess.putAttribute("dateCreated", dateFmtr.format(now));
				}
				rootProcess.putAttribute("modifiedBy", username);
				rootProcess.putAttribute("dateModified", dateFmtr.format(now));

				//Do the checkin, and convert the checked-in process to xml
				xml = designerFrameListener.getSelectedTabDrawingPanel().getDrawingMediator().getXML(useIds);

				//Upload the process XML to the server
				designerFrameListener.getServerMediator().createProcess(xml, appPkg, useIds);
				dialog.setVisible(false);

				String msg = null;
				msg = DesignerMsg.getMessage("ProcessUploaded_fmt", new Object[]{id});

				JOptionPane.showMessageDialog(DesignerGlobals.getDesignerFrameListener().getFrame(),
											  msg,
											  DesignerMsg.getMessage("Designer_title"),
											  JOptionPane.INFORMATION_MESSAGE);

				dialog.dispose();
				dialog = null;
                DesignerGlobals.curEditor().damageAll();
            }
			catch(ProcessCreateException e){
				// The dialog stays open so the user can change the name and retry.
				JOptionPane.showMessageDialog(dialog, e.getMessage(), DesignerFrame.APP_NAME, JOptionPane.ERROR_MESSAGE);
            }
            catch(DuplicateProcessDefException e){
				boolean overwrite = false;

                // With an app package the existing process is replaced without asking; only
                // package-less duplicates prompt the user.
                if (appPkg != null)
                    overwrite = true;
                else{
                    String msg = null;
                    msg = DesignerMsg.getMessage("ProcessExists_fmt", new Object[]{id});

                    int answer = JOptionPane.showConfirmDialog(dialog,
                            msg,
                            DesignerMsg.getMessage("CheckInWarning_title"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE);
                    if (answer == JOptionPane.YES_OPTION)
                        overwrite = true;
                    else
                        overwrite = false;
                }

                if (overwrite) {
                    try {
                        String oldXml = null;
                        //If there is already this process in the DB, then delete it
                        if(useIds)
                        {
                            //We're concentrating on the root of this tabs content
                            Object p = this.designerFrameListener.getSelectedTabDrawingPanel().getDrawingMediator().getProcessTree().getRootNode().getUserObject();

                            //Grab the actual Process object, because it has the ID data
                            com.torrovo.nxj.bpm.engine.processMediation.Process process = (com.torrovo.nxj.bpm.engine.processMediation.Process)p;

                            oldXml = designerFrameListener.getServerMediator().getProcess(process.getId());
                            designerFrameListener.getServerMediator().deleteObject(process.getId(), "process");
                        }
                        else {
                            // The stored XML is read before the delete so it can be re-created if
                            // the new upload fails.
                            oldXml = designerFrameListener.getServerMediator().getProcess(new LabelPath(appPkg, label, LabelPath.TYPE_ROOT_PROCESS));
                            designerFrameListener.getServerMediator().deleteObject(new LabelPath(appPkg, label, LabelPath.TYPE_ROOT_PROCESS), "process");
                        }


                        //Do the checkin, and convert the checked-in process to xml
                        xml = designerFrameListener.getSelectedTabDrawingPanel().getDrawingMediator().getXML(useIds);
                        try {
                            designerFrameListener.getServerMediator().createProcess(xml, appPkg, useIds);
                        }
                        catch (Exception createEx) {
                            //Put the previously stored process back before reporting the error
                            if (oldXml != null)
                                designerFrameListener.getServerMediator().createProcess(oldXml, appPkg, useIds);
                            // Rethrown so the outer handler reports CheckInInternalError_txt. If
                            // the restore upload throws, that exception replaces createEx.
                            throw createEx;
                        }

                        String msg = null;
                        msg = DesignerMsg.getMessage("ProcessUploaded_fmt", new Object[]{id});

                        JOptionPane.showMessageDialog(DesignerGlobals.getDesignerFrameListener().getFrame(),
                                                      msg,
                                                      DesignerMsg.getMessage("Designer_title"),
                                                      JOptionPane.INFORMATION_MESSAGE);

                        designerFrameListener.updateDrawing(dialog.getLabel());

                        dialog.setVisible(false);

                        DesignerGlobals.curEditor().getSelectionManager();
                        dialog.dispose();

                    }catch (Exception ex) {
                        ex.printStackTrace();
                        dialog.setLabel(null);
                        dialog.setAppPackage(null);
                        handleError(ex, DesignerMsg.getMessage("CheckInInternalError_txt"));
                        return;
                    }
                }
            }
            catch (Exception e) {
				// The label is cleared but the dialog is not disposed.
				e.printStackTrace();
				dialog.setLabel(null);
				handleError(e, DesignerMsg.getMessage("CheckInInternalError_txt"));
				return;
			}
		}
		else {
			String msg = DesignerMsg.getMessage("NameLabelError_txt");
			JOptionPane.showMessageDialog(dialog,
										  msg,
										  DesignerMsg.getMessage("Error_title"),
										  JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Checks out the selected process
	 * The dialog box is made invisible and the XML from the dialog box
	 * is returned to the calling routine via the processXML attribute
	 * @param useIds Whether to use ids instead of names in the request
	 */
	private void doCheckout(boolean useIds) {
		//What process name was selected?
		String label = dialog.getLabel();
		String appPkg = dialog.getAppPackage();
		// A null label means no process was chosen; the dialog stays open for another try.
		if (label == null) {
			JOptionPane.showMessageDialog(dialog,
										  DesignerMsg.getMessage("NoProcessSelected_txt"),
										  DesignerMsg.getMessage("Error_title"),
										  JOptionPane.ERROR_MESSAGE);
			return;
		}

		try {
			//was there an id using this label? If not, then we can't use the id
			boolean usingIds = false;
			com.torrovo.nxj.bpm.engine.processMediation.Process pn = null;
			if (useIds) {
				pn = dialog.getSelectedProcess();
				// actionPerformed always passes false, so lookups go by LabelPath. An id is used
				// only when the selected process matches both the entered label and package.
				if (pn != null && label.equals(pn.getLabel()) && (appPkg == pn.getAppPackage()
						|| (appPkg != null && appPkg.equals(pn.getAppPackage()))))
                    usingIds = true;

			}
			//Get the selected process from the server. If we're using ids,
			//then reference the selected process by its id. Otherwise we'll
			//use label and app package.
			if (usingIds)
				processXML = designerFrameListener.getServerMediator().getProcess(pn.getId());
			else
				processXML = designerFrameListener.getServerMediator().getProcess(new LabelPath(appPkg, label, LabelPath.TYPE_ROOT_PROCESS));

			dialog.setVisible(false);
			DesignerGlobals.curEditor().getSelectionManager();
			dialog.dispose();
		}
		catch (LoginException e) {
			loginDialogAdapter.showErrorDialog(e);
			Designer.logger.error(e);
		}
		catch (Exception e) {
			// Cleared so checkout() returns null after a failure.
			processXML = null;
			handleError(e, DesignerMsg.getMessage("CheckoutInternalError_fmt", new Object[]{label}));
		}
	}

	/**
	 * Shows a modal error dialog with the exception text as details, then logs the message
	 * together with the throwable.
	 */
	private void handleError(Throwable t, String message) {
		ErrorDialog d = new ErrorDialog(DesignerFrameListener.getFrame(), true);
		d.setMessage(message);
		d.setDetails(t.getMessage());
		d.show();
		Designer.logger.error(message, t);
	}

}
