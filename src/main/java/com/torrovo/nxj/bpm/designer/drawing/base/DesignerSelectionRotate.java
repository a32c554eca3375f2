/*
 * Turns GEF's rotate selection into a plain move: every hit reports handle -1 with the "Move
 * object(s)" instruction, and every drag goes straight to the figure's setPoints. Key presses and
 * releases that are not yet consumed are forwarded to the selected figure when it implements
 * KeyListener; typed keys are ignored.
 */
package com.torrovo.nxj.bpm.designer.drawing.base;

import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.tigris.gef.base.SelectionRotate;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.Handle;

public class DesignerSelectionRotate extends SelectionRotate {

  public DesignerSelectionRotate(Fig f) {
    super(f);
  }

  public void dragHandle(int mX, int mY, int anX, int anY, Handle h) {

    if (_content instanceof DesignerBaseFig) {
    }

    // Any handle index, including the -1 that hitHandle always sets, is passed to setPoints.
    _content.setPoints(h, mX, mY);
  }

  /** Handles are ignored; any hit moves the selected object(s). */
  public void hitHandle(Rectangle r, Handle h) {
    int npoints = _content.getNumPoints();
    int xs[] = _content.getXs();
    int ys[] = _content.getYs();

    h.index = -1;
    h.instructions = "Move object(s)";
  }

  public void keyPressed(KeyEvent ke) {
    if (ke.isConsumed()) { return; }

    // Only figures that implement KeyListener get the event; for all other figures, presses do
    // nothing here.
    if (_content instanceof KeyListener) {
      ((KeyListener)_content).keyPressed(ke);
    }
  }

  public void keyReleased(KeyEvent ke) {
    if (ke.isConsumed()) { return; }

    if (_content instanceof KeyListener) {
      ((KeyListener)_content).keyReleased(ke);
    }
  }

  public void keyTyped(KeyEvent ke) { }

}
