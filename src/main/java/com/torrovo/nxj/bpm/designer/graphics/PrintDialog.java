/*
 * Shows a Swing dialog that gathers page setup (margins in inches, paper size, orientation), what
 * to print (diagram panels, the process tree, or both) and where (printer, PostScript file, or
 * both), then runs the print. initComponents builds the widgets and attaches listeners. The
 * listeners update the shared fields pagesToPrint, destination and pageFormat. savePrintSettings
 * turns the margin fields and the PaperSelector size into a Paper on pageFormat. Print Now or
 * Enter starts a background thread running btn_printNowActionPerformed, which queues
 * DesignerPrintables, writes a file and/or sends printer jobs, then empties the queue; Escape
 * disposes the dialog.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.ProcessMediator;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.util.DesignerTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import org.tigris.gef.base.Globals;

/**
 * Java Swing, Class PrintDialog
 */
public class PrintDialog extends JDialog
{
    /**
     * Values for pagesToPrint, which is compared against them with == in
     * btn_printNowActionPerformed.
     */
    public static final int PRINT_DIAGRAM     = 0;
    public static final int PRINT_PROCTREE    = 1;
    public static final int PRINT_ALL         = 2;
    
    /**
     * Separate bits OR-ed into destination, so with both destinations checked destination holds 1
     * | 2 = 3.
     */
    public static final int PRINT_TO_PRINTER  = 1;
    public static final int PRINT_TO_FILE     = 2;

    /**
     * Item indexes in PaperSelector, so their order must match the item array in its constructor;
     * PAGE_CUSTOM is also the index whose item is removed and re-added with the chosen size.
     */
    public static final int PAGE_LETTER       = 0;
    public static final int PAGE_LEGAL        = 1;
    public static final int PAGE_A4	      	  = 2;
    public static final int PAGE_CUSTOM       = 3;
    
    /**
     * Filter for the PostScript chooser, used by btn_psSettingsActionPerformed and the file branch
     * of btn_printNowActionPerformed.
     */
    private class PostscriptFilter extends FileFilter
    {
        public boolean accept(File f)
        {
            // Directories pass so the user can navigate into them; the name is lowercased first,
            // so "PLAN.PS" matches too.
            if(f.isDirectory() || f.getName().toLowerCase().endsWith(".ps"))
            {
                return true;
            }
                
            return false;
        }
        
        public String getDescription()
        {
            return "Postscript Files (*.ps)";
        }
    }
    
