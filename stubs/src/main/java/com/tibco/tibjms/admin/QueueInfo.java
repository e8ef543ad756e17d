package com.tibco.tibjms.admin;

/** Stand-in for the TIBCO EMS administration API: a queue of the server. */
public class QueueInfo extends DestinationInfo {
	public QueueInfo(String name) {
		super(name);
	}
}
