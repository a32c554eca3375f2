package com.torrovo.nxj.bpm.engine.processMediation.xml;

import com.torrovo.nxj.bpm.engine.BPMEvent;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.client.ClientLabelPathToIdMapperAndCreator;
import com.torrovo.nxj.bpm.engine.processMediation.ACL;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Common part of the builders: reads the fields shared by all process mediation objects and
 * object references in either form (see ProcessMediationObjectOutputter), whatever the mode.
 * Label-path references are turned into ids by the mapper; a builder without a mapper uses a
 * new mapper of its own for each object it builds.
 */
public abstract class ProcessMediationObjectBuilder
{
	protected ClientLabelPathToIdMapperAndCreator mapper;
	/**
	 * Tells a mapper set by the caller apart from one this builder created for itself.
	 */
	private boolean mapperGiven;

	public void setMapper(ClientLabelPathToIdMapperAndCreator mapper)
	{
		this.mapper = mapper;
		// Setting null returns the builder to one new mapper for each built object.
		mapperGiven = mapper != null;
	}

	/** Starts building an object: drops the builder's own mapper of the previous object. */
	protected void startBuild()
	{
		// Only the builder's own mapper is dropped; a mapper from the caller is kept across
		// builds.
		if (!mapperGiven)
			mapper = null;
	}

	protected ClientLabelPathToIdMapperAndCreator mapper()
	{
		// Created lazily, only once a label-path reference or a derived id needs it.
		if (mapper == null)
			mapper = new ClientLabelPathToIdMapperAndCreator();
		return mapper;
	}

	/** @return the children of the element with the local name, whatever their namespace */
	static List children(Element element, String name)
	{
		List result = new ArrayList();
		// A null element gives an empty list, so callers can chain child(...) without null checks.
		if (element == null)
			return result;
		for (Iterator iterator = element.getChildren().iterator(); iterator.hasNext();) {
			Element child = (Element) iterator.next();
			// getName is the local name, so the namespace is ignored.
			if (child.getName().equals(name))
				result.add(child);
		}
		return result;
	}

	/** @return the first child with the local name, null when none */
	static Element child(Element element, String name)
	{
		List children = children(element, name);
		return children.isEmpty() ? null : (Element) children.get(0);
	}

	/** @return the text of the first child with the local name, null when none */
	static String childText(Element element, String name)
	{
		Element child = child(element, name);
		return (child == null) ? null : child.getText();
	}

	static int childInt(Element element, String name, int defaultValue) throws NumberFormatException
	{
		String text = childText(element, name);
		// The text is trimmed, so " 3 " gives 3. Text such as "3a" throws NumberFormatException,
		// which callers turn into construction exceptions.
		return (text == null) ? defaultValue : Integer.parseInt(text.trim());
	}

	static boolean childBoolean(Element element, String name, boolean defaultValue)
	{
		String text = childText(element, name);
		// Only "true" (case ignored) gives true, so unreadable text reads as false, not as the
		// default.
		return (text == null) ? defaultValue : Boolean.valueOf(text.trim()).booleanValue();
	}

	static Date parseDate(String text) throws ParseException
	{
		// A new format on each call, because SimpleDateFormat instances must not be shared between
		// threads. Z expects a zone such as +0100.
		return (text == null) ? null : new SimpleDateFormat(ProcessMediationObjectOutputter.DATE_FORMAT).parse(text.trim());
	}

	/** @return the label path of a label-path reference, null for an id reference or none */
	static LabelPath referencePath(Element reference)
	{
		return LabelPath.fromElement(child(reference, "label_path"));
	}

	/**
	 * @param reference the reference element (may be null)
	 * @param type class of the referenced object; null to use the type of the label path
	 * @return the id of the referenced object, null when reference is null
	 * @throws BPMObjectIdConstructionException when the reference holds neither an id nor a label path
	 */
	protected BPMObjectId reference(Element reference, Class type) throws BPMObjectIdConstructionException
	{
		if (reference == null)
			return null;
		String id = childText(reference, "id");
		// An id child wins when a reference holds both an id and a label path.
		if (id != null)
			return new BPMObjectId(id.trim());
		LabelPath labelPath = referencePath(reference);
		// An empty label path is rejected the same way as a missing one.
		if (labelPath == null || labelPath.getPath().length() == 0)
			throw new BPMObjectIdConstructionException("reference " + reference.getName() + " holds no id or label path");
		return mapper().getId(labelPath, type);
	}

