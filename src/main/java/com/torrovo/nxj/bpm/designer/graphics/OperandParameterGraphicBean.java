/*
 * Extends the operand parameter bean with a ValueEditor reference. The copy constructor takes the
 * name, value, title, gui, hidden flag and list-type flag from another bean, and leaves the editor
 * null until setInputRetriever is called.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.OperandParameterBean;
import com.torrovo.nxj.bpm.designer.operand.ValueEditor;

public class OperandParameterGraphicBean extends OperandParameterBean {
	protected ValueEditor inputRetriever;
	
	public OperandParameterGraphicBean() {
		super();
	}
	
	public OperandParameterGraphicBean(OperandParameterBean bean) {
		super();
		this.name = bean.getName();
		this.value = bean.getValue();
		this.title = bean.getTitle();
		this.gui = bean.getGui();
		this.isHidden = bean.getIsHidden();
		this.isListType = bean.isListType();
	}
	
	public void setInputRetriever(ValueEditor valEditor) {
		this.inputRetriever = valEditor;
	}
	
	public ValueEditor getInputRetriever() {
		return inputRetriever;
	}
}
