package com.soldenix.cdolib.data.filter;

import java.util.ArrayList;

/**
 * Ordered list of ANDItem entries bound to XML through Castor. Items keep insertion order, and
 * duplicates are allowed.
 */
public class AND implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _items;


      //----------------/
     //- Constructors -/
    //----------------/

    public AND() {
        super();
        _items = new ArrayList();
    } //-- com.soldenix.cdolib.data.filter.AND()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vANDItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addANDItem(final com.soldenix.cdolib.data.filter.ANDItem vANDItem)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. ArrayList also accepts null here.
        _items.add(vANDItem);
    } //-- void addANDItem(com.soldenix.cdolib.data.filter.ANDItem) 

    /**
     * 
     * 
     * @param index
     * @param vANDItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addANDItem(final int index, final com.soldenix.cdolib.data.filter.ANDItem vANDItem)
        throws java.lang.IndexOutOfBoundsException
    {
        // Accepts indexes from 0 to size inclusive and shifts later items right. Beyond that
        // range, ArrayList throws IndexOutOfBoundsException.
        _items.add(index, vANDItem);
    } //-- void addANDItem(int, com.soldenix.cdolib.data.filter.ANDItem) 

    /**
     * Method clearANDItem.
     */
    public void clearANDItem()
    {
        _items.clear();
    } //-- void clearANDItem() 

    /**
     * Method enumerateANDItem.
     * 
     * @return an Enumeration over all com.soldenix.cdolib.data.filter.ANDItem
     * elements
     */
    public java.util.Enumeration enumerateANDItem()
    {
        // The enumeration walks the live list. Adding or removing items while it is in use makes
        // the fail-fast ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_items.iterator());
    } //-- java.util.Enumeration enumerateANDItem() 

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the com.soldenix.cdolib.data.filter.ANDItem
     * at the given index
     */
    public com.soldenix.cdolib.data.filter.ANDItem getANDItem(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _items.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (com.soldenix.cdolib.data.filter.ANDItem) _items.get(index);
    } //-- com.soldenix.cdolib.data.filter.ANDItem getANDItem(int) 

    /**
     * Method getANDItem.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public com.soldenix.cdolib.data.filter.ANDItem[] getANDItem()
    {
        // Builds a new array on each call. Replacing slots in it leaves the list unchanged, but
        // the ANDItem objects themselves are shared.
        int size = _items.size();
        com.soldenix.cdolib.data.filter.ANDItem[] mArray = new com.soldenix.cdolib.data.filter.ANDItem[size];
        for (int i = 0; i < size; i++) {
        	mArray[i] = (com.soldenix.cdolib.data.filter.ANDItem) _items.get(i);
        }
        return mArray;
    } //-- com.soldenix.cdolib.data.filter.ANDItem[] getANDItem() 

    /**
     * Method getANDItemCount.
     * 
     * @return the size of this collection
     */
    public int getANDItemCount()
    {
        return _items.size();
    } //-- int getANDItemCount() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Only a ValidationException becomes false. Other runtime failures during validation still
        // propagate.
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException when
     * objects within the graph being marshaled cannot be
     * marshaled.
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema.
     */
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor looks up the class descriptor for AND to decide element and field names.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.MarshalException when
     * objects within the graph being marshaled cannot be
     * marshaled.
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema.
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * 
     * 
     * @param vANDItem
     * @return true if the object was removed from the collection.
     */
    public boolean removeANDItem(final com.soldenix.cdolib.data.filter.ANDItem vANDItem)
    {
        // Removes only the first entry equal to the argument. ANDItem keeps Object.equals, so that
        // means the same instance.
        boolean removed = _items.remove(vANDItem);
        return removed;
    } //-- boolean removeANDItem(com.soldenix.cdolib.data.filter.ANDItem) 

    /**
     * 
     * 
     * @param index
     * @param vANDItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setANDItem(final int index, final com.soldenix.cdolib.data.filter.ANDItem vANDItem)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _items.size()) {
            throw new IndexOutOfBoundsException();
        }
        _items.set(index, vANDItem);
    } //-- void setANDItem(int, com.soldenix.cdolib.data.filter.ANDItem) 

    /**
     * 
     * 
     * @param ANDItemArray
     */
    public void setANDItem(final com.soldenix.cdolib.data.filter.ANDItem[] ANDItemArray)
    {
        //-- copy array
        _items.clear();
        
        // The list is cleared before the array is read, so a null array leaves this AND empty and
        // then throws NullPointerException. Otherwise array order becomes list order.
        for (int i = 0; i < ANDItemArray.length; i++) {
                _items.add(ANDItemArray[i]);
        }
    } //-- void setANDItem(com.soldenix.cdolib.data.filter.ANDItem[]) 

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema.
     * @return the unmarshaled com.soldenix.cdolib.data.filter.AND
     */
    public static java.lang.Object unmarshal(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The declared return type is Object, so callers must cast the result to AND.
        return (com.soldenix.cdolib.data.filter.AND) org.exolab.castor.xml.Unmarshaller.unmarshal(com.soldenix.cdolib.data.filter.AND.class, reader);
    } //-- java.lang.Object unmarshal(java.io.Reader) 

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema.
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is built on each call and checks this object against the constraints in
        // its Castor class descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
