/*
 * Carries figures cut or copied from the designer's drawing panel through the AWT clipboard. A
 * selection holds either a vector group or one fig, kept in the field for its kind. It can be
 * built from a group, from one fig, or rebuilt from a group XML element. Each constructor then
 * refreshes the shared static flavors, which getTransferData matches to pick the field to return.
 * getXML writes the selection in that same XML shape, so clone round-trips through XML to get new
 * figs; the paste mode and tree source travel alongside for the paste side.
 */
package com.torrovo.nxj.bpm.designer.drawing.base;

import com.torrovo.nxj.bpm.designer.Designer;
import com.torrovo.nxj.bpm.designer.DesignerTransferable;
import com.torrovo.nxj.bpm.designer.XMLDrawingManager;
import com.torrovo.nxj.bpm.designer.drawing.graphics.DesignerBaseFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.FigProcessHolder;
import com.torrovo.nxj.bpm.designer.drawing.graphics.JoinBarFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.LogicFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.NoteFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.listeners.ProcessTreeSelection;
import com.torrovo.nxj.bpm.util.UniqueId;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.Element;

public class DesignerFigSelection implements DesignerTransferable, ClipboardOwner, Cloneable {
  // for drawing panel selections
  private static final String DESIGNERFIGS_PATH = "com.torrovo.nxj.bpm.designer.drawing.graphics.";
  /**
   * getXML wraps every fig element it produces in an element of this name.
   */
  public static final String S_DESIGNERFIG_NODE = "figgroup_node";
  /**
   * These flavors are static, shared by all instances and replaced on each createFlavors call;
   * they stay null until that first runs.
   */
  public static DataFlavor activityFlavor;
  public static DataFlavor logicFigFlavor;
  public static DataFlavor joinBarFigFlavor;
  public static DataFlavor noteFigFlavor;
  public static DataFlavor swimlaneFlavor;
  public static DataFlavor vectorFlavor;
  private FigProcessHolder selActivityFig;
  private LogicFig selLogicFig;
  private JoinBarFig selJoinBarFig;
  private NoteFig selNoteFig;
  private SwimLaneFig selSwimlaneFig;
  /**
   * When non-null, getXML serializes this vector and ignores the single-fig fields.
   */
  private Vector selectedGroup;
  // for tree selections
  private ProcessTree processTree = null;
  /**
   * Set only through setOriginalSelectedData, together with processTree, for selections taken from
   * the process tree.
   */
  private DesignerBaseFig dataSource = null;
  // general
  private int pasteMode = PASTE_COPY;  // 1 = CUT  2 = COPIED
  private DataFlavor[] supportedFlavors = { vectorFlavor, activityFlavor, logicFigFlavor, joinBarFigFlavor, noteFigFlavor, swimlaneFlavor };


  public DesignerFigSelection(Vector vGroup) {
    this.selectedGroup = vGroup;
    createFlavors();
  }

  /**
   * Only the field for the fig's kind is set, tested in this order; a fig of any other kind leaves
   * every field null, so getXML then yields an empty group.
   */
  public DesignerFigSelection(DesignerBaseFig designerFig) {
    if (designerFig instanceof FigProcessHolder) {
      this.selActivityFig = (FigProcessHolder)designerFig;
    } else if (designerFig instanceof LogicFig) {
      this.selLogicFig = (LogicFig)designerFig;
    } else if (designerFig instanceof JoinBarFig) {
      this.selJoinBarFig = (JoinBarFig)designerFig;
    } else if (designerFig instanceof NoteFig) {
      this.selNoteFig = (NoteFig)designerFig;
    } else if (designerFig instanceof SwimLaneFig) {
      this.selSwimlaneFig = (SwimLaneFig)designerFig;
    }
    createFlavors();
  }

