/*
 * Writes one multi-language XML table to a temporary file. It loads the table in turn from that
 * file, from a class-loader resource and from a string, and checks after each load that lookups
 * use the newly loaded table. The lookups cover item text by language id, and language names by
 * id.
 */
package com.soldenix.cdolib.multilang;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URLClassLoader;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MultiLangTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadsATableFromAFileAResourceOrTextAndLooksItemsUp() throws Exception
	{
		// One language can carry several ids, separated by ';'. Both "en" and "en-US" map to
		// English.
		String strXML = "<multi-lang><lang><name>English</name><lang-id>en;en-US;</lang-id></lang>"
				+ "<lang><name>Deutsch</name><lang-id>de</lang-id></lang>"
				+ "<text-item><id>title</id><lang-item><name>en</name><content>Welcome</content></lang-item>"
				+ "<lang-item><name>de</name><content>Willkommen</content></lang-item></text-item></multi-lang>";
		File file = folder.newFile("lang.xml");
		Files.write(file.toPath(), strXML.getBytes("UTF-8"));
		MultiLang multiLang = new MultiLang();
		assertEquals(0, multiLang.InitByXMLFile(file.getPath(), "UTF-8").getCode());
		// The item id "TITLE" finds the item stored as "title", so item ids are compared without
		// case.
		assertEquals("Willkommen", multiLang.GetLangItemContent("TITLE", "de"));
		// Language ids are also compared without case: "en-us" matches "en-US". GetLangName
		// returns the name tag.
		assertEquals("English", multiLang.GetLangName("en-us"));
		assertEquals("Welcome", multiLang.GetLangItemContent("title", "en-US"));
		// an unknown language: the id itself
		assertEquals("title", multiLang.GetLangItemContent("title", "fr"));

		// The null parent means this loader searches only the temporary folder.
		ClassLoader loader = new URLClassLoader(new URL[] {folder.getRoot().toURI().toURL()}, null);
		assertEquals(0, multiLang.InitByXMLResource("lang.xml", "UTF-8", loader).getCode());
		assertEquals("Welcome", multiLang.GetLangItemContent("title", "EN"));
		// A resource the loader cannot find gives -1.
		assertEquals(-1, multiLang.InitByXMLResource("none.xml", "UTF-8", loader).getCode());
		// Reloading from text replaces the earlier table, so "en" now answers "Hello".
		assertEquals(0, multiLang.InitByXMLText(strXML.replace("Welcome", "Hello")).getCode());
		assertEquals("Hello", multiLang.GetLangItemContent("title", "en"));
	}
}
