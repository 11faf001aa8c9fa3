package com.soldenix.cdolib.database;

import com.soldenix.cdolib.base.DateTime;
import com.soldenix.cdolib.base.IServiceBus;
import com.soldenix.cdolib.base.ObjectExt;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.database.mongodb.BlockType;
import com.soldenix.cdolib.database.mongodb.BlockTypeItem;
import com.soldenix.cdolib.database.mongodb.Command;
import com.soldenix.cdolib.database.mongodb.CommandBlockType;
import com.soldenix.cdolib.database.mongodb.CommandBlockTypeItem;
import com.soldenix.cdolib.database.mongodb.CommandElse;
import com.soldenix.cdolib.database.mongodb.CommandFor;
import com.soldenix.cdolib.database.mongodb.CommandIf;
import com.soldenix.cdolib.database.mongodb.CommandThen;
import com.soldenix.cdolib.database.mongodb.CommandTrans;
import com.soldenix.cdolib.database.mongodb.CommandTransChoiceItem;
import com.soldenix.cdolib.database.mongodb.Else;
import com.soldenix.cdolib.database.mongodb.Field;
import com.soldenix.cdolib.database.mongodb.For;
import com.soldenix.cdolib.database.mongodb.HandleTrans;
import com.soldenix.cdolib.database.mongodb.HandleTransItem;
import com.soldenix.cdolib.database.mongodb.If;
import com.soldenix.cdolib.database.mongodb.OnError;
import com.soldenix.cdolib.database.mongodb.OnException;
import com.soldenix.cdolib.database.mongodb.SetVar;
import com.soldenix.cdolib.database.mongodb.Then;
import com.soldenix.cdolib.database.mongodb.Value;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.Mongo;
import com.mongodb.MongoException;
import com.mongodb.WriteConcern;
import com.mongodb.WriteResult;
import com.mongodb.util.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import org.apache.log4j.Logger;
import org.bson.BSONObject;
import org.bson.types.ObjectId;

public class MongoDB
{
	/**
	 * Error code that open puts into every failure Return it builds.
	 */
	public final int RETURN_SYSTEMERROR = -1;
	private static Logger log = Logger.getLogger(MongoDB.class);
	/**
	 * Being non-null is what open and isOpened treat as connected; db is the database named in the
	 * URI and is what the "db" action returns.
	 */
	private Mongo ds;
	private DB db;
	private String strURI = "";
	private String strUserName;
	private String strPassword;
	/**
	 * Read only when a HANDLETRANS item runs a sub-transaction, so it must be set before executing
	 * any transaction that contains one.
	 */
	private IServiceBus serviceBus;

	/**
	 * 设置MongoDB数据库服务器URI
	 * 
	 * @param strURI
	 *            URI值
	 */
	public void setURI(String strURI)
	{
		this.strURI = strURI;
	}

	/**
	 * 返回设置的MongoDB数据库服务器URI
	 * 
	 * @return MongoDB数据库服务器URI
	 */
	public String getURI()
	{
		return strURI;
	}

	/**
	 * 获得数据库用户名
	 * 
	 * @return 数据库用户名
	 */
	public String getUserName()
	{
		return strUserName;
	}

	/**
	 * 设置数据库用户名
	 * 
	 * @param strUserName
	 *            数据库用户名
	 */
	public void setUserName(String strUserName)
	{
		this.strUserName = strUserName;
	}

	/**
	 * 获得数据库密码
	 * 
	 * @return 数据库密码
	 */
	public String getPassword()
	{
		return strPassword;
	}

	/**
	 * 设置数据库密码
	 * 
	 * @param strPassword
	 *            数据库密码
	 */
	public void setPassword(String strPassword)
	{
		this.strPassword = strPassword;
	}

	/**
	 * 判断是否已经连接MongoDB
	 * 
	 * @return 是否已经连接MongoDB, true已经连接, false未连接Mongo
	 */
	public boolean isOpened()
	{
		// Reflects only whether open succeeded and close has not been called since; the server is
		// not contacted.
		if (ds == null)
		{
			return false;
		}
		return true;
	}

	public DB getDB()
	{
		return this.db;
	}

	/**
	 * 设置ServiceBus
	 * 
	 * @param serviceBus
	 *            ServiceBus
	 */
	public void setServiceBus(IServiceBus serviceBus)
	{
		this.serviceBus = serviceBus;
	}

	// ///////////////////////////////////////////////////////////////////////
	// "CDO ==> BSON模块"
	// ///////////////////////////////////////////////////////////////////////
	private void callOnException(String strText, CDO cdoRequest, Exception e)
	{
		// The request's XML form is appended after a CRLF so a logged failure carries the inputs
		// that caused it.
		StringBuilder strbOutput = new StringBuilder(strText);
		if (cdoRequest != null)
		{
			strbOutput.append("\r\n").append(cdoRequest.toXML());
		}
		onException(strbOutput.toString(), e);
	}

	/**
	 * 添加值到CDO
	 * 
	 * @param strFieldId
	 *            字段Id
	 * @param objValue
	 *            字段值
	 * @param cdo
	 *            CDO对象
	 */
	public static void addObjectToCDO(String strFieldId, Object objValue, CDO cdo)
	{
		// Wrapper types and String get the ObjectExt codes below, and the matching primitive or
		// String arrays get the same code plus 100: Integer gets 4, int[] gets 104.
		if (objValue instanceof Boolean)
		{
			cdo.setObjectExt(strFieldId, new ObjectExt(1, objValue));
		}
		else if (objValue instanceof Byte)
		{
			cdo.setObjectExt(strFieldId, new ObjectExt(2, objValue));
		}
		else if (objValue instanceof Short)
		{
			cdo.setObjectExt(strFieldId, new ObjectExt(3, objValue));
		}
		else if (objValue instanceof Integer)
		{
			cdo.setObjectExt(strFieldId, new ObjectExt(4, objValue));
		}
		else if (objValue instanceof Long)
		{
			cdo.setObjectExt(strFieldId, new ObjectExt(5, objValue));
		}
		else if (objValue instanceof Float)
		{
			cdo.setObjectExt(strFieldId, new ObjectExt(6, objValue));
		}
		else if (objValue instanceof Double)
		{
			cdo.setObjectExt(strFieldId, new ObjectExt(7, objValue));
		}
		else if (objValue instanceof String)
		{
			cdo.setObjectExt(strFieldId, new ObjectExt(8, objValue));
		}
		else if (objValue instanceof ObjectId)
		{
			// ObjectId values, such as a document's _id, are skipped and never reach the CDO.
			return;
		}
		else if (objValue instanceof Date)
		{
			// Dates are stored through setDateTimeValue as the text form of a DateTime, not as an
			// ObjectExt.
			cdo.setDateTimeValue(strFieldId, new DateTime((Date) objValue).toString());
		}
		else if (objValue == null)
		{
			// A null value is dropped, so that field is absent from the CDO rather than present
			// and empty.
			return;
		}
		else if (objValue instanceof BasicDBList)
		{
			// This branch must stay ahead of the DBObject one, since a BasicDBList is itself a
			// DBObject. Each element is cast to DBObject, so a list of plain values such as [1,2]
			// throws ClassCastException; a list of two sub-documents becomes a CDO array of length
			// 2 under code 112.
			BasicDBList list = (BasicDBList) objValue;
			int nSize = list.size();
			CDO[] cdos = new CDO[nSize];
			for (int i = 0; i < nSize; i++)
			{
				DBObject dbo = (DBObject) list.get(i);
				CDO cdoValue = new CDO();
				MongoDB.jsonToCDO(dbo, cdoValue);
				cdos[i] = cdoValue;
			}
			cdo.setObjectExt(strFieldId, new ObjectExt(112, cdos));
		}
		else if (objValue instanceof DBObject)
		{
			// A single sub-document becomes a nested CDO under code 12, converted recursively
			// through jsonToCDO.
			CDO cdoValue = new CDO();
			MongoDB.jsonToCDO((DBObject) objValue, cdoValue);
			cdo.setObjectExt(strFieldId, new ObjectExt(12, cdoValue));
		}
		else if (objValue instanceof boolean[])
		{
			cdo.setObjectExt(strFieldId, new ObjectExt(101, objValue));
		}
		else if (objValue instanceof byte[])
		{
			cdo.setObjectExt(strFieldId, new ObjectExt(102, objValue));
		}
		else if (objValue instanceof short[])
		{
			cdo.setObjectExt(strFieldId, new ObjectExt(103, objValue));
		}
		else if (objValue instanceof int[])
		{
			cdo.setObjectExt(strFieldId, new ObjectExt(104, objValue));
		}
		else if (objValue instanceof long[])
		{
			cdo.setObjectExt(strFieldId, new ObjectExt(105, objValue));
		}
		else if (objValue instanceof float[])
		{
			cdo.setObjectExt(strFieldId, new ObjectExt(106, objValue));
		}
		else if (objValue instanceof double[])
		{
			cdo.setObjectExt(strFieldId, new ObjectExt(107, objValue));
		}
		else if (objValue instanceof String[])
		{
			cdo.setObjectExt(strFieldId, new ObjectExt(108, objValue));
		}
		else if (objValue instanceof DBObject[])
		{
			// A Java array of documents is stored exactly as a BasicDBList would be: a CDO array
			// under code 112.
			DBObject[] dbos = (DBObject[]) objValue;
			CDO[] cdos = new CDO[dbos.length];
			for (int i = 0; i < dbos.length; i++)
			{
				DBObject dbo = dbos[i];
				CDO cdoValue = new CDO();
				MongoDB.jsonToCDO(dbo, cdoValue);
				cdos[i] = cdoValue;
			}
			cdo.setObjectExt(strFieldId, new ObjectExt(112, cdos));
		}
		else
		{
			// Any type not handled above stops the conversion with an unchecked exception; fields
			// already copied stay in the CDO.
			throw new RuntimeException("Unsupported data type: " + objValue.getClass().getName());
		}
	}

	/**
	 * 将JSONObject转换成CDO
	 * 
	 * @param json
	 *            JSONObject对象
	 * @param cdo
	 *            CDO对象
	 */
	public static void jsonToCDO(DBObject json, CDO cdo)
	{
		// Every key of the document is converted through addObjectToCDO, which recurses back here
		// for nested documents, so a document tree of any depth becomes a tree of CDOs.
		Set<String> setFieldId = json.keySet();
		for (String strFieldId : setFieldId)
		{
			Object objValue = json.get(strFieldId);
			addObjectToCDO(strFieldId, objValue, cdo);
		}
	}

	/**
	 * 将JSONObject转换成CDO
	 * 
	 * @param json
	 *            JSONObject对象
	 * @return CDO对象
	 */
	public static CDO bsonToCDO(BSONObject json)
	{
		// Same conversion as jsonToCDO, but into a new CDO and from any BSONObject.
		CDO cdo = new CDO();
		Set<String> setFieldId = json.keySet();
		for (String strFieldId : setFieldId)
		{
			Object objValue = json.get(strFieldId);
			addObjectToCDO(strFieldId, objValue, cdo);
		}
		return cdo;
	}

