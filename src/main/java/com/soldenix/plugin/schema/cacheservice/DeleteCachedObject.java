/*
 * Describes a named object by its id-value id and an ordered list of key-id strings, with Castor
 * XML marshalling, unmarshalling and validation. Every key-id method works on one ArrayList
 * created in the constructor; the array getter returns a copy, while enumerateKeyId exposes the
 * live list.
 */
package com.soldenix.plugin.schema.cacheservice;

import java.util.ArrayList;
import java.util.Enumeration;

public class DeleteCachedObject implements java.io.Serializable {

	private String _name;
	private String _idValueId;
	private ArrayList _keyIdList;

	public DeleteCachedObject() {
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

	public Enumeration enumerateKeyId() {
		return new org.exolab.castor.util.IteratorEnumeration(
				_keyIdList.iterator());
	}

	public String getIdValueId() {
		return this._idValueId;
	}

	/**
	 * A failed check throws IndexOutOfBoundsException with no message; a valid index returns the
	 * stored string, which is null if null was added.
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

	/**
	 * Reports validity as a boolean instead of passing on ValidationException; the exception's
	 * detail is discarded.
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Serializes this object to XML through Castor's static Marshaller; failures surface as the
	 * declared Castor exceptions.
	 */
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
	 * Clears before copying, so an empty array leaves the list empty and a repeated id is stored
	 * twice.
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

	/**
	 * Builds a new instance from the XML on the reader; Castor is given the target class
	 * explicitly, and the result is cast back to it.
	 */
	public static DeleteCachedObject unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (DeleteCachedObject) org.exolab.castor.xml.Unmarshaller
				.unmarshal(DeleteCachedObject.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
