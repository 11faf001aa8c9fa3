package com.soldenix.cdolib.database.mongodb;

public class BigTableDescriptor extends BeanDescriptor {
	public BigTableDescriptor() {
		super(BigTable.class, "BigTable");
		attribute("Name", String.class);
		attribute("DBId", String.class);
		attribute("TableCapacity", long.class);
		attribute("TableCountPerDB", long.class);
	}
}
