package com.velbelix.opensphere.msg;

import com.velbelix.opensphere.notice.JMessagePane;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * Compares two lists of messages message by message: every attribute and
 * text of a message's XML is compared with the one at the same path of the
 * reference message. The differences are written to a message pane.
 */
public class MessageComparator {

	/** paths set by the provider for each message, which differ in every run */
	public static final String[] DEFAULT_EXCLUDED_PATHS = { "/jmsMessage/@messageId", "/jmsMessage/@timestamp" };

	private final JMessagePane pane;
	private volatile boolean cancelled;

	public MessageComparator(JMessagePane pane) {
		this.pane = pane;
	}

	/** stops a running comparison. */
	public void cancel() {
		cancelled = true;
	}

	/**
	 * Compares the messages with the reference messages.
	 *
	 * @param messages      the messages checked
	 * @param refMessages   the reference messages
	 * @param compareType   name of the comparison, shown in the report
	 * @param excludedPaths paths (or path prefixes) not compared
	 * @param verbose       also report the messages that are equal
	 * @return true if the lists are equal
	 */
	public boolean compare(List<GenericMessage> messages, List<GenericMessage> refMessages, String compareType,
			String[] excludedPaths, boolean verbose) {
		cancelled = false;
		// A null list counts as empty.
		int n = messages == null ? 0 : messages.size();
		int r = refMessages == null ? 0 : refMessages.size();
		boolean equal = true;
		// A count mismatch makes the result false, but the common part is still compared: 5
		// messages against 3 references compares the first 3.
		if (n != r) {
			report("The number of messages differs: " + n + " messages, " + r + " reference messages", JMessagePane.ERROR);
			equal = false;
		}
		// Cancelling takes effect before the next message, never in the middle of one.
		for (int i = 0; i < Math.min(n, r) && !cancelled; i++) {
			Map<String, String> actual = flatten(messages.get(i).createElement(false));
			Map<String, String> expected = flatten(refMessages.get(i).createElement(false));
			boolean same = true;
			// Two passes: the expected paths find missing and different values, and the actual
			// paths find extra ones.
			for (Map.Entry<String, String> e : expected.entrySet()) {
				if (excluded(e.getKey(), excludedPaths))
					continue;
				String a = actual.get(e.getKey());
				if (a == null) {
					report("Message " + (i + 1) + ": " + e.getKey() + " is missing (expected '" + e.getValue() + "')", JMessagePane.ERROR);
					same = false;
				} else if (!a.equals(e.getValue())) {
					report("Message " + (i + 1) + ": " + e.getKey() + " is '" + a + "', expected '" + e.getValue() + "'", JMessagePane.ERROR);
					same = false;
				}
			}
			for (Map.Entry<String, String> e : actual.entrySet()) {
				if (!excluded(e.getKey(), excludedPaths) && !expected.containsKey(e.getKey())) {
					report("Message " + (i + 1) + ": " + e.getKey() + " is not expected ('" + e.getValue() + "')", JMessagePane.ERROR);
					same = false;
				}
			}
			if (same && verbose)
				report("Message " + (i + 1) + " is equal", JMessagePane.SUCCESS);
			equal &= same;
		}
		// A cancelled comparison returns false even if no difference was found, so a partial run
		// never reports equal.
		if (cancelled) {
			report("The comparison was cancelled", JMessagePane.SEVERE);
			return false;
		}
		// The comparison name is shown only when the lists are equal.
		report(equal ? "The messages are equal" + (compareType == null || compareType.isEmpty() ? "" : " (" + compareType + ")")
				: "The messages differ", equal ? JMessagePane.SUCCESS : JMessagePane.ERROR);
		return equal;
	}

	private void report(String text, String style) {
		if (pane != null)
			pane.addMessage(text, style);
	}

	private static boolean excluded(String path, String[] excludedPaths) {
		if (excludedPaths != null) {
			for (String x : excludedPaths) {
				// Matches by prefix, so an element path also excludes its attributes and children.
				// Null and empty entries are skipped, since an empty prefix would exclude every
				// path.
				if (x != null && !x.isEmpty() && path.startsWith(x))
					return true;
			}
		}
		return false;
	}

	/** every attribute and non-empty text of the element, keyed by its path. */
	static Map<String, String> flatten(Element root) {
		// Insertion order keeps document order, so differences are reported in the order they
		// appear in the message.
		Map<String, String> m = new LinkedHashMap<String, String>();
		flatten(root, "/" + root.getName(), m);
		return m;
	}

	private static void flatten(Element e, String path, Map<String, String> m) {
		for (Iterator<?> it = e.attributeIterator(); it.hasNext();) {
			Attribute a = (Attribute) it.next();
			m.put(path + "/@" + a.getName(), a.getValue());
		}
		// Text is kept only for elements without child elements; text mixed with children is not
		// compared.
		if (e.elements().isEmpty() && !e.getText().isEmpty())
			m.put(path, e.getText());
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (Object o : e.elements()) {
			Element c = (Element) o;
			// The index is counted per name and starts at 1: children a, b, a give a[1], b[1],
			// a[2]. Reordering same-named siblings therefore shows as a difference.
			int k = counts.merge(c.getName(), 1, Integer::sum);
			flatten(c, path + "/" + c.getName() + "[" + k + "]", m);
		}
	}
}
