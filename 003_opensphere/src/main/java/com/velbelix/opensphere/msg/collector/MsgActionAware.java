package com.velbelix.opensphere.msg.collector;

/**
 * A menu action on a whole summary: {@link #execute()} hands it the summary set by the menu.
 */
public abstract class MsgActionAware extends MsgMenuItem {

	private static final long serialVersionUID = 1L;

	protected MsgSummary summary;

	public MsgActionAware(String name, String shortDescription, String longDescription, char mnemonic, String icon) {
		super(name, shortDescription, longDescription, mnemonic, icon);
	}

	public void setSummary(MsgSummary summary) {
		this.summary = summary;
	}

	@Override
	public void execute() {
		// The summary, not the message, goes to execute(Object); it is null until the menu calls
		// setSummary.
		execute(summary);
	}
}
