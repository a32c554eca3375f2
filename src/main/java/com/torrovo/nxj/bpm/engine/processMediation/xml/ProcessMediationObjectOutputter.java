package com.torrovo.nxj.bpm.engine.processMediation.xml;

import com.torrovo.nxj.bpm.engine.BPMEvent;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.IdentifierMappingException;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.engine.processMediation.ACL;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.CDATA;
import org.jdom.Element;

/**
 * Common part of the outputters: writes the fields shared by all process mediation objects and
 * object references.
 * <p>
 * A reference is an element holding either &lt;id&gt;ID&lt;/id&gt; (id mode) or the absolute,
 * typed label path of the object, &lt;label_path type=".."&gt;&lt;label&gt;Root&lt;/label&gt;...
 * &lt;/label_path&gt; (label-path mode). In label-path mode an object whose path cannot be
 * determined with the mapper is referenced by id, and an object is written with its &lt;id&gt;
 * only when its own path cannot be determined (otherwise the reader derives its identity from
 * its owner's path and its label).
 */
public abstract class ProcessMediationObjectOutputter
{
	/** format of dates in the documents */
	public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

	protected boolean useIds;
	protected ClientIdToLabelPathMapper mapper;

	/** Creates an outputter writing label-path references (needs setMapper). */
	protected ProcessMediationObjectOutputter()
	{
		// Without a mapper, labelPath yields null, so every reference falls back to an id.
		this(false);
	}

	/** @param useIds true to write id references */
	protected ProcessMediationObjectOutputter(boolean useIds)
	{
		this.useIds = useIds;
	}

	public void setMapper(ClientIdToLabelPathMapper mapper)
	{
		this.mapper = mapper;
	}

	/** @return the label path of the object, null in id mode or when it cannot be determined */
	protected LabelPath labelPath(BPMObjectId id)
	{
		// A mapping failure is not an error here; the caller then writes an id reference.
		if (useIds || mapper == null || id == null)
			return null;
		try {
			return mapper.getLabelPath(id);
		}
		catch (IdentifierMappingException e) {
			return null;
		}
	}

	/** @return a reference element named elementName to the object, null when id is null */
	protected Element reference(String elementName, BPMObjectId id)
	{
		// A reference whose id string is null is also omitted.
		if (id == null || id.getId() == null)
			return null;
		Element element = new Element(elementName);
		LabelPath labelPath = labelPath(id);
		if (labelPath != null)
			element.addContent(labelPath.toElement());
		else
			element.addContent(text("id", id.getId()));
		return element;
	}

	protected static Element text(String name, String value)
	{
		Element element = new Element(name);
		// A null value gives an empty element; addText leaves the element out instead.
		if (value != null)
			element.setText(value);
		return element;
	}

	/** Adds a child with the text when the text is not null. */
	protected static void addText(Element parent, String name, String value)
	{
		if (value != null)
			parent.addContent(text(name, value));
	}

	protected static void addContent(Element parent, Element child)
	{
		if (child != null)
			parent.addContent(child);
	}

	protected static String formatDate(Date date)
	{
		// The date must not be null; callers check first.
		return new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	/** Writes the id (see class comment) and the label. */
	protected void outputIdentity(Element element, ProcessMediationObject pmo)
	{
		// In id mode the id is always written; in label-path mode, only when the object's own path
		// is unknown.
		if (labelPath(new BPMObjectId(pmo.getId())) == null)
			addText(element, "id", pmo.getId());
		addText(element, "label", pmo.getLabel());
	}

	/** Writes the description in a CDATA section. */
	protected static void outputDescription(Element element, ProcessMediationObject pmo)
	{
		if (pmo.getDescription() != null)
			element.addContent(new Element("description").addContent(new CDATA(pmo.getDescription())));
	}

	protected static Element aclElement(ACL acl)
	{
		Element element = new Element("acl");
		// A null ACL still writes an empty acl element, which the builder reads back as an empty
		// ACL.
		if (acl != null) {
			ACEOutputter aceOutputter = new ACEOutputter();
			for (Iterator iterator = acl.iterator(); iterator.hasNext();)
				element.addContent(aceOutputter.outputElement((ACE) iterator.next()));
		}
		return element;
	}

	/** @return &lt;name&gt; with one &lt;entryName name=".." value=".."/&gt; per entry (sorted) */
	protected static Element mapElement(String name, String entryName, Map map)
	{
		Element element = new Element(name);
		// The sorted copy makes the output order stable. Keys must be non-null Strings, or the
		// TreeMap and the cast throw.
		Map sorted = new TreeMap(map);
		for (Iterator iterator = sorted.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Element entryElement = new Element(entryName).setAttribute("name", (String) entry.getKey());
			// A null value leaves out the value attribute; the builder reads that back as null.
			if (entry.getValue() != null)
				entryElement.setAttribute("value", (String) entry.getValue());
			element.addContent(entryElement);
		}
		return element;
	}

	/** Writes the attributes and the metadata of the object. */
	protected static void outputMaps(Element element, ProcessMediationObject pmo)
	{
		element.addContent(mapElement("attributes", "attribute", toMap(pmo, true)));
		element.addContent(mapElement("metadata", "entry", toMap(pmo, false)));
	}

	private static Map toMap(ProcessMediationObject pmo, boolean attributes)
	{
		Map map = new TreeMap();
		Iterator keys = attributes ? pmo.getAttributeKeys().iterator() : pmo.getMetadataKeys().iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			map.put(key, attributes ? pmo.getAttribute(key) : pmo.getMetadata(key));
		}
		return map;
	}

	/**
	 * @return &lt;event_attributes&gt; with one &lt;attribute name=".."&gt; per entry: a String value
	 *         in attribute "value", a LabelPath value as a &lt;label_path&gt; child (written as is)
	 */
	protected static Element eventAttributesElement(Map attributes)
	{
		Element element = new Element("event_attributes");
		if (attributes == null)
			return element;
		// Keys are sorted for a stable order. Values that are not LabelPath are written with
		// toString and read back as Strings.
		for (Iterator iterator = new TreeMap(attributes).entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Element attribute = new Element("attribute").setAttribute("name", entry.getKey().toString());
			Object value = entry.getValue();
			if (value instanceof LabelPath)
				attribute.addContent(((LabelPath) value).toElement());
			else if (value != null)
				attribute.setAttribute("value", value.toString());
			element.addContent(attribute);
		}
		return element;
	}

	protected Element eventElement(BPMEvent event)
	{
		Element element = new Element("event");
		addText(element, "event_name", event.getEventName());
		addText(element, "event_source", event.getEventSource());
		// Omitted when the event has no scope node.
		if (event.getScopeNodeId() != null)
			element.addContent(reference("scope_node", new BPMObjectId(event.getScopeNodeId())));
		element.addContent(eventAttributesElement(event.getEventAttributes()));
		return element;
	}
}
