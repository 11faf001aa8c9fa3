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
	public DBDescriptor() {
		super(DB.class, "db");
		element("id", "Id", String.class);
		element("uri", "URI", String.class);
		element("user-name", "UserName", String.class);
		element("password", "Password", String.class);
		element("key-iv", "KeyIV", String.class);
		attribute("read-reference", "ReadReference", DBReadReferenceType.class);
		attribute("auth-mechanism", "AuthMechanism", DBAuthMechanismType.class);
		attribute("connection-count", "ConnectionCount", int.class);
		attribute("keep-alive", "KeepAlive", boolean.class);
		attribute("timeout", "Timeout", int.class);
		attribute("sub-db-count", "SubDBCount", int.class);
	}
}
