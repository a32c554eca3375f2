package com.torrovo.nxj.bpm.designer;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for the designer's XML files (workflows, clip
 * libraries): shows directories and files with the extension
 * <code>.xml</code> (in any case).
 */
public class DesignerFileFilter extends FileFilter {

	public DesignerFileFilter() {
		super();
	}

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		return Utils.xml.equals(Utils.getFileExtension(f));
	}

	public String getDescription() {
		String description = DesignerMsg.getMessage("fileFilter_xml_txt");
		return (description == null || description.equals("fileFilter_xml_txt")) ? "XML files (*.xml)" : description;
	}
}
