/*
 * Abstract application base that exposes its inherited properties, leaves start and stop to
 * subclasses, and can end the process.
 */
package com.soldenix.cdolib.business;

import com.soldenix.cdolib.base.PropertiesExt;
import com.soldenix.cdolib.base.Return;

import java.util.Properties;

public abstract class App extends PropertiesExt
{
	public Properties getProperties()
	{
		return properties;
	}

	public abstract Return start();
	
	public abstract void stop();
	
	public static void exit()
	{
		Runtime.getRuntime().exit(0);
	}
}
