/*
 * Shared base of the JMS listeners: it keeps the provider, the initial connection properties, the
 * live connection and session, the list of summaries and the attached detector window. The
 * constructor builds the settings and selector panels and the settings, export and clear actions
 * that the detector puts on its toolbar. The detector calls attach first, then activate before
 * each run, which reads the selector and prunes the summaries. Each received event is passed
 * through dispatchMessage to every summary and then to the detector. stop closes the connection
 * and resets the session state, and stopListening, canClose, cleanup and close all end in it.
 */
package com.velbelix.opensphere.msg.collector;

import com.velbelix.opensphere.msg.jms.JMSMessageFactory;
import com.velbelix.opensphere.msg.jms.JMSProgram;
import com.velbelix.opensphere.msg.jms.JMSProvider;
import com.velbelix.opensphere.msg.jms.Property;
import com.velbelix.opensphere.msg.jms.PropertyList;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.control.action.DefaultAction;
import com.velbelix.swing.control.action.JLFAbstractAction;

import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Base of the JMS message detectors (topics and queues): the provider and its connection settings, the JMS
 * connection and session, the summaries and the detector the messages are shown in.
 */
public abstract class JMSMsgListener implements MsgListener {

	private static final Logger logger = Logger.getLogger(JMSMsgListener.class.getName());

	/** URL of the local broker the standalone detector and default provider use. */
	public static final String LOCAL_BROKER_URL = System.getProperty("opensphere.jms.url", "tcp://127.0.0.1:61616");

	/** The message factory of the detector's summaries, reading messages in the current session. */
	public static class SessionFactory extends JMSMessageFactory {
		/**
		 * Set by setSession and reset to null by stop, so it is null whenever no connection is
		 * open.
		 */
		private Session session;

		public Session getSession() {
			return session;
		}

		public void setSession(Session session) {
			this.session = session;
		}
	}

	/** The connection settings: the provider, whether the factory is looked up in JNDI, and its properties. */
	public static class ConnectionSettings {
		private final JMSProvider provider;
		private final boolean jndi;
		private final PropertyList configuration;

		public ConnectionSettings(JMSProvider provider, boolean jndi, PropertyList configuration) {
			this.provider = provider;
			this.jndi = jndi;
			this.configuration = configuration;
		}

		public JMSProvider getProvider() {
			return provider;
		}

		public boolean useJndi() {
			return jndi;
		}

		public PropertyList getConfiguration() {
			return configuration;
		}

		public String getName() {
			// With no properties the name comes from the provider, which must then be non-null;
			// otherwise it is the properties as pairs.
			return configuration == null || configuration.isEmpty() ? provider.getName() : configuration.toPairString();
		}
	}

	/** Edits the connection settings: JNDI lookup and the connection properties as name=value pairs. */
	public class ConnectionPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		private final JCheckBox jndiBox = new JCheckBox("JNDI lookup");
		private final JTextField propertiesField = new JTextField(40);

		ConnectionPanel() {
			super(new FlowLayout(FlowLayout.LEFT));
			add(jndiBox);
			add(new JLabel("Connection properties (name=value; ...)"));
			add(propertiesField);
			// The field is seeded from the listener's initial properties as "name=value" pairs
			// joined by "; ", for example "a=1; b=2".
			if (properties != null) {
				StringBuilder sb = new StringBuilder();
				for (Property p : properties) {
					sb.append(sb.length() == 0 ? "" : "; ").append(p.getName()).append('=').append(p.getValue());
				}
				propertiesField.setText(sb.toString());
			}
		}

