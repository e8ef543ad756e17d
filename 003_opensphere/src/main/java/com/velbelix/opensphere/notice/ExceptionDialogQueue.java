/*
 * Shows exception dialogs one at a time from a shared static queue. Each call enqueues a
 * NoticeItem. A caller that arrives while a flush runs returns at once. Otherwise it becomes the
 * flusher and shows items in arrival order until the queue is empty. The flushing flag is read and
 * written only under the queue's lock.
 */
package com.velbelix.opensphere.notice;

import com.velbelix.swing.JOptionDialog;

import java.awt.Component;
import java.util.Vector;

public class ExceptionDialogQueue
{
	private static Vector<NoticeItem> pending = new Vector<NoticeItem>();
	private static boolean flushing = false;

	private ExceptionDialogQueue()
	{
	}

	public static void show( Component parentComponent, String message, Exception exception )
	{
		show( parentComponent, message, null, exception );
	}

	public static void show( Component parentComponent, String message, String errorText, Exception exception )
	{
		NoticeItem item = null;

		synchronized( pending )
		{
			pending.add( new NoticeItem( parentComponent, message, errorText, exception ) );

			// a running flush shows the new item as well
			if( flushing )
			{
				return;
			}
			flushing = true;
		}

		try
		{
			while( true )
			{
				synchronized( pending )
				{
					// the flush ends in the same lock that adds, so no item is left behind
					if( pending.isEmpty() )
					{
						flushing = false;
						return;
					}
					item = pending.remove( 0 );
				}

				if( item.detail == null )
				{
					// Items with null detail use the three-argument dialog call.
					JOptionDialog.showException( item.component, item.title, item.exception );
				}
				else
				{
					JOptionDialog.showException( item.component, item.title, item.detail, item.exception );
				}
			}
		}
		catch( RuntimeException e )
		{
			// The flag is cleared so a later call can start a new flush, and the items still
			// queued wait for it.
			synchronized( pending )
			{
				flushing = false;
			}
			throw e;
		}
	}
}
