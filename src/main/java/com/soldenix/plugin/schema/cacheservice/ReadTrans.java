package com.soldenix.plugin.schema.cacheservice;

import java.util.ArrayList;

/**
 * The trans that reads the fresh value of a modified object, with the fields of its request.
 */
public class ReadTrans implements java.io.Serializable
{
	private String _serviceName;
	private String _transName;
	private ArrayList<Field> _fieldList = new ArrayList<Field>();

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

	public void addField(Field vField)
	{
		_fieldList.add(vField);
	}

	/**
	 * Returns a new array in the order added, never null; zero-length when no field was added.
	 */
	public Field[] getField()
	{
		return _fieldList.toArray(new Field[_fieldList.size()]);
	}
}
