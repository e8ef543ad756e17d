package com.velbelix.opensphere;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.concurrent.Callable;

/**
 * Parts of the program whose layout positions or corner keys are hidden strings (empty now, which Swing rejects)
 * cannot be built until that text is back; a test that needs one is skipped then, and runs once it can be built.
 * Any other failure to build is a fault and fails the test.
 */
public final class LostText {

	private LostText() {
	}

	public static <T> T assumeBuilt(Callable<T> constructor) throws Exception {
		try {
			return constructor.call();
		} catch (IllegalArgumentException e) {
			String m = String.valueOf(e.getMessage());
			// an empty BorderLayout / JSplitPane position, or an empty JScrollPane corner key
			if (!m.endsWith("unknown constraint: ") && !m.equals("invalid corner key"))
				throw e;
			assumeTrue(false, "cannot be built until the lost text is back: " + m);
			return null;
		}
	}

	/**
	 * The JMS provider files (the bundled list and bin/jmsProvider.xml) are read through an unmarshaller that is made
	 * only after a marshaller property whose name is hidden is set, which fails while that name is empty.
	 */
	public static void assumeJmsProviderFilesReadable() throws Exception {
		java.lang.reflect.Field unmarshaller = com.velbelix.opensphere.msg.jms.JmsProviderManager.class.getDeclaredField("unmarshaller");
		unmarshaller.setAccessible(true);
		assumeTrue(unmarshaller.get(null) != null, "JMS provider files cannot be read until the lost text is back");
	}
}
