package com.velbelix.opensphere.msg.collector;

import java.util.EventObject;

/**
 * Tells the listeners of a summary that its entries changed.
 */
public class SummaryRefresh extends EventObject {

	private static final long serialVersionUID = 1L;

	public SummaryRefresh(MsgSummary summary) {
		super(summary);
	}

	public MsgSummary getSummary() {
		// The cast holds, as the constructor only takes a MsgSummary as source.
		return (MsgSummary) getSource();
	}
}
