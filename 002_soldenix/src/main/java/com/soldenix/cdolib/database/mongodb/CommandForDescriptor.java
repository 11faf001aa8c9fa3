package com.soldenix.cdolib.database.mongodb;

public class CommandForDescriptor extends CommandBlockTypeDescriptor {
	public CommandForDescriptor() {
		super(CommandFor.class, "For");
		attribute("FromIndex", String.class);
		attribute("Count", String.class);
		attribute("IndexId", String.class);
	}
}
