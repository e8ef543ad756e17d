/*
 * Shows the delivery mode cell by name: PERSISTENT or NON_PERSISTENT when the value matches a JMS
 * constant, and any other value as its plain text.
 */
package com.velbelix.opensphere.msg.jms.editors;

import javax.jms.DeliveryMode;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the delivery mode header by name.
 */
class DeliveryModeCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	protected void setValue(Object value) {
		// Comparing text lets an Integer value and a String value of the same number match alike,
		// and a null value is shown as "null".
		String v = String.valueOf(value);
		setText(v.equals(Integer.toString(DeliveryMode.PERSISTENT)) ? "PERSISTENT"
				: v.equals(Integer.toString(DeliveryMode.NON_PERSISTENT)) ? "NON_PERSISTENT" : v);
	}
}
