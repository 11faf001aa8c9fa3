package com.soldenix.cdolib.data.cdo;

import java.io.StringReader;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.soldenix.cdolib.base.ObjectExt;

/**
 * A data object of named, typed fields (type codes in DataType), kept in the order they were first
 * set; setting an existing id replaces its value in place. Reading an absent id throws
 * NoFieldException, reading it as an unfitting type throws TypeCastException. The numeric getters
 * convert between the number types, getStringValue gives any single plain value as text, and the
 * date and time getters take any text field.
 *
 * XML form: &lt;?xml version="1.0" encoding="UTF-8"?&gt;&lt;CDO&gt;, then per field
 * &lt;F n="id" t="type"&gt;value&lt;/F&gt; (a CDO value as a nested &lt;CDO&gt;, array items as
 * &lt;V&gt; elements), then &lt;/CDO&gt;.
 */
public class CDO implements java.io.Serializable
{
	// Item classes of the array types 101 to 112
	private static final Class<?>[] ITEM_CLASSES = { null, boolean.class, byte.class, short.class,
			int.class, long.class, float.class, double.class, String.class, String.class,
			String.class, String.class, CDO.class };

	/**
	 * Field ids in first-set order. Every key of hmField appears here exactly once, and
	 * getFieldAt, toXML and toJSON take their order from this list.
	 */
	private final ArrayList<String> alFieldId = new ArrayList<String>();
	private final HashMap<String, ObjectExt> hmField = new HashMap<String, ObjectExt>();

	/**
	 * Strips the marks around a configured field id: "{nId}" and "#nId#" give "nId"; other text is
	 * returned as it is.
	 */
	public static String getFieldId(String strFieldIdText)
	{
		int nLength = strFieldIdText.length();
		char chFirst = strFieldIdText.charAt(0);
		char chLast = strFieldIdText.charAt(nLength - 1);
		// A lone "#" has the same first and last char, so the length test returns it as it is
		// instead of calling substring(1, 0), which throws.
		if (nLength > 1 && (chFirst == '{' && chLast == '}' || chFirst == '#' && chLast == '#'))
		{
			return strFieldIdText.substring(1, nLength - 1);
		}
		return strFieldIdText;
	}

	// A request CDO for the bus: "strServiceName" and "strTransName" set
	public static CDO newRequest(String strServiceName, String strTransName)
	{
		CDO cdoRequest = new CDO();
		cdoRequest.setStringValue("strServiceName", strServiceName);
		cdoRequest.setStringValue("strTransName", strTransName);
		return cdoRequest;
	}

	public void setObjectExt(String strFieldId, ObjectExt objValue)
	{
		// put returns the previous value, so only a new id is appended. Replacing a value keeps
		// the id at its first position.
		if (hmField.put(strFieldId, objValue) == null)
		{
			alFieldId.add(strFieldId);
		}
	}

	// The type comes from the value's class, see ObjectExt(Object)
	public void setObjectValue(String strFieldId, Object objValue)
	{
		setObjectExt(strFieldId, new ObjectExt(objValue));
	}

	public void setBooleanValue(String strFieldId, boolean bValue)
	{
		// The codes 1 to 12 used by these setters are the ones parseValue reads back and
		// ITEM_CLASSES indexes after subtracting 100.
		setObjectExt(strFieldId, new ObjectExt(1, bValue));
	}

	public void setByteValue(String strFieldId, byte byValue)
	{
		setObjectExt(strFieldId, new ObjectExt(2, byValue));
	}

	public void setShortValue(String strFieldId, short shValue)
	{
		setObjectExt(strFieldId, new ObjectExt(3, shValue));
	}

	public void setIntegerValue(String strFieldId, int nValue)
	{
		setObjectExt(strFieldId, new ObjectExt(4, nValue));
	}

	public void setLongValue(String strFieldId, long lValue)
	{
		setObjectExt(strFieldId, new ObjectExt(5, lValue));
	}

	public void setFloatValue(String strFieldId, float fValue)
	{
		setObjectExt(strFieldId, new ObjectExt(6, fValue));
	}

	public void setDoubleValue(String strFieldId, double dblValue)
	{
		setObjectExt(strFieldId, new ObjectExt(7, dblValue));
	}

	public void setStringValue(String strFieldId, String strValue)
	{
		setObjectExt(strFieldId, new ObjectExt(8, strValue));
	}

	public void setDateValue(String strFieldId, String strValue)
	{
		setObjectExt(strFieldId, new ObjectExt(9, strValue));
	}

	public void setTimeValue(String strFieldId, String strValue)
	{
		setObjectExt(strFieldId, new ObjectExt(10, strValue));
	}

	public void setDateTimeValue(String strFieldId, String strValue)
	{
		setObjectExt(strFieldId, new ObjectExt(11, strValue));
	}

	public void setCDOValue(String strFieldId, CDO cdoValue)
	{
		setObjectExt(strFieldId, new ObjectExt(12, cdoValue));
	}

