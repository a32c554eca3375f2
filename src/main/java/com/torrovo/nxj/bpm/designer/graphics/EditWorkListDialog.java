/*
 * Builds and runs a Swing dialog that edits one work item: free-text instructions,
 * delegation/transfer and notes checkboxes, an ordered one-column table of field sets, and a combo
 * that picks an operand as the process instance title. Each button press, table double-click and
 * Enter/Escape key becomes an action command sent to the EditWorkListDialogAdapter. The adapter
 * then calls the public methods here to add, remove, reorder, rename and read back field sets and
 * settings. The shared state is tableModel_opsInUse: the renderer, the title combo and every
 * getter read column 0 of its rows. After most table changes the title combo is rebuilt from the
 * field sets' operands, filtered by the "instanceTitleOperandType" configuration value.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.Designer;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.FieldSet;
import com.torrovo.nxj.bpm.designer.OperandDisplaySpecs;
import com.torrovo.nxj.bpm.designer.ProcessMediation;
import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.listeners.EditWorkListDialogAdapter;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerOperand;
import com.torrovo.nxj.bpm.designer.util.DesignerTextArea;
import com.torrovo.nxj.bpm.designer.util.HeaderCellRenderer;
import com.torrovo.nxj.bpm.engine.BPMObjectId;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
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
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * The Enter and Escape hooks come from EnterEscapeListeningDialog and are bound in createRootPane.
 * The mouse methods only take effect on the operand table, which is the one component that
 * registers this dialog as a listener.
 */
public class EditWorkListDialog extends JDialog implements EnterEscapeListeningDialog, MouseListener {
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	
	private JScrollPane scrollPane_operandsInUse = new JScrollPane();

	private JLabel lbl_instructions = new JLabel();
	private JPanel pane_addControl = new JPanel();
	private JButton btn_remove = new JButton();
	private JPanel pane_extra = new JPanel();
	private DesignerTextArea textArea_instructions;

	private JButton btn_moveUp;
	private JButton btn_moveDown;
	private JButton btn_cancel;
	private JPanel pane_instanceName;
	private JPanel pane_groupOne;
	
	/**
	 * Static, so one selection colour is shared by OperandSpecsTable and MyCellListRenderer in
	 * every open dialog; changing it restyles both.
	 */
	protected static Color selectedBGColor = new Color(0,64,128);
	protected static Color selectedFGColor = Color.white;
	protected static Color LABEL_BG = new Color(25, 125, 179);
	private final Color LIGHTGRAY = new Color(240,240,240);
	
	private Font boldFont = new Font("Dialog", Font.BOLD, 11);
	private Font plainFont = new Font("Dialog", Font.PLAIN, 11);
	/**
	 * Sentinel combo entry meaning "no instance title operand". It is matched by string equality
	 * in setInstanceNameOperand, addInstanceNameOperands and refreshInstanceNameList, so its text
	 * must stay identical in all of them.
	 */
	public static final String STR_NONE = "-- none --" ;

	private JButton btn_createNewOperand = null;
	private DefaultListModel listModel_accessibleOps = new DefaultListModel();
	private EditWorkListDialogAdapter adapter = null;
	private JTable table_opsInUse = null;
	/**
	 * Single-column model whose column 0 holds the row object, normally a FieldSet. The column
	 * count is set in the OperandSpecsTable constructor before any row is added, so
	 * DefaultTableModel cuts each three-slot row array down to that one column.
	 */
	private DefaultTableModel tableModel_opsInUse = new DefaultTableModel();

	/**
	 * Holds only Strings: operand label paths with "/" shown as " : ", plus STR_NONE.
	 * getInstanceNameOperand casts the selection to String on that basis.
	 */
	private JComboBox combo_instanceNameOperand;
	
	private JCheckBox check_allowDelegation;
	private JCheckBox check_allowTransfer;
	private JPanel pane_delegation;
	
	private JCheckBox check_showPublicNotes;
	private JCheckBox check_allowUserAddNotes;
	private JPanel pane_notes;

	private JButton btn_addOp;
	private JButton btn_editOp;
	private JButton btn_removeAllOp;
	private JButton btn_addFields;
	private JButton btn_newFields;
	
	private JPanel jPanelDelegation;
	private JPanel jPanelNotes;
	
