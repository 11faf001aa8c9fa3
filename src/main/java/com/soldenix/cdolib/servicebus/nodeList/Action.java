package com.soldenix.cdolib.servicebus.nodeList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class Action.
 */
public class Action implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * 服务名
     */
    private String _serviceName;

    /**
     * 转换名
     */
    private String _transName = "";

    /**
     * 是否有效
     */
    private boolean _enabled = true;

    /**
     * keeps track of state for field: _enabled
     */
    private boolean _has_enabled;


      //----------------/
     //- Constructors -/
    //----------------/

    public Action() {
        super();
        // The transaction name starts as an empty string rather than null, so a freshly built
        // action never hands null to a name lookup.
        setTransName("");
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteEnabled
     */
    public void deleteEnabled()
    {
        // Only clears the "was set" flag; getEnabled still returns the last stored value, true by
        // default.
        this._has_enabled= false;
    }

    /**
     * Returns the value of field 'enabled'. The field 'enabled'
     * has the following description: 是否有效
     * 
     * @return the value of field 'Enabled'.
     */
    public boolean getEnabled()
    {
        return this._enabled;
    }

    /**
     * Returns the value of field 'serviceName'. The field
     * 'serviceName' has the following description: 服务名
     * 
     * @return the value of field 'ServiceName'.
     */
    public String getServiceName()
    {
        return this._serviceName;
    }

    /**
     * Returns the value of field 'transName'. The field 'transName'
     * has the following description: 转换名
     * 
     * @return the value of field 'TransName'.
     */
    public String getTransName()
    {
        return this._transName;
    }

    /**
     * Method hasEnabled
     */
    public boolean hasEnabled()
    {
        // Distinguishes an explicit setEnabled call, including one from unmarshalling, from the
        // default true.
        return this._has_enabled;
    }

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        // Any validation failure is turned into false, so the reason is lost; call validate
        // directly to see it.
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
     * Sets the value of field 'enabled'. The field 'enabled' has
     * the following description: 是否有效
     * 
     * @param enabled the value of field 'enabled'.
     */
    public void setEnabled(boolean enabled)
    {
        this._enabled = enabled;
        // Setting the value also records that it was given explicitly, which hasEnabled reports.
        this._has_enabled = true;
    }

    /**
     * Sets the value of field 'serviceName'. The field
     * 'serviceName' has the following description: 服务名
     * 
     * @param serviceName the value of field 'serviceName'.
     */
    public void setServiceName(String serviceName)
    {
        this._serviceName = serviceName;
    }

    /**
     * Sets the value of field 'transName'. The field 'transName'
     * has the following description: 转换名
     * 
     * @param transName the value of field 'transName'.
     */
    public void setTransName(String transName)
    {
        this._transName = transName;
    }

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static com.soldenix.cdolib.servicebus.nodeList.Action unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Builds a new Action from XML through Castor's class-based unmarshalling; the reader is
        // not closed here.
        return (com.soldenix.cdolib.servicebus.nodeList.Action) Unmarshaller.unmarshal(com.soldenix.cdolib.servicebus.nodeList.Action.class, reader);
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
