/*
 * A test step that waits a configurable number of seconds, one second at a time, and reports its
 * state changes to listeners. getType clears cancellation and sets READY. execute calls getType,
 * moves to RUNNING, counts down with a one-second pause per iteration and ends in DONE. It ends in
 * FAILED instead if onFinish set the cancelled flag or anything is thrown. The seconds value is
 * shared by the label, the parameter list and the countdown, and can be set directly, parsed from
 * text or entered through the dialog in updateState.
 */
package com.velbelix.opensphere.testengine;

import com.velbelix.opensphere.DummyProgramResourceAdapter;
import com.velbelix.opensphere.ExecutionEvent;
import com.velbelix.opensphere.ExecutionStates;
import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.JMainFrame;
import com.velbelix.opensphere.Parameter;
import com.velbelix.swing.JInputDialog;
import com.velbelix.swing.JOptionDialog;

import java.util.logging.Logger;

import javax.swing.JComponent;

public class Sleeper extends DummyProgramResourceAdapter {
	/**
	 * Number of one-second pauses in execute; zero or a negative value skips the loop and the step
	 * goes straight to DONE.
	 */
	private int seconds = 2;
	/**
	 * Set by onFinish and checked at the top of each loop iteration, so cancellation is seen
	 * within about one second.
	 */
	private boolean cancelled;
	private static Logger logger = Logger.getLogger(Sleeper.class.getName());
	public static final int defaultSeconds = 2;
	private static final int defaultInterval = 5;

	public Sleeper() {
		super(strings[11], false);
		icon = IconLoader.load(strings[12]);
		seconds = defaultSeconds;
	}

	@Override
	public int getType() {
		// Clearing the flag here lets a step cancelled in an earlier run execute again.
		cancelled = false;
		state = ExecutionStates.READY;
		notifyListeners(ExecutionEvent.STATE_CHANGED);
		return state;
	}

	@Override
	public String getTypeName() {
		return strings[18];
	}

	@Override
	public JComponent createComponent() {
		return null;
	}

	@Override
	public String getLabel() {
		return strings[1] + seconds + strings[0];
	}

	@Override
	public void execute() {
		getType();
		logger.fine(strings[5]);

		state = ExecutionStates.RUNNING;
		notifyListeners(ExecutionEvent.STATE_CHANGED);
		logInfo(strings[9] + seconds + strings[10]);

		try {
			// i counts the seconds remaining. Progress is logged every defaultInterval seconds
			// after the first; with seconds = 12 the messages come at i = 7 and i = 2 (12 - 7 = 5,
			// 12 - 2 = 10).
			for (int i = seconds; i > 0; i--) {
				if (cancelled) {
					logSevere(strings[4]);
					// The bare exception only jumps to the catch block, which logs and sets
					// FAILED.
					throw new Exception();
				} else if (seconds != i && (seconds - i) % defaultInterval == 0)
					logInfo(strings[3] + i);
				pause(1000L);
			}
			logInfo(strings[6]);
			state = ExecutionStates.DONE;
			notifyListeners(ExecutionEvent.STATE_CHANGED);
		} catch (Throwable e) {
			logSevere(strings[8]);
			state = ExecutionStates.FAILED;
			notifyListeners(ExecutionEvent.STATE_CHANGED);
		}
		logger.fine(strings[7]);
	}

	/**
	 * return the parameter.
	 * 
	 * @return Parameter[] parameters
	 */
	@Override
	public Parameter[] getParameters() {
		Parameter[] p = new Parameter[1];
		// Exposes seconds as a single name and value pair in text form.
		p[0] = new Parameter(strings[2], "" + seconds);
		return p;
	}

	public void setSeconds(String s) {
		// Non-numeric text throws NumberFormatException and leaves seconds unchanged.
		seconds = Integer.parseInt(s);
	}

	public void setNumberOfSeconds(int secs) {
		seconds = secs;
	}

	public int getNumberOfSeconds() {
		return seconds;
	}

	public void dispose() {
	}

	public void reset() {
	}

	@Override
	public void onFinish() {
		// The flag is set before the one-second wait, so the running loop sees it on its next
		// check, which falls within one per-iteration pause.
		cancelled = true;
		super.pause(1000L);
	}

