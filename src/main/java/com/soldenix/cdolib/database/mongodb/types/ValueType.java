/*
 * Fixes the value types as a table that CodeType's members builds; valueOf resolves a string
 * through CodeType's valueOf with that table and this class.
 */
package com.soldenix.cdolib.database.mongodb.types;

import java.util.HashMap;

import com.soldenix.cdolib.data.CodeType;

/**
 * Type of the values of If and Value, codes 0 Boolean to 10 DateTime.
 */
public class ValueType extends CodeType {
	/**
	 * Boolean takes code 0 here, so every other type's code is one higher than in VarType: Integer
	 * is 3 here and 2 there.
	 */
	private static HashMap<String, ValueType> _memberTable = members(
			new ValueType(0, "Boolean"), new ValueType(1, "Byte"), new ValueType(2, "Short"),
			new ValueType(3, "Integer"), new ValueType(4, "Long"), new ValueType(5, "Float"),
			new ValueType(6, "Double"), new ValueType(7, "String"), new ValueType(8, "Date"),
			new ValueType(9, "Time"), new ValueType(10, "DateTime"));

	private ValueType(int type, String value) {
		super(type, value);
	}

	public static ValueType valueOf(String string) {
		return valueOf(_memberTable, string, ValueType.class);
	}
}
