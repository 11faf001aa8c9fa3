/*
 * Loads a transaction-log configuration from an XML resource and builds log text for a
 * request/response pair. init reads the resource, parses it into the schema TransLogEngine and
 * indexes each Trans by a lower-cased service-and-transaction key. getTransLog uses that index and
 * joins the pieces that each configured log content item renders. htTrans stays null until init
 * succeeds, so init must come first; main shows this order.
 */
package com.soldenix.cdolib.translogengine;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.translogengine.schema.Trans;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * <p>日志跟踪引擎。</p>
 */
public class TransLogEngine
{
	private static Logger logger = Logger.getLogger(TransLogEngine.class);

	private com.soldenix.cdolib.translogengine.schema.TransLogEngine engine = null;
	private Hashtable<String, Trans> htTrans = null;

	/**
	 * <p>初始化日志引擎。</p>
	 */
	public Return init(String strXMLResource, String strCharset, ClassLoader classLoader)
	{
		// A null loader falls back to the loader of this class, so resources resolve from the same
		// class path.
		if (classLoader == null)
		{
			classLoader = this.getClass().getClassLoader();
		}

		// 读取xml文件
		String strXML = Utility.readTextResource(strXMLResource, strCharset, classLoader);
		if (strXML == null)
		{
			return Return.valueOf(-1, "Read xml resource failed: " + strXMLResource);
		}

		// 初始化castor
		try
		{
			engine = com.soldenix.cdolib.translogengine.schema.TransLogEngine.fromXML(strXML);
		}
		catch (Exception e)
		{
			logger.error("Parse xml file " + strXMLResource + " failed", e);
			return Return.valueOf(-1, "Parse xml file " + strXMLResource + " failed");
		}

		// The index is rebuilt only after parsing succeeds, so a failed init leaves any earlier
		// index in place.
		htTrans = new Hashtable<String, Trans>();
		final int nTransCount = engine.getTransCount();
		for (int i = 0; i < nTransCount; ++i)
		{
			Trans trans = engine.getTrans(i);
			// Service "UserService" and transaction "getUser" give "userservice.getuser", so
			// lookups ignore case, and a later Trans with the same key replaces an earlier one.
			String strKey = trans.getServiceName() + '.' + trans.getTransName();
			strKey = strKey.toLowerCase();
			htTrans.put(strKey, trans);
		}

		return Return.OK;
	}

	/**
	 * <p>获得交易日志。</p>
	 */
	public String getTransLog(CDO cdoRequest, CDO cdoResponse)
	{
		String strServiceName = cdoRequest.getStringValue("strServiceName");
		String strTransName = cdoRequest.getStringValue("strTransName");
		String strKey = strServiceName + '.' + strTransName;
		strKey = strKey.toLowerCase();

		Trans trans = htTrans.get(strKey);
		if (trans == null)
		{
			// An unconfigured transaction yields null, not an empty string.
			return null;
		}

		StringBuilder strbLog = new StringBuilder();
		final int nItemCount = trans.getLogContentCount();
		for (int i = 0; i < nItemCount; ++i)
		{
			// Items are appended in configuration order with no separator between them.
			String strLog = Utility.getCDOText(cdoRequest, cdoResponse, trans.getLogContent(i));
			strbLog.append(strLog);
		}
		return strbLog.toString();
	}

	public static void main(String[] argv)
	{
		TransLogEngine engine = new TransLogEngine();
		engine.init("log.xml", "utf-8", null);

		CDO cdoRequest = new CDO();
		cdoRequest.setStringValue("strServiceName", "UserService");
		cdoRequest.setStringValue("strTransName", "getUser");
		cdoRequest.setStringValue("strName", "张三");
		cdoRequest.setIntegerValue("nAge", 23);

		CDO cdoResponse = new CDO();
		cdoResponse.setStringValue("strAddress", "北京市朝阳区");

		String strLog = engine.getTransLog(cdoRequest, cdoResponse);
		System.out.println(strLog);
	}

}
