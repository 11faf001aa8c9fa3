/*
 * Holds an ordered list of Timer objects as a Castor-bound bean and converts it to and from XML.
 * Every list method works on one shared ArrayList. Indexed get and set check bounds themselves,
 * while indexed add leaves that to ArrayList. fromXML and toXML wrap unmarshal and the Marshaller
 * in string readers and writers, so callers can pass XML as plain strings.
 */
package com.soldenix.plugin.schema.timerengine;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class TimerEngine implements java.io.Serializable {
    
    /**
     * Raw list of Timer entries in insertion order; the getters cast each one back to Timer.
     */
    private ArrayList _timerList = new ArrayList();
    
    public TimerEngine() {
        super();
    }
    
    public void addTimer(Timer vTimer) throws java.lang.IndexOutOfBoundsException {
        _timerList.add(vTimer);
    }
    
    public void addTimer(int index, Timer vTimer) throws java.lang.IndexOutOfBoundsException {
        // ArrayList accepts 0 to the count inclusive; with 3 timers, index 3 appends and index 4
        // throws.
        _timerList.add(index, vTimer);
    }
    
    public void clearTimer() {
        _timerList.clear();
    }
    
    public Enumeration enumerateTimer() {
        // Backed by the live list, so changing the list mid-enumeration trips ArrayList's
        // fail-fast iterator.
        return new org.exolab.castor.util.IteratorEnumeration(_timerList.iterator());
    }
    
    public Timer getTimer(int index) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index >= _timerList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (Timer) _timerList.get(index);
    }
    
    public Timer[] getTimer() {
        int size= _timerList.size();
        // A new array on each call. The timers in it are the same objects the list holds.
        Timer[] mArray= new Timer[size];
        for (int index= 0; index < size; index++) {
            mArray[index]= (Timer) _timerList.get(index);
        }
        return mArray;
    }
    
    public int getTimerCount() {
        return _timerList.size();
    }
    
    public boolean isValid() {
        try {
            // Only ValidationException maps to false; other exceptions escape.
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
    
    public boolean removeTimer(Timer vTimer) {
        boolean removed= _timerList.remove(vTimer);
        return removed;
    } 
    
    public void setTimer(int index, Timer vTimer) throws java.lang.IndexOutOfBoundsException {
        if ((index < 0) || (index >= _timerList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _timerList.set(index, vTimer);
    }
    
    public void setTimer(Timer[] timerArray) {
        // Cleared before the array is read, so a null array throws after the old timers are
        // already removed.
        _timerList.clear();
        for (int i= 0; i < timerArray.length; i++) {
            _timerList.add(timerArray[i]);
        }
    }
    
    public static com.soldenix.plugin.schema.timerengine.TimerEngine unmarshal(Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.soldenix.plugin.schema.timerengine.TimerEngine) Unmarshaller.unmarshal(com.soldenix.plugin.schema.timerengine.TimerEngine.class, reader);
    }
    
    public void validate() throws org.exolab.castor.xml.ValidationException {
        Validator validator= new Validator();
        validator.validate(this);
    }
    
    
    
    public static TimerEngine fromXML(String strXML) throws Exception
    {
    	TimerEngine vRet = null;
    	StringReader vStringReader = null;
    	try
    	{
	    	// A null strXML makes the StringReader constructor throw NullPointerException.
	    	// vStringReader then stays null, so the finally block skips close.
	    	vStringReader = new StringReader(strXML);
	    	vRet = unmarshal(vStringReader);
    	}
    	finally
    	{
    		// Errors from close are dropped so they cannot replace an exception already leaving
    		// the try block.
    		if(null != vStringReader) try { vStringReader.close(); }catch(Exception e){}
    	}
    	return vRet;
    }
    public String toXML()
    {
    	// Stays null whenever marshalling throws, because the catch block below ignores every
    	// exception, so callers must test for null.
    	String strRet = null;
    	StringWriter vStringWriter = null;
    	try
    	{
	    	vStringWriter = new StringWriter();
	    	Marshaller.marshal(this, vStringWriter);
	    	strRet = vStringWriter.toString();
    	}
    	catch(Exception e)
    	{
    	}
    	finally
    	{
    		// Any exception from close is dropped, including one raised if the writer was never
    		// created.
    		try { vStringWriter.close(); }catch(Exception e){}
    	}
    	return strRet;
    }
 
}
