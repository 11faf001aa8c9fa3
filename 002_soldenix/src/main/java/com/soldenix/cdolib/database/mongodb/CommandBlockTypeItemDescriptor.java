package com.soldenix.cdolib.database.mongodb;

public class CommandBlockTypeItemDescriptor extends BeanDescriptor {
	public CommandBlockTypeItemDescriptor() {
		super(CommandBlockTypeItem.class, null);
		setCompositorAsChoice();
		element("OutputText", String.class);
		element("OutputField", String.class);
		element("If", "CommandIf", CommandIf.class);
		element("For", "CommandFor", CommandFor.class);
	}
}
