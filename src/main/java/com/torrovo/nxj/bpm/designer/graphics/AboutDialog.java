package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.listeners.AboutDialogAdapter;
import com.torrovo.nxj.bpm.designer.util.DesignerTextArea;
import com.torrovo.util.VersionInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * The dialog meets EnterEscapeListeningDialog through doEnterKeyPressed and doEscapeKeyPressed,
 * which the key bindings set up in createRootPane call.
 */
public class AboutDialog extends JDialog  implements EnterEscapeListeningDialog {

  /*
   * Panels used to display product information
   */
    private JPanel pane_productInfo;
    /*
     * Panel holding the OK button
     */
    private JPanel pane_okCancel;
    /**
     * Gets the OK action both from the button click and from the Enter key, with the same command
     * string in each case; Escape never reaches it.
     */
    private AboutDialogAdapter adapter;
    /*
     * Panel used to display the system environment information
     */
    private JScrollPane pane_Environment;
    private static final int LINE_LIMIT = 75;

    /**
     * Creates a new AboutDialog.
     *
     * @param frame the Frame this dialog relates to
     * @param title The title for the dialog
     * @param modal set modal if true
     * @param adapter the listener receiving the dialog's actions
     */
    public AboutDialog(Frame frame, String title, boolean modal, AboutDialogAdapter adapter) {
        // JDialog's constructor calls createRootPane, so the key bindings exist before adapter is
        // assigned; this works because the bound actions read adapter only when a key is pressed.
        super(frame, title, modal);
        this.adapter = adapter;

        // Any failure while building or placing the dialog is printed and swallowed, so the caller
        // still gets a dialog object, which may be partly built.
        try {
            initComponents();
            pack();
            // The position is computed after pack so that the preferred sizes reflect the finished
            // content.
            java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
            java.awt.Dimension dialogSize = getContentPane().getPreferredSize();
            setResizable(false); 
            // Centres the dialog by halving the leftover space on each axis; for example a
            // 1280x1024 screen and a 400x300 content pane give the position (440, 362).
            setLocation((screenSize.width - dialogSize.width) / 2,
                    (screenSize.height - dialogSize.height) / 2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the content of this dialog: the product information and the OK button.
     */
    private void initComponents() throws Exception {
        // The content pane is a JPanel, which lets it be used with layout and border calls.
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());


        //setting default JPanel UI for product information.
        pane_productInfo = createMoreInfoPanel();
        contentPane.add(pane_productInfo, BorderLayout.CENTER);

        // Buttons sit at the right with 4 pixel gaps.
        JPanel pane_okCancel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 4));
        pane_okCancel.setBorder(BorderFactory.createMatteBorder(1,1,1,1,Color.lightGray));
        Insets btn_insets = new Insets(2, 2, 2, 2);
        JButton btn_ok = new JButton();
        Dimension buttonSize = new Dimension(60, 24);

        btn_ok.setPreferredSize(buttonSize);
        btn_ok.setMargin(btn_insets);
        String title = ResourceLoader.getMessage("dialog.about.btn.ok.txt", "OK");
        btn_ok.setText(title);
        btn_ok.addActionListener(adapter);
        // This command string matches the one doEnterKeyPressed sends, so the adapter cannot tell
        // a click from the Enter key.
        btn_ok.setActionCommand("dialog.ok");
        pane_okCancel.add(btn_ok);
        contentPane.add(pane_okCancel, BorderLayout.SOUTH); 

    }

