/*
 * Pairs a policy parameter bean with the Swing component that shows its value. setValueHolderValue
 * writes a string into that component, as text for a text field or label and as the selection for
 * a combo box. It then stores the string as operandLabelPath for an operand parameter and as value
 * otherwise. The copy constructor takes the name, value, data type, dependency and mediation
 * object id from another bean.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.PolicyParameterBean;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PolicyParameterGraphicBean extends PolicyParameterBean {
	private JComponent valueHolder;
	protected PolicyParameterBean parameterBean;
	
	public PolicyParameterGraphicBean() {
		super();
	}
	
	public PolicyParameterGraphicBean(PolicyParameterBean bean) {
		super();
		this.name = bean.getName();
		this.value = bean.getValue();
		this.dataType = bean.getDataType();
		this.dependOn = bean.getDependOn();
		this.processMediationObjectId = bean.getProcessMediationObjectId();
	}
	
	public void setValueHolder(JComponent jTextField) {
		this.valueHolder = jTextField;
	}
	
	public JComponent getValueHolder() {
		return valueHolder;
	}

	/**
	 * The path is stored first, so for a parameter that is not an operand, both operandLabelPath
	 * and value end up holding it.
	 */
	public void setOperandLabelPath(String operandLabelPath) {
		this.operandLabelPath = operandLabelPath;
		setValueHolderValue(operandLabelPath);
	}

	protected void setValueHolderValue(String value) {
		if (valueHolder instanceof JTextField) {
			((JTextField) valueHolder).setText(value);
		} else if (valueHolder instanceof JComboBox) {
			((JComboBox) valueHolder).setSelectedItem(value);
		} else if (valueHolder instanceof JLabel) {
			((JLabel) valueHolder).setText(value);
		}
		if(isOperand)
			this.operandLabelPath = value;
		else
			this.value = value;
	}

	public String getValue() {
		return value;
	}

}
