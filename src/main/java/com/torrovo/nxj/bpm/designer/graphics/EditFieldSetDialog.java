/*
 * Swing dialog in which the user names a field set, marks whether it is available to all forms,
 * and picks the operand display specs it holds. The accessible specs are shown sorted in a list on
 * the left. The chosen specs sit in a three-column table on the right, where column 0 of the model
 * carries each OperandDisplaySpecs object, and the display type is rendered and edited through one
 * shared combo box. Buttons, list double-clicks and the Enter and Escape keys all send
 * action-command strings to the EditFieldSetDialogAdapter. The public methods here move specs
 * between the two views and read the final label, flag and ordered specs back out. The
 * deletionAllowed flag records whether the table-side buttons are enabled: they turn on with the
 * first added row and off when the table empties.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.FieldSet;
import com.torrovo.nxj.bpm.designer.OperandDisplaySpecs;
import com.torrovo.nxj.bpm.designer.listeners.EditFieldSetDialogAdapter;
import com.torrovo.nxj.bpm.designer.util.DesignerTextField;
import com.torrovo.nxj.bpm.designer.util.HeaderCellRenderer;
import com.torrovo.nxj.bpm.designer.util.MyComboBoxEditor;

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
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.InputMap;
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
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Class EditFieldSetDialog. <br>
 * <br>
 * 
 * A dialog displayed to create/modify a field set.
 * 
 * @see FieldSet
 */
