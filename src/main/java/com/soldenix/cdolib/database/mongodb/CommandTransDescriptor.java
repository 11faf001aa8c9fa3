/*
 * Maps a CommandTrans element: name and database as attributes, items with no wrapper, then the
 * Return and OnException children.
 */
package com.soldenix.cdolib.database.mongodb;

public class CommandTransDescriptor extends BeanDescriptor {
	public CommandTransDescriptor() {
		super(CommandTrans.class, "CommandTrans");
		attribute("TransName");
		attribute("DBId");
		items("CommandTransChoice", new CommandTransChoiceDescriptor());
		element("Return");
		element("OnException");
	}
}
