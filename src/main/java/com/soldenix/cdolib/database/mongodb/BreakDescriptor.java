/*
 * Maps the empty Break element to a Break bean that has no fields.
 */
package com.soldenix.cdolib.database.mongodb;

public class BreakDescriptor extends BeanDescriptor {
	public BreakDescriptor() {
		super(Break.class, "Break");
	}
}
