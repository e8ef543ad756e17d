package com.velbelix.opensphere.msg.ws;

import com.velbelix.opensphere.ExecutionStates;
import com.velbelix.opensphere.JNodePropertyDialog;
import com.velbelix.opensphere.Parameter;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.msg.collector.MsgEvent;
import com.velbelix.opensphere.msg.ws.ui.JWsServerPropertyDialog;
import com.velbelix.opensphere.ressource.FileResource;
import com.velbelix.swing.JOptionDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The mock SOAP server step: listens on a port of this machine with the JDK's HTTP(S)
 * server, takes the operation of each request from its body's first element (or its
 * SOAPAction), matches it against the expected operations and answers with the
 * configured response of that operation. The step fails on a request for an operation
 * that is not expected; it ends after the number of invocations or the idle time set.
 */
public class WsServer extends WSProgram implements OperationCustomizer {

	/**
	 * Defaults: the run ends after one accepted request, or after 60 s without one.
	 */
	private boolean terminateAfter = true;
	private int maxNumOfInvocations = 1;
	private boolean errorOnExceeding;
	private boolean abortAfter = true;
	private int secIdleTime = 60;
	private boolean errorOnAbort;

	private String expOpInvocationsFilePath;
	private String responseMsgFilePath;
	private List<WSMessage> expOpInvocations;
	private List<WSMessage> responseMessages;

	/** whether the list editor of the expected operations shows the message editor */
	private boolean editorPane = true;

	/** Requests (each with its answer, null if refused) handed from the HTTP threads to the run. */
	private final LinkedBlockingQueue<Object[]> exchanges = new LinkedBlockingQueue<Object[]>();

	public WsServer() {
		this("SOAP Server");
	}

	public WsServer(String name) {
		super(name);
	}

	// ------------------------------------------------------------------ OperationCustomizer

	/**
	 * offers every operation: the server's list holds responses, the expected requests
	 * are derived from them
	 */
	public boolean accepts(WSOperation operation) {
		return true;
	}

	/** @return the factory of the server's messages */
	public WSMessageFactory getServiceModel() {
		return factory;
	}

	public boolean getEditorPane() {
		return editorPane;
	}

	// ------------------------------------------------------------------ program

	@Override
	public String getTypeName() {
		return "SOAP Server";
	}

	@Override
	public int getType() {
		// Expected operations are not required here, only a port and responses.
		return prepare(() -> port.trim().isEmpty() || getResponseMessages().isEmpty(),
				"The SOAP server " + getName() + " needs a port and at least one response.");
	}

	@Override
	public void execute() {
		if (!startRun())
			return;
		// Drops requests left over from a previous run.
		exchanges.clear();
		HttpServer server = null;
		int endState = ExecutionStates.DONE;
		try {
			// A non-numeric port fails the run through the catch. The address has no host, so
			// every local interface is bound; a backlog of 0 means the system default.
			int portNumber = Integer.parseInt(RuntimeEnv.getInstance().replaceSubstitutionVars(port).trim());
			InetSocketAddress address = new InetSocketAddress(portNumber);
			if (isHttps()) {
				HttpsServer https = HttpsServer.create(address, 0);
				https.setHttpsConfigurator(new HttpsConfigurator(createSslContext()));
				server = https;
			} else {
				server = HttpServer.create(address, 0);
			}
			// One context for "/" receives every request path.
			server.createContext("/", this::handle);
			server.start();
			// Set only once the server listens, so a bind failure never shows RUNNING.
			setExecutionState(ExecutionStates.RUNNING);
			logInfo("Listening on port " + portNumber);

			int invocations = 0;
			while (!stopped) {
				// With abortAfter, waits secIdleTime seconds (at least 1) counted from the last
				// request, not from the start. Without it, rechecks stopped every second.
				Object[] exchange = exchanges.poll(abortAfter ? Math.max(1, secIdleTime) : 1, TimeUnit.SECONDS);
				if (exchange == null) {
					if (abortAfter) {
						String text = "No request for " + secIdleTime + " s";
						if (errorOnAbort) {
							logSevere(text);
							endState = ExecutionStates.FAILED;
						} else {
							logInfo(text);
						}
						break;
					}
					continue;
				}
				WSMessage request = (WSMessage) exchange[0];
				WSMessage answer = (WSMessage) exchange[1];
				// The client has already received the fault; the run ends as failed.
				if (answer == null) {
					logSevere("Unexpected operation: " + request.getOperationName());
					endState = ExecutionStates.FAILED;
					break;
				}
				invocations++;
				// A maximum of 1 or less ends the run after the first accepted request.
				if (terminateAfter && invocations >= maxNumOfInvocations)
					break;
			}
			// a request beyond the number expected
			if (terminateAfter && endState == ExecutionStates.DONE && errorOnExceeding
					&& exchanges.poll(200, TimeUnit.MILLISECONDS) != null) {
				logSevere("More than " + maxNumOfInvocations + " invocations");
				endState = ExecutionStates.FAILED;
			}
		} catch (Exception e) {
			logException(e, false, true);
			endState = ExecutionStates.FAILED;
		} finally {
			// Set before the server stops, so requests still being handled get the fault instead
			// of a match.
			stopped = true;
			if (server != null)
				server.stop(0);
		}
		endRun(endState);
	}

