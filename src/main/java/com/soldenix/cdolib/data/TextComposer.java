/*
 * Renders named pieces of text from a loaded template model, using the values in a CDO. compose
 * walks the model's composers in order and picks the first one whose key field in the input
 * matches its configured key value. handleComposer then renders each of that composer's Text
 * blocks into a new output CDO. Blocks are walked by handleBlock, which appends labels and
 * formatted fields, assigns variables, and descends into If and For items; status codes 0, 1 and 2
 * flow back through these calls. Operands are either literals or brace-wrapped field references,
 * told apart by handleFieldIdText. The input CDO is shared, mutable state: variables and loop
 * indices are written into it, and init must load the model before compose can match anything.
 */
package com.soldenix.cdolib.data;

import com.soldenix.cdolib.base.ObjectExt;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.data.textcomposer.Block;
import com.soldenix.cdolib.data.textcomposer.BlockItem;
import com.soldenix.cdolib.data.textcomposer.Composer;
import com.soldenix.cdolib.data.textcomposer.Else;
import com.soldenix.cdolib.data.textcomposer.Field;
import com.soldenix.cdolib.data.textcomposer.For;
import com.soldenix.cdolib.data.textcomposer.If;
import com.soldenix.cdolib.data.textcomposer.Text;
import com.soldenix.cdolib.data.textcomposer.Then;
import com.soldenix.cdolib.data.textcomposer.Variable;

import org.apache.log4j.Logger;

public class TextComposer
{
	private static Logger logger = Logger.getLogger(TextComposer.class);

