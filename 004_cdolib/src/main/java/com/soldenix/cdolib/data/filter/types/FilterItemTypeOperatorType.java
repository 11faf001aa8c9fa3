package com.soldenix.cdolib.data.filter.types;

/**
 * Class FilterItemTypeOperatorType: the operator of a filter item. The type numbers are the
 * operator codes of FilterItem.check (0 "=" to 9 "NOT REGEXP"). The text is what Filter.toString
 * writes between field id and value, so the word operators carry their spaces ("a IS NULL");
 * valueOf takes them with or without.
 */
public class FilterItemTypeOperatorType implements java.io.Serializable
{
	private static final String[] STRS_VALUE = {"=", "!=", ">", ">=", "<", "<=", " IS ", " IS NOT ",
			" REGEXP ", " NOT REGEXP "};

	private static java.util.Hashtable _memberTable = new java.util.Hashtable();

	static
	{
		for (int i = 0; i < STRS_VALUE.length; i++)
		{
			_memberTable.put(STRS_VALUE[i].trim(), new FilterItemTypeOperatorType(i, STRS_VALUE[i]));
		}
	}

	private int type = -1;

	private java.lang.String stringValue = null;

	private FilterItemTypeOperatorType(int type, String value)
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

	public static FilterItemTypeOperatorType valueOf(java.lang.String string)
	{
		Object obj = null;
		if (string != null)
		{
			obj = _memberTable.get(string.trim());
		}
		if (obj == null)
		{
			throw new IllegalArgumentException("'" + string + "' is not a valid FilterItemTypeOperatorType");
		}
		return (FilterItemTypeOperatorType) obj;
	}
}
