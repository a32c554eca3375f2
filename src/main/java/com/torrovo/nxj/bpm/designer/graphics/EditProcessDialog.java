/*
 * Builds and runs a Swing dialog for editing a process: its name, its description, the buttons
 * that open its portal forms, an optional activity JSP path and, for non-root processes only, two
 * notification checkboxes. The ProcessDialogAdapter given to the constructor receives the events
 * from the OK button, the form buttons, the checkboxes and the JSP field. Its root and subprocess
 * flags decide which controls are built, placed and enabled. The static FormLister decides whether
 * the JSP path is typed into a text field or picked from an editable combo box, which setVisible
 * refills each time the dialog is shown. Enter sends an "OK" action to the adapter, while Escape,
 * Cancel and closing the window dispose the dialog.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.listeners.ProcessDialogAdapter;
import com.torrovo.nxj.bpm.designer.util.DesignerTextArea;
import com.torrovo.nxj.bpm.designer.util.DesignerTextField;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * Enter and Escape are bound on the root pane built in createRootPane, so they work wherever focus
 * is in the dialog.
 */
public class EditProcessDialog extends JDialog implements EnterEscapeListeningDialog {

	/**
	 * Foreground colour for an enabled form button; disabled buttons, and a form button overridden
	 * by the activity JSP, are drawn black.
	 */
	protected static Color COLOR_ACTIVATED = new Color(0, 128, 192);
	/**
	 * Preferred size shared by the start, work item and completion form buttons.
	 */
	private static java.awt.Dimension btn_wideSize = new java.awt.Dimension(100, 24);
	/**
	 * Margin shared by the buttons; initComponents assigns it again with the same values.
	 */
	private static java.awt.Insets btn_insets = new java.awt.Insets(2, 2, 2, 2);

	/**
	 * Created for every process, but placed in the portal forms panel only when the process is not
	 * root.
	 */
	private JButton btn_editWorkItemForm = null;
	private JScrollPane scroll_description = null;
	private JButton btn_deleteFieldSetTemplates = null;

	/**
	 * processDialogAdapter must be assigned before initComponents, because the layout code reads
	 * its root and subprocess flags.
	 */
	public EditProcessDialog(JFrame parent, boolean modal, ProcessDialogAdapter processDialogAdapter) {
		super(parent, modal);

		this.processDialogAdapter = processDialogAdapter;

		// The size set below replaces the packed size. A non-root dialog gets 500x360 to make room
		// for the notification panel, and a root dialog gets 500x260.
		initComponents();
		pack();
		if (!processDialogAdapter.getIsRootProcess()) {
			init();
			setSize(new java.awt.Dimension(500, 360));
		} else {
			setSize(new java.awt.Dimension(500, 260));
		}
		setResizable(true);

		java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		java.awt.Dimension dialogSize = getSize();
		// Centres the dialog on the screen: on a 1920x1080 screen a 500x360 dialog lands at (710,
		// 360).
		setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
	}

	/**
	 * Relabels the notification checkboxes with different message keys. It is only called for
	 * non-root processes, the only case in which those checkboxes are created.
	 */
	private void init() {
		check_processStartNotification.setText(DesignerMsg.getMessage("processDialog_notifyParticipantProcessStarts_txt"));
		check_processEndNotification.setText(DesignerMsg.getMessage("processDialog_notifyOwnerProcessEnds_txt"));
	}

	public String getLabel() {
		return this.text_processName.getText();
	}

	public void setLabel(String label) {
		this.text_processName.setText(label);
	}
	
	/**
	 * Null clears the area. Text that is empty or only whitespace leaves the current text
	 * unchanged. Anything else is shown trimmed, so "  plan \n" becomes "plan".
	 */
	public void setDescription(String description) {
        if( description != null ) {
            String displayedText = description.trim();
			if(displayedText.length() > 0){
        		textArea_description.setText(displayedText);
        		// Putting the caret at 0 and scrolling to an empty rectangle shows the start of a
        		// long description rather than its end.
        		textArea_description.setCaretPosition(0);
        		scroll_description.scrollRectToVisible(new Rectangle());
			}
        } else {
            textArea_description.setText("");
        }		
	}
	
