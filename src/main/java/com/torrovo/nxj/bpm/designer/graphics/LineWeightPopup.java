/*
 * Offers a popup of seven fixed line widths, each shown by a LineWeightLabel, and keeps the chosen
 * width in currentWidth. show marks the label that matches currentWidth before the popup appears,
 * and records the invoker if it is itself a LineWeightLabel. A later setVisible(false, true)
 * copies that recorded label's weight into currentWidth. Releasing the mouse on the popup hides it
 * through the one-argument setVisible.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

public class LineWeightPopup extends JPopupMenu
                          implements java.awt.event.MouseListener {

    /**
     * Parallel to LINE_LABELS: index i of each array describes the same entry, so both must keep
     * the same length and order.
     */
    private static float[] LINE_WIDTHS  = new float[] { 0.5f, 1.0f, 1.5f, 2.25f, 3f, 4.5f, 6f };
    private static String[] LINE_LABELS = new String[] { "0.5 pt", "1.0 pt", "1.5 pt", "2.25 pt", "3.0 pt", "4.5 pt", "6.0 pt" };

    /**
     * Filled in LINE_WIDTHS order by initComponents, so theLabels[i] shows LINE_WIDTHS[i]; show
     * relies on that index match.
     */
    private JComponent[] theLabels = new JComponent[LINE_WIDTHS.length];
    private LineWeightLabel selectedLabel;
    private float currentWidth = 1.0f;

    public LineWeightPopup() {
        super();
        initComponents();
        pack();
        // Set after pack, so this fixed size replaces the packed preferred size whenever the popup
        // is laid out later.
        setPreferredSize(new Dimension(133, 140));
        addMouseListener(this);
    }

    private void initComponents() {
        JComponent contentPane = this;
        contentPane.setBorder(BorderFactory.createCompoundBorder(
                              BorderFactory.createLineBorder(ColorPickerPopup.SWATCH_OUTLINE_COLOR, 1),
                              BorderFactory.createEmptyBorder(6, 6, 4, 4)));

        // Seven rows in one column, one row for each entry in LINE_WIDTHS.
        contentPane.setLayout(new GridLayout(7, 1, 1, 0));

        contentPane.setBackground(ColorPickerPopup.OUTER_FILL_COLOR);
        JLabel lbl_lineWeight;
        for(int i=0; i<LINE_WIDTHS.length; i++) {
            lbl_lineWeight = new LineWeightLabel(LINE_WIDTHS[i], LINE_LABELS[i]);
            add(lbl_lineWeight);
            theLabels[i] = lbl_lineWeight;
        }
    }

    // Releasing the mouse on the popup hides it.

    public void mouseClicked(java.awt.event.MouseEvent e) { }
    public void mouseEntered(java.awt.event.MouseEvent e) { }
    public void mouseExited (java.awt.event.MouseEvent e) { }
    public void mousePressed(java.awt.event.MouseEvent e) { }
    public void mouseReleased(java.awt.event.MouseEvent e) {
        this.setVisible(false);
    }

    /**
     * Overridden to mark the label of the current line width as selected.
     */
    @Override
    public void show(java.awt.Component invoker, int x, int y) {

        for(int i=0; i<LINE_WIDTHS.length; i++) {
           // Exact float comparison: a width set to one of the listed values, such as 2.25f,
           // matches index 3 and selects the fourth label, while any other value runs the whole
           // loop and selects none.
           if (LINE_WIDTHS[i] == currentWidth) {
             ((LineWeightLabel) theLabels[i]).setSelected(true);
             break;
           } else {
             if (((LineWeightLabel) theLabels[i]).isSelected())
               ((LineWeightLabel) theLabels[i]).setSelected(false);
           }
        }
        super.show(invoker, x, y);
        if (invoker instanceof LineWeightLabel) {
           selectedLabel = ((LineWeightLabel) invoker);
        }
    }


    // Accessors

    public float getCurrentWidth() {
        return currentWidth;
    }
    public void setCurrentWidth(float w) {
        currentWidth = w;
    }
    public void setVisible(boolean b, boolean doReapply) {
        // currentWidth changes only when hiding with doReapply and a recorded label; selectedLabel
        // is cleared in every case, so an old invoker is never reused.
        if (!b && doReapply && selectedLabel != null) {
            currentWidth = selectedLabel.getWeight();
        }
        selectedLabel = null;
        super.setVisible(b);
    }

} /// End class
