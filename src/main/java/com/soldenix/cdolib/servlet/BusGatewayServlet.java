/*
 * Each override decodes its payload into a CDO and hands it to the bus that WebApp holds. Where
 * the caller waits for an answer, the answer goes back in the form the request came in: bytes for
 * bytes, XML text for text. The raise and handleEvent methods return nothing.
 */
package com.soldenix.cdolib.servlet;

import com.soldenix.cdolib.data.cdo.CDO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The CDO gateway servlet of the web application: each request goes to the service bus that
 * WebApp started. A trans is answered with {cdoReturn, cdoResponse}, checkToDo with {cdoReturn},
 * as XML text or, for binary requests, as the bytes of that CDO.
 */
public class BusGatewayServlet extends CDOGatewayServlet
{
    /**
     * Wraps any exception from CDO.fromBytes in a RuntimeException, so the byte entry points need
     * no throws clause and a malformed payload fails the request at this point.
     */
    private static CDO fromBytes(byte[] bysData)
    {
        try
        {
            return CDO.fromBytes(bysData);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Puts only the bus's checkToDo Return under cdoReturn; unlike WebApp.handleTrans, it adds no
     * cdoResponse. Both the byte form and the text form use it.
     */
    private static CDO checkToDo(CDO cdoRequest)
    {
        CDO cdoOutput = new CDO();
        cdoOutput.setCDOValue("cdoReturn", WebApp.getServiceBus().checkToDo(cdoRequest).toCDO());
        return cdoOutput;
    }

    public byte[] handleTrans(HttpServletRequest request, HttpServletResponse response, byte[] bysData)
    {
        // Goes through WebApp.handleTrans rather than the bus directly, so the answer carries both
        // cdoReturn and cdoResponse.
        return WebApp.handleTrans(fromBytes(bysData)).toBytes();
    }

    public void raiseTrans(HttpServletRequest request, HttpServletResponse response, byte[] bysData)
    {
        // Passes 0 as the second argument, as every raise call in this servlet does.
        WebApp.getServiceBus().raiseTrans(fromBytes(bysData), 0);
    }

    public void handleEvent(byte[] bysData)
    {
        WebApp.getServiceBus().handleEvent(fromBytes(bysData));
    }

    public void raiseEvent(byte[] bysData)
    {
        WebApp.getServiceBus().raiseEvent(fromBytes(bysData), 0);
    }

    public byte[] checkToDo(HttpServletRequest request, byte[] bysData)
    {
        return checkToDo(fromBytes(bysData)).toBytes();
    }

    public String handleTrans(HttpServletRequest request, HttpServletResponse response, String strData)
    {
        return WebApp.handleTrans(CDO.fromXML(strData)).toXML();
    }

    public void raiseTrans(HttpServletRequest request, HttpServletResponse response, String strData)
    {
        WebApp.getServiceBus().raiseTrans(CDO.fromXML(strData), 0);
    }

    public void handleEvent(String strData)
    {
        WebApp.getServiceBus().handleEvent(CDO.fromXML(strData));
    }

    public void raiseEvent(String strData)
    {
        WebApp.getServiceBus().raiseEvent(CDO.fromXML(strData), 0);
    }

    public String checkToDo(HttpServletRequest request, String strData)
    {
        return checkToDo(CDO.fromXML(strData)).toXML();
    }
}
