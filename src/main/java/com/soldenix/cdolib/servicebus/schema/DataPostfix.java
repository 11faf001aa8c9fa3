package com.soldenix.cdolib.servicebus.schema;

/**
 * The optional data postfix of a plugin; it holds nothing that the bus reads.
 */
public class DataPostfix implements java.io.Serializable {
}
