package com.soldenix.cdolib.database.mongodb;

public class CommandTransDescriptor extends BeanDescriptor {
	public CommandTransDescriptor() {
		super(CommandTrans.class, "CommandTrans");
		attribute("TransName", String.class);
		attribute("DBId", String.class);
		items("CommandTransChoice", CommandTransChoice.class, new CommandTransChoiceDescriptor());
		element("Return", Return.class);
		element("OnException", OnException.class);
	}
}
