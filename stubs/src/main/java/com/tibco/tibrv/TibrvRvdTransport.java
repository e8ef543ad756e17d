/*
 * Stand-in for TIBCO Rendezvous (com.tibco.tibrv), which no registry serves: a small working replacement
 * with only the members the program calls, written from its callers.
 */
package com.tibco.tibrv;

/**
 * A transport of a service. Transports of the same service in this program share one bus; programs on this
 * machine are joined through a loopback relay at the daemon's port (the last number of "tcp:[host:]port",
 * 7500 when not given; the host is not used, the relay is always at 127.0.0.1).
 */
public class TibrvRvdTransport extends TibrvTransport {

	private final String service;
	private final String network;
	private final String daemon;
	private final TibrvBus bus;

	public TibrvRvdTransport() throws TibrvException {
		this(null, null, null);
	}

	public TibrvRvdTransport(String service, String network, String daemon) throws TibrvException {
		if (!Tibrv.isValid()) {
			throw new TibrvException("Tibrv not open");
		}
		this.service = service;
		this.network = network;
		this.daemon = daemon;
		// Rendezvous connects to an rvd daemon here; this stub joins a bus shared by transports of
		// the same service.
		this.bus = TibrvBus.get(service, TibrvBus.daemonPort(daemon));
	}

	@Override
	TibrvBus getBus() {
		return bus;
	}

	public String getService() {
		return service;
	}

	public String getNetwork() {
		return network;
	}

	public String getDaemon() {
		return daemon;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TibrvRvdTransport)) {
			return false;
		}
		TibrvRvdTransport t = (TibrvRvdTransport) o;
		return same(service, t.service) && same(network, t.network) && same(daemon, t.daemon);
	}

	private static boolean same(String a, String b) {
		return a == null || a.isEmpty() ? b == null || b.isEmpty() : a.equals(b);
	}

	@Override
	public int hashCode() {
		return (service == null ? "" : service).hashCode();
	}

	@Override
	public String toString() {
		return "TibrvRvdTransport[service=" + (service == null ? "" : service) + ", network="
				+ (network == null ? "" : network) + ", daemon=" + (daemon == null ? "" : daemon) + "]";
	}
}
