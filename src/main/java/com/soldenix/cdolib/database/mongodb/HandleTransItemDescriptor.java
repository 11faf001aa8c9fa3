/*
 * Lets each HandleTrans item be exactly one Field or one Value child element.
 */
package com.soldenix.cdolib.database.mongodb;

public class HandleTransItemDescriptor extends BeanDescriptor {
	public HandleTransItemDescriptor() {
		super(HandleTransItem.class, null);
		setCompositorAsChoice();
		element("Field");
		element("Value");
	}
}
