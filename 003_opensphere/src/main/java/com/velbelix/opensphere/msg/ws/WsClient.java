/*
 * Sends SOAP requests over HTTP or HTTPS and records each exchange. execute checks readiness
 * through getType and builds one HttpClient with timeouts, an optional proxy with proxy login, and
 * a TLS context for https. It then loops over the rows of a driving rowset, or over the iteration
 * count (endlessly until stopped when invoking forever), and posts each enabled message through
 * invoke. invoke substitutes row variables into the binding path and body, picks SOAP 1.2 or 1.1
 * headers, adds basic authorization, records request and reply, and keeps the replies in
 * responses. The message list is read lazily from opInvocFilePath and dropped whenever the path
 * changes or the dialog is fetched.
 */
package com.velbelix.opensphere.msg.ws;

import com.velbelix.opensphere.ExecutionStates;
import com.velbelix.opensphere.JNodePropertyDialog;
import com.velbelix.opensphere.Parameter;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.database.DrivingRowsetDef;
import com.velbelix.opensphere.database.RowsetReader;
import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.msg.collector.MsgEvent;
import com.velbelix.opensphere.msg.ws.ui.JWsClientPropertyDialog;
import com.velbelix.opensphere.ressource.FileResource;
import com.velbelix.opensphere.substitution.SubVarCollection;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.xml.XMLSupplier;

import java.io.File;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

/**
 * The SOAP client step: posts each of its messages (requests built from a WSDL) to
 * protocol://host:port + the message's binding path, with its SOAPAction, through the
 * JDK's HTTP client; repeats this for the iterations or the rows of a driving rowset,
 * and keeps the responses. As an {@link OperationCustomizer} it offers the requests of
 * a WSDL's operations.
 */
public class WsClient extends WSProgram implements OperationCustomizer {

	/**
	 * SOAP 1.2 envelope namespace. A body that contains it is sent with the SOAP 1.2 Content-Type
	 * carrying the action. Any other body is sent as text/xml with a SOAPAction header.
	 */
	static final String SOAP12_ENV = "http://www.w3.org/2003/05/soap-envelope";

	private String host = "127.0.0.1";
	private boolean useProxy;
	private String proxyHost = "";
	private int proxyPort = 80;
	private boolean proxyAuthenticated;
	private String proxyAuthUsername;
	private String proxyAuthPassword;
	private boolean httpAuthorized;
	private String httpAuthUsername;
	private String httpAuthPassword;
	/**
	 * Connect and response timeouts are in seconds; 0 or less sets no timeout on the client or the
	 * request.
	 */
	private int connectTimeout;
	private int responseTimeout;
	/**
	 * The rowset drives the loop only when this flag is on and a rowset definition is set;
	 * otherwise numberOfIterations does.
	 */
	private boolean useDrivingRowset;
	private DrivingRowsetDef drivingRowsetDef;
	/**
	 * Number of passes over the messages when no rowset is used; it is ignored when invokeForEver
	 * is set, and 0 means no pass at all.
	 */
	private int numberOfIterations = 1;
	private boolean invokeForEver;
	/**
	 * When above 0, passed to pause after each posted message. The interval type is only saved as
	 * a parameter here.
	 */
	private int opInvocationInterval;
	private String opInvocIntervalType = "";

	/** The file of the messages to send. */
	private String opInvocFilePath;
	/**
	 * Cache of the messages to send: null until getMessages reads the file, and reset to null by
	 * setOpInvocFilePath and getDialog.
	 */
	private List<WSMessage> messages;

	/** Responses of the last run. */
	private final List<WSMessage> responses = new Vector<WSMessage>();

	public WsClient() {
		this("SOAP Client");
	}

	public WsClient(String name) {
		super(name);
	}

	// ------------------------------------------------------------------ OperationCustomizer

	/** offers the requests of the operations */
	public boolean accepts(WSOperation operation) {
		// WSProgram's constructor hands this client to its factory as the customizer, so the
		// factory offers only input operations, that is, requests.
		return operation.isInput();
	}

