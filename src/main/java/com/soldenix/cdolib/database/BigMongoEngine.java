/*
 * Runs configured MongoDB transactions against a set of named MongoDB instances, and routes any
 * command that carries a #TI:table,keyField# marker to a numbered table on a numbered instance.
 * open builds the map of instances from DB settings, turning each sub-DB template into numbered
 * copies, and close tears the map down. Every command lookup shares that map, which is guarded by
 * its own monitor. executeTrans walks a CommandTrans: handleBlock dispatches each item,
 * handleCommandBlock assembles command text, commandToInstance picks the instance and table, and
 * the chosen MongoDB runs the command. The request CDO carries loop indexes, variables and nested
 * service results from step to step, while static helpers convert between CDO objects and driver
 * DBObject or Document values through numeric ObjectExt type codes.
 */
package com.soldenix.cdolib.database;

import com.soldenix.cdolib.base.IServiceBus;
import com.soldenix.cdolib.base.ObjectExt;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.database.mongodb.BigTable;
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
import com.soldenix.cdolib.database.mongodb.Log;
import com.soldenix.cdolib.database.mongodb.OnError;
import com.soldenix.cdolib.database.mongodb.OnException;
import com.soldenix.cdolib.database.mongodb.SetVar;
import com.soldenix.cdolib.database.mongodb.Then;
import com.soldenix.cdolib.database.mongodb.Value;
import com.soldenix.cdolib.servicebus.schema.DB;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.MongoException;
import com.mongodb.util.JSON;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.bson.BSONObject;
import org.bson.Document;
import org.bson.types.ObjectId;

//CommandInstance类表示一个命令实例，来表征一个解析后的、对一个具体的MongoDB表的操作，用于支持大数据量分表
//比如，对于含有“#TI:T4,I4#”的命令，按I4字段的值把数据分布到不同的表（比如T40，T41，T42等）。
//针对一个语句，需要转化为到一个具体表的具体操作，就是这里的CommandInstance要表征的对象，它分为两个部分，一个是实际要
//操作的MongoDB实例（mdb字段记录），一个是转换后的MongoDB命令（strParsedCommand字段记录）。
//这样，一个命令都会转换为CommandInstance，实际执行时，就用strParsedCommand实际到mdb上进行操作。
public class BigMongoEngine
{
	private static Logger log = Logger.getLogger(BigMongoEngine.class);
	
	/**
	 * Holds the id from the last open call in which every instance opened; it is null before such
	 * a call, and a failed open leaves the earlier value in place.
	 */
	public String getDefaultDBId()
	{
		return strDefaultDBId;
	}

	/**
	 * Must be called before open, because open hands the bus stored here to each MongoDB instance
	 * as that instance opens; handleHandleTrans also uses it for nested service calls, so it must
	 * be set before any HandleTrans item runs.
	 */
	public void setServiceBus(IServiceBus serviceBus)
	{
		this.serviceBus = serviceBus;
	}

	/**
	 * Builds the log text for a failed transaction from the caption, plus the request serialized
	 * as XML on a new line when a request is given, and passes it to onException together with the
	 * exception.
	 */
	private void callOnException(String strText, CDO cdoRequest, Exception e)
	{
		StringBuilder strbOutput = new StringBuilder(strText);
		if (cdoRequest != null)
			strbOutput.append("\r\n").append(cdoRequest.toXML());
		onException(strbOutput.toString(), e);
	}
	
	/**
	 * Stores one driver value into the CDO under the given id and tags it with a numeric ObjectExt
	 * type. Boolean, Byte, Short, Integer, Long, Float, Double and String take 1 to 8, the
	 * matching arrays take 101 to 108, a nested object takes 12 and an array of objects takes 112.
	 * Nested values recurse through jsonToCDO, so documents at any depth become nested CDOs.
	 */
	public static void addObjectToCDO(String strFieldId, Object objValue, CDO cdo)
	{
		if (objValue instanceof Boolean)
			cdo.setObjectExt(strFieldId, new ObjectExt(1, objValue));
		else if (objValue instanceof Byte)
			cdo.setObjectExt(strFieldId, new ObjectExt(2, objValue));
		else if (objValue instanceof Short)
			cdo.setObjectExt(strFieldId, new ObjectExt(3, objValue));
		else if (objValue instanceof Integer)
			cdo.setObjectExt(strFieldId, new ObjectExt(4, objValue));
		else if (objValue instanceof Long)
			cdo.setObjectExt(strFieldId, new ObjectExt(5, objValue));
		else if (objValue instanceof Float)
			cdo.setObjectExt(strFieldId, new ObjectExt(6, objValue));
		else if (objValue instanceof Double)
			cdo.setObjectExt(strFieldId, new ObjectExt(7, objValue));
		else if (objValue instanceof String)
			cdo.setObjectExt(strFieldId, new ObjectExt(8, objValue));
		else if (objValue instanceof ObjectId)
		{
			// An ObjectId is kept in its string form with type 8, so cdoToBSON later writes it
			// back as a plain String and not as an ObjectId.
			String strObjectId = ((ObjectId)objValue).toString();
			cdo.setObjectExt(strFieldId, new ObjectExt(8, strObjectId));
		}
		else if (objValue instanceof BasicDBList)
		{
			BasicDBList list = (BasicDBList)objValue;
			int nSize = list.size();
			CDO[] cdos = new CDO[nSize];
			for (int i = 0; i < nSize; ++i)
			{
				// Each list element must be a document; a list of plain scalars such as numbers
				// fails this cast with a ClassCastException.
				DBObject dbo = (DBObject)(list.get(i));
				CDO cdoValue = new CDO();
				BigMongoEngine.jsonToCDO(dbo, cdoValue);
				cdos[i] = cdoValue;
			}
			cdo.setObjectExt(strFieldId, new ObjectExt(112, cdos));
		}
		else if (objValue instanceof DBObject)
		{
			CDO cdoValue = new CDO();
			BigMongoEngine.jsonToCDO((DBObject)objValue, cdoValue);
			cdo.setObjectExt(strFieldId, new ObjectExt(12, cdoValue));
		}
		else if (objValue instanceof boolean[])
			cdo.setObjectExt(strFieldId, new ObjectExt(101, objValue));
		else if (objValue instanceof byte[])
			cdo.setObjectExt(strFieldId, new ObjectExt(102, objValue));
		else if (objValue instanceof short[])
			cdo.setObjectExt(strFieldId, new ObjectExt(103, objValue));
		else if (objValue instanceof int[])
			cdo.setObjectExt(strFieldId, new ObjectExt(104, objValue));
		else if (objValue instanceof long[])
			cdo.setObjectExt(strFieldId, new ObjectExt(105, objValue));
		else if (objValue instanceof float[])
			cdo.setObjectExt(strFieldId, new ObjectExt(106, objValue));
		else if (objValue instanceof double[])
			cdo.setObjectExt(strFieldId, new ObjectExt(107, objValue));
		else if (objValue instanceof String[])
			cdo.setObjectExt(strFieldId, new ObjectExt(108, objValue));
		else if (objValue instanceof DBObject[])
		{
			DBObject [] dbos = (DBObject[])objValue;
			CDO[] cdos = new CDO[dbos.length];
			for (int i = 0; i < dbos.length; ++i)
			{
				DBObject dbo = dbos[i];
				CDO cdoValue = new CDO();
				BigMongoEngine.jsonToCDO(dbo, cdoValue);
				cdos[i] = cdoValue;
			}
			cdo.setObjectExt(strFieldId, new ObjectExt(112, cdos));
		}
		else
		{
			// A value of any other type, for example a java.util.Date, ends here; a null value
			// also lands here, and then the getClass call throws NullPointerException.
			throw new RuntimeException("Unsupported data type: " + objValue.getClass().getName());
		}
	}
	
	/**
	 * Copies every top-level key of the driver object into the given CDO through addObjectToCDO,
	 * which calls back here for nested documents.
	 */
	public static void jsonToCDO(DBObject json, CDO cdo)
	{
		Set<String> setFieldId = json.keySet();
		for (String strFieldId : setFieldId)
		{
			Object objValue = json.get(strFieldId);
			addObjectToCDO(strFieldId, objValue, cdo);
		}
	}
	
