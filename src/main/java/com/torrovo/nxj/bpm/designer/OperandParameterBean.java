/*
 * A mutable holder for one operand parameter's name, title, value, GUI and runtime editor and
 * display settings, plus its hidden and list-type flags, all set and read through plain accessors.
 */
package com.torrovo.nxj.bpm.designer;

public class OperandParameterBean {
	public OperandParameterBean(){
	}
	
	protected String name;
	protected String title;
	protected String value;
	/**
	 * Starts false, but the string setter below treats missing text as true.
	 */
	protected boolean isHidden;
	protected String gui;
	private String runtimeEditor;
	private String runtimeDisplay;
	protected boolean isListType=false;
	
	public String getName(){
		return this.name;
	}

	public String getValue(){
		return this.value;
	}
	
	public String getTitle(){
		return this.title;
	}
	
	public boolean getIsHidden(){
		return this.isHidden;
	}

	public String getGui(){
		return this.gui;
	}

	
	public void setName(String name){
		this.name = name;
	}

	public void setTitle(String title){
		this.title = title;
	}
	
	public void setGui(String gui){
		this.gui = gui;
	}

	public void setIsHidden(boolean hide){
		this.isHidden = hide;
	}
		
	/**
	 * Parses a text flag where null or blank means hidden and "true" in any letter case means
	 * hidden. Any other text, such as "yes" or "1", means shown.
	 */
	public void setIsHidden(String boolStr){
		if (boolStr==null || boolStr.trim().length()==0){
			this.isHidden = true;
		} else{
			if (boolStr.toLowerCase().compareTo("true")==0){
				this.isHidden = true;
			}else{
				this.isHidden = false;
			}
		}
	}

	public void setValue(String value){
		this.value = value;
	}

	public String getRuntimeEditor() {
		return runtimeEditor;
	}

	public void setRuntimeEditor(String runtimeEditor) {
		this.runtimeEditor = runtimeEditor;
	}

	public String getRuntimeDisplay() {
		return runtimeDisplay;
	}

	public void setRuntimeDisplay(String runtimeDisplay) {
		this.runtimeDisplay = runtimeDisplay;
	}
	public boolean isListType(){
		return isListType;
	}
	public void setIsListType(boolean isListType){
		this.isListType = isListType;
	}
}
