package com.soldenix.cdolib.data.textcomposer.types;

/**
 * Class IfOperatorType: the operator of an If, matched by its text.
 */
public class IfOperatorType implements java.io.Serializable
{
	private static final String[] STRS_VALUE = {"=", "!=", ">", "<", ">=", "<=", "Exist", "NotExist"};

	private static java.util.Hashtable _memberTable = new java.util.Hashtable();

	static
	{
		for (int i = 0; i < STRS_VALUE.length; i++)
		{
			_memberTable.put(STRS_VALUE[i], new IfOperatorType(i, STRS_VALUE[i]));
		}
	}

	private int type = -1;

	private java.lang.String stringValue = null;

	private IfOperatorType(int type, String value)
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

	public static IfOperatorType valueOf(java.lang.String string)
	{
		Object obj = null;
		if (string != null)
		{
			obj = _memberTable.get(string);
		}
		if (obj == null)
		{
			throw new IllegalArgumentException("'" + string + "' is not a valid IfOperatorType");
		}
		return (IfOperatorType) obj;
	}
}
