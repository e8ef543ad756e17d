package com.velbelix.opensphere.xml;

import com.velbelix.logging.ExceptionHandler;
import com.velbelix.opensphere.RuntimeEnv;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Starts the XML editor on its own ({@link JMultiDocXMLEditor#main}). When the first argument is a
 * directory it is the program's home directory (settings, node definitions); the other arguments are
 * the documents to open.
 */
public class EditorLauncher implements ExceptionHandler.StartingPoint
{
	/** Node definition file in the home directory. */
	public static final String NODE_DEFINITION_FILE = "nodedefinitions.xml";

	private final String[] args;

	public EditorLauncher(String[] args)
	{
		this.args = args;
	}

	public void start() throws Exception
	{
		Locale.setDefault( Locale.ENGLISH);
		UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName());
		String[] docs = args;
		// Only an existing directory as first argument is taken as home; otherwise every argument
		// is a document.
		if( args.length > 0 && new File( args[0]).isDirectory())
		{
			RuntimeEnv.getInstance().setHomeDirectory( args[0]);
			RuntimeEnv.getInstance().initialize();
			JXMLNodeDefinitionDialog.initialize( new File( args[0], NODE_DEFINITION_FILE).getPath(), new JFrame());
			// Drop the home argument so it is not opened as a document.
			docs = Arrays.copyOfRange( args, 1, args.length);
		}
		// Set before the editor is created.
		JMultiDocXMLEditor.exitOnClose = true;
		final String[] files = docs;
		final Exception[] failure = new Exception[1];
		// The editor is built on the event thread. invokeAndWait blocks until then, and an
		// exception from construction is carried back and rethrown from start.
		SwingUtilities.invokeAndWait( new Runnable()
		{
			public void run()
			{
				try
				{
					new JMultiDocXMLEditor( files);
				}
				catch( Exception ex)
				{
					failure[0] = ex;
				}
			}
		});
		if( failure[0] != null)
			throw failure[0];
	}
}
