/*
 * Maps an Else element inside command text to a CommandElse bean.
 */
package com.soldenix.cdolib.database.mongodb;

public class CommandElseDescriptor extends CommandBlockTypeDescriptor {
	public CommandElseDescriptor() {
		super(CommandElse.class, "Else");
	}
}
