/*
 * Shows the steps of a database query wizard in one dialog, with an etched picture on the left,
 * the current page in the centre and Back, Next and Finish buttons along the bottom. All three
 * buttons send their ActionEvents to the DBQueryWizardAdapter passed in. Back and Next carry the
 * fixed commands "previousPage" and "nextPage". setCurrentPage swaps the page shown and sets the
 * Finish button's text and command to "cancel" or "finish", depending on where the page lies in
 * the sequence. The constructor centres the dialog on the screen.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.listeners.DBQueryWizardAdapter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.tigris.gef.util.ResourceLoader;

/** A dialog box containing a set of steps for setting up a JDBC
 *  connection and SQL query.
 */
public class DBQueryWizardDialog extends JDialog {
    private JPanel panel1 = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
	
	/** Dialog size */
    private static Dimension dialogSize = new Dimension(500, 360);   
    
  /** Panel size */
    protected static Dimension contentPaneSize = new Dimension(400, 300);

	/** Picture in the dialog box to make user feel warm and fuzzy */
    private JLabel lbl_image = new JLabel();
	
	/** The "current page" panel in the wizard, i.e., what page the user is currently viewing */
    private JPanel pane_contents = new JPanel();
	
	/** Prev/next buttons are on this panel */
    private JPanel pane_buttons = new JPanel();
	
	/** Button to accept/complete the entire wizard operation.  DOES NOT NECESSARILY mean FINISH on last page */
    private JButton btn_finish = new JButton();
	
    private FlowLayout flowLayout1 = new FlowLayout();
    private JButton btn_next = new JButton();
    private JButton btn_back = new JButton();
    
    /** Handles the actions of the wizard's buttons */
    private DBQueryWizardAdapter adapter = null;
	
	/** Reference to the currently displayed panel */
    private JPanel currentPage = null;

    /**
     * Runs jbInit, then pack, then setSize, so the fixed 500x360 size replaces the packed size.
     * The title argument is overwritten by the dbWizard_title message. Exceptions are only
     * printed.
     */
    public DBQueryWizardDialog(Frame frame, String title, boolean modal, DBQueryWizardAdapter sqlAdapter) {
        super(frame, title, modal);
        this.adapter = sqlAdapter;
        try {
            jbInit();
            pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();            
        setSize(dialogSize);
        setResizable(true);
        // Centres the dialog on the screen. For example, a 1920x1080 screen gives a location of
        // ((1920−500)/2, (1080−360)/2) = (710, 360).
        setLocation((screenSize.width-dialogSize.width)/2 , (screenSize.height-dialogSize.height)/2);
        setTitle(DesignerMsg.getMessage("dbWizard_title")); 
        }  
      
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Creates the dialog with no owner frame and not modal. The empty title is replaced in the
     * main constructor anyway.
     */
    public DBQueryWizardDialog(DBQueryWizardAdapter sqlAdapter) {
        this(null, "", false, sqlAdapter);        
    }

    

  private void jbInit() throws Exception {     
    panel1.setLayout(borderLayout1);
    lbl_image.setBorder(BorderFactory.createEtchedBorder());
    lbl_image.setPreferredSize(new Dimension(100,300));
    lbl_image.setHorizontalAlignment(SwingConstants.CENTER);    
    
    ResourceLoader.containsExtension("jpg");                  // result is not used
    Icon image = ResourceLoader.lookupIconResource("dbwizard");    
    
    lbl_image.setIcon(image);
    pane_buttons.setBorder(BorderFactory.createEtchedBorder());
    pane_buttons.setPreferredSize(new Dimension(500, 40));
    pane_buttons.setLayout(flowLayout1);
    pane_contents.setBorder(BorderFactory.createEtchedBorder());
    // With a 1x1 GridLayout, the single page added by setCurrentPage fills the whole content area.
    pane_contents.setLayout(new GridLayout(1,1));
    btn_finish.setText(DesignerMsg.getMessage("dbWizard_btn_finish_txt"));
  	// No action command is set for Finish here. Until setCurrentPage assigns "cancel" or "finish",
  	// Swing reports the button's text as its action command.
  	btn_finish.addActionListener(adapter);
    flowLayout1.setAlignment(FlowLayout.RIGHT);
    flowLayout1.setHgap(10);
    btn_next.setText(DesignerMsg.getMessage("dbWizard_btn_next_txt")); 
    btn_next.setActionCommand("nextPage"); 
  	btn_next.addActionListener(adapter);
    btn_back.setText(DesignerMsg.getMessage("dbWizard_btn_back_txt"));
    btn_back.setActionCommand("previousPage");
  	btn_back.addActionListener(adapter);
    pane_buttons.add(btn_back, null);
    pane_buttons.add(btn_next, null);

    this.getContentPane().add(panel1);
    
    panel1.add(lbl_image, BorderLayout.WEST);
    panel1.add(pane_contents, BorderLayout.CENTER);
    panel1.add(pane_buttons, BorderLayout.SOUTH);
    // Finish is added after Back and Next, so with right alignment it appears rightmost.
    pane_buttons.add(btn_finish, null);
  }


  /**
   * Replaces the shown page and updates the buttons. If isFirstPage and isLastPage are both true,
   * none of the three branches runs and the buttons keep whatever state the previous call left.
   */
  public void setCurrentPage(JPanel page, boolean isFirstPage, boolean isLastPage) {
    // removeAll comes first so the content panel never holds more than the one page.
    pane_contents.removeAll();
    pane_contents.add(page);
    
    currentPage = page;
    
    if (isFirstPage && !isLastPage) {
    	//the first page
    	btn_back.setVisible(false);
    	btn_next.setVisible(true);
    	btn_finish.setText(DesignerMsg.getMessage("dbWizard_btn_cancel_txt")); 
    	btn_finish.setActionCommand("cancel");
    }    
   
   if (isLastPage && !isFirstPage) {
   	//the last page
   		btn_back.setVisible(true);   		
    	btn_next.setVisible(false);
    	// Next is re-enabled while hidden, so a page reached by going back from the last page does
    	// not inherit a disabled Next button.
    	btn_next.setEnabled(true);
    	btn_finish.setText(DesignerMsg.getMessage("dbWizard_btn_finish_txt"));    	
    	btn_finish.setActionCommand("finish");
    }
   if (!isLastPage && !isFirstPage) {
   	//some page
    	btn_back.setVisible(true);
    	btn_next.setVisible(true);
    	btn_finish.setText(DesignerMsg.getMessage("dbWizard_btn_cancel_txt")); 
    	btn_finish.setActionCommand("cancel"); 
    }
   
    repaint();
    // pack resizes the dialog to its contents' preferred sizes, which can replace the 500x360 size
    // set in the constructor.
    pack();
  }
  
  public JPanel getCurrentPage() {
  	 return currentPage;
  }
  
  /**
   * Lets the caller block or allow moving to the next page. The last-page branch of setCurrentPage
   * sets Next back to enabled.
   */
  public void setNextButtonEnabled(boolean bool) {
    btn_next.setEnabled(bool);
  }
}
