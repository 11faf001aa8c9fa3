/*
 * Forwards CDO requests and events to an IServiceBus, and can put a local result cache in front of
 * handleTrans. The cache is active only when the class is built with a cache-config resource. A
 * request's service and transaction names select a config item, and that item's object name and
 * key fields form the cache key. On a miss, the bus is called and its response and Return are
 * stored together. On a hit, both are rebuilt from the stored entry without calling the bus.
 */
package com.soldenix.cdolib.business;

import com.soldenix.cdolib.base.IServiceBus;
import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.cache.LocalCache;
import com.soldenix.cdolib.cache.LocalCacheConfig;
import com.soldenix.cdolib.cache.localcache.Trans;
import com.soldenix.cdolib.data.cdo.CDO;
import com.soldenix.cdolib.data.cdo.ValueField;

import org.apache.log4j.Logger;

public class BusServiceClient
{
	private static Logger logger = Logger.getLogger(BusServiceClient.class);
	private IServiceBus serviceBus;
	private LocalCacheConfig lcConfig;

	public Return checkToDo(CDO cdoRequest)
	{
		Return ret = serviceBus.checkToDo(cdoRequest);
		return ret;
	}
	
	public Return handleTrans(CDO cdoRequest,CDO cdoResponse)
	{
		String strServiceName = cdoRequest.getStringValue("strServiceName");
		String strTransName = cdoRequest.getStringValue("strTransName");
		
		String strKey = null;
		Trans trans = null;
		CDO cdoTemp = null;
		// lcConfig is null after the single-argument constructor, so that client never caches.
		if(lcConfig != null) {
			trans = lcConfig.getConfigItem(strServiceName,strTransName);
			if(trans != null) {
				// Key example: object name "Order" with key ids strOrderId and strShop, and
				// request values "A1" and "3", gives "Order.A1.3".
				StringBuilder strbKey = new StringBuilder(100);
				strbKey.append(trans.getObjectName());
				int nKeyIdCount = trans.getKeyIdCount();
				try {
					for(int i = 0; i < nKeyIdCount; i++) {
						strbKey.append('.');
						String strKeyItem = cdoRequest.getStringValue(trans.getKeyId(i));
						strbKey.append(strKeyItem);
					}
					
					strKey = strbKey.toString();
					cdoTemp = (CDO)LocalCache.getInstance().get(strKey);
				}
				catch(Exception e) {
					logger.warn("LocalCache config error: " + e.getMessage(),e);
				}
			}
		}
		
		if(cdoTemp == null) {
			Return ret = serviceBus.handleTrans(cdoRequest,cdoResponse);
			// A null Return from the bus is passed through and nothing is cached.
			if(ret == null)
				return null;
			
			if(strKey != null) {
				// The entry layout, "cdoResponse" plus the Return as a CDO under "cdoReturn", is
				// what the hit branch below reads back.
				cdoTemp = new CDO();
				cdoTemp.setCDOValue("cdoResponse",cdoResponse);
				cdoTemp.setCDOValue("cdoReturn",ret.toCDO());
				
				LocalCache.getInstance().put(strKey,cdoTemp,trans.getLife(),trans.getAbsolute());
			}
			
			return ret;
		}
		else {
			// Cached response fields are copied into the caller's cdoResponse one by one by name.
			// Errors are ignored, so the copy may stop partway.
			try {
				CDO cdoResp = cdoTemp.getCDOValue("cdoResponse");
				int nCount = cdoResp.getFieldCount();
				for(int i = 0; i < nCount; i++) {
					ValueField field = cdoResp.getFieldAt(i);
					cdoResponse.setObjectExt(field.getName(),field.getObject());
				}
			}
			catch(Exception e) {
			}
			
			// The Return is rebuilt from the stored nCode, strText and strInfo fields.
			CDO cdoReturn = cdoTemp.getCDOValue("cdoReturn");
			return new Return(cdoReturn.getIntegerValue("nCode"),
					cdoReturn.getStringValue("strText"),
					cdoReturn.getStringValue("strInfo"));
		}
	}
	
	public void raiseEvent(CDO cdoEvent)
	{
		serviceBus.raiseEvent(cdoEvent,0);
	}
	
	/**
	 * Raises the event exactly as raiseEvent does, then returns Return.OK without any result from
	 * the bus.
	 */
	public Return handleEvent(CDO cdoEvent)
	{
		serviceBus.raiseEvent(cdoEvent,0);
		return Return.OK;
	}
	
	public BusServiceClient(IServiceBus serviceBus) {
		this.serviceBus = serviceBus;
	}
	
	public BusServiceClient(IServiceBus serviceBus,
			String strCacheConfigXMLResource,
			String strResourceEncoding,
			ClassLoader classLoader)
	{
		// A null loader falls back to this class's loader, which LocalCacheConfig uses to find the
		// XML resource.
		if(classLoader == null)
			classLoader = getClass().getClassLoader();

		this.serviceBus = serviceBus;
		lcConfig = new LocalCacheConfig(
			strCacheConfigXMLResource,
			strResourceEncoding,
			classLoader);
	}
}
