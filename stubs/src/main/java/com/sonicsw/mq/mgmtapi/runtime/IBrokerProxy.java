package com.sonicsw.mq.mgmtapi.runtime;

import com.sonicsw.mq.common.runtime.IQueueData;

import java.util.ArrayList;

/** Stand-in for the Sonic MQ management API: management proxy of a broker. */
public interface IBrokerProxy {
	ArrayList<IQueueData> getQueues(String queueNamePattern);
}
