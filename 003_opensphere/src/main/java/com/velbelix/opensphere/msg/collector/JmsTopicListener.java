package com.velbelix.opensphere.msg.collector;

import com.velbelix.opensphere.msg.jms.JMSProvider;
import com.velbelix.opensphere.msg.jms.PropertyList;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.control.action.JLFAbstractAction;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

import javax.jms.Destination;
import javax.jms.Queue;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

public class JmsTopicListener extends JMSMsgListener implements javax.jms.MessageListener
{
	/** Get the logger for this class */
	private static java.util.logging.Logger logger = java.util.logging.Logger.getLogger(JmsTopicListener.class.getName());

	public static final String  label = decode("");

	protected TopicConnectionFactory                    connectionFactory;
	protected java.util.List<javax.jms.TopicSubscriber> subscribers;
	/** The main/non-filtering message summary */
	protected MsgSummary                                summary;
	/** An extra message summary */
	protected MsgSummary                                extraSummary;

	private boolean durable;



	/** Decodes an XOR-encoded string literal */
	private static String decode(String encoded)
	{
	  char[] chars = encoded.toCharArray();
	  for(int index = 0; index < chars.length; index++)
	  {
	    int key;
	    switch(index % 5)
	    {
	      case 0:
	        key = 25;
	        break;
	      case 1:
	        key = 38;
	        break;
	      case 2:
	        key = 118;
	        break;
	      case 3:
	        key = 18;
	        break;
	      default:
	        key = 47;
	        break;
	    }
	    chars[index] = (char)(chars[index] ^ key);
	  }
	  return new String(chars).intern();
	}



	/** Create a new JMS publish/subscriber context */
	public JmsTopicListener(JMSProvider provider)
	{
	  super(provider, decode(""));
	}



	/** Create a new JMS publish/subscriber context */
	protected JmsTopicListener(JMSProvider provider, String type)
	{
	  super(provider, type);
	  this.durable = type.equals(decode(""));
	}



	/** Create a new JMS publish/subscriber context */
	public JmsTopicListener(JMSProvider provider, PropertyList properties)
	{
	  super(provider, decode(""), properties);
	}



	/** Attach this context to a detector */
	@Override
	public void attach(JMsgDetector detector)
	{
	  super.attach(detector);

	  // Create one message summary if one does not yet exist
	  if(this.summary == null)
	  {
	    this.summary = new MsgSummary(decode(""), this.context, detector.summaryModel);
	    this.summary.setDetector(detector);
	    this.summaries.add(this.summary);
	  }
	}



	/** Get actions applicable to this channel */
	@Override
	public JLFAbstractAction[] getActions()
	{
	  return super.getActions();
	}



	/** Get entries in the message summary for this channel */
	@Override
	public MsgMenuItem[] getEntries()
	{
	  return super.getEntries();
	}



	/** Get a common name for this channel */
	@Override
	public String getTypeName()
	{
	  return decode("");
	}



	/** Activate this channel by activating the JMS connection */
	@Override
	public boolean activate()
	{
	  if(super.activate())
	  {
	    this.summaries.add(0, this.summary);
	    if(this.extraSummary != null)
	      this.summaries.add(1, this.extraSummary);

	    this.msgDetector.selectSummary(0);
	    this.msgDetector.setPaused(false);
	    return true;
	  }

	  return false;
	}



	/** Connect this context */
	@Override
	public void run()
	{
	  try
	  {
	    // Disable the connection panel and 'Start' button
	    this.connectionPanel.setEnabled(false);
	    this.busyFlag.setIdle(false);
	    this.msgDetector.startButton.setEnabled(false);

	    // Get the JMS provider
	    JMSProvider provider = this.connectionPanel.getSettings().getProvider();

	    // Connect to the JMS provider
	    boolean name = this.connectionPanel.getSettings().useJndi();
	    this.connectionFactory = (TopicConnectionFactory)(name ?
	                                                      provider.lookupConnectionFactory(this.connectionPanel.getSettings().getConfiguration()) :
	                                                      provider.createTopicConnectionFactory(this.connectionPanel.getSettings().getConfiguration()));

	    // Start a connection
	    this.subscribers = null;
	    this.connection = this.connectionFactory.createTopicConnection();

	    // Create a client ID from the current time
	    String cogwheelID = new SimpleDateFormat(decode("")).format(new java.util.Date());
	    connection.setClientID(decode("") + cogwheelID);

	    // Determine the acknowledgement mode
	    int ackMode = getAcknowledgeMode(provider);

	    // Create a session
	    this.session = ((TopicConnection)this.connection).createTopicSession(false, ackMode);
	    this.context.setSession(this.session);

	    // Subscribe to receive messages from the specified destinations
	    this.subscribers = new java.util.Vector();

	    String[] topicNames = this.msgDetector.subjectField.getText().split("");
	    for(int t = 0; t < topicNames.length; t++)
	    {
	      // Get subject name and make sure it's valid
	      String topicName = topicNames[t].trim();
	      if(this.durable)
	      {
	        if(!topicName.startsWith(decode("")))
	          throw new Exception(decode(""));
	      }
	      logger.info(decode("") + topicName);

	      // Create a topic
	      Topic topic = null;
	      try
	      {
	        if(name)
	          topic = (Topic)provider.lookupDestination(this.connectionPanel.getSettings().getConfiguration(), topicName);
	      }
	      catch(Exception ex)
	      {
	        logger.log(java.util.logging.Level.WARNING,
	                   decode("")+topicName+decode("")+decode(""), ex);
	      }
	      if(topic == null)
	        topic = this.session.createTopic(topicName);

	      // Create a subscription
	      TopicSubscriber subscriber;
	      if(this.messageSelector == null || this.messageSelector.equals(""))
	      {
		TopicSession topicSession = (TopicSession)this.session;
	        subscriber = topicSession.createSubscriber(topic);
	      }
	      else
	      {
                TopicSession topicSession = (TopicSession)this.session;
	        subscriber = topicSession.createSubscriber(topic, this.messageSelector, true);
	      }
	      this.subscribers.add(subscriber);
	      subscriber.setMessageListener(this);
	    }

	    // Start listening
	    this.connection.start();
	    msgDetector.stopRequested = false;
	    msgDetector.stopButton.setEnabled(true);
	    onConnected();
	  }
	  catch(Throwable ex)
	  {
	    stop();
	    this.msgDetector.setListening(false);
	    JOptionDialog.showException(this.msgDetector, decode(""), ex);
	  }
	}



