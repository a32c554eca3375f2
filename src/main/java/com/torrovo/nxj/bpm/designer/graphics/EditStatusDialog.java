/*
 * Swing dialog for editing a status: a name field, a wrapped and scrollable description area, and
 * a scope checkbox, laid out on a GridBagLayout in four rows above an OK/Cancel strip. Callers
 * fill it with setLabel, setDescription and setScope, show it, and can read the same values back
 * through the matching getters. The StatusDialogAdapter passed in is registered on the OK button
 * and is also called by doEnterKeyPressed, which the root pane binds to Enter. Escape, Cancel and
 * the window close box dispose the dialog without notifying the adapter, so whatever was typed is
 * dropped.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.listeners.StatusDialogAdapter;
import com.torrovo.nxj.bpm.designer.util.DesignerTextArea;
import com.torrovo.nxj.bpm.designer.util.DesignerTextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class EditStatusDialog extends JDialog implements EnterEscapeListeningDialog {
    
    /**
     * Preferred sizes shared by both buttons (73 by 24) and by the left-hand labels (63 by 24), so
     * the two buttons match and the label column keeps one width.
     */
    private Dimension btnDimension = new Dimension(73, 24);
    private Dimension labelArea = new Dimension(63, 24);
    
    // Notified when the OK button is pressed or Enter is hit in this dialog
    private StatusDialogAdapter statusDialogAdapter;
    
    /**
     * Only stored for callers through getIsNew and setIsNew; nothing inside the dialog reads it.
     */
    private boolean isNew ; // true if the label belongs to a new node
    
    private JLabel lbl_statusName ;
    private DesignerTextField text_statusName ;
    private JLabel lbl_description ;
    private DesignerTextArea textArea_description ;
    private JLabel lbl_scope ;
    private JCheckBox check_scope ;
    private JButton btn_ok ;
    private JButton btn_cancel ;
    private JScrollPane scroll_description ;
    
    /**
     * Creates new form EditStatusDialog
     */
    public EditStatusDialog(java.awt.Frame parent, boolean modal, StatusDialogAdapter statusDialogAdapter) {
        
        super(parent, modal);
        
        this.statusDialogAdapter = statusDialogAdapter;
        
        // Components must exist before pack() so that the packed size is computed from their
        // preferred sizes.
        initComponents();
        
        pack();
        
        // Fetch the screen size
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        
        // Size used for the content pane and for centering the dialog
        Dimension dialogSize = new Dimension(400, 240);
        
        // Resize the content pane
        this.getContentPane().setSize(dialogSize);
        
        // The location below is computed from the fixed 400x240 size rather than the packed size;
        // on a 1920x1080 screen the top-left corner lands at (760, 420).
        setResizable(true);
        
        // Center the frame on the screen
        this.setLocation(    (screenSize.width - dialogSize.width) / 2,
                            (screenSize.height - dialogSize.height) / 2);
        
        // A click on OK reaches the adapter with the button as event source, whereas Enter goes
        // through doEnterKeyPressed with the dialog as source, so the adapter receives both kinds
        // of source.
        btn_ok.addActionListener(statusDialogAdapter);
    }
    
    public boolean getIsNew() { return isNew ; }
    public void setIsNew(boolean isNew) { this.isNew = isNew; }
    
    public String getLabel() {
        // Returned untrimmed, exactly as typed.
        return text_statusName.getText() ;
    }
    
    public void setLabel(String label) {
        text_statusName.setText(label) ;
    }
    
    /**
     * Null and whitespace-only input both clear the area; other text is trimmed before display, so
     * "  Pending  " shows as "Pending".
     */
    public void setDescription(String description) {
        if(description!=null) {
            String displayedText = description.trim();
            if(displayedText.length() > 0) {
                textArea_description.setText(displayedText);
                // setText leaves the caret after the inserted text; moving it back to 0 keeps a
                // long description showing from its first line.
                textArea_description.setCaretPosition(0) ;
                scroll_description.scrollRectToVisible(new Rectangle());
            } else {
                textArea_description.setText("") ;
            }
        } else {
            textArea_description.setText("") ;
        }
    }
    
    /**
     * Returns the area text as it stands, including surrounding whitespace the user typed; only
     * setDescription trims.
     */
    public String getDescription() {
        return textArea_description.getText() ;
    }
    
    /**
     * The checkbox state is the scope value that getScope later reads back.
     */
    public void setScope(boolean applicableToEntireSubtree) {
        if(applicableToEntireSubtree) {
            check_scope.setSelected(true);
        } else {
            check_scope.setSelected(false) ;
        }
    }
    
    public boolean getScope() {
        return check_scope.isSelected() ;
    }
    
    /**
     * Builds every row with one shared GridBagConstraints object: each block overrides only the
     * fields that differ from the previous component, so any field not set again carries over. For
     * example, ipadx, ipady and gridheight are set once for the first label. Reordering blocks or
     * inserting a component therefore changes the constraints of everything after it.
     */
    private void initComponents() {
        
        // This layout manager will be used to lay out the content pane of the dialog
        GridBagLayout gbl = new GridBagLayout();
        
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(gbl);
        
        GridBagConstraints gbc = new GridBagConstraints();
        
        lbl_statusName = new JLabel();
        lbl_statusName = new javax.swing.JLabel(DesignerMsg.getMessage("edit_status_label_name_txt")) ;
        lbl_statusName.setPreferredSize(labelArea);
        lbl_statusName.setAlignmentX(javax.swing.JLabel.RIGHT_ALIGNMENT);
        
        JComponent component = lbl_statusName ;
        // now we will set the parameters of the constraints and add them to the gridLayout
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL ;
        gbc.gridheight = 1 ;
        gbc.gridwidth = 1 ;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(10, 5, 0, 2);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        
        contentPane.add(component);
        // Adding first and setting constraints afterwards works because GridBagLayout keeps its
        // own copy of gbc and only lays out at pack time; the copy also keeps later edits to gbc
        // from moving this label.
        gbl.setConstraints(component, gbc);
        
        text_statusName = new DesignerTextField("robin");
        Dimension widgetArea = new Dimension(200, 20);
        text_statusName.setPreferredSize(widgetArea);
        component = text_statusName;
        
        // now we will set the parameters of the constraints and add them to the gridLayout
        gbc.anchor = GridBagConstraints.CENTER;
        // The field spans columns 1 and 2 and takes extra width through weightx 2.0, while the
        // label column stays at weightx 0.
        gbc.gridwidth = 2 ;
        gbc.gridx = 1;
        gbc.insets = new Insets(10, 2, 0, 5);
        gbc.weightx = 2.0;
        
        contentPane.add(component);
        gbl.setConstraints(component, gbc);
        
        
        
        // The following component is just to act as a place holder to show the layout
        // better... it has no other function
        component = new JPanel() ;
        
        gbc.gridwidth = 3 ;
        // Same row as the name field, same preferred size, and the same weightx of 2.0, so extra
        // width is shared between the field and this panel.
        gbc.gridx = 5 ;
        gbc.insets = new Insets(10, 5, 0, 5);
        gbc.weightx = 2.0;
        
        component.setPreferredSize(widgetArea);
        
        contentPane.add(component);
        gbl.setConstraints(component, gbc);
        
        
        
        lbl_description = new JLabel() ;
        lbl_description.setText(DesignerMsg.getMessage("edit_status_label_description_txt")) ;
        lbl_description.setPreferredSize(labelArea);
        
        component = lbl_description ;
        
        // now we will set the parameters of the constraints and add them to the gridLayout
        gbc.anchor = GridBagConstraints.NORTH;
        // The NORTH anchor keeps the label level with the first line of the taller description
        // area instead of centred beside it.
        gbc.gridwidth = 1;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets = new Insets(4, 5, 0, 2);
        gbc.weightx = 0.0;
        
        contentPane.add(component);
        gbl.setConstraints(component, gbc);
        
        textArea_description = new DesignerTextArea() ;
        textArea_description.setWrapStyleWord(true);
        textArea_description.setLineWrap(true);
        textArea_description.setMargin(new Insets(2, 2, 2, 2));
        
        textArea_description.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        
        // Horizontal scrolling is turned off because the area wraps at word boundaries, so long
        // lines break instead of widening.
        scroll_description
                = new JScrollPane(
                        textArea_description,
                        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER) ;
        
        scroll_description.setPreferredSize(new Dimension(240, 60));
        
        component = scroll_description ;
        
        // now we will set the parameters of the constraints and add them to the gridLayout
        gbc.anchor = GridBagConstraints.CENTER;
        // fill BOTH together with weighty 1.0 makes the scroll pane the one component that grows
        // vertically when the dialog is resized; RELATIVE makes it the next-to-last cell of its
        // row.
        gbc.fill = GridBagConstraints.BOTH ;
        gbc.gridwidth = GridBagConstraints.RELATIVE ;
        gbc.gridx = 2;
        gbc.insets = new Insets(4, 2, 0, 5);
        gbc.weighty = 1.0;
        
        contentPane.add(component);
        gbl.setConstraints(component, gbc);
        
        JPanel pane_scope = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0)) ;
        
        lbl_scope = new JLabel(DesignerMsg.getMessage("edit_status_label_scope_txt")) ;
        lbl_scope.setPreferredSize(labelArea);
        pane_scope.add(lbl_scope) ;
        
        check_scope =  new JCheckBox(DesignerMsg.getMessage("edit_status_checkbox_scope_txt")) ;
        pane_scope.add(check_scope) ;
        
        component = pane_scope ;
        
        // now we will set the parameters of the constraints and add them to the gridLayout
        gbc.fill = GridBagConstraints.HORIZONTAL ;
        // This row inherits the RELATIVE width and CENTER anchor from the description area; the
        // scope label and checkbox sit side by side in a left-aligned FlowLayout panel.
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.insets = new Insets(4, 5, 0, 5);
        // weighty goes back to 0 so that this row and the button row keep their preferred height.
        gbc.weighty = 0;
        
        contentPane.add(component);
        gbl.setConstraints(component, gbc);
        
        JPanel pane_okCancel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 4)) ;
        pane_okCancel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
        
        btn_ok = new JButton(DesignerMsg.getMessage("edit_status_button_ok_txt"));
        // OK becomes the root pane's default button.
        this.getRootPane().setDefaultButton(btn_ok);
        btn_ok.setPreferredSize(btnDimension);
        btn_ok.setMargin(new Insets(2, 2, 2, 2));
        pane_okCancel.add(btn_ok) ;
        
        btn_cancel = new JButton(DesignerMsg.getMessage("edit_status_button_cancel_txt"));
        btn_cancel.setMargin(new Insets(2, 2, 2, 2));
        btn_cancel.setPreferredSize(btnDimension);
        btn_cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Cancel hides and disposes the dialog without calling the adapter.
                closeDialog(evt);
            }
        });
        
        pane_okCancel.add(btn_cancel) ;
        
        component = pane_okCancel ;
        
        // now we will set the parameters of the constraints and add them to the gridLayout
        gbc.gridy = 3;
        // The button row inherits gridx 0, the RELATIVE width and horizontal fill from the scope
        // row.
        gbc.insets = new Insets(2, 5, 10, 5);
        
        contentPane.add(component);
        gbl.setConstraints(component, gbc);
        
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });
    }
    
    /** Closes the dialog */
    private void closeDialog(java.awt.event.ActionEvent evt) {
        setVisible(false);
        dispose();
    }
    
    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        setVisible(false);
        dispose();
    }
    
    /**
     * Builds an ActionEvent with this dialog as source, id 0 and command "OK" and passes it to the
     * adapter; the dialog does not close itself here.
     */
    public void doEnterKeyPressed() {
        ActionEvent evt = new ActionEvent(this, 0, "OK");
        statusDialogAdapter.actionPerformed(evt);
    }
    
    /**
     * Escape disposes the dialog without notifying the adapter.
     */
    public void doEscapeKeyPressed() {
        this.dispose();
    }
    
    /**
     * JDialog calls this during its own construction, before the constructor body assigns
     * statusDialogAdapter. The actions look up the adapter only when a key is pressed, so by then
     * it has been assigned. Both keys use WHEN_IN_FOCUSED_WINDOW, so they fire whichever child has
     * focus. The names "escPressed" and "enterPressed" are what link each input-map entry to its
     * action-map entry.
     */
    @Override
    protected JRootPane createRootPane() {
        JRootPane rootPane = new JRootPane();
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        Action actionListener = new javax.swing.AbstractAction("escPressed") {
            public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
                doEscapeKeyPressed();
            }
        };
        InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(stroke, "escPressed");
        rootPane.getActionMap().put("escPressed", actionListener);
        
        stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        actionListener = new javax.swing.AbstractAction("enterPressed") {
            public void actionPerformed(java.awt.event.ActionEvent actionEvent) {
                doEnterKeyPressed();
            }
        };
        inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        inputMap.put(stroke, "enterPressed");
        rootPane.getActionMap().put("enterPressed", actionListener);
        
        return rootPane;
    }
    
    /**
     * Selects the whole name and takes focus, so that typing replaces the current name.
     */
    public void highlightLabelField() {
        text_statusName.setCaretPosition(0);
        text_statusName.selectAll();
        text_statusName.grabFocus() ;
    }
}
