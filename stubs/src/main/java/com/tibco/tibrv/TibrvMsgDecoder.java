/*
 * Stand-in for TIBCO Rendezvous (com.tibco.tibrv), which no registry serves: a small working replacement
 * with only the members the program calls, written from its callers.
 */
package com.tibco.tibrv;

/** Marks a class that decodes a user type field's bytes (type codes 128 to 255) into data. */
public interface TibrvMsgDecoder {
}
