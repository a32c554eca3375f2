/*
 * Holds how one operand is shown on a form (editable, read-only or required), along with a message
 * and a sort order, and writes that out as a specification XML element. The operand is identified
 * either by a BPMObjectId or, before one is chosen, by a plain label path string, and each
 * constructor sets one or the other. The display type is an index into STR_TYPES, so the type_
 * constants and that array must stay in step.
 */
package com.torrovo.nxj.bpm.designer;

import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;

import org.jdom.Attribute;
import org.jdom.Element;

public class OperandDisplaySpecs {

	public final static int type_EDITABLE = 0;
	public final static int type_READONLY = 1;
	public final static int type_REQUIRED = 2;
	/**
	 * Labels are indexed by the type_ constants, and toElement writes STR_TYPES[displayType], so
	 * type_REQUIRED (2) is written as "Required".
	 */
	public static final String[] STR_TYPES = new String[]{
				"Editable",
				"Read-only",
				"Required"
		};
 
	// specs constants
	public static final String ELEM_SPECS_LIST = "operand_display_specification_list";
	public static final String ELEM_SPECS = "specification";
	public static final String ELEM_SPECS_DISPLAYTYPE = "displayType";
	public static final String ELEM_SPECS_MESSAGE = "message";
	public static final String ATTRIB_SPECS_ORDER = "order";
	

	public static final String ELEM_SPECS_METADATAKEY = "operandDisplaySpecs";
	public static final String ELEM_SPECS_METADATAKEY_COMPLETION_FORM = "completionForm.operandDisplaySpecs";

	
	private BPMObjectId operandId = null;
	private String message = null;
	// default setting is "editable" operand
	private int displayType = type_EDITABLE;
	private int order = 0;
	
	public boolean isReadOnly = false;

	
	/*
	 * label path kept when no operand is selected yet
	 */
	private String dummyOperandLabelPath = null;
	

	/**
	 * The constructor does not check displayType, and a value outside 0 to 2 later makes toElement
	 * throw when it indexes STR_TYPES.
	 */
	public OperandDisplaySpecs(BPMObjectId operandId, int displayType, String message, int order){
		this.operandId = operandId;
		this.displayType = displayType;
		this.message = message;
		this.order = order;
	}
	
	public OperandDisplaySpecs(String operandLabelPath, int displayType, String message, int order){
		this.operandId = null;
		this.dummyOperandLabelPath = operandLabelPath;
		this.displayType = displayType;
		this.message = message;
		this.order = order;	
	}
	
	
	
	public int getDisplayType(){
		return displayType;
	}
	
	public String getMessage(){
		return message;
	}
	
	/**
	 * A value outside the STR_TYPES range prints to standard output and returns without changing
	 * anything, so setDisplayType(5) keeps the previous type.
	 */
	public void setDisplayType(int displayType){
		
		if (displayType == OperandDisplaySpecs.type_EDITABLE){
			this.displayType = OperandDisplaySpecs.type_EDITABLE;
		}else{
			if (displayType < 0 || displayType >= STR_TYPES.length){
				System.out.println("hey!!");
				return;
			}
			this.displayType = displayType;
		}
	}
	
	public void setMessage(String message){
		this.message = message;
	}
	
	public void setOperandId(BPMObjectId operandId){
		this.operandId = operandId;
	}
	
	public BPMObjectId getOperandId(){
		return this.operandId;
	}

	public void setOrder(int order){
		this.order = order;
	}
	
	public int getOrder(){
		return this.order;
	}
	
	/**
	 * Builds a specification element with the order attribute, then the label path element from
	 * XMLDrawingManager, then the displayType and message children in that order. A null message
	 * is written as the text "null" because of String.valueOf.
	 */
	public Element toElement(LabelPath operandLabelPath) {

		Element elem_specs = new Element(ELEM_SPECS);

		// the order attribute
		Attribute attrib_order = new Attribute(ATTRIB_SPECS_ORDER, String.valueOf(this.order));
		elem_specs.setAttribute(attrib_order);

		Element elem_labelPath = XMLDrawingManager.getLabelPathElement(operandLabelPath);
		elem_specs.addContent(elem_labelPath);

		// add the display type
		Element elem_displayType = new Element (ELEM_SPECS_DISPLAYTYPE);
		elem_displayType.addContent(OperandDisplaySpecs.STR_TYPES[this.getDisplayType()]);
	    elem_specs.addContent(elem_displayType);
	   
		// add the message
		Element elem_message = new Element (ELEM_SPECS_MESSAGE);
		elem_message.addContent(String.valueOf(this.getMessage()));
		elem_specs.addContent(elem_message);

		return elem_specs;
	}

	/**
	 * Produces the same element layout as the LabelPath overload but takes the path as a string.
	 */
	public Element toElement(String operandLabelPath) {

		Element elem_specs = new Element(ELEM_SPECS);

		// the order attribute
		Attribute attrib_order = new Attribute(ATTRIB_SPECS_ORDER, String.valueOf(this.order));
		elem_specs.setAttribute(attrib_order);

		Element elem_labelPath = XMLDrawingManager.getLabelPathElement(operandLabelPath);
		elem_specs.addContent(elem_labelPath);

		// add the display type
		Element elem_displayType = new Element (ELEM_SPECS_DISPLAYTYPE);
		elem_displayType.addContent(OperandDisplaySpecs.STR_TYPES[this.getDisplayType()]);
	    elem_specs.addContent(elem_displayType);
	   
		// add the message
		Element elem_message = new Element (ELEM_SPECS_MESSAGE);
		elem_message.addContent(String.valueOf(this.getMessage()));
		elem_specs.addContent(elem_message);

		return elem_specs;
	}
	
	/**
	 * With fullPath false, only the text after the last slash is returned, so "proc/group/amount"
	 * gives "amount". A path with no slash, or a null path, is returned unchanged.
	 */
	public String getDummyOperandLabelPath(boolean fullPath) {
		String labelPath = dummyOperandLabelPath;
		if (!fullPath && labelPath!=null){
			int index = labelPath.lastIndexOf("/");
			if (index>-1){
				labelPath = labelPath.substring(index+1);
			}
		}
		return labelPath;
	}

	public void setDummyOperandLabelPath(String operandLabelPath) {
		this.dummyOperandLabelPath =  operandLabelPath;
	}	

}
