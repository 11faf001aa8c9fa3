/*
 * Holds one trans a timer sends: its service and trans names, plus an ordered list of Value
 * constants for its request, filled by addValue.
 */
package com.soldenix.plugin.schema.timerengine;

import java.util.ArrayList;

/**
 * A trans a timer sends through the bus, with the values of its request.
 */
public class HandleTrans implements java.io.Serializable
{
	private String _serviceName;
	private String _transName;
	private ArrayList<Value> _valueList = new ArrayList<Value>();

	public String getServiceName()
	{
		return _serviceName;
	}

	public void setServiceName(String serviceName)
	{
		_serviceName = serviceName;
	}

	public String getTransName()
	{
		return _transName;
	}

	public void setTransName(String transName)
	{
		_transName = transName;
	}

	public void addValue(Value vValue)
	{
		_valueList.add(vValue);
	}

	/**
	 * Builds a new array on each call, in the order addValue was called. An empty list gives an
	 * empty array, not null.
	 */
	public Value[] getValue()
	{
		return _valueList.toArray(new Value[_valueList.size()]);
	}
}
