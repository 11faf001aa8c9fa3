package com.soldenix.cdolib.data.parameter;

/**
 * Class ParameterSetDescriptor.
 */
public class ParameterSetDescriptor extends com.soldenix.cdolib.data.parameter.ParameterSetTypeDescriptor {


      //----------------/
     //- Constructors -/
    //----------------/

    public ParameterSetDescriptor() {
        super();
        // The parent descriptor supplies the inherited content. This class adds no fields of its
        // own.
        setExtendsWithoutFlatten(new com.soldenix.cdolib.data.parameter.ParameterSetTypeDescriptor());
        // The root element name expected when reading and writing a ParameterSet.
        _xmlName = "ParameterSet";
    } //-- com.soldenix.cdolib.data.parameter.ParameterSetDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     * 
     * @return AccessMode
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    )
    {
        // null means no access mode is set for this class.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends
     * 
     * @return ClassDescriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    )
    {
        return super.getExtends();
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity
     * 
     * @return FieldDescriptor
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    )
    {
        // Falls back to the parent's identity field, because _identity is never assigned here.
        if (_identity == null) {
            return super.getIdentity();
        }
         else {
            return _identity;
        }
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass
     * 
     * @return Class
     */
    public java.lang.Class getJavaClass(
    )
    {
        return com.soldenix.cdolib.data.parameter.ParameterSet.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix
     * 
     * @return String
     */
    public java.lang.String getNameSpacePrefix(
    )
    {
        return _nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI
     * 
     * @return String
     */
    public java.lang.String getNameSpaceURI(
    )
    {
        return _nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator
     * 
     * @return TypeValidator
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    )
    {
        // The descriptor acts as its own type validator.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName
     * 
     * @return String
     */
    public java.lang.String getXMLName(
    )
    {
        return _xmlName;
    } //-- java.lang.String getXMLName() 


      //-----------/
     //- Members -/
    //-----------/

    private java.lang.String _nsPrefix;

    private java.lang.String _nsURI;

    private java.lang.String _xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor _identity;


}
