package com.soldenix.cdolib.database.mongodb;

public class FieldDescriptor extends BeanDescriptor {
	public FieldDescriptor() {
		super(Field.class, "Field");
		attribute("Id", String.class);
		attribute("ValueId", String.class);
	}
}