		public ConnectionSettings getSettings() {
			PropertyList list = new PropertyList();
			// Pairs are split on ';' and need an '=' after at least one character, so "=3" and "c"
			// are dropped. Only the first '=' splits, so " u = x=y " gives name "u" and value
			// "x=y", and every value is typed as a String.
			for (String pair : propertiesField.getText().split(";")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					try {
						list.add(new Property(pair.substring(0, i).trim(), pair.substring(i + 1).trim(), "java.lang.String"));
					} catch (ClassNotFoundException e) {
						// The checked exception from the Property constructor is rethrown
						// unchecked.
						throw new IllegalStateException(e);
					}
				}
			}
			// The provider is not editable here; the listener's own provider is always used.
			return new ConnectionSettings(provider, jndiBox.isSelected(), list);
		}

		@Override
		public void setEnabled(boolean enabled) {
			// Swing does not pass setEnabled on to child components, so the check box and the
			// field are switched on and off explicitly.
			super.setEnabled(enabled);
			jndiBox.setEnabled(enabled);
			propertiesField.setEditable(enabled);
		}
	}

	/** The listening options: the message selector. */
	public class OptionsPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		/**
		 * Package-visible so that activate can read the selector text directly.
		 */
		final JTextField selectorField = new JTextField(30);

		OptionsPanel() {
			super(new FlowLayout(FlowLayout.LEFT));
			add(new JLabel("Message selector"));
			add(selectorField);
		}

		public void setEditable(boolean editable) {
			selectorField.setEditable(editable);
		}
	}

	/** Shows whether the listener is busy. */
	public static class BusyFlag extends JLabel {
		private static final long serialVersionUID = 1L;

		public void setIdle(boolean idle) {
			setText(idle ? "" : "connected");
		}
	}

	protected final JMSProvider provider;
	protected final String type;
	protected final PropertyList properties;
	protected Connection connection;
	protected Session session;
	/**
	 * Pruned by activate and removeSummary; callers only get array copies through getSummaries.
	 */
	protected List<MsgSummary> summaries = new ArrayList<MsgSummary>();
	protected JMsgDetector msgDetector;
	/**
	 * Returned by getSummary as the message source; stop clears its session.
	 */
	protected SessionFactory context = new SessionFactory();
	protected ConnectionPanel connectionPanel;
	protected OptionsPanel optionsPanel;
	protected BusyFlag busyFlag = new BusyFlag();
	protected String messageSelector;
	/** icon marking the summaries of a message selector. */
	protected ImageIcon listener = MsgEvent.infoIcon;
	protected JLFAbstractAction settingsAction;
	protected JLFAbstractAction exportAction;
	protected JLFAbstractAction clearAction;

	protected JMSMsgListener(JMSProvider provider, String type) {
		this(provider, type, null);
	}

	protected JMSMsgListener(JMSProvider provider, String type, PropertyList properties) {
		this.provider = provider;
		this.type = type;
		this.properties = properties;
		// The panels are built after the fields are assigned because ConnectionPanel reads
		// properties in its constructor.
		connectionPanel = new ConnectionPanel();
		optionsPanel = new OptionsPanel();
		settingsAction = new DefaultAction("Settings", null, "Connection settings", "Edits the connection settings", 'S');
		settingsAction.addActionListener(e -> showSettings());
		exportAction = new DefaultAction("Export", null, "Export", "Exports the messages of the selected summary", 'E');
		exportAction.addActionListener(e -> exportSelected());
		clearAction = new DefaultAction("Clear", null, "Clear", "Clears the summaries", 'C');
		// Clearing empties each summary's entries but keeps the summaries themselves.
		clearAction.addActionListener(e -> {
			for (MsgSummary s : summaries) {
				s.clearEntries();
			}
		});
	}

	/** A provider for the local ActiveMQ broker ({@link #LOCAL_BROKER_URL}). */
	public static JMSProvider localProvider() throws Exception {
		JMSProvider provider = new JMSProvider(new String[0]);
		provider.setName("ActiveMQ");
		// Fails with ClassNotFoundException if the ActiveMQ factory class cannot be loaded; the
		// same config list is shared by the queue and topic settings.
		Class<?> factory = Class.forName("org.apache.activemq.ActiveMQConnectionFactory");
		provider.setQueueFactoryClass(factory);
		provider.setTopicFactoryClass(factory);
		PropertyList config = new PropertyList();
		config.add(new Property("brokerURL", LOCAL_BROKER_URL, "java.lang.String"));
		provider.setQueueConfig(config);
		provider.setTopicConfig(config);
		return provider;
	}

	@Override
	public void attach(JMsgDetector detector) {
		// Must be called before onConnected, dispatchMessage, showSettings or exportSelected,
		// which use msgDetector without a null check.
		this.msgDetector = detector;
		detector.setDescription(getDescription());
	}

	/** Readies the summaries before listening: keeps the filter summaries only. */
	@Override
	public boolean activate() {
		messageSelector = optionsPanel.selectorField.getText().trim();
		// A blank selector becomes null, meaning no selector.
		if (messageSelector.isEmpty()) {
			messageSelector = null;
		}
		// Filter summaries survive each activation with their entries; all others are dropped, and
		// since activate always returns true the detector goes on to start.
		summaries.removeIf(s -> !(s instanceof FilterMsgSummary));
		return true;
	}

	/** Called when the connection is up. */
	protected void onConnected() {
		msgDetector.setListening(true);
		msgDetector.setDescription(getDescription());
	}

	/** Adds the destination of a JMS step's settings to the watched ones. */
	public void addDestination(JMSProgram.Settings settings) {
		if (msgDetector != null && settings != null && settings.destinationName != null) {
			String names = msgDetector.subjectField.getText();
			// Names are matched as whitespace-separated words. For example, "A B" plus "C" gives
			// "A B C", while adding "B" again changes nothing.
			if (!java.util.Arrays.asList(names.trim().split("\\s+")).contains(settings.destinationName)) {
				msgDetector.subjectField.setText(names.isEmpty() ? settings.destinationName : names + " " + settings.destinationName);
			}
		}
	}

	/** Closes the connection. */
	public void stop() {
		if (connection != null) {
			try {
				connection.close();
			} catch (JMSException e) {
				// A failed close is logged and not rethrown, and the references below are still
				// cleared.
				logger.log(Level.WARNING, "closing the JMS connection", e);
			}
		}
		connection = null;
		session = null;
		context.setSession(null);
		busyFlag.setIdle(true);
		if (msgDetector != null) {
			msgDetector.setListening(false);
		}
	}

	@Override
	public void stopListening() {
		stop();
	}

	/** Whether the listener may be closed; it stops listening. */
	public boolean canClose() {
		// Since canClose stops and close then calls cleanup, close runs stop twice; the second
		// call finds connection null and only resets the state again.
		stop();
		return true;
	}

	public void cleanup() {
		stop();
	}

	@Override
	public void close() {
		if (canClose()) {
			cleanup();
		}
	}

	public void refresh() {
		if (msgDetector != null) {
			msgDetector.refresh();
		}
	}

	@Override
	public void dispatchMessage(MsgEvent event) {
		// Every summary receives every event before the detector is told; msgDetector must be
		// attached by then.
		for (MsgSummary s : summaries) {
			s.addEntry(event);
		}
		msgDetector.messageReceived(event.timestamp, event.source, event.type, event.detail);
	}

	public String getTypeName() {
		return type;
	}

	public String getDisplayName() {
		return provider == null ? "" : provider.getName();
	}

	@Override
	public String getDescription() {
		return getDisplayName();
	}

	@Override
	public String getTitle() {
		// A null type leaves a double space in the title.
		return "JMS " + (type == null ? "" : type) + " message detector";
	}

	@Override
	public com.velbelix.opensphere.msg.MsgSource getSummary() {
		return context;
	}

	@Override
	public MsgMenuItem[] getEntries() {
		return new MsgMenuItem[0];
	}

	@Override
	public JLFAbstractAction[] getActions() {
		return new JLFAbstractAction[] { settingsAction, exportAction, clearAction };
	}

	@Override
	public void registerTransport() {
	}

	@Override
	public void removeSummary(MsgSummary summary) {
		summaries.remove(summary);
	}

	@Override
	public MsgSummary[] getSummaries() {
		// The detector's table model calls this for each row count and cell, so each call builds a
		// fresh array.
		return summaries.toArray(new MsgSummary[summaries.size()]);
	}

	private void showSettings() {
		// The same panel instances are reused, so text typed in an earlier dialog is still there.
		// The plain message dialog has no cancel, so edits are kept however it is closed.
		JPanel panel = new JPanel(new java.awt.GridLayout(0, 1));
		panel.add(connectionPanel);
		panel.add(optionsPanel);
		JOptionPane.showMessageDialog(msgDetector, panel, "Connection settings", JOptionPane.PLAIN_MESSAGE);
		msgDetector.setDescription(getDescription());
	}

	private void exportSelected() {
		MsgSummary summary = msgDetector.getSelectedSummary();
		// Without a selected summary no file chooser is shown.
		if (summary == null) {
			return;
		}
		JFileChooser chooser = new JFileChooser();
		if (chooser.showSaveDialog(msgDetector) == JFileChooser.APPROVE_OPTION) {
			try {
				File file = chooser.getSelectedFile();
				summary.exportToFile(file);
			} catch (Exception e) {
				// Export failures are shown to the user and not propagated to the action.
				JOptionDialog.showException("Export", e);
			}
		}
	}
}
