package com.soldenix.cdolib.database.mongodb;

public class HandleTransDescriptor extends BeanDescriptor {
	public HandleTransDescriptor() {
		super(HandleTrans.class, "HandleTrans");
		attribute("ServiceName", String.class);
		attribute("TransName", String.class);
		attribute("ResponseId", String.class);
		attribute("ReturnId", String.class);
		items("HandleTransItem", HandleTransItem.class, new HandleTransItemDescriptor());
	}
}
