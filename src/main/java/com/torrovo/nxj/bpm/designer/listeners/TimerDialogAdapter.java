package com.torrovo.nxj.bpm.designer.listeners;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.graphics.EditTimerDialog;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerTimerSpec;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * This class acts as the control class between the EditTimerDialog and the
 * DesignerTimerSpec, i.e. when the dialog is shown, OK pressed, etc.
 */
public class TimerDialogAdapter implements ActionListener {

	/**
	 * This is set by showDialog and written by the OK handler, so showDialog must run before any
	 * OK action.
	 */
	private DesignerTimerSpec timer;

	/**
	 * The Swing modal dialog box for editing timer-related information.
	 */
	private EditTimerDialog dialog;

	/**
	 * A reference to the frame listener.
	 */
	private DesignerFrameListener designerFrameListener;

	/**
	 * SimpleDateFormat is not thread-safe. This one instance is shared by showDialog and the OK
	 * handler.
	 */
	private SimpleDateFormat dateFormat;

	/**
	 * Parsing and formatting both use a 12-hour clock ("hh") with an AM/PM marker ("a"). The same
	 * pattern is put into the invalid-date message so the user sees the expected shape.
	 */
	private static final String DATE_PATTERN = "MM/dd/yyyy hh:mm:ss a";

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            the parent dialog of the timer dialog.
	 * @param designerFrameListener
	 *            the frame listener
	 */
	public TimerDialogAdapter(JDialog parent,
			DesignerFrameListener designerFrameListener) {
		this.designerFrameListener = designerFrameListener;
		dialog = new EditTimerDialog(parent, true, this);
		dialog.setTitle(DesignerMsg.getMessage("timerDialog_title"));
		this.dateFormat = new SimpleDateFormat(DATE_PATTERN);
		initializeDialog();
	}

	public void showDialog(DesignerTimerSpec timer, boolean isNew) {
		this.timer = timer;

		dialog.setDescription(timer.getDescription());

		// For an existing timer show its values, otherwise set some defaults.
		if (!isNew) {
			// Set schedule date.
			if (timer.getScheduleDate() != null) {
				dialog.setScheduleDate(dateFormat.format(timer
						.getScheduleDate()));
				dialog.setScheduleDateSelected(true);
			} else {
				dialog.setScheduleExpression(timer.getScheduleExpression());
				dialog.setScheduleExpressionSelected(true);
			}

			// Set repeating or end date or expression
			if (timer.getRepeatCount() > 0) {
				dialog.setRepeatCount(String.valueOf(timer.getRepeatCount()));
				dialog.setRepeatCountSelected(true);
			} else if (timer.getEndDate() != null) {
				dialog.setEndDate(dateFormat.format(timer.getEndDate()));
				dialog.setEndDateSelected(true);
			} else {
				dialog.setEndExpression(timer.getEndExpression());
				dialog.setEndExpressionSelected(true);
			}

			// Set the rest.
			dialog.setRepeatExpression(timer.getRepeatExpression());
			dialog.setCalendar(timer.getCalendar());

		} else {
			// Set some defaults
			dialog.setScheduleDate(dateFormat.format(new Date()));
			dialog.setScheduleDateSelected(true);
			dialog.setScheduleExpression("");
			dialog.setRepeatCount("");
			dialog.setRepeatExpression("");
			dialog.setEndDate("");
			dialog.setEndDateSelected(true);
			dialog.setEndExpression("");
			dialog.setCalendar("");
		}

		dialog.setIsNew(isNew);

		// Pack and show the modal dialog.
		dialog.pack();
		// The dialog was built modal, so this call blocks until the dialog is hidden. The OK
		// handling therefore runs while this method is still waiting here.
		dialog.setVisible(true);

	}

	/*
	 * Do the stuff when the OK button pressed.
	 */
	private void doButtonOKAction() {
		String msg;
		timer.setDescription(dialog.getDescription());

		// Save the timer info, validate of course.

		if (dialog.isScheduleDateSelected()) {
			// A null or blank schedule date is not an error. It leaves the timer's existing
			// schedule date untouched.
			if (dialog.getScheduleDate() != null
					&& dialog.getScheduleDate().trim().length() > 0)
				try {
					timer.setScheduleDate(dateFormat.parse(dialog
							.getScheduleDate()));
				} catch (ParseException e) {
					msg = DesignerMsg.getMessage(
							"InvalidDate_fmt",
							new Object[] {
									DesignerMsg.getMessage("ScheduleDate_txt"),
									DATE_PATTERN });
					JOptionPane.showMessageDialog(dialog, msg, DesignerMsg
							.getMessage("Error_title"),
							JOptionPane.ERROR_MESSAGE);
					// The method returns before hiding, so the dialog stays open for correction.
					// The description set above has already been written to the timer.
					return;
				}

		} else {
			timer.setScheduleExpression(dialog.getScheduleExpression());
		}

		if (dialog.isRepeatCountSelected()) {
			try {
				// An empty or non-numeric count throws NumberFormatException, and the dialog stays
				// open. A negative number is accepted as typed.
				timer.setRepeatCount(new Integer(dialog.getRepeatCount()));
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(dialog, DesignerMsg
						.getMessage("InvalidRepeatCount_txt"), DesignerMsg
						.getMessage("Error_title"), JOptionPane.ERROR_MESSAGE);
				return;
			}

		} else if (dialog.isEndDateSelected()) {
			if (dialog.getEndDate() != null
					&& dialog.getEndDate().trim().length() > 0)
				try {
					timer.setEndDate(dateFormat.parse(dialog.getEndDate()));
				} catch (ParseException e) {
					msg = DesignerMsg.getMessage("InvalidDate_fmt",
							new Object[] {
									DesignerMsg.getMessage("EndDate_txt"),
									DATE_PATTERN });
					JOptionPane.showMessageDialog(dialog, msg, DesignerMsg
							.getMessage("Error_title"),
							JOptionPane.ERROR_MESSAGE);
					return;
				}

		} else {
			timer.setEndExpression(dialog.getEndExpression());
		}

		timer.setRepeatExpression(dialog.getRepeatExpression());
		timer.setCalendar(dialog.getCalendar());

		dialog.setVisible(false);
		dialog.dispose();
	}

	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();

		// Only the exact command "OK" is acted on. Any other command leaves the timer and the
		// dialog as they are.
		if (actionCommand.equals("OK")) {
			doButtonOKAction();
		}
	}

	/**
	 * Add stuff to the dialog by way of the {@link ResourceLoader}
	 */
	private void initializeDialog() {

		dialog.addCalendars(ResourceLoader.getCalendars());
		dialog.addRepeatExpressions(ResourceLoader.getRepeatExpressions());
		dialog.addScheduleExpressions(ResourceLoader.getScheduleExpressions());
		dialog.addEndExpressions(ResourceLoader.getEndExpressions());
	}
}
