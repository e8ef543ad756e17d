package com.velbelix.opensphere.msg.jms;

/**
 * The body of a JMS bytes message.
 */
public class BytesPayload {

	private final byte[] bytes;

	public BytesPayload(byte[] bytes) {
		// A null array becomes an empty one, so getBytes never returns null; a given array is kept
		// as it is.
		this.bytes = bytes == null ? new byte[0] : bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
