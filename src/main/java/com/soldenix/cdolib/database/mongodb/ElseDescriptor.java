/*
 * Maps an Else element to an Else block bean that holds block items.
 */
package com.soldenix.cdolib.database.mongodb;

public class ElseDescriptor extends BlockTypeDescriptor {
	public ElseDescriptor() {
		super(Else.class, "Else");
	}
}
