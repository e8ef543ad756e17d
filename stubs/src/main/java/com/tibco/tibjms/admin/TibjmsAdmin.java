package com.tibco.tibjms.admin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * Stand-in for the TIBCO EMS administration API (TibjmsAdmin), which no
 * public registry serves. It only checks that a server listens at the given
 * URL and, as no EMS server can be reached through it, then fails like a
 * connection to a server that does not answer.
 */
public class TibjmsAdmin {

	public TibjmsAdmin(String serverUrl, String userName, String password) throws IOException {
		URI uri = URI.create(serverUrl == null ? "" : serverUrl.split(",")[0].trim());
		String host = uri.getHost() == null ? "localhost" : uri.getHost();
		int port = uri.getPort() < 0 ? 7222 : uri.getPort();
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(host, port), 5000);
		}
		throw new IOException("Failed to connect to the EMS server at " + serverUrl + ": no EMS administration protocol");
	}

	public QueueInfo[] getQueues() {
		return new QueueInfo[0];
	}

	public TopicInfo[] getTopics() {
		return new TopicInfo[0];
	}

	public void close() {
	}
}
