/*
 * Provides an abstract executable that holds a message summary and its browser component and can
 * buffer processed messages into one file. Buffering needs setBufMsgs and setMsgBufferFilePath
 * first. After that, the first writeMessage call opens the file and writes its header, and each
 * call appends one message. finishBuffer writes the closing text and closes the file.
 * extractMessage runs extraction rules over a message's XML and passes the resulting notices to
 * addNotice.
 */
package com.velbelix.opensphere.msg;

import com.velbelix.opensphere.AbstractExecutable;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.msg.collector.JMsgSummaryBrowser;
import com.velbelix.opensphere.msg.collector.MsgSummary;
import com.velbelix.opensphere.msg.ui.ClassAvailability;
import com.velbelix.opensphere.notice.Notice;
import com.velbelix.opensphere.substitution.SubVarCollection;
import com.velbelix.opensphere.xml.XmlNames;
import com.velbelix.opensphere.xml.extraction.ExtractionNode;
import com.velbelix.opensphere.xml.extraction.ExtractionRunner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

import org.dom4j.io.OutputFormat;

public abstract class MessagingProgram extends AbstractExecutable implements XmlNames {
	public static final String namespaceName;
	public static final String rootElementName;

	/**
	 * Neither summary nor browser is assigned here, and the methods below use them without null
	 * checks, so both must be set before those methods run.
	 */
	protected MsgSummary summary;
	protected JMsgSummaryBrowser browser;

	private boolean bufferMessages;
	private String bufferFilePath = "";
	private File bufferFile;
	private BufferedWriter bufferWriter;
	private static final String[] STRINGS;

	static {
		rootElementName = decode("");
		namespaceName = decode("");
		STRINGS = new String[] { decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode("") };
	}

	// strings are stored XOR-ed with a repeating five-value key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 46;
				break;
			case 1:
				key = 83;
				break;
			case 2:
				key = 61;
				break;
			case 3:
				key = 48;
				break;
			default:
				key = 125;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * constructor sets name property
	 *
	 * @param name
	 * @param enabled
	 */
	public MessagingProgram(String name, boolean enabled) {
		super(name, enabled);
	}

	@Override
	public JComponent createComponent() {
		if (browser.getName() == null)
			browser.setName(STRINGS[1]);
		return browser;
	}

	/**
	 * @return MessageSummary
	 */
	public MsgSummary getMessageSummary() {
		return summary;
	}

	public int getMessageCount() {
		// Returns the summary's configured maximum size, the value set through
		// setMessageTableSize, not the number of messages currently held.
		return summary.getMaxSize();
	}

	public void setMessageTableSize(int max) {
		summary.setMaxSize(max);
	}

	public void setMessageTableSize(String max) {
		// Text that is not a valid integer, or null, throws NumberFormatException. For example,
		// "250" sets a maximum of 250.
		summary.setMaxSize(new Integer(max).intValue());
	}

    // methods for message buffering

	public void resetBuffer() {
		if (bufferFile != null && bufferFile.exists()) {
			// Clearing the writer reference makes the next writeMessage call recreate the file and
			// write a fresh header.
			bufferFile.delete();
		}
		this.bufferWriter = null;
	}

	/**
	 * @param value
	 *            the bufferMessages to set
	 */
	public void setBufMsgs(String value) {
		// The comparison is case-sensitive, and a null value throws NullPointerException.
		bufferMessages = value.equals(STRINGS[2]);
	}

	/**
	 * @param value
	 *            the bufferMessages to set
	 */
	public void setBufMsgs(boolean value) {
		this.bufferMessages = value;
	}

	/**
	 * @return the bufferMessages
	 */
	public boolean isBufferMessages() {
		return bufferMessages;
	}

	public void setMsgBufferFilePath(String path) {
		// The path is normalized here, but substitution variables are resolved only when
		// writeMessage opens the file. Because of this, a writer that is already open keeps
		// writing to the earlier file.
		this.bufferFilePath = RuntimeEnv.getInstance().normalizePath(path);
		// invalidates the cached 'old' file instance
		this.bufferFile = null;
	}