    /**
     * Produce the product information panel with picture
     *
     * @return the MoreInfoPanel value
     */
    private JPanel createMoreInfoPanel() {
        // Lays out two rows in one column: the picture on top takes all spare space, and the text
        // panel below keeps its natural height and only stretches sideways.
        GridBagLayout gbl = new GridBagLayout();

        JPanel pane_allInfoPanel = new JPanel();
        pane_allInfoPanel.setLayout(gbl);

        GridBagConstraints gbc = new GridBagConstraints();
        JComponent component = null;

        // Get the picture to be used in the dialog from the config
        String filename = Utils.graphicsConfig.getProperty("dialog.about.picture", "about");
        // Adds jpg to the extensions the gef lookup may try, so that a configured name without an
        // extension, such as the default about, can match a .jpg image.
        org.tigris.gef.util.ResourceLoader.addResourceExtension("jpg");
        javax.swing.Icon icon_about = org.tigris.gef.util.ResourceLoader.lookupIconResource(filename);
        JLabel lbl_image = new JLabel(icon_about, JLabel.CENTER);
        component = lbl_image;
        lbl_image.setOpaque(true);
        lbl_image.setBackground(Color.white);
        lbl_image.setBorder(BorderFactory.createEmptyBorder(10, 5, 4, 5));
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridheight = 1;
        // REMAINDER makes each component end its row; gbc is reused for the second row, so anchor,
        // gridwidth and gridheight carry over.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;

        // The explicit 0,0 replaces the RELATIVE values set just above, so the picture's cell is
        // fixed.
        gbc.gridx = 0;
        gbc.gridy = 0;

        pane_allInfoPanel.add(component);
        // GridBagLayout copies the constraints when they are set, so changing gbc afterwards for
        // the next component does not alter the picture's cell.
        gbl.setConstraints(component, gbc);

        component = createInfoPanel();

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(0, 0, 0, 0);
        // Zero weights leave all spare space to the picture row.
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 1;
        pane_allInfoPanel.add(component);
        gbl.setConstraints(component, gbc);

        return pane_allInfoPanel;
    }

    /**
     * Create a simple panel that contains the product information label and version.
     * Also present are the copyright notices
     * @return the JPanel
     */
    private JPanel createInfoPanel() {
        String[] copyrightMessageSet = VersionInfo.getCopyrights(2);
        ArrayList msgs = new ArrayList(copyrightMessageSet.length *2);
        StringBuffer formattedMsg = new StringBuffer();
        for (int idx = 0; idx < copyrightMessageSet.length; idx++) {
            formattedMsg.setLength(0);
            StringTokenizer msgTokenizer = new StringTokenizer(copyrightMessageSet[idx]);
            String msgWord = msgTokenizer.nextToken();
            //its the first so just add the string to the buffer
            int wordLength = msgWord.length();
            // The first line starts with the sign and a space before the first word and is counted
            // as word length plus 4; a 10-letter first word gives a count of 14.
            int currentLineLength = wordLength + 4;
            formattedMsg.append("\u00a9 ");
            formattedMsg.append(msgWord);
            while (msgTokenizer.hasMoreTokens()) {
                msgWord = msgTokenizer.nextToken();
                wordLength = msgWord.length();
                // Each later word adds one for the space plus its own length; with a count of 70
                // and a 6-letter word the count becomes 77, which is over 75 and forces a break.
                currentLineLength++; //prepare for a space
                currentLineLength += wordLength; //add the next token
                //exceeded the limit so append the block
                //reset 
                if (currentLineLength > LINE_LIMIT) {
                    // On a break the current line is closed with a newline and stored, the buffer
                    // is emptied, and the count restarts at the new word's length, because that
                    // word begins the next line with no leading space.
                    formattedMsg.append("\n");
                    currentLineLength = wordLength;
                    //add this block of word to the list of strings
                    msgs.add(formattedMsg.toString());
                    //reset the string buffer
                    formattedMsg.setLength(0);
                } else {
                    formattedMsg.append(" ");
                }
                formattedMsg.append(msgWord);
            }
            // Stores the last, unfinished line of this notice, so a short notice produces a single
            // entry.
            String msg = formattedMsg.toString();
            if (msg.length() > 0) {
                msgs.add(formattedMsg.toString());
            }

        }
        String partnerCopyRight = "\u00a9 1998-2006 Sample Corp.";
        msgs.add(partnerCopyRight);
        String verInfo = VersionInfo.getProductAndVersion(2);
        msgs.add(verInfo);
        int msgRows = msgs.size();
        // One grid row per message gives every line the same height, centred in a white panel.
        JPanel newPanel = new JPanel(new GridLayout(msgRows, 1, 0, 0));
        newPanel.setOpaque(true);
        newPanel.setBackground(Color.WHITE);
        for (int idx = 0; idx < msgRows; idx++) {
            JLabel copyrightSet = new JLabel();
            copyrightSet.setBackground(Color.WHITE);
            copyrightSet.setForeground(Color.BLACK);
            copyrightSet.setText((String) msgs.get(idx));
            copyrightSet.setHorizontalAlignment(SwingConstants.CENTER);
            copyrightSet.setVerticalAlignment(SwingConstants.CENTER);
            newPanel.add(copyrightSet);
        }
        return newPanel;
    }