	public String getDescription() {
		return this.textArea_description.getText();
	}

	public void setNotifyParticipant(boolean notify) {
		this.check_processStartNotification.setSelected(notify);
	}

	public boolean getNotifyParticipant() {
		return this.check_processStartNotification.isSelected();
	}

	public void setNotifyOwner(boolean notify) {
		this.check_processEndNotification.setSelected(notify);
	}

	public boolean getNotifyOwner() {
		return this.check_processEndNotification.isSelected();
	}

	/**
	 * Lays out the content pane with GridBagLayout: row 0 holds the name, rows 1-2 the
	 * description, row 3 the options panel and row 6 the OK/Cancel bar. A single
	 * GridBagConstraints object is reused for every component. setConstraints stores a copy, so
	 * reuse is allowed, but any field not set again carries over to the next component; the
	 * OK/Cancel bar, for example, keeps gridx 0, REMAINDER width and BOTH fill from the options
	 * panel.
	 */
	private void initComponents() {
		setTitle(DesignerMsg.getMessage("edit_process_title"));
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				closeDialog(evt);
			}
		});
		java.awt.GridBagLayout gbl = new java.awt.GridBagLayout();
		getContentPane().setLayout(gbl);
		java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();

		/**
		 * ************************************************** label label
		 * *****************************************************
		 */
		lbl_processName = new JLabel();
		lbl_processName.setText(DesignerMsg.getMessage("edit_process_label_label_txt"));

		gbc.anchor = java.awt.GridBagConstraints.CENTER;
		gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new java.awt.Insets(10, 5, 2, 2);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		this.getContentPane().add(lbl_processName);
		gbl.setConstraints(lbl_processName, gbc);

		/**
		 * ************************************************** label text
		 * *****************************************************
		 */
		text_processName = new DesignerTextField(" ");
		text_processName.setMinimumSize(new java.awt.Dimension(30, 20));
		gbc.anchor = java.awt.GridBagConstraints.WEST;
		gbc.gridwidth = 1;
		gbc.gridx = 1;
		gbc.weightx = 1;
		gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
		// The 200-pixel right inset keeps the name field well short of the dialog's right edge.
		gbc.insets = new java.awt.Insets(10, 2, 2, 200);
		this.getContentPane().add(text_processName);
		gbl.setConstraints(text_processName, gbc);

		/**
		 * ************************************************** description label
		 * *****************************************************
		 */
		lbl_description = new JLabel();
		lbl_description.setText(DesignerMsg.getMessage("edit_process_label_description_txt"));

		gbc.anchor = java.awt.GridBagConstraints.CENTER;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.insets = new java.awt.Insets(2, 5, 2, 2);
		gbc.weightx = 0;
		this.getContentPane().add(lbl_description);
		gbl.setConstraints(lbl_description, gbc);

		/**
		 * ************************************************** description text
		 * *****************************************************
		 */
		textArea_description = new DesignerTextArea();
		textArea_description.setLineWrap(true);
		textArea_description.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
		scroll_description = new JScrollPane(textArea_description, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroll_description.setPreferredSize(new java.awt.Dimension(400, 60));
		this.getContentPane().add(scroll_description);
		// Spanning 4 columns and 2 rows with weights of 2 makes the description take most of the
		// extra space when the dialog is resized.
		gbc.gridwidth = 4;
		gbc.gridx = 1;
		gbc.gridheight = 2;
		gbc.insets = new java.awt.Insets(2, 2, 2, 5);
		gbc.fill = java.awt.GridBagConstraints.BOTH;
		gbc.weighty = 2;
		gbc.weightx = 2;
		gbl.setConstraints(scroll_description, gbc);

		/**
		 * ************************************************** various
		 * options *****************************************************
		 */
		java.awt.Dimension buttonSize = new java.awt.Dimension(60, 24);
		// Two by two for the non-root case; a root process switches this panel to a single cell
		// further down, because only the portal forms panel is added.
		JPanel pane_variousOptions = new JPanel(new java.awt.GridLayout(2, 2));

		gbc.anchor = java.awt.GridBagConstraints.CENTER;
		gbc.fill = java.awt.GridBagConstraints.BOTH;
		gbc.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridheight = 1;
		gbc.insets = new java.awt.Insets(2, 5, 2, 5);
		gbc.weightx = 1;
		gbc.weighty = 0;
		this.getContentPane().add(pane_variousOptions);
		gbl.setConstraints(pane_variousOptions, gbc);

		/**
		 * ************************************************** portal forms handling (prebuilt JSP) button
		 * *****************************************************
		 */
		JPanel pane_portalForms = new JPanel();
		String strPortalForms = DesignerMsg.getMessage("edit_process_border_portalForms_txt");
		pane_portalForms.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createTitledBorder(
				javax.swing.BorderFactory.createMatteBorder(1, 1, 1, 1,
						java.awt.Color.gray), strPortalForms), javax.swing.BorderFactory.createEmptyBorder(5, 10, 5, 10)));

		pane_variousOptions.add(pane_portalForms);

		/**
		 * ************************************************** portalform start process form button
		 * *****************************************************
		 */
		btn_startForm = new JButton();
		// The start form exists only for root processes. Its colour follows its enabled state, so
		// a disabled button is drawn black.
		btn_startForm.setEnabled(processDialogAdapter.getIsRootProcess());
		btn_startForm.setForeground(btn_startForm.isEnabled() ? COLOR_ACTIVATED : java.awt.Color.black);
		btn_startForm.setPreferredSize(btn_wideSize);
		btn_startForm.setMargin(btn_insets);
		btn_startForm.setText(DesignerMsg.getMessage("edit_process_btn_startForm_txt"));
		btn_startForm.setActionCommand("editStartForm");
		btn_startForm.addActionListener(processDialogAdapter);

		/**
		 * ************************************************** portalform work item form button
		 * *****************************************************
		 */
		boolean isSubProcess = processDialogAdapter.getIsSubProcess();
		// -- its a subprocess so dont allow editing of the users' work item form/jsp
		btn_editWorkItemForm = new JButton(DesignerMsg.getMessage("edit_process_portalForm_btn_editWorkItem_txt"));
		// A subprocess may not edit its work item form or its completion form, so both buttons
		// start disabled.
		btn_editWorkItemForm.setEnabled(!isSubProcess);
		btn_editWorkItemForm.setForeground(btn_editWorkItemForm.isEnabled() ? COLOR_ACTIVATED : java.awt.Color.black);
		btn_editWorkItemForm.setPreferredSize(btn_wideSize);
		// The adapter receives this command string, as it does for each form button below.
		btn_editWorkItemForm.setActionCommand("operandDisplay");
		btn_editWorkItemForm.addActionListener(processDialogAdapter);

		/**
		 * ************************************************** portalform completion form button
		 * *****************************************************
		 */
		btn_completionForm = new JButton();
		btn_completionForm.setEnabled(!isSubProcess);
		btn_completionForm.setForeground(btn_completionForm.isEnabled() ? COLOR_ACTIVATED : java.awt.Color.black);
		btn_completionForm.setPreferredSize(btn_wideSize);
		btn_completionForm.setMargin(btn_insets);
		btn_completionForm.setText(DesignerMsg.getMessage("edit_process_portalForm_btn_editCompletionForm_txt"));
		btn_completionForm.setActionCommand("editCompletionForm");
		btn_completionForm.addActionListener(processDialogAdapter);

		/**
		 * ************************************************** portalform activity JSP button
		 * *****************************************************
		 */
		createPortalFormsPanel(pane_portalForms);

		/**
		 * ************************************************** Delete Field Set Templates button
		 * *****************************************************
		 */
		btn_deleteFieldSetTemplates = new JButton();
		// Enabled only for root processes, with the same colour rule as the form buttons.
		btn_deleteFieldSetTemplates.setEnabled(processDialogAdapter.getIsRootProcess());
		btn_deleteFieldSetTemplates.setForeground(btn_deleteFieldSetTemplates.isEnabled() ? COLOR_ACTIVATED : java.awt.Color.black);
		btn_deleteFieldSetTemplates.setPreferredSize(new java.awt.Dimension(150, 24));
		btn_deleteFieldSetTemplates.setMargin(btn_insets);
		btn_deleteFieldSetTemplates.setText(ResourceLoader.getMessage("edit.process.btn.deleteFieldSetTemplate",
				"<html><b>Delete Field Set Templates...</b></html>"));
		btn_deleteFieldSetTemplates.setActionCommand("deleteFieldsetTemplates");
		btn_deleteFieldSetTemplates.addActionListener(processDialogAdapter);

		/**
		 * ************************************************** Notification option
		 * *****************************************************
		 */
		if (processDialogAdapter.getIsRootProcess()) {
			pane_variousOptions.setLayout(new java.awt.GridLayout(1, 1));
		} else {
			JPanel pane_notificationDelegation = new JPanel(new java.awt.GridLayout(1, 2));
			pane_variousOptions.add(pane_notificationDelegation);

			// One row for each of the two notification checkboxes, with a 5-pixel horizontal gap.
			JPanel pane_portalNotification = new JPanel(new java.awt.GridLayout(2, 1, 5, 0));
			String title = DesignerMsg.getMessage("dialog_process_portalNotification_txt");
			pane_portalNotification.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 1, 1, java.awt.Color.gray),
					title));

			check_processStartNotification = new JCheckBox();
			check_processStartNotification.setActionCommand("notifyParticipantProcessStarts");
			check_processStartNotification.setText(DesignerMsg.getMessage("edit_process_check_notifyInitiativeParticipant_txt"));
			check_processStartNotification.addActionListener(processDialogAdapter);
			pane_portalNotification.add(check_processStartNotification);

			check_processEndNotification = new JCheckBox();
			check_processEndNotification.setActionCommand("notifyOwnerProcessEnds");
			check_processEndNotification.setText(DesignerMsg.getMessage("edit_process_check_notifyOwner_txt"));
			check_processEndNotification.addActionListener(processDialogAdapter);
			pane_portalNotification.add(check_processEndNotification);

			pane_notificationDelegation.add(pane_portalNotification);
		}

		/**
		 * ************************************************** ok/cancel panel
		 * *****************************************************
		 */
		JPanel pane_okCancel = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 4, 4));
		pane_okCancel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 1, 1, java.awt.Color.lightGray));
		// Rows 4 and 5 hold nothing, and GridBagLayout gives empty rows no height, so this bar
		// sits directly below the options panel.
		gbc.gridy = 6;
		gbc.insets = new java.awt.Insets(2, 5, 10, 5);
		gbc.weightx = 0;
		gbc.weighty = 0;
		this.getContentPane().add(pane_okCancel);
		gbl.setConstraints(pane_okCancel, gbc);

		/**
		 * ************************************************** ok/cancel button
		 * *****************************************************
		 */
		btn_insets = new java.awt.Insets(2, 2, 2, 2);
		btn_ok = new JButton();
		btn_ok.setPreferredSize(buttonSize);
		btn_ok.setMargin(btn_insets);
		btn_ok.setText(DesignerMsg.getMessage("edit_process_btn_ok_txt"));
		// OK is handled by the adapter; Cancel is handled inside the dialog and only closes it.
		btn_ok.addActionListener(processDialogAdapter);
		pane_okCancel.add(btn_ok);

		btn_cancel = new JButton();
		btn_cancel.setPreferredSize(buttonSize);
		btn_cancel.setText(DesignerMsg.getMessage("edit_process_btn_cancel_txt"));
		btn_cancel.setMargin(btn_insets);
		btn_cancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		pane_okCancel.add(btn_cancel);
	}

	/**
	 * Fills the portal forms panel. Row 0 holds formButton across two columns and, at column 2,
	 * either an empty placeholder panel for a root process or the completion form button. Row 1
	 * holds the activity JSP checkbox together with either the text field or the combo box.
	 * initComponents calls it only after the start, work item and completion buttons exist, since
	 * it places them here.
	 */
	private void createPortalFormsPanel(JPanel pane_portalForms) {
		java.awt.GridBagLayout gbl = new java.awt.GridBagLayout();
		pane_portalForms.setLayout(gbl);
		java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();

		// a root process gets 'Edit Start Form', any other process gets 'Edit Work Item Form'
		JComponent com = processDialogAdapter.getIsRootProcess() ? (JComponent) btn_startForm : (JComponent) btn_editWorkItemForm;
		// Later enable and colour changes made by doCheckActivityJSP, setActivityJSP and
		// setEnableWorkItemFormControls act on this reference.
		formButton = (JButton) com; // -- note this to control its enable state
		gbc.anchor = java.awt.GridBagConstraints.CENTER;
		gbc.fill = java.awt.GridBagConstraints.BOTH;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new java.awt.Insets(4, 5, 2, 2);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.weightx = 1;
		gbc.weighty = 0;
		pane_portalForms.add(com);
		gbl.setConstraints(com, gbc);

		com = processDialogAdapter.getIsRootProcess() ? (JComponent) new JPanel() : (JComponent) btn_completionForm;
		gbc.gridx = 2;
		gbc.insets = new java.awt.Insets(2, 2, 2, 5);
		pane_portalForms.add(com);
		gbl.setConstraints(com, gbc);

		// A root process is never treated as a subprocess here, whatever the adapter reports for
		// getIsSubProcess.
		boolean isSubProcess = processDialogAdapter.getIsRootProcess() ? false : processDialogAdapter.getIsSubProcess();

		// ******************** activity jsp ********************
		check_activityJSP = new JCheckBox(DesignerMsg.getMessage("edit_process_portalForm_check_useActivityJSP_txt"));
		check_activityJSP.setActionCommand("activityJSP");
		check_activityJSP.addActionListener(processDialogAdapter);
		check_activityJSP.setEnabled(!isSubProcess);

		text_activityJSP = new DesignerTextField();
		text_activityJSP.setToolTipText(DesignerMsg.getMessage("edit_process_portalForm_btn_useActivityJSP_tip"));
		// -- enable it only when appropriate
		text_activityJSP.setEnabled(!isSubProcess && check_activityJSP.isSelected());

		// The combo is built here only if a lister was set before this dialog was constructed.
		if (formLister != null) {
			this.combo_activityJSP = new EditableComboBox();
			combo_activityJSP.setToolTipText(DesignerMsg.getMessage("edit_process_portalForm_btn_useActivityJSP_tip"));
			combo_activityJSP.setEnabled(!isSubProcess && check_activityJSP.isSelected());
		}

		JPanel pane_activityJSP = new JPanel(new java.awt.BorderLayout(4, 0));
		com = (JComponent) pane_activityJSP;
		pane_activityJSP.add(check_activityJSP, java.awt.BorderLayout.WEST);

		// without a form lister the JSP path is typed in, otherwise it is picked from the listed forms
		if (formLister == null) {
			pane_activityJSP.add(text_activityJSP, java.awt.BorderLayout.CENTER);
			// The adapter is told of every edit to the path, from the text field or from the
			// combo's text field; the combo also reports selection changes.
			text_activityJSP.getDocument().addDocumentListener(processDialogAdapter);
		} else {
			pane_activityJSP.add(combo_activityJSP, java.awt.BorderLayout.CENTER);
			combo_activityJSP.getTextField().getDocument().addDocumentListener(processDialogAdapter);
			combo_activityJSP.addItemListener(processDialogAdapter);
		}

		gbc.anchor = java.awt.GridBagConstraints.WEST;
		gbc.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.insets = new java.awt.Insets(2, 5, 2, 5);
		// Gridwidth REMAINDER stretches the JSP row across both form-button cells.
		gbc.weightx = 2;
		pane_portalForms.add(com);
		gbl.setConstraints(com, gbc);
	}

	// supplies the list of forms offered for the activity JSP
	private static FormLister formLister = null;

	/**
	 * Static, so it affects every dialog. Set it before constructing a dialog for the combo layout
	 * to be used, and the combo contents are fetched from it on each setVisible(true).
	 */
	public static void setFormLister(FormLister fl) {
		EditProcessDialog.formLister = fl;
	}

	public static FormLister getFormLister() {
		return EditProcessDialog.formLister;
	}

	private EditableComboBox combo_activityJSP;

	/**
	 * Applies the checkbox's state to the other controls. When ticked, the path field follows the
	 * checkbox's own enabled state, formButton is disabled and drawn black because the JSP
	 * replaces the form, and OK is enabled only for a non-blank path, so "  " trims to "" and
	 * disables OK. When unticked, the path is disabled and formButton and OK are enabled again.
	 */
	public void doCheckActivityJSP() {
		if (check_activityJSP.isSelected()) {
			text_activityJSP.setEnabled(check_activityJSP.isEnabled());
			if (combo_activityJSP != null)
				combo_activityJSP.setEnabled(check_activityJSP.isEnabled());
			formButton.setEnabled(false);
			formButton.setForeground(Color.black);
			btn_ok.setEnabled(getActivityJSP().length() > 0);
		} else {
			text_activityJSP.setEnabled(false);
			if (combo_activityJSP != null)
				combo_activityJSP.setEnabled(false);
			formButton.setEnabled(true);
			formButton.setForeground(COLOR_ACTIVATED);
			btn_ok.setEnabled(true);
		}
	}

	/**
	 * Reads the text field or the combo, depending on whether a lister is set. Null becomes "",
	 * and surrounding whitespace is trimmed, so callers can test length() > 0.
	 */
	public String getActivityJSP() {
		String s = null;
		if (formLister == null)
			s = text_activityJSP.getText();
		else
			s = combo_activityJSP.getText();

		if (s != null) {
			s = s.trim();
		} else {
			s = "";
		}
		return s;
	}

	public boolean isActivityJSPEnabled() {
		return check_activityJSP.isSelected();
	}

	/**
	 * s must not be null. A blank s only unticks the checkbox and leaves the stored path alone. A
	 * non-blank s is written to the text field and, when a lister is set, to the combo, which is
	 * created here if needed. For example, ("x.jsp", false) leaves the box unticked, keeps x.jsp
	 * in a disabled field, and enables formButton in the active colour.
	 */
	public void setActivityJSP(String s, boolean enabled) {
		if (s.trim().length() > 0) {
			check_activityJSP.setSelected(enabled);
			text_activityJSP.setText(s);
			text_activityJSP.setEnabled(enabled);
			if (formLister != null) {
				if (combo_activityJSP == null) {
					this.combo_activityJSP = new EditableComboBox();
					combo_activityJSP.setToolTipText(DesignerMsg.getMessage("edit_process_portalForm_btn_useActivityJSP_tip"));
				}
				combo_activityJSP.setText(s);
				combo_activityJSP.setEnabled(enabled);
			}
			formButton.setEnabled(!enabled);
			formButton.setForeground(enabled ? Color.black : COLOR_ACTIVATED);
		} else {
			check_activityJSP.setSelected(false);
		}
	}

	/**
	 * OK is disabled only when the JSP box is ticked and the trimmed path is empty: unticked gives
	 * true, ticked with "a.jsp" gives true, ticked with "" gives false.
	 */
	public void setOkButtonState() {
		btn_ok.setEnabled(!check_activityJSP.isSelected() || getActivityJSP().length() > 0);
	}

	// refreshes the listed forms each time the dialog is shown
	@Override
	public void setVisible(boolean visible) {
		// removeAllItems runs before the refill, so showing the dialog again does not duplicate
		// the entries from getForms.
		if (visible) {
			if (formLister != null) {
				String[] list = formLister.getForms();
				if (combo_activityJSP == null) {
					combo_activityJSP = new EditableComboBox();
					combo_activityJSP.setToolTipText(DesignerMsg.getMessage("edit_process_portalForm_btn_useActivityJSP_tip"));
				} else
					combo_activityJSP.removeAllItems();

				for (int i = 0; i < list.length; i++)
					combo_activityJSP.addItem(list[i]);
			}
		}
		// The refill happens before the superclass call, so the combo is current by the time the
		// dialog appears; hiding skips the refill.
		super.setVisible(visible);
	}

	/**
	 * Closes the dialog without sending any event to the adapter, so nothing edited here is passed
	 * on.
	 */
	private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
		setVisible(false);
		dispose();
	}

	private void closeDialog(java.awt.event.WindowEvent evt) {
		setVisible(false);
		dispose();
	}

	/**
	 * The source of the synthesized event is the dialog rather than the OK button, with id 0 and
	 * command "OK"; this is how the adapter receives an Enter key press.
	 */
	public void doEnterKeyPressed() {
		java.awt.event.ActionEvent event = new java.awt.event.ActionEvent(this, 0, "OK");
		this.processDialogAdapter.actionPerformed(event);

	}

	/**
	 * Unlike Cancel, this calls only dispose; the adapter is not notified.
	 */
	public void doEscapeKeyPressed() {
		this.dispose();
	}

	@Override
	protected JRootPane createRootPane() {
		JRootPane rootPane = new JRootPane();
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				"escPressed");
		rootPane.getActionMap().put("escPressed", new AbstractAction("escPressed") {
			public void actionPerformed(ActionEvent actionEvent) {
				doEscapeKeyPressed();
			}
		});
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
				"enterPressed");
		rootPane.getActionMap().put("enterPressed", new AbstractAction("enterPressed") {
			public void actionPerformed(ActionEvent actionEvent) {
				doEnterKeyPressed();
			}
		});

		return rootPane;
	}

	/**
	 * Returns without effect if the button does not exist yet; otherwise its colour follows the
	 * new enabled state.
	 */
	public void setEnableCompletionForm(boolean enable) {
		if (btn_completionForm == null) {
			return;
		}

		btn_completionForm.setEnabled(enable);
		btn_completionForm.setForeground(btn_completionForm.isEnabled() ? COLOR_ACTIVATED : java.awt.Color.black);
	}

	/**
	 * Selecting all of the name and taking focus lets the user's first keystroke replace the whole
	 * name.
	 */
	public void highlightLabelField() {
		text_processName.setCaretPosition(0);
		text_processName.selectAll();
		text_processName.grabFocus();
	}

	/**
	 * formButton is drawn in the active colour only when it is enabled and the activity JSP is
	 * unticked; an enabled button is still drawn black while the JSP box is ticked.
	 */
	public void setEnableWorkItemFormControls(boolean enable) {
		formButton.setEnabled(enable);
		if (enable && !check_activityJSP.isSelected()) {
			formButton.setForeground(COLOR_ACTIVATED);
		} else {
			formButton.setForeground(java.awt.Color.black);
		}
	}

	/**
	 * Receives the dialog's action, document and item events and supplies the root and subprocess
	 * flags read during construction.
	 */
	private ProcessDialogAdapter processDialogAdapter;
	private ScriptEditor editor;

	private javax.swing.JLabel lbl_processName;
	private DesignerTextField text_processName;

	private javax.swing.JLabel lbl_description;
	private DesignerTextArea textArea_description;

	private JButton btn_startForm;
	private JButton btn_completionForm;

	private JCheckBox check_processStartNotification;
	private JCheckBox check_processEndNotification;

	private JCheckBox check_activityJSP;
	private DesignerTextField text_activityJSP;
	/**
	 * Points at either the start form button (root process) or the work item form button, as
	 * chosen in createPortalFormsPanel.
	 */
	private JButton formButton;

	private javax.swing.JPanel pane_okCancel;
	private javax.swing.JButton btn_ok;
	private javax.swing.JButton btn_cancel;

}
