package com.soldenix.cdolib.data.textcomposer.types;

import java.util.HashMap;

import com.soldenix.cdolib.data.CodeType;

/**
 * Class IfTypeType: the type an If reads its two values with, matched by its text.
 */
public class IfTypeType extends CodeType
{
	/**
	 * Integer is 0 here and 3 among filter field types, so codes from different type sets are not
	 * interchangeable.
	 */
	private static HashMap<String, IfTypeType> _memberTable = members(
			new IfTypeType(0, "Integer"), new IfTypeType(1, "String"), new IfTypeType(2, "Long"),
			new IfTypeType(3, "Byte"), new IfTypeType(4, "Short"), new IfTypeType(5, "Date"),
			new IfTypeType(6, "Time"), new IfTypeType(7, "DateTime"));

	private IfTypeType(int type, String value)
	{
		super(type, value);
	}

	public static IfTypeType valueOf(String string)
	{
		return valueOf(_memberTable, string, IfTypeType.class);
	}
}
