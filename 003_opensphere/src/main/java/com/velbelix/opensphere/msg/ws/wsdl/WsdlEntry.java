package com.velbelix.opensphere.msg.ws.wsdl;

import com.velbelix.ws.builder.core.SoapBuilder;

/**
 * A WSDL of the WSDL library: its file name and the builder reading it.
 */
public class WsdlEntry
{
	private final String name;
	private final SoapBuilder soapBuilder;

	public WsdlEntry( String name, SoapBuilder soapBuilder )
	{
		this.name = name;
		this.soapBuilder = soapBuilder;
	}

	public String getName()
	{
		return name;
	}

	public SoapBuilder getSoapBuilder()
	{
		return soapBuilder;
	}

	/**
	 * The library's list shows entries by this text, the file name.
	 */
	@Override
	public String toString()
	{
		return name;
	}
}
