package com.soldenix.cdolib.servicebus.schema;

import com.soldenix.cdolib.database.mongodb.BeanDescriptor;
import com.soldenix.cdolib.servicebus.schema.types.DBAuthMechanismType;
import com.soldenix.cdolib.servicebus.schema.types.DBReadReferenceType;

/**
 * Castor descriptor of DB in the plain naming of the bus XML (texts as elements, numbers, flags and
 * choices as attributes), which introspection cannot give it: it would write key-iV and sub-dBCount
 * and drop the two choices.
 */
public class DBDescriptor extends BeanDescriptor {
	/**
	 * "db" is the element name. The second name of each pair matches a getter and setter of DB, so
	 * renaming one means changing it here.
	 */
	public DBDescriptor() {
		super(DB.class, "db");
		element("id", "Id");
		element("uri", "URI");
		element("user-name", "UserName");
		element("password", "Password");
		element("key-iv", "KeyIV");
		attribute("read-reference", "ReadReference");
		attribute("auth-mechanism", "AuthMechanism");
		attribute("connection-count", "ConnectionCount");
		attribute("keep-alive", "KeepAlive");
		attribute("timeout", "Timeout");
		attribute("sub-db-count", "SubDBCount");
	}
}
