/*
 * Maps the four BigTable properties to attributes of the BigTable element, each XML name matching
 * its property name.
 */
package com.soldenix.cdolib.database.mongodb;

public class BigTableDescriptor extends BeanDescriptor {
	public BigTableDescriptor() {
		super(BigTable.class, "BigTable");
		attribute("Name");
		attribute("DBId");
		attribute("TableCapacity");
		attribute("TableCountPerDB");
	}
}
