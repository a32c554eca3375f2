/*
 * Declares what each clipboard viewer supplies: its data model and panel, a paste entry point,
 * view rebuilding, folder refresh, file loading, enabling, and config loading and saving against a
 * parent frame.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import java.awt.Frame;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 *	ClipViewer -
 *	Common interface for the clipboard viewers
 */
public interface ClipViewer {

	abstract ClipManagerDataModel getDataModel();

	abstract JPanel			getViewingPanel();

	abstract int 			getViewableItemsCount();

	abstract JComponent		getComponentDisplayingData();

	/**
	 * Takes an Object, so each viewer decides which content kinds it accepts.
	 */
	abstract void 			paste(Object contentsToPaste);

	abstract ActionListener  getActionListener();

	abstract void			updateFolderContentsViewer(DefaultMutableTreeNode folderNode);

	abstract void			rebuildView(ClipManagerDataModel dataModel);

	abstract void 			loadFromFile();

	abstract void 			setEnabled(boolean isEnabled);

	abstract void 			loadViewerConfig(Frame parentWindow);

	abstract void 			saveViewerConfig();
}
