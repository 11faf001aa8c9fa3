/*
 * Holds the configuration that CacheService.init parses. Each Object entry becomes one array of
 * cache clients, and each PrefixedTrans entry becomes a transaction served from the cache. fromXML
 * and unmarshal build it from XML text through Castor, toXML and marshal write it back, and
 * validate and isValid check it with Castor's Validator.
 */
package com.soldenix.plugin.schema.cacheservice;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class Prefix implements java.io.Serializable
{
	/**
	 * Object resolves to this package's Object type, not java.lang.Object, because types in the
	 * same package shadow java.lang.
	 */
	private java.util.ArrayList _objectList;
	private java.util.ArrayList _prefixedTransList;

	/**
	 * Both lists exist from construction, so the counts are 0 for an instance with no entries.
	 */
	public Prefix()
	{
		super();
		_objectList = new ArrayList();
		_prefixedTransList = new ArrayList();
	}

	public void addObject(Object vObject) throws java.lang.IndexOutOfBoundsException
	{
		_objectList.add(vObject);
	}

	public void addObject(int index, Object vObject) throws java.lang.IndexOutOfBoundsException
	{
		_objectList.add(index, vObject);
	}

	public void addPrefixedTrans(PrefixedTrans vPrefixedTrans) throws java.lang.IndexOutOfBoundsException
	{
		_prefixedTransList.add(vPrefixedTrans);
	}

	/**
	 * The indexed add uses ArrayList's range check, where an index equal to the size appends.
	 */
	public void addPrefixedTrans(int index, PrefixedTrans vPrefixedTrans) throws java.lang.IndexOutOfBoundsException
	{
		_prefixedTransList.add(index, vPrefixedTrans);
	}

	public void clearObject()
	{
		_objectList.clear();
	}

	public void clearPrefixedTrans()
	{
		_prefixedTransList.clear();
	}

	public java.util.Enumeration enumerateObject()
	{
		return new org.exolab.castor.util.IteratorEnumeration(_objectList.iterator());
	}

	public java.util.Enumeration enumeratePrefixedTrans()
	{
		return new org.exolab.castor.util.IteratorEnumeration(_prefixedTransList.iterator());
	}

	/**
	 * Checks the range before reading, so a bad index throws IndexOutOfBoundsException with no
	 * message.
	 */
	public Object getObject(int index) throws java.lang.IndexOutOfBoundsException
	{
		if((index < 0) || (index >= _objectList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		return (Object) _objectList.get(index);
	}

	/**
	 * Copies into a new array on each call; changes to the array do not reach the list.
	 */
	public Object[] getObject()
	{
		int size = _objectList.size();
		Object[] mArray = new Object[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (Object) _objectList.get(index);
		}

		return mArray;
	}

	public int getObjectCount()
	{
		return _objectList.size();
	}

	public PrefixedTrans getPrefixedTrans(int index) throws java.lang.IndexOutOfBoundsException
	{
		if((index < 0) || (index >= _prefixedTransList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		return (PrefixedTrans) _prefixedTransList.get(index);
	}

	public PrefixedTrans[] getPrefixedTrans()
	{
		int size = _prefixedTransList.size();
		PrefixedTrans[] mArray = new PrefixedTrans[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (PrefixedTrans) _prefixedTransList.get(index);
		}

		return mArray;
	}

	public int getPrefixedTransCount()
	{
		return _prefixedTransList.size();
	}

	/**
	 * Returns false only for a ValidationException; any other exception still propagates.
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
	 * ArrayList.remove drops the first equal entry only and returns false when none matches.
	 */
	public boolean removeObject(Object vObject)
	{
		boolean removed = _objectList.remove(vObject);
		return removed;
	}

	public boolean removePrefixedTrans(PrefixedTrans vPrefixedTrans)
	{
		boolean removed = _prefixedTransList.remove(vPrefixedTrans);
		return removed;
	}

	public void setObject(int index, Object vObject) throws java.lang.IndexOutOfBoundsException
	{
		if((index < 0) || (index >= _objectList.size()))
		{
			throw new IndexOutOfBoundsException();
		}
		_objectList.set(index, vObject);
	}

	public void setObject(Object[] objectArray)
	{
		_objectList.clear();
		for(int i = 0; i < objectArray.length; i++)
		{
			_objectList.add(objectArray[i]);
		}
	}

	public void setPrefixedTrans(int index, PrefixedTrans vPrefixedTrans) throws java.lang.IndexOutOfBoundsException
	{
		if((index < 0) || (index >= _prefixedTransList.size()))
		{
			throw new IndexOutOfBoundsException();
		}
		_prefixedTransList.set(index, vPrefixedTrans);
	}

	/**
	 * Clears the list before reading the array, so a null argument throws NullPointerException and
	 * leaves the list empty.
	 */
	public void setPrefixedTrans(PrefixedTrans[] prefixedTransArray)
	{
		_prefixedTransList.clear();
		for(int i = 0; i < prefixedTransArray.length; i++)
		{
			_prefixedTransList.add(prefixedTransArray[i]);
		}
	}

	public static Prefix unmarshal(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		return (Prefix) Unmarshaller.unmarshal(Prefix.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
	
	/**
	 * CacheService.init calls this and reports any exception it throws as a parse failure of the
	 * resource.
	 */
	public static Prefix fromXML(String strXML) throws Exception
	{
		StringReader reader = null ;
		try
		{				
			reader = new StringReader(strXML) ;
			return unmarshal(reader) ;
		}
		finally
		{
			if(reader != null)
			{
				try{reader.close();}catch(Exception e){}
			}
		}
	}
	/**
	 * Any marshalling exception is swallowed and null is returned instead of text.
	 */
	public String toXML() 
	{
		StringWriter writer = null ;
		try
		{
			writer = new StringWriter();
			Marshaller.marshal(this, writer);
			String strXML = writer.toString();
			return strXML ;
		}
		catch(Exception e)
		{
		}
		finally
		{
			try{writer.close();}catch(Exception e){}
		}
		return null ;
	}
}
