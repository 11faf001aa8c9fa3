/*
 * The root object of the cache configuration XML, bound by the Castor library. It holds an ordered
 * list of Trans entries. fromXML and unmarshal build it from text, and toXML and marshal write it
 * back. The index-based getters and setters check the range and throw IndexOutOfBoundsException.
 * The array forms copy the list element by element.
 */
package com.soldenix.cdolib.cache.localcache;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class LocalCache implements java.io.Serializable
{
	/**
	 * An untyped list that holds only Trans objects; the getters cast each element back to Trans.
	 */
	private java.util.ArrayList _transList;

	public LocalCache()
	{
		super();
		_transList = new ArrayList();
	}

	public void addTrans( Trans vTrans)
			throws IndexOutOfBoundsException
	{
		_transList.add(vTrans);
	}

	public void addTrans( int index, Trans vTrans)
			throws IndexOutOfBoundsException
	{
		_transList.add( index, vTrans);
	}

	public void clearTrans()
	{
		_transList.clear();
	}

	public Enumeration enumerateTrans()
	{
		// Wraps the live iterator, so changes to the list made while enumerating can break the
		// enumeration.
		return new org.exolab.castor.util.IteratorEnumeration(_transList.iterator());
	}

	public Trans getTrans( int index)
			throws IndexOutOfBoundsException
	{
		if( (index < 0) || (index >= _transList.size()) )
		{
			throw new IndexOutOfBoundsException();
		}

		return (Trans) _transList.get(index);
	}

	/**
	 * Returns a new array each time, so changing the array leaves the list untouched; the Trans
	 * objects themselves are shared.
	 */
	public Trans[] getTrans()
	{
		int size = _transList.size();
		Trans[] mArray = new Trans[size];

		for( int index = 0; index < size; ++index )
		{
			mArray[index] = (Trans) _transList.get(index);
		}

		return mArray;
	}

	public int getTransCount()
	{
		return _transList.size();
	}

	/**
	 * Turns a Castor validation failure into false instead of an exception.
	 */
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

	public boolean removeTrans( Trans vTrans)
	{
		boolean removed = _transList.remove(vTrans);
		return removed;
	}

	public void setTrans( int index, Trans vTrans)
			throws IndexOutOfBoundsException
	{
		if( (index < 0) || (index >= _transList.size()) )
		{
			throw new IndexOutOfBoundsException();
		}

		_transList.set(index, vTrans);
	}

	/**
	 * Clears the list first, so the call replaces the contents. A null array throws
	 * NullPointerException after the list is already empty.
	 */
	public void setTrans( Trans[] transArray)
	{
		//-- copy array
		_transList.clear();

		for( int i = 0; i < transArray.length; ++i )
		{
			_transList.add( transArray[i]);
		}
	}

	public static LocalCache unmarshal( java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		return (LocalCache) Unmarshaller.unmarshal(LocalCache.class, reader);
	}

	public void validate()
			throws org.exolab.castor.xml.ValidationException
	{
		Validator validator = new Validator();
		validator.validate(this);
	}

	/**
	 * Any parse or validation exception from unmarshal reaches the caller. The reader is closed in
	 * every case, and errors from closing it are ignored.
	 */
	public static LocalCache fromXML( String strXML)
			throws Exception
	{
		StringReader reader = null;

		try
		{
			reader = new StringReader( strXML );

			return unmarshal( reader );
		}
		finally
		{
			if( reader != null )
			{
				try
				{
					reader.close();
				}
				catch( Exception e )
				{
				}
			}
		}
	}

	/**
	 * Returns null instead of throwing when marshalling fails.
	 */
	public String toXML()
	{
		StringWriter writer = null;

		try
		{
			writer = new StringWriter();

			Marshaller.marshal(this, writer);

			String strXML = writer.toString();

			return strXML;
		}
		catch( Exception e )
		{
			return null;
		}
		finally
		{
			try
			{
				writer.close();
			}
			catch( Exception e )
			{
			}
		}
	}
}
