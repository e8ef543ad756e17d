package com.velbelix.opensphere.msg.collector;

import java.util.Date;

import javax.swing.ImageIcon;

import com.velbelix.opensphere.IconLoader;

/** a single message event */
public class MsgEvent implements Comparable<MsgEvent>
{
	/** the timestamp of the message event */
	public Date timestamp;

	/** the message source */
	public Object source;

	/** the summary field text */
	public String type;

	/** the detail field text */
	public String detail;

	/** the icon for this message event */
	public ImageIcon icon;

	public static final String iconBase = decode("");

	public static final String iconKey = decode("");

	/** the info icon */
	public static ImageIcon infoIcon = IconLoader.getIcon(decode(""));

	/** the warning icon */
	public static ImageIcon warnIcon = IconLoader.getIcon(decode(""));

	/** the error icon */
	public static ImageIcon errorIcon = IconLoader.getIcon(decode(""));

	/** the fatal icon */
	public static ImageIcon fatalIcon = IconLoader.getIcon(decode(""));
	/** icons of the events of the JMS steps: message sent, received, seen on a queue */
	public static ImageIcon SENT = infoIcon, RECEIVED = infoIcon, QUEUE_BROWSED = infoIcon;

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
	        key = 112;
	        break;
	      case 1:
	        key = 117;
	        break;
	      case 2:
	        key = 50;
	        break;
	      case 3:
	        key = 73;
	        break;
	      default:
	        key = 112;
	        break;
	    }
	    chars[index] = (char)(chars[index] ^ key);
	  }
	  return new String(chars).intern();
	}

	/** Create a message entry */
	public MsgEvent(Object source, String type, String detail)
	{
	  this(new Date(), source, type, detail);
	}

	/** Create a message entry */
	public MsgEvent(Object source, String type, String detail, ImageIcon icon)
	{
	  this(new Date(), source, type, detail, icon);
	}

	/** Create a message entry */
	public MsgEvent(Date timestamp, Object source, String type, String detail)
	{
	  this(timestamp, source, type, detail, null);
	}

	/** Create a message entry */
	public MsgEvent(Date timestamp, Object source, String type, String detail, ImageIcon icon)
	{
	  this.timestamp = timestamp;
	  this.source = source;
	  this.type = type;
	  this.detail = detail;
	  this.icon = icon;
	}

	/** Compare two message events */
	@Override
	public int compareTo(MsgEvent msgEvent)
	{
	  return this.timestamp.compareTo(msgEvent.timestamp);
	}
}
