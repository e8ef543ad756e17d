package com.velbelix.opensphere.msg.collector;

/**
 * A message source with a summary node and menu entries.
 */
public interface MsgSource
{
	/** Get the summary node for this source (if applicable). */
	com.velbelix.opensphere.msg.MsgSource getSummary();

	/** Get the menu entries to display against this source in the tree. */
	MsgMenuItem[] getEntries();
}
