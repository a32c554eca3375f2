package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.ListTypeOperandParameterBean;
import com.torrovo.nxj.bpm.designer.OperandParameterBean;
import com.torrovo.nxj.bpm.designer.OperandParameterGroupBean;
import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.listeners.OperandDialogAdapter;
import com.torrovo.nxj.bpm.designer.operand.ValueEditor;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerOperand;
import com.torrovo.nxj.bpm.designer.util.DesignerTextArea;
import com.torrovo.nxj.bpm.designer.util.DesignerTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * This class is the dialog window that shows up when editing an operand.
 */
public class EditOperandDialog extends javax.swing.JDialog implements EnterEscapeListeningDialog {

	private OperandDialogAdapter operandDialogAdapter;

	private boolean isNew; // is this a new operand or are we editing an existing one?
	
	private javax.swing.JLabel lbl_operandName;
	private DesignerTextField text_operandName;
	private javax.swing.JLabel lbl_description;
	private DesignerTextArea textArea_description;

	private javax.swing.JLabel lbl_dataType;
	private javax.swing.JComboBox combo_dataType;
	private javax.swing.JLabel lbl_scope;
	private javax.swing.JCheckBox check_scope;
	private javax.swing.JButton btn_ok;
	private javax.swing.JButton btn_cancel;
	private javax.swing.JScrollPane scroll_description;
	private JPanel pane_assocProcess;
	
	/**
	 * Map<String, Map<String,OperandParameterGraphicBean>>
	 * Each entry in the map corresponds to a parameter group. The value in
	 * each entry is another map whose keys are the parameter names and whose
	 * values are graphical beans holding the editor of the parameter.
	 */
	protected Map parameterGroupings = null;
	
	private javax.swing.JPanel pane_parameters = null;

	private JButton jButtonMoreValue;

	private javax.swing.JButton btn_refresh;

	private javax.swing.JLabel jLabelValue;
	private javax.swing.JPanel pane_operandValue;

	private ValueEditor valueEditor;

	private Dimension btnDimension = new Dimension(70, 24);
	private Dimension labelArea = new Dimension(80, 24);
	private Dimension labelArea2 = new Dimension(45, 24);

	private JLabel lbl_assocProcess = null;
	private JComboBox combo_assocProcess = null;
	private DefaultComboBoxModel comboModel_assocProcesses = null;

	// used for autofill
	private String lastOperandValue = null;
	
	/**
	 * This is static, so every instance shares it. createOperandValuePanel replaces it on each
	 * call.
	 */
	private static Map predefinedDesignerOperandsEditorType = new TreeMap();

	/**
	 * Creates new form OperandEditorDialog
	 */
	public EditOperandDialog(javax.swing.JFrame parent, boolean modal, OperandDialogAdapter operandDialogAdapter) {
		super(parent, modal);
		// This is assigned before initComponents because createFirstRowPanel registers the adapter
		// on the data type combo and on the query wizard button. Assigning it later would leave
		// those two without a listener.
		this.operandDialogAdapter = operandDialogAdapter;

		initComponents();
		pack();
		// The window is centred using the fixed 600×327 size, not the size it ends up with. On a
		// 1920×1080 screen it is placed at (660, 376), because (1920-600)/2 = 660 and (1080-327)/2
		// = 376.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = new Dimension(600, 327);

		getContentPane().setSize(dialogSize);
		setResizable(true);
		setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);

