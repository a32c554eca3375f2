package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.listeners.PolicyParameterOperandDialogAdapter;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits one policy parameter as a constant or as a reference to an operand of a process.
 * The operand combo is editable: a value without "/" is a constant.
 * Only the OK button and the two combos send events to the adapter.
 */
public class PolicyParameterOperandDialog extends OkCancelDialog {

	private JLabel label_parameterName = new JLabel();
	private JComboBox combo_process = new JComboBox();
	private JComboBox combo_operand = new JComboBox();
	private JTextField text_value = new JTextField(20);
	private PolicyParameterOperandDialogAdapter listener;

	public PolicyParameterOperandDialog(PolicyParameterOperandDialogAdapter listener, JDialog owner, boolean modal) {
		super(owner, DesignerMsg.getMessage("edit_policy_panel_parameters_txt"), modal);
		this.listener = listener;
		JPanel contentPane = (JPanel)getContentPane();
		contentPane.add(label_parameterName, BorderLayout.NORTH);

		JPanel pane_fields = new JPanel(new GridLayout(0, 2, 4, 4));
		pane_fields.add(new JLabel(DesignerMsg.getMessage("process_txt")));
		combo_process.setActionCommand("processChanged");
		combo_process.addActionListener(listener);
		pane_fields.add(combo_process);
		pane_fields.add(new JLabel(DesignerMsg.getMessage("edit_policy_label_operand_txt")));
		combo_operand.setEditable(true);
		combo_operand.setActionCommand("selectedOperandChanged");
		combo_operand.addActionListener(listener);
		pane_fields.add(combo_operand);
		pane_fields.add(new JLabel(DesignerMsg.getMessage("dialog_swimlane_operandValue_txt")));
		pane_fields.add(text_value);
		contentPane.add(pane_fields, BorderLayout.CENTER);

		addOkCancelButtons(listener, null);
	}

	public void setParameterName(String name) {
		label_parameterName.setText(name);
	}

	/** Replaces the process label paths offered, without telling the adapter. */
	public void setProcesses(TreeSet processes) {
		fill(combo_process, processes);
	}

	public void setProcess(String process) {
		combo_process.setSelectedItem(process);
	}

	public String getProcess() {
		return (String)combo_process.getSelectedItem();
	}

	/** Replaces the operand label paths offered, without telling the adapter. */
	public void setOperands(TreeSet operands) {
		fill(combo_operand, operands);
	}

	public void setOperand(String operand) {
		combo_operand.setSelectedItem(operand);
	}

	public String getOperand() {
		Object operand = combo_operand.getSelectedItem();
		return operand == null ? null : operand.toString();
	}

	public void setValue(String value) {
		text_value.setText(value);
	}

	public String getValue() {
		return text_value.getText();
	}

	private void fill(JComboBox combo, TreeSet items) {
		combo.removeActionListener(listener);
		combo.removeAllItems();
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			combo.addItem(iter.next());
		}
		combo.setSelectedItem(null);
		combo.addActionListener(listener);
	}
}
