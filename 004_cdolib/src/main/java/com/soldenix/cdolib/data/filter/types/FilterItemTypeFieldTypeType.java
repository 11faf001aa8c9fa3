package com.soldenix.cdolib.data.filter.types;

/**
 * Class FilterItemTypeFieldTypeType: the type a filter item reads its field with. The type
 * numbers are the field type codes of FilterItem.check, Boolean 0 to DateTime 10.
 */
public class FilterItemTypeFieldTypeType implements java.io.Serializable
{
	private static final String[] STRS_VALUE = {"Boolean", "Byte", "Short", "Integer", "Long",
			"Float", "Double", "String", "Date", "Time", "DateTime"};

	private static java.util.Hashtable _memberTable = new java.util.Hashtable();

	static
	{
		for (int i = 0; i < STRS_VALUE.length; i++)
		{
			_memberTable.put(STRS_VALUE[i], new FilterItemTypeFieldTypeType(i, STRS_VALUE[i]));
		}
	}

	private int type = -1;

	private java.lang.String stringValue = null;

	private FilterItemTypeFieldTypeType(int type, String value)
	{
		super();
		this.type = type;
		this.stringValue = value;
	}

	public int getType()
	{
		return this.type;
	}

	public java.lang.String toString()
	{
		return this.stringValue;
	}

	public static FilterItemTypeFieldTypeType valueOf(java.lang.String string)
	{
		Object obj = null;
		if (string != null)
		{
			obj = _memberTable.get(string);
		}
		if (obj == null)
		{
			throw new IllegalArgumentException("'" + string + "' is not a valid FilterItemTypeFieldTypeType");
		}
		return (FilterItemTypeFieldTypeType) obj;
	}
}
