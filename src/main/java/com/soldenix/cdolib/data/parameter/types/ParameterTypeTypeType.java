/*
 * Maps each parameter type name to a fixed code from 0 to 8 through a table built once when the
 * class loads. The constructor is private, so the nine listed instances are the only ones.
 */
package com.soldenix.cdolib.data.parameter.types;

import java.util.HashMap;

import com.soldenix.cdolib.data.CodeType;

/**
 * Class ParameterTypeTypeType: the value type a parameter declares; "Enum" takes its values
 * from the EnumItem elements.
 */
public class ParameterTypeTypeType extends CodeType
{
	private static HashMap<String, ParameterTypeTypeType> _memberTable = members(
			new ParameterTypeTypeType(0, "String"), new ParameterTypeTypeType(1, "Integer"),
			new ParameterTypeTypeType(2, "Long"), new ParameterTypeTypeType(3, "Double"),
			new ParameterTypeTypeType(4, "Boolean"), new ParameterTypeTypeType(5, "Date"),
			new ParameterTypeTypeType(6, "Time"), new ParameterTypeTypeType(7, "DateTime"),
			new ParameterTypeTypeType(8, "Enum"));

	private ParameterTypeTypeType(int type, String value)
	{
		super(type, value);
	}

	/**
	 * What an unlisted name returns is decided by CodeType.valueOf.
	 */
	public static ParameterTypeTypeType valueOf(String string)
	{
		return valueOf(_memberTable, string, ParameterTypeTypeType.class);
	}
}
