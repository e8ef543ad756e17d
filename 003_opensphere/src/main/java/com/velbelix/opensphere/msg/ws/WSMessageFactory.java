/*
 * Creates web service messages from the operations of a WSDL and reads them back from XML.
 * createMessages makes sure a WSDL builder is set, collects two candidate operations for each
 * operation of a SOAP binding, lets the customizer filter them and the user pick in a reusable
 * chooser dialog, then builds a SOAP message for each pick with the chooser's context. soapBuilder
 * and wsdlName are shared state set through setWsdl, and each message created or read here gets
 * the same program. createEchoMessage builds the counterpart of an existing message with the
 * registry's builder.
 */
package com.velbelix.opensphere.msg.ws;

import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.msg.MsgSource;
import com.velbelix.opensphere.msg.MsgTableModel;
import com.velbelix.opensphere.msg.ui.ListEditorAction;
import com.velbelix.opensphere.msg.ws.ui.JSoapMsgChooserDialog;
import com.velbelix.opensphere.msg.ws.ui.WSMsgTableModel;
import com.velbelix.opensphere.msg.ws.wsdl.WsdlEntry;
import com.velbelix.opensphere.msg.ws.wsdl.WsdlRegistry;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.ws.builder.core.SoapBuilder;
import com.velbelix.ws.builder.core.SoapContext;
import com.velbelix.ws.builder.soap.WsdlUtils;
import com.velbelix.ws.builder.soap.domain.OperationWrapper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.xml.namespace.QName;

import org.dom4j.Element;

public class WSMessageFactory implements MsgSource {
	
    private static Logger logger= Logger.getLogger(WSMessageFactory.class.getName());

	// the Customizer that decides which operations are offered
	private OperationCustomizer customizer;
	
	// builder of the current WSDL, may be set from outside or chosen from the registry
	private SoapBuilder soapBuilder;		
	
	// name of the current WSDL, stored in the created messages
	private String wsdlName;

	// dialog used to choose the operations
	private JSoapMsgChooserDialog chooser;

