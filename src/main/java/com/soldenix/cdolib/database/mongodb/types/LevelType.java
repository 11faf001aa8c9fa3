/*
 * Fixes the Log levels as a table that CodeType's members builds; valueOf passes a string, that
 * table and this class to CodeType's valueOf.
 */
package com.soldenix.cdolib.database.mongodb.types;

import java.util.HashMap;

import com.soldenix.cdolib.data.CodeType;

/**
 * Level of a Log text, codes 0 Debug to 3 Error.
 */
public class LevelType extends CodeType {
	/**
	 * The constructor is private, so these four are the only instances.
	 */
	private static HashMap<String, LevelType> _memberTable = members(
			new LevelType(0, "Debug"), new LevelType(1, "Info"), new LevelType(2, "Warn"),
			new LevelType(3, "Error"));

	private LevelType(int type, String value) {
		super(type, value);
	}

	public static LevelType valueOf(String string) {
		return valueOf(_memberTable, string, LevelType.class);
	}
}
