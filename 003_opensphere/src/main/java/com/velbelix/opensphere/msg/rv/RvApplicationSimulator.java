/*
 * Opens a subscriber window in simulation mode. The constructor sets the frame title, sets the
 * simulation flag and then runs the inherited initialization. main builds one simulator, registers
 * an RV message factory bound to it under a fixed key, and launches it. The two string constants
 * come from decode.
 */
package com.velbelix.opensphere.msg.rv;

import com.velbelix.opensphere.msg.ui.MsgFactoryRegistry;
import com.tibco.tibrv.TibrvException;

import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Simulates a TIBCO RV application subscriber
 */
public class RvApplicationSimulator extends RvSubscriber {

	// **************************************************************************************************************************************************
	// CONSTRUCTORS
	// **************************************************************************************************************************************************

	/**
	 * constructor
	 */
	public RvApplicationSimulator() throws TibrvException {

		title = strings[1];
		// show the title in the frame
		frame.setTitle(title);

		simulationMode = true;

		// simulationMode is set before initialize() so that the inherited setup already sees the
		// simulator flag when it runs.
		initialize();
	}

	// **************************************************************************************************************************************************
	// MAIN
	// **************************************************************************************************************************************************

	public static void main(String[] args) {

		try {

			// force english locale
			Locale.setDefault(Locale.ENGLISH);

			// The simulator is built after the locale change, so anything formatted during
			// construction already uses English.
			RvApplicationSimulator rvSimulator = new RvApplicationSimulator();

			// set available message factories
			Set messageFactories = new TreeSet<>();

			// TreeSet keeps its elements in natural order, so the factory added here must be
			// comparable or add throws ClassCastException.
			messageFactories.add(new RvMsgFactory(rvSimulator));

			// Registration comes before launch, so the factories are available once the UI starts.
			// An exception at any step skips launch and only prints its stack trace.
			MsgFactoryRegistry.register(strings[0], messageFactories);

			rvSimulator.launch();

		} // end try

		catch (Exception e) {
			// catch and print any exception
			e.printStackTrace();
		}
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------
	// STRINGS
	// ----------------------------------------------------------------------------------------------------------------------------------------------
	private static final String[] strings = {
			decode(""),
			decode("")
	};

	// XOR decoding of the obfuscated string literals
	private static String decode(String s) {

		char[] chars = s.toCharArray();

		// Each character is XORed with one of five keys picked by index mod 5, so the keys repeat
		// every five characters: index 6 uses the same key as index 1. Because XOR is its own
		// inverse, applying decode twice returns the input.
		for (int i = 0; i < chars.length; i++) {

			int key;

			switch (i % 5) {
				case 0:
					key = 6;
					break;
				case 1:
					key = 74;
					break;
				case 2:
					key = 56;
					break;
				case 3:
					key = 83;
					break;
				default:
					key = 53;
					break;
			}

			chars[i] = (char) (chars[i] ^ key);
		}

		// intern() returns the pooled instance, so equal results share one String object.
		return new String(chars).intern();
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------
}
