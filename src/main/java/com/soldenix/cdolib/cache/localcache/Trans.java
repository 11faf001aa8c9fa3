/*
 * One cache configuration entry read from XML through the Castor library. It names a service, a
 * transaction and an object, and holds a lifetime, an absolute flag and an ordered list of key
 * ids. LocalCacheConfig looks entries up by the service and transaction names. setLife and
 * setAbsolute also set the _has_life and _has_absolute flags. The delete methods clear only those
 * flags and keep the stored values, so callers should check hasLife and hasAbsolute to tell an
 * explicit value from a default. The key-id accessors follow the same range-checked, copy-on-read
 * pattern as the Trans list in LocalCache.
 */
package com.soldenix.cdolib.cache.localcache;

import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class Trans implements java.io.Serializable
{
	private String _serviceName;
	private String _transName;
	private String _objectName;
	/**
	 * Defaults to 0 when the XML gives no value; _has_life tells the two cases apart.
	 */
	private int _life;
	private boolean _has_life;
	/**
	 * Defaults to true, so getAbsolute returns true until setAbsolute is called with false.
	 */
	private boolean _absolute = true;
	private boolean _has_absolute;
	private java.util.ArrayList _keyIdList;

	public Trans()
	{
		super();
		_keyIdList = new ArrayList( );
	}

	public void addKeyId( String vKeyId)
			throws IndexOutOfBoundsException
	{
		_keyIdList.add(vKeyId);
	}

	public void addKeyId( int index, String vKeyId)
			throws IndexOutOfBoundsException
	{
		_keyIdList.add( index, vKeyId);
	}

	public void clearKeyId()
	{
		_keyIdList.clear();
	}

	/**
	 * Marks the value as unset but leaves _absolute as it is, so getAbsolute still returns the
	 * last value.
	 */
	public void deleteAbsolute()
	{
		this._has_absolute= false;
	}

	/**
	 * Clears only the flag; getLife keeps returning the last value.
	 */
	public void deleteLife()
	{
		this._has_life= false;
	}

	public Enumeration enumerateKeyId()
	{
		return new org.exolab.castor.util.IteratorEnumeration(_keyIdList.iterator());
	}

	public boolean getAbsolute()
	{
		return this._absolute;
	}

	public String getKeyId( int index)
			throws IndexOutOfBoundsException
	{
		if( (index < 0) || (index >= _keyIdList.size()) )
		{
			throw new IndexOutOfBoundsException();
		}

		return (String) _keyIdList.get(index);
	}

	/**
	 * Copies into a new array, so changing it doesn't change the stored list.
	 */
	public String[] getKeyId()
	{
		int size = _keyIdList.size();
		String[] mArray = new String[size];
		//-- copy array
		for( int index = 0; index < size; ++index )
		{
			mArray[index] = (String) _keyIdList.get(index);
		}

		return mArray;
	}

	public int getKeyIdCount()
	{
		return _keyIdList.size();
	}

	public int getLife()
	{
		return this._life;
	}

	public String getObjectName()
	{
		return this._objectName;
	}

	public String getServiceName()
	{
		return this._serviceName;
	}

	public String getTransName()
	{
		return this._transName;
	}

	public boolean hasAbsolute()
	{
		return this._has_absolute;
	}

	public boolean hasLife()
	{
		return this._has_life;
	}

	public boolean isValid()
	{
		try
		{
			validate();
		}
		catch( org.exolab.castor.xml.ValidationException vex )
		{
			return false;
		}

		return true;
	}

	public void marshal( java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, out);
	}

	public void marshal( org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	}

	public boolean removeKeyId( String vKeyId)
	{
		boolean removed = _keyIdList.remove(vKeyId);
		return removed;
	}

	/**
	 * Stores the value and records that it was given explicitly.
	 */
	public void setAbsolute( boolean absolute)
	{
		this._absolute = absolute;
		this._has_absolute = true;
	}

	public void setKeyId( int index, String vKeyId)
			throws IndexOutOfBoundsException
	{
		if( (index < 0) || (index >= _keyIdList.size()) )
		{
			throw new IndexOutOfBoundsException();
		}

		_keyIdList.set(index, vKeyId);
	}

	/**
	 * Replaces the whole list. A null array throws NullPointerException after the list has been
	 * cleared.
	 */
	public void setKeyId( String[] keyIdArray)
	{
		//-- copy array
		_keyIdList.clear();

		for( int i = 0; i < keyIdArray.length; ++i )
		{
			_keyIdList.add( keyIdArray[i]);
		}
	}

	/**
	 * Stores the value and records it as given, even when it is 0.
	 */
	public void setLife( int life)
	{
		this._life = life;
		this._has_life = true;
	}

	public void setObjectName( String objectName)
	{
		this._objectName = objectName;
	}

	public void setServiceName( String serviceName)
	{
		this._serviceName = serviceName;
	}

	public void setTransName( String transName)
	{
		this._transName = transName;
	}

	public static Trans unmarshal( java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		return (Trans) Unmarshaller.unmarshal(Trans.class, reader);
	}

	/**
	 * Runs Castor's validator on this object and throws ValidationException on failure; isValid
	 * turns that into a boolean.
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException
	{
		Validator validator = new Validator();
		validator.validate(this);
	}
}
