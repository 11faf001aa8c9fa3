/*
 * Holds a Mongo service definition read from XML by Castor: a default database id plus lists of
 * BigTable and CommandTrans entries, each list with indexed, array and enumeration accessors.
 * fromXML unmarshals the text and then builds two lookup maps keyed by lowercased transaction and
 * table names. init stores the engine and service context, and handleTrans then resolves a
 * transaction by name and passes it, with the table map, to BigMongoEngine. handleTrans needs both
 * steps: an instance made through unmarshal alone has no maps, and one without init has no engine,
 * so either path ends in a NullPointerException.
 */
package com.soldenix.cdolib.database.mongodb;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.database.BigMongoEngine;
import com.soldenix.cdolib.servicebus.ServiceBus;
import com.soldenix.cdolib.servicebus.ServicePlugin;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

@SuppressWarnings("serial")
public class MongoService implements Serializable {
	/**
	 * Starts empty; handleTrans treats a null or empty id as unset and falls back to the engine's
	 * default.
	 */
	private String _defaultDBId = "";
	private ArrayList _bigTableList;
	private ArrayList _commandTransList;

	public MongoService() {
		super();
		setDefaultDBId("");
		this._bigTableList = new ArrayList();
		this._commandTransList = new ArrayList();
	}

	public void addBigTable(BigTable vBigTable) throws IndexOutOfBoundsException {
		this._bigTableList.add(vBigTable);
	}

	public void addBigTable(int index, BigTable vBigTable) throws IndexOutOfBoundsException {
		this._bigTableList.add(index, vBigTable);
	}

	public void addCommandTrans(CommandTrans vCommandTrans) throws IndexOutOfBoundsException {
		this._commandTransList.add(vCommandTrans);
	}

	public void addCommandTrans(int index, CommandTrans vCommandTrans) throws IndexOutOfBoundsException {
		this._commandTransList.add(index, vCommandTrans);
	}

	public void clearBigTable() {
		this._bigTableList.clear();
	}

	public void clearCommandTrans() {
		this._commandTransList.clear();
	}

	public Enumeration enumerateBigTable() {
		return new IteratorEnumeration(this._bigTableList.iterator());
	}

	public Enumeration enumerateCommandTrans() {
		return new IteratorEnumeration(this._commandTransList.iterator());
	}

