/*
 * Shows a Swing dialog for editing one policy: its label, event, a status, operand or schedule
 * row, policy type, description, a parameter panel built at run time, and script attributes
 * (language, source type, class or source text). The constructor builds the layout with
 * initComponents, makes the PolicyDialogAdapter the action listener of OK, refresh and the policy
 * type, event name and source type combos, and then fills those combos from the adapter's lists.
 * Callers switch rows on and off with show/hide pairs, and each one repacks the dialog.
 * createParametersPanel rebuilds parameterFields, an ordered map from parameter key to a graphic
 * bean that wraps the widget holding the value; getParameterValues and setParameterValues read and
 * write that map. refreshPolicyList saves the selection and values, reloads the predefined
 * policies and puts both back.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.PolicyParameterBean;
import com.torrovo.nxj.bpm.designer.ProcessMediation;
import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.PolicyDialogAdapter;
import com.torrovo.nxj.bpm.designer.listeners.PolicyParameterOperandDialogAdapter;
import com.torrovo.nxj.bpm.designer.listeners.ProcessMediationPickerListener;
import com.torrovo.nxj.bpm.designer.listeners.TimerDialogAdapter;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerTimerSpec;
import com.torrovo.nxj.bpm.designer.util.DesignerTextArea;
import com.torrovo.nxj.bpm.designer.util.DesignerTextField;
import com.torrovo.nxj.bpm.designer.util.OrderedMap;
import com.torrovo.nxj.bpm.engine.BPMObjectId;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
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
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Enter and Escape reach doEnterKeyPressed and doEscapeKeyPressed through the window-level key
 * bindings installed in createRootPane.
 */
