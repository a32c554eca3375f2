/*
 * Holds a fieldset's label, order number, operand display specs and a flag for whether every form
 * may use it. Serializes only the label and the order into a JDOM "fieldset" element.
 */
package com.torrovo.nxj.bpm.designer;

import com.torrovo.nxj.bpm.engine.LabelPath;

import org.jdom.Attribute;
import org.jdom.Element;

public class FieldSet
{
 // fieldset label
 private String fieldSetLabel;
 // fieldset templates 
 private OperandDisplaySpecs[] operandDisplaySpecs;
 
 public static final String ELEM_FIELDSET = "fieldset";
 // Fieldset name
 public static final String ATTRIB_FIELDSET_NAME = "name";
 // Specs order
 public static final String ATTRIB_SPECS_ORDER = "order";

 public static final String ELEM_FIELDSET_TEMPLATES = "fieldset_templates";

 // Fieldset order
 private int order = 0;
  
 /**
  * New fieldsets are available to all forms until this is turned off.
  */
 private boolean availableToAllForms = true;
 
 /**
  * Constructor for FieldSet.
  */
  public FieldSet()
  {
   super();
  }

  public void setFieldSetLabel(String label)
  {
   this.fieldSetLabel = label;
  }

  /**
   * set fieldset label and order to fieldset.
   * @param label
   * @param order
   */
  public void setFieldSetLabel(String label, int order)
  {
   // Sets label and order together, for callers that know both at once.
   this.fieldSetLabel = label;
   this.order = order;
  }

  public String getFieldSetLabel()
  {
   return fieldSetLabel;
  }


  /**
   * get fieldset order.
   * @return int
   */
  public int getOrder()
  {
   return order;
  }

  /**
    * Set fieldset order.
   */
   public void setOrder(int f)
   {
    order = f;
   }

  public void setOperandDisplaySpecs(OperandDisplaySpecs[] displaySpecs)
  {
   // Stores the given array reference, so later changes to that array show through this fieldset.
   this.operandDisplaySpecs = displaySpecs;
  }
  
  public OperandDisplaySpecs[] getOperandDisplaySpecs()
  {
   return operandDisplaySpecs;
  }
  
  public Element toElement(LabelPath operandLabelPath)
  {
       // The element gets only the name and order attributes; the order is written as its decimal
       // string, so order 3 gives order="3". The display specs are not written.
       Element elem_fieldset = new Element(FieldSet.ELEM_FIELDSET);

    Attribute attrib_fieldsetname = new Attribute(ATTRIB_FIELDSET_NAME, fieldSetLabel);
    elem_fieldset.setAttribute(attrib_fieldsetname);

    Attribute attrib_order = new Attribute(ATTRIB_SPECS_ORDER, new Integer(order).toString());
    elem_fieldset.setAttribute(attrib_order);

    
    return elem_fieldset;
  }
  
  public Element toElement(String operandLabelPath)
  {
   // Produces the same element as the LabelPath overload: name and order attributes only.
   Element elem_fieldset = new Element(FieldSet.ELEM_FIELDSET);

    Attribute attrib_fieldsetname = new Attribute(ATTRIB_FIELDSET_NAME, fieldSetLabel);
    elem_fieldset.setAttribute(attrib_fieldsetname);

    Attribute attrib_order = new Attribute(ATTRIB_SPECS_ORDER, new Integer(order).toString());
    elem_fieldset.setAttribute(attrib_order);

    
    return elem_fieldset;
  }
  public boolean isAvailableToAllForms() {
   return availableToAllForms;
  }

  public void setAvailableToAllForms(boolean makeAvailableToAll) {
   this.availableToAllForms = makeAvailableToAll;
  }

  public void copy(FieldSet anotherFieldSet)
  {
   // Takes the other fieldset's display specs array reference and availability flag; this
   // fieldset's label and order stay as they are.
   setOperandDisplaySpecs(anotherFieldSet.getOperandDisplaySpecs());
   setAvailableToAllForms(anotherFieldSet.isAvailableToAllForms());
  }
}
