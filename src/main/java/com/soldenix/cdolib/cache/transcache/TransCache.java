/*
 * Holds the whole transaction-cache configuration: one Server value plus an ordered list of Trans
 * entries, each describing how one transaction is cached. The list is managed through indexed,
 * bulk and enumeration accessors shaped like those in Trans. fromXML and toXML wrap Castor's
 * unmarshal and marshal around in-memory strings, so the configuration can round-trip through
 * text. toXML returns null instead of throwing when marshalling fails.
 */
package com.soldenix.cdolib.cache.transcache;

import java.util.ArrayList;

/**
 * 交易缓存配置信息
 * 
 * 
 */

public class TransCache implements java.io.Serializable {

	///////////////////////////////////////////////////////////////////////////////
	// member variable

	private Server _server;

	/**
	 * Ordered Trans entries; the constructor assigns a new list again, so each instance starts
	 * empty.
	 */
	private ArrayList _transList = new ArrayList();

	///////////////////////////////////////////////////////////////////////////////
	// constructor

	public TransCache() {
		super();
		_transList = new ArrayList();
	}

	///////////////////////////////////////////////////////////////////////////////
	/**
	 * TransCache服务器地址
	 * 
	 */
	public Server getServer() {
		return this._server;
	}

	/**
	 * TransCache服务器地址
	 * 
	 */
	public void setServer(Server _server) {
		this._server = _server;
	}

	///////////////////////////////////////////////////////////////////////////////
	// methods
	/**
	 * Method addTrans
	 * 
	 * @param vTrans
	 */
	public void addTrans(com.soldenix.cdolib.cache.transcache.Trans vTrans)
			throws java.lang.IndexOutOfBoundsException {
		// The same Trans instance may be added more than once, and the list stores the reference
		// rather than a copy.
		_transList.add(vTrans);
	}

	/**
	 * Method addTrans
	 * 
	 * @param index
	 * @param vTrans
	 */
	public void addTrans(int index,
			com.soldenix.cdolib.cache.transcache.Trans vTrans)
			throws java.lang.IndexOutOfBoundsException {
		// Valid indexes run from 0 to the current size inclusive, where size appends at the end.
		_transList.add(index, vTrans);
	}

	/**
	 * Method clearTrans
	 * 
	 */
	public void clearTrans() {
		_transList.clear();
	}

	/**
	 * Method enumerateTrans
	 * 
	 */
	public java.util.Enumeration enumerateTrans() {
		return new org.exolab.castor.util.IteratorEnumeration(_transList
				.iterator());
	}

	/**
	 * Method getTrans
	 * 
	 * @param index
	 */
	public com.soldenix.cdolib.cache.transcache.Trans getTrans(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _transList.size()) {
			// Bounds are checked here so a bad index fails with a plain IndexOutOfBoundsException
			// before the list is read.
			throw new IndexOutOfBoundsException();
		}

		return (com.soldenix.cdolib.cache.transcache.Trans) _transList
				.get(index);
	}

	/**
	 * Method getTrans
	 * 
	 */
	public com.soldenix.cdolib.cache.transcache.Trans[] getTrans() {
		int size = _transList.size();
		com.soldenix.cdolib.cache.transcache.Trans[] mArray = new com.soldenix.cdolib.cache.transcache.Trans[size];
		for (int index = 0; index < size; index++) {
			// Copies references into a new array, so the array is independent of the list while
			// its Trans objects are shared.
			mArray[index] = (com.soldenix.cdolib.cache.transcache.Trans) _transList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getTransCount
	 * 
	 */
	public int getTransCount() {
		return _transList.size();
	}

	/**
	 * Method isValid
	 * 
	 */
	public boolean isValid() {
		try {
			// A validation failure becomes false instead of an exception.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 将当前对象装载进一个xml文档中
	 * 
	 * 
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * 将当前对象装载进一个xml文档中
	 * 
	 * 
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeTrans
	 * 
	 * @param vTrans
	 */
	public boolean removeTrans(
			com.soldenix.cdolib.cache.transcache.Trans vTrans) {
		// Removal uses Trans.equals; Trans defines no equals of its own, so only the very same
		// instance matches.
		boolean removed = _transList.remove(vTrans);
		return removed;
	}

	/**
	 * Method setTrans
	 * 
	 * @param index
	 * @param vTrans
	 */
	public void setTrans(int index,
			com.soldenix.cdolib.cache.transcache.Trans vTrans)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _transList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_transList.set(index, vTrans);
	}

	/**
	 * Method setTrans
	 * 
	 * @param transArray
	 */
	public void setTrans(
			com.soldenix.cdolib.cache.transcache.Trans[] transArray) {
		// -- copy array
		_transList.clear();
		for (int i = 0; i < transArray.length; i++) {
			// Clears first and then copies in order, so an empty array leaves no entries.
			_transList.add(transArray[i]);
		}
	}

	/**
	 * Method unmarshal
	 * 
	 * 从xml文档中返回一个对象
	 * 
	 * 
	 * @param reader
	 */
	public static com.soldenix.cdolib.cache.transcache.TransCache unmarshal(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Casts the Object returned by Castor to TransCache.
		return (com.soldenix.cdolib.cache.transcache.TransCache) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						com.soldenix.cdolib.cache.transcache.TransCache.class,
						reader);
	}

	/**
	 * 
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

	
	/**
	 * 从xml字符串中解析出目标对象
	 * 
	 * 
	 * @param strXML
	 * @return
	 * @throws Exception
	 */
	public static com.soldenix.cdolib.cache.transcache.TransCache fromXML(String strXML)
			throws Exception {
		java.io.StringReader reader = null;

		try {
			// The string is wrapped in a StringReader so the Reader-based unmarshal can parse it;
			// exceptions from unmarshal propagate to the caller.
			java.io.StringReader sr = new java.io.StringReader(strXML);
			reader = sr;
			return unmarshal(reader);
		} finally {
			if (reader != null) {
				try {
					// Close failures are ignored, so they cannot replace the result or the
					// exception from unmarshal.
					reader.close();
				} catch (java.lang.Exception ex) {
				}
			}
		}
	}
	
	/**
	 * 将自身对象转换为xml字符串
	 * 
	 * 
	 * @return
	 */
	public String toXML() {
		java.io.StringWriter writer = null;

		try {
			writer = new java.io.StringWriter();
			// The whole document is written into the in-memory writer; any MarshalException or
			// ValidationException lands in the catch and yields null.
			marshal(writer);
			String strXML = writer.toString();
			return strXML;
		} catch (Exception ex) {
			return null;
		} finally {
			try {
				writer.close();
			} catch (java.lang.Exception ex) {
			}
		}
	}
}
