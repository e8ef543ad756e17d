/*
 * Wraps a queue or topic info object so a chooser can show it and a list can sort it. toString
 * adds a "QUEUE:" or "TOPIC:" prefix only when showDestType is set, while compareTo compares bare
 * names. Any object that is not a QueueInfo is cast as a TopicInfo.
 */
package com.velbelix.opensphere.msg.jms.admin;

import com.tibco.tibjms.admin.QueueInfo;
import com.tibco.tibjms.admin.TopicInfo;

class DestInfoWrapper implements Comparable {
	Object destInfo;
	boolean showDestType;

	DestInfoWrapper(Object destInfo, boolean showDestType) {
		this.destInfo = destInfo;
		this.showDestType = showDestType;
	}

	public String toString() {
		if (destInfo instanceof QueueInfo) {
			return (showDestType ? "QUEUE:" : "") + ((QueueInfo) destInfo).getName();
		} else {
			return (showDestType ? "TOPIC:" : "") + ((TopicInfo) destInfo).getName();
		}
	}

	public String getDestinationName() {
		if (destInfo instanceof QueueInfo) {
			return ((QueueInfo) destInfo).getName();
		} else {
			return ((TopicInfo) destInfo).getName();
		}
	}

	@Override
	public int compareTo(Object o) {
		// Case-sensitive String order; a non-wrapper argument throws ClassCastException.
		return getDestinationName().compareTo(((DestInfoWrapper) o).getDestinationName());
	}
}
