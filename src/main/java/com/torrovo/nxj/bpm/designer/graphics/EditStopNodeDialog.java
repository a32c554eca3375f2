/*
 * Swing dialog with one text field for a stop node's label and an OK/Cancel strip, laid out on a
 * GridBagLayout. The caller fills it with setLabel and reads the value back with getLabel. OK
 * reaches the StopNodeDialogAdapter through doEnterKeyPressed with the dialog as event source,
 * while Cancel, the close box and doEscapeKeyPressed dispose the dialog without notifying the
 * adapter.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.listeners.StopNodeDialogAdapter;
import com.torrovo.nxj.bpm.designer.util.DesignerTextField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog for editing the label of a stop node
 */
public class EditStopNodeDialog extends JDialog implements EnterEscapeListeningDialog {
    
    /**
     * Receives the synthetic "OK" event built in doEnterKeyPressed.
     */
    private StopNodeDialogAdapter stopNodeDialogAdapter;
    
    private JLabel lbl_stopName ;
    private DesignerTextField text_stopName ;
    private JButton btn_ok ;
    private JButton btn_cancel ;
    
    private static Insets btn_insets = new Insets(2, 2, 2, 2);
    /**
     * Preferred sizes for the buttons (73 by 24) and the label (63 by 24), matching those of the
     * status dialog.
     */
    private Dimension btnDimension = new Dimension(73, 24);  
    private Dimension labelArea = new Dimension(63, 24);
    
    public EditStopNodeDialog(javax.swing.JFrame parent, boolean modal, StopNodeDialogAdapter stopNodeDialogAdapter) {
        
        super(parent, modal);
        this.stopNodeDialogAdapter = stopNodeDialogAdapter;
        initComponents();
        
        pack();
        // The packed size is replaced by a fixed 250x150 window, and that size is what gets
        // centred: on a 1920x1080 screen the corner lands at (835, 465).
        setSize(new Dimension(250, 150));
        setResizable(true);
        
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = getSize();
        setLocation((screenSize.width-dialogSize.width)/2,(screenSize.height-dialogSize.height)/2);
    }
    
    public String getLabel() {
        return text_stopName.getText() ;
    }
    
    public void setLabel(String label) {
        text_stopName.setText(label) ;
    }
    
    /**
     * Uses one shared GridBagConstraints for every component; fields that a block does not set
     * again carry over from the previous component, so order matters when editing.
     */
    private void initComponents() {
        
        setTitle(DesignerMsg.getMessage("edit_stop_title"));
        
        // This layout manager will be used to lay out the content pane of the dialog
        GridBagLayout gbl = new GridBagLayout();
        
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(gbl);
        
        GridBagConstraints gbc = new GridBagConstraints();
        
        //LINE1
        
        lbl_stopName = new JLabel(DesignerMsg.getMessage("edit_stop_label_txt"));
        lbl_stopName.setPreferredSize(labelArea);
        lbl_stopName.setAlignmentX(javax.swing.JLabel.RIGHT_ALIGNMENT);
        
        JComponent component = lbl_stopName ;
        // now we will set the parameters of the constraints and add them to the gridLayout
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL ;
        gbc.gridheight = 1 ;
        gbc.gridwidth = 1 ;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(10, 5, 0, 10);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        
        contentPane.add(component);
        // GridBagLayout stores a copy of gbc here, so the later changes to gbc do not affect this
        // label.
        gbl.setConstraints(component, gbc);
        
        text_stopName = new DesignerTextField("     ");
        Dimension widgetArea = new Dimension(200, 20);
        text_stopName.setPreferredSize(widgetArea);
        component = text_stopName;
        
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
        // Placed in row 0 with the text field's preferred size and the same weightx, so extra
        // width is shared between them.
        gbc.gridx = 5 ;
        gbc.insets = new Insets(10, 5, 0, 5);
        gbc.weightx = 2.0;
        
        component.setPreferredSize(widgetArea);
        
        contentPane.add(component);
        gbl.setConstraints(component, gbc);
        
        
        gbc.fill = GridBagConstraints.HORIZONTAL ;
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.insets = new Insets(4, 5, 0, 5);
        gbc.weighty = 0;
        
        contentPane.add(component);
        gbl.setConstraints(component, gbc);
        
        JPanel pane_okCancel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 4)) ;
        pane_okCancel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
        
        btn_ok = new JButton(DesignerMsg.getMessage("edit_status_button_ok_txt"));
        // OK becomes the root pane's default button.
        this.getRootPane().setDefaultButton(btn_ok);
        btn_ok.setPreferredSize(btnDimension);
        // Clicks are routed through doEnterKeyPressed, so the adapter always receives the same
        // event: the dialog as source and command "OK".
        btn_ok.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
               doEnterKeyPressed();
            }
        });
        
        btn_ok.setMargin(new Insets(2, 2, 2, 2));
        pane_okCancel.add(btn_ok) ;
        
        btn_cancel = new JButton(DesignerMsg.getMessage("edit_status_button_cancel_txt"));
        btn_cancel.setMargin(new Insets(2, 2, 2, 2));
        btn_cancel.setPreferredSize(btnDimension);
        btn_cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        
        pane_okCancel.add(btn_cancel) ;
        
        component= pane_okCancel;
        
        // now we will set the parameters of the constraints and add them to the gridLayout
        gbc.gridy = 3;
        // The button row inherits gridx 0, gridwidth 3 and horizontal fill from the components
        // above, so it spans the first three columns.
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
    private void closeDialog(java.awt.event.WindowEvent evt) {
        setVisible(false);
        dispose();
    }
    
    /**
     * Hands the adapter an ActionEvent with id 0 and command "OK"; the dialog does not close
     * itself here.
     */
    public void doEnterKeyPressed() {
        ActionEvent evt = new ActionEvent(this, 0, "OK");
        stopNodeDialogAdapter.actionPerformed(evt);
    }
    
    /**
     * Disposes without calling the adapter, so an edited label is dropped.
     */
    public void doEscapeKeyPressed() {
        this.dispose() ;
    }
    
    /**
     * Hides and disposes the dialog without calling the adapter, so edits to the label are
     * discarded.
     */
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
        dispose();
    }
}
