package com.soldenix.cdolib.webservicebus;

/**
 * The method of a prefix or postfix web service that handles one trans of one service.
 */
public class OnTrans implements java.io.Serializable {

    private String _serviceName;

    private String _transName;

    /**
     * Names the method of the service class that handles the trans picked by serviceName and
     * transName.
     */
    private String _methodName;

    public String getServiceName()
    {
        return this._serviceName;
    }

    public void setServiceName(String serviceName)
    {
        this._serviceName = serviceName;
    }

    public String getTransName()
    {
        return this._transName;
    }

    public void setTransName(String transName)
    {
        this._transName = transName;
    }

    public String getMethodName()
    {
        return this._methodName;
    }

    public void setMethodName(String methodName)
    {
        this._methodName = methodName;
    }
}
