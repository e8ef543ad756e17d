package com.velbelix.opensphere.msg.jms.admin;

import java.awt.Component;
import java.util.Map;

/**
 * This interface provides methods to browse a JMS server for destinations.
 */
public interface JMSAdmin {
    /** Identifies that only a topic should be returned. */
    String DEST_TYPE_TOPIC = "TOPIC";
    /** Identifies that only a queue should be returned. */
    String DEST_TYPE_QUEUE = "QUEUE";
    /** Identifies that any type of destination should be returned. */
    String DEST_TYPE_ANY = "ANY";

    /**
     * This method allows a user to choose from a list of JMS destinations.
     *
     * @param parent the parent component for the dialog on which to display the dialog
     * @param envVars the JMS connection properties
     * @param destinationType destination type
     * @return the destination chosen
     */
    String chooseDestination(Component parent, Map<String, Object> envVars, String destinationType);

    /**
     * Create a copy of this {@link JMSAdmin} object.
     *
     * @return the copy of the {@link JMSAdmin} object.
     */
    JMSAdmin clone();
}
