package com.velbelix.opensphere.msg.collector;

import com.velbelix.opensphere.msg.rv.RvMsgFactory;
import com.tibco.tibrv.TibrvMsg;

import java.util.Date;

/**
 * A summary of the Rendezvous system (advisory) messages: raw, every message; plain, the last message of each
 * host only.
 */
public class RvSystemSummary extends MsgSummary {

	private static final long serialVersionUID = 1L;

	private final boolean raw;

	public RvSystemSummary(String title, RvMsgFactory factory, boolean raw) {
		// System summaries hold at most 1000 entries.
		super(title, factory, 1000);
		this.raw = raw;
	}

	public boolean isRaw() {
		return raw;
	}

	/** Adds the message of the host; a plain summary replaces the host's previous message. */
	public synchronized void addMessage(TibrvMsg msg, String subject, String host) {
		if (!raw) {
			// Goes backwards, so removing entry i does not shift the entries still to check.
			for (int i = getEntryCount() - 1; i >= 0; i--) {
				MsgEvent e = getEntry(i);
				// A null host never replaces anything; each such message is kept.
				if (host != null && host.equals(e.detail)) {
					synchronized (entries) {
						entries.remove(i);
					}
					// The table is told after the entries lock is released, once for each removed
					// row.
					fireTableRowsDeleted(i, i);
				}
			}
		}
		// The entry is stamped with the time it is added, not a time taken from the message.
		addDatedMessage(new Date(), msg, subject, host);
	}
}