	public String getMsgBufferFilePath() {
		return bufferFilePath;
	}

	/**
	 * @param msg
	 * @throws IOException
	 */
	public synchronized void writeMessage(GenericMessage msg) throws IOException {
		// If buffering is off, the path is empty or the message is null, the call does nothing.
		if (bufferMessages && !bufferFilePath.equals("") && msg != null) {

			// Only the first call after construction or resetBuffer opens the file. FileWriter
			// with false truncates any existing content. Later calls reuse the open writer, and
			// the method is synchronized so concurrent messages are not interleaved.
			if (this.bufferWriter == null) {
				// we don't have an instance of the buffer file
				bufferFile = new File(RuntimeEnv.getInstance().replaceSubstitutionVars(bufferFilePath));
				// A bare file name has no parent. For example, "msgs.xml" becomes that name inside
				// the properties directory.
				if (bufferFile.getParentFile() == null) {
					// set to the properties directory
					bufferFile = new File(RuntimeEnv.getInstance().getPropertiesDirectory(), bufferFile.getName());
					if (BaseMessageNode.mode != 0 && !bufferFile.getParentFile().exists())
						bufferFile.getParentFile().mkdirs();
				} else if (!bufferFile.getParentFile().exists()) {
					// create pathes ins needed
					bufferFile.getParentFile().mkdirs();
				}

				OutputFormat format = OutputFormat.createPrettyPrint();
				format.setNewlines(true);
				format.setTrimText(false);

				// the buffer writer is used throughout the run
				this.bufferWriter = new BufferedWriter(new FileWriter(bufferFile, false));
				// lets write the prefix information
				bufferWriter.write(STRINGS[7]);
				bufferWriter.write(STRINGS[6]
						+ RuntimeEnv.getInstance().getApplicationName()
						+ STRINGS[3]
						+ ClassAvailability.DATE_FORMAT.format(new Date())
						+ STRINGS[12]);

				// Writes the opening root element, built from the namespace prefix and namespace
				// value around fixed text.
				bufferWriter.write("" + namespace.getPrefix() + "" + STRINGS[10]
						+ STRINGS[4] + namespace.getPrefix() + STRINGS[9] + namespace.getStringValue() + STRINGS[13]);
			}

			// Each message is serialized with getElement().asXML() and wrapped in fixed text that
			// uses the namespace prefix.
			bufferWriter.write("" + namespace.getPrefix() + "" + STRINGS[5]
					+ STRINGS[15] + msg.getElement().asXML() + STRINGS[8] + namespace.getPrefix() + ""
					+ STRINGS[14] + STRINGS[11]);
		}
	}

	/**
	 * @throws IOException
	 */
	public void finishBuffer() throws IOException {
		// If no message was ever written, there is no writer, so no file is created and nothing is
		// written.
		if (this.bufferWriter != null) {
			bufferWriter.write(STRINGS[16] + namespace.getPrefix() + "" + STRINGS[17] + "");

			bufferWriter.flush();
			bufferWriter.close();
		}
	}

	/**
	 * @param message
	 * @param extractionNodes
	 * @param isDebug
	 */
	public SubVarCollection extractMessage(GenericMessage message, List<ExtractionNode> extractionNodes, boolean isDebug) {
		int bSave = BaseMessageNode.mode;
		
		if (message != null && extractionNodes != null) {
			
			Vector<Notice> vNotices = new Vector<Notice>();
			// The message is serialized with createElement(false). The runner returns the
			// extracted variables and fills vNotices with any notices it produces.
			SubVarCollection subVars = new ExtractionRunner().extract(message
					.createElement(false).asXML(), extractionNodes, vNotices, STRINGS[0], isDebug);

			// log the messages
			for (Notice notice : vNotices) {
				addNotice(notice);
				if (bSave != 0)
					break;
			}

			return subVars;
		}

		// Returns null when either the message or the extraction list is null.
		return null;
	}
}
