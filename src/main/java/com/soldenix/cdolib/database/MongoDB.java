/*
 * Wraps one MongoDB connection and runs a small chained command language against it, converting
 * between CDO objects and MongoDB documents in both directions. A caller sets the connection
 * options and calls open(). After that it either runs a stored transaction through executeTrans,
 * or a single operation through executeCommand, executeInsert, executeUpdate or executeUpsert. A
 * transaction is a tree of items walked by handleBlock; each command template is expanded by
 * handleCommandBlock, its #field# placeholders are filled by prepareCommand, the text is split
 * into steps by parseCommand, and each step is applied by executeAction starting from the
 * database. The request CDO is the shared state: loop indices, set variables, command outputs and
 * nested service responses are all written into it, and handleReturn copies chosen fields from it
 * into the response.
 */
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
import com.soldenix.cdolib.database.mongodb.Log;
import com.soldenix.cdolib.database.mongodb.OnError;
import com.soldenix.cdolib.database.mongodb.OnException;
import com.soldenix.cdolib.database.mongodb.SetVar;
import com.soldenix.cdolib.database.mongodb.Then;
import com.soldenix.cdolib.database.mongodb.Value;
import com.soldenix.cdolib.security.AES;
import com.soldenix.cdolib.security.MD5;
import com.mongodb.AggregationOutput;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.MongoException;
import com.mongodb.ReadPreference;
import com.mongodb.ServerAddress;
import com.mongodb.WriteResult;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.DistinctIterable;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;
import com.mongodb.util.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.bson.BSONObject;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.bson.types.ObjectId;

public class MongoDB
{
	/**
	 * Error code used in the Return values built by open and executeInsert. It is an instance
	 * field, so it is read through an object.
	 */
	public final int RETURN_SYSTEMERROR=-1;
	
	private static Logger log=Logger.getLogger(MongoDB.class);
	/**
	 * Driver client. A non-null value is what open and isOpened treat as connected, and open and
	 * close always set or clear it together with db.
	 */
	private MongoClient ds;
	/**
	 * Database named by the URI path. executeAction hands it out for the leading "db" step, and
	 * executeInsert, executeUpdate and executeUpsert use it directly, so all of them need a
	 * successful open first.
	 */
	private MongoDatabase db;
	private String strURI;
	
	private String strUserName;
	private String strPassword;
	private String strReadPreference;
	/**
	 * Pool size, keep-alive flag and socket timeout are read only inside open. Changing them later
	 * has no effect until close and a new open.
	 */
	private int nConnectionCount;
	private boolean bKeepAlive;
	private int nTimeout;
	/**
	 * Selects the credential factory in open. The constructor default "" falls to the generic
	 * createCredential branch.
	 */
	private String strAuthMechanism;
	/**
	 * Stays null until setDataKeyIV receives a non-empty value. While it is null, encryptField
	 * returns requests unchanged, and the decrypt calls in decodeData fail and are swallowed.
	 */
	private AES aes;
	
	/**
	 * Only handleHandleTrans uses this, so it must be set before any transaction containing a
	 * nested service call runs.
	 */
	private IServiceBus serviceBus;
	
	public void setURI(String strURI){
		this.strURI=strURI;
	}
	public String getURI(){
		return strURI;
	}
	
	public String getUserName() {
		return strUserName;
	}
	public void setUserName(String strUserName) {
		this.strUserName = strUserName;
	}
	public String getPassword() {
		return strPassword;
	}
	public void setPassword(String strPassword) {
		this.strPassword = strPassword;
	}
	public void setReadPreference(String strReadPreference){
		this.strReadPreference=strReadPreference;
	}
	public void setConnectionCount(int nConnectionCount) {
		this.nConnectionCount = nConnectionCount;
	}
	public void setKeepAlive(boolean bKeepAlive) {
		this.bKeepAlive = bKeepAlive;
	}
	public void setTimeout(int nTimeout) {
		this.nTimeout = nTimeout;
	}
	public void setAuthMechanism(String strAuthMechanism) {
		this.strAuthMechanism = strAuthMechanism;
	}
	/**
	 * The value is resolved with Utility.getEnvValue and then split on '|'. "k|v" gives key k and
	 * IV v, a single part serves as both key and IV, and three or more parts throw
	 * RuntimeException. A null or empty argument returns early and keeps any earlier aes.
	 */
	public void setDataKeyIV(String strKeyIV){
		if(strKeyIV==null || strKeyIV.length()==0){
			return;
		}
		String strEnvKeyIV=Utility.getEnvValue(strKeyIV);
		
		String strDataKey;
		String strDataIV;
		String []strsKeyItem=Utility.splitString(strEnvKeyIV, '|');
		if(strsKeyItem.length==1){
			strDataKey=strsKeyItem[0];
			strDataIV=strsKeyItem[0];
		}
		else if(strsKeyItem.length==2){
			strDataKey=strsKeyItem[0];
			strDataIV=strsKeyItem[1];
		}
		else{
			throw new RuntimeException("Invalid encryption: "+strKeyIV);
		}
		
		aes=new AES();
		aes.init(strDataKey, strDataIV);
	}
	
	/**
	 * Reports only whether a client object exists; it does not contact the server.
	 */
	public boolean isOpened(){
		if(ds==null){
			return false;
		}
		return true;
	}
	public MongoDatabase getDB(){
		return db;
	}
	
	public void setServiceBus(IServiceBus serviceBus){
		this.serviceBus=serviceBus;
	}
	
	/**
	 * Appends the request's XML on a new line, so the log entry shows the input that failed next
	 * to the exception.
	 */
	private void callOnException(String strText,CDO cdoRequest,Exception e){
		StringBuilder strbOutput=new StringBuilder(strText);
		if(cdoRequest!=null){
			strbOutput.append("\r\n").append(cdoRequest.toXML());
		}
		onException(strbOutput.toString(),e);
	}
	
	/**
	 * Converts one driver value into a typed CDO field, giving each Java type its own ObjectExt
	 * type code. Nested documents become a CDO (code 12) and document lists become a CDO array
	 * (code 112); these are the two codes cdoToBSON turns back into nested objects. A null value
	 * leaves the field unset, and any type not listed throws RuntimeException.
	 */
	public static void addObjectToCDO(String strFieldId,Object objValue,CDO cdo){
		if(objValue instanceof Boolean){
			cdo.setObjectExt(strFieldId, new ObjectExt(1,objValue));
		}
		else if(objValue instanceof Byte){
			cdo.setObjectExt(strFieldId, new ObjectExt(2,objValue));
		}
		else if(objValue instanceof Short){
			cdo.setObjectExt(strFieldId, new ObjectExt(3,objValue));
		}
		else if(objValue instanceof Integer){
			cdo.setObjectExt(strFieldId, new ObjectExt(4,objValue));
		}
		else if(objValue instanceof Long){
			cdo.setObjectExt(strFieldId, new ObjectExt(5,objValue));
		}
		else if(objValue instanceof Float){
			cdo.setObjectExt(strFieldId, new ObjectExt(6,objValue));
		}
		else if(objValue instanceof Double){
			cdo.setObjectExt(strFieldId, new ObjectExt(7,objValue));
		}
		else if(objValue instanceof String){
			cdo.setObjectExt(strFieldId, new ObjectExt(8,objValue));
		}
		else if(objValue instanceof ObjectId){
			{
				String strObjectId=((ObjectId)objValue).toString();
				cdo.setObjectExt(strFieldId, new ObjectExt(8,strObjectId));
			}
		}
		else if(objValue instanceof BasicDBList){
			BasicDBList list=(BasicDBList)objValue;
			int nSize=list.size();
			CDO []cdos=new CDO[nSize];
			for(int i=0;i<nSize;i++){
				DBObject dbo=(DBObject)list.get(i);
				CDO cdoValue=new CDO();
				jsonToCDO(dbo,cdoValue);
				cdos[i]=cdoValue;
			}
			cdo.setObjectExt(strFieldId, new ObjectExt(112,cdos));
		}
		else if(objValue instanceof List){
			cdo.setObjectValue(strFieldId, dbListToArray((List<?>)objValue));
		}
		else if(objValue instanceof Date){
			cdo.setDateTimeValue(strFieldId, new DateTime((Date)objValue).toString());
		}
		else if(objValue==null){
			return;
		}
		else if(objValue instanceof org.bson.Document){
			CDO cdoValue=docToCDO((Document)objValue);
			cdo.setObjectExt(strFieldId, new ObjectExt(12,cdoValue));
		}
		else if(objValue instanceof boolean[]){
			cdo.setObjectExt(strFieldId, new ObjectExt(101,objValue));
		}
		else if(objValue instanceof byte[]){
			cdo.setObjectExt(strFieldId, new ObjectExt(102,objValue));
		}
		else if(objValue instanceof short[]){
			cdo.setObjectExt(strFieldId, new ObjectExt(103,objValue));
		}
		else if(objValue instanceof int[]){
			cdo.setObjectExt(strFieldId, new ObjectExt(104,objValue));
		}
		else if(objValue instanceof long[]){
			cdo.setObjectExt(strFieldId, new ObjectExt(105,objValue));
		}
		else if(objValue instanceof float[]){
			cdo.setObjectExt(strFieldId, new ObjectExt(106,objValue));
		}
		else if(objValue instanceof double[]){
			cdo.setObjectExt(strFieldId, new ObjectExt(107,objValue));
		}
		else if(objValue instanceof String[]){
			cdo.setObjectExt(strFieldId, new ObjectExt(108,objValue));
		}
		else if(objValue instanceof Document[]){
			Document []dbos=(Document[])objValue;
			CDO [] cdos=new CDO[dbos.length];
			for(int i=0;i<dbos.length;i++){
				Document dbo=dbos[i];
				CDO cdoValue=docToCDO(dbo);
				cdos[i]=cdoValue;
			}
			cdo.setObjectExt(strFieldId, new ObjectExt(112,cdos));
		}
		else{
			throw new RuntimeException("Unsupported data type: "+objValue.getClass().getName());
		}
	}
	
	/**
	 * Walks the top-level keys in the object's own order. Nested values recurse through
	 * addObjectToCDO.
	 */
	public static void jsonToCDO(DBObject json,CDO cdo){
		Set<String> setFieldId=json.keySet();
		for(String strFieldId:setFieldId){
			Object objValue=json.get(strFieldId);
			
			addObjectToCDO(strFieldId, objValue, cdo);
		}
	}
	
	/**
	 * Parses with the legacy com.mongodb.util.JSON parser. Because of the cast, the text must
	 * parse to an object or a list, otherwise ClassCastException is thrown.
	 */
	public static CDO jsonToCDO(String strJSON){
		DBObject obj=(DBObject)JSON.parse(strJSON);
		CDO cdo=new CDO();
		jsonToCDO(obj,cdo);
		return cdo;
	}
	
	/**
	 * Same walk as jsonToCDO, but over any BSONObject, and it returns a new CDO.
	 */
	public static CDO bsonToCDO(BSONObject json){
		CDO cdo=new CDO();
		Set<String> setFieldId=json.keySet();
		for(String strFieldId:setFieldId){
			Object objValue=json.get(strFieldId);
			addObjectToCDO(strFieldId, objValue, cdo);
		}
		return cdo;
	}
	
	/**
	 * Entry point for driver Document results. addObjectToCDO calls back into it for Documents
	 * nested inside other Documents.
	 */
	public static CDO docToCDO(Document doc){
		CDO cdo=new CDO();
		for (Map.Entry<String, Object> entry : doc.entrySet()) {  
		   String strFieldId=entry.getKey();
		   Object objValue=entry.getValue();
		   addObjectToCDO(strFieldId, objValue, cdo);
		}  
		return cdo;
	}
	
	/**
	 * Reverse of addObjectToCDO. Code 12 becomes a nested BasicDBObject, code 112 an array of
	 * BasicDBObjects, each converted recursively, and every other code is written as its raw
	 * value. getFieldIds and getFieldValues are read as parallel arrays, so entry i of one must
	 * belong to entry i of the other.
	 */
	public static void cdoToBSON(CDO cdo,DBObject bson){
		String []strsFieldIds=cdo.getFieldIds();
		ObjectExt []objExts=cdo.getFieldValues();
		for(int i=0;i<strsFieldIds.length;i++){
			String strFieldId=strsFieldIds[i];
			ObjectExt objExt=objExts[i];
			switch(objExt.getType()){
			case 12:
			{
				DBObject bsonSub=new BasicDBObject();
				cdoToBSON((CDO)objExt.getValue(),bsonSub);
				bson.put(strFieldId, bsonSub);
			}
				break;
			case 112:
			{
				CDO []cdos=(CDO [])objExt.getValue();
				DBObject []bsonsSubs=new BasicDBObject[cdos.length];
				for(int j=0;j<cdos.length;j++){
					bsonsSubs[j]=new BasicDBObject();
					cdoToBSON(cdos[j],bsonsSubs[j]);
				}
				// Stores a Java array of BasicDBObjects under the field, not a BasicDBList.
				bson.put(strFieldId, bsonsSubs);
			}
				break;
			default:
				bson.put(strFieldId, objExt.getValue());
				break;
			}
		}
	}
	
	public static DBObject cdoToBSON(CDO cdo){
		DBObject bson=new BasicDBObject();
		cdoToBSON(cdo,bson);
		return bson;
	}
	
