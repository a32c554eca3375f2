package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A dialog whose OK button goes to its listener and whose Cancel button closes it.
 * It centres itself on its owner when it is sized.
 */
class OkCancelDialog extends JDialog {

	OkCancelDialog(Window owner, String title, boolean modal) {
		super(owner, title, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new BorderLayout(4, 4));
		contentPane.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
	}

	/**
	 * Adds the OK and Cancel buttons below the content.
	 * @param listener receives the OK button's events
	 * @param okCommand the action command of the OK button
	 */
	void addOkCancelButtons(ActionListener listener, String okCommand) {
		JPanel pane_okCancel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 2));
		JButton btn_ok = new JButton(DesignerMsg.getMessage("dialog_btn_ok_txt"));
		btn_ok.setActionCommand(okCommand);
		btn_ok.addActionListener(listener);
		pane_okCancel.add(btn_ok);
		JButton btn_cancel = new JButton(DesignerMsg.getMessage("dialog_btn_cancel_txt"));
		btn_cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
			}
		});
		pane_okCancel.add(btn_cancel);
		getRootPane().setDefaultButton(btn_ok);
		getContentPane().add(pane_okCancel, BorderLayout.SOUTH);
	}

	/** Sizes the dialog and centres it on its owner. */
	public void pack() {
		super.pack();
		setLocationRelativeTo(getOwner());
	}
}
