package com.velbelix.opensphere;

import java.util.Set;

/**
 * Something whose execution depends on other named nodes.
 */
public interface Dependable {

	/**
	 * @return the names of the nodes this depends on, or null when there are none
	 */
	default Set<String> getDependencyNames() {
		// Callers must treat null as having no dependencies.
		return null;
	}
}