	/**
	 * Same walk as cdoToBSON but with a Document at the top level. Nested levels are still built
	 * as BasicDBObjects through cdoToBSON.
	 */
	public static void cdoToDocument(CDO cdo,Document doc){
		String []strsFieldIds=cdo.getFieldIds();
		ObjectExt []objExts=cdo.getFieldValues();
		for(int i=0;i<strsFieldIds.length;i++){
			String strFieldId=strsFieldIds[i];
			ObjectExt objExt=objExts[i];
			switch(objExt.getType()){
			case 12:
			{
				DBObject bsonSub=new BasicDBObject();
				cdoToBSON((CDO)objExt.getValue(),bsonSub);
				doc.put(strFieldId, bsonSub);
			}
				break;
			case 112:
			{
				CDO []cdos=(CDO [])objExt.getValue();
				DBObject []bsonsSubs=new BasicDBObject[cdos.length];
				for(int j=0;j<cdos.length;j++){
					bsonsSubs[j]=new BasicDBObject();
					cdoToBSON(cdos[j],bsonsSubs[j]);
				}
				doc.put(strFieldId, bsonsSubs);
			}
				break;
			default:
				doc.put(strFieldId, objExt.getValue());
				break;
			}
		}
	}
	
	public static Document cdoToDocument(CDO cdo){
		Document doc=new Document();
		cdoToDocument(cdo,doc);
		return doc;
	}
	
	public synchronized Return open(){
		if(ds!=null){
			return Return.OK;
		}
		if(!strURI.startsWith("mongo://")){
			return Return.valueOf(RETURN_SYSTEMERROR, "MongoDB invalid uri: "+strURI);
		}
		int nIndex1=strURI.indexOf(':', 8);
		if(nIndex1<0){
			return Return.valueOf(RETURN_SYSTEMERROR, "MongoDB invalid uri: "+strURI);
		}
		int nIndex2=strURI.indexOf('/', nIndex1+1);
		if(nIndex2<0){
			return Return.valueOf(RETURN_SYSTEMERROR, "MongoDB invalid uri: "+strURI);
		}
		
		String strServerName=strURI.substring(8, nIndex1).trim();
		String strPort=strURI.substring(nIndex1+1,nIndex2).trim();
		int nPort=0;
		try{
			nPort = Integer.parseInt(strPort);
		}catch(Exception e){
			return Return.valueOf(RETURN_SYSTEMERROR, "MongoDB invalid uri: "+strURI);
		}

		String strDBName=strURI.substring(nIndex2+1).trim();
		
		Return ret=Return.OK;
		try{
			ServerAddress sa = new ServerAddress(strServerName, nPort);
			
			// A credential is built only when both user name and password are non-empty; otherwise
			// the client connects without authentication. The password first goes through
			// Utility.getEnvValue, the same resolution setDataKeyIV uses for the data key.
			MongoCredential mc=null;
			if(strPassword!=null && strPassword.length()>0
					&& strUserName!=null && strUserName.length()>0){
				String strEnvPassword=Utility.getEnvValue(strPassword);
				// GSSAPI and X509 take only the user name. The other mechanisms also take the
				// database from the URI as the auth source, plus the resolved password.
				switch(strAuthMechanism){
				case "GSSAPI":
					mc = MongoCredential.createGSSAPICredential(strUserName);
					break;
				case "MongoCR":
					mc = MongoCredential.createMongoCRCredential(strUserName, strDBName, strEnvPassword.toCharArray());
					break;
				case "MongoX509":
					mc = MongoCredential.createMongoX509Credential(strUserName);
					break;
				case "Plain":
					mc = MongoCredential.createPlainCredential(strUserName, strDBName, strEnvPassword.toCharArray());
					break;
				case "ScramSha1":
					mc = MongoCredential.createScramSha1Credential(strUserName, strDBName, strEnvPassword.toCharArray());
					break;
				default:
					mc = MongoCredential.createCredential(strUserName, strDBName, strEnvPassword.toCharArray());
					break;
				}
			}
			
			// Options are built from the current setter values, so setConnectionCount,
			// setKeepAlive and setTimeout must be called before open.
			MongoClientOptions options=MongoClientOptions.builder().socketKeepAlive(bKeepAlive).
				connectionsPerHost(nConnectionCount).socketTimeout(nTimeout).build();
        
			if(mc==null){
				ds=new MongoClient(sa,options);
			}
			else{
				ds=new MongoClient(sa,Arrays.asList(mc),options);
			}
        
			// Only these exact upper-case names are recognised. Any other string leaves the
			// client's default read preference.
			if(strReadPreference!=null){
				if(strReadPreference.equals("PRIMARY")){
					ds.setReadPreference(ReadPreference.primary());
				}
				else if(strReadPreference.equals("PRIMARY-PREFERRED")){
					ds.setReadPreference(ReadPreference.primaryPreferred());
				}else if(strReadPreference.equals("SECONDARY")){
					ds.setReadPreference(ReadPreference.secondary());
				}else if(strReadPreference.equals("SECONDARY-PREFERRED")){
					ds.setReadPreference(ReadPreference.secondaryPreferred());
				}else if(strReadPreference.equals("NEAREST")){
					ds.setReadPreference(ReadPreference.nearest());
				} 
			}
        
			db=ds.getDatabase(strDBName);
			return Return.OK;
		}
		catch(Exception e){
			onException("Open MongoDB error: "+e.getMessage(),e);
			ret=Return.valueOf(RETURN_SYSTEMERROR, e.getMessage(), "System.Error");
			ret.setThrowable(e);
			return ret;
		}
		finally{
			if(ret.getCode()!=0){
				if(ds!=null){
					ds.close();
					db=null;
					ds=null;
				}
			}
		}
	}
	
	/**
	 * Clears both fields so that a later open builds a new client. Does nothing when no client is
	 * open.
	 */
	public synchronized void close(){
		if(ds != null){
			ds.close();
			db=null;
			ds=null;
		}
	}
	
	/**
	 * Writes to log4j at error level. open and callOnException both report failures through it.
	 */
	public void onException(String strText,Exception e){
		log.error(strText,e);
	}
	
	/**
	 * Logs each executed command at info level with a slowness band: 50–99 ms is level 1, 100–299
	 * ms level 2, 300–499 ms level 3, 500–999 ms level 4, and 1000 ms or more level 5. For 250 ms
	 * the prefix is "(2level slow trans 250ms)"; under 50 ms it is just "(12ms)". Returns early
	 * when info logging is off, skipping the string work.
	 */
	public void onCommand(String strCommand,long lCommandTime){
		if(!log.isInfoEnabled()){
			return;
		}
		
		String strSQLTime="(";
		if(lCommandTime>=1000){
			strSQLTime+="5level slow trans ";
		}
		else if(lCommandTime>=500){
			strSQLTime+="4level slow trans ";
		}
		else if(lCommandTime>=300){
			strSQLTime+="3level slow trans ";
		}
		else if(lCommandTime>=100){
			strSQLTime+="2level slow trans ";
		}
		else if(lCommandTime>=50){
			strSQLTime+="1level slow trans ";
		}
		strSQLTime+=lCommandTime+"ms)";
		
		// Carriage returns are dropped and each newline becomes two tabs, so a multi-line command
		// stays on one log line.
		strCommand=strCommand.trim().
			replaceAll("\r", "").
			replaceAll("\n", "\t\t");
		
		
		log.info("Mongo command executed "+strSQLTime+": "+strCommand);
	}
	
	/**
	 * Defaults are no client, an empty URI (which open rejects), empty credentials, a pool of 20
	 * connections, keep-alive on, a very large socket timeout and an empty auth mechanism.
	 */
	public MongoDB()
	{
		ds=null;
		
		strURI="";
		strUserName="";
		strPassword="";
		nConnectionCount=20;
		bKeepAlive=true;
		nTimeout=999999999;
		strAuthMechanism="";
	}
	
	/**
	 * One step of a chained command, such as find({...}), holding the action name and its
	 * parameter strings. alParaList stays null for steps written without parentheses, like "db" in
	 * db.users.find().
	 */
	private class CommandItem{
		String strAction;
		ArrayList<String> alParaList;
	}
	
	/**
	 * Drops each backslash and keeps the character after it, so "\(" becomes "(" and two
	 * backslashes become one. A backslash as the very last character makes charAt run past the end
	 * and throw StringIndexOutOfBoundsException.
	 */
	private String filterSpecCharFromParaList(String strParaList){
		int nLength=strParaList.length();
		StringBuilder strbPara=new StringBuilder();
		for(int nIndex=0;nIndex<nLength;nIndex++){
			char ch=strParaList.charAt(nIndex);
			if(ch=='\\'){
				ch=strParaList.charAt(++nIndex);
			}
			strbPara.append(ch);
		}
		strParaList=strbPara.toString();
		return strParaList;
	}
	
	/**
	 * Splits a parameter list on top-level commas: "{a:1}, {b:[1,2]}" gives "{a:1}" and
	 * "{b:[1,2]}". A bracketed group is copied whole up to its matching close, found by
	 * Utility.findMatchedChar with '\\' as the escape, so commas inside it do not split. Its
	 * escapes are removed by filterSpecCharFromParaList. Each item is trimmed.
	 */
	private ArrayList<String> parseParaList(String strParaList) throws Exception{
		ArrayList<String> alParaList=new ArrayList<String>();
		int nState=0;
		int nIndex=0;
		int nLength=strParaList.length();
	
		int nNextIndex;
		StringBuilder strbPara=new StringBuilder();
		while(nIndex<nLength){
			char ch=strParaList.charAt(nIndex);
			// State 0 means the current item is still empty. Blanks are skipped only in that
			// state, and a comma in that state (a leading or doubled comma) is rejected.
			if(ch==' ' || ch=='\t'){
				if(nState==0){
					nIndex++;
					continue;
				}
				else{
					strbPara.append(ch);
				}
			}else if(ch=='{' || ch=='[' || ch=='('){
				nNextIndex=Utility.findMatchedChar(nIndex, strParaList, '\\');
				if(nNextIndex<0){
					throw new Exception("Invalid Parameter: "+strParaList);
				}
				String strItem=strParaList.substring(nIndex, nNextIndex+1);
				strItem=filterSpecCharFromParaList(strItem);
				strbPara.append(strItem);
				// Jumps to the closing bracket; the nIndex++ at the bottom of the loop then moves
				// past it.
				nIndex=nNextIndex;
				if(nState==0){
					nState=1;
				}
			}else if(ch==','){
				if(nState==0){
					throw new Exception("Invalid Parameter: "+strParaList);
				}
				alParaList.add(strbPara.toString().trim());
				strbPara.setLength(0);
				nState=0;
			}else{
				strbPara.append(ch);
				if(nState==0){
					nState=1;
				}
			}
			nIndex++;
		}
		
		// The last item has no trailing comma, so it is added here. Input made only of blanks
		// yields an empty list.
		if(strbPara.length()>0){
			alParaList.add(strbPara.toString().trim());
		}
		return alParaList;
	}
	
	/**
	 * Splits chained command text into steps. "db.users.find({a:1}).limit(10)" yields db and users
	 * with null parameter lists, find with ["{a:1}"], and limit with ["10"]. A name is closed
	 * either by '.' or by a parenthesised list; a '.' right after ')' finds no pending name and is
	 * passed over. Names are letters, digits and '_'. Any other character throws with its
	 * position, including a blank inside a name or between a name and '('.
	 */
	private ArrayList<CommandItem> parseCommand(String strCommand) throws Exception{
		int nState=0;
		ArrayList<CommandItem> alCommandItem=new ArrayList<CommandItem>();
		int nIndex=0;
		int nLength=strCommand.length();
		char ch;
		int nNextIndex;
		StringBuilder strbActionName=new StringBuilder();
		CommandItem ci=new CommandItem();
		while(nIndex<nLength){
			ch=strCommand.charAt(nIndex);
			if(ch==' ' || ch=='\t' || ch=='\r' || ch=='\n'){
				if(nState==0){
					nIndex++;
					continue;
				}
			}

			if((ch>='a' && ch<='z')
					|| (ch>='A' && ch<='Z')
					|| (ch>='0' && ch<='9')
					|| ch=='_'){
				strbActionName.append(ch);
				if(nState==0){
					nState=1;
				}
			}else if(ch=='.'){
				// A '.' before any step is stored, with no name collected, means the text starts
				// with '.', so it is rejected.
				if(alCommandItem.size()==0
						&& (nState==0 || strbActionName.length()==0)){
					throw new Exception("Invalid command: "+strCommand);
				}
				if(strbActionName.length()>0){
					ci.strAction=strbActionName.toString();
					alCommandItem.add(ci);
					ci=new CommandItem();
					strbActionName.setLength(0);
					nState=0;
				}
			}else if(ch=='('){
				if(nState==0){
					throw new Exception("Invalid command: "+strCommand);
				}
				// The closing parenthesis is searched with '\\' as the escape, so parentheses that
				// formatTextForMongoDB escaped inside values do not end the list early.
				nNextIndex=Utility.findMatchedChar(nIndex, strCommand, '\\');
				if(nNextIndex<0){
					throw new Exception("Invalid command: "+strCommand);
				}
				
				ci.strAction=strbActionName.toString();
				// Takes the text strictly between the parentheses. "()" gives an empty, non-null
				// list, so executeAction sees zero parameters.
				String strParaList=strCommand.substring(nIndex+1, nNextIndex);
				if(strParaList.length()>0){
					ArrayList<String> alParaList=parseParaList(strParaList);
					ci.alParaList=alParaList;
				}
				else{
					ci.alParaList=new ArrayList<String>();
				}
				nIndex=nNextIndex;
				alCommandItem.add(ci);
				ci=new CommandItem();
				strbActionName.setLength(0);
				nState=0;
			}
			else{
				throw new Exception("Invalid command at position "+nIndex+" for char '"+ch+"'");
			}
			
			nIndex++;
		}
		
		if(ci.strAction!=null && ci.strAction.length()>0){
			alCommandItem.add(ci);
		}
		return alCommandItem;
	}
	
