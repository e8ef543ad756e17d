/*
 * Stand-in for TIBCO Rendezvous (com.tibco.tibrv), which no registry serves: a small working replacement
 * with only the members the program calls, written from its callers.
 */
package com.tibco.tibrv;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The message bus of one service: delivers each sent message to the listeners whose subject matches its send
 * subject, in this program and, through the relay of the daemon port, in the other programs of this machine.
 * The first program to use a daemon port opens the relay at 127.0.0.1:port, later ones connect to it. The
 * relay is left out when the system property "tibrv.relay" is "false".
 */
final class TibrvBus {

	private static final Map<String, TibrvBus> buses = new HashMap<String, TibrvBus>();
	private static final Map<Integer, Relay> relays = new HashMap<Integer, Relay>();

	private final String service;
	private final int port;
	private final List<TibrvListener> listeners = new CopyOnWriteArrayList<TibrvListener>();

	private TibrvBus(String service, int port) {
		this.service = service;
		this.port = port;
	}

	static String serviceKey(String service) {
		return service == null || service.trim().isEmpty() ? "7500" : service.trim();
	}

	static int daemonPort(String daemon) {
		if (daemon != null) {
			String d = daemon.trim();
			int i = d.lastIndexOf(':');
			try {
				return Integer.parseInt(i < 0 ? d : d.substring(i + 1));
			} catch (NumberFormatException e) {
				// no port given: the default one
			}
		}
		return 7500;
	}

	static synchronized TibrvBus get(String service, int port) {
		String key = serviceKey(service) + "@" + port;
		TibrvBus bus = buses.get(key);
		if (bus == null) {
			bus = new TibrvBus(serviceKey(service), port);
			buses.put(key, bus);
		}
		relay(port);
		return bus;
	}

	private static synchronized Relay relay(int port) {
		if (!"false".equals(System.getProperty("tibrv.relay"))) {
			Relay relay = relays.get(port);
			if (relay == null || relay.closed) {
				relay = new Relay(port);
				relays.put(port, relay);
			}
			return relay;
		}
		return null;
	}

	void addListener(TibrvListener listener) {
		listeners.add(listener);
	}

	void removeListener(TibrvListener listener) {
		listeners.remove(listener);
	}

	void publish(TibrvMsg msg) throws TibrvException {
		byte[] bytes = msg.getAsBytes();
		deliver(bytes);
		Relay relay = relay(port);
		if (relay != null) {
			relay.forward(service, bytes, null);
		}
	}

	private void deliver(byte[] bytes) throws TibrvException {
		TibrvMsg copy = null;
		for (TibrvListener listener : listeners) {
			if (copy == null) {
				copy = new TibrvMsg(bytes);
				if (copy.getSendSubject() == null) {
					return;
				}
			}
			if (matches(listener.getSubject(), copy.getSendSubject())) {
				listener.deliver(copy);
			}
		}
	}

	private static void deliverFromRelay(int port, String service, byte[] bytes) {
		TibrvBus bus;
		synchronized (TibrvBus.class) {
			bus = buses.get(service + "@" + port);
		}
		if (bus != null) {
			try {
				bus.deliver(bytes);
			} catch (TibrvException e) {
				// a malformed frame is dropped
			}
		}
	}

	/** Whether the subject is well formed: non-empty elements separated by dots, wildcards if allowed. */
	static boolean isValidSubject(String subject, boolean wildcards) {
		if (subject == null || subject.isEmpty() || subject.length() > 255) {
			return false;
		}
		String[] elements = subject.split("\\.", -1);
		for (int i = 0; i < elements.length; i++) {
			String e = elements[i];
			if (e.isEmpty()) {
				return false;
			}
			if (e.equals("*") || (e.equals(">") && i == elements.length - 1)) {
				if (!wildcards) {
					return false;
				}
			} else if (wildcards && (e.contains("*") || e.contains(">"))) {
				return false;
			}
		}
		return true;
	}

	/** Whether the subject matches the pattern: '*' stands for one element, a last '>' for one or more. */
	static boolean matches(String pattern, String subject) {
		String[] p = pattern.split("\\.", -1);
		String[] s = subject.split("\\.", -1);
		for (int i = 0; i < p.length; i++) {
			if (p[i].equals(">") && i == p.length - 1) {
				return s.length > i;
			}
			if (i >= s.length || !(p[i].equals("*") || p[i].equals(s[i]))) {
				return false;
			}
		}
		return p.length == s.length;
	}

	/** The loopback relay of one daemon port: the hub in the first program, a connection to it in the others. */
	private static final class Relay {
		final int port;
		ServerSocket server;
		final List<DataOutputStream> peers = new CopyOnWriteArrayList<DataOutputStream>();
		volatile boolean closed;

		Relay(int port) {
			this.port = port;
			InetAddress loopback = InetAddress.getLoopbackAddress();
			try {
				server = new ServerSocket();
				// Binding to loopback keeps messages on this machine, unlike Rendezvous, whose
				// daemon carries them across the network.
				server.bind(new InetSocketAddress(loopback, port));
				Thread t = new Thread(this::accept, "TibrvRelay-hub-" + port);
				t.setDaemon(true);
				t.start();
			} catch (IOException bound) {
				closeQuietly(server);
				server = null;
				try {
					Socket socket = new Socket();
					socket.connect(new InetSocketAddress(loopback, port), 2000);
					attach(socket);
				} catch (IOException e) {
					closed = true;
				}
			}
		}

		private void accept() {
			while (!closed) {
				try {
					attach(server.accept());
				} catch (IOException e) {
					break;
				}
			}
		}

		private synchronized void attach(Socket socket) throws IOException {
			socket.setTcpNoDelay(true);
			final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			peers.add(out);
			Thread t = new Thread(() -> read(in, out), "TibrvRelay-" + port);
			t.setDaemon(true);
			t.start();
		}

		private void read(DataInputStream in, DataOutputStream from) {
			try {
				while (!closed) {
					String service = in.readUTF();
					byte[] bytes = new byte[in.readInt()];
					in.readFully(bytes);
					deliverFromRelay(port, service, bytes);
					if (server != null) {
						forward(service, bytes, from);
					}
				}
			} catch (IOException e) {
				peers.remove(from);
				if (server == null) {
					closed = true; // the hub went away; the next use opens a new relay
				}
			}
		}

		void forward(String service, byte[] bytes, DataOutputStream except) {
			for (DataOutputStream out : peers) {
				if (out == except) {
					continue;
				}
				try {
					synchronized (out) {
						out.writeUTF(service);
						out.writeInt(bytes.length);
						out.write(bytes);
						out.flush();
					}
				} catch (IOException e) {
					peers.remove(out);
				}
			}
		}

		private static void closeQuietly(java.io.Closeable c) {
			try {
				if (c != null) {
					c.close();
				}
			} catch (IOException e) {
				// closing anyway
			}
		}
	}
}
