package com.soldenix.cdolib.servicebus.nodeList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class Node.
 */
public class Node implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id
     */
    private java.lang.String _id;

    /**
     * Field _toDoFilter
     */
    private com.soldenix.cdolib.servicebus.nodeList.ToDoFilter _toDoFilter;

    /**
     * Field _transFilter
     */
    private com.soldenix.cdolib.servicebus.nodeList.TransFilter _transFilter;

    /**
     * Field _eventFilter
     */
    private com.soldenix.cdolib.servicebus.nodeList.EventFilter _eventFilter;

    /**
     * Field _nodeChoice
     */
    private com.soldenix.cdolib.servicebus.nodeList.NodeChoice _nodeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public Node() {
        // Every filter and the choice start as null; callers must check each before use, since
        // none is created here.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'eventFilter'.
     * 
     * @return the value of field 'EventFilter'.
     */
    public com.soldenix.cdolib.servicebus.nodeList.EventFilter getEventFilter()
    {
        return this._eventFilter;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId()
    {
        return this._id;
    }

    /**
     * Returns the value of field 'nodeChoice'.
     * 
     * @return the value of field 'NodeChoice'.
     */
    public com.soldenix.cdolib.servicebus.nodeList.NodeChoice getNodeChoice()
    {
        // May be null when the XML gave no choice element; nothing here fills it in.
        return this._nodeChoice;
    }

    /**
     * Returns the value of field 'toDoFilter'.
     * 
     * @return the value of field 'ToDoFilter'.
     */
    public com.soldenix.cdolib.servicebus.nodeList.ToDoFilter getToDoFilter()
    {
        return this._toDoFilter;
    }

    /**
     * Returns the value of field 'transFilter'.
     * 
     * @return the value of field 'TransFilter'.
     */
    public com.soldenix.cdolib.servicebus.nodeList.TransFilter getTransFilter()
    {
        // No default filter is supplied, so a node without one returns null.
        return this._transFilter;
    }

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        // Failures are reduced to false; the validation message is dropped.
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
     * Sets the value of field 'eventFilter'.
     * 
     * @param eventFilter the value of field 'eventFilter'.
     */
    public void setEventFilter(com.soldenix.cdolib.servicebus.nodeList.EventFilter eventFilter)
    {
        this._eventFilter = eventFilter;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(java.lang.String id)
    {
        this._id = id;
    }

    /**
     * Sets the value of field 'nodeChoice'.
     * 
     * @param nodeChoice the value of field 'nodeChoice'.
     */
    public void setNodeChoice(com.soldenix.cdolib.servicebus.nodeList.NodeChoice nodeChoice)
    {
        this._nodeChoice = nodeChoice;
    }

    /**
     * Sets the value of field 'toDoFilter'.
     * 
     * @param toDoFilter the value of field 'toDoFilter'.
     */
    public void setToDoFilter(com.soldenix.cdolib.servicebus.nodeList.ToDoFilter toDoFilter)
    {
        this._toDoFilter = toDoFilter;
    }

    /**
     * Sets the value of field 'transFilter'.
     * 
     * @param transFilter the value of field 'transFilter'.
     */
    public void setTransFilter(com.soldenix.cdolib.servicebus.nodeList.TransFilter transFilter)
    {
        this._transFilter = transFilter;
    }

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static com.soldenix.cdolib.servicebus.nodeList.Node unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Builds a whole node, including its nested filters, from XML; the reader is not closed
        // here.
        return (com.soldenix.cdolib.servicebus.nodeList.Node) Unmarshaller.unmarshal(com.soldenix.cdolib.servicebus.nodeList.Node.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // Validation walks the Castor descriptors for this class, so nested filters are checked
        // too when present.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
