/*
 * Loads an XML resource from the class path and keeps its entries in a map keyed by lower-case
 * "service.trans", for case-insensitive lookup. Parsing is done by localcache.LocalCache.fromXML.
 * The constructor never throws when loading fails. It logs a warning and leaves the map empty, so
 * getConfigItem then returns null.
 */
package com.soldenix.cdolib.cache;

import com.soldenix.cdolib.base.Return;
import com.soldenix.cdolib.base.Utility;
import com.soldenix.cdolib.cache.localcache.Trans;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class LocalCacheConfig
{
    private static Logger logger = Logger.getLogger( LocalCacheConfig.class );

	private HashMap<String , Trans> hmTrans;

	// 加载缓存配置信息
	private Return init( String strXMLResource , String strEncoding , ClassLoader classLoader )
	{
		// Falls back to the class loader that loaded this class.
		if( classLoader == null )
		{
			classLoader = this.getClass().getClassLoader();
		}

		// A null result means the resource could not be read. This returns code -1 before any
		// parsing.
		String strXML = Utility.readTextResource( strXMLResource, strEncoding, classLoader );

		if( strXML == null )
		{
			return Return.valueOf( -1 , "resource file " + strXMLResource + " not found"  );
		}

		com.soldenix.cdolib.cache.localcache.LocalCache cacheEngine = null;

		try
		{
			cacheEngine = com.soldenix.cdolib.cache.localcache.LocalCache.fromXML( strXML );
		}
		catch( Exception e )
		{
			logger.error( "Parse xml file " + strXMLResource + " failed" , e );

			return Return.valueOf( -1 , "Parse xml file " + strXMLResource + " failed" );
		}

		int nCount = cacheEngine.getTransCount();

		for( int i = 0 ; i < nCount; ++i )
		{
			Trans trans = cacheEngine.getTrans( i );
			// Example: service "Order" and transaction "Query" give the key "order.query". A later
			// entry with the same pair replaces the earlier one.
			String strTransId = trans.getServiceName().toLowerCase() + "." + trans.getTransName().toLowerCase();
			hmTrans.put( strTransId	, trans );
		}

		return Return.OK;
	}

	public Trans getConfigItem(String strServiceName, String strTransName )
	{
		// Both parts are lower-cased the same way as in init, so lookups ignore case. A null name
		// throws NullPointerException.
		return hmTrans.get( strServiceName.toLowerCase() + "." + strTransName.toLowerCase() );
	}

	public LocalCacheConfig( String strXML , String strEncoding )
	{
		this( strXML, strEncoding, null );
	}

	public LocalCacheConfig( String strXML , String strEncoding , ClassLoader classLoader )
	{
		if( classLoader == null )
		{
			classLoader = this.getClass().getClassLoader();
		}

		// The map must be created before init, because init fills it.
		hmTrans = new HashMap<String , Trans>();
		Return ret = init( strXML, strEncoding, classLoader );

		// Code 0 means success; any other code carries its message in getText.
		if( ret.getCode() != 0 )
		{
			logger.warn( "Load cache config file failed: " + ret.getText() );
		}
		else
		{
			logger.info( "Load cache config file " + strXML + " successfully" );
		}
	}
}
