/*
 * Edits an operand's display settings: a display type picked from OperandDisplaySpecs.STR_TYPES
 * and a free-text message. Both constructors store the adapter and specs, build and centre the
 * layout, then fill in the operand label, the message and the type list from the specs. The OK and
 * Cancel buttons, and the Enter and Escape keys, send the commands "dialog.specs.edit.ok" and
 * "dialog.specs.edit.cancel" to whichever adapter was given. getSpecs writes the combo choice and
 * message back into the specs object passed in and returns it.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.OperandDisplaySpecs;
import com.torrovo.nxj.bpm.designer.listeners.EditFieldSetDialogAdapter;
import com.torrovo.nxj.bpm.designer.listeners.EditWorkListDialogAdapter;
import com.torrovo.nxj.bpm.designer.util.DesignerTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class OperandDisplaySpecsDialog extends JDialog implements EnterEscapeListeningDialog{
	private JButton btn_ok;
	private JButton btn_cancel;

	private JComboBox combo_type;
	private DesignerTextArea textArea_message;

	private JLabel lbl_labelPathValue;

		protected DefaultComboBoxModel comboModel_type = new DefaultComboBoxModel();

	/**
	 * Held as Object so either adapter type fits; every use checks it against the two adapter
	 * types and does nothing when it matches neither, as with null.
	 */
	private Object adapter;
	private	OperandDisplaySpecs specs = null;
	
	public OperandDisplaySpecsDialog(Frame frame, String title, boolean modal,
			EditWorkListDialogAdapter adapter, OperandDisplaySpecs specs, String labelPath) {
		super(frame ,title, modal);
		this.adapter = adapter;
		this.specs = specs;
		// Exceptions from building or sizing the layout are printed and not rethrown, so
		// construction still goes on to the fill steps below.
		try {
			this.initComponents();
			// pack computes preferred sizes, and the fixed 340x210 then overrides them; on a
			// 1920x1080 screen the centring puts the dialog at (790, 435).
			pack();
			Dimension dialogSize = new Dimension(340,210);
			setSize(dialogSize);
			this.setResizable(true);
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			setLocation((screenSize.width - dialogSize.width) / 2,
	                   (screenSize.height - dialogSize.height) / 2);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// These run after initComponents because they write into the components it creates;
		// setMessage and setTypes read specs, so specs must not be null.
		setLabel(labelPath);
		setMessage();
		setTypes();
	}
	
	/**
	 * Same steps as the other constructor; only the adapter's declared type differs.
	 */
	public OperandDisplaySpecsDialog(Frame frame, String title, boolean modal,
			EditFieldSetDialogAdapter adapter, OperandDisplaySpecs specs, String labelPath) {
		super(frame ,title, modal);
		this.adapter = adapter;
		this.specs = specs;
		try {
			this.initComponents();
			pack();
			Dimension dialogSize = new Dimension(340, 210);
			setSize(dialogSize);
			this.setResizable(true);
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			setLocation((screenSize.width - dialogSize.width) / 2,
	                   (screenSize.height - dialogSize.height) / 2);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		setLabel(labelPath);
		setMessage();
		setTypes();
	}

		

	/**
	 * Builds a three-row grid (operand path, type, message) in the centre and a button row at the
	 * bottom. One GridBagConstraints object is reused, so each block sets only what differs from
	 * the one before; setConstraints copies the constraints at the moment it is called, so later
	 * edits don't reach components already placed.
	 */
	private void initComponents() throws Exception
	{
		((JPanel)getContentPane()).setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
		getContentPane().setLayout(new BorderLayout(4, 4));

		//--- Panel for Edit Fields
		JPanel pane_edits = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		pane_edits.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		JLabel lbl_labelPath = new JLabel(DesignerMsg.getMessage("dialog_operandDisplaySpec_label_operand_txt"));
		JComponent component = lbl_labelPath;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(5, 5, 2, 2);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		pane_edits.add(component);
		gbl.setConstraints(component, gbc);

		lbl_labelPathValue = new JLabel();
		Dimension field_dimension = new Dimension(218, 20);
		lbl_labelPathValue.setPreferredSize(field_dimension);
		component = lbl_labelPathValue;
		// A gridwidth of 0 is GridBagConstraints.REMAINDER, which makes the path value the last
		// cell of row 0.
		gbc.gridwidth = 0;
		gbc.gridx = 1;
		gbc.insets = new Insets(5, 2, 2, 5);
		gbc.weightx = 1;
		pane_edits.add(component);
		gbl.setConstraints(component, gbc);

		JLabel lbl_type = new JLabel(DesignerMsg.getMessage("dialog_operandDisplaySpec_label_type_txt"));
		component = lbl_type;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.insets = new Insets(2, 5, 2, 2);
		gbc.weightx = 0;
		pane_edits.add(component);
		gbl.setConstraints(component, gbc);

		combo_type = new JComboBox(comboModel_type);
		combo_type.setPreferredSize(field_dimension);
		component = combo_type;
		gbc.gridwidth = 2;
		gbc.gridx = 2;
		gbc.insets = new Insets(2, 2, 2, 5);
		pane_edits.add(component);
		gbl.setConstraints(component, gbc);
		
		JLabel lbl_message = new JLabel(DesignerMsg.getMessage("dialog_operandDisplaySpec_label_message_txt"));
		component = lbl_message;
		// NORTH keeps the message label at the top of its row, level with the top of the taller
		// scroll pane beside it.
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.insets = new Insets(2, 5, 2, 2);

		pane_edits.add(component);
		gbl.setConstraints(component, gbc);
		
		textArea_message = new DesignerTextArea("hello there");
		textArea_message.setLineWrap(true);
		textArea_message.setWrapStyleWord(true);
		textArea_message.setFont(new Font("Dialog", Font.PLAIN, 11));
		textArea_message.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		
		// With no horizontal scrollbar and word wrap on, long messages wrap to the pane width and
		// only scroll vertically.
		JScrollPane scroll_message = new JScrollPane(textArea_message,
			javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroll_message.setPreferredSize(new Dimension(220, 40));
		component = scroll_message;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = 0;
		gbc.gridx = 2;
		gbc.insets = new Insets(2, 2, 5, 5);
		// weighty 1 gives the message row all the extra height when the dialog is resized.
		gbc.weighty = 1;
		pane_edits.add(component);
		gbl.setConstraints(component, gbc);

		getContentPane().add(pane_edits, BorderLayout.CENTER);

		//--- Panel for Ok and Cancel buttons
		JPanel pane_okCancel = new JPanel();
		pane_okCancel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		
		pane_okCancel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 2));

		btn_ok = new JButton(DesignerMsg.getMessage("dialog_operandDisplaySpec_btn_ok_txt"));
		// The root pane used here is the one built by createRootPane below.
		getRootPane().setDefaultButton(btn_ok);
		Dimension buttonSize = new Dimension(60, 24);
		Insets btn_insets = new Insets(2, 2, 2, 2);
		btn_ok.setPreferredSize(buttonSize);
		btn_ok.setMargin(btn_insets);
		// These command strings must match those built in doEnterKeyPressed and
		// doEscapeKeyPressed, so the adapter treats a key press and a click the same way.
		btn_ok.setActionCommand("dialog.specs.edit.ok");
		// A listener is attached only when the adapter is one of the two known types; otherwise
		// the button fires to no one.
		if(adapter instanceof EditWorkListDialogAdapter)
			btn_ok.addActionListener((EditWorkListDialogAdapter)adapter);
		else if(adapter instanceof EditFieldSetDialogAdapter)
			btn_ok.addActionListener((EditFieldSetDialogAdapter)adapter);
		pane_okCancel.add(btn_ok);

		btn_cancel = new JButton(DesignerMsg.getMessage("dialog_operandDisplaySpec_btn_cancel_txt"));
		btn_cancel.setPreferredSize(buttonSize);
		btn_cancel.setMargin(btn_insets);
		btn_cancel.setActionCommand("dialog.specs.edit.cancel");
		if(adapter instanceof EditWorkListDialogAdapter)
			btn_cancel.addActionListener((EditWorkListDialogAdapter)adapter);
		else if(adapter instanceof EditFieldSetDialogAdapter)
			btn_cancel.addActionListener((EditFieldSetDialogAdapter)adapter);
		pane_okCancel.add(btn_cancel);

		getContentPane().add(pane_okCancel, BorderLayout.SOUTH);
	}
	
	/**
	 * getDisplayType is used as an index into STR_TYPES, so it must lie in range. Read-only specs
	 * get only their current type, so no other type can be chosen. Otherwise every type is added
	 * in order, so a combo index equals its STR_TYPES index, and the current type is selected.
	 */
	private void setTypes() {
		if(specs.isReadOnly) {
			combo_type.addItem(OperandDisplaySpecs.STR_TYPES[specs.getDisplayType()]);
		} else {
			for(int i = 0; i < OperandDisplaySpecs.STR_TYPES.length; i++)
				combo_type.addItem(OperandDisplaySpecs.STR_TYPES[i]);
			combo_type.setSelectedItem(OperandDisplaySpecs.STR_TYPES[specs.getDisplayType()]);
		}
	}

	private void setLabel(String labelPath) {
		lbl_labelPathValue.setText("<html><b>" + labelPath + "</b></html>");
	}
	
	private void setMessage() {
		textArea_message.setText(specs.getMessage());
	}
	
	/**
	 * Gives -1 when nothing is selected. The index matches STR_TYPES only when the full list was
	 * loaded.
	 */
	public int getSelectedTypeIndex() {
		return combo_type.getSelectedIndex();
	}
	
	public String getMessage() {
		return textArea_message.getText();
	}
	
	/**
	 * Each call first copies the current widget state into specs.
	 */
	public OperandDisplaySpecs getSpecs() {
		saveSpecs();
		return specs;
	}
	
	/**
	 * Maps the selected string back to a type number by comparing it with STR_TYPES entries 0 up
	 * to the combo's size; the first match wins. If STR_TYPES[2] is selected, the display type
	 * becomes 2. When nothing matches, the type stays unchanged, while the message is always
	 * copied.
	 */
	private void saveSpecs() {
		String str_displayType = (String)combo_type.getSelectedItem();
		for(int i = 0; i < comboModel_type.getSize(); i++) {
			if(str_displayType.compareTo(OperandDisplaySpecs.STR_TYPES[i]) == 0) {
				specs.setDisplayType(i);
				break;
			}
		}
		specs.setMessage(textArea_message.getText());
	}

	/**
	 * Builds an event with this dialog as its source, in place of the button, and the same command
	 * as OK, then hands it straight to the adapter.
	 */
	public void doEnterKeyPressed() {
		ActionEvent event = new ActionEvent(this, 0, "dialog.specs.edit.ok");
		if(adapter instanceof EditWorkListDialogAdapter)
			((EditWorkListDialogAdapter)adapter).actionPerformed(event);
		else if(adapter instanceof EditFieldSetDialogAdapter)
			((EditFieldSetDialogAdapter)adapter).actionPerformed(event);
	}
	public void doEscapeKeyPressed() {
		ActionEvent event = new ActionEvent(this, 0, "dialog.specs.edit.cancel");
		if(adapter instanceof EditWorkListDialogAdapter)
			((EditWorkListDialogAdapter)adapter).actionPerformed(event);
		else if(adapter instanceof EditFieldSetDialogAdapter)
			((EditFieldSetDialogAdapter)adapter).actionPerformed(event);
	}

	/**
	 * Replaces JDialog's root pane so Enter and Escape go through the adapter.
	 * WHEN_IN_FOCUSED_WINDOW bindings fire whatever component has focus, but only after that
	 * component's own key bindings have had their chance.
	 */
	protected javax.swing.JRootPane createRootPane() {
		JRootPane rootPane = new JRootPane();
    	// listen for Esc key press   	
        Action escAction = new AbstractAction("escPressed") {
        	public void actionPerformed(ActionEvent actionEvent) {
                doEscapeKeyPressed();
        	}};
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escPressed");
        rootPane.getActionMap().put("escPressed", escAction);
        
    	// listen for Enter key press   	
        Action enterAction = new AbstractAction("enterPressed") {
        	public void actionPerformed(ActionEvent actionEvent) {
                doEnterKeyPressed();
        	}};
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enterPressed");
        rootPane.getActionMap().put("enterPressed", enterAction); 
        
        return rootPane;
	}

}
