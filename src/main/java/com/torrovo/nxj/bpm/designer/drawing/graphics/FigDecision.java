/*
 * Draws a decision step as a fixed 40 by 40 diamond with an editable label below it and four port
 * squares, and ties the figure to a process held by the current drawing panel's mediator.
 * setBounds only moves the figure, keeps the size at the minimum and reroutes edges after firing a
 * bounds change. Mouse handlers keep the process tree selection in step with the figure, and a
 * double click opens the dialog for the mapped Decision. Deletion either confirms and removes the
 * subprocess through the mediator, or drops the figure directly. Font, color and stroke accessors
 * serve the repaint interface.
 */
package com.torrovo.nxj.bpm.designer.drawing.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerEditor;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdShowProcessMenu;
import com.torrovo.nxj.bpm.designer.drawing.nodes.FigDecisionNode;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.listeners.DecisionDialogAdapter;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.TreePopupListener;
import com.torrovo.nxj.bpm.designer.processMediation.Decision;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdom.Element;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.FigGroup;
import org.tigris.gef.presentation.FigPoly;
import org.tigris.gef.presentation.FigRect;
import org.tigris.gef.presentation.FigText;

public class FigDecision
    extends DesignerBaseFig
    implements FigProcessHolder, RepaintableFig
{

  /**
   * Outline shape; its line and fill colors are what getLineColor and getFillColor report.
   */
  private FigPoly figDiamond;
  private FigText figText;
  private static final String DEFAULT_TEXT = "Decision";

  private static Color TEXTCOLOR = Color.black;
  private static Color FILLCOLOR = new Color(136, 211, 67);
  private static Color OUTLINECOLOR = new Color(0, 85, 0);
  /**
   * setBounds fixes the width and height at these values; they also size the initial diamond and
   * port positions.
   */
  private static int MIN_WIDTH = 40;
  private static int MIN_HEIGHT = 40;
  /**
   * Vertical gap in pixels between the diamond's bottom and the top of the label.
   */
  private static final int textIconSpace = 3;
  /**
   * Stroke width used in paint; it stays 0 until setLineThickness is called, which BasicStroke
   * draws as the thinnest possible line.
   */
  private float lineThickness;

  public FigDecision() {
    initialize();
  }

  /**
   * Builds the diamond, the label below it and the port figures.
   */
  private void initialize() {

    // Diamond corners derived from the minimum size: (20,0), (40,20), (20,40), (0,20), then (20,0)
    // again to close the outline.
    int[] x = new int[] {MIN_WIDTH / 2, MIN_WIDTH, MIN_WIDTH / 2, 0,
        MIN_WIDTH / 2};
    int[] y = new int[] {0, MIN_HEIGHT / 2, MIN_HEIGHT, MIN_HEIGHT / 2, 0};

    Polygon polygon = new Polygon(x, y, 5);
    // Takes the shared colors at construction, so a later loadLooks only affects decisions built
    // afterwards.
    figDiamond = new FigPoly(OUTLINECOLOR, FILLCOLOR);
    figDiamond.setPolygon(polygon);

    figText = new DesignerFigText(0, 0, 24, 10, null, null);
    figText.setTextFilled(false);
    figText.setText(DEFAULT_TEXT);
    figText.setBotMargin(0);
    figText.setLineWidth(0);
    figText.setFontFamily("Dialog");
    figText.setTextColor(TEXTCOLOR);
    figText.setJustification(FigText.JUSTIFY_CENTER);
    _w = MIN_WIDTH;
    _y = MIN_HEIGHT;

    _y = 0;
    _x = 0;
    addFig(figDiamond);
    // The diamond is centered in the figure and the label on the diamond, then the label is pushed
    // below it: its top becomes the diamond's bottom plus 3.
    translateToCenter(figDiamond, this);
    translateToCenter(figText, figDiamond);
    figText.setY(figDiamond.getY() + figDiamond.getHeight() + textIconSpace);
    addFig(figText);

    portFigs = new FigRect[4];
    // Port squares sit on the side midpoints of the 40 by 40 box, indexed top 0, bottom 1, right
    // 2, left 3, each at offset (40 - 8) / 2 = 16.
    portFigs[0] = new FigRect((MIN_WIDTH - 8) / 2, 0, 8, 8);
    portFigs[1] = new FigRect((MIN_WIDTH - 8) / 2, MIN_HEIGHT - 8, 8, 8);
    portFigs[3] = new FigRect(0, (MIN_HEIGHT - 8) / 2, 8, 8);
    portFigs[2] = new FigRect(MIN_WIDTH - 8, (MIN_HEIGHT - 8) / 2, 8, 8);
    for (int i = 0; i < portFigs.length; i++) {
      portFigs[i].setFilled(false);
      portFigs[i].setLineWidth(0);
      portFigs[i].setLineColor(Color.orange);
      addFig(portFigs[i]);
    }

    // Final layout pass through setBounds, which resets the width and height to the minimum.
    setBounds(_x, _y, _w, _h);
  }

  /**
   * With a warning the confirming delete below runs; without one the figure leaves its group, is
   * deleted at once and the current panel is flagged as needing a save.
   */
  public void delete(boolean showWarning) {

    if (showWarning) {
      delete();
    } else {
      if (getGroup() instanceof FigGroup) {
        FigGroup grp = (FigGroup) getGroup();
        grp.removeFig(this);
      }

      super.delete();
      DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
    }
  }

  public void setOwner(Object own) {

    super.setOwner(own);
    // Port binding applies only to decision nodes; net port i attaches to port square i, so the
    // node needs at least four net ports.
    if (! (own instanceof FigDecisionNode))
      return;
    FigDecisionNode node = (FigDecisionNode) own;
    // set port's owner direction;
    for (int i = 0; i < portFigs.length; i++) {
      bindPort(node.netPorts[i], portFigs[i]);
    }
    setConnectionPorts(node.getNetPorts());
  }

  /**
   * Moves the whole figure to the given location. The size is
   * always kept at the minimum size.
   *
   * @param x    The x coordinate to set
   * @param y    The y coordinate to set
   * @param w    The requested width (ignored)
   * @param h    The requested height (ignored)
   */
  public void setBounds(int x, int y, int w, int h) {

    Rectangle oldBounds = getBounds();

    // Requested width and height are discarded: setBounds(100, 50, 80, 80) yields bounds (100, 50,
    // 40, 40) with ports at top (116,50), bottom (116,82), left (100,66) and right (132,66).
    _w = MIN_WIDTH;
    _h = MIN_HEIGHT;
    _x = x;
    _y = y;

    // All in center
    translateToCenter(figDiamond, this);
    translateToCenter(figText, figDiamond);

    figText.setY(figDiamond.getY() + figDiamond.getHeight() + textIconSpace);

    portFigs[0].setLocation(_x + (_w - 8) / 2, _y);
    portFigs[1].setLocation(_x + (_w - 8) / 2, _y + _h - 8);
    portFigs[3].setLocation(_x, _y + (_h - 8) / 2);
    portFigs[2].setLocation(_x + _w - 8, _y + (_h - 8) / 2);

    // The bounds change is announced before the edges are rerouted to the new port positions.
    firePropChange("bounds", oldBounds, getBounds());
    computEdgeRoutes();

  }

  public void mouseClicked(MouseEvent me) {
    // Every click, single or double, selects and highlights this figure's process node in the
    // tree.
    if (me.getClickCount() >= 1) {
      ProcessTree pt = DesignerGlobals.getProcessTree();
      pt.setSelectionPath(new TreePath(pt.getTreeNodeForProcess(this.
          getProcess()).getPath()));
      pt.highlight();

    }
    // double click opens the decision dialog
    if (me.getClickCount() == 2) {
      DesignerFrameListener sfl = DesignerGlobals.
          getDesignerFrameListener();
      Decision myDecision =
          (Decision)
          DesignerFrameListener.
          getCurrentDrawingPanel().
          getDrawingMediator().
          getProcessFromMap(this);
      Map processMediationMap = DesignerFrameListener.
          getCurrentDrawingPanel().
          getDrawingMediator().
          getProcessMediationMap();

      DecisionDialogAdapter decisionAdapter = new DecisionDialogAdapter(
          DesignerFrameListener.getFrame(), sfl.getTree());
      decisionAdapter.showDialog(myDecision,
          processMediationMap);
    }
    // Consumed so later listeners see the click as already handled.
    me.consume();
  }

  /**
   * This is triggered when right mouse clicked.
   */
  public void mouseReleased(MouseEvent me) {
    DesignerEditor ce = (DesignerEditor) DesignerGlobals.curEditor();

    // Only a right-button release acts: the editor selection is reduced to this figure and the
    // tree selects the matching process node.
    if ( (me.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK) {

      // Select only this figure in the editor.
      ce.getSelectionManager().deselectAll();
      ce.getSelectionManager().select(this);

      // Select the matching node in the process tree.
      ProcessTree pt = DesignerGlobals.getProcessTree();
      pt.setSelectionPath(new TreePath(pt.getTreeNodeForProcess(
          this.getProcess()).
                                       getPath()));
    }

  }

  /**
   * This method is used for accessing the data, which makes
   * up this figure.
   *
   * @return String
   */
  public String getPrivateData() {
    // Wraps the label in an attribute form, e.g. a label Approve? gives text="Approve?".
    return "text=\"" + figText.getText() + "\"";
  }

  /**
   * This method is used for reforming the figure
   * from previously saved data.
   *
   * @param text String
   */
  public void setPrivateData(String text) {
    // Takes the bare label text rather than the text="..." form, and reruns layout so the label is
    // recentered below the diamond.
    figText.setText(text);
    setBounds(_x, _y, _w, _h);
  }

  public DefaultMutableTreeNode getProcessNode() {
    // Uses the designer frame's tree; the overload below does the lookup in any given tree.
    ProcessTree pt = DesignerGlobals.getDesignerFrameListener().getTree();
    return getProcessNode(pt);
  }

  /**
   * This method is to return the treeNode from specified tree, that
   * contains the process of this figure.
   *
   * @param pt ProcessTree
   * @return DefaultMutableTreeNode
   */
  public DefaultMutableTreeNode getProcessNode(ProcessTree pt) {
    // The figure is the key into the tree's drawing mediator map, and the tree then finds the node
    // that holds that process.
    com.torrovo.nxj.bpm.engine.processMediation.Process p = pt.
        getDrawingMediator().
        getProcessFromMap(this);
    return pt.getTreeNodeForProcess(p);
  }

  public Vector getPopUpActions(MouseEvent me) {
    Vector popUpActions = new Vector();

    popUpActions.addElement(new CmdShowProcessMenu(this,
                                                   (com.torrovo.nxj.bpm.engine.processMediation.Process)
                                                   this.getMetaObject(),
                                                   CmdShowProcessMenu.EDIT));
    popUpActions.add("separator");
    popUpActions.addAll(super.getPopUpActions(me));

    return popUpActions;
  }

  public DesignerBaseFig copy() {
    ProcessTree pt = DesignerGlobals.getDesignerFrameListener().getTree();
    // Copying goes through the process tree: this figure's node is selected and the tree popup
    // listener performs the copy, so no figure is returned.
    pt.setSelectionPath(new TreePath(this.getProcessNode()));
    ( (TreePopupListener) DesignerGlobals.getDesignerFrameListener().
     getTreeAdapter().getPopupActionListener()).performCopy();
    return null;
  }

  /**
   * This method is to be used to return the process mapped
   * to this figure in the given drawing panel.
   */
  public com.torrovo.nxj.bpm.engine.processMediation.Process getProcess(
      DrawingPanel drawingPanel) {

    // Looks the figure up in the given panel's mediator map; the no-argument form uses the current
    // drawing panel.
    return drawingPanel.
        getDrawingMediator().getProcessFromMap(this);
  }

  public com.torrovo.nxj.bpm.engine.processMediation.Process getProcess() {
    return getProcess(DesignerFrameListener.getCurrentDrawingPanel());
  }

  /**
   * This method is to be used for THIS figure's
   * removal from its DrawingPanel.
   */
  public void deleteRightAway() {
    DesignerEditor ce = (DesignerEditor)
        DesignerGlobals.
        curEditor();
    SelectionManager sm = ce.getSelectionManager();
    // The figure is selected while the mediator removes its subprocess, then deselected before the
    // base delete removes it from the panel.
    sm.select(this);
    DesignerFrameListener.getCurrentDrawingPanel().getProcessMediator().
        removeSubprocess(this);
    sm.deselect(this);
    super.delete();
  }

  /**
     * This method is to be used for deleting this figure
     * from its designer panel, after a warning and
     * confirmation dialog.
     */
    public void delete() {
        // Asks yes or no with messages formatted with the decision node name; any answer but yes,
        // including closing the dialog, leaves the figure in place.
        int response = JOptionPane.showConfirmDialog(null,
             DesignerMsg.getMessage("DeleteConfirm_fmt", 
             new Object[] { DesignerMsg.getMessage("decision_node_txt") }),
             DesignerMsg.getMessage("DeleteConfirmTitle_fmt", 
             new Object[] { DesignerMsg.getMessage("decision_node_txt") }),
             JOptionPane.YES_NO_OPTION,
             JOptionPane.WARNING_MESSAGE);
        if (response == JOptionPane.YES_OPTION) {

            // The figure is taken out of an enclosing group before it is deleted.
            if (getGroup() instanceof FigGroup) {
                FigGroup grp = (FigGroup) getGroup();
                grp.removeFig(this);
            }
            deleteRightAway();
        }
    }
  public Element toElement() {
    return null;
  }

  public boolean isEditable() {
    return true;
  }

  /**
   * Writes the shared colors under decision keys that loadLooks reads back.
   */
  public static void saveLooks(java.util.Properties config) {
    config.setProperty("DECISION_FILLCOLOR",
                       Utils.makeStringFromColor(FILLCOLOR));

    config.setProperty("DECISION_OUTLINECOLOR",
                       Utils.makeStringFromColor(OUTLINECOLOR));

  }

  public static void loadLooks(java.util.Properties config) {
    // Missing keys fall back to the given default strings.
    FILLCOLOR = Utils.makeColorFromString(config.getProperty(
        "DECISION_FILLCOLOR",
        "136 211 67"));

    OUTLINECOLOR = Utils.makeColorFromString(config.getProperty(
        "DECISION_OUTLINECOLOR",
        "0 85 0"));
  }

  /**
   * Returns the Mouse Hover string.
   *
   * @param me MouseEvent
   * @return String
   */
  public String getTipString(MouseEvent me) {
    // The hover text is the metadata object's description, trimmed; a missing metadata object
    // gives null, and a null description also gives null through the caught NullPointerException.
    com.torrovo.nxj.bpm.engine.processMediation.Process myProcess = (com.torrovo.
        nxj.
        bpm.
        engine.processMediation.Process) getMetaObject();
    try {
      if (myProcess == null)
        return null;
      else {
        return myProcess.getDescription().trim();
      }
    } catch (NullPointerException npe) {
      return null;
    }
  }

  public void setIcon(ImageIcon imageIcon) {
  }

  public String getFillColorString() {
    Color color = figDiamond.getFillColor();
    return Utils.makeStringFromColor(color);
  }

  public String getTextColorString() {
    Color color = figText.getTextColor();
    return Utils.makeStringFromColor(color);
  }

  public String getLineColorString() {
    // Reads the line color kept by the superclass, whereas getLineColor below reports the
    // diamond's.
    Color color = super.getLineColor();
    return Utils.makeStringFromColor(color);
  }

  public void setLineThickness(float newLineThickness) {
    lineThickness = newLineThickness;
  }

  public float getLineThickness() {
    return lineThickness;
  }

  public void paint(Graphics g) {
    Graphics2D g2d = (Graphics2D) g;
    // The stroke is set on the Graphics2D before super.paint, so the child figures start drawing
    // with this width.
    BasicStroke bs = new BasicStroke(this.getLineThickness());
    g2d.setStroke(bs);
    super.paint(g2d);
  }

  // Mostly added for RepaintableFig implementation.
  // ///////////////////////////////////////////////////

  public Color getLineColor() {
    return figDiamond.getLineColor();
  }

  public Color getTextColor() {
    return figText.getTextColor();
  }

  public Color getFillColor() {
    return figDiamond.getFillColor();
  }

  public String getFontName() {
    String fontName = figText.getFont().getName();
    // Falls back to Dialog when the font has no name.
    return (fontName == null)
        ? "Dialog"
        : fontName;
  }

  public void setFontName(String fontName) {
    figText.setFontFamily(
        (fontName == null)
        ? "Dialog"
        : fontName);
  }

  public void setTextBoldened(boolean shouldBeBoldened) {
    figText.setBold(shouldBeBoldened);
  }

  public boolean isTextBoldened() {
    return figText.getBold();
  }

  public void setTextItalicized(boolean shouldBeItalicized) {
    figText.setItalic(shouldBeItalicized);
  }

  public boolean isTextItalicized() {
    return figText.getItalic();
  }

  public void setTextUnderlined(boolean shouldBeUnderlined) {
    figText.setUnderline(shouldBeUnderlined);
  }

  public boolean isTextUnderlined() {
    return figText.getUnderline();
  }

  public int getFontSize() {
    return figText.getFontSize();
  }

  public void setFontSize(int size) {
    // A size of zero or below becomes 11.
    figText.setFontSize( (size <= 0)
                        ? 11
                        : size);
  }

}
