/*
 * Runs as a background thread that waits for an RvSubscriber to stop or time out, then records the
 * outcome on it. It polls once a second until timeoutSeconds have passed since owner.startTime or
 * owner.stopped turns true. If the owner was stopped, it returns without touching state. Otherwise
 * it compares received to expected counts, reports a message, sets the state, marks the owner
 * stopped and destroys any running process.
 */
package com.velbelix.opensphere.msg.rv;

import com.velbelix.opensphere.ExecutionStates;

import java.util.Date;

class RvSubscriberWatcher extends Thread {

	final RvSubscriber owner;

	RvSubscriberWatcher(RvSubscriber owner) {

		this.owner = owner;
	}

	@Override
	public void run() {

		// WAIT AS LONG AS SPECIFIED OR UNTIL STOPPED

		while (((new Date()).getTime() - owner.startTime) / 1000 < owner.timeoutSeconds && (!owner.stopped)) {

			try {

				// Elapsed time counts whole seconds by integer division, so with timeoutSeconds 5
				// the wait ends once 5000 ms have passed. The stop flag is checked only between
				// sleeps and may be seen up to a second late. An interrupt is swallowed and
				// doesn't end the wait.
				Thread.sleep(1000); // 1 second

			} catch (InterruptedException e) {
			}
		}

		if (owner.stopped)
			return;

		// With fewer messages than expected, warnOnTimeout shows a warning and ends FAILED,
		// otherwise an error is shown and the state is DONE. Enough messages always end DONE.
		if (owner.receivedCount < owner.expectedCount) {

			if (owner.warnOnTimeout) {

				owner.showWarning(messages[0] + owner.timeoutSeconds + messages[3] + (owner.timeoutSeconds > 1 ? "" : "") + messages[2]);
				owner.state = ExecutionStates.FAILED;

			} else {

				owner.showError(messages[1] + owner.timeoutSeconds + messages[5] + (owner.timeoutSeconds > 1 ? "" : "") + messages[4]);
				owner.state = ExecutionStates.DONE;
			}
		} else {

			owner.state = ExecutionStates.DONE;
		}

		// The process is destroyed and cleared only if one is still set.
		owner.stopped = true;

		if (owner.process != null) {
			owner.process.destroy();
			owner.process = null;
		}
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------
	// MESSAGES
	// ----------------------------------------------------------------------------------------------------------------------------------------------
	private static final String[] messages = {
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode("")
	};

	// XOR decoding of the obfuscated string literals
	private static String decode(String s) {

		char[] chars = s.toCharArray();

		for (int i = 0; i < chars.length; i++) {

			int key;

			switch (i % 5) {
				case 0:
					key = 7;
					break;
				case 1:
					key = 4;
					break;
				case 2:
					key = 29;
					break;
				case 3:
					key = 46;
					break;
				default:
					key = 90;
					break;
			}

			chars[i] = (char) (chars[i] ^ key);
		}

		return new String(chars).intern();
	}
}
