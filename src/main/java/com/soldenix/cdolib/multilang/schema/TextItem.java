package com.soldenix.cdolib.multilang.schema;

import java.util.Vector;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Castor-bound text entry: one id plus its translations in document order.
 */
public class TextItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id.
     */
    private String _id;

    /**
     * Internal choice value storage
     */
    private java.util.Vector _langItemList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TextItem() {
        super();
        // The list starts empty and is never null, while the id stays null until set.
        _langItemList = new Vector();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vLangItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLangItem(
            final LangItem vLangItem)
    throws java.lang.IndexOutOfBoundsException {
        _langItemList.addElement(vLangItem);
    } //-- void addLangItem(LangItem) 

    /**
     * 
     * 
     * @param index
     * @param vLangItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLangItem(
            final int index,
            final LangItem vLangItem)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts before index and shifts later entries up. An index outside 0..size makes the
        // Vector throw.
        _langItemList.insertElementAt(vLangItem, index);
    } //-- void addLangItem(int, LangItem) 

    /**
     * Method enumerateLangItem.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateLangItem(
    ) {
        // The enumeration walks the live list, so later changes show through.
        return _langItemList.elements();
    } //-- java.util.Enumeration enumerateLangItem() 

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'id'.
     */
    public String getId(
    ) {
        // Can be null when the XML had no id. The multilang reader then builds keys starting with
        // "NULL:".
        return this._id;
    } //-- String getId() 

    /**
     * Method getLangItem.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the LangItem at the given index
     */
    public LangItem getLangItem(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _langItemList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (LangItem) _langItemList.elementAt(index);
    } //-- LangItem getLangItem(int) 

    /**
     * Method getLangItem.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public LangItem[] getLangItem(
    ) {
        // Returns a new array holding the same element references. Resizing it does not change the
        // list.
        LangItem[] mArray = new LangItem[0];
        java.util.Vector vArray = _langItemList;
        if (vArray != null) {
            mArray = new LangItem[vArray.size()];
            for (int index = 0; index < mArray.length; index++) {
                mArray[index] = (LangItem) vArray.elementAt(index);
            }
        }
        
        return mArray;
    } //-- LangItem[] getLangItem() 

    /**
     * Method getLangItemCount.
     * 
     * @return the size of this collection
     */
    public int getLangItemCount(
    ) {
        // Together with getLangItem(int), this count drives the per-item loop in the multilang
        // reader.
        return _langItemList.size();
    } //-- int getLangItemCount() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid(
    ) {
        try {
            // Only a ValidationException becomes false. Other runtime exceptions propagate.
            validate();
        } catch (ValidationException vex) {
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
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The writer is neither flushed nor closed here, so the caller owns it.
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
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    public void removeAllLangItem(
    ) {
        _langItemList.removeAllElements();
    } //-- void removeAllLangItem() 

    /**
     * Method removeLangItem.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public LangItem removeLangItem(
            final int index) {
        // The element is read before removal so it can be returned. An out-of-range index throws
        // before anything is removed.
        java.lang.Object obj = _langItemList.elementAt(index);
        _langItemList.removeElementAt(index);
        return (LangItem) obj;
    } //-- LangItem removeLangItem(int) 

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final String id) {
        this._id = id;
    } //-- void setId(String) 

    /**
     * 
     * 
     * @param index
     * @param vLangItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setLangItem(
            final int index,
            final LangItem vLangItem)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _langItemList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the entry in place, so the size does not change.
        _langItemList.setElementAt(vLangItem, index);
    } //-- void setLangItem(int, LangItem) 

    /**
     * 
     * 
     * @param langItemArray
     */
    public void setLangItem(
            final LangItem[] langItemArray) {
        //-- copy array
        _langItemList.removeAllElements();
        // Clears first and then copies in array order. A null array throws after the list has
        // already been emptied.
        for (int i = 0; i < langItemArray.length; i++) {
            _langItemList.addElement(langItemArray[i]);
        }
    } //-- void setLangItem(LangItem[]) 

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * com.soldenix.cdolib.multilang.schema.TextItem
     */
    public static java.lang.Object unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Declared as Object, but a non-null result is always a TextItem.
        return (TextItem) Unmarshaller.unmarshal(TextItem.class, reader);
    } //-- java.lang.Object unmarshal(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
