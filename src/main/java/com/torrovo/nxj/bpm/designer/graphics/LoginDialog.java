/*
 * Builds a login dialog with three parts: a server panel holding the host field, a panel for user
 * name and password, and a row with Login and Cancel buttons. Each button press, and Enter
 * anywhere in the dialog, reaches the LoginDialogAdapter as an action event whose command is
 * "doLogin" or "cancel"; Escape disposes the dialog. Callers fill and read the fields through the
 * host, user and password accessors, and setInitialFocus puts the caret in the user field. All
 * visible text comes from DesignerMsg keys.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.LoginDialogAdapter;
import com.torrovo.nxj.bpm.designer.util.DesignerTextField;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class LoginDialog extends JDialog
    implements EnterEscapeListeningDialog {

    private JPanel pane_moreServerSettings;
     private DesignerFrameListener designerFrameListener;

    private DesignerTextField txt_hostName;

    private DesignerTextField txt_userName;

    private JPasswordField password_password;

    private JFrame parentFrame;

    private JButton btn_moreSettings;

    private ImageIcon icn_more;

    private ImageIcon icn_less;

    /**
     * Receives the action events from both buttons and from the Enter key, and can tell them apart
     * only by their action command.
     */
    private LoginDialogAdapter adapter;

    public LoginDialog(JFrame parentFrame, boolean modal,
                         LoginDialogAdapter adapter) {
        super(parentFrame, modal);
        this.parentFrame = parentFrame;
        this.adapter = adapter;
        initComponents();
        pack();
        // center the dialog on the screen
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        // A fixed 400 by 220 size replaces the packed size, and the location centers that size: a
        // 1920 by 1080 screen gives (760, 430).
        Dimension dialogD = new Dimension(400, 220);
        this.setSize(dialogD);
        setLocation( (d.width-dialogD.width)/2, (d.height-dialogD.height)/2 );
        String title =
             DesignerMsg.getMessage("dialog_login_border_login_txt");
        setTitle(title);
    }

         public void setInitialFocus() {
           KeyboardFocusManager focusMgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
           // Clearing the current focus owner first, then deferring the request onto the event
           // queue, lets the user field take focus after events that are already queued.
           focusMgr.clearGlobalFocusOwner();
           SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                   txt_userName.requestFocus();
               }
           });
         }

         public String getHostname() {
           return txt_hostName.getText();
         }
         public void setHostname(String hostname) {
           txt_hostName.setText(hostname);
         }


         public String getUsername() {
           return txt_userName.getText();
         }
         public void setUsername(String username) {
           txt_userName.setText(username);
           // Moving the caret to the end and then selecting all highlights the whole name, so
           // typing replaces it; a null name skips this step.
           if (username != null) {
              txt_userName.setCaretPosition(username.length());
              txt_userName.selectAll();
           }
         }

         /**
          * Returns a char array rather than a String, so the caller can overwrite it after use.
          */
         public char[] getPassword() {
           return password_password.getPassword();
         }
         public void setPassword(String password) {
           password_password.setText("");
         }

        private void initComponents() {

            final GridBagLayout gbl = new GridBagLayout();
            // The cast relies on the root pane from createRootPane, whose default content pane is
            // a JPanel.
            final JPanel contentPane = (JPanel) getContentPane();
            contentPane.setLayout(gbl);
            GridBagConstraints gbc = new GridBagConstraints();
            JComponent component = null;

            component = createServerPanel();
            String title = DesignerMsg.getMessage("dialog_login_border_server_txt");
            Border etchedTitledBorder = BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(),
                                       title);
            component.setBorder(etchedTitledBorder);
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridheight = 1;
            // Zero equals GridBagConstraints.REMAINDER, so each of the three panels fills its own
            // row across the dialog.
            gbc.gridwidth = 0;
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.insets = new java.awt.Insets(0, 0, 0, 0);
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            contentPane.add(component);
            // Constraints set after add still take effect, because GridBagLayout looks them up for
            // each component at layout time.
            gbl.setConstraints(component, gbc);

            title = DesignerMsg.getMessage("dialog_login_title");
            etchedTitledBorder = BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(),
                                       title);
            component = createLogInfoPanel();
            component.setBorder(etchedTitledBorder);
            gbc.gridy = 1;
            gbc.weightx = 0.0;
            gbc.weighty = 0.0;
            contentPane.add(component);
            gbl.setConstraints(component, gbc);

            //Create the log in and cancel buttons.
            component = createLoginCancelPanel();
            gbc.gridy = 2;
            contentPane.add(component);
            gbl.setConstraints(component, gbc);
        }

        private JComponent createLogInfoPanel() {
            // The FlowLayout passed here is replaced by the GridBagLayout set two lines below.
            JPanel newPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            final GridBagLayout gbl = new GridBagLayout();
            newPanel.setLayout(gbl);
            GridBagConstraints gbc = new GridBagConstraints();
            String title = DesignerMsg.getMessage("dialog_login_label_userName_txt");
            JComponent component = new JLabel(title);
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridheight = GridBagConstraints.RELATIVE;
            // A RELATIVE width makes the label the next-to-last cell of its row, so the field
            // added next with REMAINDER completes the row.
            gbc.gridwidth = GridBagConstraints.RELATIVE;
            gbc.gridx = GridBagConstraints.RELATIVE;
            gbc.gridy = GridBagConstraints.RELATIVE;
            gbc.insets = new java.awt.Insets(4, 4, 2, 2);
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.weightx = 0.0;
            gbc.weighty = 0.0;
            newPanel.add(component);
            gbl.setConstraints(component, gbc);

            component = new DesignerTextField();
            txt_userName = (DesignerTextField)component;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.insets = new java.awt.Insets(4, 2, 2, 4);
            // Weight 1 with horizontal fill lets the text fields take all extra width, while the
            // labels keep their preferred size.
            gbc.weightx = 1.0;
            newPanel.add(component);
            gbl.setConstraints(component, gbc);

            title = DesignerMsg.getMessage("dialog_login_label_password_txt");
            component = new JLabel(title);
            gbc.fill = GridBagConstraints.NONE;
            // Resetting the label to a single cell starts the second row in the first column,
            // after the user name row ended.
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.insets = new java.awt.Insets(2, 4, 4, 2);
            gbc.weightx = 0.0;
            newPanel.add(component);
            gbl.setConstraints(component, gbc);

            component = new JPasswordField();
            password_password = (JPasswordField)component;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridheight = GridBagConstraints.RELATIVE;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.insets = new java.awt.Insets(2, 2, 4, 4);
            newPanel.add(component);
            gbl.setConstraints(component, gbc);
            return newPanel;
        }

        private JPanel createLoginCancelPanel() {
            JPanel newPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            String title = DesignerMsg.getMessage("dialog_login_btn_login_txt");
            JButton btn_login = new JButton(title);
            // The adapter learns which button fired only from the action command set next, so
            // "doLogin" and "cancel" must match what it checks.
            btn_login.addActionListener(adapter);
            btn_login.setActionCommand("doLogin");
            newPanel.add(btn_login);
            title = DesignerMsg.getMessage("dialog_login_btn_cancel_txt");
            JButton btn_cancel = new JButton(title);
            btn_cancel.addActionListener(adapter);
            btn_cancel.setActionCommand("cancel");
            newPanel.add(btn_cancel);
            return newPanel;
        }

        private JPanel createServerPanel() {
            JPanel newPanel = new JPanel();
            final GridBagLayout gbl = new GridBagLayout();
            newPanel.setLayout(gbl);
            GridBagConstraints gbc = new GridBagConstraints();

            String title = DesignerMsg.getMessage("dialog_login_label_hostName_txt");

            title = DesignerMsg.getMessage("ControlCenterURL");
            JComponent component = new JLabel(title);
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.gridx = GridBagConstraints.RELATIVE;
            gbc.gridy = GridBagConstraints.RELATIVE;
            gbc.insets = new java.awt.Insets(2, 4, 2, 2);
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.weightx = 0.0;
            gbc.weighty = 0.0;
            newPanel.add(component);
            gbl.setConstraints(component, gbc);

            component = new DesignerTextField();
            txt_hostName = (DesignerTextField)component;
            // A preferred size of 200 by 24 sizes the host field when packed; weightx 1 below lets
            // it grow beyond that width.
            txt_hostName.setPreferredSize(new Dimension(200, 24));

            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            // Placed explicitly at column 1, row 0, beside the label that RELATIVE put in column
            // 0.
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.insets = new java.awt.Insets(2, 2, 2, 4);
            gbc.weightx = 1.0;
            gbc.weighty = 0;
            newPanel.add(component);
            gbl.setConstraints(component, gbc);
            return newPanel;
        }

        ///// Enter/Esc key event

        public void doEnterKeyPressed() {
           // Sends the adapter the same "doLogin" command as the Login button, with this dialog as
           // the source, so Enter acts as a Login press.
           ActionEvent evt = new ActionEvent(this, 0, "doLogin");
           adapter.actionPerformed(evt);
        }
        public void doEscapeKeyPressed() {
// Escape closes the dialog by disposing it; the adapter receives no "cancel" event.
this.dispose();
        }

        /** Create the root pane with actions for the escape and enter keys. **/
        protected JRootPane createRootPane() {

           // JDialog calls createRootPane while it is being constructed, so these key bindings
           // exist before initComponents adds any field.
           JRootPane rootPane = new JRootPane();
           KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
           Action actionListener = new AbstractAction("escPressed") {
             public void actionPerformed(ActionEvent actionEvent) {
                 doEscapeKeyPressed();

             }
           };
           // WHEN_IN_FOCUSED_WINDOW makes the key work whichever component in the dialog has
           // focus, unless that component consumes the key first.
           InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
           inputMap.put(stroke, "escPressed");
           // The input map entry and the action map entry share the string "escPressed"; that
           // shared key is how the stroke finds its action.
           rootPane.getActionMap().put("escPressed", actionListener);

           /** Return key listener. **/
           stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
           actionListener = new AbstractAction("enterPressed") {
             public void actionPerformed(ActionEvent actionEvent) {
                 doEnterKeyPressed();
             }
           };
           inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
           inputMap.put(stroke, "enterPressed");
           rootPane.getActionMap().put("enterPressed", actionListener);

           return rootPane;
        }
 ///// End EnterEscapeListeningDialog

      // Show or hide the additional server settings panel.
      public void setMoreSettingsVisible(boolean visible) {
        pane_moreServerSettings.setVisible(visible);
        String title = null;
        if (visible) {
          title = DesignerMsg.getMessage("dialog_login_server_settings_less_txt");
          btn_moreSettings.setIcon(icn_less);
        } else {
          title = DesignerMsg.getMessage("dialog_login_server_settings_more_txt");
          btn_moreSettings.setIcon(icn_more);
        }
        btn_moreSettings.setText(title);
        // pack recomputes the dialog size after the panel is shown or hidden, replacing the fixed
        // 400 by 220 size set in the constructor.
        pack();
      }

      public boolean isMoreSettingsPanelShowing() {
        // isShowing is true only when the panel is visible and its dialog is on screen, so it
        // reports false while the dialog is hidden, even after setMoreSettingsVisible(true).
        return pane_moreServerSettings.isShowing();
      }

} ///// End class
