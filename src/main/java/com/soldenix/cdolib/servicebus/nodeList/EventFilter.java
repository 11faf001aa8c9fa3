package com.soldenix.cdolib.servicebus.nodeList;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class EventFilter.
 */
public class EventFilter implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _actionList
     */
    private java.util.ArrayList _actionList;

    /**
     * Field _default
     */
    private boolean _default;

    /**
     * keeps track of state for field: _default
     */
    private boolean _has_default;


      //----------------/
     //- Constructors -/
    //----------------/

    public EventFilter() {
        super();
        // The list is created up front so add, count and enumerate work on an empty filter without
        // null checks.
        this._actionList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addAction
     * 
     * @param vAction
     */
    public void addAction(com.soldenix.cdolib.servicebus.nodeList.Action vAction)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends without checks; null and duplicate actions are both kept.
        this._actionList.add(vAction);
    }

    /**
     * Method addAction
     * 
     * @param index
     * @param vAction
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAction(int index, com.soldenix.cdolib.servicebus.nodeList.Action vAction)
        throws java.lang.IndexOutOfBoundsException
    {
        // Unlike setAction, this relies on the list itself to reject a bad index; index equal to
        // the count appends.
        this._actionList.add(index, vAction);
    }

    /**
     * Method clearAction
     */
    public void clearAction()
    {
        this._actionList.clear();
    }

    /**
     * Method deleteDefault
     */
    public void deleteDefault()
    {
        // Only clears the flag; getDefault keeps returning the stored value, false unless set.
        this._has_default= false;
    }

    /**
     * Method enumerateAction
     */
    public java.util.Enumeration enumerateAction()
    {
        // The enumeration walks the live list, so changing the filter while enumerating fails
        // fast.
        return new org.exolab.castor.util.IteratorEnumeration(this._actionList.iterator());
    }

    /**
     * Returns the value of field 'default'.
     * 
     * @return the value of field 'Default'.
     */
    public boolean getDefault()
    {
        return this._default;
    }

    /**
     * Method getAction
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public com.soldenix.cdolib.servicebus.nodeList.Action getAction(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index >= this._actionList.size()) {
            // Checked here so an out-of-range index raises a plain IndexOutOfBoundsException
            // before the list is touched.
            throw new IndexOutOfBoundsException();
        }
        
        return (Action) _actionList.get(index);
    }

    /**
     * Method getAction
     */
    public com.soldenix.cdolib.servicebus.nodeList.Action[] getAction()
    {
        int size = this._actionList.size();
        // Returns a fresh array; changing it does not change the filter, but the Action objects
        // are shared.
        com.soldenix.cdolib.servicebus.nodeList.Action[] mArray = new com.soldenix.cdolib.servicebus.nodeList.Action[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (Action) _actionList.get(index);
        }
        return mArray;
    }

    /**
     * Method getActionCount
     */
    public int getActionCount()
    {
        return this._actionList.size();
    }

    /**
     * Method hasDefault
     */
    public boolean hasDefault()
    {
        return this._has_default;
    }

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeAction
     * 
     * @param vAction
     */
    public boolean removeAction(com.soldenix.cdolib.servicebus.nodeList.Action vAction)
    {
        // Removes only the first equal entry, and Action does not override equals, so this matches
        // by identity.
        boolean removed = _actionList.remove(vAction);
        return removed;
    }

    /**
     * Method setAction
     * 
     * @param index
     * @param vAction
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setAction(int index, com.soldenix.cdolib.servicebus.nodeList.Action vAction)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index >= this._actionList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces an existing slot only; this cannot grow the list, so use addAction to append.
        _actionList.set(index, vAction);
    }

    /**
     * Method setAction
     * 
     * @param actionArray
     */
    public void setAction(com.soldenix.cdolib.servicebus.nodeList.Action[] actionArray)
    {
        //-- copy array
        _actionList.clear();
        
        // The old actions are already cleared, so a null array throws here and leaves the filter
        // empty.
        for (int i = 0; i < actionArray.length; i++) {
            this._actionList.add(actionArray[i]);
        }
    }

    /**
     * Sets the value of field 'default'.
     * 
     * @param _default the value of field 'default'.
     */
    public void setDefault(boolean _default)
    {
        this._default = _default;
        this._has_default = true;
    }

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static com.soldenix.cdolib.servicebus.nodeList.EventFilter unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (com.soldenix.cdolib.servicebus.nodeList.EventFilter) Unmarshaller.unmarshal(com.soldenix.cdolib.servicebus.nodeList.EventFilter.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
