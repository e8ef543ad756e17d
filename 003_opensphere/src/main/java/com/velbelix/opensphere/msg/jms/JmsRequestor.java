package com.velbelix.opensphere.msg.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.Topic;

/**
 * Helper class for doing JMS request reply using a temporary destination
 */
public class JmsRequestor
{
	private Session session;
	private Destination temporaryDestination;
	private MessageProducer producer;
	private MessageConsumer consumer;
	private long replyTimeout = 20000;

	public JmsRequestor(Session aclSession, Destination destination) throws JMSException
	{
		this.session = aclSession;
		this.temporaryDestination = createTemporaryDestination(aclSession, destination);
		this.producer = aclSession.createProducer(destination);
		this.consumer = aclSession.createConsumer(temporaryDestination);
	}

	/**
	 * Sets the delivery mode of the messages sent via this requestor.
	 * 
	 * @param deliveryMode
	 *            the JMS delivery mode
	 */
	public void setDeliveryMode(int deliveryMode) throws JMSException
	{
		producer.setDeliveryMode(deliveryMode);
	}

	/**
	 * Sets the priority of the messages sent via this requestor.
	 * 
	 * @param priority
	 *            the JMS priority
	 */
	public void setPriority(int priority) throws JMSException
	{
		producer.setPriority(priority);
	}

	/**
	 * Sets the lifetime (in milliseconds) of the messages sent via this requestor.
	 * 
	 * @param timeToLive
	 *            lifetime of message in milliseconds
	 */
	public void setTimeToLive(long timeToLive) throws JMSException
	{
		producer.setTimeToLive(timeToLive);
	}

	/**
	 * Sends a message and waits for the reply
	 * 
	 * @param message
	 *            the message to send
	 * @return the reply message
	 * @throws JMSException
	 *             if a problem occurs
	 */
	public Message request(Message message) throws JMSException
	{
		message.setJMSReplyTo(temporaryDestination);

		producer.send(message);
		long timeout = getReplyTimeout();
		if (timeout > 0)
		{
			try
			{
				return consumer.receive(timeout);
			}
			catch (JMSException ex)
			{
				throw ex;
			}
		}
		else
		{
			return consumer.receive();
		}
	}

	/**
	 * Sends a message and waits for the reply at most the given time
	 * 
	 * @param message
	 *            the message to send
	 * @return the reply message
	 * @throws JMSException
	 *             if a problem occurs
	 */
	public Message requestWithTimeout(Message message, long timeoutInterrval) throws JMSException
	{
		message.setJMSReplyTo(temporaryDestination);

		producer.send(message);

		return consumer.receive(timeoutInterrval);

	}

	/**
	 * closes session and deletes the temporary destination
	 * 
	 */
	public void close() throws JMSException
	{
		try
		{
			session.close();
			if (temporaryDestination instanceof TemporaryQueue)
			{
				((TemporaryQueue) temporaryDestination).delete();
			}
			else if (temporaryDestination instanceof TemporaryTopic)
			{
				((TemporaryTopic) temporaryDestination).delete();
			}
		}
		catch (JMSException ex)
		{
			throw ex;
		}
	}

	public long getReplyTimeout()
	{
		return replyTimeout;
	}

	public void setReplyTimeout(long replyTimeout)
	{
		this.replyTimeout = replyTimeout;
	}

	/**
	 * Creates the temporary reply destination: a temporary topic for topics, otherwise a temporary queue
	 */
	protected Destination createTemporaryDestination(Session session, Destination destination) throws JMSException
	{
		try
		{
			if (destination instanceof Topic)
				return session.createTemporaryTopic();
		}
		catch (JMSException ex)
		{
			throw ex;
		}
		return session.createTemporaryQueue();
	}
}
