/*
 * Maps HandleTrans: four attributes, then its Field and Value items as direct children with no
 * wrapper element.
 */
package com.soldenix.cdolib.database.mongodb;

public class HandleTransDescriptor extends BeanDescriptor {
	public HandleTransDescriptor() {
		super(HandleTrans.class, "HandleTrans");
		attribute("ServiceName");
		attribute("TransName");
		attribute("ResponseId");
		attribute("ReturnId");
		items("HandleTransItem", new HandleTransItemDescriptor());
	}
}
