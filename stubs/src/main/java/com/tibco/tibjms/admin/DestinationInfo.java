package com.tibco.tibjms.admin;

/** Stand-in for the TIBCO EMS administration API: a destination of the server. */
public class DestinationInfo {
	private final String name;

	protected DestinationInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
