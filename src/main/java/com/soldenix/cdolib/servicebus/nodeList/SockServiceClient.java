package com.soldenix.cdolib.servicebus.nodeList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class SockServiceClient.
 */
public class SockServiceClient implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * 服务器IP
     */
    private java.lang.String _serverXXX;

    /**
     * 服务器端口
     */
    private int _serverPort;

    /**
     * keeps track of state for field: _serverPort
     */
    private boolean _has_serverPort;

    /**
     * socket的超时时间（缺省为600秒）。
     */
    private int _dataTimeout = 600;

    /**
     * keeps track of state for field: _dataTimeout
     */
    private boolean _has_dataTimeout;

    /**
     * 服务器数量，缺省为2台。
     */
    private int _serverCount = 2;

    /**
     * keeps track of state for field: _serverCount
     */
    private boolean _has_serverCount;


      //----------------/
     //- Constructors -/
    //----------------/

    public SockServiceClient() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteDataTimeout
     */
    public void deleteDataTimeout()
    {
        // Only clears the flag; the stored timeout, 600 unless set, is still returned by
        // getDataTimeout.
        this._has_dataTimeout= false;
    }

    /**
     * Method deleteServerCount
     */
    public void deleteServerCount()
    {
        // Only clears the flag; getServerCount still returns the stored count, 2 unless set.
        this._has_serverCount= false;
    }

    /**
     * Method deleteServerPort
     */
    public void deleteServerPort()
    {
        // Only clears the flag; the port keeps its value, 0 if never set.
        this._has_serverPort= false;
    }

    /**
     * Returns the value of field 'dataTimeout'. The field
     * 'dataTimeout' has the following description: socket的超时时间（缺省为600秒）。
     * 
     * @return the value of field 'DataTimeout'.
     */
    public int getDataTimeout()
    {
        // Value is in seconds per its description, for example 600 meaning ten minutes.
        return this._dataTimeout;
    }

    /**
     * Returns the value of field 'serverCount'. The field
     * 'serverCount' has the following description:
     * 服务器数量，缺省为2台。
     * 
     * @return the value of field 'ServerCount'.
     */
    public int getServerCount()
    {
        return this._serverCount;
    }

    /**
     * Returns the value of field 'serverPort'. The field
     * 'serverPort' has the following description: 服务器端口
     * 
     * @return the value of field 'ServerPort'.
     */
    public int getServerPort()
    {
        // Returns 0 when never set; check hasServerPort to tell that from a configured port.
        return this._serverPort;
    }

    /**
     * Returns the value of field 'serverXXX'. The field 'serverXXX'
     * has the following description: 服务器IP
     * 
     * @return the value of field 'ServerXXX'.
     */
    public java.lang.String getServerXXX()
    {
        return this._serverXXX;
    }

    /**
     * Method hasDataTimeout
     */
    public boolean hasDataTimeout()
    {
        return this._has_dataTimeout;
    }

    /**
     * Method hasServerCount
     */
    public boolean hasServerCount()
    {
        return this._has_serverCount;
    }

    /**
     * Method hasServerPort
     */
    public boolean hasServerPort()
    {
        return this._has_serverPort;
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
     * Sets the value of field 'dataTimeout'. The field
     * 'dataTimeout' has the following description: socket的超时时间（缺省为600秒）。
     * 
     * @param dataTimeout the value of field 'dataTimeout'.
     */
    public void setDataTimeout(int dataTimeout)
    {
        this._dataTimeout = dataTimeout;
        // Marks the timeout as explicitly given, so hasDataTimeout is true even when the value
        // equals the default 600.
        this._has_dataTimeout = true;
    }

    /**
     * Sets the value of field 'serverCount'. The field
     * 'serverCount' has the following description:
     * 服务器数量，缺省为2台。
     * 
     * @param serverCount the value of field 'serverCount'.
     */
    public void setServerCount(int serverCount)
    {
        this._serverCount = serverCount;
        // No range check is made; zero or negative counts are stored as given.
        this._has_serverCount = true;
    }

    /**
     * Sets the value of field 'serverPort'. The field 'serverPort'
     * has the following description: 服务器端口
     * 
     * @param serverPort the value of field 'serverPort'.
     */
    public void setServerPort(int serverPort)
    {
        this._serverPort = serverPort;
        // No range check is made here; any int, including values outside valid port numbers, is
        // stored.
        this._has_serverPort = true;
    }

    /**
     * Sets the value of field 'serverXXX'. The field 'serverXXX'
     * has the following description: 服务器IP
     * 
     * @param serverXXX the value of field 'serverXXX'.
     */
    public void setServerXXX(java.lang.String serverXXX)
    {
        // Stored as given with no format check; null is allowed.
        this._serverXXX = serverXXX;
    }

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static com.soldenix.cdolib.servicebus.nodeList.SockServiceClient unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Builds the client settings from XML; unset optional fields keep their defaults of 600
        // and 2.
        return (com.soldenix.cdolib.servicebus.nodeList.SockServiceClient) Unmarshaller.unmarshal(com.soldenix.cdolib.servicebus.nodeList.SockServiceClient.class, reader);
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
