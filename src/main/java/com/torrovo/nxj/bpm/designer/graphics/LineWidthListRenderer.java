/*
 * Renders each entry by returning the LineWeightLabel that is stored as the value itself, so every
 * value must be a LineWeightLabel.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class LineWidthListRenderer implements ListCellRenderer {
	public java.awt.Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {

            LineWeightLabel lbl_lineWeight = (LineWeightLabel) value;
            // Index -1 is the closed combo box display; there a selected entry without focus is
            // drawn unselected.
            if (index == -1 && !cellHasFocus && isSelected) {
                lbl_lineWeight.setSelected(false, false);
             } else {
                lbl_lineWeight.setSelected(isSelected, false);
            }
           return lbl_lineWeight;
    }

}
