/*
 * Binds Return to "Return", with attributes Code, Text and Info and element ReturnItem.
 */
package com.soldenix.cdolib.database.mongodb;

public class ReturnDescriptor extends BeanDescriptor {
	public ReturnDescriptor() {
		super(Return.class, "Return");
		attribute("Code");
		attribute("Text");
		attribute("Info");
		element("ReturnItem");
	}
}