	public EditWorkListDialog(Frame frame, 
							  String title, 
							  boolean modal, 
							  EditWorkListDialogAdapter adapter){
		// The adapter is stored before initComponents because every button built there registers
		// it as its ActionListener.
		super(frame, title, modal);
		try{
			this.adapter = adapter;
			initComponents();
			
			// pack() realises the layout first, then setSize replaces the packed size with a fixed
			// 700x600. The location centres that size, e.g. a 1920x1080 screen gives
			// ((1920-700)/2, (1080-600)/2) = (610, 240).
			pack();
			Dimension dialogSize = new Dimension(700,600);
			setSize(dialogSize);
			setResizable(true);
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			setLocation((screenSize.width-dialogSize.width)/2,
						(screenSize.height-dialogSize.height)/2);
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Builds three stacked areas. The north area holds instructions and delegation, the centre
	 * holds the field-set table and its edit buttons, and the south holds notes, the instance-name
	 * slot and OK/Cancel. Every control is created before the final calls that enable buttons and
	 * fill the combo, because those calls touch all of them.
	 */
	private void initComponents(){
		getContentPane().setLayout(new BorderLayout(4,4));
		((JPanel)getContentPane()).setBorder(BorderFactory.createEmptyBorder(10,5,10,5));
		
		Insets btn_insets = new Insets(2,2,2,2);
		
		//------------
		//NORTH PANE
		//------------
		JPanel pane_Northern = new JPanel(new BorderLayout(4,4));

		//----
		//PANE_INSTRUCTIONS
		//----
		JPanel pane_instructions = new JPanel(new BorderLayout(4,4));
		String instructions_title = DesignerMsg.getMessage("dialog_workItem_label_instructions_txt");
		pane_instructions.setBorder(BorderFactory.createTitledBorder(BorderFactory.createMatteBorder(1,1,1,1, Color.gray), instructions_title));
		pane_instructions.setPreferredSize(new Dimension(300,100));
		
			//DISPLAY std Instructions
			lbl_instructions = new JLabel(DesignerMsg.getMessage("dialog_workItem_label_instructions_display_txt"));
			lbl_instructions.setOpaque(true);
			lbl_instructions.setHorizontalAlignment(JLabel.LEFT);
			lbl_instructions.setPreferredSize(new Dimension(180,20));
			pane_instructions.add(lbl_instructions, BorderLayout.NORTH);
			
			//SCROll TEXT AREA
			textArea_instructions = new DesignerTextArea();
			textArea_instructions.setAutoscrolls(true);
			textArea_instructions.setLineWrap(true);
			textArea_instructions.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
			textArea_instructions.setFont(plainFont);
			
			JScrollPane scroll_instructions = new JScrollPane(textArea_instructions,
																							  JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
																							  JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scroll_instructions.scrollRectToVisible(new Rectangle());
			pane_instructions.add(scroll_instructions, BorderLayout.CENTER);
		
		//add pane instructions to pane_Northern
		pane_Northern.add(pane_instructions, BorderLayout.NORTH);
		
		// The delegation panel sits under the instructions; setPanelDelegation can hide it later
		// without rebuilding the layout.
		jPanelDelegation = createDelegatePanel();
		jPanelDelegation.setVisible(true);
		pane_Northern.add(jPanelDelegation, BorderLayout.CENTER);
		
		getContentPane().add(pane_Northern, BorderLayout.NORTH);
		
		//------------
		//CENTER PANE
		//------------
		JPanel pane_operandSpecs = new JPanel(new BorderLayout(4,4));
		String title = DesignerMsg.getMessage("dialog_workItem_title_txt");
		pane_operandSpecs.setBorder(BorderFactory.createTitledBorder(BorderFactory.createMatteBorder(1,1,1,1, Color.gray), title));
		getContentPane().add(pane_operandSpecs, BorderLayout.CENTER);
		
		Dimension btn_sizeWider = new Dimension(80,24);
		Dimension buttonSize = new Dimension(60, 24);
		
		// DISPLAY the STD HEADER
		lbl_instructions = new JLabel(ResourceLoader.getMessage("dialog_workItem_label_fieldset_display_txt", "Field Sets to include in this Work Item."));
		lbl_instructions.setOpaque(true);
		lbl_instructions.setHorizontalAlignment(JLabel.LEFT);
		lbl_instructions.setPreferredSize(new Dimension(180,20));
		pane_operandSpecs.add(lbl_instructions, BorderLayout.NORTH);

		// The table renders through itself, and this dialog listens for double clicks on it so
		// they act like the Edit button.
		table_opsInUse = new OperandSpecsTable(tableModel_opsInUse);
		table_opsInUse.setIntercellSpacing(new Dimension(0,0));
		table_opsInUse.addMouseListener(this);

		//----
		//Scroll Pane
		//----
		scrollPane_operandsInUse = new JScrollPane(table_opsInUse);
		scrollPane_operandsInUse.setBackground(Color.white);
		scrollPane_operandsInUse.setOpaque(false);
		// The viewport is painted white so the empty area under the last row matches the
		// unselected even-row colour.
		scrollPane_operandsInUse.getViewport().setBackground(Color.white);
		scrollPane_operandsInUse.setOpaque(true);
		pane_operandSpecs.add(scrollPane_operandsInUse, BorderLayout.CENTER);
		
		//----
		//Control Pane
		//----
		JPanel pane_editList = new JPanel();

		pane_editList.setPreferredSize(new Dimension(180,30));
		pane_editList.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		pane_editList.setLayout(new FlowLayout(FlowLayout.LEFT, 4,2));
		pane_operandSpecs.add(pane_editList, BorderLayout.SOUTH);
		
		//----
		//ADD BUTTON
		//----
				btn_newFields = new JButton(ResourceLoader.getMessage("dialog_workItem_btn_newField_txt", "New"));
				btn_newFields.setPreferredSize(btn_sizeWider);
				btn_newFields.setMargin(btn_insets);
				btn_newFields.setActionCommand("newFields");
				btn_newFields.addActionListener(adapter);
				pane_editList.add(btn_newFields);		
		
				btn_addFields = new JButton(ResourceLoader.getMessage("dialog_workItem_btn_addField_txt", "Add..."));
				btn_addFields.setPreferredSize(btn_sizeWider);
				btn_addFields.setMargin(btn_insets);
				btn_addFields.setActionCommand("addField");
				btn_addFields.addActionListener(adapter);
				pane_editList.add(btn_addFields);		
		
		//EDIT Btn
		btn_editOp = new JButton(DesignerMsg.getMessage("dialog_workItem_btn_edit_txt"));
		btn_editOp.setPreferredSize(buttonSize);
		btn_editOp.setMargin(btn_insets);
		btn_editOp.setActionCommand("edit");
		btn_editOp.addActionListener(adapter);
		pane_editList.add(btn_editOp);

		//----
		// REMOVE BUTTON
		//----
		btn_remove = new JButton(DesignerMsg.getMessage("dialog_workItem_btn_remove_txt"));
		btn_remove.setPreferredSize(buttonSize);
		btn_remove.setMargin(btn_insets);
		btn_remove.setActionCommand("remove");
				
		btn_remove.addActionListener(adapter);
		pane_editList.add(btn_remove);
		
		//----
		//MOVE UP BTN
		//----
		btn_moveUp = new JButton(DesignerMsg.getMessage("dialog_workItem_btn_moveUp_txt"));
		btn_moveUp.setPreferredSize(btn_sizeWider);
		btn_moveUp.setMargin(btn_insets);
		btn_moveUp.setActionCommand("moveUp");
		btn_moveUp.addActionListener(adapter);
		pane_editList.add(btn_moveUp);
		//MOVE DOWN BTN
		btn_moveDown = new JButton(DesignerMsg.getMessage("dialog_workItem_btn_moveDown_txt"));
		btn_moveDown.setPreferredSize(btn_sizeWider);
		btn_moveDown.setMargin(btn_insets);
		btn_moveDown.setActionCommand("moveDown");
		btn_moveDown.addActionListener(adapter);
		pane_editList.add(btn_moveDown);
		
		//REMOVE ALL BTN
		btn_removeAllOp = new JButton(DesignerMsg.getMessage("dialog_workItem_btn_removeAll_txt"));
		btn_removeAllOp.setPreferredSize(btn_sizeWider);
		btn_removeAllOp.setMargin(btn_insets);
		btn_removeAllOp.setActionCommand("removeAllOp");
		btn_removeAllOp.addActionListener(adapter);
		pane_editList.add(btn_removeAllOp);		
				
		//------------
		//SOUTH PANE
		//------------
		JPanel pane_Southern = new JPanel(new BorderLayout(4,4));
		getContentPane().add(pane_Southern, BorderLayout.SOUTH);
		
		// setPanelNotes can hide the notes panel later; it starts visible.
		jPanelNotes = createNotesPanel();
		jPanelNotes.setVisible(true);
		pane_Southern.add(jPanelNotes, BorderLayout.NORTH);
		
		// pane_groupOne gets OK/Cancel in its SOUTH slot now. The instance-name panel is added to
		// its NORTH slot only when setVisibleInstanceNamePanel is called.
		pane_groupOne = new JPanel(new BorderLayout(0,0));
		
		//Create InstanceName panel
		createInstanceNamePanel();		

		//----
		//Group OK and Cancel btns
		//----
		JPanel pane_okCancel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 1));
		pane_okCancel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1,1,1,1, Color.lightGray), BorderFactory.createEmptyBorder(1, 1, 1, 1)));
		pane_groupOne.add(pane_okCancel, BorderLayout.SOUTH); 
		pane_Southern.add(pane_groupOne, BorderLayout.CENTER);

		//----
		//OK Btn
		//----
		JButton btn_ok = new JButton(DesignerMsg.getMessage("dialog_workItem_btn_ok_txt"));
		btn_ok.setPreferredSize(new Dimension(80,24));
		btn_ok.setMargin(btn_insets);
		btn_ok.setActionCommand("dialog.worklist.ok");
		btn_ok.addActionListener(adapter);
		pane_okCancel.add(btn_ok);

		//----
		//Cancel Btn
		//----
		btn_cancel = new JButton(DesignerMsg.getMessage("dialog_workItem_btn_cancel_txt"));
		btn_cancel.setPreferredSize(new Dimension(80,24));
		btn_cancel.setMargin(btn_insets);
		btn_cancel.setActionCommand("dialog.worklist.cancel");
		btn_cancel.addActionListener(adapter);
		pane_okCancel.add(btn_cancel);
		// The table is empty at this point, so the edit, remove, move and remove-all buttons and
		// the combo start disabled. The first add enables them.
		deletionAllowed = false;
		setEnabledChosenOpsButtons(false);
		// Makes OK the root pane's default button, so Enter can trigger it through Swing's
		// default-button handling as well as through the key binding in createRootPane.
		getRootPane().setDefaultButton(btn_ok);
		refreshInstanceNameList();
	}
	
	//--------------------------------------------------------------------
	//--------------------------------------------------------------------
	//--------------------------------------------------------------------
	//-- Operand List Data Methods
	//--------------------------------------------------------------------
	//--------------------------------------------------------------------
	//--------------------------------------------------------------------
	private boolean deletionAllowed = false;
	
	/**
	 * Merges incoming FieldSets into the table by label and skips non-FieldSet entries. A label
	 * already in the table updates that row in place through copy(); a new label is appended. It
	 * then selects the first row, rebuilds the title combo and, on the first successful add,
	 * enables the edit buttons.
	 */
	public void addToChosenOperands(Vector vSpecs){
		
		for (int i = 0; i < vSpecs.size(); i++){
			Object obj = vSpecs.get(i);
			if (obj instanceof FieldSet){
				FieldSet fs = (FieldSet) obj;
				boolean found = false;
				
				// Check if it exists in the tableModel
				int iRowCount = tableModel_opsInUse.getRowCount();
				for (int j = 0; j < iRowCount; j++){
					Object obj2 = tableModel_opsInUse.getValueAt(j, 0);
					if (obj2 instanceof FieldSet){
						FieldSet fs2 = (FieldSet) obj2;
						// Labels act as the table's unique key: at most one row per label, and the
						// first matching row wins.
						if (fs.getFieldSetLabel().equals(fs2.getFieldSetLabel())){
							//copy values
							found = true;
							fs2.copy(fs);
							
							break;
						}
					}
				}
				
				// If not found, add into tableModel
				if (!found){
					// New rows get a 1-based order, e.g. three existing rows give order 4.
					// getListOfOperandSpecs later rewrites orders to 0-based row positions.
					fs.setOrder(tableModel_opsInUse.getRowCount()+1);
					//Add as potential instance title, if it's the root process
					if (adapter.getIsRootProcess()){
						addInstanceNameOperands(fs);
					}
					Object[] contents = new Object[] {fs, null, null};
					tableModel_opsInUse.addRow(contents);
				}
			}
		}
		table_opsInUse.setRowSelectionInterval(0, 0);
		refreshInstanceNameList();
		// deletionAllowed records whether the edit buttons are currently enabled, so the enabling
		// and refreshing run only on the empty-to-non-empty transition.
		if (!this.deletionAllowed){
			setEnabledChosenOpsButtons(true);
			this.deletionAllowed = true;
		}
	}
	
	/**
	 * Appends every map value as a new row in the map's iteration order, with no label check and
	 * no type check. Rows that are not FieldSets still count for enabling the buttons but add
	 * nothing to the title combo.
	 */
	public void addToChosenOperands(Map specsMap){
		Iterator iter = specsMap.values().iterator();
		while(iter.hasNext()){
			Object[] contents = new Object[] {iter.next(), null, null};
			tableModel_opsInUse.addRow(contents);
		}

		// The first row is selected only when this call flips the buttons from disabled to
		// enabled; an existing selection is otherwise left as it was.
		if (!this.deletionAllowed && tableModel_opsInUse.getRowCount() > 0){
			setEnabledChosenOpsButtons(true);
			this.deletionAllowed = true;
			table_opsInUse.setRowSelectionInterval(0, 0);
		}
		
		
		if (this.combo_instanceNameOperand.isVisible()){
				refreshInstanceNameList();
		}
	}
	
	/**
	 * Removes every selected row, moves the selection to a nearby surviving row, and disables the
	 * edit buttons once the table is empty. With no rows selected it does nothing at all.
	 */
	public void removeAllSelectedUsedOps(){
		int[] indices = table_opsInUse.getSelectedRows();
		OperandDisplaySpecs specs = null;
		Object oinstanceTitle = null;
		String operandNameToRemove = null;
		
		if (indices.length > 0){
			specs = null;
			oinstanceTitle = this.getInstanceNameOperand();
			operandNameToRemove = null;
			for(int i = 0; i < indices.length; i++){
				Object obj = tableModel_opsInUse.getValueAt(indices[i], 0);
			}
			
			// Rows are removed from the highest index down, so the lower indices still to be
			// removed keep pointing at the same rows.
			for (int i = indices.length -1; i > -1; i--){
				if (indices[i] > -1){
					tableModel_opsInUse.removeRow(indices[i]);
				}
			}
				
			// The new selection is the row just above the first removed one. For example,
			// selecting rows 2 and 3 of five leaves three rows with row 1 selected; removing a
			// selection that starts at row 0 selects the new row 0 if any row remains.
			int index = indices[0];
			if (index > 0){ 
				index--;
			}
			else if (tableModel_opsInUse.getRowCount() > 0){
				index = 0;
			}
			else{
				index = -1;
			}
			
			if (index > -1 ){
				table_opsInUse.setRowSelectionInterval(index, index);
			} 
			
			// Resetting deletionAllowed lets the next add enable the buttons again.
			if (tableModel_opsInUse.getRowCount() == 0){
				deletionAllowed = false;
				setEnabledChosenOpsButtons(false);
			}	
			
			if (this.combo_instanceNameOperand.isVisible()){
						refreshInstanceNameList();

			}
		}
	}
	
	/**
	 * Selects the full range 0..rowCount-1 and reuses the selection-based removal above, so the
	 * whole table is cleared along with the button and combo updates.
	 */
	public void removeAllSelectedUsedOps(boolean emptyTheList){
		int rowCount = tableModel_opsInUse.getRowCount()-1;
		table_opsInUse.setRowSelectionInterval(0, rowCount == -1 ? 0 : rowCount);
		removeAllSelectedUsedOps();
	}
	
	/**
	 * Toggles the buttons that act on existing rows, plus the title combo, as one group. The Add
	 * and New buttons are not part of it, so they stay usable on an empty table.
	 */
	private void setEnabledChosenOpsButtons(boolean enabled){
		btn_remove.setEnabled(enabled);
		btn_removeAllOp.setEnabled(enabled);
		btn_editOp.setEnabled(enabled);
		btn_moveUp.setEnabled(enabled);
		btn_moveDown.setEnabled(enabled);

		// The combo is rebuilt whenever it is visible, so its entries track the table after each
		// enable or disable.
		combo_instanceNameOperand.setEnabled(enabled);
		if (this.combo_instanceNameOperand.isVisible()){
						refreshInstanceNameList();
		}
	}
	
	/**
	 * Moves the selected rows one position up or down as a single block and keeps them selected.
	 * Selected rows that were apart end up next to each other.
	 */
	public void moveSelection(boolean moveUp){
			Vector vSelected = new Vector();

			//Now move
			int[] indices = table_opsInUse.getSelectedRows();
			if (indices.length > 0){
				//store
				for (int i = indices.length -1; i > -1; i--){
					vSelected.add(tableModel_opsInUse.getValueAt(indices[i], 0));
					tableModel_opsInUse.removeRow(indices[i]);
				}
				
				// The index is computed after removal. Example with five rows, rows 2–3 selected
				// and moving down: three rows remain, 2 < 3 so the index becomes 3 and the block
				// lands at rows 3–4. At the top (index 0 moving up) or the bottom, the block goes
				// back where it was.
				int insertIndex = indices[0];
				if (!moveUp && insertIndex < tableModel_opsInUse.getRowCount()){
					insertIndex++;
				}
				else if(moveUp && insertIndex > 0){
					insertIndex--;
				}
				
				//replace
				for(int i = 0; i < vSelected.size(); i++){
					Object[] contents = new Object[] {vSelected.get(i), null, null};
					tableModel_opsInUse.insertRow(insertIndex, contents);
				}
				
				table_opsInUse.setRowSelectionInterval(insertIndex, insertIndex + vSelected.size() -1);
				vSelected = null;
			}
	}

	
	/**
	 * Returns the column-0 object of the first selected row, or null when nothing is selected.
	 * Column reordering is disabled, so view and model columns line up.
	 */
	public Object getDisplaySpecsForEdit(){
		int index = table_opsInUse.getSelectedRow();
		if (index == -1){
			return null;
		}
		
		return table_opsInUse.getValueAt(index, 0);
	}
		
	/**
	 * Returns the raw text area content, including line breaks the user typed; wrapping is
	 * display-only.
	 */
	public String getInstructions(){
		return textArea_instructions.getText();
	}
	
	/**
	 * Collects the table rows into an unordered HashSet. Table position survives only through
	 * setOrder, which stamps each row with its 0-based index, so rows [A,B,C] leave with orders 0,
	 * 1 and 2.
	 */
	public HashSet getListOfOperandSpecs(){
		HashSet hashSet = new HashSet();

		OperandDisplaySpecs specs = null;
		FieldSet fieldSet = null;
		for (int i = 0; i < tableModel_opsInUse.getRowCount(); i++){
			if (tableModel_opsInUse.getValueAt(i, 0) instanceof OperandDisplaySpecs){
				specs = (OperandDisplaySpecs) tableModel_opsInUse.getValueAt(i, 0);
				specs.setOrder(i);
				hashSet.add(specs);
			}
			else if (tableModel_opsInUse.getValueAt(i,0) instanceof FieldSet){
				fieldSet = (FieldSet) tableModel_opsInUse.getValueAt(i, 0);
				fieldSet.setOrder(i);
				hashSet.add(fieldSet);
			}
		}
		return hashSet;
	}
	
	// check if a fully qualified operandname is contained in the operandSpecs
	public OperandDisplaySpecs isContainedInOperandSpecs(String operandName){
		// Looks inside the FieldSet rows, in table order, for an operand whose name from
		// adapter.getOperandName(specs, false) exactly equals operandName. It returns the first
		// match, or null if there is none. OperandDisplaySpecs rows that sit directly in the table
		// are not searched.
		OperandDisplaySpecs specs = null; 
		for (int i = 0; i < tableModel_opsInUse.getRowCount(); i++){
			Object obj = tableModel_opsInUse.getValueAt(i, 0);
			if (obj instanceof FieldSet){
				FieldSet fs = (FieldSet) obj;
				
				OperandDisplaySpecs[] ods = fs.getOperandDisplaySpecs();
				if (ods != null){
					
					for (int j = 0; j < ods.length; j++){
						specs = ods[j];
						if (adapter.getOperandName(specs, false).compareTo(operandName) == 0){
							return specs;
						}
					}
				}
			} 
		}
		return null;

	}
	
	
	//------------------------------------------------------
	//------------------------------------------------------
	//-- Operand List Action Events (non-edit dialog)
	//------------------------------------------------------
	//------------------------------------------------------
	public void doEnterKeyPressed(){
		// Enter sends the same "dialog.worklist.ok" command as the OK button, unless the Cancel
		// button reports itself as selected.
		if (!btn_cancel.isSelected()){
			ActionEvent event = new ActionEvent(this, 0, "dialog.worklist.ok");
			adapter.actionPerformed(event);
		}
	}
	/**
	 * Escape always sends the Cancel command, so closing by keyboard follows the same adapter path
	 * as clicking Cancel.
	 */
	public void doEscapeKeyPressed(){
		ActionEvent event = new ActionEvent(this, 0, "dialog.worklist.cancel");
		adapter.actionPerformed(event);
	}
	
	//----------
	//INTERFACING WITH THE KEYBOARD
	//----------
	protected JRootPane createRootPane(){

		// JDialog calls createRootPane while its own constructor runs, before this class's fields
		// are set. The actions below therefore only call methods when a key is pressed and do not
		// read fields here.
		JRootPane rootPane = new JRootPane();
		// WHEN_IN_FOCUSED_WINDOW makes the key work wherever focus is inside the dialog, including
		// the text area and the table.
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escPressed");
		rootPane.getActionMap().put("escPressed", new AbstractAction("escPressed") {
			public void actionPerformed(ActionEvent ae) {
				doEscapeKeyPressed();
			}  
		}); 

		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enterPressed");
		rootPane.getActionMap().put("enterPressed", new AbstractAction("enterPressed") {
			public void actionPerformed(ActionEvent ae) {
				doEnterKeyPressed();
			}  
		});

		return rootPane;
	}  
	
	//--------------------------------------------------------
	//--------------------------------------------------------
	//-- mouse listener methods for operand list, 
	//--------------------------------------------------------
	//--------------------------------------------------------
	public void mouseClicked(MouseEvent e){}
	public void mousePressed(MouseEvent e){}
	/**
	 * A double click released on the table sends "edit" to the adapter, which then usually reads
	 * the row through getDisplaySpecsForEdit. Other click counts are ignored.
	 */
	public void mouseReleased(MouseEvent e){
		Object source = (Object) e.getComponent();
		if (e.getClickCount() == 2){
			if (source.equals(table_opsInUse)){
				adapter.actionPerformed(new ActionEvent(source, 0, "edit"));
			}
		}
	}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}
			
	//--------------------------------------------------------
	//--------------------------------------------------------
	//-- TABLE OF ACTIVITIES
	//--------------------------------------------------------
	//--------------------------------------------------------
	private class OperandSpecsTable extends JTable implements TableCellRenderer, ActionListener{
		/**
		 * One label is reused for every cell. Each call must therefore set text, colours and font
		 * again, or the last painted row's values carry over.
		 */
		private JLabel label;
		private static final String SPACE = " ";
		private DefaultTableModel myTableModel = null;
		
		public OperandSpecsTable(DefaultTableModel tableModel){
			super(tableModel);
			myTableModel = tableModel;
			// These protected JTable fields are set directly to hide the grid;
			// setIntercellSpacing(0,0) in initComponents closes the gaps as well.
			showVerticalLines = false;
			showHorizontalLines = false;
			getTableHeader().setReorderingAllowed(false);
			setRowHeight(20);
			
			Object[] colNames = new Object[] {DesignerMsg.getMessage("dialog_workItem_label_fieldset_txt")};
			tableModel.setColumnIdentifiers(colNames);
			
			getTableHeader().setDefaultRenderer(new HeaderCellRenderer());
			setRowSelectionAllowed(true);
			label = new JLabel();
			label.setHorizontalAlignment(SwingConstants.LEFT);
			label.setOpaque(true);
			try{
				// DefaultTableModel reports Object for every column class, so registering for
				// Object makes this table its own renderer for all cells.
				setDefaultRenderer(Class.forName("java.lang.Object"), this);
			}
			catch(ClassNotFoundException cnfEx){}
		}

		/**
		 * Cells are never edited in place; changes go through the adapter's edit flow and then
		 * back in via renameFieldSet or overwriteFieldSet.
		 */
		public boolean isCellEditable(int row, int col){
			return false;
		}
	
		public Component getTableCellRendererComponent(JTable table, Object object, boolean isSelected, boolean hasFocus, int row, int col){
			// The value is read from the outer dialog's model at column 0, whatever column is
			// painted; the table has only that one column.
			Object obj = tableModel_opsInUse.getValueAt(row,0);
			if (obj instanceof FieldSet){
				FieldSet specs = (FieldSet) obj;
			
				if (col == 0){
					label.setHorizontalAlignment(SwingConstants.LEADING);
					label.setText(SPACE + specs.getFieldSetLabel());
				}

				if (isSelected){
					label.setBackground(EditWorkListDialog.selectedBGColor);
					label.setForeground(Color.white);
				}
				else{
					label.setFont(plainFont);
					label.setForeground(Color.black);	
					// Unselected rows alternate: even rows white, odd rows light gray. For
					// example, row 3 is painted with LIGHTGRAY.
					if (row % 2 == 0){
						label.setBackground(Color.white);
					}
					else{
						label.setBackground(LIGHTGRAY);
					}
				}
			}
			return label;
		}
		public void actionPerformed(ActionEvent actionEvent){}
	}
	
	/**
	 * Read-only mode only turns off the Add button; the other controls keep their current state.
	 */
	public void gotoReadOnlyMode(boolean readOnly){
		btn_addFields.setEnabled(!readOnly);
	}
	
