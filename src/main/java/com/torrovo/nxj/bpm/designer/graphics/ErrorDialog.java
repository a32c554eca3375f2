/*
 * Builds an error dialog with a message label and error icon on top, a hidden scrollable details
 * area in the centre, and Details and OK buttons at the bottom. Callers construct it, then call
 * setMessage and setDetails, then show, which repacks, widens to at least MIN_WIDTH and centres on
 * the owner. The Details button stays disabled until setDetails gets non-blank text. Each press of
 * Details toggles the area and its caption and repacks without narrowing the dialog. OK, which is
 * also the default button, hides and disposes the dialog.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Modal dialog reporting an error: a one-line message and, on request,
 * the details (exception text or stack trace) in a scrollable area.
 * The OK button closes the dialog.
 */
public class ErrorDialog extends JDialog implements ActionListener {

	/**
	 * Lower bound on the width applied in show, so a short message still gives a usable dialog.
	 */
	private static final int MIN_WIDTH = 360;

	private JLabel lbl_message;
	private JTextArea txt_details;
	private JScrollPane scroll_details;
	private JButton btn_details;
	private JButton btn_ok;
	/**
	 * Flipped by each Details press; starts false to match the hidden scroll pane.
	 */
	private boolean detailsShown = false;

	public ErrorDialog(Frame owner, boolean modal) {
		super(owner, modal);
		initComponents();
	}

	public ErrorDialog(Dialog owner, boolean modal) {
		super(owner, modal);
		initComponents();
	}

	private void initComponents() {
		setTitle(DesignerMsg.getMessage("Error_title"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		lbl_message = new JLabel(text("dialog_error_message_txt", "An error occurred."));
		lbl_message.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
		lbl_message.setIconTextGap(12);
		lbl_message.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

		txt_details = new JTextArea(12, 60);
		txt_details.setEditable(false);
		txt_details.setFont(new Font("Monospaced", Font.PLAIN, 11));
		scroll_details = new JScrollPane(txt_details);
		scroll_details.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(0, 12, 0, 12), BorderFactory.createEtchedBorder()));
		// Hidden at first, so BorderLayout leaves it out of the size computed by the first pack.
		scroll_details.setVisible(false);

		btn_details = new JButton(text("dialog_error_btn_showDetails_txt", "Details >>"));
		btn_details.setActionCommand("details");
		btn_details.addActionListener(this);
		// Enabled only by setDetails once there is non-blank text to show.
		btn_details.setEnabled(false);

		btn_ok = new JButton(DesignerMsg.getMessage("dialog_btn_ok_txt"));
		btn_ok.setActionCommand("OK");
		btn_ok.addActionListener(this);
		getRootPane().setDefaultButton(btn_ok);

		JPanel pane_buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pane_buttons.add(btn_details);
		pane_buttons.add(btn_ok);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(lbl_message, BorderLayout.NORTH);
		getContentPane().add(scroll_details, BorderLayout.CENTER);
		getContentPane().add(pane_buttons, BorderLayout.SOUTH);
		pack();
	}

	/** the text of the key, or the default when the bundle lacks the key */
	private static String text(String key, String defaultText) {
		String text = DesignerMsg.getMessage(key);
		// A null result, or the key echoed back, counts as missing. For example, if
		// "dialog_error_btn_showDetails_txt" comes back unchanged, the button reads "Details >>".
		return (text == null || text.equals(key)) ? defaultText : text;
	}

	/**
	 * Sets the message line.
	 */
	public void setMessage(String message) {
		// A null message keeps the current text, at first the default "An error occurred.".
		if (message != null) {
			lbl_message.setText(message);
		}
	}

	/**
	 * Sets the details (exception text, stack trace) shown on request.
	 */
	public void setDetails(String details) {
		txt_details.setText(details == null ? "" : details);
		// Moves the caret to the start so the scroll pane opens on the first line rather than the
		// end of a long trace.
		txt_details.setCaretPosition(0);
		// Whitespace-only text counts as no details. For example, " \n" leaves the button
		// disabled.
		btn_details.setEnabled(details != null && details.trim().length() > 0);
	}

	/**
	 * Shows the dialog centred on its owner.
	 */
	public void show() {
		// Repacks because setMessage and setDetails may have changed the preferred size. A packed
		// width of 250 becomes 360; 500 stays 500.
		pack();
		setSize(Math.max(getWidth(), MIN_WIDTH), getHeight());
		setLocationRelativeTo(getOwner());
		super.show();
	}

	public void actionPerformed(ActionEvent e) {
		if ("details".equals(e.getActionCommand())) {
			detailsShown = !detailsShown;
			scroll_details.setVisible(detailsShown);
			btn_details.setText(detailsShown
				? text("dialog_error_btn_hideDetails_txt", "<< Details")
				: text("dialog_error_btn_showDetails_txt", "Details >>"));
			// Keeps the width from before the repack, so toggling never narrows the dialog. For
			// example, a user-widened 700 stays 700 when pack gives 520. The height follows pack,
			// so the dialog grows and shrinks with the details area.
			Dimension size = getSize();
			pack();
			setSize(Math.max(size.width, getWidth()), getHeight());
		} else {
			// Any other command, here only "OK", closes the dialog and frees its resources.
			setVisible(false);
			dispose();
		}
	}
}
