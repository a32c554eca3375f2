/*
 * GEF image fig that keeps its own _image reference when built from an Image and refuses to store
 * a null image.
 */
package com.torrovo.nxj.bpm.designer.drawing.graphics;

import com.torrovo.nxj.bpm.designer.Designer;

import java.awt.Image;
import java.net.URL;

import org.tigris.gef.presentation.FigImage;

public class DesignerFigImage extends FigImage {

    public DesignerFigImage(int x, int y, int w, int h, Image img) {
        super(x, y, w, h, img);
        _image = img;

    }

    public DesignerFigImage(int x, int y, Image i) {
        super(x, y, i);
        _image = i;
    }

    public DesignerFigImage(int x, int y, URL imageUrl) {
        super(x, y, imageUrl);
    }

    /**
     * A null image is logged as an error and ignored, so the previous image stays.
     */
    public void setImage( Image image ) {
        // So we never break.
        if (image == null)
        {
            String errorMsg = "DesignerFigImage: Can't set a null image.";
            Designer.logger.error(errorMsg);
            return;
        }
        _image = image;
    }
}
