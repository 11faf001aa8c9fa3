package com.soldenix.cdolib.data.filter.types;

import java.util.HashMap;

import com.soldenix.cdolib.data.CodeType;

/**
 * Class FilterItemTypeFieldTypeType: the type a filter item reads its field with. The type
 * numbers are the field type codes of FilterItem.check, Boolean 0 to DateTime 10.
 */
public class FilterItemTypeFieldTypeType extends CodeType
{
	/**
	 * The numbers are matched by FilterItem.check, so renumbering or inserting a type here changes
	 * how stored filters are read. The text must match the FieldType attribute.
	 */
	private static HashMap<String, FilterItemTypeFieldTypeType> _memberTable = members(
			new FilterItemTypeFieldTypeType(0, "Boolean"),
			new FilterItemTypeFieldTypeType(1, "Byte"),
			new FilterItemTypeFieldTypeType(2, "Short"),
			new FilterItemTypeFieldTypeType(3, "Integer"),
			new FilterItemTypeFieldTypeType(4, "Long"),
			new FilterItemTypeFieldTypeType(5, "Float"),
			new FilterItemTypeFieldTypeType(6, "Double"),
			new FilterItemTypeFieldTypeType(7, "String"),
			new FilterItemTypeFieldTypeType(8, "Date"), new FilterItemTypeFieldTypeType(9, "Time"),
			new FilterItemTypeFieldTypeType(10, "DateTime"));

	/**
	 * Private, so the eleven members below are the only instances.
	 */
	private FilterItemTypeFieldTypeType(int type, String value)
	{
		super(type, value);
	}

	public static FilterItemTypeFieldTypeType valueOf(String string)
	{
		return valueOf(_memberTable, string, FilterItemTypeFieldTypeType.class);
	}
}
