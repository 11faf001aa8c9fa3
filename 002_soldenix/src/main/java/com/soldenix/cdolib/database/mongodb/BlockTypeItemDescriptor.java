package com.soldenix.cdolib.database.mongodb;

public class BlockTypeItemDescriptor extends BeanDescriptor {
	public BlockTypeItemDescriptor() {
		super(BlockTypeItem.class, null);
		setCompositorAsChoice();
		element("Command", Command.class);
		element("SetVar", SetVar.class);
		element("If", If.class);
		element("For", For.class);
		element("Return", Return.class);
		element("Break", Break.class);
		element("HandleTrans", HandleTrans.class);
		element("Log", Log.class);
	}
}
