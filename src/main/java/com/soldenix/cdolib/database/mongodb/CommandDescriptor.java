/*
 * Maps the Command element: its command text items, plus OutputId, EncryptFieldNames and
 * DecryptFieldNames as attributes.
 */
package com.soldenix.cdolib.database.mongodb;

public class CommandDescriptor extends CommandBlockTypeDescriptor {
	public CommandDescriptor() {
		super(Command.class, "Command");
		attribute("OutputId");
		attribute("EncryptFieldNames");
		attribute("DecryptFieldNames");
	}
}
