/*
 * Holds the cache settings for one transaction: service, transaction and object names, a lifetime
 * in seconds, an absolute flag and an ordered list of key ids. The two scalar options have
 * companion has-flags, so a reader can tell an explicit value from a default. The key id list is
 * reached only through indexed, bulk and enumeration accessors. Instances are read from and
 * written to XML through Castor's Unmarshaller and Marshaller, and validate and isValid run
 * Castor's Validator over the same object.
 */
package com.soldenix.cdolib.cache.transcache;

import java.util.ArrayList;

/**
 * 某个交易做缓存的环境配置参数
 * 
 */

public class Trans implements java.io.Serializable {
	
	///////////////////////////////////////////////////////////////////////////////
	// member variable

	private java.lang.String _serviceName;

	private java.lang.String _transName;

	private java.lang.String _objectName;

	/**
	 * Lifetime value, meaningful only while _has_life is true; deleteLife clears the flag but
	 * leaves this number in place.
	 */
	private int _life;

	/**
	 * keeps track of state for field: _life
	 */
	private boolean _has_life;

	/**
	 * Defaults to true, so getAbsolute returns true even when hasAbsolute reports that no value
	 * was ever set.
	 */
	private boolean _absolute = true;

	/**
	 * keeps track of state for field: _absolute
	 */
	private boolean _has_absolute;

	/**
	 * Ordered key ids, stored as Strings in an untyped list; duplicates are allowed, and order
	 * follows insertion unless an index is given.
	 */
	private ArrayList _keyIdList;

	///////////////////////////////////////////////////////////////////////////////
	// constructor

	public Trans() {
		super();
		// The list is created here so every key id accessor can rely on it being non-null.
		_keyIdList = new ArrayList();
		_absolute = (true);
	}

	///////////////////////////////////////////////////////////////////////////////
	// property
	
	/**
	 * 服务名称
	 * 
	 */
	public java.lang.String getServiceName() {
		return this._serviceName;
	}

	/**
	 * 服务名称
	 * 
	 */
	public void setServiceName(java.lang.String _serviceName) {
		this._serviceName = _serviceName;
	}

	/**
	 * 交易名称
	 * 
	 */
	public java.lang.String getTransName() {
		return this._transName;
	}

	/**
	 * 交易名称
	 * 
	 */
	public void setTransName(java.lang.String _transName) {
		this._transName = _transName;
	}

	/**
	 * 对象名称
	 * 
	 */
	public java.lang.String getObjectName() {
		return this._objectName;
	}

	/**
	 * 对象名称
	 * 
	 */
	public void setObjectName(java.lang.String _objectName) {
		this._objectName = _objectName;
	}

	/**
	 * 缓存数据保存多少秒
	 * 
	 */
	public int getLife() {
		return this._life;
	}

	/**
	 * 缓存数据保存多少秒
	 * 
	 */
	public void setLife(int _life) {
		this._life = _life;
		// Marks the lifetime as explicitly given; setLife(0) still counts as set, so test hasLife
		// rather than checking for zero.
		this._has_life = true;
	}

	/**
	 * Method deleteLife
	 * 
	 */
	public void deleteLife() {
		// Only the flag is cleared, so getLife keeps returning the last stored number afterwards.
		this._has_life = false;
	}

	/**
	 * Method hasLife
	 * 
	 */
	public boolean hasLife() {
		return this._has_life;
	}

	/**
	 * 是否判断超时
	 * 
	 */
	public boolean getAbsolute() {
		return this._absolute;
	}

	/**
	 * 是否判断超时
	 * 
	 */
	public void setAbsolute(boolean _absolute) {
		this._absolute = _absolute;
		// Records that the flag was set explicitly, even when the value passed equals the default
		// true.
		this._has_absolute = true;
	}

	/**
	 * Method deleteAbsolute
	 * 
	 */
	public void deleteAbsolute() {
		this._has_absolute = false;
	}

