/*
 * Builds a Swing panel for entering an SQL statement, with a SELECT/UPDATE combo box above a
 * wrapping text area. It also checks the typed text against the chosen type by where its keywords
 * fall. getComponent creates both fields that getValue and isValueAcceptable read, so it must run
 * before them. Failed checks are shown in an error dialog instead of being thrown.
 */
package com.torrovo.nxj.bpm.designer.operand;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.util.DesignerTextArea;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A GUI component that allows editing of an SQL statement as the value
 */
public class SqlStatementFieldEditor extends JPanel implements ValueEditor
{
    /**
     * Holds SQL_SELECT or SQL_UPDATE; isValueAcceptable chooses its keyword checks from this
     * selection.
     */
    private JComboBox combo_queryType;
    private DesignerTextArea textArea_sqlStatement;

    /**
     * These keywords are searched for in the uppercased statement text; SQL_SELECT and SQL_UPDATE
     * are also the combo box items.
     */
    public static final String SQL_SELECT = "SELECT";
    public static final String SQL_FROM   = "FROM";
    public static final String SQL_UPDATE = "UPDATE";
    public static final String SQL_SET    = "SET";
    public static final String SQL_WHERE  = "WHERE";

    // Return the component to be used to edit the field value.
    public JComponent getComponent(String label, String value)
    {
        GridBagLayout gbl = new GridBagLayout();
        setLayout(gbl);

        GridBagConstraints gbc = new GridBagConstraints();

        JComponent component = null;

        // Add the labels
        component = new JLabel(DesignerMsg.getMessage("sqlStatementEditor_label_typeStatement_txt"));
        // REMAINDER width gives the heading label a row of its own. The same constraints object is
        // reused for every later component, so each setting carries over until it is changed.
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridheight = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.insets = new Insets(0, 0, 2, 0);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        add(component);
        gbl.setConstraints(component, gbc);

        String title = DesignerMsg.getMessage("sqlStatementEditor_label_type_txt");
        component = new JLabel(title);
        // Width 1 lets the type label, the combo box and the filler panel share the next row.
        gbc.gridwidth = 1;
        gbc.insets = new Insets(2, 0, 2, 2);
        add(component);
        gbl.setConstraints(component, gbc);

        component = combo_queryType = new JComboBox();
        combo_queryType.addItem(SQL_SELECT);
        combo_queryType.addItem(SQL_UPDATE);
        // Only the start of the value counts. "update t set x=1" uppercases with UPDATE at index
        // 0, so UPDATE is selected; a null value, leading spaces or any other start selects
        // SELECT.
        if (value != null && value.toUpperCase().indexOf(SQL_UPDATE) == 0)
        {
            combo_queryType.setSelectedItem(SQL_UPDATE);
        }
        else
        {
            combo_queryType.setSelectedItem(SQL_SELECT);
        }
        component.setPreferredSize(new Dimension(160, 20));
        gbc.insets = new Insets(2, 2, 2, 2);
        add(component);
        gbl.setConstraints(component, gbc);

        // This empty panel ends the combo row with REMAINDER, so the scroll pane starts a new row.
        component = new JPanel();
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(2, 2, 2, 0);
        add(component);
        gbl.setConstraints(component, gbc);

        textArea_sqlStatement = new DesignerTextArea();
        textArea_sqlStatement.setText(value);
        textArea_sqlStatement.setLineWrap(true);
        textArea_sqlStatement.setBorder (BorderFactory.createEmptyBorder (4, 4, 4, 4));

        component = new JScrollPane(textArea_sqlStatement, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        component.setPreferredSize(new Dimension(100, 100));

        // BOTH fill with weights of 1.0 gives the text area all extra space when the panel grows.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(2, 0, 2, 0);
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        add(component);
        gbl.setConstraints(component, gbc);

        return this;
    } // getComponent

    // Return the value edited by the UI
    public String getValue()
    {
        String value = textArea_sqlStatement.getText();
        // Whitespace-only text comes back as an empty string; any other text is returned
        // untrimmed.
        if (value == null || value.trim().length() == 0)
        {
            value = "";
        }
        return value;
    } // getValue

    /**
     * Each check uses the first substring match in the uppercased text, so a keyword inside a
     * longer word also counts. For example, "from t select a" puts SELECT at 7 and FROM at 0,
     * which is earlier, so it is rejected.
     */
    public boolean isValueAcceptable()
    {
        String queryStr = textArea_sqlStatement.getText();
        String errorMessage = null;
        if (queryStr == null || queryStr.trim().length() == 0)
        {
            errorMessage = DesignerMsg.getMessage("ValidSql_txt");
            showMalformedQueryError(errorMessage);
            return false;
        }
        if (combo_queryType.getSelectedItem().equals(SQL_SELECT))
        {
            errorMessage = DesignerMsg.getMessage("SelectSyntax_txt");
            int index1 = queryStr.toUpperCase().indexOf(SQL_SELECT);
            if (index1 == -1)
            {
                showMalformedQueryError(errorMessage);
                return false;
            }
            int index2 = queryStr.toUpperCase().indexOf(SQL_FROM);
            if (index2 == -1 || index2 < index1)
            {
                showMalformedQueryError(errorMessage);
                return false;
            }
        }
        else if (combo_queryType.getSelectedItem().equals(SQL_UPDATE))
        {
            errorMessage = DesignerMsg.getMessage("UpdateSyntax_txt");
            int index1 = queryStr.toUpperCase().indexOf(SQL_UPDATE);
            if (index1 == -1)
            {
                showMalformedQueryError(errorMessage);
                return false;
            }
            // UPDATE also needs SET after UPDATE and WHERE after SET, so an update with no WHERE
            // is rejected.
            int index2 = queryStr.toUpperCase().indexOf(SQL_SET);
            if (index2 == -1 || index2 < index1)
            {
                showMalformedQueryError(errorMessage);
                return false;
            }
            int index3 = queryStr.toUpperCase().indexOf(SQL_WHERE);
            if (index3 == -1 || index3 < index2)
            {
                showMalformedQueryError(errorMessage);
                return false;
            }
        }
        return true;        
    }

    private void showMalformedQueryError(String errorMessage)
    {
        // The dialog is modal over the designer frame, and the caller returns false once it is
        // closed.
        JOptionPane.showMessageDialog(DesignerGlobals.getDesignerFrame(), errorMessage, DesignerMsg.getMessage("MalformedQuery_title"), JOptionPane.ERROR_MESSAGE);
    } // showMalformedQueryError
}
