/*
 * Binds MongoService to "MongoService", with attribute DefaultDBId and elements BigTable and
 * CommandTrans.
 */
package com.soldenix.cdolib.database.mongodb;

public class MongoServiceDescriptor extends BeanDescriptor {
	public MongoServiceDescriptor() {
		super(MongoService.class, "MongoService");
		attribute("DefaultDBId");
		element("BigTable");
		element("CommandTrans");
	}
}
