/*
 * Maps the OnException element for Castor XML binding: a sequence of zero or more OnError child
 * elements followed by exactly one required Return element. Each field descriptor gets an
 * anonymous handler that reads the bean's value, writes an unmarshalled child into the bean, and
 * creates an empty child object to be filled. The order in which descriptors are added decides the
 * element order that the sequence compositor enforces. The validators set on each descriptor
 * supply the occurrence limits checked when the object is validated.
 */
package com.soldenix.cdolib.database.mongodb;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class OnExceptionDescriptor extends XMLClassDescriptorImpl {

    private boolean        elementDefinition;
    private String         nsPrefix;
    private String         nsURI;
    private String         xmlName = "OnException";
    private XMLFieldDescriptor     identity;

    public OnExceptionDescriptor() 
    {
        super();
        this.elementDefinition = true;
        // With a sequence compositor, child elements must appear in the order their descriptors
        // are added below, so every OnError element comes before Return.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl  desc          = null;
        FieldHandler                    handler       = null;
        FieldValidator               fieldValidator      = null;
        
        //-- initialize element descriptors
        
        //-- _onErrorList
        desc = new XMLFieldDescriptorImpl(OnError.class, "_onErrorList", "OnError",     NodeType.Element);
        // getValue hands Castor the whole OnError collection, while setValue is called once per
        // unmarshalled OnError element and appends it through addOnError rather than replacing the
        // list.
        handler = (new XMLFieldHandler() {
            public Object getValue( Object object ) throws IllegalStateException
            {
                OnException target = (OnException) object;
                return target.getOnError();
            }
            public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    OnException target = (OnException) object;
                    target.addOnError( (OnError) value);
                }
                catch (Exception ex) {
                    // Any failure from the cast or from addOnError is rethrown as
                    // IllegalStateException that carries only the original exception's toString
                    // text.
                    throw new IllegalStateException(ex.toString());
                }
            }
            // Castor calls newInstance to get an empty OnError before filling it from the
            // element's content, then passes that object to setValue.
            public Object newInstance( Object parent ) {
                return new OnError();
            }
        } );
        desc.setHandler(handler);

        // Being multivalued makes Castor treat repeated OnError elements as one collection field
        // instead of reporting a duplicate.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        fieldValidator = new FieldValidator();
        { //-- local scope
          // A minimum of zero lets OnException have no OnError children; no maximum is set, so any
          // count is accepted.
          fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        //-- _return
        desc = new XMLFieldDescriptorImpl(Return.class, "_return", "Return",     NodeType.Element);
        handler = (new XMLFieldHandler() {
            public Object getValue( Object object ) throws IllegalStateException
            {
                OnException target = (OnException) object;
                return target.getReturn();
            }
            public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    OnException target = (OnException) object;
                    // Return is single-valued, so setReturn stores the one unmarshalled Return in
                    // the field.
                    target.setReturn( (Return) value);
                }
                catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance( Object parent ) {
                return new Return();
            }
        } );
        desc.setHandler(handler);

        // Required plus the minOccurs of 1 below make validation fail when an OnException has no
        // Return element.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        fieldValidator = new FieldValidator();
        { //-- local scope
          fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
    } //-- com.soldenix.cdolib.database.mongodb.OnExceptionDescriptor()

    public AccessMode getAccessMode()
    {
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    public ClassDescriptor getExtends()
    {
        // Returning null means this descriptor declares no parent descriptor, so only the two
        // fields added in the constructor describe OnException.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        // identity is never assigned in this class, so this returns null and the type has no
        // identity field.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    public Class getJavaClass()
    {
        return com.soldenix.cdolib.database.mongodb.OnException.class;
    } //-- java.lang.Class getJavaClass() 

    public String getNameSpacePrefix()
    {
        // nsPrefix and nsURI are never assigned here, so both getters return null and the element
        // is written without a namespace.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    public String getNameSpaceURI()
    {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    public TypeValidator getValidator()
    {
        // The descriptor acts as its own TypeValidator, which is how the field validators set in
        // the constructor are run against an OnException.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    public String getXMLName()
    {
        return xmlName;
    } //-- java.lang.String getXMLName() 

    public boolean isElementDefinition()
    {
        return elementDefinition;
    } //-- boolean isElementDefinition() 

}
