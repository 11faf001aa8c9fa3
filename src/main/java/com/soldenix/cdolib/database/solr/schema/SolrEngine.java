package com.soldenix.cdolib.database.solr.schema;

import java.io.Serializable;
import java.io.StringReader;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class SolrEngine.
 * 
 */
public class SolrEngine implements Serializable
{


	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private Master _master;

	/**
	 * Vector keeps the slaves in insertion order, and index positions are what every indexed
	 * method uses.
	 */
	private java.util.Vector _slaverList;




	// ---------------/
	// - Constructors -/
	// ---------------/

	public SolrEngine()
	{
		super();
		// Created here so the slave list is empty, not null, and the count and array getters work
		// on a new instance.
		this._slaverList = new java.util.Vector();
	}


	// ----------/
	// - Methods -/
	// ----------/

	/**
	 * 
	 * 
	 * @param vSlaver
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the
	 *             collection
	 */
	public void addSlaver(Slaver vSlaver) throws IndexOutOfBoundsException
	{
		this._slaverList.addElement(vSlaver);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vSlaver
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the
	 *             collection
	 */
	public void addSlaver(int index, Slaver vSlaver)
			throws IndexOutOfBoundsException
	{
		// Inserting shifts later slaves up by one; index may equal the size to append, and
		// anything beyond throws.
		this._slaverList.insertElementAt(vSlaver, index);
	}

	/**
	 * Method enumerateSlaver
	 * 
	 */
	public java.util.Enumeration enumerateSlaver()
	{
		return this._slaverList.elements();
	}

	/**
	 * Returns the value of field 'master'.
	 * 
	 * @return the value of field 'Master'.
	 */
	public Master getMaster()
	{
		return this._master;
	}

	/**
	 * Method getSlaver
	 * 
	 * @param index
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the
	 *             collection
	 */
	public Slaver getSlaver(int index) throws IndexOutOfBoundsException
	{
		// check bounds for index
		if(index < 0||index >= this._slaverList.size())
		{
			throw new IndexOutOfBoundsException(
					"getSlaver: Index value '"+index + "' not in range [0.."+
					(this._slaverList.size() - 1) + "]");
		}

		// Bounds were checked above, so an empty list always throws here with the range shown as
		// [0..-1].
		return(Slaver) _slaverList.elementAt(index);
	}

	/**
	 * Method getSlaver
	 */
	public Slaver[] getSlaver()
	{
		// Returns a new array, so reordering it does not affect the list, though the Slaver
		// objects themselves are shared.
		int size = this._slaverList.size();
		Slaver[] mArray = new Slaver[size];
		for(int index = 0; index < size; index++)
		{
			mArray[index] = (Slaver) _slaverList.elementAt(index);
		}
		return mArray;
	}

	/**
	 * Method getSlaverCount
	 * 
	 */
	public int getSlaverCount()
	{
		return this._slaverList.size();
	}

	/**
	 * Method isValid
	 * 
	 */
	public boolean isValid()
	{
		try
		{
			this.validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex)
		{
			return false;
		}
		return true;
	}

	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeAllSlaver
	 * 
	 */
	public void removeAllSlaver()
	{
		this._slaverList.removeAllElements();
	}

	/**
	 * Method removeSlaver
	 * 
	 * @param index
	 */
	public Slaver removeSlaver(int index)
	{
		// No explicit bounds check; an out-of-range index makes elementAt throw
		// ArrayIndexOutOfBoundsException before anything is removed.
		java.lang.Object obj = this._slaverList.elementAt(index);
		this._slaverList.removeElementAt(index);
		return(Slaver) obj;
	}

	/**
	 * Sets the value of field 'master'.
	 * 
	 * @param master
	 *            the value of field 'master'.
	 */
	public void setMaster(Master master)
	{
		this._master = master;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vSlaver
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the
	 *             collection
	 */
	public void setSlaver(int index, Slaver vSlaver)
			throws IndexOutOfBoundsException
	{
		// check bounds for index
		if(index < 0||index >= this._slaverList.size())
		{
			throw new IndexOutOfBoundsException(
					"setSlaver: Index value '"+index + "' not in range [0.."+
					(this._slaverList.size() - 1) + "]");
		}

		this._slaverList.setElementAt(vSlaver, index);
	}

	/**
	 * 
	 * 
	 * @param slaverArray
	 */
	public void setSlaver(Slaver[]slaverArray)
	{
		//-- copy array
		_slaverList.removeAllElements();
		// The old list is cleared first, so a null array throws here after the slaves are already
		// gone.
		for(int i = 0; i < slaverArray.length; i++)
		{
			_slaverList.addElement(slaverArray[i]);
		}
	}

	/**
	 * Method unmarshal
	 * 
	 * @param reader
	 * @return SolrEngine
	 */
	public static SolrEngine unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		return(SolrEngine) Unmarshaller.unmarshal(SolrEngine.class, reader);
	}

	/**
	 * Method validate
	 * 
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

	
	/**
	 * Parses one XML string into a SolrEngine; parse and validation errors propagate to the
	 * caller.
	 */
	public static SolrEngine fromXML(String strXML) throws Exception
	{
		StringReader reader = null;
		try
		{
			reader = new StringReader(strXML);
			return SolrEngine.unmarshal(reader);
		}
		finally
		{
			if(reader != null)
			{
				try
				{
					// Errors from closing are swallowed so they never hide the unmarshal result or
					// its exception.
					reader.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}


}
