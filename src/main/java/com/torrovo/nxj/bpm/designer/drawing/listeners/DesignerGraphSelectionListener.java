package com.torrovo.nxj.bpm.designer.drawing.listeners;

import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.RepaintableFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.RepaintableLine;
import com.torrovo.nxj.bpm.designer.graphics.DesignerFrame;
import com.torrovo.nxj.bpm.designer.graphics.GraphicLooksComponent;
import com.torrovo.nxj.bpm.designer.graphics.GraphicLooksPanel;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

import org.tigris.gef.event.GraphSelectionEvent;
import org.tigris.gef.event.GraphSelectionListener;

/**
 * Keeps the graphic looks component and its panel in step with the current graph selection.
 */
public class DesignerGraphSelectionListener implements GraphSelectionListener
{
	public void selectionChanged(GraphSelectionEvent gse) 
	{
		Vector v_selections = gse.getSelections();
		this.doModifyGraphicLooksComponent(v_selections);
	} // end selectionChanged()
	
	/**
	 * Does nothing when the looks component is null or not showing. In that case the panel
	 * controls are left as they were.
	 */
	private void doModifyGraphicLooksComponent(Vector v_selections)
	{
		GraphicLooksComponent glComponent = DesignerFrame.getGraphicLooksComponent();
		
		// If the control component is hidden (for what ever reason) then
		// no need to do any work since no one can see what we're doing.
		if (glComponent != null && glComponent.isShowing()) {
			// Any time we do something we just overwrite what's already there.
			if (v_selections.size() == 0) {
				// An empty selection shows the ProcessFig defaults. Line width is not reset here.
				glComponent.setLineColor(ProcessFig.OUTLINE_COLOR);
				glComponent.setFillColor(ProcessFig.FILL_COLOR);
				glComponent.setTextColor(ProcessFig.TEXT_COLOR);

				glComponent.setFontName(ProcessFig.DEFAULT_FONT_FAMILY);
				glComponent.setFontSize(ProcessFig.DEFAULT_FONT_SIZE);
				glComponent.setFontStyle(ProcessFig.DEFAULT_FONT_STYLE);
			} else if (v_selections.size() == 1) {
				Object fig = v_selections.get(0);
				
				// These are two separate checks rather than else-if, so a figure that is both
				// kinds sets both groups of values.
				if (fig instanceof RepaintableLine) {
					RepaintableLine rl = (RepaintableLine)fig;
					
					glComponent.setLineColor(rl.getLineColor());
					glComponent.setLineWidth(rl.getLineThickness());
				}
				
				if (fig instanceof RepaintableFig) {
					RepaintableFig repFig = (RepaintableFig)fig;
					
					glComponent.setFillColor(repFig.getFillColor());
					glComponent.setTextColor(repFig.getTextColor());
					
					glComponent.setFontName(repFig.getFontName());
					glComponent.setFontSize(repFig.getFontSize());
					
					// Style bits are bold 1, italic 2 and underline 4. For example, bold and
					// underlined text gives 5.
					int fontStyle = 0;
					
					fontStyle |= (repFig.isTextBoldened() ? 1 : 0);
					fontStyle |= (repFig.isTextItalicized() ? 2 : 0);
					fontStyle |= (repFig.isTextUnderlined() ? 4 : 0);
					
					glComponent.setFontStyle(fontStyle);
				}
			} else {
	        	// TODO: Should find average, all the same, or baseline of selected items
	        	glComponent.setLineColor(Color.WHITE);
	        	// Only colours change for a multiple selection. Font and line width keep whatever
	        	// was shown before.
	        	glComponent.setFillColor(Color.WHITE);
	        	glComponent.setTextColor(Color.WHITE);
			}
			
			// Now that the GraphicLooksComponent is updated, influence the controls.
			// Start by assuming everything is type-compatible with components.
			boolean allProcessFigs = true;
			boolean allRepaintableLines = true;
			boolean allRepaintableFigs = true;
			
			// Run through selected components and clear each flag once an incompatible component is found
			Iterator iter = v_selections.iterator();
			
			// An empty selection leaves all three flags true.
			while (iter.hasNext()) {
				Object fig = iter.next();
				
				// Once a flag is cleared it stays false, so a single mismatch decides it.
				if (allProcessFigs && ! (fig instanceof ProcessFig))
					allProcessFigs = false;
				
				if (allRepaintableLines && ! (fig instanceof RepaintableLine))
					allRepaintableLines = false;
				
				if (allRepaintableFigs && ! (fig instanceof RepaintableFig))
					allRepaintableFigs = false;
			}
			
			// Update the interactive controls based on the type-compatibilities
			GraphicLooksPanel panel = (GraphicLooksPanel)DesignerFrame.getGraphicLooksPanel();
			
			// The size check is needed because an empty selection leaves allProcessFigs true.
			panel.setImageControlsEnabled((v_selections.size() > 0) && allProcessFigs);
			panel.setOutlineControlsEnabled(allRepaintableLines);
			panel.setTextControlsEnabled(allRepaintableFigs);
		}
	} // end doModifyGraphicLooksComponent()
} // end DesignerGraphSelectionListener
