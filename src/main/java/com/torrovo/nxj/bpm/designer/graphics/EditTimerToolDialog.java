/*
 * Dialog that edits a timer tool node's schedule expression and shows the policies that run when
 * its timer expires. The constructor stacks three panels: the expression row, the policy section
 * and the OK/Cancel row. The Advanced, OK and Cancel buttons, the script button, the policy combo
 * and the Enter and Escape keys all send action commands to the one TimerToolDialogAdapter. That
 * adapter also supplies the node being edited. Callers fill the dialog through
 * setScheduleExpressions, setScheduleExpression and setAssociatedPolicies before showing it.
 * map_policyNames links each label path shown in the policy combo to its policy, and the
 * selection, lookup and rebuild methods all read it.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.ProcessMediation;
import com.torrovo.nxj.bpm.designer.drawing.nodes.TimerToolNode;
import com.torrovo.nxj.bpm.designer.listeners.TimerToolDialogAdapter;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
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
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class EditTimerToolDialog extends javax.swing.JDialog implements EnterEscapeListeningDialog
{
    /**
     * Receives every command this dialog sends and provides the TimerToolNode that setVisible
     * inspects. The key bindings read it only when a key is pressed.
     */
    private TimerToolDialogAdapter dlgAdapter;

    private JPanel policyInfoPanel;
    private JPanel timerExpressionPanel;
    private javax.swing.JPanel                  policyDetailsPanel;
    
    private javax.swing.JComboBox combo_timerExpression;
    private javax.swing.JComboBox               combo_associatedPolicies;
    
    private JComponent srcCodeValueHolder; // JTextField or JButton
    
    /**
     * Maps each label path string to its DesignerPolicy, sorted by path. It stays null until
     * setAssociatedPolicies gets a non-empty set, and each such call replaces it.
     */
    private Map map_policyNames;

    public EditTimerToolDialog(javax.swing.JFrame parent,
                               boolean modal,
                               TimerToolDialogAdapter adapter)
    {
        super(parent, modal);

        dlgAdapter = adapter;

        setResizable(true);
        initComponents();
        pack();

        java.awt.Toolkit kit = java.awt.Toolkit.getDefaultToolkit();
        java.awt.Dimension screenSize = kit.getScreenSize();
        // This fixed 400 by 400 size replaces the packed size. However, setVisible(true) packs
        // again, which resizes the dialog to its preferred size.
        java.awt.Dimension dialogSize = new java.awt.Dimension(400, 400);
        setSize(dialogSize);

        // Centres the dialog on screen; for example, on a 1920 by 1080 screen it lands at (760,
        // 340).
        setLocation((screenSize.width - dialogSize.width) / 2,
                    (screenSize.height - dialogSize.height) / 2);
    }

    private void initComponents()
    {
        String title = DesignerMsg.getMessage("edit_timer_title");
        setTitle(title);
        
        GridBagLayout   gbl = new GridBagLayout();
        getContentPane().setLayout(gbl);
        
        GridBagConstraints      gbc = new GridBagConstraints();
        
        JPanel contentPane = (JPanel)getContentPane();
        JComponent component = null;
        
        // A gridwidth of REMAINDER ends the row after each component, so the three panels stack
        // vertically in the order they are added. The one constraints object is reused, and only
        // the fields that change are reset below.
        component = timerExpressionPanel = createTimerExpressionPanel();
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridheight = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.insets = new Insets(10, 10,  2, 10);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.weightx = 1.00;
        gbc.weighty = 0.0;
        gbl.setConstraints(component, gbc);
        contentPane.add(component);
        
        component = policyInfoPanel = createPolicyInfoPanel();
        gbc.insets = new Insets(2, 10, 2, 10);
        gbc.weightx = 1.00;
        // weighty 1 gives the policy section all extra vertical space when the dialog grows.
        gbc.weighty = 1.00;
        gbl.setConstraints(component, gbc);
        contentPane.add(component);
        
        component = createOkCancelPanel();
        gbc.insets = new Insets(2, 10, 10, 10);
        // Zero weights keep the button row at its preferred size.
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbl.setConstraints(component, gbc);
        contentPane.add(component);
    }

    private JPanel createTimerExpressionPanel()
    {
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        JPanel newPanel = new JPanel();
        newPanel.setBorder(javax.swing.BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        newPanel.setLayout(gbl);

        String title = DesignerMsg.getMessage("timer_exp_txt");
        JLabel lbl_expression = new JLabel(title);
        lbl_expression.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        gbc.anchor = gbc.CENTER;
        gbc.fill = gbc.BOTH;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.gridx = gbc.RELATIVE;
        gbc.gridy = gbc.RELATIVE;
        gbc.insets = new Insets(5, 5, 2, 2);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.weightx = 0.0;
        gbc.weighty = 0.00;
        newPanel.add(lbl_expression);
        gbl.setConstraints(lbl_expression, gbc);
        
        // The combo is editable, so the user can type an expression not in the list. No listener
        // is attached here; addTimerExpressionControlListener attaches them, and the
        // "timerExprChanged" command identifies this source.
        combo_timerExpression = new JComboBox();
        combo_timerExpression.setModel(new javax.swing.DefaultComboBoxModel());
        combo_timerExpression.setEditable(true);
        combo_timerExpression.setActionCommand("timerExprChanged");
        gbc.insets = new Insets(5, 2, 2, 2);
        gbc.weightx = 1.00;
        newPanel.add(combo_timerExpression);
        gbl.setConstraints(combo_timerExpression, gbc);

        title = DesignerMsg.getMessage("advanced_txt");
        JButton btn_advanced = new JButton(title);
        btn_advanced.setActionCommand("advanced");
        btn_advanced.addActionListener(dlgAdapter);
        gbc.insets = new Insets(5, 2, 2, 5);
        gbc.weightx = 0.00;
        newPanel.add(btn_advanced);
        gbl.setConstraints(btn_advanced, gbc);

        // The preferred height of 40 keeps this row one line tall.
        newPanel.setPreferredSize(new Dimension(400, 40));
        return newPanel;
    }

    private JPanel createPolicyInfoPanel()
    {
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        JPanel newPanel = new JPanel();
        newPanel.setBorder(javax.swing.BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        newPanel.setLayout(gbl);

        JComponent component = null;
        
        String title = DesignerMsg.getMessage("assosiated_policies_txt");
        component = new JLabel(title);
        gbc.anchor = gbc.CENTER;
        gbc.fill = gbc.BOTH;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.gridx = gbc.RELATIVE;
        gbc.gridy = gbc.RELATIVE;
        gbc.insets = new Insets(2, 5, 2, 2);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.weightx = 0.0;
        gbc.weighty = 0.00;
        newPanel.add(component);
        gbl.setConstraints(component, gbc);
        
        // Any selection change, including the ones setAssociatedPolicies and setSelectedPolicy
        // make in code, fires "policyNameChanged" to the adapter.
        component = combo_associatedPolicies = new JComboBox();
        combo_associatedPolicies.setModel(new javax.swing.DefaultComboBoxModel());
        combo_associatedPolicies.setActionCommand("policyNameChanged");
        combo_associatedPolicies.addActionListener(dlgAdapter);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(2, 2, 2, 5);
        gbc.weightx = 1.00;
        newPanel.add(component);
        gbl.setConstraints(component, gbc);

        // This stays empty until createPolicyDetailsPanel fills it, and gridheight REMAINDER lets
        // it take the remaining rows.
        policyDetailsPanel = new JPanel();
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(2, 5, 2, 5);
        gbc.weightx = 0.0;
        gbc.weighty = 1.00;
        newPanel.add(policyDetailsPanel);
        gbl.setConstraints(policyDetailsPanel, gbc);

        return newPanel;
    }

    private JPanel createOkCancelPanel()
    {
        JPanel pane_okCancel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pane_okCancel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));

        String title = DesignerMsg.getMessage("dialog_btn_ok_txt");
        JButton btn_ok = new JButton(title);
        // OK and Cancel share one 70 by 24 preferred size.
        java.awt.Dimension btnSize = new java.awt.Dimension(70, 24);
        btn_ok.setPreferredSize(btnSize);
        btn_ok.setMargin(new java.awt.Insets(0, 2, 0, 2));
        // "ok" and "cancel" are the same commands the Enter and Escape bindings send, so keyboard
        // and buttons take one path in the adapter.
        btn_ok.setActionCommand("ok");
        btn_ok.addActionListener(dlgAdapter);
        pane_okCancel.add(btn_ok);

        title = DesignerMsg.getMessage("dialog_btn_cancel_txt");
        JButton btn_cancel = new JButton(title);
        btn_cancel.setPreferredSize(btnSize);
        btn_cancel.setMargin(new java.awt.Insets(0, 2, 0, 2));
        btn_cancel.setActionCommand("cancel");
        btn_cancel.addActionListener(dlgAdapter);
        pane_okCancel.add(btn_cancel);

        return pane_okCancel;
    }

    /**
     * Each time the dialog is shown, this recomputes whether the policy section appears; hiding
     * the dialog skips that step. When visible is true, the adapter must return a non-null node.
     */
    public void setVisible(boolean visible)
    {
        if (visible)
        {
            TimerToolNode timerToolNode= dlgAdapter.getTimerToolNode();

            // A null or empty policy set hides the section, while one or more policies shows it.
            if (timerToolNode.getTimerExpiredPolicies() != null &&
                timerToolNode.getTimerExpiredPolicies().size() >= 1)
            {
                policyInfoPanel.setVisible(true);
                // Packing after each visibility change sizes the dialog to the panels that remain.
                pack();
            }
            else
            {
                policyInfoPanel.setVisible(false);
                pack();
            }
        }

        super.setVisible(visible);
    }

    public void setScheduleExpression(String scheduleExpression)
    {
        // Because the combo is editable, a value not in the list still shows as its text.
        combo_timerExpression.setSelectedItem(scheduleExpression);
    }

    /**
     * Existing items are removed first, so the list holds only this collection, in its iteration
     * order. A null collection throws NullPointerException.
     */
    public void setScheduleExpressions(Collection expressions)
    {
        combo_timerExpression.removeAllItems();
        Iterator iterator = expressions.iterator();
        while(iterator.hasNext())
        {
            combo_timerExpression.addItem(iterator.next());
        }
    }

    public String getScheduleExpression()
    {
        // The cast assumes only strings are placed in this combo.
        return (String)combo_timerExpression.getSelectedItem();
    }

    /**
     * Fills the policy combo with the label paths of the given policies and builds the details for
     * the first path.
     */
    public void setAssociatedPolicies(HashSet timerExpiredPolicies,
                                      Map processMediationMap)
    {
        // A null or empty set returns at once, leaving the combo and map as they were.
        if (timerExpiredPolicies == null || timerExpiredPolicies.size() == 0)
        {
            return;
        }

        combo_associatedPolicies.removeAllItems();

        map_policyNames = new TreeMap();
        BPMObjectId policyId = null;

        Iterator iter = timerExpiredPolicies.iterator();
        while(iter.hasNext())
        {
            // Every element must be a DesignerPolicy, or the cast throws ClassCastException.
            DesignerPolicy policy = (DesignerPolicy)iter.next();
            policyId = new BPMObjectId(policy.getId());

            LabelPath lp = ProcessMediation.getLabelPath(policyId, processMediationMap);
            if (lp != null)
            {
                // Policies with no label path in the mediation map are left out. If two policies
                // share a path, the later one replaces the earlier in the map.
                map_policyNames.put(lp.getPath(), policy);
            }
        }

        DefaultComboBoxModel comboDataModel = (DefaultComboBoxModel)combo_associatedPolicies.getModel();

        // TreeMap keys come out sorted, so the paths "b/x" and "a/y" appear as "a/y" then "b/x".
        iter = map_policyNames.keySet().iterator();
        while(iter.hasNext())
        {
            Object key = iter.next();
            comboDataModel.addElement(key);
        }

        // If no policy had a path, the combo stays empty and no details panel is built.
        if (map_policyNames.isEmpty())
        {
            return;
        }

        combo_associatedPolicies.setSelectedIndex(0);

        // Index 0 and the map's first value are the same entry, since both follow key order.
        createPolicyDetailsPanel((DesignerPolicy)map_policyNames.values().iterator().next());
    }

    /**
     * Clears the details panel and rebuilds it: a heading row, then label and value rows for
     * language, source code type and source code.
     */
    public void createPolicyDetailsPanel(Policy policy)
    {
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        policyDetailsPanel.removeAll();
        policyDetailsPanel.setLayout(gbl);

        String title = DesignerMsg.getMessage("edit_timer_policyInfo");
        JLabel lbl_component = new JLabel(title);
        lbl_component.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        gbc.anchor = gbc.CENTER;
        gbc.fill = gbc.BOTH;
        gbc.gridheight = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridx = gbc.RELATIVE;
        gbc.gridy = gbc.RELATIVE;
        gbc.insets = new Insets(2, 0, 2, 0);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.weightx = 1.00;
        gbc.weighty = 0.00;
        policyDetailsPanel.add(lbl_component);
        gbl.setConstraints(lbl_component, gbc);
        
        title = DesignerMsg.getMessage("source_code_language");
        lbl_component = new JLabel(title);
        lbl_component.setHorizontalAlignment(SwingConstants.RIGHT);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(2, 0, 2, 2);
        gbc.weightx = 0.00;
        policyDetailsPanel.add(lbl_component);
        gbl.setConstraints(lbl_component, gbc);
        
        title = policy.getLanguage();
        JTextField text_language = new JTextField(title);
        text_language.setEditable(false);
        text_language.setMargin(new Insets(2, 2, 5, 5));
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(2, 2, 2, 0);
        policyDetailsPanel.add(text_language);
        gbl.setConstraints(text_language, gbc);

        title = DesignerMsg.getMessage("source_code_type_txt");
        lbl_component = new JLabel(title);
        lbl_component.setHorizontalAlignment(SwingConstants.RIGHT);
        gbc.gridwidth = 1;
        gbc.insets = new Insets(2, 0, 2, 2);
        gbc.insets = new Insets(2, 0, 2, 2);
        policyDetailsPanel.add(lbl_component);
        gbl.setConstraints(lbl_component, gbc);

        switch (policy.getSourceCodeType())
        {
            case 1 :
                title = "classname";
                break;
            case 2 :
                title = "URL";
                break;
            case 3 :
                title = "script";
                break;
        }
        JTextField text_type = new JTextField(title);
        text_type.setEditable(false);
        text_type.setMargin(new Insets(2, 2, 5, 5));
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(2, 2, 2, 0);
        policyDetailsPanel.add(text_type);
        gbl.setConstraints(text_type, gbc);
        
        title = DesignerMsg.getMessage("source_code");
        lbl_component = new JLabel(title);
        lbl_component.setHorizontalAlignment(SwingConstants.RIGHT);
        gbc.gridwidth = 1;
        gbc.insets = new Insets(2, 0, 2, 2);
        policyDetailsPanel.add(lbl_component);
        gbl.setConstraints(lbl_component, gbc);
        
        // scripts are edited through a button, other source code is shown read-only
        if (policy.getSourceCodeType() == 3)
        {
            // The button sends "edit source code" to the adapter. srcCodeValueHolder always holds
            // whichever component the current policy uses.
            title = DesignerMsg.getMessage("edit_script");
            srcCodeValueHolder = new JButton(title);
            ((JButton)srcCodeValueHolder).addActionListener(dlgAdapter);
            ((JButton)srcCodeValueHolder).setActionCommand("edit source code");
        }
        else
        {
            // Non-script source code appears as plain read-only text.
            JTextField text_value = new JTextField(policy.getSourceCode());
            srcCodeValueHolder = text_value;
            text_value.setEditable(false);
            text_value.setMargin(new Insets(2, 2, 5, 2));
        }
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(2, 2, 2, 0);
        policyDetailsPanel.add(srcCodeValueHolder);
        gbl.setConstraints(srcCodeValueHolder, gbc);
    }

    /**
     * Looks the policy up by the path shown in the combo and returns null if none matches.
     * map_policyNames must already be built.
     */
    public DesignerPolicy getSelectedPolicy()
    {
        Object key = combo_associatedPolicies.getSelectedItem();
        return (DesignerPolicy)map_policyNames.get(key);
    }

    public void rebuildPolicyInfoPanel()
    {
        // With no combo or no entries there is nothing to show, so the current details panel is
        // kept.
        if (combo_associatedPolicies == null || combo_associatedPolicies.getModel().getSize() == 0)
        {
            return;
        }

        // Rebuilds the details for whichever path is currently selected.
        DesignerPolicy policy = (DesignerPolicy)map_policyNames.get(combo_associatedPolicies.getSelectedItem());
        createPolicyDetailsPanel(policy);
    }

    public void addTimerExpressionControlListener(ActionListener listener)
    {
        combo_timerExpression.addActionListener(listener);
    }

    public void setSelectedPolicy(DesignerPolicy policy)
    {
        // A policy not among the map's values, or a missing map, leaves the selection unchanged.
        if (map_policyNames == null || !map_policyNames.values().contains(policy))
        {
            return;
        }

        // Selects the first path whose policy equals the given one, which fires
        // "policyNameChanged" to the adapter.
        Iterator iter = map_policyNames.keySet().iterator();
        while(iter.hasNext())
        {
            Object key = iter.next();
            if (map_policyNames.get(key).equals(policy))
            {
                combo_associatedPolicies.setSelectedItem(key);
                break;
            }
        }
    }

    /**
     * JDialog calls this while it is being constructed, before dlgAdapter is set. The actions
     * therefore reach the adapter only when a key is pressed. WHEN_IN_FOCUSED_WINDOW makes Enter
     * and Escape work whichever child has focus.
     */
    protected JRootPane createRootPane() {
        JRootPane rootPane = new JRootPane();
        rootPane.getInputMap(
                JComponent.WHEN_IN_FOCUSED_WINDOW).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                        "escPressed");
        rootPane.getActionMap().put("escPressed",
                new AbstractAction("escPressed") {
                    public void actionPerformed(ActionEvent actionEvent) {
                        doEscapeKeyPressed();
                    }
                });
        rootPane.getInputMap(
                JComponent.WHEN_IN_FOCUSED_WINDOW).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                        "enterPressed");
        rootPane.getActionMap().put("enterPressed",
                new AbstractAction("enterPressed") {
                    public void actionPerformed(ActionEvent actionEvent) {
                        doEnterKeyPressed();
                    }
                });
        return rootPane;
    }

    public void doEnterKeyPressed() {
        // The event's source is the dialog rather than the OK button, but its command matches.
        ActionEvent event = new ActionEvent(this, 0 , "ok");
        dlgAdapter.actionPerformed(event);
    }

    public void doEscapeKeyPressed() {
        // Its command matches the Cancel button, so Escape goes through the same cancel handling
        // in the adapter.
        ActionEvent event = new ActionEvent(this, 0 , "cancel");
        dlgAdapter.actionPerformed(event);
    }

}
