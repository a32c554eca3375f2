/*
 * Lets the user pick where a subprocess drawing for a process node comes from: a new empty
 * drawing, a file, or a checkout from the server. OK, the Enter key and the default button all run
 * doOK. doOK hides and disposes the dialog, then asks DrawingFactory for a DrawingPanel and adds
 * it to the frame as the selected tab. Cancel, Escape and closing the window only dispose the
 * dialog. The frame listener and process node given to the constructor are kept for doOK to pass
 * on to the factory.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.Designer;
import com.torrovo.nxj.bpm.designer.DesignerFileFilter;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DrawingFactory;
import com.torrovo.nxj.bpm.designer.listeners.CheckoutDialogAdapter;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.DesignerMenuListener;
import com.torrovo.nxj.bpm.designer.listeners.LoginDialogAdapter;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Dialog that lets the user choose the source of a subprocess drawing for a process node:
 * a new drawing, a drawing loaded from a file or one checked out from the server.
 * 
 *
 */
public class ProcessSourceDialog extends JDialog implements EnterEscapeListeningDialog, ActionListener {
	/**
	 * Both buttons use this size, and other sizes come from it: the dialog is 80 * 4 = 320 wide,
	 * and the spacer panel is (24 + 6) * 3 = 90 high.
	 */
	private static final Dimension btnDimension = new Dimension(80, 24);
	/**
	 * actionPerformed compares against CMD_OK only; any other command, including CMD_CANCEL,
	 * closes the dialog.
	 */
	private static final String CMD_OK    = "ok";
	private static final String CMD_CANCEL = "cancel";
	
