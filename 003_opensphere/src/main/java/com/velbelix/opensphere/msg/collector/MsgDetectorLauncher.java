/*
 * Entry point for running the detector on its own. main checks its arguments, marks JMsgDetector
 * as standalone, names the application in RuntimeEnv and registers a MsgDetectorStarter with a new
 * ExceptionHandler.
 */
package com.velbelix.opensphere.msg.collector;

import com.velbelix.logging.ExceptionHandler;
import com.velbelix.opensphere.RuntimeEnv;

import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

/**
 * Standalone msg detector launcher
 */
public class MsgDetectorLauncher
{
	/** static messages */
	private static final String[] messages;

	/** logger */
	private static Logger logger;

	static
	{
		// Index 0 is the usage text, indexes 1 to 3 are arguments that also print it, and index 4
		// is the application name.
		String[] encoded = { "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
		{
			decoded[i] = decode(encoded[i]);
		}
		messages = decoded;
		logger = Logger.getLogger(MsgDetectorLauncher.class.getName());
	}

	/**
	 * Reverses the XOR obfuscation of embedded string constants.
	 */
	private static String decode(String text)
	{
		// Same per-character XOR as the table's decoder, but with a different key.
		int[] key = { 11, 9, 120, 95, 101 };
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			chars[i] = (char) (chars[i] ^ key[i % key.length]);
		}
		return new String(chars).intern();
	}

	public static void main(String[] args)
	{
		// Prints usage unless there is exactly one argument and it equals none of messages[1] to
		// messages[3].
		if (args == null || args.length != 1 || args[0].equals(messages[2]) || args[0].equals(messages[1])
			|| args[0].equals(messages[3]))
		{
			printUsage();
			return;
		}

		// Set before the starter is created or registered.
		JMsgDetector.launchedStandalone = true;

		RuntimeEnv env = RuntimeEnv.getInstance();
		env.setAppName(messages[4]);

		AtomicReference<ExceptionHandler.StartingPoint> ref = new AtomicReference<ExceptionHandler.StartingPoint>();
		ref.set(new MsgDetectorStarter(args));

		new ExceptionHandler(true).register(ref.get());
	}

	private static void printUsage()
	{
		System.out.println(messages[0]);
		System.out.flush();
	}
}
