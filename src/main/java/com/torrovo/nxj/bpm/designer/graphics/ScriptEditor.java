/*
 * Shows a dialog with a monospaced text area in which a script is edited or loaded from a file,
 * then confirmed or cancelled. A caller passes the starting script to showEditor, which stores it,
 * fills the area and shows the dialog; Done, Enter, Cancel, Escape or closing the window hide and
 * dispose it. Done copies the area into text and sets OK_OPTION, or sets ERROR and keeps the
 * dialog open when blank text is not allowed, while Cancel sets CANCEL_OPTION. The caller then
 * reads getResultCode and getText.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.Designer;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.util.DesignerTextArea;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultStyledDocument;

public class ScriptEditor extends JDialog implements EnterEscapeListeningDialog{
    public static final int ERROR = -1;
    public static final int OK_OPTION = 0;
    public static final int CANCEL_OPTION = 1;
    /**
     * Public, and left unchanged by the one-argument showEditor, so a false value set earlier
     * stays in force.
     */
    public boolean allowEmpty = true;
    
    /**
     * Closing the window does not touch this, so a closed dialog reports the result of the last
     * button press, or cancel if there was none.
     */
    private int resultCode = CANCEL_OPTION; //if selection is ok = 0 else if cancelled = 1 else error = -1
    /**
     * Holds the script passed to showEditor until Done replaces it with the edited text, so after
     * a cancel getText returns the original script.
     */
    private String text;
    
    private JFileChooser fc;
    private JPanel jPanel1;
    private JButton jButtonDone;
    private JButton jButtonCancel;
    private JScrollPane jScrollPane1;
    private DesignerTextArea jTextPaneEditor;
    private JPanel jPanel2;
    private JComboBox jComboBoxEditorType;
    private JButton jButtonEditor;
    private JButton jButtonFileLoad;
    
    /** Creates new form ScriptEditor */
    public ScriptEditor(JDialog parent, boolean modal) {
        super(parent, modal);
        
        initComponents();
        
        // Gives the text area a fresh styled document before the dialog is packed.
        this.jTextPaneEditor.setDocument(new javax.swing.text.DefaultStyledDocument());
        
        pack();
        
		// Centers the dialog from its packed size: for a 1280 by 1024 screen and a 430 by 320
		// dialog, the location is (425, 352).
		Dimension 	screenSize = Toolkit.getDefaultToolkit().getScreenSize(),
					dialogSize = this.getSize();
        this.setLocation(	( screenSize.width - dialogSize.width ) /2,
							( screenSize.height - dialogSize.height )/2 );
 		// The combo box receives a title entry and four type names, then it and the editor button
 		// are hidden, so the load button is the only visible control in that row.
 		this.jComboBoxEditorType.addItem( DesignerMsg.getMessage("dialog_scriptEditor_combo_title") );
 		this.jComboBoxEditorType.addItem( "HTML" );
 		this.jComboBoxEditorType.addItem( "Text" );
 		this.jComboBoxEditorType.addItem( "Java" );
 		this.jComboBoxEditorType.addItem( "Perl" );
 		
 		jComboBoxEditorType.setVisible(false);
 		this.jButtonEditor.setVisible(false);
    }
    
    /**
     * A null script becomes "" so text and the area never hold null; for a modal dialog, show()
     * returns only after the dialog is hidden, so the result can be read right after this call.
     */
    public void showEditor( String currentScript) {
        if(currentScript == null) {
            currentScript = "";
        }
        this.text = currentScript;
        jTextPaneEditor.setText(currentScript);
        this.show();
    }
    
    /**
     * Like the one-argument form, but also sets whether Done may accept blank text.
     */
    public void showEditor( String currentScript, boolean allowEmpty) {
        if(currentScript == null) {
            currentScript = "";
        }
        this.text = currentScript;
        jTextPaneEditor.setText(currentScript);
        this.allowEmpty = allowEmpty;
        this.show();
    }
    public String getText() {
        return text;
    }
    

    
    private void initComponents() {
        fc = new JFileChooser();
        
        jPanel1 = new JPanel();
        jButtonDone = new JButton();
        jButtonCancel = new JButton();
        jScrollPane1 = new JScrollPane();
        jTextPaneEditor = new DesignerTextArea();
        jTextPaneEditor.setFont(new java.awt.Font("Monospaced", 0, 11));
        jPanel2 = new JPanel();
        jComboBoxEditorType = new JComboBox();
        jButtonEditor = new JButton();
        jButtonFileLoad = new JButton();
        getContentPane().setLayout(new java.awt.GridBagLayout());
        String title = DesignerMsg.getMessage("dialog_scriptEditor_title");
        setTitle(title);
        // Closing from the title bar disposes the dialog without changing resultCode.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });
        
        jPanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        
        jButtonDone.setText(DesignerMsg.getMessage("dialog_scriptEditor_btn_done_txt"));
        // Makes Done the default button; createRootPane also binds Enter to the same handler.
        getRootPane().setDefaultButton(jButtonDone);
        jButtonDone.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonDoneActionPerformed(evt);
            }
        });
        jPanel1.add(jButtonDone);
        
        jButtonCancel.setText(DesignerMsg.getMessage("dialog_scriptEditor_btn_cancel_txt"));
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        jPanel1.add(jButtonCancel);
        
        // The button panel sits in column 1 of the bottom row; weightx 1 gives that cell the spare
        // width, and FlowLayout.RIGHT keeps the buttons at its right edge.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        gridBagConstraints1.weightx = 1.0;
        getContentPane().add(jPanel1, gridBagConstraints1);
        
        jScrollPane1.setPreferredSize(new java.awt.Dimension(400, 250));
        jScrollPane1.setViewportView(jTextPaneEditor);
        
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the editor spans the whole top row,
        // and weights of 1 in both directions let it take all extra space when the dialog is
        // resized.
        gridBagConstraints1.gridwidth = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(10, 10, 10, 10);
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        getContentPane().add(jScrollPane1, gridBagConstraints1);
        
        jPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        
        jComboBoxEditorType.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jComboBoxEditorTypeItemStateChanged(evt);
            }
        });
        jPanel2.add(jComboBoxEditorType);
        
        jButtonEditor.setActionCommand("openEditor");
        jButtonEditor.setText(DesignerMsg.getMessage("dialog_scriptEditor_btn_editor_txt"));
        jPanel2.add(jButtonEditor);
        
        jButtonFileLoad.setText(DesignerMsg.getMessage("dialog_scriptEditor_btn_loadFromFile_txt"));
        jButtonFileLoad.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonFileLoadActionPerformed(evt);
            }
        });
        jPanel2.add(jButtonFileLoad);
        
        // The load panel takes column 0 of the bottom row with no weight, so it keeps its
        // preferred width.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        getContentPane().add(jPanel2, gridBagConstraints1);
        
    }
    
    private void jButtonFileLoadActionPerformed(java.awt.event.ActionEvent evt) {
        
        try {
            
            // The same chooser instance is reused for every load, so it opens in the directory
            // used last; a null parent centers it on the screen.
            int returnValue = fc.showOpenDialog(null); 
            if (returnValue == JFileChooser.APPROVE_OPTION) { 
                
                File fileToOpen = fc.getSelectedFile(); 
                
                // Open the file for use 
                BufferedInputStream in = new BufferedInputStream(new FileInputStream(fileToOpen));
                // collect all bytes first so multi-byte characters are not split between reads
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                // 8 << 10 is 8192 bytes per read; read returns -1 at end of file, which ends the
                // loop, and each chunk is appended at the length actually read.
                int bufSize = 8 << 10; //8Kb per read
                int bytes;
                byte [] b = new byte[bufSize];
                bytes = in.read(b, 0, bufSize);
                while (bytes != -1) {
                    buf.write(b, 0, bytes);
                    bytes = in.read(b, 0, bufSize);
                }
                in.close();
                
                // The decoded file replaces everything in the area, and resultCode stays unchanged
                // until Done or Cancel.
                jTextPaneEditor.setText(new String(buf.toByteArray(), "UTF8"));
            }
            
        } catch (FileNotFoundException e) {
            
            // FileNotFoundException is a subclass of IOException, so it has to be caught first to
            // get its own message.
            ErrorDialog errorDialog = new ErrorDialog(this, true);
            errorDialog.setMessage(DesignerMsg.getMessage("ErrorLoadingFile1_txt"));
            
            // The stack trace is printed into a string so the error dialog can show it as details;
            // the same error is also logged.
            java.io.StringWriter sw = new StringWriter();
            java.io.PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            
            errorDialog.setDetails(sw.toString());
            errorDialog.show();
            Designer.logger.error(DesignerMsg.getMessage("ErrorLoadingFile1_txt"), e);
            
        } catch (IOException e) {

            ErrorDialog errorDialog = new ErrorDialog(this, true);
            errorDialog.setMessage(DesignerMsg.getMessage("ErrorLoadingFile2_txt"));
            
            java.io.StringWriter sw = new StringWriter();
            java.io.PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            
            errorDialog.setDetails(sw.toString());
            errorDialog.show();
            Designer.logger.error(DesignerMsg.getMessage("ErrorLoadingFile2_txt"), e);
            
        }
            
    }
    
    private void jComboBoxEditorTypeItemStateChanged(java.awt.event.ItemEvent evt) {
    }
    
    /**
     * Also called by Escape with a null event, which this method does not read.
     */
    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        
        setVisible(false);
        dispose();
        
        resultCode = CANCEL_OPTION;
        
    }
    
    private void jButtonDoneActionPerformed(java.awt.event.ActionEvent evt) {
        
        text = jTextPaneEditor.getText();
        
        // The text is trimmed first, so input of only spaces or newlines such as "  \n" counts as
        // empty; the dialog then stays open with resultCode ERROR, and text already holds the
        // rejected input.
        if(!allowEmpty && text.trim().length() < 1) {
            JOptionPane.showMessageDialog(	this,
                    DesignerMsg.getMessage("scripteditor_warn_empty_txt"),
                    DesignerMsg.getMessage("BPMDesigner_title"),
                    JOptionPane.ERROR_MESSAGE);
            resultCode = ERROR;
            
        } else {
            setVisible(false);
            dispose();
            resultCode = OK_OPTION;
        }
    }
    
    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        setVisible(false);
        dispose();
    }
    
    public int getResultCode() {
        return resultCode;
    }
    
    /**
     * Both key handlers pass null as the event, and neither button handler reads it.
     */
    public void doEnterKeyPressed() {
        this.jButtonDoneActionPerformed(null);
    }
    
    public void doEscapeKeyPressed() {
        this.jButtonCancelActionPerformed(null);
    }
    
    /**
     * JDialog calls this while it is being constructed, so the Escape and Enter bindings exist
     * before initComponents runs. WHEN_IN_FOCUSED_WINDOW applies them anywhere in the window
     * unless the focused component binds the same key itself.
     */
    protected JRootPane createRootPane() {
        JRootPane rootPane = new JRootPane();
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, "escPressed");
        rootPane.getActionMap().put("escPressed", new AbstractAction( "escPressed" ){
            public void actionPerformed(ActionEvent actionEvent) {
                doEscapeKeyPressed();
            }
        });
        stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, "enterPressed");
        rootPane.getActionMap().put("enterPressed", new AbstractAction( "enterPressed" ){
            public void actionPerformed(ActionEvent actionEvent) {
                doEnterKeyPressed();
            }
        });
        
        return rootPane;
    }
}
