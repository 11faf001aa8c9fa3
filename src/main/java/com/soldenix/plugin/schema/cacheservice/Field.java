package com.soldenix.plugin.schema.cacheservice;

/**
 * Copies the field valueId of the request (or else the response) to id.
 */
public class Field implements java.io.Serializable
{
	/**
	 * Target field id in the new request; valueId names the source field.
	 */
	private String _id;
	private String _valueId;

	public String getId()
	{
		return _id;
	}

	public void setId(String id)
	{
		_id = id;
	}

	public String getValueId()
	{
		return _valueId;
	}

	public void setValueId(String valueId)
	{
		_valueId = valueId;
	}
}
