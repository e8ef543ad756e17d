/*
 * Makes deep copies by serializing an object into an in-memory byte array and reading it back, so
 * every object it reaches must be serializable.
 */
package com.velbelix.opensphere.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Deep copies of serializable objects.
 */
public final class CloneUtil {

	private CloneUtil() {
	}

	@SuppressWarnings("unchecked")
	public static <T extends Serializable> T deepClone(T object) {
		if (object == null)
			return null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			// Closing flushes the object stream so the byte array holds the whole graph before it
			// is read back.
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			return (T) in.readObject();
		} catch (IOException e) {
			// A non-serializable object in the graph shows up here as an IOException, rethrown
			// unchecked.
			throw new IllegalStateException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
