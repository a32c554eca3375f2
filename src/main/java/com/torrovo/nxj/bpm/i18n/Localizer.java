package com.torrovo.nxj.bpm.i18n;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Localized texts, looked up by resource name and key.
 * <p>
 * A resource name stands for a resource bundle ({@link #addResource}); texts
 * are taken from the bundle of the current locale. A name that was never added,
 * a bundle that cannot be found or a key that it does not hold gives the key
 * itself, so a missing text never stops the caller.
 */
public class Localizer
{
	private static Hashtable resources = new Hashtable();
	private static Vector locales = new Vector();
	private static Locale currentLocale = Locale.getDefault();

	private Localizer()
	{
	}

	/**
	 * Registers a resource name for a bundle.
	 * @param name the name callers use
	 * @param bundleBaseName the base name of the resource bundle
	 */
	public static synchronized void addResource(String name, String bundleBaseName)
	{
		resources.put(name, bundleBaseName);
	}

	/**
	 * Adds a locale to the locales the application offers.
	 */
	public static synchronized void addLocale(Locale locale)
	{
		if (!locales.contains(locale))
			locales.addElement(locale);
	}

	/**
	 * Makes the given locale the one texts are taken from; it is added
	 * to the locales if it was not there yet.
	 */
	public static synchronized void switchCurrentLocale(Locale locale)
	{
		addLocale(locale);
		currentLocale = locale;
	}

	/**
	 * @return the text for the key in the named resource, or the key when there is none
	 */
	public static synchronized String localize(String name, String key)
	{
		String bundleBaseName = (String) resources.get(name);
		if (bundleBaseName == null)
			return key;
		try
		{
			return ResourceBundle.getBundle(bundleBaseName, currentLocale).getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}

	/**
	 * @return the text for the key, with <code>{0}</code> replaced by the parameter
	 */
	public static String localizeWithParams(String name, String key, Object p1)
	{
		return MessageFormat.format(localize(name, key), new Object[] { p1 });
	}

	/**
	 * @return the text for the key, with <code>{0}</code> and <code>{1}</code> replaced
	 *         by the parameters
	 */
	public static String localizeWithParams(String name, String key, Object p1, Object p2)
	{
		return MessageFormat.format(localize(name, key), new Object[] { p1, p2 });
	}
}