	@Override
	public void updateState() {
		try {
			JInputDialog inputDialog = new JInputDialog(JMainFrame.getInstance(), strings[15], strings[13], strings[16], 1100, 1,
					Integer.MAX_VALUE);
			// A seconds value of 0 is offered as 2, the same as defaultSeconds.
			inputDialog.setDefaultValue("" + (seconds == 0 ? 2 : seconds));
			inputDialog.setVisible(true);

			// Only button action 1 applies the input; it updates seconds and renames the step
			// through StepTableModel.format, and a parse failure is caught and shown by
			// JOptionDialog.
			if (inputDialog.getButtonAction() == 1) {
				seconds = Integer.parseInt(inputDialog.getInput());
				String name = seconds + strings[14];
				this.setName(StepTableModel.format(name));
			}
		} catch (Exception e) {
			JOptionDialog.showException(strings[17], e);
		}
	}

	/**
	 * Filled by the static initializer below with 19 entries used for the name, icon, labels, log
	 * messages and dialog texts.
	 */
	private static final String[] strings;

	// Builds the string table by XOR-decoding each entry.
	static {
		String[] strings1 = new String[19];
		String[] target = strings1;
		int i = 0;
		String s = "";
		int j = -1;
		// Each outer pass decodes one string by XOR with a key picked by position % 5 and stores
		// it at i. The switch then moves i through 0 to 18 in order, and the case for j = 17
		// publishes the array.
		outer: while (true) {
			int current = j;
			char[] chars = s.toCharArray();
			int length = chars.length;
			int pos = 0;
			int limit = length;
			char[] buffer = chars;
			int mode;
			if (length <= 1) {
				mode = 0;
			} else {
				mode = 1;
			}
			while (true) {
				if (mode == 0 && pos < limit) {
					char[] work = buffer;
					int at = pos;
					while (true) {
						char ch = work[at];
						int key;
						switch (pos % 5) {
						case 0:
							key = 33;
							break;
						case 1:
							key = 95;
							break;
						case 2:
							key = 92;
							break;
						case 3:
							key = 8;
							break;
						default:
							key = 88;
							break;
						}
						work[at] = (char) (ch ^ key);
						pos++;
						if (limit != 0) {
							break;
						}
						work = buffer;
						at = limit;
					}
					mode = 1;
					continue;
				}
				if (limit <= pos) {
					String value = new String(buffer).intern();
					switch (current) {
					case 0:
						target[i] = value;
						target = strings1;
						i = 2;
						s = "";
						j = 1;
						continue outer;
					case 1:
						target[i] = value;
						target = strings1;
						i = 3;
						s = "";
						j = 2;
						continue outer;
					case 2:
						target[i] = value;
						target = strings1;
						i = 4;
						s = "";
						j = 3;
						continue outer;
					case 3:
						target[i] = value;
						target = strings1;
						i = 5;
						s = "";
						j = 4;
						continue outer;
					case 4:
						target[i] = value;
						target = strings1;
						i = 6;
						s = "";
						j = 5;
						continue outer;
					case 5:
						target[i] = value;
						target = strings1;
						i = 7;
						s = "";
						j = 6;
						continue outer;
					case 6:
						target[i] = value;
						target = strings1;
						i = 8;
						s = "";
						j = 7;
						continue outer;
					case 7:
						target[i] = value;
						target = strings1;
						i = 9;
						s = "";
						j = 8;
						continue outer;
					case 8:
						target[i] = value;
						target = strings1;
						i = 10;
						s = "";
						j = 9;
						continue outer;
					case 9:
						target[i] = value;
						target = strings1;
						i = 11;
						s = "";
						j = 10;
						continue outer;
					case 10:
						target[i] = value;
						target = strings1;
						i = 12;
						s = "";
						j = 11;
						continue outer;
					case 11:
						target[i] = value;
						target = strings1;
						i = 13;
						s = "";
						j = 12;
						continue outer;
					case 12:
						target[i] = value;
						target = strings1;
						i = 14;
						s = "";
						j = 13;
						continue outer;
					case 13:
						target[i] = value;
						target = strings1;
						i = 15;
						s = "";
						j = 14;
						continue outer;
					case 14:
						target[i] = value;
						target = strings1;
						i = 16;
						s = "";
						j = 15;
						continue outer;
					case 15:
						target[i] = value;
						target = strings1;
						i = 17;
						s = "";
						j = 16;
						continue outer;
					case 16:
						target[i] = value;
						target = strings1;
						i = 18;
						s = "";
						j = 17;
						continue outer;
					case 17:
						target[i] = value;
						strings = strings1;
						// Sets logger again once the table is ready, to the same logger its field
						// initializer obtains.
						logger = Logger.getLogger(Sleeper.class.getName());
						break outer;
					default:
						target[i] = value;
						target = strings1;
						i = 1;
						s = "";
						j = 0;
						continue outer;
					}
				}
				mode = 0;
			}
		}
	}
}
