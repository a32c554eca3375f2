package com.torrovo.nxj.bpm.engine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * Path of labels addressing a process mediation object.
 * <ul>
 * <li>absolute: labels from the root process down, joined by "/": "Root/Sub/Op";</li>
 * <li>typed: an absolute path with the kind of the object: "operand:/Root/Sub/Op"; a root process
 *     of an application package is written "rootprocess:pkg/Root";</li>
 * <li>relative to the owning process of an object: "." is that process, ".." its parent:
 *     "./../Sub/Op" (never typed).</li>
 * </ul>
 * The text form (toString) of an untyped path is its path; a typed path is prefixed with
 * "type:appPackage/".
 */
public class LabelPath implements Serializable
{
	public static final int TYPE_NONE = 0;
	/** a root process addressed by its label and application package */
	public static final int TYPE_ROOT_PROCESS = 1;
	public static final int TYPE_PROCESS = 3;
	public static final int TYPE_OPERAND = 4;
	public static final int TYPE_STATUS = 5;
	public static final int TYPE_POLICY = 6;

	/** type names of the text form, indexed by type */
	private static final String[] TYPE_NAMES = { null, "rootprocess", null, "process", "operand", "status", "policy" };

	public static final String SEPARATOR = "/";
	public static final String CURRENT = ".";
	public static final String PARENT = "..";

	private int type = TYPE_NONE;
	private String appPackage;
	private String path = "";

	/** Creates an empty, untyped path. */
	public LabelPath()
	{
	}

	/**
	 * Parses the text form of a label path (absolute, typed or relative). Empty labels
	 * (doubled or trailing "/") and "." labels after the first one are dropped.
	 * @throws LabelPathFormatException when the text is null, names an unknown type,
	 *         or is typed but empty or relative
	 */
	public LabelPath(String text) throws LabelPathFormatException
	{
		if (text == null)
			throw new LabelPathFormatException("null label path");
		String rest = text;
		int colon = text.indexOf(':');
		int slash = text.indexOf(SEPARATOR);
		if (colon > 0 && slash > colon && isTypeName(text.substring(0, colon))) {
			type = typeOf(text.substring(0, colon));
			String pkg = text.substring(colon + 1, slash);
			appPackage = (pkg.length() == 0) ? null : pkg;
			rest = text.substring(slash + 1);
		}
		else if (colon > 0 && slash == colon + 1 && !text.startsWith(CURRENT)) {
			throw new LabelPathFormatException("unknown label path type in '" + text + "'");
		}
		path = normalize(rest);
		if (type != TYPE_NONE && (path.length() == 0 || isRelative()))
			throw new LabelPathFormatException("typed label path must be absolute and not empty: '" + text + "'");
	}

	/**
	 * Creates a typed path.
	 * @param type one of the TYPE_ constants
	 * @param appPackage application package of the root process, null for the workspace
	 * @param path labels joined by "/"
	 */
	public LabelPath(int type, String appPackage, String path)
	{
		this.type = type;
		this.appPackage = appPackage;
		setPath(path);
	}

	/** Creates a typed path (same as LabelPath(type, appPackage, label)). */
	public LabelPath(String appPackage, String label, int type)
	{
		this(type, appPackage, label);
	}

	/**
	 * Drops empty labels and "." labels other than a leading one; a leading "/" is ignored.
	 */
	private static String normalize(String text)
	{
		StringBuffer buffer = new StringBuffer();
		StringTokenizer tokens = new StringTokenizer(text, SEPARATOR);
		boolean first = true;
		while (tokens.hasMoreTokens()) {
			String label = tokens.nextToken();
			if (label.equals(CURRENT) && !first)
				continue;
			if (!first)
				buffer.append(SEPARATOR);
			buffer.append(label);
			first = false;
		}
		return buffer.toString();
	}

	private static boolean isTypeName(String name)
	{
		return typeOf(name) != TYPE_NONE;
	}

	private static int typeOf(String name)
	{
		for (int i = 0; i < TYPE_NAMES.length; i++) {
			if (name.equals(TYPE_NAMES[i]))
				return i;
		}
		return TYPE_NONE;
	}

	/** @return the name of the type in the text form, null for an untyped path */
	public static String getTypeName(int type)
	{
		return (type > 0 && type < TYPE_NAMES.length) ? TYPE_NAMES[type] : null;
	}

	/** @return true when the path starts with "." or ".." */
	public boolean isRelative()
	{
		return path.equals(CURRENT) || path.equals(PARENT)
			|| path.startsWith(CURRENT + SEPARATOR) || path.startsWith(PARENT + SEPARATOR);
	}

	/** Adds a label (or several joined by "/") at the end. */
	public void append(String label)
	{
		if (path.length() == 0)
			path = label;
		else
			path = path + SEPARATOR + label;
	}

	/** Adds a label (or several joined by "/") in front. */
	public void prepend(String label)
	{
		if (path.length() == 0)
			path = label;
		else
			path = label + SEPARATOR + path;
	}

	/** @return the labels joined by "/", without type */
	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = (path == null) ? "" : path;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getAppPackage()
	{
		return appPackage;
	}

	/** @return the labels of the path; the last one is the label of the object */
	public String[] getLabelArray()
	{
		List labels = new ArrayList();
		StringTokenizer tokens = new StringTokenizer(path, SEPARATOR);
		while (tokens.hasMoreTokens())
			labels.add(tokens.nextToken());
		return (String[]) labels.toArray(new String[labels.size()]);
	}

	/**
	 * @return a &lt;label_path&gt; element with one &lt;label&gt; child per label; a type and an
	 *         application package are written as attributes "type" and "app_package"
	 */
	public Element toElement()
	{
		Element element = new Element("label_path");
		String typeName = getTypeName(type);
		if (typeName != null)
			element.setAttribute("type", typeName);
		if (appPackage != null)
			element.setAttribute("app_package", appPackage);
		String[] labels = getLabelArray();
		for (int i = 0; i < labels.length; i++)
			element.addContent(new Element("label").setText(labels[i]));
		return element;
	}

	/**
	 * Reads a label path written by toElement (or by the designer: &lt;label_path&gt; with
	 * &lt;label&gt; children, in any namespace).
	 * @return the path, null when the element is null
	 */
	public static LabelPath fromElement(Element element)
	{
		if (element == null)
			return null;
		LabelPath labelPath = new LabelPath();
		String typeName = element.getAttributeValue("type");
		if (typeName != null)
			labelPath.type = typeOf(typeName);
		labelPath.appPackage = element.getAttributeValue("app_package");
		for (Iterator iterator = element.getChildren().iterator(); iterator.hasNext();) {
			Element label = (Element) iterator.next();
			if (label.getName().equals("label"))
				labelPath.append(label.getText());
		}
		return labelPath;
	}

	public boolean equals(Object other)
	{
		return (other instanceof LabelPath) && toString().equals(other.toString());
	}

	public int hashCode()
	{
		return toString().hashCode();
	}

	public String toString()
	{
		String typeName = getTypeName(type);
		if (typeName == null)
			return path;
		return typeName + ":" + (appPackage == null ? "" : appPackage) + SEPARATOR + path;
	}
}