	private String removeQuote(String strString){
		int nLength=strString.length();
		int nChar;
		if(nLength < 2){
			return strString;
		}
		
		char ch1=strString.charAt(0);
		char ch2=strString.charAt(nLength-1);
		if(ch1!='\"' || ch2!='\"'){
			return strString;
		}
		
		StringBuilder strbString=new StringBuilder();
		for(int i=1;i<nLength-1;i++){
			char ch=strString.charAt(i);
			if(ch!='\\'){
				strbString.append(ch);
				continue;
			}
				
			// Each case below advances i past the escape letter, on top of the loop's own i++.
			ch=strString.charAt(i+1);
			switch(ch){
			case '0':
				strbString.append((char)0);
				i++;
				break;
			case 'a':
				strbString.append((char)7);
				i++;
				break;
			case 'b':
				strbString.append((char)8);
				i++;
				break;
			case 'f':
				strbString.append((char)12);
				i++;
				break;
			case 'n':
				strbString.append((char)10);
				i++;
				break;
			case 'r':
				strbString.append((char)13);
				i++;
				break;
			case 't':
				strbString.append((char)9);
				i++;
				break;
			case 'v':
				strbString.append((char)11);
				i++;
				break;
			case '\\':
				strbString.append((char)92);
				i++;
				break;
			case '?':
				strbString.append((char)63);
				i++;
				break;
			case '\'':
				strbString.append((char)39);
				i++;
				break;
			case 'u':
				// i+=5 skips the 'u' and its four digits; with the loop increment, the next read
				// starts right after them.
				nChar=Integer.parseInt(strString.substring(i+2, i+6),16);
				strbString.append((char)nChar);
				i+=5;
				break;
			case 'x':
				nChar=Integer.parseInt(strString.substring(i+2, i+4),16);
				strbString.append((char)nChar);
				i+=3;
				break;
			case '"':
				strbString.append((char)34);
				i++;
				break;
				default:
					throw new RuntimeException("Invalid quote string: "+strString);
			}
		}
	
		return strbString.toString();
	}
	
	/**
	 * The set holds placeholder names exactly as written between '#', prefix included. The prefix
	 * picks the encoder: "es:" means AES and "ef:" means MD5, while "esu:", "esl:", "efu:" and
	 * "efl:" also upper- or lower-case the value first. No prefix means AES. For "#esl:name#" with
	 * name "Ann", the text "ann" is AES-encoded. Only String values are changed. A missing field,
	 * a non-string value, an empty set or a null aes returns the request as given. Otherwise the
	 * encoded value is written into cdoRequest.clone(), and that object is returned.
	 */
	private CDO encryptField(CDO cdoRequest,String strFieldId,Set<String> setEncryptFieldNames){
		if(setEncryptFieldNames==null || setEncryptFieldNames.size()==0 || aes == null){
			return cdoRequest;
		}
		
		if(!setEncryptFieldNames.contains(strFieldId)){
			return cdoRequest;
		}
		
		CDO cdoRequestNew=cdoRequest.clone();
		String strEncoder="s";
		if(strFieldId.startsWith("es:") || strFieldId.startsWith("ef:")){
			// For the three-character prefixes the encoder letter is character 1 and the field id
			// starts at index 3. The four-character prefixes below take characters 1–2 and the
			// field id starts at index 4.
			strEncoder=strFieldId.substring(1,2);
			strFieldId=strFieldId.substring(3);
		}
		else if(strFieldId.startsWith("esu:") || strFieldId.startsWith("efu:") || strFieldId.startsWith("esl:") || strFieldId.startsWith("efl:")){
			strEncoder=strFieldId.substring(1,3);
			strFieldId=strFieldId.substring(4);
		}
		
		Object objFieldValue=null;
		try{
			// A lookup failure is treated like an absent field and leaves the request untouched.
			objFieldValue=cdoRequest.getObjectValue(strFieldId);
		}catch(Exception e){
			return cdoRequest;
		}
		
		if(!(objFieldValue instanceof String)){
			return cdoRequest;
		}
		
		String strFieldValue=(String)objFieldValue;
		if(strEncoder.equalsIgnoreCase("s")){
			strFieldValue=aes.encode(strFieldValue);
		}
		else if(strEncoder.equalsIgnoreCase("f")){
			strFieldValue=MD5.encode(strFieldValue);
		}
		else if(strEncoder.equalsIgnoreCase("sl")){
			strFieldValue=aes.encode(strFieldValue.toLowerCase());
		}
		else if(strEncoder.equalsIgnoreCase("su")){
			strFieldValue=aes.encode(strFieldValue.toUpperCase());
		}
		else if(strEncoder.equalsIgnoreCase("fl")){
			strFieldValue=MD5.encode(strFieldValue.toLowerCase());
		}
		else if(strEncoder.equalsIgnoreCase("fu")){
			strFieldValue=MD5.encode(strFieldValue.toUpperCase());
		}
		else{
			throw new RuntimeException("Unsupported data encoder: "+strEncoder);
		}
		
		cdoRequestNew.setStringValue(strFieldId,strFieldValue);
		return cdoRequestNew;
	}
	
	/**
	 * Escapes a value before it is placed in command text. Brackets get one backslash, which
	 * findMatchedChar and filterSpecCharFromParaList treat as an escape and then remove.
	 * JSON-special characters get a doubled escape: a newline becomes backslash, backslash, n;
	 * filterSpecCharFromParaList drops one backslash, leaving the JSON escape \n for JSON.parse. A
	 * single backslash becomes four and ends up as one after both steps. Null is returned as null.
	 */
	static String formatTextForMongoDB(String strText){
		if(strText==null){
			return null;
		}
		StringBuilder strbText=new StringBuilder(strText.length());
		int nLength=strText.length();
		for(int i=0;i<nLength;i++){
			char ch=strText.charAt(i);
			switch(ch){
			case '(':
				strbText.append("\\(");
				break;
			case ')':
				strbText.append("\\)");
				break;
			case '[':
				strbText.append("\\[");
				break;
			case ']':
				strbText.append("\\]");
				break;
			case '{':
				strbText.append("\\{");
				break;
			case '}':
				strbText.append("\\}");
				break;
			case '\n':
				strbText.append("\\\\n");
				break;
			case '\r':
				strbText.append("\\\\r");
				break;
			case '\t':
				strbText.append("\\\\t");
				break;
			case '\b':
				strbText.append("\\\\b");
				break;
			case '\f':
				strbText.append("\\\\f");
				break;
			case '\\':
				strbText.append("\\\\\\\\");
				break;
			case '/':
				strbText.append("\\\\/");
				break;
			case '"':
				strbText.append("\\\\\"");
				break;
			default:
				strbText.append(ch);
			}
		}
		
		return strbText.toString();
	}
	
	// Replaces #fieldId# placeholders with request values; "##" stands for a literal '#'
	public String prepareCommand(String strCommand,CDO cdoRequest,Set<String> setEncryptFieldNames) throws Exception{
		char [] chsCommand=strCommand.toCharArray();
		StringBuilder strbPCommand=new StringBuilder();
		int nIndex=0;
		int nLength=strCommand.length();
		while(nIndex<nLength){
			// Each pass copies literal text up to the next '#' and then handles the placeholder
			// that ends at the following '#'. A '#' with no partner throws.
			int nStartIndex=strCommand.indexOf('#', nIndex);
			if(nStartIndex<0){
				strbPCommand.append(chsCommand,nIndex,nLength-nIndex);
				break;
			}
			int nEndIndex=strCommand.indexOf('#', nStartIndex+1);
			if(nEndIndex<0){
				throw new Exception("Invalid command: "+strCommand);
			}
			
			strbPCommand.append(chsCommand,nIndex,nStartIndex-nIndex);
			
			// Because "##" yields a literal '#', handleCommandBlock doubles every '#' in the
			// values it inlines, and they come out here unchanged.
			if(nEndIndex==nStartIndex+1){
				strbPCommand.append('#');
				nIndex=nEndIndex+1;
				continue;
			}
			
			
			String strFieldId=strCommand.substring(nStartIndex+1,nEndIndex);
			// Encryption runs before the lookup. The possibly cloned request replaces cdoRequest,
			// so later placeholders in the same command read from it as well.
			cdoRequest=encryptField(cdoRequest,strFieldId,setEncryptFieldNames);
			
			String strPrefix=Utility.findAndGetStringAhead(strFieldId, 0, ":");
			if(strPrefix==null){
				String strFieldValue=null;
				// A placeholder holding a single space, "# #", inserts the whole request as JSON.
				if(strFieldId.equals(" ")){
					strFieldValue=cdoRequest.toJSON();
				}
				else{
					ObjectExt objFieldValue=cdoRequest.getObject(strFieldId);
					// A nested CDO field (code 12) is inserted as its JSON. Every other field is
					// read with getStringValue and escaped by formatTextForMongoDB, so brackets
					// and quotes in it survive parsing.
					if(objFieldValue.getType()==12){
						strFieldValue=objFieldValue.getCDOValue().toJSON();
					}
					else{
						strFieldValue=cdoRequest.getStringValue(strFieldId);
						strFieldValue=formatTextForMongoDB(strFieldValue);
					}
				}
				strbPCommand.append(strFieldValue);
				nIndex=nEndIndex+1;
				continue;
			}
			
			String strText=strFieldId.substring(strPrefix.length()+1).trim();
			
			switch(strPrefix){
			default:
			{
				throw new RuntimeException("Invalid mongodb command: "+strCommand);
			}
			}
		}
		return strbPCommand.toString();
	}
	
	/**
	 * Runs the parsed steps left to right, feeding each result into the next step. For
	 * db.users.find({}).limit(5) the chain goes null, then database, then collection, then
	 * FindIterable, then limited FindIterable. The starting object is normally null, so the first
	 * step must be "db". The elapsed time is logged by onCommand in finally, so failing commands
	 * are timed too.
	 */
	public Object executeCommand(Object objObject,String strCommand,Set<String> setDecryptFieldNames) throws Exception{
		long lStartTime=System.currentTimeMillis();
		try{
			ArrayList<CommandItem> alCommandItem = parseCommand(strCommand); 
			int nSize=alCommandItem.size();
			Object objLastResult=objObject;
			for(int i=0;i<nSize;i++){
				CommandItem ci=alCommandItem.get(i);
				objLastResult=executeAction(objLastResult,ci.strAction,ci.alParaList,setDecryptFieldNames);
			}
			return objLastResult;
		}finally{
			long lDelay=System.currentTimeMillis()-lStartTime;
			onCommand(strCommand,lDelay);
		}
	}
	
	/**
	 * The class of the first element decides the array type: a list of Integers 1 and 2 becomes
	 * int[]{1,2}, and strings become String[]. Later elements are cast to that type, so a mixed
	 * list throws ClassCastException, and a null inside a primitive list throws
	 * NullPointerException on unboxing. An empty list becomes an empty String[], and an unlisted
	 * element type throws RuntimeException.
	 */
	private static Object dbListToArray(List<?> dbl)
	{
		if(dbl.size() == 0)
		{
			return new String[0];
		}
		Object []objs=dbl.toArray();
		if(objs[0] instanceof Boolean)
		{
			boolean []arr=new boolean[dbl.size()];
			for(int i=0;i<arr.length;i++)
			{
				arr[i]=(Boolean)dbl.get(i);
			}
			return arr;
		}
		else if(objs[0] instanceof Byte)
		{
			byte []arr=new byte[dbl.size()];
			for(int i=0;i<arr.length;i++)
			{
				arr[i]=(Byte)dbl.get(i);
			}
			return arr;
		}
		else if(objs[0] instanceof Short)
		{
			short []arr=new short[dbl.size()];
			for(int i=0;i<arr.length;i++)
			{
				arr[i]=(Short)dbl.get(i);
			}
			return arr;
		}
		else if(objs[0] instanceof Integer)
		{
			int []arr=new int[dbl.size()];
			for(int i=0;i<arr.length;i++)
			{
				arr[i]=(Integer)dbl.get(i);
			}
			return arr;
		}
		else if(objs[0] instanceof Long)
		{
			long []arr=new long[dbl.size()];
			for(int i=0;i<arr.length;i++)
			{
				arr[i]=(Long)dbl.get(i);
			}
			return arr;
		}
		else if(objs[0] instanceof Float)
		{
			float []arr=new float[dbl.size()];
			for(int i=0;i<arr.length;i++)
			{
				arr[i]=(Float)dbl.get(i);
			}
			return arr;
		}
		else if(objs[0] instanceof Double)
		{
			double []arr=new double[dbl.size()];
			for(int i=0;i<arr.length;i++)
			{
				arr[i]=(Double)dbl.get(i);
			}
			return arr;
		}
		else if(objs[0] instanceof String)
		{
			String []arr=new String[dbl.size()];
			for(int i=0;i<arr.length;i++)
			{
				arr[i]=(String)dbl.get(i);
			}
			return arr;
		}
		else if(objs[0] instanceof BasicDBObject)
		{
			CDO []arr=new CDO[objs.length];
			for(int i=0;i<arr.length;i++)
			{
				BasicDBObject obj=(BasicDBObject)objs[i];
				CDO cdo=new CDO();
				for(Map.Entry<String, Object> entry : obj.entrySet()){
					cdo.setObjectValue(entry.getKey(), entry.getValue());
				}
				arr[i]=cdo;
			}
			return arr;
		}
		else if(objs[0] instanceof Document)
		{
			CDO []arr=new CDO[objs.length];
			for(int i=0;i<arr.length;i++)
			{
				arr[i]=docToCDO((Document)objs[i]);
			}
			return arr;
		}

		throw new RuntimeException("Unsupported data type: "+objs[0].getClass().getName());
	}
	
