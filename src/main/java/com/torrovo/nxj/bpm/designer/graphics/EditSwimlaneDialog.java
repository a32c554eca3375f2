/*
 * Builds and runs a modal-capable Swing form for one swimlane: a role combo, an ID type combo, an
 * ID text field, an optional operand section and an optional filter section with its own operand
 * chooser, then OK and Cancel. Every interactive control reports to the single
 * SwimlaneDialogAdapter, and the adapter tells the events apart by action command ("typeChanged",
 * "useOperand", "useFilter", "operandLabelPathChanged", "useFilterOperand",
 * "filterOperandLabelPathChanged", "ok", "cancel"). The adapter also drives the form through the
 * public accessors, filling combos, enabling sections and reading values back. setOperands must
 * run before the setSelected...LabelPath methods, because those look up indexes in the combos it
 * fills. Enter is routed to the adapter as "ok", while Escape closes the dialog directly.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.Designer;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.listeners.SwimlaneDialogAdapter;
import com.torrovo.nxj.bpm.designer.util.DesignerTextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Dialog for editing the role, assignment type, operand and filter of a swimlane.
 */
public class EditSwimlaneDialog extends JDialog implements EnterEscapeListeningDialog
{
	/**
	 * Filled once from SwimlaneDialogAdapter.VALID_ROLES through comboModel_role, which
	 * setRoleValue searches by index.
	 */
	private JComboBox combo_role;
	private JComboBox combo_type;
	/**
	 * Holds the swimlane ID value; getNameValue and setNameValue both trim it, so surrounding
	 * spaces never survive a round trip.
	 */
	private DesignerTextField jTextFieldIdValue;

	/**
	 * A user click sends "useOperand" to the adapter; getIsUsingOperand reads its state and
	 * jRadioButtonActionPerformed consults it.
	 */
	private JCheckBox check_useOperand;
	private JPanel pane_operandSelection;
	private JComboBox combo_operand;
	private DesignerTextField text_operandValue;

	private JCheckBox check_useFilter;
	private JPanel pane_filterSelection;
	private JComboBox combo_filter;
	private DesignerTextField text_filterValue;
	/**
	 * Counts as in use only while both checked and enabled; see getIsUsingFilterOperand.
	 */
	private JCheckBox check_useFilterOperand;
	private JComboBox combo_filterOperand;
	private DesignerTextField text_filterOperandValue;

	private JButton btn_ok;
	private JButton btn_cancel;
	private String textValue;

	private DefaultComboBoxModel comboModel_role;
	private DefaultComboBoxModel comboModel_type;
	private DefaultComboBoxModel comboModel_operand;
	private SwimlaneDialogAdapter adapter;

