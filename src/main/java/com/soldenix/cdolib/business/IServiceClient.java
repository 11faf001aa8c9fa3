/*
 * Declares the operations a service client offers: node id accessors, start/stop, and the
 * transaction and event calls. BusServiceClient sends them to an in-process bus, HttpServiceClient
 * sends them over HTTP, and ServiceClient picks one of the two.
 */
package com.soldenix.cdolib.business;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.TransResult;
import com.soldenix.cdolib.data.cdo.CDO;

public interface IServiceClient
{
    public void setLocalNodeId(String strNodeId);
    public String getLocalNodeId();
    public void setRemoteNodeId(String strNodeId);
    public String getRemoteNodeId();
    public Return start();
    public void stop();
    public Return checkToDo(CDO cdoRequest);
    public Return handleTrans(CDO cdoRequest,CDO cdoResponse);
    public TransResult handleFutureTrans(CDO cdoRequest);
    public Return raiseTrans(CDO cdoRequest);
    public Return handleEvent(CDO cdoEvent);
    public Return raiseEvent(CDO cdoEvent);
}
