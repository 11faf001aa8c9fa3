/*
 * Binds If to the name "If", with attributes Value1, Operator, Value2 and Type and elements Then
 * and Else.
 */
package com.soldenix.cdolib.database.mongodb;

import com.soldenix.cdolib.database.mongodb.types.OperatorType;
import com.soldenix.cdolib.database.mongodb.types.ValueType;

public class IfDescriptor extends BeanDescriptor {
	public IfDescriptor() {
		super(If.class, "If");
		attribute("Value1");
		attribute("Operator");
		attribute("Value2");
		attribute("Type");
		element("Then");
		element("Else");
	}
}
