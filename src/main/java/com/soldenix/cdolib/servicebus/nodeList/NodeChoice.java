package com.soldenix.cdolib.servicebus.nodeList;

/**
 * The optional choice of a node; it holds nothing that the bus reads.
 */
public class NodeChoice implements java.io.Serializable {
}
