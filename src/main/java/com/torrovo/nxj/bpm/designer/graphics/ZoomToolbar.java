package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToolBar;

import org.tigris.gef.base.Editor;
import org.tigris.gef.presentation.Fig;

/**
 * Toolbar containing the zoom controls of the designer. 
 */
public class ZoomToolbar extends JToolBar
{

	private JButton btn_zoomIn, btn_zoomOut; 
	private JComboBox combo_zoomFactor; 
	private JLabel lbl_zoom; 
	
	/**
	 * Used to remember the combo selection the last zoom was applied with.
	 */
	private String lastSelected = null; 
	
	/**
	 * The combo model is built on this vector, so custom entries come first, then the defaults.
	 * doZoom edits it in place to put new values at the front.
	 */
	private Vector contents = new Vector(); 
		
	/**
	 * Stays null until setCustomZoom is called. doZoom relies on it once it sees a value not
	 * already in contents.
	 */
	private Vector customContents = null;
	
	private Vector defaultContents = new Vector();

	private Combo_ZoomActionListener zoomcomboListener = null;
	
	/** 
	 *  Reference to the DrawingPanel that is currently zoomed.
	 */
	private static DrawingPanel curDrawingPane = null;
	
	/**
	 * The string which is displayed when the user selects that they
	 * want the view to be scaled so that all items drawn so far 
	 * fit in the visible area.  
	 */
	public static final String ZOOM_TO_FIT_STR = DesignerMsg.getMessage("toolbar_zoom_toFit_txt"); 
	
	/**
	 * The string which is displayed when the user selects that they
	 * want the view to be scaled so that only the items currently selected
	 * fit in the visible area.  
	 */
	public static final String ZOOM_TO_SELECTED_STR = DesignerMsg.getMessage("toolbar_zoom_toSelected_txt");
	
	/**
	 * The string for the "zoom to page" option.  
	 */
	public static final String ZOOM_TO_PAGE_STR = DesignerMsg.getMessage("toolbar_zoom_toPage_txt");

	private DesignerFrameListener sfListener = null;
	
	public ZoomToolbar(DesignerFrameListener sfListener)
	{
		super ();
		
		//layout the components 
		initComponents (); 

		
		// This picks up the "100%" selected in initComponents, so getZoomFactor has a value before
		// any zoom happens.
		lastSelected = (String) combo_zoomFactor.getSelectedItem(); 
		
		this.sfListener = sfListener;
	}
	
	/**
	 * creates and lays out all the components etc
	 */
	private void initComponents ()
	{
		setLayout (new FlowLayout (FlowLayout.CENTER, 4, 3));
		setBorder (BorderFactory.createEmptyBorder (0,0,0,0));
		
		
		//build the content for the combo first -------------------
		defaultContents.addElement(ZOOM_TO_FIT_STR); 
		defaultContents.addElement(ZOOM_TO_SELECTED_STR); 
		defaultContents.addElement("10%"); 
		defaultContents.addElement("25%"); 
		defaultContents.addElement("50%"); 
		defaultContents.addElement("75%"); 
		defaultContents.addElement("100%"); 
		defaultContents.addElement("125%"); 
		defaultContents.addElement("150%"); 
		
		contents.addAll(defaultContents);
		
		combo_zoomFactor = new JComboBox(contents); 
		combo_zoomFactor.setSelectedItem("100%");		
		combo_zoomFactor.setEditable (false);
		
		combo_zoomFactor.setPreferredSize(new Dimension(100, 20));
				
		combo_zoomFactor.setBorder(BorderFactory.createMatteBorder(1,1,1,1,Color.lightGray)); 
		
		zoomcomboListener = new Combo_ZoomActionListener ();
		combo_zoomFactor.addActionListener(zoomcomboListener);
		
		add (combo_zoomFactor); 
				
		//no toolbar handle
		setFloatable(false); 
	}
	
	public void setCustomZoom(String[] zoomfactors)
	{
		Vector factors = new Vector();
		
		// Walking backwards and inserting at index 0 keeps the array order, e.g. {"200%","300%"}
		// becomes ["200%","300%"].
		for (int i = zoomfactors.length - 1 ;  i >= 0 ; i--)
		{
			factors.add(0, zoomfactors[i]);
		}
		
		setCustomZoom(factors);
	}
	
	public void setCustomZoom(Vector zoomfactors)
	{
		this.customContents = zoomfactors;
		
		//reset content
		contents.removeAllElements();
		
		//put custom items in front
		contents.addAll(customContents);
		
		//put default items behind
		contents.addAll(defaultContents);
		
		//let the combo box pick up the new content and keep the selection
		combo_zoomFactor.setModel(new DefaultComboBoxModel(contents));
		// A new model would otherwise select its first item. setZoomFactor restores the previous
		// choice without starting a zoom.
		setZoomFactor(lastSelected);
	}
	
	/**
	 * Performs the actual work of scaling the graph etc according
	 * to the input in the ZoomToolbar combobox.
	 */
	public void doZoom ()
	{
		String value = (String) combo_zoomFactor.getSelectedItem(); 
		
		if (value.compareToIgnoreCase(ZOOM_TO_FIT_STR)==0)
		{
			getZoomToFitZoomFactor (true, value); 
		}	
		else if (value.compareToIgnoreCase(ZOOM_TO_SELECTED_STR)==0)
		{		
			getZoomToFitZoomFactor (false, value); 
		}
		else
		{ 
			double zoomFactor = 0.0; 
			
			//parse the double value out of the text string 
			//first get rid of the % 
			int index = value.indexOf("%"); 
			
			// The "%" is stripped only when at least one character comes before it. A lone "%"
			// then fails to parse and nothing happens.
			if (index >=1)
				value = value.substring(0, index); 
			
			
			try {	
				// For example, "75%" becomes "75", which gives 0.75, and the value is rebuilt as
				// "75%". A value with no "%" such as "75" gains one, and may then be new to the
				// list.
				zoomFactor = Double.parseDouble(value);
				
				//10% means zoomFactor = 0.1
				zoomFactor *= 0.01;
				
				value = value + "%"; 
			}
			catch (NumberFormatException nfe)
			{ 
				return; //getting out of here before we execute doZoom ()
			}
			doZoom (zoomFactor, value);
		}
	}
	
