package com.soldenix.plugin.schema.cacheservice;

/**
 * A parameter handed to a cache client when it opens.
 */
public class Parameter implements java.io.Serializable
{
	/**
	 * Both are stored as given, and either stays null until set.
	 */
	private String _name;
	private String _value;

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getValue()
	{
		return _value;
	}

	public void setValue(String value)
	{
		_value = value;
	}
}
