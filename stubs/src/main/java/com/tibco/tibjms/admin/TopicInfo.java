package com.tibco.tibjms.admin;

/** Stand-in for the TIBCO EMS administration API: a topic of the server. */
public class TopicInfo extends DestinationInfo {
	public TopicInfo(String name) {
		super(name);
	}
}
