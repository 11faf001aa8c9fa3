package com.soldenix.cdolib.data.filter.types;

import java.util.HashMap;

import com.soldenix.cdolib.data.CodeType;

/**
 * Class FilterItemTypeOperatorType: the operator of a filter item. The type numbers are the
 * operator codes of FilterItem.check (0 "=" to 9 "NOT REGEXP"). The text is what Filter.toString
 * writes between field id and value, so the word operators carry their spaces ("a IS NULL");
 * valueOf takes them with or without.
 */
public class FilterItemTypeOperatorType extends CodeType
{
	/**
	 * The spaces around IS, IS NOT, REGEXP and NOT REGEXP are part of the written text; without
	 * them Filter.toString would run field id, operator and value together. Codes 0 to 9 must stay
	 * fixed.
	 */
	private static HashMap<String, FilterItemTypeOperatorType> _memberTable = members(
			new FilterItemTypeOperatorType(0, "="), new FilterItemTypeOperatorType(1, "!="),
			new FilterItemTypeOperatorType(2, ">"), new FilterItemTypeOperatorType(3, ">="),
			new FilterItemTypeOperatorType(4, "<"), new FilterItemTypeOperatorType(5, "<="),
			new FilterItemTypeOperatorType(6, " IS "),
			new FilterItemTypeOperatorType(7, " IS NOT "),
			new FilterItemTypeOperatorType(8, " REGEXP "),
			new FilterItemTypeOperatorType(9, " NOT REGEXP "));

	private FilterItemTypeOperatorType(int type, String value)
	{
		super(type, value);
	}

	public static FilterItemTypeOperatorType valueOf(String string)
	{
		return valueOf(_memberTable, string, FilterItemTypeOperatorType.class);
	}
}
