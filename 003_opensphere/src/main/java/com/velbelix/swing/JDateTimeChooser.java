package com.velbelix.swing;

import java.awt.BorderLayout;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * A modal OK/Cancel dialog for choosing a date and, if wished, a time of day.
 */
@SuppressWarnings("serial")
public class JDateTimeChooser extends JOkCancelDialog {

	private final SpinnerDateModel model;

	/**
	 * @param date the date shown first; null for now
	 * @param withTime whether the time of day (to the millisecond) can be chosen too
	 */
	public JDateTimeChooser(String title, Date date, boolean withTime) {
		super(title);
		// Null bounds leave the date unbounded. The arrows step by minutes with a time and by days
		// without.
		model = new SpinnerDateModel(date == null ? new Date() : date, null, null,
				withTime ? Calendar.MINUTE : Calendar.DAY_OF_MONTH);
		JSpinner spinner = new JSpinner(model);
		// Milliseconds are shown and can be typed although the arrows step by minutes.
		spinner.setEditor(new JSpinner.DateEditor(spinner, withTime ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd"));
		getCustomPanel().setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getCustomPanel().add(spinner, BorderLayout.NORTH);
		pack();
	}

	/** The chosen date. */
	public Date getDate() {
		// The spinner's date, whichever button closed the dialog.
		return model.getDate();
	}
}