	/**
	 * Answers one request: the configured response of its operation, or a SOAP fault
	 * (HTTP 500) for an unexpected operation.
	 */
	private void handle(HttpExchange http) throws IOException {
		String body;
		try (InputStream in = http.getRequestBody()) {
			// The body is read as UTF-8 whatever charset the request declares.
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		String action = http.getRequestHeaders().getFirst("SOAPAction");
		WSMessage request = toRequest(body, action);
		// Once the run is stopping, every request gets the fault, expected or not.
		WSMessage answer = stopped ? null : findResponse(request);

		summary.addMessageWithIcon(request, "Received", http.getRequestURI().getPath(), MsgEvent.RECEIVED);
		writeMessage(request);

		String reply;
		int status;
		String contentType = body.contains(WsClient.SOAP12_ENV) ? "application/soap+xml; charset=utf-8"
				: "text/xml; charset=utf-8";
		if (answer != null) {
			// findResponse has already kept the variables extracted from this request, so the
			// reply can use them.
			reply = RuntimeEnv.getInstance().replaceSubstitutionVars(answer.getSoapMessage());
			status = 200;
			summary.addMessageWithIcon(answer, "Sent", http.getRequestURI().getPath(), MsgEvent.SENT);
			writeMessage(answer);
		} else {
			reply = fault(body.contains(WsClient.SOAP12_ENV), "Unexpected operation " + request.getOperationName());
			status = 500;
		}
		// The length sent must be in bytes: "é" is one char but two UTF-8 bytes.
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		http.getResponseHeaders().set("Content-Type", contentType);
		http.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = http.getResponseBody()) {
			out.write(bytes);
		}
		// Queued only after the reply is written and closed, so the run cannot stop the server
		// before this client has its answer.
		exchanges.add(new Object[] { request, answer });
	}

	/** @return a message for a request: its operation is the local name of the body's first element */
	WSMessage toRequest(String body, String action) {
		// getName gives the local name, without prefix.
		String operation = firstBodyElement(body);
		if (operation == null) // not XML: matched by its SOAPAction only
			operation = "";
		Element e = DocumentHelper.createElement(WSMessage.TAG);
		e.addAttribute(WSMessage.ATT_OPERATION, operation);
		// Quotes are stripped: a header value "urn:a" in quotes is stored as urn:a.
		e.addAttribute(WSMessage.ATT_ACTION, action == null ? "" : action.replace("\"", ""));
		e.addCDATA(body);
		WSMessage request = new WSMessage(e);
		request.setProgram(this);
		return request;
	}

	/**
	 * @return the response configured for the request's operation if the operation is
	 *         expected, else null
	 */
	WSMessage findResponse(WSMessage request) {
		for (WSMessage expected : getExpOpInvocations()) {
			if (!expected.isEnabled())
				continue;
			// The first enabled expected operation that matches and has a response wins. Variables
			// are extracted from every matching one tried, even one without a response.
			if (matches(expected, request)) {
				RuntimeEnv.getInstance().keepVariables(extractMessage(request, expected.getExtractions(), false));
				for (WSMessage response : getResponseMessages())
					if (response.getInterfaceName().equals(expected.getInterfaceName())
							&& response.getOperationName().equals(expected.getOperationName()))
						return response;
			}
		}
		return null;
	}

	/**
	 * A request matches an expected operation when its body's first element is the one of
	 * the expected request, or else when its SOAPAction is the operation's.
	 */
	private static boolean matches(WSMessage expected, WSMessage request) {
		String element = firstBodyElement(expected.getSoapMessage());
		// The element name decides when both sides have one; only then is the SOAPAction ignored.
		// An empty expected action never matches.
		if (element != null && !request.getOperationName().isEmpty())
			return element.equals(request.getOperationName());
		String action = expected.getSoapAction();
		return action != null && !action.isEmpty() && action.equals(request.getSoapAction());
	}

	private static String firstBodyElement(String envelope) {
		try {
			Element body = DocumentHelper.parseText(envelope).getRootElement().element("Body");
			if (body != null && !body.elements().isEmpty())
				return ((Element) body.elements().get(0)).getName();
		} catch (Exception e) {
			// not well-formed
		}
		return null;
	}

	private static String fault(boolean soap12, String text) {
		// Escaping & and < is enough for element text.
		String esc = text.replace("&", "&amp;").replace("<", "&lt;");
		if (soap12)
			return "<soap:Envelope xmlns:soap=\"" + WsClient.SOAP12_ENV + "\"><soap:Body><soap:Fault><soap:Code>"
					+ "<soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">" + esc
					+ "</soap:Text></soap:Reason></soap:Fault></soap:Body></soap:Envelope>";
		return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + esc
				+ "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
	}

