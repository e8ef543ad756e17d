package com.velbelix.opensphere.msg.ws;

import com.velbelix.opensphere.ExecutionEvent;
import com.velbelix.opensphere.ExecutionStates;
import com.velbelix.opensphere.Parameter;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.msg.MessagingProgram;
import com.velbelix.opensphere.msg.collector.JMsgSummaryBrowser;
import com.velbelix.opensphere.msg.collector.MsgMenuItem;
import com.velbelix.opensphere.msg.collector.WSSummaryTableModel;
import com.velbelix.opensphere.msg.ui.ClassAvailability;
import com.velbelix.opensphere.ressource.FileResource;
import com.velbelix.opensphere.ssl.KeyStoreDef;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.JComponent;

/**
 * What the SOAP client and the mock SOAP server share: the message factory of their
 * WSDL operations, the protocol and port, the keystore for https, the message files,
 * and the parameters they are saved with.
 */
public abstract class WSProgram extends MessagingProgram {

	/** Default size of the message summary table. */
	protected static final int TABLE_SIZE = 100;

	protected final WSMessageFactory factory;

	protected String protocol = "http";
	protected String port = "";
	protected String keyStoreName;
	protected String keyStoreURL;
	protected String keyStorePassword;

	/** Set to end a run. */
	protected volatile boolean stopped;

	/**
	 * @param name the program's name; a program that is an {@link OperationCustomizer}
	 *             decides which operations its factory offers
	 */
	protected WSProgram(String name) {
		super(name, true);
		factory = new WSMessageFactory(this instanceof OperationCustomizer ? (OperationCustomizer) this
				: new DefaultCustomizer());
		summary = new WSSummaryTableModel(name, factory, TABLE_SIZE);
	}

	@Override
	public JComponent createComponent() {
		if (browser == null)
			browser = new JMsgSummaryBrowser(new com.velbelix.opensphere.msg.collector.MsgSource() {
				public com.velbelix.opensphere.msg.MsgSource getSummary() {
					return factory;
				}

				public MsgMenuItem[] getEntries() {
					return new MsgMenuItem[0];
				}
			}, summary);
		return super.createComponent();
	}

	// ------------------------------------------------------------------ settings

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol == null ? "http" : protocol;
	}

	/** @return true for https; any other protocol (also an empty one) is http */
	public boolean isHttps() {
		return "https".equalsIgnoreCase(protocol.trim());
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port == null ? "" : port;
	}

	public String getKeyStoreName() {
		return keyStoreName;
	}

	public void setKeyStoreName(String keyStoreName) {
		this.keyStoreName = keyStoreName;
	}

	public String getKeyStoreURL() {
		return keyStoreURL;
	}

	public String getKeyStorePassword() {
		return keyStorePassword;
	}

	public void setKeyStoreURL(String keyStoreURL) {
		this.keyStoreURL = keyStoreURL;
	}

	public void setKeyStorePassword(String keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}

	// ------------------------------------------------------------------ helpers for subclasses

	/**
	 * @return the TLS context of the keystore chosen (by name, or by URL and password),
	 *         the JDK's default if none is set
	 */
	protected SSLContext createSslContext() throws Exception {
		String url = keyStoreURL;
		String password = keyStorePassword;
		if (keyStoreName != null && !keyStoreName.isEmpty()) {
			KeyStoreDef def = KeyStoreDef.find(keyStoreName);
			if (def == null)
				throw new Exception("Unknown keystore " + keyStoreName);
			url = def.getURL();
			password = def.getPassword();
		}
		if (url == null || url.trim().isEmpty())
			return SSLContext.getDefault();

		char[] pw = password == null ? new char[0] : password.toCharArray();
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		url = RuntimeEnv.getInstance().replaceSubstitutionVars(url);
		try (InputStream in = url.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !new File(url).exists()
				? URI.create(url).toURL().openStream() : new FileInputStream(url)) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return ctx;
	}

	/** @return the file of a stored path (variables replaced, relative to the base folder), or null */
	protected static File toFile(String path) {
		if (path == null || path.trim().isEmpty())
			return null;
		return new File(RuntimeEnv.getInstance().resolvePath(path));
	}

	/** @return the messages of a message file of this program's kind; none if there is no file */
	protected List<WSMessage> readMessages(String path) {
		List<WSMessage> list = new ArrayList<WSMessage>();
		File file = toFile(path);
		if (file == null || !file.exists())
			return list;
		try {
			for (GenericMessage m : ClassAvailability.chooserFor(factory).readMessages(file)) {
				((WSMessage) m).setProgram(this);
				list.add((WSMessage) m);
			}
		} catch (Exception e) {
			logException(e, false, true);
		}
		return list;
	}

	/** Appends a parameter if its value is set. */
	protected static void param(List<Parameter> list, String name, Object value) {
		if (value != null)
			list.add(new Parameter(name, value.toString()));
	}

	/** Appends a parameter for a stored path, if set, in the form parameters keep paths. */
	protected static void paramPath(List<Parameter> list, String name, String path) {
		if (path != null)
			param(list, name, RuntimeEnv.getInstance().toParameterPath(path));
	}

	/** Parameters shared by client and server. */
	protected void addCommonParameters(List<Parameter> list) {
		param(list, "protocol", protocol);
		param(list, "port", port);
		param(list, "keyStoreName", keyStoreName);
		param(list, "keyStoreURL", keyStoreURL);
		param(list, "keyStorePassword", keyStorePassword);
		param(list, "messageTableSize", Integer.toString(getMessageCount()));
		param(list, "bufMsgs", Boolean.toString(isBufferMessages()));
		param(list, "msgBufferFilePath", getMsgBufferFilePath());
	}

	/** Adds a file resource for a stored path, if set. */
	protected void addResource(List<FileResource> list, int id, String path, String label) {
		if (path != null && !path.isEmpty())
			list.add(new FileResource(this, id, path, label, "xml"));
	}

	@Override
	public void updateState() {
		if (state != ExecutionStates.RUNNING)
			notifyListeners(ExecutionEvent.STATE_CHANGED);
		if (getDialog() != null)
			dialog.setVisible(true);
	}

	@Override
	public void onFinish() {
		stopped = true;
	}

	@Override
	public void dispose() {
		stopped = true;
	}

	@Override
	public String getLabel() {
		return getTypeName();
	}

	/**
	 * Prepares a run unless one is going on: PREPARATION_FAILED, the complaint logged, if
	 * the settings are incomplete, else READY.
	 * @return the state
	 */
	protected int prepare(BooleanSupplier incomplete, String complaint) {
		if (state != ExecutionStates.RUNNING) {
			if (incomplete.getAsBoolean()) {
				logSevere(complaint);
				state = ExecutionStates.PREPARATION_FAILED;
			} else {
				state = ExecutionStates.READY;
			}
			notifyListeners(ExecutionEvent.STATE_CHANGED);
		}
		return state;
	}

	/**
	 * Starts a run if {@link #getType()} finds the program READY; else ends it as not prepared.
	 * @return whether the run goes on
	 */
	protected boolean startRun() {
		if (getType() != ExecutionStates.READY) {
			endRun(ExecutionStates.PREPARATION_FAILED);
			return false;
		}
		stopped = false;
		return true;
	}

	/** Ends a run in the given state. */
	protected void endRun(int endState) {
		try {
			finishBuffer();
		} catch (Exception e) {
			logException(e, false, true);
		}
		setExecutionState(endState);
		if (dialog != null)
			dialog.setEnabled(true);
	}
}
