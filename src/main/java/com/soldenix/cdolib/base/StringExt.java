package com.soldenix.cdolib.base;

/**
 * A String holder used as an out-parameter; it starts as "".
 */
public class StringExt
{
	/**
	 * Starts as "" rather than null, so callers can read it unset.
	 */
	private String strValue = "";

	public String getValue()
	{
		return strValue;
	}

	public void setValue(String strValue)
	{
		this.strValue = strValue;
	}
}