	/**
	 * Decrypts in place each listed top-level field that holds a String. Any failure, including a
	 * null aes or text that does not decode, is swallowed and leaves that field as read. Names are
	 * matched exactly as given in the set.
	 */
	private void decodeData(CDO cdoData,Set<String> setDecryptFieldNames){
		for(String strFieldName : setDecryptFieldNames){
			try{
				Object objValue=cdoData.getObjectValue(strFieldName);
				if(!(objValue instanceof String)){
					continue;
				}
				String strValue=(String)objValue;
				strValue=aes.decode(strValue);
				cdoData.setStringValue(strFieldName, strValue);
			}catch(Exception e){
				;
			}
		}
	}
	
	/**
	 * Decrypts the entries of a String[] in place when its field id is in the set. Other array
	 * types and unlisted ids are left alone, and an entry that fails to decode keeps its stored
	 * text.
	 */
	private void decodeData(String strFieldId,Object objArray,Set<String> setDecryptFieldNames){
		if(!(objArray instanceof String[])){
			return;
		}
		String []strsValues=(String [])objArray;
		
		if(!setDecryptFieldNames.contains(strFieldId)){
			return;
		}
		
		for(int i=0;i<strsValues.length;i++){
			String strValue=strsValues[i];
			try{
				strValue=aes.decode(strValue);
				strsValues[i]=strValue;
			}catch(Exception e){
				;
			}
			
		}
	}

	
	/**
	 * Applies one step to the current object, chosen by the object's runtime type. Null accepts
	 * only "db", a MongoDatabase turns any name into that collection, a MongoCollection runs the
	 * named operation, and a FindIterable accepts limit, skip, sort or filter. Parameters are JSON
	 * texts parsed by the legacy JSON parser and cast to Bson. Unknown actions, wrong parameter
	 * counts and other object types throw.
	 */
	private Object executeAction(Object objObject,String strAction, ArrayList<String> alParaList,
			Set<String> setDecryptFieldNames) throws Exception{
		Object objResult=null;
		try{
			if(log.isDebugEnabled()){
				log.debug("Start action "+strAction);
			}
			if(objObject==null){
				if(strAction.equals("db")){
					return db;
				}
				throw new Exception("Invalid Action: "+strAction);
			}
			
			// getCollection does not check that the collection exists, so any step name after "db"
			// is accepted here.
			if(objObject instanceof MongoDatabase){
				return ((MongoDatabase)objObject).getCollection(strAction);
			}
			
			if(objObject instanceof MongoCollection<?>){
				MongoCollection<Document> coll=(MongoCollection<Document>)objObject;
				switch(strAction){
				case "find":
				{
					// With no parameters every document is returned. One parameter is the filter,
					// and a second is the projection.
					if(alParaList!=null && alParaList.size() != 0){
						if(alParaList.size() == 1){
							Bson obj=(Bson)JSON.parse(alParaList.get(0));
							objResult=coll.find(obj);
						}
						else if(alParaList.size() == 2) {
							Bson obj=(Bson)JSON.parse(alParaList.get(0));
							FindIterable<Document> result = coll.find(obj);
							Bson proj = (Bson)JSON.parse(alParaList.get(1));
							result = result.projection(proj);
							objResult = result;			
						}
						else{
							throw new Exception("Invalid action para size: "+strAction);
						}
					}
					else{
						objResult=coll.find();
					}
				}
				break;
				
				// A query containing ObjectId is not JSON-parsed; the id is cut out by position
				// instead. For {_id:ObjectId("...")}, the start is the index of "ObjectId(", and
				// +10 skips those nine characters plus the opening quote. The end index minus one
				// drops the quote before ')', leaving the hex digits, which are matched with
				// Filters.eq on _id. Only the first result is kept; with no match the step yields
				// null, and the command output is left unset.
				case "findOne":
				{
					FindIterable<Document> docs = null;
					if(alParaList.size() == 1){
						String strQuery = alParaList.get(0);
						if(strQuery.indexOf("ObjectId")>-1){
							int nStartIndex = strQuery.indexOf("ObjectId(");
							int nEndIndex = strQuery.indexOf(")",nStartIndex+10);
							String _id = strQuery.substring(nStartIndex+10,nEndIndex-1);
							ObjectId _idobj = new ObjectId(_id);
							docs = coll.find(Filters.eq("_id", _idobj));
						}
						else{
							Bson obj=(Bson)JSON.parse(strQuery);
							docs = coll.find(obj);
						}
					}
					else if(alParaList.size() == 2){
						String strQuery = alParaList.get(0);
						String strFilter = alParaList.get(1);
						if(strQuery.indexOf("ObjectId")>-1){
							int nStartIndex = strQuery.indexOf("ObjectId(");
							int nEndIndex = strQuery.indexOf(")",nStartIndex+10);
							String _id = strQuery.substring(nStartIndex+10,nEndIndex-1);
							ObjectId _idobj = new ObjectId(_id);
							Bson proj = (Bson)JSON.parse(strFilter);
							FindIterable<Document> result = coll.find(Filters.eq("_id", _idobj));
							docs = result.projection(proj);
						}
						else{
							Bson obj=(Bson)JSON.parse(strQuery);
							FindIterable<Document> result = coll.find(obj);
							Bson proj = (Bson)JSON.parse(strFilter);
							docs = result.projection(proj);
						}
					}
					else{
						throw new Exception("Invalid action para size: "+strAction);
					}
					Iterator<Document> iterator = docs.iterator();
					while(iterator.hasNext()){
						Document dbo = iterator.next();
						objResult = dbo;
						break;
					}
				}
				break;
				
				// Returns the deleted document, or null when nothing matched; the public
				// executeCommand stores it as a CDO.
				case "findOneAndDelete":
				{
					if(alParaList.size() == 1){
						Bson query = (Bson)JSON.parse(alParaList.get(0));
						objResult = coll.findOneAndDelete(query);
					}
					else{
						throw new Exception("Invalid action para size: "+strAction);
					}
					
				}
				break;
				
				// The replacement is parsed with Document.parse rather than the legacy parser. By
				// the driver's default, the document returned is the one as it was before the
				// change.
				case "findOneAndReplace":
				{
					if(alParaList.size() == 2){
						Bson query = (Bson)JSON.parse(alParaList.get(0));
						Document doc = Document.parse(alParaList.get(1));
						objResult = coll.findOneAndReplace(query,doc);
					}
					else{
						throw new Exception("Invalid action para size: "+strAction);
					}
					
				}
				break;
				
				case "findOneAndUpdate":
				{
					if(alParaList.size() == 2){
						Bson query = (Bson)JSON.parse(alParaList.get(0));
						Bson doc = (Bson)JSON.parse(alParaList.get(1));
						objResult = coll.findOneAndUpdate(query,doc);
					}
					else{
						throw new Exception("Invalid action para size: "+strAction);
					}
					
				}
				break;
				
				// Uses the same position-based ObjectId extraction as findOne, but only when
				// "ObjectId" appears after the first character; otherwise the text is JSON-parsed.
				case "deleteOne":
				{
					if(alParaList.size() == 1){
						String strQuery = alParaList.get(0);
						if(strQuery.indexOf("ObjectId")>0){
							int nStartIndex = strQuery.indexOf("ObjectId(");
							int nEndIndex = strQuery.indexOf(")",nStartIndex+10);
							String _id = strQuery.substring(nStartIndex+10,nEndIndex-1);
							ObjectId _idobj = new ObjectId(_id);
							Bson bson = Filters.eq("_id", _idobj);
							objResult = coll.deleteOne(bson);
						}
						else{
							Bson query = (Bson)JSON.parse(strQuery);
							objResult = coll.deleteOne(query);
						}
					}
					else{
						throw new Exception("Invalid action para size: "+strAction);
					}
					
				}
				break;
				
				// "remove" is an alias of deleteMany. Exactly one filter is required, and the
				// caller later reduces the DeleteResult to its deleted count.
				case "remove":
				case "deleteMany":
				{
					if(alParaList==null || alParaList.size() == 0){
						throw new Exception("Invalid action para size: "+strAction);
					}
					else if(alParaList.size() == 1){
						Bson obj=(Bson)JSON.parse(alParaList.get(0));
						DeleteResult result = coll.deleteMany(obj);
						objResult = result;
					}
					else{
						throw new Exception("Invalid action para size: "+strAction);
					}
				}
				break;
				
				// Without a filter every document is counted. The caller stores the Long result as
				// it is.
				case "count":
				{
					if(alParaList==null || alParaList.size() == 0){
						objResult=coll.count();
					}
					else if(alParaList.size() == 1){
						Bson obj=(Bson)JSON.parse(alParaList.get(0));
						objResult=coll.count(obj);
					}
					else{
						throw new Exception("Invalid action para size: "+strAction);
					}
				}
				break;
				
				// The single parameter, quoted or not, has the form "type:field"; for example
				// "string:city" reads the distinct city values as a String[]. The type names
				// string, boolean, byte, short, int, long, float and double pick the decode class
				// and the boxed array type. Only string results go through decryption.
				case "distinct":
				{
					if(alParaList==null){
						throw new Exception("Invalid action para size: "+strAction);
					}
					else if(alParaList.size() == 1){
						String strFieldId=null;
						strFieldId=removeQuote(alParaList.get(0));
						int nIndex=strFieldId.indexOf(':');
						// A missing colon, or a colon at position 0, leaves no type name, so the
						// parameter is rejected.
						if(nIndex<=0){
							throw new Exception("Invalid action para: "+strAction);
						}
						
						String strPrefix=strFieldId.substring(0,nIndex);
						strFieldId=strFieldId.substring(nIndex+1);
						
						switch(strPrefix){
						case "string":
						{
							DistinctIterable<String> result=coll.distinct(strFieldId, String.class);
							ArrayList<String> alValue=new ArrayList<String>();
							MongoCursor<String> cursor=result.iterator();
							while(cursor.hasNext()){
								String value=cursor.next();
								alValue.add(value);
							}
							String []strsValue=new String[alValue.size()];
							alValue.toArray(strsValue);
							decodeData(strFieldId,strsValue,setDecryptFieldNames);
							objResult=strsValue;
						}
							break;
						case "boolean":
						{
							DistinctIterable<Boolean> result=coll.distinct(strFieldId, Boolean.class);
							ArrayList<Boolean> alValue=new ArrayList<Boolean>();
							MongoCursor<Boolean> cursor=result.iterator();
							while(cursor.hasNext()){
								Boolean value=cursor.next();
								alValue.add(value);
							}
							Boolean []boolsValue=new Boolean[alValue.size()];
							alValue.toArray(boolsValue);
							objResult=boolsValue;
						}
							break;
						case "byte":
						{
							DistinctIterable<Byte> result=coll.distinct(strFieldId, Byte.class);
							ArrayList<Byte> alValue=new ArrayList<Byte>();
							MongoCursor<Byte> cursor=result.iterator();
							while(cursor.hasNext()){
								Byte value=cursor.next();
								alValue.add(value);
							}
							Byte []bytesValue=new Byte[alValue.size()];
							alValue.toArray(bytesValue);
							objResult=bytesValue;
						}
							break;
						case "short":
						{
							DistinctIterable<Short> result=coll.distinct(strFieldId, Short.class);
							ArrayList<Short> alValue=new ArrayList<Short>();
							MongoCursor<Short> cursor=result.iterator();
							while(cursor.hasNext()){
								Short value=cursor.next();
								alValue.add(value);
							}
							Short []shortsValue=new Short[alValue.size()];
							alValue.toArray(shortsValue);
							objResult=shortsValue;
						}
							break;
						case "int":
						{
							DistinctIterable<Integer> result=coll.distinct(strFieldId, Integer.class);
							ArrayList<Integer> alValue=new ArrayList<Integer>();
							MongoCursor<Integer> cursor=result.iterator();
							while(cursor.hasNext()){
								Integer value=cursor.next();
								alValue.add(value);
							}
							Integer []nsValue=new Integer[alValue.size()];
							alValue.toArray(nsValue);
							objResult=nsValue;
						}
							break;
						case "long":
						{
							DistinctIterable<Long> result=coll.distinct(strFieldId, Long.class);
							ArrayList<Long> alValue=new ArrayList<Long>();
							MongoCursor<Long> cursor=result.iterator();
							while(cursor.hasNext()){
								Long value=cursor.next();
								alValue.add(value);
							}
							Long []lsValue=new Long[alValue.size()];
							alValue.toArray(lsValue);
							objResult=lsValue;
						}
							break;
						case "float":
						{
							DistinctIterable<Float> result=coll.distinct(strFieldId, Float.class);
							ArrayList<Float> alValue=new ArrayList<Float>();
							MongoCursor<Float> cursor=result.iterator();
							while(cursor.hasNext()){
								Float value=cursor.next();
								alValue.add(value);
							}
							Float []fsValue=new Float[alValue.size()];
							alValue.toArray(fsValue);
							objResult=fsValue;
						}
							break;
						case "double":
						{
							DistinctIterable<Double> result=coll.distinct(strFieldId, Double.class);
							ArrayList<Double> alValue=new ArrayList<Double>();
							MongoCursor<Double> cursor=result.iterator();
							while(cursor.hasNext()){
								Double value=cursor.next();
								alValue.add(value);
							}
							Double []doublesValue=new Double[alValue.size()];
							alValue.toArray(doublesValue);
							objResult=doublesValue;
						}
							break;
						default:
							throw new Exception("Invalid action para: "+strAction);
						}
					}
					else{
						throw new Exception("Invalid action para size: "+strAction);
					}
				}
				break;
				
				// One parameter inserts one document; more parameters are inserted together with a
				// single insertMany. The result is the number of documents sent, as an Integer,
				// not a count returned by the server.
				case "insert":
				{
					if(alParaList==null || alParaList.size() == 0){
						throw new Exception("Invalid action para size: "+strAction);
					}
					else if(alParaList.size() == 1){
						System.out.println("sql="+alParaList.get(0));
						Document obj = Document.parse(alParaList.get(0));
						coll.insertOne(obj);
						objResult=1;
					}
					else if(alParaList.size() > 1){
						List<Document> docList = new ArrayList<Document>();
						for(int i=0;i<alParaList.size();i++){
							Document obj = Document.parse(alParaList.get(i));
							docList.add(obj);
						}
						coll.insertMany(docList);
						objResult = docList.size();
					}
					else{
						throw new Exception("Invalid action para size: "+strAction);
					}
				}
				break;
				
				// Takes the filter, then the update document; the ObjectId shortcut works as in
				// deleteOne. The caller later reduces the UpdateResult to its matched count.
				case "updateOne":
				{
					if(alParaList==null || alParaList.size() == 0){
						throw new Exception("Invalid action para size: "+strAction);
					}
					else if(alParaList.size() == 2){
						String strQuery = alParaList.get(0);
						String strFilter = alParaList.get(1);
						if(strQuery.indexOf("ObjectId")>0){
							int nStartIndex = strQuery.indexOf("ObjectId(");
							int nEndIndex = strQuery.indexOf(")",nStartIndex+10);
							String _id = strQuery.substring(nStartIndex+10,nEndIndex-1);
							ObjectId _idobj = new ObjectId(_id);
							Bson obj0 = Filters.eq("_id", _idobj);
							Bson obj1 = (Bson)JSON.parse(strFilter);
							UpdateResult result = coll.updateOne(obj0, obj1);
							objResult = result;
						}
						else{
							Bson obj0=(Bson)JSON.parse(strQuery);
							Bson obj1 = (Bson)JSON.parse(strFilter);
							UpdateResult result = coll.updateOne(obj0, obj1);
							objResult = result;
						}
						
					}
					else{
						throw new Exception("Invalid action para size: "+strAction);
					}
				}
				break;
				
				case "updateMany":
				{
					if(alParaList==null || alParaList.size() == 0){
						throw new Exception("Invalid action para size: "+strAction);
					}
					else if(alParaList.size() == 2){
						Bson obj0=(Bson)JSON.parse(alParaList.get(0));
						Bson obj1 = (Bson)JSON.parse(alParaList.get(1));
						UpdateResult result = coll.updateMany(obj0, obj1);
						objResult = result;
					}
					else{
						throw new Exception("Invalid action para size: "+strAction);
					}
				}
				break;
				// The first parameter must parse to a JSON array, and each element becomes one
				// pipeline stage, in order. The caller iterates the result into a CDO array.
				case "aggregate":
				{
					if(alParaList==null || alParaList.size() == 0 || alParaList.size()>2){
						throw new Exception("Invalid action para size: "+strAction);
					}
					else{
						BasicDBList dblObject = (BasicDBList)JSON.parse(alParaList.get(0));
						List<Bson> dboList = new ArrayList<Bson>();
						int nParaSize = dblObject.size();
						for(int i = 0;i<nParaSize;i++){
							dboList.add((Bson)dblObject.get(i));
						}
						AggregateIterable<Document> out = coll.aggregate(dboList);
						objResult = out;
					}
				}
				break;
				
				default:
					throw new Exception("Unsupported MongoCollection action: "+strAction);
				}
			}
			else if(objObject instanceof FindIterable<?>){
				FindIterable<Document> result = (FindIterable<Document>)objObject;
				
				// limit and skip each need one integer parameter; a non-number is rethrown as
				// "Invalid action". Each returns a FindIterable, so further steps can chain onto
				// it.
				if(strAction.equals("limit")){
					if(alParaList==null || alParaList.size() == 0 || alParaList.size()>1){
						throw new Exception("Invalid action para size: "+strAction);
					}
					int nLimitCount=0;
					try{
						nLimitCount=Integer.parseInt(alParaList.get(0));
					}catch(Exception e){
						throw new Exception("Invalid action: "+strAction);
					}
					objResult=result.limit(nLimitCount);
				}
				else if(strAction.equals("skip")){
					if(alParaList==null || alParaList.size() == 0 || alParaList.size()>1){
						throw new Exception("Invalid action para size: "+strAction);
					}
					int nSkipCount=0;
					try{
						nSkipCount=Integer.parseInt(alParaList.get(0));
					}catch(Exception e){
						throw new Exception("Invalid action: "+strAction);
					}
					
					objResult=result.skip(nSkipCount);
				}
				else if(strAction.equals("sort")){
					if(alParaList==null || alParaList.size() == 0 || alParaList.size()>1){
						throw new Exception("Invalid action para size: "+strAction);
					}
					
					Bson obj0=(Bson)JSON.parse(alParaList.get(0));
					result=result.sort(obj0);
					objResult=result;
				}
				else if(strAction.equals("filter")){
					if(alParaList==null || alParaList.size() == 0 || alParaList.size()>1){
						throw new Exception("Invalid action para size: "+strAction);
					}
					
					Bson obj0=(Bson)JSON.parse(alParaList.get(0));
					result=result.filter(obj0);
					objResult=result;
				}
				else{
					throw new Exception("Unsupported DBCursor action: "+strAction);
				}
			}
			else{
				throw new Exception("Unknown Object: "+objObject.getClass().getName());
			}
	
			return objResult;
		}finally{
			log.debug("End action "+strAction);
		}
	}
	
