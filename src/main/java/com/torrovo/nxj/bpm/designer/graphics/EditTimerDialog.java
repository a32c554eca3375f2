/*
 * Swing dialog for editing one timer. It has a schedule part (a fixed date or an expression), an
 * end part (a repeat count, an end date or an end expression), a repeat expression and a calendar.
 * A caller fills the drop-down lists with the add methods, loads values with the setters and the
 * selection setters, then shows the dialog. The OK button and the Enter key both go to the shared
 * TimerDialogAdapter, while the getters expose whatever the fields hold at that moment. Radio
 * buttons in two ButtonGroups pick one option per part, and selectScheduleTimer and selectEndTimer
 * enable only the chosen input and blank the others. Cancel, the window close box and Escape all
 * dispose the dialog without calling the adapter.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.listeners.TimerDialogAdapter;
import com.torrovo.nxj.bpm.designer.util.DesignerTextField;

import java.awt.Dimension;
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
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class EditTimerDialog extends JDialog implements EnterEscapeListeningDialog {

    /**
     * Receives the OK button's clicks, registered in the constructor, and the synthetic "OK" event
     * built by doEnterKeyPressed.
     */
    private TimerDialogAdapter timerDialogAdapter;
    /**
     * Built once in the constructor with this dialog as owner. It is reused for every press of the
     * "..." description button.
     */
    private ScriptEditor editor;
    /**
     * Only stored and returned here; no logic in this class reads it.
     */
    private boolean isNew;
    /**
     * Makes the schedule date and schedule expression radio buttons mutually exclusive. It starts
     * with neither selected, so both schedule inputs stay enabled until one is chosen.
     */
    private ButtonGroup buttonGroupScheduleTimer;
    /**
     * Makes the repeat count, end date and end expression radio buttons mutually exclusive. With
     * nothing selected at start, all three end inputs stay enabled.
     */
    private ButtonGroup buttonGroupEndTimer;
    private JLabel jLabel;
/**
 * Laid out in the first row but hidden by hideDescription, so users never see it. Its text can
 * still be set and read through setDescription and getDescription.
 */
private DesignerTextField jTextFieldDescription;
    private JButton jButtonMoreDescription;
    private JPanel jPanelScheduleTimer;
    private JRadioButton jRadioButtonScheduleDate;
    private JLabel jLabelScheduleDate;
private DesignerTextField jTextFieldScheduleDate;
    private JRadioButton jRadioButtonScheduleExpression;
    private JLabel jLabelScheduleExpression;
    private JComboBox jComboBoxScheduleExpression;
    private JPanel jPanelEndTimer;
    private JRadioButton jRadioButtonRepeatCount;
    private JLabel jLabelRepeatCount;
private DesignerTextField jTextFieldRepeatCount;
    private JRadioButton jRadioButtonEndDate;
    private JLabel jLabelEndDate;
