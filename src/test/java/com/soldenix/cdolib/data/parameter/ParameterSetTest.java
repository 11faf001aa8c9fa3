/*
 * Parses a ParameterSet of two modules and looks parameters up as "module.name", with and without
 * defaults, then checks MaxLength and an XML round trip.
 */
package com.soldenix.cdolib.data.parameter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParameterSetTest
{
	@Test
	public void looksParametersUpByModuleAndNameWithDefaults() throws Exception
	{
		ParameterSet ps = ParameterSet.fromXML("<ParameterSet>"
				+ "<ParameterModule Name='db'><Parameter Name='url' Value='jdbc:h2:mem' Type='String' MaxLength='40'/>"
				+ "<Parameter Name='pool' Value=''/></ParameterModule>"
				+ "<ParameterModule Name='mail'><Parameter Name='url' Value='smtp://h'/><Case/></ParameterModule>"
				+ "</ParameterSet>");
		assertEquals("jdbc:h2:mem", ps.getParameter("db.url"));
		assertEquals("smtp://h", ps.getParameter("mail.url", "x"));
		// An empty Value counts as unset, so the default "5" is returned. A missing name gives the
		// default, or "" when no default is given.
		assertEquals("5", ps.getParameter("db.pool", "5"));
		assertEquals("none", ps.getParameter("db.user", "none"));
		assertEquals("", ps.getParameter("db.user"));
		// Module 0 is db in document order, and its parameter 0 is url with MaxLength parsed to
		// 40.
		assertEquals(40, ps.getParameterModule(0).getParameter(0).getMaxLength());
		assertEquals("jdbc:h2:mem", ParameterSet.fromXML(ps.toXML()).getParameter("db.url"));
	}
}
