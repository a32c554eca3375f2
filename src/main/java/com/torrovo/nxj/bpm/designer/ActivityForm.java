/*
 * Holds the settings of one activity form page (its kind, instruction text and four permission
 * flags) and converts them to and from a JDOM element. The boolean constructor takes values
 * directly, while the string constructor parses XML through XMLObject and overwrites only what the
 * markup supplies. toElement writes the same element and attribute names back, so its output has
 * the shape the string constructor reads. The root element name encodes the form kind, the
 * instructions sit in a child element, and each flag is a "true"/"false" attribute on the root.
 */
package com.torrovo.nxj.bpm.designer;

import com.torrovo.nxj.bpm.xml.XMLObject;

import org.jdom.Attribute;
import org.jdom.Element;

public class ActivityForm
{
	/**
	 * These names are used both when reading and when writing, so changing one changes both
	 * directions; the first two are the root names for form types 0 and 1.
	 */
	public static final String ELEM_WORK_ITEMS = "workItemsForm";
	public static final String ELEM_COMPLETION_FORM = "completionForm";
	public static final String ELEM_INSTRUCTIONS = "instructions";
	public static final String ATTRIB_ALLOW_DELEGATION = "allowDelegation";
	public static final String ATTRIB_ALLOW_TRANSFER = "allowTransfer";
	public static final String ATTRIB_SHOW_PUBLIC_NOTES = "showPublicNotes";
	public static final String ATTRIB_ALLOW_USER_ADD_NOTES = "allowUserAddNotes";

    // formType values:
    //		0: Work Items page
    //		1: Completion page
	private int formType;
	private String instructions;

	/**
	 * Flags default to true, so XML that lacks one of these attributes leaves that permission
	 * enabled.
	 */
	private boolean allowDelegation = true;
	private boolean allowTransfer = true;
	private boolean showPublicNotes = true;
	private boolean allowUserAddNotes = true;

	 /**
	  * isCompletionForm selects form type 1, otherwise type 0; every other argument is stored as
	  * given.
	  */
	 public ActivityForm(boolean isCompletionForm, String instructions, boolean allowDelegation, boolean allowTransfer, boolean showPublicNotes, boolean allowUserAddNotes)
	{
		if(isCompletionForm == false)
		{
			this.setFormType(0);
		}
		else
		{
			this.setFormType(1);
		}

		this.instructions = instructions;
		this.allowDelegation = allowDelegation;
		this.allowTransfer = allowTransfer;
		this.showPublicNotes = showPublicNotes;
		this.allowUserAddNotes = allowUserAddNotes;
	}

	/**
	 * A root named neither workItemsForm nor completionForm leaves formType at its int default of
	 * 0. A missing instructions child keeps instructions null.
	 */
	public ActivityForm(String formXml)
	{
		XMLObject xmlObject = new XMLObject(formXml);

		Element elem_form = xmlObject.toElement();
		if(elem_form.getName().equals(ActivityForm.ELEM_WORK_ITEMS) == true)
		{
			this.setFormType(0);
		}
		else if(elem_form.getName().equals(ActivityForm.ELEM_COMPLETION_FORM) == true)
		{
			this.setFormType(1);
		}


		Element elem_instructions = elem_form.getChild(ActivityForm.ELEM_INSTRUCTIONS);
		if(elem_instructions != null)
		{
			this.instructions = elem_instructions.getText();
		}

		Attribute attrib_allowDelegation = elem_form.getAttribute(ActivityForm.ATTRIB_ALLOW_DELEGATION);
		if(attrib_allowDelegation != null)
		{
			// Parsing yields true only for "true" in any letter case. A present attribute such as
			// "yes" or "1" therefore becomes false rather than keeping the default.
			this.allowDelegation = (new Boolean(attrib_allowDelegation.getValue()) ).booleanValue();
		}
		Attribute attrib_allowTransfer = elem_form.getAttribute(ActivityForm.ATTRIB_ALLOW_TRANSFER);
		if(attrib_allowTransfer != null)
		{
			this.allowTransfer = (new Boolean(attrib_allowTransfer.getValue())).booleanValue();
		}
		Attribute attrib_showPublicNotes = elem_form.getAttribute(ActivityForm.ATTRIB_SHOW_PUBLIC_NOTES);
		if(attrib_showPublicNotes != null)
		{
			this.showPublicNotes = (new Boolean(attrib_showPublicNotes.getValue())).booleanValue();
		}
		Attribute attrib_allowUserAddNotes = elem_form.getAttribute(ActivityForm.ATTRIB_ALLOW_USER_ADD_NOTES);
		if(attrib_allowUserAddNotes != null)
		{
			this.allowUserAddNotes = (new Boolean(attrib_allowUserAddNotes.getValue())).booleanValue();
		}

    }

