package com.soldenix.cdolib.database.mongodb;

public class MongoServiceDescriptor extends BeanDescriptor {
	public MongoServiceDescriptor() {
		super(MongoService.class, "MongoService");
		attribute("DefaultDBId", String.class);
		elements("BigTable", BigTable.class);
		elements("CommandTrans", CommandTrans.class);
	}
}
