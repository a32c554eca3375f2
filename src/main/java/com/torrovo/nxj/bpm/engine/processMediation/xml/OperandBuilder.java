/*
 * Rebuilds an Operand from its XML element with the shared ProcessMediationObjectBuilder helpers.
 * It calls startBuild first, then sets the identity and common fields, then the owner reference,
 * the scope and the two optional values. The process element is read once and passed both to
 * buildIdentity and to reference.
 */
package com.torrovo.nxj.bpm.engine.processMediation.xml;

import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.OperandLengthException;
import com.torrovo.nxj.bpm.engine.processMediation.Process;

import org.jdom.Element;

/**
 * Builds an operand from the element written by OperandOutputter.
 */
public class OperandBuilder extends ProcessMediationObjectBuilder
{
	public OperandBuilder()
	{
	}

	/**
	 * @throws OperandConstructionException (declared as its superclass) when the index value
	 *         is too long
	 */
	public Operand build(Element element) throws ProcessMediationObjectConstructionException
	{
		if (element == null)
			throw new OperandConstructionException("no operand element");
		startBuild();
		Operand operand = new Operand();
		Element process = child(element, "process");
		buildIdentity(element, operand, process, Operand.class);
		buildCommon(element, operand);
		operand.setProcess(reference(process, Process.class));
		operand.setScope(childBoolean(element, "scope", false));
		Element indexValue = child(element, "index_value");
		// setIndexValue can refuse a value with OperandLengthException. That exception is rethrown
		// as OperandConstructionException naming the operand label, so callers get a construction
		// exception.
		try {
			if (indexValue != null)
				operand.setIndexValue(indexValue.getAttributeValue("value"));
		}
		catch (OperandLengthException e) {
			throw new OperandConstructionException("operand " + operand.getLabel() + ": " + e.getMessage());
		}
		// Unlike the index value, the large value gets no length handling here.
		Element largeValue = child(element, "large_value");
		if (largeValue != null)
			operand.setLargeValue(largeValue.getAttributeValue("value"));
		return operand;
	}
}
