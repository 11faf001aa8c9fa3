/*
 * Loads a two-level menu from XML and checks the JSON that toJSON writes for a given set of
 * granted permissions. A node whose permission attribute is not in the set is left out.
 */
package com.soldenix.cdolib.navigator;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class NavigatorTest
{
	/**
	 * The attribute names, including target-uRL, are spelled exactly as the Navigator reads them.
	 */
	private static final String XML = "<navigator><node id='1' title='Home' target-uRL='/home'>"
		+ "<node id='11' title='Users' target-uRL='/users' permission='admin'/><node id='12' title='Help' target-uRL='/help'/>"
		+ "</node><node id='2' title='Admin' target-uRL='/admin' permission='admin'/></navigator>";

	@Test
	public void menuTreeAsJSONHoldsOnlyTheNodesThePermissionsAllow()
	{
		Navigator navigator = new Navigator();
		navigator.init(XML);
		// With no permissions, Users and Admin drop out. Home stays, and its children array keeps
		// only Help.
		assertEquals("[{\"id\":\"1\",\"name\":\"Home\",\"targeturl\":\"/home\",\"children\":["
			+ "{\"id\":\"12\",\"name\":\"Help\",\"targeturl\":\"/help\"}]}]", navigator.toJSON(new HashSet<String>()));
		// Granting "admin" brings back both nodes. Leaf nodes get no children key at all.
		assertEquals("[{\"id\":\"1\",\"name\":\"Home\",\"targeturl\":\"/home\",\"children\":["
			+ "{\"id\":\"11\",\"name\":\"Users\",\"targeturl\":\"/users\"},{\"id\":\"12\",\"name\":\"Help\",\"targeturl\":\"/help\"}]},"
			+ "{\"id\":\"2\",\"name\":\"Admin\",\"targeturl\":\"/admin\"}]", navigator.toJSON(new HashSet<String>(Arrays.asList("admin"))));
	}
}
