/*
 * Holds a name, an id-value id and two ordered lists, one of key-id strings and one of ReadTrans
 * entries, and converts the whole object to and from XML with Castor. Both lists are created in
 * the constructor and offer the same operations: indexed and appending add, indexed and bulk set,
 * get by index or as a copied array, count, remove by equality, clear and a live enumeration. No
 * method touches both lists, so their lengths and orders are independent.
 */
package com.soldenix.plugin.schema.cacheservice;

import java.util.ArrayList;
import java.util.Enumeration;

public class ModifyCachedObject implements java.io.Serializable {

	private String _name;
	private String _idValueId;
	private ArrayList _keyIdList;
	/**
	 * Keeps ReadTrans entries in exactly the order they were added or given to
	 * setReadTrans(ReadTrans[]).
	 */
	private ArrayList _readTransList;

	public ModifyCachedObject() {
		super();
		_keyIdList = new ArrayList();
		_readTransList = new ArrayList();
	}

	public void addKeyId(String vKeyId) throws IndexOutOfBoundsException {
		_keyIdList.add(vKeyId);
	}

	public void addKeyId(int index, String vKeyId)
			throws IndexOutOfBoundsException {
		_keyIdList.add(index, vKeyId);
	}

	public void addReadTrans(ReadTrans vReadTrans)
			throws IndexOutOfBoundsException {
		_readTransList.add(vReadTrans);
	}

	/**
	 * Follows the same rule as addKeyId(int, String): indexes 0 through size are accepted, and
	 * index == size appends.
	 */
	public void addReadTrans(int index, ReadTrans vReadTrans)
			throws IndexOutOfBoundsException {
		_readTransList.add(index, vReadTrans);
	}

	public void clearKeyId() {
		_keyIdList.clear();
	}

	public void clearReadTrans() {
		_readTransList.clear();
	}

	public Enumeration enumerateKeyId() {
		return new org.exolab.castor.util.IteratorEnumeration(
				_keyIdList.iterator());
	}

	/**
	 * Backed by the live list's iterator, so changing the ReadTrans list while enumerating makes
	 * ArrayList throw ConcurrentModificationException.
	 */
	public Enumeration enumerateReadTrans() {
		return new org.exolab.castor.util.IteratorEnumeration(
				_readTransList.iterator());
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

	/**
	 * The explicit range check mirrors getKeyId(int); for a two-entry list, only 0 and 1 succeed.
	 */
	public ReadTrans getReadTrans(int index) throws IndexOutOfBoundsException {
		if (index < 0 || index >= _readTransList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (ReadTrans) _readTransList.get(index);
	}

	/**
	 * Returns a fresh array of the current entries; the array is new, but the ReadTrans objects in
	 * it are the same instances the list holds.
	 */
	public ReadTrans[] getReadTrans() {
		int size = _readTransList.size();
		ReadTrans[] mArray = new ReadTrans[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (ReadTrans) _readTransList.get(index);
		}
		return mArray;
	}

	public int getReadTransCount() {
		return _readTransList.size();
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

	/**
	 * Compares with ReadTrans equality, as ArrayList.remove(Object) does, and removes at most one
	 * matching entry.
	 */
	public boolean removeReadTrans(ReadTrans vReadTrans) {
		boolean removed = _readTransList.remove(vReadTrans);
		return removed;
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

	public void setKeyId(String[] keyIdArray) {
		_keyIdList.clear();
		for (int i = 0; i < keyIdArray.length; i++) {
			_keyIdList.add(keyIdArray[i]);
		}
	}

	public void setName(String name) {
		this._name = name;
	}

	/**
	 * Replaces an existing entry only; index == size throws here even though addReadTrans accepts
	 * it.
	 */
	public void setReadTrans(int index, ReadTrans vReadTrans)
			throws IndexOutOfBoundsException {
		if (index < 0 || index >= _readTransList.size())
			throw new IndexOutOfBoundsException();
		_readTransList.set(index, vReadTrans);
	}

	/**
	 * Discards all previous entries before copying; a null array throws NullPointerException after
	 * the list has been cleared.
	 */
	public void setReadTrans(ReadTrans[] readTransArray) {
		_readTransList.clear();
		for (int i = 0; i < readTransArray.length; i++) {
			_readTransList.add(readTransArray[i]);
		}
	}

	public static ModifyCachedObject unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (ModifyCachedObject) org.exolab.castor.xml.Unmarshaller
				.unmarshal(ModifyCachedObject.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