    /**
     * Create a panel that displays system environment information.
     *
     * @return A {@link javax.swing.JScrollPane JScrollPane} object, which
     *      contains the labels displaying environment information.
     *
     */
    private JScrollPane createEnvironmentPanel() {

        // Each row pairs a display label, taken from the resource bundle with an English fallback,
        // with the system property key whose value is shown next to it.
        String[][] strEnvironmentProperties =
                {
                    {
                        ResourceLoader.getMessage("dialog.about.java.version.txt",
                            "Java Runtime Environment version"),
                        "java.version"
                    },
                    {
                        ResourceLoader.getMessage("dialog.about.java.vendor.txt",
                            "Java Runtime Environment vendor"),
                        "java.vendor"
                    },
                    {
                        ResourceLoader.getMessage("dialog.about.java.vendor.url.txt",
                            "Java Vendor URL"),
                        "java.vendor.url"
                    },
                    {
                        ResourceLoader.getMessage("dialog.about.java.home.txt",
                            "Java installation directory"),
                        "java.home"
                    },
                    {
                        ResourceLoader.getMessage("dialog.about.java.vm.specification.version.txt",
                            "Java Virtual Machine specification version"),
                        "java.vm.specification.version"
                    },
                    {
                        ResourceLoader.getMessage("dialog.about.java.vm.specification.vendor.txt",
                            "Java Virtual Machine specification vendor"),
                        "java.vm.specification.vendor"
                    },
                    {
                        ResourceLoader.getMessage("dialog.about.java.vm.specification.name.txt",
                            "Java Virtual Machine specification name"),
                        "java.vm.specification.name"
                    },
                    {
                        ResourceLoader.getMessage("dialog.about.java.vm.name.txt",
                            "Java Virtual Machine implementation name"),
                        "java.vm.name"
                    },
                    {
                        ResourceLoader.getMessage("dialog.about.java.specification.version.txt",
                            "Java Runtime Environment specification version"),
                        "java.specification.version"
                    },
                    {
                        ResourceLoader.getMessage("dialog.about.java.specification.vendor.txt",
                            "Java Runtime Environment specification vendor"),
                        "java.specification.vendor"
                    },
                    {
                        ResourceLoader.getMessage("dialog.about.java.specification.name.txt",
                            "Java Runtime Environment specification name"),
                        "java.specification.name"
                    },
                    {
                        ResourceLoader.getMessage("dialog.about.java.class.version.txt",
                            "Java class format version number"),
                        "java.class.version"
                    },
                    {
                        ResourceLoader.getMessage("dialog.about.java.class.path.txt",
                            "Java class path"),
                        "java.class.path"
                    },
                    {
                        ResourceLoader.getMessage("dialog.about.java.library.path.txt",
                            "List of paths to search when loading libraries"),
                        "java.library.path"
                    },
                    {
                        ResourceLoader.getMessage("dialog.about.java.io.tmpdir.txt",
                            "Default temp file path"), "java.io.tmpdir"
                    },
                    {
                        ResourceLoader.getMessage("dialog.about.java.compiler.txt",
                            "Name of JIT compiler to use"),
                        "java.compiler"
                    },
                    {
                        ResourceLoader.getMessage("dialog.about.java.ext.dirs.txt",
                            "Path of extension directory or directories"),
                        "java.ext.dirs"
                    },
                    {
                        ResourceLoader.getMessage("dialog.about.os.name.txt", "Operating system name"),
                        "os.name"
                    },
                    {
                        ResourceLoader.getMessage("dialog.about.java.ext.dirs.txt",
                            "Operating system architecture"),
                        "java.ext.dirs"
                    },
                    {
                        ResourceLoader.getMessage("dialog.about.os.version.txt", "Operating system version"),
                        "os.version"
                    },
                    {
                        ResourceLoader.getMessage("dialog.about.java.ext.dirs.txt",
                            "Operating system architecture"),
                        "java.ext.dirs"
                    },
                    {
                        ResourceLoader.getMessage("dialog.about.user.name.txt",
                            "User's account name"), "user.name"
                    },
                    {
                        ResourceLoader.getMessage("dialog.about.user.home.txt",
                            "User's home directory"), "user.home"
                    },
                    {
                        ResourceLoader.getMessage("dialog.about.user.dir.txt",
                        "User's current working directory"), "user.dir"
                    }
                };


        // Shown in place of a value when a system property is not set.
        String strPropertyDeafultValue =
                ResourceLoader.getMessage("dialog.about.notspecified.txt",
                    "Not specified");

        // The font is monospaced so the property lines line up as plain text in the scrollable
        // area.
        DesignerTextArea sta = new DesignerTextArea(false, true, false, false);
        sta.setFont(new Font("Monospaced", Font.PLAIN, 11));

        for (int i = 0; i < strEnvironmentProperties.length; i++) {
            String strPropertyLabel = strEnvironmentProperties[i][0];
            String strPropertyKey = strEnvironmentProperties[i][1];
            JLabel lbl_EnvironementProperties = new BlurryLabel();
            lbl_EnvironementProperties.setBackground(Color.WHITE);
            lbl_EnvironementProperties.setForeground(Color.BLACK);
            lbl_EnvironementProperties.setFont(new Font("Dialog", Font.BOLD, 11));
            lbl_EnvironementProperties.setBorder(BorderFactory.createEmptyBorder());
            lbl_EnvironementProperties.setOpaque(true);
            lbl_EnvironementProperties.setHorizontalAlignment(SwingConstants.LEFT);
            // Each line has the form " label : value", with the default text used when
            // System.getProperty finds nothing for the key.
            lbl_EnvironementProperties.setText(" " + strPropertyLabel + " : " +
                System.getProperty(strPropertyKey, strPropertyDeafultValue));
            // The platform line separator ends each entry so the text area shows one property per
            // line.
            sta.append(" " + strPropertyLabel + " : " +
                System.getProperty(strPropertyKey, strPropertyDeafultValue) +
                "" + System.getProperty("line.separator"));

        }
        // Moving the caret to the start makes the scroll pane open at the first property and not
        // at the end of the appended text.
        sta.setCaretPosition(0);
        sta.setEditable(false);
        JScrollPane scroller = new JScrollPane(sta);
        scroller.setAutoscrolls(true);

        return scroller;
    }

