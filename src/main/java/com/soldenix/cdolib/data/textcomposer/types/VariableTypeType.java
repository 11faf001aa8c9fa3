package com.soldenix.cdolib.data.textcomposer.types;

import java.util.HashMap;

import com.soldenix.cdolib.data.CodeType;

/**
 * Class VariableTypeType: the type of a Variable; the type numbers are the codes
 * TextComposer sets the field by (Byte 0 to DateTime 7).
 */
public class VariableTypeType extends CodeType
{
	/**
	 * No Boolean, Float or Double member, so a Variable cannot be declared with those types.
	 */
	private static HashMap<String, VariableTypeType> _memberTable = members(
			new VariableTypeType(0, "Byte"), new VariableTypeType(1, "Short"),
			new VariableTypeType(2, "Integer"), new VariableTypeType(3, "Long"),
			new VariableTypeType(4, "String"), new VariableTypeType(5, "Date"),
			new VariableTypeType(6, "Time"), new VariableTypeType(7, "DateTime"));

	private VariableTypeType(int type, String value)
	{
		super(type, value);
	}

	public static VariableTypeType valueOf(String string)
	{
		return valueOf(_memberTable, string, VariableTypeType.class);
	}
}
