package com.soldenix.cdolib.data.textcomposer.types;

/**
 * Class VariableTypeType: the type of a Variable; the type numbers are the codes
 * TextComposer sets the field by (Byte 0 to DateTime 7).
 */
public class VariableTypeType implements java.io.Serializable
{
	private static final String[] STRS_VALUE = {"Byte", "Short", "Integer", "Long", "String", "Date", "Time",
			"DateTime"};

	private static java.util.Hashtable _memberTable = new java.util.Hashtable();

	static
	{
		for (int i = 0; i < STRS_VALUE.length; i++)
		{
			_memberTable.put(STRS_VALUE[i], new VariableTypeType(i, STRS_VALUE[i]));
		}
	}

	private int type = -1;

	private java.lang.String stringValue = null;

	private VariableTypeType(int type, String value)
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

	public static VariableTypeType valueOf(java.lang.String string)
	{
		Object obj = null;
		if (string != null)
		{
			obj = _memberTable.get(string);
		}
		if (obj == null)
		{
			throw new IllegalArgumentException("'" + string + "' is not a valid VariableTypeType");
		}
		return (VariableTypeType) obj;
	}
}
