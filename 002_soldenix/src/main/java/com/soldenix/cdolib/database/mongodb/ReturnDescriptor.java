package com.soldenix.cdolib.database.mongodb;

public class ReturnDescriptor extends BeanDescriptor {
	public ReturnDescriptor() {
		super(Return.class, "Return");
		attribute("Code", String.class);
		attribute("Text", String.class);
		attribute("Info", String.class);
		elements("ReturnItem", ReturnItem.class);
	}
}