public class EditFieldSetDialog extends JDialog 	implements EnterEscapeListeningDialog, 
													MouseListener, 
													ItemListener {
	
	
	/**
	 * Set first in the constructor because initComponents reads the initial label and include flag
	 * from it and registers it as the listener on every button; renderers and reloadOperandList
	 * also call it later.
	 */
	private EditFieldSetDialogAdapter adapter 	= null;
	
	private JButton btn_addOp;
	private JButton btn_createNewOperand;
	private JButton btn_moveUp;
	private JButton btn_moveDown;
	private JButton btn_editOp;
	private JButton btn_remove;
	private JButton btn_removeAllOp;
	private DesignerTextField text_FieldSetLabel;
	private JScrollPane scrollPane_operandsInUse = new JScrollPane();
	/**
	 * Built as an OperandSpecsTable over tableModel_opsInUse in initComponents; that subclass
	 * renders and edits its own cells.
	 */
	private JTable table_opsInUse = null;
	/**
	 * Preferred size of the field-set name label in the general section.
	 */
	private Dimension labelArea = new Dimension(63, 24);
	/**
	 * Each row stores its OperandDisplaySpecs in column 0 and null in columns 1 and 2; the
	 * renderer derives those two columns' text from the spec in column 0.
	 */
	private DefaultTableModel tableModel_opsInUse  = new DefaultTableModel();
	/**
	 * Mirrors the enabled state of the five table-side buttons, so the two add methods enable them
	 * only on the first transition and removal disables them once the table is empty.
	 */
	private boolean deletionAllowed = false;
	private JCheckBox jcb_isIncluded;
	private Font boldFont = new Font("Dialog",Font.BOLD ,11);
	private Font plainFont = new Font("Dialog",Font.PLAIN ,11);
	/**
	 * Selection background shared by the table renderer and the list renderer.
	 */
	protected static Color selectedBGColor = new Color(0, 64, 128);
	protected static Color LABEL_BG = new Color(25, 125, 179);
	/**
	 * Background of odd-numbered rows in both the table and the list; even rows are white.
	 */
	private final Color LIGHTGRAY = new Color(240, 240, 240); 
	
	/**
	 * Class EditFieldSetDialog constructor.
	 * 
	 * @param frame	the parent frame for this dialog to be displayed;
	 * @param title	the title to be displayed in this dialog;
	 * @param modal	modal dialog or not (boolean value);
	 * @param adapter	the initiating adapter class;
	 * @param set_accessibleSpecs the set of <tt>OperandDisplaySpecs</tt> that are accessible to this field set dialog. 
	 */			
	public EditFieldSetDialog(Frame frame, String title, boolean modal, EditFieldSetDialogAdapter adapter, HashSet set_accessibleSpecs ) 
	{		
		// The JDialog constructor runs createRootPane, so the Enter and Escape bindings exist
		// before the body below runs.
		super(frame, title, modal);
		 
		// Any exception during setup is printed and swallowed, so the dialog may be returned only
		// partly built.
		try {
			this.adapter = adapter;
			Iterator iter = set_accessibleSpecs.iterator();
			// The TreeMap orders specs by a composite string key; two specs producing the same key
			// collapse into one entry, and the later one wins.
			TreeMap map_sortedSpecs = new TreeMap();
			while (iter.hasNext()) 
			{
				OperandDisplaySpecs specs = (OperandDisplaySpecs)iter.next();
				String opName = specs.getDummyOperandLabelPath(false);
				String lp = specs.getDummyOperandLabelPath(true);
				StringTokenizer strTok = new StringTokenizer(lp, "/");
				// StringTokenizer skips empty tokens, so the count of separators is tokens minus
				// one: "Order/Item/Amount" gives 3 tokens and slashCount 2, and "/Order/Amount"
				// gives 1. With name "Amount" the key becomes "Amount2Order/Item/Amount".
				int slashCount = strTok.countTokens()-1;
				// sort by name, then by path depth, then by full path
				map_sortedSpecs.put(opName+slashCount+lp, specs);
			}
			
			// values() iterates in key order, so the list model receives the specs already sorted.
			iter = map_sortedSpecs.values().iterator();
			int i = 0;
			while (iter.hasNext()) 
			{
				OperandDisplaySpecs specs = (OperandDisplaySpecs)iter.next();
				// This fills the model before initComponents binds list_accessibleOps to it; the
				// field initializers have already run after super.
				listModel_accessibleOps.add(i++, specs);
			}
			
			initComponents();
			// pack lays out the components, then setSize replaces the packed size with a fixed 700
			// by 400.
			pack();

			// set the position at the center of the screen
			Dimension dialogSize = new Dimension(700, 400);
			this.setSize(dialogSize);
			this.setResizable(true);
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();			
			// The dialog is centred on the screen: on a 1920 by 1080 screen the position is x =
			// (1920-700)/2 = 610 and y = (1080-400)/2 = 340.
			this.setLocation(
				(screenSize.width - dialogSize.width) / 2,
				(screenSize.height - dialogSize.height) / 2);

		} //end try
		catch (Exception ex) 
		{
			ex.printStackTrace();
		} 
		
	}

	/** 
	 * Method initComponents.
	 */			
	private void initComponents() 
	{
		final Dimension btn_sizeWider = new Dimension(80, 24);
		final Dimension buttonSize = new Dimension(70, 24);
		
		
		final Insets btn_insets = new Insets(2,2,2,2); 		

		// Outer panel: the general section goes north, the operand lists go in the centre, and
		// OK/Cancel go south.
		JPanel pane_editFieldSet = new JPanel(new BorderLayout(4, 4));		
			pane_editFieldSet.setBorder(
			BorderFactory.createCompoundBorder(
			BorderFactory.createEtchedBorder(),
			BorderFactory.createEmptyBorder(2, 2, 2, 2)));
					
			JPanel pane_editForm = new JPanel(new BorderLayout(4, 4));		
				pane_editForm.setBorder(
				BorderFactory.createCompoundBorder(
				BorderFactory.createEtchedBorder(),
				BorderFactory.createEmptyBorder(2, 2, 2, 2)));	
						
				JPanel pane_editLabel = new JPanel(new BorderLayout(4, 4));		
					pane_editLabel.setBorder(
					BorderFactory.createTitledBorder(
					BorderFactory.createMatteBorder(1, 1, 1, 1, Color.gray),
					DesignerMsg.getMessage("edit_fieldset_general_title_txt") ) );	 		
									
					// One GridBag row holds, left to right, the name label, the text field and the
					// include checkbox.
					GridBagLayout gbl = new GridBagLayout();			
					pane_editLabel.setLayout(gbl);			
					GridBagConstraints gbc = new GridBagConstraints();
									
					JLabel lbl_FieldSetName = new JLabel( DesignerMsg.getMessage("edit_fieldset_label_name_txt") );
					lbl_FieldSetName.setPreferredSize(labelArea);
					lbl_FieldSetName.setAlignmentX(JComponent.RIGHT_ALIGNMENT);					
					Component c = lbl_FieldSetName;
					
					// The same GridBagConstraints object is reused for all three components, and
					// only the fields that differ are changed each time.
					gbc.anchor = GridBagConstraints.CENTER;
					gbc.fill = GridBagConstraints.HORIZONTAL;
					gbc.gridheight = 1;
					gbc.gridwidth = 1;
					gbc.gridx = 0;
					gbc.gridy = 0;
					gbc.insets = new Insets(0,0,2,2);
					gbc.ipadx = 0;
					gbc.ipady = 0;
					gbc.weightx = 0.0;
					gbc.weighty = 0.0;			
					pane_editLabel.add(c);			
					// GridBagLayout stores a copy of gbc, so the later changes to gbc leave this
					// label's constraints untouched.
					gbl.setConstraints(c, gbc); 	
									
					text_FieldSetLabel = new DesignerTextField(adapter.getFieldSetLabel());
					c = text_FieldSetLabel;
					gbc.gridwidth = 1;
					gbc.gridx = 1;
					gbc.insets = new Insets(0,2,2,2);
					// The label keeps weight 0, so any extra width is split equally between the
					// text field and the checkbox, which both use weight 3.
					gbc.weightx = 3.0;			
					pane_editLabel.add(c);			
					gbl.setConstraints(c, gbc); 
					
					JLabel lbl_isIncluded = new JLabel(DesignerMsg.getMessage("edit_fieldset_label_include_label_txt"));
					jcb_isIncluded = new JCheckBox(lbl_isIncluded.getText() );
					// The initial state comes from the adapter; itemStateChanged below is notified
					// of later toggles.
					jcb_isIncluded.setSelected(adapter.isFieldSetAvailableToAllForms());
					jcb_isIncluded.addItemListener(this);
					c = jcb_isIncluded;
					gbc.gridwidth = 1;
					gbc.gridx = 2;
					gbc.insets = new Insets(0,2,2,2);
					gbc.weightx = 3.0;			
					pane_editLabel.add(c);				
					gbl.setConstraints(c, gbc); 
					
		pane_editFieldSet.add(pane_editLabel, BorderLayout.NORTH);
		JPanel pane_Fields = new JPanel(new BorderLayout(4, 4));		
			pane_Fields.setBorder(
			BorderFactory.createTitledBorder(
			BorderFactory.createMatteBorder(1, 1, 1, 1, Color.gray),
			DesignerMsg.getMessage("edit_fieldset_fields_title_txt") ) );			
			JPanel pane_editAvailableOperands = new JPanel(new BorderLayout(4, 4));
		    	JLabel lbl_AvailableOperands = new JLabel( DesignerMsg.getMessage("edit_fieldset_label_availableoperands_txt") );
		    	
		    	lbl_AvailableOperands.setOpaque ( true );			
				lbl_AvailableOperands.setHorizontalAlignment( SwingConstants.LEFT );
				lbl_AvailableOperands.setPreferredSize(new Dimension(140, 20));
				
				pane_editAvailableOperands.add(lbl_AvailableOperands, BorderLayout.NORTH);
				
				// Bound to the model the constructor filled; reloadOperandList later rebuilds that
				// same model in place.
				list_accessibleOps = new JList (listModel_accessibleOps);
				MyCellRenderer mcr = new MyCellRenderer();
				list_accessibleOps.setCellRenderer(mcr);
		    	    	
				list_accessibleOps.setVisibleRowCount(-1);
				list_accessibleOps.setLayoutOrientation(JList.VERTICAL);
				// mouseClicked turns a double-click on this list into an "addOp" action.
				list_accessibleOps.addMouseListener(this);
				// Kept so getSelectedOperand, removeSelectedOperand and reloadOperandList can read
				// and set the list selection directly.
				listSelectionModel = list_accessibleOps.getSelectionModel();
		    	scrollPane_availableOps = new JScrollPane ( list_accessibleOps, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				scrollPane_availableOps.setPreferredSize(new Dimension(90, 50));
		    	
		    	pane_editAvailableOperands.add(scrollPane_availableOps, BorderLayout.CENTER);
		    	
				JPanel pane_editOperandsCommands = new JPanel();
					pane_editOperandsCommands.setPreferredSize(new Dimension(140, 30));
					pane_editOperandsCommands.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));	
					pane_editOperandsCommands.setLayout(new GridLayout(1, 2));
						
				btn_createNewOperand = new JButton(DesignerMsg.getMessage("edit_fieldset_btn_new_label_txt"));
					btn_createNewOperand.setMaximumSize(buttonSize);
					btn_createNewOperand.setMargin(btn_insets);
					// The adapter dispatches on these command strings; "addOp" is also sent by a
					// double-click in the list.
					btn_createNewOperand.setActionCommand("newOperand");
					btn_createNewOperand.addActionListener(adapter);
					btn_createNewOperand.setEnabled(true);
		    	pane_editOperandsCommands.add(btn_createNewOperand);
		    	
		    	btn_addOp = new JButton(DesignerMsg.getMessage("edit_fieldset_btn_add_label_txt"));
					btn_addOp.setMaximumSize(buttonSize);
					btn_addOp.setMargin(btn_insets);				
					btn_addOp.setActionCommand("addOp");
					btn_addOp.addActionListener(adapter);
			    	btn_addOp.setEnabled(true);
		    	pane_editOperandsCommands.add(btn_addOp);
		    	
		    pane_editAvailableOperands.add(pane_editOperandsCommands, BorderLayout.SOUTH);
		    pane_Fields.add(pane_editAvailableOperands, BorderLayout.WEST);
		    
			JPanel pane_editSelectedOperands = new JPanel(new BorderLayout(4, 4));
				JLabel lbl_header = new JLabel(DesignerMsg.getMessage("edit_fieldset_label_fieldspecification_txt"));
					lbl_header.setOpaque(true);
					lbl_header.setHorizontalAlignment(SwingConstants.LEFT);
					lbl_header.setPreferredSize(new Dimension(180, 20));
				pane_editSelectedOperands.add(lbl_header, BorderLayout.NORTH);
				
				// The model starts with no rows; the table's constructor installs the three column
				// identifiers.
				table_opsInUse = new OperandSpecsTable(tableModel_opsInUse);
				table_opsInUse.setIntercellSpacing(new Dimension(0, 0));
				// The dialog also receives table clicks, but mouseClicked acts only on the list.
				table_opsInUse.addMouseListener(this);				
				scrollPane_operandsInUse = new JScrollPane ( table_opsInUse );
		    	scrollPane_operandsInUse.setBackground ( Color.white );
		    	scrollPane_operandsInUse.setOpaque ( false );
		    	scrollPane_operandsInUse.getViewport().setBackground ( Color.white );
		    	
		    	scrollPane_operandsInUse.setOpaque ( true );			
		    	scrollPane_operandsInUse.setPreferredSize(new Dimension(500, 300));
		    	
		    	pane_editSelectedOperands.add(scrollPane_operandsInUse, BorderLayout.CENTER);
		    
				JPanel pane_editCommands = new JPanel();
					pane_editCommands.setPreferredSize(new Dimension(300, 30));
					pane_editCommands.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));	
					pane_editCommands.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 2));								
					
		    	// Remove, Edit, Move Up, Move Down and Remove All act on table rows;
		    	// setEnabledChosenOpsButtons toggles exactly these five.
		    	btn_remove = new JButton(DesignerMsg.getMessage("edit_fieldset_btn_remove_label_txt"));
					btn_remove.setPreferredSize(buttonSize);
					btn_remove.setMargin(btn_insets);					
					btn_remove.setActionCommand("remove");
					btn_remove.addActionListener(adapter);
				pane_editCommands.add(btn_remove);
				
				btn_editOp = new JButton(DesignerMsg.getMessage("dialog_workItem_btn_edit_txt"));
					btn_editOp.setPreferredSize(buttonSize);
					btn_editOp.setMargin(btn_insets); 
					btn_editOp.setActionCommand("edit");
					btn_editOp.addActionListener(adapter);
				pane_editCommands.add(btn_editOp);
				
				btn_moveUp = new JButton(DesignerMsg.getMessage("dialog_workItem_btn_moveUp_txt"));
				btn_moveUp.setPreferredSize(btn_sizeWider);
				btn_moveUp.setMargin(btn_insets);
				btn_moveUp.setActionCommand("moveUp");
				btn_moveUp.addActionListener(adapter);
				pane_editCommands.add(btn_moveUp);
						
				btn_moveDown = new JButton(DesignerMsg.getMessage("dialog_workItem_btn_moveDown_txt"));
				btn_moveDown.setPreferredSize(btn_sizeWider);
				btn_moveDown.setMargin(btn_insets);
				btn_moveDown.setActionCommand("moveDown");				
				btn_moveDown.addActionListener(adapter);
				pane_editCommands.add(btn_moveDown);
						
				btn_removeAllOp = new JButton(DesignerMsg.getMessage("dialog_workItem_btn_removeAll_txt"));
				btn_removeAllOp.setPreferredSize(btn_sizeWider);
				btn_removeAllOp.setMargin(btn_insets);
				btn_removeAllOp.setActionCommand("removeAllOp");				
				btn_removeAllOp.addActionListener(adapter);
				pane_editCommands.add(btn_removeAllOp);
						
		    pane_editSelectedOperands.add(pane_editCommands, BorderLayout.SOUTH);
		    
		    pane_Fields.add(pane_editSelectedOperands, BorderLayout.EAST);
		pane_editFieldSet.add(pane_Fields, BorderLayout.CENTER);
		
		JPanel pane_okCancel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 1));
			pane_okCancel.setBorder(
				BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray),
				BorderFactory.createEmptyBorder(1, 1, 1, 1)));
		
			JButton btn_ok = new JButton( DesignerMsg.getMessage("dialog_workItem_btn_ok_txt"));
		    btn_ok.setPreferredSize(new Dimension(80, 24));
			btn_ok.setMargin(btn_insets);	
			// doEnterKeyPressed and doEscapeKeyPressed send these same two command strings.
			btn_ok.setActionCommand("dialog.worklist.ok"); 
			btn_ok.addActionListener(adapter); 
			
			pane_okCancel.add(btn_ok);

			JButton btn_cancel = new JButton( DesignerMsg.getMessage("dialog_workItem_btn_cancel_txt"));
			btn_cancel.setPreferredSize(new Dimension(80, 24));
			btn_cancel.setMargin(btn_insets);
			btn_cancel.setActionCommand("dialog.worklist.cancel");		
			btn_cancel.addActionListener(adapter);		

			pane_okCancel.add(btn_cancel);
		    
			pane_editFieldSet.add(pane_okCancel, BorderLayout.SOUTH);		    
		  
		    getContentPane().setLayout(new BorderLayout(4, 4));
			((JPanel)getContentPane()).setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));		          
		    getContentPane().add(pane_editFieldSet, BorderLayout.CENTER);	
		    
		    // The table is empty when built, so the table-side buttons start disabled and
		    // deletionAllowed false until a row is added.
		    if ( tableModel_opsInUse.getRowCount() == 0 ) {
		    	deletionAllowed = false;
		    	this.setEnabledChosenOpsButtons( false );
		    }
		    
		}

		/**
		 * These fields are declared after the constructor but are still initialised before the
		 * constructor body runs.
		 */
		private JList list_accessibleOps = new JList();   		
		private DefaultListModel listModel_accessibleOps = new DefaultListModel();
		private ListSelectionModel listSelectionModel;		
		private JScrollPane scrollPane_availableOps = new JScrollPane();

		/**
		 * Only a double-click (click count 2) on the available-operand list acts. The dialog
		 * itself is the event source, so the adapter handles it on the same path as the Add
		 * button.
		 */
		public void mouseClicked(MouseEvent e) 
		{
		
		        Point clickPt = e.getPoint();
		        int clickCount = e.getClickCount(); 
		        
		        // double-click on the available operands adds them
		        if ( e.getSource() == list_accessibleOps ) 
				{
		        if ( clickCount == 2 ) 
				{
					adapter.actionPerformed( new ActionEvent(this, 0, "addOp") );
				} 
				} 	        
			}
			
			public void mouseEntered(MouseEvent e) 
			{
			}
			
			public void mouseExited(MouseEvent e) 
			{
			}
			
			public void mousePressed(MouseEvent e) 
			{
			}
			
			public void mouseReleased(MouseEvent e) 
			{
			}

			/**
			 * JTable that serves as its own renderer for every cell and listens to the
			 * display-type combo box. Column 0 shows the operand name, column 1 the display type
			 * as an index into OperandDisplaySpecs.STR_TYPES, and column 2 the spec's message.
			 */
			private class OperandSpecsTable extends JTable implements TableCellRenderer, ActionListener
			{
				private JLabel label;
				private static final String SPACE = " ";
				private DefaultTableModel myTableModel = null;
				/**
				 * The localised header texts double as column identifiers, so
				 * getColumn(str_displayType) below finds the column by this text.
				 */
				private final String str_operand = DesignerMsg.getMessage("dialog_editor_worklist_operandSpecs_name_txt");			
				private final String str_displayType = DesignerMsg.getMessage("dialog_editor_worklist_operandSpecs_displayType_txt");
				private final String str_message = DesignerMsg.getMessage("dialog_editor_worklist_operandSpecs_message_txt"); 			
				private MyComboBoxEditor combo_displayType = null;
			  	private TableColumn column_accessType = null;
			  	
			  	public OperandSpecsTable(DefaultTableModel tableModel) 
				{
			  		super(tableModel);
			  		this.myTableModel = tableModel;
			  		showVerticalLines = false;
			  		showHorizontalLines = false;
			  		this.getTableHeader().setReorderingAllowed(false);
			  		this.setRowHeight(20);
			  		
			  		// Setting the identifiers creates the three columns; the rows and their
			  		// column-0 specs are added later by the dialog.
			  		Object[] colNames = {str_operand, str_displayType, str_message};			  			  		
			  		tableModel.setColumnIdentifiers(colNames);
			  		
			  		this.getTableHeader().setDefaultRenderer(new HeaderCellRenderer()); 					
			  		
			  		this.getColumn(str_displayType).setPreferredWidth(60);
			  		setRowSelectionAllowed(true);
			  		
					label = new JLabel();
				
						label.setHorizontalAlignment(SwingConstants.LEFT);
						label.setOpaque(true);
					
					// The position of each entry in STR_TYPES equals the display-type integer
					// stored on a spec; the combo box index is mapped back to that integer in
					// actionPerformed.
					String[] values = OperandDisplaySpecs.STR_TYPES;
					
				  	int vColIndex = 1;
				  	column_accessType = this.getColumnModel().getColumn(vColIndex);				  	
				  	
				  	JComboBox comboBox = new JComboBox( values );
				  	// Selecting index 0 requires STR_TYPES to have at least one entry.
				  	comboBox.setSelectedIndex(0);
				  	combo_displayType 
					= new MyComboBoxEditor(comboBox); 
				  	
				  		column_accessType.setCellEditor(combo_displayType);
				  		
						// One combo box is shared by every row, so actionPerformed has to work out
						// which row it sits over from its position on screen.
						combo_displayType.getComboBox().addActionListener(this);
						combo_displayType.getComboBox().setActionCommand("comboDisplayTypeChanged");
						
					try 
					{ 
						// DefaultTableModel reports Object as every column's class, so registering
						// for Object makes this table render all three columns.
						this.setDefaultRenderer(
						Class.forName("java.lang.Object"), this);
					  	} 
					catch (ClassNotFoundException e) 
						{ };
			}					  			  						
			@Override
			public boolean isCellEditable ( int row, int col )
			{ 												
				// Only the display-type column is editable, and only for specs whose isReadOnly
				// flag is false; column 0 must hold an OperandDisplaySpecs or the cast fails.
				if ( (col == 1) && ! ((OperandDisplaySpecs)getValueAt( row, 0 )).isReadOnly ) return true;
				else	
				return false;
			}			
			
		       public Component getTableCellRendererComponent(JTable table, Object object,
							boolean isSelected, boolean hasFocus, int row, int col) 
			   {					
						// One shared JLabel is reused for every cell, and the spec is read from
						// column 0 of the model row.
						OperandDisplaySpecs specs = ( OperandDisplaySpecs) tableModel_opsInUse.getValueAt(row, 0 );						
						
						if (col == 0) {
							label.setHorizontalAlignment(SwingConstants.LEADING);							
							label.setText(SPACE + adapter.getOperandName(specs, false));
							label.setToolTipText(specs.getDummyOperandLabelPath(true));
						}
						else
							if (col == 1) {							
								// A display type of -1 has no entry in STR_TYPES, so the method
								// returns before indexing the array.
								if ( specs.getDisplayType() == -1 ) return null;
								
								String accessType = OperandDisplaySpecs.STR_TYPES[ specs.getDisplayType() ];
								
								// On the selected row of an editable spec, the live combo box
								// itself is returned as the cell, preset to that spec's type.
								if ( (table.getSelectedRow() == row) && ( ! specs.isReadOnly ) ) {							
									combo_displayType.setSelectedItem( accessType );									
									return combo_displayType.getComboBox();
								}
								else
								{							
									label.setHorizontalAlignment(SwingConstants.CENTER);									
									label.setText(SPACE + accessType);	
								}
							}
							else if (col == 2) {
								label.setHorizontalAlignment(SwingConstants.LEADING);							
								label.setText(SPACE + specs.getMessage());
							}						
						
			        // set color in the row to be selection color
						if (isSelected) 
			            {	           
			            	// Before the selected row is painted, the shared combo is synced to
			            	// that spec's type so the editor opens on the right value.
			            	if ( specs.getDisplayType() != -1 ) {
			               	String accessType = OperandDisplaySpecs.STR_TYPES[ specs.getDisplayType()];
			            	if ( (table.getSelectedRow() == row) && ( ! specs.isReadOnly ) ) 
			               		combo_displayType.setSelectedItem( accessType );
			            	}
			               	
			               label.setBackground(selectedBGColor);
			               label.setForeground(Color.white);
			            }
			            else 
			            {
			            	label.setFont(plainFont);
			               label.setForeground(Color.black);
			               // Zebra striping: row 0 is white, row 1 light gray, row 2 white, and so
			               // on.
			               if ( (row % 2) == 0) label.setBackground(Color.white);
			               else
			               label.setBackground(LIGHTGRAY );
			            }
			           return label;
			    	}  			  
			  	

			  	/**
			  	* Invoked when an action occurs.
			  	*/
			  	public void actionPerformed(ActionEvent actionEvent) 
				{					  		 					  		 
			  		String actionCmd = actionEvent.getActionCommand();
			  		if ( actionCmd == "comboDisplayTypeChanged" ) {
						Point point = null;
						
				        try {
				        			// getLocationOnScreen throws when the combo is not showing;
				        			// that event is then ignored.
				        			point = ((JComboBox)actionEvent.getSource()).getLocationOnScreen();
				        }
				        catch ( IllegalComponentStateException e ) 
				        {
				        	return;
				        }
				        // find the row under the combo box
				        SwingUtilities.convertPointFromScreen(point, this);
				        // Converting to table coordinates gives the combo's top-left corner;
				        // nudging it 2 pixels inward makes rowAtPoint hit the row under the combo
				        // rather than a boundary.
				        point.translate(2,2);
				        int selectedRow = this.rowAtPoint (point);
				        if ( selectedRow == -1 ) return; 				        
				        OperandDisplaySpecs specs = ( OperandDisplaySpecs) tableModel_opsInUse.getValueAt(selectedRow, 0 );
				        int selectedIndex = combo_displayType.getComboBox().getSelectedIndex();
				        // With no combo selection, the spec keeps its current type.
				        if ( selectedIndex == -1 ) selectedIndex = specs.getDisplayType();
				        
				        // This writes straight into the spec object held in the model; the model
				        // itself is not updated, so no table-model event is fired.
				        specs.setDisplayType( selectedIndex );				        
			  		}
				  		
			  	} // method actionPerformed			  		
			  	
		} // end class OperandSpecsTable			
		

		public void removeAllSelectedUsedOps() {
			// JTable returns the selected rows in ascending order, and the second loop removes
			// them from the bottom up so the earlier indices stay valid.
			int[] indices = table_opsInUse.getSelectedRows();
			if( indices.length > 0 ) {
				OperandDisplaySpecs specs = null;
				this.getInstanceNameOperand();
				String operandName = null;
				for ( int i=0; i<indices.length; i++) {
					specs = (OperandDisplaySpecs) tableModel_opsInUse.getValueAt(indices[i], 0);
				}
				for ( int i=indices.length-1; i>-1; i--) {
					if (indices[i] > -1)
						tableModel_opsInUse.removeRow(indices[i]);
				}
				// The selection moves to the row just before the first removed one. Example: five
				// rows with {1,3} selected leaves three rows and selects row 0. Removing {0}
				// selects the new row 0 if any rows remain; otherwise nothing is selected.
				int index = indices[0];
				if( index > 0 ) {
					index -=1;
				}
				else if( tableModel_opsInUse.getRowCount() > 0 ) {
					index = 0;
				}
				else {
					index = -1;
				}
				
				if( index > -1 ) {
					table_opsInUse.setRowSelectionInterval(index, index);
				}
				if( tableModel_opsInUse.getRowCount() == 0) {
					this.deletionAllowed = false;
					this.setEnabledChosenOpsButtons(false);
				}
				
				// Rebuilding the available list brings the removed specs back into it, since it
				// excludes only ids still in the table.
				this.reloadOperandList();				
			}		
		}

		public void removeAllSelectedUsedOps(boolean emptyTheList) {			
			// Selects every row and then reuses the selected-row removal; with 5 rows the interval
			// is 0 to 4. The boolean argument only selects this overload.
			int rowCount = tableModel_opsInUse.getRowCount() - 1;
			
			table_opsInUse.setRowSelectionInterval(0, ( rowCount == -1 )? 0 : rowCount );
			removeAllSelectedUsedOps();				
		}

		public void moveSelection(boolean moveUp) {
			Vector vSelected = new Vector();
			int[] indices = table_opsInUse.getSelectedRows();			
			if( indices.length > 0 ) {
				// Rows are removed bottom-up, so vSelected holds the selected specs in reverse
				// order. Each one is then reinserted at the same index, and every insert pushes
				// the previous one down, which restores the original order.
				for ( int i=indices.length-1; i>-1; i--) {
					vSelected.add( tableModel_opsInUse.getValueAt(indices[i], 0) );					
					tableModel_opsInUse.removeRow(indices[i]);
				}
				// Example: rows A B C D E with B and C selected. Moving up removes both, inserts
				// at 0 and gives B C A D E. Moving down inserts at 2 and gives A D B C E.
				// Scattered selections end up contiguous at the first selected position.
				int insertIndex = indices[0];
				if( (! moveUp) && ( insertIndex < tableModel_opsInUse.getRowCount() ) ) {
					++insertIndex;
				}
				else {
					if( ( moveUp ) && ( insertIndex > 0 ) ) {
						--insertIndex;							
					}
				}				
				for ( int i=0; i< vSelected.size(); i++) {			
					// Columns 1 and 2 are reinserted as null, matching how rows are first added.
					Object[] contents = {vSelected.get(i), null, null};				
					tableModel_opsInUse.insertRow(insertIndex, contents);
				}				
				
				// The moved block stays selected, so repeated moves keep shifting the same rows.
				table_opsInUse.setRowSelectionInterval(insertIndex, insertIndex+vSelected.size() - 1);
				vSelected = null;
			}
		}

		/**  
		 * Method getInstanceNameOperand returns the instance name operand.
		 * @return the instance name operand;
		 */	
		public String getInstanceNameOperand() 
		{
		
			return "";
			
		}	
	
		/**  
		 * Method addAccessibleOperands add specific operands to this field set.
		 * @param OperandDisplaySpecs specs;
		 */	
		public void addAccessibleOperands(OperandDisplaySpecs specs) 
			{
			
				// Duplicates are detected by operand id through equals, so specs must have a
				// non-null id. A spec whose id is already present is not added again.
				boolean found = false;	
			
				int iRowCount = tableModel_opsInUse.getRowCount();
			
				for (int j = 0; j < iRowCount; j++) 
				{
				    Object existingValue = tableModel_opsInUse.getValueAt(j, 0);
				    if ( existingValue instanceof OperandDisplaySpecs ) 
				    {
				        OperandDisplaySpecs existingSpecs = (OperandDisplaySpecs) existingValue;
				        if ( specs.getOperandId().equals( existingSpecs.getOperandId() ) ) 
				    	{ 
				        	found = true;  
							break;
						}
				    }
				} // end for			
		
				if (! found) 
				{
				    Object[] contents = { specs, null, null };
				    tableModel_opsInUse.addRow(contents);
				}
				
				//set the last row as selected
				int index = tableModel_opsInUse.getRowCount() - 1;
				table_opsInUse.setRowSelectionInterval(index, index);
				
				// The table-side buttons are enabled only on the first add.
				if ( ! deletionAllowed ) {
			
					setEnabledChosenOpsButtons( true );
					deletionAllowed = true;
				}
			
			}
			
			
			/**
			* Method getDisplaySpecsForEdit.
			* @return OperandDisplaySpecs the operand display specifications
			* that selected for edit action;
			*/
			public OperandDisplaySpecs getDisplaySpecsForEdit() 
			{
			
				// getSelectedRow gives the lowest selected row index, so with several rows
				// selected the first one is edited; with none, null is returned.
				int index = table_opsInUse.getSelectedRow();			
				if ( index == -1 ) return null;			
			
				return (OperandDisplaySpecs) 
				table_opsInUse.getValueAt( index, 0 );
			}			
			
			
			/**  
			 * Method addToChosenOperands adds display specs into this field set
			 * @param Vector vSpecs;
			 */	
			public void addToChosenOperands(Vector vSpecs) 
			{		
				// The row count is read again for each incoming spec, so the duplicate check also
				// covers specs appended earlier in this same call.
				for (int i = 0; i < vSpecs.size(); i++) 
				{
				    OperandDisplaySpecs specs = ( OperandDisplaySpecs) vSpecs.get(i);
					boolean found = false;				
					int iRowCount = tableModel_opsInUse.getRowCount();				
					for (int j = 0; j < iRowCount; j++) 
					{
					    Object existingValue = tableModel_opsInUse.getValueAt(j, 0);
					    if ( existingValue instanceof OperandDisplaySpecs ) 
					    {
					        OperandDisplaySpecs existingSpecs = (OperandDisplaySpecs) existingValue;
					        if ( specs.getOperandId().equals( existingSpecs.getOperandId() ) ) 
					    	{ 
					        	found = true;  
								break;
							}
					    }
					} // end for			
			
					if (! found) 
					{
					    Object[] contents = { specs, null, null };
					    tableModel_opsInUse.addRow(contents);
					}
					
				} // end for			
				
				// After a batch add, the first row is selected, not the newly added ones.
				if ( table_opsInUse.getRowCount() > 0 ) {
				    table_opsInUse.setRowSelectionInterval(0, 0);
				    if ( ! deletionAllowed ) {
				    	
				    	setEnabledChosenOpsButtons( true );
				    	deletionAllowed = true;
					}
				}
				
			} // end method addToChosenOperands	
			
			/**  
			 * Method setEnabledChosenOpsButtons sets the enabled state of the buttons acting on the chosen operands.
			 * @param boolean value
			 */	
			private void setEnabledChosenOpsButtons( boolean value ) {
				// Only the table-side buttons are toggled; New and Add are managed separately
				// through reloadOperandList and removeSelectedOperand.
				btn_remove.setEnabled( value );
				btn_removeAllOp.setEnabled( value );
			    btn_editOp.setEnabled( value );			    
			    btn_moveUp.setEnabled( value );
			    btn_moveDown.setEnabled( value );				
				
			} // end method
			
			/**
			 * Method getFieldSetLabel returns the FieldSetName.
			 * @return String FieldSetName;
			 */
			public String  getFieldSetLabel() 
			{
				return text_FieldSetLabel.getText();
			}		
			
			/**
			 * Method getIsIncluded returns the boolean value if this
			 * FieldSet is included;
			 * @return the boolean value if this FieldSet is included;
			 */
			public boolean  getIsIncluded() 
			{
				return jcb_isIncluded.isSelected();
			}
			
			/**
			 * Method getAllSelectedUsedOps
			 * @return OperandDisplaySpecs[] the chosen fields to be used for this field set;
			 */
			public OperandDisplaySpecs[] getAllSelectedUsedOps() 
			{
				// Returns every row in table order, not only the selected ones, and writes each
				// spec's order to its row index as a side effect. For example, the third row gets
				// order 2.
				OperandDisplaySpecs specs = null;
				OperandDisplaySpecs[] selectedFields = 
				new OperandDisplaySpecs[this.tableModel_opsInUse.getRowCount()];
				
				for (int i=0; i< tableModel_opsInUse.getRowCount(); i++)
				{
					specs = ( OperandDisplaySpecs) tableModel_opsInUse.getValueAt(i, 0);
					specs.setOrder(i);
					selectedFields[i] = specs;
				}
				
				return selectedFields;
			}	
			
	    public void itemStateChanged(ItemEvent e) 
		{
	    	Object source = e.getItemSelectable();

	    	// Only deselection of the include checkbox is handled, by setting it false again;
	    	// since the state is already false, no further event fires. Selection events are
	    	// ignored.
	    	if ( (source == this.jcb_isIncluded) 
			 && (e.getStateChange() == ItemEvent.DESELECTED) ) 
	    	{
	    		jcb_isIncluded.setSelected( false ); 			
	    		
	    	}
	
	    	
	    } // end method		
			
		/**
		 * Method getOperandAlreadyUsed returns operand already in use.
		 * @return a vector of operand already in use;
		 */
		public Vector getOperandAlreadyUsed() {
			Vector vOperandAlreadyUsed = new Vector();
			// Collects column 0 of every table row, in table order, without checking its type.
			int index = tableModel_opsInUse.getRowCount();
			
			for ( int i=0; i<index; i++) {
				Object obj = tableModel_opsInUse.getValueAt(i, 0);
				vOperandAlreadyUsed.add(obj);
			}
			
			return vOperandAlreadyUsed;
		}		
		
		/**
		 * Method getSelectedOperand returns the current selected operands
		 * specs from the list of available operands.
		 * @return a vector of operand specs that selected;
		 */
		public Vector getSelectedOperand() {
			Vector vSelectedOperand = new Vector();
			
			if ( ! listSelectionModel.isSelectionEmpty() ) 
			{			
			    // Only the indices between the lowest and highest selected are scanned, and the
			    // gaps are skipped by isSelectedIndex, so the result follows list order.
			    int minIndex = listSelectionModel.getMinSelectionIndex();
			    int maxIndex = listSelectionModel.getMaxSelectionIndex();
			    
			    for ( int i=minIndex; i<=maxIndex; i++) {
			        if ( listSelectionModel.isSelectedIndex(i) ) 
					{
			        	if ( listModel_accessibleOps.get(i) instanceof OperandDisplaySpecs) {
				            OperandDisplaySpecs specs = (OperandDisplaySpecs) listModel_accessibleOps.get(i);
				            vSelectedOperand.add(specs);
			        	}
			        }
			    }
			
			}
			return vSelectedOperand;
		}		
				
		/**
		 * Method removeSelectedOperand removes the current selected operand.
		 */
		public void removeSelectedOperand() {
			
			if ( ! listSelectionModel.isSelectionEmpty() ) 
			{			
			    // Scanning from the top index downward means removing an entry never shifts an
			    // index still to be visited.
			    for ( int i=listModel_accessibleOps.size(); i>=0; i--) 
			    {
			        if ( listSelectionModel.isSelectedIndex(i) ) 
					{
			        	listModel_accessibleOps.remove(i);
			        }
			    }			
			}
			
			// Add is disabled here when the list empties; only reloadOperandList enables it again.
			if ( listModel_accessibleOps.size() <= 0 ) 
			{			
				btn_addOp.setEnabled(false);
			}	
			
		} // end method
	
		/**
		 * A single label is reused for every list row. Specs show their operand name with the full
		 * label path as tooltip, and FieldSet values show their label; any other value keeps the
		 * previous row's text.
		 */
		class MyCellRenderer extends JLabel implements ListCellRenderer
		{		 
			  public MyCellRenderer() 
			  {
			    setOpaque(true);
			  }
			 
			  public Component getListCellRendererComponent(
			      JList list,
			      Object value,   
			      int row,              
			      boolean isSelected,   
			      boolean cellHasFocus) 
			  {					  
				    if ( value instanceof OperandDisplaySpecs ) 
					{
				    	OperandDisplaySpecs specs = (OperandDisplaySpecs) value;
				    	String labelPath = adapter.getOperandName(specs, false);
				        setText(" " + labelPath + " ");
				        setToolTipText(specs.getDummyOperandLabelPath(true));
					}	
				    else
					    if ( value instanceof FieldSet ) 
						{
					    	FieldSet fs = (FieldSet) value;
					        setText(" " + fs.getFieldSetLabel() + " ");
						}					    
			 
				      if ( isSelected ) 
					  {
				    	setBackground(selectedBGColor);
				        setForeground(Color.white);
				      }
				      else
				      {
						  // Same zebra striping as the table: even rows white, odd rows light
						  // gray.
						  setBackground((row % 2) == 0 ? java.awt.Color.white: LIGHTGRAY);						  
				          setForeground(Color.black);
				      }
			      return this;
			  } // end method
		 	
		} // end inner class MyCellRenderer
    	
    	/**
    	 * Method reloadOperandList.
    	 */
    	public void reloadOperandList() 
    	{
    		// The accessible set is fetched again from the adapter for the current process and
    		// form kind, then filtered against the table.
    		HashSet set_accessibleSpecs =	
			adapter.loadAccessibleOperands
			( adapter.getCurrentProcess(), adapter.getIsCompletionForm() );
    		
    		Iterator iter = set_accessibleSpecs.iterator();
    		listModel_accessibleOps.removeAllElements();
    		OperandDisplaySpecs ods;
    	      Object obj;
    			  
    	      TreeMap map_sortedSpecs = new TreeMap();
    	      while (iter.hasNext()) 
    	      {
    	        obj = iter.next();
    	        ods = (OperandDisplaySpecs) obj;
    	        // skip operands already in the table
    	        boolean notSelected = true;
    	        int tableModelSize = this.tableModel_opsInUse.getRowCount();
    	        // A spec is left out if any table row has an equal operand id; every row in the
    	        // table must hold an OperandDisplaySpecs for this cast.
    	        for ( int j=0; j < tableModelSize; j++ )   
    	        {
    	        	OperandDisplaySpecs odsRow = 
    	        		(OperandDisplaySpecs) this.tableModel_opsInUse.getValueAt(j, 0);
    	        	if ( ods.getOperandId().equals(odsRow.getOperandId()) ) notSelected = false; 
    	        }
    			
    	        if (notSelected) 
    	        {
         	        // Same composite key as the constructor: the name, then the separator count,
         	        // then the full path.
         	        map_sortedSpecs.put(ods.getDummyOperandLabelPath(false) + (new StringTokenizer(ods.getDummyOperandLabelPath(true), "/").countTokens()-1) + ods.getDummyOperandLabelPath(true), ods);
    	        }
    	      } // end while
    			
  	        iter = map_sortedSpecs.values().iterator();
  	        int i = 0;
  	      while (iter.hasNext()) 
  	      {
  	    	obj = iter.next();        
  	        listModel_accessibleOps.add(i, obj);
  	          i++;          
  	      }
    		
    		if (listModel_accessibleOps.size() <= 0) 
    		{
    			btn_addOp.setEnabled(false);
    		}
    		else 
    		{
    			// The first entry is selected so a following Add has a target.
    			listSelectionModel.setSelectionInterval(0, 0);
    			btn_addOp.setEnabled(true);
    		}
    	} // end method
    	
    	
    	
		/**  
		 * enter key pressed, this is a part of the process of <tt>EnterEscapeListeningDialog</tt>.
		 */		
		public void doEnterKeyPressed()
	  	{
	  		// Enter sends the same command as the OK button, with the dialog as source.
	  		ActionEvent event = 
	  		new ActionEvent( this, 0, "dialog.worklist.ok" );
	  		adapter.actionPerformed( event );
	  		
		} // end method
		
		/**
		 * escape key pressed, this is a part of the process of <tt>EnterEscapeListeningDialog</tt>.
		 */
		public void doEscapeKeyPressed()
		{
	  		// Escape sends the same command as the Cancel button.
	  		ActionEvent event = 
	  		new ActionEvent( this, 0, "dialog.worklist.cancel" );
	  		adapter.actionPerformed( event );
	  		
		} // end method
		
		/**
		 * this is a part of the process of <tt>EnterEscapeListeningDialog</tt>.
		 */
		@Override
		protected JRootPane createRootPane(){
			// JDialog calls this during its own constructor. The bindings use
			// WHEN_IN_FOCUSED_WINDOW, so Escape and Enter reach these actions from any focused
			// component in the dialog unless that component consumes the key itself.
			JRootPane rootPane = new JRootPane();
			KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			Action action = new AbstractAction("escPressed"){
				public void actionPerformed(ActionEvent actionEvent){
					doEscapeKeyPressed();
				} // end method actionPerformed
			}; // end anonymous class
	
			InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
			inputMap.put(stroke, "escPressed");
			rootPane.getActionMap().put("escPressed", action);
	
			stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
			action = new AbstractAction("enterPressed"){
				public void actionPerformed(ActionEvent actionEvent){
					doEnterKeyPressed();
				} // end method actionPerformed
			}; // end anonymous class
	
			// The same InputMap is fetched again, so the Enter binding sits next to the Escape
			// one.
			inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
			inputMap.put(stroke, "enterPressed");
			rootPane.getActionMap().put("enterPressed", action);
	
			return rootPane;
	
		} // end method createRootPane
		
} // end class EditFieldSetDialog
