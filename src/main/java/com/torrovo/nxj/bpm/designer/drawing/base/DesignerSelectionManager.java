package com.torrovo.nxj.bpm.designer.drawing.base;

import org.tigris.gef.base.Editor;
import org.tigris.gef.base.Selection;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.Fig;

/**
 * The selection manager of a DesignerEditor. It builds the designer's own
 * selections: DesignerSelectionReshape for lines and polygons (moving and
 * inserting vertices) and DesignerSelectionRotate for rotatable figures;
 * every other figure gets the standard resize selection.
 */
public class DesignerSelectionManager extends SelectionManager
{
	public DesignerSelectionManager(Editor ed)
	{
		super(ed);
	}

	protected Selection makeSelectionFor(Fig f)
	{
		if (f.isReshapable())
			return new DesignerSelectionReshape(f);
		if (f.isRotatable())
			return new DesignerSelectionRotate(f);
		return super.makeSelectionFor(f);
	}
}
