package com.velbelix.opensphere.msg.rv.custom;

/**
 * Setting of the search in RV messages: whether every message is taken as a match (the search then only
 * selects). Off unless the system property "opensphere.rv.searchMatchesAll" is "true".
 */
public final class CustomSearch {

	private CustomSearch() {
	}

	public static boolean matchesAll() {
		// Read on every call, so changing the property at run time takes effect. The text "true"
		// in any case turns it on.
		return Boolean.getBoolean("opensphere.rv.searchMatchesAll");
	}
}