	/**
	 * 将CDO转换成BSON
	 * 
	 * @param cdo
	 *            CDO对象
	 * @param bson
	 *            BSONObject对象
	 */
	public static void cdoToBSON(CDO cdo, DBObject bson)
	{
		// The two arrays are read in parallel: the i-th value belongs to the i-th field id.
		String[] strsFieldIds = cdo.getFieldIds();
		ObjectExt[] objExts = cdo.getFieldValues();
		for (int i = 0; i < strsFieldIds.length; i++)
		{
			String strFieldId = strsFieldIds[i];
			ObjectExt objExt = objExts[i];
			switch (objExt.getType())
			{
				// Code 12 is what addObjectToCDO gives a nested CDO; it is rebuilt as a
				// BasicDBObject recursively.
				case 12:
				{
					DBObject bsonSub = new BasicDBObject();
					cdoToBSON((CDO) objExt.getValue(), bsonSub);
					bson.put(strFieldId, bsonSub);
				}
					break;
				// Code 112 is the CDO array code; it is written as a Java array of BasicDBObject,
				// each element converted recursively.
				case 112:
				{
					CDO[] cdos = (CDO[]) objExt.getValue();
					DBObject[] bsonsSubs = new BasicDBObject[cdos.length];
					for (int j = 0; j < cdos.length; j++)
					{
						bsonsSubs[j] = new BasicDBObject();
						cdoToBSON(cdos[j], bsonsSubs[j]);
					}
					bson.put(strFieldId, bsonsSubs);
				}
					break;
				default:
				{
					// All other codes hand the raw value to the driver unchanged.
					bson.put(strFieldId, objExt.getValue());
				}
					break;
			}
		}
	}

	/**
	 * 将CDO转换成BSON
	 * 
	 * @param cdo
	 *            CDO对象
	 * @return BSONObject
	 */
	public static DBObject cdoToBSON(CDO cdo)
	{
		DBObject bson = new BasicDBObject();
		cdoToBSON(cdo, bson);
		return bson;
	}

	// ///////////////////////////////////////////////////////////////////////
	// "打开数据库模块"
	// ///////////////////////////////////////////////////////////////////////
	/**
	 * 连接数据库
	 * 
	 * @return Return对象, 0表示成功, 其它表示失败
	 */
	public synchronized Return open()
	{
		// A second call while connected returns OK without reconnecting; synchronized keeps two
		// threads from opening two connections at once.
		if (ds != null)
		{
			return Return.OK;
		}
		// strURI: mongo://<host>:<port>/<database>
		if (!strURI.startsWith("mongo://"))
		{
			return Return.valueOf(RETURN_SYSTEMERROR, "MongoDB invalid uri: " + strURI);
		}
		int nIndex1 = strURI.indexOf(':', 8);
		if (nIndex1 < 0)
		{
			return Return.valueOf(RETURN_SYSTEMERROR, "MongoDB invalid uri: " + strURI);
		}
		int nIndex2 = strURI.indexOf('/', nIndex1 + 1);
		if (nIndex2 < 0)
		{
			return Return.valueOf(RETURN_SYSTEMERROR, "MongoDB invalid uri: " + strURI);
		}
		String strServerName = strURI.substring(8, nIndex1).trim();
		// Host, port and database are trimmed, so spaces around them are accepted; a non-numeric
		// port is rejected just below.
		String strPort = strURI.substring(nIndex1 + 1, nIndex2).trim();
		int nPort = 0;
		try
		{
			nPort = Integer.parseInt(strPort);
		}
		catch (Exception e)
		{
			return Return.valueOf(RETURN_SYSTEMERROR, "MongoDB invalid uri: " + strURI);
		}
		// Everything after the first '/' that follows the port is taken as the database name.
		String strDBName = strURI.substring(nIndex2 + 1).trim();

		boolean auth = false;
		Return ret = Return.OK;
		try
		{
			ds = new Mongo(strServerName, nPort);
			db = ds.getDB(strDBName);
			
			// Authentication runs only when a user name is set; the constructor sets both
			// credentials to empty strings, so by default the connection is not authenticated.
			if (strUserName != null && strUserName.length() > 0)
			{
				auth = db.authenticate(strUserName, strPassword.toCharArray());
				if (!auth)
				{
					// ret is assigned before returning so the finally block sees a non-zero code
					// and closes the connection just opened.
					ret = Return.valueOf(RETURN_SYSTEMERROR, "MongoDB authenticate failed: " + strUserName);
					return ret;
				}
			}
		}
		catch (Exception e)
		{
			onException("Open MongoDB error: " + e.getMessage(), e);
			// The message alone goes into the Return; the exception itself is attached with
			// setThrowable for callers that need the cause.
			ret = Return.valueOf(RETURN_SYSTEMERROR, e.getMessage(), "System.Error");
			ret.setThrowable(e);
			return ret;
		}
		finally
		{
			// Runs on every exit: after a failed authentication or an exception the connection is
			// closed and both fields reset, so isOpened stays false and a later open can try
			// again.
			if (ret.getCode() != 0)
			{
				if (ds != null)
				{
					ds.close();
					db = null;
					ds = null;
				}
			}
		}
		return Return.OK;
	}