	// Strips single braces and unescapes doubled ones; returns true if the text is a {fieldId} reference
	protected boolean handleFieldIdText(String strFieldIdText, StringBuilder strbOutput)
	{
		// Null or empty input returns false before the output builder is cleared, so the builder
		// keeps its old contents; the getters always pass a fresh builder, so in that case they
		// see empty text.
		if (strFieldIdText == null || strFieldIdText.length() == 0)
		{
			return false;
		}

		strbOutput.setLength(0);
		// The first character is taken from the raw text before stripping, which is what lets the
		// final check tell a reference apart from an escaped literal.
		char chFirst = strFieldIdText.charAt(0);
		int nLength = strFieldIdText.length();
		int nIndex = 0;

		// A brace is dropped unless the next character is the same brace, in which case one copy
		// is kept, and a brace in the last position ends the scan. Trace "{abc}": the opening
		// brace is followed by 'a', so nothing is appended; a, b and c are copied; the final '}'
		// stops the loop, giving "abc".
		for (nIndex = 0; nIndex < nLength; nIndex++)
		{
			char ch = strFieldIdText.charAt(nIndex);
			if (ch == '{' || ch == '}')
			{
				if (nIndex == nLength - 1)
				{
					break;
				}

				if (strFieldIdText.charAt(nIndex + 1) == ch)
				{
					strbOutput.append(ch);
				}
			}
			else
			{
				strbOutput.append(ch);
			}
		}

		// The text counts as a field reference only when the raw text began with '{' and the
		// stripped text does not. "{abc}" gives true and "42" gives false; "{{x}}" strips to "{x}"
		// and gives false, so a doubled opening brace marks literal text.
		if (chFirst == '{' && strbOutput.charAt(0) != '{')
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Typed getter pattern shared by the methods below. A brace-wrapped reference is read from the
	 * CDO by its stripped id, and anything else is parsed as a literal after brace unescaping. A
	 * null or empty argument leaves the builder empty, so the numeric parses throw
	 * NumberFormatException.
	 */
	protected byte getByteValue(String strFieldIdText, CDO cvValue) throws Exception
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			// Byte.parseByte accepts only -128 to 127, so a literal "200" throws instead of
			// wrapping around.
			return Byte.parseByte(strbFieldIdText.toString());
		}
		else
		{
			return cvValue.getByteValue(strbFieldIdText.toString());
		}
	}

	protected short getShortValue(String strFieldIdText, CDO cvValue) throws Exception
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return Short.parseShort(strbFieldIdText.toString());
		}
		else
		{
			return cvValue.getShortValue(strbFieldIdText.toString());
		}
	}

	/**
	 * Used for If comparisons and For bounds. "-5" parses to -5, while "{n}" is read from field n
	 * through the CDO's integer getter.
	 */
	protected int getIntegerValue(String strFieldIdText, CDO cvValue) throws Exception
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return Integer.parseInt(strbFieldIdText.toString());
		}
		else
		{
			return cvValue.getIntegerValue(strbFieldIdText.toString());
		}
	}

	protected long getLongValue(String strFieldIdText, CDO cvValue) throws Exception
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return Long.parseLong(strbFieldIdText.toString());
		}
		else
		{
			return cvValue.getLongValue(strbFieldIdText.toString());
		}
	}

	protected float getFloatValue(String strFieldIdText, CDO cvValue) throws Exception
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return Float.parseFloat(strbFieldIdText.toString());
		}
		else
		{
			return cvValue.getFloatValue(strbFieldIdText.toString());
		}
	}

	protected double getDoubleValue(String strFieldIdText, CDO cvValue) throws Exception
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return Double.parseDouble(strbFieldIdText.toString());
		}
		else
		{
			return cvValue.getDoubleValue(strbFieldIdText.toString());
		}
	}

	/**
	 * Returns the stripped literal as it stands, so null or empty input yields "" instead of
	 * throwing, unlike the numeric getters.
	 */
	protected String getStringValue(String strFieldIdText, CDO cvValue) throws Exception
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return strbFieldIdText.toString();
		}
		else
		{
			return cvValue.getStringValue(strbFieldIdText.toString());
		}
	}

	/**
	 * Date, time and datetime values stay strings; a literal is returned as written with no format
	 * check, and comparisons later treat these values as plain text.
	 */
	protected String getDateValue(String strFieldIdText, CDO cvValue) throws Exception
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return strbFieldIdText.toString();
		}
		else
		{
			return cvValue.getDateValue(strbFieldIdText.toString());
		}
	}

	protected String getTimeValue(String strFieldIdText, CDO cvValue) throws Exception
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return strbFieldIdText.toString();
		}
		else
		{
			return cvValue.getTimeValue(strbFieldIdText.toString());
		}
	}

	protected String getDateTimeValue(String strFieldIdText, CDO cvValue) throws Exception
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return strbFieldIdText.toString();
		}
		else
		{
			return cvValue.getDateTimeValue(strbFieldIdText.toString());
		}
	}

	protected Object getFieldValue(String strFieldId, CDO cvValue) throws Exception
	{
		// Only ids containing '{' go through getFieldId, so a plain id such as "name" is looked up
		// directly. This method and getFieldId call each other, so inner references are resolved
		// before the outer id is looked up.
		if (strFieldId.indexOf('{') >= 0)
		{
			strFieldId = getFieldId(strFieldId, cvValue);
		}

		return cvValue.getObjectValue(strFieldId);
	}

	// Resolves nested {subField} references inside a field id, recursively
	protected String getFieldId(String strFieldIdText, CDO cvValue) throws Exception
	{
		int nStartIndex = strFieldIdText.indexOf('{');

		if (nStartIndex < 0)
		{
			return strFieldIdText;
		}

		// The sub-id is the text strictly between the first '{' and the index
		// Utility.findMatchedChar reports for it, so that helper decides where a nested reference
		// ends.
		int nEndIndex = Utility.findMatchedChar(nStartIndex, strFieldIdText);
		String strSubFieldId = strFieldIdText.substring(nStartIndex + 1, nEndIndex);
		// The sub-id may itself contain braces, which getFieldValue resolves first. Its value is
		// turned into text with toString, so a null value would throw NullPointerException here.
		String strSubFieldValue = getFieldValue(strSubFieldId, cvValue).toString();

		// The reference is replaced by its value and the result is scanned again, so brace groups
		// are replaced left to right until none remain. For "row{i}" with i holding 3, the next
		// call sees "row3", which has no '{' and is returned.
		return getFieldId(
				new StringBuilder(String.valueOf(strFieldIdText.substring(0, nStartIndex)))
						.append(strSubFieldValue).append(strFieldIdText.substring(nEndIndex + 1))
						.toString(),
				cvValue);
	}

	/**
	 * Evaluates one If test. strValue1 is expected in the "{id}" form, and strValue2 may be a
	 * literal or a reference. Operator and type names match case-insensitively; Float and Double
	 * are not among the accepted types and fall into "Invalid type".
	 */
	protected boolean checkCondition(String strValue1, String strOperator, String strValue2,
			String strType, CDO cvValue) throws Exception
	{
		boolean bResult = false;
		ObjectExt object = null;

		try
		{
			// The first and last characters are cut off without checking that they are braces, so
			// "{age}" looks up age. If this lookup throws, only Exist and NotExist are answered in
			// the handler, and any other operator rethrows the original exception.
			object = cvValue.getObject(strValue1.substring(1, strValue1.length() - 1));
		}
		catch (Exception e)
		{
			// When the lookup failed, a literal left operand counts as not existing. For a
			// reference, a second lookup on the unescaped id decides the answer.
			if (strOperator.equalsIgnoreCase("NotExist"))
			{
				StringBuilder strbFieldIdText = new StringBuilder();
				boolean bIsFieldId = handleFieldIdText(strValue1, strbFieldIdText);
				if (!bIsFieldId)
				{
					return true;
				}
				else
				{
					try
					{
						cvValue.getObjectValue(strbFieldIdText.toString());
						return false;
					}
					catch (Exception ex)
					{
						return true;
					}
				}
			}
			else if (strOperator.equalsIgnoreCase("Exist"))
			{
				// For Exist, a literal left operand is an error; a reference exists only if
				// getObjectValue on its unescaped id succeeds.
				StringBuilder strbFieldIdText = new StringBuilder();
				boolean bIsFieldId = handleFieldIdText(strValue1, strbFieldIdText);
				if (!bIsFieldId)
				{
					throw new Exception(
							new StringBuilder("Invalid field id ").append(strValue1).toString());
				}
				else
				{
					try
					{
						cvValue.getObjectValue(strbFieldIdText.toString());
						return true;
					}
					catch (Exception ex)
					{
						return false;
					}
				}
			}
			else
			{
				throw e;
			}
		}

		object.getValue();
		// Each operator branch repeats the same type dispatch. Both sides go through the same
		// typed getter, so literals and references mix freely: "{age}" > "18" with type Integer
		// reads age and parses 18.
		if (strOperator.equalsIgnoreCase("="))
		{
			if (strType.equalsIgnoreCase("Integer"))
			{
				int value1 = getIntegerValue(strValue1, cvValue);
				int value2 = getIntegerValue(strValue2, cvValue);
				if (value1 == value2)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("String"))
			{
				String value1 = getStringValue(strValue1, cvValue);
				String value2 = getStringValue(strValue2, cvValue);
				// Equality here is case-sensitive, unlike the key match in compose, which ignores
				// case.
				return value1.equals(value2);
			}
			else if (strType.equalsIgnoreCase("Long"))
			{
				long value1 = getLongValue(strValue1, cvValue);
				long value2 = getLongValue(strValue2, cvValue);
				if (value1 == value2)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Byte"))
			{
				// Byte and Short values compare as signed numbers after parsing or reading, so a
				// literal outside the type's range throws rather than being compared.
				byte value1 = getByteValue(strValue1, cvValue);
				byte value2 = getByteValue(strValue2, cvValue);
				if (value1 == value2)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Short"))
			{
				short value1 = getShortValue(strValue1, cvValue);
				short value2 = getShortValue(strValue2, cvValue);
				if (value1 == value2)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Date"))
			{
				String value1 = getDateValue(strValue1, cvValue);
				String value2 = getDateValue(strValue2, cvValue);
				return value1.equals(value2);
			}
			else if (strType.equalsIgnoreCase("Time"))
			{
				String value1 = getTimeValue(strValue1, cvValue);
				String value2 = getTimeValue(strValue2, cvValue);
				return value1.equals(value2);
			}
			else if (strType.equalsIgnoreCase("DateTime"))
			{
				String value1 = getDateTimeValue(strValue1, cvValue);
				String value2 = getDateTimeValue(strValue2, cvValue);
				return value1.equals(value2);
			}
			else
			{
				throw new Exception(new StringBuilder("Invalid type ").append(strType).toString());
			}
		}
		else if (strOperator.equalsIgnoreCase("!="))
		{
			if (strType.equalsIgnoreCase("Integer"))
			{
				int value1 = getIntegerValue(strValue1, cvValue);
				int value2 = getIntegerValue(strValue2, cvValue);
				if (value1 != value2)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("String"))
			{
				String value1 = getStringValue(strValue1, cvValue);
				String value2 = getStringValue(strValue2, cvValue);
				return !value1.equals(value2);
			}
			else if (strType.equalsIgnoreCase("Long"))
			{
				long value1 = getLongValue(strValue1, cvValue);
				long value2 = getLongValue(strValue2, cvValue);
				if (value1 != value2)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Byte"))
			{
				byte value1 = getByteValue(strValue1, cvValue);
				byte value2 = getByteValue(strValue2, cvValue);
				if (value1 != value2)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Short"))
			{
				short value1 = getShortValue(strValue1, cvValue);
				short value2 = getShortValue(strValue2, cvValue);
				if (value1 != value2)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Date"))
			{
				String value1 = getDateValue(strValue1, cvValue);
				String value2 = getDateValue(strValue2, cvValue);
				return !value1.equals(value2);
			}
			else if (strType.equalsIgnoreCase("Time"))
			{
				String value1 = getTimeValue(strValue1, cvValue);
				String value2 = getTimeValue(strValue2, cvValue);
				return !value1.equals(value2);
			}
			else if (strType.equalsIgnoreCase("DateTime"))
			{
				String value1 = getDateTimeValue(strValue1, cvValue);
				String value2 = getDateTimeValue(strValue2, cvValue);
				return !value1.equals(value2);
			}
			else
			{
				throw new Exception(new StringBuilder("Invalid type ").append(strType).toString());
			}
		}
		else if (strOperator.equalsIgnoreCase(">"))
		{
			if (strType.equalsIgnoreCase("Integer"))
			{
				int value1 = getIntegerValue(strValue1, cvValue);
				int value2 = getIntegerValue(strValue2, cvValue);
				if (value1 > value2)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("String"))
			{
				// String, Date, Time and DateTime ordering uses String.compareTo, which is UTF-16
				// code unit order. So "9:30" sorts after "10:00" and "b" after "B"; ordering
				// follows time only when values share a fixed-width layout.
				String value1 = getStringValue(strValue1, cvValue);
				String value2 = getStringValue(strValue2, cvValue);
				if (value1.compareTo(value2) > 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Long"))
			{
				long value1 = getLongValue(strValue1, cvValue);
				long value2 = getLongValue(strValue2, cvValue);
				if (value1 > value2)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Byte"))
			{
				byte value1 = getByteValue(strValue1, cvValue);
				byte value2 = getByteValue(strValue2, cvValue);
				if (value1 > value2)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Short"))
			{
				short value1 = getShortValue(strValue1, cvValue);
				short value2 = getShortValue(strValue2, cvValue);
				if (value1 > value2)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Date"))
			{
				String value1 = getDateValue(strValue1, cvValue);
				String value2 = getDateValue(strValue2, cvValue);
				if (value1.compareTo(value2) > 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Time"))
			{
				String value1 = getTimeValue(strValue1, cvValue);
				String value2 = getTimeValue(strValue2, cvValue);
				if (value1.compareTo(value2) > 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("DateTime"))
			{
				String value1 = getDateTimeValue(strValue1, cvValue);
				String value2 = getDateTimeValue(strValue2, cvValue);
				if (value1.compareTo(value2) > 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				throw new Exception(new StringBuilder("Invalid type ").append(strType).toString());
			}
		}
		else if (strOperator.equalsIgnoreCase("<"))
		{
			if (strType.equalsIgnoreCase("Integer"))
			{
				int value1 = getIntegerValue(strValue1, cvValue);
				int value2 = getIntegerValue(strValue2, cvValue);
				if (value1 < value2)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("String"))
			{
				String value1 = getStringValue(strValue1, cvValue);
				String value2 = getStringValue(strValue2, cvValue);
				if (value1.compareTo(value2) < 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Long"))
			{
				long value1 = getLongValue(strValue1, cvValue);
				long value2 = getLongValue(strValue2, cvValue);
				if (value1 < value2)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Byte"))
			{
				byte value1 = getByteValue(strValue1, cvValue);
				byte value2 = getByteValue(strValue2, cvValue);
				if (value1 < value2)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Short"))
			{
				short value1 = getShortValue(strValue1, cvValue);
				short value2 = getShortValue(strValue2, cvValue);
				if (value1 < value2)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Date"))
			{
				String value1 = getDateValue(strValue1, cvValue);
				String value2 = getDateValue(strValue2, cvValue);
				if (value1.compareTo(value2) < 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Time"))
			{
				String value1 = getTimeValue(strValue1, cvValue);
				String value2 = getTimeValue(strValue2, cvValue);
				if (value1.compareTo(value2) < 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("DateTime"))
			{
				String value1 = getDateTimeValue(strValue1, cvValue);
				String value2 = getDateTimeValue(strValue2, cvValue);
				if (value1.compareTo(value2) < 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				throw new Exception(new StringBuilder("Invalid type ").append(strType).toString());
			}
		}
		else if (strOperator.equalsIgnoreCase(">="))
		{
			if (strType.equalsIgnoreCase("Integer"))
			{
				int value1 = getIntegerValue(strValue1, cvValue);
				int value2 = getIntegerValue(strValue2, cvValue);
				if (value1 >= value2)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("String"))
			{
				String value1 = getStringValue(strValue1, cvValue);
				String value2 = getStringValue(strValue2, cvValue);
				if (value1.compareTo(value2) >= 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Long"))
			{
				long value1 = getLongValue(strValue1, cvValue);
				long value2 = getLongValue(strValue2, cvValue);
				if (value1 >= value2)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Byte"))
			{
				byte value1 = getByteValue(strValue1, cvValue);
				byte value2 = getByteValue(strValue2, cvValue);
				if (value1 >= value2)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Short"))
			{
				short value1 = getShortValue(strValue1, cvValue);
				short value2 = getShortValue(strValue2, cvValue);
				if (value1 >= value2)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Date"))
			{
				String value1 = getDateValue(strValue1, cvValue);
				String value2 = getDateValue(strValue2, cvValue);
				if (value1.compareTo(value2) >= 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Time"))
			{
				String value1 = getTimeValue(strValue1, cvValue);
				String value2 = getTimeValue(strValue2, cvValue);
				if (value1.compareTo(value2) >= 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("DateTime"))
			{
				String value1 = getDateTimeValue(strValue1, cvValue);
				String value2 = getDateTimeValue(strValue2, cvValue);
				if (value1.compareTo(value2) >= 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				throw new Exception(new StringBuilder("Invalid type ").append(strType).toString());
			}
		}
		else if (strOperator.equalsIgnoreCase("<="))
		{
			if (strType.equalsIgnoreCase("Integer"))
			{
				int value1 = getIntegerValue(strValue1, cvValue);
				int value2 = getIntegerValue(strValue2, cvValue);
				if (value1 <= value2)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("String"))
			{
				String value1 = getStringValue(strValue1, cvValue);
				String value2 = getStringValue(strValue2, cvValue);
				if (value1.compareTo(value2) <= 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Long"))
			{
				long value1 = getLongValue(strValue1, cvValue);
				long value2 = getLongValue(strValue2, cvValue);
				if (value1 <= value2)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Byte"))
			{
				byte value1 = getByteValue(strValue1, cvValue);
				byte value2 = getByteValue(strValue2, cvValue);
				if (value1 <= value2)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Short"))
			{
				short value1 = getShortValue(strValue1, cvValue);
				short value2 = getShortValue(strValue2, cvValue);
				if (value1 <= value2)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Date"))
			{
				String value1 = getDateValue(strValue1, cvValue);
				String value2 = getDateValue(strValue2, cvValue);
				if (value1.compareTo(value2) <= 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("Time"))
			{
				String value1 = getTimeValue(strValue1, cvValue);
				String value2 = getTimeValue(strValue2, cvValue);
				if (value1.compareTo(value2) <= 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else if (strType.equalsIgnoreCase("DateTime"))
			{
				String value1 = getDateTimeValue(strValue1, cvValue);
				String value2 = getDateTimeValue(strValue2, cvValue);
				if (value1.compareTo(value2) <= 0)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			{
				throw new Exception(new StringBuilder("Invalid type ").append(strType).toString());
			}
		}
		else if (strOperator.equalsIgnoreCase("Exist"))
		{
			StringBuilder strbFieldIdText = new StringBuilder();
			boolean bIsFieldId = handleFieldIdText(strValue1, strbFieldIdText);
			if (!bIsFieldId)
			{
				throw new Exception(
						new StringBuilder("Invalid field id ").append(strValue1).toString());
			}
			else
			{
				try
				{
					cvValue.getObjectValue(strbFieldIdText.toString());
					return true;
				}
				catch (Exception ex)
				{
					return false;
				}
			}
		}
		else if (strOperator.equalsIgnoreCase("NotExist"))
		{
			// Unlike the NotExist handling in the catch block above, a literal left operand here
			// throws instead of returning true.
			StringBuilder strbFieldIdText = new StringBuilder();
			boolean bIsFieldId = handleFieldIdText(strValue1, strbFieldIdText);
			if (!bIsFieldId)
			{
				throw new Exception(
						new StringBuilder("Invalid field id ").append(strValue1).toString());
			}
			else
			{
				try
				{
					cvValue.getObjectValue(strbFieldIdText.toString());
					return false;
				}
				catch (Exception ex)
				{
					return true;
				}
			}
		}
		else
		{
			// The accepted operators are =, !=, >, <, >=, <=, Exist and NotExist; anything else
			// throws.
			throw new Exception(new StringBuilder("Invalid operator ").append(strOperator).toString());
		}
	}

	/**
	 * Runs the Then block when the condition holds, and otherwise the Else block if there is one.
	 * The block's status code is passed back, so a break or return inside either branch reaches
	 * the enclosing loop or text. Operator and type are converted with toString, so their text
	 * must match the names checkCondition accepts.
	 */
	protected int handleIf(If sqlIf, CDO cvValue, StringBuilder strbText) throws Exception
	{
		boolean bCondition = checkCondition(sqlIf.getValue1(), sqlIf.getOperator().toString(),
				sqlIf.getValue2(), sqlIf.getType().toString(), cvValue);
		if (bCondition)
		{
			Then thenItem = sqlIf.getThen();
			return handleBlock(thenItem, cvValue, strbText);
		}
		else
		{
			Else elseItem = sqlIf.getElse();
			if (elseItem == null)
			{
				// With no Else, a false condition outputs nothing and the surrounding block
				// carries on.
				return 0;
			}
			else
			{
				return handleBlock(elseItem, cvValue, strbText);
			}
		}
	}

	protected int handleFor(For forItem, CDO cvValue, StringBuilder strbText) throws Exception
	{
		// The For item is itself the loop body. fromIndex and count may be literals or references;
		// both are read once before the loop, so changing them inside the body does not change the
		// number of iterations.
		int nFromIndex = getIntegerValue(forItem.getFromIndex(), cvValue);
		int nCount = getIntegerValue(forItem.getCount(), cvValue);
		String strIndexId = forItem.getIndexId();
		// The index id loses its first and last characters, so it is written as "{i}". Each
		// iteration stores the current index in the CDO under that id before the body runs, so
		// body items and conditions can read it.
		strIndexId = strIndexId.substring(1, strIndexId.length() - 1);

		// Runs count times starting at fromIndex: from 2 with count 3 sets i to 2, 3 and 4, and a
		// zero or negative count skips the body. fromIndex + count is int arithmetic, so a sum
		// past Integer.MAX_VALUE wraps negative and the body does not run.
		for (int i = nFromIndex; i < nFromIndex + nCount; i++)
		{
			cvValue.setIntegerValue(strIndexId, i);
			int nResult = handleBlock(forItem, cvValue, strbText);
			if (nResult == 0)
			{
				continue;
			}
			else if (nResult == 1)
			{
				// A break ends only this loop, which then reports 0 so the enclosing block carries
				// on; the index field keeps the last value it was given.
				break;
			}
			else
			{
				// A return code leaves the loop and is passed up unchanged, so the current text
				// stops.
				return nResult;
			}
		}

		return 0;
	}

	// Returns 0 when the block completes, 1 on break, 2 on return
	protected int handleBlock(Block blockItem, CDO cvValue, StringBuilder strbText) throws Exception
	{
		// Items are handled in order and append to the shared builder. Each item acts as exactly
		// one kind, the first non-null of label, field, break, return, variable, if and for, so an
		// item carrying several acts only as the first.
		int nItemCount = blockItem.getBlockItemCount();
		for (int i = 0; i < nItemCount; i++)
		{
			BlockItem item = blockItem.getBlockItem(i);
			if (item.getLable() != null)
			{
				strbText.append(item.getLable());
			}
			else if (item.getField() != null)
			{
				Field field = item.getField();
				String strOutputFieldId = field.getId();
				// The field id drops its first and last characters, so "{name}" reads name.
				strOutputFieldId = strOutputFieldId.substring(1, strOutputFieldId.length() - 1);

				strbText.append(field.getPrefix());

				// The value is read as a string and passed through Utility.format with the field's
				// format; prefix and postfix wrap the result.
				String strFieldValue = cvValue.getStringValue(strOutputFieldId);
				strFieldValue = Utility.format(strFieldValue, field.getFormat());

				strbText.append(strFieldValue);
				strbText.append(field.getPostfix());
			}
			else if (item.getBreak() != null)
			{
				// Break stops this block at once and skips the remaining items. The code climbs
				// through If blocks until a For absorbs it, or reaches handleComposer, which ends
				// that text.
				return 1;
			}
			else if (item.getReturn() != null)
			{
				// Return likewise skips the rest and passes up through every For, ending the
				// current text's output; later texts still run.
				return 2;
			}
			else if (item.getVariable() != null)
			{
				Variable variable = item.getVariable();
				// Type codes 0 to 7 map to the byte, short, int, long, string, date, time and
				// datetime setters, and any other code is ignored. The id is used as written,
				// without the brace stripping applied to field and index ids. Numeric values are
				// parsed from the variable's text, so "300" with the byte code throws. The value
				// lands in the input CDO, so later items, later texts and the caller see it.
				switch (variable.getType().getType())
				{
				case 0:
					cvValue.setByteValue(variable.getId(), Byte.parseByte(variable.getValue()));
					break;
				case 1:
					cvValue.setShortValue(variable.getId(), Short.parseShort(variable.getValue()));
					break;
				case 2:
					cvValue.setIntegerValue(variable.getId(),
							Integer.parseInt(variable.getValue()));
					break;
				case 3:
					cvValue.setLongValue(variable.getId(), Long.parseLong(variable.getValue()));
					break;
				case 4:
					cvValue.setStringValue(variable.getId(), variable.getValue());
					break;
				case 5:
					cvValue.setDateValue(variable.getId(), variable.getValue());
					break;
				case 6:
					cvValue.setTimeValue(variable.getId(), variable.getValue());
					break;
				case 7:
					cvValue.setDateTimeValue(variable.getId(), variable.getValue());
					break;
				default:
					break;
				}
			}
			else if (item.getIf() != null)
			{
				int nResult = handleIf(item.getIf(), cvValue, strbText);
				// A break or return inside the If stops this block too and is passed up.
				if (nResult != 0)
				{
					return nResult;
				}
			}
			else if (item.getFor() != null)
			{
				int nResult = handleFor(item.getFor(), cvValue, strbText);
				// handleFor has already absorbed break, so only a return code comes back here.
				if (nResult != 0)
				{
					return nResult;
				}
			}
		}

		return 0;
	}

	public CDO handleComposer(Composer composer, CDO cvValue) throws Exception
	{
		// Each Text is rendered into its own builder and stored in this fresh output CDO under the
		// text's id. The input CDO is shared across texts, so variables and loop indices set while
		// rendering one text are seen by the next.
		CDO cvOutput = new CDO();

		int nTextCount = composer.getTextCount();
		for (int i = 0; i < nTextCount; i++)
		{
			Text text = composer.getText(i);
			StringBuilder strbText = new StringBuilder();
			// The status code is ignored, so a break or return only cuts this text short and keeps
			// what was appended before it.
			handleBlock(text, cvValue, strbText);

			cvOutput.setStringValue(text.getId(), strbText.toString());
		}

		return cvOutput;
	}

	// Uses the first composer whose key field matches its key value; null if none matches or on error
	public CDO compose(CDO cdoValue)
	{
		try
		{
			// Before init, textComposer is null; the resulting exception is caught below, so the
			// call returns null like any other error.
			int nComposerCount = textComposer.getComposerCount();
			for (int i = 0; i < nComposerCount; i++)
			{
				Composer composer = textComposer.getComposer(i);

				String strFieldId = composer.getKeyFieldId();
				// The key field id drops its first and last characters, and getObject on that id
				// gives the type code that chooses how the configured key value is parsed and
				// compared.
				strFieldId = strFieldId.substring(1, strFieldId.length() - 1);

				ObjectExt object = cdoValue.getObject(strFieldId);

				// Codes 2 to 11 cover byte, short, int, long, float, double, string, date, time
				// and datetime, and any other type skips this composer. Any exception, such as a
				// key value that does not parse, aborts the whole search and returns null instead
				// of moving on to the next composer.
				switch (object.getType())
				{
				case 2:
				{
					// The getter receives the id still in braces, so it is read as a reference;
					// the configured key value is always parsed as a literal.
					byte value1 = getByteValue(composer.getKeyFieldId(), cdoValue);
					byte value2 = Byte.parseByte(composer.getKeyFieldValue());
					if (value1 == value2)
					{
						return handleComposer(composer, cdoValue);
					}
				}
				break;

				case 3:
				{
					short value1 = getShortValue(composer.getKeyFieldId(), cdoValue);
					short value2 = Short.parseShort(composer.getKeyFieldValue());
					if (value1 == value2)
					{
						return handleComposer(composer, cdoValue);
					}
				}
				break;

				case 4:
				{
					int value1 = getIntegerValue(composer.getKeyFieldId(), cdoValue);
					int value2 = Integer.parseInt(composer.getKeyFieldValue());
					if (value1 == value2)
					{
						return handleComposer(composer, cdoValue);
					}
				}
				break;

				case 5:
				{
					long value1 = getLongValue(composer.getKeyFieldId(), cdoValue);
					long value2 = Long.parseLong(composer.getKeyFieldValue());
					if (value1 == value2)
					{
						return handleComposer(composer, cdoValue);
					}
				}
				break;

				case 6:
				{
					float value1 = getFloatValue(composer.getKeyFieldId(), cdoValue);
					float value2 = Float.parseFloat(composer.getKeyFieldValue());
					// Float and double keys match only on exact equality after parsing, so NaN
					// never matches.
					if (value1 == value2)
					{
						return handleComposer(composer, cdoValue);
					}
				}
				break;

				case 7:
				{
					double value1 = getDoubleValue(composer.getKeyFieldId(), cdoValue);
					double value2 = Double.parseDouble(composer.getKeyFieldValue());
					if (value1 == value2)
					{
						return handleComposer(composer, cdoValue);
					}
				}
				break;

				case 8:
				{
					String value1 = getStringValue(composer.getKeyFieldId(), cdoValue);
					String value2 = composer.getKeyFieldValue();
					// Text-like keys match ignoring case: a key value "ABC" selects this composer
					// when the field holds "abc".
					if (value1.equalsIgnoreCase(value2))
					{
						return handleComposer(composer, cdoValue);
					}
				}
				break;

				case 9:
				{
					String value1 = getDateValue(composer.getKeyFieldId(), cdoValue);
					String value2 = composer.getKeyFieldValue();
					if (value1.equalsIgnoreCase(value2))
					{
						return handleComposer(composer, cdoValue);
					}
				}
				break;

				case 10:
				{
					String value1 = getTimeValue(composer.getKeyFieldId(), cdoValue);
					String value2 = composer.getKeyFieldValue();
					if (value1.equalsIgnoreCase(value2))
					{
						return handleComposer(composer, cdoValue);
					}
				}
				break;

				case 11:
				{
					String value1 = getDateTimeValue(composer.getKeyFieldId(), cdoValue);
					String value2 = composer.getKeyFieldValue();
					if (value1.equalsIgnoreCase(value2))
					{
						return handleComposer(composer, cdoValue);
					}
				}
				break;

				default:
					break;
				}
			}

			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public void init(String strXML)
	{
		try
		{
			// On a parse failure the error is logged and rethrown as RuntimeException. The
			// assignment never runs, so the previous model stays in textComposer.
			textComposer = com.soldenix.cdolib.data.textcomposer.TextComposer.fromXML(strXML);
		}
		catch (Exception e)
		{
			logger.error("Parse XML failed: ", e);
			throw new RuntimeException(e);
		}
	}

	public void init(String strFile, int nSign)
	{
		String strFileXML = null;
		// The file is read as UTF-8. If the read gives null or empty text, a message goes to
		// standard output and the current model stays, with no exception, so compose keeps the old
		// model or returns null when none was loaded.
		strFileXML = Utility.readTextFile(strFile, "UTF-8");
		if (strFileXML == null || strFileXML.equalsIgnoreCase(""))
		{
			System.out.println("无法读取文件内容");
		}
		else
		{
			init(strFileXML);
		}
		return;
	}

	/**
	 * The loaded model, read by compose on every call; it is null until an init succeeds and is
	 * replaced by each later successful parse.
	 */
	protected com.soldenix.cdolib.data.textcomposer.TextComposer textComposer = null;
}