	// ------------------------------------------------------------------ program

	@Override
	public String getTypeName() {
		return "SOAP Client";
	}

	/**
	 * Prepares the run: the client is ready when it has a host, a port and messages.
	 * @return the state
	 */
	@Override
	public int getType() {
		// Doubles as preparation. A null or blank host, a blank port or no messages gives
		// PREPARATION_FAILED; getMessages reads the message file here on first use. While running,
		// prepare leaves the state unchanged.
		return prepare(() -> host == null || host.trim().isEmpty() || port.trim().isEmpty() || getMessages().isEmpty(),
				"The SOAP client " + getName() + " needs a host, a port and at least one message.");
	}

	@Override
	public void execute() {
		// startRun calls getType again, so an incomplete setup ends the run here as
		// PREPARATION_FAILED.
		if (!startRun())
			return;
		// Cleared at each start, so getResponses reflects only this run.
		responses.clear();
		setExecutionState(ExecutionStates.RUNNING);

		RowsetReader rowset = null;
		int endState = ExecutionStates.DONE;
		try {
			// One client per run, shared by every post; a keystore that cannot be loaded throws
			// here and the run ends FAILED.
			HttpClient http = createHttpClient();
			if (useDrivingRowset && drivingRowsetDef != null)
				rowset = new RowsetReader(drivingRowsetDef);

			int iteration = 0;
			String[] row = null;
			// With a rowset, each pass consumes one row and the loop ends when nextRow returns
			// null. Without one, numberOfIterations 3 gives passes 0, 1 and 2. stopped is checked
			// before each pass.
			while (!stopped && (rowset != null ? (row = rowset.nextRow()) != null
					: invokeForEver || iteration < numberOfIterations)) {
				// Variables exist only when a row was read; iteration passes get null.
				SubVarCollection vars = row == null ? null : new SubVarCollection(rowset.getColumnNames(), row);
				// Called for its side effect: it refills the messages field if the cache was
				// reset, for example when the dialog was fetched during the run, because the loop
				// below reads the field directly.
				getMessages();
				for (WSMessage msg : messages) {
					// Checking before each message ends a stop request after at most one more
					// post.
					if (stopped)
						break;
					if (!msg.isEnabled())
						continue;
					invoke(http, msg, vars);
					if (opInvocationInterval > 0)
						pause(opInvocationInterval);
				}
				iteration++;
			}
		} catch (Exception e) {
			// Any exception, including one failed post, aborts the whole run as FAILED; the
			// remaining messages are not sent.
			logException(e, false, true);
			endState = ExecutionStates.FAILED;
		} finally {
			// The rowset is closed on both success and failure, before endRun.
			if (rowset != null)
				rowset.close();
		}
		endRun(endState);
	}

