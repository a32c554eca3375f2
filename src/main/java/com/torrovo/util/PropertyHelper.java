package com.torrovo.util;

/**
 * Access to system properties.
 */
public class PropertyHelper
{
	private PropertyHelper()
	{
	}

	/**
	 * @return true if the system property is set to "true" (case ignored)
	 */
	public static boolean getBooleanSystemProperty(String name)
	{
		return Boolean.getBoolean(name);
	}
}
