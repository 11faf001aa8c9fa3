package com.soldenix.cdolib.multilang.schema;

import java.util.Vector;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Class MultiLang.
 */
public class MultiLang implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Internal choice value storage
     */
    private java.util.Vector _langList;

    /**
     * Internal choice value storage
     */
    private java.util.Vector _textItemList;


      //----------------/
     //- Constructors -/
    //----------------/

    public MultiLang() {
        // Castor-bound root element that holds the declared languages and the text items in
        // document order.
        super();
        // Both lists start empty and are never null, so an empty document gives counts of 0.
        _langList = new Vector();
        _textItemList = new Vector();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vLang
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLang(
            final Lang vLang)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, so the index order follows the order of the calls.
        _langList.addElement(vLang);
    } //-- void addLang(Lang) 

    /**
     * 
     * 
     * @param index
     * @param vLang
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLang(
            final int index,
            final Lang vLang)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts before index and shifts later entries up by one. An index outside 0..size makes
        // the Vector throw.
        _langList.insertElementAt(vLang, index);
    } //-- void addLang(int, Lang) 

    /**
     * 
     * 
     * @param vTextItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTextItem(
            final TextItem vTextItem)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, so the index order follows the order of the calls.
        _textItemList.addElement(vTextItem);
    } //-- void addTextItem(TextItem) 

    /**
     * 
     * 
     * @param index
     * @param vTextItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTextItem(
            final int index,
            final TextItem vTextItem)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts before index and shifts later entries up by one. An index outside 0..size makes
        // the Vector throw.
        _textItemList.insertElementAt(vTextItem, index);
    } //-- void addTextItem(int, TextItem) 

    /**
     * Method enumerateLang.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateLang(
    ) {
        // The enumeration walks the live list, so entries added or removed later show through.
        return _langList.elements();
    } //-- java.util.Enumeration enumerateLang() 

    /**
     * Method enumerateTextItem.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateTextItem(
    ) {
        return _textItemList.elements();
    } //-- java.util.Enumeration enumerateTextItem() 

    /**
     * Method getLang.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the Lang at the given index
     */
    public Lang getLang(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _langList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast relies on only Lang objects having been stored in this list.
        return (Lang) _langList.elementAt(index);
    } //-- Lang getLang(int) 

    /**
     * Method getLang.Returns the contents of the collection in an
     * Array.
     * 
     * @return this collection as an Array
     */
    public Lang[] getLang(
    ) {
        // Returns a new array holding the same element references. Resizing the array does not
        // affect the list, but changing an element does.
        Lang[] mArray = new Lang[0];
        java.util.Vector vArray = _langList;
        if (vArray != null) {
            mArray = new Lang[vArray.size()];
            for (int index = 0; index < mArray.length; index++) {
                mArray[index] = (Lang) vArray.elementAt(index);
            }
        }
        
        return mArray;
    } //-- Lang[] getLang() 

    /**
     * Method getLangCount.
     * 
     * @return the size of this collection
     */
    public int getLangCount(
    ) {
        // Together with getLang(int), this count drives the load loop in the multilang reader.
        return _langList.size();
    } //-- int getLangCount() 

    /**
     * Method getTextItem.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the TextItem at the given index
     */
    public TextItem getTextItem(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _textItemList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (TextItem) _textItemList.elementAt(index);
    } //-- TextItem getTextItem(int) 

    /**
     * Method getTextItem.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public TextItem[] getTextItem(
    ) {
        // Returns a new array holding the same element references. Resizing the array does not
        // affect the list, but changing an element does.
        TextItem[] mArray = new TextItem[0];
        java.util.Vector vArray = _textItemList;
        if (vArray != null) {
            mArray = new TextItem[vArray.size()];
            for (int index = 0; index < mArray.length; index++) {
                mArray[index] = (TextItem) vArray.elementAt(index);
            }
        }
        
        return mArray;
    } //-- TextItem[] getTextItem() 

    /**
     * Method getTextItemCount.
     * 
     * @return the size of this collection
     */
    public int getTextItemCount(
    ) {
        // Together with getTextItem(int), this count drives the load loop in the multilang reader.
        return _textItemList.size();
    } //-- int getTextItemCount() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid(
    ) {
        // Only a ValidationException becomes false. Other runtime exceptions from the validator
        // still propagate.
        try {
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

    public void removeAllLang(
    ) {
        _langList.removeAllElements();
    } //-- void removeAllLang() 

    public void removeAllTextItem(
    ) {
        _textItemList.removeAllElements();
    } //-- void removeAllTextItem() 

    /**
     * Method removeLang.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public Lang removeLang(
            final int index) {
        // The element is read before removal so it can be returned. An out-of-range index throws
        // from the Vector before anything is removed.
        java.lang.Object obj = _langList.elementAt(index);
        _langList.removeElementAt(index);
        return (Lang) obj;
    } //-- Lang removeLang(int) 

    /**
     * Method removeTextItem.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public TextItem removeTextItem(
            final int index) {
        java.lang.Object obj = _textItemList.elementAt(index);
        _textItemList.removeElementAt(index);
        return (TextItem) obj;
    } //-- TextItem removeTextItem(int) 

    /**
     * 
     * 
     * @param index
     * @param vLang
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setLang(
            final int index,
            final Lang vLang)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _langList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the entry in place, so the size does not change.
        _langList.setElementAt(vLang, index);
    } //-- void setLang(int, Lang) 

    /**
     * 
     * 
     * @param langArray
     */
    public void setLang(
            final Lang[] langArray) {
        //-- copy array
        _langList.removeAllElements();
        // Clears first and then copies in array order. A null array throws after the list has
        // already been emptied.
        for (int i = 0; i < langArray.length; i++) {
            _langList.addElement(langArray[i]);
        }
    } //-- void setLang(Lang[]) 

    /**
     * 
     * 
     * @param index
     * @param vTextItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTextItem(
            final int index,
            final TextItem vTextItem)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _textItemList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        _textItemList.setElementAt(vTextItem, index);
    } //-- void setTextItem(int, TextItem) 

    /**
     * 
     * 
     * @param textItemArray
     */
    public void setTextItem(
            final TextItem[] textItemArray) {
        //-- copy array
        _textItemList.removeAllElements();
        for (int i = 0; i < textItemArray.length; i++) {
            _textItemList.addElement(textItemArray[i]);
        }
    } //-- void setTextItem(TextItem[]) 

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled com.soldenix.cdolib.multilang.schema.MultiLang
     */
    public static java.lang.Object unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Declared as Object, but the cast means a non-null result is always a MultiLang.
        return (MultiLang) Unmarshaller.unmarshal(MultiLang.class, reader);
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
        // A new Validator is built on each call, so no validation state is shared between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
