/*
 * Builds a dialog for editing a process. A tabbed pane fills the centre and a right-aligned
 * OK/Cancel strip sits at the bottom. jbInit sets texts, fonts and sizes, then places the
 * components. Only the first tab has content: a name label and field, then a description label and
 * text area. The remaining five tabs are empty panels. The constructor runs jbInit and then pack,
 * so the dialog is sized from the preferred sizes set here.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.util.DesignerTextArea;
import com.torrovo.nxj.bpm.designer.util.DesignerTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class DesignerEditProcessDialog extends JDialog {
  private JTabbedPane pane_configurations = new JTabbedPane();
  private JPanel pane_okCancel = new JPanel();
  private JButton btn_ok = new JButton();
  private JButton Cancel = new JButton();
  private FlowLayout flowLayout1 = new FlowLayout();
  private JPanel pane_general = new JPanel();
  private JPanel pane_startForm = new JPanel();
  private JPanel pane_ACL = new JPanel();
  private JPanel pane_operands = new JPanel();
  private JPanel pane_statuses = new JPanel();
  private JPanel pane_policies = new JPanel();
  private JLabel lbl_processLabel = new JLabel();
  private JLabel lbl_description = new JLabel();
  private DesignerTextField txt_processName = new DesignerTextField();
  private FlowLayout flowLayout2 = new FlowLayout();
  private DesignerTextArea txtArea_processDescription = new DesignerTextArea();

  /**
   * Construct the dialog
   */
  public DesignerEditProcessDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      jbInit();
      pack();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Construct the dialog
   */
  public DesignerEditProcessDialog() {
    // No owner frame and non-modal. The empty title is replaced by the localized one that jbInit
    // sets.
    this(null, "", false);
  }
  /**
   * Component initialization
   *
   * @throws java.lang.Exception
   */
  private void jbInit() throws Exception  {
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    // This overrides whatever title was passed to the constructor.
    this.setTitle(DesignerMsg.getMessage("dialog_designerEditProcess_title"));
    pane_okCancel.setPreferredSize(new Dimension(500, 40));
    pane_okCancel.setLayout(flowLayout1);
    // Style 0 is Font.PLAIN, at 11 points.
    btn_ok.setFont(new Font("Dialog", 0, 11));
    btn_ok.setText(DesignerMsg.getMessage("dialog_designerEditProcess_btn_ok_txt"));
    Cancel.setFont(new Font("Dialog", 0, 11));
    Cancel.setText(DesignerMsg.getMessage("dialog_designerEditProcess_btn_cancel_txt"));
    flowLayout1.setAlignment(FlowLayout.RIGHT);
    flowLayout1.setHgap(10);
    lbl_processLabel.setPreferredSize(new Dimension(100, 20));
    lbl_processLabel.setText(DesignerMsg.getMessage("dialog_designerEditProcess_label_processName_txt"));
    pane_general.setLayout(flowLayout2);
    lbl_description.setText(DesignerMsg.getMessage("dialog_designerEditProcess_label_description_txt"));
    txt_processName.setPreferredSize(new Dimension(200, 21));
    txt_processName.setText(DesignerMsg.getMessage("dialog_designerEditProcess_text_process_txt"));
    // pack uses this 600x600 preferred size, plus the 40-pixel button strip, to size the dialog.
    pane_configurations.setPreferredSize(new Dimension(600, 600));
    txtArea_processDescription.setPreferredSize(new Dimension(300, 200));
    txtArea_processDescription.setText(DesignerMsg.getMessage("dialog_designerEditProcess_text_description_txt"));
    // FlowLayout places pane_general's children in the order they are added: label, field, then
    // (further down) description label and area, wrapping when the width runs out.
    pane_general.add(lbl_processLabel, null);
    pane_general.add(txt_processName, null);
    this.getContentPane().add(pane_configurations, BorderLayout.CENTER);
    // JTabbedPane.add with a String uses it as the tab title. Tabs appear in the order added, so
    // "general" is the first tab.
    pane_configurations.add(pane_general, DesignerMsg.getMessage("dialog_designerEditProcess_pane_general_txt"));
    this.getContentPane().add(pane_okCancel, BorderLayout.SOUTH);
    pane_okCancel.add(btn_ok, null);
    pane_okCancel.add(Cancel, null);
    pane_configurations.add(pane_startForm, DesignerMsg.getMessage("dialog_designerEditProcess_pane_startForm_txt"));
    pane_configurations.add(pane_ACL, DesignerMsg.getMessage("dialog_designerEditProcess_ACL_txt"));
    pane_configurations.add(pane_operands, DesignerMsg.getMessage("dialog_designerEditProcess_operands_txt"));
    pane_configurations.add(pane_statuses, DesignerMsg.getMessage("dialog_designerEditProcess_pane_statuses_txt"));
    pane_configurations.add(pane_policies, DesignerMsg.getMessage("dialog_designerEditProcess_pane_policies_txt"));
    pane_general.add(lbl_description, null);
    pane_general.add(txtArea_processDescription, null);
  }
}
