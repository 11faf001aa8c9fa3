/*
 * Binds OnError to "OnError", with attribute Code and element Return.
 */
package com.soldenix.cdolib.database.mongodb;

public class OnErrorDescriptor extends BeanDescriptor {
	public OnErrorDescriptor() {
		super(OnError.class, "OnError");
		attribute("Code");
		element("Return");
	}
}
