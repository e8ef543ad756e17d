/*
 * One queued dialog request: parent component, title, optional detail text (null means none) and
 * the exception.
 */
package com.velbelix.opensphere.notice;

import java.awt.Component;

class NoticeItem
{
	Component component;
	String title;
	String detail;
	Exception exception;

	NoticeItem( Component component, String title, String detail, Exception exception )
	{
		this.component = component;
		this.title = title;
		this.detail = detail;
		this.exception = exception;
	}
}