	/**
	 * Expands placeholders, runs the chain from null, and stores the result in cdoRequest under
	 * strOutputId with its first and last characters removed, so "#rows#" stores under rows.
	 * Nothing is stored when the result is null or no output id is given. Documents become CDOs,
	 * cursors and aggregations become CDO arrays, delete results become the deleted count, update
	 * results become the matched count, and other results (insert counts, counts, distinct arrays)
	 * are stored as they are.
	 */
	public void executeCommand(String strCommand,String strOutputId,CDO cdoRequest,Set<String>setEncryptFieldNames,Set<String> setDecryptFieldNames) throws Exception
	{
		strCommand=prepareCommand(strCommand,cdoRequest,setEncryptFieldNames);	
		
		Object objResult=executeCommand(null,strCommand,setDecryptFieldNames);
		if(objResult==null){
			return;
		}
		
		if(strOutputId==null || strOutputId.length()==0){
			return;
		}
		
		strOutputId=strOutputId.substring(1, strOutputId.length()-1);
		
		// BasicDBList is tested before DBObject because it also implements DBObject and would
		// otherwise be stored as a single CDO.
		if(objResult instanceof BasicDBList)
		{
			Object objArray=dbListToArray((BasicDBList)objResult);
			decodeData(strOutputId,objArray,setDecryptFieldNames);
			
			cdoRequest.setObjectValue(strOutputId,objArray);
		}
		else if(objResult instanceof Document)
		{
			CDO cdoOutput=docToCDO((Document)objResult);
			decodeData(cdoOutput,setDecryptFieldNames);
			cdoRequest.setCDOValue(strOutputId,cdoOutput);
		}
		else if(objResult instanceof DBObject)
		{
			CDO cdoOutput=bsonToCDO((DBObject)objResult);
			
			cdoRequest.setCDOValue(strOutputId,cdoOutput);
		}
		else if(objResult instanceof FindIterable<?>)
		{
			FindIterable<Document> cursor=(FindIterable<Document>)objResult;
			ArrayList<CDO> alOutput=new ArrayList<CDO>();

			// Iterating the FindIterable is what runs the query. Every match is read into memory
			// before the array is stored.
			Iterator<Document> iterator = cursor.iterator();
			while(iterator.hasNext())
			{
				CDO cdoOutput=new CDO();
				Document dbo = iterator.next();
				cdoOutput=docToCDO(dbo);
				decodeData(cdoOutput,setDecryptFieldNames);
				alOutput.add(cdoOutput);
			}
			
			CDO [] cdosOutput=new CDO[alOutput.size()];
			alOutput.toArray(cdosOutput);
			cdoRequest.setCDOArrayValue(strOutputId,cdosOutput);
		}
		else if(objResult instanceof DeleteResult){
			DeleteResult result = (DeleteResult)objResult;
			long lCount = result.getDeletedCount();
			cdoRequest.setLongValue(strOutputId,lCount);
		}
		else if(objResult instanceof UpdateResult){
			UpdateResult result = (UpdateResult)objResult;
			long lCount = result.getMatchedCount();
			cdoRequest.setLongValue(strOutputId, lCount);
		}
		else if(objResult instanceof WriteResult)
		{
			WriteResult result=(WriteResult)objResult;
			
			if(!result.wasAcknowledged()){
				throw new Exception(result.toString());
			}
			int nCount=result.getN();
			cdoRequest.setIntegerValue(strOutputId, nCount);
		}
		else if(objResult instanceof AggregateIterable<?>){
			AggregateIterable<Document> output = (AggregateIterable<Document>)objResult;
			ArrayList<CDO> alOutput=new ArrayList<CDO>();
			
			for (MongoCursor<Document> iterator = output.iterator(); iterator.hasNext(); ){
				CDO cdoOutput=new CDO();
				Document doc = (Document)iterator.next();
				cdoOutput = docToCDO(doc);
				decodeData(cdoOutput,setDecryptFieldNames);
				alOutput.add(cdoOutput);
			}
			
			CDO []cdosOutput=new CDO[alOutput.size()];
			alOutput.toArray(cdosOutput);
			cdoRequest.setCDOArrayValue(strOutputId, cdosOutput);
		}
		else
		{
			cdoRequest.setObjectValue(strOutputId,objResult);
		}
	}
	
	/**
	 * Returns the converted result instead of storing it, and encrypts no fields, since
	 * prepareCommand gets a null set. Integers and Longs pass through, DBObjects become CDOs,
	 * legacy cursors and aggregation outputs become CDO arrays, and acknowledged WriteResults
	 * become their count. Any other result type throws RuntimeException.
	 */
	private Object executeCommand(String strCommand,CDO cdoRequest,Set<String> setDecryptFieldNames) throws Exception
	{
		strCommand=prepareCommand(strCommand,cdoRequest,null);	
		
		Object objResult=executeCommand(null,strCommand,setDecryptFieldNames);
		
		if(objResult==null)
		{
			return null;
		}
		if(objResult instanceof Integer)
		{
			return objResult;
		}
		else if(objResult instanceof Long)
		{
			return objResult;
		}
		else if(objResult instanceof DBObject)
		{
			CDO cdoOutput=bsonToCDO((DBObject)objResult);
			return cdoOutput;
		}
		else if(objResult instanceof DBCursor)
		{
			DBCursor cursor=(DBCursor)objResult;
			ArrayList<CDO> alOutput=new ArrayList<CDO>();

			Iterator<DBObject> iterator = cursor.iterator();
			while(iterator.hasNext())
			{
				CDO cdoOutput=new CDO();
				DBObject dbo = iterator.next();
				jsonToCDO(dbo,cdoOutput);
				alOutput.add(cdoOutput);
			}
			
			CDO [] cdosOutput=new CDO[alOutput.size()];
			alOutput.toArray(cdosOutput);
			return cdosOutput;
		}
		else if(objResult instanceof WriteResult)
		{
			WriteResult result=(WriteResult)objResult;
			
			if(!result.wasAcknowledged()){
				throw new Exception(result.toString());
			}
			int nCount=result.getN();
			return nCount;
		}
		else if(objResult instanceof AggregationOutput){
			ArrayList<CDO> alOutput=new ArrayList<CDO>();
			AggregationOutput output = (AggregationOutput)objResult;
			
			for (Iterator<DBObject> iterator = output.results().iterator(); iterator.hasNext(); ){
				CDO cdoOutput=new CDO();
				DBObject dbo = iterator.next();
				jsonToCDO(dbo,cdoOutput);
				alOutput.add(cdoOutput);
			}
			
			CDO []cdosOutput=new CDO[alOutput.size()];
			alOutput.toArray(cdosOutput);
			return cdosOutput;
		}
		else
		{
			throw new RuntimeException("Command return Unsupported data type: "+objResult.getClass().getName());
		}
	}
	
	/**
	 * Inserts the CDO as one document. Driver errors come back as RETURN_SYSTEMERROR with the
	 * message, while errors from cdoToDocument, which runs outside the try, propagate to the
	 * caller.
	 */
	public Return executeInsert(String strCollectionName,CDO cdoData)
	{
		Document dbObject=cdoToDocument(cdoData);
		try{
			db.getCollection(strCollectionName).insertOne(dbObject);
		}catch(Exception e){
			return Return.valueOf(RETURN_SYSTEMERROR, e.getMessage());
		}
		return Return.OK;
	}
	
