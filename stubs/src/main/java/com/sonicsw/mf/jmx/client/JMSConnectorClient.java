package com.sonicsw.mf.jmx.client;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * Stand-in for the Sonic MQ management API (JMSConnectorClient), which no
 * public registry serves. connect checks that a broker listens at the first
 * connection URL and then fails like a connection to a broker that does not
 * answer, as no Sonic broker can be reached through it.
 */
public class JMSConnectorClient {

	public void connect(JMSConnectorAddress address, long timeout) throws IOException {
		Object urls = address.getEnvironment().get("ConnectionURLs");
		String url = urls == null ? "" : urls.toString().split(",")[0].trim();
		URI uri = URI.create(url);
		String host = uri.getHost() == null ? "localhost" : uri.getHost();
		int port = uri.getPort() < 0 ? 2506 : uri.getPort();
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(host, port), (int) Math.min(timeout, Integer.MAX_VALUE));
		}
		throw new IOException("Failed to connect to the Sonic management broker at " + url + ": no management protocol");
	}

	public void disconnect() {
	}
}
