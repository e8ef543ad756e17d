package com.sonicsw.mq.common.runtime;

/** Stand-in for the Sonic MQ management API: data of a broker queue. */
public interface IQueueData {
	String getQueueName();
}
