/*
 * Tells the Castor XML binding how ParameterModule maps to and from XML: the element is named
 * "ParameterModule", its children form a sequence, and fields of the parent type are described by
 * a linked ParameterModuleTypeDescriptor. The one field added here is the repeating "Case"
 * element, whose handler reads every case through get_case() when writing and appends each parsed
 * Case through add_case() when reading. The accessor methods report this fixed configuration back
 * to Castor.
 */
package com.soldenix.cdolib.data.parameter;

/**
 * Class ParameterModuleDescriptor.
 */
public class ParameterModuleDescriptor extends com.soldenix.cdolib.data.parameter.ParameterModuleTypeDescriptor {


      //----------------/
     //- Constructors -/
    //----------------/

    public ParameterModuleDescriptor() {
        super();
        // Registers the parent type's descriptor as the base, so inherited fields are described
        // there rather than repeated in this descriptor.
        setExtendsWithoutFlatten(new com.soldenix.cdolib.data.parameter.ParameterModuleTypeDescriptor());
        _xmlName = "ParameterModule";
        // With a sequence compositor the child elements are expected in declared order.
        setCompositorAsSequence();
        
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.XMLFieldHandler              handler        = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;
        
        //-- initialize element descriptors
        
        //-- _caseList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(com.soldenix.cdolib.data.parameter.Case.class, "_caseList", "Case", org.exolab.castor.xml.NodeType.Element);
        // Bridges Castor to ParameterModule's case list; the object passed in is always cast to
        // ParameterModule, so using this handler on another class fails with ClassCastException.
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                com.soldenix.cdolib.data.parameter.ParameterModule target = (com.soldenix.cdolib.data.parameter.ParameterModule) object;
                // Returns a fresh array of all cases, which Castor walks to write one Case element
                // per entry.
                return target.get_case();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    com.soldenix.cdolib.data.parameter.ParameterModule target = (com.soldenix.cdolib.data.parameter.ParameterModule) object;
                    // Called once per parsed Case element, so cases keep document order by
                    // appending.
                    target.add_case( (com.soldenix.cdolib.data.parameter.Case) value);
                }
                catch (Exception ex) {
                    // Any failure, such as a value that is not a Case, is rethrown as
                    // IllegalStateException carrying only the original exception's text.
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance( java.lang.Object parent ) {
                // Castor asks for an empty Case to fill before handing it to setValue.
                return new com.soldenix.cdolib.data.parameter.Case();
            }
        };
        desc.setHandler(handler);
        // Marks the field as a collection so repeated Case elements are all kept.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _caseList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 0 lets a module with no Case elements still validate.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
    } //-- com.soldenix.cdolib.data.parameter.ParameterModuleDescriptor()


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
        // No access mode is declared for this class.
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
        // _identity is never assigned in this class, so the parent's identity is what is returned.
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
        return com.soldenix.cdolib.data.parameter.ParameterModule.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix
     * 
     * @return String
     */
    public java.lang.String getNameSpacePrefix(
    )
    {
        // _nsPrefix and _nsURI are never assigned here, so both namespace getters return null.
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
