package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerModeDragScroll;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerModeSelect;
import com.torrovo.nxj.bpm.designer.drawing.base.SwimLaneSelect;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdCreateNode;
import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdSetMode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ConnectionNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.FigDecisionNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.JoinBarNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.LogicNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.NoteFigNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.StopNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.TimerToolNode;
import com.torrovo.nxj.bpm.designer.listeners.DesignerToolbarAdapter;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.tigris.gef.base.Cmd;
import org.tigris.gef.util.ResourceLoader;

/**
 * Toolbar of flat toggle buttons in a single row. Each button is a key in the adapter's command
 * map, with the Cmd to run as its value. The adapter receives the buttons' action events.
 */
public class DesignerToolBar extends JPanel implements MouseListener {

  // 成员变量adapter，处理工具栏按钮的事件
  private DesignerToolbarAdapter adapter;
  // 成员变量，按钮组，组内互斥，每次只有一个选中
  private ButtonGroup btnGrp = new ButtonGroup();
  // 按钮选中后的颜色
  private static final Color selectedBack  = SystemColor.controlShadow;
  // 按钮的默认背景色
  private static final Color buttonBack= SystemColor.control;
  // 默认选中的按钮
  private static JButton defaultButton = null;
  // 成员变量，网格布局约束参数
  private static GridBagConstraints myGridBagConstraints;
  // 已添加按钮的个数
  private int btnCount = 0;

