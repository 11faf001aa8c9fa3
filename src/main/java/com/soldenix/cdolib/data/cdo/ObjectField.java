/*
 * Wraps a single ObjectExt as a CDO field and writes it as XML or JSON. Its package-level static
 * helpers also serve ObjectArrayField. appendXMLStart writes the opening F tag with the escaped
 * name and the numeric type code. appendXMLValue writes escaped text or a nested CDO. toJSONText
 * gives each value its JSON text.
 */
package com.soldenix.cdolib.data.cdo;

import com.soldenix.cdolib.base.ObjectExt;

/**
 * A CDO field of a single value (type codes 1 to 12), a view over the ObjectExt the CDO keeps.
 * XML form: &lt;F n="name" t="type"&gt;text&lt;/F&gt;, a CDO value as a nested &lt;CDO&gt; element.
 */
public class ObjectField extends ValueFieldImpl
{
	private final ObjectExt objValue;

	public ObjectField(String strFieldName, ObjectExt objValue)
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
	public void toXML(StringBuilder sbXML)
	{
		appendXMLValue(appendXMLStart(this, sbXML), objValue.getValue()).append("</F>");
	}

	@Override
	public void toXMLWithIndent(int nIndent, StringBuilder sbXML)
	{
		appendIndent(nIndent, sbXML);
		toXML(sbXML);
		sbXML.append('\n');
	}

	@Override
	public String toJSON()
	{
		return toJSONText(getName()) + ":" + toJSONString();
	}

	@Override
	public String toJSONString()
	{
		return toJSONText(objValue.getValue());
	}

	static StringBuilder appendXMLStart(Field field, StringBuilder sbXML)
	{
		sbXML.append("<F n=\"");
		// The name goes through the same escaping as values, so a quote in the name becomes &quot;
		// and cannot end the n attribute early.
		return appendXMLValue(sbXML, field.getName()).append("\" t=\"").append(field.getType()).append("\">");
	}

	static StringBuilder appendXMLValue(StringBuilder sbXML, Object objValue)
	{
		// A nested CDO writes its own XML markup, which must not be escaped as text.
		if (objValue instanceof CDO)
		{
			((CDO) objValue).appendXML(sbXML);
			return sbXML;
		}
		// String.valueOf turns a null value into the text "null".
		String strText = String.valueOf(objValue);
		for (int i = 0; i < strText.length(); i++)
		{
			char ch = strText.charAt(i);
			switch (ch)
			{
			case '&': sbXML.append("&amp;"); break;
			case '<': sbXML.append("&lt;"); break;
			case '>': sbXML.append("&gt;"); break;
			case '"': sbXML.append("&quot;"); break;
			// A carriage return is written as a character reference because XML line-end
			// normalisation would otherwise turn it into a plain newline when read back.
			case '\r': sbXML.append("&#13;"); break;
			default: sbXML.append(ch);
			}
		}
		return sbXML;
	}

	static void appendIndent(int nIndent, StringBuilder sbXML)
	{
		for (int i = 0; i < nIndent; i++)
		{
			sbXML.append('\t');
		}
	}

	// Numbers and booleans as they are, text quoted, a CDO as a JSON object
	static String toJSONText(Object objValue)
	{
		if (objValue instanceof CDO)
		{
			return ((CDO) objValue).toJSON();
		}
		if (!(objValue instanceof String))
		{
			// A null value becomes the JSON literal null here.
			return String.valueOf(objValue);
		}
		String strText = (String) objValue;
		StringBuilder sbJSON = new StringBuilder("\"");
		for (int i = 0; i < strText.length(); i++)
		{
			char ch = strText.charAt(i);
			if (ch == '"' || ch == '\\')
			{
				sbJSON.append('\\').append(ch);
			}
			else if (ch < 0x20)
			{
				sbJSON.append(String.format("\\u%04x", (int) ch));
			}
			else
			{
				sbJSON.append(ch);
			}
		}
		return sbJSON.append('"').toString();
	}
}