	public BigTable getBigTable(int index) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._bigTableList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (BigTable) _bigTableList.get(index);
	}

	/**
	 * Returns a new array on each call, so changing the array does not change the list, although
	 * the BigTable objects themselves are shared.
	 */
	public BigTable[] getBigTable() {
		int size = this._bigTableList.size();
		BigTable[] mArray = new BigTable[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (BigTable) _bigTableList.get(index);
		}
		return mArray;
	}

	public int getBigTableCount() {
		return this._bigTableList.size();
	}

	public CommandTrans getCommandTrans(int index) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._commandTransList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (CommandTrans) _commandTransList.get(index);
	}

	public CommandTrans[] getCommandTrans() {
		int size = this._commandTransList.size();
		CommandTrans[] mArray = new CommandTrans[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (CommandTrans) _commandTransList.get(index);
		}
		return mArray;
	}

	public int getCommandTransCount() {
		return this._commandTransList.size();
	}

	public java.lang.String getDefaultDBId() {
		return this._defaultDBId;
	}

	/**
	 * Converts validation into a boolean; only ValidationException is caught, so other runtime
	 * errors still propagate.
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(Writer out) throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(ContentHandler handler)
			throws IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	public boolean removeBigTable(BigTable vBigTable) {
		boolean removed = _bigTableList.remove(vBigTable);
		return removed;
	}

	public boolean removeCommandTrans(CommandTrans vCommandTrans) {
		boolean removed = _commandTransList.remove(vCommandTrans);
		return removed;
	}

	public void setBigTable(int index, BigTable vBigTable) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._bigTableList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._bigTableList.set(index, vBigTable);
	}

	/**
	 * The list is cleared before copying; a null array then fails on length and leaves the list
	 * empty.
	 */
	public void setBigTable(BigTable[] bigTableArray) {
		// -- copy array
		_bigTableList.clear();

		for (int i = 0; i < bigTableArray.length; i++) {
			this._bigTableList.add(bigTableArray[i]);
		}
	}

	public void setCommandTrans(int index, CommandTrans vCommandTrans) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._commandTransList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._commandTransList.set(index, vCommandTrans);
	}

	public void setCommandTrans(CommandTrans[] commandTransArray) {
		// -- copy array
		_commandTransList.clear();

		for (int i = 0; i < commandTransArray.length; i++) {
			this._commandTransList.add(commandTransArray[i]);
		}
	}

	public void setDefaultDBId(java.lang.String defaultDBId) {
		this._defaultDBId = defaultDBId;
	}

	public static MongoService unmarshal(Reader reader) throws MarshalException, ValidationException {
		return (MongoService) Unmarshaller.unmarshal(com.soldenix.cdolib.database.mongodb.MongoService.class,
				reader);
	}

	public void validate() throws ValidationException {
		Validator validator = new Validator();
		validator.validate(this);
	}

	private static Logger logger = Logger.getLogger(ServiceBus.class);

	private BigMongoEngine bmEngine = null;

	private String strServiceName;

	private ServicePlugin servicePlugin;

	private ServiceBus serviceBus;

	/**
	 * Only stores references and returns Return.OK; handleTrans reads bmEngine, so this must run
	 * first.
	 */
	public Return init(BigMongoEngine bmEngine, String strServiceName, ServicePlugin servicePlugin,
			ServiceBus serviceBus) {
		this.bmEngine = bmEngine;
		this.strServiceName = strServiceName;
		this.servicePlugin = servicePlugin;
		this.serviceBus = serviceBus;

		return Return.OK;
	}

	public Return handleTrans(CDO cdoRequest, CDO cdoResponse) {

		String strTransName = cdoRequest.getStringValue("strTransName");

		// The lookup ignores case because fromXML lowercased the keys; if getStringValue yields
		// null, toLowerCase throws NullPointerException.
		CommandTrans trans = hmTrans.get(strTransName.toLowerCase());
		if (trans == null) {
			// An unknown transaction name yields null rather than an error Return, so callers must
			// check for null.
			return null;
		}

		// use the transaction's DB id, else the service default, else the engine default
		String strDBId = trans.getDBId();
		if (strDBId == null || strDBId.length() == 0) {
			strDBId = this.getDefaultDBId();
		}
		// Example: with a transaction id of "" and a service default of "", the engine's own
		// default id is the one passed to executeTrans.
		if (strDBId == null || strDBId.length() == 0) {
			strDBId = bmEngine.getDefaultDBId();
		}

		Return ret = bmEngine.executeTrans(hmBigTable, strDBId, trans, cdoRequest, cdoResponse);

		return ret;
	}

	/**
	 * Filled only by fromXML; instances created by the constructor or by unmarshal keep both maps
	 * null.
	 */
	private HashMap<String, CommandTrans> hmTrans = null;
	private HashMap<String, BigTable> hmBigTable = null;

	public static MongoService fromXML(String strXML) throws Exception {
		StringReader reader = null;
		try {
			reader = new StringReader(strXML);

			MongoService mongoService = MongoService.unmarshal(reader);

			HashMap<String, CommandTrans> hmTrans = new HashMap<String, CommandTrans>();
			int nCount = mongoService.getCommandTransCount();

			for (int i = 0; i < nCount; i++) {
				CommandTrans trans = mongoService.getCommandTrans(i);
				// Duplicate names such as "Save" and "save" collapse to one key, and the later
				// transaction wins; a null transaction name throws NullPointerException out of
				// fromXML.
				hmTrans.put(trans.getTransName().toLowerCase(), trans);
			}

			mongoService.hmTrans = hmTrans;

			HashMap<String, BigTable> hmBigTable = new HashMap<String, BigTable>();
			nCount = mongoService.getBigTableCount();

			for (int i = 0; i < nCount; i++) {
				BigTable bigTable = mongoService.getBigTable(i);
				// Tables are keyed the same way, so the engine receives the map under lowercase
				// names, and later duplicates replace earlier ones.
				hmBigTable.put(bigTable.getName().toLowerCase(), bigTable);
			}

			mongoService.hmBigTable = hmBigTable;

			return mongoService;
		} finally {
			// The reader is closed whether unmarshalling succeeds or fails; an error while closing
			// is only logged and does not replace the result or the original exception.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					logger.error("fromXML:" + e.getMessage(), e);
				}
			}
		}
	}
}
