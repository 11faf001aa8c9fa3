package com.soldenix.cdolib.webservicebus;

import java.io.StringReader;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class WebServiceBus.
 */
public class WebServiceBus implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private ArrayList _prefixServiceList;

    private ArrayList _serviceList;

    private ArrayList _postfixServiceList;


      //----------------/
     //- Constructors -/
    //----------------/

    public WebServiceBus() {
        super();
        // All three lists start empty so the count and array getters never see null.
        _prefixServiceList = new ArrayList();
        _serviceList = new ArrayList();
        _postfixServiceList = new ArrayList();
    } //-- com.soldenix.cdolib.webservicebus.WebServiceBus()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addPostfixService.
     * 
     * @param vPostfixService
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPostfixService(PostfixService vPostfixService)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end of the postfix list, which keeps entries in document order.
        _postfixServiceList.add(vPostfixService);
    } //-- void addPostfixService(PostfixService) 

    /**
     * Method addPostfixService.
     * 
     * @param index
     * @param vPostfixService
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPostfixService(int index, PostfixService vPostfixService)
        throws java.lang.IndexOutOfBoundsException
    {
        // Index may equal the size to append; out-of-range indexes throw.
        _postfixServiceList.add(index, vPostfixService);
    } //-- void addPostfixService(int, PostfixService) 

    /**
     * Method addPrefixService.
     * 
     * @param vPrefixService
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPrefixService(PrefixService vPrefixService)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end of the prefix list.
        _prefixServiceList.add(vPrefixService);
    } //-- void addPrefixService(PrefixService) 

    /**
     * Method addPrefixService.
     * 
     * @param index
     * @param vPrefixService
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPrefixService(int index, PrefixService vPrefixService)
        throws java.lang.IndexOutOfBoundsException
    {
        // Index may equal the size to append; out-of-range indexes throw.
        _prefixServiceList.add(index, vPrefixService);
    } //-- void addPrefixService(int, PrefixService) 

    /**
     * Method addService.
     * 
     * @param vService
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addService(Service vService)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end of the service list.
        _serviceList.add(vService);
    } //-- void addService(Service) 

    /**
     * Method addService.
     * 
     * @param index
     * @param vService
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addService(int index, Service vService)
        throws java.lang.IndexOutOfBoundsException
    {
        // Index may equal the size to append; out-of-range indexes throw.
        _serviceList.add(index, vService);
    } //-- void addService(int, Service) 

    /**
     * Method clearPostfixService.
     */
    public void clearPostfixService()
    {
        _postfixServiceList.clear();
    } //-- void clearPostfixService() 

    /**
     * Method clearPrefixService.
     */
    public void clearPrefixService()
    {
        _prefixServiceList.clear();
    } //-- void clearPrefixService() 

    /**
     * Method clearService.
     */
    public void clearService()
    {
        _serviceList.clear();
    } //-- void clearService() 

    /**
     * Method enumeratePostfixService.
     * 
     * @return an Enumeration over all PostfixService elements
     */
    public java.util.Enumeration enumeratePostfixService()
    {
        // The enumeration is live; modifying the list during it fails fast.
        return new org.exolab.castor.util.IteratorEnumeration(_postfixServiceList.iterator());
    } //-- java.util.Enumeration enumeratePostfixService() 

    /**
     * Method enumeratePrefixService.
     * 
     * @return an Enumeration over all PrefixService elements
     */
    public java.util.Enumeration enumeratePrefixService()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_prefixServiceList.iterator());
    } //-- java.util.Enumeration enumeratePrefixService() 

    /**
     * Method enumerateService.
     * 
     * @return an Enumeration over all Service elements
     */
    public java.util.Enumeration enumerateService()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_serviceList.iterator());
    } //-- java.util.Enumeration enumerateService() 

    /**
     * Method getPostfixService.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the PostfixService at the given index
     */
    public PostfixService getPostfixService(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index >= _postfixServiceList.size()) {
            // Rejects negative or too-large indexes before the cast.
            throw new IndexOutOfBoundsException();
        }
        
        return (PostfixService) _postfixServiceList.get(index);
    } //-- PostfixService getPostfixService(int) 

    /**
     * Method getPostfixService.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public PostfixService[] getPostfixService()
    {
        int size = _postfixServiceList.size();
        // This is a new array each call; callers may change it without touching the list.
        PostfixService[] mArray = new PostfixService[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (PostfixService) _postfixServiceList.get(index);
        }
        return mArray;
    } //-- PostfixService[] getPostfixService() 

    /**
     * Method getPostfixServiceCount.
     * 
     * @return the size of this collection
     */
    public int getPostfixServiceCount()
    {
        return _postfixServiceList.size();
    } //-- int getPostfixServiceCount() 

    /**
     * Method getPrefixService.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the PrefixService at the given index
     */
    public PrefixService getPrefixService(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index >= _prefixServiceList.size()) {
            // Rejects negative or too-large indexes before the cast.
            throw new IndexOutOfBoundsException();
        }
        
        return (PrefixService) _prefixServiceList.get(index);
    } //-- PrefixService getPrefixService(int) 

    /**
     * Method getPrefixService.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public PrefixService[] getPrefixService()
    {
        int size = _prefixServiceList.size();
        // This is a new array each call, sized to the current count.
        PrefixService[] mArray = new PrefixService[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (PrefixService) _prefixServiceList.get(index);
        }
        return mArray;
    } //-- PrefixService[] getPrefixService() 

    /**
     * Method getPrefixServiceCount.
     * 
     * @return the size of this collection
     */
    public int getPrefixServiceCount()
    {
        return _prefixServiceList.size();
    } //-- int getPrefixServiceCount() 

    /**
     * Method getService.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the Service at the given index
     */
    public Service getService(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index >= _serviceList.size()) {
            // Rejects negative or too-large indexes before the cast.
            throw new IndexOutOfBoundsException();
        }
        
        return (Service) _serviceList.get(index);
    } //-- Service getService(int) 

    /**
     * Method getService.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public Service[] getService()
    {
        int size = _serviceList.size();
        // This is a new array each call, sized to the current count.
        Service[] mArray = new Service[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (Service) _serviceList.get(index);
        }
        return mArray;
    } //-- Service[] getService() 

    /**
     * Method getServiceCount.
     * 
     * @return the size of this collection
     */
    public int getServiceCount()
    {
        return _serviceList.size();
    } //-- int getServiceCount() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // Only ValidationException is mapped to false; other exceptions propagate.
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
        // The marshaller may validate and throw before writing anything complete.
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
     * Method removePostfixService.
     * 
     * @param vPostfixService
     * @return true if the object was removed from the collection.
     */
    public boolean removePostfixService(PostfixService vPostfixService)
    {
        // Removes the first element equal to the argument; returns false if there is none.
        boolean removed = _postfixServiceList.remove(vPostfixService);
        return removed;
    } //-- boolean removePostfixService(PostfixService) 

    /**
     * Method removePrefixService.
     * 
     * @param vPrefixService
     * @return true if the object was removed from the collection.
     */
    public boolean removePrefixService(PrefixService vPrefixService)
    {
        boolean removed = _prefixServiceList.remove(vPrefixService);
        return removed;
    } //-- boolean removePrefixService(PrefixService) 

    /**
     * Method removeService.
     * 
     * @param vService
     * @return true if the object was removed from the collection.
     */
    public boolean removeService(Service vService)
    {
        boolean removed = _serviceList.remove(vService);
        return removed;
    } //-- boolean removeService(Service) 

    /**
     * Method setPostfixService.
     * 
     * @param index
     * @param vPostfixService
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setPostfixService(int index, PostfixService vPostfixService)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index >= _postfixServiceList.size()) {
            // Replacement only; it never grows the list.
            throw new IndexOutOfBoundsException();
        }
        
        _postfixServiceList.set(index, vPostfixService);
    } //-- void setPostfixService(int, PostfixService) 

    /**
     * Method setPostfixService.
     * 
     * @param postfixServiceArray
     */
    public void setPostfixService(PostfixService[] postfixServiceArray)
    {
        //-- copy array
        _postfixServiceList.clear();
        // A null array throws after the clear, leaving the list empty.
        for (int i = 0; i < postfixServiceArray.length; i++) {
                _postfixServiceList.add(postfixServiceArray[i]);
        }
    } //-- void setPostfixService(PostfixService[]) 

    /**
     * Method setPrefixService.
     * 
     * @param index
     * @param vPrefixService
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setPrefixService(int index, PrefixService vPrefixService)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index >= _prefixServiceList.size()) {
            // Replacement only; it never grows the list.
            throw new IndexOutOfBoundsException();
        }
        
        _prefixServiceList.set(index, vPrefixService);
    } //-- void setPrefixService(int, PrefixService) 

    /**
     * Method setPrefixService.
     * 
     * @param prefixServiceArray
     */
    public void setPrefixService(PrefixService[] prefixServiceArray)
    {
        //-- copy array
        _prefixServiceList.clear();
        // A null array throws after the clear, leaving the list empty.
        for (int i = 0; i < prefixServiceArray.length; i++) {
                _prefixServiceList.add(prefixServiceArray[i]);
        }
    } //-- void setPrefixService(PrefixService[]) 

    /**
     * Method setService.
     * 
     * @param index
     * @param vService
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setService(int index, Service vService)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index >= _serviceList.size()) {
            // Replacement only; it never grows the list.
            throw new IndexOutOfBoundsException();
        }
        
        _serviceList.set(index, vService);
    } //-- void setService(int, Service) 

    /**
     * Method setService.
     * 
     * @param serviceArray
     */
    public void setService(Service[] serviceArray)
    {
        //-- copy array
        _serviceList.clear();
        // A null array throws after the clear, leaving the list empty.
        for (int i = 0; i < serviceArray.length; i++) {
                _serviceList.add(serviceArray[i]);
        }
    } //-- void setService(Service[]) 

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * com.soldenix.cdolib.webservicebus.WebServiceBus
     */
    public static WebServiceBus unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (WebServiceBus) Unmarshaller.unmarshal(WebServiceBus.class, reader);
    } //-- com.soldenix.cdolib.webservicebus.WebServiceBus unmarshal(java.io.Reader) 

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
     * This logger is used only for errors from closing the reader in fromXML.
     */
    static Logger logger = Logger.getLogger(WebServiceBus.class);
    
    public static WebServiceBus fromXML(String strXML) throws Exception
    {
    	StringReader reader = null;
    	
    	try
    	{
    		// A null strXML makes this constructor throw, leaving reader null so the finally block
    		// skips closing it.
    		reader = new StringReader(strXML);
        	// Unmarshal and validation errors propagate to the caller unchanged.
        	WebServiceBus serviceBus = (WebServiceBus)unmarshal(reader);
    		return serviceBus;
    	}
    	finally
    	{
    		if (reader != null)
    		{
    			try
    			{
    				reader.close();
    			}
    			catch (Exception e)
    			{
    				// A failure to close is logged, not rethrown, so it never replaces the parsed
    				// result or the parse exception.
    				logger.error("fromXML:"+e.getMessage(),e);
    			}
    		}	
    	}
    }
}
