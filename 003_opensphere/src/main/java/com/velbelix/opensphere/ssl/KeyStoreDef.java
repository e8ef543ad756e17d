/*
 * Reads and writes named key stores in RuntimeEnv as numbered property triples (name, url,
 * password) under security.keystore.
 */
package com.velbelix.opensphere.ssl;

import com.velbelix.opensphere.RuntimeEnv;

import java.util.ArrayList;
import java.util.List;

/**
 * A named key store of the security settings: its URL and password, kept in tool.properties.
 */
public class KeyStoreDef {

	static final String PREFIX = "security.keystore.";

	private final String name;
	private final String url;
	private final String password;

	public KeyStoreDef(String name, String url, String password) {
		this.name = name;
		this.url = url;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public String getURL() {
		return url;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * @return the named key stores of the settings
	 */
	public static List<KeyStoreDef> getAll() {
		RuntimeEnv env = RuntimeEnv.getInstance();
		List<KeyStoreDef> list = new ArrayList<KeyStoreDef>();
		// Entries are read from index 0 up to the first missing name, so a gap ends the list: with
		// names at 0, 1 and 3, only two stores are returned.
		for (int i = 0; env.getProperty(PREFIX + i + ".name") != null; i++)
			list.add(new KeyStoreDef(env.getProperty(PREFIX + i + ".name"), env.getProperty(PREFIX + i + ".url"),
					env.getProperty(PREFIX + i + ".password")));
		return list;
	}

	public static KeyStoreDef find(String name) {
		// Rereads the settings on every call and returns the first store with that name, or null.
		for (KeyStoreDef def : getAll())
			if (def.getName().equals(name))
				return def;
		return null;
	}

	/**
	 * Replaces the named key stores of the settings (written with the settings).
	 */
	public static void setAll(List<KeyStoreDef> defs) {
		RuntimeEnv env = RuntimeEnv.getInstance();
		// Existing entries are set to null first, so when three stores are replaced by two, the
		// old entry 2 does not linger after the new ones.
		for (int i = 0; env.getProperty(PREFIX + i + ".name") != null; i++) {
			env.setProperty(PREFIX + i + ".name", null);
			env.setProperty(PREFIX + i + ".url", null);
			env.setProperty(PREFIX + i + ".password", null);
		}
		// The new list is numbered from 0 in its own order.
		for (int i = 0; i < defs.size(); i++) {
			env.setProperty(PREFIX + i + ".name", defs.get(i).getName());
			env.setProperty(PREFIX + i + ".url", defs.get(i).getURL());
			env.setProperty(PREFIX + i + ".password", defs.get(i).getPassword());
		}
	}
}