		this.operandDialogAdapter = operandDialogAdapter;
		btn_ok.addActionListener(operandDialogAdapter);
		getRootPane().setDefaultButton(btn_ok);
		// The final window size comes from the layout's preferred size. The content pane size set
		// above does not survive this call.
		setSize(getPreferredSize());

	}

	public void addDataTypes(List list) {
		Iterator iterator = list.iterator();

		while (iterator.hasNext()) {
			combo_dataType.addItem(iterator.next());
		}
	}

	public void setLabel(String label) {
		text_operandName.setText(label);
	}

	public void setDescription(String description) {
		if (description != null) {
			String displayedText = description.trim();
			if (displayedText.length() > 0) {
				textArea_description.setText(displayedText);
				// Putting the caret at 0 keeps the view at the top of a long description. A null
				// or blank description clears the area.
				textArea_description.setCaretPosition(0);
				scroll_description.scrollRectToVisible(new Rectangle());
				return;
			}
		}
		textArea_description.setText("");
	}

	public void setValue(DesignerOperand editOperand) {
		createOperandValuePanel(editOperand, (DesignerOperand) ResourceLoader.getPredefinedDesignerOperands().get(editOperand.getDataType()));
	}

	public void setScope(boolean visibleInEntireSubtree) {
		if (visibleInEntireSubtree)
			check_scope.setSelected(true);
		else
			check_scope.setSelected(false);
	}

	public String getLabel() {
		return text_operandName.getText();
	}

	public String getDescription() {
		return textArea_description.getText();
	}

	public String getValue() {
		if (valueEditor == null)
			return "";
		return valueEditor.getValue();
	}

	public boolean isValueAcceptable() {
		boolean isAcceptable = true;

		// When the value pane is hidden, valueEditor may be null, so only the parameters are
		// validated.
		if (pane_operandValue.isVisible()) {
			isAcceptable = valueEditor.isValueAcceptable() && validateParameterEntries();
		} else {
			isAcceptable = validateParameterEntries();
		}
		return isAcceptable;
	}

	public boolean getScope() {
		return check_scope.isSelected();
	}

	public String getDataType() {
		return (String) combo_dataType.getSelectedItem();
	}

	public void setDataType(String dataType) {
		combo_dataType.setSelectedItem(dataType);
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean getIsNew() {
		return isNew;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		javax.swing.JPanel pane_okCancel;
		javax.swing.JPanel pane_firstRow;
		javax.swing.JPanel pane_scope;
		javax.swing.JPanel pane_Visibility;
		javax.swing.JComponent component;

		javax.swing.JPanel contentPane;
		GridBagConstraints gbc;
		GridBagLayout gbl;

		contentPane = (javax.swing.JPanel) getContentPane();
		contentPane.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
		gbl = new GridBagLayout();
		contentPane.setLayout(gbl);
		gbc = new GridBagConstraints();

		pane_firstRow = new javax.swing.JPanel(new BorderLayout(4, 4));
		pane_firstRow.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createMatteBorder(1, 1, 1, 1, java.awt.Color.gray), DesignerMsg
						.getMessage("edit_operand_general_title_txt")));
		createFirstRowPanel(pane_firstRow);
		component = pane_firstRow;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridheight = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = GridBagConstraints.RELATIVE;
		gbc.insets = new Insets(10, 5, 2, 5);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		contentPane.add(component);
		gbl.setConstraints(component, gbc);

		pane_operandValue = new javax.swing.JPanel(new BorderLayout(4, 4));
		pane_operandValue.setBorder(BorderFactory.createTitledBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, java.awt.Color.gray),
				DesignerMsg.getMessage("edit_operand_properties_title_txt")));
		component = pane_operandValue;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(2, 5, 2, 5);
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		contentPane.add(component);
		gbl.setConstraints(component, gbc);

		pane_parameters = new javax.swing.JPanel();
		component = pane_parameters;
		gbc.fill = GridBagConstraints.BOTH;
		contentPane.add(component);
		gbl.setConstraints(component, gbc);

		pane_Visibility = new javax.swing.JPanel(new BorderLayout(4, 4));
		pane_Visibility.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createMatteBorder(1, 1, 1, 1, java.awt.Color.gray), DesignerMsg
						.getMessage("edit_operand_visibility_title_txt")));

		FlowLayout layout_lefty = new FlowLayout(java.awt.FlowLayout.LEFT, 4, 0);
		pane_assocProcess = new javax.swing.JPanel(layout_lefty);
		component = pane_assocProcess;

		lbl_assocProcess = new javax.swing.JLabel(DesignerMsg.getMessage("edit_operand_comboBox_process_txt"));
		// labelArea2 takes the process label's width. The scope label below is sized to it, so the
		// combo and the checkbox line up.
		labelArea2 = lbl_assocProcess.getPreferredSize();
		pane_assocProcess.add(lbl_assocProcess);

		comboModel_assocProcesses = new javax.swing.DefaultComboBoxModel();
		combo_assocProcess = new javax.swing.JComboBox(comboModel_assocProcesses);
		combo_assocProcess.setEditable(false);
		pane_assocProcess.add(combo_assocProcess);

		pane_Visibility.add(pane_assocProcess, BorderLayout.NORTH);

		pane_scope = new javax.swing.JPanel(layout_lefty);
		lbl_scope = new javax.swing.JLabel(DesignerMsg.getMessage("edit_operand_label_scope_txt"));
		lbl_scope.setPreferredSize(labelArea2);
		pane_scope.add(lbl_scope);

		check_scope = new javax.swing.JCheckBox(DesignerMsg.getMessage("edit_operand_checkbox_scope_txt"));
		pane_scope.add(check_scope);

		// Closing through the window decoration goes through closeDialog, so the popup is closed
		// there as well.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				closeDialog();
			}
		});

		pane_Visibility.add(pane_scope, BorderLayout.CENTER);

		component = pane_Visibility;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		contentPane.add(component);
		gbl.setConstraints(component, gbc);

		pane_okCancel = new javax.swing.JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 4));
		pane_okCancel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, java.awt.Color.lightGray));

		btn_ok = new javax.swing.JButton(DesignerMsg.getMessage("edit_operand_button_ok_txt"));
		getRootPane().setDefaultButton(btn_ok);
		btn_ok.setPreferredSize(btnDimension);
		btn_ok.setMargin(new java.awt.Insets(2, 2, 2, 2));
		pane_okCancel.add(btn_ok);

		btn_cancel = new javax.swing.JButton(DesignerMsg.getMessage("edit_operand_button_cancel_txt"));
		btn_cancel.setMargin(new java.awt.Insets(2, 2, 2, 2));
		btn_cancel.setPreferredSize(btnDimension);
		btn_cancel.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});

		pane_okCancel.add(btn_cancel);
		component = pane_okCancel;
		gbc.insets = new Insets(2, 5, 10, 5);
		contentPane.add(component);
		gbl.setConstraints(component, gbc);
	}

	/**
	 * Creates the first row of the panel that consists of Name, Data Type,
	 * the refresh button and Description.
	 * 
	 * @param pane_firstRow
	 */
	private void createFirstRowPanel(javax.swing.JPanel pane_firstRow) {

		GridBagLayout gbl;
		GridBagConstraints gbc;
		javax.swing.JComponent component;

		gbl = new GridBagLayout();
		pane_firstRow.setLayout(gbl);
		gbc = new GridBagConstraints();

		// label and text field for name
		lbl_operandName = new javax.swing.JLabel(DesignerMsg.getMessage("edit_operand_label_name_txt"));
		lbl_description = new javax.swing.JLabel();
		lbl_description.setText(DesignerMsg.getMessage("edit_operand_label_description_txt"));

		// Give the "Name:" and "Description:" labels the same size.
		Dimension dim1 = lbl_operandName.getPreferredSize(); // width of "Name:"
		Dimension dim2 = lbl_description.getPreferredSize(); // width of "Description:"
		Dimension dim;

		if (dim1.width > dim2.width) {
			dim = dim1;
		} else {
			dim = dim2;
		}
		lbl_operandName.setPreferredSize(dim);
		lbl_operandName.setAlignmentX(1.0f);

		component = lbl_operandName;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(0, 0, 2, 6); // top,left,bottom,right
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		pane_firstRow.add(component);
		gbl.setConstraints(component, gbc);

		// text box for variable name
		text_operandName = new com.torrovo.nxj.bpm.designer.util.DesignerTextField("sample_name");
		component = text_operandName;
		gbc.gridwidth = 2;
		gbc.gridx = 1;
		gbc.insets = new Insets(0, 2, 2, 2); // top,left,bottom,right
		gbc.weightx = 3.0;
		pane_firstRow.add(component);
		gbl.setConstraints(component, gbc);

		// drop down for data type
		lbl_dataType = new javax.swing.JLabel(DesignerMsg.getMessage("edit_operand_label_datatype_txt"));
		lbl_dataType.setHorizontalTextPosition(SwingConstants.RIGHT);
		component = lbl_dataType;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = 1;
		gbc.gridx = 4;
		gbc.insets = new Insets(0, 0, 0, 6); // top,left,bottom,right
		gbc.weightx = 1.0;
		pane_firstRow.add(component);
		gbl.setConstraints(component, gbc);

		combo_dataType = new javax.swing.JComboBox();
		// This action command lets the shared adapter tell data type changes apart from other
		// events, such as "dbwizard".
		combo_dataType.setActionCommand("operandDataTypeChanged");
		combo_dataType.addActionListener(operandDialogAdapter);
		component = combo_dataType;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 5;
		gbc.insets = new Insets(0, 0, 2, 2); // top,left,bottom,right
		pane_firstRow.add(component);
		gbl.setConstraints(component, gbc);

		btn_refresh = new JButton(DesignerMsg.getMessage("edit_operand_refresh_txt"));
		btn_refresh.setToolTipText(DesignerMsg.getMessage("edit_operand_refresh_tip"));
		btn_refresh.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				btn_refreshActionPerformed(evt);

			}

		});
		btn_refresh.setPreferredSize(btnDimension);
		btn_refresh.setMargin(new Insets(3, 3, 3, 3));
		component = btn_refresh;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 6;
		gbc.insets = new Insets(0, 2, 2, 0); // top,left,bottom,right
		gbc.weightx = 0.0;
		pane_firstRow.add(component);
		gbl.setConstraints(component, gbc);

		// button for the database query wizard
		JButton btn_dbWizard = new JButton(DesignerMsg.getMessage("edit_operand_dbwizard_txt"));
		btn_dbWizard.setToolTipText(DesignerMsg.getMessage("edit_operand_dbwizard_tip"));
		btn_dbWizard.setActionCommand("dbwizard");
		btn_dbWizard.addActionListener(operandDialogAdapter);
		btn_dbWizard.setPreferredSize(btnDimension);
		btn_dbWizard.setMargin(new Insets(3, 3, 3, 3));
		component = btn_dbWizard;
		gbc.gridx = 7;
		pane_firstRow.add(component);
		gbl.setConstraints(component, gbc);

		// Text Box for Description
		component = lbl_description;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.insets = new Insets(2, 0, 0, 6); // top,left,bottom,right
		pane_firstRow.add(component);
		gbl.setConstraints(component, gbc);

		textArea_description = new com.torrovo.nxj.bpm.designer.util.DesignerTextArea();
		textArea_description.setWrapStyleWord(true);
		textArea_description.setLineWrap(true);
		textArea_description.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		scroll_description = new javax.swing.JScrollPane(textArea_description, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroll_description.setPreferredSize(new java.awt.Dimension(520, 60));

		component = scroll_description;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridx = 1;
		gbc.insets = new Insets(2, 2, 0, 0); // top,left,bottom,right
		gbc.weighty = 1.0;
		pane_firstRow.add(component);
		gbl.setConstraints(component, gbc);

	}

	/**
	 * Cancel button being pressed
	 */
	private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
		setVisible(false);
		dispose();
	}

	/**
	 * Closes the dialog.
	 **/
	private void closeDialog() {
		// The data type popup is closed first so it is not left open after the dialog is hidden.
		combo_dataType.setPopupVisible(false);
		setVisible(false);
		dispose();
	}

	/**
	 * Builds one panel per visible parameter group of the template operand
	 * (plus the global parameters), filled with the values defined on the
	 * edited operand or the configured defaults.
	 * 
	 * @param editOperand
	 * @param genericOperand
	 */
	public void createParametersPanel(DesignerOperand editOperand, DesignerOperand genericOperand) {

		// The groupings are rebuilt on every call, so getParameters and validateParameterEntries
		// only see the editors created most recently.
		parameterGroupings = new HashMap();

		pane_parameters.removeAll();
		// The TreeMap sorts the groups by name, and the panels are stacked in that order. Global
		// groups are added last, so a global group replaces a template group with the same name.
		Map parameterGrp = new TreeMap(genericOperand.getParameters());
		parameterGrp.putAll(ResourceLoader.getGlobalOperandParameters());
		editOperand.getParameters();

		Iterator iter1 = parameterGrp.keySet().iterator();
		int panelGrpCount = 0;

		GridBagConstraints gbc = new GridBagConstraints();

		// setup layout for the main pane holding all the mini-panels
		pane_parameters.setLayout(new GridBagLayout());

		while (iter1.hasNext()) {
			String paramGrpKey = (String) iter1.next();
			if (paramGrpKey == null) {
				continue;
			}

			OperandParameterGroupBean grpBean = (OperandParameterGroupBean) parameterGrp.get(paramGrpKey);
			// Hidden groups get no panel and no entry in parameterGroupings, so getParameters
			// leaves them out.
			if (grpBean == null || grpBean.getIsHidden()) // ignore hidden groups
			{
				continue;
			}

			Map parameters = grpBean.getParameters();

			// create a new mini-panel and add it to the main pane
			javax.swing.JPanel miniPanel = new javax.swing.JPanel();
			miniPanel.setLayout(new GridBagLayout());
			miniPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), paramGrpKey));

			gbc.anchor = GridBagConstraints.CENTER;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridheight = 1;
			gbc.gridwidth = 1;
			gbc.gridx = 0;
			// Each group takes the next row. For groups "Advanced" and "General", the rows are 0
			// and 1.
			gbc.gridy = panelGrpCount++;
			gbc.insets = new Insets(0, 0, 0, 0); // top,left,bottom,right
			gbc.ipadx = 0;
			gbc.ipady = 0;
			gbc.weightx = 1.0;
			gbc.weighty = 0.0;
			pane_parameters.add(miniPanel, gbc);

			// setup layout for mini-panel
			GridBagConstraints gbc2 = new GridBagConstraints();
			gbc2.fill = GridBagConstraints.HORIZONTAL;
			gbc2.insets = new Insets(3, 3, 3, 3);
			gbc2.gridheight = 1;
			gbc2.gridwidth = GridBagConstraints.REMAINDER;
			gbc2.weightx = 1;
			gbc2.anchor = GridBagConstraints.CENTER;
			gbc2.gridx = 0;
			int gridy = 0;

			Map parameterFields = new HashMap();
			Iterator iter2 = parameters.keySet().iterator();

			while (iter2.hasNext()) {
				String paramKey = (String) iter2.next();
				if (paramKey == null) {
					continue;
				}

				// get the default name/value/GUI field from the config file
				OperandParameterBean bean = (OperandParameterBean) parameters.get(paramKey);

				// if its already defined, override the value.
				OperandParameterBean newBean = null;
				if (bean instanceof ListTypeOperandParameterBean) {
					newBean = new ListTypeOperandParameterBean();
				} else {
					newBean = new OperandParameterBean();
				}
				newBean.setName(paramKey);
				newBean.setTitle(bean.getTitle());
				newBean.setIsHidden(bean.getIsHidden());
				newBean.setGui(bean.getGui());

				// the name of the operandParameters attribute may be configured
				String elemKey = Utils.getConfig("operandParameters");
				// not configured, use the default name
				elemKey = elemKey == null ? "operandParameters" : elemKey;
				// For each operand, retrieve the operandParameters XML
				String operandParameters = editOperand.getAttribute(elemKey);

				// break it up into key/value pairs 
				Map map_parameterWithValues = DesignerOperand.buildParametersMap(operandParameters);
				// A value stored on the edited operand wins. If there is none, the configured
				// default is used, and a null default becomes "".
				String parameterValue = (String) map_parameterWithValues.get(bean.getName());

				// USE DEFAULT VALUE FROM THE NODE IF THERE EXISTS ONE
				if (parameterValue == null) {
					// else, use the default value from the config file
					parameterValue = new String(bean.getValue() == null ? "" : bean.getValue());
				}

				// set the value of this textBox to either the default value from
				// the config file or the value defined on the operand
				newBean.setValue(parameterValue);

				// draw the components of the operand parameter
				// get the button/textbox/etc editor for the parameter
				String editorType = newBean.getGui();

				// Parameters whose gui is "none" get no editor and are not put in parameterFields,
				// so getParameters does not return them.
				if (editorType.compareTo("none") == 0) {
					continue;
				}

				ValueEditor paramValueEditor = ResourceLoader.getOpValEditFactory().createEditorByType(editorType);

				if (paramValueEditor == null) {
					System.out.println(DesignerMsg.getMessage("cant_create_value_editor", new Object[] { editorType }));
					// This ends only the current group. Parameters added before it stay, the group
					// is still registered, and later groups are still built.
					break;
				}

				// When the edited operand's data type differs from the template's, the editor
				// shows the template's configured value instead of the stored one.
				boolean hasSameDataType = editOperand.getDataType().compareTo(genericOperand.getDataType()) == 0;

				// get the visual label + editor/display (button/textbox/etc)
				// initialize the editor/display with
				// parameterValue, depending if the editable operand is the same datatype as the operand template
				JComponent inputJComponent = paramValueEditor.getComponent(newBean.getTitle(), hasSameDataType ? parameterValue : bean.getValue());

				// add the editor component to the mini-panel
				gbc2.gridy = gridy++;
				miniPanel.add(inputJComponent, gbc2);

				// add the OperandParameterBean and ValueEditor
				OperandParameterGraphicBean graphicBean = new OperandParameterGraphicBean(newBean);
				graphicBean.setInputRetriever(paramValueEditor);
				parameterFields.put(paramKey, graphicBean);
			} // paramersKeys

			parameterGroupings.put(paramGrpKey, parameterFields);
		} // groupsKeys
	}

	public String getOperandType() {
		return (String) combo_dataType.getSelectedItem();
	}

	public void setOperandType(String operandType) {
		combo_dataType.setSelectedItem(operandType);
	}

	public void showCustomAttributes() {
		// This hides the parameters pane. hasCustomAttributes reports that visibility.
		pane_parameters.setVisible(false);
		pack();
	}

	public boolean hasCustomAttributes() {
		return pane_parameters.isVisible();
	}

	public void showParameterPanel(DesignerOperand editOperand, DesignerOperand templateOperand) {

		// show the panel only if the template or the global configuration defines parameters
		if (templateOperand.getParameters().size() + ResourceLoader.getGlobalOperandParameters().size() > 0) {
			pane_parameters.setVisible(true);
			// create the parameters and populate them in the pane_parameters
			// panel.
			createParametersPanel(editOperand, templateOperand);
		} else {
			pane_parameters.setVisible(false);
			// Clearing the groupings makes getParameters return an empty map and makes
			// validateParameterEntries return true.
			clearParametersPanel();
		}
		pack();
	}

	public void addOperandTypes(Map predefinedOperands) {
		Iterator iterator = predefinedOperands.keySet().iterator();

		while (iterator.hasNext()) {
			String policyType = (String) iterator.next();

			combo_dataType.addItem(policyType);
		}
	}

	public JComboBox getOperandTypeComboBox() {
		return combo_dataType;
	}

	/**
	 * The beans returned are rebuilt from the live editors and keyed by group title in sorted
	 * order. The result is an empty map when no parameter panel has been built.
	 */
	public Map getParameters() {
		TreeMap newParameters = new TreeMap();

		if (parameterGroupings == null)
			return newParameters;

		Iterator iter1 = parameterGroupings.keySet().iterator();
		while (iter1.hasNext()) {
			String grpKey = (String) iter1.next();

			Map groupParameters = new HashMap();
			Map parameterFields = (Map) parameterGroupings.get(grpKey);
			Iterator iter2 = parameterFields.keySet().iterator();
			while (iter2.hasNext()) {
				String paramKey = (String) iter2.next();
				OperandParameterGraphicBean graphicBean = (OperandParameterGraphicBean) parameterFields.get(paramKey);
				OperandParameterBean bean = null;
				if (graphicBean.isListType())
					bean = new ListTypeOperandParameterBean();
				else
					bean = new OperandParameterBean();

				if (graphicBean != null) {
					bean.setName(paramKey);
					String guiName = "none";

					ValueEditor paramValueEditor = graphicBean.getInputRetriever();
					// The value is taken from the editor, so edits the user has not confirmed
					// anywhere else are included. The gui setting is not copied into the returned
					// bean.
					bean.setValue(paramValueEditor.getValue());
					bean.setIsHidden(graphicBean.getIsHidden());
					bean.setTitle(graphicBean.getTitle());

					groupParameters.put(paramKey, bean);
				}
			}
			OperandParameterGroupBean newGrpBean = new OperandParameterGroupBean();
			newGrpBean.setParameters(groupParameters);
			newGrpBean.setTitle(grpKey);
			newParameters.put(newGrpBean.getTitle(), newGrpBean);
		}

		return newParameters;
	}

	/**
	 * Creates the panel that holds the value editor of the operand.
	 * 
	 * @param editOperand
	 * @param genericOperand
	 */
	public void createOperandValuePanel(DesignerOperand editOperand, DesignerOperand genericOperand) {
		
		// take the value currently in the value box, else the previous value. The result is then
		// stored in lastOperandValue
		String oldValue = null;
		// If reading the current editor throws a NullPointerException, the value carried over from
		// the previous editor is kept.
		try {
			String value = getValue();
			// A blank entry counts as no entry. If the box holds "  " and lastOperandValue is
			// "12", then "12" is carried forward.
			oldValue = (value == null || value.trim().length() == 0 ? lastOperandValue : value); // get oldValue, else null
		} catch (NullPointerException ex) {
			oldValue = lastOperandValue;
		}
		lastOperandValue = oldValue;
		
		// The old editor's value must be read above, before its component is removed and
		// valueEditor is replaced below.
		pane_operandValue.removeAll();
		pane_operandValue.setLayout(new java.awt.BorderLayout());

		String editorType = genericOperand.getValueGui();

		// With an editor type of "none" there is no value editor at all. getValue then returns "",
		// and isValueAcceptable only checks the parameters.
		if (editorType.compareTo("none") == 0) {
			pane_operandValue.setVisible(false);
			valueEditor = null;
			return;
		}

		pane_operandValue.setVisible(true);
		valueEditor = ResourceLoader.getOpValEditFactory().createEditorByType(editorType);

		boolean hasSameDataType = editOperand.getDataType().compareTo(genericOperand.getDataType()) == 0;

		// default to the existing value if there is one
		String defaultValue = (lastOperandValue == null ? editOperand.getIndexValue() : lastOperandValue);	
		
		// Get the predefined operand and editors.
		predefinedDesignerOperandsEditorType = ResourceLoader.getPredefinedDesignerOperandsEditorType();
		// This static map is shared by every dialog and is replaced on each call. A data type with
		// no entry is given the string "null", and that turns off reuse of the carried value.
		String editOperandEditorType = (String) predefinedDesignerOperandsEditorType.get(editOperand.getDataType());
		
		// an unknown editor type is represented by the string "null"
		if (editOperandEditorType == null) { editOperandEditorType = "null"; }

		String genericOperandEditorType = (String) predefinedDesignerOperandsEditorType.get(genericOperand.getDataType());
		if (genericOperandEditorType == null) { genericOperandEditorType = "null"; }
		
		// only reuse the last value if both data types have a known editor type.
		if (!(editOperandEditorType.equals("null")) && !(genericOperandEditorType.equals("null"))) {
			if (lastOperandValue != null) {
				// get the lastValue type.
				String strLastOperandValueType;
				// The carried value's kind is guessed from its text, in this order: "42" is a
				// numberfield, "4.5" is a currencyfield (it fails Long but parses as Double),
				// "true" or "false" is a checkbox, and anything else is a textfield. The carried
				// value is reused only if this guess equals the new type's editor type.
				try {
					Long.parseLong(lastOperandValue);
					strLastOperandValueType = "numberfield";
				}
				catch (Exception e) {
					try {
						Double.parseDouble(lastOperandValue);
						strLastOperandValueType = "currencyfield";
					}
					catch (Exception ex) {
						if (lastOperandValue.equals("true") || lastOperandValue.equals("false")) {
							strLastOperandValueType = "checkbox";
						} 
						else {
							// These two exact strings become a single space. Whichever branch
							// follows, the result is the generic operand's index value.
							if (lastOperandValue.equals("http://") || lastOperandValue.equals("user@domain")) {
								lastOperandValue=" ";
							}
							strLastOperandValueType = "textfield";
						}
					}
				}
				// compare the lastValue to the editorType of the new editor.
				if (!genericOperandEditorType.equals(strLastOperandValueType)) {
					// our types aren't compatible. if lastValue isn't compatible with our current selected editor,
					// use the current editor's default intial value.
					defaultValue = genericOperand.getIndexValue();
				} else {
					// lastValue is a good type, but if it is an empty string, use the generic
					// operand's index value instead of the last value.
					defaultValue = (lastOperandValue == null || lastOperandValue.trim().equals("")) ? genericOperand.getIndexValue() : lastOperandValue;
				}
			} else {
				// no last value: prefer the edited operand's index value, else the generic operand's.
				defaultValue = (editOperand.getIndexValue() == null || editOperand.getIndexValue().trim().equals("")) ? genericOperand.getIndexValue() : editOperand.getIndexValue();
			}
		} else {
			// at least one of the two data types has no known editor type.
			defaultValue = genericOperand.getIndexValue();
		}
		
		// If the template defines no label, the localized "value" text is used. A null default
		// becomes an empty string.
		String chooserLabel = genericOperand.getValueGuiLabel();
		
		// get the button/textbox/formbuilder for the editorType, load the value and add it into operandValue panel
		JComponent operandValueHolder = valueEditor.getComponent(chooserLabel == null ? DesignerMsg.getMessage("value") : chooserLabel,
				defaultValue == null ? "" : defaultValue);

		pane_operandValue.add(operandValueHolder, BorderLayout.CENTER);
		
	}

	private void btn_refreshActionPerformed(ActionEvent e) {
		Object oldItem = combo_dataType.getSelectedItem(); 
		ResourceLoader.reloadOperandTypes();
		operandDialogAdapter.setPredefinedOperands(ResourceLoader.getPredefinedDesignerOperands());
		// The adapter is detached while the list is emptied and refilled, so it does not react to
		// the selection changes that emptying and refilling cause.
		combo_dataType.removeActionListener(operandDialogAdapter);
		combo_dataType.removeAllItems();
		operandDialogAdapter.loadPredefinedOperands();

		// The adapter is re-attached before the old selection is restored, so it sees the restored
		// data type.
		combo_dataType.addActionListener(operandDialogAdapter);
		
		// restore the previously selected data type
		combo_dataType.setSelectedItem(oldItem);
	}

	// Interface for EnterEscapeListeningDialog
	public void doEnterKeyPressed() {
		// Enter goes straight to the adapter with the command "OK". It does not click btn_ok, so
		// listeners added only to the button do not run.
		ActionEvent event = new ActionEvent(this, 0, "OK");
		operandDialogAdapter.actionPerformed(event);
	}

	public void doEscapeKeyPressed() {
		dispose();
	}

	/**
	 * JDialog calls this from its own constructor, before this class's fields are initialized, so
	 * btn_ok is still null here. The real default button is set in initComponents and again in the
	 * constructor.
	 */
	protected JRootPane createRootPane() {
		JRootPane rootPane = new JRootPane();

		/** BEGIN: COMMANDS for SINGLE KEYS */
		/* ESCAPE key */
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escPressed");
		rootPane.getActionMap().put("escPressed", new AbstractAction("escPressed") {
			public void actionPerformed(ActionEvent actionEvent) {
				doEscapeKeyPressed();
			}
		});

		/* ENTER key */
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enterPressed");
		rootPane.getActionMap().put("enterPressed", new AbstractAction("enterPressed") {
			public void actionPerformed(ActionEvent actionEvent) {
				doEnterKeyPressed();
			}
		});

		/** END: COMMANDS for SINGLE KEYS */
		rootPane.setDefaultButton(btn_ok);
		return rootPane;
	}

	public void highlightLabelField() {
		text_operandName.setCaretPosition(0);
		text_operandName.selectAll();
		text_operandName.grabFocus();
	}

	/**
	 * Every registered parameter editor must accept its value. With no groupings the result is
	 * true.
	 */
	public boolean validateParameterEntries() {
		boolean isErrorFree = true;
		TreeMap newParameters = new TreeMap();

		if (parameterGroupings == null)
			return isErrorFree;

		Iterator iter1 = parameterGroupings.keySet().iterator();
		while (iter1.hasNext()) {
			String grpKey = (String) iter1.next();

			Map groupParameters = new HashMap();
			Map parameterFields = (Map) parameterGroupings.get(grpKey);
			Iterator iter2 = parameterFields.keySet().iterator();
			while (iter2.hasNext()) {
				String paramKey = (String) iter2.next();
				OperandParameterGraphicBean graphicBean = (OperandParameterGraphicBean) parameterFields.get(paramKey);
				OperandParameterBean bean = new OperandParameterBean();

				if (graphicBean != null) {
					ValueEditor paramValueEditor = graphicBean.getInputRetriever();
					// The non-short-circuit &= makes every editor run its check, even after one
					// has already failed.
					isErrorFree &= paramValueEditor.isValueAcceptable();
				}
			}
		}

		return isErrorFree;
	}

	public void clearParametersPanel() {
		parameterGroupings = new HashMap();
	}

	public void setAssociatedProcessesList(Set assocProcesses) {
		// A null or empty set only hides the row. The model keeps whatever it held before.
		if (assocProcesses == null || assocProcesses.size() == 0) {
			pane_assocProcess.setVisible(false);
			return;
		}

		comboModel_assocProcesses.removeAllElements();

		Iterator iter = assocProcesses.iterator();
		while (iter.hasNext()) {
			Object object = iter.next();
			// Paths are shown with " : " in place of "/", so "Main/Sub" is listed as "Main : Sub".
			// getAssociatedProcess and setAssociatedProcess apply the same mapping.
			String strLabelPath = ((String) object).replaceAll("/", " : ");
			comboModel_assocProcesses.addElement(strLabelPath);
		}

		// resize the combo box to adjust to longer items
		Dimension dim = combo_assocProcess.getSize();
		// Before the dialog is shown, the combo's width is 0, so here it is widened to at least
		// 200.
		if (dim.width < 200) {
			combo_assocProcess.setPreferredSize(new Dimension(200, dim.height));
		}
	}

	public String getAssociatedProcess() {		
		return ((String) combo_assocProcess.getSelectedItem()).replaceAll(" : ", "/");
	}

	public void setAssociatedProcess(String path) {
		combo_assocProcess.setSelectedItem(path == null ? null : path.replaceAll("/", " : "));
	}

	/**
	 * This forgets the carried value and builds an editor for the default data type's value gui.
	 */
	public void resetLastOperandValue() {
		lastOperandValue = null;
		// recreate the value editor for the default data type
		DesignerOperand genericOperand = (DesignerOperand) ResourceLoader.getPredefinedDesignerOperands().get(DesignerOperand.DEFAULT_DATATYPE);
		String editorType = genericOperand.getValueGui();
		valueEditor = ResourceLoader.getOpValEditFactory().createEditorByType(editorType);
	}
}
