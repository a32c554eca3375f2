package com.torrovo.nxj.bpm.engine.processMediation.xml;

import com.torrovo.nxj.bpm.engine.processMediation.ACE;

import org.jdom.Element;

/**
 * Builds an access control entry from the element written by ACEOutputter.
 */
public class ACEBuilder
{
	public ACEBuilder()
	{
	}

	/**
	 * @throws ACEConstructionException (declared as its superclass) when the type is missing or
	 *         not a number
	 */
	public ACE build(Element element) throws ProcessMediationObjectConstructionException
	{
		if (element == null)
			throw new ACEConstructionException("no ace element");
		String type = ProcessMediationObjectBuilder.childText(element, "type");
		try {
			return new ACE(Integer.parseInt(type.trim()), ProcessMediationObjectBuilder.childText(element, "name"),
				ProcessMediationObjectBuilder.childText(element, "role"),
				ProcessMediationObjectBuilder.childText(element, "filter_name"),
				ProcessMediationObjectBuilder.childText(element, "filter_value"));
		}
		catch (RuntimeException e) {
			throw new ACEConstructionException("bad ace type '" + type + "'");
		}
	}
}
