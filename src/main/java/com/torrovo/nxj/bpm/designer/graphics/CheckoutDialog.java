/*
 * Provides a modal or modeless Swing dialog that lists processes and lets the user pick one to
 * check out, filling in its label and, optionally, its application package. Callers load the list
 * with addProcesses, open it with showDialog, and on OK the supplied CheckoutDialogAdapter reads
 * the result back through getLabel, getAppPackage or getSelectedProcess. List entries are either
 * bare Process objects or ProcessWrapper objects carrying a package-qualified name, and every
 * reader unwraps them the same way. The showAppPackages flag, fixed when the instance is built,
 * decides both which processes are listed and whether the application package field exists at all.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.i18n.MnemonicMessage;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.listeners.CheckoutDialogAdapter;
import com.torrovo.nxj.bpm.designer.util.DesignerTextField;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.util.PropertyHelper;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CheckoutDialog extends JDialog  implements EnterEscapeListeningDialog
{
	
	/**
	 * Evaluated once when the instance is created; changing the system property later has no
	 * effect on an existing dialog. When false, jTextFieldAppPackage stays null and packaged
	 * processes are hidden.
	 */
	private boolean showAppPackages = DesignerFrame.calledFromIDE || PropertyHelper.getBooleanSystemProperty("unify.bpm.designer.showAppPackages");
	
	
	/**
	 * Receives OK button clicks and synthesized Enter events; the dialog does not close itself on
	 * OK, so closing is up to this adapter.
	 */
	private CheckoutDialogAdapter checkoutDialogAdapter;

	/** Creates new form CheckoutDialog */
	public CheckoutDialog( JFrame parent, boolean modal, CheckoutDialogAdapter checkoutDialogAdapter )
	{
		super( parent, modal );
		this.checkoutDialogAdapter = checkoutDialogAdapter;
		// Must run before pack, the centering and the listener registration below, since it
		// creates the components they use.
		initComponents();
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = getSize();
		// Centers the packed dialog on the screen, e.g. a 1920x1080 screen and a 400x500 dialog
		// give a location of (760, 290).
		setLocation( ( screenSize.width - dialogSize.width ) / 2, ( screenSize.height - dialogSize.height ) / 2 );

		jButtonOK.addActionListener( checkoutDialogAdapter );

		listProcesses.addListSelectionListener
		(
				new ListSelectionListener()
				{
					public void valueChanged( ListSelectionEvent evt )
					{
						listProcessesValueChanged(evt);
					}
				}
		);
		// With single selection, getSelectedValue in the readers below always refers to the only
		// selected entry.
		listProcesses.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
	}
	
	
	/**
	 * Replaces the whole list contents; elements must be Process instances. Sorting is
	 * case-insensitive because the TreeMap key is the lowercased display label, and two processes
	 * with equal keys keep only the later one.
	 */
	public void addProcesses(  Collection processes )
	{
		TreeMap sortedTree = new TreeMap();
		
		for( Iterator iter = processes.iterator(); iter.hasNext(); )
		{
			Process proc = (Process)iter.next();
			
			String label = proc.getLabel();
			String appPkg = proc.getAppPackage();
			
			Object value;
			
			if( appPkg != null ){
				if( showAppPackages ) {
					// A process labelled "Order" in package "sales" is listed as "sales/Order"
					// under the key "sales/order", so same-named processes from different packages
					// stay distinct.
					label = appPkg + "/" + label;
					value = new ProcessWrapper( label, proc );
				} else {
					// Packaged processes are dropped entirely when packages are not shown.
					continue;
				}
			} else {
				value = proc;
			}
			sortedTree.put( label.toLowerCase(), value );
		}
		
		listProcesses.setListData( sortedTree.values().toArray() );
	}
	
	
	/**
	 * Returns the trimmed text, or null when it is blank; the initial text " " therefore reads as
	 * null until a process is chosen or a label is set.
	 */
	public String getLabel()
	{
		String theLabel = jTextFieldSelectedProcess.getText();
		if( theLabel != null ){
			theLabel = theLabel.trim();
			if( theLabel.length() == 0 ) theLabel = null;
		}
		return theLabel;
	}
	
	public void setLabel( String label )
	{
		jTextFieldSelectedProcess.setText( label );
	}
	
	
	/**
	 * Returns null both when the package field was never created and when its trimmed text is
	 * empty.
	 */
	public String getAppPackage()
	{
		String appPkg = null;
		
		if( jTextFieldAppPackage != null ){
			appPkg = jTextFieldAppPackage.getText();
			if( appPkg != null ){
				appPkg = appPkg.trim();
				if( appPkg.length() == 0 ) appPkg = null;
			}
		}
		return appPkg;
	}
	
	public void setAppPackage( String appPkg )
	{
		if( jTextFieldAppPackage != null )
			jTextFieldAppPackage.setText( appPkg );
	}
	
	
	/**
	 * Unwraps a ProcessWrapper so callers always get the underlying Process, or null when nothing
	 * is selected.
	 */
	public Process getSelectedProcess()
	{
		Object selectedProcess = listProcesses.getSelectedValue();
		
		if( selectedProcess != null ){
			Process proc;
			if(  selectedProcess instanceof ProcessWrapper ){
				proc = ((ProcessWrapper)selectedProcess).getProcess();
			} else {
				proc = (Process)selectedProcess;
			}
			return proc;
		}
		
		return null;
	}
	
	
	/**
	 * Builds four GridBag rows: the scrolling list spanning the full width, the label with the
	 * selected-process field, the optional application package row, and a right-aligned button
	 * panel.
	 */
	private void initComponents()//GEN-BEGIN:initComponents
	{
		listProcesses = new javax.swing.JList();
		listProcesses.setModel( new DefaultListModel() );
		
		jLabelSelectedProcess = new JLabel();
		
		// Starts with a single space, which getLabel treats as no selection.
		jTextFieldSelectedProcess = new DesignerTextField( " " );
		jTextFieldSelectedProcess.setPreferredSize( new Dimension( 200, 30 ) );

		if( showAppPackages ) {
			// Pre-filled with the current project name until a list selection overwrites it.
			jTextFieldAppPackage = new DesignerTextField( DesignerFrame.nxjProjectName );
			jTextFieldAppPackage.setPreferredSize( new Dimension( 200, 30 ) );
		}

		jPanel5 = new JPanel();

		Dimension btn_dimension = new Dimension( 60, 24 );
		Insets btnInsets = new Insets(2,2,2,2);
		
		jButtonOK = new JButton();
		jButtonOK.setPreferredSize( btn_dimension );
		jButtonOK.setMargin( btnInsets);
				
		jButtonCancel = new JButton();
		jButtonCancel.setPreferredSize( btn_dimension );
		jButtonCancel.setMargin( btnInsets);

		GridBagConstraints gridBagConstraints1;

		getContentPane().setLayout(new GridBagLayout());

		setTitle( DesignerMsg.getMessage("dialog_browseProcess_title") );
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent evt)
			{
				closeDialog(evt);
			}
		});

		listProcesses.setBorder(new BevelBorder(BevelBorder.LOWERED));
		JScrollPane scrollPane = new JScrollPane( listProcesses );
		scrollPane.setPreferredSize( new Dimension( 300,300 ) );

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.insets = new Insets(10, 5, 5, 5);
		getContentPane().add( scrollPane, gridBagConstraints1);
		
		MnemonicMessage selProcMM = DesignerMsg.getMnemonicMessage("dialog_checkout_label_selectedProcess_txt");
		
		jLabelSelectedProcess.setText( selProcMM.getText() );
		jLabelSelectedProcess.setDisplayedMnemonic( selProcMM.getMnemonic() );
		jLabelSelectedProcess.setLabelFor( jTextFieldSelectedProcess );

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.insets = new Insets(5, 5, 5, 2);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.gridwidth = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 0.0;
		gridBagConstraints1.weighty = 0.0;
		getContentPane().add( jLabelSelectedProcess, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.insets = new Insets(5, 2, 5, 5);
		getContentPane().add( jTextFieldSelectedProcess, gridBagConstraints1);


		if( jTextFieldAppPackage != null ){
			
			JLabel appPackageLabel = new JLabel();
			MnemonicMessage appPackageMM = DesignerMsg.getMnemonicMessage("dialog_checkout_label_applicationPackage");

			appPackageLabel.setText( appPackageMM.getText() );
			appPackageLabel.setDisplayedMnemonic( appPackageMM.getMnemonic() );
			appPackageLabel.setLabelFor( jTextFieldAppPackage );

			gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.insets = new Insets(5, 5, 5, 2);
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.gridwidth = 1;
			gridBagConstraints1.weightx = 0.0;
			gridBagConstraints1.weighty = 0.0;
			getContentPane().add( appPackageLabel, gridBagConstraints1);

			gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.insets = new Insets(5, 2, 5, 5);
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.weighty = 0.0;
			getContentPane().add( jTextFieldAppPackage, gridBagConstraints1 );
		}

		jPanel5.setPreferredSize( new Dimension( 120, 34 ) );
		jPanel5.setLayout( new FlowLayout( FlowLayout.RIGHT, 5, 0) );

		jButtonOK.setText( DesignerMsg.getMessage("dialog_checkout_btn_ok_txt") );
		// Making OK the default button lets Enter trigger the adapter through the button's action
		// listener.
		getRootPane().setDefaultButton( jButtonOK );
		jPanel5.add( jButtonOK );

		jButtonCancel.setText( DesignerMsg.getMessage("dialog_checkout_btn_cancel_txt") );
		jButtonCancel.addActionListener(new ActionListener()
		{
			
			public void actionPerformed(ActionEvent evt)
			{
				jButtonCancelActionPerformed(evt);
			}
		});

		jPanel5.add( jButtonCancel );

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints1.anchor = GridBagConstraints.EAST;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(5, 2, 5, 5);
		getContentPane().add( jPanel5, gridBagConstraints1);
	}//GEN-END:initComponents


	/**
	 * Clearing the fields before disposing means getLabel and getAppPackage return null
	 * afterwards, so callers can tell a cancel apart from a choice.
	 */
	private void jButtonCancelActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButtonCancelActionPerformed
	{
		jTextFieldSelectedProcess.setText("");
		if( jTextFieldAppPackage != null )
			jTextFieldAppPackage.setText("");
		setVisible( false );
		dispose();
	}//GEN-LAST:event_jButtonCancelActionPerformed


	/**
	 * Unlike cancel, closing the window leaves the field contents untouched.
	 */
	private void closeDialog(WindowEvent evt)//GEN-FIRST:event_closeDialog
	{
		setVisible( false );
		dispose();
	}//GEN-LAST:event_closeDialog


	/**
	 * Enables or disables editing of the text fields before showing; for a modal dialog show
	 * blocks until the dialog is hidden.
	 */
	public void showDialog( boolean b )
	{
		jTextFieldSelectedProcess.setEnabled( b );
		if( jTextFieldAppPackage != null )
			jTextFieldAppPackage.setEnabled( b );
		show();
	}
	

	/**
	 * Copies the selected process into the text fields; the label field receives the Process's
	 * toString value, not the wrapper's package-qualified name.
	 */
	private void listProcessesValueChanged( ListSelectionEvent evt )//GEN-FIRST:event_listProcessesValueChanged
	{//GEN-HEADEREND:event_listProcessesValueChanged
		
		Object object = listProcesses.getSelectedValue();
		
		if( object != null ) {
			Process proc;
			
			if( object instanceof ProcessWrapper ){
				proc = ((ProcessWrapper)object).getProcess();
			} else {
				proc = (Process)object;
			}
			
			jTextFieldSelectedProcess.setText(proc.toString());
			
			if( jTextFieldAppPackage != null )
				jTextFieldAppPackage.setText(proc.getAppPackage());
		}
	}//GEN-LAST:event_listProcessesValueChanged


	/**
	 * Sends the adapter the same kind of event the OK button would, with action command "OK" and
	 * this dialog as source.
	 */
	public void doEnterKeyPressed() 
	{
		ActionEvent event = new ActionEvent(this, 0, "OK");
		checkoutDialogAdapter.actionPerformed(event);
	}

				
	/**
	 * Disposes without clearing the fields, so earlier field values can still be read.
	 */
	public void doEscapeKeyPressed() 
	{
		dispose();
	}
		
	/**
	 * JDialog calls this while its own constructor runs, before checkoutDialogAdapter is assigned;
	 * the actions only reach this instance when fired later.
	 */
	protected JRootPane createRootPane() {
			
			JRootPane rootPane = new JRootPane();
			// Bound for the whole focused window, so Escape works whichever child component has
			// focus.
			rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escPressed");
			rootPane.getActionMap().put("escPressed", new AbstractAction("escPressed")
			{
				public void actionPerformed(ActionEvent actionEvent)
				{
					doEscapeKeyPressed();
				}
			});
								
			// registered without a key binding; Enter is handled by the default button
			rootPane.getActionMap().put("enterPressed", new AbstractAction("enterPressed")
			{
				public void actionPerformed(ActionEvent actionEvent)
				{
					doEnterKeyPressed();
				}
			});
			return rootPane;
	}
		

	/**
	 * Returns the underlying Process objects currently in the list, unwrapped; duplicates are
	 * collapsed according to Process equality.
	 */
	public Set getProcesses()
	{
		ListModel model = listProcesses.getModel();
		HashSet processNames = new HashSet();
		
		for( int i=0; i<model.getSize(); ++i )
		{
			Object object = model.getElementAt(i);
			Process proc;
			if( object instanceof ProcessWrapper ){
				proc = ((ProcessWrapper)object).getProcess();
			} else {
				proc = (Process)object;
			}
			processNames.add(proc);
		}
		return processNames;
	}
	
	// list elements must implement toString
	// this is used when it is necessary to distinguish duplicate names from different app packages
	static final class ProcessWrapper
	{
		/**
		 * Package-qualified display name, e.g. "sales/Order", shown by the list through toString.
		 */
		private String name;
		private Process wrappedProcess;
		/**
		 * Blocks construction without a name and process.
		 */
		private ProcessWrapper() { throw new IllegalStateException(); }

		ProcessWrapper( String name, Process process )
		{
			this.name = name;
			wrappedProcess = process;
		}
		
		public Process getProcess()
		{
			return wrappedProcess;
		}
		
		public String toString()
		{
			return this.name;
		}
		
	}
	
	
	private JLabel jLabelSelectedProcess;
	private DesignerTextField jTextFieldSelectedProcess;
	/**
	 * Null whenever showAppPackages was false at construction; every use checks for null first.
	 */
	private DesignerTextField jTextFieldAppPackage;
	private JPanel jPanel5;
	private JButton jButtonOK;
	private JButton jButtonCancel;
	/**
	 * Its model is replaced on each addProcesses call, so getProcesses reads whatever data was set
	 * last.
	 */
	private javax.swing.JList listProcesses;
	// End of variables declaration//GEN-END:variables

}
