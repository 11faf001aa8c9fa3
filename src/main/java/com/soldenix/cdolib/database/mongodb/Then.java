/*
 * Then is a bindable element type that adds no fields of its own to BlockType and only supplies
 * the Castor entry points for it. validate runs a Castor Validator over the instance, isValid
 * turns that into a boolean, marshal writes it as XML to a Writer or SAX handler, and unmarshal
 * parses XML back into a Then. Castor pairs the class with ThenDescriptor, which gives the element
 * its name.
 */
package com.soldenix.cdolib.database.mongodb;

@SuppressWarnings("serial")
public class Then extends com.soldenix.cdolib.database.mongodb.BlockType implements java.io.Serializable {
    
    public Then() {
        super();
    } //-- com.soldenix.cdolib.database.mongodb.Then()

    /**
     * Only a ValidationException maps to false; any other exception thrown during validation still
     * propagates to the caller.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    public void marshal(java.io.Writer out) 
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Marshaller.marshal validates the object before writing, so an invalid Then fails here
        // with ValidationException.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    public void marshal(org.xml.sax.ContentHandler handler) 
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * The return type is BlockType, but because Then.class is passed to the unmarshaller the
     * object built is a Then, so callers may cast it back.
     */
    public static com.soldenix.cdolib.database.mongodb.BlockType unmarshal(java.io.Reader reader) 
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.soldenix.cdolib.database.mongodb.BlockType) org.exolab.castor.xml.Unmarshaller.unmarshal(com.soldenix.cdolib.database.mongodb.Then.class, reader);
    } //-- com.soldenix.cdolib.database.mongodb.BlockType unmarshal(java.io.Reader) 

    public void validate()
        throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