    /**
     * Strings used by index: 0 is the log text, 1 and 9 go to exception dialogs, 2 and 3 are the
     * source name and description, 4 and 6 are passed to each WSOperation, 5 prefixes the chooser
     * title, and 7, 8 and 10 form the title and message of the empty-list dialog.
     */
    private static final String[] labels = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
    };
    /**
     * Program attached to each created or read message; it stays null unless the customizer is a
     * WsClient.
     */
    private WSProgram program;

	/** create the factory with the default customizer. */
	public WSMessageFactory() {
		this( new DefaultCustomizer() );
	}
	
	/** create the factory. */
	public WSMessageFactory(OperationCustomizer customizer) {
		this.customizer = customizer;
		if(customizer instanceof WsClient)
			program = (WSProgram)customizer;
	}
	
	@Override
	public GenericMessage toMessage(Object obj) {
		// Casts without checks: obj must already be a GenericMessage, and fromMessage likewise
		// needs a WSMessage, or a ClassCastException follows.
		return (GenericMessage)obj;
	}
	
	@Override
	public Object fromMessage(Object msg) {
		return ((WSMessage)msg).toXml();
	}
	
	/** sets the WSDL to create messages from, null clears it. */
	public void setWsdl(WsdlEntry wsdlEntry) {
        int flag = WSMessage.debugLevel;
        // With debugLevel 0, null clears both fields and returns, so the next createMessages asks
        // the registry for a WSDL again.
        if(wsdlEntry == null) {
            soapBuilder = null;
            wsdlName = null;
            if( flag == 0 ) return;
        }
        soapBuilder = wsdlEntry.getSoapBuilder();
		wsdlName = wsdlEntry.getName();
	}

	/** returns Name of WSDL File. */
	public String getWsdlName() {
		return wsdlName;
	}

	@Override
	public WSMessage readMessage(Element xml) {
		WSMessage msg;
		try {
			// Any failure while reading the XML is logged and shown to the user, and turns into a
			// null return instead of an exception.
			msg = new WSMessage(xml);
			msg.setProgram(program);
			return msg;
		} catch (Exception e) {
            logger.log(Level.SEVERE, labels[0], e);
			JOptionDialog.showException( labels[1], e );
			return null;
		}
	}

	public String getBindingLocation(OperationWrapper operationWrapper, Collection<Service> services, boolean simpleLabel) {
		
		String bindingLocation = null;

        int flag = WSMessage.debugLevel;
        // Full mode looks through the ports of the services for one whose binding matches the
        // operation's binding, and keeps only the path of that port's SOAP endpoint.
        if (!simpleLabel) {
            // look up the endpoint path of the operation's binding
            for (Service currentService : services) {
                @SuppressWarnings("unchecked")
                Map<String, Port> servicePorts = currentService.getPorts();
                for (Port port : servicePorts.values()) {
                    if (port.getBinding().getQName().equals(operationWrapper.getBindingName())) {
                        String bindingFullLocation = WsdlUtils.getSoapEndpoint(port);
                        try {
                            // getPath drops scheme, host, port and query; an endpoint that is not
                            // a valid URL is kept whole instead.
                            bindingLocation = new URL(bindingFullLocation).getPath();
                        } catch (MalformedURLException e) {
                            // if there is an error, assign the raw untransformed
                            // address
                            bindingLocation = bindingFullLocation;
                        }
                        break;
                    }
                    if (flag != 0) break;
                }
                if (flag != 0) break;
            }
            // backup plan if we couldn't find anything
            if (bindingLocation == null) {
                // When no port matches, the result is an empty string rather than null.
                bindingLocation = "";
            }
        } else {
            // A simple label is just the local part of the binding's QName, without its namespace.
            String fullBindingName = "" + operationWrapper.getBindingName().getLocalPart();
            bindingLocation = fullBindingName;
        }
        return bindingLocation;
	}
	
	@Override
	public MsgTableModel createTableModel() {
		return new WSMsgTableModel();
	}

	@Override
	public String getName() {
		return labels[2];
	}

	@Override
	public Icon getIcon() {
		return WSMessage.ICON;
	}

	@Override
	public String getDescription() {
		return labels[3];
	}
	
	@Override
	public ListEditorAction[] getActions() {
		return null;
	}
	

	/** creates a message for the counterpart of the operation of the message passed in. */
	public WSMessage createEchoMessage(WSMessage original, SoapContext soapContext) throws Exception {
		WSOperation wsOperation = original.getOperation();

        int flag = WSMessage.debugLevel;

		// A message without an operation has no counterpart, so null is returned.
		if(wsOperation==null)
			return null;

        wsOperation = wsOperation.getCounterpart();

		final String wsdlName = original.getWsdlName();
		// The builder is looked up by the original message's WSDL name rather than taken from this
		// factory's current WSDL, and the context must be set before the build below so that it
		// applies.
		SoapBuilder soapBuilder = WsdlRegistry.getInstance().getBuilders().getSoapBuilder(wsdlName);
		soapBuilder.setContext(soapContext);
		OperationWrapper operation = SoapBuilder.getOperation(wsOperation.getBinding(), wsOperation.getBindingOperation());
		
		WSMessage msg = new WSMessage(wsOperation);
		msg.setProgram(program);
		msg.setBindingLocation(original.getBindingLocation());
		msg.setWsdlName(wsdlName);

		// An input counterpart gets a SOAP message built from the operation's input, any other one
		// from its output.
		if(wsOperation.isInput()) {
			msg.setSoapMessage( soapBuilder.buildSoapMessageFromInput(operation) );
            if( flag == 0 ) return msg;
        }
        msg.setSoapMessage( soapBuilder.buildSoapMessageFromOutput(operation) );
        return msg;
	}

	@Override
	public WSMessage createMessage(JComponent parent) {
		WSMessage [] msgs = createMessages(parent);
		// Null or an empty array means nothing was created; beyond that only the first message is
		// returned.
		if(msgs==null || msgs.length==0) return null;
		return msgs[0];
	}

	/** if a BindingObject contains SoapBinding. */
	private static boolean isSoapBinding(Binding binding) {
		// SOAP 1.1: Is a SOAPBinding Extensibility Element present on the current binding
		@SuppressWarnings("unchecked")
		List<ExtensibilityElement> extenElementList = binding.getExtensibilityElements();
		// True when the binding carries a SOAP 1.1 or a SOAP 1.2 binding element; createMessages
		// skips every other binding.
		SOAPBinding soapBinding = (SOAPBinding) WsdlUtils.getExtensiblityElement(extenElementList, SOAPBinding.class);
		if (soapBinding != null) {
			return true;
		}
		// SOAP 1.2: Is a SOAP12Binding Extensibility Element present on the current binding
		SOAP12Binding soap12Binding = (SOAP12Binding) WsdlUtils.getExtensiblityElement(extenElementList, SOAP12Binding.class);
		if (soap12Binding != null) {
			return true;
		}
		return false;
	}


	/** lets the user choose operations of the current WSDL and creates a message for each. */
	@Override
	public WSMessage [] createMessages(JComponent parent) {
		
        int flag = WSMessage.debugLevel;

        try {
			// Without a current WSDL the registry's selection is used; a null selection leaves
			// soapBuilder null and no messages are made.
			if(soapBuilder==null) {
				setWsdl( WsdlRegistry.getInstance().selectEntry() );
				if(soapBuilder==null)
					return null;
			}

			List<WSOperation> list = new ArrayList<WSOperation>();
			// get a reference to the definition and its bindings
			Definition definition = soapBuilder.getDefinition();
	        Map<QName, Binding> bindings = definition.getBindings();
	        // get bindings and goes thru them
	        for (Binding binding : bindings.values() ) {
				if(isSoapBinding( binding )) {
					// go thru the available binding operations
					for (BindingOperation bop : (List<BindingOperation>)binding.getBindingOperations()) {
						String soapActionUri = WsdlUtils.getSoapAction(bop);
						
						// Each binding operation yields two candidates that differ only in their
						// last argument; the customizer decides which of them are offered.
						WSOperation wso1 = new WSOperation(binding, bop, soapActionUri, labels[6]);
						WSOperation wso2 = new WSOperation(binding, bop, soapActionUri, labels[4]);
						if(customizer.accepts(wso1))
					        list.add( wso1 );
						if(customizer.accepts(wso2))
					        list.add( wso2 );
						if(flag != 0) break;
					}
				}
				if(flag != 0) break;
			}
	        
	        // When the customizer accepts nothing, the user is told, the WSDL is cleared and the
	        // method calls itself, which starts over with a registry selection; this ends once
	        // that selection returns null.
	        if( list.size() == 0) {
				JOptionPane.showMessageDialog(parent,
	                    labels[10],
	                    labels[7] + customizer.getName() + labels[8],
	                    JOptionPane.INFORMATION_MESSAGE);
	
	            // no operation offered: choose another WSDL
				setWsdl(null);
				return createMessages(parent);
	        }

	        // The chooser is built once and reused, so its title keeps the customizer name from
	        // the first call.
	        if(chooser==null) {
	        	chooser = new JSoapMsgChooserDialog();
				chooser.setTitle( labels[5] + customizer.getName() );
				chooser.setOptions( 2 );
	        }
			chooser.setOperations( list );
	
			int state = chooser.showDialog();
			WSOperation [] selection = chooser.getSelection(); 
	
			// State 2 means the user asked for another WSDL: it is cleared and the method starts
			// over, as for an empty list.
			if(state==2) {
				setWsdl(null);
				return createMessages(parent);
			}
				
			// State 0 or a null selection gives null; otherwise there is one message for each
			// selected operation, in selection order.
			if(state!=0 && selection!=null ) {
				WSMessage [] msgs = new WSMessage[ selection.length ];
				
				SoapContext soapContext = chooser.getSoapContext();

				// The chooser's context is set on the builder before any message is built, so all
				// selected messages use it.
				soapBuilder.setContext(soapContext );

				for(int op=0; op<selection.length; op++) {
					WSOperation wsOperation = selection[op];

					OperationWrapper operation = SoapBuilder.getOperation(wsOperation.getBinding(), wsOperation.getBindingOperation() );
					Map<QName, Service> services = soapBuilder.getDefinition().getServices();
					
					WSMessage msg = new WSMessage( wsOperation );
					msg.setProgram(program);
					// A label is simple if either the operation or the chooser's option asks for
					// it; getBindingLocation then uses only the binding name.
					boolean simpleLabel = wsOperation.isSimpleLabel() || chooser.isSimpleLabelSelected();
					msg.setBindingLocation( getBindingLocation(operation, services.values(), simpleLabel) );
					msg.setWsdlName(wsdlName);
					if(wsOperation.isInput()) {
						msg.setSoapMessage( soapBuilder.buildSoapMessageFromInput(operation) );
                        if( flag == 0 ) {
                        	msgs[op] = msg;
                        	continue;
                        }
                    }
                    msg.setSoapMessage( soapBuilder.buildSoapMessageFromOutput(operation) );
					msgs[op] = msg;
					if( flag != 0 ) break;
				}
				return msgs;
			}
			
			return null;
		} catch (Exception e) {
			JOptionDialog.showException( labels[9], e);
			return null;
		}
	}

	/** xor-decodes an embedded string literal. */
	private static String decode(String text) {
		// Each char is XORed with a key picked by its index modulo 5; e.g. index 8 gives 8 % 5 = 3
		// and key 64.
		char[] chars = text.toCharArray();
		int index = 0;
		while (index < chars.length) {
			int key;
			switch (index % 5) {
				case 0:
					key = 16;
					break;
				case 1:
					key = 5;
					break;
				case 2:
					key = 26;
					break;
				case 3:
					key = 64;
					break;
				default:
					key = 67;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		return new String(chars).intern();
	}
	
}
