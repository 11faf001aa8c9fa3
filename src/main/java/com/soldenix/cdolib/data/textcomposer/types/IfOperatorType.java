/*
 * Fixed set of If operators, each an instance carrying a numeric code and its text, looked up by
 * text through a static member table.
 */
package com.soldenix.cdolib.data.textcomposer.types;

import java.util.HashMap;

import com.soldenix.cdolib.data.CodeType;

/**
 * Class IfOperatorType: the operator of an If, matched by its text.
 */
public class IfOperatorType extends CodeType
{
	/**
	 * Built once when the class loads; valueOf searches only this table, so operator text outside
	 * these eight entries finds no member.
	 */
	private static HashMap<String, IfOperatorType> _memberTable = members(
			new IfOperatorType(0, "="), new IfOperatorType(1, "!="), new IfOperatorType(2, ">"),
			new IfOperatorType(3, "<"), new IfOperatorType(4, ">="), new IfOperatorType(5, "<="),
			new IfOperatorType(6, "Exist"), new IfOperatorType(7, "NotExist"));

	private IfOperatorType(int type, String value)
	{
		super(type, value);
	}

	public static IfOperatorType valueOf(String string)
	{
		return valueOf(_memberTable, string, IfOperatorType.class);
	}
}