	private DesignerFrameListener designerFrameListener;
	private DefaultMutableTreeNode processNode;
	private JRadioButton radioBtn_new;
	private JRadioButton radioBtn_fromFile;
	private JRadioButton radioBtn_fromServer;
	private javax.swing.JPanel pane_okCancel;
	private javax.swing.JButton btn_ok;
	private javax.swing.JButton btn_cancel;


	
	/**
	 * Ctor.
	 * @param designerFrameListener
	 * @param modal
	 * @param processNode
	 */
	public ProcessSourceDialog(DesignerFrameListener designerFrameListener, boolean modal, DefaultMutableTreeNode processNode) {		
		super(DesignerFrameListener.getFrame(),modal);
		// Components are built before pack so that pack can size the dialog from their preferred
		// sizes. setSize then replaces only the width (320) and keeps the packed height.
		initComponents();
		pack();
		this.setSize(btnDimension.width * 4, this.getHeight());
		this.setTitle(DesignerMsg.getMessage("dialog_processSource_title"));
		
		// The group lets only one radio be selected at a time, and "new" is selected by default.
		// So doOK's final else branch runs only when the server option is chosen.
		ButtonGroup group = new ButtonGroup();
		group.add(radioBtn_new);
		group.add(radioBtn_fromFile);
		group.add(radioBtn_fromServer);
		radioBtn_new.setSelected(true);
		
    	// place dialog at center of screen
    	Dimension dialogSize = this.getSize();
    	// Centres the dialog on the screen, for example on a 1920x1080 screen a 320-wide dialog
    	// gets x = (1920 - 320) / 2 = 800.
    	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    	this.setLocation((screenSize.width - dialogSize.width)/2,(screenSize.height - dialogSize.height)/2);
		
		// Stored for doOK, which hands both to DrawingFactory.
		this.processNode = processNode;
		this.designerFrameListener = designerFrameListener;
	}
	
	
	/**
	 * Builds a GridBag grid with four parts. Column 0 holds an empty spacer spanning rows 0-2.
	 * Columns 1-2 hold the three radios, one per row. Row 3 holds the button panel across all
	 * three columns.
	 */
	private void initComponents() {
		// Closing from the title bar goes through closeDialog, so no drawing is created.
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				closeDialog(evt);
			}
		});
		
		GridBagLayout gbl         = new GridBagLayout();
		java.awt.Container contentPane  = getContentPane();
		contentPane.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		
		
		// A single GridBagConstraints is reused, and each component inherits every field not reset
		// before it. For example, radioBtn_fromFile keeps anchor EAST, fill HORIZONTAL, gridwidth
		// 2 and gridx 1 from radioBtn_new. setConstraints stores a copy, so later changes do not
		// affect components already added.
		JComponent component = null;
		// placeholder panel, empty
		component = new javax.swing.JPanel();
		component.setPreferredSize(
				new java.awt.Dimension(
						btnDimension.width,
						(btnDimension.height + 6) * 3));
		gbc.anchor     = GridBagConstraints.CENTER;
		gbc.fill       = GridBagConstraints.BOTH;
		gbc.gridheight = 3;
		gbc.gridwidth  = 1;
		gbc.gridx      = 0;
		gbc.gridy      = 0;
		gbc.insets     = new java.awt.Insets(5, 0, 2, 2);
		gbc.ipadx      = 0;
		gbc.ipady      = 0;
		gbc.weightx    = 0;
		gbc.weighty    = 0;
		// add without constraints leaves the component unconstrained. The setConstraints call just
		// after it supplies the constraints that GridBagLayout reads at layout time.
		contentPane.add(component);
		gbl.setConstraints(component, gbc);


		// radio btn create new
		component = radioBtn_new = new javax.swing.JRadioButton();
		radioBtn_new.setText(DesignerMsg.getMessage("dialog_processSource_radio_createNew_txt"));
		gbc.anchor     = GridBagConstraints.EAST;
		gbc.insets     = new java.awt.Insets(10, 2, 2, 0);
		gbc.fill       = GridBagConstraints.HORIZONTAL;
		gbc.gridheight = 1;
		gbc.gridwidth  = 2;
		gbc.gridx      = 1;
		// Only the first radio has weightx 1, so extra width goes to the radio column and not to
		// the spacer.
		gbc.weightx    = 1;
		contentPane.add(component);
		gbl.setConstraints(component, gbc);
		

		// radio btn load from file
		component = radioBtn_fromFile = new javax.swing.JRadioButton();
		radioBtn_fromFile.setText(DesignerMsg.getMessage("dialog_processSource_radio_loadFromFile_txt"));
		gbc.gridy      = 1;
		gbc.weightx    = 0;
		gbc.insets     = new java.awt.Insets(2, 2, 2, 0);
		contentPane.add(component);
		gbl.setConstraints(component, gbc);
		
		// radio btn load from server
		component = radioBtn_fromServer = new javax.swing.JRadioButton();
		radioBtn_fromServer.setText(DesignerMsg.getMessage("dialog_processSource_radio_loadFromServer_txt"));
		gbc.gridy      = 2;
		contentPane.add(component);
		gbl.setConstraints(component, gbc);		


        // panel to hold the buttons at the bottom of the dialog window
        component = pane_okCancel = new javax.swing.JPanel();
        // Preferred size is 250 x (24 + 8) = 32.
        pane_okCancel.setPreferredSize(new java.awt.Dimension(250, btnDimension.height + 8));
		gbc.anchor     = GridBagConstraints.CENTER;
		gbc.fill       = GridBagConstraints.BOTH;
		gbc.insets     = new java.awt.Insets(2, 0, 5, 0);
		gbc.gridwidth  = 3;
		gbc.gridx      = 0;
		gbc.gridy      = 3;
		// weighty 1 gives any extra height to the button row.
		gbc.weighty    = 1;
        contentPane.add(component);
        gbl.setConstraints(component, gbc);		
        
        btn_ok = new javax.swing.JButton();
        btn_ok.setText(DesignerMsg.getMessage("dialog_processSource_btn_ok_txt"));
        btn_ok.setPreferredSize(btnDimension);
		// Pressing Enter reaches doOK both through this default button and through the Enter
		// binding in createRootPane.
		getRootPane().setDefaultButton(btn_ok);
        btn_ok.setActionCommand(CMD_OK);
        btn_ok.addActionListener(this);
        pane_okCancel.add(btn_ok);

        btn_cancel = new javax.swing.JButton();
        btn_cancel.setText(DesignerMsg.getMessage("dialog_processSource_btn_cancel_txt"));
        btn_cancel.setPreferredSize(btnDimension);
        btn_cancel.setActionCommand(CMD_CANCEL);
        btn_cancel.addActionListener(this);
        pane_okCancel.add(btn_cancel);
	}


	/**
	 * Every branch hides and disposes the dialog before doing its work, so the file chooser, login
	 * and error dialogs appear with this dialog already gone. If the chooser is cancelled, the
	 * login fails or checkout returns null, nothing is created.
	 */
	private void doOK() {
		if(radioBtn_new.isSelected()) {
			// create new subprocess drawing
			setVisible(false);
			dispose();
			
			// Builds an empty subprocess drawing for processNode using the current drawing panel,
			// adds it as a tab titled with the panel's title, and selects it.
			DrawingPanel drawingPanel = 
				DrawingFactory.createNewSubprocessDrawingPanel(designerFrameListener, processNode, DesignerFrameListener.getCurrentDrawingPanel(), true);
			DesignerFrameListener.getFrame().addDrawingPanel(drawingPanel.getTitle(), drawingPanel);
			DesignerFrameListener.getFrame().setSelectedTab(drawingPanel);
		} else if(radioBtn_fromFile.isSelected()) {
			// load from file
			boolean useIds = false;

			try {
				setVisible(false);
				dispose();
				
		    	// The chooser opens in the last folder used and has a null parent, since this
		    	// dialog is already disposed.
		    	JFileChooser fc = new JFileChooser(DesignerMenuListener.getLastAccessedFolder());
		        fc.setFileFilter(new DesignerFileFilter());
				int returnValue    = fc.showOpenDialog(null);
		    	
				if (returnValue == JFileChooser.APPROVE_OPTION) {
					File fileToOpen = fc.getSelectedFile();
					
					java.io.BufferedInputStream in = new java.io.BufferedInputStream(new java.io.FileInputStream(fileToOpen));
					StringBuffer buf               = new StringBuffer();
					// collect all bytes first so multi-byte characters are not split between chunks
					java.io.ByteArrayOutputStream content = new java.io.ByteArrayOutputStream();
					
					// Each read returns up to 8192 bytes, or -1 at the end. A 20000-byte file
					// reads 8192, 8192, 3616, then -1.
					int bufSize = 8192;
					byte [] b   = new byte[bufSize];
					
					int bytes   = in.read(b, 0, bufSize);
					
					while(bytes != -1) {
						content.write(b, 0, bytes);
						bytes = in.read(b, 0, bufSize);
					}
					
					in.close();		
					// All bytes are decoded as UTF-8 in one pass, so a multi-byte character cannot
					// be cut at a chunk boundary.
					buf.append(new String(content.toByteArray(), "UTF8"));
					// keep track of last accessed folder
					DesignerMenuListener.setLastAccessedFolder(fileToOpen.getParent());
			
					DrawingPanel drawingPanel = 
						DrawingFactory.createNewSubprocessDrawingPanel(designerFrameListener, processNode, DesignerFrameListener.getCurrentDrawingPanel(), buf.toString(), useIds);
					DesignerFrameListener.getFrame().addDrawingPanel(drawingPanel.getTitle(), drawingPanel);
					DesignerFrameListener.getFrame().setSelectedTab(drawingPanel);				
				}
			} catch(Exception e) {
				ErrorDialog errorDialog = new ErrorDialog(DesignerFrameListener.getFrame(), true);
				
				String msg = DesignerMsg.getMessage("ErrorCreatingObject_fmt",
						new Object[] { DesignerMsg.getMessage("subprocess_txt") });		
				
				errorDialog.setMessage(msg);
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				errorDialog.setDetails(sw.toString());
				errorDialog.show();				
				return;
			}			
		} else {
			boolean useIds = false;
			// load from server
			setVisible(false);
			dispose();
			
			// The login adapter is fetched and the checkout adapter built before the login check,
			// so both exist whichever path follows.
			LoginDialogAdapter loginDlgAdapter = 
				designerFrameListener.getLoginDialogAdapter();
			CheckoutDialogAdapter checkoutDialogAdapter =
				new CheckoutDialogAdapter(designerFrameListener);
			
			// The login dialog is shown only when not logged in. The second check catches a
			// cancelled or failed login and returns without creating anything.
			if(!designerFrameListener.getServerMediator().isLoggedIn()) {
				// present login screen to user
				loginDlgAdapter.showDialog(true);
			}
			
			if(!designerFrameListener.getServerMediator().isLoggedIn()) {
				return;
			} 	
			
			try {
				// checkout returns the drawing XML, or null when nothing was checked out; on null
				// nothing is added.
				String xml = checkoutDialogAdapter.checkout();
				if(xml != null) {
					DrawingPanel drawingPanel = DrawingFactory.createNewSubprocessDrawingPanel(
									        			designerFrameListener, 
									        			processNode,
									        			DesignerFrameListener.getCurrentDrawingPanel(),
									        			xml,
									        			useIds);
									
									DesignerFrameListener.getFrame().addDrawingPanel(
														drawingPanel.getTitle(), drawingPanel);
									DesignerFrameListener.getFrame().setSelectedTab(drawingPanel);
				}
			} catch(Exception e) {
				ErrorDialog errorDialog = new ErrorDialog(DesignerFrameListener.getFrame(), true);
				String msg = DesignerMsg.getMessage("ErrorCreatingObject_fmt",
						new Object[] { DesignerMsg.getMessage("subprocess_txt") });
				errorDialog.setMessage(msg);	
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				errorDialog.setDetails(sw.toString());
				// Unlike the file branch, this branch also logs the error before showing the
				// dialog.
				Designer.logger.error(msg,e);
				errorDialog.show();
			}
		}		
	}
	
	/**
	 * Shared close path for the window close event: it hides and disposes only.
	 */
	private void closeDialog(java.awt.event.WindowEvent evt) {
		setVisible(false);
		dispose();      
	}


	// implementation of EnterEscapeListeningDialog
	public void doEnterKeyPressed() { doOK(); }
	/**
	 * Escape disposes without running doOK, and dispose also hides the window.
	 */
	public void doEscapeKeyPressed(){ dispose(); }

	/**
	 * JDialog calls this override while it is being constructed, so the Enter and Escape bindings
	 * exist before initComponents runs. WHEN_IN_FOCUSED_WINDOW makes the keys work whichever child
	 * component has focus.
	 */
	protected JRootPane createRootPane() {
		JRootPane rootPane = new JRootPane();

		//Register a KeyStroke for the ESCAPE key
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				javax.swing.KeyStroke.getKeyStroke(
						java.awt.event.KeyEvent.VK_ESCAPE, 0), "escPressed");
		
		//Assign an action to the ESCAPE key stroke
		rootPane.getActionMap().put("escPressed",
				new AbstractAction("escPressed") {
					public void actionPerformed(ActionEvent actionEvent) {
						doEscapeKeyPressed();
					}
				}
		);

		
		//Register a KeyStroke for the ENTER key
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				javax.swing.KeyStroke.getKeyStroke(
						java.awt.event.KeyEvent.VK_ENTER, 0), "enterPressed");
		//Assign an action to the ENTER key stroke
		rootPane.getActionMap().put("enterPressed",
				new AbstractAction("enterPressed") {
					public void actionPerformed(ActionEvent actionEvent) {
						doEnterKeyPressed();
					}
				}
		);
		return rootPane;
	}


	/**
	 * implementation of <code>ActionListener</code>.
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Any command other than "ok" is handled as cancel.
		String actionCmd = e.getActionCommand();
		if(actionCmd.equals(CMD_OK)) {
			doOK();
		} else {
			setVisible(false);
			dispose();
		}		
		
	}
}
