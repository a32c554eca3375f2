package com.torrovo.nxj.bpm.designer.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer of the designer's table headers: the column name centred in a
 * 24 pixel high cell with a light grey line border.
 */
public class HeaderCellRenderer extends JLabel implements TableCellRenderer {

	public HeaderCellRenderer() {
		this.setHorizontalAlignment(CENTER);

		Dimension headerArea = new Dimension(100, 24);
		this.setPreferredSize(headerArea);
		this.setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));
	}

	public Component getTableCellRendererComponent(
			JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int col) {
		this.setText(object == null ? "" : object.toString());
		return this;
	}
}