	/**
	 * Method hasAbsolute
	 * 
	 */
	public boolean hasAbsolute() {
		return this._has_absolute;
	}

	///////////////////////////////////////////////////////////////////////////////
	// methods
	/**
	 * Method addKeyId
	 * 
	 * @param vKeyId
	 */
	public void addKeyId(java.lang.String vKeyId)
			throws java.lang.IndexOutOfBoundsException {
		_keyIdList.add(vKeyId);
	}

	/**
	 * Method addKeyId
	 * 
	 * @param index
	 * @param vKeyId
	 */
	public void addKeyId(int index, java.lang.String vKeyId)
			throws java.lang.IndexOutOfBoundsException {
		// ArrayList accepts an index equal to the current size and appends at the end; a larger or
		// negative index throws IndexOutOfBoundsException.
		_keyIdList.add(index, vKeyId);
	}

	/**
	 * Method clearKeyId
	 * 
	 */
	public void clearKeyId() {
		_keyIdList.clear();
	}

	/**
	 * Method enumerateKeyId
	 * 
	 */
	public java.util.Enumeration enumerateKeyId() {
		return new org.exolab.castor.util.IteratorEnumeration(_keyIdList
				.iterator());
	}

	/**
	 * Method getKeyId
	 * 
	 * @param index
	 */
	public java.lang.String getKeyId(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _keyIdList.size()) {
			// The explicit check fails before the list is read, so index 3 on a three-element list
			// throws here.
			throw new IndexOutOfBoundsException();
		}

		return (java.lang.String) _keyIdList.get(index);
	}

	/**
	 * Method getKeyId
	 * 
	 */
	public java.lang.String[] getKeyId() {
		int size = _keyIdList.size();
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			// The array is filled fresh on each call, so changing its slots does not alter the
			// stored list.
			mArray[index] = (java.lang.String) _keyIdList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getKeyIdCount
	 * 
	 */
	public int getKeyIdCount() {
		return _keyIdList.size();
	}

	/**
	 * Method isValid
	 * 
	 */
	public boolean isValid() {
		try {
			// A ValidationException is turned into false; other runtime failures from the
			// validator still propagate.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 将对象装载到一个xml文档中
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
	 * 将对象装载到一个xml文档中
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
	 * Method removeKeyId
	 * 
	 * @param vKeyId
	 */
	public boolean removeKeyId(java.lang.String vKeyId) {
		// ArrayList.remove(Object) compares with equals and drops only the first match, so with
		// two equal ids one remains and true is returned.
		boolean removed = _keyIdList.remove(vKeyId);
		return removed;
	}

	/**
	 * Method setKeyId
	 * 
	 * @param index
	 * @param vKeyId
	 */
	public void setKeyId(int index, java.lang.String vKeyId)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _keyIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_keyIdList.set(index, vKeyId);
	}

	/**
	 * Method setKeyId
	 * 
	 * @param keyIdArray
	 */
	public void setKeyId(java.lang.String[] keyIdArray) {
		// -- copy array
		_keyIdList.clear();
		// Replaces the whole list: an empty array leaves no key ids, and the array's order becomes
		// the index order.
		for (int i = 0; i < keyIdArray.length; i++) {
			_keyIdList.add(keyIdArray[i]);
		}
	}

	/**
	 * Method unmarshal
	 * 
	 * 从xml文档中读取并返回一个对象
	 * 
	 * 
	 * @param reader
	 */
	public static com.soldenix.cdolib.cache.transcache.Trans unmarshal(
			java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor builds a new Trans from the reader's XML; the cast is needed because the library
		// returns Object.
		return (com.soldenix.cdolib.cache.transcache.Trans) org.exolab.castor.xml.Unmarshaller
				.unmarshal(com.soldenix.cdolib.cache.transcache.Trans.class,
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
		// Checks this object against the constraints Castor holds for its class and throws
		// ValidationException if they are not met.
		validator.validate(this);
	}

}
