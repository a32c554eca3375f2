/*
 * Shows a modal or modeless dialog with a read-only message, a checkbox, an OK button and an
 * optional Cancel button. Both buttons and the Enter key forward to the supplied
 * DontShowAgainDialogAdapter with the action commands "ok" or "cancel", while Escape only disposes
 * the dialog. The constructor builds, packs and centres the dialog but does not show it. After it
 * closes, callers read stopShowingDialog to learn whether the checkbox was ticked.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.listeners.DontShowAgainDialogAdapter;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * Adds a checkbox to request user to not show a specific warning message
 * and shows an OK button plus an optional cancel button.
 */
public class DontShowAgainDialog extends JDialog {

	private JCheckBox check_stopShowing = null;
	private String message = null;
	private Dimension btnDimension = new Dimension(70,24);
	/**
	 * Receives the action events from both buttons and the synthetic OK event from Enter, telling
	 * them apart by action command.
	 */
	private DontShowAgainDialogAdapter adapter = null;
	private JButton btn_ok = null;
	private JButton btn_cancel = null;

	public DontShowAgainDialog(Frame frame, String title, boolean modal,
							   String message, DontShowAgainDialogAdapter adapter, boolean provide_cancel_button) {

		super(frame, title, modal);
		// Any exception while building the dialog is printed and swallowed, so the constructor
		// never throws it.
		try {
			this.message = message;
			this.adapter = adapter;
			initComponents(provide_cancel_button);
			pack();
			btn_ok.grabFocus();
			setResizable(true);
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension dialogSize = getSize();
			// Centres the dialog on the screen; for example, a 400x200 dialog on a 1920x1080
			// screen is placed at (760, 440).
			setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		} catch (Exception ex) {
			ex.printStackTrace(); } }

	private void initComponents(boolean provide_cancel_button) throws Exception {
		GridBagLayout gbl = new GridBagLayout();
		getContentPane().setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();

		JComponent component = null;

		// Text Area
		JTextArea textArea = new JTextArea(message);
		textArea.setEditable(false);
		textArea.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
															  BorderFactory.createEmptyBorder(5, 5, 10, 10)));
		// The text area takes the owner's background and uses the dialog background as its
		// selection colour, so selected text does not stand out.
		textArea.setBackground(getOwner().getBackground());
		textArea.setSelectionColor(getBackground());
		textArea.setLineWrap(false);
		textArea.setFont(new Font("Dialog", Font.PLAIN, 11));
		component = textArea;

		gbc.anchor = gbc.CENTER;
		gbc.fill = gbc.BOTH;
		gbc.gridheight = 1;
		// REMAINDER ends the row after each component, so the text, the checkbox and the button
		// panel stack vertically.
		gbc.gridwidth = gbc.REMAINDER;
		gbc.gridx = gbc.RELATIVE;
		gbc.gridy = gbc.RELATIVE;
		gbc.insets = new Insets(10, 5, 2, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		// Only the text area has weight, so it takes all extra space when the dialog is resized;
		// the components below reset the weights to 0.
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		getContentPane().add(component);
		gbl.setConstraints(component, gbc);

		// Checkbox
		String title = DesignerMsg.getMessage("dialog_showAgain_txt");
		check_stopShowing = new JCheckBox(title);
		component = check_stopShowing;
		gbc.fill = gbc.HORIZONTAL;
		gbc.insets = new Insets(2, 5, 2, 5);
		gbc.weightx = 0;
		gbc.weighty = 0;
		getContentPane().add(component);
		gbl.setConstraints(component, gbc);

		// OK & Cancel Buttons
		JPanel pane_okCancel = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 4));
		btn_ok = new JButton(DesignerMsg.getMessage("edit_operand_button_ok_txt"));
		getRootPane().setDefaultButton(btn_ok);
		btn_ok.setPreferredSize(btnDimension);
		btn_ok.setMargin(new Insets(2,2,2,2));
		btn_ok.setActionCommand("ok");
		// One adapter serves both buttons and distinguishes them by the action command set just
		// above.
		btn_ok.addActionListener(adapter);
		pane_okCancel.add(btn_ok);

		// Optional CANCEL button
		if (provide_cancel_button) {
			// The Cancel button is created only on request; otherwise btn_cancel stays null.
			btn_cancel = new JButton(DesignerMsg.getMessage("edit_operand_button_cancel_txt"));
			btn_cancel.setMargin(new Insets(2,2,2,2));
			btn_cancel.setPreferredSize(btnDimension);
			btn_cancel.setActionCommand("cancel");
			btn_cancel.addActionListener(adapter);
			pane_okCancel.add(btn_cancel);	}

		// Final adjustment
		component = pane_okCancel;
		gbc.insets = new Insets(2, 5, 10, 5);
		getContentPane().add(component);
		gbl.setConstraints(component, gbc);

		getRootPane().setDefaultButton(btn_ok);		}

	// -------------------------------------------------------------
	// stopShowingDialog
	// -------------------------------------------------------------
	public boolean stopShowingDialog() {
		return check_stopShowing.isSelected(); }

	// -------------------------------------------------------------
	// doEnterKeyPressed
	// -------------------------------------------------------------
	public void doEnterKeyPressed() {
		// Builds an event whose source is the dialog rather than the button, with command "ok", so
		// the adapter handles Enter as an OK click.
		adapter.actionPerformed(new ActionEvent(this, 0, "ok")); }
	
	// -------------------------------------------------------------
	// doEscapeKeyPressed
	// -------------------------------------------------------------
	public void doEscapeKeyPressed() {
		// Escape closes the dialog without notifying the adapter.
		this.dispose(); }
	
	// -------------------------------------------------------------
	// createRootPane
	// -------------------------------------------------------------
	protected JRootPane createRootPane() {
		// JDialog's constructor calls this method, so the key bindings exist before initComponents
		// runs; WHEN_IN_FOCUSED_WINDOW makes them fire whichever child has focus.
		JRootPane rootPane = new JRootPane();
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
																	KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escPressed");
		rootPane.getActionMap().put("escPressed", new AbstractAction("escPressed") {
				public void actionPerformed(ActionEvent actionEvent) {
					doEscapeKeyPressed(); } });
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
																	KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enterPressed");
		rootPane.getActionMap().put("enterPressed", new AbstractAction("enterPressed") {
				public void actionPerformed(ActionEvent actionEvent) {
					doEnterKeyPressed(); } });
		return rootPane; }

	// -------------------------------------------------------------
	// setCancelButtonText
	// -------------------------------------------------------------
	public void setCancelButtonText(String cancelText) {
		// Does nothing when the dialog was created without a Cancel button.
		if (btn_cancel != null) {
			btn_cancel.setText(cancelText); } }
		
	// -------------------------------------------------------------
	// setApproveButtonText
	// -------------------------------------------------------------
	public void setApproveButtonText(String okText) {
		// btn_ok is always created in initComponents, so this works unless construction failed.
		btn_ok.setText(okText); }

}
