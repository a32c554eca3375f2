package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.listeners.ProcessMediationPickerListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lets the user pick one process mediation object by its label path.
 */
public class ProcessMediationPickerDialog extends JDialog {

	private DefaultListModel listModel = new DefaultListModel();
	private JList list_items = new JList(listModel);

	public ProcessMediationPickerDialog(ProcessMediationPickerListener listener, JDialog owner, boolean modal) {
		super(owner, modal);
		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new BorderLayout(4, 4));
		contentPane.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
		list_items.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scroll = new JScrollPane(list_items);
		scroll.setPreferredSize(new Dimension(300, 200));
		contentPane.add(scroll, BorderLayout.CENTER);

		JPanel pane_okCancel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 2));
		JButton btn_ok = new JButton(DesignerMsg.getMessage("dialog_btn_ok_txt"));
		btn_ok.setActionCommand("OK");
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
		contentPane.add(pane_okCancel, BorderLayout.SOUTH);
	}

	/** Sizes the dialog and centres it on its owner. */
	public void pack() {
		super.pack();
		setLocationRelativeTo(getOwner());
	}

	/**
	 * Replaces the items of the list.
	 * @param items the label paths (Strings) to offer
	 */
	public void addItems(Set items) {
		listModel.clear();
		for (Iterator iter = new java.util.TreeSet(items).iterator(); iter.hasNext();) {
			listModel.addElement(iter.next());
		}
	}

	public void setSelectedItem(String item) {
		list_items.setSelectedValue(item, true);
	}

	/**
	 * @return the selected label path, or null when none is selected
	 */
	public String getSelectedItem() {
		return (String)list_items.getSelectedValue();
	}
}