	/**
	 * Reads the id and label. The id is the &lt;id&gt; child when present, else the id of the
	 * path of the owner (ownerReference, null for a root process) followed by the label.
	 */
	protected void buildIdentity(Element element, ProcessMediationObject pmo, Element ownerReference, Class type)
	{
		// The label is read first because a derived id is built from it.
		pmo.setLabel(childText(element, "label"));
		String id = childText(element, "id");
		if (id != null) {
			pmo.setId(id.trim());
			return;
		}
		LabelPath path;
		// A root object starts from an empty path, so its id comes from its label alone.
		if (ownerReference == null)
			path = new LabelPath();
		else
			path = referencePath(ownerReference);
		// An owner reference that holds an id, not a label path, gives no path, so the id cannot
		// be derived.
		if (path == null || pmo.getLabel() == null)
			return; // keeps the new id given by the constructor
		path.append(pmo.getLabel());
		// The path is the owner's path plus this label, for example Root/Child for a child
		// labelled Child.
		pmo.setId(mapper().getId(path, type).getId());
	}

	/** Reads description, ACL, attributes and metadata. */
	protected void buildCommon(Element element, ProcessMediationObject pmo) throws ProcessMediationObjectConstructionException
	{
		Element description = child(element, "description");
		if (description != null)
			pmo.setDescription(description.getText());
		// The ACL is set only when an acl element is present; otherwise the object keeps its own
		// ACL.
		Element aclElement = child(element, "acl");
		if (aclElement != null) {
			ACL acl = new ACL();
			ACEBuilder aceBuilder = new ACEBuilder();
			for (Iterator iterator = children(aclElement, "ace").iterator(); iterator.hasNext();) {
				try {
					acl.add(aceBuilder.build((Element) iterator.next()));
				}
				catch (ProcessMediationObjectConstructionException e) {
					throw new ACLConstructionException(e.getMessage());
				}
			}
			pmo.setACL(acl);
		}
		for (Iterator iterator = children(child(element, "attributes"), "attribute").iterator(); iterator.hasNext();) {
			Element entry = (Element) iterator.next();
			// A missing value attribute stores a null value, matching mapElement, which omits it
			// for null.
			pmo.putAttribute(entry.getAttributeValue("name"), entry.getAttributeValue("value"));
		}
		for (Iterator iterator = children(child(element, "metadata"), "entry").iterator(); iterator.hasNext();) {
			Element entry = (Element) iterator.next();
			pmo.putMetadata(entry.getAttributeValue("name"), entry.getAttributeValue("value"));
		}
	}

	/** @return the event attributes (String or LabelPath values) of an event_attributes element */
	static Map eventAttributes(Element element)
	{
		Map attributes = new HashMap();
		for (Iterator iterator = children(element, "attribute").iterator(); iterator.hasNext();) {
			Element attribute = (Element) iterator.next();
			Element labelPath = child(attribute, "label_path");
			// A label_path child takes precedence over a value attribute.
			if (labelPath != null)
				attributes.put(attribute.getAttributeValue("name"), LabelPath.fromElement(labelPath));
			else
				attributes.put(attribute.getAttributeValue("name"), attribute.getAttributeValue("value"));
		}
		return attributes;
	}

	protected BPMEvent event(Element element) throws BPMObjectIdConstructionException
	{
		// A null type makes the label path supply the scope node's type.
		BPMObjectId scopeNode = reference(child(element, "scope_node"), null);
		return new BPMEvent(childText(element, "event_name"), childText(element, "event_source"),
			eventAttributes(child(element, "event_attributes")), (scopeNode == null) ? null : scopeNode.getId());
	}
}
