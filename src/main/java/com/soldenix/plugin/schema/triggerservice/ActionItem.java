package com.soldenix.plugin.schema.triggerservice;

/**
 * One field of the request: copied from the trans (field) or a constant (value).
 */
public class ActionItem implements java.io.Serializable
{
	/**
	 * Nothing here stops both field and value, or neither, from being set.
	 */
	private Field _field;
	private Value _value;

	public Field getField()
	{
		return _field;
	}

	public void setField(Field field)
	{
		_field = field;
	}

	public Value getValue()
	{
		return _value;
	}

	public void setValue(Value value)
	{
		_value = value;
	}
}
