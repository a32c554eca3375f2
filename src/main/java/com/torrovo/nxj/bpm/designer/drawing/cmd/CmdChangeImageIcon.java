/*
 * Sets or clears the icon of each selected FigProcessHolder in the current drawing panel,
 * depending on the mode given to the constructor. doIt dispatches on that mode: selectImage asks
 * for a file through the shared file chooser, checks that it loads as an ImageIcon and applies it,
 * while removeImage applies a null icon. Both paths hide the shared image picker popup and, when a
 * panel exists, mark it as needing to be saved.
 */
package com.torrovo.nxj.bpm.designer.drawing.cmd;

import com.torrovo.nxj.bpm.designer.drawing.graphics.FigProcessHolder;
import com.torrovo.nxj.bpm.designer.graphics.DesignerFrame;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.ImagePickerPopup;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.i18n.Localizer;

import java.io.File;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.tigris.gef.base.Cmd;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.Fig;

public class CmdChangeImageIcon extends Cmd {

	/* The file chooser used to select the image */
	private static JFileChooser fileChooser = new JFileChooser();
	/**
	 * Holds CHANGE_IMAGE or REMOVE_IMAGE; any other value makes doIt do nothing.
	 */
	private int function = -1;
	
	public static final int CHANGE_IMAGE = 0;
	public static final int REMOVE_IMAGE = 1;
	private class ImageOnlyFilter extends FileFilter {
		
		
		/**
		 * Directories are accepted so the user can browse into them. Files are matched on the
		 * lower-cased name, so "Logo.PNG" passes but "logo.jpeg" is hidden.
		 */
		public boolean accept(File file) {
			String filename = file.getName().toLowerCase();
			if(file.isDirectory())
				return true;
			if(!filename.endsWith(".gif") && !filename.endsWith(".png") && !filename.endsWith(".jpg"))
				return false;
			return true;
		}

		public String getDescription() {
			String text = "Image Files (*.gif, *.jpg, *.png)";
			return text;
		}
	}
	
	public CmdChangeImageIcon(int function) {
		super("CmdChangeImageIcon");
		this.function = function;
	}

	public void doIt() {
		switch(function) {
		case CHANGE_IMAGE:
			selectImage();
			break;
		case REMOVE_IMAGE:
			removeImage();
			break;
		default:
			break;
		}
	}
	
	/**
	 * This popup is shared by all instances. selectImage hides it before opening the chooser, and
	 * removeImage hides it after clearing icons.
	 */
	public static ImagePickerPopup theImagePickerPopup = new ImagePickerPopup();
	/* (non-Javadoc)
	 * @see org.tigris.gef.base.Cmd#undoIt()
	 */
	public void undoIt() {
	};



    private void removeImage()
    {
        DrawingPanel dp = DesignerFrameListener.getCurrentDrawingPanel();
		if (dp != null)
		{
			Editor editor = dp.getEditor();
			SelectionManager sm = editor.getSelectionManager();
			// With an empty selection no figure changes, but the panel is still marked for saving
			// further down.
			if (sm.size() != 0) {
                Iterator iter = sm.getFigs().iterator();
				while (iter.hasNext()) {
					Fig fig = (Fig) iter.next();
					// Figures of other types in the selection are skipped.
					if (fig instanceof FigProcessHolder) {
						((FigProcessHolder) fig).setIcon(null);
					}
				}				
			}
		}
        theImagePickerPopup.setVisible(false);

        if (dp != null)
            dp.setShouldSave(true);
    }

    private void selectImage()
    {
        // The picker is hidden first so it does not stay on screen while the modal chooser is
        // open.
        if (theImagePickerPopup.isShowing()) {
			theImagePickerPopup.setVisible(false);
		}
		//Select the image
		String title = "Select Image";
		//Configure the file dialog
		fileChooser.setDialogTitle(title);
		// A new filter is installed on each call, replacing the one left on the shared chooser.
		fileChooser.setFileFilter(new ImageOnlyFilter());
		title = "Select";
		int result = fileChooser.showDialog(DesignerFrameListener.getFrame(), title);
		// A cancel returns before any figure is touched.
		if(result == fileChooser.CANCEL_OPTION) //The user decided to cancel
		{
		    return;
		}
		File imageFile = fileChooser.getSelectedFile();
		//Check if the image is valid
		ImageIcon imgIcon = new ImageIcon(imageFile.getAbsolutePath());
		// ImageIcon reports -1 for width and height when the file cannot be loaded as an image, so
		// negative sizes mean the chosen file is unusable.
		if(imgIcon == null || imgIcon.getIconHeight() < 0 || imgIcon.getIconWidth() < 0) {
		    String errorMsg = Localizer.localize("DesignerGUIMessages", "cmdChangeImageIcon.error.message.fmt");
			JOptionPane.showMessageDialog(DesignerFrameListener.getFrame(), errorMsg, DesignerFrame.APP_NAME, JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		//Modify the image

        DrawingPanel dp = DesignerFrameListener.getCurrentDrawingPanel();
		// The image is checked before the panel is looked up, so a bad file gets the error dialog
		// even when no panel is open.
		if (dp != null)
		{
			Editor editor = dp.getEditor();
			SelectionManager sm = editor.getSelectionManager();
			if (sm.size() != 0) {
                Iterator iter = sm.getFigs().iterator();
				while (iter.hasNext()) {
					Fig fig = (Fig) iter.next();
					if (fig instanceof FigProcessHolder) {
						((FigProcessHolder) fig).setIcon(imgIcon);
					}
				}				
			}
		}

        if (dp != null)
            dp.setShouldSave(true);
    }
}
