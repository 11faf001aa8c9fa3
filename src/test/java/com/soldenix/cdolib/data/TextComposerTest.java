/*
 * Feeds a fixed TextComposer XML and a CDO of sample fields to TextComposer and checks the CDO it
 * composes. The XML holds two Composer blocks keyed on dRate, and only the block whose
 * KeyFieldValue equals the input's dRate is used. compose returns null when no block matches. The
 * texts cover Field with Format and Postfix, If/Then/Else, Return, Variable, For with Break, and a
 * NotExist test.
 */
package com.soldenix.cdolib.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.soldenix.cdolib.data.cdo.CDO;

import org.junit.Test;

public class TextComposerTest
{
	private static final String XML = "<TextComposer>"
			+ "<Composer KeyFieldId='{dRate}' KeyFieldValue='2.5'><Text Id='strGreeting'><Lable>other</Lable></Text></Composer>"
			+ "<Composer KeyFieldId='{dRate}' KeyFieldValue='1.5'>"
			+ "<Text Id='strGreeting'><Lable>Dear </Lable><Field Id='{strName}' Format='%S' Postfix=','/>"
			+ "<If Value1='{nAge}' Operator='&gt;=' Value2='18' Type='Integer'><Then><Lable> adult</Lable></Then>"
			+ "<Else><Lable> minor</Lable><Return/></Else></If><Lable>.</Lable></Text>"
			+ "<Text Id='strList'><Variable Id='nFrom' Type='Integer' Value='1'/>"
			+ "<For FromIndex='{nFrom}' Count='{nCount}' IndexId='{i}'><Field Id='{i}' Postfix=';'/>"
			+ "<If Value1='{i}' Operator='=' Value2='3' Type='Integer'><Then><Break/></Then></If></For>"
			+ "<If Value1='{strMissing}' Operator='NotExist' Value2='' Type='String'><Then><Lable>end</Lable></Then></If>"
			+ "</Text></Composer></TextComposer>";

	/**
	 * A new composer is built and initialised on each call, so the tests share no state.
	 */
	private static CDO compose(int nAge, double dRate)
	{
		TextComposer composer = new TextComposer();
		composer.init(XML);
		CDO cdo = new CDO();
		cdo.setDoubleValue("dRate", dRate);
		cdo.setStringValue("strName", "Ann");
		cdo.setIntegerValue("nAge", nAge);
		cdo.setIntegerValue("nCount", 5);
		return composer.compose(cdo);
	}

	@Test
	public void composesTextsOfTheComposerWhoseKeyMatches()
	{
		CDO cdoText = compose(30, 1.5);
		// %S upper-cases Ann, and nAge 30 passes >= 18, so Then adds " adult".
		assertEquals("Dear ANN, adult.", cdoText.getStringValue("strGreeting"));
		// nCount is 5, but Break ends the loop when i reaches 3, giving 1;2;3;. strMissing is
		// absent, so NotExist appends end.
		assertEquals("1;2;3;end", cdoText.getStringValue("strList"));
		// At nAge 12 the Else branch runs, and its Return ends the text before the trailing ".".
		assertEquals("Dear ANN, minor", compose(12, 1.5).getStringValue("strGreeting"));
	}

	@Test
	public void noComposerMatchesAnotherKey()
	{
		// A dRate of 3.5 matches neither 2.5 nor 1.5.
		assertNull(compose(30, 3.5));
	}
}