  public DesignerToolBar(DesignerToolbarAdapter tbs) {
    adapter = tbs;
    initComponents();
  }
  private void initComponents()
  {
    GridBagLayout gbl = new GridBagLayout();
    // The constraints are also kept in the static field that initButton uses for every button.
    // Building another toolbar replaces that field.
    GridBagConstraints gbc =  myGridBagConstraints = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridheight = 1;
    gbc.gridwidth = 1;
    // -1 is GridBagConstraints.RELATIVE. Each button goes right after the previous one, giving one
    // row in the order initButton is called.
    gbc.gridx = -1;
    gbc.gridy = -1;
    gbc.insets = new Insets(2,1,2,1);
    gbc.ipadx = 0;
    gbc.ipady = 0;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
	setLayout(gbl);
    // add resource paths for icons used in toolbar
    ResourceLoader.addResourceExtension("gif");
    // Registered before the first lookupIconResource call below, so the icon names can be found
    // under this path.
    ResourceLoader.addResourceLocation("/com/torrovo/nxj/bpm/designer/images");
    /*
     * AbstractButton是所有按钮的抽象基类，在本例中声明可重用的abstractBtn
    */
    AbstractButton abstractBtn = null;
    Cmd cmd = null;
    // 存放真正按钮事件处理的map
    Map map_buttonCmds = adapter.getButtonCommandsMap();
    ImageIcon icon = null;
    String toolTip = "";

    /* SELECT */

    // get the icon for the select button
    icon = ResourceLoader.lookupIconResource("select");
    // get the toolTip text for the select button
    toolTip = DesignerMsg.getMessage("toolbar_select_tip");
    // create the select button
    abstractBtn = (AbstractButton)new FlatToggleButton(icon, toolTip);
    // set the selection to true for thru button initialization
    abstractBtn.setSelected(true);
    // initialize the button with some standard settings
    initButton(abstractBtn, "select", toolTip);

    // add the select button's command to the commands map
    cmd = new DesignerCmdSetMode(DesignerModeSelect.class, "select");
    // The select button was selected before initButton put it into btnGrp. As the group's first
    // member it keeps that selection, so the toolbar starts in select mode.
    map_buttonCmds.put(abstractBtn, cmd);

    // let the adapter know what the default button is
    adapter.setDefaultButton(abstractBtn);

    /* HAND TOOL */

    // get the icon for the hand tool button
    icon = ResourceLoader.lookupIconResource("hand16");
    // get the toolTip text for the hand tool button
    toolTip = DesignerMsg.getMessage("toolbar_handtool_tip");
    // create the hand tool button
    abstractBtn = (AbstractButton)new FlatToggleButton(icon, toolTip);
    // initialize the button with some standard settings
    initButton(abstractBtn, "hand", toolTip);
    // add the hand tool button's command to the commands map
    cmd = new DesignerCmdSetMode(DesignerModeDragScroll.class, "hand tool");
    // The hand button switches to drag-scroll mode and creates no node.
    map_buttonCmds.put(abstractBtn, cmd);

    /* ACTIVITY */

    // get the icon for the activity button
    icon = ProcessTree.getTreeCellRenderer().getActivityImg();
    if (icon == null) {
      BufferedImage bi = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
      bi.getGraphics().setColor(Color.white);
      bi.getGraphics().fillRect(0, 0, 24, 24);
    }
    // get the toolTip text for the activity button
    toolTip = DesignerMsg.getMessage("toolbar_activity_tip");
    // create the activity button
    abstractBtn = (AbstractButton)new FlatToggleButton(icon, toolTip);
    // initialize the button with some standard settings
    initButton(abstractBtn, "activity", toolTip);
    // add the activity button's command to the commands map
    cmd = new DesignerCmdCreateNode(ActivityNode.class, false, "activity");
    // Node-creating buttons map to DesignerCmdCreateNode with the node class to place. Mode
    // buttons map to DesignerCmdSetMode.
    map_buttonCmds.put(abstractBtn, cmd);

    /* CONNECTION */

    // get the icon for the connection button
    icon = ResourceLoader.lookupIconResource("connection");
    // get the toolTip text for the connection button
    toolTip = DesignerMsg.getMessage("toolbar_connect_tip");
    // create the connection button
    abstractBtn = (AbstractButton)new FlatToggleButton(icon, toolTip);
    // initialize the button with some standard settings
    initButton(abstractBtn, "connection", toolTip);
    // add the connection button's command to the commands map
    cmd = new DesignerCmdSetMode(ConnectionNode.class, false);
    map_buttonCmds.put(abstractBtn, cmd);

    /* LOGIC */

    // get the icon for the logic button
    icon = ResourceLoader.lookupIconResource("logic");
    // get the toolTip text for the logic button
    toolTip = DesignerMsg.getMessage("toolbar_logic_tip");

    abstractBtn = (AbstractButton)new FlatToggleButton(icon, toolTip);
    // initialize the button with some standard settings
    initButton(abstractBtn, "connection", toolTip);
    // add the logic button's command to the commands map
    cmd = new DesignerCmdCreateNode(LogicNode.class, false, "logic");
    map_buttonCmds.put(abstractBtn, cmd);

    /* SWIMLANE */

    // get the icon for the swimlane button
    icon = ResourceLoader.lookupIconResource("swimlane");
    // get the toolTip text for the swimlane button
    toolTip = DesignerMsg.getMessage("toolbar_swimlane_tip");
    // create the swimlane button
    abstractBtn = (AbstractButton)new FlatToggleButton(icon, toolTip);
    // initialize the button with some standard settings
    initButton(abstractBtn, "swimlane", toolTip);
    // add the swimlane button's command to the commands map
    cmd = new DesignerCmdSetMode(SwimLaneSelect.class, false);
    map_buttonCmds.put(abstractBtn, cmd);

    /* NOTE */

    // get the icon for the note button
    icon = ResourceLoader.lookupIconResource("note");
    // get the toolTip text for the note button
    toolTip = DesignerMsg.getMessage("toolbar_note_tip");
    // create the note button
    abstractBtn = (AbstractButton)new FlatToggleButton(icon, toolTip);
    // initialize the button with some standard settings
    initButton(abstractBtn, "notes", toolTip);
    // add the note button's command to the commands map
    cmd = new DesignerCmdCreateNode(NoteFigNode.class, false, "note");
    map_buttonCmds.put(abstractBtn, cmd);

    /* JOINBAR */

    // get the icon for the joinbar button
    icon = ResourceLoader.lookupIconResource("joinbar");
    // get the toolTip text for the joinbar button
    toolTip = DesignerMsg.getMessage("toolbar_joinbar_tip");
    // create the joinbar button
    abstractBtn = (AbstractButton)new FlatToggleButton(icon, toolTip);
    // initialize the button with some standard settings
    initButton(abstractBtn, "joinbar", toolTip);
    // add the joinbar button's command to the commands map
    cmd = new DesignerCmdCreateNode(JoinBarNode.class, false, "joinbar");
    map_buttonCmds.put(abstractBtn, cmd);

    /* FIGDIAMOND */

    // get the icon for the decision node button
    icon = ResourceLoader.lookupIconResource("diamond24");
    // get the toolTip text for the decision node button
    toolTip = DesignerMsg.getMessage("toolbar_decision_tip");
    // create the decision node button
    abstractBtn = (AbstractButton)new FlatToggleButton(icon, toolTip);
    // initialize the button with some standard settings
    initButton(abstractBtn, "joinbar", toolTip);
    // add the decision node button's command to the commands map
    cmd = new DesignerCmdCreateNode(FigDecisionNode.class, false, "diamond");
    map_buttonCmds.put(abstractBtn, cmd);

    /* Timer */

    // get the icon for the timer node button
    icon = ResourceLoader.lookupIconResource("timertool");
    // get the toolTip text for the timer button
    toolTip = DesignerMsg.getMessage("toolbar_timer_tip");
    // create the timer button
    abstractBtn = (AbstractButton)new FlatToggleButton(icon, toolTip);
    // initialize the button with some standard settings
    initButton(abstractBtn, "timer", toolTip);
    // add the timer button's command to the commands map
    cmd = new DesignerCmdCreateNode(TimerToolNode.class, false, "timer");
    map_buttonCmds.put(abstractBtn, cmd);

    /* StopNode */
    // get the icon for the stop node button
    icon = ResourceLoader.lookupIconResource("stop2");
    // get the toolTip text for the stop button
    toolTip = DesignerMsg.getMessage("toolbar_stop_tip");
    // create the stop button
    abstractBtn = (AbstractButton)new FlatToggleButton(icon, toolTip);
    // initialize the button with some standard settings
    initButton(abstractBtn, "stopNode", toolTip);
    // add the stop node button's command to the commands map
    cmd = new DesignerCmdCreateNode(StopNode.class, false, "stop2");
    map_buttonCmds.put(abstractBtn, cmd);

    /* END BUTTON DEFINITIONS */

  }
  /**
   * Order per button: listener, action command, tooltip, group membership, then adding it to the
   * panel. setConstraints copies the shared RELATIVE constraints, so every button keeps its own
   * placement.
   */
  private void initButton(AbstractButton b, String actionCmd, String
      toolTip) {
    // add the action listener to the button
    b.addActionListener(adapter);
    // set the action command on the button
    b.setActionCommand(actionCmd);
    // set the toolTip text on the button
    b.setToolTipText(toolTip);
    // add the button to the button goup
    btnGrp.add(b);
    // add the button to the tool bar sheet
    add(b);

    ((GridBagLayout)getLayout()).setConstraints(b, myGridBagConstraints);
    // Counts only buttons added through initButton: 11 after construction.
    btnCount++;

    addMouseListener(this);
  }
  /**
   * enables or disables the toolbar items
   */
  public void setToolbarEnabled(boolean enable) {
    // Walks the keys of the adapter's map rather than this panel's children, so it reaches exactly
    // the buttons registered with a command.
    Iterator iter = getAdapter().getButtonCommandsMap().keySet().iterator();
    AbstractButton btn = null;
    while (iter.hasNext()) {
      // Every key must be an AbstractButton. Any other key type throws ClassCastException here.
      btn = (AbstractButton)iter.next();
      btn.setEnabled(enable);
    }
  }

