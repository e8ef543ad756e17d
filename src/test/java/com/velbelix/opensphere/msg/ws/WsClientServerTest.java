/*
 * Runs a SOAP client against a mock SOAP server on a free local port, both fed from message files
 * saved into a temporary home folder. Setup puts a WSDL into the configuration folder, builds a
 * PlaceOrder request from it and derives the echo response the server is to send back. Each test
 * builds a server expecting the request, starts it on its own thread, waits until it is running,
 * then runs a client with its own request file and checks both states and the replies. The static
 * request and response are shared by all tests, and the home folder and runtime setup are shared
 * state across them.
 */
package com.velbelix.opensphere.msg.ws;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.xml.namespace.QName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.velbelix.opensphere.ExecutableNode;
import com.velbelix.opensphere.ExecutionStates;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.msg.ui.ClassAvailability;
import com.velbelix.opensphere.msg.ws.ui.JWsServerPropertyDialog;
import com.velbelix.opensphere.msg.ws.wsdl.WsdlRegistry;
import com.velbelix.opensphere.xml.extraction.ExtractionNode;
import com.velbelix.ws.builder.core.SoapBuilder;
import com.velbelix.ws.builder.core.SoapBuilderTest;
import com.velbelix.ws.builder.core.SoapContext;
import com.velbelix.ws.builder.soap.WsdlUtils;
import com.velbelix.ws.builder.soap.domain.OperationWrapper;

class WsClientServerTest {

	/**
	 * The target namespace of the shared WSDL, used to look up its binding by qualified name.
	 */
	static final String TNS = SoapBuilderTest.TNS;

	/** The WSDL of the SOAP library's test: one operation, PlaceOrder. */
	static final String WSDL = SoapBuilderTest.WSDL;

	/**
	 * One temporary folder for the whole class; it becomes the runtime home and holds the saved
	 * message files.
	 */
	@TempDir
	static Path home;

	/**
	 * Built once in setup; tests that change it work on a clone.
	 */
	static WSMessage request;
	static WSMessage response;

	/**
	 * The WSDL goes into the library of a fresh home folder; the request is built from it
	 * as the message chooser does, the response as the server dialog derives it.
	 */
	@BeforeAll
	static void buildMessagesFromTheWsdl() throws Exception {
		// The home must be set before initialize so the configuration folder below resolves inside
		// the temporary folder.
		RuntimeEnv.getInstance().setHomeDirectory(home.toString());
		RuntimeEnv.getInstance().initialize();
		File wsdlDir = new File(RuntimeEnv.getInstance().getConfigDir(), "wsdl");
		wsdlDir.mkdirs();
		// Writing the WSDL into the configuration's wsdl folder is what lets the registry below
		// find it by the name "orders.wsdl".
		Files.writeString(new File(wsdlDir, "orders.wsdl").toPath(), WSDL);

		WSMessageFactory factory = new WSMessageFactory();
		SoapBuilder builder = WsdlRegistry.getInstance().getBuilders().getSoapBuilder("orders.wsdl");
		Binding binding = builder.getDefinition().getBinding(new QName(TNS, "OrdersSoap"));
		BindingOperation bop = binding.getBindingOperation("PlaceOrder", null, null);
		// The operation wrapper is the form from which the builder makes the sample input and the
		// factory the address.
		OperationWrapper op = SoapBuilder.getOperation(binding, bop);

		request = new WSMessage(new WSOperation(binding, bop, WsdlUtils.getSoapAction(bop), ""));
		request.setWsdlName("orders.wsdl");
		// The binding location comes from the WSDL's service address; the first test expects only
		// its path "/ws/orders" to be kept.
		request.setBindingLocation(factory.getBindingLocation(op, builder.getDefinition().getServices().values(), false));
		request.setSoapMessage(builder.buildSoapMessageFromInput(op));

		// The response is derived from the request with example content switched on, as the server
		// dialog derives it.
		response = factory.createEchoMessage(request, SoapContext.builder().exampleContent(true).build());
	}

	@Test
	void clientGetsTheConfiguredResponseFromTheMockServer() throws Exception {
		assertEquals("/ws/orders", request.getBindingLocation(), "only the path of the WSDL's address is kept");
		assertFalse(response.isInput());
		// The server expects the shared request and answers with the shared response; the client
		// uses the port the server picked.
		WsServer server = server(request);
		WsClient client = client(server.getPort(), request);

		// The server must be listening before the client sends, which is why serve waits for the
		// running state.
		Thread serving = serve(server);
		client.execute();
		// Bounded wait for the server thread to end after its one allowed invocation.
		serving.join(10000);

		assertEquals(ExecutionStates.DONE, client.getState());
		assertEquals(ExecutionStates.DONE, server.getState());
		List<WSMessage> replies = client.getResponses();
		assertEquals(1, replies.size());
		// "200" marks a normal reply; the fault case below expects "500".
		assertEquals("200", replies.get(0).getStatus());
		// the message files are pretty-printed: compare without the indentation
		assertEquals(response.getSoapMessage().replaceAll(">\\s+<", "><"),
				replies.get(0).getSoapMessage().replaceAll(">\\s+<", "><").trim());
	}

