package com.soldenix.cdolib.data.parameter;

/**
 * Class ParameterSetType.
 */
public class ParameterSetType implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public ParameterSetType() {
        super();
        // Both lists start empty and are never null, so the count methods return 0 on a new
        // object.
        this._parameterModuleList = new java.util.Vector();
        this._configModuleList = new java.util.Vector();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addConfigModule
     * 
     * @param vConfigModule
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addConfigModule(
            final com.soldenix.cdolib.data.parameter.ConfigModule vConfigModule)
    throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. Readers cast elements back to ConfigModule.
        _configModuleList.addElement(vConfigModule);
    } //-- void addConfigModule(com.soldenix.cdolib.data.parameter.ConfigModule) 

    /**
     * Method addConfigModule
     * 
     * @param index
     * @param vConfigModule
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addConfigModule(
            final int index,
            final com.soldenix.cdolib.data.parameter.ConfigModule vConfigModule)
    throws java.lang.IndexOutOfBoundsException
    {
        // Inserts and shifts later elements up by one. Vector rejects an index below zero or above
        // the size.
        _configModuleList.insertElementAt(vConfigModule, index);
    } //-- void addConfigModule(int, com.soldenix.cdolib.data.parameter.ConfigModule) 

    /**
     * Method addParameterModule
     * 
     * @param vParameterModule
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addParameterModule(
            final com.soldenix.cdolib.data.parameter.ParameterModule vParameterModule)
    throws java.lang.IndexOutOfBoundsException
    {
        _parameterModuleList.addElement(vParameterModule);
    } //-- void addParameterModule(com.soldenix.cdolib.data.parameter.ParameterModule) 

    /**
     * Method addParameterModule
     * 
     * @param index
     * @param vParameterModule
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addParameterModule(
            final int index,
            final com.soldenix.cdolib.data.parameter.ParameterModule vParameterModule)
    throws java.lang.IndexOutOfBoundsException
    {
        _parameterModuleList.insertElementAt(vParameterModule, index);
    } //-- void addParameterModule(int, com.soldenix.cdolib.data.parameter.ParameterModule) 

    /**
     * Method enumerateConfigModule
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateConfigModule(
    )
    {
        // The enumeration reflects later changes to the live list.
        return _configModuleList.elements();
    } //-- java.util.Enumeration enumerateConfigModule() 

    /**
     * Method enumerateParameterModule
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateParameterModule(
    )
    {
        // The enumeration reflects later changes to the live list.
        return _parameterModuleList.elements();
    } //-- java.util.Enumeration enumerateParameterModule() 

    /**
     * Method getConfigModule
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ConfigModule
     */
    public com.soldenix.cdolib.data.parameter.ConfigModule getConfigModule(
            final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _configModuleList.size()) {
            // index == size passes this guard and then fails inside elementAt with
            // ArrayIndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }

        return (com.soldenix.cdolib.data.parameter.ConfigModule) _configModuleList.elementAt(index);
    } //-- com.soldenix.cdolib.data.parameter.ConfigModule getConfigModule(int) 

    /**
     * Method getConfigModule
     * 
     * @return ConfigModule
     */
    public com.soldenix.cdolib.data.parameter.ConfigModule[] getConfigModule(
    )
    {
        // Builds a new array with size elements, so an empty list gives a zero-length array.
        int size = _configModuleList.size();
        com.soldenix.cdolib.data.parameter.ConfigModule[] mArray = new com.soldenix.cdolib.data.parameter.ConfigModule[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (com.soldenix.cdolib.data.parameter.ConfigModule) _configModuleList.elementAt(index);
        }
        return mArray;
    } //-- com.soldenix.cdolib.data.parameter.ConfigModule[] getConfigModule() 

    /**
     * Method getConfigModuleCount
     * 
     * @return int
     */
    public int getConfigModuleCount(
    )
    {
        return _configModuleList.size();
    } //-- int getConfigModuleCount() 

    /**
     * Method getParameterModule
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return ParameterModule
     */
    public com.soldenix.cdolib.data.parameter.ParameterModule getParameterModule(
            final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _parameterModuleList.size()) {
            // index == size passes this guard and then fails inside elementAt with
            // ArrayIndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }

        return (com.soldenix.cdolib.data.parameter.ParameterModule) _parameterModuleList.elementAt(index);
    } //-- com.soldenix.cdolib.data.parameter.ParameterModule getParameterModule(int) 

    /**
     * Method getParameterModule
     * 
     * @return ParameterModule
     */
    public com.soldenix.cdolib.data.parameter.ParameterModule[] getParameterModule(
    )
    {
        // Builds a new array with size elements, so an empty list gives a zero-length array.
        int size = _parameterModuleList.size();
        com.soldenix.cdolib.data.parameter.ParameterModule[] mArray = new com.soldenix.cdolib.data.parameter.ParameterModule[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (com.soldenix.cdolib.data.parameter.ParameterModule) _parameterModuleList.elementAt(index);
        }
        return mArray;
    } //-- com.soldenix.cdolib.data.parameter.ParameterModule[] getParameterModule() 

    /**
     * Method getParameterModuleCount
     * 
     * @return int
     */
    public int getParameterModuleCount(
    )
    {
        return _parameterModuleList.size();
    } //-- int getParameterModuleCount() 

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
     * Method removeAllConfigModule
     */
    public void removeAllConfigModule(
    )
    {
        // Clears the list in place.
        _configModuleList.removeAllElements();
    } //-- void removeAllConfigModule() 

    /**
     * Method removeAllParameterModule
     */
    public void removeAllParameterModule(
    )
    {
        // Clears the list in place.
        _parameterModuleList.removeAllElements();
    } //-- void removeAllParameterModule() 

    /**
     * Method removeConfigModule
     * 
     * @param index
     * @return ConfigModule
     */
    public com.soldenix.cdolib.data.parameter.ConfigModule removeConfigModule(
            final int index)
    {
        // Reads the element before removing it so it can be returned. Out-of-range indexes throw
        // from Vector.
        Object obj = _configModuleList.elementAt(index);
        _configModuleList.removeElementAt(index);
        return (com.soldenix.cdolib.data.parameter.ConfigModule) obj;
    } //-- com.soldenix.cdolib.data.parameter.ConfigModule removeConfigModule(int) 

    /**
     * Method removeParameterModule
     * 
     * @param index
     * @return ParameterModule
     */
    public com.soldenix.cdolib.data.parameter.ParameterModule removeParameterModule(
            final int index)
    {
        // Reads the element before removing it so it can be returned. Out-of-range indexes throw
        // from Vector.
        Object obj = _parameterModuleList.elementAt(index);
        _parameterModuleList.removeElementAt(index);
        return (com.soldenix.cdolib.data.parameter.ParameterModule) obj;
    } //-- com.soldenix.cdolib.data.parameter.ParameterModule removeParameterModule(int) 

    /**
     * Method setConfigModule
     * 
     * @param index
     * @param vConfigModule
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setConfigModule(
            final int index,
            final com.soldenix.cdolib.data.parameter.ConfigModule vConfigModule)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _configModuleList.size()) {
            // index == size passes this guard and then fails in setElementAt.
            throw new IndexOutOfBoundsException();
        }
        _configModuleList.setElementAt(vConfigModule, index);
    } //-- void setConfigModule(int, com.soldenix.cdolib.data.parameter.ConfigModule) 

    /**
     * Method setConfigModule
     * 
     * @param configModuleArray
     */
    public void setConfigModule(
            final com.soldenix.cdolib.data.parameter.ConfigModule[] configModuleArray)
    {
        //-- copy array
        _configModuleList.removeAllElements();
        // The list is cleared first, so a null array leaves it empty before NullPointerException
        // is thrown.
        for (int i = 0; i < configModuleArray.length; i++) {
            _configModuleList.addElement(configModuleArray[i]);
        }
    } //-- void setConfigModule(com.soldenix.cdolib.data.parameter.ConfigModule[]) 

    /**
     * Method setParameterModule
     * 
     * @param index
     * @param vParameterModule
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setParameterModule(
            final int index,
            final com.soldenix.cdolib.data.parameter.ParameterModule vParameterModule)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _parameterModuleList.size()) {
            // index == size passes this guard and then fails in setElementAt.
            throw new IndexOutOfBoundsException();
        }
        _parameterModuleList.setElementAt(vParameterModule, index);
    } //-- void setParameterModule(int, com.soldenix.cdolib.data.parameter.ParameterModule) 

    /**
     * Method setParameterModule
     * 
     * @param parameterModuleArray
     */
    public void setParameterModule(
            final com.soldenix.cdolib.data.parameter.ParameterModule[] parameterModuleArray)
    {
        //-- copy array
        _parameterModuleList.removeAllElements();
        // The list is cleared first, so a null array leaves it empty before NullPointerException
        // is thrown.
        for (int i = 0; i < parameterModuleArray.length; i++) {
            _parameterModuleList.addElement(parameterModuleArray[i]);
        }
    } //-- void setParameterModule(com.soldenix.cdolib.data.parameter.ParameterModule[]) 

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
        // This unmarshals to ParameterSetType itself, not to the subclass, so the hmParameter
        // lookup map is not filled.
        return (com.soldenix.cdolib.data.parameter.ParameterSetType) org.exolab.castor.xml.Unmarshaller.unmarshal(com.soldenix.cdolib.data.parameter.ParameterSetType.class, reader);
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
     * Field _parameterModuleList
     */
    private java.util.Vector _parameterModuleList;

    /**
     * Field _configModuleList
     */
    private java.util.Vector _configModuleList;


}
