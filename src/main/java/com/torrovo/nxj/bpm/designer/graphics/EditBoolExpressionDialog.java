/*
 * Provides a Swing dialog for editing a label and a boolean expression. The OK and Cancel buttons,
 * and the Enter and Escape keys, all hand the same action commands to the supplied
 * DecisionDialogAdapter, which then reads the results through getLabel and getBoolExpr. Pressing
 * F3 in the expression area opens an inner popup list of operands, which must be filled first
 * through setOperandMap. Picking an operand with Enter or a double-click replaces the current text
 * selection or inserts the operand at the caret.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.listeners.DecisionDialogAdapter;
import com.torrovo.nxj.bpm.designer.util.DesignerTextArea;
import com.torrovo.nxj.bpm.designer.util.DesignerTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

public class EditBoolExpressionDialog extends JDialog implements EnterEscapeListeningDialog {
	private JButton btn_ok;
	private JButton btn_cancel;
	private DesignerTextArea textArea_boolExpr;
	private DesignerTextField text_label;

	private DecisionDialogAdapter adapter;
	/**
	 * Created as a field initializer, so it exists before initComponents runs; it is filled only
	 * by setOperandMap.
	 */
	private ScrollablePopup popup = new ScrollablePopup( DesignerMsg.getMessage("dialog_editBoolExpression_popup_txt") );

	public EditBoolExpressionDialog( Frame frame, 
									 String title, 
									 boolean modal, 
									 DecisionDialogAdapter adapter,
									 String label, 
									 String boolExpr ) {
		// JDialog's constructor calls the createRootPane override below, so the Enter and Escape
		// bindings are in place before adapter is assigned; they read adapter only when a key is
		// actually pressed.
		super(frame, title, modal);
		this.adapter = adapter;
		// Any layout failure is only printed and construction carries on to setLabel and
		// setBoolExpression.
		try {
			initComponents();
			pack();
			// The size set here overrides the packed size; for a 1920x1080 screen the dialog is
			// centred at (760, 447), since (1080-185)/2 truncates to 447.
			Dimension dialogSize = new Dimension( 400, 185 );
			setSize( dialogSize );
			setResizable( true );
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			setLocation( (screenSize.width - dialogSize.width) / 2,
				 		 (screenSize.height - dialogSize.height) / 2 );
		}
		catch ( Exception ex ) {
			ex.printStackTrace();
		}
		// These must follow initComponents because they write to the text field and area created
		// there.
		setLabel( label );
		setBoolExpression( boolExpr );
	}
	
	/**
	 * Builds the content pane: the label row at the top, the titled expression area in the centre
	 * and the button row at the bottom.
	 */
	private void initComponents() throws Exception {
		( (JPanel) getContentPane() ).setBorder( BorderFactory.createEmptyBorder( 10, 5, 10, 5 ) );
		getContentPane().setLayout( new BorderLayout( 4, 4 ) );

		JPanel pane_edits = new JPanel();
		BorderLayout borderLayout = new BorderLayout( 4, 4 );
		pane_edits.setLayout( borderLayout );
		getContentPane().add( pane_edits, BorderLayout.CENTER );
		FlowLayout fromLeftLayout = new FlowLayout( FlowLayout.LEFT, 2, 0 );
		
		Border emptyBorder = BorderFactory.createEmptyBorder( 0, 2, 0, 2 );
		JPanel pane_exprName = new JPanel( fromLeftLayout );
		pane_exprName.setBorder( emptyBorder );
			JLabel lbl_labelPath = new JLabel( DesignerMsg.getMessage("dialog_editBoolExpression_popup_txt") );
			// Fixes the width of this label, and the same width is reused for the caption above
			// the expression area.
			Dimension midgetSize = new Dimension( 40, 20 );
			lbl_labelPath.setPreferredSize( midgetSize );
		pane_exprName.add( lbl_labelPath );

		text_label = new DesignerTextField();
		Dimension field_dimension = new Dimension( 218, 20 );
		text_label.setPreferredSize( field_dimension );
		pane_exprName.add( text_label );

		pane_edits.add( pane_exprName, BorderLayout.NORTH );

		JPanel pane_boolExpression = new JPanel( new BorderLayout( 4, 4 ) );
		
			JLabel lbl_message = new JLabel( DesignerMsg.getMessage("dialog_editBoolExpression_panel_txt"), JLabel.LEFT );
			lbl_message.setPreferredSize( new Dimension( midgetSize.width, 20 ) );
			lbl_message.setFont( new Font( "Dialog", Font.PLAIN, 11) );
			lbl_message.setForeground( Color.white );
			lbl_message.setBackground( new Color( 25, 125, 179 ) );
			lbl_message.setOpaque( true );
		pane_boolExpression.add( lbl_message, BorderLayout.NORTH );

		textArea_boolExpr = new DesignerTextArea( DesignerMsg.getMessage("dialog_editBoolExpression_textArea_txt") );
		textArea_boolExpr.setLineWrap( true );
		textArea_boolExpr.setFont( new Font( "Dialog", Font.PLAIN, 11) );
		textArea_boolExpr.setBorder( BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) );
		// Only F3 is acted on, in textArea_boolExpr_keyPressed; every other key is left to the
		// text area.
		textArea_boolExpr.addKeyListener(
			new KeyAdapter() {
				public void keyPressed( KeyEvent e ) {
					textArea_boolExpr_keyPressed( e );
				}
			}
		);
		// With no horizontal scrollbar and line wrap on, long expressions wrap to the dialog width
		// instead of scrolling sideways.
		JScrollPane scroll_message = new JScrollPane( textArea_boolExpr, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		scroll_message.setBorder( BorderFactory.createLineBorder( Color.lightGray, 1 ) );
		pane_boolExpression.add( scroll_message, BorderLayout.CENTER );

		pane_edits.add( pane_boolExpression, BorderLayout.CENTER );

		JPanel pane_okCancel = new JPanel();
		pane_okCancel.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createMatteBorder( 1, 1, 1, 1, Color.lightGray ), 
													BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) ) ); 
		pane_okCancel.setLayout( new FlowLayout( FlowLayout.CENTER, 10, 2) );

			btn_ok = new JButton( DesignerMsg.getMessage("dialog_editBoolExpression_btn_ok_txt") );		
			// Pressing Enter on a focused component can also fire this button, besides the root
			// pane's own Enter binding.
			getRootPane().setDefaultButton( btn_ok );
			Dimension buttonSize = new Dimension( 60, 24 );
			Insets btn_insets = new Insets( 2, 2, 2, 2 );
			btn_ok.setPreferredSize( buttonSize );
			btn_ok.setMargin( btn_insets );
			// These command strings are what the adapter reacts to; doEnterKeyPressed and
			// doEscapeKeyPressed send the same strings.
			btn_ok.setActionCommand( "dialog.decisionItem.ok" );
			btn_ok.addActionListener( adapter );

		pane_okCancel.add( btn_ok );

			btn_cancel = new JButton( DesignerMsg.getMessage("dialog_editBoolExpression_btn_cancel_txt") );		
			btn_cancel.setPreferredSize( buttonSize );
			btn_cancel.setMargin( btn_insets );
			btn_cancel.setActionCommand( "dialog.decisionItem.cancel" );
			btn_cancel.addActionListener( adapter );

		pane_okCancel.add( btn_cancel );		
		
		getContentPane().add( pane_okCancel, BorderLayout.SOUTH );

	}

	public void setLabel( String label ) {
		text_label.setText( label );
	}

	public String getLabel() {
		return text_label.getText();
	}

	/**
	 * Selecting all the new text means the user's first keystroke replaces the whole expression.
	 */
	public void setBoolExpression( String boolExpr ) {
		textArea_boolExpr.setText( boolExpr );
		textArea_boolExpr.grabFocus();
		textArea_boolExpr.selectAll();
	}

	public String getBoolExpr() {
		return textArea_boolExpr.getText();
	}

	/**
	 * Sends the adapter the same command as the OK button, but with the dialog rather than the
	 * button as the event source and an id of 0.
	 */
	public void doEnterKeyPressed() {
		ActionEvent event = new ActionEvent( this, 0, "dialog.decisionItem.ok" ); 
		adapter.actionPerformed( event );
	}

	public void doEscapeKeyPressed() {
		ActionEvent event = new ActionEvent( this, 0, "dialog.decisionItem.cancel" ); 
		adapter.actionPerformed( event );
	}

	/**
	 * Binds Escape and Enter for the whole focused window, so they reach the adapter wherever
	 * focus is inside the dialog.
	 */
	protected JRootPane createRootPane() {
		JRootPane rootPane = new JRootPane();
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), "escPressed" );
		rootPane.getActionMap().put(
			"escPressed",
			new AbstractAction( "escPressed" ) {
				public void actionPerformed( ActionEvent actionEvent ) {
					doEscapeKeyPressed();
				}
			}
		);
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), "enterPressed" );
		rootPane.getActionMap().put(
			"enterPressed",
			new AbstractAction( "enterPressed" ) {
				public void actionPerformed( ActionEvent actionEvent ) {
					doEnterKeyPressed();
				}
			}
		);
		return rootPane;
	}

	/**
	 * F3 opens the operand popup near the caret. The magic caret position can be null, in which
	 * case the popup appears at (10, 10) in the text area's coordinates.
	 */
	void textArea_boolExpr_keyPressed( KeyEvent e ) {
		int keycode = e.getKeyCode();
		if ( keycode == e.VK_F3 ) {
			Point point = textArea_boolExpr.getCaret().getMagicCaretPosition();
			if ( point == null )
				point = new Point( 0, 0 );
			popup.show( textArea_boolExpr, point.x + 10, point.y + 10 );
			// Calls the popup's own override, which moves focus to the list and selects its first
			// entry.
			popup.grabFocus();
		}
	}

	/**
	 * A popup menu showing a title bar and a scrolling list of operands. It listens for keys and
	 * clicks on its own list so that a choice is written back into the expression area.
	 */
	private class ScrollablePopup extends JPopupMenu implements KeyListener, MouseListener {
		DefaultListModel listModel_operands = new DefaultListModel();
		JList list_operands = null;
		/**
		 * Holds the last operand inserted; it is overwritten on every choice.
		 */
		String selectedText = null;

		public ScrollablePopup( String title ) {
			super();
			setPreferredSize(new Dimension(200,160));
			this.setLayout(new BorderLayout(0,0));
			setRequestFocusEnabled( true );     
			
			// title
			JLabel label = new JLabel(title, JLabel.CENTER);
			label.setOpaque(true);
			label.setForeground(Color.white);
			label.setBackground(Color.black);
			add(label, BorderLayout.NORTH);

			// options
			list_operands = new JList( listModel_operands );
			list_operands.setRequestFocusEnabled( true );
			JScrollPane scrollPane = new JScrollPane( list_operands,
           											  JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
           											  JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
			add(scrollPane,BorderLayout.CENTER);

			list_operands.addKeyListener(this);
			list_operands.addMouseListener(this);			
		}
		
		public void grabFocus() {
			super.grabFocus();
			list_operands.grabFocus();
			// When the list is empty nothing is selected, so getSelectedValue returns null.
			if ( !listModel_operands.isEmpty() )
				list_operands.setSelectedIndex(0);
		}
		
		/**
		 * Hides the popup, then writes the chosen operand into the text area. If text is selected,
		 * for example "b" at offsets 5 to 6 in "a && b", that range is replaced; otherwise the
		 * operand is inserted at the caret.
		 */
		public void doEnterKeyPressed() {
			setVisible( false );
			selectedText = (String) list_operands.getSelectedValue();
			int start = textArea_boolExpr.getSelectionStart();
			int end = textArea_boolExpr.getSelectionEnd();
			if ( start != end )
				textArea_boolExpr.replaceRange( selectedText, start, end );
			else
				textArea_boolExpr.insert( selectedText, textArea_boolExpr.getCaretPosition() );
		}

		public void doEscapeKeyPressed() {
			setVisible( false );
		}

		protected JRootPane createRootPane() {
			JRootPane rootPane = new JRootPane();
			rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), "escPressed" );
			rootPane.getActionMap().put(
				"escPressed",
				new AbstractAction( "escPressed" ) {
					public void actionPerformed( ActionEvent actionEvent ) {
						doEscapeKeyPressed();
					}
				}
			);
			rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), "enterPressed" );
			rootPane.getActionMap().put(
				"enterPressed",
				new AbstractAction( "enterPressed" ) {
					public void actionPerformed( ActionEvent actionEvent ) {
						doEnterKeyPressed();
					}
				}
			);
			return rootPane;
		}

		/**
		 * Consuming Enter and Escape stops them from reaching the dialog's window-wide bindings,
		 * so choosing or dismissing an operand does not also trigger OK or Cancel.
		 */
		public void keyPressed( KeyEvent e ) {
			int keycode = e.getKeyCode();
			if ( keycode == e.VK_ENTER ) {
				doEnterKeyPressed();
				e.consume();
			}
			else if ( keycode == e.VK_ESCAPE ) {
				doEscapeKeyPressed();
				e.consume();
			}
		}

		public void keyTyped( KeyEvent e ) {}

		public void keyReleased( KeyEvent e ) {}

		/**
		 * Replaces the list contents with the map's values in the map's iteration order; keys are
		 * ignored, and duplicate values each get their own row.
		 */
		public void loadOperands( Map accessibleOperands ) {
			listModel_operands.removeAllElements();
			Iterator iter = accessibleOperands.values().iterator();
			while( iter.hasNext() )
				listModel_operands.addElement( iter.next() );
		}

		// a method required by MouseListener
		public void mouseClicked(MouseEvent e) {
			// A double-click inserts the operand under the pointer, just as Enter does.
			if (e.getClickCount() == 2) 
				doEnterKeyPressed(); // double clicked
			
		}

		public void mousePressed(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}
	}			// private class ScrollablePopup

	/**
	 * Passing a sorted map keeps the popup's entries in sorted order, because loadOperands follows
	 * the map's iteration order.
	 */
	public void setOperandMap(Map sortedMap) {
		popup.loadOperands( sortedMap );
	}

	/**
	 * Focus and select-all are requested before the window appears, so the expression is ready to
	 * be overwritten as soon as it is shown.
	 */
	public void show() {
		textArea_boolExpr.grabFocus();
		textArea_boolExpr.selectAll();
		super.show();
	}

	/**
	 * For a modal dialog, super.setVisible(true) returns only once the dialog is hidden again, so
	 * these calls run after that; for a modeless dialog they run right after it appears.
	 */
	public void setVisible( boolean visible ) {
		super.setVisible( visible );
		if ( visible ) {
			textArea_boolExpr.grabFocus();
			textArea_boolExpr.selectAll();
		}
	}
}			// public class EditBoolExpressionDialog extends JDialog
