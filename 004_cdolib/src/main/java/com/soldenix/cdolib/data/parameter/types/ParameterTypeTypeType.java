package com.soldenix.cdolib.data.parameter.types;

/**
 * Class ParameterTypeTypeType: the value type a parameter declares; "Enum" takes its values
 * from the EnumItem elements.
 */
public class ParameterTypeTypeType implements java.io.Serializable
{
	private static final String[] STRS_VALUE = {"String", "Integer", "Long", "Double", "Boolean",
			"Date", "Time", "DateTime", "Enum"};

	private static java.util.Hashtable _memberTable = new java.util.Hashtable();

	static
	{
		for (int i = 0; i < STRS_VALUE.length; i++)
		{
			_memberTable.put(STRS_VALUE[i], new ParameterTypeTypeType(i, STRS_VALUE[i]));
		}
	}

	private int type = -1;

	private java.lang.String stringValue = null;

	private ParameterTypeTypeType(int type, String value)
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

	public static ParameterTypeTypeType valueOf(java.lang.String string)
	{
		Object obj = null;
		if (string != null)
		{
			obj = _memberTable.get(string);
		}
		if (obj == null)
		{
			throw new IllegalArgumentException("'" + string + "' is not a valid ParameterTypeTypeType");
		}
		return (ParameterTypeTypeType) obj;
	}
}