	/** Get the correct acknowledgement level */
	private static int getAcknowledgeMode(JMSProvider provider)
	{
	  int ackMode = 1;
	  if(provider.usesCustomAcknowledgeMode())
	  {
	    try
	    {
	      Class jmsFactoryClass = provider.getClass().getClassLoader().loadClass(decode(""));
	      Field implicitField = jmsFactoryClass.getDeclaredField(decode(""));
	      ackMode = implicitField.getInt(null);
	    }
	    catch(Exception jmsFactoryCause)
	    {
	      logger.log(java.util.logging.Level.WARNING, decode(""), jmsFactoryCause);
	      ackMode = 1;
	    }
	  }
	  else
	    ackMode = 1;
	  return ackMode;
	}



	/** Display the message in the table */
	@Override
	public void dispatchMessage(MsgEvent msgEvent)
	{
	  // Add the message to the summary list
	  for(MsgSummary summary : this.summaries)
	  {
	    if(summary instanceof FilterMsgSummary)
	    {
	      if(((FilterMsgSummary)summary).matches((javax.jms.Message)msgEvent.source))
	        summary.addEntry(msgEvent);
	    }
	  }

	  // Add the message to the master summary
	  this.summary.addEntry(msgEvent);

	  // Add the message to the display (if possible)
	  this.msgDetector.messageReceived(msgEvent.timestamp, msgEvent.source, msgEvent.type, msgEvent.detail);
	}



	/** Handles a notification from the JMS provider */
	public void onMessage(javax.jms.Message message)
	{
	  try
	  {
	    Topic destination = (Topic)message.getJMSDestination();
	    String destinationName = destination.getTopicName();

	    // Get the reply to
	    String replyToName = null;
	    Destination replyTo = message.getJMSReplyTo();
	    if(replyTo != null)
	    {
	      if(replyTo instanceof Topic)
	        replyToName = ((Topic)replyTo).getTopicName();
	      else
	        replyToName = ((Queue)replyTo).getQueueName();
	    }

	    java.util.Date timestamp = new java.util.Date();
	    for(MsgSummary summary : this.summaries)
	    {
	      if(summary instanceof FilterMsgSummary)
	      {
	        if(((FilterMsgSummary)summary).matches(message))
	          summary.addDatedMessage(timestamp, message, destinationName, replyToName);
	      }
	    }
	    this.summary.addDatedMessage(timestamp, message, destinationName, replyToName);

	    // Add the message to the display (if possible)
	    this.msgDetector.messageReceived(timestamp, message, destinationName, replyToName);
	  }
	  catch(javax.jms.JMSException jmsMessageCause)
	  {
	    JOptionDialog.showException(decode(""), jmsMessageCause);
	  }
	}



	/** Disconnect the listener from the JMS server */
	@Override
	public void stop()
	{
	  this.connectionPanel.setEnabled(true);
	  this.busyFlag.setIdle(true);
	  this.msgDetector.startButton.setEnabled(true);

	  this.connectionFactory = null;

	  if(this.subscribers != null)
	  {
	    for(TopicSubscriber subscriber : this.subscribers)
	    {
	      try
	      {
	        subscriber.close();
	      }
	      catch(javax.jms.JMSException jmsSubscribeCause)
	      {
	        logger.log(java.util.logging.Level.WARNING, decode(""), jmsSubscribeCause);
	      }
	    }
	  }
	  this.subscribers = null;

	  super.stop();
	}



	/** Refresh the summary nodes within this context */
	@Override
	public void refresh()
	{
	  super.refresh();
	}



	/** Get a summary of the connection data */
	@Override
	public String getDisplayName()
	{
	  JMSProvider provider = this.connectionPanel.getSettings().getProvider();
	  return provider.getName() + decode("") + this.connectionPanel.getSettings().getName();
	}



	/** Returns the name displayed on the tree */
	@Override
	public String toString()
	{
	  return decode("");
	}
}
