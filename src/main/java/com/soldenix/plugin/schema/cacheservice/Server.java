/*
 * Holds one server's settings (host, port, capacity, driver and an ordered list of Parameter
 * entries) as a Castor-bound bean that can be read from and written to XML. Port and capacity are
 * primitives, so each has a flag recording whether a value was ever set: the setters raise it and
 * the delete methods lower it. All Parameter access goes through one shared ArrayList. validate,
 * isValid and both marshal methods hand the whole object to Castor.
 */
package com.soldenix.plugin.schema.cacheservice;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class Server implements java.io.Serializable {
    
    private String _host;
    
    /**
     * Stays 0 until setPort is called, so hasPort is the only way to tell a real 0 from an unset
     * port.
     */
    private int _port = 0;
    
    /**
     * Raised by setPort and cleared by deletePort. deletePort leaves _port untouched, so getPort
     * keeps returning the last value set.
     */
    private boolean _has_port;
    
    private long _capacity = 0;
    
    private boolean _has_capacity;
    
    private String _driver;
    
    /**
     * Raw list of Parameter objects in insertion order; the getters cast each element back to
     * Parameter.
     */
    private ArrayList _parameterList = new ArrayList();
    
    public Server() {
        super();
    }
    
    public void addParameter(Parameter vParameter) throws java.lang.IndexOutOfBoundsException {
        _parameterList.add(vParameter);
    }
    
    /**
     * ArrayList itself allows indexes from 0 to the current count inclusive. With 2 entries, index
     * 2 appends and index 3 throws.
     */
    public void addParameter(int index, Parameter vParameter) throws java.lang.IndexOutOfBoundsException {
        _parameterList.add(index, vParameter);
    }
    
    public void clearParameter() {
        _parameterList.clear();
    }
    
    /**
     * Only the flag is cleared; the old value stays in _capacity and getCapacity still returns it.
     */
    public void deleteCapacity() {
        this._has_capacity= false;
    }
    
    public void deletePort() {
        this._has_port= false;
    }
    
    public Enumeration enumerateParameter() {
        // Reads the live list, not a copy, so adding or removing entries while enumerating trips
        // ArrayList's fail-fast iterator.
        return new org.exolab.castor.util.IteratorEnumeration(_parameterList.iterator());
    }
    
    public long getCapacity() {
        return this._capacity;
    }
    
    public java.lang.String getDriver() {
        return this._driver;
    }
    
    public java.lang.String getHost() {
        return this._host;
    }
    
    public Parameter getParameter(int index) throws java.lang.IndexOutOfBoundsException {
        // Checked here so negative and too-large indexes fail alike; on a list of 3, index 3
        // throws.
        if ((index < 0) || (index >= _parameterList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (Parameter) _parameterList.get(index);
    }
    
    public Parameter[] getParameter() {
        int size= _parameterList.size();
        // A fresh array is built on each call. Reordering it leaves the list alone, but its
        // elements are the same Parameter objects.
        Parameter[] mArray= new Parameter[size];
        for (int index= 0; index < size; index++) {
            mArray[index]= (Parameter) _parameterList.get(index);
        }
        return mArray;
    }
    
    public int getParameterCount() {
        return _parameterList.size();
    }
    
    public int getPort() {
        return this._port;
    }
    
    public boolean hasCapacity() {
        return this._has_capacity;
    }
    
    public boolean hasPort() {
        return this._has_port;
    }
    
    public boolean isValid() {
        try {
            // Only ValidationException turns into false; any other exception from validation still
            // propagates.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }
    
    public void marshal(Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }
    
    public void marshal(ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }
    
    public boolean removeParameter(Parameter vParameter) {
        // Removes just the first entry equal to the argument; returns false when nothing matches.
        boolean removed= _parameterList.remove(vParameter);
        return removed;
    }
    
    public void setCapacity(long capacity) {
        this._capacity= capacity;
        this._has_capacity= true;
    }
    
    public void setDriver(java.lang.String driver) {
        this._driver= driver;
    }
    
    public void setHost(java.lang.String host) {
        this._host= host;
    }
    
    public void setParameter(int index, Parameter vParameter) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index >= _parameterList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _parameterList.set(index, vParameter);
    }
    
    public void setParameter(Parameter[] parameterArray) {
        // The list is emptied before the array is read, so a null array throws only after the old
        // entries are gone.
        _parameterList.clear();
        for (int i= 0; i < parameterArray.length; i++) {
            _parameterList.add(parameterArray[i]);
        }
    }
    
    public void setPort(int port) {
        this._port= port;
        this._has_port= true;
    }
    
    public static com.soldenix.plugin.schema.cacheservice.Server unmarshal(Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds a new Server from the XML in reader; the cast matches the class passed in.
        return (com.soldenix.plugin.schema.cacheservice.Server) Unmarshaller.unmarshal(com.soldenix.plugin.schema.cacheservice.Server.class, reader);
    }
    
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call; it throws ValidationException when this object
        // fails Castor's checks.
        Validator validator= new Validator();
        validator.validate(this);
    }
    
}
