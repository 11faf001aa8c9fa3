/*
 * Holds a name, an id-value id, an ordered list of key-id strings and an optional expiry in
 * seconds, and moves them to and from XML through Castor's Marshaller, Unmarshaller and Validator.
 * The key-id list is created empty in the constructor and is reached only through the add, set,
 * get, remove and clear methods, so it is never null. A separate flag records whether an expiry
 * was set, because the int alone cannot show it: 0 is both the default and a legal setting.
 */
package com.soldenix.plugin.schema.cacheservice;

import java.util.ArrayList;
import java.util.Enumeration;

public class AddCachedObject implements java.io.Serializable {

	private String _name;
	private String _idValueId;
	/**
	 * The default 0 looks the same as an explicit 0; check _has_expireSecond to tell them apart.
	 */
	private int _expireSecond = 0;
	private boolean _has_expireSecond;
	private ArrayList _keyIdList;

	public AddCachedObject() {
		super();
		_keyIdList = new ArrayList();
	}

	public void addKeyId(String vKeyId) throws IndexOutOfBoundsException {
		_keyIdList.add(vKeyId);
	}

	public void addKeyId(int index, String vKeyId)
			throws IndexOutOfBoundsException {
		_keyIdList.add(index, vKeyId);
	}

	public void clearKeyId() {
		_keyIdList.clear();
	}

	/**
	 * Clears only the flag; the old number stays in _expireSecond, and getExpireSecond still
	 * returns it.
	 */
	public void deleteExpireSecond() {
		this._has_expireSecond = false;
	}

	public Enumeration enumerateKeyId() {
		return new org.exolab.castor.util.IteratorEnumeration(
				_keyIdList.iterator());
	}

	public int getExpireSecond() {
		return this._expireSecond;
	}

	public String getIdValueId() {
		return this._idValueId;
	}

	public String getKeyId(int index) throws IndexOutOfBoundsException {
		if (index < 0 || index >= _keyIdList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (String) _keyIdList.get(index);
	}

	/**
	 * Copies into a fresh array on each call, so writing into the result does not change the list;
	 * an empty list gives a zero-length array.
	 */
	public String[] getKeyId() {
		int size = _keyIdList.size();
		String[] mArray = new String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (String) _keyIdList.get(index);
		}
		return mArray;
	}

	public int getKeyIdCount() {
		return _keyIdList.size();
	}

	public String getName() {
		return this._name;
	}

	public boolean hasExpireSecond() {
		return this._has_expireSecond;
	}

	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public boolean removeKeyId(String vKeyId) {
		boolean removed = _keyIdList.remove(vKeyId);
		return removed;
	}

	public void setExpireSecond(int expireSecond) {
		this._expireSecond = expireSecond;
		this._has_expireSecond = true;
	}

	public void setIdValueId(String idValueId) {
		this._idValueId = idValueId;
	}

	public void setKeyId(int index, String vKeyId)
			throws IndexOutOfBoundsException {
		if (index < 0 || index >= _keyIdList.size())
			throw new IndexOutOfBoundsException();
		_keyIdList.set(index, vKeyId);
	}

	/**
	 * Replaces the whole list: it clears first, then appends in array order, so {"a","b"} yields
	 * exactly a then b. A null array throws NullPointerException after the list has already been
	 * cleared.
	 */
	public void setKeyId(String[] keyIdArray) {
		_keyIdList.clear();
		for (int i = 0; i < keyIdArray.length; i++) {
			_keyIdList.add(keyIdArray[i]);
		}
	}

	public void setName(String name) {
		this._name = name;
	}

	public static AddCachedObject unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (AddCachedObject) org.exolab.castor.xml.Unmarshaller.unmarshal(
				AddCachedObject.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
