/*
 * Describes one cached object by a name, the id of the field holding its id value and an ordered
 * list of key field ids, with Castor marshal, unmarshal and validate support.
 */
package com.soldenix.plugin.schema.cacheservice;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class AddCachedObject implements java.io.Serializable
{
	private String _name;
	private java.lang.String _idValueId;
	/**
	 * Created in the constructor and never replaced, so the key id methods never meet a null list.
	 */
	private java.util.ArrayList _keyIdList;

	public AddCachedObject()
	{
		super();
		_keyIdList = new ArrayList();
	}

	public void addKeyId(String vKeyId) throws java.lang.IndexOutOfBoundsException
	{
		_keyIdList.add(vKeyId);
	}

	public void addKeyId(int index, String vKeyId) throws java.lang.IndexOutOfBoundsException
	{
		_keyIdList.add(index, vKeyId);
	}

	public void clearKeyId()
	{
		_keyIdList.clear();
	}

	public java.util.Enumeration enumerateKeyId()
	{
		return new org.exolab.castor.util.IteratorEnumeration(_keyIdList.iterator());
	}

	public java.lang.String getIdValueId() 
	{
		return _idValueId;
	}

	/**
	 * Checks the range itself, so an out-of-range index throws IndexOutOfBoundsException with no
	 * message.
	 */
	public String getKeyId(int index) throws java.lang.IndexOutOfBoundsException
	{
		if((index < 0) || (index >= _keyIdList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		return (String) _keyIdList.get(index);
	}

	/**
	 * Copies the list into a new array, which is empty rather than null when no key ids were
	 * added.
	 */
	public String[] getKeyId()
	{
		int size = _keyIdList.size();
		String[] mArray = new String[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (String) _keyIdList.get(index);
		}
		
		return mArray;
	}

	public int getKeyIdCount()
	{
		return _keyIdList.size();
	}

	public java.lang.String getName() 
	{
		return _name;
	}

	/**
	 * Turns a ValidationException into false; other exceptions propagate.
	 */
	public boolean isValid()
	{
		try 
		{
			validate();
		}
		catch(org.exolab.castor.xml.ValidationException vex)
		{
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, out);
   }

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	}

	/**
	 * Removes only the first equal key id and returns false if none matched.
	 */
	public boolean removeKeyId(String vKeyId)
	{
		boolean removed = _keyIdList.remove(vKeyId);
		return removed;
	}

	public void setIdValueId(java.lang.String idValueId) 
	{
		this._idValueId = idValueId;
	}

	public void setKeyId(int index, String vKeyId) throws java.lang.IndexOutOfBoundsException
	{
      if((index < 0) || (index >= _keyIdList.size()))
      {
          throw new IndexOutOfBoundsException();
      }
      _keyIdList.set(index, vKeyId);
	}

	/**
	 * Replaces all key ids in the array's order. The list is cleared first, so a null array throws
	 * NullPointerException after emptying it.
	 */
	public void setKeyId(String[] keyIdArray)
	{
		_keyIdList.clear();
		for(int i = 0; i < keyIdArray.length; i++)
		{
			_keyIdList.add(keyIdArray[i]);
		}
	}

	public void setName(java.lang.String name) 
	{
		this._name = name;
	}

	public static AddCachedObject unmarshal(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		return (AddCachedObject) Unmarshaller.unmarshal(AddCachedObject.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
