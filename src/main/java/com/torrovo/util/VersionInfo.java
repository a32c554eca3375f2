package com.torrovo.util;

/**
 * Version and copyright texts of the products of the suite.
 * <p>
 * Product numbers: 1 the BPM server, 2 the BPM Designer, 3 the Process Viewer.
 * The Designer version is written into every process definition it saves
 * (<code>engine-designer-version</code>); definitions of the 5.x and 10.x lines
 * have to be converted before the Designer loads them, so the version given here
 * must belong to neither.
 */
public class VersionInfo
{
	public static final int SERVER = 1;
	public static final int DESIGNER = 2;
	public static final int VIEWER = 3;

	/**
	 * One version serves every product; since the Designer writes it into saved definitions, it
	 * must stay outside the 5.x and 10.x lines.
	 */
	private static final String VERSION = "6.0.0";

	private static final String[] PRODUCT_NAMES = { "BPM Server", "BPM Designer", "BPM Process Viewer" };

	private static final String[] COPYRIGHTS = {
		"1999-2006 Torrovo Corporation. All rights reserved."
	};

	private VersionInfo()
	{
	}

	/**
	 * @return the version of the product, "major.minor.patch"
	 */
	public static String getVersion(int product)
	{
		// The product number is ignored, so every product reports the same version.
		return VERSION;
	}

	/**
	 * @return the copyright notices of the product, without the copyright sign
	 */
	public static String[] getCopyrights(int product)
	{
		// Cloned so callers cannot change the shared array.
		return COPYRIGHTS.clone();
	}

	/**
	 * @return the product name followed by its version, e.g. "BPM Designer 6.0.0"
	 */
	public static String getProductAndVersion(int product)
	{
		// Numbers outside 1..3 fall back to "BPM"; 2 maps to index 1, "BPM Designer".
		String name = (product >= 1 && product <= PRODUCT_NAMES.length)
			? PRODUCT_NAMES[product - 1] : "BPM";
		return name + " " + getVersion(product);
	}
}