private DesignerTextField jTextFieldEndDate;
    private JRadioButton jRadioButtonEndExpression;
    private JLabel jLabelEndExpression;
    private JComboBox jComboBoxEndExpression;
    private JLabel jLabelRepeatExpression;
    private JComboBox jComboBoxRepeatExpression;
    private JLabel jLabelCalendar;
    private JComboBox jComboBoxCalendar;
    /**
     * Holds the OK and Cancel buttons on the bottom row, using JPanel's default flow layout.
     */
    private JPanel jPanel2;
    private JButton jButtonOK;
    private JButton jButtonCancel;

    /**
     * Constructor
     * @param parent
     * @param modal
     * @param timerDialogAdapter
     */
    public EditTimerDialog(JDialog parent,
            boolean modal,
            TimerDialogAdapter timerDialogAdapter) {
        // Creates the dialog over the given parent dialog. Its root pane, with the Enter and
        // Escape bindings from createRootPane, exists once this call returns.
        super(parent, modal);

        this.timerDialogAdapter = timerDialogAdapter;

        // Must run before hideDescription and pack, since those use the component fields this call
        // creates.
        initComponents();
        hideDescription();

        // pack() runs after the description row is hidden, so the size fits the visible rows only.
        // It must also come before getSize(), which returns zero before the dialog is laid out.
        pack();
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension abscissa = this.getSize();
        // Centres the dialog on the screen. For example, a 1920x1080 screen and a 600x400 dialog
        // give the location ((1920-600)/2, (1080-400)/2) = (660, 340).
        this.setLocation((dim.width - abscissa.width) / 2, (dim.height - abscissa.height) / 2);

        editor = new ScriptEditor(this, true);
        // The OK listener is attached here rather than in initComponents. Cancel gets its own
        // handler there and never reaches the adapter.
        jButtonOK.addActionListener(timerDialogAdapter);

        // The groups are built after initComponents because they need the radio buttons to exist.
        // The selection setters rely on these groups to deselect the sibling buttons.
        buttonGroupScheduleTimer = new ButtonGroup();
        buttonGroupScheduleTimer.add(jRadioButtonScheduleDate);
        buttonGroupScheduleTimer.add(jRadioButtonScheduleExpression);

        buttonGroupEndTimer = new ButtonGroup();
        buttonGroupEndTimer.add(jRadioButtonRepeatCount);
        buttonGroupEndTimer.add(jRadioButtonEndDate);
        buttonGroupEndTimer.add(jRadioButtonEndExpression);
    }

    /**
     * hide the description label, field and button
     */
    private void hideDescription() {
        // Hides the label, text field and "..." button of the description row. The components stay
        // in the layout and keep their values.
        jLabel.setVisible(false);
        jTextFieldDescription.setVisible(false);
        jButtonMoreDescription.setVisible(false);
    }

    /**
     * get timer description
     * @return
     */
    public String getDescription() {
        // Returns the field text even though the field is hidden.
        return jTextFieldDescription.getText();
    }

    /**
     * set timer description
     * @param description
     */
    public void setDescription(String description) {
        jTextFieldDescription.setText(description);
    }

    /**
     * get timer schedule date
     * @return
     */
    public String getScheduleDate() {
        return jTextFieldScheduleDate.getText();
    }

    /**
     * set timer schedule date
     * @param scheduleDate
     */
    public void setScheduleDate(String scheduleDate) {
        jTextFieldScheduleDate.setText(scheduleDate);
    }

    /**
     * get timer schedule expression
     * @return
     */
    public String getScheduleExpression() {
        // The cast requires every item in this combo box to be a String; any other type put in
        // through addScheduleExpressions throws ClassCastException here. Because the box is
        // editable, text the user typed is returned as well. After selectScheduleTimer chose the
        // date option, this returns "".
        return (String) jComboBoxScheduleExpression.getSelectedItem();
    }

    /**
     * set timer schedule expression
     * @param scheduleExpression
     */
    public void setScheduleExpression(String scheduleExpression) {
        // The box is editable, so a value that is not among the listed items is still shown as the
        // current selection.
        jComboBoxScheduleExpression.setSelectedItem(scheduleExpression);
    }

    /**
     * get timer repeat count
     * @return
     */
    public String getRepeatCount() {
        return jTextFieldRepeatCount.getText();
    }

    /**
     * set timer repeat count
     * @param repeatCount
     */
    public void setRepeatCount(String repeatCount) {
        jTextFieldRepeatCount.setText(repeatCount);
    }

    /**
     * get repeat expression
     * @return
     */
    public String getRepeatExpression() {
        // Same String cast rule as getScheduleExpression. This box is never cleared or disabled by
        // the radio handlers.
        return (String) jComboBoxRepeatExpression.getSelectedItem();
    }

    /**
     * set repeat expression
     * @param repeatExpression
     */
    public void setRepeatExpression(String repeatExpression) {
        // Accepts values outside the list because the box is editable.
        jComboBoxRepeatExpression.setSelectedItem(repeatExpression);
    }

    /**
     * get end date
     * @return
     */
    public String getEndDate() {
        return jTextFieldEndDate.getText();
    }

    /**
     * set end date
     * @param endDate
     */
    public void setEndDate(String endDate) {
        jTextFieldEndDate.setText(endDate);
    }

    /**
     * get end expression
     * @return
     */
    public String getEndExpression() {
        // Returns "" after the repeat count or end date option has been chosen, since
        // selectEndTimer blanks this box.
        return (String) jComboBoxEndExpression.getSelectedItem();
    }

    /**
     * set end expression
     * @param endExpression
     */
    public void setEndExpression(String endExpression) {
        jComboBoxEndExpression.setSelectedItem(endExpression);
    }

    /**
     * get calendar
     * @return
     */
    public String getCalendar() {
        // Same String cast rule as the other combo getters. The calendar box is independent of
        // both radio groups.
        return (String) jComboBoxCalendar.getSelectedItem();
    }

    /**
     * set calendar
     * @param calendar
     */
    public void setCalendar(String calendar) {
        // Accepts any value because the box is editable.
        jComboBoxCalendar.setSelectedItem(calendar);
    }

    /**
     * is schedule date selected
     * @return
     */
    public boolean isScheduleDateSelected() {
        // Only the date and repeat count / end date buttons have query methods. The other radio
        // choice in each group has to be inferred when these return false.
        return jRadioButtonScheduleDate.isSelected();
    }

    /**
     * is repeat count selected
     * @return
     */
    public boolean isRepeatCountSelected() {
        return jRadioButtonRepeatCount.isSelected();
    }

    /**
     * is end date selected
     * @return 
     */
    public boolean isEndDateSelected() {
        return jRadioButtonEndDate.isSelected();
    }

    /**
     * set schedule date selected
     * @param scheduleDateSelected
     */
    public void setScheduleDateSelected(boolean scheduleDateSelected) {
        // JRadioButton.setSelected fires no ActionEvent, so the enable-and-clear step is called
        // directly. Passing false changes only the button model and leaves the fields as they are.
        jRadioButtonScheduleDate.setSelected(scheduleDateSelected);
        if (scheduleDateSelected) {
            // This clears the schedule expression box. Values set for the inactive option are
            // therefore lost if this runs after them. For example, setScheduleExpression("x")
            // followed by setScheduleDateSelected(true) leaves the expression as "".
            selectScheduleTimer(jRadioButtonScheduleDate.getActionCommand());
        }
    }

    /**
     * set schedule expression selected
     * @param scheduleExpressionSelected
     */
    public void setScheduleExpressionSelected(boolean scheduleExpressionSelected) {
        jRadioButtonScheduleExpression.setSelected(scheduleExpressionSelected);
        if (scheduleExpressionSelected) {
            // This blanks the schedule date field, so a date loaded earlier does not survive
            // choosing the expression option.
            selectScheduleTimer(jRadioButtonScheduleExpression.getActionCommand());
        }
    }

    /**
     * set repeat count selected
     * @param repeatCountSelected
     */
    public void setRepeatCountSelected(boolean repeatCountSelected) {
        jRadioButtonRepeatCount.setSelected(repeatCountSelected);
        if (repeatCountSelected) {
            // Chooses repeat count mode, which blanks the end date field and the end expression
            // box.
            selectEndTimer(jRadioButtonRepeatCount.getActionCommand());
        }
    }

    /**
     * set end date selected
     * @param endDateSelected
     */
    public void setEndDateSelected(boolean endDateSelected) {
        jRadioButtonEndDate.setSelected(endDateSelected);
        if (endDateSelected) {
            // Chooses end date mode, which blanks the repeat count field and the end expression
            // box.
            selectEndTimer(jRadioButtonEndDate.getActionCommand());
        }
    }

    /**
     * set end expression selected
     * @param endExpressionSelected
     */
    public void setEndExpressionSelected(boolean endExpressionSelected) {
        jRadioButtonEndExpression.setSelected(endExpressionSelected);
        if (endExpressionSelected) {
            // Chooses end expression mode, which blanks the repeat count and end date fields.
            selectEndTimer(jRadioButtonEndExpression.getActionCommand());
        }
    }

    /**
     * get is new
     * @return
     */
    public boolean getIsNew() {
        return isNew;
    }

    /**
     * set is new
     * @param isNew
     */
    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * add schedule expressions
     * @param c
     */
    public void addScheduleExpressions(Collection c) {
        // Appends each element in the collection's iteration order without removing existing
        // items, so calling it twice lists each item twice. A null collection throws
        // NullPointerException, and an empty one changes nothing. Adding to an empty combo box
        // with no selection selects the first item, so call setScheduleExpression after filling
        // the list.
        Iterator iterator = c.iterator();
        while (iterator.hasNext()) {
            jComboBoxScheduleExpression.addItem(iterator.next());
        }
    }

    /**
     *add repeat expressions
     * @param c
     */
    public void addRepeatExpressions(Collection c) {
        // Same append-only behaviour as addScheduleExpressions. The first item added to an empty
        // box becomes its selection, so call setters after this.
        Iterator iterator = c.iterator();
        while (iterator.hasNext()) {
            jComboBoxRepeatExpression.addItem(iterator.next());
        }
    }

    /**
     * add end expressions
     * @param c
     */
    public void addEndExpressions(Collection c) {
        // Same append-only behaviour as addScheduleExpressions. The first item added to an empty
        // box becomes its selection, so call setters after this.
        Iterator iterator = c.iterator();
        while (iterator.hasNext()) {
            jComboBoxEndExpression.addItem(iterator.next());
        }
    }

    /**
     * add calendars
     * @param c
     */
    public void addCalendars(Collection c) {
        // Same append-only behaviour as addScheduleExpressions. The first item added to an empty
        // box becomes its selection, so call setters after this.
        Iterator iterator = c.iterator();
        while (iterator.hasNext()) {
            jComboBoxCalendar.addItem(iterator.next());
        }
    }

    /**
     * deal with schedule timer selection
     * @param actionCommand
     */
    private void selectScheduleTimer(String actionCommand) {
        // The string must match the action command set on jRadioButtonScheduleDate in
        // initComponents. Any other command, including "selectScheduleExpression", takes the
        // expression branch. A null command throws NullPointerException.
        if (actionCommand.equals("selectScheduleDate")) {
            jComboBoxScheduleExpression.setEnabled(false);
            jTextFieldScheduleDate.setEnabled(true);
            // Blanks the disabled option so getScheduleExpression does not return a stale value.
            jComboBoxScheduleExpression.setSelectedItem("");
        } else {
            jComboBoxScheduleExpression.setEnabled(true);
            jTextFieldScheduleDate.setEnabled(false);
            // Blanks the disabled date so getScheduleDate returns "" while expression mode is
            // active.
            jTextFieldScheduleDate.setText("");
        }
    }

    /**
     * deal with end timer selection
     * @param actionCommand
     */
    private void selectEndTimer(String actionCommand) {
        // There are three end modes. The chosen input is enabled and the other two are disabled
        // and blanked. The compared strings must match the action commands set in initComponents.
        // Any other command, including "selectEndExpression", falls into the last branch.
        if (actionCommand.equals("selectRepeatCount")) {
            jTextFieldRepeatCount.setEnabled(true);
            jTextFieldEndDate.setEnabled(false);
            jComboBoxEndExpression.setEnabled(false);
            jTextFieldEndDate.setText("");
            jComboBoxEndExpression.setSelectedItem("");
        } else if (actionCommand.equals("selectEndDate")) {
            jTextFieldRepeatCount.setEnabled(false);
            jTextFieldEndDate.setEnabled(true);
            jComboBoxEndExpression.setEnabled(false);
            jTextFieldRepeatCount.setText("");
            jComboBoxEndExpression.setSelectedItem("");
        } else {
            // End expression mode. Repeat count and end date are both emptied, so getRepeatCount
            // and getEndDate return "".
            jTextFieldRepeatCount.setEnabled(false);
            jTextFieldEndDate.setEnabled(false);
            jComboBoxEndExpression.setEnabled(true);
            jTextFieldRepeatCount.setText("");
            jTextFieldEndDate.setText("");
        }
    }

    /**
     * initialize components
     */
    private void initComponents() {
        // Builds every component, then adds them with GridBagConstraints. A constraint with
        // gridwidth REMAINDER ends the current row. The rows are: description (label, field, "..."
        // button), the schedule panel, the end panel, repeat expression, calendar, and the button
        // panel. Each constraint object is replaced before reuse, so settings do not leak from one
        // component to the next.
        jLabel = new JLabel();
        jTextFieldDescription = new DesignerTextField();
        jButtonMoreDescription = new JButton();
        jPanelScheduleTimer = new JPanel();
        jRadioButtonScheduleDate = new JRadioButton();
        jLabelScheduleDate = new JLabel();
        jTextFieldScheduleDate = new DesignerTextField();
        jRadioButtonScheduleExpression = new JRadioButton();
        jLabelScheduleExpression = new JLabel();
        jComboBoxScheduleExpression = new JComboBox();
        jPanelEndTimer = new JPanel();
        jRadioButtonRepeatCount = new JRadioButton();
        jLabelRepeatCount = new JLabel();
        jTextFieldRepeatCount = new DesignerTextField();
        jRadioButtonEndDate = new JRadioButton();
        jLabelEndDate = new JLabel();
        jTextFieldEndDate = new DesignerTextField();
        jRadioButtonEndExpression = new JRadioButton();
        jLabelEndExpression = new JLabel();
        jComboBoxEndExpression = new JComboBox();
        jLabelRepeatExpression = new JLabel();
        jComboBoxRepeatExpression = new JComboBox();
        jLabelCalendar = new JLabel();
        jComboBoxCalendar = new JComboBox();
        jPanel2 = new JPanel();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();

        getContentPane().setLayout(new GridBagLayout());

        setTitle(DesignerMsg.getMessage("dialog_timer_title"));
        // JDialog's default close action only hides the window. This listener routes the close box
        // through closeDialog, which also disposes it.
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jLabel.setText(DesignerMsg.getMessage("dialog_timer_description_txt"));
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        getContentPane().add(jLabel, gridBagConstraints1);

        jTextFieldDescription.setPreferredSize(new Dimension(500, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        // weightx 1.0 lets the description field take the extra width of its row.
        gridBagConstraints1.weightx = 1.0;
        getContentPane().add(jTextFieldDescription, gridBagConstraints1);

        jButtonMoreDescription.setPreferredSize(new Dimension(43, 20));
        jButtonMoreDescription.setMaximumSize(new Dimension(43, 20));
        jButtonMoreDescription.setText("...");
        jButtonMoreDescription.setMinimumSize(new Dimension(43, 20));
        jButtonMoreDescription.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButtonMoreDescriptionActionPerformed(evt);
            }
        });
        // No fill and REMAINDER, so the fixed 43x20 button keeps its size and closes the first
        // row.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        getContentPane().add(jButtonMoreDescription, gridBagConstraints1);

        jPanelScheduleTimer.setLayout(new GridBagLayout());
        jPanelScheduleTimer.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.RAISED),
                DesignerMsg.getMessage("dialog_timer_border_scheduleTimer_txt")));

        // This action command is the value selectScheduleTimer compares against, so the two
        // strings have to stay identical.
        jRadioButtonScheduleDate.setActionCommand("selectScheduleDate");
        jRadioButtonScheduleDate.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jRadioButtonScheduleDateActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        jPanelScheduleTimer.add(jRadioButtonScheduleDate, gridBagConstraints2);

        jLabelScheduleDate.setText(DesignerMsg.getMessage("dialog_timer_label_scheduleDate_txt"));
        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        jPanelScheduleTimer.add(jLabelScheduleDate, gridBagConstraints2);

        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        gridBagConstraints2.weightx = 1.0;
        jPanelScheduleTimer.add(jTextFieldScheduleDate, gridBagConstraints2);

        // Any command other than "selectScheduleDate" selects expression mode in
        // selectScheduleTimer. This string is not compared directly.
        jRadioButtonScheduleExpression.setActionCommand("selectScheduleExpression");
        jRadioButtonScheduleExpression.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jRadioButtonScheduleExpressionActionPerformed(evt);
            }
        });
        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        jPanelScheduleTimer.add(jRadioButtonScheduleExpression, gridBagConstraints2);

        jLabelScheduleExpression.setText(DesignerMsg.getMessage("dialog_timer_label_scheduleExpression_txt"));
        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        jPanelScheduleTimer.add(jLabelScheduleExpression, gridBagConstraints2);

        jComboBoxScheduleExpression.setPreferredSize(new Dimension(130, 20));
        jComboBoxScheduleExpression.setMinimumSize(new Dimension(126, 20));
        // Editable, so users may type an expression not in the list.
        jComboBoxScheduleExpression.setEditable(true);
        // The maximum width is effectively unbounded and the height is fixed at 20.
        jComboBoxScheduleExpression.setMaximumSize(new Dimension(32767, 20));
        gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        gridBagConstraints2.weightx = 1.0;
        jPanelScheduleTimer.add(jComboBoxScheduleExpression, gridBagConstraints2);

        // Adds the schedule panel as a full-width row of the content pane.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints1.weightx = 1.0;
        getContentPane().add(jPanelScheduleTimer, gridBagConstraints1);

        jPanelEndTimer.setLayout(new GridBagLayout());
        // A plain titled border, unlike the etched raised border of the schedule panel.
        jPanelEndTimer.setBorder(new TitledBorder(DesignerMsg.getMessage("dialog_timer_border_endTimer_txt")));

        // Must equal the string tested first in selectEndTimer.
        jRadioButtonRepeatCount.setActionCommand("selectRepeatCount");
        jRadioButtonRepeatCount.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jRadioButtonRepeatCountActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        jPanelEndTimer.add(jRadioButtonRepeatCount, gridBagConstraints3);

        jLabelRepeatCount.setText(DesignerMsg.getMessage("dialog_timer_label_repeatCount_txt"));
        gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        jPanelEndTimer.add(jLabelRepeatCount, gridBagConstraints3);

        gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        gridBagConstraints3.weightx = 1.0;
        jPanelEndTimer.add(jTextFieldRepeatCount, gridBagConstraints3);

        // Must equal the string tested second in selectEndTimer.
        jRadioButtonEndDate.setActionCommand("selectEndDate");
        jRadioButtonEndDate.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jRadioButtonEndDateActionPerformed(evt);
            }
        });
        gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        jPanelEndTimer.add(jRadioButtonEndDate, gridBagConstraints3);

        jLabelEndDate.setText(DesignerMsg.getMessage("dialog_timer_label_endDate_txt"));
        gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        jPanelEndTimer.add(jLabelEndDate, gridBagConstraints3);

        gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        gridBagConstraints3.weightx = 1.0;
        jPanelEndTimer.add(jTextFieldEndDate, gridBagConstraints3);

        // Reaches the final else branch of selectEndTimer, as any unmatched command would.
        jRadioButtonEndExpression.setActionCommand("selectEndExpression");
        jRadioButtonEndExpression.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jRadioButtonEndExpressionActionPerformed(evt);
            }
        });
        gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        jPanelEndTimer.add(jRadioButtonEndExpression, gridBagConstraints3);

        jLabelEndExpression.setText(DesignerMsg.getMessage("dialog_timer_label_endExpression_txt"));
        gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        jPanelEndTimer.add(jLabelEndExpression, gridBagConstraints3);

        jComboBoxEndExpression.setPreferredSize(new Dimension(130, 20));
        jComboBoxEndExpression.setMinimumSize(new Dimension(126, 20));
        jComboBoxEndExpression.setEditable(true);
        jComboBoxEndExpression.setMaximumSize(new Dimension(32767, 20));
        gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        gridBagConstraints3.weightx = 1.0;
        jPanelEndTimer.add(jComboBoxEndExpression, gridBagConstraints3);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints1.weightx = 1.0;
        getContentPane().add(jPanelEndTimer, gridBagConstraints1);

        // The repeat expression row lives directly on the content pane, outside both radio groups,
        // so no selection enables, disables or clears it.
        jLabelRepeatExpression.setText(DesignerMsg.getMessage("dialog_timer_label_repeatExpression_txt"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        getContentPane().add(jLabelRepeatExpression, gridBagConstraints1);

        jComboBoxRepeatExpression.setPreferredSize(new Dimension(130, 20));
        jComboBoxRepeatExpression.setMinimumSize(new Dimension(126, 20));
        jComboBoxRepeatExpression.setEditable(true);
        jComboBoxRepeatExpression.setMaximumSize(new Dimension(32767, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        getContentPane().add(jComboBoxRepeatExpression, gridBagConstraints1);

        // The calendar row is also outside the radio groups and is never cleared by them.
        jLabelCalendar.setText(DesignerMsg.getMessage("dialog_timer_label_calendar_txt"));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        getContentPane().add(jLabelCalendar, gridBagConstraints1);

        jComboBoxCalendar.setPreferredSize(new Dimension(130, 20));
        jComboBoxCalendar.setMinimumSize(new Dimension(126, 20));
        jComboBoxCalendar.setEditable(true);
        jComboBoxCalendar.setMaximumSize(new Dimension(32767, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        getContentPane().add(jComboBoxCalendar, gridBagConstraints1);

        // The preferred width matches the 500 pixels given to the description field.
        jPanel2.setPreferredSize(new Dimension(500, 37));
        jButtonOK.setText(DesignerMsg.getMessage("dialog_timer_btn_ok_txt"));
        // Makes OK the root pane's default button. The root pane built in createRootPane also
        // binds Enter itself, to doEnterKeyPressed.
        getRootPane().setDefaultButton(jButtonOK);

        jPanel2.add(jButtonOK);
        jButtonCancel.setText(DesignerMsg.getMessage("dialog_timer_btn_cancel_txt"));
        // Cancel only closes the dialog and never reaches the adapter.
        jButtonCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jPanel2.add(jButtonCancel);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
        gridBagConstraints1.weightx = 1.0;
        getContentPane().add(jPanel2, gridBagConstraints1);
    }

    /**
     * more description button was clicked
     * @param evt
     */
    private void jButtonMoreDescriptionActionPerformed(ActionEvent evt) {
        // Opens the editor with the current description. Whatever editor.getText() returns right
        // after showEditor then replaces the field text.
        editor.showEditor(jTextFieldDescription.getText());
        jTextFieldDescription.setText(editor.getText());
    }

    /**
     * end expression radio was selected
     * @param evt
     */
    private void jRadioButtonEndExpressionActionPerformed(ActionEvent evt) {
        // Receives the button's own action command, "selectEndExpression".
        selectEndTimer(evt.getActionCommand());
    }

    /**
     * end date radio was selected
     * @param evt
     */
    private void jRadioButtonEndDateActionPerformed(ActionEvent evt) {
        // Receives "selectEndDate", the second branch of selectEndTimer.
        selectEndTimer(evt.getActionCommand());
    }

    /**
     * repeat count radio was selected
     * @param evt
     */
    private void jRadioButtonRepeatCountActionPerformed(ActionEvent evt) {
        // Receives "selectRepeatCount", the first branch of selectEndTimer.
        selectEndTimer(evt.getActionCommand());
    }

    /**
     * schedule expression radio was selected
     * @param evt
     */
    private void jRadioButtonScheduleExpressionActionPerformed(ActionEvent evt) {
        // Receives "selectScheduleExpression", which selectScheduleTimer handles in its else
        // branch.
        selectScheduleTimer(evt.getActionCommand());
    }

    /**
     * schedule date radio was selected
     * @param evt
     */
    private void jRadioButtonScheduleDateActionPerformed(ActionEvent evt) {
        // Receives "selectScheduleDate", which enables the date field and clears the expression
        // box.
        selectScheduleTimer(evt.getActionCommand());
    }

    /**
     * cancel button was clicked
     * @param evt
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        // Hides and then releases the window. Field values remain readable through the getters
        // until the components are discarded.
        setVisible(false);
        dispose();
    }

    /**
     * close the dialog
     * @param evt
     */
    private void closeDialog(WindowEvent evt) {
        // Closes any open drop-down list of the four combo boxes before the dialog is hidden and
        // disposed.
        jComboBoxScheduleExpression.setPopupVisible(false);
        jComboBoxEndExpression.setPopupVisible(false);
        jComboBoxRepeatExpression.setPopupVisible(false);
        jComboBoxCalendar.setPopupVisible(false);
        setVisible(false);
        dispose();
    }

    /**
     * represents what happens when enter is pressed
     */
    @Override
    public void doEnterKeyPressed() {
        // Builds an event with this dialog as source, id 0 and command "OK". A mouse click on OK
        // instead arrives with the button as source and, since no action command is set on it, the
        // button's localized text as command. The adapter therefore sees different source and
        // command values depending on how OK was triggered.
        ActionEvent e = new ActionEvent(this, 0, "OK");
        timerDialogAdapter.actionPerformed(e);
    }

    /**
     * dispose of dialog when escape is pressed
     */
    @Override
    public void doEscapeKeyPressed() {
        // Unlike closeDialog, this disposes without first closing the combo box popups.
        dispose();
    }

    /**
     * JDialog calls this while its own constructor runs, before timerDialogAdapter is assigned.
     * The bound actions only call into this class when a key is pressed, after construction.
     */
    @Override
    protected JRootPane createRootPane() {
        JRootPane p = new JRootPane();
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component in the dialog has focus.
        p.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escPressed");
        p.getActionMap().put("escPressed", new AbstractAction("escPressed") {

            public void actionPerformed(ActionEvent e) {
                doEscapeKeyPressed();
            }
        });

        // Enter is bound the same way, so it reaches doEnterKeyPressed from any focused component,
        // including the text fields.
        p.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enterPressed");
        p.getActionMap().put("enterPressed", new AbstractAction("enterPressed") {

            public void actionPerformed(ActionEvent e) {
                doEnterKeyPressed();
            }
        });
        return p;
    }
}