	public void setCDOArrayValue(String strFieldId, CDO[] cdosValue)
	{
		// 112 is 100 plus the single CDO code 12, which makes it the array form.
		setObjectExt(strFieldId, new ObjectExt(112, cdosValue));
	}

	public boolean exists(String strFieldId)
	{
		return hmField.containsKey(strFieldId);
	}

	public ObjectExt getObject(String strFieldId)
	{
		ObjectExt objValue = hmField.get(strFieldId);
		if (objValue == null)
		{
			throw new NoFieldException(strFieldId);
		}
		return objValue;
	}

	private ObjectExt getObject(String strFieldId, Class<?> clazz)
	{
		ObjectExt objValue = getObject(strFieldId);
		// The check is on the stored value's class, so the numeric getters read any Number field
		// and convert it. A null value fails the check and throws TypeCastException, not
		// NoFieldException.
		if (!clazz.isInstance(objValue.getValue()))
		{
			throw new TypeCastException(strFieldId, clazz);
		}
		return objValue;
	}

	public Object getObjectValue(String strFieldId)
	{
		return getObject(strFieldId).getValue();
	}

	public boolean getBooleanValue(String strFieldId)
	{
		return getObject(strFieldId, Boolean.class).getBooleanValue();
	}

	public byte getByteValue(String strFieldId)
	{
		return getObject(strFieldId, Number.class).getByteValue();
	}

	public short getShortValue(String strFieldId)
	{
		return getObject(strFieldId, Number.class).getShortValue();
	}

	public int getIntegerValue(String strFieldId)
	{
		return getObject(strFieldId, Number.class).getIntegerValue();
	}

	public long getLongValue(String strFieldId)
	{
		return getObject(strFieldId, Number.class).getLongValue();
	}

	public float getFloatValue(String strFieldId)
	{
		return getObject(strFieldId, Number.class).getFloatValue();
	}

	public double getDoubleValue(String strFieldId)
	{
		return getObject(strFieldId, Number.class).getDoubleValue();
	}

	public String getStringValue(String strFieldId)
	{
		ObjectExt objValue = getObject(strFieldId);
		// Codes above 11 are the CDO type 12 and every array type from 101 to 112; these are
		// refused as text.
		if (objValue.getType() > 11)
		{
			throw new TypeCastException(strFieldId, String.class);
		}
		return objValue.getStringValue();
	}

	public String getDateValue(String strFieldId)
	{
		// Only the value's class is checked, so any String field, plain text as well as date or
		// time, reads through these three getters.
		return (String) getObject(strFieldId, String.class).getValue();
	}

	public String getTimeValue(String strFieldId)
	{
		return (String) getObject(strFieldId, String.class).getValue();
	}

	public String getDateTimeValue(String strFieldId)
	{
		return (String) getObject(strFieldId, String.class).getValue();
	}

	public CDO getCDOValue(String strFieldId)
	{
		return getObject(strFieldId, CDO.class).getCDOValue();
	}

	public CDO[] getCDOArrayValue(String strFieldId)
	{
		return (CDO[]) getObject(strFieldId, CDO[].class).getValue();
	}

	public int getFieldCount()
	{
		return alFieldId.size();
	}

	public String getFieldIdAt(int nIndex)
	{
		return alFieldId.get(nIndex);
	}

	public ObjectExt getObjectAt(int nIndex)
	{
		return hmField.get(alFieldId.get(nIndex));
	}

	// An ArrayField for the array types
	public ValueField getFieldAt(int nIndex)
	{
		ObjectExt objValue = getObjectAt(nIndex);
		// Codes above 100 are arrays; the item code is the code minus 100.
		return objValue.getType() > 100 ? new ObjectArrayField(getFieldIdAt(nIndex), objValue)
				: new ObjectField(getFieldIdAt(nIndex), objValue);
	}

	public String[] getFieldIds()
	{
		return alFieldId.toArray(new String[alFieldId.size()]);
	}

	public ObjectExt[] getFieldValues()
	{
		ObjectExt[] objValues = new ObjectExt[alFieldId.size()];
		for (int i = 0; i < objValues.length; i++)
		{
			objValues[i] = getObjectAt(i);
		}
		return objValues;
	}

	/**
	 * Sets every field of cdoFrom in this CDO; fields only this CDO has are kept. Values are shared,
	 * not copied.
	 */
	public void copyFrom(CDO cdoFrom)
	{
		for (int i = 0; i < cdoFrom.getFieldCount(); i++)
		{
			// The same ObjectExt is stored in both CDOs. Ids this CDO already has keep their
			// position; new ones are appended in cdoFrom's order.
			setObjectExt(cdoFrom.getFieldIdAt(i), cdoFrom.getObjectAt(i));
		}
	}

	// A new CDO with the same fields; nested CDOs and arrays are shared
	@Override
	public CDO clone()
	{
		CDO cdoClone = new CDO();
		cdoClone.copyFrom(this);
		return cdoClone;
	}