	public static CDO jsonToCDO(String strJSON)
	{
		// The text must parse to an object or an array; a bare scalar such as 5 is not a DBObject
		// and fails this cast.
		DBObject obj = (DBObject)(JSON.parse(strJSON));
		CDO cdo = new CDO();
		jsonToCDO(obj, cdo);
		return cdo;
	}
	
	/**
	 * Uses the same field walk as jsonToCDO, but accepts any BSONObject and fills a fresh CDO.
	 */
	public static CDO bsonToCDO(BSONObject json)
	{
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
	 * Walks the entries of the Document in their stored order and converts each value with
	 * addObjectToCDO.
	 */
	public static CDO docToCDO(Document doc)
	{
		CDO cdo = new CDO();
		for (Map.Entry<String, Object> entry : doc.entrySet())
		{
			String strFieldId = entry.getKey();
			Object objValue = entry.getValue();
			addObjectToCDO(strFieldId, objValue, cdo);
		}
		return cdo;
	}
	
	/**
	 * Works as the reverse of addObjectToCDO, except that only type 12 (nested CDO) and type 112
	 * (CDO array) are rebuilt as driver objects; every other ObjectExt value, scalars and
	 * primitive arrays alike, is put in as the raw Java value.
	 */
	public static void cdoToBSON(CDO cdo, DBObject bson)
	{
		String[] strsFieldIds = cdo.getFieldIds();
		ObjectExt[] objExts = cdo.getFieldValues();
		DBObject bsonSub = null;
		for (int i = 0; i < strsFieldIds.length; ++i)
		{
			String strFieldId = strsFieldIds[i];
			ObjectExt objExt = objExts[i];
			switch(objExt.getType())
			{
			case 12:
				{
					bsonSub = new BasicDBObject();
					cdoToBSON((CDO)objExt.getValue(), bsonSub);
					bson.put(strFieldId, bsonSub);
				}
				break;
			// A CDO array becomes a Java array of BasicDBObject, not a BasicDBList, and each
			// element is filled by a recursive cdoToBSON call.
			case 112:
				{
					CDO[] cdos = (CDO[])objExt.getValue();
					DBObject[] bsonsSubs = new BasicDBObject[cdos.length];
					for (int j = 0; j < cdos.length; ++j)
					{
						bsonsSubs[j] = new BasicDBObject();
						cdoToBSON(cdos[j], bsonsSubs[j]);
					}
					bson.put(strFieldId, bsonsSubs);
				}
				break;
			default:
				bson.put(strFieldId, objExt.getValue());
			}
		}
	}
	
	public static DBObject cdoToBSON(CDO cdo)
	{
		DBObject bson = new BasicDBObject();
		cdoToBSON(cdo, bson);
		return bson;
	}
	
	/**
	 * Uses the same mapping as cdoToBSON but writes into a Document; only the top level is a
	 * Document, and nested CDOs and CDO arrays are still built as BasicDBObject values.
	 */
	public static void cdoToDocument(CDO cdo, Document doc)
	{
		String[] strsFieldIds = cdo.getFieldIds();
		ObjectExt[] objExts = cdo.getFieldValues();
		DBObject bsonSub = null;
		for (int i = 0; i < strsFieldIds.length; ++i)
		{
			String strFieldId = strsFieldIds[i];
			ObjectExt objExt = objExts[i];
			switch(objExt.getType())
			{
			case 12:
				{
					bsonSub = new BasicDBObject();
					cdoToBSON((CDO)objExt.getValue(), bsonSub);
					doc.put(strFieldId, bsonSub);
				}
				break;
			case 112:
				{
					CDO[] cdos = (CDO[])objExt.getValue();
					DBObject[] bsonsSubs = new BasicDBObject[cdos.length];
					for (int j = 0; j < cdos.length; ++j)
					{
						bsonsSubs[j] = new BasicDBObject();
						cdoToBSON(cdos[j], bsonsSubs[j]);
					}
					doc.put(strFieldId, bsonsSubs);
				}
				break;
			default:
				doc.put(strFieldId, objExt.getValue());
			}
		}
	}
	
	public static Document cdoToDocument(CDO cdo)
	{
		Document doc = new Document();
		cdoToDocument(cdo, doc);
		return doc;
	}
	
	/**
	 * Opens one MongoDB instance for each plain DB entry and one for each copy of a sub-DB entry,
	 * and registers each in hmMongoDBList under its id. It stops at the first instance whose open
	 * returns a non-zero code and returns that Return. On full success it returns Return.OK and
	 * records the default id. Being synchronized, it cannot overlap close or another open on the
	 * same engine.
	 */
	synchronized public Return open(DB[] dbs, String strDefaultDBId)
	{
		Return ret = Return.OK;
		int nDBCount = dbs.length;
		for (int i = 0; i < nDBCount; ++i)
		{
			DB db = dbs[i];
			//针对大数据量的MongoDB配置处理：
			int nSubDBCount = db.getSubDBCount();
			if (nSubDBCount > 0)
			{
				// Serializing once and parsing once per copy gives each index its own DB object,
				// so setting the id and URI below changes neither the template nor the other
				// copies.
				String strDB = db.toXML();
				for (int j = 0; j < nSubDBCount; ++j)
				{
					DB subDB = DB.fromXML(strDB);
					// With an id of big# and a count of 3 this yields big0, big1 and big2;
					// commandToInstance later builds the same ids by appending a computed DB index
					// to the DB id of the BigTable. Only the first '#' in each string is replaced.
					subDB.setId(subDB.getId().replaceFirst("#", "" + j));
					subDB.setURI(subDB.getURI().replaceFirst("#", "" + j));

					log.info("Initializing MongoDB " + subDB.getId() + " ....................");
					MongoDB mdb = new MongoDB();
					mdb.setURI(subDB.getURI());
					mdb.setUserName(subDB.getUserName());
					mdb.setPassword(subDB.getPassword());
					mdb.setDataKeyIV(subDB.getKeyIV());
					mdb.setReadPreference(subDB.getReadReference().toString());
					mdb.setAuthMechanism(subDB.getAuthMechanism().toString());
					mdb.setConnectionCount(subDB.getConnectionCount());
					mdb.setKeepAlive(subDB.getKeepAlive());
					mdb.setTimeout(subDB.getTimeout());

					// A failing instance is never added to the map, so the cleanup below closes
					// only instances that did open. This break leaves the copy loop, and the check
					// after that loop leaves the entry loop.
					ret = mdb.open();
					if (ret.getCode() != 0)
						break;
					// The bus is handed over only after a successful open, and it is whatever
					// setServiceBus stored before this call.
					mdb.setServiceBus(serviceBus);

					synchronized (hmMongoDBList)
					{
						hmMongoDBList.put(subDB.getId(), mdb);
					}
				}
				if (ret.getCode() != 0)
					break;
			}
			else	//“小数据量”的MongoDB配置处理：
			{
				log.info(
					"Initializing MongoDB " + db.getId() + " ....................");
				MongoDB mdb = new MongoDB();
				mdb.setURI(db.getURI());
				mdb.setUserName(db.getUserName());
				mdb.setPassword(db.getPassword());
				mdb.setDataKeyIV(db.getKeyIV());
				mdb.setReadPreference(db.getReadReference().toString());
				mdb.setAuthMechanism(db.getAuthMechanism().toString());
				mdb.setConnectionCount(db.getConnectionCount());
				mdb.setKeepAlive(db.getKeepAlive());
				mdb.setTimeout(db.getTimeout());

				ret = mdb.open();
				if (ret.getCode() != 0)
					break;
				mdb.setServiceBus(serviceBus);

				synchronized (hmMongoDBList)
				{
					hmMongoDBList.put(db.getId(), mdb);
				}
			}
		}
		// Any failure closes every instance opened so far, including those from earlier DB
		// entries, so the engine is left with an empty map rather than a partial one.
		if (ret.getCode() != 0)	//如果打开部分成功、部分失败，则要把已经成功的那部分关闭
		{
			synchronized (hmMongoDBList)
			{
				for (MongoDB mdb : hmMongoDBList.values())
				{
					mdb.close();
				}
				hmMongoDBList.clear();
			}
			return ret;
		}
		// The default id is recorded only after every entry opened; on failure the method has
		// already returned above.
		synchronized(hmMongoDBList)
		{
			this.strDefaultDBId = strDefaultDBId;
		}
		return ret;
	}

	/**
	 * Closes and forgets every registered instance; after this call, commands find no instance
	 * until open runs again.
	 */
	synchronized public void close()
	{
		synchronized (hmMongoDBList)
		{
			for (MongoDB mdb : hmMongoDBList.values())
			{
				mdb.close();
			}
			hmMongoDBList.clear();
		}
	}
	
	/**
	 * Holds the result of commandToInstance: the command text, with any #TI:...# marker replaced
	 * by a concrete table name, paired with the instance it must run on. mdb is null when no
	 * instance is registered under the chosen id.
	 */
	class CommandInstance
	{
		String strParsedCommand;	//一个命令实例
		MongoDB mdb;				//实例命令在哪个MongoDB上执行
	}
	
	//分析strCommand（这个就是由mongodb.xml的Command子段构成的命令语句，strDefaultDBId就是mongodb.xml中Trans
	//子段中指定的DBID），以便确定这个语句是要在哪个mongodb实例上执行
	private CommandInstance commandToInstance(HashMap <String, BigTable> hmBigTable,
											  String strDefaultDBId, String strCommand, 
											  CDO cdoRequest)
	{
		CommandInstance ci = new CommandInstance();		//保存这个命令应该在哪个mongodb实例上执行
		// Routing rules: when the command has no '#' at all, or its first #...# marker has no
		// prefix: part, the command goes unchanged to the default instance. A TI prefix rewrites
		// the command and sends it to a sharded instance, and any other prefix throws.
		int nStartIndex = strCommand.indexOf('#', 0);
		if (nStartIndex < 0)		//没有用#开始的指令
		{
			synchronized(hmMongoDBList)		//对hmMongoDBList要串行化访问
			{
				ci.mdb = hmMongoDBList.get(strDefaultDBId);
			}
			ci.strParsedCommand = strCommand;
			return ci;
		}
		int nEndIndex = strCommand.indexOf('#', nStartIndex + 1);
		// An opening '#' with no closing mark is rejected instead of being sent to the default
		// instance.
		if (nEndIndex < 0)
		{
			throw new RuntimeException("Invalid command: " + strCommand);
		}
		// For a command that contains #TI:T4,I4# this yields TI:T4,I4, which then splits into the
		// prefix TI and the postfix T4,I4.
		String strFieldId = strCommand.substring(nStartIndex + 1, nEndIndex);
		String strPrefix = Utility.findAndGetStringAhead(strFieldId, 0, ":");
		if (strPrefix == null)		//没有使用特殊标志开始的指令
		{
			synchronized(hmMongoDBList)		//对hmMongoDBList要串行化访问
			{
				ci.mdb = hmMongoDBList.get(strDefaultDBId);
			}
			ci.strParsedCommand = strCommand;
			return ci;
		}
		// Whitespace around the postfix is trimmed here, and the table name and key field are
		// trimmed again after the split, so #TI: T4 , I4# resolves like #TI:T4,I4#.
		String strPostfix = strFieldId.substring(strPrefix.length() + 1).trim();
		switch (strPrefix)
		{
		case "TI":
		{
			if (ci.mdb != null)
				throw new RuntimeException("Invalid mongodb command: " + strCommand);

			// The postfix must contain a comma: the text before it is the base table name, and the
			// text after it names the request field that holds the sharding key.
			String strTableName = Utility.findAndGetStringAhead(strPostfix, 0, ",");
			if (strTableName == null)
				throw new RuntimeException("Invalid mongodb command: " + strCommand);
			String strKeyFieldId = strPostfix.substring(strTableName.length() + 1).trim();//分表字段名称
			strTableName = strTableName.trim();
			//这里要确定到底要对哪个表进行处理
			long lKeyFieldValue = cdoRequest.getLongValue(strKeyFieldId);	//分表字段的值
			BigTable bigTable = hmBigTable.get(strTableName.toLowerCase());	// MongoService keys its tables lower-cased
			if (bigTable == null)
			{
				throw new RuntimeException("Invalid mongodb command: " + strCommand);
			}
			// Worked example: a key of 2500, a table capacity of 1000 and 2 tables per DB give
			// table index 2500/1000 = 2 and DB index 2/2 = 1. The command then runs on the
			// instance with id getDBId()+1, against table T42. Integer division truncates toward
			// zero, and a capacity or per-DB count of 0 throws ArithmeticException.
			long lTableIndex = lKeyFieldValue / bigTable.getTableCapacity();
			long lDBIndex = lTableIndex / bigTable.getTableCountPerDB();

			String strDBId = bigTable.getDBId() + lDBIndex;				//mongodb实例名称,加上分库序号
			strTableName = strTableName  + lTableIndex;
			synchronized (hmMongoDBList)		//对hmMongoDBList要串行化访问
			{
				ci.mdb = hmMongoDBList.get(strDBId);	//得到这个命令应该在哪个mongodb实例上执行
			}
			// Only the first marker is replaced; all text after its closing '#', including any
			// further markers, is copied unchanged.
			ci.strParsedCommand = strCommand.substring(0, nStartIndex);
			ci.strParsedCommand += strTableName;				//把#TI:XXXX#替换为实际的表名称，比如T128
			ci.strParsedCommand += strCommand.substring(nEndIndex + 1);
			return ci;
		}
		default:
			throw new RuntimeException("Invalid mongodb command: " + strCommand);
		}
	}
	
	//针对大数据量的单个MongoDB命令处理，分析strCommand，如果strCommand中存在”#XX:xxxxx#“这样的语句，
	//那么strDefaultDBId将不使用，而是根据“#TI:T1,I1#”得到当前这个命令实例要在哪个具体的数据库实例上执行（ci中）
	//，并且对原来的表名进行转换，然后在该实例上执行转换后的新命令
	public void executeCommand(HashMap <String, BigTable> hmBigTable,
							   String strDefaultDBId, String strCommand, 
							   String strOutputId, CDO cdoRequest,
							   Set<String> setEncryptFieldNames, Set<String> setDecryptFieldNames) 
							   		throws Exception
	{
		// The instance comes from the marker when there is one and from strDefaultDBId otherwise;
		// a null mdb means no instance is registered under the resolved id, for example a DB index
		// beyond the copies that open created.
		CommandInstance ci = commandToInstance(hmBigTable, strDefaultDBId, strCommand, cdoRequest);
		if (ci.mdb == null)
			throw new RuntimeException("Cannot find matched mongodb instance");
		ci.mdb.executeCommand(ci.strParsedCommand, strOutputId, cdoRequest, setEncryptFieldNames, setDecryptFieldNames);
	}

	//记录异常信息
	public void onException(String strText, Exception e)
	{
		log.error(strText, e);
	}

	//Log执行的命令语句
	public void onCommand(String strCommand)
	{
		if (log.isInfoEnabled())
			log.info(strCommand);
	}

	/**
	 * Maps each DB id, numbered sub-DB ids included, to its opened instance. Every lookup, insert
	 * and clear in this class holds the map's own lock, on top of the method-level lock that open
	 * and close hold.
	 */
	private HashMap <String, MongoDB> hmMongoDBList = new HashMap <String, MongoDB>();
	private String		strDefaultDBId;		//缺省使用的mdb实例的名称
	private IServiceBus serviceBus;			//服务总线访问，用于HandleTrans

	/**
	 * Returns the live map, not a copy; a caller that iterates it while open or close may run
	 * should lock the map, as this class does.
	 */
	public HashMap <String, MongoDB> getMongoDBList() { return hmMongoDBList; }

	//输出Log消息
	private void handleLog(Log log, CDO cdoRequest, CDO cdoResponse)
	{
		// Utility.getCDOText expands the text against both CDOs before logging. Level codes 0 to 3
		// go to debug, info, warn and error, and any other code logs nothing.
		String strText = log.getText();
		strText = Utility.getCDOText(cdoRequest, cdoResponse, strText);
		if (log.getLevel().getType() == 0)
		{
			// The parameter named log hides the static logger, so the logger has to be reached
			// through the class name here.
			BigMongoEngine.log.debug(strText);
		}
		else if (log.getLevel().getType() == 1)
		{
			BigMongoEngine.log.info(strText);
		}
		else if (log.getLevel().getType() == 2)
		{
			BigMongoEngine.log.warn(strText);
		}
		else if (log.getLevel().getType() == 3)
		{
			BigMongoEngine.log.error(strText);
		}
	}

	// 判断变量字符串是属于普通字符串还是变量字符串，并在strbOutput中返回去掉#后的文本
	private boolean handleFieldIdText(String strFieldIdText, StringBuilder strbOutput)
	{
		// Null or empty input returns false and leaves strbOutput untouched. The getXxxValue
		// helpers pass in a fresh builder, so they then parse an empty string, which the numeric
		// parsers reject with NumberFormatException.
		if (strFieldIdText == null || strFieldIdText.length() == 0)
			return false;
		strbOutput.setLength(0);

		char chFirst = strFieldIdText.charAt(0);
		int nLength = strFieldIdText.length();
		// State 0 copies ordinary characters and moves to state 1 on a '#'. In state 1, a second
		// '#' emits one literal '#' and flags the text as a plain string, while any other
		// character is copied and returns to state 0. So every single '#' is dropped and every
		// '##' becomes '#'. Examples: #nCount# gives nCount and true, 12 gives 12 and false, a##b
		// gives a#b and false, and #a##b# gives a#b and false.
		int nState = 0;
		boolean bSpecialCase = false;
		for (int nIndex = 0; nIndex < nLength; ++nIndex) // 首字符为#且不含##时才认为是变量
		{
			char ch = strFieldIdText.charAt(nIndex);
			switch (nState)
			{
			case 0:
				if (ch != '#')
					strbOutput.append(ch);
				else
					nState = 1;
				break;
			case 1:
				if (ch != '#')
				{
					strbOutput.append(ch);
					nState = 0;
				}
				else
				{
					// ## 的特殊情况
					strbOutput.append('#');
					nState = 0;
					bSpecialCase = true;
				}
				break;
			}
		}
		if (chFirst != '#')
			return false;
		if (bSpecialCase == true)
			return false;
		return true;
	}

	/**
	 * Shared pattern of all the getXxxValue helpers: text that handleFieldIdText marks as a field
	 * reference is read from the request CDO under the stripped name, and anything else is parsed
	 * as a literal. For example, #nAge# reads the field nAge, while 18 parses to 18.
	 */
	private byte getByteValue(String strFieldIdText, CDO cdoRequest)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (bIsFieldId == false)
		{
			// A literal outside -128 to 127, or any non-numeric text, throws
			// NumberFormatException.
			return Byte.parseByte(strbFieldIdText.toString());
		}
		else
		{
			return cdoRequest.getByteValue(strbFieldIdText.toString());
		}
	}