    //Interface Methods for keypress
    //----------------------------------------------------------------------------------------
    /**
     * Implements the listener interface. Send Key event.
     */
    public void doEnterKeyPressed() {
        // Builds the same ActionEvent a click on OK would send, with this dialog as the source and
        // dialog.ok as the command, and gives it to the adapter.
        ActionEvent event = new ActionEvent(this, 0, "dialog.ok");
        adapter.actionPerformed(event);
    }

    /**
     * Implements the listener interface. Send Key event.
     */
    public void doEscapeKeyPressed() {
        // Escape closes the dialog right away, without passing through the adapter.
        dispose();
    }

    /**
     * Overriden createRootPane(). Add listeners for ENTER and ESCAPE keys
     *
     * @return JRootPane
     */
    @Override
    protected JRootPane createRootPane() {
        // Both keys are bound with WHEN_IN_FOCUSED_WINDOW, so they work whichever component inside
        // the dialog has focus.
        JRootPane rootPane = new JRootPane();
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
            KeyStroke.getKeyStroke(
            KeyEvent.VK_ESCAPE, 0), "escPressed");
        // The action map entry is looked up by the same name the input map stores for the
        // keystroke; the two must match or the key does nothing.
        rootPane.getActionMap().put("escPressed",
            new AbstractAction("escPressed") {
                public void actionPerformed(ActionEvent actionEvent) {
                    doEscapeKeyPressed();
                }
            });
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
            KeyStroke.getKeyStroke(
            KeyEvent.VK_ENTER, 0), "enterPressed");
        // Enter goes through doEnterKeyPressed, which reads adapter only when the key is pressed,
        // after the constructor has set it.
        rootPane.getActionMap().put("enterPressed",
            new AbstractAction("enterPressed") {
                public void actionPerformed(ActionEvent actionEvent) {
                    doEnterKeyPressed();
                }
            });
        return rootPane;
    }
}