	public int getFormType()
	{
		return this.formType;
	}
	public void setFormType(int newFormType)
	{
		this.formType = newFormType;
	}

    public boolean getAllowDelegation()
    {
    	 return this.allowDelegation;
    }
    public void setAllowDelegation(boolean allowDelegation)
    {
    	 this.allowDelegation = allowDelegation;
    }

    public boolean getAllowTransfer()
    {
    	 return this.allowTransfer;
    }
    public void setAllowTransfer(boolean allowTransfer)
    {
    	 this.allowTransfer = allowTransfer;
    }

	public boolean getAllowUserAddNotes()
	{
		return this.allowUserAddNotes;
	}

	public void setAllowUserAddNotes(boolean newAllowUserAddNotes)
	{
		this.allowUserAddNotes = newAllowUserAddNotes;
	}

	public String getInstructions()
	{
		return this.instructions;
	}
	public void setInstructions(String instructions)
	{
		this.instructions = instructions;
	}

    public boolean getShowPublicNotes()
    {
    	 return this.showPublicNotes;
    }
    public void setShowPublicNotes(boolean showPublicNotes)
    {
    	 this.showPublicNotes = showPublicNotes;
    }


	/**
	 * Only form types 0 and 1 select a root element name, and elem_Form stays null for any other
	 * value, so the form type must be one of these two before this is called.
	 */
	public Element toElement()
	{
    	Element elem_Form = null;

    	if(this.getFormType() == 0)
    	{
    		elem_Form = new Element(ActivityForm.ELEM_WORK_ITEMS);
    	}
    	else if(this.getFormType() == 1)
    	{
    		elem_Form = new Element(ActivityForm.ELEM_COMPLETION_FORM);
    	}

        // The instructions child is written on every call, although parsing treats it as optional.
        Element elem_instructions = new Element(ActivityForm.ELEM_INSTRUCTIONS);
        elem_instructions.addContent(this.instructions);
        elem_Form.addContent(elem_instructions);

        // Each flag is written as "true" or "false", which the string constructor parses back to
        // the same value.
        Attribute attrib_allow_delegation = new Attribute(ActivityForm.ATTRIB_ALLOW_DELEGATION, (new Boolean(this.allowDelegation)).toString());
        elem_Form.setAttribute(attrib_allow_delegation);

        Attribute attrib_allow_transfer = new Attribute(ActivityForm.ATTRIB_ALLOW_TRANSFER, (new Boolean(this.allowTransfer)).toString());
        elem_Form.setAttribute(attrib_allow_transfer);

        Attribute attrib_show_public_notes = new Attribute(ActivityForm.ATTRIB_SHOW_PUBLIC_NOTES, (new Boolean(this.showPublicNotes)).toString());
        elem_Form.setAttribute(attrib_show_public_notes);

		Attribute attrib_allow_user_add_notes = new Attribute(ActivityForm.ATTRIB_ALLOW_USER_ADD_NOTES, (new Boolean(this.allowUserAddNotes)).toString());
		elem_Form.setAttribute(attrib_allow_user_add_notes);

    	return elem_Form;
    }
}
