package com.soldenix.cdolib.servicebus.nodeList;

/**
 * The optional local cache of a node's trans filter; it holds nothing that the bus reads.
 */
public class LocalCache implements java.io.Serializable {
}
