/*
 * Turns a CDO data object into named text strings by running a parsed template definition over it.
 * init loads that definition from XML text, or from a UTF-8 file, into textComposer; compose finds
 * nothing until a load succeeds. compose picks the first composer whose key field matches the CDO,
 * and handleComposer renders each of that composer's texts through handleBlock. handleBlock walks
 * labels, formatted fields, variables, if items and for items, and passes break and return codes
 * upward. The input CDO is changed during rendering, because variable items and loop indexes are
 * written into it. Operand text wrapped in single braces names a field, any other text is a
 * literal, and a doubled brace stands for a literal brace.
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

/**
 * 用于处理文本帧数据的组包和解包
 * 
 */
public class TextComposer
{
	private static Logger logger = Logger.getLogger(TextComposer.class);

	/**
	 * Decodes operand text into strbOutput and returns true only when the text names a field. A
	 * brace is kept only when the same brace follows it, so "{abc}" gives "abc" and true,
	 * "{{abc}}" gives "{abc}" and false, and "12" gives "12" and false. On null or empty input it
	 * returns false and leaves strbOutput untouched, which the callers' fresh builders leave
	 * empty.
	 */
	protected boolean handleFieldIdText(String strFieldIdText,
			StringBuilder strbOutput)
	{
		if (strFieldIdText == null || strFieldIdText.length() == 0)
		{
			return false;
		}
		strbOutput.setLength(0);
		char chFirst = strFieldIdText.charAt(0);
		int nLength = strFieldIdText.length();
		char ch;
		for (int nIndex = 0; nIndex < nLength; nIndex++)
		{
			ch = strFieldIdText.charAt(nIndex);
			// Both brace kinds go through the same check: a single brace is dropped, a doubled one
			// yields one literal brace, and a brace in the last position ends the scan.
			if (ch == (byte) '{' || ch == (byte) '}')
			{
				if (nIndex == nLength - 1)
				{
					break;
				}
				if (strFieldIdText.charAt(nIndex + 1) == ch)
				{
					strbOutput.append(ch);
				}
			} else
			{
				strbOutput.append(ch);
			}
		}
		// A field id must start with a brace that decoding removed; if decoding left a leading
		// brace, the text was an escaped literal.
		if (chFirst == (byte) '{' && strbOutput.charAt(0) != (byte) '{')
		{
			// it is a field id
			return true;
		}
		return false;
	}

