/*
 * Carries a name, an id-value id and an ordered list of key-id strings, and converts them to and
 * from XML with Castor. The key-id list is allocated in the constructor and stays non-null;
 * callers change it through the indexed add and set, bulk set, remove and clear methods. validate
 * runs Castor's Validator, and isValid turns its ValidationException into false.
 */
package com.soldenix.plugin.schema.cacheservice;

import java.util.ArrayList;
import java.util.Enumeration;

public class CachedObject implements java.io.Serializable {

	private String _name;
	private String _idValueId;
	private ArrayList _keyIdList;

	public CachedObject() {
		super();
		_keyIdList = new ArrayList();
	}

	public void addKeyId(String vKeyId) throws IndexOutOfBoundsException {
		_keyIdList.add(vKeyId);
	}

	/**
	 * Inserts the entry and shifts later ones right. ArrayList accepts indexes 0 through size, so
	 * index == size appends and any other index throws IndexOutOfBoundsException.
	 */
	public void addKeyId(int index, String vKeyId)
			throws IndexOutOfBoundsException {
		_keyIdList.add(index, vKeyId);
	}

	public void clearKeyId() {
		_keyIdList.clear();
	}

	/**
	 * The enumeration walks the live list, so adding or removing key ids while it is in use makes
	 * the underlying ArrayList iterator throw ConcurrentModificationException.
	 */
	public Enumeration enumerateKeyId() {
		return new org.exolab.castor.util.IteratorEnumeration(
				_keyIdList.iterator());
	}

	public String getIdValueId() {
		return this._idValueId;
	}

	/**
	 * Bounds are checked here before the list is touched, so an index of -1 or of size throws a
	 * bare IndexOutOfBoundsException with no message.
	 */
	public String getKeyId(int index) throws IndexOutOfBoundsException {
		if (index < 0 || index >= _keyIdList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (String) _keyIdList.get(index);
	}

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

	/**
	 * Removes only the first entry equal to vKeyId; with ["a","a"], one call leaves ["a"] and
	 * returns true.
	 */
	public boolean removeKeyId(String vKeyId) {
		boolean removed = _keyIdList.remove(vKeyId);
		return removed;
	}

	public void setIdValueId(String idValueId) {
		this._idValueId = idValueId;
	}

	/**
	 * Only replaces an existing slot; unlike addKeyId(int, String), it rejects index == size.
	 */
	public void setKeyId(int index, String vKeyId)
			throws IndexOutOfBoundsException {
		if (index < 0 || index >= _keyIdList.size())
			throw new IndexOutOfBoundsException();
		_keyIdList.set(index, vKeyId);
	}

	public void setKeyId(String[] keyIdArray) {
		_keyIdList.clear();
		for (int i = 0; i < keyIdArray.length; i++) {
			_keyIdList.add(keyIdArray[i]);
		}
	}

	public void setName(String name) {
		this._name = name;
	}

	public static CachedObject unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (CachedObject) org.exolab.castor.xml.Unmarshaller.unmarshal(
				CachedObject.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