	/**
	 * Starts as the first entry of VALID_TYPES, set in initComponents, and afterwards takes the
	 * action command of a radio button when it is deselected.
	 */
	private Object lastSelectedType = null;
	private static Border border_spaced = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED), BorderFactory.createEmptyBorder(2,4,2,2));



   /** Creates new form EditSwimlaneDialog */
   public EditSwimlaneDialog(Frame parent, String title, boolean modal, SwimlaneDialogAdapter adapter)
   {
      super(parent, title, modal);
		// Must be assigned before initComponents, because that method registers this adapter on
		// every combo, check box and button.
		this.adapter = adapter;
      try
      {
		   initComponents();
		   // pack lays the components out, then setSize fixes the window at 400x400 whatever the
		   // packed preferred size was.
		   pack();

		   Dimension dimension = new Dimension(400,400);
		   setSize(dimension);
		   setResizable(true);

		   // -- Center the dialog on the screen
		   Toolkit toolkit = Toolkit.getDefaultToolkit();
		   Dimension dim = toolkit.getScreenSize();
		   // Centres the fixed 400x400 size; on a 1920x1080 screen the origin is ((1920-400)/2,
		   // (1080-400)/2) = (760, 340).
		   setLocation((dim.width-dimension.width)/2 , (dim.height-dimension.height)/2);
		}
		catch(Exception ex)
		{
			// On failure the trace is printed and the constructor still returns, leaving a dialog
			// that may be only partly built.
			ex.printStackTrace();
		}
   }

	private void initComponents()
	{
		// A single GridBagConstraints is reused for every cell, so each block below only resets
		// the fields that differ from the previous cell; reordering blocks changes the values they
		// inherit.
		GridBagLayout gbl = new GridBagLayout();
		JPanel contentPane = (JPanel)this.getContentPane();
		contentPane.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		JComponent component = null;
		String title = null;

		// ================================= //
		// Swimlane Role
		// ================================= //
		title = DesignerMsg.getMessage("dialog_swimlane_role_txt");
		component = new JLabel(title);

		Dimension labelSize_1 = new Dimension(40, 24);
      component.setPreferredSize(labelSize_1);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(10,5,0,2);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;

		contentPane.add(component);
		// Adding before setting constraints works because GridBagLayout stores a copy of gbc and
		// only uses it at layout time, so later edits to gbc do not affect this label.
		gbl.setConstraints(component, gbc);

		comboModel_role = new DefaultComboBoxModel<>(SwimlaneDialogAdapter.VALID_ROLES);
		component = combo_role = new JComboBox<>(comboModel_role);

		// REMAINDER makes the role combo take the rest of row 0, and weightx 1 gives column 1 the
		// spare width.
		gbc.gridwidth = gbc.REMAINDER;
		gbc.gridx = 1;
		gbc.insets = new Insets(10,2,2,30);
		gbc.weightx = 1;
		contentPane.add(component);
		gbl.setConstraints(component, gbc);

		// ================================= //
		// Assignment Type
		// ================================= //
		title = DesignerMsg.getMessage("dialog_swimlane_type_txt");
		// Row 1 holds only this label, as a heading; the ID type and ID value labels below it are
		// indented with a left inset of 25 instead of 5.
		component = new JLabel(title);
      component.setPreferredSize(labelSize_1);

		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.insets = new Insets(2,5,2,2);
		gbc.weightx = 0;
		contentPane.add(component);
		gbl.setConstraints(component, gbc);

		// ================================= //
		// Swimlane ID Type
		// ================================= //
		title = DesignerMsg.getMessage("dialog_swimlane_id_type_txt");
		component = new JLabel(title);
      component.setPreferredSize(labelSize_1);

		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.insets = new Insets(2,25,2,2);
		gbc.weightx = 0;
		contentPane.add(component);
		gbl.setConstraints(component, gbc);

		comboModel_type = new DefaultComboBoxModel<>(SwimlaneDialogAdapter.VALID_TYPES);
		component = combo_type = new JComboBox<>(comboModel_type);
		combo_type.setActionCommand("typeChanged");
		combo_type.addActionListener(adapter);

		// JComboBox fires an action event on setSelectedIndex even when the index is already
		// selected, so the adapter receives "typeChanged" here, during construction.
		combo_type.setSelectedIndex(0);
		gbc.gridwidth = 2;
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.insets = new Insets(2,2,2,30);
		contentPane.add(component);
		gbl.setConstraints(component, gbc);

		// ================================= //
		// Swimlane ID Value
		// ================================= //
		title = DesignerMsg.getMessage("dialog_swimlane_id_value_txt");
		component = new JLabel(title);
      component.setPreferredSize(labelSize_1);

		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.insets = new Insets(2,25,2,2);
		gbc.weightx = 0;
		contentPane.add(component);
		gbl.setConstraints(component, gbc);

		jTextFieldIdValue = new DesignerTextField();
		jTextFieldIdValue.setPreferredSize(new Dimension(100,20));
		jTextFieldIdValue.setMinimumSize(new Dimension(100,20));
		jTextFieldIdValue.setEnabled(true);
      // Seeds lastSelectedType with the same first type that combo_type has just selected.
      lastSelectedType = SwimlaneDialogAdapter.VALID_TYPES[0];

		// gridwidth stays REMAINDER from here to the end of the method, so the check boxes, both
		// sub-panels and the button bar each span the full width starting at column 0.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.insets = new Insets(2,2,2,30);
		gbc.weightx = 0;
		contentPane.add(jTextFieldIdValue);
		gbl.setConstraints(jTextFieldIdValue, gbc);

		// ////////////////// //
		// Use Operand
		// ////////////////// //
		title = DesignerMsg.getMessage("dialog_swimlane_checkText_txt");
		component = check_useOperand = new JCheckBox(title);
		check_useOperand.setActionCommand("useOperand");
		check_useOperand.addActionListener(adapter);

		gbc.gridx = 0;
		// Row 4 is left empty; GridBagLayout gives an unused row zero height, so it adds no gap.
		gbc.gridy = 5;
		gbc.insets = new Insets(2,5,2,5);
		contentPane.add(component);
		gbl.setConstraints(component, gbc);

		// ////////////////// //
		// Operand Selection
		// ////////////////// //
		// create a pane and add the combo box and value fields to it.
		createPaneOperandSelection();
		component = pane_operandSelection;

		gbc.fill = GridBagConstraints.BOTH;
		// Spanning rows 6 and 7 with weighty 1, the operand panel and the filter panel below it
		// share extra vertical space when the dialog is resized.
		gbc.gridheight = 2;
		gbc.gridy = 6;
		gbc.weightx = 1;
		gbc.weighty = 1;
		contentPane.add(component);
		gbl.setConstraints(component, gbc);

		// ///////////////////// //
		// Use Filters
		// ///////////////////// //
		title = DesignerMsg.getMessage("dialog_swimlane_use_filterCheckText_txt");
		component = check_useFilter = new JCheckBox(title);
		check_useFilter.setActionCommand("useFilter");
		check_useFilter.addActionListener(adapter);

		gbc.gridx = 0;
		gbc.gridy = 8;
		gbc.insets = new Insets(2,5,2,5);
		contentPane.add(component);
		gbl.setConstraints(component, gbc);

		// ////////////////// //
		// Filter Selection
		// ////////////////// //
		// create a pane and add the combo box and value fields to it.
		createPaneFilterSelection();
		component = pane_filterSelection;

		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridheight = 2;
		gbc.gridy = 10;
		gbc.weightx = 1;
		gbc.weighty = 1;
		contentPane.add(component);
		gbl.setConstraints(component, gbc);

		// ////////////////////////////////////// //
		// OK and Cancel Buttons
		// ////////////////////////////////////// //
		JPanel pane_okCancel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		pane_okCancel.setBorder(BorderFactory.createMatteBorder(1,1,1,1,Color.lightGray));

		gbc.gridheight = 1;
		gbc.gridy = 12;
		gbc.insets = new Insets(2,5,10,5);
		gbc.weightx = 0;
		// weightx returns to 0 while fill stays BOTH and width stays REMAINDER, so the bordered
		// button bar still stretches across the full row.
		gbc.weighty = 1;
		contentPane.add(pane_okCancel);
		gbl.setConstraints(pane_okCancel, gbc);

		title = DesignerMsg.getMessage("dialog_btn_ok_txt");
		btn_ok = new JButton(title);
		Dimension btnSize = new Dimension(70,24);
      btn_ok.setPreferredSize(btnSize);
		btn_ok.setMargin(new Insets(0,2,0,2));
		btn_ok.setActionCommand("ok");
		// OK and Cancel carry no logic of their own; the adapter decides what "ok" and "cancel"
		// do.
		btn_ok.addActionListener(adapter);
		pane_okCancel.add(btn_ok);

		title = DesignerMsg.getMessage("dialog_btn_cancel_txt");
		btn_cancel = new JButton(title);
		btn_cancel.setPreferredSize(btnSize);
		btn_cancel.setMargin(new Insets(0,2,0,2));
		btn_cancel.setActionCommand("cancel");
		btn_cancel.addActionListener(adapter);
		pane_okCancel.add(btn_cancel);
	}

  /**
   * Records the action command of the radio button that has just been deselected, ignoring
   * selection events; the cast assumes the item source is a JRadioButton.
   */
  private void jRadioButtonItemChanged(ItemEvent itemEvt, String valuetype)
  {
    itemEvt.toString();
    if (itemEvt.getStateChange() == ItemEvent.DESELECTED) {
      JRadioButton jRadioButtonDummy = (JRadioButton)itemEvt.getItem();
      lastSelectedType = jRadioButtonDummy.getActionCommand();
    }
  }

  /**
   * Passes the button's action command to setEnabled(String) only while the operand check box is
   * unchecked.
   */
  private void jRadioButtonActionPerformed(ActionEvent evt)
  {
    String evtActionCommand = evt.getActionCommand();

    if( !getIsUsingOperand() )
      setEnabled( evtActionCommand );
    
    lastSelectedType.toString();
    new String();
  }


  private void setEnabled(String type)
  {
  }

	/**
	 * Builds the two-row operand sub-panel, with the label-path combo in row 0 and a read-only
	 * value field in row 1, stored in pane_operandSelection for initComponents to place.
	 */
	private void createPaneOperandSelection()
	{
		// Label Operands
		// with a Combo Box

		pane_operandSelection = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		pane_operandSelection.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		JComponent component = null;
		String title = null;

		title = DesignerMsg.getMessage("dialog_swimlane_operand_txt");
		component = new JLabel(title);
		Dimension labelSize = new Dimension(70,24);
      component.setPreferredSize(labelSize);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(0,20,2,2);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.weightx = 0;
		gbc.weighty = 1;
		pane_operandSelection.add(component);
		gbl.setConstraints(component, gbc);

		// Created empty; setOperands fills it from the keys of the operand map.
		comboModel_operand = new DefaultComboBoxModel<>();
		component = combo_operand = new JComboBox<>(comboModel_operand);
		combo_operand.setActionCommand("operandLabelPathChanged");
		combo_operand.addActionListener(adapter);

		gbc.gridwidth = 2;
		gbc.gridx = 1;
		gbc.insets = new Insets(0,30, 2, 25);
		gbc.weighty = 0;
		pane_operandSelection.add(component);
		gbl.setConstraints(component, gbc);

		// Value of the Selected Operand
		title = DesignerMsg.getMessage("dialog_swimlane_operandValue_txt");
		component = new JLabel(title);
      component.setPreferredSize(labelSize);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.insets = new Insets(2,20, 2, 25);
		gbc.weighty = 1;
		pane_operandSelection.add(component);
		gbl.setConstraints(component, gbc);

		component = text_operandValue = new DesignerTextField("");
		// Read-only; only setOperandValue writes it, and setEnableOperandChooser toggles whether
		// it is enabled.
		text_operandValue.setEditable(false);

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridx = 1;
		gbc.insets = new Insets(2, 30, 2, 25);
		gbc.weightx = 1;
		pane_operandSelection.add(component);
		gbl.setConstraints(component, gbc);
	}

	/**
	 * Builds the filter sub-panel in five rows: filter name, filter value, the use-filter-operand
	 * check box, operand combo and operand value; most of these controls start disabled until
	 * setEnableFilterChooser turns them on.
	 */
	private void createPaneFilterSelection()
	{
		// Label Filters
		// with a Combo Box

		pane_filterSelection = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		pane_filterSelection.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		JComponent component = null;
		String title = null;

		title = DesignerMsg.getMessage("dialog_swimlane_filter_txt");
		component = new JLabel(title);
		Dimension labelSize = new Dimension(70,24);
      component.setPreferredSize(labelSize);

		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(0,20, 2, 2);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.weightx = 0;
		gbc.weighty = 1;
		pane_filterSelection.add(component);
		gbl.setConstraints(component, gbc);

		component = combo_filter = new JComboBox<>(new DefaultComboBoxModel(SwimlaneDialogAdapter.FILTER_NAMES));
		// Starts disabled; setEnableFilterChooser enables it together with the value field and the
		// filter-operand check box.
		component.setEnabled(false);
		// Uses the same action command as combo_operand, so the adapter receives
		// "operandLabelPathChanged" from either combo.
		combo_filter.setActionCommand("operandLabelPathChanged");
		combo_filter.addActionListener(adapter);

		gbc.gridwidth = 2;
		gbc.gridx = 1;
		gbc.insets = new Insets(0,20, 2, 25);
		gbc.weighty = 0;
		pane_filterSelection.add(component);
		gbl.setConstraints(component, gbc);

		// Value of the filter... text input
		title = DesignerMsg.getMessage("dialog_swimlane_filterValue_txt");
		component = new JLabel(title);
      component.setPreferredSize(labelSize);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.insets = new Insets(2,20, 2, 25);
		gbc.weighty = 1;
		pane_filterSelection.add(component);
		gbl.setConstraints(component, gbc);

		component = text_filterValue = new DesignerTextField("");
		text_filterValue.setEditable(false);
		gbc.gridwidth = 2;
		gbc.gridx = 1;
		gbc.insets = new Insets(2,20, 2, 25);
		gbc.weightx = 1;
		pane_filterSelection.add(component);
		gbl.setConstraints(component, gbc);


		// Use Operand Filters
		title = DesignerMsg.getMessage("dialog_swimlane_filterCheckText_txt");
		component = check_useFilterOperand = new JCheckBox(title);
		// Starts disabled; setEnableFilterChooser and setEnableFilterOperandCheckBox control it.
		check_useFilterOperand.setEnabled(false);
		check_useFilterOperand.setActionCommand("useFilterOperand");
		check_useFilterOperand.addActionListener(adapter);

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.insets = new Insets(2,15,2,5);
		pane_filterSelection.add(component);
		gbl.setConstraints(component, gbc);

		// Operand Labels/json path
		// with a Combo Box
		title = DesignerMsg.getMessage("dialog_swimlane_operand_txt");
		component = new JLabel(title);
      component.setPreferredSize(labelSize);
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.insets = new Insets(0,30, 2, 2);
		pane_filterSelection.add(component);
		gbl.setConstraints(component, gbc);

		// Starts with an empty model; setOperands fills it with the same keys as combo_operand.
		component = combo_filterOperand = new JComboBox<>(new DefaultComboBoxModel());
		component.setEnabled(false);
		combo_filterOperand.setActionCommand("filterOperandLabelPathChanged");
		combo_filterOperand.addActionListener(adapter);

		gbc.gridwidth = 2;
		gbc.gridx = 1;
		gbc.insets = new Insets(0,20, 2, 25);
		gbc.weighty = 0;
		pane_filterSelection.add(component);
		gbl.setConstraints(component, gbc);

		// Value of the Selected Filter Operand
		title = DesignerMsg.getMessage("dialog_swimlane_operandValue_txt");
		component = new JLabel(title);
      component.setPreferredSize(labelSize);

		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.insets = new Insets(2,30, 2, 25);
		gbc.weighty = 1;
		pane_filterSelection.add(component);
		gbl.setConstraints(component, gbc);

		component = text_filterOperandValue = new DesignerTextField("");
		text_filterOperandValue.setEditable(false);

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridx = 1;
		gbc.insets = new Insets(2,20, 2, 25);
		gbc.weightx = 1;
		pane_filterSelection.add(component);
		gbl.setConstraints(component, gbc);
	}

   /**
    * Sends the adapter the same "ok" command as the OK button, but with the dialog rather than the
    * button as the event source.
    */
   public void doEnterKeyPressed()
   {
      ActionEvent event = new ActionEvent(this, 0, "ok");
      adapter.actionPerformed(event);
   }

   /**
    * Closes without telling the adapter, unlike Cancel, which sends "cancel".
    */
   public void doEscapeKeyPressed()
   {
      dispose();
   }

	/**
	 * Installs the key bindings on the root pane that JDialog creates for itself, so Enter and
	 * Escape work whichever child has focus.
	 */
	protected JRootPane createRootPane()
	{
        JRootPane rootPane = new JRootPane();

        // WHEN_IN_FOCUSED_WINDOW makes the binding fire from any focused component inside the
        // dialog, not only the root pane.
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                  "escPressed");
        rootPane.getActionMap().put("escPressed", new AbstractAction("escPressed") {
            public void actionPerformed(ActionEvent actionEvent) {
               doEscapeKeyPressed();
            }
            });

        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                                  "enterPressed");
        rootPane.getActionMap().put("enterPressed", new AbstractAction("enterPressed") {
            public void actionPerformed(ActionEvent actionEvent) {
               doEnterKeyPressed();
            }
            });

        rootPane.setDefaultButton(btn_ok);
        return rootPane;
	}      


   // <editor-fold defaultstate="collapsed" desc="Property Accessors and Methods">
   public void checkEnableOperandChooser(boolean check_me)
   {
      // Sets the check state from code; the adapter is detached during the change and reattached
      // afterwards, which leaves it registered once.
      check_useOperand.removeActionListener(adapter);
      check_useOperand.setSelected(check_me);
      check_useOperand.addActionListener(adapter);
   }

   public void setEnableOperandChooser(boolean useOperand)
   {
		// With an empty operand list the combo is always disabled, whatever useOperand asks for.
		if (combo_operand.getModel().getSize()>0)
      {
			combo_operand.setEnabled(useOperand);

			ActionListener listeners[] = 
					combo_operand.getListeners(ActionListener.class);

			// Counts every action listener on the combo, so the adapter is added only when none is
			// present, which keeps it from being registered twice.
			if (useOperand && listeners.length < 1)
				combo_operand.addActionListener(adapter);
			else if (!useOperand)
	 		   combo_operand.removeActionListener(adapter);    
		}
		else 
      {
		   combo_operand.setEnabled(false);
		}

		// The value field follows useOperand even when the combo was forced off because the list
		// is empty.
		text_operandValue.setEnabled(useOperand);
	}


   public String getRoleValue()
   {
      // Returns null when nothing is selected; the cast assumes the items are Strings.
      return (String)combo_role.getSelectedItem();
   }

   public String getTypeValue()
   {
      return (String)combo_type.getSelectedItem();
   }

   public void setTypeValue(String value)
   {
      // Selecting a value fires "typeChanged" to the adapter, the same as a user pick.
      combo_type.setSelectedItem(value);
   }

   public String getNameValue()
   {
      // Trims the input, so a field holding only spaces returns an empty string.
      return jTextFieldIdValue.getText().trim();
   }

   public void setNameValue(String text)
   {
      // A null argument throws NullPointerException on trim.
      jTextFieldIdValue.setText(text.trim());
   }

   /*
    * Get the label path of the "selected representational" Operand Name 
    * The "selected representational" Operand Name in json label path 
    */
   public String getSelectedOperandLabelPath()
   {
      return (String)combo_operand.getSelectedItem();
   }

   /*
    * Get the label path of the "selected representational" Filter Operand Name 
    * The "selected representational" Filter Operand Name in json label path 
    */
   public String getSelectedFilterOperandLabelPath()
   {
      return (String)combo_filterOperand.getSelectedItem();
   }

   /*
    * Put Operand label/json path and the "representational" names in combos...
    */
   public void setOperands(Map operandLabelPaths)
   {
      // Both combos are detached from the adapter while they are emptied and refilled, so the
      // rebuild sends no operand events; the listeners are restored at the end.
      combo_operand.removeActionListener(adapter);
      comboModel_operand.removeAllElements();
      combo_filterOperand.removeActionListener(adapter);
      combo_filterOperand.removeAllItems();

      // Only the map's keys are used, in the map's iteration order; the values are ignored. A null
      // map throws NullPointerException here.
      Iterator iter = operandLabelPaths.keySet().iterator();
      String labelPath = null;
      while (iter.hasNext()) {
         labelPath = (String) iter.next();
         comboModel_operand.addElement(labelPath);
         combo_filterOperand.addItem(labelPath);
      }

      // The first key added to each empty model becomes its selection, so after a rebuild both
      // combos show the first key, or nothing when the map was empty.
      combo_operand.addActionListener(adapter);
      combo_filterOperand.addActionListener(adapter);
   }

   /* Selects the combo item that matches the representation 
    */
   public void setSelectedOperandLabelPath(String labelPath)
   {
      // Matching uses the trimmed path: with items ["a","b"], " b " finds index 1, while "c" gives
      // -1 and falls back to "a".
      int index = comboModel_operand.getIndexOf(labelPath.trim());
      if( index < 0 )
      {
         // A missing path is reported on stdout and in the designer log only when the adapter
         // reports swimlaneHasACE; otherwise the fallback is silent.
         if( adapter.swimlaneHasACE() )
         {
            String errorMsg = DesignerMsg.getMessage("SwimlanePolicyMismatch_fmt", new Object[]{DesignerMsg.getMessage("operand_txt"),labelPath,DesignerMsg.getMessage("policy_txt")});
            System.out.println(errorMsg);
            Designer.logger.error(errorMsg);
         }
         // The fallback needs at least one item, because setSelectedIndex(0) on an empty combo
         // throws IllegalArgumentException, so call setOperands with a non-empty map first.
         index = 0;
      }
      // The adapter is attached at this point, so the selection also sends it
      // "operandLabelPathChanged".
      combo_operand.setSelectedIndex(index);
   }

   /* Selects the combo item that matches the representation 
    */
   public void setSelectedFilterOperandLabelPath(String labelPath)
   {
      DefaultComboBoxModel comboModel = (DefaultComboBoxModel)combo_filterOperand.getModel();
      // Same lookup, logging and index 0 fallback as setSelectedOperandLabelPath, applied to the
      // filter-operand combo, which needs at least one item.
      int index = comboModel.getIndexOf(labelPath.trim());
      if( index < 0 )
      {
         if( adapter.swimlaneHasACE() )
         {
            String errorMsg = DesignerMsg.getMessage("SwimlanePolicyMismatch_fmt", new Object[]{DesignerMsg.getMessage("operand_txt"),labelPath,DesignerMsg.getMessage("policy_txt")});
            System.out.println(errorMsg);
            Designer.logger.error(errorMsg);
         }
         index = 0;
      }
      combo_filterOperand.setSelectedIndex(index);
   }

   public boolean getIsUsingOperand()
   {
      return check_useOperand.isSelected();
   }

   public void setRoleValue(String role)
   {
      // Unlike the label-path setters, the role is matched exactly without trimming; an unknown
      // role falls back to the first entry of VALID_ROLES.
      int index = comboModel_role.getIndexOf(role);
      if( index < 0 )
      {
         if( adapter.swimlaneHasACE() )
         {
            String errorMsg = DesignerMsg.getMessage("SwimlanePolicyMismatch_fmt", new Object[]{DesignerMsg.getMessage("dialog_swimlane_role_txt"),role,DesignerMsg.getMessage("policy_txt")});
            System.out.println(errorMsg);
            Designer.logger.error(errorMsg);
         }
         index = 0;
      }
      combo_role.setSelectedIndex(index);
   }

   public void setOperandValue(String text)
   {
      text_operandValue.setText(text);
   }

   public void setFilterOperandValue(String text)
   {
      text_filterOperandValue.setText(text);
   }


   public void setFilterValue(String value)
   {
      // A null value leaves the previous filter text in place rather than clearing it.
      if( value != null )
         text_filterValue.setText(value);
   }

   public String getFilterValue()
   {
      return text_filterValue.getText();
   }


   public void setValidTypes(String validTypes[])
   {
      // Replaces the type list in place; the adapter stays attached to combo_type during this,
      // unlike in setOperands.
      comboModel_type.removeAllElements();
      for( int i=0; i<validTypes.length; i++ )
      {
         comboModel_type.addElement(validTypes[i]);
      }
   }
   
   public void selectLastType()
   {
      lastSelectedType.toString();
   }

   public void setEnableUseOperand(boolean enable)
   {
      check_useOperand.setEnabled(enable);
   }

   public void setEnableSwimlaneName(boolean enable)
   {
   }

   public boolean getIsUsingFilter()
   {
      return check_useFilter.isSelected();
   }

   public void setIsUsingFilter(boolean isUsingFilter)
   {
      check_useFilter.setSelected(isUsingFilter);
   }

   public void setEnableFilterCheckBox(boolean enable)
   {
      check_useFilter.setEnabled(enable);
   }

   public void setEnableFilterOperandCheckBox(boolean enable)
   {
      check_useFilterOperand.setEnabled(enable);
   }

   public void setEnableFilterChooser(boolean enable)
   {
      // The filter value field is toggled with setEditable, not setEnabled, so it stays
      // enabled-looking while locked.
      combo_filter.setEnabled(enable);
      text_filterValue.setEditable(enable);

      check_useFilterOperand.setEnabled(enable);

      // When enabling, the filter-operand combo follows its check box; when disabling, it is
      // forced off, whatever the check box shows.
      if( enable )
         setEnableFilterOperandChooser(check_useFilterOperand.isSelected());
      else
         setEnableFilterOperandChooser(false);
   }

   public boolean getIsUsingFilterOperand()
   {
      // A checked but disabled box reads as false, so disabling the filter section also turns off
      // the filter operand for callers.
      return check_useFilterOperand.isSelected() && check_useFilterOperand.isEnabled();
   }

   public void setIsUsingFilterOperand(boolean isUsingFilterOperand)
   {
      check_useFilterOperand.setSelected(isUsingFilterOperand);
   }

   public void setEnableFilterOperandChooser(boolean enable)
   {
      combo_filterOperand.setEnabled(enable);
   }

   public void setFilterName(String filterName)
   {
      // null is ignored, and because the combo is not editable, a name missing from FILTER_NAMES
      // leaves the current selection unchanged.
      if( filterName != null )
         combo_filter.setSelectedItem(filterName);    
   }

   public String getFilterName()
   {
      // Returns the selected filter name, or null when FILTER_NAMES is empty; the cast assumes
      // String entries.
      return (String)combo_filter.getSelectedItem();
   }

   // </editor-fold>
}
