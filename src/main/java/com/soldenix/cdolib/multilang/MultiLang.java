/*
 * Loads a multi-language text table from XML and flattens it into two lookup maps, after Castor
 * has unmarshalled the XML into the schema MultiLang tree. InitByXMLFile and InitByXMLResource
 * read the text and pass it to InitByXMLText. InitByXMLText fills hmLang from each language's ids,
 * then fills hmContent from each text item's per-language content. GetLangItemContent and
 * GetLangName answer case-insensitive lookups from those maps, so an Init call must come first.
 */
package com.soldenix.cdolib.multilang;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.multilang.schema.Lang;
import com.soldenix.cdolib.multilang.schema.LangItem;
import com.soldenix.cdolib.multilang.schema.TextItem;

import java.io.StringReader;
import java.util.HashMap;

import org.exolab.castor.xml.Unmarshaller;

public class MultiLang
{
	// 从XML内容中读入数据包
	public static com.soldenix.cdolib.multilang.schema.MultiLang XMLToMultiLang(String strMultiLang)
	{
		StringReader reader = null;
		try
		{
			reader = new StringReader(strMultiLang);
			// Castor builds the whole schema tree from the reader; any parse or mapping failure
			// lands in the catch and becomes a null result, which InitByXMLText reports as a -1
			// Return.
			return (com.soldenix.cdolib.multilang.schema.MultiLang) Unmarshaller.unmarshal(
				com.soldenix.cdolib.multilang.schema.MultiLang.class,
				reader);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if(reader!=null)
			{
				try
				{
					reader.close();
				}
				catch(Exception e)
				{
				}
			}
		}
	}

	public MultiLang()
	{
	}

	public Return InitByXMLFile(String strMultiLangXMLFile, String strEncoding)
	{
		String strXML = Utility.readTextFile(strMultiLangXMLFile, strEncoding);

		if(strXML == null || strXML.length() == 0)
			return Return.valueOf(-1, "Load XML File Error");

		return InitByXMLText(strXML);
	}

	public Return InitByXMLResource(String strMultiLangXMLResource, String strEncoding, ClassLoader classLoader)
	{
		// With no loader given, the resource is looked up through the loader that loaded this
		// class.
		if(classLoader==null)
			classLoader = this.getClass().getClassLoader();
		
		String strXML = Utility.readTextResource(strMultiLangXMLResource, strEncoding,classLoader);

		if(strXML == null || strXML.length() == 0)
			return Return.valueOf(-1, "Load XML File Error");

		return InitByXMLText(strXML);
	}
	
	public Return InitByXMLText(String strMultiLangXML)
	{
		String strXML = strMultiLangXML;

		com.soldenix.cdolib.multilang.schema.MultiLang multiLang = XMLToMultiLang(strXML);

		if(multiLang == null)
			return Return.valueOf(-1, "Load XML File Error");

		// init hashmap
		hmContent.clear();
		// Both maps are emptied before refilling, so a second successful Init replaces the earlier
		// tables rather than merging into them.
		hmLang.clear();

		try
		{
			// first, init language hash map
			HashMap<String,String> hmLangName = new HashMap<String,String>();
			int i, j, k;

			int nLangCount = multiLang.getLangCount();
			for(i = 0; i < nLangCount; i++)
			{
				Lang lang = multiLang.getLang(i);

				// name = lang.getName()    langId = lang.getLangId()
				// fill language name hashmap, key is lang.getName().toString()
				hmLangName.put(lang.getName().toString(), lang.getLangId().toString());

				// fill language id hashmap, key is lang.getLangId().toString()
				String[] strsLangId = Utility.splitString(lang.getLangId().toString(), ';');
				// One language may list several ids separated by ';', and each non-empty id
				// becomes its own upper-cased key pointing to the same name; with ids "en;EN-US"
				// for English, both EN and EN-US map to English.
				int nLangIdCount = strsLangId.length;
				for(k = 0; k < nLangIdCount; k++)
				{
					if(strsLangId[k] == null || strsLangId[k].length() == 0)
						continue;

					hmLang.put(strsLangId[k].toUpperCase(), lang.getName().toString());
				}
			}

			// second, init text content
			int nTextItemCount = multiLang.getTextItemCount();
			for(i = 0; i < nTextItemCount; i++)
			{
				TextItem textItem = multiLang.getTextItem(i);
				
				String strTextItemId  = textItem.getId(); 

				int nLangItemCount = textItem.getLangItemCount();
				for(j = 0; j < nLangItemCount; j++)
				{
					LangItem langItem = textItem.getLangItem(j);

					// name = langItem.getName()
					String strContent = langItem.getContent();
					// A language item's name is matched against the language ids, not the language
					// names, and an item whose id is unknown is dropped without error.
					String strLangName = hmLang.get(langItem.getName().toUpperCase());
					if(strLangName != null)
					{
						// The key is the item id, ':' and the language name, upper-cased, so "title"
						// and "en" of English give "TITLE:ENGLISH", found by every id of English. A
						// repeated pair keeps the last content.
						hmContent.put((strTextItemId+':'+strLangName).toUpperCase(), strContent);
					}
				}
			}
		}
		catch(Exception e)
		{
			// An exception thrown while walking the tree ends the load, with its message in a -1
			// Return.
			return Return.valueOf(-1, e.getMessage());
		}

		return Return.OK;
	}

	public String GetLangItemContent(String strItemId, String strLangId)
	{
		if(strItemId == null || strLangId == null)
			return "";

		// first, get langage name
		String strLangName = hmLang.get(strLangId.toUpperCase());
		// An unknown language or missing text both fall back to the item id itself, so callers
		// always get a printable string; only null arguments give an empty string.
		if(strLangName == null)
			return strItemId;

		// second, get text content
		String strContent = hmContent.get((strItemId+':'+strLangName).toUpperCase());
		if(strContent == null)
			return strItemId;

		return strContent;
	}

	public String GetLangName(String strLangId)
	{
		if(strLangId == null)
			return "";

		String strName = hmLang.get(strLangId.toUpperCase());
		if(strName == null)
			return "";

		return strName;
	}

	protected HashMap<String,String> hmContent = new HashMap<String,String>();
	protected HashMap<String,String> hmLang = new HashMap<String,String>();
}
