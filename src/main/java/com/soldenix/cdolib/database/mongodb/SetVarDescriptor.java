/*
 * Binds SetVar to "SetVar", with attributes VarId, Type and Value and no elements.
 */
package com.soldenix.cdolib.database.mongodb;

import com.soldenix.cdolib.database.mongodb.types.VarType;

public class SetVarDescriptor extends BeanDescriptor {
	public SetVarDescriptor() {
		super(SetVar.class, "SetVar");
		attribute("VarId");
		attribute("Type");
		attribute("Value");
	}
}
