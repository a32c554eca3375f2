/*
 * Shows a form for one access control entry and passes its actions to one ACLDialogAdapter:
 * changing the type sends "type_combo_action", toggling the filter box sends "useFilter" and OK
 * sends "OK", while Cancel closes the dialog. The adapter fills the controls through the setters
 * and reads them back through the getters. No control changes another here; enabling the filter
 * controls is left to the caller.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.listeners.ACLDialogAdapter;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits one access control entry (a participant): its type, name, role and optional filter.
 */
public class EditACLDialog extends OkCancelDialog {

	private JComboBox combo_type = new JComboBox(ACLDialogAdapter.VALID_TYPES);
	private JTextField text_name = new JTextField(20);
	private JComboBox combo_role = new JComboBox();
	private JCheckBox check_useFilter = new JCheckBox(DesignerMsg.getMessage("dialog_swimlane_use_filterCheckText_txt"));
	private JComboBox combo_filterName = new JComboBox(ACLDialogAdapter.FILTER_NAMES);
	private JTextField text_filterValue = new JTextField(20);
	private boolean isNew;

	public EditACLDialog(Frame owner, boolean modal, ACLDialogAdapter listener) {
		super(owner, null, modal);
		JPanel contentPane = (JPanel)getContentPane();

		// Zero rows with two columns lets the grid grow as pairs are added, putting each label on
		// the left and its control on the right.
		JPanel pane_fields = new JPanel(new GridLayout(0, 2, 4, 4));
		pane_fields.add(new JLabel(DesignerMsg.getMessage("dialog_swimlane_type_txt")));
		combo_type.setActionCommand("type_combo_action");
		combo_type.addActionListener(listener);
		pane_fields.add(combo_type);
		pane_fields.add(new JLabel(DesignerMsg.getMessage("dialog_swimlane_id_value_txt")));
		pane_fields.add(text_name);
		pane_fields.add(new JLabel(DesignerMsg.getMessage("dialog_swimlane_role_txt")));
		// Editable, so a role missing from the list can be typed in.
		combo_role.setEditable(true);
		pane_fields.add(combo_role);
		check_useFilter.setActionCommand("useFilter");
		check_useFilter.addActionListener(listener);
		pane_fields.add(check_useFilter);
		// Fills the right cell beside the check box so the filter label starts the next row in the
		// left column.
		pane_fields.add(new JLabel());
		pane_fields.add(new JLabel(DesignerMsg.getMessage("dialog_swimlane_filter_txt")));
		pane_fields.add(combo_filterName);
		pane_fields.add(new JLabel(DesignerMsg.getMessage("dialog_swimlane_filterValue_txt")));
		pane_fields.add(text_filterValue);
		contentPane.add(pane_fields, BorderLayout.CENTER);

		addOkCancelButtons(listener, "OK");
	}

	/** Sets the participant name (the adapter calls it by this name). */
	public void setName(String name) {
		// Field initializers run only after the superclass constructor, so a call made during that
		// constructor sees a null field and is skipped.
		if (text_name != null) text_name.setText(name);
	}

	/** @return the participant name (the adapter calls it by this name) */
	public String getName() {
		// Before the fields exist, this falls back to the component's own name.
		return text_name == null ? super.getName() : text_name.getText();
	}

	public void setType(String type) {
		combo_type.setSelectedItem(type);
	}

	public String getSelectedType() {
		return (String)combo_type.getSelectedItem();
	}

	public void clearRoles() {
		combo_role.removeAllItems();
	}

	/**
	 * Items are appended, so calling clearRoles first avoids duplicates when the list is refilled.
	 */
	public void addRoles(List roles) {
		for (Iterator iter = roles.iterator(); iter.hasNext();) {
			combo_role.addItem(iter.next());
		}
	}

	public void setRole(String role) {
		combo_role.setSelectedItem(role);
	}

	public String getRole() {
		Object role = combo_role.getSelectedItem();
		// The selected item may be typed text; null when nothing is selected or typed.
		return role == null ? null : role.toString();
	}

	public void setIsUsingFilter(boolean isUsingFilter) {
		check_useFilter.setSelected(isUsingFilter);
	}

	public boolean getIsUsingFilter() {
		return check_useFilter.isSelected();
	}

	public void setEnableFilterCheckBox(boolean enable) {
		check_useFilter.setEnabled(enable);
	}

	/**
	 * The filter name and value are enabled or disabled together.
	 */
	public void setEnableFilterChooser(boolean enable) {
		combo_filterName.setEnabled(enable);
		text_filterValue.setEnabled(enable);
	}

	public void setFilterName(String filterName) {
		combo_filterName.setSelectedItem(filterName);
	}

	public String getFilterName() {
		return (String)combo_filterName.getSelectedItem();
	}

	public void setFilterValue(String filterValue) {
		text_filterValue.setText(filterValue);
	}

	public String getFilterValue() {
		return text_filterValue.getText();
	}

	/**
	 * Only stored here for the adapter; nothing in this dialog reads it.
	 */
	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean getIsNew() {
		return isNew;
	}
}
