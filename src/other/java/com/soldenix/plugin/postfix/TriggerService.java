/*
 * Runs follow-up work after a successful transaction. onTransHandled looks up the transaction's
 * service and transaction name in the rules loaded by init. For each rule item, it builds a new
 * request with newRequest and sends it through the service bus as a transaction or an event,
 * either handled at once or raised with a delay. init must run first; it parses the XML named by
 * the TriggerService.xml plugin parameter into hmPostfixedTrans, and destroy empties that map.
 * Names are matched with exact case.
 */
package com.soldenix.plugin.postfix;

import com.soldenix.cdolib.base.ObjectExt;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.servicebus.PostfixTransService;
import com.soldenix.cdolib.servicebus.ServiceBus;
import com.soldenix.plugin.schema.triggerservice.Action;
import com.soldenix.plugin.schema.triggerservice.ActionItem;
import com.soldenix.plugin.schema.triggerservice.Field;
import com.soldenix.plugin.schema.triggerservice.HandleEvent;
import com.soldenix.plugin.schema.triggerservice.HandleTrans;
import com.soldenix.plugin.schema.triggerservice.Postfix;
import com.soldenix.plugin.schema.triggerservice.PostfixedTrans;
import com.soldenix.plugin.schema.triggerservice.PostfixedTransItem;
import com.soldenix.plugin.schema.triggerservice.RaiseEvent;
import com.soldenix.plugin.schema.triggerservice.RaiseTrans;
import com.soldenix.plugin.schema.triggerservice.Value;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class TriggerService extends PostfixTransService
{
	private static Logger logger = Logger.getLogger(TriggerService.class);

	/**
	 * Builds the request for a follow-up action. Its service and transaction names come from the
	 * action. Each action item then adds either a value copied from the original request or
	 * response, or a typed constant from the configuration.
	 */
	private CDO newRequest(Action action, CDO cdoRequest, CDO cdoResponse, Return ret)
	{
		CDO cdoActionRequest = new CDO();
		cdoActionRequest.setStringValue("strServiceName", action.getServiceName());
		cdoActionRequest.setStringValue("strTransName", action.getTransName());
		
		ActionItem[] ais = action.getActionItem();
		for(int i=0;i<ais.length;i++)
		{
			Field field = ais[i].getField();
			if(field != null)
			{
				String strValueId = CDO.getFieldId(field.getValueId());
				
				// The request is tried first and any exception there is swallowed, so a value
				// missing from the request is looked for in the response. If the response read
				// throws as well, the item is logged and left out, and the action still runs.
				ObjectExt objExt = null;
				try
				{
					objExt = cdoRequest.getObject(strValueId);
				}
				catch (Exception e){}
				if(objExt == null)
				{
					try
					{
						objExt = cdoResponse.getObject(strValueId);
					}
					catch (Exception e)
					{
						logger.warn("Field " + strValueId + " not found");
						continue;
					}
				}
				// The value is stored under the item's Id, which may differ from the ValueId it
				// was read from, so fields can be renamed for the target transaction.
				cdoActionRequest.setObjectExt(CDO.getFieldId(field.getId()), objExt);
			}
			else
			{
				Value value = ais[i].getValue();
				// Constant values are parsed from text by type code; unknown codes are
				// skipped, and text that does not parse throws a NumberFormatException out of
				// onTransHandled.
				switch(value.getType().getType())
				{
				case 0:
					 cdoActionRequest.setBooleanValue(CDO.getFieldId(value.getId()), Boolean.parseBoolean(value.getValue()));
					 break;
				case 1:
					 cdoActionRequest.setByteValue(CDO.getFieldId(value.getId()), Byte.parseByte(value.getValue()));
					 break;
				case 2:
					 cdoActionRequest.setShortValue(CDO.getFieldId(value.getId()), Short.parseShort(value.getValue()));
					 break;
				case 3:
					 cdoActionRequest.setIntegerValue(CDO.getFieldId(value.getId()), Integer.parseInt(value.getValue()));
					 break;
				case 4:
					 cdoActionRequest.setLongValue(CDO.getFieldId(value.getId()), Long.parseLong(value.getValue()));
					 break;
				case 5:
					 cdoActionRequest.setFloatValue(CDO.getFieldId(value.getId()), Float.parseFloat(value.getValue()));
					 break;
				case 6:
					 cdoActionRequest.setDoubleValue(CDO.getFieldId(value.getId()), Double.parseDouble(value.getValue()));
					 break;
				case 7:
					cdoActionRequest.setStringValue(CDO.getFieldId(value.getId()), value.getValue());
					break;
				case 8:
					// Date, time and datetime constants are handed to the CDO setters as text; no
					// parsing happens here.
					cdoActionRequest.setDateValue(CDO.getFieldId(value.getId()), value.getValue());
					break;
				case 9:
					cdoActionRequest.setTimeValue(CDO.getFieldId(value.getId()), value.getValue());
					break;
				case 10:
					cdoActionRequest.setDateTimeValue(CDO.getFieldId(value.getId()), value.getValue());
					break;
				default:
					break;
				}
			}
		}
		
		return cdoActionRequest;
	}
	
	/**
	 * Runs the follow-up transaction synchronously through the service bus. The response object is
	 * only passed in and never read afterwards, and the call's result is not checked.
	 */
	private void handleTrans(HandleTrans trans, CDO cdoRequest, CDO cdoResponse, Return ret)
	{
		CDO cdoTransRequest = newRequest(trans, cdoRequest, cdoResponse, ret);
		CDO cdoTransResponse = new CDO();
		
		((ServiceBus)serviceBus).handleTrans(cdoTransRequest, cdoTransResponse);
	}
	
	/**
	 * Queues the built request as a transaction, to run after the configured delay in
	 * milliseconds.
	 */
	private void raiseTrans(RaiseTrans trans, CDO cdoRequest, CDO cdoResponse, Return ret)
	{
		CDO cdoRaisedRequest = newRequest(trans, cdoRequest, cdoResponse, ret);
		
		((ServiceBus)serviceBus).raiseTrans(cdoRaisedRequest, trans.getDelayMS());
	}
	
	/**
	 * Hands the built request to the service bus as an event right away.
	 */
	private void handleEvent(HandleEvent event, CDO cdoRequest, CDO cdoResponse, Return ret)
	{
		CDO cdoTransRequest = newRequest(event, cdoRequest, cdoResponse, ret);
		
		((ServiceBus)serviceBus).handleEvent(cdoTransRequest);
	}
	
	/**
	 * Raises the built request as an event after the configured delay in milliseconds.
	 */
	private void raiseEvent(RaiseEvent event, CDO cdoRequest, CDO cdoResponse, Return ret)
	{
		CDO cdoTransRequest = newRequest(event, cdoRequest, cdoResponse, ret);
		
		((ServiceBus)serviceBus).raiseEvent(cdoTransRequest, event.getDelayMS());
	}
	
	/**
	 * Parses the configuration and registers each rule by its service.transaction name; no
	 * connections are opened here. A missing parameter, an unreadable file or a parse error
	 * returns a nonzero Return.
	 */
	@Override
	public Return init(ClassLoader classLoader)
	{
		if(classLoader == null)
			classLoader = this.getClass().getClassLoader();
		
		String strTriggerServiceXML = servicePlugin.getParameter("TriggerService.xml");
		if(strTriggerServiceXML == null)
			return Return.valueOf(-1, "Parameter TriggerService.xml not defined in plugin.xml");
		
		String strTriggerServiceXMLEncoding = servicePlugin.getParameter("TriggerService.xml.Encoding", "utf-8");
		
		logger.info("Loading TriggerService xml " + strTriggerServiceXML);
		
		String strXML = Utility.readTextResource(strTriggerServiceXML, strTriggerServiceXMLEncoding, classLoader);
		if(strXML == null)
		{
			logger.error("Read xml file " + strTriggerServiceXML + " failed");
			return Return.valueOf(-1, "Read xml file " + strTriggerServiceXML + " failed");
		}
		
		Postfix postfix = null;
		try
		{
			postfix = Postfix.fromXML(strXML);
		}
		catch(Exception e)
		{
			logger.error("Parse xml file " + strTriggerServiceXML + " failed", e);
			return Return.valueOf(-1, "Parse xml file " + strTriggerServiceXML + " failed");
		}
		
		int nCount = postfix.getPostfixedTransCount();
		
		for(int i=0;i<nCount;i++)
		{
			PostfixedTrans trans = postfix.getPostfixedTrans(i);
			String strKey = trans.getServiceName() + '.' + trans.getTransName();
			// The key keeps its original case, and a later rule with the same name replaces an
			// earlier one. For example, Shop.AddOrder does not match a request naming
			// shop.addorder.
			hmPostfixedTrans.put(strKey, trans);
		}

		return Return.OK;
	}

	@Override
	public void destroy()
	{
		hmPostfixedTrans.clear();
	}

	@Override
	public void onTransHandled(CDO cdoRequest, CDO cdoResponse, Return ret)
	{
		// Follow-up work happens only after the original transaction succeeded with code 0.
		if(ret.getCode() != 0)
			return;
		
		String strServiceName = cdoRequest.getStringValue("strServiceName");
		String strTransName = cdoRequest.getStringValue("strTransName");
		String strKey = strServiceName + '.' + strTransName;
		
		// The lookup is case-sensitive, matching how init stored the key.
		PostfixedTrans trans = hmPostfixedTrans.get(strKey);
		if(trans != null)
		{
			int nItemCount = trans.getPostfixedTransItemCount();
			for(int i=0;i<nItemCount;i++)
			{
				// Items run in config order, and for each, only the first non-null of handle
				// trans, raise trans, handle event and raise event, checked in that order, is
				// executed. An exception from one item, such as a constant that does not parse,
				// propagates and skips the remaining items.
				PostfixedTransItem item = trans.getPostfixedTransItem(i);
				HandleTrans ht = item.getHandleTrans();
				if(ht != null)
				{
					handleTrans(ht, cdoRequest, cdoResponse, ret);
					continue;
				}
				
				RaiseTrans rt = item.getRaiseTrans();
				if(rt != null)
				{
					raiseTrans(rt, cdoRequest, cdoResponse, ret);
					continue;
				}
				
				HandleEvent he = item.getHandleEvent();
				if(he != null)
				{
					handleEvent(he, cdoRequest, cdoResponse, ret);
					continue;
				}
				
				RaiseEvent re = item.getRaiseEvent();
				if(re != null)
				{
					raiseEvent(re, cdoRequest, cdoResponse, ret);
					continue;
				}
			}
		}
	}
	
	/**
	 * Maps a service.transaction name, in exact case, to its trigger rule; filled by init and
	 * cleared by destroy.
	 */
	private HashMap<String, PostfixedTrans> hmPostfixedTrans = new HashMap<String, PostfixedTrans>();
}
