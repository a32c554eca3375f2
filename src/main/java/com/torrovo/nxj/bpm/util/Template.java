package com.torrovo.nxj.bpm.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A text with named placeholders, written <code>${name}</code>.
 * <p>
 * Values are given with {@link #set(String, String)}; {@link #toString()} returns
 * the text with every placeholder that has a value replaced by that value.
 * Placeholders without a value stay in the text as they are.
 */
public class Template
{
	private String source;
	private Map values = new HashMap();

	public Template(String source)
	{
		this.source = source;
	}

	/**
	 * Sets the value of the placeholder <code>${key}</code>.
	 */
	public void set(String key, String value)
	{
		values.put(key, value);
	}

	/**
	 * @return the source with the placeholders replaced
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		int pos = 0;
		while (true)
		{
			int start = source.indexOf("${", pos);
			int end = start < 0 ? -1 : source.indexOf('}', start + 2);
			if (end < 0)
				break;
			String key = source.substring(start + 2, end);
			buf.append(source.substring(pos, start));
			if (values.containsKey(key))
			{
				String value = (String) values.get(key);
				buf.append(value == null ? "" : value);
			}
			else
				buf.append(source.substring(start, end + 1));
			pos = end + 1;
		}
		buf.append(source.substring(pos));
		return buf.toString();
	}
}
