package com.torrovo.nxj.bpm.xml;

import java.io.IOException;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * An XML element that can be built from text and turned back into text.
 * <p>
 * Built from a string, the text is parsed and its root element is kept
 * (detached from its document, so that callers can add it elsewhere); text
 * that does not parse gives no element ({@link #toElement()} returns null).
 * Built from an element, that very element is kept, even if it still has a parent.
 */
public class XMLObject
{
	private Element element;

	/**
	 * Parses the given XML text.
	 * @param xml the XML text; null or unparsable text gives an object without element
	 */
	public XMLObject(String xml)
	{
		if (xml == null)
			return;
		try
		{
			Document document = new SAXBuilder().build(new StringReader(xml));
			element = document.detachRootElement();
		}
		catch (JDOMException e)
		{
			element = null;
		}
		catch (IOException e)
		{
			element = null;
		}
	}

	/**
	 * Wraps the given element (not copied, not detached).
	 */
	public XMLObject(Element e)
	{
		element = e;
	}

	/**
	 * @return the root element, or null when the text could not be parsed
	 */
	public Element toElement()
	{
		return element;
	}

	/**
	 * @return the element as indented XML text; text content other than
	 *         whitespace between elements is kept as it is
	 */
	public String prettyString()
	{
		Format format = Format.getPrettyFormat();
		format.setTextMode(Format.TextMode.TRIM_FULL_WHITE);
		return output(format);
	}

	/**
	 * @return the element as XML text, without added whitespace
	 */
	public String toString()
	{
		return output(Format.getRawFormat());
	}

	private String output(Format format)
	{
		if (element == null)
			return "";
		return new XMLOutputter(format).outputString(element);
	}
}
