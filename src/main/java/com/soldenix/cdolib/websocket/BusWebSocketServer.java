package com.soldenix.cdolib.websocket;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.servlet.WebApp;

import java.io.IOException;
import java.net.URLDecoder;

import javax.websocket.EndpointConfig;
import javax.websocket.Session;

import org.apache.log4j.Logger;

/**
 * The websocket endpoint of the web application (servlet.WebApp deploys it): each text message is
 * a trans as the gateways take it, "$$CDORequest$$=" and the URL-encoded XML of the request CDO,
 * handed to the service bus; the answer {cdoReturn, cdoResponse} goes back as XML text. Any other
 * message is answered with nCode -1.
 */
public class BusWebSocketServer extends WebSocketServer
{
	private static Logger log = Logger.getLogger(BusWebSocketServer.class);

	/**
	 * No per-session state is kept, so opening and closing need no action.
	 */
	public void onClientOpened(Session session, EndpointConfig config)
	{
	}

	public void onClientClosed(Session session, int nCloseCode, String reasonPhrase)
	{
	}

	public void onMessage(Session session, String strMessage)
	{
		CDO cdoRequest = null;
		// A message without the prefix leaves cdoRequest null and is answered with code -1.
		if(strMessage.startsWith("$$CDORequest$$="))
		{
			// 15 is the length of "$$CDORequest$$=", so only the URL-encoded XML is decoded and
			// parsed.
			cdoRequest = CDO.fromXML(URLDecoder.decode(strMessage.substring(15), Utility.UTF_8));
		}
		CDO cdoOutput;
		if(cdoRequest == null)
		{
			cdoOutput = new CDO();
			cdoOutput.setCDOValue("cdoReturn", Return.valueOf(-1, "Invalid CDO Request").toCDO());
		}
		else
		{
			cdoOutput = WebApp.handleTrans(cdoRequest);
		}
		try
		{
			session.getBasicRemote().sendText(cdoOutput.toXML());
		}
		catch(IOException ex)
		{
			// A failed send is only logged; any trans has already run by this point.
			log.warn("Send answer failed: " + ex.getMessage(), ex);
		}
	}
}