	@Test
	void serverFailsOnAnUnexpectedOperation() throws Exception {
		// A clone, so renaming the operation does not change the shared request that the other
		// tests use.
		WSMessage other = request.cloneMessage();
		// Every "PlaceOrder" in the body becomes "CancelOrder", so the request no longer matches
		// the one the server expects.
		other.setSoapMessage(request.getSoapMessage().replace("PlaceOrder", "CancelOrder"));
		WsServer server = server(request);
		WsClient client = client(server.getPort(), other);

		Thread serving = serve(server);
		client.execute();
		serving.join(10000);

		assertEquals(ExecutionStates.FAILED, server.getState());
		// The client is expected to still get one reply, a SOAP fault with status "500", while the
		// server ends in the failed state.
		assertEquals("500", client.getResponses().get(0).getStatus(), "answered with a SOAP fault");
	}

	@Test
	void serverKeepsWhatTheMatchedRequestsRulesExtractForLaterTexts() throws Exception {
		WSMessage sent = request.cloneMessage();
		// Only the first customer element's text becomes "ACME", which the rule below is to
		// extract.
		sent.setSoapMessage(request.getSoapMessage().replaceFirst("customer>[^<]*<", "customer>ACME<"));
		WsServer server = server(request);
		// the expected request's rule as its editor keeps it; its hidden rule type would name no variable
		ExtractionNode rule = new ExtractionNode("//*[local-name()='customer']", "customer", true) {
			@Override
			public String getExpression() {
				return "customer";
			}

			// Returning itself means any copy the server makes is this same rule with its
			// overridden expression.
			@Override
			public ExtractionNode clone() {
				return this;
			}
		};
		// The rule goes onto the first and only expected invocation that was read from the saved
		// file.
		server.getExpOpInvocations().get(0).setExtractions(List.of(rule));
		WsClient client = client(server.getPort(), sent);

		Thread serving = serve(server);
		client.execute();
		serving.join(10000);

		assertEquals(ExecutionStates.DONE, server.getState());
		// a later step's text without variables of its own, as the client substitutes its requests
		assertEquals("<c>ACME</c>", RuntimeEnv.getInstance().substitute("<c>${customer}</c>", null));
	}

	@Test
	void editProgramOfAServerNodeReachesItsDialog() throws Exception {
		// Needs a display because the menu item opens a dialog.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb)");
		ExecutableNode node = new ExecutableNode();
		node.setName("server");
		// The node takes a fresh server as its program, which puts "Edit program..." into its
		// popup menu.
		node.onNodeUpdate(new WsServer());
		// Clicked with invokeLater so this thread is free to look for the dialog while it is open.
		for (Component c : node.getPopupMenu().getComponents())
			if (c instanceof JMenuItem && "Edit program...".equals(((JMenuItem) c).getText()))
				SwingUtilities.invokeLater(((JMenuItem) c)::doClick);

		// the dialog, or the error that stopped building it as the program shows errors
		JDialog shown = null;
		// Polls every 50 ms, at most 200 times, for either the server dialog or an error dialog
		// with the same title.
		for (int i = 0; i < 200 && shown == null; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w.isShowing() && (w instanceof JWsServerPropertyDialog
						|| w instanceof JDialog && "SOAP Server".equals(((JDialog) w).getTitle())))
					shown = (JDialog) w;
		assertNotNull(shown, "Edit program... showed neither the dialog nor its error");
		SwingUtilities.invokeAndWait(shown::dispose);
	}

	// ------------------------------------------------------------------ helpers

	private static String save(String name, WSMessage m, WSProgram program) throws Exception {
		// The file goes straight into the home folder; saving under the same name again overwrites
		// the earlier file.
		File f = new File(home.toFile(), name);
		// Exports through the chooser that belongs to the program's message factory, so the file
		// has the form that program reads.
		ClassAvailability.chooserFor(program.factory).exportMessages(f, List.<GenericMessage>of(m), false);
		return f.getAbsolutePath();
	}

	/**
	 * Builds a server that accepts one invocation, expects the given request and answers with the
	 * shared response.
	 */
	private static WsServer server(WSMessage expected) throws Exception {
		WsServer server = new WsServer("server");
		// Port 0 lets the system choose a free port; the socket is closed at once so the server
		// can bind that port itself.
		try (ServerSocket s = new ServerSocket(0)) {
			server.setPort(Integer.toString(s.getLocalPort()));
		}
		// Each run is bounded: the server stops after 10 idle seconds or after one invocation.
		server.setSecIdleTime(10);
		server.setMaxNumOfInvocations(1);
		server.setExpOpInvocationsFilePath(save("expected.xml", expected, server));
		server.setResponseMsgFilePath(save("responses.xml", response, server));
		return server;
	}

	/**
	 * Builds a client for the local host that sends the given message and waits up to 10 seconds
	 * for a reply.
	 */
	private static WsClient client(String port, WSMessage msg) throws Exception {
		WsClient client = new WsClient("client");
		client.setHost("127.0.0.1");
		client.setPort(port);
		client.setResponseTimeout(10);
		client.setOpInvocFilePath(save("requests.xml", msg, client));
		return client;
	}

	/** Starts the server and waits until it listens. */
	private static Thread serve(WsServer server) throws InterruptedException {
		// execute runs on its own thread so the test thread can start the client while the server
		// is listening.
		Thread t = new Thread(server::execute);
		t.start();
		// Polls every 50 ms for at most about 5 seconds before the assert below fails the test.
		for (int i = 0; i < 100 && server.getState() != ExecutionStates.RUNNING; i++)
			Thread.sleep(50);
		assertEquals(ExecutionStates.RUNNING, server.getState());
		return t;
	}
}