	// ------------------------------------------------------------------ messages

	/** @return the expected requests, read from their file on first use */
	public List<WSMessage> getExpOpInvocations() {
		if (expOpInvocations == null)
			expOpInvocations = readMessages(expOpInvocationsFilePath);
		// Returns the cached list itself, not a copy.
		return expOpInvocations;
	}

	public void setExpOpInvocationsFilePath(String path) {
		expOpInvocationsFilePath = path;
		expOpInvocations = null;
	}

	/** @return the configured responses, read from their file on first use */
	public List<WSMessage> getResponseMessages() {
		if (responseMessages == null)
			responseMessages = readMessages(responseMsgFilePath);
		return responseMessages;
	}

	/** @return the file of the responses, or null */
	public File getResponseMsgFilePath() {
		return toFile(responseMsgFilePath);
	}

	public void setResponseMsgFilePath(String path) {
		responseMsgFilePath = path;
		responseMessages = null;
	}

	// ------------------------------------------------------------------ dialog

	@Override
	public JNodePropertyDialog getDialog() {
		if (dialog == null) {
			try {
				dialog = new JWsServerPropertyDialog(this);
			} catch (Exception e) {
				JOptionDialog.showException("SOAP Server", e);
			}
		}
		return dialog;
	}

	/** @return the name of the dialog's panel, none */
	public String getPanelName() {
		return null;
	}

	// ------------------------------------------------------------------ parameters

	@Override
	public Parameter[] getParameters() {
		List<Parameter> list = new ArrayList<Parameter>();
		addCommonParameters(list);
		param(list, "terminateAfter", terminateAfter);
		param(list, "maxNumOfInvocations", maxNumOfInvocations);
		param(list, "errorOnExceeding", errorOnExceeding);
		param(list, "abortAfter", abortAfter);
		param(list, "secIdleTime", secIdleTime);
		param(list, "errorOnAbort", errorOnAbort);
		paramPath(list, "expOpInvocationsFilePath", expOpInvocationsFilePath);
		paramPath(list, "responseMsgFilePath", responseMsgFilePath);
		return list.toArray(new Parameter[list.size()]);
	}

	@Override
	public List<FileResource> getResources() {
		List<FileResource> list = new ArrayList<FileResource>();
		// The ids 10, 20 and 30 are what setFileResources maps back.
		addResource(list, 10, expOpInvocationsFilePath, "Expected operations");
		addResource(list, 20, responseMsgFilePath, "Responses");
		addResource(list, 30, getMsgBufferFilePath(), "Message buffer");
		return list;
	}

	@Override
	public void setFileResources(List<FileResource> resources) {
		if (resources == null)
			return;
		for (FileResource r : resources) {
			if (r.getId() == 10)
				setExpOpInvocationsFilePath(r.getPath());
			else if (r.getId() == 20)
				setResponseMsgFilePath(r.getPath());
			else if (r.getId() == 30)
				setMsgBufferFilePath(r.getPath());
		}
	}

	// ------------------------------------------------------------------ settings

	public boolean isTerminateAfter() {
		return terminateAfter;
	}

	public void setTerminateAfter(boolean value) {
		terminateAfter = value;
	}

	public void setTerminateAfter(String value) {
		terminateAfter = Boolean.parseBoolean(value);
	}

	public int getMaxNumOfInvocations() {
		return maxNumOfInvocations;
	}

	public void setMaxNumOfInvocations(int value) {
		maxNumOfInvocations = value;
	}

	public void setMaxNumOfInvocations(String value) {
		maxNumOfInvocations = Integer.parseInt(value.trim());
	}

	public boolean isErrorOnExceeding() {
		return errorOnExceeding;
	}

	public void setErrorOnExceeding(boolean value) {
		errorOnExceeding = value;
	}

	public void setErrorOnExceeding(String value) {
		errorOnExceeding = Boolean.parseBoolean(value);
	}

	public boolean isAbortAfter() {
		return abortAfter;
	}

	public void setAbortAfter(boolean value) {
		abortAfter = value;
	}

	public void setAbortAfter(String value) {
		abortAfter = Boolean.parseBoolean(value);
	}

	public int getSecIdleTime() {
		return secIdleTime;
	}

	public void setSecIdleTime(int seconds) {
		secIdleTime = seconds;
	}

	public void setSecIdleTime(String value) {
		secIdleTime = Integer.parseInt(value.trim());
	}

	public boolean isErrorOnAbort() {
		return errorOnAbort;
	}

	public void setErrorOnAbort(boolean value) {
		errorOnAbort = value;
	}

	public void setErrorOnAbort(String value) {
		errorOnAbort = Boolean.parseBoolean(value);
	}
}
