/*
 * Runs follow-up transactions and events after a transaction succeeds, as set out in an XML file.
 * init reads the file named by the plugin parameter "TriggerService.xml", parses it into a Postfix
 * and indexes each postfixed transaction under its lowercased "service.trans" key. onTransHandled
 * looks up the finished request's key and, for each configured item, builds a fresh request with
 * newRequest and passes it to the service bus, either run at once (handleTrans, handleEvent) or
 * raised with a delay (raiseTrans, raiseEvent). The index starts empty and destroy empties it, so
 * nothing fires until init has succeeded.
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
	private static Logger logger=Logger.getLogger(TriggerService.class);
	/**
	 * Keys are "serviceName.transName" in lower case, so "Order.Create" and "order.create" find
	 * the same entry.
	 */
	private HashMap<String,PostfixedTrans> hmPostfixedTrans;
	public TriggerService()
	{
		hmPostfixedTrans = new HashMap<String,PostfixedTrans>();		
	}
	/**
	 * Builds the request for one follow-up action: the target service and transaction names, then
	 * one field per ActionItem, taken either from the triggering transaction's data (Field) or
	 * from a typed literal (Value).
	 */
	private CDO newRequest(Action action, CDO cdoRequest, CDO cdoResponse, Return ret)
	{
		CDO cdoActionRequest = new CDO();
		cdoActionRequest.setStringValue("strServiceName", action.getServiceName());
		cdoActionRequest.setStringValue("strTransName", action.getTransName());
		
		ActionItem[] ais = action.getActionItem();
		for (int i = 0; i < ais.length; i++)
		{
			Field field = ais[i].getField();
			if (field != null)
			{
				// The source field is looked up in the original request first and in its response
				// only when that lookup yields null or throws; only an exception from the response
				// lookup skips the item, with a warning.
				String strValueId = CDO.getFieldId(field.getValueId());
				ObjectExt objExt = null;
				try
				{
					objExt = cdoRequest.getObject(strValueId);
				}
				catch (Exception e)
				{}
				if (objExt == null)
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
				// The copied value is stored under the Field's own id, so a value can be renamed
				// on its way to the follow-up action.
				cdoActionRequest.setObjectExt(CDO.getFieldId(field.getId()), objExt);
			}
			else
			{
				Value value = ais[i].getValue();
				// value type codes: 0 boolean, 1 byte, 2 short, 3 integer, 4 long, 5 float, 6 double, 7 string, 8 date, 9 time, 10 datetime
				switch (value.getType().getType())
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
						cdoActionRequest.setDateValue(CDO.getFieldId(value.getId()), value.getValue());
						break;
					case 9:
						cdoActionRequest.setTimeValue(CDO.getFieldId(value.getId()), value.getValue());
						break;
					case 10:
						cdoActionRequest.setDateTimeValue(CDO.getFieldId(value.getId()), value.getValue());
						break;
				}
			}

		}
		return cdoActionRequest;
	}
	private void handleTrans(HandleTrans trans, CDO cdoRequest, CDO cdoResponse, Return ret)
	{
		// The follow-up's response is created only to satisfy the call and is not read afterwards.
		CDO cdoTransRequest = newRequest(trans, cdoRequest, cdoResponse, ret);
		CDO cdoTransResponse = new CDO();
		((ServiceBus) serviceBus).handleTrans(cdoTransRequest, cdoTransResponse);
	}

	private void raiseTrans(RaiseTrans trans, CDO cdoRequest, CDO cdoResponse, Return ret)
	{
		// The request goes to the bus with the configured delay in milliseconds instead of being
		// run here.
		CDO cdoRaisedRequest = newRequest(trans, cdoRequest, cdoResponse, ret);
		((ServiceBus) serviceBus).raiseTrans(cdoRaisedRequest, trans.getDelayMS());
	}

	private void handleEvent(HandleEvent event, CDO cdoRequest, CDO cdoResponse, Return ret)
	{
		CDO cdoTransRequest = newRequest(event, cdoRequest, cdoResponse, ret);
		((ServiceBus) serviceBus).handleEvent(cdoTransRequest);
	}

	private void raiseEvent(RaiseEvent event, CDO cdoRequest, CDO cdoResponse, Return ret)
	{
		CDO cdoTransRequest = newRequest(event, cdoRequest, cdoResponse, ret);
		((ServiceBus) serviceBus).raiseEvent(cdoTransRequest, event.getDelayMS());
	}

	/* (non-Javadoc)
	 * @see com.soldenix.cdolib.servicebus.PostfixTransService#init(java.lang.ClassLoader)
	 */
	@Override
	public Return init(ClassLoader classLoader)
	{
		// With no class loader given, the XML resource is read through the loader that loaded this
		// class.
		if(classLoader==null)
		{
			classLoader=this.getClass().getClassLoader();
		}
		String strTriggerServiceXML = servicePlugin.getParameter("TriggerService.xml");
		if(strTriggerServiceXML==null)
		{
			return Return.valueOf(-1,"Parameter TriggerService.xml not defined in plugin.xml");
		}
		// The encoding parameter is optional and defaults to utf-8.
		String strTriggerServiceXMLEncoding=servicePlugin.getParameter("TriggerService.xml.Encoding","utf-8");
		logger.info("Loading TriggerService xml "+strTriggerServiceXML);
		
		String strXML =Utility.readTextResource(strTriggerServiceXML, strTriggerServiceXMLEncoding, classLoader);
		if(strXML==null)
		{
			logger.error("Read xml file "+strTriggerServiceXML+" failed");
			return Return.valueOf(-1,"Read xml file "+strTriggerServiceXML+" failed");
		}
		
		Postfix postfix = null;
		try
		{
			postfix=Postfix.fromXML(strXML);
		}
		catch (Exception e)
		{
			logger.error("Parse xml file "+strTriggerServiceXML+" failed",e);
			return Return.valueOf(-1,"Parse xml file "+strTriggerServiceXML+" failed");
		}
		PostfixedTrans trans;
		String strKey;
		
		int nCount = postfix.getPostfixedTransCount();
		for(int i=0;i<nCount;i++)
		{
			trans = postfix.getPostfixedTrans(i);
			strKey=trans.getServiceName()+'.'+trans.getTransName();
			// A second entry with the same key, ignoring case, replaces the first.
			hmPostfixedTrans.put(strKey.toLowerCase(), trans);
		}
		return Return.OK;
	}

	/* (non-Javadoc)
	 * @see com.soldenix.cdolib.servicebus.PostfixTransService#destroy()
	 */
	@Override
	public void destroy()
	{
		hmPostfixedTrans.clear();
	}

	/* (non-Javadoc)
	 * @see com.soldenix.cdolib.servicebus.PostfixTransService#onTransHandled(com.soldenix.cdolib.data.cdo.CDO, com.soldenix.cdolib.data.cdo.CDO, com.soldenix.cdolib.base.Return)
	 */
	@Override
	public void onTransHandled(CDO cdoRequest, CDO cdoResponse, Return ret)
	{
		// Only a transaction that ended with code 0 triggers anything.
		if (ret.getCode() != 0)
		{
			return;
		}
		String strServiceName = cdoRequest.getStringValue("strServiceName");
		String strTransName = cdoRequest.getStringValue("strTransName");
		String strKey = strServiceName + '.' + strTransName;

		PostfixedTrans trans = hmPostfixedTrans.get(strKey.toLowerCase());
		if (trans == null)
		{
			return;
		}
		HandleTrans ht;
		RaiseTrans rt;
		HandleEvent he;
		RaiseEvent re;

		int nItemCount = trans.getPostfixedTransItemCount();
		// Items run in file order; each item uses the first of handle-trans, raise-trans,
		// handle-event, raise-event that it holds and ignores the rest. An exception thrown while
		// building or sending one item leaves onTransHandled, so later items do not run.
		for (int i = 0; i < nItemCount; i++)
		{
			PostfixedTransItem item = trans.getPostfixedTransItem(i);
			ht = item.getHandleTrans();
			if (ht != null)
			{
				handleTrans(ht, cdoRequest, cdoResponse, ret);
			}
			else
			{
				rt = item.getRaiseTrans();
				if (rt != null)
				{
					raiseTrans(rt, cdoRequest, cdoResponse, ret);
				}
				else
				{
					he = item.getHandleEvent();
					if (he != null)
					{
						handleEvent(he, cdoRequest, cdoResponse, ret);
					}
					else
					{
						re = item.getRaiseEvent();
						if (re != null)
						{
							raiseEvent(re, cdoRequest, cdoResponse, ret);
						}
					}
				}
			}
		}
	}
}
