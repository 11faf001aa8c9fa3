/*
 * Implements IServiceClient by passing requests to an in-process IServiceBus, with an optional
 * TransCache in front of handleTrans. The node id setters do nothing, and the node id getters
 * return null. start launches the FutureExecutor and then the cache, and stop shuts them down in
 * reverse order. handleFutureTrans passes this client to that executor.
 */
package com.soldenix.cdolib.business;

import com.soldenix.cdolib.base.IServiceBus;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.TransResult;
import com.soldenix.cdolib.cache.TransCache;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.servicebus.FutureExecutor;

public class BusServiceClient implements IServiceClient
{
    private IServiceBus serviceBus;
    private TransCache transCache;
    private FutureExecutor futureExecutor;

    public void setLocalNodeId(String strNodeId)
    {

    }

    public String getLocalNodeId()
    {
        return null;
    }

    public void setRemoteNodeId(String strNodeId)
    {

    }

    public String getRemoteNodeId()
    {
        return null;
    }

    public Return checkToDo(CDO cdoRequest)
    {
        Return ret = serviceBus.checkToDo(cdoRequest);
        return ret;
    }

    public Return handleTrans(CDO cdoRequest,CDO cdoResponse)
    {
        CDO cdoTemp = null;
        boolean bNeedCached = false;
        // A lookup that throws turns off storing for this call only. A lookup that returns null is
        // a miss, and the fresh result is stored afterwards.
        if(transCache != null)
        {
            try
            {
                cdoTemp = transCache.getTransOutput(cdoRequest);
                bNeedCached = true;
            }
            catch (Exception ex)
            {
                bNeedCached = false;
            }
        }
        if(cdoTemp != null)return TransCache.cachedToResponse(cdoTemp,cdoResponse);
        Return ret = serviceBus.handleTrans(cdoRequest, cdoResponse);
        // A null result from the bus is passed straight on and is never cached.
        if(ret == null)return null;
        if(bNeedCached)
        {
            try
            {
                // Any failure while storing is ignored, so the bus result still reaches the
                // caller.
                transCache.putTransOutput(cdoRequest, cdoResponse, ret);
            }
            catch (Exception ex)
            {

            }
        }
        return ret;
    }

    public Return raiseTrans(CDO cdoRequest)
    {
        // The bus call's own outcome is not inspected, and OK is returned either way.
        serviceBus.raiseTrans(cdoRequest, 0);
        return Return.OK;
    }

    public Return raiseEvent(CDO cdoEvent)
    {
        serviceBus.raiseEvent(cdoEvent, 0);
        return Return.OK;
    }

    public Return handleEvent(CDO cdoEvent)
    {
        serviceBus.handleEvent(cdoEvent);
        return Return.OK;
    }

    public Return start()
    {
        futureExecutor.start();
        if(transCache == null)return Return.OK;
        return transCache.start();
    }

    public void stop()
    {
        if(transCache != null)transCache.stop();
        futureExecutor.stop();
    }

    public BusServiceClient(IServiceBus serviceBus)
    {
        this(serviceBus, null, null, null);
    }

    /**
     * A cache is built only when a config resource name is given. The class loader then defaults
     * to this class's loader and the resource encoding to utf-8.
     */
    public BusServiceClient(IServiceBus serviceBus,
                            String strCacheConfigXMLResource, String strResourceEncoding, ClassLoader classLoader)
    {
        this.serviceBus = serviceBus;
        if (strCacheConfigXMLResource != null)
        {
            if(classLoader == null)classLoader = getClass().getClassLoader();
            if(strResourceEncoding == null)strResourceEncoding = "utf-8";
            this.transCache = new TransCache(strCacheConfigXMLResource, strResourceEncoding, classLoader);
        }
        futureExecutor = FutureExecutor.getInstance();
    }

    @Override
    public TransResult handleFutureTrans(CDO cdoRequest) {
        return futureExecutor.handleFutureTrans(this,cdoRequest);
    }
}
