// Stand-in for Tigris GEF (org.tigris.gef.util.ResourceLoader), written from the project's callers only.
package org.tigris.gef.util;

import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Finds icons on the classpath by name. The caller registers locations
 * (directories) and extensions (without the dot); a lookup tries every
 * extension in every location and caches the icon found by its name.
 * Returns null when no file matches.
 */
public class ResourceLoader {
	private static Hashtable _cache = new Hashtable();
	private static Vector _resourceLocations = new Vector();
	private static Vector _resourceExtensions = new Vector();

	public static void addResourceExtension(String extension) {
		if (!_resourceExtensions.contains(extension)) _resourceExtensions.addElement(extension);
	}

	public static void removeResourceExtension(String extension) {
		_resourceExtensions.removeElement(extension);
	}

	public static boolean containsExtension(String extension) {
		return _resourceExtensions.contains(extension);
	}

	public static void addResourceLocation(String location) {
		if (!_resourceLocations.contains(location)) _resourceLocations.addElement(location);
	}

	public static void removeResourceLocation(String location) {
		_resourceLocations.removeElement(location);
	}

	public static ImageIcon lookupIconResource(String resource) {
		return lookupIconResource(resource, null);
	}

	/**
	 * Looks the icon up through the given class loader, or through this
	 * class when the loader is null.
	 */
	public static ImageIcon lookupIconResource(String resource, ClassLoader loader) {
		String name = leadingIdentifier(resource);
		ImageIcon res = (ImageIcon) _cache.get(name);
		if (res != null) return res;
		for (int e = 0; e < _resourceExtensions.size(); e++) {
			for (int l = 0; l < _resourceLocations.size(); l++) {
				String path = _resourceLocations.elementAt(l) + "/" + name + "." + _resourceExtensions.elementAt(e);
				URL url;
				if (loader == null) {
					url = ResourceLoader.class.getResource(path);
				} else {
					// a class loader takes paths without the leading slash
					url = loader.getResource(path.startsWith("/") ? path.substring(1) : path);
				}
				if (url != null) {
					res = new ImageIcon(url, name);
					_cache.put(name, res);
					return res;
				}
			}
		}
		return null;
	}

	/** The leading Java-identifier characters of a resource name. */
	private static String leadingIdentifier(String s) {
		int i = 0;
		while (i < s.length() && Character.isJavaIdentifierPart(s.charAt(i))) i++;
		return s.substring(0, i);
	}
}