  /**
   * Each child is matched by element name and rebuilt as a new fig. A later child of the same name
   * replaces an earlier one, and other names are skipped, so a group comes back as at most one fig
   * per kind.
   */
  public DesignerFigSelection(Element figData) {
    Iterator iter = figData.getChildren().iterator();
    Element elem_figProperties = null;
    try {
      while (iter.hasNext()) {
        elem_figProperties = (Element) iter.next();
        if (elem_figProperties.getName().compareTo("logic_node") == 0) {
          LogicFig logicGO = new LogicFig(false);
          logicGO.initFig(elem_figProperties);
          this.selLogicFig = logicGO;
        } else if (elem_figProperties.getName().compareTo("joinbar_node") == 0) {
          JoinBarFig joinBarGO = new JoinBarFig(false);
          joinBarGO.initFig(elem_figProperties);
          this.selJoinBarFig = joinBarGO;
        } else if (elem_figProperties.getName().compareTo("note_node") == 0) {
          NoteFig noteGO = new NoteFig();
          noteGO.initFig(elem_figProperties);
          this.selNoteFig = noteGO;
        } else if (elem_figProperties.getName().compareTo("swimlane_node") == 0) {
          SwimLaneFig slf = new SwimLaneFig(elem_figProperties, false);
          slf.setSwimLaneId(UniqueId.getId()); // this must be a new one such that a drawing change will not occur when it is pasted into a different drawing
          slf.initFig(elem_figProperties, null, null);
          this.selSwimlaneFig = slf;
        }
      }
    } catch (Exception e) {
      String errorMessage = "There was a problem rebuilding a clip object.";
      Designer.logger.error(errorMessage, e);
    }
    createFlavors();
  }

