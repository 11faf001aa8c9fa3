/*
 * Describes Then to Castor as a BlockType element renamed to "Then". The super() call builds the
 * BlockType descriptor state, and the constructor then records a separate BlockTypeDescriptor as
 * the parent and overrides the XML name and element flag. The getters return this class's own
 * fields, except getExtends and getIdentity, which fall back to the inherited values.
 */
package com.soldenix.cdolib.database.mongodb;

import org.exolab.castor.xml.XMLFieldDescriptor;

public class ThenDescriptor extends com.soldenix.cdolib.database.mongodb.BlockTypeDescriptor {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean elementDefinition;

    private String nsPrefix;

    private String nsURI;

    /**
     * This private xmlName is separate from any field of the same name in BlockTypeDescriptor;
     * getXMLName below is overridden so that this value is the one Castor reads.
     */
    private String xmlName;

    private XMLFieldDescriptor identity;

      //----------------/
     //- Constructors -/
    //----------------/

    public ThenDescriptor() {
        super();
        // setExtendsWithoutFlatten records the parent descriptor for the inheritance relationship
        // without copying its field descriptors into this one.
        setExtendsWithoutFlatten(new com.soldenix.cdolib.database.mongodb.BlockTypeDescriptor());
        // The name is set after super() so that "Then" replaces whatever name the base constructor
        // set up for the element.
        xmlName = "Then";
        elementDefinition = true;
    } //-- com.soldenix.cdolib.database.mongodb.ThenDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        // Delegates to the base class, which returns the parent descriptor recorded in the
        // constructor.
        return super.getExtends();
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        // identity is never assigned here, so this always returns the identity inherited from
        // BlockTypeDescriptor.
        return identity == null ? super.getIdentity() : identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass
     */
    public java.lang.Class getJavaClass()
    {
        return com.soldenix.cdolib.database.mongodb.Then.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix
     */
    public java.lang.String getNameSpacePrefix()
    {
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI
     */
    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator
     */
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName
     */
    public java.lang.String getXMLName()
    {
        return xmlName;
    } //-- java.lang.String getXMLName() 

    /**
     * Method isElementDefinition
     */
    public boolean isElementDefinition()
    {
        return elementDefinition;
    } //-- boolean isElementDefinition() 

}
