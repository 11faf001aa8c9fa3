package com.soldenix.cdolib.database.mongodb;

import com.soldenix.cdolib.database.mongodb.types.VarType;

public class SetVarDescriptor extends BeanDescriptor {
	public SetVarDescriptor() {
		super(SetVar.class, "SetVar");
		attribute("VarId", String.class);
		attribute("Type", VarType.class);
		attribute("Value", String.class);
	}
}
