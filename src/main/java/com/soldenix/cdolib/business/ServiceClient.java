/*
 * Wraps one BusServiceClient or one HttpServiceClient, chosen by the constructor used, and
 * forwards every IServiceClient call to it. Each method tests busServiceClient first and otherwise
 * uses the HTTP client. Each constructor sets only one of the two fields and nothing reassigns
 * them, so that test picks the same transport for the object's whole life.
 */
package com.soldenix.cdolib.business;

import com.soldenix.cdolib.base.IServiceBus;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.TransResult;
import com.soldenix.cdolib.data.cdo.CDO;

public class ServiceClient implements IServiceClient
{
    /**
     * Set only by the two IServiceBus constructors; otherwise null.
     */
    private BusServiceClient busServiceClient = null;
    /**
     * Set only by the two URL constructors; otherwise null, and never used while the bus client
     * exists.
     */
    private HttpServiceClient httpServiceClient = null;

    /**
     * With the bus delegate, the node id calls have no effect: BusServiceClient ignores the value
     * set and returns null from both getters.
     */
    public void setLocalNodeId(String strNodeId)
    {
        if(busServiceClient != null)
        {
            busServiceClient.setLocalNodeId(strNodeId);
        }
        else
        {
            httpServiceClient.setLocalNodeId(strNodeId);
        }
    }
    public String getLocalNodeId()
    {
        if(busServiceClient != null)
        {
            return busServiceClient.getLocalNodeId();
        }
        else
        {
            return httpServiceClient.getLocalNodeId();
        }
    }
    public void setRemoteNodeId(String strNodeId)
    {
        if(busServiceClient != null)
        {
            busServiceClient.setRemoteNodeId(strNodeId);
        }
        else
        {
            httpServiceClient.setRemoteNodeId(strNodeId);
        }
    }
    public String getRemoteNodeId()
    {
        if(busServiceClient != null)
        {
            return busServiceClient.getRemoteNodeId();
        }
        else
        {
            return httpServiceClient.getRemoteNodeId();
        }
    }

    public Return checkToDo(CDO cdoRequest)
    {
        if(busServiceClient != null)
        {
            return busServiceClient.checkToDo(cdoRequest);
        }
        else
        {
            return httpServiceClient.checkToDo(cdoRequest);
        }
    }

    /**
     * Caching and route-path handling belong to the delegate. A null Return from it, meaning an
     * empty HTTP reply or a null bus result, is passed straight through.
     */
    public Return handleTrans(CDO cdoRequest, CDO cdoResponse)
    {
        if(busServiceClient != null)
        {
            return busServiceClient.handleTrans(cdoRequest, cdoResponse);
        }
        else
        {
            return httpServiceClient.handleTrans(cdoRequest, cdoResponse);
        }
    }

    /**
     * The delegate passes itself to the executor, so the executor receives the inner client, not
     * this wrapper.
     */
    public TransResult handleFutureTrans(CDO cdoRequest)
    {
        if(busServiceClient != null)
        {
            return busServiceClient.handleFutureTrans(cdoRequest);
        }
        else
        {
            return httpServiceClient.handleFutureTrans(cdoRequest);
        }
    }

    public Return raiseEvent(CDO cdoEvent)
    {
        if(busServiceClient != null)
        {
            return busServiceClient.raiseEvent(cdoEvent);
        }
        else
        {
            return httpServiceClient.raiseEvent(cdoEvent);
        }
    }

    public Return raiseTrans(CDO cdoRequest)
    {
        if(busServiceClient != null)
        {
            return busServiceClient.raiseTrans(cdoRequest);
        }
        else
        {
            return httpServiceClient.raiseTrans(cdoRequest);
        }
    }

    public Return handleEvent(CDO cdoEvent)
    {
        if(busServiceClient != null)
        {
            return busServiceClient.handleEvent(cdoEvent);
        }
        else
        {
            return httpServiceClient.handleEvent(cdoEvent);
        }
    }

    /**
     * start and stop reach only the chosen delegate, which in turn starts or stops its own cache
     * and executor.
     */
    public Return start()
    {
        if(busServiceClient != null)
        {
            return busServiceClient.start();
        }
        else
        {
            return httpServiceClient.start();
        }
    }

    public void stop()
    {
        if(busServiceClient != null)
        {
            busServiceClient.stop();
        }
        else
        {
            httpServiceClient.stop();
        }
    }

    /**
     * Builds the bus client without a cache, since its config resource, encoding and loader are
     * all null.
     */
    public ServiceClient(IServiceBus serviceBus)
    {
        busServiceClient = new BusServiceClient(serviceBus);
    }

    public ServiceClient(IServiceBus serviceBus,String strCacheConfigXMLResource,String strResourceEncoding,
                         ClassLoader classLoader)
    {
        busServiceClient = new BusServiceClient(serviceBus,strCacheConfigXMLResource,strResourceEncoding,classLoader);
    }

    /**
     * The caller supplies the URL encoding, and no cache is built.
     */
    public ServiceClient(String strURL,String strURLEncoding)
    {
        httpServiceClient = new HttpServiceClient(strURL,strURLEncoding);
    }

    /**
     * Cache-enabled HTTP form; a null class loader or resource encoding is filled in with defaults
     * inside HttpServiceClient.
     */
    public ServiceClient(String strURL,String strURLEncoding,
                         String strCacheConfigXMLResource,String strResourceEncoding,
                         ClassLoader classLoader)
    {
        httpServiceClient = new HttpServiceClient(strURL,strURLEncoding,strCacheConfigXMLResource,
                strResourceEncoding,classLoader);
    }
}
