/*
 * Turns an access control entry into the ace element that ACEBuilder reads back. The numeric type
 * becomes decimal text, and the four string fields follow as child elements in a fixed order.
 */
package com.torrovo.nxj.bpm.engine.processMediation.xml;

import com.torrovo.nxj.bpm.engine.BPMNamespaces;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;

import org.jdom.Element;

/**
 * Writes an access control entry:
 * &lt;ace&gt;&lt;type&gt;3&lt;/type&gt;&lt;name/&gt;&lt;role/&gt;[&lt;filter_name/&gt;&lt;filter_value/&gt;]&lt;/ace&gt;
 * (element ace in namespace BPMNamespaces.ACE).
 */
public class ACEOutputter
{
	public ACEOutputter()
	{
	}

	public Element outputElement(ACE ace)
	{
		Element element = new Element("ace", BPMNamespaces.ACE);
		// ACEBuilder trims this text and parses it with Integer.parseInt, so it must stay plain
		// decimal; type 3 is written as "3".
		ProcessMediationObjectOutputter.addText(element, "type", String.valueOf(ace.getType()));
		ProcessMediationObjectOutputter.addText(element, "name", ace.getName());
		ProcessMediationObjectOutputter.addText(element, "role", ace.getRole());
		ProcessMediationObjectOutputter.addText(element, "filter_name", ace.getFilterName());
		ProcessMediationObjectOutputter.addText(element, "filter_value", ace.getFilterValue());
		return element;
	}
}
