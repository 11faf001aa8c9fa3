/*
 * Maps a Then element inside command text to a CommandThen bean.
 */
package com.soldenix.cdolib.database.mongodb;

public class CommandThenDescriptor extends CommandBlockTypeDescriptor {
	public CommandThenDescriptor() {
		super(CommandThen.class, "Then");
	}
}