	/**
	 * Posts one message and records the exchange.
	 * @return the response
	 */
	WSMessage invoke(HttpClient http, WSMessage msg, SubVarCollection vars) throws Exception {
		RuntimeEnv env = RuntimeEnv.getInstance();
		// Variables are substituted in the binding path before it is joined to protocol, host and
		// port.
		String url = getEndpoint(env.substitute(msg.getBindingLocation(), vars));
		String body = env.substitute(msg.getSoapMessage(), vars);

		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
				.POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
		// A missing SOAP action is sent as an empty quoted value, "".
		String action = msg.getSoapAction() == null ? "" : msg.getSoapAction();
		if (body.contains(SOAP12_ENV)) {
			request.header("Content-Type", "application/soap+xml; charset=utf-8; action=\"" + action + "\"");
		} else {
			request.header("Content-Type", "text/xml; charset=utf-8");
			request.header("SOAPAction", "\"" + action + "\"");
		}
		// Basic authorization is added only when the flag is on and a username is set; a null
		// password counts as empty, so user "u" sends the Base64 of "u:".
		if (httpAuthorized && httpAuthUsername != null) {
			String credentials = httpAuthUsername + ":" + (httpAuthPassword == null ? "" : httpAuthPassword);
			request.header("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		// Per-request limit in seconds for the whole response.
		if (responseTimeout > 0)
			request.timeout(Duration.ofSeconds(responseTimeout));

		logInfo("Posting " + msg.getDescription() + " to " + url);
		// The request is recorded before sending, so it shows even when the send fails.
		summary.addMessageWithIcon(msg, "Sent", url, MsgEvent.SENT);
		writeMessage(msg);

		HttpResponse<String> response = http.send(request.build(), HttpResponse.BodyHandlers.ofString());

		// The reply is built from the element msg.getElement() returns: it is marked OUTPUT and
		// its content is replaced by the response body as CDATA.
		Element e = msg.getElement();
		e.addAttribute(WSMessage.ATT_DIRECTION, WSOperation.OUTPUT);
		e.clearContent();
		e.addCDATA(response.body());
		WSMessage reply = new WSMessage(e);
		reply.setProgram(this);
		String status = Integer.toString(response.statusCode());
		// Request and reply both get the status code and the URL as their result.
		reply.setResult(status, url);
		msg.setResult(status, url);
		responses.add(reply);

		summary.addMessageWithIcon(reply, "Received", "HTTP " + status, MsgEvent.RECEIVED);
		writeMessage(reply);
		// Error statuses do not throw: a 500 fault is only logged as a warning and the run goes
		// on, while a 200 is logged as info.
		if (response.statusCode() >= 300)
			logWarning("HTTP " + status + " from " + url + " for " + msg.getDescription());
		else
			logInfo("HTTP " + status + " from " + url);
		return reply;
	}

	/** @return protocol://host:port followed by the binding path */
	String getEndpoint(String location) {
		RuntimeEnv env = RuntimeEnv.getInstance();
		// A path gets a leading slash, so "svc/Echo" becomes "/svc/Echo"; a null or blank location
		// adds no path.
		String path = location == null ? "" : location.trim();
		if (!path.isEmpty() && !path.startsWith("/"))
			path = "/" + path;
		return (isHttps() ? "https" : "http") + "://" + env.replaceSubstitutionVars(host).trim() + ":"
				+ env.replaceSubstitutionVars(port).trim() + path;
	}

	HttpClient createHttpClient() throws Exception {
		HttpClient.Builder b = HttpClient.newBuilder();
		if (connectTimeout > 0)
			b.connectTimeout(Duration.ofSeconds(connectTimeout));
		// A proxy is used only when the flag is on and the proxy host is not blank.
		if (useProxy && proxyHost != null && !proxyHost.trim().isEmpty()) {
			b.proxy(ProxySelector.of(new InetSocketAddress(proxyHost.trim(), proxyPort)));
			if (proxyAuthenticated) {
				final String user = proxyAuthUsername;
				final char[] pw = proxyAuthPassword == null ? new char[0] : proxyAuthPassword.toCharArray();
				b.authenticator(new Authenticator() {
					@Override
					protected PasswordAuthentication getPasswordAuthentication() {
						// Credentials are given only for proxy challenges; a server challenge gets
						// null here, and server login goes through the Authorization header in
						// invoke.
						return getRequestorType() == RequestorType.PROXY ? new PasswordAuthentication(user, pw) : null;
					}
				});
			}
		}
		// Uses the keystore's TLS context, or the JDK default when no keystore is set.
		if (isHttps())
			b.sslContext(createSslContext());
		return b.build();
	}

	/** @return the responses of the last run */
	public List<WSMessage> getResponses() {
		// Returns a copy that cannot be modified, so callers can read it while a run keeps adding
		// to the Vector.
		return Collections.unmodifiableList(new ArrayList<WSMessage>(responses));
	}

	// ------------------------------------------------------------------ messages

	/** @return the factory creating the requests of this client */
	public WSMessageFactory getOperations() {
		return factory;
	}

	/** @return the file of the messages to send, or null */
	public File getMessageTemplates() {
		return toFile(opInvocFilePath);
	}

	public void setOpInvocFilePath(String path) {
		opInvocFilePath = path;
		// Dropping the cache makes the next getMessages read the new file.
		messages = null;
	}

	/** @return the messages to send, read from their file on first use */
	public List<GenericMessage> getMessages() {
		if (messages == null)
			messages = readMessages(opInvocFilePath);
		// Returns a copy; changing it does not affect the cache.
		return new ArrayList<GenericMessage>(messages);
	}

	// ------------------------------------------------------------------ dialog

	/** @return the property dialog, created on first use */
	@Override
	public JNodePropertyDialog getDialog() {
		// The dialog is created once. If creation fails the exception is shown and null is
		// returned.
		if (dialog == null) {
			try {
				dialog = new JWsClientPropertyDialog(this);
			} catch (Exception e) {
				JOptionDialog.showException("SOAP Client", e);
			}
		}
		// The cache is dropped on every fetch, so messages edited through the dialog are read
		// again from the file on next use.
		messages = null;
		return dialog;
	}

	// ------------------------------------------------------------------ parameters

	@Override
	public Parameter[] getParameters() {
		// Common settings come first. param skips null values, so unset usernames and passwords
		// are left out, while primitive settings are always written. The driving rowset is saved
		// as a dependent, not as a parameter.
		List<Parameter> list = new ArrayList<Parameter>();
		addCommonParameters(list);
		param(list, "host", host);
		param(list, "useProxy", useProxy);
		param(list, "proxyHost", proxyHost);
		param(list, "proxyPort", proxyPort);
		param(list, "proxyAuthenticated", proxyAuthenticated);
		param(list, "proxyAuthUsername", proxyAuthUsername);
		param(list, "proxyAuthPassword", proxyAuthPassword);
		param(list, "httpAuthorized", httpAuthorized);
		param(list, "httpAuthUsername", httpAuthUsername);
		param(list, "httpAuthPassword", httpAuthPassword);
		param(list, "connectTimeout", connectTimeout);
		param(list, "responseTimeout", responseTimeout);
		param(list, "useDrivingRowset", useDrivingRowset);
		param(list, "numberOfIterations", numberOfIterations);
		param(list, "invokeForEver", invokeForEver);
		param(list, "opInvocationInterval", opInvocationInterval);
		param(list, "opInvocIntervalType", opInvocIntervalType);
		paramPath(list, "opInvocFilePath", opInvocFilePath);
		return list.toArray(new Parameter[list.size()]);
	}

	@Override
	public XMLSupplier[] getDependents() {
		List<XMLSupplier> list = new ArrayList<XMLSupplier>();
		// Dependents are all parameters plus the rowset definition when one is set.
		Collections.addAll(list, getParameters());
		if (drivingRowsetDef != null)
			list.add(drivingRowsetDef);
		return list.toArray(new XMLSupplier[list.size()]);
	}

	@Override
	public void setDependentNode(Element node) throws Throwable {
		// Rowset nodes are recognized by the tag name of a fresh DrivingRowsetDef; any other node
		// goes to the parent.
		if (node.getName().equals(new DrivingRowsetDef().getTagName()))
			drivingRowsetDef = new DrivingRowsetDef(node);
		else
			super.setDependentNode(node);
	}

	@Override
	public List<FileResource> getResources() {
		// Resource ids are 10 for the query file, 20 for messages and 30 for the message buffer;
		// setFileResources maps the same ids back.
		List<FileResource> list = new ArrayList<FileResource>();
		if (drivingRowsetDef != null && drivingRowsetDef.isQueryFromFile())
			list.add(new FileResource(this, 10, drivingRowsetDef.getQueryFile(), "Query", FileResource.QUERY_FILE_TYPE));
		addResource(list, 20, opInvocFilePath, "Messages");
		addResource(list, 30, getMsgBufferFilePath(), "Message buffer");
		return list;
	}

	@Override
	public void setFileResources(List<FileResource> resources) {
		if (resources == null)
			return;
		for (FileResource r : resources) {
			// Id 10 is ignored when no rowset definition exists, and unknown ids are ignored.
			if (r.getId() == 10 && drivingRowsetDef != null)
				drivingRowsetDef.setQueryFile(r.getPath());
			else if (r.getId() == 20)
				setOpInvocFilePath(r.getPath());
			else if (r.getId() == 30)
				setMsgBufferFilePath(r.getPath());
		}
	}

	// ------------------------------------------------------------------ settings

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public boolean isUseProxy() {
		return useProxy;
	}

	public void setUseProxy(boolean useProxy) {
		this.useProxy = useProxy;
	}

	public void setUseProxy(String value) {
		// parseBoolean gives true only for "true", ignoring case; any other value, including null,
		// gives false.
		useProxy = Boolean.parseBoolean(value);
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public void setProxyPort(String value) {
		// The numeric String setters trim, then parse, so " 8080 " gives 8080; null throws
		// NullPointerException and non-digits throw NumberFormatException.
		proxyPort = Integer.parseInt(value.trim());
	}

	public boolean isProxyAuthenticated() {
		return proxyAuthenticated;
	}

	public String getProxyAuthUsername() {
		return proxyAuthUsername;
	}

	public String getProxyAuthPassword() {
		return proxyAuthPassword;
	}

	public void setProxyAuthenticated(boolean value) {
		proxyAuthenticated = value;
	}

	public void setProxyAuthenticated(String value) {
		proxyAuthenticated = Boolean.parseBoolean(value);
	}

	public void setProxyAuthUsername(String value) {
		proxyAuthUsername = value;
	}

	public void setProxyAuthPassword(String value) {
		proxyAuthPassword = value;
	}

	public boolean isHttpAuthorized() {
		return httpAuthorized;
	}

	public void setHttpAuthorized(boolean value) {
		httpAuthorized = value;
	}

	public void setHttpAuthorized(String value) {
		httpAuthorized = Boolean.parseBoolean(value);
	}

	public String getHttpAuthUsername() {
		return httpAuthUsername;
	}

	public void setHttpAuthUsername(String value) {
		httpAuthUsername = value;
	}

	public String getHttpAuthPassword() {
		return httpAuthPassword;
	}

	public void setHttpAuthPassword(String value) {
		httpAuthPassword = value;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int seconds) {
		connectTimeout = seconds;
	}

	public void setConnectTimeout(String value) {
		connectTimeout = Integer.parseInt(value.trim());
	}

	public int getResponseTimeout() {
		return responseTimeout;
	}

	public void setResponseTimeout(int seconds) {
		responseTimeout = seconds;
	}

	public void setResponseTimeout(String value) {
		responseTimeout = Integer.parseInt(value.trim());
	}

	public boolean isUseDrivingRowset() {
		return useDrivingRowset;
	}

	public void setUseDrivingRowset(boolean value) {
		useDrivingRowset = value;
	}

	public void setUseDrivingRowset(String value) {
		useDrivingRowset = Boolean.parseBoolean(value);
	}

	public DrivingRowsetDef getDrivingRowsetDef() {
		return drivingRowsetDef;
	}

	public void setDrivingRowsetDef(DrivingRowsetDef def) {
		drivingRowsetDef = def;
	}

	public int getNumberOfIterations() {
		return numberOfIterations;
	}

	public void setNumberOfIterations(int n) {
		numberOfIterations = n;
	}

	public void setNumberOfIterations(String value) {
		numberOfIterations = Integer.parseInt(value.trim());
	}

	public boolean isInvokeForEver() {
		return invokeForEver;
	}

	public void setInvokeForEver(boolean value) {
		invokeForEver = value;
	}

	public void setInvokeForEver(String value) {
		invokeForEver = Boolean.parseBoolean(value);
	}

	public int getOpInvocationInterval() {
		return opInvocationInterval;
	}

	public void setOpInvocationInterval(int ms) {
		opInvocationInterval = ms;
	}

	public void setOpInvocationInterval(String value) {
		opInvocationInterval = Integer.parseInt(value.trim());
	}

	public String getOpInvocIntervalType() {
		return opInvocIntervalType;
	}

	public void setOpInvocIntervalType(String type) {
		opInvocIntervalType = type;
	}
}
