package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.listeners.ProcessMediationPickerListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lets the user pick one process mediation object by its label path.
 */
public class ProcessMediationPickerDialog extends OkCancelDialog {

	private DefaultListModel listModel = new DefaultListModel();
	private JList list_items = new JList(listModel);

	public ProcessMediationPickerDialog(ProcessMediationPickerListener listener, JDialog owner, boolean modal) {
		super(owner, null, modal);
		JPanel contentPane = (JPanel)getContentPane();
		list_items.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scroll = new JScrollPane(list_items);
		scroll.setPreferredSize(new Dimension(300, 200));
		contentPane.add(scroll, BorderLayout.CENTER);

		addOkCancelButtons(listener, "OK");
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