  /**
   * If a class lookup fails, the trace is printed and the flavors after it keep their earlier
   * values, or null on the first run.
   */
  public static void createFlavors() {
    try {
      activityFlavor = new DataFlavor(Class.forName(DESIGNERFIGS_PATH+"ProcessFig"),"ProcessFig");
      logicFigFlavor = new DataFlavor(Class.forName(DESIGNERFIGS_PATH+"LogicFig"),"LogicFig");
      joinBarFigFlavor = new DataFlavor(Class.forName(DESIGNERFIGS_PATH+"JoinBarFig"),"JoinBarFig");
      noteFigFlavor = new DataFlavor(Class.forName(DESIGNERFIGS_PATH+"NoteFig"),"NoteFig");
      swimlaneFlavor = new DataFlavor(Class.forName(DESIGNERFIGS_PATH+"SwimLaneFig"),"SwimLaneFig");
      vectorFlavor = new DataFlavor(Class.forName("java.util.Vector"),"Vector");
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
  }

   public DataFlavor[] getTransferDataFlavors() {
      // Rebuilt on each call because the field initializer runs before the constructor's
      // createFlavors call and can hold flavors from before it.
      supportedFlavors = new DataFlavor[] { vectorFlavor, activityFlavor, logicFigFlavor, joinBarFigFlavor, noteFigFlavor, swimlaneFlavor };
      return supportedFlavors;
   }

   /**
    * Answers true for all six flavors whichever field is filled, so getTransferData may then
    * return null for a kind this selection does not hold.
    */
   public boolean isDataFlavorSupported(DataFlavor flavor) {
      if (flavor.equals(vectorFlavor) ||
        flavor.equals(activityFlavor) ||
        flavor.equals(logicFigFlavor) ||
        flavor.equals(joinBarFigFlavor) ||
        flavor.equals(swimlaneFlavor) ||
        flavor.equals(noteFigFlavor)) {
        return true;
      }
      return false;
    }

   /**
    * Returns the field for the flavor with no copy made, so the receiver shares the live fig or
    * vector; an unknown flavor gives null rather than an exception.
    */
   public Object getTransferData(DataFlavor flavor) throws java.awt.datatransfer.UnsupportedFlavorException, IOException {
      if (flavor.equals(vectorFlavor)) return selectedGroup;
      if (flavor.equals(activityFlavor)) return selActivityFig;
      if (flavor.equals(logicFigFlavor)) return selLogicFig;
      if (flavor.equals(joinBarFigFlavor)) return selJoinBarFig;
      if (flavor.equals(swimlaneFlavor)) return selSwimlaneFig;
      if (flavor.equals(noteFigFlavor)) return selNoteFig;
      return null;
    }

    /**
     * Nothing is held that needs releasing when another owner takes the clipboard.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

  /**
   * Returns a group element holding the XML of either the selected group or the single selected fig.
   */
  public Element getXML(XMLDrawingManager xmlDrawingManager) { // this is not static when it has to work with vectors.  it could be static if only copy is enabled.
    Element nodes = new Element(S_DESIGNERFIG_NODE);
    if (selectedGroup != null) {
      // a vector of GraphObjects
      Element elem_figSpecs = null;
      // Members that the fig converter turns into null are left out, so the group element can have
      // fewer children than the vector.
      for (int i=0; i<selectedGroup.size(); i++) {
        elem_figSpecs = getXML((DesignerBaseFig)selectedGroup.elementAt(i), xmlDrawingManager);
        if (elem_figSpecs != null) {
          nodes.addContent(elem_figSpecs);
        }
      }
    } else {
      // create just one
      Object content = null;
      DesignerBaseFig nonNullFig = null;
      // The first non-null field wins in this order; if all are null, nonNullFig stays null and
      // the converter returns null for it.
      if (selActivityFig != null) {
        nonNullFig = (DesignerBaseFig) selActivityFig;
      } else if (selLogicFig != null) {
        nonNullFig = selLogicFig;
      } else if (selJoinBarFig != null) {
        nonNullFig = selJoinBarFig;
      } else if (selNoteFig != null) {
        nonNullFig = selNoteFig;
      } else if (selSwimlaneFig != null) {
        nonNullFig = selSwimlaneFig;
      }
      Element elem_figSpecs = getXML(nonNullFig, xmlDrawingManager);
      if (elem_figSpecs != null) { // a figure without a copy (a start or stop node) leaves the selection empty
        nodes.addContent(elem_figSpecs);
      }
    }
    return nodes;
  }

  /**
   * Drawing figs go through the drawing manager's element conversion and process holders through
   * the process tree's XML; anything else, including null, yields null.
   */
  private static Element getXML(DesignerBaseFig fig, XMLDrawingManager xmlDrawingManager) {
    if (fig instanceof LogicFig || fig instanceof LogicFig || fig instanceof JoinBarFig || fig instanceof NoteFig || fig instanceof SwimLaneFig) {
      return xmlDrawingManager.convertFigToElement(fig, false);
    } else if (fig instanceof FigProcessHolder) {
        return ProcessTreeSelection.getXMLfor((FigProcessHolder)fig);
    }
    return null;
  }

  // cut or copy mode
  public void setPasteMode(int mode) {
    // Any value other than PASTE_MOVE is stored as PASTE_COPY, so the mode is always one of the
    // two.
    if (mode == PASTE_MOVE) {
      this.pasteMode = PASTE_MOVE;
    } else {
      this.pasteMode = PASTE_COPY;
    }
  }
  public int getPasteMode() {
    return this.pasteMode;
  }

  /**
   * The cast throws ClassCastException for an object that is not a DesignerBaseFig; null is stored
   * as is.
   */
  public void setOriginalSelectedData(ProcessTree tree, Object obj) {
    this.dataSource = (DesignerBaseFig)obj;
    this.processTree = tree;
  }
  public Object getOriginalSelectedData() {
    return this.dataSource;
  }
  public ProcessTree getProcessTree() {
    return this.processTree;
  }

  /**
   * A fresh XMLDrawingManager serializes this selection, and the Element constructor rebuilds it.
   * The clone therefore holds new figs rather than the originals, and it carries neither the group
   * vector, the paste mode nor the tree source.
   */
  public Object clone() {
    Element elem_xml = getXML(new XMLDrawingManager());
    DesignerFigSelection cloneData = new DesignerFigSelection(elem_xml);
    return cloneData;
  }

  /**
   * Single-fig fields are checked before the group and in a different order from getXML; this
   * returns the vector only when no single fig is set.
   */
  public Object getAvailableTransferData() {
    if (this.selActivityFig != null) {
      return this.selActivityFig;
    } else if (this.selJoinBarFig != null) {
      return this.selJoinBarFig;
    } else if (this.selLogicFig != null) {
      return this.selLogicFig;
    } else if (this.selSwimlaneFig != null) {
      return this.selSwimlaneFig;
    } else if (this.selNoteFig != null) {
      return this.selNoteFig;
    } else if (this.selectedGroup != null) {
      return this.selectedGroup;
    }
    return null;
  }

  /**
   * A ProcessFig yields its private data, and any other fig yields its lowercased class name, so a
   * NoteFig gives com.torrovo.nxj.bpm.designer.drawing.graphics.notefig. A group vector or an
   * empty selection gives null.
   */
  public String getLabel() {
    Object data = getAvailableTransferData();
    if (data instanceof ProcessFig) {
      return ((ProcessFig)data).getPrivateData();
    } else if (data instanceof DesignerBaseFig) {
      return ((DesignerBaseFig)data).getClass().getName().toLowerCase();
    }
    return null;
  }

}
