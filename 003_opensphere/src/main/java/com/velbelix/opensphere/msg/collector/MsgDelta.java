package com.velbelix.opensphere.msg.collector;

import com.tibco.tibrv.TibrvMsg;

/**
 * Deltas hold the difference between two Rendezvous messages.
 */
class MsgDelta
{
	/** The end message in the sequence */
	TibrvMsg endMsg;
	/** The start message in the sequence */
	TibrvMsg startMsg;
	/** The elapsed time between the two messages */
	double spanMillis;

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
	        key = 53;
	        break;
	      case 1:
	        key = 70;
	        break;
	      case 2:
	        key = 78;
	        break;
	      case 3:
	        key = 69;
	        break;
	      default:
	        key = 105;
	        break;
	    }
	    chars[index] = (char)(chars[index] ^ key);
	  }
	  return new String(chars).intern();
	}

	/**
	 * Create a new delta.
	 * 
	 * @param endMsg the end message
	 * @param startMsg the start message
	 */
	MsgDelta(TibrvMsg endMsg, TibrvMsg startMsg)
	  throws com.tibco.tibrv.TibrvException
	{
	  this.endMsg = endMsg;
	  this.startMsg = startMsg;

	  // Get the date fields
	  java.util.Date endDate = (java.util.Date)endMsg.get(decode(""));
	  java.util.Date startDate = (java.util.Date)startMsg.get(decode(""));

	  // Compute the elapsed time
	  this.spanMillis = endDate.getTime() - startDate.getTime();
	}

	/**
	 * Computes the rate using a named field.
	 * 
	 * @param fieldName the numeric field name for a rate
	 */
	long computeRate(String fieldName)
	  throws IllegalArgumentException, com.tibco.tibrv.TibrvException
	{
	  // Get the field values
	  Long endOctets = (Long)endMsg.get(fieldName);
	  Long startOctets = (Long)startMsg.get(fieldName);

	  // Make sure the field is present in both messages
	  if(endOctets == null || startOctets == null)
	    throw new IllegalArgumentException(decode("")+fieldName+decode(""));

	  // Compute the rate (per minute)
	  long octets = endOctets.longValue() - startOctets.longValue();
	  return spanMillis == 0 ? octets : Math.round(octets / spanMillis * 60000);
	}
}
