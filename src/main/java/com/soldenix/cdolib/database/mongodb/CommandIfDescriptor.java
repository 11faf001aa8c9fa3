/*
 * Maps an If element in command text: the comparison parts as attributes, and the Then and Else
 * children to the CommandThen and CommandElse properties.
 */
package com.soldenix.cdolib.database.mongodb;

import com.soldenix.cdolib.database.mongodb.types.OperatorType;
import com.soldenix.cdolib.database.mongodb.types.ValueType;

public class CommandIfDescriptor extends BeanDescriptor {
	public CommandIfDescriptor() {
		super(CommandIf.class, "If");
		attribute("Value1");
		attribute("Operator");
		attribute("Value2");
		attribute("Type");
		element("Then", "CommandThen");
		element("Else", "CommandElse");
	}
}
