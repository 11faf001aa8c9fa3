package com.soldenix.cdolib.data.parameter;

/**
 * Class ParameterModule.
 */
public class ParameterModule extends com.soldenix.cdolib.data.parameter.ParameterModuleType
implements java.io.Serializable
{


      //----------------/
     //- Constructors -/
    //----------------/

    public ParameterModule() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method add_case
     * 
     * @param vCase
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void add_case(
            final com.soldenix.cdolib.data.parameter.Case vCase)
    throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. The list holds Case objects because every reader casts elements back
        // to Case.
        _caseList.addElement(vCase);
    } //-- void add_case(com.soldenix.cdolib.data.parameter.Case) 

    /**
     * Method add_case
     * 
     * @param index
     * @param vCase
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void add_case(
            final int index,
            final com.soldenix.cdolib.data.parameter.Case vCase)
    throws java.lang.IndexOutOfBoundsException
    {
        // Inserts and shifts later elements up by one. Vector itself rejects an index below zero
        // or above the current size.
        _caseList.insertElementAt(vCase, index);
    } //-- void add_case(int, com.soldenix.cdolib.data.parameter.Case) 

    /**
     * Method enumerate_case
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerate_case(
    )
    {
        // The enumeration reads the live Vector, so adding or removing cases while iterating
        // changes what it returns.
        return _caseList.elements();
    } //-- java.util.Enumeration enumerate_case() 

    /**
     * Method get_case
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return Case
     */
    public com.soldenix.cdolib.data.parameter.Case get_case(
            final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _caseList.size()) {
            // The guard lets index == size through, and then elementAt throws
            // ArrayIndexOutOfBoundsException instead. Example: with 2 cases, index 2 passes the
            // check and fails in the Vector.
            throw new IndexOutOfBoundsException();
        }

        return (com.soldenix.cdolib.data.parameter.Case) _caseList.elementAt(index);
    } //-- com.soldenix.cdolib.data.parameter.Case get_case(int) 

    /**
     * Method get_case
     * 
     * @return Case
     */
    public com.soldenix.cdolib.data.parameter.Case[] get_case(
    )
    {
        // Copies into a new array of exactly size elements, so an empty list gives a zero-length
        // array, never null. Later changes to the array do not touch the list.
        int size = _caseList.size();
        com.soldenix.cdolib.data.parameter.Case[] mArray = new com.soldenix.cdolib.data.parameter.Case[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (com.soldenix.cdolib.data.parameter.Case) _caseList.elementAt(index);
        }
        return mArray;
    } //-- com.soldenix.cdolib.data.parameter.Case[] get_case() 

    /**
     * Method get_caseCount
     * 
     * @return int
     */
    public int get_caseCount(
    )
    {
        return _caseList.size();
    } //-- int get_caseCount() 

    /**
     * Method isValid
     * 
     * @return boolean
     */
    public boolean isValid(
    )
    {
        try {
            // Validation failure is reported only as false; any other exception from validate
            // still propagates.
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
        
        // The Castor Marshaller looks up this class's descriptor to decide which elements to
        // write.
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
     * Method removeAll_case
     */
    public void removeAll_case(
    )
    {
        // Clears the list in place, so references to the same Vector see it empty.
        _caseList.removeAllElements();
    } //-- void removeAll_case() 

    /**
     * Method remove_case
     * 
     * @param index
     * @return Case
     */
    public com.soldenix.cdolib.data.parameter.Case remove_case(
            final int index)
    {
        // Reads the element before removing it so it can be returned. Vector throws on an index
        // outside 0..size-1.
        Object obj = _caseList.elementAt(index);
        _caseList.removeElementAt(index);
        return (com.soldenix.cdolib.data.parameter.Case) obj;
    } //-- com.soldenix.cdolib.data.parameter.Case remove_case(int) 

    /**
     * Method set_case
     * 
     * @param index
     * @param vCase
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void set_case(
            final int index,
            final com.soldenix.cdolib.data.parameter.Case vCase)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _caseList.size()) {
            // Same off-by-one as get_case: index == size passes here and is then rejected by
            // setElementAt.
            throw new IndexOutOfBoundsException();
        }
        _caseList.setElementAt(vCase, index);
    } //-- void set_case(int, com.soldenix.cdolib.data.parameter.Case) 

    /**
     * Method set_case
     * 
     * @param caseArray
     */
    public void set_case(
            final com.soldenix.cdolib.data.parameter.Case[] caseArray)
    {
        //-- copy array
        _caseList.removeAllElements();
        // Replaces the whole list. Null entries in the array are kept as null elements, and a null
        // array throws NullPointerException only after the list has already been cleared.
        for (int i = 0; i < caseArray.length; i++) {
            _caseList.addElement(caseArray[i]);
        }
    } //-- void set_case(com.soldenix.cdolib.data.parameter.Case[]) 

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
        // Castor builds the object through the ParameterModule class, and the cast fails if it
        // returns any other type.
        return (com.soldenix.cdolib.data.parameter.ParameterModule) org.exolab.castor.xml.Unmarshaller.unmarshal(com.soldenix.cdolib.data.parameter.ParameterModule.class, reader);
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
        // A new Validator on each call checks the object against the descriptor rules, such as
        // minOccurs.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 


      //-----------/
     //- Members -/
    //-----------/

    /**
     * Field _caseList
     */
    private java.util.Vector _caseList = new java.util.Vector();


}
