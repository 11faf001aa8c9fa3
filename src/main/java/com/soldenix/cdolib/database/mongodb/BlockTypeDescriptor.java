package com.soldenix.cdolib.database.mongodb;

/**
 * Descriptor of a block: its items follow one another with no element of their own (see
 * BlockTypeItemDescriptor). ThenDescriptor, ElseDescriptor and ForDescriptor extend it.
 */
public class BlockTypeDescriptor extends BeanDescriptor {
	public BlockTypeDescriptor() {
		// With no XML name, a plain block's items appear straight inside the parent element.
		this(BlockType.class, null);
	}

	protected BlockTypeDescriptor(Class<?> javaClass, String strXMLName) {
		super(javaClass, strXMLName);
		items("BlockTypeItem", new BlockTypeItemDescriptor());
	}
}