public class EditPolicyDialog extends JDialog implements
		EnterEscapeListeningDialog {

	/**
	 * Wrapped in scroll_description; setDescription uses both so that long text is shown from its
	 * top.
	 */
	private DesignerTextArea textArea_description;
	private JScrollPane scroll_description = null;
	// operandSource combo box
	private JComboBox combo_operandSource = null;

	/**
	 * Shown and hidden together with combo_operandSource; both sit in grid row 2 with the status
	 * and schedule widgets.
	 */
	private javax.swing.JLabel lbl_operandSource = null;

	/**
	 * Data type tags are compared ignoring case against a parameter's data type. An aceType value
	 * is stored as an integer string and shown by its name from the ACL types map; a role value is
	 * taken as typed or chosen.
	 */
	public final static String TYPE_ACE_TYPE = "aceType";
	public final static String TYPE_ACE_ROLE = "role";
	/**
	 * LabelOnly adds a heading row with no value widget and indents the rows after it;
	 * LabelOnlyBreak adds nothing to the panel and only ends the indentation.
	 */
	public static final String TYPE_LABEL_ONLY = "LabelOnly";
	public static final String TYPE_LABEL_ONLY_BREAK = "LabelOnlyBreak";

	/**
	 * Receives action events from OK, refresh and the policy type, event name and source type
	 * combos, and supplies the language, source type and event name lists.
	 */
	private PolicyDialogAdapter policyDialogAdapter;
	/**
	 * Chooses how the parameter "..." handler finds the process id: from the process tree
	 * selection when true, from the edited policy otherwise.
	 */
	private boolean isNew;
	/**
	 * One script editor shared by the source button and by parameter buttons; each use calls
	 * showEditor and then reads getText.
	 */
	private ScriptEditor editor;
	/**
	 * Ordered map from parameter key to PolicyParameterGraphicBean. Its order follows the
	 * reference policy, and each key is also the action command of that row's "..." button.
	 */
	private Map parameterFields;
	private PolicyParameterOperandDialogAdapter operandDialogAdapter;
	/**
	 * Must be set before a Process, Status, Operand or Policy parameter button is pressed, because
	 * the handler calls it without a null check.
	 */
	private ProcessMediationPickerListener processMediationPickerListener;
	/**
	 * Must be set before the timer "..." button is pressed.
	 */
	private TimerDialogAdapter timerDialogAdapter;
	/**
	 * Must be set with setTimer before the timer "..." button is used, because its handler writes
	 * to this object directly.
	 */
	private DesignerTimerSpec timer;

	/**
	 * Holds either the script text from the editor or a chosen class name. getSource replaces it
	 * with the class combo's selection whenever that combo is visible and has items.
	 */
	private String source;

	/**
	 * Creates new form EditPolicyDialog
	 */
	public EditPolicyDialog(JFrame parent, boolean modal,
			PolicyDialogAdapter policyDialogAdapter) {
		super(parent, modal);
		// Starts as an empty map so that getParameterValues returns an empty map before any panel
		// has been built.
		this.parameterFields = new OrderedMap();
		// Must be assigned before initComponents, because initComponents registers this adapter on
		// the refresh button.
		this.policyDialogAdapter = policyDialogAdapter;

		// Creates every widget, so the listener registrations and combo filling below must come
		// after it.
		initComponents();
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centring uses this fixed size and not the packed size; on a 1920x1080 screen the dialog
		// is placed at ((1920-480)/2, (1080-430)/2) = (720, 325).
		Dimension dialogSize = new Dimension(480, 430);
		this.getContentPane().setSize(dialogSize);
		this.setResizable(true);
		this.setLocation((screenSize.width - dialogSize.width) / 2,
				(screenSize.height - dialogSize.height) / 2);

		// OK has no handler of its own here; the adapter's actionPerformed handles it.
		btn_ok.addActionListener(policyDialogAdapter);
		this.getRootPane().setDefaultButton(btn_ok);

		// These listeners are added before the combos are filled. Adding the first item to an
		// empty combo selects it, so the adapter can receive selection events while the dialog is
		// still being built.
		jComboBoxPolicyType.addActionListener(policyDialogAdapter);
		jComboBoxEventName.addActionListener(policyDialogAdapter);
		jComboBoxSourceType.addActionListener(policyDialogAdapter);

		// Display the languages in the dialog
		Iterator iter = policyDialogAdapter.getSupportedLanguageNames()
				.iterator();

		// The combo shows language display names; getLanguage maps the chosen name back through
		// the adapter's supported language map.
		while (iter.hasNext()) {
			Object languageName = iter.next();
			jComboBoxLanguage.addItem(languageName);
		}

		// Display the source types in the dialog
		iter = policyDialogAdapter.getSourceTypeNames().iterator();

		while (iter.hasNext()) {
			String type = (String) iter.next();
			jComboBoxSourceType.addItem(type);
		}

		// Display the event names in the dialog
		iter = policyDialogAdapter.getDisplayEventNames().iterator();

		while (iter.hasNext()) {
			Object name = iter.next();
			jComboBoxEventName.addItem(name);
		}
		// Created last with this dialog as its owner.
		editor = new ScriptEditor(this, true);
	}

	private void init() {
		jLabelStatus.setText(DesignerMsg
				.getMessage("policyDialog_statusLabel_txt"));

	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean getIsNew() {
		return this.isNew;
	}

	public void setOperandDialogAdapter(
			PolicyParameterOperandDialogAdapter operandDialogAdapter) {
		this.operandDialogAdapter = operandDialogAdapter;
	}

	/**
	 * Used only by the parameter "..." handler for picker data types.
	 */
	public void setProcessMediationPickerListener(
			ProcessMediationPickerListener processMediationPickerListener) {
		this.processMediationPickerListener = processMediationPickerListener;
	}

	public void setTimerDialogAdapter(TimerDialogAdapter timerDialogAdapter) {
		this.timerDialogAdapter = timerDialogAdapter;
	}

	/**
	 * Add all of the extended schedule expressions to this combo box
	 */
	public void addScheduleExpressions(Collection expressions) {
		// Appends without clearing, so repeated calls add the same expressions again.
		Iterator iterator = expressions.iterator();
		while (iterator.hasNext()) {
			jComboBoxScheduleExpression.addItem(iterator.next());
		}
	}

	/**
	 * policy label getter.
	 */
	public String getLabel() {
		return text_policyName.getText();
	}

	/**
	 * policy label setter.
	 */
	public void setLabel(String label) {
		text_policyName.setText(label);
	}

	/**
	 * policy description getter.
	 */
	public String getDescription() {
		return textArea_description.getText();
	}

	/**
	 * policy description setter.
	 */
	public void setDescription(String description) {
		// A null or whitespace-only description clears the area; any other text is trimmed first,
		// so "  Fix it  " is shown as "Fix it".
		if (description != null) {
			String displayedText = description.trim();

			if (displayedText.length() > 0) {
				this.textArea_description.setText(displayedText);
				// to scroll to the top
				this.textArea_description.setCaretPosition(0);
				this.scroll_description.scrollRectToVisible(new Rectangle());

				return;
			}
		}

		this.textArea_description.setText("");
	}

	/**
	 * event name getter.
	 */
	public String getEventName() {
		// Casts the selection, so the event names from the adapter must be Strings.
		return (String) jComboBoxEventName.getSelectedItem();
	}

	/**
	 * event name setter.
	 */
	public void setEventName(String eventName) {
		jComboBoxEventName.setSelectedItem(eventName);
	}

	/**
	 * language getter.
	 */
	public String getLanguage() {
		String value = (String) jComboBoxLanguage.getSelectedItem();

		// Turns the chosen display name into the language value stored in the adapter's map, so
		// the result is that value and not the text seen in the combo.
		return (String) policyDialogAdapter.getSupportedLanguages().get(value);
	}

	/**
	 * language setter.
	 */
	public void setLanguage(String language) {
		// Selects the item equal to the given string; the combo holds the display names from the
		// adapter.
		jComboBoxLanguage.setSelectedItem(language);
	}

	/**
	 * source getter.
	 */
	public String getSource() {
		// The visible class combo takes precedence and overwrites the cached source; when it is
		// hidden or empty, the last source set or edited is returned.
		if (this.jComboBoxNXJClass.isVisible()
				&& this.jComboBoxNXJClass.getItemCount() > 0) {
			this.source = (String) this.jComboBoxNXJClass.getSelectedItem();
		}
		return source;
	}

	/**
	 * source setter.
	 */
	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * source type getter.
	 */
	public String getSourceType() {
		return (String) jComboBoxSourceType.getSelectedItem();
	}

	/**
	 * source type setter.
	 */
	public void setSourceType(String sourceType) {
		// The class list is cleared and rebuilt from the form lister on every call. The class
		// equal to the current source is selected, so setSource must run before this to preselect
		// it; if nothing matches, the first class added stays selected.
		this.jComboBoxNXJClass.removeAllItems();

		// With no form lister the class combo stays empty, and getSource then falls back to the
		// cached source.
		FormLister formLister = EditProcessDialog.getFormLister();
		if (formLister != null) {
			String[] classes = formLister.getClasses();
			for (int idx = 0; idx < classes.length; idx++) {
				this.jComboBoxNXJClass.addItem(classes[idx]);
				if (classes[idx].equals(this.source)) {
					this.jComboBoxNXJClass.setSelectedIndex(idx);
				}
			}
		}

		// setSelectedItem fires an action event, so the adapter receives "policySourceTypeChanged"
		// after the class list is rebuilt.
		jComboBoxSourceType.setSelectedItem(sourceType);

	}

	/**
	 * statuses setter.
	 */
	public void setStatuses(Set statuses) {
		// Items are replaced, not appended, in the set's iteration order.
		jComboBoxStatus.removeAllItems();

		Iterator iterator = statuses.iterator();
		while (iterator.hasNext()) {
			jComboBoxStatus.addItem(iterator.next());
		}
	}

	/**
	 * selected status setter.
	 */
	public void setSelectedStatus(String status) {
		jComboBoxStatus.setSelectedItem(status);
	}

	/**
	 * selected status getter.
	 */
	public String getSelectedStatus() {
		return (String) jComboBoxStatus.getSelectedItem();
	}

	/**
	 * User created timer getter.
	 */
	public DesignerTimerSpec getTimer() {
		return timer;
	}

	/**
	 * User created timer setter.
	 */
	public void setTimer(DesignerTimerSpec timer) {
		this.timer = timer;
	}

	/**
	 * Schedule expression setter.
	 */
	public void setScheduleExpression(String scheduleExpression) {
		jComboBoxScheduleExpression.setSelectedItem(scheduleExpression);
	}

	/**
	 * Schedule expression getter.
	 */
	public String getScheduleExpression() {
		return (String) jComboBoxScheduleExpression.getSelectedItem();
	}

	/**
	 * showStatusSource
	 */
	public void showStatusSource() {
		// Each show/hide pair toggles one group of widgets and then calls pack, so the dialog
		// grows or shrinks to fit what is visible.
		jLabelStatus.setVisible(true);
		jComboBoxStatus.setVisible(true);
		this.pack();

	}

	/**
	 * hideStatusSource
	 */
	public void hideStatusSource() {
		jLabelStatus.setVisible(false);
		jComboBoxStatus.setVisible(false);
		this.pack();

	}

	/**
	 * showOperandSource
	 */
	public void showOperandSource() {
		// The operand row starts visible, because initComponents hides only the status and
		// schedule rows.
		lbl_operandSource.setVisible(true);
		combo_operandSource.setVisible(true);
		this.pack();

	}

	/**
	 * hideOperandSource
	 */
	public void hideOperandSource() {
		lbl_operandSource.setVisible(false);
		combo_operandSource.setVisible(false);
		this.pack();

	}

	/**
	 * hideNXJClassCombo() Hide the jComboBoxNXJClass and show the edit Source
	 * button
	 */
	public void hideNXJClassCombo() {
		// The class combo and the source edit button take turns; while the class combo is hidden,
		// getSource returns the cached source text instead of a class name.
		jLabelNXJClass.setVisible(false);
		jComboBoxNXJClass.setVisible(false);
		jLabelSource.setVisible(true);
		jButtonMoreSource.setVisible(true);
		this.pack();
	}

	/**
	 * showNXJClassCombo() Shows the jComboBoxNXJClass and hides the edit Source
	 * button
	 */
	public void showNXJClassCombo() {
		jLabelNXJClass.setVisible(true);
		jComboBoxNXJClass.setVisible(true);
		jLabelSource.setVisible(false);
		jButtonMoreSource.setVisible(false);
		this.pack();
	}

	/**
	 * hidePolicyType
	 */
	public void hidePolicyType() {
		// The refresh button is hidden with the policy type row, because it reloads that combo's
		// list.
		jLabelPolicyType.setVisible(false);
		jComboBoxPolicyType.setVisible(false);
		btn_refreshAllPolicies.setVisible(false);

		this.pack();
	}

	/**
	 * showPolicyType
	 */
	public void showPolicyType() {
		jLabelPolicyType.setVisible(true);
		jComboBoxPolicyType.setVisible(true);
		btn_refreshAllPolicies.setVisible(true);

		this.pack();
	}

	/**
	 * operandSources setter.
	 */
	public void setOperandSources(Set operandsNames) {

		// Replaces the operand names in the set's iteration order.
		combo_operandSource.removeAllItems();

		Iterator iterator = operandsNames.iterator();
		while (iterator.hasNext()) {
			combo_operandSource.addItem(iterator.next());
		}
	}

	/**
	 * setSelectedOperandSource
	 */
	public void setSelectedOperandSource(String operandSource) {
		combo_operandSource.setSelectedItem(operandSource);
	}

	/**
	 * getSelectedOperandSource
	 */
	public String getSelectedOperandSource() {
		return (String) combo_operandSource.getSelectedItem();
	}

	/**
	 * showTimerSource
	 */
	public void showTimerSource() {
		// Shows the schedule label, the editable expression combo and its "..." timer button
		// together.
		jLabelScheduleExpression.setVisible(true);
		jComboBoxScheduleExpression.setVisible(true);
		jButtonMoreTimer.setVisible(true);
		this.pack();

	}

	/**
	 * hideTimerSource
	 */
	public void hideTimerSource() {
		jLabelScheduleExpression.setVisible(false);
		jComboBoxScheduleExpression.setVisible(false);
		jButtonMoreTimer.setVisible(false);
		this.pack();
	}

	/**
	 * Builds the parameter panel from the parameters of the predefined
	 * policy of the given type.
	 */
	public void createParametersPanel(Map parameters, String policyType) {

		// A custom policy returns before the panel and parameterFields are rebuilt, so both keep
		// their earlier contents; only a repack takes place.
		if (policyType.compareTo(DesignerPolicy.TYPE_CUSTOM) == 0) {
			hideParameterPanel();
			return;
		}

		// The policy type must be a key of the predefined policies; its reference parameters
		// decide which rows exist and in what order.
		DesignerPolicy referencePolicy = (DesignerPolicy) ResourceLoader
				.getPredefinedPolicies().get(policyType);
		Map referenceParameters = referencePolicy.getParameters();
		// A fresh map and an empty panel, so no rows from the previous policy type remain.
		this.parameterFields = new OrderedMap();
		this.pane_parameters.removeAll();

		Iterator iterator = referenceParameters.keySet().iterator();
		// make the parameter panel not visible when it is empty
		this.pane_parameters.setVisible(iterator.hasNext());
		this.pane_parameters.repaint();

		// indent the parameters at the label level
		boolean indent = false;
		while (iterator.hasNext()) {
			String parameterKey = (String) iterator.next();
			if (parameterKey != null) {
				PolicyParameterBean bean = (PolicyParameterBean) parameters
						.get(parameterKey);
				PolicyParameterBean referenceBean = (PolicyParameterBean) referenceParameters
						.get(parameterKey);
				// Reference keys missing from the caller's parameters map get no row and no entry
				// in parameterFields.
				if (bean != null) {
					// create a graphic bean associated to the param bean
					PolicyParameterGraphicBean graphicBean = new PolicyParameterGraphicBean(
							bean);

					// create label
					JLabel jLabel = new JLabel();

					// create panel
					JPanel jPanel = new JPanel();
					jPanel.setLayout(new GridBagLayout());

					// create button for source
					JButton jButton = new JButton();
					// The button's action command is the parameter key, so the shared "..."
					// handler can find this row's bean in parameterFields.
					jButton.setActionCommand(parameterKey);

					boolean enable = false;
					// create text field for value
					DesignerTextField jTextField = new DesignerTextField();
					// The text field is the default value holder; role and aceType rows replace it
					// with a combo further down.
					graphicBean.setValueHolder(jTextField);

					// display the label for the param
					String label = bean.getDisplayName();
					// The label falls back from the bean's display name to the reference bean's,
					// and then to the raw key.
					if (label == null) {
						label = referenceBean.getDisplayName();
					}
					if (label == null) {
						label = parameterKey;
					}

					String newLabel = label;

					// A LabelOnlyBreak row is stored in parameterFields, keeping the text field as
					// its holder, so it round-trips through getParameterValues, but nothing is
					// added to the panel.
					if (graphicBean.getDataType().equalsIgnoreCase(
							TYPE_LABEL_ONLY_BREAK)) {
						// add a line break only
						indent = false;
						// set the graphic bean in the param fields
						this.parameterFields.put(parameterKey, graphicBean);
						continue; // go to the next loop for iterator
					} else if (graphicBean.getDataType().equalsIgnoreCase(
							TYPE_LABEL_ONLY)) {
						// add a label only
						// the parameters that follow are indented.
						indent = true;

					} else {
						// otherwise, it is a normal parameter
						if (indent) {
							// Once a LabelOnly heading has been seen, later normal labels get two
							// leading spaces and a colon, so "Timeout" becomes "  Timeout:"; rows
							// that are not indented get no colon.
							newLabel = "  " + label + ":";
						}

					}
					// add the label to the param panel
					jLabel.setText(newLabel);
					// The label uses the default grid width, so the value panel added after it
					// with REMAINDER ends the same row.
					GridBagConstraints gridBagConstraints = new GridBagConstraints();
					gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
					gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
					gridBagConstraints.anchor = GridBagConstraints.WEST;
					this.pane_parameters.add(jLabel, gridBagConstraints);

					// Role rows get an editable combo of ACL roles, aceType rows an editable combo
					// of ACE type names, LabelOnly rows only an empty value panel, and every other
					// type a text field plus a "..." button.
					if (TYPE_ACE_ROLE
							.equalsIgnoreCase((graphicBean.getDataType()))) {
						JComboBox roleComboBox = new JComboBox();
						roleComboBox.setEditable(false);
						// The combo ends up editable, so a role that is not in the list can be
						// typed in.
						roleComboBox.setPreferredSize(new Dimension(43, 20));
						roleComboBox.setEditable(true);
						// get the roles.
						addRoles(roleComboBox);
						// The combo replaces the text field as the holder, which
						// getParameterValues relies on when it casts the holder to JComboBox.
						graphicBean.setValueHolder(roleComboBox);
						// An editable combo shows the stored value even when it is not among the
						// listed roles.
						roleComboBox.setSelectedItem(bean.getValue());
						gridBagConstraints = new GridBagConstraints();
						gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
						gridBagConstraints.anchor = GridBagConstraints.WEST;
						gridBagConstraints.weightx = 1.0;
						jPanel.add(roleComboBox, gridBagConstraints);
					} else if (TYPE_ACE_TYPE
							.equalsIgnoreCase((graphicBean.getDataType()))) {
						JComboBox combo_aceType = new JComboBox();
						combo_aceType.setEditable(false);
						combo_aceType.setPreferredSize(new Dimension(43, 20));
						combo_aceType.setEditable(true);
						// get the ACE types.
						addAceTypes(combo_aceType);
						graphicBean.setValueHolder(combo_aceType);
						// The stored integer string is shown as its name; if the ACL types map
						// sent a name to 2, a stored "2" would show that name, an empty value
						// shows "", and an unmatched number selects nothing.
						String value = getAceTypeString(bean.getValue());
						combo_aceType.setSelectedItem(value);
						gridBagConstraints = new GridBagConstraints();
						gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
						gridBagConstraints.anchor = GridBagConstraints.WEST;
						gridBagConstraints.weightx = 1.0;
						jPanel.add(combo_aceType, gridBagConstraints);
					} else if (TYPE_LABEL_ONLY
							.equalsIgnoreCase(graphicBean.getDataType())) {
						// a label only needs no value holder
					} else {
						// if it is not labelOnly a text field is needed
						// to receive a parameter value
						// add a text field and button to the panel
						jTextField.setPreferredSize(new Dimension(5, 20));
						// The field starts with the bean's stored value.
						jTextField.setText(bean.getValue());
						gridBagConstraints = new GridBagConstraints();
						gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
						gridBagConstraints.anchor = GridBagConstraints.WEST;
						gridBagConstraints.weightx = 1.0;
						jPanel.add(jTextField, gridBagConstraints);

						jButton.setPreferredSize(new Dimension(43, 20));
						jButton.setMaximumSize(new Dimension(43, 20));
						jButton.setText("...");
						jButton.setMinimumSize(new Dimension(43, 20));
						// Every "..." button shares one handler, which uses the action command to
						// tell the rows apart.
						jButton.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								jButtonMoreParameterActionPerformed(evt);
							}
						});
						gridBagConstraints = new GridBagConstraints();
						gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
						jPanel.add(jButton, gridBagConstraints);

						// The text field and its button are enabled only when the adapter reports
						// isPmoAccessible; otherwise the value can be seen but not changed.
						enable = policyDialogAdapter.isPmoAccessible();
						jTextField.setEnabled(enable);
						jButton.setEnabled(enable);
					}
					// The value panel takes the rest of the row and stretches horizontally, so the
					// next parameter starts on a new row.
					gridBagConstraints = new GridBagConstraints();
					gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
					gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
					gridBagConstraints.anchor = GridBagConstraints.WEST;
					gridBagConstraints.weightx = 1.0;
					gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
					this.pane_parameters.add(jPanel, gridBagConstraints);

					// add the graphic bean in the graphic bean map.
					this.parameterFields.put(parameterKey, graphicBean);

				}
			}

		}

	}

	/**
	 * Appends the roles from ResourceLoader; a null list adds nothing, which leaves the combo
	 * empty but still editable.
	 */
	public void addRoles(JComboBox jComboBoxRole) {
		List list = ResourceLoader.getACLRoles();
		if (list == null) {
			return;
		}
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			jComboBoxRole.addItem(iterator.next());
		}
	}

	/**
	 * The combo shows the map's keys, the type names; the map's Integer values are what
	 * getParameterValues stores.
	 */
	public void addAceTypes(JComboBox combo_aceTypes) {
		Map map = ResourceLoader.getACLTypesMap();
		if (map == null) {
			return;
		}
		Iterator iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			combo_aceTypes.addItem(iterator.next());
		}
	}

	/**
	 * Collects the parameter values from the panel; returns null when a role
	 * or ACE type value is empty.
	 */
	public Map getParameterValues() {
		// The result follows the order of parameterFields, which is the reference policy's
		// parameter order.
		Map parameters = new OrderedMap();
		Iterator iterator = this.parameterFields.keySet().iterator();

		while (iterator.hasNext()) {
			String key = (String) iterator.next();

			if (key != null) {
				PolicyParameterBean bean = new PolicyParameterBean();
				PolicyParameterGraphicBean graphicBean = (PolicyParameterGraphicBean) this.parameterFields
						.get(key);

				if (graphicBean != null) {
					bean.setName(key);
					// For a role, an empty or whitespace-only selection aborts the whole
					// collection with null, so callers must handle a null map.
					if (TYPE_ACE_ROLE.equalsIgnoreCase(graphicBean
							.getDataType())) {
						JComboBox comboBox = (JComboBox) graphicBean
								.getValueHolder();
						String value = (String) comboBox.getSelectedItem();
						if (value == null || value.trim().length() == 0) {
							return null; // empty value is not acceptable
						}
						bean.setValue(value);
					} else if (TYPE_ACE_TYPE.equalsIgnoreCase(graphicBean
							.getDataType())) {
						JComboBox comboBox = (JComboBox) graphicBean
								.getValueHolder();
						String value = (String) comboBox.getSelectedItem();
						if (value == null || value.trim().length() == 0) {
							return null; // empty value is not acceptable
						}
						// The chosen name is turned back into its integer, so a name mapped to 3
						// is stored as "3"; a typed name that is not in the map makes the whole
						// result null.
						Map map_aclTypes = ResourceLoader.getACLTypesMap();
						Integer aclType = (Integer) map_aclTypes.get(value);
						if (aclType == null) {
							return null; // unknown type is not acceptable
						}
						bean.setValue(String.valueOf(aclType.intValue()));
					} else {
						// Every other type, including LabelOnly and LabelOnlyBreak rows, reads the
						// text field that was left as the holder.
						DesignerTextField textField = (DesignerTextField) graphicBean
								.getValueHolder();
						bean.setValue(textField.getText());
					}
					// Data type, process object id and dependency come from the graphic bean, not
					// from the widget.
					bean.setDataType(graphicBean.getDataType());
					bean.setProcessMediationObjectId(graphicBean
							.getProcessMediationObjectId());
					bean.setDependOn(graphicBean.getDependOn());
					parameters.put(key, bean);
				}
			}
		}

		return parameters;
	}

	/**
	 * set parameter values to parameter graphic bean
	 *
	 */
	public void setParameterValues(Map values) {
		// Null or empty input leaves the panel untouched; refreshPolicyList depends on this when
		// getParameterValues returned null.
		if (values == null || values.size() == 0) {
			return;
		}

		Iterator iterator = values.keySet().iterator();

		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			// Only keys that already have a row are updated; other keys in the input are ignored.
			PolicyParameterGraphicBean graphicBean = (PolicyParameterGraphicBean) this.parameterFields
					.get(key);

			if (graphicBean != null) {
				PolicyParameterBean bean = (PolicyParameterBean) values
						.get(key);

				// Only set the value if graphic bean and bean have the same
				// operand property.
				if (graphicBean.isOperand() != bean.isOperand()) {
					continue;
				}

				// Copies the bean's values into the graphic bean before the widget is updated.
				graphicBean.copyBeanValues(bean);

				String value = null;
				if (bean.isOperand()) {
					value = bean.getOperandLabelPath();
				} else {

					// For a non-operand bean, the value is shown only when the data types match
					// exactly, case included; on a mismatch null is written to the holder.
					if ((graphicBean.getDataType()).compareTo((bean
							.getDataType())) == 0) {
						{
							value = bean.getValue();

							// aceType values are stored as integers and are turned back into names
							// before being shown.
							if (bean.getDataType().compareTo(TYPE_ACE_TYPE) == 0) {
								value = getAceTypeString(value);

							}

						}
					}

					graphicBean.setValueHolderValue(value);
				}

			}
		}
	}

	/**
	 * Rebuilds the rows and then repacks so that the dialog fits the new panel.
	 */
	public void showParameterPanel(Map parameters, String policyType) {
		createParametersPanel(parameters, policyType);
		this.pack();
	}

	/**
	 * Only repacks; the panel's visibility is left as it was set elsewhere.
	 */
	public void hideParameterPanel() {
		this.pack();
	}

	// system policy types start with '_' and are not listed in the combo box
	private String systemPolicyType = null;

	/**
	 * A stored system type takes precedence over whatever the combo shows.
	 */
	public String getPolicyType() {
		if (this.systemPolicyType != null) {
			return this.systemPolicyType;
		} else {
			return (String) jComboBoxPolicyType.getSelectedItem();
		}
	}

	public void setPolicyType(String policyType) {
		// A type beginning with '_' is kept aside and the combo is not touched; the type must be
		// non-empty, because charAt(0) throws on "".
		if (policyType.charAt(0) == '_') {
			this.systemPolicyType = policyType;
		} else {
			jComboBoxPolicyType.setSelectedItem(policyType);
			// Clears any earlier system type, which would otherwise keep shadowing the combo in
			// getPolicyType.
			this.systemPolicyType = null;
		}
	}

	public void setSystemPolicyType(String policyType) {
		this.systemPolicyType = policyType;
	}

	public String getSystemPolicyType() {
		return this.systemPolicyType;
	}

	/**
	 * Appends without clearing; refreshPolicyList empties the combo before the reload.
	 */
	public void addPolicyTypes(Map predefinedPolicies) {
		String policyType = null;
		Iterator iter = predefinedPolicies.keySet().iterator();

		while (iter.hasNext()) {
			policyType = (String) iter.next();

			// Types beginning with '_' are system types and are never listed.
			if (policyType.charAt(0) == '_') {
				continue;
			}

			jComboBoxPolicyType.addItem(policyType);
		}
	}

	/**
	 * Hides the language, source type, class and source widgets and shows the parameter panel,
	 * repacking once at the end.
	 */
	public void hideCustomAttributes() {
		jLabelLanguage.setVisible(false);
		jComboBoxLanguage.setVisible(false);
		jLabelSourceType.setVisible(false);
		jComboBoxSourceType.setVisible(false);
		jLabelNXJClass.setVisible(false);
		jComboBoxNXJClass.setVisible(false);
		jLabelSource.setVisible(false);
		jButtonMoreSource.setVisible(false);
		pane_parameters.setVisible(true);

		this.pack();
	}

	/**
	 * Shows the source button row but leaves the class combo alone; showNXJClassCombo and
	 * hideNXJClassCombo choose between the two.
	 */
	public void showCustomAttributes() {
		jLabelLanguage.setVisible(true);
		jComboBoxLanguage.setVisible(true);
		jLabelSourceType.setVisible(true);
		jComboBoxSourceType.setVisible(true);
		jLabelSource.setVisible(true);
		jButtonMoreSource.setVisible(true);
		pane_parameters.setVisible(false);

		this.pack();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		jLabelStatus = new javax.swing.JLabel();
		jComboBoxStatus = new javax.swing.JComboBox();
		jLabelScheduleExpression = new javax.swing.JLabel();
		jComboBoxScheduleExpression = new javax.swing.JComboBox();
		jButtonMoreTimer = new javax.swing.JButton();
		jLabelLanguage = new javax.swing.JLabel();
		jComboBoxLanguage = new javax.swing.JComboBox();
		jLabelSourceType = new javax.swing.JLabel();
		jComboBoxSourceType = new javax.swing.JComboBox();
		jComboBoxNXJClass = new javax.swing.JComboBox();
		jLabelSource = new javax.swing.JLabel();
		jLabelNXJClass = new javax.swing.JLabel();
		jButtonMoreSource = new javax.swing.JButton();
		pane_parameters = new javax.swing.JPanel();
		btn_ok = new javax.swing.JButton();
		btn_cancel = new javax.swing.JButton();

		// GridBagLayout orders rows by gridy and not by the order of adding: 1 event, 2 status,
		// operand and schedule, 3 policy type, 4 description, 5 parameters and language, 7 class
		// and source, 9 policy label, 10 OK and Cancel.
		getContentPane().setLayout(new GridBagLayout());

		setTitle(DesignerMsg.getMessage("edit_policy_title"));
		// Closing from the window frame goes through closeDialog, which shuts any open combo
		// popups first.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeDialog(evt);
			}
		});

		jLabel = new javax.swing.JLabel();
		jLabel.setText(DesignerMsg.getMessage("edit_policy_label_Label_txt"));
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(10, 5, 3, 3);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.gridy = 9;
		getContentPane().add(jLabel, gridBagConstraints1);
		// Width 200 and height 20 for the policy label field.
		Dimension labelSize = new Dimension(200, 20);

		text_policyName = new DesignerTextField();
		text_policyName.setPreferredSize(labelSize);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(10, 3, 5, 5);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.gridy = 9;
		getContentPane().add(text_policyName, gridBagConstraints1);

		// spacer panel closing the label row
		JPanel pane_extra = new JPanel();
		// A spacer that ends the label row (gridwidth REMAINDER), so the name field does not
		// stretch across the whole dialog.
		pane_extra.setPreferredSize(new Dimension(100, 20));
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(pane_extra, gridBagConstraints1);

		jLabelEventName = new javax.swing.JLabel();
		jLabelEventName.setText(DesignerMsg
				.getMessage("edit_policy_label_event_txt"));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(5, 5, 3, 3);
		gridBagConstraints1.weightx = 0.0;
		gridBagConstraints1.weighty = 0.0;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.gridy = 1;
		getContentPane().add(jLabelEventName, gridBagConstraints1);

		jComboBoxEventName = new javax.swing.JComboBox();
		// The adapter is the one listener for several widgets, so each one gets its own action
		// command: eventNameChanged, statusChanged, policyTypeChanged, policySourceTypeChanged and
		// refresh.
		jComboBoxEventName.setActionCommand("eventNameChanged");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(5, 5, 3, 5);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.gridy = 1;
		getContentPane().add(jComboBoxEventName, gridBagConstraints1);

		jLabelStatus.setText(DesignerMsg
				.getMessage("edit_policy_label_status_txt"));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 5, 3, 3);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.weighty = 0.0;

		gridBagConstraints1.weightx = 0.0;
		gridBagConstraints1.gridheight = 1;
		gridBagConstraints1.gridy = 2;
		getContentPane().add(jLabelStatus, gridBagConstraints1);

		jComboBoxStatus.setActionCommand("statusChanged");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 5);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.gridy = 2;
		getContentPane().add(jComboBoxStatus, gridBagConstraints1);

		lbl_operandSource = new javax.swing.JLabel();
		lbl_operandSource.setText(DesignerMsg
				.getMessage("edit_policy_label_operand_txt"));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 5, 3, 3);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.weighty = 0.0;
		gridBagConstraints1.weightx = 0.0;
		gridBagConstraints1.gridheight = 1;
		gridBagConstraints1.gridy = 2;
		// Shares grid row 2 with the status and schedule widgets; callers show only the group that
		// fits the event.
		getContentPane().add(lbl_operandSource, gridBagConstraints1);

		combo_operandSource = new javax.swing.JComboBox(
				new DefaultComboBoxModel());
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 5);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.gridy = 2;
		getContentPane().add(combo_operandSource, gridBagConstraints1);

		jLabelScheduleExpression.setText(DesignerMsg
				.getMessage("edit_policy_label_scheduleExpression_txt"));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 5, 3, 3);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.gridy = 2;
		getContentPane().add(jLabelScheduleExpression, gridBagConstraints1);

		// Editable so that an expression can be typed; the timer button copies typed text into the
		// timer before it opens.
		jComboBoxScheduleExpression.setEditable(true);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 5);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.gridy = 2;
		getContentPane().add(jComboBoxScheduleExpression, gridBagConstraints1);

		// One size shared by the timer, refresh, OK and Cancel buttons.
		Dimension btnDimension = new Dimension(73, 24);
		jButtonMoreTimer.setPreferredSize(btnDimension);
		jButtonMoreTimer.setMaximumSize(new Dimension(43, 25));
		jButtonMoreTimer.setText("...");
		jButtonMoreTimer.setMinimumSize(new Dimension(43, 25));
		jButtonMoreTimer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonMoreTimerActionPerformed(evt);
			}
		});
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.fill = GridBagConstraints.NONE;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.gridy = 2;
		getContentPane().add(jButtonMoreTimer, gridBagConstraints1);

		jLabelPolicyType = new javax.swing.JLabel();
		jLabelPolicyType.setText(DesignerMsg
				.getMessage("edit_policy_label_action_txt"));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 5, 3, 3);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.weightx = 0.0;
		gridBagConstraints1.weighty = 0.0;
		gridBagConstraints1.gridy = 3;
		getContentPane().add(jLabelPolicyType, gridBagConstraints1);

		jComboBoxPolicyType = new javax.swing.JComboBox();
		jComboBoxPolicyType.setActionCommand("policyTypeChanged");
		jComboBoxPolicyType.setPreferredSize(new Dimension(300, 20));
		gridBagConstraints1 = new GridBagConstraints();
		// RELATIVE makes the combo fill up to the next-to-last cell, leaving the final cell of row
		// 3 for the refresh button.
		gridBagConstraints1.gridwidth = GridBagConstraints.RELATIVE;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.gridy = 3;
		getContentPane().add(jComboBoxPolicyType, gridBagConstraints1);

		String title = DesignerMsg.getMessage("edit_policy_btn_refresh_txt");
		btn_refreshAllPolicies = new JButton(title);
		btn_refreshAllPolicies.setToolTipText(DesignerMsg
				.getMessage("edit_policy_reload_tip"));
		btn_refreshAllPolicies.setPreferredSize(btnDimension);
		btn_refreshAllPolicies.setActionCommand("refresh");
		// The adapter handles refresh, which is why the adapter field must be assigned before
		// initComponents runs.
		btn_refreshAllPolicies.addActionListener(this.policyDialogAdapter);
		btn_refreshAllPolicies.setMargin(new Insets(2, 2, 2, 2));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = 1;
		gridBagConstraints1.fill = GridBagConstraints.NONE;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 5);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.gridy = 3;
		getContentPane().add(btn_refreshAllPolicies, gridBagConstraints1);

		jLabelDescription = new javax.swing.JLabel();
		jLabelDescription.setText(DesignerMsg
				.getMessage("edit_policy_label_description_txt"));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 0.0;
		gridBagConstraints1.insets = new java.awt.Insets(3, 5, 3, 3);
		// Anchored NORTH so the label lines up with the first line of the multi-line description.
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.gridy = 4;
		getContentPane().add(jLabelDescription, gridBagConstraints1);

		this.textArea_description = new DesignerTextArea();
		this.textArea_description.setWrapStyleWord(true);
		this.textArea_description.setLineWrap(true);
		this.textArea_description.setBorder(BorderFactory.createEmptyBorder(4,
				4, 4, 4));
		// The text area uses the label font, so the description matches the rest of the form.
		this.textArea_description.setFont(jLabelDescription.getFont());

		this.scroll_description = new JScrollPane(this.textArea_description,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// Fill BOTH with weights of 1.0 lets the description take any extra space when the dialog
		// is resized.
		this.scroll_description.setPreferredSize(new Dimension(240, 60));

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 5);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.gridy = 4;
		getContentPane().add(this.scroll_description, gridBagConstraints1);

		pane_parameters.setLayout(new GridBagLayout());
		pane_parameters.setBorder(new TitledBorder(new EtchedBorder(
				EtchedBorder.RAISED), DesignerMsg
				.getMessage("edit_policy_panel_parameters_txt")));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 5, 3, 5);
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.gridy = 5;
		gridBagConstraints1.gridheight = 1;
		getContentPane().add(pane_parameters, gridBagConstraints1);

		jLabelLanguage.setText(DesignerMsg
				.getMessage("edit_policy_label_language_txt"));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 5, 3, 3);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.gridy = 5;
		gridBagConstraints1.weightx = 0.0;
		gridBagConstraints1.weighty = 0.0;
		getContentPane().add(jLabelLanguage, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 5);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.gridy = 5;
		getContentPane().add(jComboBoxLanguage, gridBagConstraints1);

		jLabelSourceType.setText(DesignerMsg
				.getMessage("edit_policy_label_sourceType_txt"));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 5, 3, 3);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.gridy = 6;
		getContentPane().add(jLabelSourceType, gridBagConstraints1);

		jComboBoxSourceType.setActionCommand("policySourceTypeChanged");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 5);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		getContentPane().add(jComboBoxSourceType, gridBagConstraints1);

		jLabelNXJClass.setVisible(false);
		jLabelNXJClass
				.setText(DesignerMsg.getMessage("edit_policy_label_nxjclass_txt"));

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 5, 3, 3);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.gridy = 7;
		getContentPane().add(jLabelNXJClass, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 5);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		getContentPane().add(jComboBoxNXJClass, gridBagConstraints1);

		jLabelSource
				.setText(DesignerMsg.getMessage("edit_policy_label_source_txt"));

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 5, 3, 3);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.gridy = 7;
		getContentPane().add(jLabelSource, gridBagConstraints1);

		pane_moreSource = new JPanel();
		// A left-aligned FlowLayout with no gaps keeps the button at its natural size, although
		// the cell is filled horizontally.
		pane_moreSource.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		jButtonMoreSource.setPreferredSize(new Dimension(110, 25));
		jButtonMoreSource.setMaximumSize(new Dimension(99, 25));
		jButtonMoreSource.setText(DesignerMsg
				.getMessage("edit_policy_btn_editSource_txt"));
		jButtonMoreSource.setMinimumSize(new Dimension(99, 25));
		jButtonMoreSource.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonMoreSourceActionPerformed(evt);
			}
		});
		pane_moreSource.add(jButtonMoreSource);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		getContentPane().add(this.pane_moreSource, gridBagConstraints1);

		JPanel pane_okCancel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4,
				4));
		pane_okCancel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1,
				Color.lightGray));
		btn_ok = new JButton(DesignerMsg
				.getMessage("edit_operand_button_ok_txt"));
		// createRootPane runs inside the JDialog constructor, before btn_ok exists, so the default
		// button is assigned again here once the button has been created.
		this.getRootPane().setDefaultButton(btn_ok);
		btn_ok.setPreferredSize(btnDimension);
		btn_ok.setMargin(new Insets(2, 2, 2, 2));
		pane_okCancel.add(btn_ok);

		btn_cancel = new JButton(DesignerMsg
				.getMessage("edit_operand_button_cancel_txt"));
		btn_cancel.setMargin(new Insets(2, 2, 2, 2));
		btn_cancel.setPreferredSize(btnDimension);
		// Cancel has a local handler, while OK is handled by the adapter.
		btn_cancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCancelActionPerformed(evt);
			}
		});
		pane_okCancel.add(btn_cancel);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints1.gridy = 10;
		getContentPane().add(pane_okCancel, gridBagConstraints1);

		// The status and schedule rows start hidden, leaving the operand widgets as the visible
		// group in row 2.
		hideStatusSource();
		hideTimerSource();
	}

	private void jButtonMoreSourceActionPerformed(ActionEvent evt) {
		// Opens the editor on the cached source and keeps whatever text it holds afterwards.
		this.editor.showEditor(this.source);
		this.source = this.editor.getText();
	}

	private void jButtonMoreTimerActionPerformed(ActionEvent evt) {
		// If the user has typed something into the combo box then use
		// that before going to the editor
		if (getScheduleExpression() != null
				&& getScheduleExpression().length() > 0) {
			// Text typed into the combo is copied into the timer first, so the timer dialog opens
			// with it.
			this.timer.setScheduleExpression(getScheduleExpression());
		}
		// The combo is set from the timer's expression after the timer dialog returns.
		this.timerDialogAdapter.showDialog(this.timer, false);
		jComboBoxScheduleExpression.setSelectedItem(this.timer
				.getScheduleExpression());
	}

	private void jButtonCancelActionPerformed(ActionEvent evt) {
		// clear the 'system' policy type before closing
		this.setSystemPolicyType(null);
		// Clears any system policy type, so a later getPolicyType reads the combo, and then hides
		// and disposes the dialog.
		setVisible(false);
		dispose();
	}

	/**
	 * jButtonMoreParameterActionPerformed
	 * 
	 * @param evt
	 *            an ActionEvent
	 */
	private void jButtonMoreParameterActionPerformed(ActionEvent evt) {
		// The action command is the parameter key set on the button in createParametersPanel.
		String action = evt.getActionCommand();

		DesignerPolicy policy = this.policyDialogAdapter.getPolicyForEdit();
		BPMObjectId processId = null;
		ProcessTree processTree = this.policyDialogAdapter.getProcessTree();
		// New Policy
		if ((this.isNew) && (processTree != null)) {
			// For a new policy the process comes from the tree selection; when isNew is set but
			// there is no tree, the edited policy's process is used instead.
			DefaultMutableTreeNode treeNode = processTree.getSelectedNode();
			com.torrovo.nxj.bpm.engine.processMediation.Process process = null;

			// If the user has selected a node that does not encompass the
			// process need to get the parent.
			if (!(treeNode.getUserObject() instanceof com.torrovo.nxj.bpm.engine.processMediation.Process)) {
				// When the selected node does not hold a Process, its direct parent is taken, and
				// its user object is then cast to Process.
				treeNode = (DefaultMutableTreeNode) processTree
						.getSelectedNode().getParent();
			}
			process = (com.torrovo.nxj.bpm.engine.processMediation.Process) treeNode
					.getUserObject();
			processId = new BPMObjectId(process.getId());
		}
		// Existing policy
		else {
			processId = policy.getProcess();
		}
		// Store the Designer Process Id so that we only grab parameters for this
		// process
		ProcessMediationPickerListener.setCurrentProcessId(processId);

		// The current process id is stored before this lookup, so an unknown key still leaves that
		// id in place.
		PolicyParameterGraphicBean bean = (PolicyParameterGraphicBean) this.parameterFields
				.get(action);

		if (bean == null) {
			return;
		}

		DesignerTextField jTextField = (DesignerTextField) bean
				.getValueHolder();

		// use the text editor when no data type is set
		if (bean.getDataType() == null) {
			// A parameter with no data type is edited as free text in the script editor.
			this.editor.showEditor(jTextField.getText());
			jTextField.setText(this.editor.getText());
		} else if (bean.getDataType().equalsIgnoreCase("Process")
				|| bean.getDataType().equalsIgnoreCase("Status")
				|| bean.getDataType().equalsIgnoreCase("Operand")
				|| bean.getDataType().equalsIgnoreCase("Policy")) {
			// Process, Status, Operand and Policy parameters are edited through the picker;
			// afterwards the text field is reset from the bean's value.
			PolicyParameterGraphicBean dependOnBean = null;
			// With no dependency the picker opens without a process restriction.
			if (bean.getDependOn() == null || bean.getDependOn().equals("")) {
				// no dependency to resolve a process from
				this.processMediationPickerListener.showDialog(bean);
			} else {
				// Only a dependency found among this panel's keys and whose own data type is
				// Process opens a picker; any other dependency opens nothing.
				if (this.parameterFields.containsKey(bean.getDependOn())) {
					dependOnBean = (PolicyParameterGraphicBean) this.parameterFields
							.get(bean.getDependOn());
					if (dependOnBean.getDataType().equalsIgnoreCase("Process")) {
						String strProcess = dependOnBean.getValue();
						// An empty Process value opens the picker without a restriction.
						if (strProcess == null || strProcess.equals("")) {
							this.processMediationPickerListener
									.showDialog(bean);
						} else {
							// set current process associated to this bean
							BPMObjectId rid = dependOnBean
									.getProcessMediationObjectId();
							// find current ProcessMediation via rid
							DrawingMediator drawingMediator = DesignerFrameListener
									.getCurrentDrawingPanel()
									.getDrawingMediator();
							// Looks up the process by the dependency's object id in the current
							// drawing's process mediation map, and falls back to the picker
							// without a restriction when none is found.
							com.torrovo.nxj.bpm.engine.processMediation.Process process = ProcessMediation
									.getProcess(rid, drawingMediator
											.getProcessMediationMap());
							if (process != null) {
								this.processMediationPickerListener.showDialog(
										bean, process);
							} else {
								this.processMediationPickerListener
										.showDialog(bean);
							}
						}
					}
				}
			}

			// The text field is overwritten with the bean's value once the picker returns.
			jTextField.setText(bean.getValue());
		} else {
			// use text editor as a default.
			this.editor.showEditor(jTextField.getText());
			// Data types not listed above also fall back to the free-text editor.
			jTextField.setText(this.editor.getText());
		}
	}

	/**
	 * Closes the dialog
	 */
	private void closeDialog(WindowEvent evt) {
		// Every combo popup is closed before the dialog is hidden and disposed.
		jComboBoxPolicyType.setPopupVisible(false);
		jComboBoxLanguage.setPopupVisible(false);
		jComboBoxSourceType.setPopupVisible(false);
		jComboBoxNXJClass.setPopupVisible(false);

		jComboBoxEventName.setPopupVisible(false);
		jComboBoxStatus.setPopupVisible(false);
		jComboBoxScheduleExpression.setPopupVisible(false);

		setVisible(false);
		dispose();
	}

	/**
	 * Returns the combo itself, so changes made through it show in the dialog.
	 */
	public JComboBox getPolicyTypeComboBox() {
		return this.jComboBoxPolicyType;
	}

	/**
	 * Reloads the predefined policies and restores the selected policy type
	 * and parameter values.
	 */
	public void refreshPolicyList() {
		Object oldItem = jComboBoxPolicyType.getSelectedItem();
		// Saved before the reload; the result is null when a role or ACE value is empty, and those
		// values are then not restored.
		Map oldValues = this.getParameterValues();

		PolicyDialogAdapter.getPredefinedPolicies();
		// The reloaded policies are passed to the adapter before the combo is rebuilt.
		ResourceLoader.reloadPredefinedPolicies();
		this.policyDialogAdapter.setPredefinedPolicies(ResourceLoader
				.getPredefinedPolicies());

		// The combo is emptied before the adapter's loadPredefinedPolicies runs.
		this.jComboBoxPolicyType.removeAllItems();
		policyDialogAdapter.loadPredefinedPolicies();

		// setSelectedItem fires an action event to the adapter, so the saved values are put back
		// only after the selection is restored.
		jComboBoxPolicyType.setSelectedItem(oldItem);
		this.setParameterValues(oldValues);
	}

	/**
	 * Walks every component under the dialog. OK and Cancel are re-enabled afterwards, so the
	 * dialog can always be closed, even in read-only mode.
	 */
	public void setEditable(boolean active) {
		Component[] components = this.getComponents();
		for (int i = 0; i < components.length; i++) {
			setEditable(active, components[i]);
		}

		this.btn_ok.setEnabled(true);
		this.btn_cancel.setEnabled(true);
	}

	private void setEditable(boolean active, Component component) {
		// Buttons and combos are disabled, while text components are only made non-editable, so
		// their text can still be selected.
		if (component instanceof AbstractButton) {
			((AbstractButton) component).setEnabled(active);
		} else if (component instanceof JTextComponent) {
			((JTextComponent) component).setEditable(active);
		} else if (component instanceof JComboBox) {
			((JComboBox) component).setEnabled(active);
		}

		// Every Swing component is a Container, so the recursion reaches all nested widgets,
		// including those in the parameter rows.
		if (component instanceof Container) {
			Component[] components = ((Container) component).getComponents();
			for (int i = 0; i < components.length; i++) {
				setEditable(active, components[i]);
			}
		}
	}

	/**
	 * forwards an OK action to the policy dialog adapter when enter is pressed
	 */
	public void doEnterKeyPressed() {
		// Sends the adapter a synthetic event whose source is the dialog and whose command is
		// "OK", so Enter goes through the adapter's OK path even when focus is in a field.
		java.awt.event.ActionEvent event = new java.awt.event.ActionEvent(this,
				0, "OK");
		policyDialogAdapter.actionPerformed(event);
	}

	/**
	 * disposes the dialog when escape is pressed
	 */
	public void doEscapeKeyPressed() {
		// Unlike Cancel, Escape disposes the dialog without clearing systemPolicyType.
		dispose();
	}

	/**
	 * Creates and configures the dialog root pane
	 * 
	 */
	protected JRootPane createRootPane() {
		// Overriding the root pane factory puts the key bindings in place before any component is
		// added.
		JRootPane rootPane = new JRootPane();

		// WHEN_IN_FOCUSED_WINDOW makes Escape and Enter work whichever child has the focus.
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escPressed");
		rootPane.getActionMap().put("escPressed",
				new AbstractAction("escPressed") {
					public void actionPerformed(ActionEvent actionEvent) {
						doEscapeKeyPressed();
					}
				});

		// add enter feature
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enterPressed");
		rootPane.getActionMap().put("enterPressed",
				new AbstractAction("enterPressed") {
					public void actionPerformed(ActionEvent actionEvent) {
						doEnterKeyPressed();
					}
				});

		// btn_ok is still null here, because JDialog calls this method from its constructor;
		// initComponents sets the default button once the button exists.
		rootPane.setDefaultButton(btn_ok);

		return rootPane;
	}

	/**
	 * Highlights the label text field of the policy parameters dialog
	 * 
	 */
	public void highlightLabelField() {
		// Select the content of the text field.
		this.text_policyName.setCaretPosition(0);
		// Selects the whole label text so that typing replaces it.
		this.text_policyName.selectAll();

		// Refocus the text field. This will instruct the method that highlights
		// the content of the text field.
		this.text_policyName.grabFocus();
	}

	/**
	 * Returns the ACE type name mapped to the given integer value, null when
	 * no name matches, or "" when the value is empty.
	 */
	private String getAceTypeString(String intValue) {
		// Null or whitespace input gives "". Any other value is parsed as an integer, which throws
		// on text that is not a number, and is matched by a linear search of the map's values; the
		// first key found is returned, or null when none matches.
		String value = null;
		if (intValue != null && intValue.trim().length() > 0) {
			Integer integer = new Integer(intValue);
			Map map_aclTypes = ResourceLoader.getACLTypesMap();
			Iterator iter = map_aclTypes.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				if (((Integer) map_aclTypes.get(key)).intValue() == integer
						.intValue()) {
					value = key;
					break;
				}

			}
		} else {
			value = "";

		}
		return value;
	}

	/**
	 * All widgets below are created in initComponents and are null until it has run.
	 */
	private javax.swing.JButton btn_cancel;
	private javax.swing.JButton btn_ok;
	private javax.swing.JButton btn_refreshAllPolicies;
	private javax.swing.JButton jButtonMoreSource;
	private javax.swing.JButton jButtonMoreTimer;
	private javax.swing.JComboBox jComboBoxLanguage;
	private javax.swing.JComboBox jComboBoxNXJClass;
	private javax.swing.JComboBox jComboBoxPolicyType;
	private javax.swing.JComboBox jComboBoxScheduleExpression;
	private javax.swing.JComboBox jComboBoxSourceType;
	private javax.swing.JComboBox jComboBoxStatus;
	private javax.swing.JLabel jLabel;
	private javax.swing.JLabel jLabelEventName;
	private javax.swing.JLabel jLabelScheduleExpression;
	private javax.swing.JLabel jLabelDescription;
	private javax.swing.JLabel jLabelLanguage;
	private javax.swing.JLabel jLabelNXJClass;
	private javax.swing.JLabel jLabelPolicyType;
	private javax.swing.JLabel jLabelSource;
	private javax.swing.JLabel jLabelSourceType;
	private javax.swing.JLabel jLabelStatus;
	private javax.swing.JPanel pane_moreSource;
	private javax.swing.JComboBox jComboBoxEventName;
	private DesignerTextField text_policyName;
	private javax.swing.JPanel pane_parameters;

}
