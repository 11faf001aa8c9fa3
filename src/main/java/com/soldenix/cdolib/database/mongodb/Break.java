package com.soldenix.cdolib.database.mongodb;

/**
 * Break: leaves the nearest enclosing For.
 */
@SuppressWarnings("serial")
public class Break implements java.io.Serializable {
}
