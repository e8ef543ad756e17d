package com.velbelix.opensphere.msg.jms;

public class MessageException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public MessageException()
	{
		super();
	}

	/**
	 * Constructs a message exception with a specified detail message.
	 * 
	 * @param message
	 *            A message describing the exception.
	 */
	public MessageException(String message)
	{
		this.message = message;
	}

	/**
	 * Returns the detail message of this message exception.
	 * <p>
	 * 
	 * @return The detail message, may be null.
	 */
	public String getDetail()
	{
		return message;
	}

	/**
	 * Returns the detail message string of this message exception.
	 * <p>
	 * 
	 * @return The detail message string of this message exception instance.
	 */
	@Override
	public String getMessage()
	{
		try
		{
			if (message == null)
			{
				return messageParts[0];
			}
			else
			{
				return messageParts[1] + message + messageParts[2];
			}
		}
		catch (MessageException ex)
		{
			throw ex;
		}
	}

	private String message;
	private static final String[] messageParts;
	static
	{
		String[] mParts = new String[3];
		mParts[0] = decode("");
		mParts[1] = decode("");
		mParts[2] = decode("");
		messageParts = mParts;
	}

	/**
	 * Decodes a string constant by XOR with a repeating five-value key.
	 */
	private static String decode(String str)
	{
		char[] chars = str.toCharArray();
		for (int count = 0; count < chars.length; count++)
		{
			int key;
			switch (count % 5)
			{
				case 0:
					key = 102;
					break;
				case 1:
					key = 108;
					break;
				case 2:
					key = 121;
					break;
				case 3:
					key = 7;
					break;
				default:
					key = 91;
			}
			chars[count] = (char) (chars[count] ^ key);
		}
		return new String(chars).intern();
	}
}
