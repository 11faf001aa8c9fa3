/*
 * Binds Value to "Value", with attributes Id, Type and Value and no elements.
 */
package com.soldenix.cdolib.database.mongodb;

import com.soldenix.cdolib.database.mongodb.types.ValueType;

public class ValueDescriptor extends BeanDescriptor {
	public ValueDescriptor() {
		super(Value.class, "Value");
		attribute("Id");
		attribute("Type");
		attribute("Value");
	}
}