	private short getShortValue(String strFieldIdText, CDO cdoRequest)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (bIsFieldId == false)
		{
			return Short.parseShort(strbFieldIdText.toString());
		}
		else
		{
			return cdoRequest.getShortValue(strbFieldIdText.toString());
		}
	}

	private int getIntegerValue(String strFieldIdText, CDO cdoRequest)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (bIsFieldId == false)
		{
			return Integer.parseInt(strbFieldIdText.toString());
		}
		else
		{
			return cdoRequest.getIntegerValue(strbFieldIdText.toString());
		}
	}

	private float getFloatValue(String strFieldIdText, CDO cdoRequest)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (bIsFieldId == false)
		{
			return Float.parseFloat(strbFieldIdText.toString());
		}
		else
		{
			return cdoRequest.getFloatValue(strbFieldIdText.toString());
		}
	}

	private double getDoubleValue(String strFieldIdText, CDO cdoRequest)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (bIsFieldId == false)
		{
			return Double.parseDouble(strbFieldIdText.toString());
		}
		else
		{
			return cdoRequest.getDoubleValue(strbFieldIdText.toString());
		}
	}

	private boolean getBooleanValue(String strFieldIdText, CDO cdoRequest)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (bIsFieldId == false)
		{
			// Boolean.parseBoolean never throws: only text equal to true, ignoring case, gives
			// true, and anything else, including an empty string, gives false.
			return Boolean.parseBoolean(strbFieldIdText.toString());
		}
		else
		{
			return cdoRequest.getBooleanValue(strbFieldIdText.toString());
		}
	}

	private long getLongValue(String strFieldIdText, CDO cdoRequest)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (bIsFieldId == false)
		{
			return Long.parseLong(strbFieldIdText.toString());
		}
		else
		{
			return cdoRequest.getLongValue(strbFieldIdText.toString());
		}
	}

	private String getStringValue(String strFieldIdText, CDO cdoRequest)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (bIsFieldId == false)
		{
			// A literal string comes back with single '#' characters removed and '##' collapsed,
			// so a##b compares as a#b.
			return strbFieldIdText.toString();
		}
		else
		{
			return cdoRequest.getStringValue(strbFieldIdText.toString());
		}
	}

	private String getDateValue(String strFieldIdText, CDO cdoRequest)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (bIsFieldId == false)
		{
			return strbFieldIdText.toString();
		}
		else
		{
			return cdoRequest.getDateValue(strbFieldIdText.toString());
		}
	}

	private String getTimeValue(String strFieldIdText, CDO cdoRequest)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (bIsFieldId == false)
		{
			return strbFieldIdText.toString();
		}
		else
		{
			return cdoRequest.getTimeValue(strbFieldIdText.toString());
		}
	}

	private String getDateTimeValue(String strFieldIdText, CDO cdoRequest)
	{
		StringBuilder strbFieldIdText = new StringBuilder();
		boolean bIsFieldId = handleFieldIdText(strFieldIdText, strbFieldIdText);
		if (bIsFieldId == false)
		{
			return strbFieldIdText.toString();
		}
		else
		{
			return cdoRequest.getDateTimeValue(strbFieldIdText.toString());
		}
	}

	/**
	 * Evaluates the condition once against the current request and then appends the text of the
	 * chosen branch to strbSQL; a false condition with no else branch appends nothing and returns
	 * 0.
	 */
	private int handleCommandIf(CommandIf sqlIf, CDO cdoRequest, StringBuilder strbSQL)
	{
		boolean bCondition = checkCondition(sqlIf.getValue1(), sqlIf.getOperator().toString(), sqlIf.getValue2(), sqlIf.getType().getType(), sqlIf.getType().toString(), cdoRequest);
		if (bCondition == true)
		{
			CommandThen commandThen = sqlIf.getCommandThen();
			return handleCommandBlock(commandThen, cdoRequest, strbSQL);
		}
		else
		{
			CommandElse commandElse = sqlIf.getCommandElse();
			if (commandElse == null)
				return 0;
			return handleCommandBlock(commandElse, cdoRequest, strbSQL);
		}
	}

	// 返回值：0 正常，1 break，2 return
	private int handleCommandFor(CommandFor commandFor, CDO cdoRequest, StringBuilder strbSQL)
	{
		// Both the start index and the count may be literals or #field# references, which are
		// resolved against the request.
		int nFromIndex = getIntegerValue(commandFor.getFromIndex(), cdoRequest);
		int nCount = getIntegerValue(commandFor.getCount(), cdoRequest);
		String strIndexId = commandFor.getIndexId();
		// The index id is written with one wrapping character on each side, as in #i#, and those
		// two characters are cut off to get the field name.
		strIndexId = strIndexId.substring(1, strIndexId.length() - 1);
		// Starting at 3 with a count of 2, the body runs with i set to 3 and then to 4; a count of
		// 0 or less runs nothing and leaves the index field untouched.
		for (int i = nFromIndex; i < nFromIndex + nCount; ++i)
		{
			// The index is stored in the request so that #i# references in the body read the
			// current value; after the loop the field keeps the last index used.
			cdoRequest.setIntegerValue(strIndexId, i);
			int nResult = handleCommandBlock(commandFor, cdoRequest, strbSQL);
			if (nResult == 0)
			{
			}
			else if (nResult == 1)
			{
				// A break ends only this loop; the caller sees 0 and goes on with its next item.
				return 0;
			}
			else
			{
				return nResult;
			}
		}
		return 0;
	}

	/**
	 * Appends the text for each item of a command template in order: literal text as it is,
	 * #field# outputs as escaped request values, and nested if and for items recursively into the
	 * same builder. A non-zero result from a nested item stops the walk and is passed up.
	 */
	private int handleCommandBlock(CommandBlockType block, CDO cdoRequest, StringBuilder strbCommand)
	{
		int nItemCount = block.getCommandBlockTypeItemCount();
		for (int i = 0; i < nItemCount; ++i)
		{
			CommandBlockTypeItem item = block.getCommandBlockTypeItem(i);
			if (item.getOutputText() != null)
			{
				strbCommand.append(item.getOutputText());
			}
			else if (item.getOutputField() != null)
			{
				String strOutputFieldId = item.getOutputField();
				// The output field is written with one wrapping character on each side, which is
				// removed to get the name of the request field.
				strOutputFieldId = strOutputFieldId.substring(1, strOutputFieldId.length() - 1);
				// If the string of the field is null, escapeCommandText returns null, and
				// StringBuilder.append then writes the four letters null into the command.
				strbCommand.append(escapeCommandText(cdoRequest.getStringValue(strOutputFieldId)));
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

	private static String escapeCommandText(String strValue)
	{
		if (strValue == null)
			return null;
		// As a #field# value in MongoDB.prepareCommand, which reads "##" as one '#' and a single
		// '#' as a field mark
		return MongoDB.formatTextForMongoDB(strValue).replace("#", "##");
	}

	/**
	 * Assigns a literal to a request field. The value text is always parsed as a literal and never
	 * read from another field. This type numbering, from 0 for byte up to 9 for datetime with no
	 * boolean, is offset by one from the codes that checkCondition and newRequest use.
	 */
	private void setVar(SetVar sv, CDO cdoRequest)
	{
		String strVarId = sv.getVarId();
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
			throw new RuntimeException("Invalid type " + sv.getType().toString());
		}
	}

	/**
	 * Compares two operands, each a literal or a #field# reference, read with the helper for
	 * nType: 0 boolean, 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7 string, 8 date, 9
	 * time, 10 datetime. Operators are matched ignoring case. An unknown operator, or a type the
	 * operator does not support, throws a RuntimeException that names it.
	 */
	private boolean checkCondition(String strValue1, String strOperator, String strValue2, int nType, String strType, CDO cdoRequest)
	{
		if (strOperator.equalsIgnoreCase("="))
		{
			switch (nType)
			{
			case 0:
			{
				boolean value1 = getBooleanValue(strValue1, cdoRequest);
				boolean value2 = getBooleanValue(strValue2, cdoRequest);
				return (value1 == value2);
			}
			case 1:
			{
				byte value1 = getByteValue(strValue1, cdoRequest);
				byte value2 = getByteValue(strValue2, cdoRequest);
				return (value1 == value2);
			}
			case 2:
			{
				short value1 = getShortValue(strValue1, cdoRequest);
				short value2 = getShortValue(strValue2, cdoRequest);
				return (value1 == value2);
			}
			case 3:
			{
				int value1 = getIntegerValue(strValue1, cdoRequest);
				int value2 = getIntegerValue(strValue2, cdoRequest);
				return (value1 == value2);
			}
			case 4:
			{
				long value1 = getLongValue(strValue1, cdoRequest);
				long value2 = getLongValue(strValue2, cdoRequest);
				return (value1 == value2);
			}
			case 5:
			{
				float value1 = getFloatValue(strValue1, cdoRequest);
				float value2 = getFloatValue(strValue2, cdoRequest);
				// Float and double values are compared with ==, so they match only when their
				// binary values are exactly equal.
				return (value1 == value2);
			}
			case 6:
			{
				double value1 = getDoubleValue(strValue1, cdoRequest);
				double value2 = getDoubleValue(strValue2, cdoRequest);
				return (value1 == value2);
			}
			case 7:
			{
				String value1 = getStringValue(strValue1, cdoRequest);
				String value2 = getStringValue(strValue2, cdoRequest);
				// String equality here is case-sensitive, and the same holds for dates, times and
				// datetimes, which are compared as text.
				return (value1.equals(value2));
			}
			case 8:
			{
				String value1 = getDateValue(strValue1, cdoRequest);
				String value2 = getDateValue(strValue2, cdoRequest);
				return (value1.equals(value2));
			}
			case 9:
			{
				String value1 = getTimeValue(strValue1, cdoRequest);
				String value2 = getTimeValue(strValue2, cdoRequest);
				return (value1.equals(value2));
			}
			case 10:
			{
				String value1 = getDateTimeValue(strValue1, cdoRequest);
				String value2 = getDateTimeValue(strValue2, cdoRequest);
				return (value1.equals(value2));
			}
			default:
				throw new RuntimeException("Invalid type" + strType);
			}
		}
		else if (strOperator.equalsIgnoreCase("!="))
		{
			switch (nType)
			{
			case 0:
			{
				boolean value1 = getBooleanValue(strValue1, cdoRequest);
				boolean value2 = getBooleanValue(strValue2, cdoRequest);
				return (value1 != value2);
			}
			case 1:
			{
				byte value1 = getByteValue(strValue1, cdoRequest);
				byte value2 = getByteValue(strValue2, cdoRequest);
				return (value1 != value2);
			}
			case 2:
			{
				short value1 = getShortValue(strValue1, cdoRequest);
				short value2 = getShortValue(strValue2, cdoRequest);
				return (value1 != value2);
			}
			case 3:
			{
				int value1 = getIntegerValue(strValue1, cdoRequest);
				int value2 = getIntegerValue(strValue2, cdoRequest);
				return (value1 != value2);
			}
			case 4:
			{
				long value1 = getLongValue(strValue1, cdoRequest);
				long value2 = getLongValue(strValue2, cdoRequest);
				return (value1 != value2);
			}
			case 5:
			{
				float value1 = getFloatValue(strValue1, cdoRequest);
				float value2 = getFloatValue(strValue2, cdoRequest);
				return (value1 != value2);
			}
			case 6:
			{
				double value1 = getDoubleValue(strValue1, cdoRequest);
				double value2 = getDoubleValue(strValue2, cdoRequest);
				return (value1 != value2);
			}
			case 7:
			{
				String value1 = getStringValue(strValue1, cdoRequest);
				String value2 = getStringValue(strValue2, cdoRequest);
				return !(value1.equals(value2));
			}
			case 8:
			{
				String value1 = getDateValue(strValue1, cdoRequest);
				String value2 = getDateValue(strValue2, cdoRequest);
				return !(value1.equals(value2));
			}
			case 9:
			{
				String value1 = getTimeValue(strValue1, cdoRequest);
				String value2 = getTimeValue(strValue2, cdoRequest);
				return !(value1.equals(value2));
			}
			case 10:
			{
				String value1 = getDateTimeValue(strValue1, cdoRequest);
				String value2 = getDateTimeValue(strValue2, cdoRequest);
				return !(value1.equals(value2));
			}
			default:
				throw new RuntimeException("Invalid type " + strType);
			}
		}
		else if (strOperator.equalsIgnoreCase(">"))
		{
			// The ordering operators have no boolean case, so type 0 falls through to the default
			// and throws.
			switch (nType)
			{
			case 1:
			{
				byte value1 = getByteValue(strValue1, cdoRequest);
				byte value2 = getByteValue(strValue2, cdoRequest);
				return (value1 > value2);
			}
			case 2:
			{
				short value1 = getShortValue(strValue1, cdoRequest);
				short value2 = getShortValue(strValue2, cdoRequest);
				return (value1 > value2);
			}
			case 3:
			{
				int value1 = getIntegerValue(strValue1, cdoRequest);
				int value2 = getIntegerValue(strValue2, cdoRequest);
				return (value1 > value2);
			}
			case 4:
			{
				long value1 = getLongValue(strValue1, cdoRequest);
				long value2 = getLongValue(strValue2, cdoRequest);
				return (value1 > value2);
			}
			case 5:
			{
				float value1 = getFloatValue(strValue1, cdoRequest);
				float value2 = getFloatValue(strValue2, cdoRequest);
				return (value1 > value2);
			}
			case 6:
			{
				double value1 = getDoubleValue(strValue1, cdoRequest);
				double value2 = getDoubleValue(strValue2, cdoRequest);
				return (value1 > value2);
			}
			case 7:
			{
				String value1 = getStringValue(strValue1, cdoRequest);
				String value2 = getStringValue(strValue2, cdoRequest);
				// Strings, dates, times and datetimes are ordered with String.compareTo, character
				// by character. As type 7, 9 counts as greater than 10, so text that must sort
				// numerically needs equal width.
				return (value1.compareTo(value2) > 0);
			}
			case 8:
			{
				String value1 = getDateValue(strValue1, cdoRequest);
				String value2 = getDateValue(strValue2, cdoRequest);
				return (value1.compareTo(value2) > 0);
			}
			case 9:
			{
				String value1 = getTimeValue(strValue1, cdoRequest);
				String value2 = getTimeValue(strValue2, cdoRequest);
				return (value1.compareTo(value2) > 0);
			}
			case 10:
			{
				String value1 = getDateTimeValue(strValue1, cdoRequest);
				String value2 = getDateTimeValue(strValue2, cdoRequest);
				return (value1.compareTo(value2) > 0);
			}
			default:
				throw new RuntimeException("Invalid type " + strType);
			}
		}
		else if (strOperator.equalsIgnoreCase("<"))
		{
			switch (nType)
			{
			case 1:
			{
				byte value1 = getByteValue(strValue1, cdoRequest);
				byte value2 = getByteValue(strValue2, cdoRequest);
				return (value1 < value2);
			}
			case 2:
			{
				short value1 = getShortValue(strValue1, cdoRequest);
				short value2 = getShortValue(strValue2, cdoRequest);
				return (value1 < value2);
			}
			case 3:
			{
				int value1 = getIntegerValue(strValue1, cdoRequest);
				int value2 = getIntegerValue(strValue2, cdoRequest);
				return (value1 < value2);
			}
			case 4:
			{
				long value1 = getLongValue(strValue1, cdoRequest);
				long value2 = getLongValue(strValue2, cdoRequest);
				return (value1 < value2);
			}
			case 5:
			{
				float value1 = getFloatValue(strValue1, cdoRequest);
				float value2 = getFloatValue(strValue2, cdoRequest);
				return (value1 < value2);
			}
			case 6:
			{
				double value1 = getDoubleValue(strValue1, cdoRequest);
				double value2 = getDoubleValue(strValue2, cdoRequest);
				return (value1 < value2);
			}
			case 7:
			{
				String value1 = getStringValue(strValue1, cdoRequest);
				String value2 = getStringValue(strValue2, cdoRequest);
				return (value1.compareTo(value2) < 0);
			}
			case 8:
			{
				String value1 = getDateValue(strValue1, cdoRequest);
				String value2 = getDateValue(strValue2, cdoRequest);
				return (value1.compareTo(value2) < 0);
			}
			case 9:
			{
				String value1 = getTimeValue(strValue1, cdoRequest);
				String value2 = getTimeValue(strValue2, cdoRequest);
				return (value1.compareTo(value2) < 0);
			}
			case 10:
			{
				String value1 = getDateTimeValue(strValue1, cdoRequest);
				String value2 = getDateTimeValue(strValue2, cdoRequest);
				return (value1.compareTo(value2) < 0);
			}
			default:
				throw new RuntimeException("Invalid type " + strType);
			}
		}
		else if (strOperator.equalsIgnoreCase(">="))
		{
			switch (nType)
			{
			case 1:
			{
				byte value1 = getByteValue(strValue1, cdoRequest);
				byte value2 = getByteValue(strValue2, cdoRequest);
				return (value1 >= value2);
			}
			case 2:
			{
				short value1 = getShortValue(strValue1, cdoRequest);
				short value2 = getShortValue(strValue2, cdoRequest);
				return (value1 >= value2);
			}
			case 3:
			{
				int value1 = getIntegerValue(strValue1, cdoRequest);
				int value2 = getIntegerValue(strValue2, cdoRequest);
				return (value1 >= value2);
			}
			case 4:
			{
				long value1 = getLongValue(strValue1, cdoRequest);
				long value2 = getLongValue(strValue2, cdoRequest);
				return (value1 >= value2);
			}
			case 5:
			{
				float value1 = getFloatValue(strValue1, cdoRequest);
				float value2 = getFloatValue(strValue2, cdoRequest);
				return (value1 >= value2);
			}
			case 6:
			{
				double value1 = getDoubleValue(strValue1, cdoRequest);
				double value2 = getDoubleValue(strValue2, cdoRequest);
				return (value1 >= value2);
			}
			case 7:
			{
				String value1 = getStringValue(strValue1, cdoRequest);
				String value2 = getStringValue(strValue2, cdoRequest);
				return (value1.compareTo(value2) >= 0);
			}
			case 8:
			{
				String value1 = getDateValue(strValue1, cdoRequest);
				String value2 = getDateValue(strValue2, cdoRequest);
				return (value1.compareTo(value2) >= 0);
			}
			case 9:
			{
				String value1 = getTimeValue(strValue1, cdoRequest);
				String value2 = getTimeValue(strValue2, cdoRequest);
				return (value1.compareTo(value2) >= 0);
			}
			case 10:
			{
				String value1 = getDateTimeValue(strValue1, cdoRequest);
				String value2 = getDateTimeValue(strValue2, cdoRequest);
				return (value1.compareTo(value2) >= 0);
			}
			default:
				throw new RuntimeException("Invalid type " + strType);
			}
		}
		else if (strOperator.equalsIgnoreCase("<="))
		{
			switch (nType)
			{
			case 1:
			{
				byte value1 = getByteValue(strValue1, cdoRequest);
				byte value2 = getByteValue(strValue2, cdoRequest);
				return (value1 <= value2);
			}
			case 2:
			{
				short value1 = getShortValue(strValue1, cdoRequest);
				short value2 = getShortValue(strValue2, cdoRequest);
				return (value1 <= value2);
			}
			case 3:
			{
				int value1 = getIntegerValue(strValue1, cdoRequest);
				int value2 = getIntegerValue(strValue2, cdoRequest);
				return (value1 <= value2);
			}
			case 4:
			{
				long value1 = getLongValue(strValue1, cdoRequest);
				long value2 = getLongValue(strValue2, cdoRequest);
				return (value1 <= value2);
			}
			case 5:
			{
				float value1 = getFloatValue(strValue1, cdoRequest);
				float value2 = getFloatValue(strValue2, cdoRequest);
				return (value1 <= value2);
			}
			case 6:
			{
				double value1 = getDoubleValue(strValue1, cdoRequest);
				double value2 = getDoubleValue(strValue2, cdoRequest);
				return (value1 <= value2);
			}
			case 7:
			{
				String value1 = getStringValue(strValue1, cdoRequest);
				String value2 = getStringValue(strValue2, cdoRequest);
				return (value1.compareTo(value2) <= 0);
			}
			case 8:
			{
				String value1 = getDateValue(strValue1, cdoRequest);
				String value2 = getDateValue(strValue2, cdoRequest);
				return (value1.compareTo(value2) <= 0);
			}
			case 9:
			{
				String value1 = getTimeValue(strValue1, cdoRequest);
				String value2 = getTimeValue(strValue2, cdoRequest);
				return (value1.compareTo(value2) <= 0);
			}
			case 10:
			{
				String value1 = getDateTimeValue(strValue1, cdoRequest);
				String value2 = getDateTimeValue(strValue2, cdoRequest);
				return (value1.compareTo(value2) <= 0);
			}
			default:
				throw new RuntimeException("Invalid type " + strType);
			}
		}
		else if (strOperator.equalsIgnoreCase("EXIST"))
		{
			// EXIST and NOTEXIST ignore nType and the second operand; the first operand loses its
			// wrapping '#' marks when it has both, and only the presence of that field is tested.
			strValue1 = getFieldId(strValue1);
			if (cdoRequest.exists(strValue1) == true)
				return true;
			else
				return false;
		}
		else if (strOperator.equalsIgnoreCase("NOTEXIST"))
		{
			strValue1 = getFieldId(strValue1);
			if (cdoRequest.exists(strValue1) == false)
				return true;
			else
				return false;
		}
		else if (strOperator.equalsIgnoreCase("MATCH"))
		{
			switch (nType)
			{
			case 7:
			{
				String value1 = getStringValue(strValue1, cdoRequest);
				String value2 = getStringValue(strValue2, cdoRequest);
				// String.matches needs the whole value to match the pattern: abc matches a.* but
				// not b. An invalid pattern throws PatternSyntaxException.
				return value1.matches(value2);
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
				String value1 = getStringValue(strValue1, cdoRequest);
				String value2 = getStringValue(strValue2, cdoRequest);
				return !value1.matches(value2);
			}
			default:
				throw new RuntimeException("Invalid type " + strType);
			}
		}
		else
		{
			throw new RuntimeException("Invalid operator " + strOperator);
		}
	}

	/**
	 * Works like handleCommandIf, except that the chosen branch runs as executable items through
	 * handleBlock, and its result (1 for break, 2 for return) is passed straight up.
	 */
	private int handleIf(HashMap <String, BigTable> hmBigTable,
						 String strDefaultDBId, If ifItem, CDO cdoRequest, 
						 CDO cdoResponse, Return ret) throws MongoException, Exception
	{
		boolean bCondition = checkCondition(ifItem.getValue1(), ifItem.getOperator().toString(), ifItem.getValue2(), ifItem.getType().getType(), ifItem.getType().toString(), cdoRequest);
		if (bCondition == true)
		{
			Then thenItem = ifItem.getThen();
			return handleBlock(hmBigTable, strDefaultDBId, thenItem, cdoRequest, cdoResponse, ret);
		}
		else
		{
			Else elseItem = ifItem.getElse();
			if (elseItem == null)
				return 0;
			return handleBlock(hmBigTable, strDefaultDBId, elseItem, cdoRequest, cdoResponse, ret);
		}
	}

	private int handleFor(HashMap <String, BigTable> hmBigTable,
						  String strDefaultDBId, For forItem, 
						  CDO cdoRequest, CDO cdoResponse, Return ret) throws MongoException, Exception
	{
		// Follows the same loop rules as handleCommandFor: the index field is rewritten in the
		// request on each pass, a break ends just this loop and returns 0, and a return (2) ends
		// it and is passed up.
		int nFromIndex = getIntegerValue(forItem.getFromIndex(), cdoRequest);
		int nCount = getIntegerValue(forItem.getCount(), cdoRequest);
		String strIndexId = forItem.getIndexId();
		strIndexId = strIndexId.substring(1, strIndexId.length() - 1);
		for (int i = nFromIndex; i < nFromIndex + nCount; ++i)
		{
			cdoRequest.setIntegerValue(strIndexId, i);
			int nResult = handleBlock(hmBigTable, strDefaultDBId, forItem, cdoRequest, cdoResponse, ret);
			if (nResult == 0)
			{
			}
			else if (nResult == 1)
			{
				return 0;
			}
			else
			{
				return nResult;
			}
		}
		return 0;
	}

	/**
	 * Builds the request for a nested service call. strServiceName and strTransName name the
	 * target, and then each item either copies a value by field reference or sets a typed literal.
	 */
	private CDO newRequest(HandleTrans htItem, CDO cdoRequest, CDO cdoResponse)
	{
		CDO cdoActionRequest = new CDO();

		cdoActionRequest.setStringValue("strServiceName", htItem.getServiceName());
		cdoActionRequest.setStringValue("strTransName", htItem.getTransName());

		HandleTransItem[] ais = htItem.getHandleTransItem();
		for (int i = 0; i < ais.length; ++i)
		{
			Field field = ais[i].getField();
			if (field != null)
			{
				String strValueId = CDO.getFieldId(field.getValueId());
				ObjectExt objExt = null;
				// A getObject failure, such as a missing field, counts as not found in the
				// request, so the lookup falls back to the response.
				try
				{
					objExt = cdoRequest.getObject(strValueId);
				}
				catch(Exception e)
				{
					objExt = null;
				}
				if (objExt == null)
				{
					try
					{
						objExt = cdoResponse.getObject(strValueId);
					}
					catch (Exception e)
					{
						// When the response lookup also throws, the item is skipped, and the
						// nested request simply lacks that field.
						continue;
					}
				}
				cdoActionRequest.setObjectExt(CDO.getFieldId(field.getId()), objExt);
			}
			else
			{
				Value value = ais[i].getValue();
				// Literal types use the same codes as checkCondition, 0 for boolean up to 10 for
				// datetime; any other code sets nothing, because the switch has no default.
				switch (value.getType().getType())
				{
				case 0:
					cdoActionRequest.setBooleanValue(CDO.getFieldId(value.getId()), Boolean.parseBoolean(value.getValue()));
					break;
				case 1:
					cdoActionRequest.setByteValue(CDO.getFieldId(value.getId()), Byte.parseByte(value.getValue()));
					break;
				case 2:
					cdoActionRequest.setShortValue(CDO.getFieldId(value.getId()), Short.parseShort(value.getValue()));
					break;
				case 3:
					cdoActionRequest.setIntegerValue(CDO.getFieldId(value.getId()), Integer.parseInt(value.getValue()));
					break;
				case 4:
					cdoActionRequest.setLongValue(CDO.getFieldId(value.getId()), Long.parseLong(value.getValue()));
					break;
				case 5:
					cdoActionRequest.setFloatValue(CDO.getFieldId(value.getId()), Float.parseFloat(value.getValue()));
					break;
				case 6:
					cdoActionRequest.setDoubleValue(CDO.getFieldId(value.getId()), Double.parseDouble(value.getValue()));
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
				}
			}
		}
		return cdoActionRequest;
	}

	/**
	 * Strips the wrapping '#' only when the text both starts and ends with one: #nId# gives nId,
	 * and nId stays nId. The text must not be empty, and a lone # throws
	 * StringIndexOutOfBoundsException because substring(1, 0) is invalid.
	 */
	private String getFieldId(String strFieldIdText)
	{
		int nLength = strFieldIdText.length();
		if (strFieldIdText.charAt(0) == '#'
			&& strFieldIdText.charAt(nLength - 1) == '#')
		{
			return strFieldIdText.substring(1, nLength - 1);
		}
		else
		{
			return strFieldIdText;
		}
	}

	/**
	 * Calls another service through the bus, with a request built by newRequest and a fresh
	 * response. When the Return is non-null, the nested response is stored in the request under
	 * responseId, and a CDO holding nCode, strText and strInfo is stored under returnId, so later
	 * items can test them as #field# values. A null Return stores nothing.
	 */
	private void handleHandleTrans(HandleTrans htItem, CDO cdoRequest, CDO cdoResponse, Return ret) throws MongoException, Exception
	{
		CDO cdoTransRequest = newRequest(htItem, cdoRequest, cdoResponse);
		CDO cdoTransResponse = new CDO();
		Return retTrans = serviceBus.handleTrans(cdoTransRequest, cdoTransResponse);
		if(retTrans != null)
		{
			cdoRequest.setCDOValue(getFieldId(htItem.getResponseId()), cdoTransResponse);
			CDO cdoReturn = new CDO();
			cdoReturn.setIntegerValue("nCode", retTrans.getCode());
			cdoReturn.setStringValue("strText", retTrans.getText());
			cdoReturn.setStringValue("strInfo", retTrans.getInfo());
			cdoRequest.setCDOValue(getFieldId(htItem.getReturnId()), cdoReturn);
		}
	}

	/**
	 * Splits a '|'-separated list of field names into a set; null gives an empty set, and repeated
	 * names collapse into one entry.
	 */
	private Set<String> getFieldNameList(String strFieldNames)
	{
		Set<String> setNames = new HashSet<String>();
		if(strFieldNames == null)
			return setNames;
		String[] strsNames = Utility.splitString(strFieldNames, '|');
		for(String strName : strsNames)
		{
			setNames.add(strName);
		}
		return setNames;
	}

	//strDefaultDBId只有在命令中没有#TI:...#标记时才使用，否则都是依据表来确定在哪个数据库上
	//执行命令
	private int handleBlock(HashMap <String, BigTable> hmBigTable,
			                String strDefaultDBId, BlockType block, 
			                CDO cdoRequest, CDO cdoResponse, 
			                Return ret) throws MongoException, Exception
	{
		// Runs executable items in order and returns 0 when all of them ran, 1 when a Break was
		// reached, or 2 when a Return was handled; the first non-zero result from a nested If or
		// For also stops the walk and is returned.
		int nItemCount = block.getBlockTypeItemCount();
		for (int i = 0; i < nItemCount; ++i)
		{
			BlockTypeItem blockItem = block.getBlockTypeItem(i);
			if (blockItem.getCommand() != null)
			{
				Command command = blockItem.getCommand();
				StringBuilder strbCommand = new StringBuilder();
				// The command text is assembled first, with the current request values and loop
				// indexes substituted, and only then is it routed and executed.
				handleCommandBlock(command, cdoRequest, strbCommand);
				String strCommand = strbCommand.toString();
				Set<String> setEncryptFieldNames = getFieldNameList(command.getEncryptFieldNames());
				Set<String> setDecryptFieldNames = getFieldNameList(command.getDecryptFieldNames());
				// Routing happens for each command separately, so commands in one block can land
				// on different instances, depending on the value each key field holds at that
				// moment.
				executeCommand(hmBigTable, strDefaultDBId, strCommand, command.getOutputId(), cdoRequest,
							   setEncryptFieldNames, setDecryptFieldNames);
			}
			else if (blockItem.getSetVar() != null)
			{
				SetVar sv = blockItem.getSetVar();
				setVar(sv, cdoRequest);
			}
			else if (blockItem.getIf() != null)
			{
				int nResult = handleIf(hmBigTable, strDefaultDBId, blockItem.getIf(), cdoRequest, cdoResponse, ret);
				if (nResult != 0)
				{
					return nResult;
				}
			}
			else if (blockItem.getFor() != null)
			{
				int nResult = handleFor(hmBigTable, strDefaultDBId, blockItem.getFor(), cdoRequest, cdoResponse, ret);
				if (nResult != 0)
				{
					return nResult;
				}
			}
			else if (blockItem.getReturn() != null)
			{
				// 输出返回结果，直接从请求参数里取值
				com.soldenix.cdolib.database.mongodb.Return returnObject = blockItem.getReturn();
				handleReturn(returnObject, cdoRequest, cdoResponse, ret);
				// Returning 2 skips the remaining items here and in every enclosing block, and it
				// tells handleTrans not to apply the Return of the transaction itself.
				return 2;
			}
			else if (blockItem.getBreak() != null)
			{
				// A Break unwinds to the nearest enclosing For, which turns it into 0; outside any
				// For it reaches handleTrans, which then still applies the Return of the
				// transaction.
				return 1;
			}
			else if (blockItem.getHandleTrans() != null)
			{
				handleHandleTrans(blockItem.getHandleTrans(), cdoRequest, cdoResponse, ret);
			}
			else if (blockItem.getLog() != null)
			{
				Log log = blockItem.getLog();
				handleLog(log, cdoRequest, cdoResponse);
			}
		}
		return 0;
	}

	/**
	 * Copies each listed request field into the response under its output name, then fills ret
	 * with the code, text and info. Both ids in an item lose one wrapping character on each side.
	 */
	private void handleReturn(com.soldenix.cdolib.database.mongodb.Return returnObject, 
							  CDO cdoRequest, CDO cdoResponse, 
							  Return ret)
	{
		int nReturnItemCount = returnObject.getReturnItemCount();
		for (int j = 0; j < nReturnItemCount; ++j)
		{
			String strFieldId = returnObject.getReturnItem(j).getFieldId();
			String strValueId = returnObject.getReturnItem(j).getValueId();
			strFieldId = strFieldId.substring(1, strFieldId.length() - 1);
			strValueId = strValueId.substring(1, strValueId.length() - 1);
			ObjectExt object = null;
			try
			{
				// A value that is missing from the request throws here and is skipped silently, so
				// the response simply lacks that field.
				object = cdoRequest.getObject(strValueId);
				cdoResponse.setObjectExt(strFieldId, object);
			}
			catch (Exception e)
			{
			}
		}
		// The code may be a literal or a #field# reference, while Utility.getCDOText expands the
		// text and the info against the request.
		int nReturnCode = getIntegerValue(returnObject.getCode(), cdoRequest);
		String strReturnText = Utility.getCDOText(cdoRequest, returnObject.getText());
		String strReturnInfo = Utility.getCDOText(cdoRequest, returnObject.getInfo());
		ret.setCode(nReturnCode);
		ret.setInfo(strReturnInfo);
		ret.setText(strReturnText);
	}

	/**
	 * Only the first choice of the transaction is used.
	 */
	private Return handleTrans(HashMap <String, BigTable> hmBigTable,
							   String strDefaultDBId, CommandTrans trans, 
							   CDO cdoRequest, CDO cdoResponse) throws MongoException, Exception
	{
		Return ret = new Return();
		// The items of the first choice are copied into a fresh BlockType so that the shared
		// handleBlock can run them.
		BlockType block = new BlockType();
		int nTransItemCount = trans.getCommandTransChoice(0).getCommandTransChoiceItemCount();

		for (int i = 0; i < nTransItemCount; ++i)
		{
			CommandTransChoiceItem transItem = trans.getCommandTransChoice(0).getCommandTransChoiceItem(i);
			BlockTypeItem blockItem = null;
			// Only command, if, for, set-variable, nested-trans and log items are carried over; an
			// item of any other kind is left out of the block.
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
			else if (transItem.getLog() != null)
			{
				blockItem = new BlockTypeItem();
				blockItem.setLog(transItem.getLog());
			}
			if (blockItem != null)
				block.addBlockTypeItem(blockItem);
		}
		int nResult = handleBlock(hmBigTable, strDefaultDBId, block, cdoRequest, cdoResponse, ret);
		// Unless an inner Return has already filled ret, the Return of the transaction itself sets
		// the response and the result code; a Break that reaches this level (1) also takes this
		// path.
		if (nResult != 2)
		{
			com.soldenix.cdolib.database.mongodb.Return returnObject = trans.getReturn();
			handleReturn(returnObject, cdoRequest, cdoResponse, ret);
		}
		return ret;
	}

	//逐个处理CommandTrans下面的命令
	public Return executeTrans(HashMap <String, BigTable> hmBigTable,
							   String strDefaultDBId,
							   CommandTrans trans, 
							   CDO cdoRequest, CDO cdoResponse)
	{
		Return ret = null;
		try
		{
			// MongoException is caught before the general handler so that its driver error code
			// can be matched against the OnError entries. Any exception ends the walk at the
			// failing item and is turned into a Return below instead of reaching the caller.
			return handleTrans(hmBigTable, strDefaultDBId, trans,
							   cdoRequest, cdoResponse);
		}
		catch (MongoException e)
		{
			// The service and transaction names for the log come from the same request fields that
			// newRequest fills for nested calls.
			String strServiceName = cdoRequest.getStringValue("strServiceName");
			String strTransName = cdoRequest.getStringValue("strTransName");
			//异常发生，输出异常信息
			callOnException("executeTrans Exception: " + strServiceName + '.' + strTransName, cdoRequest, e);
			
			ret = null;
			//捕获到异常后，检查MongoDB错误码是否与配置文件中OnError定义的错误码匹配，如果匹配，
			//则使用在配置文件中定义的返回码和信息返回给调用者；
			//如果都不匹配，则使用OnException下面定义的默认返回码返回给调用者
			OnException onException = trans.getOnException();
			// The first OnError whose code equals the driver error code wins; for example, an
			// OnError with code 42 is chosen only when e.getCode() is 42.
			int nErrorCount = onException.getOnErrorCount();
			for (int i = 0; i < nErrorCount; ++i)
			{
				OnError onError = onException.getOnError(i);
				//如果MongoDB错误码与onError中配置的错误码相同，则匹配成功
				if (onError.getCode() == e.getCode())
				{
					int nReturnCode = getIntegerValue(onError.getReturn().getCode(), cdoRequest);
					ret = Return.valueOf(nReturnCode, onError.getReturn().getText(), onError.getReturn().getInfo());
					break;
				}
			}
			//配置文件没有为该MongoDB错误码提供处理，则使用OnException下面定义的全局默认的错误码
			if (ret == null)
			{
				// When no OnError matches, the default return of OnException is used.
				int nReturnCode = getIntegerValue(onException.getReturn().getCode(), cdoRequest);
				ret = Return.valueOf(nReturnCode, onException.getReturn().getText(), onException.getReturn().getInfo());
			}
		}
		catch (Exception e)
		{
			String strServiceName = cdoRequest.getStringValue("strServiceName");
			String strTransName = cdoRequest.getStringValue("strTransName");
			//异常发生，输出异常信息
			callOnException("executeTrans Exception: " + strServiceName + '.' + strTransName, cdoRequest, e);

			// Exceptions other than MongoException always get the default return of OnException,
			// because no error code is matched for them.
			OnException onException = trans.getOnException();
			int nReturnCode = getIntegerValue(onException.getReturn().getCode(), cdoRequest);
			ret = Return.valueOf(nReturnCode, onException.getReturn().getText(), onException.getReturn().getInfo());
		}
		return ret;
	}
}
