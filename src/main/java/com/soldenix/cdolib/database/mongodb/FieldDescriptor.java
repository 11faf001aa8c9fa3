/*
 * Maps a Field element with Id and ValueId attributes to a Field bean.
 */
package com.soldenix.cdolib.database.mongodb;

public class FieldDescriptor extends BeanDescriptor {
	public FieldDescriptor() {
		super(Field.class, "Field");
		attribute("Id");
		attribute("ValueId");
	}
}
