/*
 * Event that carries a Fig, which starts as the event source and can be swapped afterwards.
 */
package com.torrovo.nxj.bpm.designer.drawing.event;

import java.util.EventObject;

import org.tigris.gef.presentation.Fig;

public class FigEvent extends EventObject {

  private Fig currFig;

  public FigEvent(Fig fig) {
    super(fig);
    currFig = fig;
  }

  public Fig getGraphicObject() {
    return currFig;
  }

  /**
   * Changes only what getGraphicObject returns; getSource still gives the Fig passed to the
   * constructor.
   */
  public void setGraphicObject(Fig newFig) {
    currFig = newFig;
  }
}
