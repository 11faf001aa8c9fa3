package com.soldenix.plugin.schema.triggerservice.types;

/**
 * Type of a Value, the kind of CDO field it is set as. getType() gives the code the request
 * builder switches on: 0 boolean, 1 byte, 2 short, 3 integer, 4 long, 5 float, 6 double,
 * 7 string, 8 date, 9 time, 10 datetime. The XML names the type, e.g. type="long".
 */
public enum ValueTypeType
{
	BOOLEAN, BYTE, SHORT, INTEGER, LONG, FLOAT, DOUBLE, STRING, DATE, TIME, DATETIME;

	public int getType()
	{
		// Codes follow declaration order, so reordering or inserting constants changes them.
		return ordinal();
	}

	/**
	 * Used by Castor to read the XML value; the name is matched without regard to case.
	 */
	public static ValueTypeType fromValue(String strValue)
	{
		// Surrounding spaces are allowed. An unknown name throws IllegalArgumentException and null
		// throws NullPointerException.
		return valueOf(strValue.trim().toUpperCase());
	}
}
