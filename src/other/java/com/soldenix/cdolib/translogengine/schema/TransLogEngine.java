package com.soldenix.cdolib.translogengine.schema;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class TransLogEngine.
 */
public class TransLogEngine implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _transList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TransLogEngine() {
        super();
        // The list starts empty, so the count is zero until entries are added or unmarshalled.
        _transList = new ArrayList();
    } //-- com.soldenix.cdolib.translogengine.schema.TransLogEngine()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTrans.
     * 
     * @param vTrans
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTrans(com.soldenix.cdolib.translogengine.schema.Trans vTrans)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end; ArrayList.add never throws IndexOutOfBoundsException here despite
        // the declaration.
        _transList.add(vTrans);
    } //-- void addTrans(com.soldenix.cdolib.translogengine.schema.Trans) 

    /**
     * Method addTrans.
     * 
     * @param index
     * @param vTrans
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTrans(int index, com.soldenix.cdolib.translogengine.schema.Trans vTrans)
        throws java.lang.IndexOutOfBoundsException
    {
        // Index may equal the current size to append; a larger or negative index throws.
        _transList.add(index, vTrans);
    } //-- void addTrans(int, com.soldenix.cdolib.translogengine.schema.Trans) 

    /**
     * Method clearTrans.
     */
    public void clearTrans()
    {
        _transList.clear();
    } //-- void clearTrans() 

    /**
     * Method enumerateTrans.
     * 
     * @return an Enumeration over all
     * com.soldenix.cdolib.translogengine.schema.Trans
     * elements
     */
    public java.util.Enumeration enumerateTrans()
    {
        // The enumeration is backed by a live iterator, so changing the list while enumerating
        // fails fast.
        return new org.exolab.castor.util.IteratorEnumeration(_transList.iterator());
    } //-- java.util.Enumeration enumerateTrans() 

    /**
     * Method getTrans.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * com.soldenix.cdolib.translogengine.schema.Trans at the
     * given index
     */
    public com.soldenix.cdolib.translogengine.schema.Trans getTrans(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index >= _transList.size()) {
            // An explicit range check gives the same exception type as the list would, before the
            // cast is attempted.
            throw new IndexOutOfBoundsException();
        }
        
        return (com.soldenix.cdolib.translogengine.schema.Trans) _transList.get(index);
    } //-- com.soldenix.cdolib.translogengine.schema.Trans getTrans(int) 

    /**
     * Method getTrans.Returns the contents of the collection in an
     * Array.
     * 
     * @return this collection as an Array
     */
    public com.soldenix.cdolib.translogengine.schema.Trans[] getTrans()
    {
        // The array is a new copy; changing it does not change the list, although the elements are
        // shared.
        int size = _transList.size();
        com.soldenix.cdolib.translogengine.schema.Trans[] mArray = new com.soldenix.cdolib.translogengine.schema.Trans[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (com.soldenix.cdolib.translogengine.schema.Trans) _transList.get(index);
        }
        return mArray;
    } //-- com.soldenix.cdolib.translogengine.schema.Trans[] getTrans() 

    /**
     * Method getTransCount.
     * 
     * @return the size of this collection
     */
    public int getTransCount()
    {
        return _transList.size();
    } //-- int getTransCount() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // Validation failures are turned into false; any other runtime exception still
            // propagates.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Marshalling may validate first and throw ValidationException for an invalid instance.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeTrans.
     * 
     * @param vTrans
     * @return true if the object was removed from the collection.
     */
    public boolean removeTrans(com.soldenix.cdolib.translogengine.schema.Trans vTrans)
    {
        // Removal uses equals and removes only the first match.
        boolean removed = _transList.remove(vTrans);
        return removed;
    } //-- boolean removeTrans(com.soldenix.cdolib.translogengine.schema.Trans) 

    /**
     * Method setTrans.
     * 
     * @param index
     * @param vTrans
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTrans(int index, com.soldenix.cdolib.translogengine.schema.Trans vTrans)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index >= _transList.size()) {
            // set cannot grow the list; use addTrans to append.
            throw new IndexOutOfBoundsException();
        }
        
        _transList.set(index, vTrans);
    } //-- void setTrans(int, com.soldenix.cdolib.translogengine.schema.Trans) 

    /**
     * Method setTrans.
     * 
     * @param transArray
     */
    public void setTrans(com.soldenix.cdolib.translogengine.schema.Trans[] transArray)
    {
        //-- copy array
        _transList.clear();
        // A null array throws NullPointerException after the list has already been cleared,
        // leaving it empty.
        for (int i = 0; i < transArray.length; i++) {
                _transList.add(transArray[i]);
        }
    } //-- void setTrans(com.soldenix.cdolib.translogengine.schema.Trans[]) 

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * com.soldenix.cdolib.translogengine.schema.TransLogEngine
     */
    public static com.soldenix.cdolib.translogengine.schema.TransLogEngine unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (com.soldenix.cdolib.translogengine.schema.TransLogEngine) Unmarshaller.unmarshal(com.soldenix.cdolib.translogengine.schema.TransLogEngine.class, reader);
    } //-- com.soldenix.cdolib.translogengine.schema.TransLogEngine unmarshal(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

    
    /**
     * Parse errors propagate to the caller; init catches them and logs them.
     */
    public static com.soldenix.cdolib.translogengine.schema.TransLogEngine fromXML(String strXML) throws Exception
    {
    	StringReader reader = null;
    	
    	try
    	{
    		reader = new StringReader(strXML);
        	com.soldenix.cdolib.translogengine.schema.TransLogEngine engine = (com.soldenix.cdolib.translogengine.schema.TransLogEngine)unmarshal(reader);
    		return engine;
    	}
    	finally
    	{
    		// reader is only null if construction threw, for example when strXML is null.
    		if (reader != null)
    		{
    			try
    			{
    				// Closing a StringReader frees no external resource; close errors are
    				// swallowed so they cannot hide the result or the original exception.
    				reader.close();
    			}
    			catch (Exception e)
    			{
    				
    			}
    		}	
    	}
    }
    
    public String toXML()
    {
    	StringWriter writer = null;
    	String strXML = null;
    	
    	try
    	{
    		writer = new StringWriter();
    		// Any marshalling failure, including validation, makes toXML return null rather than
    		// throw.
    		Marshaller.marshal(this, writer);
    		strXML = writer.toString();
    		return strXML;
    	}
    	catch (Exception e)
    	{
    		return null;
    	}
    	finally
    	{
    		if (writer != null)
    		{
    			try
    			{
    				writer.close();
    			}
    			catch (Exception e)
    			{
    				
    			}
    		}
    	}
    }
}
