package com.soldenix.cdolib.database.mongodb;

/**
 * Descriptor of a command text: its items follow one another with no element of their own (see
 * CommandBlockTypeItemDescriptor). Inside a Command, If, For, Then and Else are of command text.
 */
public class CommandBlockTypeDescriptor extends BeanDescriptor {
	public CommandBlockTypeDescriptor() {
		this(CommandBlockType.class, null);
	}

	protected CommandBlockTypeDescriptor(Class<?> javaClass, String strXMLName) {
		super(javaClass, strXMLName);
		// Subclasses reuse this item list and add their own attributes, as CommandDescriptor does
		// with OutputId.
		items("CommandBlockTypeItem", new CommandBlockTypeItemDescriptor());
	}
}
