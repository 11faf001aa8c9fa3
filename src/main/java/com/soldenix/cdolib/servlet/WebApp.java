package com.soldenix.cdolib.servlet;

import com.soldenix.cdolib.base.IServiceBus;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.servicebus.ServiceBus;
import com.soldenix.cdolib.websocket.BusWebSocketServer;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.websocket.server.ServerContainer;
import javax.websocket.server.ServerEndpointConfig;

/**
 * The start of the web application: when it starts, the one service bus that its servlets and
 * its websocket endpoint hand their requests to is started from the configuration that the
 * context-param ServiceBus.xml names (a classpath resource), and the websocket endpoint
 * websocket.BusWebSocketServer is deployed at /gateway; when it stops, the bus stops.
 */
public class WebApp implements ServletContextListener
{
	/**
	 * Set only by contextInitialized, so getServiceBus returns null before then, and handleTrans
	 * needs the context started first.
	 */
	private static ServiceBus serviceBus;

	public static IServiceBus getServiceBus()
	{
		return serviceBus;
	}

	/**
	 * The answer of a gateway to a trans: {cdoReturn, cdoResponse}
	 */
	public static CDO handleTrans(CDO cdoRequest)
	{
		CDO cdoResponse = new CDO();
		// The bus fills cdoResponse, and both it and the Return go back, so callers see the result
		// code even when the response is empty.
		Return ret = serviceBus.handleTrans(cdoRequest, cdoResponse);
		CDO cdoOutput = new CDO();
		cdoOutput.setCDOValue("cdoReturn", ret.toCDO());
		cdoOutput.setCDOValue("cdoResponse", cdoResponse);
		return cdoOutput;
	}

	public void contextInitialized(ServletContextEvent event)
	{
		ServletContext context = event.getServletContext();
		serviceBus = new ServiceBus();
		Return ret = serviceBus.init(context.getInitParameter("ServiceBus.xml"), "utf-8", getClass().getClassLoader());
		// start runs only when init gave code 0, and a non-zero code from either step aborts the
		// context with its text.
		if(ret.getCode() == 0) ret = serviceBus.start();
		if(ret.getCode() != 0)
		{
			throw new RuntimeException("Start service bus failed: " + ret.getText());
		}
		try
		{
			ServerContainer container = (ServerContainer)context.getAttribute(ServerContainer.class.getName());
			// The endpoint is deployed after the bus has started, so messages routed through
			// handleTrans find the bus running.
			container.addEndpoint(ServerEndpointConfig.Builder.create(BusWebSocketServer.class, "/gateway").build());
		}
		catch(Exception ex)
		{
			throw new RuntimeException("Deploy websocket endpoint failed", ex);
		}
	}

	public void contextDestroyed(ServletContextEvent event)
	{
		serviceBus.stop();
	}
}
