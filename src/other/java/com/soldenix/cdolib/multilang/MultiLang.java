/*
 * Loads multilingual text from XML (a file, a classpath resource or a string) through Castor into
 * two lookup maps, then answers content and language-name queries. Each lang element maps every id
 * in its semicolon-separated langid list, upper-cased, to its name in hmLang. Each text item's
 * lang items go into hmContent under the upper-cased key itemId:langName, so lookups ignore case.
 * Each Init method ends in InitByXMLText, which clears and refills both maps, so a later load
 * replaces an earlier one, while XML that fails to parse leaves them untouched.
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
	/**
	 * For example, text item "btnOk" under the language name "English" is stored as
	 * "BTNOK:ENGLISH".
	 */
	protected HashMap<String, String> hmContent = new HashMap<String, String>(); //内容 key为大写的 TextItemId:LangName
	protected HashMap<String, String> hmLang = new HashMap<String, String>(); //语言(语言种类id--》语言名称） Id为大写
	public MultiLang()
	{
	}

	/**
	 * Any exception is printed and turned into null, which InitByXMLText reports as a load error.
	 */
	public static com.soldenix.cdolib.multilang.schema.MultiLang XMLToMultiLang(String strMultiLang)
	{
		StringReader reader = null;
		try
		{
			reader = new StringReader(strMultiLang);
			com.soldenix.cdolib.multilang.schema.MultiLang multiLang = (com.soldenix.cdolib.multilang.schema.MultiLang) Unmarshaller.unmarshal(com.soldenix.cdolib.multilang.schema.MultiLang.class, reader);
			return multiLang;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (Exception ex)
				{

				}
			}
		}
	}

	/**
	 * 根据xml文件填充多语言内容
	 * @param strMultiLangXMLFile 指定文件路径
	 * @param strEncoding 指定编码
	 */
	public Return InitByXMLFile(String strMultiLangXMLFile, String strEncoding)
	{
		String strXML = Utility.readTextFile(strMultiLangXMLFile, strEncoding);
		// A null or empty read counts as failure, and no parse is attempted.
		if (strXML == null || strXML.length() == 0)
		{
			return Return.valueOf(-1, "Load XML File Error");
		}
		return InitByXMLText(strXML);
	}

	/**
	 * 根据xml资源文件填充多语言内容
	 * @param strMultiLangXMLResource 指定资源文件路径
	 * @param strEncoding 指定编码
	 * @param classLoader 指定classloader
	 */
	public Return InitByXMLResource(String strMultiLangXMLResource, String strEncoding, ClassLoader classLoader)
	{
		if(classLoader==null){
			// With no loader given, the resource is looked up through the loader of this class.
			classLoader = this.getClass().getClassLoader();
		}
		String strXML = Utility.readTextResource(strMultiLangXMLResource, strEncoding,classLoader);
		if (strXML == null || strXML.length() == 0)
		{
			return Return.valueOf(-1, "Load XML File Error");
		}
		return InitByXMLText(strXML);
	}
	/**
	 * 根据xml格式的字符串填充多语言内容
	 * @param strMultiLangXML
	 */
	public Return InitByXMLText(String strMultiLangXML)
	{
		String strXML = strMultiLangXML;
		com.soldenix.cdolib.multilang.schema.MultiLang multiLang = XMLToMultiLang(strXML);
		if (multiLang == null)
		{
			return Return.valueOf(-1, "Load XML File Error");
		}
		hmContent.clear();
		hmLang.clear();
		try
		{
			//初始化 Lang
			HashMap<String, String> hmLangName = new HashMap<String, String>();
			for (int i = 0; i < multiLang.getLangCount(); i++)
			{
				Lang lang = multiLang.getLang(i);
				hmLangName.put(lang.getName().toString(), lang.getLangId().toString());
				// For example, langid "zh;zh-CN" gives the keys "ZH" and "ZH-CN", both mapped to
				// this lang's name; null or empty pieces are skipped.
				String strsLangId[] = Utility.splitString(lang.getLangId().toString(), ';');
				int nLangIdCount = strsLangId.length;
				for (int k = 0; k < nLangIdCount; k++)
				{
					if(strsLangId[k]==null||strsLangId[k].length()==0){
						continue;
					}
					hmLang.put(strsLangId[k].toUpperCase(), lang.getName().toString());
				}
			}
			//初始化 内容
			int nTextItemCount = multiLang.getTextItemCount();
			
			for (int i = 0; i < nTextItemCount; i++)
			{
				TextItem textItem = multiLang.getTextItem(i);
				String strTextItemId = textItem.getId();
				int nLangItemCount = textItem.getLangItemCount();
				for (int j = 0; j < nLangItemCount; j++)
				{
					LangItem langItem = textItem.getLangItem(j);
					String strContent = langItem.getContent();
					// A lang item's name is matched against the lang ids in hmLang, not against
					// lang names; items with an unknown id are dropped.
					String strLangName = hmLang.get(langItem.getName().toUpperCase());
					if(strLangName==null){
						continue;
					}
					hmContent.put((strTextItemId + ':' + strLangName).toUpperCase(), strContent);
				}
			}
		}
		catch (Exception ex)
		{
			// The maps were already cleared, so an exception here leaves them partly filled.
			return Return.valueOf(-1, ex.getMessage());
		}
		return Return.OK;
	}
	/**
	 * 获得指定语言的内容
	 * @param strItemId 内容的id，在xml里面textitem的id标签中设置
	 * @param strLangId 语言的id,在xml里面lang的langid标签中设置
	 */
	public String GetLangItemContent(String strItemId, String strLangId)
	{
		if(strItemId==null||strLangId==null)
		{
			return "";
		}
		String strLangName = hmLang.get(strLangId.toUpperCase());
		if(strLangName==null)
		{
			// An unknown language or missing content falls back to the item id itself, while null
			// arguments give "".
			return strItemId;
		}
		String strContent = hmContent.get((strItemId + ':' + strLangName).toUpperCase());
		if(strContent==null)
		{
			return strItemId;
		}
		return strContent;
	}
	/**
	 * 获得指定语言的名称,在xml里面lang的name标签中设置
	 * @param strLangId 语言的id，在xml里面lang的langid标签中设置
	 */
	public String GetLangName(String strLangId)
	{
		if(strLangId==null)
		{
			return "";
		}
		String strName = hmLang.get(strLangId.toUpperCase());
		if(strName==null)
		{
			// An unknown id gives "", unlike GetLangItemContent, which falls back to the item id.
			return "";
		}
		return strName;
	}
}
