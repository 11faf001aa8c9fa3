/*
 * Describes a block item that has no element of its own; its single child, chosen by element name,
 * fills the matching property.
 */
package com.soldenix.cdolib.database.mongodb;

public class BlockTypeItemDescriptor extends BeanDescriptor {
	public BlockTypeItemDescriptor() {
		super(BlockTypeItem.class, null);
		setCompositorAsChoice();
		element("Command");
		element("SetVar");
		element("If");
		element("For");
		element("Return");
		element("Break");
		element("HandleTrans");
		element("Log");
	}
}
