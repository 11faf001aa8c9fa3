/*
 * Presents an array-valued ObjectExt as a CDO field, reading its items through reflection so that
 * both primitive and object arrays work. It writes the field as XML, with one V element per item,
 * or as a JSON array. For the tag, the escaping and each item's text it calls the static helpers
 * of ObjectField.
 */
package com.soldenix.cdolib.data.cdo;

import java.lang.reflect.Array;

import com.soldenix.cdolib.base.ObjectExt;

/**
 * A CDO field holding an array (type codes 101 to 112). XML form: &lt;F n="name" t="type"&gt; with one
 * &lt;V&gt; element per item.
 */
public class ObjectArrayField extends ArrayFieldImpl
{
	private final ObjectExt objValue;

	public ObjectArrayField(String strFieldName, ObjectExt objValue)
	{
		super(strFieldName);
		setType(objValue.getType());
		this.objValue = objValue;
	}

	@Override
	public Object getObjectValue()
	{
		return objValue.getValue();
	}

	@Override
	public ObjectExt getObject()
	{
		return objValue;
	}

	@Override
	public Object getObjectValueAt(int nIndex)
	{
		// Array.get boxes primitive items, for example an int becomes an Integer, and throws
		// ArrayIndexOutOfBoundsException for an index outside 0 to getLength()-1.
		return Array.get(objValue.getValue(), nIndex);
	}

	@Override
	public ObjectExt getObjectAt(int nIndex)
	{
		// The item type code is the array code minus 100, so an array of type 103 yields items of
		// type 3.
		return new ObjectExt(getType() - 100, getObjectValueAt(nIndex));
	}

	@Override
	public int getLength()
	{
		return Array.getLength(objValue.getValue());
	}

	@Override
	public void toXML(StringBuilder sbXML)
	{
		ObjectField.appendXMLStart(this, sbXML);
		for (int i = 0; i < getLength(); i++)
		{
			ObjectField.appendXMLValue(sbXML.append("<V>"), getObjectValueAt(i)).append("</V>");
		}
		sbXML.append("</F>");
	}

	@Override
	public void toXMLWithIndent(int nIndent, StringBuilder sbXML)
	{
		ObjectField.appendIndent(nIndent, sbXML);
		toXML(sbXML);
		sbXML.append('\n');
	}

	@Override
	public String toJSON()
	{
		return ObjectField.toJSONText(getName()) + ":" + toJSONString();
	}

	@Override
	public String toJSONString()
	{
		StringBuilder sbJSON = new StringBuilder("[");
		for (int i = 0; i < getLength(); i++)
		{
			// A comma goes before every item except the first, so an empty array gives "[]".
			sbJSON.append(i == 0 ? "" : ",").append(ObjectField.toJSONText(getObjectValueAt(i)));
		}
		return sbJSON.append(']').toString();
	}
}
