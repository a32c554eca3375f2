package com.torrovo.nxj.bpm.designer.util;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Table cell editor backed by a combo box, kept so callers can preselect a value. The constructor
 * selects index 0, so the box must hold at least one item.
 */
public class MyComboBoxEditor extends DefaultCellEditor {
  private JComboBox comboBox;

  public MyComboBoxEditor(JComboBox comboBox) {
    super(comboBox);
    this.comboBox = comboBox;
    this.comboBox.setModel(comboBox.getModel());
      this.comboBox.setSelectedIndex(0);
  }

  public void setSelectedItem(Object accessType) {
    comboBox.setSelectedItem(accessType);
  }

  public JComboBox getComboBox() {
    return comboBox;
  }
}
