/*
 * Castor XML data object for a remove request: on top of the collection name it inherits, it holds
 * a Creterias object and a record-count id. It converts to and from XML through Castor's
 * Marshaller and Unmarshaller, and checks itself with Castor's Validator; isValid wraps validate
 * in a true or false result.
 */
package com.soldenix.cdolib.database.dataservice;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class Remove extends com.soldenix.cdolib.database.dataservice.CollectionNameType 
implements java.io.Serializable 
{
    private String _recordCountId;

    private Creterias _creterias;

    public Creterias getCreterias() {
        return _creterias;
    }

    public String getRecordCountId() {
        return _recordCountId;
    }

    @Override
    public boolean isValid() {
        try {
            validate();
            
            return true;
        }
        catch (ValidationException vex) {
            // A validation failure is reported as false instead of thrown, so the exception's
            // detail is lost to the caller.
            return false;
        }
    }

    @Override
    public void marshal(java.io.Writer out) 
    throws MarshalException, ValidationException 
    {
        Marshaller.marshal(this, out);
    }

    @Override
    public void marshal(ContentHandler handler) 
    throws java.io.IOException, MarshalException, ValidationException 
    {
        Marshaller.marshal(this, handler);
    }

    public void setCreterias(Creterias creterias) {
        _creterias = creterias;
    }

    public void setRecordCountId(String recordCountId) {
        _recordCountId = recordCountId;
    }

    public static com.soldenix.cdolib.database.dataservice.CollectionNameType unmarshal(java.io.Reader reader) 
    throws MarshalException, ValidationException 
    {
        // The result is cast only to the parent type, so callers must cast again to reach Remove's
        // own getters.
        return (com.soldenix.cdolib.database.dataservice.CollectionNameType) Unmarshaller.unmarshal(com.soldenix.cdolib.database.dataservice.Remove.class, reader);
    }

    @Override
    public void validate() 
    throws ValidationException 
    {
        Validator validator = new Validator();
        // Signals failure by throwing ValidationException; a normal return means the object
        // passed.
        validator.validate(this);
    }

}
