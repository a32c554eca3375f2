package com.torrovo.nxj.bpm.designer.listeners;

import java.awt.Font;

/**
 * Encapsulate the drawing panel listeners used with the drawing panel.
 *
 */
public class DrawingListener {
    private DesignerFrameListener designerFrameListener;
    
    private Font statusFont = new Font("Dialog", Font.PLAIN, 11);
    
    private DrawingPopupListener drawingPopupListener;
    
	/**
	 * The popup listener is built once here and handed out by getDrawingPopupListener. Its paste
	 * location and menu therefore persist between uses.
	 */
	public DrawingListener(DesignerFrameListener designerFrameListener) {
        this.designerFrameListener = designerFrameListener;
        // Initialize the popup menu handler
        drawingPopupListener = new DrawingPopupListener(designerFrameListener);
	}
	
    
	
	/**
	 * Return the popup listener handler for the drawing panel.
	 */
	public DrawingPopupListener getDrawingPopupListener() {
	    return drawingPopupListener;
	}
	

}
