/*
 * Checks MathExt's integer expressions and conditions, where {name} is replaced by the value of
 * that field in the given CDO. The cases cover bracket nesting, left-to-right order of operators,
 * integer division, comparison, regex and null tests, and a refused unclosed bracket.
 */
package com.soldenix.cdolib.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldenix.cdolib.data.cdo.CDO;

import org.junit.Test;

public class MathExtTest
{
	@Test
	public void evaluatesArithmeticAndConditionsOverFields()
	{
		CDO cdo = new CDO();
		cdo.setIntegerValue("nNum", 6);
		cdo.setStringValue("strCode", "AB12");
		// With nNum = 6: (3 + 1 - (1 + 6)) * 6 = (4 - 7) * 6 = -18. The spaces around the tokens
		// are skipped.
		assertEquals(-18, MathExt.getMathValue(" ( 3 + 1 - ( 1 + {nNum} ) ) * {nNum}", cdo));
		// Left to right, (10 - 2) - 3 = 5. Grouping to the right would give 11.
		assertEquals(5, MathExt.getMathValue("10 - 2 - 3", cdo));
		assertEquals(1, MathExt.getMathValue("8 / 4 / 2", cdo));
		// 6 * 2 = 12, then 12 / 3 = 4. Dividing 2 / 3 first would truncate to 0 and give 0.
		assertEquals(4, MathExt.getMathValue("{nNum} * 2 / 3", cdo));
		// A negative value is written as 0 - 2, so 6 - (-2) = 8.
		assertEquals(8, MathExt.getMathValue("{nNum} - (0 - 2)", cdo));
		assertTrue(MathExt.getConditionValue("{nNum}", ">=", "6", cdo));
		assertTrue(MathExt.getConditionValue("{strCode}", "MATCH", "[A-Z]+\\d+", cdo));
		// strNone is not set in the CDO, so the IS NULL test holds.
		assertTrue(MathExt.getConditionValue("{strNone}", "IS", "NULL", cdo));
		assertFalse(MathExt.getConditionValue("{nNum}", "!=", "6", cdo));
		assertEquals(">=", MathExt.conditionToCDO("{nNum}", ">=", "6").getStringValue("strOperator"));
	}

	/**
	 * The missing ")" makes getMathValue throw a RuntimeException instead of returning a number.
	 */
	@Test(expected = RuntimeException.class)
	public void anUnclosedBracketIsRefused()
	{
		MathExt.getMathValue("(1 + 2", new CDO());
	}
}
