package com.soldenix.cdolib.database.mongodb;

public class CommandDescriptor extends CommandBlockTypeDescriptor {
	public CommandDescriptor() {
		super(Command.class, "Command");
		attribute("OutputId", String.class);
		attribute("EncryptFieldNames", String.class);
		attribute("DecryptFieldNames", String.class);
	}
}