    /**
     * One instance serves all five radio buttons and picks the branch by comparing the event
     * source by identity. Print-item buttons only record a choice in pagesToPrint. Orientation
     * buttons change pageFormat directly, and savePrintSettings later replaces only its Paper, so
     * the orientation chosen here survives.
     */
    private class RadioListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e) 
        {
            if (e.getSource() == radio_both)
            {
                pagesToPrint = PRINT_ALL;
                
            }
            else if (e.getSource() == radio_diagram)
            {
                pagesToPrint = PRINT_DIAGRAM;
                
            }
            else if (e.getSource() == radio_processTree)
            {
                pagesToPrint = PRINT_PROCTREE;
                
            }
            else if (e.getSource() == radio_landscape)
            {
                pageFormat.setOrientation(PageFormat.LANDSCAPE);
                
            }
            else if (e.getSource() == radio_portrait)
            {
                pageFormat.setOrientation(PageFormat.PORTRAIT);
            }
        }
    }
    
    /**
     * One instance serves the printer, file and fit-to-page checkboxes. It flips the matching
     * destination bit and enables the controls tied to that destination, then re-runs the enable
     * check for the whole dialog.
     */
    private class CheckboxListener implements ActionListener
    {
        /**
         * Assigned by initComponents right after construction; actionPerformed calls through it
         * unconditionally, so it must be set before any checkbox can fire.
         */
        private PrintDialog printDialog ;

        public void actionPerformed(ActionEvent e) 
        {
            if(e.getSource() == check_printToPrinter)
            {
                if(check_printToPrinter.isSelected())
                {
                    btn_printerSettings.setEnabled(true);
                    
                    // Setting the bit leaves the file bit alone, e.g. 2 | 1 = 3.
                    destination |= PRINT_TO_PRINTER;
                }
                else 
                {
                    btn_printerSettings.setEnabled(false);
                    
                    // Clearing only the printer bit, e.g. 3 & ~1 = 2.
                    destination &= ~PRINT_TO_PRINTER;
                }
            }
            else if(e.getSource() == check_printToFile)
            {
                if(check_printToFile.isSelected())
                {
                    btn_psSettings.setEnabled(true);
                    label_filename.setEnabled(true);
                    
                    destination |= PRINT_TO_FILE;
                }
                else
                {
                    btn_psSettings.setEnabled(false);
                    label_filename.setEnabled(false);
                    
                    destination &= ~PRINT_TO_FILE;
                }
            }
            
            // Runs for every source, including the fit-to-page box. With both destinations
            // unchecked, setEditable(false) disables the dialog except the two destination boxes
            // and Cancel. Otherwise setEditable(true) enables everything again.
            if ((!check_printToPrinter.isSelected()) && (!check_printToFile.isSelected()))
              printDialog.setEditable(false);
            else
              printDialog.setEditable(true);
        }
    }
    
    // This class allows the user to specify the size of the paper either
    // by selecting Letter or Legal, or by specifying a custom size
    private class PaperSelector extends JComboBox implements ActionListener
    {
        /**
         * Owner of the custom-size prompt, so that prompt centers on the print dialog.
         */
        private com.torrovo.nxj.bpm.designer.graphics.PrintDialog parent;
        
        /**
         * Kept in points. The defaults are 8.5 x 72 = 612 by 11 x 72 = 792, the Letter size of
         * item 0, which is the item selected first.
         */
        private double paperWidth = 8.5*POINTS_PER_INCH,
                       paperHeight = 11*POINTS_PER_INCH;

        /**
         * Localized labels for the custom-size prompt, looked up once per selector.
         */
        private final String widthLabel = DesignerMsg.getMessage("CustomPaperWidth");
        private final String heightLabel = DesignerMsg.getMessage("CustomPaperHeight");
        private final String inchesLabel = DesignerMsg.getMessage("CustomPaperInches");
        private final String customPaperTitle = DesignerMsg.getMessage("CustomPaperTitle");
            
        /**
         * The four labels are added in PAGE_LETTER, PAGE_LEGAL, PAGE_A4, PAGE_CUSTOM order. The
         * selector registers itself as its own listener, so each selection change recomputes the
         * paper size.
         */
        public PaperSelector(PrintDialog c)
        {
            super(new String[] {DesignerMsg.getMessage("dialog_print_paperSelector_list_letter_txt"),
                                DesignerMsg.getMessage("dialog_print_paperSelector_list_legal_txt"),
                                DesignerMsg.getMessage("dialog_print_paperSelector_list_a4_txt"),
                                DesignerMsg.getMessage("dialog_print_paperSelector_list_custom_txt")});
                
            parent = c;
            
            setPreferredSize(new Dimension(150,25));

            addActionListener(this);
        }
        
        /**
         * Read by savePrintSettings when it builds the Paper; the value is in points, not inches.
         */
        public double getPaperWidth()
        {
            return paperWidth;
        }

        public double getPaperHeight()
        {
            return paperHeight;
        }

        /**
         * Choosing the custom item opens an OK/Cancel prompt for width and height in inches. Any
         * other item sets a fixed size from the switch below.
         */
        public void actionPerformed(ActionEvent event)
        {
            if(getSelectedIndex() == PAGE_CUSTOM)
            {
                // Displays a dialog box which allows the user to enter the
                // custom height and width of the print job
                final JOptionPane optionPane = new JOptionPane();
                    // These fields take plain numbers in inches, parsed with Double.parseDouble
                    // after OK.
                    DesignerTextField text_width = new DesignerTextField();
                    DesignerTextField text_height = new DesignerTextField();
                    
                    // Two rows in the prompt panel: width label, field, inches label, then the
                    // same for height.
                    GridBagLayout gbl = new GridBagLayout();
                    GridBagConstraints gbc = new GridBagConstraints();
                
                    JPanel message = new JPanel(gbl);
                    JComponent comp;

                comp = new JLabel(widthLabel);
                    gbc.anchor = GridBagConstraints.WEST;
                    gbc.gridx = 0;
                    gbc.gridy = 0;
                    gbc.insets = new Insets(4,4,2,2);
                    gbc.weightx = 0;
                    gbc.weighty = 0;
                    message.add(comp);
                    // Constraints are applied after each add. setConstraints stores the values as
                    // they are at that moment, so the same gbc can be changed and reused for the
                    // next cell.
                    gbl.setConstraints(comp, gbc);

                // Only the text-field column has weight 1 with horizontal fill, so it takes any
                // extra width and the labels keep their natural size.
                gbc.anchor = GridBagConstraints.CENTER;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                    gbc.gridx = 1;
                    gbc.gridy = 0;
                    gbc.insets = new Insets(4,2,2,4);
                    gbc.weightx = 1;
                    gbc.weighty = 1;
                    message.add(text_width);
                    gbl.setConstraints(text_width, gbc);

                comp = new JLabel(inchesLabel);
                    gbc.anchor = GridBagConstraints.WEST;
                    gbc.gridx = 2;
                    gbc.gridy = 0;
                    gbc.insets = new Insets(4,4,2,4);
                    gbc.weightx = 0;
                    gbc.weighty = 0;
                    message.add(comp);
                    gbl.setConstraints(comp, gbc);

                comp = new JLabel(heightLabel);
                    gbc.anchor = GridBagConstraints.WEST;
                    gbc.gridx = 0;
                    gbc.gridy = 1;
                    gbc.insets = new Insets(2,4,4,2);
                    gbc.weightx = 0;
                    gbc.weighty = 0;
                    message.add(comp);
                    gbl.setConstraints(comp, gbc);

                gbc.anchor = GridBagConstraints.CENTER;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                    gbc.gridx = 1;
                    gbc.gridy = 1;
                    gbc.insets = new Insets(2,2,4,4);
                    gbc.weightx = 1;
                    gbc.weighty = 1;
                    message.add(text_height);
                    gbl.setConstraints(text_height, gbc);

                comp = new JLabel(inchesLabel);
                    gbc.anchor = GridBagConstraints.WEST;
                    gbc.gridx = 2;
                    gbc.gridy = 1;
                    gbc.insets = new Insets(2,4,4,4);
                    gbc.weightx = 0;
                    gbc.weighty = 0;
                    message.add(comp);
                    gbl.setConstraints(comp, gbc);

                // Passing null options makes JOptionPane show the standard buttons for
                // OK_CANCEL_OPTION. The call blocks until the prompt closes.
                int result = JOptionPane.showOptionDialog(
                                            parent,
                                            message,
                                            customPaperTitle,
                                            JOptionPane.OK_CANCEL_OPTION,
                                            JOptionPane.QUESTION_MESSAGE,
                                            null,
                                            null,
                                            null);

                // On Cancel or close, paperWidth and paperHeight keep their previous values.
                if (result == JOptionPane.OK_OPTION)
                {
                    try
                    {
                        // For example "8" and "10" give 576 x 720 points. If either entry fails to
                        // parse, the catch resets both to Letter, so a width parsed before a bad
                        // height does not stay.
                        paperWidth = Double.parseDouble(text_width.getText())*POINTS_PER_INCH;
                        paperHeight = Double.parseDouble(text_height.getText())*POINTS_PER_INCH;
                    }
                    catch (NumberFormatException e)
                    {
                        paperWidth = 8.5*POINTS_PER_INCH;
                        paperHeight = 11*POINTS_PER_INCH;
                    }

                    // The custom entry's text is replaced with the resulting size in inches, e.g.
                    // "Custom Size (8.0 x 10.0)". addItem appends, which puts the entry back at
                    // index PAGE_CUSTOM because three items remain.
                    removeItemAt(PAGE_CUSTOM);
                    addItem("Custom Size (" + (paperWidth/POINTS_PER_INCH) + " x " + (paperHeight/POINTS_PER_INCH) + ")");

                    setSelectedIndex(PAGE_CUSTOM);
                }

            }
            else
            {
                // Inch sizes are converted to points: Legal is 8.5 x 14 inches, giving 612 x 1008.
                switch(getSelectedIndex())
                {
                    case PAGE_LETTER:
                        paperWidth = 8.5 * POINTS_PER_INCH;
                        paperHeight = 11 * POINTS_PER_INCH;
                        break;
                    case PAGE_LEGAL:
                        paperWidth = 8.5 * POINTS_PER_INCH;
                        paperHeight = 14 * POINTS_PER_INCH;
                        break;
                    case PAGE_A4:
                        // A4 is given directly in points rather than through the inches
                        // multiplier.
                        paperWidth = 595.296;
                        paperHeight = 841.896;
                        break;
                }
            }
        }
    }

    /**
     * Localized texts for the fit-to-page checkbox and the save-file chooser title.
     */
    private final String STR_FIT_TO_PAGE = DesignerMsg.getMessage("PrintFitToPage");
    private final String STR_SAVE_TO_FILE = DesignerMsg.getMessage("SavePostscriptFileAs");

    /**
     * One PageFormat is shared by RadioListener, savePrintSettings, the printer-settings handler
     * and every DesignerPrintables built in a print run. All queued printables hold this same
     * reference.
     */
    private PageFormat pageFormat = new PageFormat();
    /**
     * Starts as PRINT_DIAGRAM to match radio_diagram, which initComponents preselects.
     */
    private int pagesToPrint = PRINT_DIAGRAM;
    /**
     * Bit set of PRINT_TO_PRINTER and PRINT_TO_FILE. Only CheckboxListener changes it, and only
     * loadPrintSettings reads it.
     */
    private int destination = 0;

    // This array contains all the margins (top,bottom,left,right) in one
    // array
    private double[] margin = {1.0, 1.0, 1.0, 1.0};
    
    // The file to use when OK is clicked and "Print to a PostScript file" is
    // selected
    private String postscriptFile = "designer.ps" ;

    /**
     * java.awt.print measures Paper in points, 72 to the inch. Every inch value typed into the
     * dialog is multiplied by this, and every value shown is divided by it.
     */
    private static final int POINTS_PER_INCH = 72;

    // Used to send print jobs
    private PrinterJob printerJob = PrinterJob.getPrinterJob();

    // Holds the printables to be printed
    private Vector printables = new Vector();

    // Used to choose a PostScript file to use when printing
    private JFileChooser psFileChooser;
    
    private ButtonGroup btnGrp_printItems;
    private ButtonGroup btn_orientation;
    private JPanel pane_pageSetup;

    // This panel contains the "top", "bottom", "left", and "right" textfields
    private JPanel pane_margin;

    private JLabel label_top;
    private DesignerTextField tf_top;

    private JLabel label_bottom;
    private DesignerTextField tf_bottom;

    private JLabel label_left;
    private DesignerTextField tf_left;

    private JLabel label_right;
    private DesignerTextField tf_right;

    private JPanel pane_paperOrientation;
    
    private JLabel label_paperSize;
    private PaperSelector paperSelector;
    
    private JLabel label_orientation;

    private JPanel pane_orientation;
    private JRadioButton radio_portrait;
    private JRadioButton radio_landscape;

    private JPanel pane_top;

    private JPanel pane_printItems;
    private JRadioButton radio_diagram;
    private JRadioButton radio_processTree;
    private JRadioButton radio_both;

    private JPanel pane_destination;

    // Check box which is selected if printing to printer
    private JCheckBox check_printToPrinter;
    private JButton btn_printerSettings;
    
    // Check box which is selected if printing to file
    private JCheckBox check_printToFile;
    private JButton btn_psSettings;
    private JLabel label_filename;

    private JPanel pane_approve;
    private JButton btn_printNow;
    private JButton btn_cancel;
    
    /**
     * Created in initComponents. Its state is passed to each page through setFitDiagramToPage when
     * a print run queues its pages.
     */
    private JCheckBox check_fitToPage;
    
    /**
     * The panel whose drawing panels are gathered for printing. The file branch also hands it back
     * to the DiagramPage it writes.
     */
    private DrawingPanel parentDrawingPanel = null;

    /**
     * The constructor calls savePrintSettings right after building the widgets, so pageFormat
     * already holds the default margins and Letter paper before the first print.
     */
    public PrintDialog(Frame parent, boolean modal, DrawingPanel parentDrawingPanel)
    {
        super(parent, modal);
        
        this.parentDrawingPanel = parentDrawingPanel;
        
        initComponents();
        savePrintSettings();

        // Centers the size that pack gave the dialog in initComponents, e.g. a 1280x1024 screen
        // with a 520x330 dialog puts it at (380, 347).
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = getSize();
        setLocation((screenSize.width-dialogSize.width)/2,
                    (screenSize.height-dialogSize.height)/2);
    }

    /**
     * Builds the widget tree: page setup in the center, print items and destination across the
     * top, approve buttons at the bottom. The two listener objects are created first because
     * several widgets attach them as they are built.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        RadioListener radioListener = new RadioListener();
        CheckboxListener checkboxListenter = new CheckboxListener();
        // The back-reference is wired before any checkbox gets the listener, so the listener can
        // reach the dialog's setEditable.
        checkboxListenter.printDialog=this;
        
        btnGrp_printItems = new ButtonGroup();
        btn_orientation = new ButtonGroup();
        pane_pageSetup = new JPanel();
        pane_margin = new JPanel();
        label_top = new JLabel();
        tf_top = new DesignerTextField();
        label_bottom = new JLabel();
        tf_bottom = new DesignerTextField();
        label_left = new JLabel();
        tf_left = new DesignerTextField();
        label_right = new JLabel();
        tf_right = new DesignerTextField();
        pane_paperOrientation = new JPanel();
        label_paperSize = new JLabel();
        paperSelector = new PaperSelector(this);
        label_orientation = new JLabel();
        pane_orientation = new JPanel();
        radio_portrait = new JRadioButton();
        radio_landscape = new JRadioButton();
        pane_top = new JPanel();
        pane_printItems = new JPanel();
        radio_diagram = new JRadioButton();
        radio_processTree = new JRadioButton();
        radio_both = new JRadioButton();
        pane_destination = new JPanel();
        check_printToPrinter = new JCheckBox();
        btn_printerSettings = new JButton();
        check_printToFile = new JCheckBox();
        btn_psSettings = new JButton();
        label_filename = new JLabel();
        pane_approve = new JPanel();
        btn_printNow = new JButton();
        btn_cancel = new JButton();

        // Disposal on close is repeated by closeDialog, which the listener below calls.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(DesignerMsg.getMessage("dialog_print_title"));
        setName(DesignerMsg.getMessage("dialog_print_name_txt"));
        setResizable(true);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                closeDialog(evt);
            }
        });

        pane_pageSetup.setLayout(new BorderLayout());
        pane_pageSetup.setBorder(new TitledBorder(new EtchedBorder(),
                                                  DesignerMsg.getMessage("dialog_print_border_pageSetup_txt"),
                                                  TitledBorder.LEADING,
                                                  TitledBorder.TOP));
        pane_pageSetup.setPreferredSize(new Dimension(520,150));

        // Four rows of label and field pairs, filled row by row in top, bottom, left, right order.
        pane_margin.setLayout(new GridLayout(4,2));
        pane_margin.setBorder(new CompoundBorder(new TitledBorder(null,
                                                                  DesignerMsg.getMessage("dialog_print_border_margins_txt"),
                                                                  TitledBorder.RIGHT,
                                                                  TitledBorder.DEFAULT_POSITION),
                                                 new EmptyBorder(new Insets(1,20,1,20))));
        pane_margin.setPreferredSize(new Dimension(180,120));

        label_top.setText(DesignerMsg.getMessage("dialog_print_label_top_txt"));
        label_top.setPreferredSize(new Dimension(16,20));
        pane_margin.add(label_top);

        // Fields show inches with a trailing quote. savePrintSettings cuts the text at its last
        // quote before parsing, so "1\"" parses as 1.
        tf_top.setText("1\"");
        pane_margin.add(tf_top);

        label_bottom.setText(DesignerMsg.getMessage("dialog_print_label_bottom_txt"));
        pane_margin.add(label_bottom);

        tf_bottom.setText("1\"");
        pane_margin.add(tf_bottom);

        label_left.setText(DesignerMsg.getMessage("dialog_print_label_left_txt"));
        pane_margin.add(label_left);

        tf_left.setText("1\"");
        pane_margin.add(tf_left);

        label_right.setText(DesignerMsg.getMessage("dialog_print_label_right_txt"));
        pane_margin.add(label_right);

        tf_right.setText("1\"");
        pane_margin.add(tf_right);

        pane_pageSetup.add(pane_margin, "West");

        pane_paperOrientation.setBorder(new TitledBorder(null,
                                                         DesignerMsg.getMessage("dialog_print_border_paper_txt"),
                                                         TitledBorder.RIGHT,
                                                         TitledBorder.TOP));
        pane_paperOrientation.setPreferredSize(new Dimension(250,120));

        label_paperSize.setHorizontalAlignment(SwingConstants.CENTER);
        label_paperSize.setText(DesignerMsg.getMessage("dialog_print_label_paperSize_txt"));
        // One size shared by the paper-size and orientation labels so they line up.
        final Dimension dimension_btn2 = new Dimension(100,25);
        label_paperSize.setPreferredSize(dimension_btn2);
        pane_paperOrientation.add(label_paperSize);

        pane_paperOrientation.add(paperSelector);

        label_orientation.setHorizontalAlignment(SwingConstants.CENTER);
        label_orientation.setText(DesignerMsg.getMessage("dialog_print_label_orientation_txt"));
        label_orientation.setPreferredSize(dimension_btn2);
        pane_paperOrientation.add(label_orientation);

        pane_orientation.setPreferredSize(new Dimension(150,50));

        radio_portrait.setText(DesignerMsg.getMessage("dialog_print_radio_portrait_txt"));
        radio_portrait.addActionListener(radioListener);
        btn_orientation.add(radio_portrait);
        radio_portrait.setPreferredSize(new Dimension(120,20));
        pane_orientation.add(radio_portrait);

        radio_landscape.setText(DesignerMsg.getMessage("dialog_print_radio_landscape_txt"));
        radio_landscape.addActionListener(radioListener);
        // Landscape is preselected, and pageFormat is set to match by hand, because RadioListener
        // only reacts to clicks, not to setSelected.
        radio_landscape.setSelected(true);
        pageFormat.setOrientation(PageFormat.LANDSCAPE);
        btn_orientation.add(radio_landscape);
        radio_landscape.setPreferredSize(new Dimension(120,20));
        pane_orientation.add(radio_landscape);

        pane_paperOrientation.add(pane_orientation);

        pane_pageSetup.add(pane_paperOrientation, "Center");

        getContentPane().add(pane_pageSetup, "Center");

        pane_top.setLayout(new GridLayout(1,2));
        pane_top.setPreferredSize(new Dimension(520,130));

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        pane_printItems.setLayout(gbl);
        pane_printItems.setBorder(new TitledBorder(new EtchedBorder(),
                                                   DesignerMsg.getMessage("dialog_print_border_printItems_txt"),
                                                   TitledBorder.LEADING,
                                                   TitledBorder.TOP));
        pane_printItems.setPreferredSize(new Dimension(150,250));

        radio_diagram.setText(DesignerMsg.getMessage("dialog_print_radio_diagramOnly_txt"));
        radio_diagram.addActionListener(radioListener);
        // Diagram-only is preselected to agree with the initial pagesToPrint.
        radio_diagram.setSelected(true);
        btnGrp_printItems.add(radio_diagram);

            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.insets = new Insets(4,6,2,4);
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
        pane_printItems.add(radio_diagram);
        gbl.setConstraints(radio_diagram, gbc);

        radio_processTree.setText(DesignerMsg.getMessage("dialog_print_radio_processTreeOnly_txt"));
        radio_processTree.addActionListener(radioListener);
        btnGrp_printItems.add(radio_processTree);

            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.insets = new Insets(2,6,2,4);
        pane_printItems.add(radio_processTree);
        gbl.setConstraints(radio_processTree, gbc);

        radio_both.setText(DesignerMsg.getMessage("dialog_print_radio_both_txt"));
        radio_both.addActionListener(radioListener);
        btnGrp_printItems.add(radio_both);

            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.insets = new Insets(2,6,4,4);
        pane_printItems.add(radio_both);
        gbl.setConstraints(radio_both, gbc);

        pane_top.add(pane_printItems);

        // A new layout and constraints object for the destination panel, so no grid settings from
        // the print-items panel carry over.
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();

        pane_destination.setLayout(gbl);
        pane_destination.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
                                                                         BorderFactory.createEtchedBorder(),
                                                                         DesignerMsg.getMessage("dialog_print_border_destination_txt"),
                                                                         TitledBorder.LEADING,
                                                                         TitledBorder.TOP),
                                                                     BorderFactory.createEmptyBorder(2,2,2,2)
                                                     ));
        pane_destination.setPreferredSize(new Dimension(150,250));

        // The printer box starts checked, and its settings button starts enabled as JButton does
        // by default.
        check_printToPrinter.setSelected(true);
        check_printToPrinter.setText(DesignerMsg.getMessage("dialog_print_check_printer_txt"));
        check_printToPrinter.addActionListener(checkboxListenter);

            gbc.anchor = GridBagConstraints.WEST;
            // gridwidth 0 is GridBagConstraints.REMAINDER, so the checkbox is the last cell in its
            // row. The value stays 0 for the settings button below, since gbc is reused.
            gbc.gridwidth = 0;
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.insets = new Insets(4,4,2,2);
            gbc.weightx = 1;
            gbc.weighty = 1;
        pane_destination.add(check_printToPrinter);
        gbl.setConstraints(check_printToPrinter, gbc);

        btn_printerSettings.setText(DesignerMsg.getMessage("dialog_print_btn_settings_txt"));
        btn_printerSettings.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btn_printerSettingsActionPerformed(evt);
            }
        });

            gbc.anchor = GridBagConstraints.EAST;
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.insets = new Insets(4,2,2,4);
            gbc.weightx = 0;
            gbc.weighty = 0;
        pane_destination.add(btn_printerSettings);
        gbl.setConstraints(btn_printerSettings, gbc);

        check_printToFile.setText(DesignerMsg.getMessage("dialog_print_check_postscriptFile_txt"));
        check_printToFile.addActionListener(checkboxListenter);

            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridwidth = 0;
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.insets = new Insets(2,4,2,4);
            gbc.weightx = 1;
            gbc.weighty = 1;
        pane_destination.add(check_printToFile);
        gbl.setConstraints(check_printToFile, gbc);

			// Add a checkbox which indicates whether the diagram should be
			// fit to the page or not
			check_fitToPage = new JCheckBox(STR_FIT_TO_PAGE, true);
			// Fit-to-page shares the checkbox listener, so toggling it also re-runs the enable
			// check at the end of that listener.
			check_fitToPage.addActionListener(checkboxListenter);
			
	        gbc.anchor = GridBagConstraints.WEST;
	        gbc.gridwidth = 0;
	        gbc.gridx = 0;
	        gbc.gridy = 2;
	        gbc.insets = new Insets(2,4,4,4);
	        gbc.weightx = 1;
	        gbc.weighty = 1;
			pane_destination.add(check_fitToPage);
			gbl.setConstraints(check_fitToPage, gbc);			
			
        pane_top.add(pane_destination);

        getContentPane().add(pane_top, "North");

        pane_approve.setLayout(new FlowLayout(FlowLayout.RIGHT));
        pane_approve.setBackground(Color.gray);
        pane_approve.setBorder(new CompoundBorder(new EtchedBorder(),
                                                  new EmptyBorder(new Insets(5,5,5,5))));
        pane_approve.setPreferredSize(new Dimension(520,50));

        btn_printNow.setText(DesignerMsg.getMessage("dialog_print_btn_printNow_txt"));
        // Makes Print Now the default button of the root pane that createRootPane built.
        getRootPane().setDefaultButton(btn_printNow);	//Make this button the default one for the dialog
        btn_printNow.addActionListener(new ActionListener() 
        {
        	public void actionPerformed(ActionEvent evt) 
        	{
				// Printing runs on a new thread so the button handler returns at once and the wait
				// cursor can show while pages are built and sent. The default cursor comes back
				// when btn_printNowActionPerformed returns.
				Thread runner = new Thread()
				{
					public void run() 
					{
						PrintDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						
						btn_printNowActionPerformed();
						PrintDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				};
					
				runner.start();   	
			}
		});
        pane_approve.add(btn_printNow);

        btn_cancel.setMnemonic(1);
        btn_cancel.setText(DesignerMsg.getMessage("dialog_print_btn_cancel_txt"));
        btn_cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                btn_cancelActionPerformed(evt);
            }
        });
        pane_approve.add(btn_cancel);

        getContentPane().add(pane_approve, "South");

        // pack sizes the dialog from the preferred sizes set above; the constructor's centering
        // uses the result.
        pack();
    }//GEN-END:initComponents

    //GEN-FIRST:event_btn_psSettingsActionPerformed
    private void btn_psSettingsActionPerformed(ActionEvent evt)//GEN-HEADEREND:event_btn_psSettingsActionPerformed
    {
        // Created once and kept, so later opens reuse the same chooser and filter.
        if(psFileChooser == null)
        {
            psFileChooser = new JFileChooser();
            
            psFileChooser.setFileFilter(new PostscriptFilter());
        }
        
        int result = psFileChooser.showSaveDialog(this);
        
        if(result == JFileChooser.APPROVE_OPTION)
        {
            postscriptFile = psFileChooser.getSelectedFile().getAbsolutePath();
            
            // The extension is forced, e.g. "C:\out\plan" becomes "C:\out\plan.ps". The label then
            // shows the text up to the last ".ps" plus ".ps", which is the same path.
            if(!postscriptFile.toLowerCase().endsWith(".ps"))
            {
                postscriptFile += ".ps";
            }
             
            label_filename.setText(postscriptFile.substring(0, postscriptFile.lastIndexOf(".ps")) + ".ps");
        }
    }//GEN-LAST:event_btn_psSettingsActionPerformed

    //GEN-FIRST:event_btn_printerSettingsActionPerformed
    private void btn_printerSettingsActionPerformed(ActionEvent evt)//GEN-HEADEREND:event_btn_printerSettingsActionPerformed
    {
        // Saving first puts the current fields into pageFormat. If the printer dialog is
        // confirmed, pageFormat is replaced by the printer job's default page, and
        // loadPrintSettings writes margins, file name and orientation back into the widgets.
        savePrintSettings();
        
        if(printerJob.printDialog())
        {
            pageFormat = printerJob.defaultPage();
            
            loadPrintSettings();
        }
    }//GEN-LAST:event_btn_printerSettingsActionPerformed
    
    private void btn_cancelActionPerformed(ActionEvent evt)//GEN-FIRST:event_btn_cancelActionPerformed
    {
        // Hiding before dispose takes the dialog off screen before its resources are released.
        setVisible(false);
        dispose(); 
    }//GEN-LAST:event_btn_cancelActionPerformed
    
    /**
     * Same enable logic as the file branch of CheckboxListener, but it leaves destination
     * unchanged.
     */
    private void check_printToFileActionPerformed(ActionEvent evt)//GEN-FIRST:event_check_printToFileActionPerformed
    {
        if(check_printToFile.isSelected())
        {            
          btn_psSettings.setEnabled(true);
          label_filename.setEnabled(true);
        }
        else
        {
          btn_psSettings.setEnabled(false);
          label_filename.setEnabled(false);
        }
      
    }//GEN-LAST:event_check_printToFileActionPerformed
    
    //GEN-FIRST:event_btn_printNowActionPerformed
    private void btn_printNowActionPerformed()
    {
        // Settings are captured into pageFormat before the dialog hides. Every DesignerPrintables
        // queued below then shares that format.
        savePrintSettings();
        
        this.setVisible(false);

				// Filled by DrawingMediator.getAllDrawingPanels from parentDrawingPanel; the loops
				// below make one page per entry.
				Vector vDrawingPanels = new Vector();

        if(pagesToPrint == PRINT_DIAGRAM)
        {
					//Make sure we print all the sub-tabs of the current tab
					DrawingMediator.getAllDrawingPanels(parentDrawingPanel, vDrawingPanels);

					DiagramPage dp = null;
						
					// Each DiagramPage gets one panel, is named after the tab selected in the
					// designer frame, and takes the fit-to-page setting.
					for (int i=0; i<vDrawingPanels.size(); i++)
					{
						dp = new DiagramPage();
						dp.setDrawingPanelToPrint((DrawingPanel) vDrawingPanels.elementAt(i));
						dp.setDiagramName(DesignerGlobals.getDesignerFrame().getSelectedTab().getName());
						dp.setFitDiagramToPage(check_fitToPage.isSelected());
						
						printables.add(new DesignerPrintables(dp, pageFormat));
					}
						
        }
        else if(pagesToPrint == PRINT_PROCTREE)
        {
            // One process-tree page for the whole run, named after the selected tab like the
            // diagram pages.
            ProcessTreePage ptp = new ProcessTreePage();
						ptp.setDiagramName(DesignerGlobals.getDesignerFrame().getSelectedTab().getName());
						ptp.setFitDiagramToPage(check_fitToPage.isSelected());
						
            printables.add(new DesignerPrintables(ptp, pageFormat));
        }
		else if(pagesToPrint == PRINT_ALL)
		{
			// For PRINT_ALL the diagram pages go in first and the process tree last, so the tree
			// sits at index vDrawingPanels.size(); the file branch below reads it from there.
			DrawingMediator.getAllDrawingPanels(parentDrawingPanel, vDrawingPanels);

			DiagramPage dp = null;
						
			for (int i=0; i<vDrawingPanels.size(); i++)
			{
				dp = new DiagramPage();
				dp.setDrawingPanelToPrint((DrawingPanel) vDrawingPanels.elementAt(i));
				dp.setDiagramName(DesignerGlobals.getDesignerFrame().getSelectedTab().getName());
				dp.setFitDiagramToPage(check_fitToPage.isSelected());
				
				printables.add(new DesignerPrintables(dp, pageFormat));
			}
            ProcessTreePage ptp = new ProcessTreePage();

						ptp.setDiagramName(DesignerGlobals.getDesignerFrame().getSelectedTab().getName());
						ptp.setFitDiagramToPage(check_fitToPage.isSelected());

            printables.add(new DesignerPrintables(ptp, pageFormat));
        }
        
        // The path is asked for again on every run, starting in the designer home directory.
        // Cancelling skips file output only; the printer branch below still runs.
        if(check_printToFile.isSelected())
        {
            JFileChooser psFileChooser = new JFileChooser(ProcessMediator.getDesignerHome());
            psFileChooser.setDialogTitle(STR_SAVE_TO_FILE);
            
            psFileChooser.setFileFilter(new PostscriptFilter());
            int result = psFileChooser.showSaveDialog(DesignerGlobals.getDesignerFrame());
            
            if(result == JFileChooser.APPROVE_OPTION)
            {
                postscriptFile = psFileChooser.getSelectedFile().getAbsolutePath();
                
                if(!postscriptFile.toLowerCase().endsWith(".ps"))
                {
                    postscriptFile += ".ps";
                }

                //create file names
                String filename = postscriptFile.substring(0, postscriptFile.length() - ".ps".length());

                //do we print both files?
                Vector vFilename = new Vector();
                DesignerPrintables sp = null;
                
                // Single-type runs: the first DiagramPage found is pointed back at
                // parentDrawingPanel, written, and the loop ends, so one file is written however
                // many panels were queued. vFilename.get(i) matches because the name for index i
                // is added just before it is read.
                if (!radio_both.isSelected())
                {
                  //create file names
                  for (int i = 0; i < printables.size(); i++)
                  {
                    sp = (DesignerPrintables)printables.get(i);

                    if (sp.getDocument() instanceof DiagramPage)
                    {
                        vFilename.add(filename + ".ps");

                        DiagramPage dp = (DiagramPage)sp.getDocument();
                        
                        dp.setDrawingPanelToPrint(parentDrawingPanel);
                        dp.print((String)vFilename.get(i), sp.getPageFormat());

                        break;
                    }
                    else if (sp.getDocument() instanceof ProcessTreePage)
                    {
                        vFilename.add(filename + ".ps");

                        ((ProcessTreePage)sp.getDocument()).print((String)vFilename.get(i), sp.getPageFormat());
                    }
                  }
                }
                else
                {
                  // Both-type runs write one file with diagram and tree. The first queued
                  // printable decides which entry is taken as the diagram and which as the tree.
                  sp = (DesignerPrintables)printables.get(0);

                  if (sp.getDocument() instanceof DiagramPage)
                  {
                      DiagramPage diagramPage = (DiagramPage)((DesignerPrintables)printables.get(0)).getDocument();                      
                      diagramPage.setDrawingPanelToPrint(parentDrawingPanel);
                      
                      // With PRINT_ALL ordering, the tree follows all diagram pages, at index
                      // vDrawingPanels.size().
                      ProcessTreePage procTreePage = (ProcessTreePage)((DesignerPrintables)printables.get(vDrawingPanels.size())).getDocument();
                      
                      vFilename.add(filename + ".ps");
                      
                      // The three-argument print writes the diagram and the process tree into the
                      // same file.
                      diagramPage.print(filename + ".ps", sp.getPageFormat(), procTreePage);
                  }
                  else
                  {
                      DiagramPage diagramPage = (DiagramPage)((DesignerPrintables)printables.get(printables.size()-1)).getDocument();
                      diagramPage.setDrawingPanelToPrint(parentDrawingPanel);
                      
                      ProcessTreePage procTreePage = (ProcessTreePage)((DesignerPrintables)printables.get(0)).getDocument();
                      
                      vFilename.add(filename + ".ps");
                      
                      diagramPage.print(filename + ".ps", sp.getPageFormat(), procTreePage);
                  }
                }

                // Joins the written names with ", " for the message; a single file gives just its
                // path.
                filename = "";
                
                for (int i=0; i < vFilename.size(); i++)
                {
                  filename += (String)vFilename.get(i);
                  if (i+1 < vFilename.size())
                    filename += ", ";
                }
                
                String msg = DesignerMsg.getMessage("PrintToFile_fmt",new Object[] {filename});
                
                JOptionPane.showMessageDialog(this, msg, DesignerMsg.getMessage("Printing_title"), JOptionPane.INFORMATION_MESSAGE);
            }
        }
        
        // Each queued printable becomes its own print job with its own format. A PrinterException
        // ends the loop, so later printables are not sent, and the failure shows as status text.
        if(check_printToPrinter.isSelected())
        {
            try
            {
                for(int i = 0; i < printables.size(); i++)
                {
                    printerJob.setPrintable(((DesignerPrintables)printables.get(i)).getDocument(),
                                            ((DesignerPrintables)printables.get(i)).getPageFormat());
                    printerJob.print();
                }
            }
            catch(PrinterException pe)
            {
                Globals.showStatus(DesignerMsg.getMessage("PrinterException_txt"));
            }
        }

        // The finished status is shown on every path, even after a printer error. Clearing the
        // queue lets the next run start empty, since the dialog is only hidden here, not disposed.
        Globals.showStatus(DesignerMsg.getMessage("PrintingFinished_txt"));
        
        printables.removeAllElements();
    }
        
    /** Closes the dialog */
    private void closeDialog(WindowEvent evt)//GEN-FIRST:event_closeDialog
    {
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog

    /**
     * Reads the four margin fields in top, bottom, left, right order into margin[0..3] in points.
     * Text from the last quote on is dropped first. A value that fails to parse becomes 1 inch (72
     * points), e.g. "1.5\"" gives 108 and "abc" gives 72.
     */
    private void savePrintSettings()
    {
        String value = new String();
        int index = -1;

        // Save text field information
        try
        {
            value = tf_top.getText();

            if((index = value.lastIndexOf("\"")) > -1)
            {
                value = value.substring(0, index);
            }
            
            margin[0] = Double.parseDouble(value) * POINTS_PER_INCH;
        }
        catch(NumberFormatException e)
        {
            margin[0] = 1.0 * POINTS_PER_INCH;   // 1"
        }

        try
        {
            value = tf_bottom.getText();
            
            if((index = value.lastIndexOf("\"")) > -1)
            {
                value = value.substring(0, index);
            }
            
            margin[1] = Double.parseDouble(value) * POINTS_PER_INCH;
        }
        catch(NumberFormatException e)
        {
            margin[1] = 1.0 * POINTS_PER_INCH;   // 1"
        }

        try
        {
            value = tf_left.getText();

            if((index = value.lastIndexOf("\"")) > -1)
            {
                value = value.substring(0, index);
            }
            
            margin[2] = Double.parseDouble(value) * POINTS_PER_INCH;
        }
        catch(NumberFormatException e)
        {
            margin[2] = 1.0 * POINTS_PER_INCH;   // 1"
        }

        try
        {
            value = tf_right.getText();

            if((index = value.lastIndexOf("\"")) > -1)
            {
                value = value.substring(0, index);
            }
            
            margin[3] = Double.parseDouble(value) * POINTS_PER_INCH;
        }
        catch(NumberFormatException e)
        {
            margin[3] = 1.0 * POINTS_PER_INCH;
        }

        // Both values are in points, from the PaperSelector's current choice.
        double paperW = paperSelector.getPaperWidth();
        double paperH = paperSelector.getPaperHeight();

        Paper paper = new Paper();

        paper.setSize(paperW, paperH);
        // The imageable area starts at the left and top margins and is the paper size less both
        // margins on each axis. Letter with 1-inch margins gives x=72, y=72, width 468, height
        // 648.
        paper.setImageableArea(margin[2], margin[0], paperW-margin[2]-margin[3], paperH-margin[0]-margin[1]);
        pageFormat.setPaper(paper);
    }

    /**
     * Writes the stored state back into the widgets, the reverse of savePrintSettings. Margins are
     * shown in inches, e.g. 108 points becomes "1.5\"". The orientation radio follows pageFormat.
     */
    private void loadPrintSettings()
    {
        label_filename.setText(postscriptFile);

        if((destination & PRINT_TO_FILE) == PRINT_TO_FILE)
        {
            btn_psSettings.setEnabled(true);
            label_filename.setEnabled(true);
        }
        else
        {
            btn_psSettings.setEnabled(false);
            label_filename.setEnabled(true);
        }

        tf_top.setText(String.valueOf(margin[0]/POINTS_PER_INCH) + "\"");
        tf_bottom.setText(String.valueOf(margin[1]/POINTS_PER_INCH) + "\"");
        tf_left.setText(String.valueOf(margin[2]/POINTS_PER_INCH) + "\"");
        tf_right.setText(String.valueOf(margin[3]/POINTS_PER_INCH) + "\"");
        
        double paperWidth = pageFormat.getWidth();
        double paperHeight = pageFormat.getHeight();
   
        if(pageFormat.getOrientation() == PageFormat.PORTRAIT)
        {
            radio_portrait.setSelected(true);
        }   
        else
        {
            radio_landscape.setSelected(true);    
        }
    }

    /**
     * Empty entry point; it does nothing.
     */
    public static void main(String args[])
    {
    }
    
    /**
     * Walks the dialog's component tree from getComponents, applying the flag to buttons, text
     * fields, combo boxes and labels. The two destination boxes and Cancel are then re-enabled, so
     * the user can still pick a destination again or leave the dialog.
     */
    public void setEditable(boolean active)
    {
	    Component[] components = getComponents();
	
	    for(int i = 0; i < components.length; i++)
	    {
	    	setEditable(active, components[i]);
	    }
	
	    check_printToPrinter.setEnabled(true);
	    check_printToFile.setEnabled(true);
	    pane_destination.setEnabled(true);
	    
	    btn_cancel.setEnabled(true);	//Always enable the cancel button
    }

    /**
     * Text components are made read-only rather than disabled. Every Container is then searched in
     * turn, and since each Swing component is a Container, this reaches the contents of nested
     * panels.
     */
    private void setEditable(boolean active, Component c)
    {
        if(c instanceof AbstractButton)
        {
            ((AbstractButton)c).setEnabled(active);
        }
	    else if(c instanceof JTextComponent)
	    {
	        ((JTextComponent)c).setEditable(active);
	    }
	    else if(c instanceof JComboBox)
	    {
	        ((JComboBox)c).setEnabled(active);
	    }
	    else if(c instanceof JLabel)
	    {
	        ((JLabel)c).setEnabled(active);
	    }
	    
	    if(c instanceof Container)
	    {
	        Component[] components = ((Container)c).getComponents();
	        
	        for(int i = 0; i < components.length; i++)
	        {
	            setEditable(active, components[i]);
	        }
	    }
    }
    
    /**
     * Same background run and wait cursor as the Print Now button; reached through the Enter
     * binding in createRootPane.
     */
    public void doEnterKeyPressed()
    {
		Thread runner = new Thread()
		{
			public void run() 
			{
		    	PrintDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				btn_printNowActionPerformed();
				PrintDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		};
			
		runner.start();
    }

    /**
     * Escape disposes the dialog without printing or saving settings.
     */
    public void doEscapeKeyPressed()
    {
		dispose();
    }
    
	/**
	 * Overrides the JDialog root pane so Escape and Enter are bound at the window level,
	 * WHEN_IN_FOCUSED_WINDOW, and work whichever child has focus.
	 */
	protected JRootPane createRootPane()
	{
			JRootPane rootPane = new JRootPane();
	
			rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escPressed");
			rootPane.getActionMap().put("escPressed",
		    	new AbstractAction("escPressed") {
		    		public void actionPerformed(ActionEvent actionEvent) { 	
		    				doEscapeKeyPressed();
		    			}
		    		}
					);
	
		    rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enterPressed");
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
     * Pairs a Printable page with the PageFormat used to print it. btn_printNowActionPerformed
     * passes the dialog's shared pageFormat, so all queued pairs carry the same format.
     */
    public class DesignerPrintables
    {    
      private Printable doc;
      private PageFormat pageFormat;

    	/**
    	 * Leaves both the document and the format null.
    	 */
    	public DesignerPrintables()
    	{}
    	
    	public DesignerPrintables(Printable document, PageFormat format)
    	{
    		doc = document;
    		
    		pageFormat = format;
    	}
    	
    	public Printable getDocument()
    	{
    		return doc;
    	}
    	
    	public PageFormat getPageFormat()
    	{
    		return pageFormat;
    	}
    	
    }    
}