	/**
	 * Does the actual work of scaling the diagram according to
	 * the input zoom factor.
	 * @param zoomFactor
	 * @param value
	 */
	private void doZoom (double zoomFactor, String value)
	{
		Editor editor = curDrawingPane.getEditor ();

		editor.setScaleInt (zoomFactor);
		
		editor.getJComponent ();
		
		//now get the diagram and make sure we adjust the size of it
		Dimension newArea = new Dimension(
					(int) (curDrawingPane.getDefaultSize ().getWidth () * zoomFactor), 				
					(int) (curDrawingPane.getDefaultSize ().getHeight () * zoomFactor)
				);
		
		curDrawingPane.setDrawingSize (newArea);
		
		//the value is not in the list yet
		if (!contents.contains(value))
		{
			//add it to the top of the custom entries
			contents.removeAll(customContents);
			customContents.add(0, value);
			contents.addAll(0,customContents);
			combo_zoomFactor.setSelectedIndex(0);
		}
		else
		{
			combo_zoomFactor.setSelectedItem(value);
		}
		
		//remember where the combo box had ended up on
		lastSelected = (String) combo_zoomFactor.getSelectedItem();
		
		curDrawingPane.setCurrentZoomFactor(lastSelected);

	}
	

	private class Combo_ZoomActionListener implements ActionListener
	{
		public void actionPerformed (ActionEvent e)
		{
			doZoom();
		}
	}

	/**
	 * @return Returns the lastSelected.
	 */
	public String getZoomFactor() {
		return lastSelected;
	}
	
	public void setZoomFactor (String zoom)
	{
		//don't trigger a zoom while changing the selection
		combo_zoomFactor.removeActionListener(zoomcomboListener);
		
		combo_zoomFactor.setSelectedItem(zoom);
		
		//turn the action listener back on
		combo_zoomFactor.addActionListener(zoomcomboListener);
		
		lastSelected = zoom;
	}

	public void setCurrentDrawingPane (DrawingPanel dp)
	{
		curDrawingPane = dp;
	}

	/**
	 * Scales the diagram so that it fits nicely in the viewport.
	 */
	private void getZoomToFitZoomFactor (boolean ignoreSelection, String value)
	{	
		Editor editor = curDrawingPane.getEditor ();
		
		Enumeration enumeration = editor.figs (); 
		// An empty diagram has no first fig, so nothing is zoomed.
		Fig fig = enumeration.hasMoreElements () ? (Fig) enumeration.nextElement () : null; 
		Rectangle totalRect = null;
		
		if (fig != null)
		{
			totalRect = fig.getBounds ();
		
			// The enumeration restarts, so the first fig is counted again. This is harmless for a
			// bounds union.
			enumeration = editor.figs();
			Rectangle visibleRect = editor.getJComponent ().getVisibleRect ();
			
			if (ignoreSelection) {
				//combine the bounds of every item
				while (enumeration.hasMoreElements()) { 
					fig = (Fig) enumeration.nextElement(); 
					totalRect.add (fig.getBounds ());
				}
			}
			else {
				//get bounds from each selected item
				if (editor.getSelectionManager().size()==0) return; // just get out of there
				totalRect = editor.getSelectionManager().getContentBounds();
			}
			
			// The smaller ratio makes both sides fit, e.g. a visible 800x600 over content of
			// 1600x400 gives 0.5 and 1.5, so 0.5.
			double widthRatio = visibleRect.getWidth() / totalRect.getWidth();
			double heightRatio = visibleRect.getHeight() / totalRect.getHeight();
			double zoomFactor = (widthRatio < heightRatio)? widthRatio: heightRatio;
	
			// Read before doZoom changes the scale. It decides below whether the scroll is
			// repeated.
			double oldZoomFactor = editor.getScale ();
			
			doZoom (zoomFactor, value);
			
			// update values after the zoom has taken place 
			visibleRect = editor.getJComponent ().getVisibleRect ();
			widthRatio = visibleRect.getWidth() / totalRect.getWidth();
			heightRatio = visibleRect.getHeight() / totalRect.getHeight();
			zoomFactor = (widthRatio < heightRatio)? widthRatio: heightRatio;

			//scroll to rectangle
			//the width and height also needs to be scaled!!
			int scaledX = (int) ((totalRect.getX() * zoomFactor)); 
			int scaledY = (int) ((totalRect.getY()* zoomFactor)); 
			int scaledW = (int) ((totalRect.getWidth() * zoomFactor));
			int scaledH = (int) ((totalRect.getHeight() * zoomFactor));
			
			editor.getJComponent().scrollRectToVisible(new Rectangle(scaledX, scaledY, scaledW, scaledH));
		 
			//scroll a second time when the previous scale was below 100%
			if (oldZoomFactor < 1) 
			{
				editor.getJComponent ().scrollRectToVisible (new Rectangle (scaledX, scaledY, scaledW, scaledH)); 
			}
			
		}
	}
	
	/**
	 * Sets the enabled state of the ZoomToolbar. 
	 */
	public void setToolbarEnabled (boolean enable)
	{
		// Only the combo is toggled. The toolbar itself stays enabled.
		combo_zoomFactor.setEnabled (enable);
	}

}
