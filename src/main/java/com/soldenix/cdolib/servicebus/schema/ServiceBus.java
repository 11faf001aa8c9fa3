package com.soldenix.cdolib.servicebus.schema;

import java.util.ArrayList;

import org.exolab.castor.xml.Unmarshaller;

/**
 * Root of the bus configuration: the plugin XML resources it loads, the task queue that raised
 * trans and events wait in ("" hosts keep it in memory, "host:port" is one Redis, several joined
 * by '|' a Redis cluster), the number of threads that handle them, and the remote nodes with the
 * node list that routes trans to them.
 */
public class ServiceBus implements java.io.Serializable {
	private ArrayList<String> _pluginList = new ArrayList<String>();
	/**
	 * "" keeps the queue in memory. "h1:6379" is one Redis, "h1:6379|h2:6379" a Redis cluster.
	 */
	private String _taskQueueHosts = "";
	private String _taskQueueName = "ServiceBus";
	/**
	 * Two handler threads unless the XML sets another count.
	 */
	private int _eventThreadCount = 2;
	// SQL data groups, and the one a trans runs in when it names none
	private ArrayList<DataGroup> _dataGroupList = new ArrayList<DataGroup>();
	private String _defaultDataGroupId;
	private ServiceBusSequenceChoice _serviceBusSequenceChoice;
	// MongoDBs, and the one a Mongo trans runs in when neither it nor its service names one
	private ArrayList<DB> _dbList = new ArrayList<DB>();
	private String _defaultDbId;

	public void addPlugin(String plugin) {
		_pluginList.add(plugin);
	}

	/**
	 * Returns a new array holding the plugin resources in the order they were added.
	 */
	public String[] getPlugin() {
		return _pluginList.toArray(new String[_pluginList.size()]);
	}

	public String getTaskQueueHosts() {
		return _taskQueueHosts;
	}

	public void setTaskQueueHosts(String taskQueueHosts) {
		this._taskQueueHosts = taskQueueHosts;
	}

	public String getTaskQueueName() {
		return _taskQueueName;
	}

	public void setTaskQueueName(String taskQueueName) {
		this._taskQueueName = taskQueueName;
	}

	public int getEventThreadCount() {
		return _eventThreadCount;
	}

	public void setEventThreadCount(int eventThreadCount) {
		this._eventThreadCount = eventThreadCount;
	}

	public void addDataGroup(DataGroup dataGroup) {
		_dataGroupList.add(dataGroup);
	}

	public DataGroup[] getDataGroup() {
		return _dataGroupList.toArray(new DataGroup[_dataGroupList.size()]);
	}

	public String getDefaultDataGroupId() {
		return _defaultDataGroupId;
	}

	public void setDefaultDataGroupId(String defaultDataGroupId) {
		this._defaultDataGroupId = defaultDataGroupId;
	}

	public ServiceBusSequenceChoice getServiceBusSequenceChoice() {
		return _serviceBusSequenceChoice;
	}

	public void setServiceBusSequenceChoice(ServiceBusSequenceChoice serviceBusSequenceChoice) {
		this._serviceBusSequenceChoice = serviceBusSequenceChoice;
	}

	public void addDb(DB db) {
		_dbList.add(db);
	}

	public DB[] getDb() {
		return _dbList.toArray(new DB[_dbList.size()]);
	}

	public String getDefaultDbId() {
		return _defaultDbId;
	}

	public void setDefaultDbId(String defaultDbId) {
		this._defaultDbId = defaultDbId;
	}

	/**
	 * Unlike DB.fromXML, this passes Castor's checked exception straight to the caller.
	 */
	public static ServiceBus fromXML(String strXML) throws Exception {
		return (ServiceBus) Unmarshaller.unmarshal(ServiceBus.class, new java.io.StringReader(strXML));
	}
}
