/*
 * Callbacks a field-set dialog uses to read the owning form's completion flag and used specs, and
 * to push chosen, renamed or overwritten field sets back.
 */
package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.FieldSet;

import java.util.Map;
import java.util.Vector;

public interface FieldSetHandlingAdapter
{
	
	
	public abstract boolean getIsCompletionForm();
	
	public abstract void addToChosenOperands(Vector vSpecs);
	
	public abstract Map getOperandAlreadyUsed();
	
	public abstract void renameFieldSet(String oldFieldSetlabel, FieldSet fs);
	
	public abstract void overwriteFieldSet(String newFieldSetlabel, FieldSet fs);
	
}
