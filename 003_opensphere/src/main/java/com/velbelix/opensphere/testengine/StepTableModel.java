/*
 * Table model that shows the child steps of one test case, one row each, with columns for state,
 * run count, duration and times. Each call reads the case's children live, so the rows follow adds
 * and removals without a copy. Only column 0 can be edited: a Boolean written there turns the step
 * on or off. The model records that in its own set and also passes it to the step.
 */
package com.velbelix.opensphere.testengine;

import com.velbelix.opensphere.ExecutionStates;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Table of the steps of a test case with their execution results. The first
 * column holds the step itself (edited with a {@link StepInitCellEditor}: whether
 * the step is active).
 */
public class StepTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "Step", "State", "Runs", "Duration [s]", "Started", "Ended" };

	private final TestCase testCase;
	/**
	 * Holds only the steps that were switched off, so a step never set through setActive counts as
	 * active.
	 */
	private final Set<TestStep> inactive = new HashSet<TestStep>();

	public StepTableModel(TestCase testCase) {
		this.testCase = testCase;
	}

	/**
	 * Normalises a step name: trimmed, inner runs of white space as one blank.
	 */
	public static String format(String name) {
		// For example, "  Check \t reply " becomes "Check reply". A null name stays null.
		return name == null ? null : name.trim().replaceAll("\\s+", " ");
	}

	public boolean isActive(TestStep step) {
		return !inactive.contains(step);
	}

	public void setActive(TestStep step, boolean active) {
		if (active)
			inactive.remove(step);
		else
			inactive.add(step);
		// The flag is pushed to the step as well, so the model's set and the step's own state stay
		// the same.
		step.setActive(active);
	}

	public TestStep getStep(int row) {
		// The row number is the step's child index in the case. The cast needs every child to be a
		// TestStep.
		return (TestStep) testCase.getChildAt(row);
	}

	@Override
	public int getRowCount() {
		return testCase.getChildCount();
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 0;
	}

	@Override
	public Object getValueAt(int row, int column) {
		TestStep step = getStep(row);
		switch (column) {
		case 0:
			return step;
		case 1:
			return ExecutionStates.getName(step.getState());
		case 2:
			return "" + step.getRunCount();
		case 3:
			// A negative duration (step not timed) is shown as an empty cell instead of a number.
			return step.getDuration() < 0 ? "" : "" + step.getDuration();
		case 4:
			return formatDate(step.getStartTime());
		default:
			// Column 5 and any higher index fall through to here and show the end time.
			return formatDate(step.getEndTime());
		}
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		// Values that are not a Boolean, and writes to any other column, are ignored without an
		// error.
		if (column == 0 && value instanceof Boolean) {
			setActive(getStep(row), ((Boolean) value).booleanValue());
			fireTableRowsUpdated(row, row);
		}
	}

	private static String formatDate(Date date) {
		// A null time gives an empty cell. The pattern gives 24-hour times with seconds.
		return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
