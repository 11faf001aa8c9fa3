package com.soldenix.cdolib.database.mongodb;

import com.soldenix.cdolib.database.mongodb.types.OperatorType;
import com.soldenix.cdolib.database.mongodb.types.ValueType;

public class IfDescriptor extends BeanDescriptor {
	public IfDescriptor() {
		super(If.class, "If");
		attribute("Value1", String.class);
		attribute("Operator", OperatorType.class);
		attribute("Value2", String.class);
		attribute("Type", ValueType.class);
		element("Then", Then.class);
		element("Else", Else.class);
	}
}
