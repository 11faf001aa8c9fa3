/*
 * Models a service plugin configuration that Castor reads from and writes to XML: six ordered
 * lists (parameters, check items, prefix, config, postfix and event services) and one optional
 * DataPostfix. Each list gets the same operations, namely append or insert, replace by checked
 * index, whole-list replace from an array, remove by equality, clear, count, indexed get, array
 * copy and Enumeration, and each operation touches only its own ArrayList. fromXML is the entry
 * point for a string: it wraps the text in a StringReader, passes it to unmarshal and closes the
 * reader whatever the outcome. validate and isValid check the whole object, and marshal writes it
 * back out.
 */
package com.soldenix.cdolib.servicebus.schema;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class ServicePlugin implements java.io.Serializable {

	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private ArrayList _parameterList;


	private ArrayList _checkToDoList;


	private ArrayList _prefixServiceList;


	private ArrayList _serviceConfigList;


	/**
	 * A single value rather than a list, and the constructor does not create it, so getDataPostfix
	 * returns null until setDataPostfix or unmarshalling assigns it.
	 */
	private DataPostfix _dataPostfix;


	private ArrayList _postfixServiceList;


	private ArrayList _eventServiceList;

	//----------------/
	//- Constructors -/
	//----------------/

	public ServicePlugin() {
		super();
		// All six lists are created up front so that every add, get, count and clear call works on
		// a fresh object; only _dataPostfix is left null.
		_parameterList = new ArrayList();
		_checkToDoList = new ArrayList();
		_prefixServiceList = new ArrayList();
		_serviceConfigList = new ArrayList();
		_postfixServiceList = new ArrayList();
		_eventServiceList = new ArrayList();
	}

	//-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method addCheckToDo
	 *
	 * @param vCheckToDo
	 * @exception java.lang.IndexOutOfBoundsException
	 */
	public void addCheckToDo(CheckToDo vCheckToDo)
			throws java.lang.IndexOutOfBoundsException {

		// Appends at the end; the raw list accepts any object, including null, and ArrayList.add
		// never raises the declared IndexOutOfBoundsException here.
		_checkToDoList.add(vCheckToDo);
	}


	public void addCheckToDo(int index, CheckToDo vCheckToDo)
			throws java.lang.IndexOutOfBoundsException {

		// Inserting shifts later entries right; valid indexes run from 0 to size, so with 2
		// entries index 2 appends and index 3 throws.
		_checkToDoList.add(index, vCheckToDo);
	}


	public void addEventService(EventService vEventService)
			throws java.lang.IndexOutOfBoundsException {

		_eventServiceList.add(vEventService);
	}


	public void addEventService(int index, EventService vEventService)
			throws java.lang.IndexOutOfBoundsException {

		// Same insertion rule as the other lists: the event list is separate, so its positions
		// never affect prefix or postfix ordering.
		_eventServiceList.add(index, vEventService);
	}


	public void addParameter(Parameter vParameter)
			throws java.lang.IndexOutOfBoundsException {

		_parameterList.add(vParameter);
	}


	public void addParameter(int index, Parameter vParameter)
			throws java.lang.IndexOutOfBoundsException {

		_parameterList.add(index, vParameter);
	}


	public void addPostfixService(PostfixService vPostfixService)
			throws java.lang.IndexOutOfBoundsException {

		_postfixServiceList.add(vPostfixService);
	}


	public void addPostfixService(int index, PostfixService vPostfixService)
			throws java.lang.IndexOutOfBoundsException {

		_postfixServiceList.add(index, vPostfixService);
	}


	public void addPrefixService(PrefixService vPrefixService)
			throws java.lang.IndexOutOfBoundsException {

		_prefixServiceList.add(vPrefixService);
	}


	public void addPrefixService(int index, PrefixService vPrefixService)
			throws java.lang.IndexOutOfBoundsException {

		_prefixServiceList.add(index, vPrefixService);
	}


	public void addServiceConfig(ServiceConfig vServiceConfig)
			throws java.lang.IndexOutOfBoundsException {

		_serviceConfigList.add(vServiceConfig);
	}


	public void addServiceConfig(int index, ServiceConfig vServiceConfig)
			throws java.lang.IndexOutOfBoundsException {

		_serviceConfigList.add(index, vServiceConfig);
	}


	public void clearCheckToDo() {
		_checkToDoList.clear();
	}


	public void clearEventService() {
		_eventServiceList.clear();
	}


	public void clearParameter() {
		_parameterList.clear();
	}


	public void clearPostfixService() {
		_postfixServiceList.clear();
	}


	public void clearPrefixService() {
		_prefixServiceList.clear();
	}


	public void clearServiceConfig() {
		_serviceConfigList.clear();
	}


	public java.util.Enumeration enumerateCheckToDo() {

		// Wraps the live list iterator, not a snapshot, so adding or removing check items while
		// enumerating makes the ArrayList iterator fail on the next element.
		return new org.exolab.castor.util.IteratorEnumeration(_checkToDoList.iterator());
	}


	public java.util.Enumeration enumerateEventService() {

		return new org.exolab.castor.util.IteratorEnumeration(_eventServiceList.iterator());
	}


	public java.util.Enumeration enumerateParameter() {

		return new org.exolab.castor.util.IteratorEnumeration(_parameterList.iterator());
	}


	public java.util.Enumeration enumeratePostfixService() {

		return new org.exolab.castor.util.IteratorEnumeration(_postfixServiceList.iterator());
	}


	public java.util.Enumeration enumeratePrefixService() {

		return new org.exolab.castor.util.IteratorEnumeration(_prefixServiceList.iterator());
	}


	public java.util.Enumeration enumerateServiceConfig() {

		return new org.exolab.castor.util.IteratorEnumeration(_serviceConfigList.iterator());
	}


	public CheckToDo getCheckToDo(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _checkToDoList.size()) {
			// Rejects both ends with a message-less exception: with 3 items, index -1 and index 3
			// both throw, and only 0 to 2 return.
			throw new IndexOutOfBoundsException();
		}

		return (CheckToDo) _checkToDoList.get(index);
	}


	public CheckToDo[] getCheckToDo() {
		int size = _checkToDoList.size();
		// A new array on each call: an empty list yields a zero-length array, never null, and the
		// elements are shared, so editing one edits the plugin's own item.
		CheckToDo[] mArray = new CheckToDo[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (CheckToDo) _checkToDoList.get(index);
		}
		return mArray;
	}


	public int getCheckToDoCount() {
		return _checkToDoList.size();
	}


	public DataPostfix getDataPostfix() {
		// May return null, because nothing sets this field except setDataPostfix and
		// unmarshalling.
		return _dataPostfix;
	}


	public EventService getEventService(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _eventServiceList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (EventService) _eventServiceList.get(index);
	}


	public EventService[] getEventService() {
		int size = _eventServiceList.size();
		EventService[] mArray = new EventService[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (EventService) _eventServiceList.get(index);
		}
		return mArray;
	}


	public int getEventServiceCount() {
		return _eventServiceList.size();
	}


	public Parameter getParameter(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _parameterList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (Parameter) _parameterList.get(index);
	}


	public Parameter[] getParameter() {
		int size = _parameterList.size();
		Parameter[] mArray = new Parameter[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (Parameter) _parameterList.get(index);
		}
		return mArray;
	}


	public int getParameterCount() {
		return _parameterList.size();
	}


	public PostfixService getPostfixService(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _postfixServiceList.size()) {
			// Same hand-made bounds check as the other indexed getters, raised before ArrayList is
			// asked.
			throw new IndexOutOfBoundsException();
		}

		return (PostfixService) _postfixServiceList.get(index);
	}


	public PostfixService[] getPostfixService() {
		int size = _postfixServiceList.size();
		PostfixService[] mArray = new PostfixService[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (PostfixService) _postfixServiceList.get(index);
		}
		return mArray;
	}


	public int getPostfixServiceCount() {
		return _postfixServiceList.size();
	}


	public PrefixService getPrefixService(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _prefixServiceList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (PrefixService) _prefixServiceList.get(index);
	}


	public PrefixService[] getPrefixService() {
		int size = _prefixServiceList.size();
		PrefixService[] mArray = new PrefixService[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (PrefixService) _prefixServiceList.get(index);
		}
		return mArray;
	}


	public int getPrefixServiceCount() {
		return _prefixServiceList.size();
	}


	public ServiceConfig getServiceConfig(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _serviceConfigList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (ServiceConfig) _serviceConfigList.get(index);
	}


	public ServiceConfig[] getServiceConfig() {
		int size = _serviceConfigList.size();
		ServiceConfig[] mArray = new ServiceConfig[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (ServiceConfig) _serviceConfigList.get(index);
		}
		return mArray;
	}


	public int getServiceConfigCount() {
		return _serviceConfigList.size();
	}


	public boolean isValid() {
		try {
			// Turns the ValidationException into false, so the reason for the failure is dropped;
			// call validate directly to see it.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}


	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {

		// Castor writes every list in its stored order plus the DataPostfix; reordering a list
		// changes the order of the XML elements.
		Marshaller.marshal(this, out);
	}


	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {

		Marshaller.marshal(this, handler);
	}


	public boolean removeCheckToDo(CheckToDo vCheckToDo) {
		// Uses equals and removes only the first matching entry, so a duplicate added twice needs
		// two calls; false means nothing matched.
		boolean removed = _checkToDoList.remove(vCheckToDo);
		return removed;
	}


	public boolean removeEventService(EventService vEventService) {
		boolean removed = _eventServiceList.remove(vEventService);
		return removed;
	}


	public boolean removeParameter(Parameter vParameter) {
		boolean removed = _parameterList.remove(vParameter);
		return removed;
	}


	public boolean removePostfixService(PostfixService vPostfixService) {
		boolean removed = _postfixServiceList.remove(vPostfixService);
		return removed;
	}


	public boolean removePrefixService(PrefixService vPrefixService) {
		boolean removed = _prefixServiceList.remove(vPrefixService);
		return removed;
	}


	public boolean removeServiceConfig(ServiceConfig vServiceConfig) {
		boolean removed = _serviceConfigList.remove(vServiceConfig);
		return removed;
	}


	public void setCheckToDo(int index, CheckToDo vCheckToDo)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _checkToDoList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces in place and keeps the size; an index equal to size throws rather than
		// appending, unlike addCheckToDo.
		_checkToDoList.set(index, vCheckToDo);
	}


	public void setCheckToDo(CheckToDo[] checkToDoArray) {
		//-- copy array
		_checkToDoList.clear();

		// The list is cleared before this loop, so a null array throws NullPointerException with
		// the old items already gone; null elements are copied as they are.
		for (int i = 0; i < checkToDoArray.length; i++) {
			_checkToDoList.add(checkToDoArray[i]);
		}
	}


	public void setDataPostfix(DataPostfix dataPostfix) {
		this._dataPostfix = dataPostfix;
	}


	public void setEventService(int index, EventService vEventService)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _eventServiceList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Only replaces an existing slot; to add a new event service at a position use
		// addEventService with an index.
		_eventServiceList.set(index, vEventService);
	}


	public void setEventService(EventService[] eventServiceArray) {
		//-- copy array
		_eventServiceList.clear();

		for (int i = 0; i < eventServiceArray.length; i++) {
			_eventServiceList.add(eventServiceArray[i]);
		}
	}


	public void setParameter(int index, Parameter vParameter)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _parameterList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_parameterList.set(index, vParameter);
	}


	public void setParameter(Parameter[] parameterArray) {
		//-- copy array
		_parameterList.clear();

		for (int i = 0; i < parameterArray.length; i++) {
			_parameterList.add(parameterArray[i]);
		}
	}


	public void setPostfixService(int index, PostfixService vPostfixService)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _postfixServiceList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_postfixServiceList.set(index, vPostfixService);
	}


	public void setPostfixService(PostfixService[] postfixServiceArray) {
		//-- copy array
		_postfixServiceList.clear();

		// Copies element by element into the existing list, so later changes to the caller's array
		// do not reach the plugin.
		for (int i = 0; i < postfixServiceArray.length; i++) {
			_postfixServiceList.add(postfixServiceArray[i]);
		}
	}


	public void setPrefixService(int index, PrefixService vPrefixService)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _prefixServiceList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_prefixServiceList.set(index, vPrefixService);
	}


	public void setPrefixService(PrefixService[] prefixServiceArray) {
		//-- copy array
		_prefixServiceList.clear();

		for (int i = 0; i < prefixServiceArray.length; i++) {
			_prefixServiceList.add(prefixServiceArray[i]);
		}
	}


	public void setServiceConfig(int index, ServiceConfig vServiceConfig)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _serviceConfigList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// The same bounds rule as every other indexed setter: 0 up to size minus 1.
		_serviceConfigList.set(index, vServiceConfig);
	}


	public void setServiceConfig(ServiceConfig[] serviceConfigArray) {
		//-- copy array
		_serviceConfigList.clear();

		for (int i = 0; i < serviceConfigArray.length; i++) {
			_serviceConfigList.add(serviceConfigArray[i]);
		}
	}


	public static com.soldenix.cdolib.servicebus.schema.ServicePlugin unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {

		// The cast is needed because Castor's static unmarshal returns Object for the class it is
		// given; parse and binding errors surface as MarshalException or ValidationException.
		return (com.soldenix.cdolib.servicebus.schema.ServicePlugin) Unmarshaller.unmarshal(com.soldenix.cdolib.servicebus.schema.ServicePlugin.class, reader);
	}


	public void validate()
			throws org.exolab.castor.xml.ValidationException {

		Validator validator = new Validator();
		// A new Validator is made on each call and checks the whole object, including every item
		// in every list.
		validator.validate(this);
	}

	/**
	 * Shared by all instances and used only to record failures to close the reader in fromXML.
	 */
	static Logger logger = Logger.getLogger(ServicePlugin.class);


	public static ServicePlugin fromXML(String strXML) throws Exception {
		// Declared outside the try so the finally block can see it; it stays null if the
		// StringReader constructor throws on a null strXML, and then close is skipped.
		java.io.StringReader reader = null;
		try {
			reader = new java.io.StringReader(strXML);
			//Service xml解析成一个Service对象
			ServicePlugin servicePlugin = unmarshal(reader);

			// Returning inside the try still runs the finally block, so the reader is closed
			// before the caller gets the plugin.
			return servicePlugin;
		} finally {
			//关闭流，释放资源、
			if (reader != null) {
				try {
					// A failure to close is logged and swallowed, so it can never replace the
					// parsed result or an unmarshal exception already being thrown.
					reader.close();
				} catch (Exception e) {
					logger.error("fromXML:" + e.getMessage(), e);
				}
			}
		}

	}
}
