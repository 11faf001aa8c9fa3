/*
 * Lets each command text item be exactly one of OutputText, OutputField, If or For, with If and
 * For mapped to CommandIf and CommandFor.
 */
package com.soldenix.cdolib.database.mongodb;

public class CommandBlockTypeItemDescriptor extends BeanDescriptor {
	public CommandBlockTypeItemDescriptor() {
		super(CommandBlockTypeItem.class, null);
		setCompositorAsChoice();
		element("OutputText");
		element("OutputField");
		element("If", "CommandIf");
		element("For", "CommandFor");
	}
}
