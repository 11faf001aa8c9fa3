package com.soldenix.cdolib.data.parameter;

/**
 * Class ParameterType.
 */
public class ParameterType implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public ParameterType() {
        super();
        // The enum item list starts empty and is never null.
        this._enumItemList = new java.util.Vector();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addEnumItem
     * 
     * @param vEnumItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEnumItem(
            final com.soldenix.cdolib.data.parameter.EnumItem vEnumItem)
    throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. Readers cast elements back to EnumItem.
        _enumItemList.addElement(vEnumItem);
    } //-- void addEnumItem(com.soldenix.cdolib.data.parameter.EnumItem) 

    /**
     * Method addEnumItem
     * 
     * @param index
     * @param vEnumItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEnumItem(
            final int index,
            final com.soldenix.cdolib.data.parameter.EnumItem vEnumItem)
    throws java.lang.IndexOutOfBoundsException
    {
        // Inserts and shifts later elements up by one. Vector rejects an index below zero or above
        // the size.
        _enumItemList.insertElementAt(vEnumItem, index);
    } //-- void addEnumItem(int, com.soldenix.cdolib.data.parameter.EnumItem) 

    /**
     * Method deleteMaxLength
     */
    public void deleteMaxLength(
    )
    {
        // Only clears the flag. The old _maxLength value stays but should be ignored while
        // hasMaxLength is false.
        this._has_maxLength= false;
    } //-- void deleteMaxLength() 

    /**
     * Method deleteMinLength
     */
    public void deleteMinLength(
    )
    {
        // Only clears the flag. The old _minLength value stays but should be ignored while
        // hasMinLength is false.
        this._has_minLength= false;
    } //-- void deleteMinLength() 

    /**
     * Method enumerateEnumItem
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateEnumItem(
    )
    {
        // The enumeration reflects later changes to the live list.
        return _enumItemList.elements();
    } //-- java.util.Enumeration enumerateEnumItem() 

    /**
     * Method getEnumItem
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return EnumItem
     */
    public com.soldenix.cdolib.data.parameter.EnumItem getEnumItem(
            final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _enumItemList.size()) {
            // index == size passes this guard and then fails inside elementAt.
            throw new IndexOutOfBoundsException();
        }

        return (com.soldenix.cdolib.data.parameter.EnumItem) _enumItemList.elementAt(index);
    } //-- com.soldenix.cdolib.data.parameter.EnumItem getEnumItem(int) 

    /**
     * Method getEnumItem
     * 
     * @return EnumItem
     */
    public com.soldenix.cdolib.data.parameter.EnumItem[] getEnumItem(
    )
    {
        // Builds a new array with size elements, so an empty list gives a zero-length array.
        int size = _enumItemList.size();
        com.soldenix.cdolib.data.parameter.EnumItem[] mArray = new com.soldenix.cdolib.data.parameter.EnumItem[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (com.soldenix.cdolib.data.parameter.EnumItem) _enumItemList.elementAt(index);
        }
        return mArray;
    } //-- com.soldenix.cdolib.data.parameter.EnumItem[] getEnumItem() 

    /**
     * Method getEnumItemCount
     * 
     * @return int
     */
    public int getEnumItemCount(
    )
    {
        return _enumItemList.size();
    } //-- int getEnumItemCount() 

    /**
     * Returns the value of field 'maxLength'.
     * 
     * @return int
     * @return the value of field 'maxLength'.
     */
    public int getMaxLength(
    )
    {
        // This is 0 when the value was never set. Check hasMaxLength to tell 0 from absent.
        return this._maxLength;
    } //-- int getMaxLength() 

    /**
     * Returns the value of field 'minLength'.
     * 
     * @return int
     * @return the value of field 'minLength'.
     */
    public int getMinLength(
    )
    {
        // This is 0 when the value was never set. Check hasMinLength to tell 0 from absent.
        return this._minLength;
    } //-- int getMinLength() 

    /**
     * Returns the value of field 'name'.
     * 
     * @return String
     * @return the value of field 'name'.
     */
    public java.lang.String getName(
    )
    {
        return this._name;
    } //-- java.lang.String getName() 

    /**
     * Returns the value of field 'postfixMultiLangId'.
     * 
     * @return String
     * @return the value of field 'postfixMultiLangId'.
     */
    public java.lang.String getPostfixMultiLangId(
    )
    {
        return this._postfixMultiLangId;
    } //-- java.lang.String getPostfixMultiLangId() 

    /**
     * Returns the value of field 'prefixMultilangId'.
     * 
     * @return String
     * @return the value of field 'prefixMultilangId'.
     */
    public java.lang.String getPrefixMultilangId(
    )
    {
        return this._prefixMultilangId;
    } //-- java.lang.String getPrefixMultilangId() 

    /**
     * Returns the value of field 'type'.
     * 
     * @return ParameterTypeTypeType
     * @return the value of field 'type'.
     */
    public com.soldenix.cdolib.data.parameter.types.ParameterTypeTypeType getType(
    )
    {
        return this._type;
    } //-- com.soldenix.cdolib.data.parameter.types.ParameterTypeTypeType getType() 

    /**
     * Returns the value of field 'value'.
     * 
     * @return String
     * @return the value of field 'value'.
     */
    public java.lang.String getValue(
    )
    {
        return this._value;
    } //-- java.lang.String getValue() 

    /**
     * Method hasMaxLength
     */
    public boolean hasMaxLength(
    )
    {
        // True only after setMaxLength and before deleteMaxLength.
        return this._has_maxLength;
    } //-- boolean hasMaxLength() 

    /**
     * Method hasMinLength
     */
    public boolean hasMinLength(
    )
    {
        // True only after setMinLength and before deleteMinLength.
        return this._has_minLength;
    } //-- boolean hasMinLength() 

    /**
     * Method isValid
     * 
     * @return boolean
     */
    public boolean isValid(
    )
    {
        try {
            // Only a ValidationException turns into false.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if
     * object is null or if any SAXException is thrown during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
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
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeAllEnumItem
     */
    public void removeAllEnumItem(
    )
    {
        // Clears the list in place.
        _enumItemList.removeAllElements();
    } //-- void removeAllEnumItem() 

    /**
     * Method removeEnumItem
     * 
     * @param index
     * @return EnumItem
     */
    public com.soldenix.cdolib.data.parameter.EnumItem removeEnumItem(
            final int index)
    {
        // Reads the element before removing it so it can be returned. Out-of-range indexes throw
        // from Vector.
        Object obj = _enumItemList.elementAt(index);
        _enumItemList.removeElementAt(index);
        return (com.soldenix.cdolib.data.parameter.EnumItem) obj;
    } //-- com.soldenix.cdolib.data.parameter.EnumItem removeEnumItem(int) 

    /**
     * Method setEnumItem
     * 
     * @param index
     * @param vEnumItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setEnumItem(
            final int index,
            final com.soldenix.cdolib.data.parameter.EnumItem vEnumItem)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _enumItemList.size()) {
            // index == size passes this guard and then fails in setElementAt.
            throw new IndexOutOfBoundsException();
        }
        _enumItemList.setElementAt(vEnumItem, index);
    } //-- void setEnumItem(int, com.soldenix.cdolib.data.parameter.EnumItem) 

    /**
     * Method setEnumItem
     * 
     * @param enumItemArray
     */
    public void setEnumItem(
            final com.soldenix.cdolib.data.parameter.EnumItem[] enumItemArray)
    {
        //-- copy array
        _enumItemList.removeAllElements();
        // The list is cleared first, so a null array leaves it empty before NullPointerException
        // is thrown.
        for (int i = 0; i < enumItemArray.length; i++) {
            _enumItemList.addElement(enumItemArray[i]);
        }
    } //-- void setEnumItem(com.soldenix.cdolib.data.parameter.EnumItem[]) 

    /**
     * Sets the value of field 'maxLength'.
     * 
     * @param maxLength the value of field 'maxLength'.
     */
    public void setMaxLength(
            final int maxLength)
    {
        this._maxLength = maxLength;
        // Sets the flag so the value counts as present even when it is 0. No range or ordering
        // against minLength is checked here.
        this._has_maxLength = true;
    } //-- void setMaxLength(int) 

    /**
     * Sets the value of field 'minLength'.
     * 
     * @param minLength the value of field 'minLength'.
     */
    public void setMinLength(
            final int minLength)
    {
        this._minLength = minLength;
        // Sets the flag so the value counts as present even when it is 0. No range or ordering
        // against maxLength is checked here.
        this._has_minLength = true;
    } //-- void setMinLength(int) 

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name)
    {
        this._name = name;
    } //-- void setName(java.lang.String) 

    /**
     * Sets the value of field 'postfixMultiLangId'.
     * 
     * @param postfixMultiLangId the value of field
     * 'postfixMultiLangId'.
     */
    public void setPostfixMultiLangId(
            final java.lang.String postfixMultiLangId)
    {
        this._postfixMultiLangId = postfixMultiLangId;
    } //-- void setPostfixMultiLangId(java.lang.String) 

    /**
     * Sets the value of field 'prefixMultilangId'.
     * 
     * @param prefixMultilangId the value of field
     * 'prefixMultilangId'.
     */
    public void setPrefixMultilangId(
            final java.lang.String prefixMultilangId)
    {
        this._prefixMultilangId = prefixMultilangId;
    } //-- void setPrefixMultilangId(java.lang.String) 

    /**
     * Sets the value of field 'type'.
     * 
     * @param type the value of field 'type'.
     */
    public void setType(
            final com.soldenix.cdolib.data.parameter.types.ParameterTypeTypeType type)
    {
        this._type = type;
    } //-- void setType(com.soldenix.cdolib.data.parameter.types.ParameterTypeTypeType) 

    /**
     * Sets the value of field 'value'.
     * 
     * @param value the value of field 'value'.
     */
    public void setValue(
            final java.lang.String value)
    {
        this._value = value;
    } //-- void setValue(java.lang.String) 

    /**
     * Method unmarshal
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return Object
     */
    public static java.lang.Object unmarshal(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (com.soldenix.cdolib.data.parameter.ParameterType) org.exolab.castor.xml.Unmarshaller.unmarshal(com.soldenix.cdolib.data.parameter.ParameterType.class, reader);
    } //-- java.lang.Object unmarshal(java.io.Reader) 

    /**
     * Method validate
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator on each call checks the object against the descriptor rules.
        validator.validate(this);
    } //-- void validate() 


      //-----------/
     //- Members -/
    //-----------/

    /**
     * Field _name
     */
    private java.lang.String _name;

    /**
     * Field _prefixMultilangId
     */
    private java.lang.String _prefixMultilangId;

    /**
     * Field _postfixMultiLangId
     */
    private java.lang.String _postfixMultiLangId;

    /**
     * Field _value
     */
    private java.lang.String _value;

    /**
     * Field _type
     */
    private com.soldenix.cdolib.data.parameter.types.ParameterTypeTypeType _type;

    /**
     * Field _minLength
     */
    private int _minLength;

    /**
     * keeps track of state for field: _minLength
     */
    private boolean _has_minLength;

    /**
     * Field _maxLength
     */
    private int _maxLength;

    /**
     * keeps track of state for field: _maxLength
     */
    private boolean _has_maxLength;

    /**
     * Field _enumItemList
     */
    private java.util.Vector _enumItemList;


}
