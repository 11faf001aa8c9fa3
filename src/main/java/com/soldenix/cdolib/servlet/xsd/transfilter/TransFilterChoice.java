/*
 * Holds an ordered list of TransFilterChoiceItem objects and maps it to and from XML through the
 * Castor Marshaller, Unmarshaller and Validator. Items can be added, inserted, replaced, removed,
 * counted, or read back by index, as an array copy, or as an enumeration over the live list. The
 * index-based getters and setters check bounds themselves and allow only 0 to size-1, while the
 * insert method relies on ArrayList and also accepts index equal to size.
 */
package com.soldenix.cdolib.servlet.xsd.transfilter;

import java.util.ArrayList;

/**
 * 交易或服务项
**/
public class TransFilterChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * 交易或服务项
     */
    private java.util.ArrayList _items;


      //----------------/
     //- Constructors -/
    //----------------/

    public TransFilterChoice() 
     {
        super();
        // The list starts empty and is never replaced afterwards; the methods below change only
        // its contents.
        _items = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vTransFilterChoiceItem
    **/
    public void addTransFilterChoiceItem(final TransFilterChoiceItem vTransFilterChoiceItem)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end without checking for duplicates or null.
        _items.add(vTransFilterChoiceItem);
    } //-- void addTransFilterChoiceItem(TransFilterChoiceItem) 

    /**
     * 
     * 
     * @param index
     * @param vTransFilterChoiceItem
    **/
    public void addTransFilterChoiceItem(final int index, final TransFilterChoiceItem vTransFilterChoiceItem)
        throws java.lang.IndexOutOfBoundsException
    {
        // Shifts later items right; ArrayList accepts index 0 through size, so for [a, b], adding
        // c at 1 gives [a, c, b], and adding it at 2 appends.
        _items.add(index, vTransFilterChoiceItem);
    } //-- void addTransFilterChoiceItem(int, TransFilterChoiceItem) 

    /**
     * Method clearTransFilterChoiceItem
     * 
     * 
    **/
    public void clearTransFilterChoiceItem()
    {
        _items.clear();
    } //-- void clearTransFilterChoiceItem() 

    /**
     * Method enumerateTransFilterChoiceItem
     * 
     * 
     * @return Enumeration
    **/
    public java.util.Enumeration enumerateTransFilterChoiceItem()
    {
        // Wraps an iterator over the live list, so changing the list while enumerating makes the
        // ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_items.iterator());
    } //-- java.util.Enumeration enumerateTransFilterChoiceItem() 

    /**
     * Method getTransFilterChoiceItem
     * 
     * 
     * @param index
     * @return TransFilterChoiceItem
    **/
    public TransFilterChoiceItem getTransFilterChoiceItem(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index >= _items.size()) {
            // The index must be an existing position: with 2 items, index 2 is rejected here even
            // though insertion at 2 is allowed.
            throw new IndexOutOfBoundsException();
        }
        
        return (TransFilterChoiceItem) _items.get(index);
    } //-- TransFilterChoiceItem getTransFilterChoiceItem(int) 

    /**
     * Method getTransFilterChoiceItem
     * 
     * 
     * @return TransFilterChoiceItem[]
    **/
    public TransFilterChoiceItem[] getTransFilterChoiceItem()
    {
        int size = _items.size();
        TransFilterChoiceItem[] mArray = new TransFilterChoiceItem[size];
        for (int index = 0; index < size; index++) {
            // Fills a new array, so changing the array does not change the list, though both refer
            // to the same item objects; an empty list gives a zero-length array.
            mArray[index] = (TransFilterChoiceItem) _items.get(index);
        }
        return mArray;
    } //-- TransFilterChoiceItem[] getTransFilterChoiceItem() 

    /**
     * Method getTransFilterChoiceItemCount
     * 
     * 
     * @return int
    **/
    public int getTransFilterChoiceItemCount()
    {
        return _items.size();
    } //-- int getTransFilterChoiceItemCount() 

    /**
     * Method isValid
     * 
     * 
     * @return boolean
    **/
    public boolean isValid()
    {
        try {
            // Only ValidationException is turned into false; any other exception from validation
            // propagates.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * 
     * @param out
    **/
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * 
     * @param handler
    **/
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeTransFilterChoiceItem
     * 
     * 
     * @param vTransFilterChoiceItem
     * @return boolean
    **/
    public boolean removeTransFilterChoiceItem(final TransFilterChoiceItem vTransFilterChoiceItem)
    {
        // Removes the first element equal to the argument, which for TransFilterChoiceItem as
        // shown means the same instance; returns false when it is absent.
        boolean removed = _items.remove(vTransFilterChoiceItem);
        return removed;
    } //-- boolean removeTransFilterChoiceItem(TransFilterChoiceItem) 

    /**
     * Method setTransFilterChoiceItem
     * 
     * 
     * @param index
     * @param vTransFilterChoiceItem
    **/
    public void setTransFilterChoiceItem(final int index, final TransFilterChoiceItem vTransFilterChoiceItem)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index >= _items.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the item in place without shifting the others.
        _items.set(index, vTransFilterChoiceItem);
    } //-- void setTransFilterChoiceItem(int, TransFilterChoiceItem) 

    /**
     * Method setTransFilterChoiceItem
     * 
     * 
     * @param transFilterChoiceItemArray
    **/
    public void setTransFilterChoiceItem(final TransFilterChoiceItem[] transFilterChoiceItemArray)
    {
        //-- copy array
        _items.clear();
        
        // The list has already been cleared at this point, so a null array throws
        // NullPointerException and leaves the list empty.
        for (int i = 0; i < transFilterChoiceItemArray.length; i++) {
            _items.add(transFilterChoiceItemArray[i]);
        }
    } //-- void setTransFilterChoiceItem(TransFilterChoiceItem[]) 

    /**
     * Method unmarshal
     * 
     * 
     * @param reader
     * @return TransFilterChoice
    **/
    public static com.soldenix.cdolib.servlet.xsd.transfilter.TransFilterChoice unmarshal(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Builds a new instance from the XML read from the reader, with the type chosen by the
        // class argument.
        return (com.soldenix.cdolib.servlet.xsd.transfilter.TransFilterChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(com.soldenix.cdolib.servlet.xsd.transfilter.TransFilterChoice.class, reader);
    } //-- TransFilterChoice unmarshal(java.io.Reader) 

    /**
     * Method validate
     * 
     * 
    **/
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Checks this object against its Castor descriptors and throws ValidationException on the
        // first failure.
        validator.validate(this);
    } //-- void validate() 

}
