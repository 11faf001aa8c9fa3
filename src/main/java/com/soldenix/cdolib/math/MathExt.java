/*
 * Evaluates arithmetic expressions and typed comparisons written as text, where each operand is
 * either a literal or a field name in braces that is read from a CDO. handleFieldIdText decides
 * whether an operand names a field and removes brace escapes, and the typed getters then either
 * parse the literal with the standard wrapper parsers or ask the CDO for the named field.
 * getMathValue repeatedly reduces the innermost parentheses and passes flat text to
 * getSimpleMathValue, which splits recursively at the operator that findLastOperator returns.
 * getConditionValue picks one typed getter for both operands from the type code of the first
 * operand's ObjectExt, and no method keeps any state between calls.
 */
package com.soldenix.cdolib.math;

import com.soldenix.cdolib.base.ObjectExt;
import com.soldenix.cdolib.data.cdo.CDO;

public class MathExt
{
	/**
	 * 处理字段标识文本
	 * 1、如果纯数值，则返回false。
	 * 如：
	 * 12
	 * 3.14f
	 * -100
	 * -3.14f
	 * 2、如果是大括号括起来的字段标识，则返回true。
	 * 如：
	 * {strValue}
	 * 3、其他情况，返回false，并且输出的strOutput为常规字符串，或者处理过连续大括号转义的字段标识。
	 * 如：
	 * string
	 */
	private static boolean handleFieldIdText(String strFieldIdText, StringBuilder strbOutput)
	{
		// Null or empty text returns false before the builder is cleared, so a caller's fresh
		// builder stays empty: getStringValue then returns "", and Integer.parseInt("") and the
		// other numeric parsers throw NumberFormatException.
		if (strFieldIdText == null || strFieldIdText.length() == 0)
		{
			return false;
		}
		// Clearing lets a reused builder start empty, so text from an earlier call cannot leak
		// into this result.
		strbOutput.setLength(0);
		// Only the raw first character decides whether the text can be a field id; the closing
		// brace is never checked.
		char chFirst = strFieldIdText.charAt(0);
		int nLength = strFieldIdText.length();
		for (int nIndex = 0; nIndex < nLength; ++nIndex)
		{
			char ch = strFieldIdText.charAt(nIndex);
			// A brace followed by the same brace emits one copy and the second copy of the pair is
			// then dropped, while a lone brace is dropped, e.g. "{{a}}" becomes "{a}" and "a}b"
			// becomes "ab".
			if (ch == '{' || ch == '}')
			{
				// A brace in the last position is always dropped, and stopping here keeps the
				// charAt(nIndex + 1) lookahead inside the string.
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
		// "{x}" yields "x" and true, but "{{x}}" yields "{x}", whose leading brace marks an
		// escaped literal, so it returns false; "12" yields "12" and false.
		if (chFirst == '{' && strbOutput.charAt(0) != '{')
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case, so any other literal,
	 * even "yes", gives false without an error.
	 */
	public static boolean getBooleanValue(String strFieldIdText, CDO cdoValue)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return Boolean.parseBoolean(strbFieldIdText.toString());
		}
		else
		{
			return cdoValue.getBooleanValue(strbFieldIdText.toString());
		}
	}
	
	/**
	 * Literal text must fit Byte.parseByte, -128 to 127, or a NumberFormatException is thrown;
	 * "3.14f" also throws.
	 */
	public static byte getByteValue(String strFieldIdText, CDO cdoValue)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return Byte.parseByte(strbFieldIdText.toString());
		}
		else
		{
			return cdoValue.getByteValue(strbFieldIdText.toString());
		}
	}
	
	/**
	 * Short.parseShort accepts only whole numbers from -32768 to 32767.
	 */
	public static short getShortValue(String strFieldIdText, CDO cdoValue)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return Short.parseShort(strbFieldIdText.toString());
		}
		else
		{
			return cdoValue.getShortValue(strbFieldIdText.toString());
		}
	}
	
	/**
	 * Integer.parseInt accepts "12" and "-100" but throws on "3.14f".
	 */
	public static int getIntegerValue(String strFieldIdText, CDO cdoValue)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return Integer.parseInt(strbFieldIdText.toString());
		}
		else
		{
			return cdoValue.getIntegerValue(strbFieldIdText.toString());
		}
	}
	
	/**
	 * getSimpleMathValue sends every operand here, so a literal leaf such as "-3" is parsed by
	 * Long.parseLong with its sign.
	 */
	public static long getLongValue(String strFieldIdText, CDO cdoValue)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return Long.parseLong(strbFieldIdText.toString());
		}
		else
		{
			return cdoValue.getLongValue(strbFieldIdText.toString());
		}
	}
	
	/**
	 * Float.parseFloat accepts a trailing type suffix, so "3.14f" and "-3.14f" parse.
	 */
	public static float getFloatValue(String strFieldIdText, CDO cdoValue)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return Float.parseFloat(strbFieldIdText.toString());
		}
		else
		{
			return cdoValue.getFloatValue(strbFieldIdText.toString());
		}
	}
	
	/**
	 * Double.parseDouble also accepts the "f" suffix, so "3.14f" parses as a double.
	 */
	public static double getDoubleValue(String strFieldIdText, CDO cdoValue)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return Double.parseDouble(strbFieldIdText.toString());
		}
		else
		{
			return cdoValue.getDoubleValue(strbFieldIdText.toString());
		}
	}
	
	/**
	 * A literal comes back as its unescaped text, so "{{a}}" gives "{a}" and "string" gives
	 * "string".
	 */
	public static String getStringValue(String strFieldIdText, CDO cdoValue)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return strbFieldIdText.toString();
		}
		else
		{
			return cdoValue.getStringValue(strbFieldIdText.toString());
		}
	}
	
	/**
	 * A literal date is returned as text with no format check; getConditionValue later compares it
	 * as text.
	 */
	public static String getDateValue(String strFieldIdText, CDO cdoValue)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return strbFieldIdText.toString();
		}
		else
		{
			return cdoValue.getDateValue(strbFieldIdText.toString());
		}
	}
	
	/**
	 * As with dates, a literal time is passed through as unescaped text.
	 */
	public static String getTimeValue(String strFieldIdText, CDO cdoValue)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return strbFieldIdText.toString();
		}
		else
		{
			return cdoValue.getTimeValue(strbFieldIdText.toString());
		}
	}
	
	/**
	 * A literal date-time is likewise returned as text without checking it.
	 */
	public static String getDateTimeValue(String strFieldIdText, CDO cdoValue)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return strbFieldIdText.toString();
		}
		else
		{
			return cdoValue.getDateTimeValue(strbFieldIdText.toString());
		}
	}
	
	/**
	 * A literal is wrapped as its unescaped String, and a field id wraps the CDO's object;
	 * getConditionValue reads the type code from this wrapper.
	 */
	public static ObjectExt getObjectValue(String strFieldIdText, CDO cdoValue)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return new ObjectExt(strbFieldIdText.toString());
		}
		else
		{
			return new ObjectExt(cdoValue.getObjectValue(strbFieldIdText.toString()));
		}
	}
	
	/**
	 * Parentheses must already be removed (see getMathValue). The text is split at the last
	 * binary '+' or '-', or else at the last '*', '/' or '%', so operators of one level are
	 * evaluated left to right: "10 - 2 - 3" gives 5. Each side is evaluated recursively with long
	 * arithmetic, so division truncates, e.g. "7 / 2" gives 3.
	 */
	public static long getSimpleMathValue(String strMath, CDO cdoValue)
	{
		// Trimming removes the spaces left around each piece after a split, so the "+" check and
		// the number parsers see bare text.
		strMath = strMath.trim();
		// Searching "+-" first makes "*", "/" and "%" bind tighter: "2 + 3 * 4" splits at '+' and
		// gives 2 + 12 = 14.
		int nOperatorIndex = findLastOperator(strMath, "+-");
		if ( nOperatorIndex < 0 )
		{
			nOperatorIndex = findLastOperator(strMath, "*/%");
		}
		// A leading unary plus with no binary operator after it is stripped, so "+5" gives 5; a
		// leading minus stays on the text for Long.parseLong.
		if ( nOperatorIndex < 0 && strMath.startsWith("+") )
		{
			return getSimpleMathValue(strMath.substring(1), cdoValue);
		}
		else
		if ( nOperatorIndex < 0 )
		{
			// No operator remains, so the text is one operand: a literal such as "-3" or a field
			// id such as "{nNum1}".
			return getLongValue(strMath, cdoValue);
		}
		// Both sides recurse, so a side can itself hold operators of the same or a higher level.
		long lValue1 = getSimpleMathValue(strMath.substring(0, nOperatorIndex), cdoValue);
		long lValue2 = getSimpleMathValue(strMath.substring(nOperatorIndex + 1), cdoValue);
		// findLastOperator only returns indexes of the five listed characters, so the default case
		// can only be '%'.
		switch ( strMath.charAt(nOperatorIndex) )
		{
		case '+':
			// Long arithmetic wraps silently on overflow instead of throwing.
			return lValue1 + lValue2;
		case '-':
			return lValue1 - lValue2;
		case '*':
			return lValue1 * lValue2;
		case '/':
			// A zero divisor throws ArithmeticException, and the quotient is truncated toward
			// zero, so "-7 / 2" gives -3.
			return lValue1 / lValue2;
		default:
			// The remainder takes the sign of the dividend, e.g. "-7 % 2" gives -1.
			return lValue1 % lValue2;
		}
	}

	/**
	 * The index of the last of strOperators that follows an operand; a sign after another
	 * operator, as in "2 * -3", or at the start does not count.
	 */
	private static int findLastOperator(String strMath, String strOperators)
	{
		// The scan runs from the end and never reaches index 0, so a sign at the start of the text
		// is never treated as a binary operator.
		for ( int nIndex = strMath.length() - 1; nIndex > 0; --nIndex )
		{
			if ( strOperators.indexOf(strMath.charAt(nIndex)) < 0 )
			{
				continue;
			}
			// Trimming skips any spaces between the candidate operator and the character before
			// it.
			String strLeft = strMath.substring(0, nIndex).trim();
			// In "2 - -3" the last '-' has "2 -" before it, which ends in an operator, so it is a
			// sign and is skipped; the earlier '-' follows "2" and is returned, giving 2 - (-3) =
			// 5.
			if ( strLeft.length() > 0 && "+-*/%".indexOf(strLeft.charAt(strLeft.length() - 1)) < 0 )
			{
				return nIndex;
			}
		}
		// -1 tells the caller that no binary operator of this level exists in the text.
		return -1;
	}
	
	/**
	 * With nNum1 = 6, " ( 3 + 1 - ( 1 + {nNum1} ) ) * {nNum1}" reduces "( 1 + {nNum1} )" to 7,
	 * then "( 3 + 1 - 7 )" to -3, and finally evaluates "-3 * {nNum1}" as -18.
	 */
	public static long getMathValue(String strMath, CDO cdoValue)
	{
		// Text without '(' has nothing left to reduce and is evaluated flat.
		int nStartIndex = strMath.indexOf('(');
		if ( nStartIndex < 0 )
		{
			return getSimpleMathValue(strMath, cdoValue);
		}
		else
		{
			int nLength = strMath.length();
			// Each '(' met before a ')' moves the start forward, so the first ')' closes the
			// innermost open pair.
			for ( int nIndex = nStartIndex + 1; nIndex < nLength; ++nIndex )
			{
				char ch = strMath.charAt(nIndex);
				if ( ch == ')' )
				{
					// The text between that pair contains no parentheses, so getSimpleMathValue
					// can evaluate it.
					String strItem = strMath.substring(nStartIndex + 1, nIndex);
					long lItemValue = getSimpleMathValue(strItem, cdoValue);
					// The result is spliced back as decimal text, possibly negative, which is why
					// findLastOperator must treat a sign after an operator as part of a number.
					strMath = strMath.substring(0, nStartIndex) + lItemValue + strMath.substring(nIndex + 1);
					// Each pass removes one pair of parentheses, so the recursion goes as deep as
					// the number of pairs.
					return getMathValue(strMath, cdoValue);
				}
				else
				if ( ch == '(' )
				{
					nStartIndex = nIndex;
				}
			}
			// An '(' with no ')' after it throws, and the message shows the text as reduced so
			// far.
			throw new RuntimeException("Invalid expression: " + strMath);
		}
	}
	
	
	// 条件判断
	
	public static boolean getConditionValue(String strValue1, String strOperator, String strValue2, CDO cdoValue)
	{
		// 判断非空 和 判断为空
		if ( strOperator.equalsIgnoreCase("IS") )
		{
			// IS tests for absence: exactly one operand must be a field id, the other must be a
			// literal that only serves as a marker, and the result is true when that field does
			// not exist, e.g. ("{a}", "IS", "null") with no field "a" gives true.
			StringBuilder strbText1 = new StringBuilder();
			StringBuilder strbText2 = new StringBuilder();
			boolean bIsFieldId1 = handleFieldIdText(strValue1, strbText1);
			boolean bIsFieldId2 = handleFieldIdText(strValue2, strbText2);
			// The field id may stand on either side; if both or neither operand is a field id, the
			// condition throws.
			if ( bIsFieldId1 && !bIsFieldId2 )
			{
				if ( cdoValue.exists(strbText1.toString()) )
				{
					return false;
				}
				else
				{
					return true;
				}
			}
			else
			if ( bIsFieldId2 && !bIsFieldId1 )
			{
				if ( cdoValue.exists(strbText2.toString()) )
				{
					return false;
				}
				else
				{
					return true;
				}
			}
			else
			{
				throw new RuntimeException("Invalid condition");
			}
		}
		else
		if ( strOperator.equalsIgnoreCase("ISNOT") )
		{
			// ISNOT is the inverse of IS and is true when the named field exists in the CDO.
			StringBuilder strbText1 = new StringBuilder();
			StringBuilder strbText2 = new StringBuilder();
			boolean bIsFieldId1 = handleFieldIdText(strValue1, strbText1);
			boolean bIsFieldId2 = handleFieldIdText(strValue2, strbText2);
			if ( bIsFieldId1 && !bIsFieldId2 )
			{
				if ( cdoValue.exists(strbText1.toString()) )
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			else
			if ( bIsFieldId2 && !bIsFieldId1 )
			{
				if ( cdoValue.exists(strbText2.toString()) )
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
				throw new RuntimeException("Invalid condition");
			}
		}
		// The type code comes from the first operand only, and the second operand is read with the
		// same typed getter, so a right-hand literal such as "12" is converted to the left field's
		// type.
		ObjectExt objExt = getObjectValue(strValue1, cdoValue);
		int nType = objExt.getType();
		// Operators are matched ignoring case, though only IS, ISNOT, MATCH and NOTMATCH contain
		// letters.
		if ( strOperator.equalsIgnoreCase("=") )
		{
			switch ( nType )
			{
			case 1:
				{
					// Each case reads both operands again with a typed getter, so a field id is
					// looked up in the CDO a second time for the first operand.
					boolean value1 = getBooleanValue(strValue1, cdoValue);
					boolean value2 = getBooleanValue(strValue2, cdoValue);
					if ( value1 == value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 2:
				{
					byte value1 = getByteValue(strValue1, cdoValue);
					byte value2 = getByteValue(strValue2, cdoValue);
					if ( value1 == value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 3:
				{
					short value1 = getShortValue(strValue1, cdoValue);
					short value2 = getShortValue(strValue2, cdoValue);
					if ( value1 == value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 4:
				{
					int value1 = getIntegerValue(strValue1, cdoValue);
					int value2 = getIntegerValue(strValue2, cdoValue);
					if ( value1 == value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 5:
				{
					long value1 = getLongValue(strValue1, cdoValue);
					long value2 = getLongValue(strValue2, cdoValue);
					if ( value1 == value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 6:
				{
					// Float and double use ==, so NaN is never equal to anything, including
					// itself.
					float value1 = getFloatValue(strValue1, cdoValue);
					float value2 = getFloatValue(strValue2, cdoValue);
					if ( value1 == value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 7:
				{
					double value1 = getDoubleValue(strValue1, cdoValue);
					double value2 = getDoubleValue(strValue2, cdoValue);
					if ( value1 == value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 8:
				{
					String value1 = getStringValue(strValue1, cdoValue);
					String value2 = getStringValue(strValue2, cdoValue);
					// Text equality is case-sensitive.
					return value1.equals(value2);
				}
			case 9:
				{
					String value1 = getDateValue(strValue1, cdoValue);
					String value2 = getDateValue(strValue2, cdoValue);
					return value1.equals(value2);
				}
			case 10:
				{
					String value1 = getTimeValue(strValue1, cdoValue);
					String value2 = getTimeValue(strValue2, cdoValue);
					return value1.equals(value2);
				}
			case 11:
				{
					String value1 = getDateTimeValue(strValue1, cdoValue);
					String value2 = getDateTimeValue(strValue2, cdoValue);
					return value1.equals(value2);
				}
			default:
				{
					throw new RuntimeException("Invalid type " + nType);
				}
			}
		}
		else
		if ( strOperator.equalsIgnoreCase("!=") )
		{
			switch ( nType )
			{
			case 1:
				{
					boolean value1 = getBooleanValue(strValue1, cdoValue);
					boolean value2 = getBooleanValue(strValue2, cdoValue);
					// XOR is true exactly when the two booleans differ.
					return value1 ^ value2;
				}
			case 2:
				{
					byte value1 = getByteValue(strValue1, cdoValue);
					byte value2 = getByteValue(strValue2, cdoValue);
					if ( value1 != value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 3:
				{
					short value1 = getShortValue(strValue1, cdoValue);
					short value2 = getShortValue(strValue2, cdoValue);
					if ( value1 != value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 4:
				{
					int value1 = getIntegerValue(strValue1, cdoValue);
					int value2 = getIntegerValue(strValue2, cdoValue);
					if ( value1 != value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 5:
				{
					long value1 = getLongValue(strValue1, cdoValue);
					long value2 = getLongValue(strValue2, cdoValue);
					if ( value1 != value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 6:
				{
					float value1 = getFloatValue(strValue1, cdoValue);
					float value2 = getFloatValue(strValue2, cdoValue);
					// Under != a NaN operand always makes the comparison true.
					if ( value1 != value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 7:
				{
					double value1 = getDoubleValue(strValue1, cdoValue);
					double value2 = getDoubleValue(strValue2, cdoValue);
					if ( value1 != value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 8:
				{
					String value1 = getStringValue(strValue1, cdoValue);
					String value2 = getStringValue(strValue2, cdoValue);
					return !value1.equals(value2);
				}
			case 9:
				{
					String value1 = getDateValue(strValue1, cdoValue);
					String value2 = getDateValue(strValue2, cdoValue);
					return !value1.equals(value2);
				}
			case 10:
				{
					String value1 = getTimeValue(strValue1, cdoValue);
					String value2 = getTimeValue(strValue2, cdoValue);
					return !value1.equals(value2);
				}
			case 11:
				{
					String value1 = getDateTimeValue(strValue1, cdoValue);
					String value2 = getDateTimeValue(strValue2, cdoValue);
					return !value1.equals(value2);
				}
			default:
				{
					throw new RuntimeException("Invalid type " + nType);
				}
			}
		}
		else
		if ( strOperator.equalsIgnoreCase(">") )
		{
			// Ordering operators have no case 1, so boolean operands fall to the default and
			// throw.
			switch ( nType )
			{
			case 2:
				{
					byte value1 = getByteValue(strValue1, cdoValue);
					byte value2 = getByteValue(strValue2, cdoValue);
					if ( value1 > value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 3:
				{
					short value1 = getShortValue(strValue1, cdoValue);
					short value2 = getShortValue(strValue2, cdoValue);
					if ( value1 > value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 4:
				{
					int value1 = getIntegerValue(strValue1, cdoValue);
					int value2 = getIntegerValue(strValue2, cdoValue);
					if ( value1 > value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 5:
				{
					long value1 = getLongValue(strValue1, cdoValue);
					long value2 = getLongValue(strValue2, cdoValue);
					if ( value1 > value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 6:
				{
					float value1 = getFloatValue(strValue1, cdoValue);
					float value2 = getFloatValue(strValue2, cdoValue);
					if ( value1 > value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 7:
				{
					double value1 = getDoubleValue(strValue1, cdoValue);
					double value2 = getDoubleValue(strValue2, cdoValue);
					if ( value1 > value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 8:
				{
					// compareTo orders text by UTF-16 code units, so "10" sorts before "9".
					String value1 = getStringValue(strValue1, cdoValue);
					String value2 = getStringValue(strValue2, cdoValue);
					if ( value1.compareTo(value2) > 0 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 9:
				{
					// Date, time and date-time values are ordered by their characters, not by
					// parsed values, so the order is right only when the texts sort like the
					// values they hold.
					String value1 = getDateValue(strValue1, cdoValue);
					String value2 = getDateValue(strValue2, cdoValue);
					if ( value1.compareTo(value2) > 0 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 10:
				{
					String value1 = getTimeValue(strValue1, cdoValue);
					String value2 = getTimeValue(strValue2, cdoValue);
					if ( value1.compareTo(value2) > 0 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 11:
				{
					String value1 = getDateTimeValue(strValue1, cdoValue);
					String value2 = getDateTimeValue(strValue2, cdoValue);
					if ( value1.compareTo(value2) > 0 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			default:
				{
					throw new RuntimeException("Invalid type " + nType);
				}
			}
		}
		else
		if ( strOperator.equalsIgnoreCase("<") )
		{
			// The less-than branch follows the same type cases as greater-than, with the
			// comparison reversed.
			switch ( nType )
			{
			case 2:
				{
					byte value1 = getByteValue(strValue1, cdoValue);
					byte value2 = getByteValue(strValue2, cdoValue);
					if ( value1 < value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 3:
				{
					short value1 = getShortValue(strValue1, cdoValue);
					short value2 = getShortValue(strValue2, cdoValue);
					if ( value1 < value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 4:
				{
					int value1 = getIntegerValue(strValue1, cdoValue);
					int value2 = getIntegerValue(strValue2, cdoValue);
					if ( value1 < value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 5:
				{
					long value1 = getLongValue(strValue1, cdoValue);
					long value2 = getLongValue(strValue2, cdoValue);
					if ( value1 < value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 6:
				{
					float value1 = getFloatValue(strValue1, cdoValue);
					float value2 = getFloatValue(strValue2, cdoValue);
					if ( value1 < value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 7:
				{
					double value1 = getDoubleValue(strValue1, cdoValue);
					double value2 = getDoubleValue(strValue2, cdoValue);
					if ( value1 < value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 8:
				{
					String value1 = getStringValue(strValue1, cdoValue);
					String value2 = getStringValue(strValue2, cdoValue);
					if ( value1.compareTo(value2) < 0 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 9:
				{
					String value1 = getDateValue(strValue1, cdoValue);
					String value2 = getDateValue(strValue2, cdoValue);
					if ( value1.compareTo(value2) < 0 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 10:
				{
					String value1 = getTimeValue(strValue1, cdoValue);
					String value2 = getTimeValue(strValue2, cdoValue);
					if ( value1.compareTo(value2) < 0 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 11:
				{
					String value1 = getDateTimeValue(strValue1, cdoValue);
					String value2 = getDateTimeValue(strValue2, cdoValue);
					if ( value1.compareTo(value2) < 0 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			default:
				{
					throw new RuntimeException("Invalid type " + nType);
				}
			}
		}
		else
		if ( strOperator.equalsIgnoreCase(">=") )
		{
			// The >= branch covers the same type codes as >, and equal values also count as true.
			switch ( nType )
			{
			case 2:
				{
					byte value1 = getByteValue(strValue1, cdoValue);
					byte value2 = getByteValue(strValue2, cdoValue);
					if ( value1 >= value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 3:
				{
					short value1 = getShortValue(strValue1, cdoValue);
					short value2 = getShortValue(strValue2, cdoValue);
					if ( value1 >= value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 4:
				{
					int value1 = getIntegerValue(strValue1, cdoValue);
					int value2 = getIntegerValue(strValue2, cdoValue);
					if ( value1 >= value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 5:
				{
					long value1 = getLongValue(strValue1, cdoValue);
					long value2 = getLongValue(strValue2, cdoValue);
					if ( value1 >= value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 6:
				{
					float value1 = getFloatValue(strValue1, cdoValue);
					float value2 = getFloatValue(strValue2, cdoValue);
					if ( value1 >= value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 7:
				{
					double value1 = getDoubleValue(strValue1, cdoValue);
					double value2 = getDoubleValue(strValue2, cdoValue);
					if ( value1 >= value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 8:
				{
					String value1 = getStringValue(strValue1, cdoValue);
					String value2 = getStringValue(strValue2, cdoValue);
					if ( value1.compareTo(value2) >= 0 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 9:
				{
					String value1 = getDateValue(strValue1, cdoValue);
					String value2 = getDateValue(strValue2, cdoValue);
					if ( value1.compareTo(value2) >= 0 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 10:
				{
					String value1 = getTimeValue(strValue1, cdoValue);
					String value2 = getTimeValue(strValue2, cdoValue);
					if ( value1.compareTo(value2) >= 0 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 11:
				{
					String value1 = getDateTimeValue(strValue1, cdoValue);
					String value2 = getDateTimeValue(strValue2, cdoValue);
					if ( value1.compareTo(value2) >= 0 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			default:
				{
					throw new RuntimeException("Invalid type " + nType);
				}
			}
		}
		else
		if ( strOperator.equalsIgnoreCase("<=") )
		{
			// The <= branch is the mirror of >=, and booleans throw here too.
			switch ( nType )
			{
			case 2:
				{
					byte value1 = getByteValue(strValue1, cdoValue);
					byte value2 = getByteValue(strValue2, cdoValue);
					if ( value1 <= value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 3:
				{
					short value1 = getShortValue(strValue1, cdoValue);
					short value2 = getShortValue(strValue2, cdoValue);
					if ( value1 <= value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 4:
				{
					int value1 = getIntegerValue(strValue1, cdoValue);
					int value2 = getIntegerValue(strValue2, cdoValue);
					if ( value1 <= value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 5:
				{
					long value1 = getLongValue(strValue1, cdoValue);
					long value2 = getLongValue(strValue2, cdoValue);
					if ( value1 <= value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 6:
				{
					float value1 = getFloatValue(strValue1, cdoValue);
					float value2 = getFloatValue(strValue2, cdoValue);
					if ( value1 <= value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 7:
				{
					double value1 = getDoubleValue(strValue1, cdoValue);
					double value2 = getDoubleValue(strValue2, cdoValue);
					if ( value1 <= value2 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 8:
				{
					String value1 = getStringValue(strValue1, cdoValue);
					String value2 = getStringValue(strValue2, cdoValue);
					if ( value1.compareTo(value2) <= 0 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 9:
				{
					String value1 = getDateValue(strValue1, cdoValue);
					String value2 = getDateValue(strValue2, cdoValue);
					if ( value1.compareTo(value2) <= 0 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 10:
				{
					String value1 = getTimeValue(strValue1, cdoValue);
					String value2 = getTimeValue(strValue2, cdoValue);
					if ( value1.compareTo(value2) <= 0 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			case 11:
				{
					String value1 = getDateTimeValue(strValue1, cdoValue);
					String value2 = getDateTimeValue(strValue2, cdoValue);
					if ( value1.compareTo(value2) <= 0 )
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			default:
				{
					throw new RuntimeException("Invalid type " + nType);
				}
			}
		}
		else
		if ( strOperator.equalsIgnoreCase("MATCH") )
		{
			// MATCH works only for type code 8; the second operand is a regular expression that
			// must match the whole first value, e.g. "a.c" matches "abc" but "abc" does not match
			// "abcd".
			switch ( nType )
			{
			case 8:
				{
					String value1 = getStringValue(strValue1, cdoValue);
					String value2 = getStringValue(strValue2, cdoValue);
					// An invalid pattern makes String.matches throw PatternSyntaxException.
					return value1.matches(value2);
				}
			default:
				{
					throw new RuntimeException("Invalid type " + nType);
				}
			}
		}
		else
		if ( strOperator.equalsIgnoreCase("NOTMATCH") )
		{
			switch ( nType )
			{
			case 8:
				{
					String value1 = getStringValue(strValue1, cdoValue);
					String value2 = getStringValue(strValue2, cdoValue);
					// NOTMATCH negates the same whole-string match.
					return !value1.matches(value2);
				}
			default:
				{
					throw new RuntimeException("Invalid type " + nType);
				}
			}
		}
		else
		{
			// An unknown operator is reported only after getObjectValue has already read the first
			// operand.
			throw new RuntimeException("Invalid operator " + strOperator);
		}
	}
	
	/**
	 * Stores the three condition parts as strings under the keys "strValue1", "strOperator" and
	 * "strValue2" in a new CDO.
	 */
	public static CDO conditionToCDO(String strValue1, String strOperator, String strValue2)
	{
		CDO cdoCondition = new CDO();
		cdoCondition.setStringValue("strValue1", strValue1);
		cdoCondition.setStringValue("strOperator", strOperator);
		cdoCondition.setStringValue("strValue2", strValue2);
		return cdoCondition;
	}
	
	/**
	 * A timing loop: it evaluates the sample expression 100000 times, discards each -18 result,
	 * and prints the elapsed milliseconds.
	 */
	public static void main(String[] args)
	{
		CDO cdoValue = new CDO();
		cdoValue.setIntegerValue("nNum1", 6);
		String strMath = " ( 3 + 1 - ( 1 + {nNum1} ) ) * {nNum1}";
		long lStartTime = System.currentTimeMillis();
		for ( int i = 0; i < 100000; ++i )
		{
			getMathValue(strMath, cdoValue);
		}
		long lEndTime = System.currentTimeMillis();
		System.out.println(lEndTime - lStartTime);
	}
}
