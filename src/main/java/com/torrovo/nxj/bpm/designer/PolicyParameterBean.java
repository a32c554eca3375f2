/*
 * A mutable holder for one policy parameter: its name, display name, value and data type, the
 * operand it may refer to by id and label path, a process mediation object id and a dependOn name.
 * OperandResolver fills processMediationObjectId after a successful label path lookup, or clears
 * value and operandLabelPath when the lookup fails.
 */
package com.torrovo.nxj.bpm.designer;

import com.torrovo.nxj.bpm.engine.BPMObjectId;

public class PolicyParameterBean {
	
	protected String name;
	protected boolean isOperand;
	/**
	 * This is separate from processMediationObjectId: setOperand and getOperand use this field,
	 * not the one OperandResolver sets.
	 */
	protected BPMObjectId operandId;
	protected String operandLabelPath;
	protected String value;
	protected String dataType;
	protected BPMObjectId processMediationObjectId;
	protected String dependOn;
	protected String displayName;
	public static final String TYPE_PROCESS = "Process";
	public static final String TYPE_OPERAND = "Operand";
	public static final String TYPE_POLICY = "Policy";
	public static final String TYPE_STATUS = "Status";
	
	public PolicyParameterBean(){
	}

	public void setName(String name){
		this.name = name;
	}

	public String getName(){
		return this.name;
	}

	public void setIsOperand(boolean isOperand){
		this.isOperand = isOperand;
	}

	public boolean isOperand(){
		return this.isOperand;
	}
	
	public void setValue(String value){
		this.value = value;
	}

	public String getValue(){
		return this.value;
	}

	public void setOperand(BPMObjectId operandId){
		this.operandId = operandId;
	}

	public BPMObjectId getOperand(){
		return this.operandId;
	}

	public void setOperandLabelPath(String operandLabelPath){
		this.operandLabelPath = operandLabelPath;
	}

	public String getOperandLabelPath(){
		return this.operandLabelPath;
	}

	public void setDataType(String dataType){
		this.dataType = dataType;
	}

	public String getDataType(){
		return this.dataType;
	}

	public void setProcessMediationObjectId(BPMObjectId processMediationObjectId){
		this.processMediationObjectId = processMediationObjectId;
	}

	public BPMObjectId getProcessMediationObjectId(){
		return this.processMediationObjectId;
	}
	
	/**
	 * Copies only processMediationObjectId, value and dependOn from the given bean, while name,
	 * display name, data type, isOperand, operandId and operandLabelPath keep their current
	 * values. A null bean throws NullPointerException.
	 */
	public void copyBeanValues(PolicyParameterBean bean){
		setProcessMediationObjectId(bean.getProcessMediationObjectId());
		setValue(bean.getValue());
		setDependOn(bean.getDependOn());
	}

	/**
	 * @param dependOn the dependOn to set
	 */
	public void setDependOn(String dependOn) {
		this.dependOn = dependOn;
	}

	/**
	 * @return the dependOn
	 */
	public String getDependOn() {
		return dependOn;
	}
	
	public void setDisplayName(String name){
		this.displayName = name;
	}
	
	public String getDisplayName(){
		return this.displayName;
	}
}
