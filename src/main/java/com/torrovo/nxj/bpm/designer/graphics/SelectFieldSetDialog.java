/*
 * Dialog that lets the user pick field sets or operand display specs from a list and passes every
 * button and key action to a SelectFieldSetDialogAdapter by action command. The list model is
 * filled from a HashSet at construction or by reloadList, while addAccessibleOperands inserts
 * operands in name order, with names supplied by the adapter. Selecting an entry runs
 * MyListDataListener, which rebuilds tableModel_opsInUse from the chosen operand or from the field
 * set's operands and updates the description label. Enter and Escape are bound on the root pane to
 * send the same commands as the OK and Cancel buttons.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.FieldSet;
import com.torrovo.nxj.bpm.designer.OperandDisplaySpecs;
import com.torrovo.nxj.bpm.designer.listeners.SelectFieldSetDialogAdapter;
import com.torrovo.nxj.bpm.designer.util.HeaderCellRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class SelectFieldSetDialog extends JDialog implements EnterEscapeListeningDialog, MouseListener {

	/**
	 * Receives the delete, OK and Cancel commands and the Enter/Escape commands, and supplies the
	 * operand names used for sorting and display.
	 */
	private SelectFieldSetDialogAdapter adapter = null;
	
	private JList list_accessibleOps = new JList();
	private JList list_FieldSetOps = new JList();
	/**
	 * Holds one OperandDisplaySpecs per row in column 0, with two more null cells per row; it is
	 * emptied and refilled on every non-empty list selection.
	 */
	private DefaultTableModel tableModel_opsInUse = new DefaultTableModel();
	private DefaultListModel listModel_accessibleOps = new DefaultListModel();
	private JScrollPane scrollPane_availableOps = new JScrollPane();
	private JLabel availableOpsDesc = new JLabel();
	private JScrollPane scrollPane_availableOpsDesc = new JScrollPane();
	private JPanel availableOpsDescPane = new JPanel();
	private Font boldFont = new Font("Dialog", Font.BOLD, 11);
	private Font plainFont = new Font("Dialog", Font.PLAIN, 11);
	/**
	 * Shared by both renderers as the background of selected cells, with white text on top.
	 */
	protected static Color selectedBGColor = new Color(0, 64, 128);
	protected static Color LABEL_BG = new Color(25, 125, 179);
	/**
	 * Background of odd-numbered unselected rows in the operand table; even rows stay white.
	 */
	private final Color LIGHTGRAY = new Color(240, 240, 240);

	private JTable table_opsInUse = new JTable();
	private JScrollPane scrollPane_operandsInUse = new JScrollPane();
	private ListSelectionModel listSelectionModel;
	private JButton btn_addOp;
	private JButton btn_createNewOperand;
	private JButton btn_delete;
	private JLabel lbl_noItems;
	
	
	
	public SelectFieldSetDialog(Frame frame, String title, boolean modal, SelectFieldSetDialogAdapter adapter, HashSet set_accessibleSpecs) {
		super(frame, title, modal);
		try {
			this.adapter = adapter;
			// HashSet iteration order is unspecified, so entries added here are not sorted by
			// name, unlike those added through addAccessibleOperands.
			Iterator specsIter = set_accessibleSpecs.iterator();
			int i = 0;
			while (specsIter.hasNext()) {
				Object obj = specsIter.next();
				listModel_accessibleOps.add(i, obj);
				i++;
			}
			
			// initComponents wraps listModel_accessibleOps in a new JList, so the entries copied
			// above appear as soon as the list is built.
			initComponents();
			pack();
			
			// The fixed size set after pack replaces the packed size, and centring uses it: on a
			// 1920x1080 screen the origin is ((1920-470)/2, (1080-358)/2) = (725, 361).
			Dimension dialogSize = new Dimension(470, 358);
			setSize(dialogSize);
			setResizable(true);
	        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	        setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height)/ 2);
	        
	        // Delete is enabled and the "no items" hint hidden only when the list has at least one
	        // entry.
	        if (listModel_accessibleOps.size() > 0) {
	        	btn_delete.setEnabled(true);
	        	lbl_noItems.setVisible(false);
	        } else {
	        	btn_delete.setEnabled(false);
	        	lbl_noItems.setVisible(true);
	        }
		} catch (Exception ex) {
			// Any exception while building is printed and swallowed, so the dialog can still be
			// shown partly built.
			ex.printStackTrace();
		}
	}// End SelectFieldSetDialog constuctor

	private void initComponents() {
		Dimension btn_dim = new Dimension(80, 24);
		Insets btn_insets = new Insets(2, 2, 2, 2);
		JPanel pane_selectFieldSet = new JPanel(new BorderLayout(4, 4));
		pane_selectFieldSet.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		
		JPanel pane_North = new JPanel(new BorderLayout());
		pane_North.setBorder(BorderFactory.createTitledBorder( BorderFactory.createMatteBorder(1, 1, 1, 1, Color.gray), DesignerMsg.getMessage("dialog_selectfieldset_fieldset_title_txt")));
		
		JPanel pane_fieldList = new JPanel();
		pane_fieldList.setPreferredSize(new Dimension(300, 100));
		pane_fieldList.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		pane_fieldList.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 2));
		
		list_accessibleOps = new JList(listModel_accessibleOps);
		MyCellRenderer mcr = new MyCellRenderer();
		list_accessibleOps.setCellRenderer(mcr);
		// With VERTICAL_WRAP, a visible row count of -1 makes the list fill as many rows as its
		// height allows before wrapping into further columns.
		list_accessibleOps.setVisibleRowCount(-1);
		list_accessibleOps.setLayoutOrientation(JList.VERTICAL_WRAP);
		list_accessibleOps.addMouseListener(this);
		// Every selection change goes to MyListDataListener, which refills the operand table for
		// the newly selected entry.
		listSelectionModel = list_accessibleOps.getSelectionModel();
		listSelectionModel.addListSelectionListener(new MyListDataListener());
		scrollPane_availableOps = new JScrollPane(list_accessibleOps, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane_availableOps.setPreferredSize(new Dimension(700, 200));
		
		lbl_noItems = new JLabel(DesignerMsg.getMessage("dialog_selectfields_noitems_title_txt"));
		lbl_noItems.setOpaque(true);
		lbl_noItems.setBorder(BorderFactory.createEmptyBorder(10, 4, 10, 4));
		lbl_noItems.setHorizontalAlignment(lbl_noItems.LEFT);
		pane_North.add(lbl_noItems, BorderLayout.NORTH);
		
		pane_North.add(scrollPane_availableOps, BorderLayout.CENTER);
		JPanel pane_DeleteButton = new JPanel();
		btn_delete = new JButton(DesignerMsg.getMessage("dialog_selectfieldset_btn_delete_txt"));
		btn_delete.setPreferredSize(btn_dim);
		btn_delete.setMargin(btn_insets);
		// The adapter tells the three buttons apart only by these action command strings, so they
		// must match what it handles.
		btn_delete.setActionCommand("deleteFieldSetTemplate");
		btn_delete.addActionListener(adapter);
		pane_DeleteButton.add(btn_delete);
		pane_North.add(pane_DeleteButton, BorderLayout.EAST);
		
		pane_selectFieldSet.add(pane_North, BorderLayout.NORTH);
		
		JPanel pane_okCancel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 1));
		pane_okCancel.setBorder(BorderFactory.createCompoundBorder( BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray), BorderFactory.createEmptyBorder(1, 1, 1, 1)));
		JButton btn_ok = new JButton(DesignerMsg.getMessage("dialog_workItem_btn_ok_txt"));
		btn_ok.setPreferredSize(btn_dim);
		btn_ok.setMargin(btn_insets);
		btn_ok.setActionCommand("dialog.worklist.ok");
		btn_ok.addActionListener(adapter);
		pane_okCancel.add(btn_ok);
		
		JButton btn_cancel = new JButton(DesignerMsg.getMessage("dialog_workItem_btn_cancel_txt"));
		btn_cancel.setPreferredSize(btn_dim);
		btn_cancel.setMargin(btn_insets);
		btn_cancel.setActionCommand("dialog.worklist.cancel");
		btn_cancel.addActionListener(adapter);
		pane_okCancel.add(btn_cancel);
		
		pane_selectFieldSet.add(pane_okCancel, BorderLayout.SOUTH);
		
		getContentPane().add(pane_selectFieldSet, BorderLayout.CENTER);

	}// End initComponents

	public void mouseClicked(MouseEvent e) {
	}// End mouseClicked

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Each element is cast to OperandDisplaySpecs and inserted in name order by the single-item
	 * overload. Selecting index 0 afterwards fires the selection listener, which fills the table
	 * for the first entry.
	 */
	public void addAccessibleOperands(HashSet operands) {
		Iterator iter = operands.iterator();
		while (iter.hasNext()) {
			addAccessibleOperands((OperandDisplaySpecs) iter.next());
		}
		if (listModel_accessibleOps.size() > 0) {
			list_accessibleOps.setSelectedIndex(0);
		} else if (btn_addOp != null) {
			btn_addOp.setEnabled(false);
		}
	}// End addAccessibleOperands

	/**
	 * Operands are inserted before the first existing entry whose name sorts at or after theirs,
	 * or appended when none does. Field sets are appended. The new entry is then selected and
	 * scrolled into view.
	 */
	public void addAccessibleOperands(Object specs) {
		int index = listModel_accessibleOps.size();
		if (specs instanceof OperandDisplaySpecs) {
			OperandDisplaySpecs ods = (OperandDisplaySpecs)specs;
			String operandName1 = adapter.getOperandName(ods, false);
			String operandName2 = null;
			OperandDisplaySpecs specs2 = null;
			
			// keep the list sorted by operand name
			for (int i=0; i<listModel_accessibleOps.size(); i++) {
				specs2 = (OperandDisplaySpecs)listModel_accessibleOps.elementAt(i);
				operandName2 = adapter.getOperandName(specs2, false);
				// Example: with names "alpha" and "delta" in the list, inserting "beta" stops at
				// i=1 because "delta" >= "beta", so it lands between them. Inserting "zeta" never
				// breaks and is appended at index 2.
				if (operandName2.compareTo(operandName1)>=0) {
					index = i;
					break;
				}
			}
				
			listModel_accessibleOps.add(index, specs);
			OperandDisplaySpecs specsAdd = (OperandDisplaySpecs) specs;
			adapter.getOperandName(specsAdd, false);
		} else if (specs instanceof FieldSet) {
			FieldSet fs = (FieldSet)specs;
			// Field sets skip the name search and always go to the end.
			listModel_accessibleOps.add(index, fs);
		}
		// Selecting the new index fires the selection listener, so the table shows the entry just
		// added.
		list_accessibleOps.setSelectedIndex(index);
		list_accessibleOps.scrollRectToVisible(list_accessibleOps.getCellBounds(index, index));
	}// End addAccessibleOperands
	


	
	/**
	 * getSelectedValues returns entries in ascending index order, so the Vector follows list
	 * order. It is empty when nothing is selected.
	 */
	public Vector getSelectedFieldsList() {
		Vector vSelectedFieldsList = new Vector();
		Object[] obj = list_accessibleOps.getSelectedValues();
		for (int i=0; i<obj.length; i++) {
			vSelectedFieldsList.add(obj[i]);
		}
		return vSelectedFieldsList;
	}

	/**
	 * Rebuilds the operand table for the highest selected index: a single row for an operand, or
	 * one row per operand of a field set.
	 */
	private class MyListDataListener implements ListSelectionListener {
		public void valueChanged (ListSelectionEvent e) {
			ListSelectionModel lsm = (ListSelectionModel)e.getSource();
			if (!lsm.isSelectionEmpty()) {
				// When several entries are selected, only the one with the highest index drives
				// the table and description.
				int maxIndex = lsm.getMaxSelectionIndex();
				
				if (listModel_accessibleOps.get(maxIndex) instanceof OperandDisplaySpecs) {
					OperandDisplaySpecs specs = (OperandDisplaySpecs)listModel_accessibleOps.get(maxIndex);
					availableOpsDesc.setText(DesignerMsg.getMessage("dialog_selectfields_operand_txt") + adapter.getOperandName(specs, false));
					if (tableModel_opsInUse.getRowCount() > 0) {
						// Rows are removed from the last to the first, so each removal leaves the
						// lower indices unchanged.
						for (int j=tableModel_opsInUse.getRowCount();j>0;j--) {
							tableModel_opsInUse.removeRow(j-1);
						}
					}
					Object[] contents = {specs, null, null};
					tableModel_opsInUse.addRow(contents);
				} else if (listModel_accessibleOps.get(maxIndex) instanceof FieldSet) {
					FieldSet fs = (FieldSet)listModel_accessibleOps.get(maxIndex);
					availableOpsDesc.setText(DesignerMsg.getMessage("dialog_selectfields_fieldset_txt") + fs.getFieldSetLabel());
					
					if (tableModel_opsInUse.getRowCount() > 0) {
						for (int j=tableModel_opsInUse.getRowCount();j>0;j--) {
							tableModel_opsInUse.removeRow(j-1);
						}
					}
					// A field set whose specs array is null leaves the table empty after the rows
					// are cleared.
					OperandDisplaySpecs[] specs = fs.getOperandDisplaySpecs();
					if (specs != null) {
						for (int i=0; i<specs.length;i++) {
							Object[] contents = {specs[i], null, null};
							tableModel_opsInUse.addRow(contents);
						}
					}
				}
			} //End if (!lsm.isSelectionEmpty())
		}
	} // End MyListDataListener

	/**
	 * Operand Specs Table for displaying the Operand Specifications for the Selected Field.</br>
	 * ----------
	 * Column 0: Operand
	 */
	private class OperandSpecsTable extends JTable implements TableCellRenderer, ActionListener {
		/**
		 * One label is reused for every cell, so each call must reset its text and colours.
		 */
		private JLabel label;
		private static final String SPACE = " ";
		private DefaultTableModel myTableModel = null;
		private final String str_operand 		= DesignerMsg.getMessage("dialog_editor_worklist_operandSpecs_name_txt");
		
		public OperandSpecsTable (DefaultTableModel tableModel) {
			super(tableModel);
			myTableModel = tableModel;
			showVerticalLines = false;
			showHorizontalLines = false;
	        getTableHeader().setReorderingAllowed(false);
	        setRowHeight(20);
	        Object[] colNames = {str_operand};
	        tableModel.setColumnIdentifiers(colNames);
	        getTableHeader().setDefaultRenderer(new HeaderCellRenderer());
	        setRowSelectionAllowed(true);
	        
			label = new JLabel();
			label.setHorizontalAlignment(label.LEFT);
			label.setOpaque(true);
			try {
				// Registering for Object makes this table render every column through
				// getTableCellRendererComponent.
				setDefaultRenderer(Class.forName("java.lang.Object"), this);
			} catch (ClassNotFoundException e) {}
		}// End constructor
			
		public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int col) {
			// The value is always read from column 0 of the dialog's model for this row, whatever
			// column is being painted.
			Object obj = tableModel_opsInUse.getValueAt(row, 0);
			if (obj instanceof OperandDisplaySpecs) {
				OperandDisplaySpecs specs = (OperandDisplaySpecs)obj;
				// Rendering marks each displayed spec read-only as a side effect on the shared
				// object.
				specs.isReadOnly = true;
				if (col == 0) {
					label.setHorizontalAlignment(label.LEADING);
					label.setText(SPACE + adapter.getOperandName(specs, false));
				} 
				
				if (isSelected) {
					String accessType = OperandDisplaySpecs.STR_TYPES[specs.getDisplayType()];
					label.setBackground(selectedBGColor);
					label.setForeground(Color.white);

				} else {
					label.setFont(plainFont);
					label.setForeground(Color.black);
					// Unselected rows alternate colours by index: row 0 is white, row 1 light
					// gray, row 2 white again.
					if (row%2 == 0) {
						label.setBackground(Color.white);
					} else {
						label.setBackground(LIGHTGRAY);
					}
				} // End if (isSelected) 
			} //End if (obj instanceof OperandDisplaySpecs)
			return label;
		}// End getTableCellRenderComponent

		public void actionPerformed(ActionEvent actionEvent) {	
		}
		
	}// End OperandSpecsTable


    /**
     * Renders field-set entries as their label padded with one space on each side, using the
     * dialog's selected colours.
     */
    class MyCellRenderer extends JLabel implements ListCellRenderer {
        public MyCellRenderer() {
            setOpaque(true);
        }
        public Component getListCellRendererComponent(JList list, 
        		Object value, 
				int row,
				boolean isSelected,
				boolean cellHasFocus)
        {
    		if (value instanceof FieldSet) {
    			FieldSet fs = (FieldSet)value;
                setText(" " + fs.getFieldSetLabel() + " ");
    		}
            if (isSelected) {
                setBackground(selectedBGColor);
                setForeground(Color.white);
            } else {
                setBackground(Color.white);
                setForeground(Color.black);
            }
            return this;
        }
    } // End MyCellRenderer

    /**
     * Refresh the FieldList with FieldSets 
     */
	public void reloadList(HashSet set_accessibleSpecs) {
		// The list is cleared and refilled in HashSet order, and then the delete button and hint
		// are toggled exactly as in the constructor.
		listModel_accessibleOps.removeAllElements();
		Iterator specsIter = set_accessibleSpecs.iterator();
		int i = 0;
		while (specsIter.hasNext()) {
			Object obj = specsIter.next();
			listModel_accessibleOps.add(i, obj);
			i++;
		}
		
        if (listModel_accessibleOps.size() > 0) {
        	btn_delete.setEnabled(true);
        	lbl_noItems.setVisible(false);
        } else {
        	btn_delete.setEnabled(false);
        	lbl_noItems.setVisible(true);
        }
	}
	
	
    /**
     * Create the Root pane for accepting the ENTER and ESCAPE keys.
     * <p>
     * Description: Override this so that we can add more bindings
     *
     * @return    An instance of <code>JRootPane</code>.
     */
    @Override
    protected JRootPane createRootPane() {
        // JDialog calls this while it is being constructed, so the key bindings exist before the
        // subclass constructor body runs.
        JRootPane rootPane = new JRootPane();

        // WHEN_IN_FOCUSED_WINDOW makes Escape and Enter fire whichever component inside the dialog
        // has focus.
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
                    put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                        "escPressed");
        rootPane.getActionMap().put("escPressed", new AbstractAction("escPressed") {
			public void actionPerformed(ActionEvent actionEvent) {
			    doEscapeKeyPressed();
			}
		});

        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
                            put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                                "enterPressed");
        rootPane.getActionMap().put("enterPressed", new AbstractAction("enterPressed") {
			public void actionPerformed(ActionEvent actionEvent) {
			    doEnterKeyPressed();
			}
		});
        return rootPane;
    }

    /**
	 * Pressing the Enter key will simulate when the OK Button is pressed.
	 */
	public void doEnterKeyPressed() { 
		// Uses the same command string as the OK button, so the adapter handles Enter exactly like
		// a click on OK.
		ActionEvent event = new ActionEvent(this, 0,"dialog.worklist.ok");	
		adapter.actionPerformed(event);
	}// End doEnterKeyPressed

	public void doEscapeKeyPressed() {
		// Sends the Cancel button's command, so Escape behaves like Cancel.
		ActionEvent event = new ActionEvent(this, 0,"dialog.worklist.cancel");
		adapter.actionPerformed(event);
	}

} // End SelectFieldSetDialog
