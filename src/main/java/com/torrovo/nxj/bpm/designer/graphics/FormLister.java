package com.torrovo.nxj.bpm.designer.graphics;

/**
 * Supplies the forms and the classes a host IDE offers to the process and policy dialogs.
 * Set through <code>EditProcessDialog.setFormLister</code>; while none is set the dialogs use plain text fields.
 */
public interface FormLister {

	/** @return the names of the forms (activity JSPs) available */
	public String[] getForms();

	/** @return the names of the classes available to policies */
	public String[] getClasses();
}
