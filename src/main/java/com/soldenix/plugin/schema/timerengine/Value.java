/*
 * Holds one typed constant for a timer's request: the field id, a ValueTypeType from the trigger
 * service package, and the value kept as text whatever the type.
 */
package com.soldenix.plugin.schema.timerengine;

import com.soldenix.plugin.schema.triggerservice.types.ValueTypeType;

/**
 * A typed constant set in the request under id.
 */
public class Value implements java.io.Serializable
{
	private String _id;
	private ValueTypeType _type;
	private String _value;

	public String getId()
	{
		return _id;
	}

	public void setId(String id)
	{
		_id = id;
	}

	public ValueTypeType getType()
	{
		return _type;
	}

	public void setType(ValueTypeType type)
	{
		_type = type;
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
