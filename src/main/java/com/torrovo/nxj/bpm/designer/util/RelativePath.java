package com.torrovo.nxj.bpm.designer.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Computes the path of a file relative to a folder, as stored in the
 * workflow XML for the image files of process figures. The result is
 * meant to be appended to the folder path (which has no trailing
 * separator): a file below the folder gives a path starting with a
 * separator (<code>/images/a.gif</code>), a file elsewhere a path starting
 * with <code>..</code> (<code>../images/a.gif</code>, a separator is put in
 * front of it when it is appended).
 */
public class RelativePath {

	/**
	 * @param baseFolder the folder the path is relative to (may be null)
	 * @param target the file
	 * @return the relative path, or null when there is none (no folder or
	 *         no file given, or the file is on another root/drive)
	 */
	public static String getRelativePath(File baseFolder, File target) {
		if (baseFolder == null || target == null) {
			return null;
		}
		List baseParts = split(baseFolder);
		List targetParts = split(target);
		boolean ignoreCase = File.separatorChar == '\\';

		int common = 0;
		while (common < baseParts.size() && common < targetParts.size()) {
			String a = (String) baseParts.get(common);
			String b = (String) targetParts.get(common);
			if (ignoreCase ? !a.equalsIgnoreCase(b) : !a.equals(b)) {
				break;
			}
			common++;
		}
		if (common == 0) {
			// different roots (drives): no relative path
			return null;
		}

		StringBuffer path = new StringBuffer();
		for (int i = common; i < baseParts.size(); i++) {
			if (path.length() > 0) {
				path.append(File.separatorChar);
			}
			path.append("..");
		}
		for (int i = common; i < targetParts.size(); i++) {
			path.append(File.separatorChar).append((String) targetParts.get(i));
		}
		return path.toString();
	}

	/** the root followed by the names of the path, canonical where possible */
	private static List split(File file) {
		File f;
		try {
			f = file.getCanonicalFile();
		} catch (IOException e) {
			f = file.getAbsoluteFile();
		}
		List parts = new ArrayList();
		while (f != null) {
			File parent = f.getParentFile();
			parts.add(0, (parent == null) ? f.getPath() : f.getName());
			f = parent;
		}
		return parts;
	}
}
