/*
 * Asks how a form's old specifications are to be converted, with a question naming the form, four
 * radio buttons in one ButtonGroup, and OK and Cancel buttons. Each radio's listener writes its
 * FormConversionDialogAdapter constant into selectedValue, so the field tracks the user's choice
 * and stays readable after disposal. OK and Cancel send "btn.ok" and "btn.cancel" to the given
 * listener. Nothing in this class reacts to them, so closing the dialog and reading
 * getSelectedValue happen on the listener's side.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.listeners.FormConversionDialogAdapter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Asks how the old form specifications of a form are to be converted:
 * not at all, in this process only, in all processes of the current drawing, or everywhere.
 */
public class FormConversionDialog extends JDialog {

	/** the choice, kept so that it can be read after the dialog is disposed */
	private int selectedValue = FormConversionDialogAdapter.CONVERT_NONE;

	public FormConversionDialog(Frame owner, String title, boolean modal, FormConversionDialogAdapter listener, String formName) {
		super(owner, title, modal);
		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new BorderLayout(4, 4));
		contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// The form name is passed as the single argument of the formatted question.
		contentPane.add(new JLabel(DesignerMsg.getMessage("formConversion_question_fmt", new Object[] {formName})), BorderLayout.NORTH);

		// One column with as many rows as choices are added.
		JPanel pane_choices = new JPanel(new GridLayout(0, 1));
		ButtonGroup group = new ButtonGroup();
		addChoice(pane_choices, group, "formConversion_radio_none_txt", FormConversionDialogAdapter.CONVERT_NONE);
		JRadioButton radio_thisOnly = addChoice(pane_choices, group, "formConversion_radio_thisOnly_txt", FormConversionDialogAdapter.CONVERT_THIS_ONLY);
		addChoice(pane_choices, group, "formConversion_radio_allInCurrent_txt", FormConversionDialogAdapter.CONVERT_ALL_IN_CURRENT);
		addChoice(pane_choices, group, "formConversion_radio_allInAll_txt", FormConversionDialogAdapter.CONVERT_ALL_IN_ALL);
		// setSelected fires no action event, so selectedValue is set by hand. Without that line
		// the field would stay CONVERT_NONE while "this only" appears selected.
		radio_thisOnly.setSelected(true);
		selectedValue = FormConversionDialogAdapter.CONVERT_THIS_ONLY;
		contentPane.add(pane_choices, BorderLayout.CENTER);

		JPanel pane_okCancel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 2));
		JButton btn_ok = new JButton(DesignerMsg.getMessage("dialog_btn_ok_txt"));
		btn_ok.setActionCommand("btn.ok");
		// Only the listener handles OK; this dialog does not close itself.
		btn_ok.addActionListener(listener);
		pane_okCancel.add(btn_ok);
		JButton btn_cancel = new JButton(DesignerMsg.getMessage("dialog_btn_cancel_txt"));
		btn_cancel.setActionCommand("btn.cancel");
		btn_cancel.addActionListener(listener);
		pane_okCancel.add(btn_cancel);
		// Enter triggers OK.
		getRootPane().setDefaultButton(btn_ok);
		contentPane.add(pane_okCancel, BorderLayout.SOUTH);
		pack();
		// Centring comes after pack so the final size is known.
		setLocationRelativeTo(owner);
	}

	/**
	 * Adds the radio to the group, which keeps the choices mutually exclusive, and to the panel.
	 * It is returned so the caller can preselect one.
	 */
	private JRadioButton addChoice(JPanel pane, ButtonGroup group, String key, final int value) {
		JRadioButton radio = new JRadioButton(DesignerMsg.getMessage(key));
		radio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Runs when the radio is activated by the user, not through setSelected.
				selectedValue = value;
			}
		});
		group.add(radio);
		pane.add(radio);
		return radio;
	}

	/**
	 * @return one of CONVERT_NONE, CONVERT_THIS_ONLY, CONVERT_ALL_IN_CURRENT, CONVERT_ALL_IN_ALL of FormConversionDialogAdapter
	 */
	public int getSelectedValue() {
		return selectedValue;
	}
}
