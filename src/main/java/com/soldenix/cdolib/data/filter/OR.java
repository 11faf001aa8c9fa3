package com.soldenix.cdolib.data.filter;

/**
 * Class OR.
 */
public class OR implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * Field _items
     */
    private java.util.ArrayList _items;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public OR() {
        super();
        // Holds ORItem values in insertion order, which is also the order FilterType.check
        // evaluates them. The list is never null.
        this._items = new java.util.ArrayList();
    } // -- com.soldenix.cdolib.data.filter.OR()

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Method addORItem
     * 
     * @param vORItem
     */
    public void addORItem(final ORItem vORItem)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; nulls and duplicates are accepted as given.
        this._items.add(vORItem);
    } // -- void addORItem(com.soldenix.cdolib.data.filter.ORItem)

    /**
     * Method addORItem
     * 
     * @param index
     * @param vORItem
     * @throws IndexOutOfBoundsException if the index given is outside the
     *             bounds of the collection
     */
    public void addORItem(final int index, final ORItem vORItem)
            throws java.lang.IndexOutOfBoundsException {
        // Valid indexes run from 0 to the size, inclusive; later items shift up by one.
        this._items.add(index, vORItem);
    } // -- void addORItem(int,
    // com.soldenix.cdolib.data.filter.ORItem)

    /**
     * Method clearORItem
     */
    public void clearORItem() {
        this._items.clear();
    } // -- void clearORItem()

    /**
     * Method enumerateORItem
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateORItem() {
        return new org.exolab.castor.util.IteratorEnumeration(this._items
                .iterator());
    } // -- java.util.Enumeration enumerateORItem()

    /**
     * Method getORItem
     * 
     * @param index
     * @throws IndexOutOfBoundsException if the index given is outside the
     *             bounds of the collection
     */
    public ORItem getORItem(final int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._items.size()) {
            // The check lets index == size through, so that value fails inside ArrayList.get with
            // its own IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }

        return (ORItem) _items.get(index);
    } // -- com.soldenix.cdolib.data.filter.ORItem getORItem(int)

    /**
     * Method getORItem
     * 
     * @return a copy of all items as an array
     */
    public ORItem[] getORItem() {
        int size = this._items.size();
        // Returns a new array each call; changing the array does not change the list, though the
        // ORItem objects are shared.
        ORItem[] mArray = new ORItem[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ORItem) this._items.get(index);
        }
        return mArray;
    } // -- com.soldenix.cdolib.data.filter.ORItem[] getORItem()

    /**
     * Method getORItemCount
     * 
     * @return int
     */
    public int getORItemCount() {
        return this._items.size();
    } // -- int getORItemCount()

    /**
     * Method isValid
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } // -- boolean isValid()

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } // -- void marshal(java.io.Writer)

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException,
            org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } // -- void marshal(org.xml.sax.ContentHandler)

    /**
     * Method removeORItem
     * 
     * @param vORItem
     * @return boolean
     */
    public boolean removeORItem(final ORItem vORItem) {
        // Removes only the first entry equal to the argument; ORItem does not override equals, so
        // this compares by identity.
        boolean removed = _items.remove(vORItem);
        return removed;
    } // -- boolean removeORItem(com.soldenix.cdolib.data.filter.ORItem)

    /**
     * Method setORItem
     * 
     * @param index
     * @param vORItem
     * @throws IndexOutOfBoundsException if the index given is outside the
     *             bounds of the collection
     */
    public void setORItem(final int index, final ORItem vORItem)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._items.size()) {
            // As in getORItem, index == size passes this check and fails in ArrayList.set.
            throw new IndexOutOfBoundsException();
        }
        this._items.set(index, vORItem);
    } // -- void setORItem(int, com.soldenix.cdolib.data.filter.ORItem)

    /**
     * 
     * 
     * @param ORItemArray
     */
    public void setORItem(final ORItem[] ORItemArray) {
        // -- copy array
        _items.clear();

        // The old items are cleared before copying, so a null array leaves the list empty and then
        // throws a NullPointerException.
        for (int i = 0; i < ORItemArray.length; i++) {
            this._items.add(ORItemArray[i]);
        }
    } // -- void setORItem(com.soldenix.cdolib.data.filter.ORItem[])

    /**
     * 
     * 
     * @param reader
     * @return the unmarshaled com.soldenix.cdolib.data.filter.OR
     * 
     */
    public static java.lang.Object unmarshal(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        return (com.soldenix.cdolib.data.filter.OR) org.exolab.castor.xml.Unmarshaller
                .unmarshal(com.soldenix.cdolib.data.filter.OR.class,
                        reader);
    } // -- java.lang.Object unmarshal(java.io.Reader)

    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } // -- void validate()

}
