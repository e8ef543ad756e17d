/*
 * Checks that RV message fields come back unchanged from their XML file form: each field is
 * written with getElement, parsed back into a field and turned into a TibrvMsgField again. The
 * cases cover a nested message, typed numeric arrays, a string array with a comma in an element, a
 * byte array, and a text-valued field that is given child fields.
 */
package com.velbelix.opensphere.msg.rv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgField;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;

/**
 * The file form of RV message fields.
 */
class RvMsgFieldTest {

	/**
	 * The arrays are added with explicit type codes, which the test later expects to read back
	 * unchanged.
	 */
	static RvMsg nestedAndArrays() throws Exception {
		TibrvMsg inner = new TibrvMsg();
		inner.add("qty", Integer.valueOf(3));
		// The second element holds a comma, so the file form must keep array elements apart by
		// more than a comma.
		inner.add("codes", new String[] { "x", "y, z" });
		TibrvMsg msg = new TibrvMsg();
		msg.add("nested", inner);
		msg.add("values", new int[] { 1, -2, 3 }, (short) 38);
		msg.add("weights", new double[] { 0.5, 2.25 }, (short) 45);
		return new RvMsg(msg, false);
	}

	@Test
	void nestedAndArrayFieldsSurviveTheFileForm() throws Exception {
		RvMsg rvMsg = nestedAndArrays();
		List<TibrvMsgField> read = new ArrayList<TibrvMsgField>();
		// Rebuilds each top-level field from the XML text alone; the indexes below assume the
		// children keep the order they were added in.
		for (int i = 0; i < rvMsg.getChildCount(); i++) {
			String xml = ((RvMsgField) rvMsg.getChildAt(i)).getElement().asXML();
			read.add(new RvMsgField(DocumentHelper.parseText(xml).getRootElement()).toTibrvMsgField());
		}

		TibrvMsg nested = (TibrvMsg) read.get(0).data;
		// The nested message is expected to come back with type 1 and its data as a TibrvMsg.
		assertEquals(1, read.get(0).type);
		assertEquals(3, nested.get("qty"));
		String[] codes = (String[]) nested.get("codes");
		// Two elements, with "y, z" intact, shows the comma did not split the element.
		assertEquals(2, codes.length);
		assertEquals("y, z", codes[1]);
		assertEquals("[1, -2, 3]", java.util.Arrays.toString((int[]) read.get(1).data));
		assertEquals(38, read.get(1).type);
		assertEquals("[0.5, 2.25]", java.util.Arrays.toString((double[]) read.get(2).data));
		// an i8array is kept as its numbers, not as opaque hex
		String i8 = new RvMsgField(new TibrvMsgField("small", new byte[] { 1, -2 }, (short) 34)).getElement().asXML();
		assertEquals("[1, -2]", java.util.Arrays.toString(
				(byte[]) new RvMsgField(DocumentHelper.parseText(i8).getRootElement()).toTibrvMsgField().data));
	}

	@Test
	void aTextKeptFieldTurnedIntoANestedMessageKeepsItsFields() throws Exception {
		// A string field with type 8 is switched to keep its value as text, then retyped to 1 and
		// given a child.
		RvMsgField field = new RvMsgField(new TibrvMsgField("order", "7", (short) 8));
		field.setTextValue(true);
		field.setType((short) 1); // as the field table's type column does
		field.add(new RvMsgField(new TibrvMsgField("qty", "3", (short) 8)));
		String xml = field.getElement().asXML();
		// The read-back field must still have the one child, named "qty", so the child is written
		// even though the field was text-kept.
		RvMsgField read = new RvMsgField(DocumentHelper.parseText(xml).getRootElement());
		assertEquals(1, read.getChildCount());
		assertEquals("qty", ((RvMsgField) read.getChildAt(0)).getName());
	}
}
