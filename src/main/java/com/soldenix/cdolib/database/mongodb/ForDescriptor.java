/*
 * Maps a For element: its block items, plus FromIndex, Count and IndexId as attributes.
 */
package com.soldenix.cdolib.database.mongodb;

public class ForDescriptor extends BlockTypeDescriptor {
	public ForDescriptor() {
		super(For.class, "For");
		attribute("FromIndex");
		attribute("Count");
		attribute("IndexId");
	}
}
