/*
 * Holds an XML-bound configuration made of two ordered lists, Object entries and PostfixedTrans
 * entries, and converts it to and from XML text with Castor's Marshaller and Unmarshaller. fromXML
 * and unmarshal build an instance; the add, set, remove and clear methods edit the lists; toXML
 * and marshal write it back. validate and isValid check it with Castor's Validator.
 */
package com.soldenix.plugin.schema.cacheservice;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class Postfix implements java.io.Serializable
{
	/**
	 * Object here resolves to this package's Object type, which shadows java.lang.Object, so the
	 * list holds schema entries and not arbitrary values.
	 */
	private java.util.ArrayList _objectList;
	private java.util.ArrayList _postfixedTransList;

	public Postfix()
	{
		super();
		_objectList = new ArrayList();
		_postfixedTransList = new ArrayList();
	}

	/**
	 * Appends without checks, so duplicates are kept in order.
	 */
	public void addObject(Object vObject) throws java.lang.IndexOutOfBoundsException
	{
		_objectList.add(vObject);
	}

	/**
	 * Inserting at an index relies on ArrayList's own range check, which accepts an index equal to
	 * the size and appends.
	 */
	public void addObject(int index, Object vObject) throws java.lang.IndexOutOfBoundsException
	{
		_objectList.add(index, vObject);
	}

	public void addPostfixedTrans(PostfixedTrans vPostfixedTrans) throws java.lang.IndexOutOfBoundsException
	{
		_postfixedTransList.add(vPostfixedTrans);
	}

	public void addPostfixedTrans(int index, PostfixedTrans vPostfixedTrans) throws java.lang.IndexOutOfBoundsException
	{
		_postfixedTransList.add(index, vPostfixedTrans);
	}

	public void clearObject()
	{
		_objectList.clear();
	}

	public void clearPostfixedTrans()
	{
		_postfixedTransList.clear();
	}

	public java.util.Enumeration enumerateObject()
	{
		return new org.exolab.castor.util.IteratorEnumeration(_objectList.iterator());
	}

	public java.util.Enumeration enumeratePostfixedTrans()
	{
		return new org.exolab.castor.util.IteratorEnumeration(_postfixedTransList.iterator());
	}

	/**
	 * Indexed get and set check the range themselves, so an out-of-range index throws an
	 * IndexOutOfBoundsException with no message.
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
	 * Returns a new array on every call, so changing it leaves the list unchanged.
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

	public PostfixedTrans getPostfixedTrans(int index) throws java.lang.IndexOutOfBoundsException
	{
		if((index < 0) || (index >= _postfixedTransList.size()))
		{
			throw new IndexOutOfBoundsException();
		}

		return (PostfixedTrans) _postfixedTransList.get(index);
	}

	public PostfixedTrans[] getPostfixedTrans()
	{
		int size = _postfixedTransList.size();
		PostfixedTrans[] mArray = new PostfixedTrans[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (PostfixedTrans) _postfixedTransList.get(index);
		}

		return mArray;
	}

	public int getPostfixedTransCount()
	{
		return _postfixedTransList.size();
	}

	/**
	 * Turns a validation failure into false; other exceptions still propagate.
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
	 * Removes only the first entry equal to the argument and reports whether one was found.
	 */
	public boolean removeObject(Object vObject)
	{
		boolean removed = _objectList.remove(vObject);
		return removed;
	}

	public boolean removePostfixedTrans(PostfixedTrans vPostfixedTrans)
	{
		boolean removed = _postfixedTransList.remove(vPostfixedTrans);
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

	/**
	 * Replaces the list with the array's elements in order. The list is cleared before the array
	 * is read, so a null array throws NullPointerException with the list already empty.
	 */
	public void setObject(Object[] objectArray)
	{
		_objectList.clear();
		for(int i = 0; i < objectArray.length; i++)
		{
			_objectList.add(objectArray[i]);
		}
	}

	public void setPostfixedTrans(int index, PostfixedTrans vPostfixedTrans) throws java.lang.IndexOutOfBoundsException
	{
		if((index < 0) || (index >= _postfixedTransList.size()))
		{
			throw new IndexOutOfBoundsException();
		}
		_postfixedTransList.set(index, vPostfixedTrans);
	}

	public void setPostfixedTrans(PostfixedTrans[] postfixedTransArray)
	{
		_postfixedTransList.clear();
		for(int i = 0; i < postfixedTransArray.length; i++)
		{
			_postfixedTransList.add(postfixedTransArray[i]);
		}
	}

	public static Postfix unmarshal(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		return (Postfix) Unmarshaller.unmarshal(Postfix.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
	
	/**
	 * Parses through a StringReader that is closed afterwards. Parse and validation errors
	 * propagate to the caller.
	 */
	public static Postfix fromXML(String strXML) throws Exception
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
	 * Returns null when marshalling fails, so callers must check the result.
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
