/*
 * Maps a For element in command text, with FromIndex, Count and IndexId as attributes.
 */
package com.soldenix.cdolib.database.mongodb;

public class CommandForDescriptor extends CommandBlockTypeDescriptor {
	public CommandForDescriptor() {
		super(CommandFor.class, "For");
		attribute("FromIndex");
		attribute("Count");
		attribute("IndexId");
	}
}
