/*
 * Stand-in for TIBCO Rendezvous (com.tibco.tibrv), which no registry serves: a small working replacement
 * with only the members the program calls, written from its callers. Certified delivery is a pass-through:
 * messages go out on the daemon transport it wraps.
 */
package com.tibco.tibrv;

/** A certified messaging transport over a daemon transport, with its name and ledger settings. */
public class TibrvCmTransport extends TibrvTransport {

	private final TibrvRvdTransport transport;
	private final String name;
	private final boolean requestOld;
	private final String ledgerName;
	private final boolean syncLedger;

	public TibrvCmTransport(TibrvRvdTransport transport, String name, boolean requestOld, String ledgerName,
			boolean syncLedger) throws TibrvException {
		if (transport == null) {
			throw new TibrvException("transport is null");
		}
		// The ledger settings are only stored and no ledger is kept, unlike Rendezvous certified
		// delivery.
		this.transport = transport;
		this.name = name;
		this.requestOld = requestOld;
		this.ledgerName = ledgerName;
		this.syncLedger = syncLedger;
	}

	@Override
	TibrvBus getBus() {
		return transport.getBus();
	}

	public String getName() {
		return name;
	}

	public boolean getRequestOld() {
		return requestOld;
	}

	public String getLedgerName() {
		return ledgerName;
	}

	public boolean getSyncLedger() {
		return syncLedger;
	}
}
