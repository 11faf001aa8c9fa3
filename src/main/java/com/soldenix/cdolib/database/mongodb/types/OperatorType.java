package com.soldenix.cdolib.database.mongodb.types;

import java.util.HashMap;

import com.soldenix.cdolib.data.CodeType;

/**
 * Operator of If: = != &gt; &lt; &gt;= &lt;= compare Value1 with Value2 as Type; EXIST and NOTEXIST
 * test whether the field Value1 names is set; MATCH and NOTMATCH test a String against the regular
 * expression Value2.
 */
public class OperatorType extends CodeType {
	/**
	 * Names are the operator symbols themselves, so valueOf expects "=", ">=" and so on, and words
	 * only for EXIST, NOTEXIST, MATCH and NOTMATCH.
	 */
	private static HashMap<String, OperatorType> _memberTable = members(
			new OperatorType(0, "="), new OperatorType(1, "!="), new OperatorType(2, ">"),
			new OperatorType(3, "<"), new OperatorType(4, ">="), new OperatorType(5, "<="),
			new OperatorType(6, "EXIST"), new OperatorType(7, "NOTEXIST"),
			new OperatorType(8, "MATCH"), new OperatorType(9, "NOTMATCH"));

	/**
	 * The constructor is private, so the ten operators below are the only instances.
	 */
	private OperatorType(int type, String value) {
		super(type, value);
	}

	public static OperatorType valueOf(String string) {
		return valueOf(_memberTable, string, OperatorType.class);
	}
}
