package com.soldenix.cdolib.database.mongodb;

import com.soldenix.cdolib.database.mongodb.types.OperatorType;
import com.soldenix.cdolib.database.mongodb.types.ValueType;

public class CommandIfDescriptor extends BeanDescriptor {
	public CommandIfDescriptor() {
		super(CommandIf.class, "If");
		attribute("Value1", String.class);
		attribute("Operator", OperatorType.class);
		attribute("Value2", String.class);
		attribute("Type", ValueType.class);
		element("Then", "CommandThen", CommandThen.class);
		element("Else", "CommandElse", CommandElse.class);
	}
}
