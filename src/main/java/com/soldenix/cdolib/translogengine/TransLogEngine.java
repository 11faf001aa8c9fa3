/*
 * Loads a set of per-transaction log rules from an XML resource and builds one log line for each
 * request that matches a rule. init reads and parses the resource through the schema class of the
 * same name. It then indexes each Trans under a lower-cased "service.trans" key in htTrans.
 * getTransLog forms the same key from the request's strServiceName and strTransName and joins the
 * rendered text of every log content entry of the matching rule. init must succeed before
 * getTransLog is called, because htTrans is null until then; main shows one such sequence.
 */
package com.soldenix.cdolib.translogengine;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.translogengine.schema.Trans;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public class TransLogEngine
{
	private static final Logger logger = Logger.getLogger(TransLogEngine.class);

	private com.soldenix.cdolib.translogengine.schema.TransLogEngine engine;

	/**
	 * Keyed by the lower-cased "serviceName.transName", so lookups ignore case; if two rules
	 * produce the same key, the later one in the file replaces the earlier.
	 */
	private Hashtable<String, Trans> htTrans;

	public TransLogEngine()
	{

	}

	public Return init(String strXMLResource, String strCharset, ClassLoader classLoader)
	{
		if (classLoader == null)
			classLoader = getClass().getClassLoader();

		String strXML = Utility.readTextResource(strXMLResource, strCharset, classLoader);
		if (strXML == null)
			return Return.valueOf(-1, "Read xml resource failed: " + strXMLResource);

		try
		{
			engine = com.soldenix.cdolib.translogengine.schema.TransLogEngine.fromXML(strXML);
		}
		catch (Exception e)
		{
			logger.error("Parse xml file " + strXMLResource + " failed", e);
			return Return.valueOf(-1, "Parse xml file " + strXMLResource + " failed");
		}

		htTrans = new Hashtable<String, Trans>();
		int nTransCount = engine.getTransCount();
		for (int i = 0; i < nTransCount; i++)
		{
			Trans trans = engine.getTrans(i);
			// For example "UserService" and "getUser" become "userservice.getuser" after the next
			// line.
			String strKey = trans.getServiceName() + '.' + trans.getTransName();
			strKey = strKey.toLowerCase();
			htTrans.put(strKey, trans);
		}

		return Return.OK;
	}

	public String getTransLog(CDO cdoRequest, CDO cdoResponse)
	{
		String strServiceName = cdoRequest.getStringValue("strServiceName");
		String strTransName = cdoRequest.getStringValue("strTransName");
		String strKey = strServiceName + '.' + strTransName;
		strKey = strKey.toLowerCase();
		Trans trans = htTrans.get(strKey);
		// A request with no matching rule yields null, not an empty string, so callers must check
		// for null.
		if (trans == null)
			return null;
		StringBuilder strbLog = new StringBuilder();
		int nItemCount = trans.getLogContentCount();
		// Entries are rendered in configuration order, each against both request and response, and
		// appended with no separator.
		for (int i = 0; i < nItemCount; i++)
		{
			String strLog = Utility.getCDOText(cdoRequest, cdoResponse, trans.getLogContent(i));
			strbLog.append(strLog);
		}

		// The rule's int type comes first, then a colon, then the joined text; type 2 with pieces
		// "a" and "b" gives "2:ab".
		return trans.getTransType() + ":" + strbLog.toString();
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
