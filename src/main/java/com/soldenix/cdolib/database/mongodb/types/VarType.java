/*
 * Fixes the variable types as a table that CodeType's members builds; valueOf resolves a string
 * through CodeType's valueOf with that table.
 */
package com.soldenix.cdolib.database.mongodb.types;

import java.util.HashMap;

import com.soldenix.cdolib.data.CodeType;

/**
 * Type of the variable SetVar sets, codes 0 Byte to 9 DateTime.
 */
public class VarType extends CodeType {
	/**
	 * There is no Boolean, so codes start at Byte 0 and sit one below ValueType's: String is 6
	 * here and 7 there.
	 */
	private static HashMap<String, VarType> _memberTable = members(
			new VarType(0, "Byte"), new VarType(1, "Short"), new VarType(2, "Integer"),
			new VarType(3, "Long"), new VarType(4, "Float"), new VarType(5, "Double"),
			new VarType(6, "String"), new VarType(7, "Date"), new VarType(8, "Time"),
			new VarType(9, "DateTime"));

	private VarType(int type, String value) {
		super(type, value);
	}

	public static VarType valueOf(String string) {
		return valueOf(_memberTable, string, VarType.class);
	}
}