//-------------------------------------------------
//-------------------------------------------------
//-- Create Process Instance setting
//-------------------------------------------------
//-------------------------------------------------
	private void createInstanceNamePanel(){
		// Lays out one row: the label at natural width, the combo spanning three cells, and a
		// filler panel.
		pane_instanceName = new JPanel();
		final GridBagLayout gbl = new GridBagLayout();
		pane_instanceName.setLayout( gbl );

		final GridBagConstraints gbc = new GridBagConstraints();
		JComponent component = null;
		
		//----
		//-- Instance Name	
		//----
		String title = DesignerMsg.getMessage("forms_startForm_label_txt");
		component = new JLabel(title);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		// RELATIVE for both gridx and gridy places each component just right of the previous one
		// on the same row.
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.insets = new Insets( 4, 5, 4, 2);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.weightx = 0d;
		gbc.weighty = 0d;
		this.pane_instanceName.add( component );
		// Constraints are set after add(); GridBagLayout reads them on the next layout pass, and
		// the shared gbc is copied on each call, so later edits to gbc don't affect this
		// component.
		gbl.setConstraints( component, gbc );

		//----
		//-- Combo Box for list of operands
		//----
		component = combo_instanceNameOperand = new JComboBox();
		combo_instanceNameOperand.setModel(new DefaultComboBoxModel());
		gbc.gridwidth = 3;
		gbc.insets = new Insets( 4, 2, 4, 2);
		// Only the combo has a horizontal weight, so it takes all extra width when the dialog is
		// resized.
		gbc.weightx = 1d;
		this.pane_instanceName.add( component );
		gbl.setConstraints( component, gbc );
		
		//----
		//-- Empty filler pane
		//----
		component = new JPanel();
		// The filler spans one cell with weight 1, inherited from the combo's settings, so it
		// shares the extra width with the combo.
		gbc.gridwidth = 1;
		gbc.insets = new Insets( 4, 2, 4, 0);
		this.pane_instanceName.add( component );
		gbl.setConstraints( component, gbc );
	}
	
	/**
	 * Copies the candidate set into an array, attaches the instance-name panel to pane_groupOne's
	 * NORTH slot and shows or hides it. It then loads the candidates and rebuilds the combo from
	 * the table rows.
	 */
	public void setVisibleInstanceNamePanel(boolean show, HashSet possibleOperands){
		// Loop through the data to populate possibleOperands
		Object[] array_possibleInstanceNames = new Object[possibleOperands.size()];
		Iterator iter = possibleOperands.iterator();
		int i = 0;
		while(iter.hasNext()){
			array_possibleInstanceNames[i++] = iter.next();
		}
		
		// BorderLayout keeps one component per slot, so calling this again replaces the panel in
		// NORTH rather than stacking copies.
		pane_groupOne.add(pane_instanceName, BorderLayout.NORTH);
		pane_instanceName.setVisible(show);
		setInstanceNameOperands(array_possibleInstanceNames);
		// refreshInstanceNameList clears the combo and refills it from the table rows, keeping the
		// current selection if that entry survives the rebuild.
		refreshInstanceNameList();
	}

	/**
	 * Returns the selected entry: a " : "-joined label path, STR_NONE, or null when the combo has
	 * no selection.
	 */
	public String getInstanceNameOperand(){
		return (String) combo_instanceNameOperand.getSelectedItem();
	}

	public void setInstanceNameOperand(String operandLabelPath){
		// STR_NONE is selected directly, without conversion or lookup.
		if (operandLabelPath.compareTo(STR_NONE) == 0){
			combo_instanceNameOperand.setSelectedItem(STR_NONE);
		}
		else{
			// Stored paths use "/" but combo entries use " : ", e.g. "Order/Customer" becomes
			// "Order : Customer" before the lookup.
			operandLabelPath =  operandLabelPath.replaceAll("/", " : ");
			int index = ((DefaultComboBoxModel)combo_instanceNameOperand.getModel()).getIndexOf(operandLabelPath);
			// An unknown path is logged as an error and the first combo entry is selected instead.
			if (index == -1){		
				String errorMsg = DesignerMsg.getMessage("NoOperandForCreatingInstance_fmt", new Object[] {operandLabelPath});
				Designer.logger.error(errorMsg);
				index = 0;
			}
			// On an empty combo, setSelectedItem(STR_NONE) is used because setSelectedIndex(0)
			// needs at least one item.
			if (combo_instanceNameOperand.getItemCount() > 0){
				combo_instanceNameOperand.setSelectedIndex(index);
			}
			else{
				combo_instanceNameOperand.setSelectedItem(STR_NONE);
			}
		}
	}
	
	private void setInstanceNameOperands(Object[] array_operandNames){

		// With no candidates the combo gets only STR_NONE and is disabled, and no action listener
		// is attached.
		if (array_operandNames.length == 0){
			combo_instanceNameOperand.addItem(STR_NONE);
			combo_instanceNameOperand.setSelectedItem(STR_NONE);
			combo_instanceNameOperand.setEnabled(false);
			return;
		}
		else{
			combo_instanceNameOperand.addItem(STR_NONE);
			String operandName = null;
	        TreeMap sortedMap = new TreeMap();

	        String allowedDataType = null;		
			// A missing configuration value means "ANY", compared case-insensitively. Any other
			// value must equal the operand's data type exactly, case included.
			allowedDataType = Utils.getConfig("instanceTitleOperandType");
			allowedDataType = allowedDataType == null ? "ANY" : allowedDataType;
			boolean titleIsOfAnyType = allowedDataType.compareToIgnoreCase("ANY") == 0;	
				
			// Loop through the data found in array_operandNames
			for (int i = 0; i < array_operandNames.length; i++){
				if (array_operandNames[i] instanceof FieldSet){
					FieldSet fs = (FieldSet) array_operandNames[i];
					
					OperandDisplaySpecs[] ods = fs.getOperandDisplaySpecs();
					if (ods != null){
						for (int j = 0; j < ods.length; j++){
							operandName = adapter.getOperandName(ods[j], false);
							
							// Get the label path and replace the file separator with :
							OperandDisplaySpecs odsItem = ods[j];
							// The displayed entry is the operand's label path with " : "
							// separators. The operand name only gates inclusion: entries whose
							// name is null are skipped.
							String operandLabelPath = ProcessMediation.getLabelPath(odsItem.getOperandId(), adapter.getProcessMediationMap()).getPath();
							operandLabelPath = operandLabelPath.replaceAll("/", " : ");
	
							if (operandName != null){
								// With a data-type filter, operands that cannot be resolved in the
								// process mediation map, or whose type differs, are left out.
								if (!titleIsOfAnyType){
									// Check for datatype
									BPMObjectId operandId = ods[j].getOperandId();
									DesignerOperand operand = ((DesignerOperand)operandId.dereference(DesignerOperand.class, adapter.getProcessMediationMap()));
									if (operand != null && operand.getDataType().compareTo(allowedDataType) == 0){
										// Keyed by label path, the TreeMap drops duplicate paths
										// and yields them in ascending string order.
										sortedMap.put(operandLabelPath, operandLabelPath);
									}
								}
								else{
									sortedMap.put(operandLabelPath, operandLabelPath);
								}
							}
						}
					}
				}
			}
			
			// Loop through sortedMap and add to cbox
			Iterator iter = sortedMap.values().iterator();
	        // The sorted paths follow STR_NONE, which was added first.
	        while (iter.hasNext()){
				operandName = (String) iter.next();
				combo_instanceNameOperand.addItem(operandName);
	        }

			// Get default title
			String defaultInstanceTitle = Utils.getConfig("operand.defaultInstanceTitle");
			defaultInstanceTitle = defaultInstanceTitle == null ? "Process Title" : defaultInstanceTitle;
			
			// Set the -- none -- as the current value
			setInstanceNameOperand(STR_NONE);
			// The listener is added after the initial selection, so filling and selecting above
			// fire no "instanceNameChanged" command. Later user picks do.
			combo_instanceNameOperand.addActionListener(adapter);
			combo_instanceNameOperand.setActionCommand("instanceNameChanged");
		}
	}
	
	/**
	 * Appends title candidates for one object, either a single OperandDisplaySpecs or a FieldSet.
	 * The new entries are not checked against items already in the combo, and STR_NONE is added
	 * afterwards if it is missing.
	 */
	private void addInstanceNameOperands(Object array_operandNames){
		String operandName = null;
        TreeMap sortedMap = new TreeMap();

        String allowedDataType = null;		
		allowedDataType = Utils.getConfig("instanceTitleOperandType");
		allowedDataType = allowedDataType == null ? "ANY" : allowedDataType;
		boolean titleIsOfAnyType = allowedDataType.compareToIgnoreCase("ANY") == 0;	
			
		// Loop through the data found in array_operandNames
		if (array_operandNames instanceof OperandDisplaySpecs){
			// For a single OperandDisplaySpecs the entry is the operand name itself, not a label
			// path as in the FieldSet branch.
			operandName = adapter.getOperandName((OperandDisplaySpecs)array_operandNames, false);
			if (operandName != null){
				if (!titleIsOfAnyType){
					// Check for datatype
					BPMObjectId operandId = ((OperandDisplaySpecs)array_operandNames).getOperandId();
					DesignerOperand operand = ((DesignerOperand)operandId.dereference(DesignerOperand.class, adapter.getProcessMediationMap()));
					if (operand != null && operand.getDataType().compareTo(allowedDataType) == 0){
						sortedMap.put(operandName, operandName);
					}
				}
				else{
					sortedMap.put(operandName, operandName);
				}
			}
		}
		else if (array_operandNames instanceof FieldSet){
			// Same filter as setInstanceNameOperands: a label path is added for each operand with
			// a non-null name whose type passes the configured data-type check.
			FieldSet fs = (FieldSet) array_operandNames;
			
			OperandDisplaySpecs[] ods = fs.getOperandDisplaySpecs();
			if (ods != null){
				for (int j = 0; j < ods.length; j++){
					operandName = adapter.getOperandName(ods[j], false);
					
					// Get the label path and replace the file separator with :
					String operandLabelPath = ProcessMediation.getLabelPath(ods[j].getOperandId(), adapter.getProcessMediationMap()).getPath();
					operandLabelPath = operandLabelPath.replaceAll("/", " : ");

					if (operandName != null){
						if (!titleIsOfAnyType){
							// Check for datatype
							BPMObjectId operandId = ods[j].getOperandId();
							DesignerOperand operand = ((DesignerOperand)operandId.dereference(DesignerOperand.class, adapter.getProcessMediationMap()));
							if (operand != null && operand.getDataType().compareTo(allowedDataType) == 0){
								sortedMap.put(operandLabelPath, operandLabelPath);
							}
						}
						else{
							sortedMap.put(operandLabelPath, operandLabelPath);
						}
					}
				}
			}
		}

		// Loop through sortedMap and add to cbox
		Iterator iter = sortedMap.values().iterator();
        while (iter.hasNext()){
			operandName = (String) iter.next();
			combo_instanceNameOperand.addItem(operandName);
        }

        
		// Makes sure STR_NONE is present exactly once, appending it after the operand entries when
		// missing.
		if (combo_instanceNameOperand.getItemCount() != 0){
			int itemCount = combo_instanceNameOperand.getItemCount();
			boolean found = false;
			for (int i = 0; i < itemCount; i++){
				Object obj = combo_instanceNameOperand.getItemAt(i);
				if (obj instanceof String){
					String str = (String) obj;
					if (str.equals(STR_NONE)){
						found = true;
						break;
					}
				}
			}
			if (!found){
				combo_instanceNameOperand.addItem(STR_NONE);
			}
		}
		else{
			combo_instanceNameOperand.addItem(STR_NONE);
		}
	}
	
	public void setInstructions(String instructions){
		textArea_instructions.setText(instructions);
	}

	/**
	 * Returns the column-0 objects in current table order, of whatever type they are, as a new
	 * Vector.
	 */
	public Vector getOperandAlreadyUsed(){
		Vector vOperandAlreadyUsed = new Vector();

	    int index = tableModel_opsInUse.getRowCount();
	    for (int i = 0; i < index; i++){
	      Object obj = tableModel_opsInUse.getValueAt(i, 0);
	      vOperandAlreadyUsed.add(obj);
	    }
	    return vOperandAlreadyUsed;
	}

	//==============================================================================================
	//==============================================================================================
	//==============================================================================================
	//==== Procedure Delegation
	//==============================================================================================
	//==============================================================================================
	//==============================================================================================
	private JPanel createDelegatePanel(){
		// Two stacked checkboxes, both unchecked, read back through getAllowDelegation and
		// getAllowTransfer.
		JPanel pane_delegation = new JPanel(new GridLayout(2,1,0,4));
		String title = DesignerMsg.getMessage("dialog_workItem_label_fieldset_txt");
		pane_delegation.setBorder(BorderFactory.createTitledBorder(BorderFactory.createMatteBorder(1,1,1,1, Color.gray), title));
		
		//ALLOW DELEGATION
		title = DesignerMsg.getMessage("dialog_workItem_allowDelegate_txt");
		check_allowDelegation = new JCheckBox(title, false);
		pane_delegation.add(check_allowDelegation);

		//ALLOW TRANSFER
		title = DesignerMsg.getMessage("dialog_workItem_allowTransfer_txt");
		check_allowTransfer = new JCheckBox(title, false);
		pane_delegation.add(check_allowTransfer);
		
		return pane_delegation;
	}

	/**
	 * The getters treat a checkbox that was never built as unchecked; the setters rely on
	 * initComponents having run.
	 */
	public boolean getAllowDelegation(){
		return (check_allowDelegation == null)
				? false
				: check_allowDelegation.isSelected();
	}

	public void setAllowDelegation(boolean selected){
		check_allowDelegation.setSelected(selected);
	}
	
	public boolean getAllowTransfer(){
		return (check_allowTransfer == null)
				? false
				: check_allowTransfer.isSelected();
	}

	public void setAllowTransfer(boolean selected){
		check_allowTransfer.setSelected(selected);
	}
	
	private JPanel createNotesPanel(){
		JPanel pane_notes = new JPanel(new GridLayout(2,1,0,4));
		String title = DesignerMsg.getMessage("dialog_workItem_notes_title_txt");
		pane_notes.setBorder(BorderFactory.createTitledBorder(BorderFactory.createMatteBorder(1,1,1,1, Color.gray), title));
		
		//Checkbox - show public notes
		title = DesignerMsg.getMessage("dialog_workItem_notes_showpublicnotes_label_txt");
		check_showPublicNotes = new JCheckBox(title, false);
		pane_notes.add(check_showPublicNotes);

		//ALLOW USER TO ADD NOTES
		title = DesignerMsg.getMessage("dialog_workItem_notes_allowuser_label_txt");
		check_allowUserAddNotes = new JCheckBox(title, false);
		pane_notes.add(check_allowUserAddNotes);
		
		return pane_notes;
	}
	
	public boolean getShowPublicNotes(){
		return (check_showPublicNotes == null)
				? false
				: check_showPublicNotes.isSelected();
	}

	public void setShowPublicNotes(boolean selected){
		check_showPublicNotes.setSelected(selected);
	}
	
	public boolean getAllowUserAddNotes(){
		return (check_allowUserAddNotes == null)
				? false
				: check_allowUserAddNotes.isSelected();
	}

	public void setAllowUserAddNotes(boolean selected){
		check_allowUserAddNotes.setSelected(selected);
	}
	
	/**
	 * Visibility only; the checkbox values are still returned by the getters while the panel is
	 * hidden.
	 */
	public void setPanelDelegation(boolean visible){
		jPanelDelegation.setVisible(visible);
	}
	
	public void setPanelNotes(boolean visible){
		jPanelNotes.setVisible(visible);
	}
	
	//------------------------------------------------------------
	//------------------------------------------------------------
	//------------------------------------------------------------
	// Renderer for op List
	//------------------------------------------------------------
	//------------------------------------------------------------
	//------------------------------------------------------------
    class MyCellListRenderer extends JLabel implements ListCellRenderer {  
    
    /**
     * Opaque so the background colours set below are actually painted.
     */
    public MyCellListRenderer() {
        setOpaque(true);
    }

    // Reconfigures the JLabel each time it is called.
    public Component getListCellRendererComponent(
        JList list,
        Object value,            // value to display
        int index,               // cell index
        boolean isSelected,      // is the cell selected
        boolean cellHasFocus)    // the list and the cell have the focus
    {
    	// Only FieldSets set the text, padded with one space on each side; for other values the
    	// previous call's text stays.
    	if (value instanceof FieldSet){
    		FieldSet fs = (FieldSet) value;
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

}

	/**
	 * Replaces the cell of the first row whose label equals oldFieldSetlabel with fs, keeping the
	 * row's position. If no row matches, the table is unchanged.
	 */
	public void renameFieldSet(String oldFieldSetlabel, FieldSet fs) {
		
		// Check if it exists in the tableModel
		int iRowCount = tableModel_opsInUse.getRowCount();
		for (int j = 0; j < iRowCount; j++){
			Object obj2 = tableModel_opsInUse.getValueAt(j, 0);
			if (obj2 instanceof FieldSet){
				FieldSet fs2 = (FieldSet) obj2;
				// The row is matched on the old label because fs may already carry its new one.
				if (oldFieldSetlabel.equals(fs2.getFieldSetLabel())){
					//copy values by replacement
					tableModel_opsInUse.setValueAt(fs, j, 0);
					break;
				}
			}
		}


	}
	/**
	 * Two passes over the table. The first puts fs into the row that already has fs's label; the
	 * second removes the row still labelled oldFieldSetlabel. For example, rows [A,B] with old
	 * label "A" and fs labelled "B" end as [fs].
	 */
	public void overwriteFieldSet(String oldFieldSetlabel, FieldSet fs) {
		
		// Check if it exists in the tableModel
		int iRowCount = tableModel_opsInUse.getRowCount();
		for (int j = 0; j < iRowCount; j++){
			Object obj2 = tableModel_opsInUse.getValueAt(j, 0);
			if (obj2 instanceof FieldSet){
				FieldSet fs2 = (FieldSet) obj2;
				if (fs.getFieldSetLabel().equals(fs2.getFieldSetLabel())){
					//OVERWRITE values by replacement
					tableModel_opsInUse.setValueAt(fs, j, 0);
					break;
				}
			}
		}
		
		// Check if it exists in the tableModel using old label
		boolean found = false;
		// j is declared outside the loop so the matching index survives the break and can be used
		// by removeRow below.
		int j = 0;
		for (j = 0; j < iRowCount; j++){
			Object obj2 = tableModel_opsInUse.getValueAt(j, 0);
			if (obj2 instanceof FieldSet){
				FieldSet fs2 = (FieldSet) obj2;
				if (oldFieldSetlabel.equals(fs2.getFieldSetLabel())){
					found = true;
					break;
				}
			}
		}
		if (found){
			tableModel_opsInUse.removeRow(j);
		}
	}

	/**
	 * Rebuilds the title combo from the current table rows. It remembers the selection, clears the
	 * combo, adds the filtered label paths in sorted order, appends STR_NONE, and then restores
	 * the old selection if it still exists, otherwise STR_NONE.
	 */
	public void refreshInstanceNameList(){

		// Captured before removeAllItems, which clears the selection.
		Object objSelectedItem = combo_instanceNameOperand.getSelectedItem();
		combo_instanceNameOperand.removeAllItems();
		
        TreeMap sortedMap = new TreeMap();

        String allowedDataType = null;		
		allowedDataType = Utils.getConfig("instanceTitleOperandType");
		allowedDataType = allowedDataType == null ? "ANY" : allowedDataType;
		// Same "ANY" default and exact type match as setInstanceNameOperands, read again on every
		// refresh so configuration changes take effect.
		boolean titleIsOfAnyType = allowedDataType.compareToIgnoreCase("ANY") == 0;	
			
		// Loop through the rows of the table
		int rowcount = tableModel_opsInUse.getRowCount();
		for (int i = 0; i < tableModel_opsInUse.getRowCount(); i++){
			Object obj = tableModel_opsInUse.getValueAt(i,0);
			if (obj instanceof FieldSet){
				FieldSet fs = (FieldSet) obj;
			
				OperandDisplaySpecs[] ods = fs.getOperandDisplaySpecs();
		
				if (ods != null){
					for (int j = 0; j < ods.length; j++){
						String operandName = adapter.getOperandName(ods[j], false);
						
						// Get the label path and replace the file separator with :
						String operandLabelPath = ProcessMediation.getLabelPath(ods[j].getOperandId(), adapter.getProcessMediationMap()).getPath();
						operandLabelPath = operandLabelPath.replaceAll("/", " : ");

						if (operandName != null){
							if (!titleIsOfAnyType){
								// Check for datatype
								BPMObjectId operandId = ods[j].getOperandId();
								DesignerOperand operand = ((DesignerOperand)operandId.dereference(DesignerOperand.class, adapter.getProcessMediationMap()));
								// The get() check keeps the first entry for a path; since key and
								// value are the same string, the result equals a plain put.
								if (operand != null && operand.getDataType().compareTo(allowedDataType) == 0 && sortedMap.get(operandLabelPath) == null){
									sortedMap.put(operandLabelPath, operandLabelPath);
								}
							}
							else if (sortedMap.get(operandLabelPath) == null){
								sortedMap.put(operandLabelPath, operandLabelPath);
							}
						}
					}
				}
			}
		}
		
		// Loop through sortedMap and add to cbox
		Iterator iter = sortedMap.values().iterator();
        // Example: operands with paths "Order/Total" and "Customer/Name" give the combo ["Customer
        // : Name", "Order : Total", "-- none --"].
        while (iter.hasNext()){
			String operandName = (String) iter.next();
			int itemCount = combo_instanceNameOperand.getItemCount();
			
			boolean found = false;

			// Guards against adding a path that is already in the combo.
			for (int i = 0; i < itemCount; i++){
				Object obj = combo_instanceNameOperand.getItemAt(i);
				if (obj instanceof String){
					String str = (String) obj;
					if (str.equals(operandName)){
						found = true;
						break;
					}
				}
			}
			if (!found ){
				combo_instanceNameOperand.addItem(operandName);
			}
        }
		
		// STR_NONE goes last here, unlike setInstanceNameOperands, where it is first.
		if (combo_instanceNameOperand.getItemCount() != 0){
			int itemCount = combo_instanceNameOperand.getItemCount();
			boolean found = false;
			for (int i = 0; i < itemCount; i++){
				Object obj = combo_instanceNameOperand.getItemAt(i);
				if (obj instanceof String){
					String str = (String) obj;
					if (str.equals(STR_NONE)){
						found = true;
						break;
					}
				}
			}
			if (!found){
				combo_instanceNameOperand.addItem(STR_NONE);
			}
		}
		else{
			combo_instanceNameOperand.addItem(STR_NONE);
		}
		
		// The old selection comes back only if an equal String is still present. A null or
		// vanished selection falls back to STR_NONE, e.g. after removing the field set that held
		// the chosen operand.
		if (combo_instanceNameOperand.getItemCount() != 0){
			int itemCount = combo_instanceNameOperand.getItemCount();
			boolean found = false;
			for (int i = 0; i < itemCount; i++){
				Object obj = combo_instanceNameOperand.getItemAt(i);
				if (obj instanceof String){
					String str = (String) obj;
					if (str.equals((String) objSelectedItem)){
						found = true;
						break;
					}
				}
			}
			if (!found){
				combo_instanceNameOperand.setSelectedItem(STR_NONE);
			}
			else{
				combo_instanceNameOperand.setSelectedItem(objSelectedItem);
			}
		}
		else{
			combo_instanceNameOperand.addItem(STR_NONE);
		}
	}

}
