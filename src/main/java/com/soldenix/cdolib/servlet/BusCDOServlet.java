package com.soldenix.cdolib.servlet;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.data.cdo.CDO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The CDO servlet of the web application: what its TransFilter lets through and its web services
 * leave unanswered goes to the service bus that WebApp started.
 */
public class BusCDOServlet extends CDOServlet
{
	/**
	 * Every call reaches the bus WebApp holds, so WebApp must have started it before the first
	 * request.
	 */
	public Return handleTrans(HttpServletRequest request, HttpServletResponse response, CDO cdoRequest, CDO cdoResponse)
	{
		return WebApp.getServiceBus().handleTrans(cdoRequest, cdoResponse);
	}

	public void handleEvent(CDO cdoRequest)
	{
		WebApp.getServiceBus().handleEvent(cdoRequest);
	}

	public void raiseEvent(CDO cdoRequest)
	{
		WebApp.getServiceBus().raiseEvent(cdoRequest, 0);
	}

	public Return checkToDo(HttpServletRequest request, CDO cdoRequest)
	{
		return WebApp.getServiceBus().checkToDo(cdoRequest);
	}

	/**
	 * This servlet knows no users: a trans that the TransFilter marks needchecked is refused.
	 */
	protected boolean checkTrans(HttpServletRequest request, CDO cdoRequest)
	{
		return false;
	}

	/**
	 * Nothing to record. Every needchecked trans arrives here with bPassed false, because
	 * checkTrans refuses them all.
	 */
	protected void onTransChecked(HttpServletRequest request, CDO cdoRequest, boolean bPassed)
	{
	}
}
