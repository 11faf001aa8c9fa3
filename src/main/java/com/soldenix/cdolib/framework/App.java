/*
 * Abstract base for an application that inherits properties from PropertiesExt, exposes them, and
 * leaves start and stop to subclasses.
 */
package com.soldenix.cdolib.framework;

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
		// Halts the whole JVM with status 0; stop() is not called here first.
		Runtime.getRuntime().exit(0);
	}
}
