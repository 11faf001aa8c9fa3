package com.soldenix.cdolib.database.mongodb;

public class HandleTransItemDescriptor extends BeanDescriptor {
	public HandleTransItemDescriptor() {
		super(HandleTransItem.class, null);
		setCompositorAsChoice();
		element("Field", Field.class);
		element("Value", Value.class);
	}
}