	/**
	 * Uses the converted CDO as the update document for every match of the JSON filter and returns
	 * how many documents were modified. An unacknowledged write throws RuntimeException. Requires
	 * a successful open.
	 */
	public long executeUpdate(String strCollectionName,String strQuery,CDO cdoData)
	{
		Bson dboFilter=(Bson)JSON.parse(strQuery);
		Bson dbObject=(Bson)cdoToBSON(cdoData);
		MongoCollection<Document> coll=db.getCollection(strCollectionName);
		UpdateResult result=coll.updateMany(dboFilter, dbObject);
		if(!result.wasAcknowledged()){
			throw new RuntimeException(result.toString());
		}
		long lCount=result.getModifiedCount();
		return lCount;
	}
	
	/**
	 * Replaces the first document matching the filter with the CDO, inserting it when nothing
	 * matches. The return value is the modified count, so an upsert that inserts reports 0.
	 */
	public long executeUpsert(String strCollectionName,String strQuery,CDO cdoData) {
		Bson dboFilter=(Bson)JSON.parse(strQuery);
		Document dbObject=cdoToDocument(cdoData);
		MongoCollection<Document> coll=db.getCollection(strCollectionName);
		UpdateResult result=coll.replaceOne(dboFilter, dbObject, new ReplaceOptions().upsert(true));
		if(!result.wasAcknowledged()){
			throw new RuntimeException(result.toString());
		}
		long lCount=result.getModifiedCount();
		return lCount;
	}
	
	/**
	 * Fills the log text from request and response fields through Utility.getCDOText and writes it
	 * at the level's type: 0 is debug, 1 info, 2 warn and 3 error; any other value writes nothing.
	 * The logger is named as MongoDB.log because the parameter shadows the static field.
	 */
	private void handleLog(Log log,CDO cdoRequest,CDO cdoResponse){
		String strText=log.getText();
		
		strText=Utility.getCDOText(cdoRequest, cdoResponse, strText);
		
		if(log.getLevel().getType()==0){
			MongoDB.log.debug(strText);
		}
		else if(log.getLevel().getType()==1){
			MongoDB.log.info(strText);
		}
		else if(log.getLevel().getType()==2){
			MongoDB.log.warn(strText);
		}
		else if(log.getLevel().getType()==3){
			MongoDB.log.error(strText);
		}
	}
	
	/**
	 * Removes single '#' marks and collapses "##" to one '#', leaving the result in strbOutput.
	 * Returns true only when the text began with '#' and contained no "##". "#nAge#" gives nAge
	 * and true (a field name), "25" gives 25 and false (a literal), and "##5" gives #5 and false.
	 * Null or empty text returns false and leaves strbOutput untouched.
	 */
	private boolean handleFieldIdText(String strFieldIdText,StringBuilder strbOutput){
		if(strFieldIdText==null || strFieldIdText.length()==0){
			return false;
		}
		strbOutput.setLength(0);
		
		char chFirst=strFieldIdText.charAt(0);
		int nLength=strFieldIdText.length();
		
		int nState=0;
		boolean bEscapeSharp=false;
		for(int nIndex=0;nIndex<nLength;nIndex++){
			char ch=strFieldIdText.charAt(nIndex);
			if(ch=='#'){
				if(nState==0){
					nState=1;
				}
				else{
					strbOutput.append('#');
					bEscapeSharp=true;
					nState=0;
				}
			}
			else{
				strbOutput.append(ch);
				if(nState==1){
					nState=0;
				}
			}
		}
		if(chFirst!='#'){
			return false;
		}
		
		if(bEscapeSharp){
			return false;
		}

		return true;
	}
	
	/**
	 * Reads the value from the named request field when handleFieldIdText reports a field name;
	 * otherwise it parses the literal, and a malformed literal throws NumberFormatException. The
	 * other typed getters below follow the same pattern.
	 */
	private byte getByteValue(String strFieldIdText,CDO cdoRequest){
		StringBuilder strbFieldIdText=new StringBuilder();
		boolean bIsFieldId=handleFieldIdText(strFieldIdText,strbFieldIdText);
		if(!bIsFieldId){
			return Byte.parseByte(strbFieldIdText.toString());
		}
		else{
			return cdoRequest.getByteValue(strbFieldIdText.toString());
		}
	}
	
	private short getShortValue(String strFieldIdText,CDO cdoRequest){
		StringBuilder strbFieldIdText=new StringBuilder();
		boolean bIsFieldId=handleFieldIdText(strFieldIdText,strbFieldIdText);
		if(!bIsFieldId){
			return Short.parseShort(strbFieldIdText.toString());
		}
		else{
			return cdoRequest.getShortValue(strbFieldIdText.toString());
		}
	}
	
	/**
	 * Used for loop bounds and return codes: "#nStart#" reads nStart from the request, and "10"
	 * parses to 10.
	 */
	private int getIntegerValue(String strFieldIdText,CDO cdoRequest){
		StringBuilder strbFieldIdText=new StringBuilder();
		boolean bIsFieldId=handleFieldIdText(strFieldIdText,strbFieldIdText);
		if(!bIsFieldId){
			return Integer.parseInt(strbFieldIdText.toString());
		}
		else{
			return cdoRequest.getIntegerValue(strbFieldIdText.toString());
		}
	}
	
	private float getFloatValue(String strFieldIdText,CDO cdoRequest){
		StringBuilder strbFieldIdText=new StringBuilder();
		boolean bIsFieldId=handleFieldIdText(strFieldIdText,strbFieldIdText);
		if(!bIsFieldId){
			return Float.parseFloat(strbFieldIdText.toString());
		}
		else{
			return cdoRequest.getFloatValue(strbFieldIdText.toString());
		}
	}
	
	private double getDoubleValue(String strFieldIdText,CDO cdoRequest){
		StringBuilder strbFieldIdText=new StringBuilder();
		boolean bIsFieldId=handleFieldIdText(strFieldIdText,strbFieldIdText);
		if(!bIsFieldId){
			return Double.parseDouble(strbFieldIdText.toString());
		}
		else{
			return cdoRequest.getDoubleValue(strbFieldIdText.toString());
		}
	}
	
	/**
	 * Boolean.parseBoolean gives false for any literal other than "true" in any case, so a
	 * misspelt literal does not throw.
	 */
	private boolean getBooleanValue(String strFieldIdText,CDO cdoRequest){
		StringBuilder strbFieldIdText=new StringBuilder();
		boolean bIsFieldId=handleFieldIdText(strFieldIdText,strbFieldIdText);
		if(!bIsFieldId){
			return Boolean.parseBoolean(strbFieldIdText.toString());
		}
		else{
			return cdoRequest.getBooleanValue(strbFieldIdText.toString());
		}
	}
	
	private long getLongValue(String strFieldIdText,CDO cdoRequest){
		StringBuilder strbFieldIdText=new StringBuilder();
		boolean bIsFieldId=handleFieldIdText(strFieldIdText,strbFieldIdText);
		if(!bIsFieldId){
			return Long.parseLong(strbFieldIdText.toString());
		}
		else{
			return cdoRequest.getLongValue(strbFieldIdText.toString());
		}
	}
	
	/**
	 * A literal is returned as text after '#' unescaping. The date, time and date-time getters
	 * below behave the same, and their values are later compared as plain strings.
	 */
	private String getStringValue(String strFieldIdText,CDO cdoRequest){
		StringBuilder strbFieldIdText=new StringBuilder();
		boolean bIsFieldId=handleFieldIdText(strFieldIdText,strbFieldIdText);
		if(!bIsFieldId){
			return strbFieldIdText.toString();
		}
		else{
			return cdoRequest.getStringValue(strbFieldIdText.toString());
		}
	}
	
	private String getDateValue(String strFieldIdText,CDO cdoRequest){
		StringBuilder strbFieldIdText=new StringBuilder();
		boolean bIsFieldId=handleFieldIdText(strFieldIdText,strbFieldIdText);
		if(!bIsFieldId){
			return strbFieldIdText.toString();
		}
		else{
			return cdoRequest.getDateValue(strbFieldIdText.toString());
		}
	}
	
	private String getTimeValue(String strFieldIdText,CDO cdoRequest){
		StringBuilder strbFieldIdText=new StringBuilder();
		boolean bIsFieldId=handleFieldIdText(strFieldIdText,strbFieldIdText);
		if(!bIsFieldId){
			return strbFieldIdText.toString();
		}
		else{
			return cdoRequest.getTimeValue(strbFieldIdText.toString());
		}
	}
	
	private String getDateTimeValue(String strFieldIdText,CDO cdoRequest){
		StringBuilder strbFieldIdText=new StringBuilder();
		boolean bIsFieldId=handleFieldIdText(strFieldIdText,strbFieldIdText);
		if(!bIsFieldId){
			return strbFieldIdText.toString();
		}
		else{
			return cdoRequest.getDateTimeValue(strbFieldIdText.toString());
		}
	}
	
	
	/**
	 * Evaluates the condition against the request and appends the then branch or the else branch
	 * to strbSQL. When the condition is false and there is no else, nothing is appended and 0 is
	 * returned.
	 */
	private int handleCommandIf(CommandIf sqlIf,CDO cdoRequest,StringBuilder strbSQL){
		boolean bCondition=checkCondition(sqlIf.getValue1(),sqlIf.getOperator().toString(),
				sqlIf.getValue2(),sqlIf.getType().getType(),sqlIf.getType().toString(),cdoRequest);
		if(bCondition){		
			CommandThen commandThen=sqlIf.getCommandThen();
			return handleCommandBlock(commandThen,cdoRequest,strbSQL);
		}
		else{
			CommandElse commandElse=sqlIf.getCommandElse();
			if(commandElse==null){
				return 0;
			}
			return handleCommandBlock(commandElse,cdoRequest,strbSQL);
		}
	}
	
	/**
	 * Runs the body nCount times with the index field set to nFromIndex, nFromIndex+1 and so on;
	 * starting at 2 with a count of 3, the body sees 2, 3 and 4. The index id loses its outer '#'
	 * marks, and the field keeps the last value after the loop. A zero or negative count runs
	 * nothing. A body result of 1 ends the loop with 0, and any other non-zero result is passed
	 * up.
	 */
	private int handleCommandFor(CommandFor commandFor,CDO cdoRequest,StringBuilder strbSQL){
		int nFromIndex=getIntegerValue(commandFor.getFromIndex(),cdoRequest);
		int nCount=getIntegerValue(commandFor.getCount(),cdoRequest);
		String strIndexId=commandFor.getIndexId();
		strIndexId=strIndexId.substring(1, strIndexId.length()-1);
		for(int i=nFromIndex;i<nFromIndex+nCount;i++){
			cdoRequest.setIntegerValue(strIndexId, i);
			int nResult=handleCommandBlock(commandFor,cdoRequest,strbSQL);
			if(nResult==0){
				continue;
			}
			else if(nResult==1){
				break;
			}
			else{
				return nResult;
			}
		}
		return 0;
	}
	
