/*
 * Tests the message layer. textMessage and sample build a list of two messages: a text message
 * with a correlation id and two properties, and a message whose children are replaced by a byte
 * body. One test writes the list to a file through ClassAvailability, reads it back without naming
 * the kind, and compares the contents. Another runs MessageComparator with a JMessagePane subclass
 * that collects its report lines. The last test matches ActiveMQ text messages against
 * FilterMsgSummary filters.
 */
package com.velbelix.opensphere.msg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velbelix.opensphere.editors.mapeditor.SettingValue;
import com.velbelix.opensphere.msg.collector.FilterMsgSummary;
import com.velbelix.opensphere.msg.jms.JMSMessage;
import com.velbelix.opensphere.msg.jms.JMSMessageFactory;
import com.velbelix.opensphere.msg.jms.MessageBodyNode;
import com.velbelix.opensphere.msg.ui.ClassAvailability;
import com.velbelix.opensphere.notice.JMessagePane;
import com.velbelix.swing.control.action.ActionRemoveRow;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.apache.activemq.command.ActiveMQTextMessage;
import org.junit.jupiter.api.Test;

/** The message layer: message files, comparing message lists, message filters. */
class MessageListTest {

	private static JMSMessage textMessage(String text, String correlationId) {
		JMSMessage m = new JMSMessage();
		((com.velbelix.opensphere.msg.jms.JmsTextMessage) m.getBody()).setValue(text);
		m.setCorrelationId(correlationId);
		m.getProperties().add(new SettingValue("region", "EU"));
		// A String property and an Integer property, so that reading back can show that each keeps
		// its type.
		m.getProperties().add(new SettingValue("count", Integer.valueOf(3)));
		return m;
	}

	private static List<GenericMessage> sample() {
		JMSMessage bytes = new JMSMessage();
		// All default children are removed so that the byte body is the message's only child.
		bytes.removeAllChildren();
		// (byte) 0xff stores -1, so a negative byte value is covered as well.
		bytes.addChild(new MessageBodyNode(new byte[] { 1, 2, 3, (byte) 0xff }));
		// The text holds markup, a line break and doubled spaces, so a round trip must keep
		// whitespace exactly. The list is a new ArrayList, so callers can change it or take
		// sublists.
		return new ArrayList<GenericMessage>(Arrays.asList(textMessage("<order id=\"1\"/>\n  keep  these  spaces ", "c-1"), bytes));
	}

	@Test
	void messageListWrittenAndReadBackIsEqual() throws Exception {
		JMSMessageFactory factory = new JMSMessageFactory();
		// The factory is registered first, so sourceNamed and chooserFor can find it.
		ClassAvailability.registerFactories(null, new HashSet<Object>(Collections.singleton(factory)));
		File file = Files.createTempFile("messages", ".jms").toFile();
		List<GenericMessage> written = sample();
		ClassAvailability.chooserFor(factory).exportMessages(file, written, false);

		// read as a file of an unknown kind: the kind is found from the file
		MsgSource kind = ClassAvailability.sourceNamed(file.getPath());
		// sourceNamed picks JMSMessageFactory from the written file itself.
		assertTrue(kind instanceof JMSMessageFactory);
		List<GenericMessage> read = ClassAvailability.chooserFor(null).readMessages(file);

		assertEquals(written.size(), read.size());
		for (int i = 0; i < written.size(); i++)
			assertEquals(((JMSMessage) written.get(i)).getContent(), ((JMSMessage) read.get(i)).getContent());
		// The second property comes back as the Integer 3, not as text.
		assertEquals(3, ((JMSMessage) read.get(0)).getProperties().get(1).getValue());

		// written through the handler of any kind, the kind is taken from the file's extension
		ClassAvailability.chooserFor(null).exportMessages(file, read, false);
		assertEquals(written.size(), ClassAvailability.chooserFor(null).readMessages(file).size());
		file.delete();
	}

	@Test
	void comparingListsReportsTheChangedMessageAndField() {
		List<GenericMessage> ref = sample();
		List<GenericMessage> other = sample();
		((JMSMessage) other.get(0)).setCorrelationId("c-2");
		List<String> report = new ArrayList<String>();
		// The anonymous pane collects each line as "style: text" instead of showing it.
		JMessagePane pane = new JMessagePane() {
			private static final long serialVersionUID = 1L;

			@Override
			public void addMessage(String text, String style) {
				report.add(style + ": " + text);
			}
		};
		MessageComparator comparator = new MessageComparator(pane);

		// Two separately built samples compare equal under the default exclusions. The report is
		// cleared so that the next checks see only the second comparison.
		assertTrue(comparator.compare(sample(), ref, "", MessageComparator.DEFAULT_EXCLUDED_PATHS, false));
		report.clear();
		assertFalse(comparator.compare(other, ref, "", MessageComparator.DEFAULT_EXCLUDED_PATHS, false));
		// An error line is expected to name "Message 1", the position of the first list entry
		// counted from one, together with the @correlationId path and the new value c-2. The
		// unchanged second message must not appear.
		assertTrue(report.stream().anyMatch(s -> s.startsWith(JMessagePane.ERROR) && s.contains("Message 1")
				&& s.contains("@correlationId") && s.contains("c-2")), report.toString());
		assertFalse(report.stream().anyMatch(s -> s.contains("Message 2")), report.toString());

		// a list with a message less is reported, an excluded path is not
		report.clear();
		// The correlation id path is excluded and the other list lacks its second message; exactly
		// two report lines are expected.
		assertFalse(comparator.compare(other.subList(0, 1), ref, "", new String[] { "/jmsMessage/@correlationId" }, false));
		assertEquals(2, report.size(), report.toString());
	}

	@Test
	void filterAcceptsAndRejectsByExpression() throws Exception {
		ActiveMQTextMessage order = new ActiveMQTextMessage();
		order.setText("ORDER-42 shipped");
		ActiveMQTextMessage invoice = new ActiveMQTextMessage();
		invoice.setText("INVOICE-7 paid");
		JMSMessageFactory factory = new JMSMessageFactory();

		FilterMsgSummary regex = new FilterMsgSummary(factory, 10, new MsgFilter(null, ".*ORDER-\\d+.*", false, true), new ActionRemoveRow());
		// "ORDER-42 shipped" matches the pattern; "INVOICE-7 paid" does not.
		assertTrue(regex.matches(order));
		assertFalse(regex.matches(invoice));

		FilterMsgSummary notContaining = new FilterMsgSummary(factory, 10, new MsgFilter("no orders", "ORDER", true, false), new ActionRemoveRow());
		// This filter inverts containment of "ORDER": the order message is rejected and the
		// invoice accepted.
		assertFalse(notContaining.matches(order));
		assertTrue(notContaining.matches(invoice));
	}
}