	/**
	 * 关闭数据库
	 */
	public synchronized void close()
	{
		// Calling close when not connected does nothing.
		if (ds != null)
		{
			ds.close();
			db = null;
			ds = null;
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// "BSON命令模块"
	// ///////////////////////////////////////////////////////////////////////
	/**
	 * 异常通知函数
	 * 
	 * @param strText
	 *            异常出错信息
	 * @param e
	 *            异常对象
	 */
	public void onException(String strText, Exception e)
	{
		// Public hook that a subclass can override to send errors elsewhere; callOnException, open
		// and executeTrans all report through it.
		log.error(strText, e);
	}

	/**
	 * 执行MongoDB命令通知函数
	 * 
	 * @param strCommand
	 *            MongoDB命令
	 */
	public void onCommand(String strCommand)
	{
		// Checked first so the command text is only logged when INFO is enabled; executeCommand
		// calls this before every parse.
		if (log.isInfoEnabled())
		{
			log.info(strCommand);
		}
	}

	/**
	 * MongoDB命令对象
	 */
	private class CommandItem
	{
		/**
		 * alParaList is null when the action was ended by '.', an empty list for "()", and the
		 * parsed arguments otherwise.
		 */
		String strAction;
		ArrayList<String> alParaList;
	}

	/**
	 * 解析命令参数列表
	 * 
	 * @param strParaList
	 *            命令参数列表
	 * @return 解析后参数列表
	 * @throws Exception
	 *             异常信息
	 */
	private ArrayList<String> parseParaList(String strParaList) throws Exception
	{
		// Splits an argument string on top-level commas; brackets, braces and parentheses are
		// copied whole, so commas inside them do not split. Example: "{a:1, b:2}, 5" gives ["{a:1,
		// b:2}", "5"].
		ArrayList<String> alParaList = new ArrayList<String>();
		int nState = 0;
		int nIndex = 0;
		int nLength = strParaList.length();
		StringBuilder strbPara = new StringBuilder();
		while (nIndex < nLength)
		{
			char ch = strParaList.charAt(nIndex);
			// nState, 0:空字符, 1:非空字符
			switch (ch)
			{
				case ' ':
				case '\t':
					// Blanks before an argument are skipped; once an argument has started they are
					// kept, and the trim when it is added removes any trailing ones.
					if (nState == 0)
					{
						nIndex++;
						continue;
					}
					// 一个数据元素中间的空格，一律采纳，不删除。
					strbPara.append(ch);
					break;
				case '{':
				case '[':
				case '(':
				{
					// The returned index is taken as the end of the group, and the group with both
					// its ends is appended; a negative result rejects the whole string.
					int nNextIndex = Utility.findMatchedChar(nIndex, strParaList, '\\');
					if (nNextIndex < 0)
					{
						throw new Exception("Invalid Parameter: " + strParaList);
					}
					strbPara.append(strParaList, nIndex, nNextIndex + 1);
					// nIndex is left on the closing character; the shared nIndex++ at the end of
					// the loop moves past it.
					nIndex = nNextIndex;
					if (nState == 0)
					{
						nState = 1;
					}
				}
					break;
				case ',':
					if (nState == 0)
					{
						// A comma with no argument before it, as in ",a" or "a,,b", rejects the
						// string.
						throw new Exception("Invalid Parameter: " + strParaList);
					}
					alParaList.add(strbPara.toString().trim());
					strbPara.setLength(0);
					nState = 0;
					break;
				default:
					strbPara.append(ch);
					if (nState == 0)
					{
						nState = 1;
					}
					break;
			}
			nIndex++;
		}
		// A trailing comma adds nothing, so "a," yields just ["a"].
		if (strbPara.length() > 0)
		{
			// 添加最后一个参数
			alParaList.add(strbPara.toString().trim());
		}
		return alParaList;
	}

	/**
	 * 解析执行命令
	 * 
	 * @param strCommand
	 *            命令字符串
	 * @return 命令对象列表
	 * @throws Exception
	 *             异常信息
	 */
	private ArrayList<CommandItem> parseCommand(String strCommand) throws Exception
	{
		// nState 0 means no action name has started since the last item was added; 1 means one is
		// in progress.
		int nState = 0;
		ArrayList<CommandItem> alCommandItem = new ArrayList<CommandItem>();
		int nIndex = 0;
		int nLength = strCommand.length();
		StringBuilder strbActionName = new StringBuilder();
		CommandItem ci = new CommandItem();
		while (nIndex < nLength)
		{
			char ch = strCommand.charAt(nIndex);
			switch (ch)
			{
				// Whitespace is ignored everywhere outside parentheses, even inside a name: "fi
				// nd" reads as "find".
				case ' ':
				case '\t':
				case '\r':
				case '\n':
				{
					// 忽略空字符，即:空格,tab等。
					nIndex++;
					continue; // 直接让nIndex++; 然后循环
				}
				case '.':
				{
					// A '.' is rejected only at the very start, before any item or name; a '.'
					// right after a call such as "find(...)" finds an empty name and is skipped.
					boolean bCondition = (alCommandItem.size() == 0 && (nState == 0 || strbActionName.length() == 0));
					if (bCondition)
					{
						throw new Exception("Invalid command: " + strCommand);
					}
					// A name ended by '.' becomes an item with no parameter list, as "db" and
					// "users" in "db.users.find()".
					if (strbActionName.length() > 0)
					{
						ci.strAction = strbActionName.toString();
						alCommandItem.add(ci);
						ci = new CommandItem();
						strbActionName.setLength(0);
						nState = 0;
					}
				}
					break;
				case '(':
				{
					// A '(' must follow a name, so "db.(x)" throws.
					if (nState == 0)
					{
						throw new Exception("Invalid command: " + strCommand);
					}
					int nNextIndex = Utility.findMatchedChar(nIndex, strCommand, '\\');
					if (nNextIndex < 0)
					{
						throw new Exception("Invalid command: " + strCommand);
					}
					ci.strAction = strbActionName.toString();
					// Only the text strictly between the parentheses is parsed; nested brackets
					// inside it are kept because the closing ')' comes from
					// Utility.findMatchedChar.
					String strParaList = strCommand.substring(nIndex + 1, nNextIndex);
					if (strParaList.length() > 0)
					{
						ArrayList<String> alParaList = parseParaList(strParaList);
						ci.alParaList = alParaList;
					}
					else
					{
						// "()" gives an empty list rather than null, which the size checks in
						// executeAction treat the same way.
						ci.alParaList = new ArrayList<String>();
					}
					nIndex = nNextIndex;
					alCommandItem.add(ci);
					ci = new CommandItem();
					strbActionName.setLength(0);
					nState = 0;
				}
					break;
				default:
				{
					// Names may hold only ASCII letters, digits and '_'; any other character
					// outside parentheses, such as '$' or '-', throws with its position.
					if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '_')
					{
						strbActionName.append(ch);
					}
					else
					{
						throw new Exception("Invalid command at position " + nIndex + " for char '" + ch + "'");
					}
					if (nState == 0)
					{
						nState = 1;
					}
				}
					break;
			}
			nIndex++;
		}
		if (ci.strAction != null && ci.strAction.length() > 0)
		{
			alCommandItem.add(ci);
		}
		return alCommandItem;
	}

	/**
	 * 执行MongoDB Action
	 * 
	 * @param objObject
	 *            执行对象
	 * @param strAction
	 *            MongoDB Action
	 * @param alParaList
	 *            Action参数列表
	 * @return 执行结果
	 * @throws Exception
	 *             异常信息
	 */
	@SuppressWarnings("deprecation")
	private Object executeAction(Object objObject, String strAction, ArrayList<String> alParaList) throws Exception
	{
		// Evaluation starts from a null target, where "db" is the only accepted action; each
		// result becomes the target of the next action, so the type of the previous result picks
		// the branch below.
		if (objObject == null)
		{
			if (strAction.equals("db"))
			{
				return this.db;
			}
			else
			{
				throw new Exception("Invalid Action: " + strAction);
			}
		}
		if (objObject instanceof DB)
		{
			// On a DB target the action name is read as a collection name and parameters are
			// ignored: "db.orders" yields the orders collection.
			return ((DB) objObject).getCollection(strAction);
		}
		else if (objObject instanceof DBCollection)
		{
			DBCollection coll = (DBCollection) objObject;
			if (strAction.equals("count"))
			{
				if (alParaList == null || alParaList.size() == 0)
				{
					// Collection count returns a long, which executeCommand stores as a Long
					// field.
					return coll.count();
				}
				else if (alParaList.size() == 1)
				{
					// Each parameter is parsed by the driver's JSON.parse and cast to DBObject, so
					// a parameter that parses to something else, such as a bare number, fails the
					// cast.
					DBObject obj = (DBObject) JSON.parse(alParaList.get(0));
					return coll.count(obj);
				}
				else
				{
					throw new Exception("Invalid action para size: " + strAction);
				}
			}
			else if (strAction.equals("find"))
			{
				if (alParaList == null || alParaList.size() == 0)
				{
					// find returns a DBCursor that later actions in the chain can narrow with
					// limit, skip or sort.
					return coll.find();
				}
				else if (alParaList.size() == 1)
				{
					DBObject obj = (DBObject) JSON.parse(alParaList.get(0));
					return coll.find(obj);
				}
				else if (alParaList.size() == 2)
				{
					DBObject obj0 = (DBObject) JSON.parse(alParaList.get(0));
					DBObject obj1 = (DBObject) JSON.parse(alParaList.get(1));
					return coll.find(obj0, obj1);
				}
				else
				{
					throw new Exception("Invalid action para size: " + strAction);
				}
			}
			else if (strAction.equals("findOne"))
			{
				// findOne takes up to three documents: query, field selection and sort order.
				if (alParaList == null || alParaList.size() == 0)
				{
					return coll.findOne();
				}
				else if (alParaList.size() == 1)
				{
					DBObject obj = (DBObject) JSON.parse(alParaList.get(0));
					return coll.findOne(obj);
				}
				else if (alParaList.size() == 2)
				{
					DBObject obj0 = (DBObject) JSON.parse(alParaList.get(0));
					DBObject obj1 = (DBObject) JSON.parse(alParaList.get(1));
					return coll.findOne(obj0, obj1);
				}
				else if (alParaList.size() == 3)
				{
					DBObject obj0 = (DBObject) JSON.parse(alParaList.get(0));
					DBObject obj1 = (DBObject) JSON.parse(alParaList.get(1));
					DBObject obj2 = (DBObject) JSON.parse(alParaList.get(2));
					return coll.findOne(obj0, obj1, obj2);
				}
				else
				{
					throw new Exception("Invalid action para size: " + strAction);
				}
			}
			else if (strAction.equals("findAndModify"))
			{
				// findAndModify takes exactly one document that carries query, fields, sort and
				// update, plus optional new, remove and upsert flags.
				if (alParaList.size() == 1)
				{
					DBObject obj = (DBObject) JSON.parse(alParaList.get(0));
					DBObject query = (DBObject) obj.get("query");
					DBObject fields = (DBObject) obj.get("fields");
					DBObject sort = (DBObject) obj.get("sort");
					DBObject update = (DBObject) obj.get("update");
					boolean returnNew = false;
					try
					{
						// A missing flag makes the unboxing of null throw, and the catch leaves
						// the default false; a flag that is not a Boolean is treated the same way.
						returnNew = (Boolean) obj.get("new");
					}
					catch (Exception e)
					{
						// ignore
					}
					boolean remove = false;
					try
					{
						remove = (Boolean) obj.get("remove");
					}
					catch (Exception e)
					{
						// ignore
					}
					boolean upsert = false;
					try
					{
						upsert = (Boolean) obj.get("upsert");
					}
					catch (Exception e)
					{
						// ignore
					}
					return coll.findAndModify(query, fields, sort, remove, update, returnNew, upsert);
				}
				else
				{
					throw new Exception("Invalid action para size: " + strAction);
				}
			}
			else if (strAction.equals("group"))
			{
				// One argument is a complete group command document; four are key, condition,
				// initial value and reduce function.
				if (alParaList == null || alParaList.size() == 0)
				{
					throw new Exception("Invalid action para size: " + strAction);
				}
				else if (alParaList.size() == 1)
				{
					DBObject obj = (DBObject) JSON.parse(alParaList.get(0));
					return coll.group(obj);
				}
				else if (alParaList.size() == 4)
				{
					DBObject obj0 = (DBObject) JSON.parse(alParaList.get(0));
					DBObject obj1 = (DBObject) JSON.parse(alParaList.get(1));
					DBObject obj2 = (DBObject) JSON.parse(alParaList.get(2));
					// The reduce function is passed as raw text, not parsed as JSON.
					String obj3 = alParaList.get(3);
					return coll.group(obj0, obj1, obj2, obj3);
				}
				else
				{
					throw new Exception("Invalid action para size: " + strAction);
				}
			}
			else if (strAction.equals("insert"))
			{
				if (alParaList == null || alParaList.size() == 0)
				{
					throw new Exception("Invalid action para size: " + strAction);
				}
				else if (alParaList.size() == 1)
				{
					DBObject obj = (DBObject) JSON.parse(alParaList.get(0));
					// Every write in this method uses WriteConcern.SAFE, so the driver waits for
					// the server to acknowledge it.
					WriteResult result = coll.insert(obj, WriteConcern.SAFE);
					return result;
				}
				else
				{
					throw new Exception("Invalid action para size: " + strAction);
				}
			}
			else if (strAction.equals("remove"))
			{
				if (alParaList == null || alParaList.size() == 0)
				{
					throw new Exception("Invalid action para size: " + strAction);
				}
				else if (alParaList.size() == 1)
				{
					DBObject obj = (DBObject) JSON.parse(alParaList.get(0));
					// Removes every document that matches the query document.
					WriteResult result = coll.remove(obj, WriteConcern.SAFE);
					return result;
				}
				else
				{
					throw new Exception("Invalid action para size: " + strAction);
				}
			}
			else if (strAction.equals("update"))
			{
				if (alParaList == null || alParaList.size() == 0)
				{
					throw new Exception("Invalid action para size: " + strAction);
				}
				else if (alParaList.size() == 2)
				{
					DBObject obj0 = (DBObject) JSON.parse(alParaList.get(0));
					DBObject obj1 = (DBObject) JSON.parse(alParaList.get(1));
					// With two arguments the update runs with upsert off and multi on, so every
					// matching document is changed.
					WriteResult result = coll.update(obj0, obj1, false, true, WriteConcern.SAFE);
					return result;
				}
				else if (alParaList.size() == 4)
				{
					DBObject obj0 = (DBObject) JSON.parse(alParaList.get(0));
					DBObject obj1 = (DBObject) JSON.parse(alParaList.get(1));
					// The third and fourth arguments are the upsert and multi flags;
					// Boolean.parseBoolean gives true only for "true" in any case, so "1" counts
					// as false.
					boolean obj2 = Boolean.parseBoolean(alParaList.get(2));
					boolean obj3 = Boolean.parseBoolean(alParaList.get(3));
					WriteResult result = coll.update(obj0, obj1, obj2, obj3, WriteConcern.SAFE);
					return result;
				}
				else
				{
					throw new Exception("Invalid action para size: " + strAction);
				}
			}
			else if (strAction.equals("save"))
			{
				if (alParaList == null || alParaList.size() == 0)
				{
					throw new Exception("Invalid action para size: " + strAction);
				}
				else if (alParaList.size() == 1)
				{
					DBObject obj0 = (DBObject) JSON.parse(alParaList.get(0));
					// save inserts the document, or replaces the stored one with the same _id.
					WriteResult result = coll.save(obj0, WriteConcern.SAFE);
					return result;
				}
				else
				{
					throw new Exception("Invalid action para size: " + strAction);
				}
			}
			else
			{
				throw new Exception("Unsupported DBCollection action: " + strAction);
			}
		}
		else if (objObject instanceof DBCursor)
		{
			// Cursor actions return the cursor itself, so they chain, e.g.
			// find().skip(10).limit(5).
			if (strAction.equals("limit"))
			{
				if (alParaList == null || alParaList.size() == 0 || alParaList.size() > 1)
				{
					throw new Exception("Invalid action para size: " + strAction);
				}
				DBCursor cursor = (DBCursor) objObject;
				// A non-numeric limit or skip throws NumberFormatException.
				int nLimit = Integer.parseInt(alParaList.get(0));
				return cursor.limit(nLimit);
			}
			else if (strAction.equals("skip"))
			{
				if (alParaList == null || alParaList.size() == 0 || alParaList.size() > 1)
				{
					throw new Exception("Invalid action para size: " + strAction);
				}
				DBCursor cursor = (DBCursor) objObject;
				int nSkip = Integer.parseInt(alParaList.get(0));
				return cursor.skip(nSkip);
			}
			else if (strAction.equals("sort"))
			{
				if (alParaList == null || alParaList.size() == 0 || alParaList.size() > 1)
				{
					throw new Exception("Invalid action para size: " + strAction);
				}
				DBCursor cursor = (DBCursor) objObject;
				DBObject obj0 = (DBObject) JSON.parse(alParaList.get(0));
				return cursor.sort(obj0);
			}
			else if (strAction.equals("count"))
			{
				DBCursor cursor = (DBCursor) objObject;
				if (alParaList != null && alParaList.size() != 0)
				{
					throw new Exception("Invalid action para size: " + strAction);
				}
				// Cursor count returns an int, which executeCommand stores as an Integer field.
				return cursor.count();
			}
			else
			{
				throw new Exception("Unsupported DBCursor action: " + strAction);
			}
		}
		// Reached when the previous result is not a DB, collection or cursor, for example an
		// action chained after count.
		throw new Exception("Unknown Object: " + objObject.getClass().getName());
	}

	/**
	 * 预处理命令中的依赖变量
	 * 
	 * @param strCommand
	 *            命令文本
	 * @param cdoRequest
	 *            请求CDO对象
	 * @return 处理后的命令脚本
	 * @throws Exception
	 *             异常信息
	 */
	public String prepareCommand(String strCommand, CDO cdoRequest) throws Exception
	{
		// Fills #field# markers from cdoRequest. Example: "find({n:'#name#'})" with name "Bob"
		// becomes "find({n:'" plus the formatted value plus "'})"; "##" yields one literal '#'.
		char[] chsCommand = strCommand.toCharArray();
		StringBuilder strbPCommand = new StringBuilder();
		int nIndex = 0;
		int nLength = strCommand.length();
		while (nIndex < nLength)
		{
			int nStartIndex = strCommand.indexOf('#', nIndex);
			if (nStartIndex < 0)
			{
				// No '#' remains, so the rest is copied and the loop ends.
				strbPCommand.append(chsCommand, nIndex, nLength - nIndex);
				break;
			}
			int nEndIndex = strCommand.indexOf('#', nStartIndex + 1);
			if (nEndIndex < 0)
			{
				// A '#' without a partner rejects the whole command.
				throw new Exception("Invalid command: " + strCommand);
			}
			// 输出'#'之前的文本
			strbPCommand.append(chsCommand, nIndex, nStartIndex - nIndex);
			if (nEndIndex == nStartIndex + 1)
			{
				// "##"相当于输出一个'#'字符
				strbPCommand.append('#');
				nIndex = nEndIndex + 1;
				continue;
			}
			// 获得FieldId
			String strFieldId = strCommand.substring(nStartIndex + 1, nEndIndex);
			// 找到相应的值
			// 对值进行MongoDB文本格式化
			String strFieldValue = cdoRequest.getStringValue(strFieldId);
			// The field's text goes through Utility.FormatTextForMongoDB before it is inserted
			// into the command.
			strFieldValue = Utility.FormatTextForMongoDB(strFieldValue);
			// 将值附加到MongoQuery中
			strbPCommand.append(strFieldValue);
			nIndex = nEndIndex + 1;
		}
		return strbPCommand.toString();
	}

	/**
	 * 执行MongoDB命令
	 * 
	 * @param objObject
	 *            执行的对象
	 * @param strCommand
	 *            执行命令
	 * @return 执行结果
	 * @throws Exception
	 *             异常信息
	 */
	public Object executeCommand(Object objObject, String strCommand) throws Exception
	{
		onCommand("Executing MongoDB command: " + strCommand);
		// 解析成命令对象
		ArrayList<CommandItem> alCommandItem = parseCommand(strCommand);
		int nSize = alCommandItem.size();
		// The chain starts from the given object; the three-argument executeCommand passes null,
		// so its commands must begin with "db".
		Object objLastResult = objObject;
		for (int i = 0; i < nSize; i++)
		{
			CommandItem ci = alCommandItem.get(i);
			// Each action consumes the previous result; an exception in any step abandons the rest
			// of the chain.
			objLastResult = executeAction(objLastResult, ci.strAction, ci.alParaList);
		}
		return objLastResult;
	}

	/**
	 * 执行MongoDB命令并将结果写入CDO中
	 * 
	 * @param strCommand
	 *            命令字符串
	 * @param strOutputId
	 *            输出FieldId
	 * @param cdoRequest
	 *            请求消息
	 * @throws Exception
	 *             异常信息
	 */
	public void executeCommand(String strCommand, String strOutputId, CDO cdoRequest) throws Exception
	{
		// 先处理以"#"分割的命令
		strCommand = prepareCommand(strCommand, cdoRequest);
		Object objResult = this.executeCommand(null, strCommand);
		// A null result, such as findOne with no match, leaves cdoRequest unchanged.
		if (objResult == null)
		{
			return;
		}
		if (strOutputId == null || strOutputId.length() == 0)
		{
			return;
		}
		// 去掉"#"
		strOutputId = strOutputId.substring(1, strOutputId.length() - 1);
		// The Java type of the final result decides how it is stored: cursor count gives Integer,
		// collection count gives Long, findOne, findAndModify and group give a DBObject, find
		// gives a DBCursor and writes give a WriteResult.
		if (objResult instanceof Integer)
		{
			cdoRequest.setIntegerValue(strOutputId, (Integer) objResult);
		}
		else if (objResult instanceof Long)
		{
			cdoRequest.setLongValue(strOutputId, (Long) objResult);
		}
		else if (objResult instanceof DBObject)
		{
			CDO cdoOutput = bsonToCDO((DBObject) objResult);
			cdoRequest.setCDOValue(strOutputId, cdoOutput);
		}
		else if (objResult instanceof DBCursor)
		{
			DBCursor cursor = (DBCursor) objResult;
			
			// The cursor's length sizes the output array before its documents are converted one by
			// one into CDOs.
			int nLength = cursor.length();
			CDO[] cdosOutput = new CDO[nLength];
			int nIndex = 0;
			for (DBObject dbo : cursor)
			{
				cdosOutput[nIndex] = new CDO();
				MongoDB.jsonToCDO(dbo, cdosOutput[nIndex]);
				nIndex++;
			}
			cdoRequest.setCDOArrayValue(strOutputId, cdosOutput);
		}
		else if (objResult instanceof WriteResult)
		{
			WriteResult result = (WriteResult) objResult;
			// A non-null error text from the write becomes an exception; otherwise the number of
			// affected documents is stored.
			String strError = result.getError();
			if (strError != null)
			{
				throw new Exception(strError);
			}
			int nCount = result.getN();
			cdoRequest.setIntegerValue(strOutputId, nCount);
		}
		else
		{
			// Any other result type, such as a bare DB or collection from "db.coll", is rejected.
			throw new RuntimeException("Command return Unsupported data type: " + objResult.getClass().getName());
		}
	}

	/**
	 * 解析字符串表达式
	 * 
	 * @param strFieldIdText
	 *            字符串表达式
	 * @param strbOutput
	 *            字符串表达式对应的值
	 * @return true表示是字段ID, false表示是命令文本
	 */
	private boolean handleFieldIdText(String strFieldIdText, StringBuilder strbOutput)
	{
		// Tells a field reference from literal text and writes the unescaped text into strbOutput:
		// a single '#' is dropped and "##" becomes '#'. Examples: "#age#" gives "age" and true;
		// "42" gives "42" and false; "##x" gives "#x" and false; "a##b" gives "a#b" and false.
		// Null or empty text returns false and leaves strbOutput untouched.
		if (strFieldIdText == null || strFieldIdText.length() == 0)
		{
			return false;
		}
		strbOutput.setLength(0);
		char chFirst = strFieldIdText.charAt(0);
		int nLength = strFieldIdText.length();
		int nState = 0;
		int nFlag = 0;
		for (int nIndex = 0; nIndex < nLength; nIndex++)
		{
			char ch = strFieldIdText.charAt(nIndex);
			if (ch == '#')
			{
				if (nState == 0)
				{
					nState = 1;
				}
				else
				{
					strbOutput.append('#');
					nFlag = 1;
					nState = 0;
				}
			}
			else
			{
				strbOutput.append(ch);
				if (nState == 1)
				{
					nState = 0;
				}
			}
		}
		// Only text whose first character is '#' can be a field reference; the last character is
		// not checked, so "#age" also reads as field "age".
		if (chFirst != '#')
		{
			return false;
		}
		if (nFlag == 1)
		{
			// 如果包含转义的"##"字符, 则将之当成命令文本
			return false;
		}
		// Reached only for text that starts with '#' and has no "##", since an escaped '#' marks
		// literal text.
		return true;
	}

	/**
	 * 根据字符串表达式获得字节型数据
	 * 
	 * @param strFieldIdText
	 *            字符串表达式
	 * @param cdoRequest
	 *            请求CDO对象
	 * @return 字节型数据
	 */
	private byte getByteValue(String strFieldIdText, CDO cdoRequest)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			// Literal text is parsed directly; "300" throws NumberFormatException because it is
			// outside the byte range.
			return Byte.parseByte(strbFieldIdText.toString());
		}
		return cdoRequest.getByteValue(strbFieldIdText.toString());
	}

	/**
	 * 根据字符串表达式获得短整型数据
	 * 
	 * @param strFieldIdText
	 *            字符串表达式
	 * @param cdoRequest
	 *            请求CDO对象
	 * @return 短整型数据
	 */
	private short getShortValue(String strFieldIdText, CDO cdoRequest)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return Short.parseShort(strbFieldIdText.toString());
		}
		return cdoRequest.getShortValue(strbFieldIdText.toString());
	}

	/**
	 * 根据字符串表达式获得整型数据
	 * 
	 * @param strFieldIdText
	 *            字符串表达式
	 * @param cdoRequest
	 *            请求CDO对象
	 * @return 整型数据
	 */
	private int getIntegerValue(String strFieldIdText, CDO cdoRequest)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			// Literal text is parsed as an int; a field reference reads the int field from
			// cdoRequest.
			return Integer.parseInt(strbFieldIdText.toString());
		}
		return cdoRequest.getIntegerValue(strbFieldIdText.toString());
	}

	/**
	 * 根据字符串表达式获得浮点型数据
	 * 
	 * @param strFieldIdText
	 *            字符串表达式
	 * @param cdoRequest
	 *            请求CDO对象
	 * @return 浮点型数据
	 */
	private float getFloatValue(String strFieldIdText, CDO cdoRequest)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return Float.parseFloat(strbFieldIdText.toString());
		}
		return cdoRequest.getFloatValue(strbFieldIdText.toString());
	}

	/**
	 * 根据字符串表达式获得双精度浮点型数据
	 * 
	 * @param strFieldIdText
	 *            字符串表达式
	 * @param cdoRequest
	 *            请求CDO对象
	 * @return 双精度浮点型数据
	 */
	private double getDoubleValue(String strFieldIdText, CDO cdoRequest)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return Double.parseDouble(strbFieldIdText.toString());
		}
		return cdoRequest.getDoubleValue(strbFieldIdText.toString());
	}

	/**
	 * 根据字符串表达式获得布尔型数据
	 * 
	 * @param strFieldIdText
	 *            字符串表达式
	 * @param cdoRequest
	 *            请求CDO对象
	 * @return 布尔型数据
	 */
	private boolean getBooleanValue(String strFieldIdText, CDO cdoRequest)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			// Boolean.parseBoolean never throws: any literal other than "true" in any case yields
			// false.
			return Boolean.parseBoolean(strbFieldIdText.toString());
		}
		return cdoRequest.getBooleanValue(strbFieldIdText.toString());
	}

	/**
	 * 根据字符串表达式获得长整型数据
	 * 
	 * @param strFieldIdText
	 *            字符串表达式
	 * @param cdoRequest
	 *            请求CDO对象
	 * @return 长整型数据
	 */
	private long getLongValue(String strFieldIdText, CDO cdoRequest)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return Long.parseLong(strbFieldIdText.toString());
		}
		return cdoRequest.getLongValue(strbFieldIdText.toString());
	}

	/**
	 * 根据字符串表达式获得字符串型数据
	 * 
	 * @param strFieldIdText
	 *            字符串表达式
	 * @param cdoRequest
	 *            请求CDO对象
	 * @return 字符串型数据
	 */
	private String getStringValue(String strFieldIdText, CDO cdoRequest)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			// For string-like values the unescaped literal is returned as it stands.
			return strbFieldIdText.toString();
		}
		return cdoRequest.getStringValue(strbFieldIdText.toString());
	}

	/**
	 * 根据字符串表达式获得日期型(字符串)数据
	 * 
	 * @param strFieldIdText
	 *            字符串表达式
	 * @param cdoRequest
	 *            请求CDO对象
	 * @return 日期型(字符串)数据
	 */
	private String getDateValue(String strFieldIdText, CDO cdoRequest)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return strbFieldIdText.toString();
		}
		return cdoRequest.getDateValue(strbFieldIdText.toString());
	}

	/**
	 * 根据字符串表达式获得时间型(字符串)数据
	 * 
	 * @param strFieldIdText
	 *            字符串表达式
	 * @param cdoRequest
	 *            请求CDO对象
	 * @return 时间型(字符串)数据
	 */
	private String getTimeValue(String strFieldIdText, CDO cdoRequest)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return strbFieldIdText.toString();
		}
		return cdoRequest.getTimeValue(strbFieldIdText.toString());
	}

	/**
	 * 根据字符串表达式获得日期时间型(字符串)数据
	 * 
	 * @param strFieldIdText
	 *            字符串表达式
	 * @param cdoRequest
	 *            请求CDO对象
	 * @return 日期时间型(字符串)数据
	 */
	private String getDateTimeValue(String strFieldIdText, CDO cdoRequest)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (!bIsFieldId)
		{
			return strbFieldIdText.toString();
		}
		return cdoRequest.getDateTimeValue(strbFieldIdText.toString());
	}

	/**
	 * 处理IF命令
	 * 
	 * @param sqlIf
	 *            IF命令
	 * @param cdoRequest
	 *            请求CDO
	 * @param strbSQL
	 *            输出SQL字符串
	 * @return 返回值, 0表示继续执行，1表示退出循环，2表示结束转移
	 */
	private int handleCommandIf(CommandIf sqlIf, CDO cdoRequest, StringBuilder strbSQL)
	{
		// When the condition fails and there is no ELSE block, nothing is added and rendering
		// continues with 0.
		boolean bCondition = checkCondition(sqlIf.getValue1(), sqlIf.getOperator().toString(), sqlIf.getValue2(), sqlIf
			.getType().getType(), sqlIf.getType().toString(), cdoRequest);
		if (bCondition)
		{
			// 处理THEN块
			CommandThen commandThen = sqlIf.getCommandThen();
			return handleCommandBlock(commandThen, cdoRequest, strbSQL);
		}
		else
		{
			// 处理ELSE块
			CommandElse commandElse = sqlIf.getCommandElse();
			if (commandElse == null)
			{
				// 继续处理
				return 0;
			}
			return handleCommandBlock(commandElse, cdoRequest, strbSQL);
		}
	}

	/**
	 * 处理FOR命令
	 * 
	 * @param commandFor
	 *            FOR命令
	 * @param cdoRequest
	 *            请求CDO
	 * @param strbSQL
	 *            输出参数
	 * @return 返回值, 0表示继续执行，1表示退出循环，2表示结束转移
	 */
	private int handleCommandFor(CommandFor commandFor, CDO cdoRequest, StringBuilder strbSQL)
	{
		// Bounds may be literals or #field# references. The body runs nCount times from
		// nFromIndex: from 2 with count 3 sets the index field to 2, 3 and 4; a count of zero or
		// less runs nothing.
		int nFromIndex = getIntegerValue(commandFor.getFromIndex(), cdoRequest);
		int nCount = getIntegerValue(commandFor.getCount(), cdoRequest);
		String strIndexId = commandFor.getIndexId();
		// The index id is written as #name#; the field keeps its last value in cdoRequest after
		// the loop.
		strIndexId = strIndexId.substring(1, strIndexId.length() - 1);
		for (int i = nFromIndex; i < nFromIndex + nCount; i++)
		{
			cdoRequest.setIntegerValue(strIndexId, i);
			int nResult = handleCommandBlock(commandFor, cdoRequest, strbSQL);
			if (nResult == 0)
			{
				continue;
			}
			else if (nResult == 1)
			{
				// A BREAK (1) ends only this loop, which then reports 0; an end-of-transaction (2)
				// is passed outward.
				break;
			}
			else
			{
				return nResult;
			}
		}
		return 0;
	}

	/**
	 * 处理命令块
	 * 
	 * @param block
	 *            命令块
	 * @param cdoRequest
	 *            请求CDO
	 * @param strbCommand
	 *            输出命令
	 * @return 返回值, 0表示继续执行，1表示退出循环，2表示结束转移
	 */
	private int handleCommandBlock(CommandBlockType block, CDO cdoRequest, StringBuilder strbCommand)
	{
		// Renders a command block into strbCommand in item order: literal text as written, field
		// values formatted, IF and FOR items recursively.
		int nItemCount = block.getCommandBlockTypeItemCount();
		for (int i = 0; i < nItemCount; i++)
		{
			CommandBlockTypeItem item = block.getCommandBlockTypeItem(i);
			if (item.getOutputText() != null)
			{
				strbCommand.append(item.getOutputText());
			}
			else if (item.getOutputField() != null)
			{
				String strOutputFieldId = item.getOutputField();
				strOutputFieldId = strOutputFieldId.substring(1, strOutputFieldId.length() - 1);
				// Any '#' in the value is doubled, so prepareCommand later turns it back into one
				// '#' instead of reading it as a field marker: a value "a#b" is emitted as "a##b"
				// and runs as "a#b".
				strbCommand.append(Utility.FormatTextForMongoDB(cdoRequest.getStringValue(strOutputFieldId)).replace("#", "##"));
			}
			else if (item.getCommandIf() != null)
			{
				int nResult = handleCommandIf(item.getCommandIf(), cdoRequest, strbCommand);
				if (nResult != 0)
				{
					return nResult;
				}
			}
			else if (item.getCommandFor() != null)
			{
				int nResult = handleCommandFor(item.getCommandFor(), cdoRequest, strbCommand);
				if (nResult != 0)
				{
					return nResult;
				}
			}
		}
		return 0;
	}

	/**
	 * 设置VAR命令
	 * 
	 * @param sv
	 *            SETVAR项目
	 * @param cdoRequest
	 *            请求CDO
	 */
	private void setVar(SetVar sv, CDO cdoRequest)
	{
		// Stores a literal constant under the var id stripped of its surrounding '#'. This switch
		// reads the type codes as 0 byte, 1 short, 2 int, 3 long, 4 float, 5 double, 6 string, 7
		// date, 8 time, 9 date-time.
		String strVarId = sv.getVarId();
		// 去除#
		String strFieldId = strVarId.substring(1, strVarId.length() - 1);
		switch (sv.getType().getType())
		{
			case 0:
				cdoRequest.setByteValue(strFieldId, Byte.parseByte(sv.getValue()));
				break;
			case 1:
				cdoRequest.setShortValue(strFieldId, Short.parseShort(sv.getValue()));
				break;
			case 2:
				cdoRequest.setIntegerValue(strFieldId, Integer.parseInt(sv.getValue()));
				break;
			case 3:
				cdoRequest.setLongValue(strFieldId, Long.parseLong(sv.getValue()));
				break;
			case 4:
				cdoRequest.setFloatValue(strFieldId, Float.parseFloat(sv.getValue()));
				break;
			case 5:
				cdoRequest.setDoubleValue(strFieldId, Double.parseDouble(sv.getValue()));
				break;
			case 6:
				cdoRequest.setStringValue(strFieldId, sv.getValue());
				break;
			case 7:
				cdoRequest.setDateValue(strFieldId, sv.getValue());
				break;
			case 8:
				cdoRequest.setTimeValue(strFieldId, sv.getValue());
				break;
			case 9:
				cdoRequest.setDateTimeValue(strFieldId, sv.getValue());
				break;
			default:
				// Any other code throws before anything is stored.
				throw new RuntimeException("Invalid type " + sv.getType().toString());
		}
	}

	/**
	 * 检查IF条件
	 * 
	 * @param strValue1
	 *            strValue1表达式
	 * @param strOperator
	 *            操作数
	 * @param strValue2
	 *            strValue2表达式
	 * @param nType
	 *            数据类型
	 * @param strType
	 *            数据类型
	 * @param cdoRequest
	 *            请求CDO
	 * @return 条件是否成立
	 */
	private boolean checkCondition(String strValue1, String strOperator, String strValue2, int nType, String strType,
			CDO cdoRequest)
	{
		// IS and ISNOT test whether a field exists: exactly one side must be a #field# reference,
		// the other literal text whose value is not used. IS is true when the field is absent,
		// ISNOT when it is present; two references or two literals throw.
		if (strOperator.equalsIgnoreCase("IS"))
		{
			StringBuilder strbText1 = new StringBuilder();
			StringBuilder strbText2 = new StringBuilder();
			boolean bIsFieldId1 = handleFieldIdText(strValue1, strbText1);
			boolean bIsFieldId2 = handleFieldIdText(strValue2, strbText2);
			if (bIsFieldId1 && !bIsFieldId2)
			{
				if (cdoRequest.exists(strbText1.toString()))
				{
					return false;
				}
				return true;
			}
			else if (bIsFieldId2 && !bIsFieldId1)
			{
				if (cdoRequest.exists(strbText2.toString()))
				{
					return false;
				}
				return true;
			}
			else
			{
				throw new RuntimeException("Invalid IF condition");
			}
		}
		else if (strOperator.equalsIgnoreCase("ISNOT"))
		{
			StringBuilder strbText1 = new StringBuilder();
			StringBuilder strbText2 = new StringBuilder();
			boolean bIsFieldId1 = handleFieldIdText(strValue1, strbText1);
			boolean bIsFieldId2 = handleFieldIdText(strValue2, strbText2);
			if (bIsFieldId1 && !bIsFieldId2)
			{
				if (cdoRequest.exists(strbText1.toString()))
				{
					return true;
				}
				return false;
			}
			else if (bIsFieldId2 && !bIsFieldId1)
			{
				if (cdoRequest.exists(strbText2.toString()))
				{
					return true;
				}
				return false;
			}
			else
			{
				throw new RuntimeException("Invalid IF condition");
			}
		}
		else if (strOperator.equalsIgnoreCase("="))
		{
			// Type codes here: 0 boolean, 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7
			// string, 8 date, 9 time, 10 date-time; each side is a literal or a #field# reference
			// read with the matching getter.
			switch (nType)
			{
				case 0:
					boolean value1 = getBooleanValue(strValue1, cdoRequest);
					boolean value2 = getBooleanValue(strValue2, cdoRequest);
					if (value1 == value2)
					{
						return true;
					}
					return false;
				case 1:
					byte value3 = getByteValue(strValue1, cdoRequest);
					byte value4 = getByteValue(strValue2, cdoRequest);
					if (value3 == value4)
					{
						return true;
					}
					return false;
				case 2:
					short value5 = getShortValue(strValue1, cdoRequest);
					short value6 = getShortValue(strValue2, cdoRequest);
					if (value5 == value6)
					{
						return true;
					}
					return false;
				case 3:
					int value7 = getIntegerValue(strValue1, cdoRequest);
					int value8 = getIntegerValue(strValue2, cdoRequest);
					if (value7 == value8)
					{
						return true;
					}
					return false;
				case 4:
					long value9 = getLongValue(strValue1, cdoRequest);
					long value10 = getLongValue(strValue2, cdoRequest);
					if (value9 == value10)
					{
						return true;
					}
					return false;
				case 5:
					float value11 = getFloatValue(strValue1, cdoRequest);
					float value12 = getFloatValue(strValue2, cdoRequest);
					if (value11 == value12)
					{
						return true;
					}
					return false;
				case 6:
					double value13 = getDoubleValue(strValue1, cdoRequest);
					double value14 = getDoubleValue(strValue2, cdoRequest);
					if (value13 == value14)
					{
						return true;
					}
					return false;
				case 7:
					String value15 = getStringValue(strValue1, cdoRequest);
					String value16 = getStringValue(strValue2, cdoRequest);
					// Strings, dates and times are compared as text, so "1:00" and "01:00" are not
					// equal.
					return value15.equals(value16);
				case 8:
					String value17 = getDateValue(strValue1, cdoRequest);
					String value18 = getDateValue(strValue2, cdoRequest);
					return value17.equals(value18);
				case 9:
					String value19 = getTimeValue(strValue1, cdoRequest);
					String value20 = getTimeValue(strValue2, cdoRequest);
					return value19.equals(value20);
				case 10:
					String value21 = getDateTimeValue(strValue1, cdoRequest);
					String value22 = getDateTimeValue(strValue2, cdoRequest);
					return value21.equals(value22);
				default:
					throw new RuntimeException("Invalid type" + strType);
			}
		}
		else if (strOperator.equalsIgnoreCase("!="))
		{
			switch (nType)
			{
				case 0:
					boolean value1 = getBooleanValue(strValue1, cdoRequest);
					boolean value2 = getBooleanValue(strValue2, cdoRequest);
					// Exclusive or is true exactly when the two booleans differ.
					return value1 ^ value2;
				case 1:
					byte value3 = getByteValue(strValue1, cdoRequest);
					byte value4 = getByteValue(strValue2, cdoRequest);
					if (value3 != value4)
					{
						return true;
					}
					return false;
				case 2:
					short value5 = getShortValue(strValue1, cdoRequest);
					short value6 = getShortValue(strValue2, cdoRequest);
					if (value5 != value6)
					{
						return true;
					}
					return false;
				case 3:
					int value7 = getIntegerValue(strValue1, cdoRequest);
					int value8 = getIntegerValue(strValue2, cdoRequest);
					if (value7 != value8)
					{
						return true;
					}
					return false;
				case 4:
					long value9 = getLongValue(strValue1, cdoRequest);
					long value10 = getLongValue(strValue2, cdoRequest);
					if (value9 != value10)
					{
						return true;
					}
					return false;
				case 5:
					float value11 = getFloatValue(strValue1, cdoRequest);
					float value12 = getFloatValue(strValue2, cdoRequest);
					if (value11 != value12)
					{
						return true;
					}
					return false;
				case 6:
					double value13 = getDoubleValue(strValue1, cdoRequest);
					double value14 = getDoubleValue(strValue2, cdoRequest);
					if (value13 != value14)
					{
						return true;
					}
					return false;
				case 7:
					String value15 = getStringValue(strValue1, cdoRequest);
					String value16 = getStringValue(strValue2, cdoRequest);
					return !value15.equals(value16);
				case 8:
					String value17 = getDateValue(strValue1, cdoRequest);
					String value18 = getDateValue(strValue2, cdoRequest);
					return !value17.equals(value18);
				case 9:
					String value19 = getTimeValue(strValue1, cdoRequest);
					String value20 = getTimeValue(strValue2, cdoRequest);
					return !value19.equals(value20);
				case 10:
					String value21 = getDateTimeValue(strValue1, cdoRequest);
					String value22 = getDateTimeValue(strValue2, cdoRequest);
					return !value21.equals(value22);
				default:
					throw new RuntimeException("Invalid type " + strType);
			}
		}
		else if (strOperator.equalsIgnoreCase(">"))
		{
			// The ordering operators have no boolean case, so type 0 throws. Text types compare
			// with compareTo, character by character: "10:00" > "9:00" is false because '1' sorts
			// before '9'.
			switch (nType)
			{
				case 1:
					byte value3 = getByteValue(strValue1, cdoRequest);
					byte value4 = getByteValue(strValue2, cdoRequest);
					if (value3 > value4)
					{
						return true;
					}
					return false;
				case 2:
					short value5 = getShortValue(strValue1, cdoRequest);
					short value6 = getShortValue(strValue2, cdoRequest);
					if (value5 > value6)
					{
						return true;
					}
					return false;
				case 3:
					int value7 = getIntegerValue(strValue1, cdoRequest);
					int value8 = getIntegerValue(strValue2, cdoRequest);
					if (value7 > value8)
					{
						return true;
					}
					return false;
				case 4:
					long value9 = getLongValue(strValue1, cdoRequest);
					long value10 = getLongValue(strValue2, cdoRequest);
					if (value9 > value10)
					{
						return true;
					}
					return false;
				case 5:
					float value11 = getFloatValue(strValue1, cdoRequest);
					float value12 = getFloatValue(strValue2, cdoRequest);
					if (value11 > value12)
					{
						return true;
					}
					return false;
				case 6:
					double value13 = getDoubleValue(strValue1, cdoRequest);
					double value14 = getDoubleValue(strValue2, cdoRequest);
					if (value13 > value14)
					{
						return true;
					}
					return false;
				case 7:
					String value15 = getStringValue(strValue1, cdoRequest);
					String value16 = getStringValue(strValue2, cdoRequest);
					if (value15.compareTo(value16) > 0)
					{
						return true;
					}
					return false;
				case 8:
					String value17 = getDateValue(strValue1, cdoRequest);
					String value18 = getDateValue(strValue2, cdoRequest);
					if (value17.compareTo(value18) > 0)
					{
						return true;
					}
					return false;
				case 9:
					String value19 = getTimeValue(strValue1, cdoRequest);
					String value20 = getTimeValue(strValue2, cdoRequest);
					if (value19.compareTo(value20) > 0)
					{
						return true;
					}
					return false;
				case 10:
					String value21 = getDateTimeValue(strValue1, cdoRequest);
					String value22 = getDateTimeValue(strValue2, cdoRequest);
					if (value21.compareTo(value22) > 0)
					{
						return true;
					}
					return false;
				default:
					throw new RuntimeException("Invalid type " + strType);
			}
		}
		else if (strOperator.equalsIgnoreCase("<"))
		{
			// Same type table as '>', with the comparison reversed.
			switch (nType)
			{
				case 1:
					byte value1 = getByteValue(strValue1, cdoRequest);
					byte value2 = getByteValue(strValue2, cdoRequest);
					if (value1 < value2)
					{
						return true;
					}
					return false;
				case 2:
					short value3 = getShortValue(strValue1, cdoRequest);
					short value4 = getShortValue(strValue2, cdoRequest);
					if (value3 < value4)
					{
						return true;
					}
					return false;
				case 3:
					int value5 = getIntegerValue(strValue1, cdoRequest);
					int value6 = getIntegerValue(strValue2, cdoRequest);
					if (value5 < value6)
					{
						return true;
					}
					return false;
				case 4:
					long value7 = getLongValue(strValue1, cdoRequest);
					long value8 = getLongValue(strValue2, cdoRequest);
					if (value7 < value8)
					{
						return true;
					}
					return false;
				case 5:
					float value9 = getFloatValue(strValue1, cdoRequest);
					float value10 = getFloatValue(strValue2, cdoRequest);
					if (value9 < value10)
					{
						return true;
					}
					return false;
				case 6:
					double value11 = getDoubleValue(strValue1, cdoRequest);
					double value12 = getDoubleValue(strValue2, cdoRequest);
					if (value11 < value12)
					{
						return true;
					}
					return false;
				case 7:
					String value13 = getStringValue(strValue1, cdoRequest);
					String value14 = getStringValue(strValue2, cdoRequest);
					if (value13.compareTo(value14) < 0)
					{
						return true;
					}
					return false;
				case 8:
					String value15 = getDateValue(strValue1, cdoRequest);
					String value16 = getDateValue(strValue2, cdoRequest);
					if (value15.compareTo(value16) < 0)
					{
						return true;
					}
					return false;
				case 9:
					String value17 = getTimeValue(strValue1, cdoRequest);
					String value18 = getTimeValue(strValue2, cdoRequest);
					if (value17.compareTo(value18) < 0)
					{
						return true;
					}
					return false;
				case 10:
					String value19 = getDateTimeValue(strValue1, cdoRequest);
					String value20 = getDateTimeValue(strValue2, cdoRequest);
					if (value19.compareTo(value20) < 0)
					{
						return true;
					}
					return false;
				default:
					throw new RuntimeException("Invalid type " + strType);
			}
		}
		else if (strOperator.equalsIgnoreCase(">="))
		{
			// Same as '>' but also true when the two values are equal.
			switch (nType)
			{
				case 1:
					byte value3 = getByteValue(strValue1, cdoRequest);
					byte value4 = getByteValue(strValue2, cdoRequest);
					if (value3 >= value4)
					{
						return true;
					}
					return false;
				case 2:
					short value5 = getShortValue(strValue1, cdoRequest);
					short value6 = getShortValue(strValue2, cdoRequest);
					if (value5 >= value6)
					{
						return true;
					}
					return false;
				case 3:
					int value7 = getIntegerValue(strValue1, cdoRequest);
					int value8 = getIntegerValue(strValue2, cdoRequest);
					if (value7 >= value8)
					{
						return true;
					}
					return false;
				case 4:
					long value9 = getLongValue(strValue1, cdoRequest);
					long value10 = getLongValue(strValue2, cdoRequest);
					if (value9 >= value10)
					{
						return true;
					}
					return false;
				case 5:
					float value11 = getFloatValue(strValue1, cdoRequest);
					float value12 = getFloatValue(strValue2, cdoRequest);
					if (value11 >= value12)
					{
						return true;
					}
					return false;
				case 6:
					double value13 = getDoubleValue(strValue1, cdoRequest);
					double value14 = getDoubleValue(strValue2, cdoRequest);
					if (value13 >= value14)
					{
						return true;
					}
					return false;
				case 7:
					String value15 = getStringValue(strValue1, cdoRequest);
					String value16 = getStringValue(strValue2, cdoRequest);
					if (value15.compareTo(value16) >= 0)
					{
						return true;
					}
					return false;
				case 8:
					String value17 = getDateValue(strValue1, cdoRequest);
					String value18 = getDateValue(strValue2, cdoRequest);
					if (value17.compareTo(value18) >= 0)
					{
						return true;
					}
					return false;
				case 9:
					String value19 = getTimeValue(strValue1, cdoRequest);
					String value20 = getTimeValue(strValue2, cdoRequest);
					if (value19.compareTo(value20) >= 0)
					{
						return true;
					}
					return false;
				case 10:
					String value21 = getDateTimeValue(strValue1, cdoRequest);
					String value22 = getDateTimeValue(strValue2, cdoRequest);
					if (value21.compareTo(value22) >= 0)
					{
						return true;
					}
					return false;
				default:
					throw new RuntimeException("Invalid type " + strType);
			}
		}
		else if (strOperator.equalsIgnoreCase("<="))
		{
			switch (nType)
			{
				case 1:
					byte value3 = getByteValue(strValue1, cdoRequest);
					byte value4 = getByteValue(strValue2, cdoRequest);
					if (value3 <= value4)
					{
						return true;
					}
					return false;
				case 2:
					short value5 = getShortValue(strValue1, cdoRequest);
					short value6 = getShortValue(strValue2, cdoRequest);
					if (value5 <= value6)
					{
						return true;
					}
					return false;
				case 3:
					int value7 = getIntegerValue(strValue1, cdoRequest);
					int value8 = getIntegerValue(strValue2, cdoRequest);
					if (value7 <= value8)
					{
						return true;
					}
					return false;
				case 4:
					long value9 = getLongValue(strValue1, cdoRequest);
					long value10 = getLongValue(strValue2, cdoRequest);
					if (value9 <= value10)
					{
						return true;
					}
					return false;
				case 5:
					float value11 = getFloatValue(strValue1, cdoRequest);
					float value12 = getFloatValue(strValue2, cdoRequest);
					if (value11 <= value12)
					{
						return true;
					}
					return false;
				case 6:
					double value13 = getDoubleValue(strValue1, cdoRequest);
					double value14 = getDoubleValue(strValue2, cdoRequest);
					if (value13 <= value14)
					{
						return true;
					}
					return false;
				case 7:
					String value15 = getStringValue(strValue1, cdoRequest);
					String value16 = getStringValue(strValue2, cdoRequest);
					if (value15.compareTo(value16) <= 0)
					{
						return true;
					}
					return false;
				case 8:
					String value17 = getDateValue(strValue1, cdoRequest);
					String value18 = getDateValue(strValue2, cdoRequest);
					if (value17.compareTo(value18) <= 0)
					{
						return true;
					}
					return false;
				case 9:
					String value19 = getTimeValue(strValue1, cdoRequest);
					String value20 = getTimeValue(strValue2, cdoRequest);
					if (value19.compareTo(value20) <= 0)
					{
						return true;
					}
					return false;
				case 10:
					String value21 = getDateTimeValue(strValue1, cdoRequest);
					String value22 = getDateTimeValue(strValue2, cdoRequest);
					if (value21.compareTo(value22) <= 0)
					{
						return true;
					}
					return false;
				default:
					throw new RuntimeException("Invalid type " + strType);
			}
		}
		else if (strOperator.equalsIgnoreCase("MATCH"))
		{
			// MATCH applies the second value as a Java regular expression to the whole first
			// value: "abc" matches "a.c" but not "b". Only string type 7 is allowed.
			switch (nType)
			{
				case 7:
				{
					String value13 = getStringValue(strValue1, cdoRequest);
					String value14 = getStringValue(strValue2, cdoRequest);
					return value13.matches(value14);
				}
				default:
					throw new RuntimeException("Invalid type " + strType);
			}
		}
		else if (strOperator.equalsIgnoreCase("NOTMATCH"))
		{
			switch (nType)
			{
				case 7:
				{
					String value13 = getStringValue(strValue1, cdoRequest);
					String value14 = getStringValue(strValue2, cdoRequest);
					return !value13.matches(value14);
				}
				default:
					throw new RuntimeException("Invalid type " + strType);
			}
		}
		// Operator names are matched ignoring case; any operator not listed above throws.
		throw new RuntimeException("Invalid operator " + strOperator);
	}

	/**
	 * 处理IF项目
	 * 
	 * @param ifItem
	 *            IF项目
	 * @param cdoRequest
	 *            请求CDO对象
	 * @param cdoResponse
	 *            响应CDO对象
	 * @return 执行结果, 0表示继续执行, 1表示退出循环, 2表示结束转移
	 * @throws Exception
	 *             异常信息
	 */
	@SuppressWarnings("deprecation")
	private int handleIf(If ifItem, CDO cdoRequest, CDO cdoResponse, Return ret) throws MongoException, Exception
	{
		// Same decision as handleCommandIf, but the chosen block is executed rather than rendered,
		// and its 0/1/2 result is passed back unchanged.
		boolean bCondition = checkCondition(ifItem.getValue1(), ifItem.getOperator().toString(), ifItem.getValue2(),
				ifItem.getType().getType(), ifItem.getType().toString(), cdoRequest);
		if (bCondition)
		{
			// 处理THEN块
			Then thenItem = ifItem.getThen();
			return handleBlock(thenItem, cdoRequest, cdoResponse, ret);
		}
		else
		{
			// 处理ELSE块
			Else elseItem = ifItem.getElse();
			if (elseItem == null)
			{
				// 继续处理
				return 0;
			}
			return handleBlock(elseItem, cdoRequest, cdoResponse, ret);
		}
	}

	/**
	 * 处理FOR项目
	 * 
	 * @param forItem
	 *            FOR项目
	 * @param cdoRequest
	 *            请求CDO对象
	 * @param cdoResponse
	 *            响应CDO对象
	 * @return 处理结果， 0表示继续执行，1表示退出循环，2表示结束转移
	 * @throws Exception
	 *             异常信息
	 */
	@SuppressWarnings("deprecation")
	private int handleFor(For forItem, CDO cdoRequest, CDO cdoResponse, Return ret) throws MongoException, Exception
	{
		// Same loop as handleCommandFor: the index field in cdoRequest takes each value from
		// nFromIndex to nFromIndex + nCount - 1, and the body runs once per value.
		int nFromIndex = getIntegerValue(forItem.getFromIndex(), cdoRequest);
		int nCount = getIntegerValue(forItem.getCount(), cdoRequest);
		String strIndexId = forItem.getIndexId();
		strIndexId = strIndexId.substring(1, strIndexId.length() - 1);
		for (int i = nFromIndex; i < nFromIndex + nCount; i++)
		{
			cdoRequest.setIntegerValue(strIndexId, i);
			int nResult = handleBlock(forItem, cdoRequest, cdoResponse, ret);
			if (nResult == 0)
			{
				continue;
			}
			else if (nResult == 1)
			{
				break;
			}
			else
			{
				return nResult;
			}
		}
		return 0;
	}

	/**
	 * 获得调用子事物所用的CDO对象
	 * 
	 * @param htItem
	 *            HANDLETRANS项目
	 * @param cdoRequest
	 *            请求CDO对象
	 * @param cdoResponse
	 *            返回CDO对象
	 * @return 所用的CDO对象
	 */
	private CDO newRequest(HandleTrans htItem, CDO cdoRequest, CDO cdoResponse)
	{
		// The sub-request always carries strServiceName and strTransName from the HANDLETRANS
		// item, then one field per item.
		CDO cdoActionRequest = new CDO();
		// 处理ServiceName和TransName
		cdoActionRequest.setStringValue("strServiceName", htItem.getServiceName());
		cdoActionRequest.setStringValue("strTransName", htItem.getTransName());
		HandleTransItem[] ais = htItem.getHandleTransItem();
		for (int i = 0; i < ais.length; i++)
		{
			Field field = ais[i].getField();
			if (field != null)
			{
				// A Field item copies a typed value, looking first in cdoRequest and then in
				// cdoResponse; if the second lookup throws, the field is left out of the
				// sub-request.
				String strValueId = CDO.getFieldId(field.getValueId());
				ObjectExt objExt = null;
				try
				{
					objExt = cdoRequest.getObject(strValueId);
				}
				catch (Exception e)
				{
					// ignore
				}
				if (objExt == null)
				{
					try
					{
						objExt = cdoResponse.getObject(strValueId);
					}
					catch (Exception e)
					{
						continue;
					}
				}
				cdoActionRequest.setObjectExt(CDO.getFieldId(field.getId()), objExt);
			}
			else
			{
				Value value = ais[i].getValue();
				// A Value item is a literal converted by type code with the same table as
				// checkCondition, 0 boolean through 10 date-time; an unknown code adds nothing.
				switch (value.getType().getType())
				{
					case 0:
						cdoActionRequest.setBooleanValue(CDO.getFieldId(value.getId()), Boolean.parseBoolean(value
								.getValue()));
						break;
					case 1:
						cdoActionRequest.setByteValue(CDO.getFieldId(value.getId()), Byte.parseByte(value.getValue()));
						break;
					case 2:
						cdoActionRequest.setShortValue(CDO.getFieldId(value.getId()), Short.parseShort(value.getValue()));
						break;
					case 3:
						cdoActionRequest.setIntegerValue(CDO.getFieldId(value.getId()), Integer.parseInt(value
								.getValue()));
						break;
					case 4:
						cdoActionRequest.setLongValue(CDO.getFieldId(value.getId()), Long.parseLong(value.getValue()));
						break;
					case 5:
						cdoActionRequest
								.setFloatValue(CDO.getFieldId(value.getId()), Float.parseFloat(value.getValue()));
						break;
					case 6:
						cdoActionRequest.setDoubleValue(CDO.getFieldId(value.getId()), Double.parseDouble(value
								.getValue()));
						break;
					case 7:
						cdoActionRequest.setStringValue(CDO.getFieldId(value.getId()), value.getValue());
						break;
					case 8:
						cdoActionRequest.setDateValue(CDO.getFieldId(value.getId()), value.getValue());
						break;
					case 9:
						cdoActionRequest.setTimeValue(CDO.getFieldId(value.getId()), value.getValue());
						break;
					case 10:
						cdoActionRequest.setDateTimeValue(CDO.getFieldId(value.getId()), value.getValue());
						break;
					default:
						break;
				}
			}
		}
		return cdoActionRequest;
	}

	/**
	 * 去掉字段首尾的"#"字符串
	 * 
	 * @param strFieldIdText
	 *            带"#"字符的字段字符串
	 * @return 去掉"#"字符的字段字符串
	 */
	private String getFieldId(String strFieldIdText)
	{
		// "#a#" gives "a"; text without '#' at both ends, such as "#a", is returned unchanged. An
		// empty string throws StringIndexOutOfBoundsException.
		int nLength = strFieldIdText.length();
		if (strFieldIdText.charAt(0) == '#' && strFieldIdText.charAt(nLength - 1) == '#')
		{
			return strFieldIdText.substring(1, nLength - 1);
		}
		return strFieldIdText;
	}

	/**
	 * 处理HANDLETRANS项目
	 * 
	 * @param htItem
	 *            HANDLETRANS项目
	 * @param cdoRequest
	 *            请求CDO对象
	 * @param cdoResponse
	 *            响应CDO对象
	 * @throws Exception
	 * @throws MongoException
	 */
	@SuppressWarnings("deprecation")
	private void handleHandleTrans(HandleTrans htItem, CDO cdoRequest, CDO cdoResponse, Return ret)
			throws MongoException, Exception
	{
		// 调用子事务处理
		CDO cdoTransRequest = newRequest(htItem, cdoRequest, cdoResponse);
		CDO cdoTransResponse = new CDO();
		// The sub-transaction runs through the service bus and fills a fresh response CDO.
		Return retTrans = serviceBus.handleTrans(cdoTransRequest, cdoTransResponse);
		// Only a non-null Return stores results: the sub-response under the response id, and a CDO
		// with nCode, strText and strInfo under the return id, both in cdoRequest where later
		// items can read them.
		if (retTrans != null)
		{
			cdoRequest.setCDOValue(getFieldId(htItem.getResponseId()), cdoTransResponse);
			CDO cdoReturn = new CDO();
			cdoReturn.setIntegerValue("nCode", retTrans.getCode());
			cdoReturn.setStringValue("strText", retTrans.getText());
			cdoReturn.setStringValue("strInfo", retTrans.getInfo());
			// set returnid = cdoReturn
			cdoRequest.setCDOValue(getFieldId(htItem.getReturnId()), cdoReturn);
		}
	}

	/**
	 * 处理BLOCK项目
	 * 
	 * @param block
	 *            BLOCK项目
	 * @param cdoRequest
	 *            请求CDO对象
	 * @param cdoResponse
	 *            响应CDO对象
	 * @param ret
	 *            返回对象
	 * @return 执行结果, 0表示继续执行, 1表示退出循环, 2表示结束转移
	 * @throws MongoException
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	private int handleBlock(BlockType block, CDO cdoRequest, CDO cdoResponse, Return ret)
			throws MongoException, Exception
	{
		// Items run in order; a command is first rendered to text by handleCommandBlock, then
		// expanded and executed, and its result is written into cdoRequest under the command's
		// output id.
		int nItemCount = block.getBlockTypeItemCount();
		for (int i = 0; i < nItemCount; i++)
		{
			BlockTypeItem blockItem = block.getBlockTypeItem(i);
			if (blockItem.getCommand() != null)
			{
				Command command = blockItem.getCommand();
				StringBuilder strbCommand = new StringBuilder();
				handleCommandBlock(command, cdoRequest, strbCommand);
				String strCommand = strbCommand.toString();
				// 执行命令并写入返回结果
				executeCommand(strCommand, command.getOutputId(), cdoRequest);
			}
			else if (blockItem.getSetVar() != null)
			{
				SetVar sv = blockItem.getSetVar();
				setVar(sv, cdoRequest);
			}
			else if (blockItem.getIf() != null)
			{
				int nResult = handleIf(blockItem.getIf(), cdoRequest, cdoResponse, ret);
				if (nResult != 0)
				{
					return nResult;
				}
			}
			else if (blockItem.getFor() != null)
			{
				int nResult = handleFor(blockItem.getFor(), cdoRequest, cdoResponse, ret);
				if (nResult != 0)
				{
					return nResult;
				}
			}
			else if (blockItem.getReturn() != null)
			{
				// A RETURN fills cdoResponse and ret, then reports 2 so every enclosing block and
				// loop stops.
				com.soldenix.cdolib.database.mongodb.Return returnObject = blockItem.getReturn();
				handleReturn(returnObject, cdoRequest, cdoResponse, ret);
				// 结束事务，退出循环
				return 2;
			}
			else if (blockItem.getBreak() != null)
			{
				// A BREAK reports 1, which the nearest enclosing FOR turns into leaving that loop.
				return 1;
			}
			else if (blockItem.getHandleTrans() != null)
			{
				handleHandleTrans(blockItem.getHandleTrans(), cdoRequest, cdoResponse, ret);
			}
		}
		return 0;
	}

	/**
	 * 处理RETURN项目
	 * 
	 * @param returnObject
	 *            RETURN项目
	 * @param cdoRequest
	 *            请求CDO对象
	 * @param cdoResponse
	 *            响应CDO对象
	 * @param ret
	 *            返回对象
	 */
	private void handleReturn(com.soldenix.cdolib.database.mongodb.Return returnObject, CDO cdoRequest,
			CDO cdoResponse, Return ret)
	{
		// 输出CDO
		int nReturnItemCount = returnObject.getReturnItemCount();
		// Each return item copies a field from cdoRequest to cdoResponse, both ids written as
		// #name#; a field that getObject cannot read is skipped without error.
		for (int j = 0; j < nReturnItemCount; j++)
		{
			// 去掉"#"
			String strFieldId = returnObject.getReturnItem(j).getFieldId();
			String strValueId = returnObject.getReturnItem(j).getValueId();
			strFieldId = strFieldId.substring(1, strFieldId.length() - 1);
			strValueId = strValueId.substring(1, strValueId.length() - 1);
			ObjectExt object = null;
			try
			{
				object = cdoRequest.getObject(strValueId);
				cdoResponse.setObjectExt(strFieldId, object);
			}
			catch (Exception e)
			{
				// ignore
			}
		}
		// 获得返回值
		int nReturnCode = getIntegerValue(returnObject.getCode(), cdoRequest);
		String strReturnText = getStringValue(returnObject.getText(), cdoRequest);
		String strReturnInfo = getStringValue(returnObject.getInfo(), cdoRequest);
		// 设置返回值
		ret.setCode(nReturnCode);
		ret.setInfo(strReturnInfo);
		ret.setText(strReturnText);
	}

	/**
	 * 处理TRANS项目
	 * 
	 * @param trans
	 *            TRANS项目
	 * @param cdoRequest
	 *            请求CDO对象
	 * @param cdoResponse
	 *            响应CDO对象
	 * @return 返回对象
	 * @throws MongoException
	 * @throws Exception
	 */
	private Return handleTrans(CommandTrans trans, CDO cdoRequest, CDO cdoResponse) throws MongoException, Exception
	{
		// 执行事物，并返回结果，遇到任何异常均抛出
		Return ret = new Return();
		// The items of the first choice are repackaged into a BlockType so handleBlock can run
		// them; only command, IF, FOR, SETVAR and HANDLETRANS items are copied, any other kind is
		// skipped.
		BlockType block = new BlockType();
		int nTransItemCount = trans.getCommandTransChoice(0).getCommandTransChoiceItemCount();
		for (int i = 0; i < nTransItemCount; i++)
		{
			CommandTransChoiceItem transItem = trans.getCommandTransChoice(0).getCommandTransChoiceItem(i);
			// 构造Block对象
			BlockTypeItem blockItem = null;
			if (transItem.getCommand() != null)
			{
				blockItem = new BlockTypeItem();
				blockItem.setCommand(transItem.getCommand());
			}
			else if (transItem.getIf() != null)
			{
				blockItem = new BlockTypeItem();
				blockItem.setIf(transItem.getIf());
			}
			else if (transItem.getFor() != null)
			{
				blockItem = new BlockTypeItem();
				blockItem.setFor(transItem.getFor());
			}
			else if (transItem.getSetVar() != null)
			{
				blockItem = new BlockTypeItem();
				blockItem.setSetVar(transItem.getSetVar());
			}
			else if (transItem.getHandleTrans() != null)
			{
				blockItem = new BlockTypeItem();
				blockItem.setHandleTrans(transItem.getHandleTrans());
			}
			if (blockItem != null)
			{
				block.addBlockTypeItem(blockItem);
			}
		}
		int nResult = handleBlock(block, cdoRequest, cdoResponse, ret);
		// If no RETURN ran inside the block (result 0 or 1), the transaction's own RETURN supplies
		// the response and return values, so on normal completion handleReturn runs once.
		if (nResult != 2)
		{
			com.soldenix.cdolib.database.mongodb.Return returnObject = trans.getReturn();
			handleReturn(returnObject, cdoRequest, cdoResponse, ret);
		}
		return ret;
	}

	/**
	 * 执行同步事物
	 * 
	 * @param trans
	 *            TRANS项目
	 * @param cdoRequest
	 *            请求CDO对象
	 * @param cdoResponse
	 *            响应CDO对象
	 * @return 返回对象
	 */
	public Return executeTrans(CommandTrans trans, CDO cdoRequest, CDO cdoResponse)
	{
		// Every exception from handleTrans is logged with the service and transaction names and
		// the request, then turned into a Return built from the OnException section.
		Return ret = null;
		try
		{
			return handleTrans(trans, cdoRequest, cdoResponse);
		}
		catch (MongoException e)
		{
			String strServiceName = cdoRequest.getStringValue("strServiceName");
			String strTransName = cdoRequest.getStringValue("strTransName");
			callOnException("executeTrans Exception: " + strServiceName + '.' + strTransName, cdoRequest, e);
			// 处理MongoException异常
			ret = null;
			OnException onException = trans.getOnException();
			int nErrorCount = onException.getOnErrorCount();
			for (int i = 0; i < nErrorCount; i++)
			{
				OnError onError = onException.getOnError(i);
				// The first OnError entry whose code equals the MongoException's code supplies the
				// return.
				if (onError.getCode() == e.getCode())
				{
					// The return code may be a #field# reference, read from cdoRequest as the
					// failed steps left it; text and info are used as written, without field
					// lookup.
					int nReturnCode = getIntegerValue(onError.getReturn().getCode(), cdoRequest);
					ret = Return.valueOf(nReturnCode, onError.getReturn().getText(), onError.getReturn().getInfo());
					break;
				}
			}
			// With no matching entry the section's default return applies, as it does for other
			// exceptions below.
			if (ret == null)
			{
				// 使用异常默认值。
				int nReturnCode = getIntegerValue(onException.getReturn().getCode(), cdoRequest);
				ret = Return.valueOf(nReturnCode, onException.getReturn().getText(), onException.getReturn().getInfo());
			}
			return ret;
		}
		catch (Exception e)
		{
			String strServiceName = cdoRequest.getStringValue("strServiceName");
			String strTransName = cdoRequest.getStringValue("strTransName");
			callOnException("executeTrans Exception: " + strServiceName + '.' + strTransName, cdoRequest, e);
			OnException onException = trans.getOnException();
			// 使用异常默认值。
			int nReturnCode = getIntegerValue(onException.getReturn().getCode(), cdoRequest);
			ret = Return.valueOf(nReturnCode, onException.getReturn().getText(), onException.getReturn().getInfo());
			return ret;
		}
	}

	public MongoDB()
	{
		// Credentials start empty, so open skips authentication until a user name is set.
		ds = null;
		strUserName = "";
		strPassword = "";
	}
}