	/**
	 * Builds command text from template items in order: literal text, request field values, and
	 * nested if and for blocks. Returns 0 when every item was processed, or the first non-zero
	 * result from a nested block.
	 */
	private  int handleCommandBlock(CommandBlockType block,CDO cdoRequest,StringBuilder strbCommand){
		int nItemCount=block.getCommandBlockTypeItemCount();
		for(int i=0;i<nItemCount;i++){
			CommandBlockTypeItem item=block.getCommandBlockTypeItem(i);
			if(item.getOutputText()!=null){
				strbCommand.append(item.getOutputText());
			}
			else if(item.getOutputField()!=null){
				String strOutputFieldId=item.getOutputField();
				strOutputFieldId=strOutputFieldId.substring(1, strOutputFieldId.length()-1);
				// The value is escaped for the command parser, and each '#' is doubled so
				// prepareCommand turns it back into a literal '#' instead of reading it as a
				// placeholder.
				strbCommand.append(formatTextForMongoDB(cdoRequest.getStringValue(strOutputFieldId)).replace("#", "##"));
			}
			else if(item.getCommandIf()!=null){
				int nResult=handleCommandIf(item.getCommandIf(),cdoRequest,strbCommand);
				if(nResult!=0){
					return nResult;
				}
			}
			else if(item.getCommandFor()!=null){
				int nResult=handleCommandFor(item.getCommandFor(),cdoRequest,strbCommand);
				if(nResult!=0){
					return nResult;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Writes a literal into the request field named between '#' marks. Types 0–9 here are byte,
	 * short, int, long, float, double, string, date, time and date-time. This is not the numbering
	 * used by checkCondition and newRequest, which start with boolean at 0. Unparsable numbers
	 * throw NumberFormatException, and unknown types throw RuntimeException.
	 */
	private void setVar(SetVar sv,CDO cdoRequest){
		String strVarId=sv.getVarId();
		String strFieldId=strVarId.substring(1, strVarId.length()-1);
		switch(sv.getType().getType()){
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
			throw new RuntimeException("Invalid type "+sv.getType().toString());
		}
	}
	
	/**
	 * Resolves both operands with the typed getters, as fields or literals, and compares them.
	 * nType is 0 boolean, 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7 string, 8 date, 9
	 * time and 10 date-time. Operators are matched ignoring case. An unknown operator, or a type
	 * the operator does not support, throws RuntimeException.
	 */
	private boolean checkCondition(String strValue1,String strOperator,String strValue2,int nType,String strType,CDO cdoRequest){
		if(strOperator.equalsIgnoreCase("=")){
			switch(nType){
			case 0:{
				boolean value1=getBooleanValue(strValue1,cdoRequest);
				boolean value2=getBooleanValue(strValue2,cdoRequest);
				return value1==value2;
			}
			case 1:{
				byte value1=getByteValue(strValue1,cdoRequest);
				byte value2=getByteValue(strValue2,cdoRequest);
				return value1==value2;
			}
			case 2:{
				short value1=getShortValue(strValue1,cdoRequest);
				short value2=getShortValue(strValue2,cdoRequest);
				return value1==value2;
			}
			case 3:{
				int value1=getIntegerValue(strValue1,cdoRequest);
				int value2=getIntegerValue(strValue2,cdoRequest);
				return value1==value2;
			}
			case 4:{
				long value1=getLongValue(strValue1,cdoRequest);
				long value2=getLongValue(strValue2,cdoRequest);
				return value1==value2;
			}
			case 5:{
				float value1=getFloatValue(strValue1,cdoRequest);
				float value2=getFloatValue(strValue2,cdoRequest);
				return value1==value2;
			}
			case 6:{
				double value1=getDoubleValue(strValue1,cdoRequest);
				double value2=getDoubleValue(strValue2,cdoRequest);
				return value1==value2;
			}
			case 7:{
				String value1=getStringValue(strValue1,cdoRequest);
				String value2=getStringValue(strValue2,cdoRequest);
				return value1.equals(value2);
			}
			case 8:{
				String value1=getDateValue(strValue1,cdoRequest);
				String value2=getDateValue(strValue2,cdoRequest);
				return value1.equals(value2);
			}
			case 9:{
				String value1=getTimeValue(strValue1,cdoRequest);
				String value2=getTimeValue(strValue2,cdoRequest);
				return value1.equals(value2);
			}
			case 10:{
				String value1=getDateTimeValue(strValue1,cdoRequest);
				String value2=getDateTimeValue(strValue2,cdoRequest);
				return value1.equals(value2);
			}
			}
			throw new RuntimeException("Invalid type"+strType);
		}
		
		if(strOperator.equalsIgnoreCase("!=")){
			switch(nType){
			case 0:{
				boolean value1=getBooleanValue(strValue1,cdoRequest);
				boolean value2=getBooleanValue(strValue2,cdoRequest);
				return value1!=value2;
			}
			case 1:{
				byte value1=getByteValue(strValue1,cdoRequest);
				byte value2=getByteValue(strValue2,cdoRequest);
				return value1!=value2;
			}
			case 2:{
				short value1=getShortValue(strValue1,cdoRequest);
				short value2=getShortValue(strValue2,cdoRequest);
				return value1!=value2;
			}
			case 3:{
				int value1=getIntegerValue(strValue1,cdoRequest);
				int value2=getIntegerValue(strValue2,cdoRequest);
				return value1!=value2;
			}
			case 4:{
				long value1=getLongValue(strValue1,cdoRequest);
				long value2=getLongValue(strValue2,cdoRequest);
				return value1!=value2;
			}
			case 5:{
				float value1=getFloatValue(strValue1,cdoRequest);
				float value2=getFloatValue(strValue2,cdoRequest);
				return value1!=value2;
			}
			case 6:{
				double value1=getDoubleValue(strValue1,cdoRequest);
				double value2=getDoubleValue(strValue2,cdoRequest);
				return value1!=value2;
			}
			case 7:{
				String value1=getStringValue(strValue1,cdoRequest);
				String value2=getStringValue(strValue2,cdoRequest);
				return !value1.equals(value2);
			}
			case 8:{
				String value1=getDateValue(strValue1,cdoRequest);
				String value2=getDateValue(strValue2,cdoRequest);
				return !value1.equals(value2);
			}
			case 9:{
				String value1=getTimeValue(strValue1,cdoRequest);
				String value2=getTimeValue(strValue2,cdoRequest);
				return !value1.equals(value2);
			}
			case 10:{
				String value1=getDateTimeValue(strValue1,cdoRequest);
				String value2=getDateTimeValue(strValue2,cdoRequest);
				return !value1.equals(value2);
			}
			}
			throw new RuntimeException("Invalid type "+strType);
		}
		
		// The ordering operators have no boolean case. Strings, dates and times are compared with
		// String.compareTo, so date text orders correctly only when all values share one
		// fixed-width format.
		if(strOperator.equalsIgnoreCase(">")){
			switch(nType){
			case 1:{
				byte value1=getByteValue(strValue1,cdoRequest);
				byte value2=getByteValue(strValue2,cdoRequest);
				return value1>value2;
			}
			case 2:{
				short value1=getShortValue(strValue1,cdoRequest);
				short value2=getShortValue(strValue2,cdoRequest);
				return value1>value2;
			}
			case 3:{
				int value1=getIntegerValue(strValue1,cdoRequest);
				int value2=getIntegerValue(strValue2,cdoRequest);
				return value1>value2;
			}
			case 4:{
				long value1=getLongValue(strValue1,cdoRequest);
				long value2=getLongValue(strValue2,cdoRequest);
				return value1>value2;
			}
			case 5:{
				float value1=getFloatValue(strValue1,cdoRequest);
				float value2=getFloatValue(strValue2,cdoRequest);
				return value1>value2;
			}
			case 6:{
				double value1=getDoubleValue(strValue1,cdoRequest);
				double value2=getDoubleValue(strValue2,cdoRequest);
				return value1>value2;
			}
			case 7:{
				String value1=getStringValue(strValue1,cdoRequest);
				String value2=getStringValue(strValue2,cdoRequest);
				return value1.compareTo(value2)>0;
			}
			case 8:{
				String value1=getDateValue(strValue1,cdoRequest);
				String value2=getDateValue(strValue2,cdoRequest);
				return value1.compareTo(value2)>0;
			}
			case 9:{
				String value1=getTimeValue(strValue1,cdoRequest);
				String value2=getTimeValue(strValue2,cdoRequest);
				return value1.compareTo(value2)>0;
			}
			case 10:{
				String value1=getDateTimeValue(strValue1,cdoRequest);
				String value2=getDateTimeValue(strValue2,cdoRequest);
				return value1.compareTo(value2)>0;
			}
			}
			throw new RuntimeException("Invalid type "+strType);
		}
		
		if(strOperator.equalsIgnoreCase("<")){
			switch(nType){
			case 1:{
				byte value1=getByteValue(strValue1,cdoRequest);
				byte value2=getByteValue(strValue2,cdoRequest);
				return value1<value2;
			}
			case 2:{
				short value1=getShortValue(strValue1,cdoRequest);
				short value2=getShortValue(strValue2,cdoRequest);
				return value1<value2;
			}
			case 3:{
				int value1=getIntegerValue(strValue1,cdoRequest);
				int value2=getIntegerValue(strValue2,cdoRequest);
				return value1<value2;
			}
			case 4:{
				long value1=getLongValue(strValue1,cdoRequest);
				long value2=getLongValue(strValue2,cdoRequest);
				return value1<value2;
			}
			case 5:{
				float value1=getFloatValue(strValue1,cdoRequest);
				float value2=getFloatValue(strValue2,cdoRequest);
				return value1<value2;
			}
			case 6:{
				double value1=getDoubleValue(strValue1,cdoRequest);
				double value2=getDoubleValue(strValue2,cdoRequest);
				return value1<value2;
			}
			case 7:{
				String value1=getStringValue(strValue1,cdoRequest);
				String value2=getStringValue(strValue2,cdoRequest);
				return value1.compareTo(value2)<0;
			}
			case 8:{
				String value1=getDateValue(strValue1,cdoRequest);
				String value2=getDateValue(strValue2,cdoRequest);
				return value1.compareTo(value2)<0;
			}
			case 9:{
				String value1=getTimeValue(strValue1,cdoRequest);
				String value2=getTimeValue(strValue2,cdoRequest);
				return value1.compareTo(value2)<0;
			}
			case 10:{
				String value1=getDateTimeValue(strValue1,cdoRequest);
				String value2=getDateTimeValue(strValue2,cdoRequest);
				return value1.compareTo(value2)<0;
			}
			}
			throw new RuntimeException("Invalid type "+strType);
		}
		
		if(strOperator.equalsIgnoreCase(">=")){
			switch(nType){
			case 1:{
				byte value1=getByteValue(strValue1,cdoRequest);
				byte value2=getByteValue(strValue2,cdoRequest);
				return value1>=value2;
			}
			case 2:{
				short value1=getShortValue(strValue1,cdoRequest);
				short value2=getShortValue(strValue2,cdoRequest);
				return value1>=value2;
			}
			case 3:{
				int value1=getIntegerValue(strValue1,cdoRequest);
				int value2=getIntegerValue(strValue2,cdoRequest);
				return value1>=value2;
			}
			case 4:{
				long value1=getLongValue(strValue1,cdoRequest);
				long value2=getLongValue(strValue2,cdoRequest);
				return value1>=value2;
			}
			case 5:{
				float value1=getFloatValue(strValue1,cdoRequest);
				float value2=getFloatValue(strValue2,cdoRequest);
				return value1>=value2;
			}
			case 6:{
				double value1=getDoubleValue(strValue1,cdoRequest);
				double value2=getDoubleValue(strValue2,cdoRequest);
				return value1>=value2;
			}
			case 7:{
				String value1=getStringValue(strValue1,cdoRequest);
				String value2=getStringValue(strValue2,cdoRequest);
				return value1.compareTo(value2)>=0;
			}
			case 8:{
				String value1=getDateValue(strValue1,cdoRequest);
				String value2=getDateValue(strValue2,cdoRequest);
				return value1.compareTo(value2)>=0;
			}
			case 9:{
				String value1=getTimeValue(strValue1,cdoRequest);
				String value2=getTimeValue(strValue2,cdoRequest);
				return value1.compareTo(value2)>=0;
			}
			case 10:{
				String value1=getDateTimeValue(strValue1,cdoRequest);
				String value2=getDateTimeValue(strValue2,cdoRequest);
				return value1.compareTo(value2)>=0;
			}
			}
			throw new RuntimeException("Invalid type "+strType);
		}
		
		if(strOperator.equalsIgnoreCase("<=")){
			switch(nType){
			case 1:{
				byte value1=getByteValue(strValue1,cdoRequest);
				byte value2=getByteValue(strValue2,cdoRequest);
				return value1<=value2;
			}
			case 2:{
				short value1=getShortValue(strValue1,cdoRequest);
				short value2=getShortValue(strValue2,cdoRequest);
				return value1<=value2;
			}
			case 3:{
				int value1=getIntegerValue(strValue1,cdoRequest);
				int value2=getIntegerValue(strValue2,cdoRequest);
				return value1<=value2;
			}
			case 4:{
				long value1=getLongValue(strValue1,cdoRequest);
				long value2=getLongValue(strValue2,cdoRequest);
				return value1<=value2;
			}
			case 5:{
				float value1=getFloatValue(strValue1,cdoRequest);
				float value2=getFloatValue(strValue2,cdoRequest);
				return value1<=value2;
			}
			case 6:{
				double value1=getDoubleValue(strValue1,cdoRequest);
				double value2=getDoubleValue(strValue2,cdoRequest);
				return value1<=value2;
			}
			case 7:{
				String value1=getStringValue(strValue1,cdoRequest);
				String value2=getStringValue(strValue2,cdoRequest);
				return value1.compareTo(value2)<=0;
			}
			case 8:{
				String value1=getDateValue(strValue1,cdoRequest);
				String value2=getDateValue(strValue2,cdoRequest);
				return value1.compareTo(value2)<=0;
			}
			case 9:{
				String value1=getTimeValue(strValue1,cdoRequest);
				String value2=getTimeValue(strValue2,cdoRequest);
				return value1.compareTo(value2)<=0;
			}
			case 10:{
				String value1=getDateTimeValue(strValue1,cdoRequest);
				String value2=getDateTimeValue(strValue2,cdoRequest);
				return value1.compareTo(value2)<=0;
			}
			}
			throw new RuntimeException("Invalid type "+strType);
		}

		// EXIST and NOTEXIST look only at the first operand, with any surrounding '#' removed; the
		// type and the second operand are ignored.
		if(strOperator.equalsIgnoreCase("EXIST")){
			strValue1=getFieldId(strValue1);
			if(cdoRequest.exists(strValue1)){
				return true;
			}
			else{
				return false;
			}
		}
		
		if(strOperator.equalsIgnoreCase("NOTEXIST")){
			strValue1=getFieldId(strValue1);
			if(cdoRequest.exists(strValue1)){
				return false;
			}
			else{
				return true;
			}
		}
		
		// String.matches requires the pattern to match the whole value: "abc" matches "a.c" but
		// not "b". Only the string type 7 is allowed.
		if(strOperator.equalsIgnoreCase("MATCH")){
			switch(nType){
			case 7:{
				String value1=getStringValue(strValue1,cdoRequest);
				String value2=getStringValue(strValue2,cdoRequest);
				return value1.matches(value2);
			}
			}
			throw new RuntimeException("Invalid type "+strType);
		}
		
		if(strOperator.equalsIgnoreCase("NOTMATCH")){
			switch(nType){
			case 7:{
				String value1=getStringValue(strValue1,cdoRequest);
				String value2=getStringValue(strValue2,cdoRequest);
				return !value1.matches(value2);
			}
			}
			throw new RuntimeException("Invalid type "+strType);
		}
		
		throw new RuntimeException("Invalid operator "+strOperator);
	}
	
	/**
	 * Same condition evaluation as handleCommandIf, but the branch is a statement block, and its
	 * 0, 1 or 2 result is passed up unchanged.
	 */
	private int handleIf(If ifItem,CDO cdoRequest, CDO cdoResponse,Return ret) throws MongoException,Exception{
		boolean bCondition=checkCondition(ifItem.getValue1(),ifItem.getOperator().toString(),
				ifItem.getValue2(),ifItem.getType().getType(),ifItem.getType().toString(),cdoRequest);
		if(bCondition){
			Then thenItem=ifItem.getThen();
			return handleBlock(thenItem,cdoRequest,cdoResponse,ret);
		}
		else{
			Else elseItem=ifItem.getElse();
			if(elseItem==null){
				return 0;
			}
			return handleBlock(elseItem,cdoRequest,cdoResponse,ret);
		}
	}
	
	/**
	 * Statement-level twin of handleCommandFor. A break (1) stops the loop and yields 0, while a
	 * return (2) is passed up so that every enclosing block stops too.
	 */
	private int handleFor(For forItem,CDO cdoRequest, CDO cdoResponse,Return ret) throws MongoException,Exception{
		int nFromIndex=getIntegerValue(forItem.getFromIndex(),cdoRequest);
		int nCount=getIntegerValue(forItem.getCount(),cdoRequest);
		String strIndexId=forItem.getIndexId();
		strIndexId=strIndexId.substring(1, strIndexId.length()-1);
		for(int i=nFromIndex;i<nFromIndex+nCount;i++){
			cdoRequest.setIntegerValue(strIndexId, i);
			int nResult=handleBlock(forItem,cdoRequest,cdoResponse,ret);
			if(nResult==0){
				continue;
			}
			else if(nResult==1){
				break;
			}
			else{
				return nResult;
			}
		}
		return 0;
	}
	
	/**
	 * Builds the request for a nested service call, starting with strServiceName and strTransName
	 * from the item. A Field item copies the typed value named by valueId from the request, or
	 * from the response when the request lookup fails or gives null; if the response lookup also
	 * throws, the item is skipped. A Value item parses a literal using the boolean-first type
	 * numbering, and an unknown type sets nothing.
	 */
	private CDO newRequest(HandleTrans htItem, CDO cdoRequest, CDO cdoResponse){
		CDO cdoActionRequest=new CDO();
		cdoActionRequest.setStringValue("strServiceName", htItem.getServiceName());
		cdoActionRequest.setStringValue("strTransName", htItem.getTransName());
		HandleTransItem []ais=htItem.getHandleTransItem();
		for(int i=0;i<ais.length;i++){
			Field field=ais[i].getField();
			if(field!=null){
				String strValueId=CDO.getFieldId(field.getValueId());
				ObjectExt objExt=null;
				try{
					objExt=cdoRequest.getObject(strValueId);
				}catch(Exception e){
					;
				}
				if(objExt==null){
					try{
						objExt=cdoResponse.getObject(strValueId);
					}catch(Exception e){
						continue;
					}
				}
				
				cdoActionRequest.setObjectExt(CDO.getFieldId(field.getId()), objExt);
			}
			else{
				Value value=ais[i].getValue();
				switch(value.getType().getType()){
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
	 * Removes one '#' from each end when both ends have one: "#nAge#" gives nAge, and "nAge" is
	 * returned as is.
	 */
	private String getFieldId(String strFieldIdText){
		int nLength=strFieldIdText.length();
		if(strFieldIdText.charAt(0)=='#' && strFieldIdText.charAt(nLength-1)=='#'){
			return strFieldIdText.substring(1,nLength-1);
		}
		else{
			return strFieldIdText;
		}
	}
	
	/**
	 * Calls the service bus with a request built by newRequest. When the bus returns a Return, the
	 * callee's response CDO is stored under responseId, and a CDO holding nCode, strText and
	 * strInfo under returnId, both in the current request so later items can test them. A null
	 * Return stores nothing.
	 */
	private void handleHandleTrans(HandleTrans htItem, CDO cdoRequest,
			CDO cdoResponse,Return ret) throws MongoException,Exception{
		CDO cdoTransRequest=newRequest(htItem,cdoRequest,cdoResponse);
		CDO cdoTransResponse=new CDO();
		Return retTrans=serviceBus.handleTrans(cdoTransRequest, cdoTransResponse);
		if(retTrans!=null){
			cdoRequest.setCDOValue(getFieldId(htItem.getResponseId()), cdoTransResponse);
			
			CDO cdoReturn=new CDO();
			cdoReturn.setIntegerValue("nCode", retTrans.getCode());
			cdoReturn.setStringValue("strText", retTrans.getText());
			cdoReturn.setStringValue("strInfo", retTrans.getInfo());
			cdoRequest.setCDOValue(getFieldId(htItem.getReturnId()), cdoReturn);
		}
	}
	
	/**
	 * Splits a '|'-separated list into a set. Null gives an empty set, which turns off encryption
	 * or decryption for that command.
	 */
	private Set<String> getFieldNameList(String strFieldNames){
		HashSet<String> setNames=new HashSet<String>();
		if(strFieldNames==null){
			return setNames;
		}
		
		String [] strsNames=Utility.splitString(strFieldNames, '|');
		for(String strName : strsNames){
			setNames.add(strName);
		}
		return setNames;
	}
	
	/**
	 * Runs block items in order. Returns 0 when the block reached its end, 1 for a break, and 2
	 * after a return item has filled cdoResponse and ret. Non-zero results from a nested if or for
	 * are passed up at once, so a break inside an if still leaves the enclosing for loop.
	 */
	private int handleBlock(BlockType block,CDO cdoRequest, CDO cdoResponse,Return ret) throws MongoException,Exception{
		int nItemCount=block.getBlockTypeItemCount();
		for(int i=0;i<nItemCount;i++){
			BlockTypeItem blockItem=block.getBlockTypeItem(i);
			if(blockItem.getCommand()!=null){
				Command command=blockItem.getCommand();
				// Each command gets a fresh builder. The template is expanded first, then
				// executeCommand fills the placeholders, runs the text, and writes the output into
				// the request.
				StringBuilder strbCommand=new StringBuilder();
				handleCommandBlock(command,cdoRequest,strbCommand);
				
				String strCommand=strbCommand.toString();
				
				Set<String> setEncryptFieldNames=getFieldNameList(command.getEncryptFieldNames());
				Set<String> setDecryptFieldNames=getFieldNameList(command.getDecryptFieldNames());
				executeCommand(strCommand,command.getOutputId(),cdoRequest,setEncryptFieldNames,setDecryptFieldNames);
			}
			else if(blockItem.getSetVar()!=null){
				SetVar sv=blockItem.getSetVar();
				setVar(sv,cdoRequest);
			}
			else if(blockItem.getIf()!=null){
				int nResult=handleIf(blockItem.getIf(),cdoRequest,cdoResponse,ret);
				if(nResult!=0){
					return nResult;
				}
			}
			else if(blockItem.getFor()!=null){
				int nResult=handleFor(blockItem.getFor(),cdoRequest,cdoResponse,ret);
				if(nResult!=0){
					return nResult;
				}
			}
			else if(blockItem.getReturn()!=null){
				com.soldenix.cdolib.database.mongodb.Return returnObject = blockItem.getReturn();
				handleReturn(returnObject,cdoRequest,cdoResponse,ret);
				// Returning 2 stops every enclosing block and loop, and tells handleTrans not to
				// apply the transaction's own Return.
				return 2;
			}
			else if(blockItem.getBreak()!=null){
				// Returns 1 so the nearest handleFor stops. Outside any loop it ends the remaining
				// items of the transaction, after which its Return is still applied.
				return 1;
			}
			else if(blockItem.getHandleTrans()!=null){
				handleHandleTrans(blockItem.getHandleTrans(),cdoRequest,cdoResponse,ret);
			}
			else if(blockItem.getLog()!=null){
				Log log=blockItem.getLog();
				handleLog(log,cdoRequest,cdoResponse);
			}
		}
		return 0;
	}
	
	/**
	 * Copies each return item's value field from the request into the response under the item's
	 * field id, both ids losing their outer '#'; a field that cannot be read is skipped. Then sets
	 * ret's code from a literal or a request field, and its text and info through
	 * Utility.getCDOText on the request.
	 */
	private void handleReturn(com.soldenix.cdolib.database.mongodb.Return returnObject,CDO cdoRequest, CDO cdoResponse,Return ret){
		int nReturnItemCount = returnObject.getReturnItemCount();
		for(int j=0;j<nReturnItemCount;j++){
			String strFieldId = returnObject.getReturnItem(j).getFieldId();
			String strValueId = returnObject.getReturnItem(j).getValueId();
			strFieldId = strFieldId.substring(1,strFieldId.length()-1);
			strValueId = strValueId.substring(1,strValueId.length()-1);
			
			ObjectExt object = null;
			try{
				object = cdoRequest.getObject(strValueId);
				cdoResponse.setObjectExt(strFieldId, object);
			}catch(Exception e){
				;
			}
		}
		int nReturnCode=getIntegerValue(returnObject.getCode(),cdoRequest);
		String strReturnText = Utility.getCDOText(cdoRequest, returnObject.getText());
		String strReturnInfo = Utility.getCDOText(cdoRequest, returnObject.getInfo());

		ret.setCode(nReturnCode);
		ret.setInfo(strReturnInfo);
		ret.setText(strReturnText);
	}
	
	/**
	 * Copies the command, if, for, set-var and nested-trans items of the first choice, in order,
	 * into a new block; items of any other kind are not added. When the block ends without a
	 * return item (result other than 2), the transaction's own Return is applied, so a top-level
	 * break still reaches it.
	 */
	private Return handleTrans(CommandTrans trans,CDO cdoRequest, CDO cdoResponse) throws MongoException,Exception{
		Return ret=new Return();
		
		BlockType block=new BlockType();
		
		int nTransItemCount=trans.getCommandTransChoice(0).getCommandTransChoiceItemCount();
		for(int i=0;i<nTransItemCount;i++){
			CommandTransChoiceItem transItem=trans.getCommandTransChoice(0).getCommandTransChoiceItem(i);
			BlockTypeItem blockItem=null;
			if(transItem.getCommand()!=null){
				blockItem=new BlockTypeItem();
				blockItem.setCommand(transItem.getCommand());
			}
			else if(transItem.getIf()!=null){
				blockItem=new BlockTypeItem();
				blockItem.setIf(transItem.getIf());
			}
			else if(transItem.getFor()!=null){
				blockItem=new BlockTypeItem();
				blockItem.setFor(transItem.getFor());
			}
			else if(transItem.getSetVar()!=null){
				blockItem=new BlockTypeItem();
				blockItem.setSetVar(transItem.getSetVar());
			}
			else if(transItem.getHandleTrans()!=null){
				blockItem=new BlockTypeItem();
				blockItem.setHandleTrans(transItem.getHandleTrans());
			}
			if(blockItem!=null){
				block.addBlockTypeItem(blockItem);
			}
		}
		
		int nResult=handleBlock(block,cdoRequest,cdoResponse,ret);
		
		if(nResult!=2){
			com.soldenix.cdolib.database.mongodb.Return returnObject=trans.getReturn();
			handleReturn(returnObject,cdoRequest,cdoResponse,ret);
		}

		return ret;
	}
	
	/**
	 * Runs a transaction and turns any exception into a Return after logging it with the service
	 * name, transaction name and request XML. For a MongoException, the first OnError whose code
	 * equals the exception's error code supplies the Return. When none matches, or for any other
	 * exception, the OnException default is used. Codes go through getIntegerValue, so they may be
	 * literals or request fields.
	 */
	public Return executeTrans(CommandTrans trans,CDO cdoRequest,CDO cdoResponse){
		Return ret=null;
		try{
			return handleTrans(trans,cdoRequest,cdoResponse);
		}
		catch(MongoException e){
			String strServiceName=cdoRequest.getStringValue("strServiceName");
			String strTransName=cdoRequest.getStringValue("strTransName");
			callOnException("executeTrans Exception: "+strServiceName+'.'+strTransName,cdoRequest,e);
			
			ret=null;
			OnException onException=trans.getOnException();
			int nErrorCount=onException.getOnErrorCount();
			for(int i=0;i<nErrorCount;i++){
				OnError onError=onException.getOnError(i);
				if(onError.getCode()==e.getCode()){
					int nReturnCode=getIntegerValue(onError.getReturn().getCode(),cdoRequest);
					ret=Return.valueOf(nReturnCode, 
							onError.getReturn().getText(),
							onError.getReturn().getInfo());

					break;
				}
			}
			if(ret==null){
				int nReturnCode=getIntegerValue(onException.getReturn().getCode(),cdoRequest);
				ret=Return.valueOf(nReturnCode,
						onException.getReturn().getText(),
						onException.getReturn().getInfo());
			}
			return ret;
		}catch(Exception e){
			String strServiceName=cdoRequest.getStringValue("strServiceName");
			String strTransName=cdoRequest.getStringValue("strTransName");
			callOnException("executeTrans Exception: "+strServiceName+'.'+strTransName,cdoRequest,e);
			
			OnException onException=trans.getOnException();
			int nReturnCode=getIntegerValue(onException.getReturn().getCode(),cdoRequest);
			ret=Return.valueOf(nReturnCode, 
					onException.getReturn().getText(), 
					onException.getReturn().getInfo());
			return ret;
		}
	}

}
