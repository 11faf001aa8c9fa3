/*
 * Binds ReturnItem to "ReturnItem", with attributes FieldId and ValueId and no elements.
 */
package com.soldenix.cdolib.database.mongodb;

public class ReturnItemDescriptor extends BeanDescriptor {
	public ReturnItemDescriptor() {
		super(ReturnItem.class, "ReturnItem");
		attribute("FieldId");
		attribute("ValueId");
	}
}