	public String toXML()
	{
		// The declared encoding matches the bytes toBytes produces.
		StringBuilder sbXML = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		appendXML(sbXML);
		return sbXML.toString();
	}

	void appendXML(StringBuilder sbXML)
	{
		sbXML.append("<CDO>");
		for (int i = 0; i < alFieldId.size(); i++)
		{
			getFieldAt(i).toXML(sbXML);
		}
		sbXML.append("</CDO>");
	}

	// Null when the text is not a CDO in the form written by toXML
	public static CDO fromXML(String strXML)
	{
		try
		{
			return parseXML(strXML);
		}
		catch (Exception e)
		{
			// Any failure gives null here: bad syntax, a wrong root tag, an unknown type code or
			// unparsable number. fromBytes lets the same exception through.
			return null;
		}
	}

	private static CDO parseXML(String strXML) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Entities and DTDs outside the text are not read
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// No message on System.err for invalid text; the parse still throws
		builder.setErrorHandler(null);
		// The parser gets characters from a StringReader, so the encoding in the declaration is
		// not used to decode.
		return fromElement(builder.parse(new InputSource(new StringReader(strXML))).getDocumentElement());
	}

	private static CDO fromElement(Element eCDO)
	{
		if (!eCDO.getTagName().equals("CDO"))
		{
			throw new IllegalArgumentException("Not a CDO element: " + eCDO.getTagName());
		}
		CDO cdo = new CDO();
		for (Element eField : getChildElements(eCDO))
		{
			// A missing or non-numeric t attribute makes parseInt throw, which fails the whole
			// parse.
			int nType = Integer.parseInt(eField.getAttribute("t"));
			Object objValue;
			if (nType > 100)
			{
				// Every child element counts as an item whatever its tag; text between them is
				// skipped.
				ArrayList<Element> alItem = getChildElements(eField);
				// The item class is ITEM_CLASSES[code - 100]. 104 gives int.class and so an int[];
				// 112 gives a CDO[]. Codes above 112 run past the table and throw.
				objValue = Array.newInstance(ITEM_CLASSES[nType - 100], alItem.size());
				for (int i = 0; i < alItem.size(); i++)
				{
					// Array.set unboxes each parsed value into a primitive array. Item code 12
					// parses a nested CDO inside each item element.
					Array.set(objValue, i, parseValue(nType - 100, alItem.get(i)));
				}
			}
			else
			{
				objValue = parseValue(nType, eField);
			}
			// A repeated n attribute replaces the earlier value, and the field keeps its first
			// position.
			cdo.setObjectExt(eField.getAttribute("n"), new ObjectExt(nType, objValue));
		}
		return cdo;
	}

	private static Object parseValue(int nType, Element element)
	{
		// getTextContent joins all descendant text with references already decoded, so &amp; and
		// &#13; come back as & and a carriage return.
		String strText = element.getTextContent();
		switch (nType)
		{
		// Boolean.valueOf gives false for any text other than "true" in any letter case; it does
		// not throw.
		case 1: return Boolean.valueOf(strText);
		// The number types throw NumberFormatException on text outside their range, for example
		// "300" for a byte.
		case 2: return Byte.valueOf(strText);
		case 3: return Short.valueOf(strText);
		case 4: return Integer.valueOf(strText);
		case 5: return Long.valueOf(strText);
		case 6: return Float.valueOf(strText);
		case 7: return Double.valueOf(strText);
		case 8: case 9: case 10: case 11: return strText;
		// The value is the first child element. With none, get(0) throws and the parse fails.
		case 12: return fromElement(getChildElements(element).get(0));
		// Codes 13 to 100 and any code below 1 land here.
		default: throw new IllegalArgumentException("Invalid type " + nType);
		}
	}

	private static ArrayList<Element> getChildElements(Element element)
	{
		ArrayList<Element> alElement = new ArrayList<Element>();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node instanceof Element)
			{
				alElement.add((Element) node);
			}
		}
		return alElement;
	}

	// The UTF-8 bytes of toXML()
	public byte[] toBytes()
	{
		return toXML().getBytes(StandardCharsets.UTF_8);
	}

	// Throws when the bytes are not a CDO written by toBytes
	public static CDO fromBytes(byte[] bysData) throws Exception
	{
		return parseXML(new String(bysData, StandardCharsets.UTF_8));
	}

	// A JSON object of the fields, nested CDOs as objects and arrays as JSON arrays
	public String toJSON()
	{
		StringBuilder sbJSON = new StringBuilder("{");
		for (int i = 0; i < alFieldId.size(); i++)
		{
			// The comma goes before every field but the first; each field writes its own quoted
			// key.
			sbJSON.append(i == 0 ? "" : ",").append(getFieldAt(i).toJSON());
		}
		return sbJSON.append('}').toString();
	}

	@Override
	public String toString()
	{
		return toJSON();
	}
}