  /**
   * Selects the adapter's default button, if there is one.<P>
   * The flag is currently not used.
  */
  public void unpressAllButtons(boolean selectDefaultButton) {
    // With no default button this does nothing.
    AbstractButton btn = adapter.getDefaultButton();
    if ( btn == null ) return;
    // Selecting a member of a ButtonGroup deselects whichever other button was pressed. That is
    // how every other button gets unpressed.
    btn.setSelected(true);
  }

  public void unpressAllButtons() {
    unpressAllButtons( true );
  }
  /**
   * selects the default button if the given button belongs to this tool bar
   */
  public void activate(AbstractButton button)
  {
    // A null button, or one from another container, is ignored.
    if (button != null)
    {
      // obtain the parent
      Component parent = button.getParent();
      // if we have a match with this objects container
      // then continue on
      if (parent == this)
      {
        unpressAllButtons( false );
      }
    }
  }
  /**
   * returns the DesignerToolbarAdapter instance
   */
  public DesignerToolbarAdapter getAdapter()
  {
	  return adapter;
  }
  public void mouseClicked(MouseEvent e) {
  }
  /**
   * The border shows only while the pointer is over a toggle button. mouseExited hides it again,
   * keeping the buttons flat the rest of the time.
   */
  public void mouseEntered(MouseEvent e) {
    Object srcObject = e.getSource();
    if ( srcObject instanceof JToggleButton ) {
      ((JToggleButton)srcObject).setBorderPainted( true );
    }
  }
  public void mouseExited(MouseEvent e) {
    Object srcObject = e.getSource();
    if ( srcObject instanceof JToggleButton ) {
      ((JToggleButton)srcObject).setBorderPainted( false );
    }
  }
  public void mousePressed(MouseEvent e) {
  }
  public void mouseReleased(MouseEvent e) {
  }
  
  /**
   * Number of buttons added by initButton. This is not the size of the adapter's map.
   */
  public int getButtonCount()
  {
	  return btnCount;
  }
}
