package com.sonicsw.mf.mgmtapi.runtime;

/** Stand-in for the Sonic MQ management API: failure of a management proxy call. */
public class ProxyRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ProxyRuntimeException(String message) {
		super(message);
	}
}