	/**
	 * Every typed getter below follows this pattern. A literal is parsed from the decoded text, so
	 * "12" gives 12, while "{count}" reads the field count from the CDO. Null or empty text
	 * decodes to "", which Byte.parseByte rejects with NumberFormatException.
	 */
	protected byte getByteValue(String strFieldIdText, CDO cvValue)
			throws Exception
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (bIsFieldId == false)
		{
			return Byte.parseByte(strbFieldIdText.toString());
		}
		return cvValue.getByteValue(strbFieldIdText.toString());
	}

	protected short getShortValue(String strFieldIdText, CDO cvValue)
			throws Exception
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (bIsFieldId == false)
		{
			return Short.parseShort(strbFieldIdText.toString());
		}
		return cvValue.getShortValue(strbFieldIdText.toString());
	}

	protected int getIntegerValue(String strFieldIdText, CDO cvValue)
			throws Exception
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (bIsFieldId == false)
		{
			return Integer.parseInt(strbFieldIdText.toString());
		}
		return cvValue.getIntegerValue(strbFieldIdText.toString());
	}

	protected long getLongValue(String strFieldIdText, CDO cvValue)
			throws Exception
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (bIsFieldId == false)
		{
			return Long.parseLong(strbFieldIdText.toString());
		}
		return cvValue.getLongValue(strbFieldIdText.toString());
	}

	protected float getFloatValue(String strFieldIdText, CDO cvValue)
			throws Exception
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (bIsFieldId == false)
		{
			return Float.parseFloat(strbFieldIdText.toString());
		}
		return cvValue.getFloatValue(strbFieldIdText.toString());
	}
	protected double getDoubleValue(String strFieldIdText, CDO cvValue)
			throws Exception
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (bIsFieldId == false)
		{
			return Double.parseDouble(strbFieldIdText.toString());
		}
		return cvValue.getDoubleValue(strbFieldIdText.toString());
	}

	/**
	 * Unlike the numeric getters, a null or empty literal yields "" here instead of an exception,
	 * because no parsing takes place.
	 */
	protected String getStringValue(String strFieldIdText, CDO cvValue)
			throws Exception
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (bIsFieldId == false)
		{
			return strbFieldIdText.toString();
		}
		return cvValue.getStringValue(strbFieldIdText.toString());
	}

	/**
	 * Date, time and date-time values stay plain strings, so a literal is returned as decoded,
	 * without any format check.
	 */
	protected String getDateValue(String strFieldIdText, CDO cvValue)
			throws Exception
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (bIsFieldId == false)
		{
			return strbFieldIdText.toString();
		}
		return cvValue.getDateValue(strbFieldIdText.toString());
	}

	protected String getTimeValue(String strFieldIdText, CDO cvValue)
			throws Exception
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (bIsFieldId == false)
		{
			return strbFieldIdText.toString();
		}
		return cvValue.getTimeValue(strbFieldIdText.toString());
	}

	protected String getDateTimeValue(String strFieldIdText, CDO cvValue)
			throws Exception
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (bIsFieldId == false)
		{
			return strbFieldIdText.toString();
		}
		return cvValue.getDateTimeValue(strbFieldIdText.toString());
	}

	/**
	 * Resolves nested references before the lookup, so a field id can be built from other field
	 * values.
	 */
	protected Object getFieldValue(String strFieldId, CDO cvValue)
			throws Exception
	{
		if (strFieldId.indexOf('{') >= 0)
		{
			strFieldId = getFieldId(strFieldId, cvValue);
		}
		return cvValue.getObjectValue(strFieldId);
	}

	/**
	 * Replaces the first braced part with the string form of the field it names, then recurses
	 * until no brace is left. For example, "items{i}.name" with i equal to 3 becomes
	 * "items3.name". Inner parts that contain braces resolve through getFieldValue, which calls
	 * back into this method.
	 */
	protected String getFieldId(String strFieldIdText, CDO cvValue)
			throws Exception
	{
		int nStartIndex = strFieldIdText.indexOf('{');
		if (nStartIndex < 0)
		{
			return strFieldIdText;
		}
		// The closing position comes from Utility.findMatchedChar, and the text between the two
		// positions is taken as the inner field id.
		int nEndIndex = Utility.findMatchedChar(nStartIndex, strFieldIdText);
		String strSubFieldId = strFieldIdText.substring(nStartIndex + 1,
				nEndIndex);
		String strSubFieldValue = getFieldValue(strSubFieldId, cvValue)
				.toString();
		return getFieldId(strFieldIdText.substring(0, nStartIndex)
				+ strSubFieldValue + strFieldIdText.substring(nEndIndex + 1),
				cvValue);
	}

	/**
	 * Compares two operands as the named type, or tests whether the field exists. strValue1 must
	 * be braced, because its first and last characters are stripped for the initial lookup.
	 * strValue2 may be a literal or a braced field. Operator and type names are matched ignoring
	 * case. An unknown operator, or a type other than Integer, String, Long, Byte, Short, Date,
	 * Time or DateTime, throws.
	 */
	protected boolean checkCondition(String strValue1, String strOperator,
			String strValue2, String strType, CDO cvValue) throws Exception
	{
		boolean bResult = false;
		ObjectExt object = null;
		try
		{
			object = cvValue.getObject(strValue1.substring(1,
					strValue1.length() - 1));
		} catch (Exception e)
		{
			// A failed lookup rethrows except for the existence operators, which report absence
			// here instead of failing. In this path NotExist returns true for a non-field operand,
			// while Exist throws for one.
			if (strOperator.equalsIgnoreCase("NotExist"))
			{
				StringBuilder strbFieldIdText = new StringBuilder();
				boolean bIsFieldId = handleFieldIdText(strValue1,
						strbFieldIdText);
				if (bIsFieldId == false)
				{
					return true;
				}
				try
				{
					cvValue.getObjectValue(strbFieldIdText.toString());
				} catch (Exception ex)
				{
					return true;
				}
				return false;
			} else if (strOperator.equalsIgnoreCase("Exist"))
			{
				StringBuilder strbFieldIdText = new StringBuilder();
				boolean bIsFieldId = handleFieldIdText(strValue1,
						strbFieldIdText);
				if (bIsFieldId == false)
				{
					throw new Exception("Invalid field id " + strValue1);
				}
				try
				{
					cvValue.getObjectValue(strbFieldIdText.toString());
				} catch (Exception ex)
				{
					return false;
				}
				return true;
			} else
			{
				throw e;
			}
		}
		object.getValue();
		// Integer, Long, Byte and Short compare numerically. String, Date, Time and DateTime
		// compare as text, with equals for = and != and with compareTo for ordering.
		if (strOperator.equalsIgnoreCase("="))
		{
			if (strType.equalsIgnoreCase("Integer"))
			{
				int value1 = getIntegerValue(strValue1, cvValue);
				int value2 = getIntegerValue(strValue2, cvValue);
				return (value1 == value2);
			} else if (strType.equalsIgnoreCase("String"))
			{
				// String equality is case-sensitive here, unlike the key match in compose, which
				// ignores case.
				String value1 = getStringValue(strValue1, cvValue);
				String value2 = getStringValue(strValue2, cvValue);
				return (value1.equals(value2));
			} else if (strType.equalsIgnoreCase("Long"))
			{
				long value1 = getLongValue(strValue1, cvValue);
				long value2 = getLongValue(strValue2, cvValue);
				return (value1 == value2);
			} else if (strType.equalsIgnoreCase("Byte"))
			{
				byte value1 = getByteValue(strValue1, cvValue);
				byte value2 = getByteValue(strValue2, cvValue);
				return (value1 == value2);
			} else if (strType.equalsIgnoreCase("Short"))
			{
				short value1 = getShortValue(strValue1, cvValue);
				short value2 = getShortValue(strValue2, cvValue);
				return (value1 == value2);
			} else if (strType.equalsIgnoreCase("Date"))
			{
				String value1 = getDateValue(strValue1, cvValue);
				String value2 = getDateValue(strValue2, cvValue);
				return (value1.equals(value2));
			} else if (strType.equalsIgnoreCase("Time"))
			{
				String value1 = getTimeValue(strValue1, cvValue);
				String value2 = getTimeValue(strValue2, cvValue);
				return (value1.equals(value2));
			} else if (strType.equalsIgnoreCase("DateTime"))
			{
				String value1 = getDateTimeValue(strValue1, cvValue);
				String value2 = getDateTimeValue(strValue2, cvValue);
				return (value1.equals(value2));
			} else
			{
				throw new Exception("Invalid type " + strType);
			}
		} else if (strOperator.equalsIgnoreCase("!="))
		{
			if (strType.equalsIgnoreCase("Integer"))
			{
				int value1 = getIntegerValue(strValue1, cvValue);
				int value2 = getIntegerValue(strValue2, cvValue);
				return (value1 != value2);
			} else if (strType.equalsIgnoreCase("String"))
			{
				String value1 = getStringValue(strValue1, cvValue);
				String value2 = getStringValue(strValue2, cvValue);
				return !(value1.equals(value2));
			} else if (strType.equalsIgnoreCase("Long"))
			{
				long value1 = getLongValue(strValue1, cvValue);
				long value2 = getLongValue(strValue2, cvValue);
				return (value1 != value2);
			} else if (strType.equalsIgnoreCase("Byte"))
			{
				byte value1 = getByteValue(strValue1, cvValue);
				byte value2 = getByteValue(strValue2, cvValue);
				return (value1 != value2);
			} else if (strType.equalsIgnoreCase("Short"))
			{
				short value1 = getShortValue(strValue1, cvValue);
				short value2 = getShortValue(strValue2, cvValue);
				return (value1 != value2);
			} else if (strType.equalsIgnoreCase("Date"))
			{
				String value1 = getDateValue(strValue1, cvValue);
				String value2 = getDateValue(strValue2, cvValue);
				return !(value1.equals(value2));
			} else if (strType.equalsIgnoreCase("Time"))
			{
				String value1 = getTimeValue(strValue1, cvValue);
				String value2 = getTimeValue(strValue2, cvValue);
				return !(value1.equals(value2));
			} else if (strType.equalsIgnoreCase("DateTime"))
			{
				String value1 = getDateTimeValue(strValue1, cvValue);
				String value2 = getDateTimeValue(strValue2, cvValue);
				return !(value1.equals(value2));
			} else
			{
				throw new Exception("Invalid type " + strType);
			}
		} else if (strOperator.equalsIgnoreCase(">"))
		{
			if (strType.equalsIgnoreCase("Integer"))
			{
				int value1 = getIntegerValue(strValue1, cvValue);
				int value2 = getIntegerValue(strValue2, cvValue);
				return (value1 > value2);
			} else if (strType.equalsIgnoreCase("String"))
			{
				// Ordering is lexicographic, so "9" > "10" is true for String, whereas the same
				// operands compared as Integer give false.
				String value1 = getStringValue(strValue1, cvValue);
				String value2 = getStringValue(strValue2, cvValue);
				return (value1.compareTo(value2) > 0);
			} else if (strType.equalsIgnoreCase("Long"))
			{
				long value1 = getLongValue(strValue1, cvValue);
				long value2 = getLongValue(strValue2, cvValue);
				return (value1 > value2);
			} else if (strType.equalsIgnoreCase("Byte"))
			{
				byte value1 = getByteValue(strValue1, cvValue);
				byte value2 = getByteValue(strValue2, cvValue);
				return (value1 > value2);
			} else if (strType.equalsIgnoreCase("Short"))
			{
				short value1 = getShortValue(strValue1, cvValue);
				short value2 = getShortValue(strValue2, cvValue);
				return (value1 > value2);
			} else if (strType.equalsIgnoreCase("Date"))
			{
				// Date and time values are ordered by text comparison, so the result follows
				// calendar order only when both strings use the same fixed-width layout.
				String value1 = getDateValue(strValue1, cvValue);
				String value2 = getDateValue(strValue2, cvValue);
				return value1.compareTo(value2) > 0;
			} else if (strType.equalsIgnoreCase("Time"))
			{
				String value1 = getTimeValue(strValue1, cvValue);
				String value2 = getTimeValue(strValue2, cvValue);
				return value1.compareTo(value2) > 0;
			} else if (strType.equalsIgnoreCase("DateTime"))
			{
				String value1 = getDateTimeValue(strValue1, cvValue);
				String value2 = getDateTimeValue(strValue2, cvValue);
				return value1.compareTo(value2) > 0;
			} else
			{
				throw new Exception("Invalid type " + strType);
			}
		} else if (strOperator.equalsIgnoreCase("<"))
		{
			if (strType.equalsIgnoreCase("Integer"))
			{
				int value1 = getIntegerValue(strValue1, cvValue);
				int value2 = getIntegerValue(strValue2, cvValue);
				return (value1 < value2);
			} else if (strType.equalsIgnoreCase("String"))
			{
				String value1 = getStringValue(strValue1, cvValue);
				String value2 = getStringValue(strValue2, cvValue);
				return (value1.compareTo(value2) < 0);
			} else if (strType.equalsIgnoreCase("Long"))
			{
				long value1 = getLongValue(strValue1, cvValue);
				long value2 = getLongValue(strValue2, cvValue);
				return (value1 < value2);
			} else if (strType.equalsIgnoreCase("Byte"))
			{
				byte value1 = getByteValue(strValue1, cvValue);
				byte value2 = getByteValue(strValue2, cvValue);
				return (value1 < value2);
			} else if (strType.equalsIgnoreCase("Short"))
			{
				short value1 = getShortValue(strValue1, cvValue);
				short value2 = getShortValue(strValue2, cvValue);
				return (value1 < value2);
			} else if (strType.equalsIgnoreCase("Date"))
			{
				String value1 = getDateValue(strValue1, cvValue);
				String value2 = getDateValue(strValue2, cvValue);
				return value1.compareTo(value2) < 0;
			} else if (strType.equalsIgnoreCase("Time"))
			{
				String value1 = getTimeValue(strValue1, cvValue);
				String value2 = getTimeValue(strValue2, cvValue);
				return value1.compareTo(value2) < 0;
			} else if (strType.equalsIgnoreCase("DateTime"))
			{
				String value1 = getDateTimeValue(strValue1, cvValue);
				String value2 = getDateTimeValue(strValue2, cvValue);
				return value1.compareTo(value2) < 0;
			} else
			{
				throw new Exception("Invalid type " + strType);
			}
		} else if (strOperator.equalsIgnoreCase(">="))
		{
			if (strType.equalsIgnoreCase("Integer"))
			{
				int value1 = getIntegerValue(strValue1, cvValue);
				int value2 = getIntegerValue(strValue2, cvValue);
				return (value1 >= value2);
			} else if (strType.equalsIgnoreCase("String"))
			{
				String value1 = getStringValue(strValue1, cvValue);
				String value2 = getStringValue(strValue2, cvValue);
				return (value1.compareTo(value2) >= 0);
			} else if (strType.equalsIgnoreCase("Long"))
			{
				long value1 = getLongValue(strValue1, cvValue);
				long value2 = getLongValue(strValue2, cvValue);
				return (value1 >= value2);
			} else if (strType.equalsIgnoreCase("Byte"))
			{
				byte value1 = getByteValue(strValue1, cvValue);
				byte value2 = getByteValue(strValue2, cvValue);
				return (value1 >= value2);
			} else if (strType.equalsIgnoreCase("Short"))
			{
				short value1 = getShortValue(strValue1, cvValue);
				short value2 = getShortValue(strValue2, cvValue);
				return (value1 >= value2);
			} else if (strType.equalsIgnoreCase("Date"))
			{
				String value1 = getDateValue(strValue1, cvValue);
				String value2 = getDateValue(strValue2, cvValue);
				return value1.compareTo(value2) >= 0;
			} else if (strType.equalsIgnoreCase("Time"))
			{
				String value1 = getTimeValue(strValue1, cvValue);
				String value2 = getTimeValue(strValue2, cvValue);
				return value1.compareTo(value2) >= 0;
			} else if (strType.equalsIgnoreCase("DateTime"))
			{
				String value1 = getDateTimeValue(strValue1, cvValue);
				String value2 = getDateTimeValue(strValue2, cvValue);
				return value1.compareTo(value2) >= 0;
			} else
			{
				throw new Exception("Invalid type " + strType);
			}
		} else if (strOperator.equalsIgnoreCase("<="))
		{
			if (strType.equalsIgnoreCase("Integer"))
			{
				int value1 = getIntegerValue(strValue1, cvValue);
				int value2 = getIntegerValue(strValue2, cvValue);
				return (value1 <= value2);
			} else if (strType.equalsIgnoreCase("String"))
			{
				String value1 = getStringValue(strValue1, cvValue);
				String value2 = getStringValue(strValue2, cvValue);
				return (value1.compareTo(value2) <= 0);
			} else if (strType.equalsIgnoreCase("Long"))
			{
				long value1 = getLongValue(strValue1, cvValue);
				long value2 = getLongValue(strValue2, cvValue);
				return (value1 <= value2);
			} else if (strType.equalsIgnoreCase("Byte"))
			{
				byte value1 = getByteValue(strValue1, cvValue);
				byte value2 = getByteValue(strValue2, cvValue);
				return (value1 <= value2);
			} else if (strType.equalsIgnoreCase("Short"))
			{
				short value1 = getShortValue(strValue1, cvValue);
				short value2 = getShortValue(strValue2, cvValue);
				return (value1 <= value2);
			} else if (strType.equalsIgnoreCase("Date"))
			{
				String value1 = getDateValue(strValue1, cvValue);
				String value2 = getDateValue(strValue2, cvValue);
				return value1.compareTo(value2) <= 0;
			} else if (strType.equalsIgnoreCase("Time"))
			{
				String value1 = getTimeValue(strValue1, cvValue);
				String value2 = getTimeValue(strValue2, cvValue);
				return value1.compareTo(value2) <= 0;
			} else if (strType.equalsIgnoreCase("DateTime"))
			{
				String value1 = getDateTimeValue(strValue1, cvValue);
				String value2 = getDateTimeValue(strValue2, cvValue);
				return value1.compareTo(value2) <= 0;
			} else
			{
				throw new Exception("Invalid type " + strType);
			}
		} else if (strOperator.equalsIgnoreCase("Exist"))
		{
			StringBuilder strbFieldIdText = new StringBuilder();
			boolean bIsFieldId = handleFieldIdText(strValue1, strbFieldIdText);
			if (bIsFieldId == false)
			{
				throw new Exception("Invalid field id " + strValue1);
			}
			try
			{
				cvValue.getObjectValue(strbFieldIdText.toString());
			} catch (Exception ex)
			{
				return false;
			}
			return true;
		} else if (strOperator.equalsIgnoreCase("NotExist"))
		{
			StringBuilder strbFieldIdText = new StringBuilder();
			boolean bIsFieldId = handleFieldIdText(strValue1, strbFieldIdText);
			if (bIsFieldId == false)
			{
				throw new Exception("Invalid field id " + strValue1);
			}
			try
			{
				cvValue.getObjectValue(strbFieldIdText.toString());
			} catch (Exception ex)
			{
				return true;
			}
			return false;
		} else
		{
			throw new Exception("Invalid operator " + strOperator);
		}
	}

	/**
	 * Runs the Then block when the condition holds and the Else block otherwise. A missing Else
	 * yields 0. The block's code is returned, so a break or return inside either branch reaches
	 * the enclosing loop or block.
	 */
	protected int handleIf(If sqlIf, CDO cvValue, StringBuilder strbText)
			throws Exception
	{
		boolean bCondition = checkCondition(sqlIf.getValue1(), sqlIf
				.getOperator().toString(), sqlIf.getValue2(), sqlIf.getType()
				.toString(), cvValue);
		if (bCondition)
		{
			Then thenItem = sqlIf.getThen();
			return handleBlock(thenItem, cvValue, strbText);
		} else
		{
			Else elseItem = sqlIf.getElse();
			if (elseItem == null)
			{
				return 0;
			}
			return handleBlock(elseItem, cvValue, strbText);
		}
	}

	/**
	 * Runs the loop body nCount times, with the index running from nFromIndex. For example, from 1
	 * with count 3 gives passes 1, 2 and 3. A count of zero or less runs no pass and returns 0.
	 * Both bounds may be literals or field ids.
	 */
	protected int handleFor(For forItem, CDO cvValue, StringBuilder strbText)
			throws Exception
	{
		int nFromIndex = getIntegerValue(forItem.getFromIndex(), cvValue);
		int nCount = getIntegerValue(forItem.getCount(), cvValue);
		String strIndexId = forItem.getIndexId();
		// The braces around the index id are stripped, so the block can read the current index as
		// an ordinary integer field.
		strIndexId = strIndexId.substring(1, strIndexId.length() - 1);
		int i, nResult;
		for (i = nFromIndex; i < nFromIndex + nCount; i++)
		{
			// The index is written into the caller's CDO before each pass, and the last value
			// stays there after the loop ends.
			cvValue.setIntegerValue(strIndexId, i);
			nResult = handleBlock(forItem, cvValue, strbText);
			// A break code ends only this loop and becomes 0 for the caller. A return code, 2, is
			// passed up so that the enclosing blocks stop as well.
			if (nResult == 0)
				;
			else if (nResult == 1)
			{
				break;
			} else
			{
				return nResult;
			}
		}
		return 0;
	}

	/**
	 * Processes the items in order and appends output to strbText. Only the first non-null part of
	 * an item is used, tested in the order label, field, break, return, variable, if, for. A break
	 * or return item stops the remaining items at once. For example, a break inside an If inside a
	 * For travels from handleIf through handleBlock to handleFor, which ends the loop.
	 */
	protected int handleBlock(Block blockItem, CDO cvValue,
			StringBuilder strbText) throws Exception
	{
		/**
		 * 返回值 0 正常 1 break 2 return
		 */
		String strFieldValue;
		int nItemCount = blockItem.getBlockItemCount();
		for (int i = 0; i < nItemCount; i++)
		{
			BlockItem item = blockItem.getBlockItem(i);
			if (item.getLable() != null)
			{
				// A label is appended exactly as stored, without any brace decoding.
				strbText.append(item.getLable());
			} else if (item.getField() != null)
			{
				Field field = item.getField();
				String strOutputFieldId = field.getId();
				// The field id is stored braced, so its first and last characters are removed
				// before the lookup.
				strOutputFieldId = strOutputFieldId.substring(1,
						strOutputFieldId.length() - 1);
				strbText.append(field.getPrefix());
				// The field is read as a string and then shaped by Utility.format with the field's
				// format, and the prefix and postfix wrap the result.
				strFieldValue = cvValue.getStringValue(strOutputFieldId);
				strFieldValue = Utility
						.format(strFieldValue, field.getFormat());
				strbText.append(strFieldValue);
				strbText.append(field.getPostfix());
			} else if (item.getBreak() != null)
			{
				return 1;
			} else if (item.getReturn() != null)
			{
				return 2;
			} else if (item.getVariable() != null)
			{
				// The variable id is passed to the setter as stored, without the brace stripping
				// applied to field and loop ids. The value is parsed according to the variable's
				// type code.
				Variable var = item.getVariable();
				// 0 byte, 1 short, 2 integer, 3 long, 4 string, 5 date, 6 time, 7 datetime
				switch (var.getType().getType())
				{
					// A type code outside the listed cases matches no branch, and the variable is
					// silently ignored.
					case 0:
						cvValue.setByteValue(var.getId(), Byte.parseByte(var
								.getValue()));
						break;

					case 1:
						cvValue.setShortValue(var.getId(), Short
								.parseShort(var.getValue()));
						break;

					case 2:
						cvValue.setIntegerValue(var.getId(), Integer
								.parseInt(var.getValue()));
						break;

					case 3:
						cvValue.setLongValue(var.getId(), Long.parseLong(var
								.getValue()));
						break;

					case 4:
						cvValue.setStringValue(var.getId(), var.getValue());
						break;

					case 5:
						cvValue.setDateValue(var.getId(), var.getValue());
						break;

					case 6:
						cvValue.setTimeValue(var.getId(), var.getValue());
						break;

					case 7:
						cvValue.setDateTimeValue(var.getId(), var.getValue());
						break;
				}
			} else if (item.getIf() != null)
			{
				// A zero result lets the remaining items run, and any other code stops this block
				// and is returned unchanged.
				int nResult = handleIf(item.getIf(), cvValue, strbText);
				if (nResult == 0)
					;
				else
				{
					return nResult;
				}
			} else if (item.getFor() != null)
			{
				int nResult = handleFor(item.getFor(), cvValue, strbText);
				if (nResult == 0)
					;
				else
				{
					return nResult;
				}
			}
		}
		return 0;
	}

	/**
	 * Renders each text of the composer into a fresh builder and stores the string in a new CDO
	 * under the text's id. Every text reads and writes the same input CDO, so variables set by one
	 * text are visible to the texts after it.
	 */
	public CDO handleComposer(Composer composer, CDO cvValue) throws Exception
	{
		CDO cvOutput = new CDO();
		int nTextCount = composer.getTextCount();
		for (int i = 0; i < nTextCount; i++)
		{
			Text text = composer.getText(i);
			StringBuilder strbText = new StringBuilder();
			// The result code is ignored, so a top-level break or return only ends this text
			// early, and the partial string is still stored.
			handleBlock(text, cvValue, strbText);
			cvOutput.setStringValue(text.getId(), strbText.toString());
		}
		return cvOutput;
	}

	/**
	 * 根据外部传入的关键域信息，将CDO数据结构的值附加到指定的文本帧格式上
	 * 
	 * @param cdoValue
	 *            CDO对象
	 * @return null 则解包失败，具体原因可能是关键域值填写错误，或者关键域域ID对应的值与源数据的值无法匹配
	 */
	public CDO compose(CDO cdoValue)
	{
		// Tries the composers in definition order, and the first one whose key field equals its
		// configured key value is rendered. Before any init succeeds, textComposer is null, the
		// first call fails, and the catch returns null.
		Composer composer;
		try
		{
			int nComposerCount = textComposer.getComposerCount();
			for (int i = 0; i < nComposerCount; i++)
			{
				composer = textComposer.getComposer(i);
				String strFieldId = composer.getKeyFieldId();
				// The key field id is stored braced, and the stripped form is used to learn the
				// field's runtime type.
				strFieldId = strFieldId.substring(1, strFieldId.length() - 1);
				ObjectExt object = cdoValue.getObject(strFieldId);
				// 2 byte, 3 short, 4 integer, 5 long, 6 float, 7 double,
				// 8 string, 9 date, 10 time, 11 datetime
				switch (object.getType())
				{
					// The stored key value is parsed as the field's type and compared with ==. For
					// example, an integer key field holding 5 matches a key value "5". A key value
					// that does not parse throws, which ends the whole search with null instead of
					// moving on to the next composer.
					case 2:
					{
						byte value1 = getByteValue(composer.getKeyFieldId(),
								cdoValue);
						byte value2 = Byte
								.parseByte(composer.getKeyFieldValue());
						if (value1 == value2)
						{
							return handleComposer(composer, cdoValue);
						}
					}
						break;
					case 3:
					{
						short value1 = getShortValue(composer.getKeyFieldId(),
								cdoValue);
						short value2 = Short
								.parseShort(composer.getKeyFieldValue());
						if (value1 == value2)
						{
							return handleComposer(composer, cdoValue);
						}
					}
						break;
					case 4:
					{
						int value1 = getIntegerValue(composer.getKeyFieldId(),
								cdoValue);
						int value2 = Integer
								.parseInt(composer.getKeyFieldValue());
						if (value1 == value2)
						{
							return handleComposer(composer, cdoValue);
						}
					}
						break;
					case 5:
					{
						long value1 = getLongValue(composer.getKeyFieldId(),
								cdoValue);
						long value2 = Long.parseLong(composer.getKeyFieldValue());
						if (value1 == value2)
						{
							return handleComposer(composer, cdoValue);
						}
					}
						break;
					case 6:
					{
						float value1 = getFloatValue(composer.getKeyFieldId(),
								cdoValue);
						float value2 = Float
								.parseFloat(composer.getKeyFieldValue());
						if (value1 == value2)
						{
							return handleComposer(composer, cdoValue);
						}
					}
						break;
					case 7:
					{
						double value1 = getDoubleValue(composer.getKeyFieldId(),
								cdoValue);
						double value2 = Double.parseDouble(composer.getKeyFieldValue());
						if (value1 == value2)
						{
							return handleComposer(composer, cdoValue);
						}
					}
						break;
					case 8:
					{
						String value1 = getStringValue(composer.getKeyFieldId(),
								cdoValue);
						String value2 = composer.getKeyFieldValue();
						// Key values of the string-like types match ignoring case, so "ABC"
						// selects a composer keyed on "abc".
						if (value1.equalsIgnoreCase(value2))
						{
							return handleComposer(composer, cdoValue);
						}
					}
						break;
					case 9:
					{
						String value1 = getDateValue(composer.getKeyFieldId(),
								cdoValue);
						String value2 = composer.getKeyFieldValue();
						if (value1.equalsIgnoreCase(value2))
						{
							return handleComposer(composer, cdoValue);
						}
					}
						break;
					case 10:
					{
						String value1 = getTimeValue(composer.getKeyFieldId(),
								cdoValue);
						String value2 = composer.getKeyFieldValue();
						if (value1.equalsIgnoreCase(value2))
						{
							return handleComposer(composer, cdoValue);
						}
					}
						break;
					case 11:
					{
						String value1 = getDateTimeValue(composer
								.getKeyFieldId(), cdoValue);
						String value2 = composer.getKeyFieldValue();
						if (value1.equalsIgnoreCase(value2))
						{
							return handleComposer(composer, cdoValue);
						}
					}
						break;
					// Field types with no case here cannot match, and the loop moves on to the
					// next composer.
					default:
						break;
				}
			}
			// No composer matched the CDO's key values.
			return null;
		} catch (Exception e)
		{
			// Any failure is reported only as null: a missing key field, an unparsable key value,
			// or an error during rendering.
			return null;
		}
	}

	/**
	 * Replaces the template definition with one parsed from XML text. On a parse failure the error
	 * is logged and rethrown unchecked, and textComposer keeps its previous value.
	 */
	public void init(String strXML)
	{
		try
		{
			textComposer = com.soldenix.cdolib.data.textcomposer.TextComposer.fromXML(strXML);
		} catch (Exception e)
		{
			logger.error("Parse XML failed: ", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Loads the definition from a file read as UTF-8. An unreadable or empty file prints a message
	 * and returns without changing textComposer, so a later compose returns null when nothing was
	 * loaded before.
	 */
	public void init(String strFile, int nSign)
	{
		String strFileXML = null;
		strFileXML = Utility.readTextFile(strFile, "UTF-8");
		if (strFileXML == null || strFileXML.equalsIgnoreCase(""))
		{
			System.out.println("无法读取文件内容");
			return;
		}
		init(strFileXML);
	}

	/**
	 * Holds the parsed template definition that compose searches. It is null until init succeeds.
	 * The type is fully qualified because it shares its simple name with this class.
	 */
	protected com.soldenix.cdolib.data.textcomposer.TextComposer  textComposer = null;
}
